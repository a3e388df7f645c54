/*
 * Shows the summon rooms of one home in a two-column pull-to-refresh grid and opens a room when
 * its cell is tapped. initParams takes the home id from the start bundle. initViews then builds
 * the grid and triggers the first loadRooms, and each pull from the top calls it again. loadRooms
 * asks SummonApi for the home's rooms, refills the shared rooms list from the reply's "list" array
 * and hands it to RoomAdapter. RoomAdapter draws each room's topic, head count, cover, type badge
 * and member logos.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TwoLinesLogoView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.location.SummonApi;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshGridView;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.presenter.SummonRoomPresenter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 直播、语音聊天室列表界面
 */

public class SummonListOfOneVirtualHomeAct extends AbsBaseFragmentActivity {

    /**
     * Bundle key under which the caller must put the home id as a long. initParams reads it.
     */
    public static String KEY_HOME_ID_NAME = "KEY_HOME_ID";

    private PullToRefreshGridView pullRefreshGrid;

    private RoomAdapter adapter;
    // 家园id
    private long homeId;

    /**
     * Backing data for the grid. It is cleared and refilled in place on each load rather than
     * replaced.
     */
    private ArrayList<SummonRoom> rooms = new ArrayList<SummonRoom>();

    @Override
    protected int getLayoutId() {
        return R.layout.act_summon_list_of_one_virtual_home;
    }

    @Override
    protected void initParams(Bundle bundle) {
        homeId = bundle.getLong(KEY_HOME_ID_NAME);
        // A missing key reads as 0, which is treated as invalid: a toast is shown and the page is
        // closed.
        if (homeId == 0) {
            LogToast.showToast(context, "家园数据异常");
            finish();
        }
    }

    private void loadRooms() {
        // Called once from initViews and again on each pull-to-refresh.
        SummonApi.getSummonsByHome(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onFailure(Object b, String e) {
                // 失败弹框提示
                LogToast.showToast(context, e);
                // Ends the refresh spinner on failure too. The rooms already shown stay unchanged.
                pullRefreshGrid.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object b, JSONObject j) {
                // The old rooms are dropped before parsing, so an absent or empty "list" array
                // leaves the grid empty.
                rooms.clear();
                JSONArray array = j.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        // An entry that fails to parse is printed and skipped, and the remaining
                        // entries still load.
                        try {
                            JSONObject js = array.getJSONObject(i);
                            SummonRoom room = new SummonRoom(js);
                            rooms.add(room);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                refreshAdapter();
                pullRefreshGrid.onRefreshComplete();
            }
        });
    }

    private void refreshAdapter() {
        // The adapter is created on the first successful load. Later loads only notify it, since
        // rooms is refilled in place.
        if (adapter == null) {
            adapter = new RoomAdapter(context);
            adapter.setItems(rooms);
            pullRefreshGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews(View view) {
        initTopbar();
        pullRefreshGrid = (PullToRefreshGridView) findView(R.id.grid_view);
        // Only a pull down from the top refreshes. Pulling up from the bottom loads nothing more.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                loadRooms();
            }
        });

        pullRefreshGrid.getRefreshableView().setNumColumns(2);
        // Spacings are given in dp and converted to pixels: 10 dp between columns and 5 dp between
        // rows.
        pullRefreshGrid.getRefreshableView().setHorizontalSpacing(DensityUtil.dip2px(context, 10.0F));
        pullRefreshGrid.getRefreshableView().setVerticalSpacing(DensityUtil.dip2px(context, 5.0F));
        pullRefreshGrid.getRefreshableView().setSelector(R.color.transparent);
        pullRefreshGrid.getRefreshableView().setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is used as an index into the adapter's items. The room found
                // there is passed to SummonRoomPresenter to enter it.
                SummonRoom room = (SummonRoom) adapter.getItems().get(position);
                SummonRoomPresenter.enterSummonRoom(context, room);
            }
        });
        // First load. The adapter does not exist until this request succeeds.
        loadRooms();
    }

    private class RoomAdapter extends SwipeListAdapter {

        public RoomAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_one_summon_rooms;
        }

        private void setTypeFlag(ImageView iconView, SummonRoom room) {
            // Type 1 hides the badge, type 2 shows the live badge and type 3 the audio badge. Any
            // other type leaves the icon's visibility and image as they were set before.
            switch (room.getType()) {
                case 1:
                    iconView.setVisibility(View.GONE);
                    break;
                case 2:
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.summon_type_flag_live);
                    break;
                case 3:
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.drawable.summon_type_flag_audio);
                    break;
                default:
                    break;
            }
        }

        private void setLogos(TwoLinesLogoView logosFrame, SummonRoom room) {
            // The logos are display only: clicks are off and no right button is shown. They use 2
            // dp horizontal padding and circular images taken from the room's list logos.
            logosFrame.setHorizontalPaddingDp(2);
            logosFrame.setAllowClick(false);
            logosFrame.setIsRightButtonAlwaysShow(false);
            logosFrame.setNeedRightButton(false);
            logosFrame.setImages(room.getShowInListLogoList(), null, CircularImage.class, null, null);
        }

        public void bindRoom(ViewHolder holder, SummonRoom room) {
            ImageView logo = (ImageView) holder.findView(R.id.image);
            TextView topic = (TextView) holder.findView(R.id.topic);
            TextView person = (TextView) holder.findView(R.id.chat_person);
            TwoLinesLogoView logosFrame = (TwoLinesLogoView) holder.findView(R.id.logos_frame);
            ImageView flagIcon = (ImageView) holder.findView(R.id.type_icon);
            setLogos(logosFrame, room);
            setTypeFlag(flagIcon, room);

            // For example, a room with 12 people shows "12人".
            person.setText(room.getPersonCount() + "人");
            topic.setText(room.getTopic());
            ImageLoader.getInstance().display(context, logo, room.getLogo());
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindRoom(holder, (SummonRoom) item);
        }
    }

    /**
     * Sets up the top bar with the title 召唤列表.
     */
    private void initTopbar() {
        Topbar topBar = (Topbar) findViewById(R.id.topbar);
        topBar.setTitleFlags("召唤列表", true, false, false);
        // The right button closes the page. The left and second right buttons do nothing.
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onRight2Click(View view) {
            }

            @Override
            public void onLeftClick(View view) {

            }

        });
    }
}
