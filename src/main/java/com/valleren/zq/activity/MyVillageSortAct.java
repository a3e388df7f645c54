/*
 * Lets the user reorder a list of VirtualHomeInfo items passed in under "KEY_DATA" by dragging
 * each row's handle. Each move swaps entries in the adapter's data and sets orderChanged. Saving
 * sends the ids in their current order, comma-joined, to GroupApi.setHomeOrder, posts an update
 * Intent on eventBus and closes. Back or the topbar's right button closes at once when nothing
 * moved, and otherwise asks whether to save first.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.itemtouchhelper.ItemTouchAdapter;
import com.valleren.zq.view.itemtouchhelper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的圈子的排序
 */
public class MyVillageSortAct extends AbsBaseFragmentActivity {

    private RecyclerView listView;

    private VillageSortAdapter sortAdapter;

    private ItemTouchHelper itemTouchHelper;
    private SimpleItemTouchHelperCallback touchCallback;

    private Topbar topbar;

    /**
     * This list is handed to the adapter in setupList. saveOrder reads the order from it, so it
     * relies on the swaps done on getData() landing in this same list.
     */
    private ArrayList<VirtualHomeInfo> villageList = new ArrayList<VirtualHomeInfo>();

    /**
     * Set by any onItemMove call and never reset. It decides whether handleBack asks before
     * closing.
     */
    private boolean orderChanged = false;

    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setRightText("完成", 4);
        topbar.setTitleFlags("我的圈子排序", true, false, true);
        // The left button saves directly, while the right button goes through handleBack, the same
        // as the back key.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                saveOrder();
            }

            @Override
            public void onRightClick(View v) {
                handleBack();
            }

            @Override
            public void onRight2Click(View v) {

            }
        });
    }

    /**
     * Choosing save in the dialog runs saveOrder, which closes the screen only if the request
     * succeeds.
     */
    private void handleBack() {
        if (!orderChanged) {
            finish();
        } else {
            new DialogBuilder.Builder(context).setMessage("保存本次排序？").setPositiveButton("保存", new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view) {
                    saveOrder();
                }
            }).setNegativeButton("不保存", new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View view) {
                    finish();
                }
            }).create().show();
        }
    }

    private void saveOrder() {
        showWaiting();
        // The comma goes after every id except the last, so ids 3, 7 and 2 become "3,7,2" and an
        // empty list sends an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < villageList.size(); i++) {
            if (i != villageList.size() - 1) {
                sb.append(villageList.get(i).getId()).append(",");
            } else {
                sb.append(villageList.get(i).getId());
            }
        }
        GroupApi.setHomeOrder(sb.toString(), new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object o, JSONObject json) {
                dismissLoadingDialogIfShown();

                // On success an Intent with this action is posted on eventBus and the screen
                // closes. On failure the message is shown and the screen stays open so saving can
                // be tried again.
                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                finish();
            }

            @Override
            public void onFailure(Object o, String msg) {
                LogToast.showToast(context, msg);
                dismissLoadingDialog();
            }
        });
    }

    private void setupList() {
        sortAdapter = new VillageSortAdapter(this.villageList);
        listView.setAdapter(sortAdapter);
        touchCallback = new SimpleItemTouchHelperCallback(sortAdapter);
        // Long-press drag and swipe are both off, so a drag can only start from the handle's touch
        // listener in bindItem.
        touchCallback.setLongPressDragEnabled(false);
        touchCallback.setItemViewSwipeEnabled(false);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(listView);
    }

    @Override
    protected void initParams(Bundle bundle) {
        // A null bundle keeps the empty list from the field initializer, and a missing "KEY_DATA"
        // is replaced by an empty list. Reassigning the field after setupList would not reach the
        // list the adapter shows.
        if (bundle != null) {
            this.villageList = (ArrayList<VirtualHomeInfo>) bundle.getSerializable("KEY_DATA");
            if (this.villageList == null) {
                this.villageList = new ArrayList<VirtualHomeInfo>();
            }
        }
    }

    @Override
    protected void initViews(View view) {
        initTopbar();
        listView = (RecyclerView) findView(R.id.drag_list_view);
        listView.setLayoutManager(new LinearLayoutManager(context));
        setupList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_village_sort;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    private class VillageSortAdapter extends BaseQuickAdapter implements ItemTouchAdapter {

        public VillageSortAdapter(List<VirtualHomeInfo> list) {
            super(R.layout.item_sort_village, list);
        }

        protected void bindItem(final BaseViewHolder holder, VirtualHomeInfo vhome) {
            CircleImg logoView = holder.getView(R.id.logo);
            TextView nameView = holder.getView(R.id.home_name);
            TextView memberCountView = holder.getView(R.id.home_person_count);
            TextView gutCountView = holder.getView(R.id.home_cungan_count);
            View grabView = holder.getView(R.id.grab_view);
            // Any touch on the handle starts a drag of this row through the shared itemTouchHelper
            // and consumes the event.
            grabView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    itemTouchHelper.startDrag(holder);
                    return true;
                }
            });

            ImageLoader.getInstance().display(context, logoView, vhome.getLogo());
            nameView.setText(vhome.getName());
            memberCountView.setText(StringUtil.formatCount(vhome.getMemberNum()));
            gutCountView.setText(StringUtil.formatCount(vhome.getGuestNum()));

            // setCompoundDrawables uses the drawable's own bounds, hence the setBounds call. The
            // else branch clears the badge because recycled holders may still carry one.
            if (vhome.getSetupFlag() == 1) {
                Drawable buildR = context.getResources().getDrawable(R.drawable.bg_village_badge_build);
                buildR.setBounds(0, 0, buildR.getIntrinsicWidth(), buildR.getIntrinsicHeight());
                nameView.setCompoundDrawables(null, null, buildR, null);
            } else {
                nameView.setCompoundDrawables(null, null, null, null);
            }
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Adjacent swaps shift the items in between by one. Moving from 1 to 4 swaps (1,2),
            // (2,3) and (3,4): the dragged item ends at 4 and the old items at 2 to 4 move up to 1
            // to 3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(getData(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(getData(), i, i - 1);
                }
            }
            // This matches the single move already made in the data, so the RecyclerView animates
            // the row without rebinding the whole list.
            notifyItemMoved(fromPosition, toPosition);
            orderChanged = true;
            return true;
        }

        @Override
        public void onItemSwiped(int position) {

        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindItem(holder, (VirtualHomeInfo) item);
        }

        @Override
        public void onDragFinished() {

        }

    }

}
