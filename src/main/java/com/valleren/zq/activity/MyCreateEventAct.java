/*
 * Lists the events the user created in one home, using the homeId extra. loadEvents appends each
 * fetched Event to the events list, which the adapter shares, and toggles an empty placeholder. An
 * event-bus message with count 111 clears the list and reloads it; registration starts in
 * initWidgetsAfter and ends in onRelease. MyAdapter binds each event to a row with a cover image,
 * a status label, counts, and a button that opens the event's management screen.
 */
package com.valleren.zq.activity;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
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
 * 我发布的活动
 */

public class MyCreateEventAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private RelativeLayout emptyView;
    private MyAdapter adapter;
    private long homeId;
    /**
     * Same list instance as MyAdapter's data, so adding here and calling notifyDataSetChanged is
     * how rows appear.
     */
    private List<Event> events = new ArrayList<>();
    private String pageCursor = "";
    private long creatorAid;//发起人的aid
    /**
     * Read from the intent and passed on unchanged to the management screen for every event.
     */
    private ArrayList<String> personTitles;

    private void findViews(){
        topbar = (Topbar) findView(R.id.topbar);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        emptyView = (RelativeLayout) findView(R.id.rl_no_data);
    }
    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        creatorAid = getIntent().getLongExtra("creatorAid", 0);
        personTitles = getIntent().getStringArrayListExtra("personTitle");

        topbar.setTitle("我发布的");
        topbar.setSectionsVisible(true,false,false);
        springView.setType(SpringView.Type.FOLLOW);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        //这句话是防闪烁的
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MyAdapter(events);
        recyclerView.setAdapter(adapter);
        // The first load; the refresh view is set to FOLLOW type but has no listener here, so
        // later loads come only from the event bus.
        loadEvents(0);
    }

    /**
     * 我发布的活动列表
     */
    private void loadEvents(int by) {
        // Always requests with an empty cursor and appends the results without clearing, so a
        // caller that wants a fresh list must clear events first, as onEventMainThread does.
        showWaiting();
        GroupApi.getMyCreateEventList(homeId, "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject jsonObject) {
                dismissLoadingDialog();
                JSONArray evtArr = jsonObject.optJSONArray("list");
                if (evtArr != null && evtArr.length() > 0) {
                    for (int i = 0; i < evtArr.length(); i++) {
                        Event event = new Event(evtArr.optJSONObject(i));
                        events.add(event);
                    }
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.GONE);
                } else {
                    // With no new items, the empty view appears only when nothing is loaded yet;
                    // otherwise a "no more data" toast is shown. Failures follow the same rule.
                    if (events.size() == 0){
                        emptyView.setVisibility(View.VISIBLE);
                    }else {
                        showToast("没有更多数据了~");
                    }
                }
            }

            @Override
            public void onFailure(Object o, String s) {
                dismissLoadingDialog();
                if (events.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                }else {
                    showToast("获取数据失败,请重新获取");
                }
            }
        });
    }
    @Override
    protected void initViews(View view) {
        findViews();
        initData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_my_create_event;
    }

    @Override
    public void onEventMainThread(VariantHolder variantHolder) {
        // Only a holder whose count is exactly 111 triggers the clear-and-reload; any other value,
        // or null, is ignored.
        if (variantHolder != null && variantHolder.getCount() == 111){
            events.clear();
            adapter.notifyDataSetChanged();
            loadEvents(0);
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with the unregister in onRelease, so the activity stops getting bus events once
        // released.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    public class MyAdapter extends BaseQuickAdapter{
        private List<Event> events;

        public MyAdapter(List<Event> data) {
            super(R.layout.item_my_create_event,data);
            events = data;
        }

        /**
         * Views are recycled, so every branch below sets visibility, text and color explicitly, or
         * restores them, rather than relying on what a fresh layout would show.
         */
        protected void bindEvent(BaseViewHolder viewHolder, final Event event) {
            ImageView imgImage = viewHolder.getView(R.id.iv_img);
            TextView tvName = viewHolder.getView(R.id.tv_name);
            TextView tvTime = viewHolder.getView(R.id.tv_time);
            TextView tvType = viewHolder.getView(R.id.tv_type);
            TextView tvSignNumber = viewHolder.getView(R.id.tv_sign_number);
            TextView tvCommentNumber = viewHolder.getView(R.id.tv_comment_number);
            TextView tvCollectNumber = viewHolder.getView(R.id.tv_collect_number);
            ImageView iv_point = viewHolder.getView(R.id.iv_point);
            // Only the first media item is shown, with its path resolved against
            // ServerConfig.currentDomain; with no media, the image view is hidden.
            if (event.getMedialist() != null && event.getMedialist().size() > 0){
                imgImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context,imgImage, ImageUrls.resolveUrl(event.getMedialist().get(0).getFilePath(), ServerConfig.currentDomain));
            }else {
                imgImage.setVisibility(View.GONE);
            }

            tvName.setText(event.getTitle());
            tvTime.setText(DateUtil.format(event.getCtime(),"MM-dd HH:mm")+"发布");

            // Saves the layout's original text color the first time this view is bound, so a
            // reused row can undo the red or grey applied for an earlier event.
            if (tvType.getTag() == null) tvType.setTag(tvType.getCurrentTextColor());
            //未过结束时间且状态不为2时按报名状态显示
            if (event.getEndTime() >= System.currentTimeMillis() && event.getState() != 2){
                iv_point.setVisibility(View.VISIBLE);
                tvType.setTextColor((Integer) tvType.getTag());
                // Flag "1" shows red text, and flag "2" keeps the original color restored just
                // above.
                if (event.getBaomingFlag().equals("1")){
                    tvType.setText("报名中");
                    tvType.setTextColor(Color.parseColor("#ff0000"));
                }else if(event.getBaomingFlag().equals("2")){
                    tvType.setText("报名截止");
                }
            }else {
                //活动结束
                tvType.setText("已结束");
                iv_point.setVisibility(View.INVISIBLE);
                tvType.setTextColor(Color.parseColor("#999999"));//置灰;
            }

            // Each count is concatenated with "" to make a String, because setText(int) would
            // treat the number as a resource id.
            tvSignNumber.setText(event.getJoinCount()+"");
            tvCommentNumber.setText(event.getCommentCount()+"");
            tvCollectNumber.setText(event.getSaveCount()+""); //收藏

            //点击进入活动管理
            iv_point.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the sender contact's account id, or -1 when the event has no sender
                    // contact.
                    ActivityNavigator.startManageEvent(context, event,personTitles, event.getSenderCloudContact() != null ? event.getSenderCloudContact().getAccountId() : -1);
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // The adapter is raw-typed, so each item is cast back to Event here.
            bindEvent(helper, (Event) item);
        }
    }
}
