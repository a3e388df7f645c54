/*
 * A debate variant of the topic chat screen: it swaps the message list for a collapsing debate
 * layout and adds a two-sided rating bar, a debate view and a topic header to the inherited topic
 * screen. The bottom bar changes with group settings and with whether the user has picked a side:
 * with no side picked and speaking allowed, the input is replaced by a join button that opens the
 * point dialog. Broadcast intents refresh the side counts and re-run refreshAll, which rebinds
 * every debate widget together. Outgoing messages carry the sender's chosen point.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.AppBarLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImCursorListAdapter;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.pulltorefresh.library.GestureEnabledPullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtil;
import com.valleren.zq.R;
import com.valleren.zq.im.DebateIMViewHelper;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.GroupSettingsManager;
import com.valleren.zq.view.CusDebatePkHorizontalRatingBar;
import com.valleren.zq.view.CusDebateView;
import com.valleren.zq.view.DebatePointDialog;

import org.json.JSONObject;

public class DebateIMConverDetailsAct extends TopicIMConverDetailsAct {

    private CusDebatePkHorizontalRatingBar debateRatingBar;
    private View joinButton;
    private CusDebateView debateView;
    private DebatePointDialog debateDialog;


    /**
     * Looks up the debate view only once and then rebinds the current topic on every call. The
     * listener is re-attached each time. Every click builds a new dialog and stores it in
     * debateDialog, so onEventMainThread can push fresh data to whichever dialog is open.
     */
    private void bindDebateView() {
        if (debateView == null) {
            debateView = (CusDebateView) findViewById(R.id.debate_view);
        }
        debateView.setTopic(topic, 1);
        debateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                debateDialog = new DebatePointDialog(activity);
                debateDialog.showWithTopic(topic);
            }
        });
    }

    /**
     * Rebinds all debate widgets from the current topic. The rating bar comes first, then the
     * header, the debate view and finally the bottom bar, which reads the chosen point.
     */
    private void refreshAll() {
        refreshPkBar();
        bindTopicContent();
        bindDebateView();
        updateBottomBar();
    }

    /**
     * Replaces whatever the list container held with the debate collapsing layout. The IMList
     * lookup must come after the inflate, because the list lives inside the newly added layout.
     * Inflating with a null root drops the root's layout_ attributes, so the view receives default
     * RelativeLayout params when added.
     */
    @Override
    protected void initListView() {
        RelativeLayout listParent = (RelativeLayout) findViewById(R.id.IMList_parent);
        listParent.removeAllViews();
        listParent.addView(LayoutInflater.from(activity).inflate(R.layout.layout_debate_im_collapsing_widget,null));
        listView = (GestureEnabledPullToRefreshListView) findViewById(R.id.IMList);
    }

    /**
     * The cursor argument is not used; the adapter is built from the activity alone.
     */
    @Override
    protected TopicIMConverDetailsAct.TopicAdapter createAdapter(Cursor cursor) {
        DebateAdapter adapter = new DebateAdapter(activity);
        // Built without avatars, as the topic screen's own adapter.
        adapter.getDataSource().setShowAvatar(false);
        return adapter;
    }

    /**
     * Returns a fresh adapter on every call by delegating to createAdapter, so each call gets its
     * own instance.
     */
    @Override
    protected ImCursorListAdapter toItem(Cursor cursor) {
        return createAdapter(cursor);
    }

    /**
     * Shrinks the header to the part of the app bar that has not yet scrolled away. For example,
     * with a total range of 400 and an offset of -150, the header becomes 250 high. At an offset
     * of -400 the height reaches 0, and the guard then skips every later call.
     */
    @Override
    protected void adjustHeaderHeight(AppBarLayout appBarLayout, int verticalOffset) {
        if (headerHeight != 0) {
            headerHeight = appBarLayout.getTotalScrollRange() - Math.abs(verticalOffset);
            headerView.getLayoutParams().height = headerHeight;
            headerView.requestLayout();
        }
    }

    @Override
    protected String getTitleText() {
        return "辩论详情";
    }

    /**
     * Runs the inherited refresh first, then fills the debate bar with the two side counts. Both
     * views are looked up together the first time. The join button's listener is re-attached on
     * each refresh while it is shown.
     */
    @Override
    protected void refreshPkBar() {
        super.refreshPkBar();
        if (debateRatingBar == null) {
            debateRatingBar = (CusDebatePkHorizontalRatingBar) findViewById(R.id.debate_rating_bar);
            joinButton = findViewById(R.id.go_quan_simply);
        }
        debateRatingBar.setValues(topic.getViewpoint1Num(), topic.getViewpoint2Num());
        if (showGoQuanButton) {
            joinButton.setVisibility(View.VISIBLE);
            joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinAndQuitHomePresenter.joinHome(activity, topic.getHid());
                }
            });

        } else {
            joinButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindTopicContent() {

        // Resolved once and reused; every child lookup below depends on it.
        if (topicContentView == null) {
            topicContentView = findViewById(R.id.topic_content_big);
        }
        //绑定话题内容
        TextView name = (TextView) topicContentView.findViewById(R.id.name);
        TextView textV = (TextView) topicContentView.findViewById(R.id.content);
        View joinT = topicContentView.findViewById(R.id.go_quan);
        ImageView logo = (ImageView) topicContentView.findViewById(R.id.logo);
        TextView time = (TextView) topicContentView.findViewById(R.id.topic_time);
        TextView replyCount = (TextView) topicContentView.findViewById(R.id.invite_frame);
        TextView viewCount = (TextView) topicContentView.findViewById(R.id.view_count);

        // Tapping the header fully expands the app bar.
        topicContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBar.setExpanded(true);
            }
        });

        time.setText(DateUtil.formatTime(topic.getCreateTime()));
        viewCount.setText(StringUtil.formatCount(topic.getViewCount()));

        ImageLoader.getInstance().loadImage(activity, logo, topic.getSmallSenderLogo());
        name.setText(topic.getSenderName());

        textV.setText(topic.getContent());


        if (showGoQuanButton) {
            joinT.setVisibility(View.VISIBLE);
            joinT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinAndQuitHomePresenter.joinHome(activity, topic.getHid());
                }
            });

        } else {
            joinT.setVisibility(View.GONE);
        }

        // An empty or null name string hides the invite line completely.
        String inviteNames = topic.getAtPerson();
        if (TextUtils.isEmpty(inviteNames)) {
            replyCount.setVisibility(View.GONE);
        } else {
            replyCount.setVisibility(View.VISIBLE);
            // Only the names are coloured. For "邀请 Ann 参与", the span runs from index 3 (the length
            // of "邀请 ") to 6, the end of "Ann", so the fixed words around it keep the default
            // colour.
            SpannableString str = new SpannableString("邀请 " + inviteNames + " 参与");
            str.setSpan(new ForegroundColorSpan(0xFFFF5B00), "邀请 ".length(), ("邀请 " + inviteNames).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyCount.setText(str);
        }
    }

    /**
     * After the inherited refresh, the debate view is rebound. If the user has not yet picked a
     * side, the point dialog opens on its own.
     */
    @Override
    protected void refreshDebateView() {
        super.refreshDebateView();
        bindDebateView();

        if (TextUtils.isEmpty(topic.getCurPointText())) {
            debateDialog = new DebatePointDialog(activity);
            debateDialog.showWithTopic(topic);
        }
    }

    /**
     * Rebuilds the bottom bar from scratch, so it can run on every refresh.
     */
    @Override
    protected void updateBottomBar() {
        bottomBar.hideSilentTips();
        bottomBar.setVisibility(View.VISIBLE);
        ViewGroup pp = ((ViewGroup) bottomBar.getParent());
        // Detaching homeInfoBar first lets the branch below re-add it without the view already
        // having a parent. Removing a view that is not a child does nothing.
        pp.removeView(homeInfoBar);

        // Users allowed to speak get the normal input only after choosing a point; before that,
        // the content area holds a single centred button that opens the point dialog.
        if (GroupSettingsManager.getInstance().canSpeak()) {
            if (TextUtils.isEmpty(topic.getCurPointText())) {
                bottomBar.showSilentTips("点击参与").setClickable(false);
                //没有进行过观点选择，不显示输入栏
                RelativeLayout ll = bottomBar.getContentLayout();
                ll.removeAllViews();
                ll.setClickable(true);
                ll.setBackgroundColor(0xFFF5F5F5);
                ImageView im = new ImageView(activity);
                im.setImageResource(R.drawable.debate_no_join_btn);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                im.setLayoutParams(params);
                ll.addView(im);
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        debateDialog = new DebatePointDialog(activity);
                        debateDialog.showWithTopic(topic);
                    }
                });
            } else {//参与观点已经选出来
                bottomBar.enableVoiceToggle();
                bottomBar.setButtonVisibility(false, true);
            }
        } else {
            // Users who cannot speak lose the voice toggle and both buttons.
            bottomBar.disableVoiceToggle();
            bottomBar.setButtonVisibility(false, false);
        }

        // The level hint shows only for levels 1 and 2; level 0 and anything above 2 hide it.
        if (levelHintView != null)
            if (GroupSettingsManager.getInstance().getLevel() <= 2 && GroupSettingsManager.getInstance().getLevel() > 0) {
                levelHintView.setVisibility(View.VISIBLE);
            } else {
                levelHintView.setVisibility(View.GONE);
            }

        // When the input bar may not show at all, homeInfoBar takes the bar's place. It reuses the
        // bar's layout params and is inserted at the bar's index among its siblings.
        if (!GroupSettingsManager.getInstance().canShowInputBar()) {
            bottomBar.setVisibility(View.GONE);
            bottomBar.showSilentTips("").setClickable(false);
            RelativeLayout ll = bottomBar.getContentLayout();
            ll.removeAllViews();
            ll.setClickable(true);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            homeInfoBar.setLayoutParams(rlp);
            //查找输入栏在父布局中的位置，找不到时放在最前
            int layoutIndex = 0;
            // The index is searched after the removal at 194, so it counts only the current
            // children.
            for (int i = 0; i < pp.getChildCount(); i++) {
                if (pp.getChildAt(i) == bottomBar) {
                    layoutIndex = i;
                    break;
                }
            }
            pp.addView(homeInfoBar, layoutIndex);
            homeInfoBar.setmInfo(homeInfo);
        } else if (GroupSettingsManager.getInstance().getLevel() >= 6 && GroupSettingsManager.getInstance().getLevel() <= 7) {
            bottomBar.showSilentTips("").setClickable(false);
            RelativeLayout ll = bottomBar.getContentLayout();
            ll.removeAllViews();
            ll.setClickable(true);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
            homeInfoView.setLayoutParams(rlp);
            ll.addView(homeInfoView);
            homeInfoView.setmInfo(homeInfo);
        }

        // The hint is set last, after whatever content the branches above built.
        if (GroupSettingsManager.getInstance().canSpeak()) {
            bottomBar.setHintText("我要说两句...");
        } else {
            bottomBar.setHintText("发射弹幕");
        }

    }

    /**
     * The sender's current point is added before the inherited extras are filled.
     */
    @Override
    protected void fillIMExtras(IM im) {
        im.addExtJsonNode("senderPoint", topic.getCurPoint());
        super.fillIMExtras(im);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        super.onEventMainThread(intent);
        if ("com.valleren.lx.help.group.ACTION_OTHER_JOIN_DEBATE".equals(intent.getAction())) {

            // Events for other topics are ignored; an intent with no topicId yields -1.
            if (intent.getLongExtra("topicId", -1) != topic.getId()) {
                return;
            }
            // Must be computed before the counts are overwritten below. For example, with 0 and 0
            // before an event saying side 1 now has 1, this is true and the app bar expands.
            boolean isFirstJoin = (topic.getViewpoint1Num() + topic.getViewpoint2Num() == 0);
            String json = intent.getStringExtra("json");
            JSONObject headJson = JsonUtil.getValue(json, "profileSimple", JSONObject.class);
            int point = JsonUtil.getValue(json, "point", Integer.class);
            // Only points 1 and 2 add an avatar to a side; any other value adds none but still
            // updates the counts.
            if (point == 1) {
                topic.addViewpoint1Person(headJson);
            } else if (point == 2) {
                topic.addViewpoint2Person(headJson);
            }

            // The counts are replaced with the totals from the payload rather than incremented
            // locally.
            int viewpoint1Num = JsonUtil.getValue(json, "viewpoint1Num", Integer.class);
            int viewpoint2Num = JsonUtil.getValue(json, "viewpoint2Num", Integer.class);
            topic.setViewpoint1Num(viewpoint1Num);
            topic.setViewpoint2Num(viewpoint2Num);

            refreshAll();

            if (isFirstJoin) {
                //如果是第一次参与的辩论，直接展开。
                appBar.setExpanded(true, true);
            }
            // Only a dialog that is currently open receives the updated topic.
            if (debateDialog != null && debateDialog.isShowing()) {
                debateDialog.updateTopic(topic);
            }
        }
        if ("com.valleren.lx.help.group.ACTION_UPDATE_DEBATE_DATA".equals(intent.getAction())) {
            refreshAll();
            //是否需要立刻展开
            boolean expand = intent.getBooleanExtra("expand", false);
            if (expand) {
                appBar.setExpanded(true, true);
            }
        }
    }

    /**
     * Identical to the topic adapter except that chat items are rendered by DebateIMViewHelper.
     */
    public class DebateAdapter extends TopicIMConverDetailsAct.TopicAdapter {

        public DebateAdapter(Activity act) {
            super(act);
        }

        @Override
        public ImChatItemRenderer createHelper(Activity act) {
            return new DebateIMViewHelper(act);
        }
    }

}
