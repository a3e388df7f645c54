/*
 * Lists the events the user joined (flag 0) or collected (flag 1), as chosen by the intent's flag
 * extra. loadEvents appends server results to events, which the adapter holds as the same list,
 * and then notifies the adapter. completeEvent and the event-bus handler clear events before
 * reloading, so the rows are not duplicated. Joined rows offer a "完成活动" action that asks for
 * confirmation and calls endEvent. Collected rows show a start status and a menu that can cancel
 * the collection; collectEventId carries the chosen row to cancelCollect. The activity registers
 * with the event bus after its widgets are set up and unregisters on release.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Event;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我参与的  我收藏的
 */
public class MyEventListAct extends AbsBaseFragmentActivity{

    private Topbar topbar;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private RelativeLayout noDataLayout;
    private ListDialog dialog;

    private long homeId;
    /**
     * 0 selects joined events and any other value selects collected events, both for the title and
     * for the row behaviour.
     */
    private int flag; //从前页带过来的类型
    /**
     * The adapter is given this same list, so adding or removing here followed by a notify call
     * updates the rows.
     */
    private List<Event> events = new ArrayList<>();
    /**
     * Set when a row's menu icon is tapped, and read by cancelCollect.
     */
    private long collectEventId = 0;
    /**
     * Every bind overwrites this field, and the completion dialog reads it when it is built.
     */
    private String signTipMessage = "";

    private void findViews() {

        topbar = (Topbar) findView(R.id.topbar);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
    }

