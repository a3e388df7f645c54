/*
 * Renders each virtual-home item as a list row using the item_quan_link_fragment layout. A row
 * shows a channel label, the home logo or a default drawable, the title, the creator avatar, a
 * description with a fallback text, a horizontal guest list and a stacked row of guest avatars.
 * The base adapter calls convert for each row; convert casts the raw item to VirtualHomeInfo and
 * passes it to bindItem, which hands the channel label to bindChannel and the guest RecyclerView
 * to setupGuestList. The stored context is used for image loading, layout managers and the join
 * call. The join call casts that context to AbsBaseFragmentActivity, so guest taps only join a
 * home when the adapter is created with such an activity.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.StackLogosView;

import java.util.ArrayList;
import java.util.List;

public class QuanLinkFragmentAdapter extends BaseQuickAdapter {
    /**
     * Used for image loading, the guest layout manager and adapter, and cast to an activity when a
     * guest is tapped.
     */
    private Context context;


    /**
     * Passes the row layout to the base adapter, which keeps the data list and calls convert for
     * each position.
     */
    public QuanLinkFragmentAdapter(Context context, List<VirtualHomeInfo> data) {
        super(R.layout.item_quan_link_fragment,data);
        this.context=context;
    }


    /**
     * Builds a new layout manager and guest adapter on every bind, so a recycled row always shows
     * the guests of the item it is bound to now.
     */
    private void setupGuestList(final RecyclerView rlvPerson, final VirtualHomeInfo item) {
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);//是否横向布局
        rlvPerson.setLayoutManager(llm);
        QJRecommendHomeGuestAdapter adapter = new QJRecommendHomeGuestAdapter(context, item.getGuestList());
        adapter.setListener(new QJRecommendHomeGuestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {
                    // Whichever guest is tapped, the join uses the row's home id; any exception,
                    // including a failed activity cast, is printed and swallowed.
                    if (position >= 0 && (position <= item.getGuestList().size())) {
                        VirtualHomeMember vm = item.getGuestList().get(position);
                        JoinAndQuitHomePresenter.joinHome((AbsBaseFragmentActivity) context, item.getId());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        rlvPerson.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * The label text comes from getChannelStr for the item's own type; with empty text the view is
     * set to GONE, so it takes no space in the row.
     */
    private void bindChannel(TextView tvChannel, VirtualHomeInfo item) {
        if (StringUtil.isNotEmpty(item.getChannelStr(item.getType()))) {
            tvChannel.setVisibility(View.VISIBLE);
            tvChannel.setText(item.getChannelStr(item.getType()));

        } else {
            tvChannel.setVisibility(View.GONE);
        }
    }


    protected  void bindItem(BaseViewHolder baseViewHolder, VirtualHomeInfo item) {

        TextView tvTitle = (TextView) baseViewHolder.getView(R.id.tv_title);
        TextView tvChannel = (TextView) baseViewHolder.getView(R.id.tv_channel);
        LinearLayout llGuest = (LinearLayout) baseViewHolder.getView(R.id.ll_guest);
        RecyclerView rlvPerson = (RecyclerView) baseViewHolder.getView(R.id.rlv_person);
        StackLogosView logoLike = (StackLogosView) baseViewHolder.getView(R.id.stack_logo_like);
        TextView tvQunDesc = (TextView) baseViewHolder.getView(R.id.tv_qun_desc);
        RelativeLayout rlUp = (RelativeLayout) baseViewHolder.getView(R.id.rl_up);
        CircularLogoImage creatorLogo = (CircularLogoImage) baseViewHolder.getView(R.id.creator_logo);
        RoundedImageView ivHomeHead = (RoundedImageView) baseViewHolder.getView(R.id.iv_home_head);
        RelativeLayout rlTopLine = (RelativeLayout) baseViewHolder.getView(R.id.rl_top_line);
        RelativeLayout rlBottomLine = (RelativeLayout) baseViewHolder.getView(R.id.rl_bottom_line);


        bindChannel(tvChannel, item);

        // Falls back to the bundled default_home_logo when the home has no logo string.
        if (StringUtil.isNotEmpty(item.getLogo())) {
            ImageLoader.getInstance().displayImage(context, ivHomeHead, item.getLogo());

        } else {
            ImageLoader.getInstance().displayImageResource(context, ivHomeHead, R.drawable.default_home_logo);
        }
        tvTitle.setText(item.getNameAddSuffix());
        // No null check guards getCreator, so every item bound here needs a creator.
        creatorLogo.setLogo(context, item.getCreator().getLogo(), 0);

        // Shows the fixed text "暂无介绍" when the home has no description.
        tvQunDesc.setText(StringUtil.isNotEmpty(item.getDes()) ? item.getDes() : "暂无介绍");

        //头像列表
        ArrayList<String> headLogoList = new ArrayList<>();

        //构建嘉宾列表
        setupGuestList(rlvPerson,item);


        // The guest block is shown only with at least one guest; a null or empty list hides it and
        // leaves headLogoList empty, which still clears the avatars a recycled row showed before.
        if (item.getGuestList() != null && item.getGuestList().size() > 0) {
            llGuest.setVisibility(View.VISIBLE);
            for (int i = 0; i < item.getGuestList().size(); i++) {
                headLogoList.add(item.getGuestList().get(i).getProfileSimple().getLogo());
            }

        } else {
            llGuest.setVisibility(View.GONE);
        }


        logoLike.setData(headLogoList);//头像


        //最上面一条线
        rlTopLine.setVisibility(View.VISIBLE);

        // Hides the divider under the last row only, e.g. with 5 items, position 4 equals 5 - 1,
        // so that row gets no bottom line.
        if(baseViewHolder.getLayoutPosition()==(getItemCount()-1)){
            rlBottomLine.setVisibility(View.GONE);

        }else{

            rlBottomLine.setVisibility(View.VISIBLE);
        }


    }


    /**
     * Entry point from the base adapter; each item is expected to be a VirtualHomeInfo, otherwise
     * the cast throws.
     */
    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (VirtualHomeInfo) item);
    }
}
