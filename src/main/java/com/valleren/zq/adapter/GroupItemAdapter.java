/*
 * Binds GroupModel records to the rows of a swipe list: SwipeListAdapter gets the row layout from
 * getItemLayoutId and each item through bindItemView, which casts the item and fills the row in
 * bindGroupModel. The showAddress flag, fixed at construction, decides whether the address block
 * appears.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.LabelFactory;
import com.valleren.zq.model.GroupModel;

public class GroupItemAdapter extends SwipeListAdapter {

    /**
     * False unless the two-argument constructor sets it.
     */
    private boolean showAddress;

    public GroupItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public GroupItemAdapter(Context context, boolean showAddress) {
        super(context);
        this.context = context;
        this.showAddress = showAddress;
    }

    public void bindGroupModel(ViewHolder holder, GroupModel grp) {

        RoundRectImage logoView = (RoundRectImage) holder.getView(R.id.logoView);
        LinearLayout addressLyout = (LinearLayout) holder.getView(R.id.addressLyout);
        TextView title = (TextView) holder.getView(R.id.title);
        TextView adminFlag = (TextView) holder.getView(R.id.admin_flag);
        TextView contentView = (TextView) holder.getView(R.id.contentView);
        TextView addressTv = (TextView) holder.getView(R.id.addressTv);
        TextView disTv = (TextView) holder.getView(R.id.disTv);
        ImageView iconNum = (ImageView) holder.getView(R.id.icon_num);

        String name = grp.getName();
        String type_b = grp.getType_b();

        title.setText(LabelFactory.buildTwoPartLabel(context, type_b, name, true));

        // GONE rather than INVISIBLE, so the address block takes no space when it is hidden.
        if (showAddress) {
            addressTv.setText(grp.getAddress());
            addressLyout.setVisibility(View.VISIBLE);
        } else {
            addressLyout.setVisibility(View.GONE);
        }

        // The logo path is resolved against ServerConfig.currentDomain before loading, and the
        // group's privacy and type are passed to the loader along with it.
        GroupIconLoader.loadGroupImage(context, UrlUtil.resolveUrl(grp.getLogo(), ServerConfig.currentDomain),
                grp.getPrivacy(), grp.getType(), logoView);
        // Shows online members over total members, so 3 online out of 40 reads "3/40".
        contentView.setText(grp.getOnlineCount() + "/" + grp.getMemberCount());
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_group_view;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object model) {
        // Every item must be a GroupModel; any other type fails the cast with ClassCastException.
        bindGroupModel(holder, (GroupModel) model);
    }
}
