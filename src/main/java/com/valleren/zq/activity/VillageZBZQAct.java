/*
 * Shows one day's self-reported posts for a virtual home, with a month calendar above them.
 * initData reads the "homeInfo" extra, sets up the list and the calendar, and calls
 * loadCalendarMarks. That call fetches per-date counts for the month starting at monthStart into
 * likeCounts and puts a red dot on each day whose count is above zero. When its flag is true, it
 * then shows the count for selectedDate and calls loadPosts(0), which fills postList for
 * MyAdapter. Date picks, month changes and a new post each rewrite selectedDate or monthStart
 * before reloading. The edit text opens an editor with request code 18, and the text it returns is
 * posted as a new entry.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.statusbar.util.StatusBarUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.HolidayHelper;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class VillageZBZQAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    /**
     * Read from the "homeInfo" intent extra; its id is sent with every server call, so it must be
     * set before any load or like runs.
     */
    private VirtualHomeInfo homeInfo;

    private SpringView refreshLayout;//轻抛刷新布局
    private RecyclerView recyclerView;//列表数据

    private TextView dayView;//日期天
    private TextView lunarView;//农历日期
    private TextView countView;//自报自气条数
    private TextView editView;//编辑自报自气
    private TextView titleView;//12月30日自报自气

    /**
     * The same list instance is handed to MyAdapter, so loadPosts and likePost change it directly
     * and then notify the adapter.
     */
    private List<VirtualHomePostInfo> postList = new ArrayList<>();
    private MyAdapter adapter;

    private com.valleren.util.HolidayHelper lunarCalendar; //农历日历

    private MaterialCalendarView calendarView;
    /**
     * Collects every day with a positive count across all loads; each new MarkedDayDecorator takes
     * a copy of it.
     */
    private Collection<CalendarDay> markedDays = new ArrayList<>();

    /**
     * Keyed by the date strings the server returns, which are looked up with selectedDate in
     * "yyyy-MM-dd" form; cleared when the month changes.
     */
    private Map<String, Integer> likeCounts = new HashMap<>();

    /**
     * Defaults to today; monthStart keeps the year and month and forces the day to 01, so any day
     * in a month gives that month's first day.
     */
    private String selectedDate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
    private String monthStart = DateUtil.format(System.currentTimeMillis(), "yyyy-MM") + "-01";

    @Override
    protected int getLayoutId() {
        return R.layout.act_village_zbzq;
    }

    @Override
    protected void initStatusBar() {
        // The colour has alpha 00, so the status bar is fully transparent and the layout shows
        // through it.
        StatusBarUtil.setColor(this, Color.parseColor("#00000000"), 0);
    }

    @Override
    protected void initViews(View parent) {
        // findViews must run first because initData dereferences every view it looks up.
        findViews();
        initData();
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default close animation with the exit animation and no enter animation (0).
        overridePendingTransition(0, R.anim.anim_at_act_exit);
    }

    private void findViews() {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the window spans the full width and its
        // height fits the content.
        getWindow().setLayout(-1, -2);
        titleView = (TextView) findView(R.id.tv_title);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        dayView = (TextView) findView(R.id.tv_day);//日期
        lunarView = (TextView) findView(R.id.tv_chinese_calendar);//农历
        countView = (TextView) findView(R.id.tv_zbzq_num);//数量
        calendarView = (MaterialCalendarView) findView(R.id.cus_calendarView);//日历
        editView = (TextView) findView(R.id.tv_zbzq_edit);//编辑自报自气
    }

    /**
     * On success, updates the post locally instead of reloading: it sets the like flag, adds one
     * to the count and redraws that row; position indexes postList as it stood when the heart was
     * tapped.
     */
    private void likePost(long id, int position) {
        GroupApi.likeFeed(homeInfo.getId(), id, 1, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject data) {
                postList.get(position).setLikeFlag(true);
                postList.get(position).setLikeCount(postList.get(position).getLikeCount() + 1);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(Object o, String reason) {
                showToast(reason);
            }
        });
    }

    private void initData() {
        // Must be present, because the lines below dereference homeInfo without a check.
        homeInfo = (VirtualHomeInfo) getIntent().getSerializableExtra("homeInfo");

        lunarCalendar = new com.valleren.util.HolidayHelper();

        adapter = new MyAdapter(context, postList);

        // Fixes the list at screen width by 130dp.
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.getScreenWidth(context), DensityUtil.dip2px(context, 130.0F)));

        refreshLayout.setType(SpringView.Type.FOLLOW);
        refreshLayout.setHeader(new DefaultHeader(context));
        refreshLayout.setFooter(new DefaultFooter(context));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        titleView.setText(DateUtil.format(calendarView.getCurrentDate().getDate(), "yyyy年MM月dd日") + "自报自气");

        Calendar cal = Calendar.getInstance();
        // At start the header, day number and lunar date all come from the device clock for today.
        titleView.setText(DateUtil.format(System.currentTimeMillis(), "yyyy年MM月dd日"));
        dayView.setText(DateUtil.format(System.currentTimeMillis(), "dd"));
        // Calendar.MONTH is zero-based, so +1 gives the month number that getLunarDay takes.
        String _date = lunarCalendar.getLunarDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH), true);
        String _term = lunarCalendar.getLunarMonth();
        // When the day text equals the month text from getLunarMonth, the day is shown as 初一 so
        // the label doesn't repeat the month name.
        if (_date.equals(_term))
            _date = "初一";
        lunarView.setText(_term + _date);

        // Editing is offered only when the home person's status is 1 and the current member's role
        // in this home is below 4.
        if (homeInfo.getHomePerson().getStatus() == 1 && GroupApplication.getInstance().getMemberRole(homeInfo.getId()) < 4)
            editView.setVisibility(View.VISIBLE);
        else
            editView.setVisibility(View.GONE);


        // Pull-down reloads the day from the start; pull-up passes 1, so loadPosts sends the ids
        // already loaded.
        refreshLayout.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                postList.clear();
                loadPosts(0);
            }

            @Override
            public void onLoadMore() {
                loadPosts(1);
            }
        });
        editView.setOnClickListener(this);

        // Preselects today so the calendar matches the header set above.
        calendarView.setSelectedDate(new Date());
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
                titleView.setText(DateUtil.format(date.getDate(), "yyyy年MM月dd日") + "自报自气");

                dayView.setText(date.getDay() + "");

                // The month + 1 matches the Calendar path above, giving getLunarDay a 1-based
                // month.
                String _date = lunarCalendar.getLunarDay(date.getYear(), date.getMonth() + 1, date.getDay(), true);
                String _term = lunarCalendar.getLunarMonth();

                if (_date.equals(_term))
                    _date = "初一";

                lunarView.setText(_term + _date);

                // Both shared fields must be updated before loadCalendarMarks(true): monthStart
                // picks the month to fetch, and selectedDate picks the count and the posts shown.
                selectedDate = DateUtil.format(date.getDate(), "yyyy-MM-dd");
                monthStart = DateUtil.format(date.getDate(), "yyyy-MM") + "-01";
                loadCalendarMarks(true);
            }
        });
        calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
                // A month swipe only moves monthStart. selectedDate stays as it was, and flag
                // false skips the count and post reload, so the list still shows the picked day.
                monthStart = DateUtil.formatDate(date.getDate(), "yyyy-MM") + "-01";
                // Cleared so counts from the previous month don't linger.
                likeCounts.clear();
                loadCalendarMarks(false);
            }
        });

        loadCalendarMarks(true);
    }

    /**
     * flag true also refreshes the count label and reloads posts once the counts arrive; false
     * only updates counts and dots.
     */
    private void loadCalendarMarks(final boolean flag) {
        // Sends the month's first day and its day count as a string, for example "30" for an April
        // monthStart.
        GroupApi.getZbzqState(homeInfo.getId(), monthStart, DateUtil.getMonthDays(monthStart) + "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject data) {

                // Each key in the response is a date string and each value is that date's count;
                // the key is parsed by DateUtil.parseTime to place the dot.
                Iterator<String> keys = data.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int count = data.optInt(key);
                    likeCounts.put(key, count);
                    if (count > 0) {
                        markedDays.add(new CalendarDay(new Date(DateUtil.parseTime(key))));
                        // A new decorator holding a snapshot of markedDays is added for every
                        // positive day, so each one covers the days collected up to that point.
                        calendarView.addDecorator(new MarkedDayDecorator(Color.RED, markedDays));
                    }
                }

                if (flag) {
                    countView.setText("自报自气：" + String.valueOf(likeCounts.get(selectedDate)) + "条");
                    loadPosts(0);
                }
            }

            @Override
            public void onFailure(Object o, String reason) {
                showToast(reason);
            }
        });
    }

    /**
     * flag 0 clears postList and sends empty ids. flag 1 sends the loaded post ids joined by
     * commas, for example posts 7 and 9 give "7,9,", and the last character is cut to "7,9". Any
     * other flag sends empty ids without clearing.
     */
    private void loadPosts(int flag) {
        String ids = "";
        if (flag == 0) {
            postList.clear();
        } else if (flag == 1) {
            for (VirtualHomePostInfo post : postList) {
                ids += post.getId() + ",";
            }
            if (StringUtil.isNotEmpty(ids))
                ids = ids.substring(0, ids.length() - 1);
        }
        // The base-class loading toggles bracket the request: one runs before sending, the other
        // runs in both callbacks.
        hideLoadingView();
        GroupApi.getDateFeedList(homeInfo.getId(), selectedDate, ids, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object o, JSONObject data) {
                showLoadingView();
                // Stops the pull gesture on both success and failure, so neither refresh nor
                // load-more stays stuck.
                refreshLayout.finishRefresh();

                // Each entry in "list" is appended after the posts already present, which is how a
                // load-more extends the list.
                JSONArray array = data.optJSONArray("list");
                for (int i = 0, num1 = array.length(); i < num1; i++) {
                    VirtualHomePostInfo info = new VirtualHomePostInfo(array.optJSONObject(i));
                    postList.add(info);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object o, String reason) {
                showLoadingView();
                refreshLayout.finishRefresh();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 18 is the request code passed to startEditForResult in onClick.
        switch (requestCode) {
            case 18:
                if (data != null) {
                    final String content = data.getStringExtra("return_value");
                    if (StringUtil.isNotEmpty(content)) {
                        // On success, only selectedDate is reset to today before reloading from
                        // the start; the calendar selection and header are left as they were.
                        GroupApi.addFeed("", content, homeInfo.getId(), 1, 4L, "",
                                "", "", 0.0, 0, 0, 0, 0, 0, 0, new RoomApi.ResponseCallback() {
                                    @Override
                                    public void onSuccess(Object o, JSONObject data) {
                                        selectedDate = DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd");
                                        loadPosts(0);
                                    }

                                    @Override
                                    public void onFailure(Object o, String reason) {
                                        showToast(reason);

                                    }
                                });
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zbzq_edit:
                //编辑自报自气
                ActivityNavigator.startEditForResult(this, 18, 2, 100, "编辑自报自气~", "编辑自报自气", "");
                break;
        }
    }

    /**
     * Draws each post as a chat-style row backed by postList.
     */
    public class MyAdapter extends BaseQuickAdapter<VirtualHomePostInfo, BaseViewHolder> {

        public MyAdapter(Activity context, List<VirtualHomePostInfo> datas) {
            super(R.layout.item_village_zbzq, datas);
        }

        @Override
        protected void convert(BaseViewHolder holder, VirtualHomePostInfo post) {
            bindItem(holder, post);
        }


        protected void bindItem(final BaseViewHolder holder, final VirtualHomePostInfo post) {

            ImageView logoViewLeft = (ImageView) holder.getView(R.id.logoView_left);
            ImageView logoViewRight = (ImageView) holder.getView(R.id.logoView_right);
            TextView content = (TextView) holder.getView(R.id.tv_content);
            LinearLayout heartLayout = (LinearLayout) holder.getView(R.id.heartLl);
            TextView heartTxt = (TextView) holder.getView(R.id.heartTxt);
            ImageView heartImg = (ImageView) holder.getView(R.id.heartImg);

            // Own posts show the avatar on the right and hide the heart; posts by others show the
            // avatar on the left with a heart to like them.
            boolean isOwner = post.getMember().getId() == GroupApplication.getInstance().getAccountId() ? true : false;
            if (isOwner) {
                logoViewLeft.setVisibility(View.GONE);
                heartLayout.setVisibility(View.GONE);
                logoViewRight.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, logoViewRight, ImageUrls.resolveUrl(post.getMember().getLogo(), ServerConfig.currentDomain));
            } else {
                logoViewLeft.setVisibility(View.VISIBLE);
                heartLayout.setVisibility(View.VISIBLE);
                logoViewRight.setVisibility(View.GONE);
                ImageLoader.getInstance().display(context, logoViewLeft, ImageUrls.resolveUrl(post.getMember().getLogo(), ServerConfig.currentDomain));
            }

            if (post.isLikeFlag())
                heartImg.setImageResource(R.drawable.ic_heart_pressed);
            else
                heartImg.setImageResource(R.drawable.ic_heart_normal);

            heartTxt.setText(post.getLikeCount() + "");
            content.setText(post.getContent());

            heartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an unliked post sends a like; tapping a liked heart does nothing, since
                    // there is no unlike call.
                    if (!post.isLikeFlag())
                        likePost(post.getId(), holder.getPosition());

                }
            });

        }
    }

    /**
     * Decorate several days with a dot
     */
    public class MarkedDayDecorator implements DayViewDecorator {

        private int dotColor;
        /**
         * A copy taken at construction, so later additions to the activity's markedDays don't
         * change this decorator; shouldDecorate looks each day up by hash.
         */
        private HashSet<CalendarDay> markedDays;

        /**
         * Create a decorator
         *
         * @param dotColor the color to use
         * @param markedDays the days to mark
         */
        public MarkedDayDecorator(int dotColor, Collection<CalendarDay> markedDays) {
            this.dotColor = dotColor;
            this.markedDays = new HashSet<>(markedDays);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return markedDays.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // A dot of radius 5 in dotColor under each matching day.
            view.addSpan(new DotSpan(5, dotColor));
        }
    }

}
