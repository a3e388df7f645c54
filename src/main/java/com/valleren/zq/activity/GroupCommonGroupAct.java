/*
 * Shows a fixed list of groups passed in through the launching intent's "list" extra. initViews
 * looks up the top bar and list, then loadData reads the extra, turns off pull-to-refresh and
 * gives the list to an inner adapter. For each row, bindGroupItem fills in the logo, name, days
 * since joining, a rating rounded to one decimal, and female and male counts. It also fills in
 * school and room text when relation info allows.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 共同加入的群
 */
public class GroupCommonGroupAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private PullToRefreshListView listView;
    private CommonGroupAdapter adapter;
    private ArrayList<GroupModel> groups;

    @Override
    protected int getLayoutId() {
        return R.layout.act_contact_new_friend;
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);
    }

    private void loadData() {
        // Unchecked cast of the serializable extra. It is null when the intent has no "list"
        // extra.
        groups = (ArrayList<GroupModel>) getIntent().getSerializableExtra("list");
        topbar.setSectionsVisible(true, false, false);
        topbar.setTitle("");

        // Nothing here can reload the list, so pull gestures are switched off.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new CommonGroupAdapter(activity);
        adapter.setItems(groups);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initViews(View view) {
        // findViews must run first, because loadData uses topbar and listView straight away.
        findViews();
        loadData();
    }

    private class CommonGroupAdapter extends SwipeListAdapter {

        public CommonGroupAdapter(Context context) {
            super(context);
            // Kept so bindGroupItem can pass a context to ImageLoader when it loads each logo.
            this.context = context;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.common_group_item;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object obj) {
            GroupModel item = (GroupModel) obj;
            bindGroupItem(holder, item);
        }

        public void bindGroupItem(ViewHolder holder, GroupModel item) {
            ImageView ivHeadLogo = (ImageView) holder.getView(R.id.iv_head_logo);
            TextView tvGroupName = (TextView) holder.getView(R.id.tv_gruop_name);
            TextView joinDay = (TextView) holder.getView(R.id.tv_join_day);
            RatingBar score = (RatingBar) holder.getView(R.id.rating_bar);
            TextView school = (TextView) holder.getView(R.id.tv_school);
            TextView lady = (TextView) holder.getView(R.id.tv_girl);
            TextView man = (TextView) holder.getView(R.id.tv_boy);
            TextView yushi = (TextView) holder.getView(R.id.tv_dorm);

            ImageLoader.getInstance().display(context, ivHeadLogo, item.getLogo());
            tvGroupName.setText(item.getName());
            // Appending "" turns the day count into text, so setText does not treat the int as a
            // string resource id.
            joinDay.setText(DateUtil.getDaysFrom(item.getJoinTime()) + "");
            BigDecimal b = new BigDecimal(item.getRoomScore());
            // Rounds half up to one decimal before it goes to the bar; for example, a score of
            // 4.25 becomes 4.3 and the bar gets 4.3f.
            score.setRating(Float.valueOf(b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() + ""));
            // A zero count hides the badge. A count such as 3 shows "3", made into a string so it
            // is not read as a resource id.
            if (item.getNv() == 0) {
                lady.setVisibility(View.GONE);
            } else {
                lady.setVisibility(View.VISIBLE);
                lady.setText(item.getNv() + "");
            }
            if (item.getNan() == 0) {
                man.setVisibility(View.GONE);
            } else {
                man.setVisibility(View.VISIBLE);
                man.setText(item.getNan() + "");
            }
            // School and dorm appear only when relation info exists and its flag is 1. Both
            // branches set visibility so a reused row view does not keep the last item's state.
            if (item.getRelationRoomInfo() != null && item.getRelationRoomInfo().getFlag() == 1) {
                school.setVisibility(View.VISIBLE);
                school.setText(item.getRelationRoomInfo().getSchool() + " " + item.getRelationRoomInfo().getNumber());
                yushi.setVisibility(View.VISIBLE);
                yushi.setText("");
            } else {
                school.setVisibility(View.GONE);
                yushi.setVisibility(View.GONE);
            }
        }
    }
}
