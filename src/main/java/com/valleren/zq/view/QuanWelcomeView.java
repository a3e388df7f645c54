/*
 * Shows a welcome panel inside a dialog with the creator and a list of members, each with a follow
 * toggle for accounts not yet followed, and follows the chosen accounts in one request. bindData
 * fills the creator row and the adapter. bindFollowState is used by both and wires each toggle to
 * the shared selectedAccountIds list; it also reads that list for the checked state, so recycled
 * rows keep their choice. The confirm button sends the collected ids through
 * GroupApi.followPersons and the jump view just closes. setDialog must be called before either is
 * tapped, since both dismiss that dialog.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuanWelcomeView extends RelativeLayout {
    private CheckedTextView creatorConcernCheck;
    private NoScrollListView listView;
    private MemberAdapter memberAdapter;
    private TextView titleView;
    private ImageView creatorLogoView;
    private TextView creatorNameView;
    private View jumpView;
    private View confirmButton;
    private View cunGanTitleView;
    private Dialog dialog;

    public QuanWelcomeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public QuanWelcomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public QuanWelcomeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_quan_welcome_view, this);
        titleView = (TextView) findViewById(R.id.title);
        creatorLogoView = (ImageView) findViewById(R.id.creator_logo);
        creatorConcernCheck = (CheckedTextView) findViewById(R.id.creator_concern_check);
        creatorNameView = (TextView) findViewById(R.id.creator_name);
        jumpView = findViewById(R.id.jump);
        confirmButton = findViewById(R.id.btn_in);
        cunGanTitleView = findViewById(R.id.cun_gan_title);
        listView = (NoScrollListView) findViewById(R.id.list_view);
        // Caps the list height at 250 dp, converted to pixels for the screen density, so a long
        // member list stays within the panel.
        listView.setMaxHeight(DensityUtil.dipToPx(getContext(), 250.0F));

        memberAdapter = new MemberAdapter(getContext());
        listView.setAdapter(memberAdapter);
        jumpView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                submitConcern();

            }
        });
    }

    /**
     * Account ids ticked for following, kept free of duplicates by addSelectedId. As an instance
     * initializer it is set right after the superclass constructor returns, before initViews runs.
     */
    private ArrayList<Long> selectedAccountIds = new ArrayList<Long>();

    private void addSelectedId(long id) {
        if (!selectedAccountIds.contains(id)) {
            selectedAccountIds.add(id);
        }
    }

    /**
     * The long argument is boxed to Long, so this removes the id by value rather than by index; an
     * id not in the list is ignored.
     */
    private void removeSelectedId(long id) {
        selectedAccountIds.remove(id);
    }

    /**
     * Only members whose follow flag is 0 get a toggle; any other flag gives a plain, unclickable
     * item. The toggle starts checked in two cases: when followCreator is true, where the id is
     * also recorded so a submit includes it, or when the id was selected earlier, which keeps a
     * rebound row in step with the list. For example, the creator row passes true and is
     * pre-selected, while a member row passes false and starts unchecked unless the user ticked it
     * before.
     */
    private void bindFollowState(final Context context, final VirtualHomeMember member, final CheckedTextView v, boolean followCreator) {
        if (member.getFollowFlag() == 0) {
            v.setText("");
            // Bounds must be set by hand because setCompoundDrawables, unlike its
            // WithIntrinsicBounds variant, draws nothing for a drawable whose bounds are empty.
            Drawable topDrawable = context.getResources().getDrawable(R.drawable.quan_welcome_switcher);
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
            v.setCompoundDrawables(topDrawable, null, null, null);
            v.setChecked(followCreator || selectedAccountIds.contains(member.getAccountId()));
            if (followCreator) {
                addSelectedId(member.getAccountId());
            }
            v.setTextColor(context.getResources().getColor(R.color.blackzi));
            v.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v1) {
                    // Flips the checked state first, then mirrors the new state into the selected
                    // list.
                    v.setChecked(!v.isChecked());
                    if (v.isChecked()) {
                        addSelectedId(member.getAccountId());
                    } else {
                        removeSelectedId(member.getAccountId());
                    }
                }
            });
        } else {
            v.setText("");
            v.setCompoundDrawables(null, null, null, null);
            v.setClickable(false);
            v.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
        }
    }


    /**
     * With nothing selected, no request is made and the dialog just closes. Otherwise the ids are
     * joined with commas into one request. The dialog closes only on success; on failure it stays
     * open with the server response shown, and the selection is kept for another try.
     */
    private void submitConcern() {
        if (selectedAccountIds.isEmpty()) {
            dialog.dismiss();
        } else {
            GroupApi.followPersons(StringUtil.joinWithComma(selectedAccountIds), new ResponseCallback() {

                @Override
                public void onSuccess(Object tag, JSONObject result) {
                    LogToast.showToast("");
                    dialog.dismiss();
                }

                @Override
                public void onFailure(Object tag, String responseText) {
                    LogToast.showToast(responseText);
                }
            });
        }
    }


    /**
     * Takes the first member whose title equals the literal below as the creator's entry and
     * removes it from canGanList, which changes the caller's list and keeps the creator out of the
     * member rows. The break right after remove stops the loop before shifted indices are read. If
     * nothing matches, a new member is built holding only the creator's account id.
     */
    public void bindData(VirtualHomeInfo virtualHeadInfo, ArrayList<VirtualHomeMember> canGanList) {
        VirtualHomeMember member = null;
        for (int i = 0; i < canGanList.size(); i++) {
            if (canGanList.get(i).getTitle().equals("")) {
                member = canGanList.get(i);
                canGanList.remove(i);
                break;
            }
        }
        if (member == null) {
            member = new VirtualHomeMember();
            member.setAccountId(virtualHeadInfo.getCreatorAid());
        }
        titleView.setText("" + virtualHeadInfo.getName() + "");
        ImageLoader.getInstance().display(getContext(), creatorLogoView, ImageUrls.normalizeSuffix(virtualHeadInfo.getCreator().getLogo()));
        // followCreator is true here, so an unfollowed creator is ticked and queued for following
        // by default.
        bindFollowState(getContext(), member, creatorConcernCheck, true);
        creatorNameView.setText(virtualHeadInfo.getCreator().getName());
        memberAdapter.setItems(canGanList);
        if (canGanList.isEmpty()) {
            cunGanTitleView.setVisibility(View.GONE);
        } else {
            cunGanTitleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * An inner, non-static class, so every row goes through the outer bindFollowState and shares
     * its selectedAccountIds.
     */
    private class MemberAdapter extends SwipeListAdapter {

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItemView(ViewHolder holder, Object data) {
            bindItem(holder, (VirtualHomeMember) data);

        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_quan_welcome_cungan;
        }

        /**
         * Rows pass followCreator as false, so a member is ticked only if its id is already in the
         * selected list.
         */
        public void bindItem(ViewHolder holder, VirtualHomeMember item) {
            ImageView imageView = (ImageView) holder.findView(R.id.logo);
            ImageLoader.getInstance().display(context, imageView, ImageUrls.normalizeSuffix(item.getLogo()));
            ((TextView) holder.findView(R.id.name)).setText(item.getName());
            CheckedTextView concern = (CheckedTextView) holder.findView(R.id.concern_check);
            bindFollowState(context, item, concern, false);
        }

    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
