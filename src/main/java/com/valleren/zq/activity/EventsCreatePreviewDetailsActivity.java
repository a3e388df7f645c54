/*
 * Shows an event's details, taken from the serializable "event" bundle entry, without loading or
 * sending anything. initViews sets up the comment RecyclerView, its pull-to-refresh wrapper and
 * the comment adapter, then initHeaderView inflates the details header, adds it to that adapter
 * and fills it through bindEvent and bindJoinMembers. The comment list stays empty, refresh and
 * load-more only close the spinner, and the comment box just clears itself on send. Navigation and
 * call taps start ACTION_VIEW and ACTION_DIAL intents built from the event's location and phone
 * number.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.EventApplyMemberAdapter;
import com.valleren.zq.adapter.EventCommentAdapter;
import com.valleren.zq.model.Event;
import com.valleren.zq.model.EventComment;

import java.util.ArrayList;
import java.util.Date;

public class EventsCreatePreviewDetailsActivity extends AbsBaseFragmentActivity implements View.OnClickListener {
    private RelativeLayout containerLayout;
    private Topbar topbar;
    private SpringView springView;
    private RecyclerView recyclerView;
    private EventCommentAdapter commentAdapter;
    private ArrayList<EventComment> comments = new ArrayList<>();
    /**
     * Starts as an empty Event so bindEvent has something to show when no bundle arrives.
     * initParams may replace it with null if the bundle lacks "event", which bindEvent and
     * bindJoinMembers guard against.
     */
    private Event event = new Event();

    //活动通用布局
    private View headerView;
    //活动封面
    private ImageView coverImage;
    //活动标题
    private TextView titleText;
    //活动报名数
    private TextView signupText;
    //活动费用
    private TextView expensesText;
    //活动时间
    private TextView startTimeText;
    //活动位置text
    private TextView positionText;
    //活动位置
    private LinearLayout positionLayout;
    //活动位置line
    private View positionLine;
    //活动导航
    private TextView navigationText;
    //活动提醒
    private TextView remindText;
    //活动联系电话
    private TextView phoneText;
    //活动电话拨号
    private TextView callText;
    //活动报名报名者数量
    private TextView signupCountText;
    //活动详情
    private TextView contentText;
    //活动详情 layout
    private LinearLayout contentLayout;
    //活动底部评论现实和评论按钮布局
    private LinearLayout bottomLayout;

    /**
     * A horizontal strip inside the header, listing the members taken from event.getJoinList().
     */
    private RecyclerView applyMemberRecycler;
    private LinearLayoutManager layoutManager;
    private EventApplyMemberAdapter applyMemberAdapter;
    private TextView commentCountText;
    //评论头像
    private CircleImg commentLogo;
    //评论输入框
    private EditText commentInput;
    //报名成员人员
    private ArrayList<CloudContact> joinMembers;

    /**
     * Needs commentAdapter and recyclerView to already exist, because the header is added to the
     * adapter and is inflated against the RecyclerView's parent. Inflating with attachToRoot false
     * leaves placement of the header to the adapter.
     */
    private void initHeaderView() {
        headerView = getLayoutInflater().inflate(R.layout.header_events_deatils, (ViewGroup) recyclerView.getParent(), false);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_cover);
        titleText = (TextView) headerView.findViewById(R.id.tv_title);
        signupText = (TextView) headerView.findViewById(R.id.tv_baoming);
        expensesText = (TextView) headerView.findViewById(R.id.tv_expenses);
        startTimeText = (TextView) headerView.findViewById(R.id.startTimeTxt);
        remindText = (TextView) headerView.findViewById(R.id.tv_remind);
        positionText = (TextView) headerView.findViewById(R.id.tv_position);
        positionLayout = (LinearLayout) headerView.findViewById(R.id.ll_position);
        positionLine = headerView.findViewById(R.id.line_position);
        navigationText = (TextView) headerView.findViewById(R.id.tv_navigation);
        phoneText = (TextView) headerView.findViewById(R.id.tv_phone);
        callText = (TextView) headerView.findViewById(R.id.tv_call);
        contentText = (TextView) headerView.findViewById(R.id.tv_content);
        contentLayout = (LinearLayout) headerView.findViewById(R.id.ll_content);
        signupCountText = (TextView) headerView.findViewById(R.id.tv_baoming_2);
        commentCountText = (TextView) headerView.findViewById(R.id.tv_commnet_count);
        applyMemberRecycler = (RecyclerView) headerView.findViewById(R.id.rl_baoming);
        commentLogo = (CircleImg) headerView.findViewById(R.id.iv_commnet_logo);
        commentInput = (EditText) headerView.findViewById(R.id.et_comment);
        remindText.setOnClickListener(this);
        navigationText.setOnClickListener(this);
        callText.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        applyMemberRecycler.setLayoutManager(layoutManager);
        commentAdapter.addHeaderView(headerView);
        // The avatar beside the input is the current account's logo, not the event's.
        ImageLoader.getInstance().display(context, commentLogo, BaseApplication.getInstance().getAccountLogo());
        // The send action or the Enter key hides the keyboard and empties the box; the text isn't
        // kept or posted. e is null for plain IME actions, hence the null check.
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent e) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND || e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    commentInput.setText("");
                    handled = true;
                }
                return handled;
            }
        });
        bindEvent();
    }

    /**
     * Copies the event's fields into the header views and does nothing if event is null.
     */
    private void bindEvent() {
        if (event != null) {
            if (StringUtil.isNotEmpty(event.getLogo())) {
                coverImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(context, coverImage, event.getLogo());
            } else {
                coverImage.setVisibility(View.GONE);
            }
            titleText.setText(event.getTitle());
            signupText.setText(event.getJoinCount() + "");
            signupCountText.setText(event.getJoinCount() + "");
            // Shows the average when it is above zero, otherwise the pay-type text; e.g. an
            // average of 50 shows "50", while 0 shows getPayTypeStr().
            expensesText.setText(event.getAverage() > 0 ? event.getAverage() + "" : event.getPayTypeStr());
            // getStartTime is used as epoch milliseconds for Date, then formatted with a
            // year-month-day and hour:minute pattern.
            startTimeText.setText(DateUtil.formatDate(new Date(event.getStartTime()), "yyyy年MM月dd日 HH:mm") + "");
            // An onlineType of 1 hides the location row and its divider; any other value shows the
            // address.
            if (event.getOnlineType() == 1) {
                positionText.setText("");
                positionLayout.setVisibility(View.GONE);
                positionLine.setVisibility(View.GONE);
            } else {
                positionText.setText(event.getAddress());
                positionLayout.setVisibility(View.VISIBLE);
                positionLine.setVisibility(View.VISIBLE);

            }
            phoneText.setText(event.getMobile());
            contentText.setText(event.getContent());
            // The details section is hidden when the content is empty.
            contentLayout.setVisibility(StringUtil.isEmpty(event.getContent()) ? View.GONE : View.VISIBLE);
            commentCountText.setText(event.getCommentCount() + "");
            bindJoinMembers();
        }

    }

    /**
     * Does nothing when the event or its join list is null. The first call creates the adapter and
     * attaches it to the strip; later calls hand the existing adapter the new list and refresh it.
     */
    private void bindJoinMembers() {
        if (event != null && event.getJoinList() != null) {
            joinMembers = event.getJoinList();
            if (applyMemberAdapter != null) {
                applyMemberAdapter.setMembers(joinMembers);
                applyMemberAdapter.notifyDataSetChanged();
            } else {
                applyMemberAdapter = new EventApplyMemberAdapter(context, joinMembers);
                applyMemberAdapter.setOnMemberClickListener(new EventApplyMemberAdapter.OnMemberClickListener() {
                    @Override
                    public void onMemberClick(View v, int position) {
                        if (joinMembers != null && position < joinMembers.size()) {
                        }
                    }
                });
                applyMemberRecycler.setAdapter(applyMemberAdapter);
            }
        }
    }

    /**
     * Without a bundle, the default empty Event stays in place.
     */
    @Override
    protected void initParams(Bundle bundle) {
        if (bundle != null) {
            event = (Event) bundle.getSerializable("event");
        }
    }

    /**
     * Sets up the list and the refresh wrapper, then builds the header last so it can use
     * commentAdapter and recyclerView.
     */
    @Override
    protected void initViews(View view) {
        containerLayout = (RelativeLayout) findView(R.id.rl_container);
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setSectionsVisible(true, false, false);
        topbar.setTitle("");
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.springView);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        // Hidden here and not shown again anywhere in this class.
        bottomLayout.setVisibility(View.GONE);
        springView.setType(SpringView.Type.FOLLOW);
        // Nothing is fetched, so both refresh and load-more end at once through finishRefresh.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                springView.finishRefresh();
            }

            @Override
            public void onLoadMore() {
                springView.finishRefresh();
            }
        });
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));
        // Nothing in this class adds to comments, so the list shows only the header.
        commentAdapter = new EventCommentAdapter(context, comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(commentAdapter);
        commentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        initHeaderView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_events_details;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_navigation:
                Uri resultUri;
                try {
                    // The URI text joins latitude, longitude and address. A parse or launch
                    // failure, such as no app handling ACTION_VIEW, is caught and shown as a
                    // toast.
                    resultUri = Uri.parse("" + event.getLat() + "," + event.getLng() + "" + event.getAddress());
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            resultUri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("");
                }
                break;
            case R.id.tv_call:
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so no
                // call permission is needed.
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("" + event.getMobile()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }

    }
}
