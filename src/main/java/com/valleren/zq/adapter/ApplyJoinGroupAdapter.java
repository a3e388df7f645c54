/*
 * Binds join-request notification rows in a swipe list and sends agreement to a
 * NodeActionListener. Agreement comes either from one row's agree button or from a batch picked in
 * select mode. In select mode a row tap toggles that row's position in selectedPositions and
 * redraws; otherwise the tap goes to onNodeClick. submitSelected turns the stored positions back
 * into nodes by indexing getItems(), so the item list must stay unchanged between selecting and
 * submitting.
 */
package com.valleren.zq.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.room.notification.NotificationNode;

import java.util.ArrayList;

public class ApplyJoinGroupAdapter extends SwipeListAdapter {
    private NodeActionListener listener;
    private boolean selectMode = false;
    private ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    private Activity activity;

    public ApplyJoinGroupAdapter(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public void bindItem(final ViewHolder vh, final NotificationNode node) {
        // The position is captured at bind time for the row click handler; each rebind installs
        // new listeners with the current position.
        final int position = vh.getPosition();
        ImageLoader.getInstance().display(activity, (ImageView) vh.findView(R.id.logo), node.getLogo());
        vh.setText2(R.id.name, node.getName());
        // Every occurrence of the name is stripped from the content. For example, name "Ann" and
        // content "Ann asks to join" give " asks to join".
        vh.setText2(R.id.content, node.getContent().replace(node.getName(), ""));
        vh.setText2(R.id.desc, node.getJoinDes());
        // The description row is hidden when the join description is null or empty, so it takes no
        // space.
        if (TextUtils.isEmpty(node.getJoinDes())) {
            vh.findView(R.id.desc).setVisibility(View.GONE);
        } else {
            vh.findView(R.id.desc).setVisibility(View.VISIBLE);
        }

        // The agree button reports just this node, in select mode and outside it.
        vh.findView(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyListener(node);
            }
        });
        vh.findView(R.id.item_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectMode) {
                    toggleSelection(position);
                } else {
                    if (listener != null) {
                        listener.onNodeClick(node);
                    }
                }
            }
        });

        if (selectMode) {
            vh.findView(R.id.checkbox).setVisibility(View.VISIBLE);
            // contains autoboxes the position and compares with equals, so it matches the stored
            // Integer values.
            if (selectedPositions.contains(position)) {
                ((CheckBox) vh.findView(R.id.checkbox)).setChecked(true);
            } else {
                ((CheckBox) vh.findView(R.id.checkbox)).setChecked(false);
            }
        } else {
            vh.findView(R.id.checkbox).setVisibility(View.GONE);
        }

    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindItem(vh, (NotificationNode) item);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_apply_for_join_group_drop_down_layout;
    }

    /**
     * The varargs array is null when getSelectedNodes found nothing. With no listener set, the
     * agreement is dropped without notice.
     */
    private void notifyListener(NotificationNode... nodes) {
        if (nodes == null || listener == null) {
            return;
        }
        listener.onNodesAgree(nodes);
    }

    public void setListener(NodeActionListener listener) {
        this.listener = listener;
    }

    /**
     * Switching mode either way clears the selection and redraws all rows, so checkboxes appear or
     * disappear. The method returns the new mode.
     */
    public boolean setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedPositions.clear();
        notifyDataSetChanged();
        return this.selectMode;
    }

    private void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // Boxing forces ArrayList.remove(Object), which removes the value. remove(int) would
            // remove the element at that index instead.
            selectedPositions.remove(new Integer(position));
        } else {
            selectedPositions.add(position);
        }
        notifyDataSetChanged();
    }

    public boolean submitSelected() {
        if (selectedPositions.isEmpty()) {
            // When nothing is selected, a toast is shown, the listener is not called, and false is
            // returned.
            LogToast.showToast(activity, "");
            return false;
        } else {
            notifyListener(getSelectedNodes());
            return true;
        }
    }

    /**
     * Nodes come out in the order their positions were selected, not list order. The method
     * returns null when the selection is empty.
     */
    private NotificationNode[] getSelectedNodes() {
        NotificationNode[] nodes = null;
        if (!selectedPositions.isEmpty()) {
            nodes = new NotificationNode[selectedPositions.size()];
            for (int i = 0; i < selectedPositions.size(); i++) {
                nodes[i] = (NotificationNode) getItems().get(selectedPositions.get(i));
            }
        }
        return nodes;
    }

    /**
     * onNodesAgree gets one node from an agree button or several from submitSelected; onNodeClick
     * gets a plain tap outside select mode.
     */
    public interface NodeActionListener {
        public void onNodesAgree(NotificationNode... nodes);

        public void onNodeClick(NotificationNode node);
    }
}