    /**
     * On success the whole list is cleared and reloaded with the current flag, so the completed
     * row shows its new state.
     */
    private void completeEvent(long id) {
        GroupApi.endEvent(id, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                showToast("完成活动成功");
                events.clear();
                loadEvents(flag);
            }

            @Override
            public void onFailure(Object tag, String message) {
                showToast("完成活动失败,请重新完成");
            }
        });
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        flag = getIntent().getIntExtra("flag", 0);
        // Any flag other than 0 gets the collected title.
        if (flag == 0) {
            topbar.setTitle("我参与的");
        }else {
            topbar.setTitle("我收藏的");
        }
        topbar.setSectionsVisible(true,false,false);


        refreshLayout.setType(SpringView.Type.FOLLOW);

        /**
         * 列表初始化
         */
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MyAdapter(events);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (flag == 0) { //我参与的
                    //判断这个活动是不是我创建的 ，如果是则提示
                    if (events.get(position).getSenderCloudContact().getAccountId() != BaseApplication.getInstance().getAccountId()) {
                        ActivityNavigator.startEventProof(context, events.get(position).getId());
                    }else {
                        showToast("暂时无法查看自己创建的活动报名凭证");

                    }
                }else {
                    // Collected rows open the event details screen, passing the event id as
                    // "eventId".
                    Intent intent = new Intent(context, EventsDetailsActivity.class);
                    intent.putExtra("eventId", events.get(position).getId());
                    context.startActivity(intent);
                }
            }
        });

        // The menu is built from two array resources. Position 1 cancels the collection, and
        // position 0 has no action.
        dialog = new ListDialog(context,R.array.event_collect,R.array.event_collect_type);
        dialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                switch (position) {
                    case 0:

                        break;
                    case 1: //取消收藏
                        cancelCollect();
                        break;
                }
            }
        });

        loadEvents(flag);

    }

    /**
     * 取消收藏
     */
    private void cancelCollect() {
        showWaiting();
        // The 2 passed to saveEvent requests cancelling the collection of collectEventId.
        GroupApi.saveEvent(collectEventId, 2, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialog();
                showToast("取消收藏成功");
                // Removes the first event whose id matches. The loop breaks right after remove, so
                // the for-each never advances over the changed list, which would throw
                // ConcurrentModificationException.
                for (Event event : events) {
                    if (event.getId() == collectEventId) {
                        events.remove(event);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialog();
                showToast("取消收藏失败,请重新取消");
            }
        });
    }

    public class MyAdapter extends BaseQuickAdapter {
        /**
         * This is the same list instance as the activity's events field.
         */
        private List<Event> events;

        public MyAdapter(List<Event> events) {
            super(R.layout.item_my_collect_event, events);
            this.events = events;
        }

        protected void bindEvent(BaseViewHolder holder,final Event event){
            ImageView headImg = holder.getView(R.id.user_head);
            TextView nameText = holder.getView(R.id.tv_name);
            ImageView pointImg = holder.getView(R.id.iv_point);
            ImageView img = holder.getView(R.id.iv_img);
            TextView titleText = holder.getView(R.id.tv_title);
            TextView timeText = holder.getView(R.id.tv_time);
            TextView typeText = holder.getView(R.id.tv_event_type);
            TextView costText = holder.getView(R.id.tv_cost);
            // Declared final so that the click listener below can read the label at tap time.
            final TextView signText = (TextView) holder.getView(R.id.tv_type);

            ImageLoader.getInstance().display(context,headImg,
                    ImageUrls.resolveUrl(event.getSenderCloudContact().getLogo(), ServerConfig.currentDomain));
            nameText.setText(event.getSenderCloudContact().getName());
            // Only the first media item is shown; the image is hidden when the list is null or
            // empty.
            if (event.getMedialist() != null && event.getMedialist().size() > 0) {
                img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context,img,
                        ImageUrls.resolveUrl(event.getMedialist().get(0).getFilePath(), ServerConfig.currentDomain));
            }else {
                img.setVisibility(View.GONE);
            }
            titleText.setText(event.getTitle());
            timeText.setText((DateUtil.format(event.getStartTime(),"MM-dd HH:mm")+ " 开始"));
            // Any onlineType other than 1 is shown as an offline event.
            if (event.getOnlineType() == 1) { //线上活动
                typeText.setText("线上活动");
            }else { //线下活动
                typeText.setText("线下活动");
            }
            //费用 1：免费 2：现场支付 3：活动后AA 4:线上
            if (event.getPayType() == 1) {
                costText.setText("费用：免费");
            }else if (event.getPayType() == 2) {
                costText.setText("费用：现场支付");
            }else if (event.getPayType() == 3) {
                costText.setText("费用：活动后AA");
            }else if (event.getPayType() == 4) {
                costText.setText("费用：线上");
            }

            // For joined events the label is chosen in order: signed in gives "已签到"; otherwise
            // state 2 gives "已完成"; otherwise "完成活动", the only label the click handler acts on.
            if (flag == 0) { //我参与的
                pointImg.setVisibility(View.INVISIBLE);
                if (event.isSignFlag()) {
                    signText.setText("已签到");
                    signText.setTextColor(Color.parseColor("#999999"));
                    signText.setBackgroundColor(Color.parseColor("#00000000"));
                }else {
                    if (event.getState() == 2) {
                        signText.setText("已完成");
                        signText.setTextColor(Color.parseColor("#999999"));
                        signText.setBackgroundColor(Color.parseColor("#00000000"));
                    }else {
                        signText.setText("完成活动");
                    }

                }
            }else { //我收藏的  已开始 已结束 未开始
                // For collected events, a start time after now gives "未开始". Otherwise state 1
                // gives "已开始" and any other state gives "已结束". For example, a started event with
                // state 2 shows "已结束".
                if (event.getStartTime() > System.currentTimeMillis()) {
                    signText.setText("未开始");
                }else {
                    if (event.getState() == 1) {
                        signText.setText("已开始");
                    }else {
                        signText.setText("已结束");
                    }
                }

                signText.setTextColor(Color.parseColor("#999999"));
                signText.setBackgroundColor(Color.parseColor("#00000000"));
            }
            // The wording of the confirmation text depends on whether the end time has already
            // passed.
            if (event.getEndTime() < System.currentTimeMillis()) {
                signTipMessage = "已结束,确认已经完成活动了吗?";
            }else {
                signTipMessage = "进行中,确认已经完成活动了吗?";
            }

            // The menu icon opens the menu and records this row's id for cancelCollect.
            pointImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                    collectEventId = event.getId();
                }
            });
            signText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps act only when the label is "完成活动", so signed, completed and collected
                    // rows ignore them.
                    if (signText.getText().toString().equals("完成活动")) {
                        DialogBuilder.Builder dialog = new DialogBuilder.Builder(context)
                                .setMessage(signTipMessage)
                                .setPositiveButton(new DialogBuilder.Builder.ButtonClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, View v) {
                                        completeEvent(event.getId());

                                    }
                                });
                        dialog.create().show();
                    }

                }
            });

        }

        @Override
        protected void convert(BaseViewHolder holder, Object item) {
            bindEvent(holder, (Event) item);
        }
    }

    /**
     * 请求数据
     */
    private void loadEvents(int flag) {
        showWaiting();
        // The flag argument picks the joined or collected list. Results are appended, so callers
        // clear events first when they need a fresh list.
        GroupApi.getMyEventList(homeId, "", flag, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissLoadingDialog();
                JSONArray eventsArray = data.optJSONArray("list");
                // A non-empty page is appended and the rows are refreshed. An empty page shows the
                // no-data layout if nothing is loaded yet, and otherwise shows a "no more" toast.
                if (eventsArray != null && eventsArray.length() > 0) {
                    for (int i = 0; i < eventsArray.length(); i ++ ) {
                        Event event = new Event(eventsArray.optJSONObject(i));
                        events.add(event);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    if (events.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }else {
                        showToast("没有更多数据了~");
                    }

                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_create_event;
    }

    @Override
    public void onEventMainThread(VariantHolder event) {
        // A bus event whose count is 112 clears the list and reloads the collected list (flag 1).
        if (event != null && event.getCount() == 112) {
            events.clear();
            loadEvents(1);
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registers this screen to receive onEventMainThread; onRelease unregisters it.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
