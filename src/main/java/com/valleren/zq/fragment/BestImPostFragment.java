/*
 * Lists a group's highlighted IM content by using VirtualHomeBestImPostAdapter with the best-IM
 * row layout. The list reloads when the go-to-best-IM broadcast action arrives, and the empty-view
 * text depends on the user's admin level.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.zq.R;
import com.valleren.zq.adapter.BasePostAdapter;
import com.valleren.zq.adapter.VirtualHomeBestImPostAdapter;
import com.valleren.zq.util.GroupSettingsManager;

public class BestImPostFragment extends VirtualHomeFragment{
    @Override
    public void onEventMainThread(Intent intent) {
        // Calls super first so the base fragment's own event handling still runs.
        super.onEventMainThread(intent);
        if (intent != null && "com.valleren.lx.help.group.ACTION_GO_TO_BEST_IM_LIST_PAGE".equals(intent.getAction())) {
            loadData(0);
        }

    }

    @Override
    protected void initEmptyView(){
        // 加载空view.
        super.initEmptyView();
        // Relies on super.initEmptyView having attached the empty view to postAdapter.
        TextView tvNoData = (TextView) postAdapter.getEmptyView().findViewById(R.id.tv_no_data);
        // Admin types up to 2 also get a hint to set highlights in the group chat, e.g. type 2
        // sees it and type 3 does not.
        if (GroupSettingsManager.getInstance().getAdminType() <= 2) {

            tvNoData.setText("本圈还没有精华内容\n\n可以去圈聊设置精华");
        } else {
            tvNoData.setText("本圈还没有精华内容");
        }
        ImageView ivIcon = (ImageView) postAdapter.getEmptyView().findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.best_im_empty_icon);
    }

    @Override
    protected BasePostAdapter createAdapter() {
        // In order, the flags are: no praise or dispraise, editable, no pinning, no essence mark,
        // and isMine true.
        return new VirtualHomeBestImPostAdapter(context, postList, false, true, false, false,
                true, R.layout.item_list_virtual_home_best_im_post);
    }
}
