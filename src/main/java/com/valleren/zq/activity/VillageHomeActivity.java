/*
 * Shows one village's home screen. initViews requests the home detail. Its success callback builds
 * the tab pager (two or three tabs, depending on the default hall's start state) and then requests
 * the hall list. When the hall list arrives, the header is bound and all listeners are attached. A
 * collapsing app bar is coordinated with the tabs: when it is fully collapsed, the avatar animates
 * in, dragging is locked and the current fragment scrolls; otherwise the reverse holds. Joining,
 * leaving, publishing and event-bus intents all update the shared homeInfo and the identity tag.
 */
package com.valleren.zq.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.valleren.core.controller.AnimatorTracker;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.PreferenceUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.VillageHallAdapter;
import com.valleren.zq.adapter.VirtualHomePagerAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.VirtualHomeUtils;
import com.valleren.zq.view.behavior.DisableableAppBarLayoutBehavior;
import com.valleren.zq.view.IssueMenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 村主页
 */
public class VillageHomeActivity extends AbsBaseFragmentActivity implements View.OnClickListener, IssueMenuDialog.IssueMenuListener {
    /**
     * view
     */
    private LinearLayout backLayout;
    /**
     * App bar whose offset listener decides whether the screen is in tab mode. Its drag is toggled
     * through setDragEnabled.
     */
    private AppBarLayout appBar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LinearLayout moreLayout,hallLayout;
    private LinearLayout uncheckLayout;
    private TextView buildTimeText, dateText;
    private RelativeLayout headLayout,ruleLayout;
    /**
     * backImg is the avatar shown while the bar is collapsed, and tapping it expands the bar.
     * backIcon swaps visibility with it in animateHeader.
     */
    private ImageView backImg, backIcon,searchIcon,rightIcon,issueBtn,costIcon,builtBadge,personLogo,ruleClose;
    private TextView moreText,tagView,leaderCount,villagerCount,fansCount,topName,uncheckCount,joinText;
    /**
     * joinDialog is rebuilt on each tag click. noticeDialog and builtDialog are built once and
     * reused, and builtDialog is shared by showBuiltDialog and showUnbuiltDialog, so whichever
     * runs first fixes its layout.
     */
    private AlertDialog joinDialog,noticeDialog,builtDialog;

    private CoordinatorLayout coordinator;
    private ImageView headImg;
    /**
     * Bar whose background is recolored from scrollOffset in updateTopBarColor.
     */
    private RelativeLayout topBar;

    /**
     * var
     */
    private int headerHeight;
    /**
     * A tenth of the header height above the top 45dp, set in bindHomeInfo. It is the unit of the
     * top bar's eleven color bands.
     */
    private int colorStep;
    /**
     * Set only by onRestoreInstanceState. It makes loadHomeInfo refresh the pager and re-expand
     * the bar after recreation.
     */
    private boolean stateRestored;
    // 当前所在Tab的position
    private int currentPage = 0;
    // 记录向上滑动时当前的高度
    private int scrollOffset = 0;
    /**
     * Taken from the "position" extra, or from saved state, with -1 meaning absent. When set and
     * the user has not joined, finish reports RESULT_OK.
     */
    private int savedPosition = -1;
    /**
     * Room type of the selected page: 1 for the first page, 2 for the page chosen in
     * onPageSelected. It is passed to the publishers and compared with the type they return.
     */
    private int roomType = 1;
    /**
     * Publish menu item that asked for permissions. handlePermissionResult launches the audio
     * recorder for 1 and the video recorder for anything else.
     */
    private int pendingAction = 0;
    private boolean hasPendingAction = false;

    /**
     * Null until the detail request succeeds. Many click paths dereference it, so they rely on
     * that load having finished.
     */
    private VirtualHomeInfo homeInfo;
    private long homeId;
    /**
     * inTabMode is true while the bar is collapsed and the fragment scrolls. avatarShown is the
     * last target of animateHeader. userTouched records a pager touch since the last tab
     * selection. collapseRequested forces one expand pass in the offset listener. joined mirrors
     * the join flag.
     */
    private boolean inTabMode, avatarShown, userTouched, collapseRequested, joined;
    private VirtualHomePagerAdapter pagerAdapter;
    /**
     * Created on the first tap of issueBtn and reused afterwards.
     */
    private IssueMenuDialog publishDialog;
    /**
     * Latest avatar animation, kept so it can be cancelled before the next one starts.
     */
    private ViewPropertyAnimator headerAnimator = null;
    /**
     * Built from the "defRoom" object of the detail response. When it is null, every check treats
     * the start state as 1, which gives three tabs and allows publishing.
     */
    private Hall defaultHall;
    /**
     * Backing list for hallAdapter. loadHallList clears and refills it in place, keeping at most
     * three entries.
     */
    private List<Hall> halls;
    private VillageHallAdapter hallAdapter;
    private AnimatorTracker controller;

    /**
     * init data
     */
    private void initHallAdapter() {
        halls = new ArrayList<Hall>();
        controller = new AnimatorTracker();
        hallAdapter = new VillageHallAdapter(context, halls);
    }

    /**
     * 设定是否下拉伸缩
     *
     * @param appBarLayout
     * @param enable       true ,可以下拉 false,不可以下拉
     */
    private void setDragEnabled(AppBarLayout appBarLayout, final boolean enable) {
        // An app bar that is not yet laid out is left untouched, so offset callbacks that arrive
        // before layout do not change the drag state.
        if (!ViewCompat.isLaidOut(appBarLayout)) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // This cast requires the layout to declare DisableableAppBarLayoutBehavior on the app bar.
        // Any other behavior throws ClassCastException here.
        DisableableAppBarLayoutBehavior behavior = (DisableableAppBarLayoutBehavior) params.getBehavior();
        behavior.setScrollEnabled(enable);
    }

    /**
     * 设定button是否显示
     *
     * @param view
     * @param currentItem 判断哪个view显示
     * @param isStart
     */
    private void updateTagVisibility(View view, int currentItem, boolean isStart) {
        // The view is hidden when the user's status is not 1. A null homeInfo skips this check and
        // goes straight to the retry count. A negative count hides the view on every page.
        // Example: a count of 4 hides it on page 0 (the rule there is below 4). On page 1 the same
        // count shows it whether isStart is true (below 5) or false (5 or less). A count of 5 on
        // page 1 shows it only when isStart is false. Pages outside 0 to 2 leave the visibility
        // unchanged.
        if (homeInfo != null && homeInfo.getHomePerson().getStatus() != 1) {
            view.setVisibility(View.GONE);
        } else {
            int mRetryCount = BaseApplication.getInstance().getRetryCount(homeId);
            if (mRetryCount < 0) {
                view.setVisibility(View.GONE);
            } else if (currentItem == 0) {
                if (mRetryCount < 4) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (!isStart && currentItem == 1) {
                if (mRetryCount <= 5) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (currentItem == 1) {
                if (mRetryCount < 5) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            } else if (currentItem == 2) {
                if (mRetryCount <= 5) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 伸缩头部动画
     *
     * @param view
     * @param show
     */
    private void animateHeader(final ImageView view, final boolean show) {
        // Repeated offset callbacks ask for the same state many times. Returning here keeps them
        // from restarting the animation.
        if (show == avatarShown)
            return;
        // Cancelling a running hide fires its onAnimationCancel, which sets the view GONE. The new
        // show animation then sets it VISIBLE again in onAnimationStart.
        if (headerAnimator != null) {
            headerAnimator.cancel();
        }
        if (show) {
            avatarShown = true;
            backIcon.setVisibility(View.INVISIBLE);
            // Grows the avatar from its current alpha and scale to full size over one second. The
            // view is only made visible once the animation actually starts.
            headerAnimator = view
                    .animate()
                    .alpha(1)
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(1000)
                    .setListener(
                            new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator arg0) {
                                    view.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }
                            });
            //动态改变Tab的Tab宽度
            if(defaultHall!=null && defaultHall.getStartState()!=1){
                tabLayout.setTabWidth(DensityUtil.px2dip(context, (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,25))/2));
                tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,25))/2-20));
            }else{
                tabLayout.setTabWidth(DensityUtil.px2dip(context, (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,25))/3));
                tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, (DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,25))/3-20));
            }
            // Rebuilds the tab views so that the new tab and indicator widths take effect.
            tabLayout.notifyDataSetChanged();
        } else {
            avatarShown = false;
            backIcon.setVisibility(View.VISIBLE);
            // Shrinks the avatar to zero over half a second. Both end and cancel set it GONE, so
            // it never stays half visible.
            headerAnimator = view.animate().alpha(0).scaleX(0).scaleY(0)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            view.setVisibility(View.GONE);
                        }
                    });
            //动态改变Tab的Tab宽度
            if(defaultHall!=null && defaultHall.getStartState()!=1){
                tabLayout.setTabWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/2));
                tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/2-20));
            }else{
                tabLayout.setTabWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/3));
                tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/3-20));
            }
            tabLayout.notifyDataSetChanged();
        }
    }

    /**
     * 显示数值
     */
    private void bindHomeInfo() {
        // Does nothing until homeInfo is loaded. It runs after each successful hall-list load.
        if (homeInfo != null) {
            ImageLoader.getInstance().display(this, headImg, ImageUrls.resolveUrl(homeInfo.getLogo(), ServerConfig.currentDomain));
            topName.setText(homeInfo.getName());
            if (homeInfo.getPrice() > 0) {
                costIcon.setVisibility(View.INVISIBLE);
            } else {
                costIcon.setVisibility(View.INVISIBLE);
            }
            // -1 means the setup dialog has not yet been shown for this home. Once shown, homeId
            // is stored under the home's key, so the dialog appears at most once, for members
            // only, and only on the setup day itself.
            long isBuild = PreferenceUtil.getLong(context, "village_built","" + homeId, -1L);//是否已成立
            if (homeInfo.getSetupFlag() == 0) {
                builtBadge.setBackgroundResource(R.drawable.bg_village_badge_unbuild);
                buildTimeText.setText("未成立");
            } else {
                builtBadge.setBackgroundResource(R.drawable.bg_village_badge_build);
                buildTimeText.setText("成立于: " + DateUtil.format(homeInfo.getSetupTime(), "yyyy/MM/dd"));
                if(homeInfo.getHomePerson().getStatus() == 1) {
                    if (isBuild == -1 && DateUtil.isSameDay(homeInfo.getSetupTime(), System.currentTimeMillis())) {
                        PreferenceUtil.putLong(context, "village_built", ""+homeId, homeId);//记录已提示成立
                        showBuiltDialog();
                    }
                }
            }
            leaderCount.setText("圈董 " +homeInfo.getGuestNum());
            villagerCount.setText("村民 " +homeInfo.getMemberNum());
            fansCount.setText("圈粉 " +homeInfo.getFansNum());
            // The hall list is hidden only when a default hall exists, is not started and the user
            // is not a member of it. The leader case below shows it again in every case.
            if(defaultHall!=null && defaultHall.getStartState()!=1 && defaultHall.getMemberFlag()!=1){
                hallLayout.setVisibility(View.GONE);
            }else {
                hallLayout.setVisibility(View.VISIBLE);
            }
            tagView.setVisibility(View.VISIBLE);
            // Integer.valueOf throws NumberFormatException when the stored title is not numeric.
            // Titles 1 to 5 pick the tag text and background.
            switch (Integer.valueOf(homeInfo.getHomePerson().getTitle())) {
                case 1://leader
                    tagView.setText("身份: 村长");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_leader);
                    hallLayout.setVisibility(View.VISIBLE);
                    break;
                case 2://manager
                    tagView.setText("身份: 管理员");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_manager);
                    break;
                case 3://guest
                    tagView.setText("身份: 圈董");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_guest);
                    break;
                case 4://member
                    tagView.setText("身份: 村民");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village);
                    break;
                case 5://fans
                    tagView.setText("身份: 圈粉");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_fans);
                    break;
                default:
                    issueBtn.setVisibility(View.GONE);
                    break;
            }
            // Non-members see a yellow "加入" tag instead of their identity. Tapping it opens the
            // join dialog in onClick.
            if(homeInfo.getHomePerson().getStatus() != 1){
                tagView.setText("加入");
                tagView.setBackgroundResource(R.drawable.cus_yellow_rect);
            }
            // Status 3 hides the publish button, and every other status shows it.
            // updateTagVisibility then narrows this by retry count as if page 0 were selected.
            if(homeInfo.getHomePerson().getStatus() != 1 && homeInfo.getHomePerson().getStatus() != 3) {
                issueBtn.setVisibility(View.VISIBLE);
            }else if(homeInfo.getHomePerson().getStatus() == 3){
                issueBtn.setVisibility(View.GONE);
            }else{
                issueBtn.setVisibility(View.VISIBLE);
            }
            boolean canPublish = defaultHall == null || defaultHall.getStartState() == 1;
            updateTagVisibility(issueBtn, 0, canPublish);
            // The header is measured only here, after the network calls, when layout has already
            // run. Example: a 600px header at density 3 gives (600 - 135) / 10 = 46px per color
            // step.
            headerHeight = headLayout.getHeight();
            colorStep = (headerHeight - DensityUtil.dip2px(context, 45)) / 10;
            hallAdapter.notifyDataSetChanged();
            // The id of the last notice shown is stored per home. A member sees each new notice
            // once, and storing the id right after showing it suppresses repeats.
            long noticeId = PreferenceUtil.getLong(context, "village_notice",  "" + homeId);//判断公告是否出现过
            if(homeInfo.getHomePerson().getStatus() == 1 && homeInfo.getNotice()!=null && noticeId!=homeInfo.getNotice().getId()) {
                showNoticeDialog();
                PreferenceUtil.putLong(context, "village_notice", "" + homeId, homeInfo.getNotice().getId());//设置已经出现过
            }
            // The pending-review entry appears only with a positive count and home permission 6.
            if(homeInfo.getCheckNum()>0 && VirtualHomeUtils.hasHomePermission(6)){
                uncheckLayout.setVisibility(View.VISIBLE);
                uncheckCount.setText(""+homeInfo.getCheckNum());
            }else{
                uncheckLayout.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().display(this, personLogo, ImageUrls.resolveUrl(homeInfo.getHomePerson().getLogo(), ServerConfig.currentDomain));
            dateText.setText(DateUtil.format(System.currentTimeMillis(), "yyyy年MM月dd日"));
        }
    }

    /**
     * bind listener
     */
    private void bindListeners() {
        // Returning false lets the pager still handle the touch. The flag makes the next
        // onTabSelect skip collapsing the bar, and both tab callbacks clear it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userTouched = true;
                return false;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // In the three-tab layout, page 0 sets room type 1 and page 2 sets room type 2, while
            // page 1 keeps the previous type. In the two-tab layout, page 0 sets 1 and page 1 sets
            // 2, and canPublish is false. Example: with no default hall, selecting page 2 gives
            // roomType 2, and the publish button shows only if the retry count is 5 or less.
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // When collapsed, the newly selected fragment must own scrolling, because dragging
                // the bar is locked.
                if (inTabMode) {
                    pagerAdapter.getFragment(currentPage).setScrollable(true);
                }
                boolean canPublish = true;
                if (defaultHall == null || defaultHall.getStartState() == 1) {
                    if (position == 0) {
                        canPublish = true;
                        roomType = 1;
                    } else if (position == 2) {
                        canPublish = true;
                        roomType = 2;
                    }
                } else {
                    canPublish = false;
                    if (position == 0) {
                        canPublish = false;
                        roomType = 1;
                    } else if (position == 1) {
                        canPublish = false;
                        roomType = 2;
                    }
                }
                updateTagVisibility(issueBtn, position, canPublish);
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Selecting a tab enters tab mode and collapses the bar with animation, unless the
                // pager was touched since the last selection.
                inTabMode = true;
                if (!userTouched) {
                    appBar.setExpanded(false, true);
                }
                viewPager.setCurrentItem(position);
                pagerAdapter.getFragment(currentPage).setScrollable(true);
                userTouched = false;
            }

            // A reselect always collapses the bar and scrolls the current fragment to the top. The
            // third argument is true only if the screen was already in tab mode.
            @Override
            public void onTabReselect(int position) {
                userTouched = false;
                appBar.setExpanded(false, true);
                if (inTabMode) {
                    pagerAdapter.getFragment(currentPage).scrollToPosition(0, true, true);
                } else {
                    pagerAdapter.getFragment(currentPage).scrollToPosition(0, true, false);
                }
                inTabMode = true;
            }
        });

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offsets arrive as zero or negative values, so the absolute value measures how
                // far the bar has collapsed.
                scrollOffset = Math.abs(verticalOffset);
                // Full collapse requires a nonzero offset, so a zero total range before measuring
                // does not count as collapsed. After a backImg tap, collapseRequested routes one
                // callback to the expand branch even at full offset.
                if (scrollOffset == appBarLayout.getTotalScrollRange() && scrollOffset != 0 && !collapseRequested) {
                    animateHeader(backImg, true);
                    setDragEnabled(appBar, false);
                    if (!inTabMode) {
                        // When the collapse came from a drag rather than a tab, the bar is snapped
                        // shut without animation.
                        appBar.setExpanded(false, false);
                    }
                    // bindListeners runs only after loadHomeInfo has set pagerAdapter, so the
                    // adapter exists whenever this listener fires.
                    pagerAdapter.getFragment(currentPage).setScrollable(true);
                    inTabMode = true;
                } else {
                    // Any partial offset ends tab mode, hides the avatar, lets the bar be dragged
                    // again and stops the fragment from scrolling by itself.
                    collapseRequested = false;
                    inTabMode = false;
                    animateHeader(backImg, false);
                    setDragEnabled(appBar, true);
                    pagerAdapter.getFragment(currentPage).setScrollable(false);
                }
                updateTopBarColor();
            }
        });

        hallAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Ignores clicks on positions past the adapter's data.
                if (hallAdapter.getData().size() - 1 >= position) {
                    JoinAndQuitHomePresenter.enterHall(context, halls.get(position));
                }
            }
        });

        issueBtn.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        backImg.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);
        ruleClose.setOnClickListener(this);
        tagView.setOnClickListener(this);
        uncheckLayout.setOnClickListener(this);
        buildTimeText.setOnClickListener(this);
        personLogo.setOnClickListener(this);
        dateText.setOnClickListener(this);
    }


    /**
     * 滑动时Bar渐变色
     */
    private void updateTopBarColor() {
        // Offsets at or above eleven steps keep whatever color was last set. A zero colorStep (a
        // header no taller than 45dp) makes the outer test false, so the bar never changes.
        // Example: with a step of 46 and an offset of 100, the offset falls between 92 and 138,
        // which gives alpha byte 0x30. An offset equal to one step is still transparent.
        if (scrollOffset < colorStep * 11) {
            if (scrollOffset <= colorStep) {
                topBar.setBackgroundColor(0);
            }else if(scrollOffset > colorStep && scrollOffset < colorStep*2){
                topBar.setBackgroundColor(Color.parseColor("#1009c6d2"));
            }else if(scrollOffset >= colorStep*2 && scrollOffset<colorStep*3){
                topBar.setBackgroundColor(Color.parseColor("#3009c6d2"));
            }else if(scrollOffset >= colorStep*3 && scrollOffset<colorStep*4){
                topBar.setBackgroundColor(Color.parseColor("#5009c6d2"));
            }else if(scrollOffset >= colorStep*4 && scrollOffset<colorStep*5){
                topBar.setBackgroundColor(Color.parseColor("#7009c6d2"));
            }else if(scrollOffset >= colorStep*5 && scrollOffset<colorStep*6){
                topBar.setBackgroundColor(Color.parseColor("#9009c6d2"));
            }else if(scrollOffset >= colorStep*6 && scrollOffset<colorStep*7){
                topBar.setBackgroundColor(Color.parseColor("#b009c6d2"));
            }else if(scrollOffset >= colorStep*7 && scrollOffset<colorStep*8){
                topBar.setBackgroundColor(Color.parseColor("#d009c6d2"));
            }else if(scrollOffset >= colorStep*8 && scrollOffset<colorStep*9){
                topBar.setBackgroundColor(Color.parseColor("#e009c6d2"));
            }else if(scrollOffset >= colorStep*9 && scrollOffset<colorStep*10){
                topBar.setBackgroundColor(Color.parseColor("#f009c6d2"));
            }else if(scrollOffset >= colorStep*10){
                topBar.setBackgroundColor(Color.parseColor("#ff09c6d2"));
            }
        }
    }

    /**
     * 加载村详情
     */
    private void loadHomeInfo() {
        // Paired with showLoadingView, which runs on detail failure or when the hall-list request
        // completes.
        hideLoadingView();
        GroupApi.getHomeDetail(homeId, new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, JSONObject response) {
                homeInfo = new VirtualHomeInfo(response);
                // The application-level home set here is cleared again in onDestroy.
                BaseApplication.getInstance().setHome(homeInfo);
                BaseApplication.getInstance().onMessageEvent(homeId, homeInfo.getHomePerson().getTitle());
                // defaultHall is replaced only when the response carries "defRoom". On a reload
                // without it, the previous hall stays in effect.
                if(response.optJSONObject("defRoom")!=null){
                    defaultHall = new Hall(response.optJSONObject("defRoom"));
                }
                if (homeInfo != null) {
                    joined = homeInfo.getJoinFlag() != 0;
                    // A fresh adapter is built on each load. A missing default hall is passed as
                    // start state 1.
                    pagerAdapter = new VirtualHomePagerAdapter(
                            getSupportFragmentManager(), homeInfo.getId(),
                            homeInfo.getType(), homeInfo.getCreatorAid(), homeInfo.getName(),
                            defaultHall==null? 1 : defaultHall.getStartState(),
                            homeInfo.getHomePerson().getStatus());
                    viewPager.setAdapter(pagerAdapter);
                    // After recreation, the pager is refreshed. If the avatar is not showing, the
                    // bar is expanded and the top bar painted in the solid theme color.
                    if (stateRestored) {
                        pagerAdapter.notifyDataSetChanged();
                        if (!avatarShown) {
                            appBar.setExpanded(true, true);
                            topBar.setBackgroundColor(context.getResources().getColor(R.color.public_txt_color_09c6d2));
                        }
                    }
                    // Same width rule as the expanded branch of animateHeader, applied before the
                    // tabs are attached to the pager.
                    if(defaultHall!=null && defaultHall.getStartState()!=1){
                        tabLayout.setTabWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/2));
                        tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/2-20));
                    }else{
                        tabLayout.setTabWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/3));
                        tabLayout.setIndicatorWidth(DensityUtil.px2dip(context, DensityUtil.getScreenWidth(context)/3-20));
                    }
                    tabLayout.setViewPager(viewPager);
                    // Chained here, so the header binding and listeners that run in the hall-list
                    // callback always see a loaded homeInfo and pager.
                    loadHallList();
                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                // A failed detail load closes the screen after showing the server message.
                showLoadingView();
                showToast(message);
                finish();
            }
        });
    }
    /**
     * 村的局列表
     */
    private void loadHallList(){
        GroupApi.getHomeRoomList(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                // Entries from "myRoom" come first and get homeInfo attached. Entries from "room"
                // follow without it.
                halls.clear();
                JSONArray myRoom = response.optJSONArray("myRoom");
                if (myRoom != null && myRoom.length() > 0) {
                    for (int i = 0; i < myRoom.length(); i++) {
                        Hall hall = new Hall(myRoom.optJSONObject(i));//房间对象（类型，id,名字等）
                        hall.setHomeInfo(homeInfo);
                        halls.add(hall);
                    }
                }
                JSONArray room = response.optJSONArray("room");
                if (room != null && room.length() > 0) {
                    for (int i = 0; i < room.length(); i++) {
                        Hall hall = new Hall(room.optJSONObject(i));//房间对象（类型，id,名字等）
                        halls.add(hall);
                    }
                }
                // The count is taken before trimming. Example: 2 "myRoom" and 3 "room" entries
                // show "更多 (5)" and keep both "myRoom" halls plus the first "room" hall.
                moreText.setText("更多" + " (" + halls.size()+")");
                List<Hall> list = new ArrayList<Hall>();
                if (halls.size() > 3) {
                    list.add(halls.get(0));
                    list.add(halls.get(1));
                    list.add(halls.get(2));
                    halls.clear();
                    halls.addAll(list);
                }
                // These run on every successful load. On failure neither runs, so the header stays
                // unbound and no listeners are attached.
                bindHomeInfo();
                bindListeners();
                showLoadingView();
            }

            @Override
            public void onFailure(Object tag, String message) {
                showToast(message);
                showLoadingView();
            }
        });
    }

    /**
     * 加入村
     *
     * @param type
     */
    private void joinVillage(final int type) {
        // Type 0 joins as a fan (title 5) and any other type as a villager (title 4). Status
        // becomes 1 and the join flag 1 only after the server succeeds.
        showWaiting();
        GroupApi.joinHome(homeId, type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialogIfShown();
                // This activity receives this intent too. With no "homeId" extra, the default -1
                // differs from a real homeId, and with no "mInfo" extra its handler changes
                // nothing.
                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                homeInfo.getHomePerson().setStatus(1);//加入成功
                if (type == 0) {
                    showToast("已成为圈粉");
                    tagView.setText("身份: 圈粉");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_fans);
                    BaseApplication.getInstance().onMessageEvent(homeId, "5");
                    homeInfo.getHomePerson().setTitle("5");
                } else {
                    showToast("已成为村民");
                    tagView.setText("身份: 村民");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village);
                    BaseApplication.getInstance().onMessageEvent(homeId, "4");
                    homeInfo.getHomePerson().setTitle("4");
                }
                joined = true;
                homeInfo.setJoinFlag(1);
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialogIfShown();
                showToast(message);
            }
        });
    }

    /**
     * 退出圈民
     */
    private void quitFansRole() {
        // Leaving resets the tag to "加入", the title to "0" and the join flag to 0. The person's
        // status is left as it was.
        showWaiting();
        GroupApi.leaveHome(homeId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject response) {
                dismissLoadingDialogIfShown();
                tagView.setText("加入");
                joined = false;
                // This method is only reached from the cancel link inside joinDialog, so the
                // dialog exists here.
                joinDialog.dismiss();
                homeInfo.setJoinFlag(0);
                homeInfo.getHomePerson().setTitle("0");
                BaseApplication.getInstance().onMessageEvent(homeId, "0");
                tagView.setBackgroundResource(R.drawable.cus_yellow_rect);
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialogIfShown();
                showToast(message);
            }
        });
    }

    /**
     * 显示公告
     */
    private void showNoticeDialog() {
        // Content is bound only when the dialog is first created. Later calls show the same notice
        // even if homeInfo now holds a newer one.
        if (noticeDialog == null) {
            View contentView = View.inflate(context, R.layout.dialog_viilage_notice, null);
            noticeDialog = new AlertDialog.Builder(context).create();
            noticeDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable());
            noticeDialog.setView(contentView);
            noticeDialog.show();
            LinearLayout moreLayout = (LinearLayout) contentView.findViewById(R.id.ll_more);
            TextView name = (TextView) contentView.findViewById(R.id.tv_name);
            TextView dialogTitle = (TextView) contentView.findViewById(R.id.tv_title);
            TextView tvType = (TextView) contentView.findViewById(R.id.tv_type);
            TextView time = (TextView) contentView.findViewById(R.id.tv_time);
            TextView tvContent = (TextView) contentView.findViewById(R.id.tv_content);
            TextView cancle = (TextView) contentView.findViewById(R.id.tv_over);
            // Without a creator, the name view keeps its layout text.
            if(homeInfo.getNotice().getCreator()!=null)
                name.setText(homeInfo.getNotice().getCreator().getName());
            dialogTitle.setText(homeInfo.getNotice().getTitle());
            tvType.setVisibility(View.GONE);
            time.setText(DateUtil.formatTime(homeInfo.getNotice().getCreateTime()));
            tvContent.setText(homeInfo.getNotice().getDetail());
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            QCInformationNoticeAct.class);
                    intent.putExtra("homeInfo",homeInfo);
                    SystemSettingsJumper.startActivityWithContext(context, intent);
                }
            });
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noticeDialog.dismiss();
                }
            });
        } else {
            noticeDialog.show();
        }
    }

    /**
     * 已成立的dialog
     */
    private void showBuiltDialog() {
        // Creates and shows the dialog on first use and reuses it later. Only its close icon is
        // wired.
        if (builtDialog == null) {
            View contentView = View.inflate(context, R.layout.dialog_viilage_built, null);
            builtDialog = new AlertDialog.Builder(context).create();
            builtDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable());
            builtDialog.setView(contentView);
            builtDialog.show();
            ImageView cancle = (ImageView) contentView.findViewById(R.id.iv_cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builtDialog.dismiss();
                }
            });
        } else {
            builtDialog.show();
        }
    }
    /**
     * 设置未成立的dialog
     */
    private void showUnbuiltDialog() {
        // Shares builtDialog with showBuiltDialog. If that one was built first, this call shows
        // the built layout instead of the unbuilt one.
        if (builtDialog == null) {
            View contentView = View.inflate(context, R.layout.dialog_viilage_unbuild, null);
            builtDialog = new AlertDialog.Builder(context).create();
            builtDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable());
            builtDialog.setView(contentView);
            builtDialog.show();
            ImageView cancle = (ImageView) contentView.findViewById(R.id.iv_cancle);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    builtDialog.dismiss();
                }
            });
        } else {
            builtDialog.show();
        }
    }
    /**
     * lifecycle
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_village_home;
    }

    /**
     * 重写请求权限的回调方法
     *
     * @param requestCode  权限请求的code码
     * @param permissions  回调权限数组
     * @param grantResults 结果数组
     * @return 是否是自己处理的
     */
    @Override
    public boolean handlePermissionResult(int requestCode, IPermissionEnum.PERMISSION[] permissions,
                                          boolean[] grantResults) {
        // The base class handles its own requests first. A denied storage permission returns at
        // once, with no toast and no launch. A denied camera or audio permission shows the toast.
        if (super.handlePermissionResult(requestCode, permissions, grantResults)) {
            return true;
        }
        boolean isNoPermission = false;
        for (int i = 0; i < permissions.length; i++) {
            IPermissionEnum.PERMISSION permission = permissions[i];
            boolean grantResult = grantResults[i];

            if (permission == IPermissionEnum.PERMISSION.CAMERA && !grantResult) {
                isNoPermission = true;
            }
            if (permission == IPermissionEnum.PERMISSION.RECORD_AUDIO && !grantResult) {
                isNoPermission = true;
            }
            if (permission == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE&&!grantResult) {
                return true;
            }
        }
        if(!isNoPermission) {
            // pendingAction 1 opens the audio recorder. Any other value opens the 1080x960 video
            // recorder. Both report back under request code 1001.
            if (pendingAction == 1) {
                ActivityNavigator.startAudio(context, homeInfo.getId(), roomType, 1001);
                publishDialog.dismiss();
                return true;
            } else {
                ActivityNavigator.startVideoRecorder(context, homeInfo.getId(), roomType, 1080, 960, 1001);
                publishDialog.dismiss();
                return true;
            }
        }
        showToast("需要录音，存储，相机等权限才能发布音视频");
        return true;
    }
    @Override
    public void finish() {
        // The result is set only when the caller supplied a position and the user is not joined at
        // the moment of leaving.
        if (savedPosition != -1 && !joined) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }

    @Override
    protected void initWidgets() {
        // The status bar setup runs only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initStatusBar();
        }
    }

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);
        // "id" selects the home and "position" becomes savedPosition, defaulting to -1.
        if (parms != null) {
            homeId = parms.getLong("id");
            savedPosition = parms.getInt("position", -1);
        }
    }

    @Override
    protected void initViews(View localView) {
        initHallAdapter();
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        appBar = (AppBarLayout) findViewById(R.id.appBar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        backImg = (ImageView) findViewById(R.id.backImg);
        backLayout = (LinearLayout) findViewById(R.id.backLayout);
        headLayout = (RelativeLayout) findViewById(R.id.headRl);
        headImg = (ImageView) findViewById(R.id.headImg);
        moreLayout = (LinearLayout) findViewById(R.id.moreLl);
        moreText = (TextView) findViewById(R.id.tv_more);
        issueBtn = (ImageView) findViewById(R.id.issueImg);
        uncheckLayout = (LinearLayout) findViewById(R.id.ll_uncheck_post);
        uncheckCount = (TextView) findViewById(R.id.tv_uncheck_post);

        topBar = (RelativeLayout) findView(R.id.rl_top);
        backIcon = (ImageView) findView(R.id.iv_back);
        topName = (TextView) findView(R.id.tv_top_name);
        dateText = (TextView) findView(R.id.tv_zbzq);
        costIcon = (ImageView) findView(R.id.iv_cost);
        searchIcon = (ImageView) findView(R.id.iv_search);
        rightIcon = (ImageView) findView(R.id.iv_right);
        builtBadge = (ImageView) findView(R.id.iv_built);

        personLogo = (ImageView) findView(R.id.iv_person_logo);
        leaderCount = (TextView) findView(R.id.tv_leader);
        villagerCount = (TextView) findView(R.id.tv_villager);
        fansCount = (TextView) findView(R.id.tv_fans);
        tagView = (TextView) findView(R.id.tv_tag);
        buildTimeText = (TextView) findView(R.id.tv_build_time);
        ruleLayout = (RelativeLayout) findView(R.id.rl_rule);
        ruleClose = (ImageView) findView(R.id.iv_rule_close);
        hallLayout = (LinearLayout) findView(R.id.ll_hall);
        joinText = (TextView) findView(R.id.tv_join);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(hallAdapter);
        recyclerView.setHasFixedSize(true);
        loadHomeInfo();
        // initHallAdapter must run before this method's setAdapter call, which uses the adapter it
        // creates. The detail request started here fills the pager, tabs and halls when it
        // returns.
        topBar.setBackgroundResource(R.color.transparent);
        // With at most three tabs, a limit of 3 keeps every page's fragment attached.
        viewPager.setOffscreenPageLimit(3);

    }

    /**
     *  回调接口，Dialog操作的点击
     * @param pos
     * @param v
     */
    @Override
    public void onItemSelected(int pos, View v) {
        // Items 0 and 3 launch their screens at once and close the menu. Items 1 and 2 only
        // request permissions; the launch and dismissal happen in handlePermissionResult, using
        // pendingAction.
        switch (pos) {
            case 0:
                pendingAction = 0;
                ActivityNavigator.startEditDynamicRecycler(context, homeInfo.getId(), roomType, 0, "", "", 1001);
                publishDialog.dismiss();
                break;
            case 1:
                pendingAction = 1;
                IPermissionEnum.PERMISSION[] audioPermissions = {IPermissionEnum.PERMISSION.RECORD_AUDIO, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE};
                requestPermissionsDefault(audioPermissions);
                break;
            case 2:
                pendingAction = 2;
                IPermissionEnum.PERMISSION[] videoPermissions = {IPermissionEnum.PERMISSION.RECORD_AUDIO, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE, IPermissionEnum.PERMISSION.CAMERA};
                requestPermissionsDefault(videoPermissions);
                break;
            case 3:
                ActivityNavigator.startTopicForecastDefault(context, homeId);
                publishDialog.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Fragment响应结果
     * @param requestCode   请求码; 1001 返回
     * @param resultCode    结果码
     * @param data          返回的intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results that carry data are handled. Everything else is ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null&&resultCode==RESULT_OK){
            switch (requestCode) {
                case 1001: {
                    // When the publisher reports a different room type, the pager jumps to the
                    // first page for type 1 or the last page for type 2. The last index is right
                    // for both two and three tabs. The bar is then collapsed and painted solid.
                    int newType = data.getIntExtra("type", roomType);
                    if (newType != roomType) {
                        if (newType == 1) {
                            viewPager.setCurrentItem(0, false);
                        } else if (newType == 2) {
                            int index = pagerAdapter.getCount() - 1;
                            viewPager.setCurrentItem(index, false);
                        }
                        appBar.setExpanded(false, false);
                        topBar.setBackgroundColor(Color.parseColor("#ff09c6d2"));
                    }
                    if (null != pagerAdapter) {
                        pagerAdapter.getFragment(currentPage).onActivityResult(requestCode, resultCode, data);
                    }
                    break;
                }
                // A join made in another screen is recorded without forwarding to the fragment.
                case 1003:
                    joined = true;
                    homeInfo.setJoinFlag(1);
                    break;
                default:
                    if (null != pagerAdapter) {
                        pagerAdapter.getFragment(currentPage).onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    /**
     * 点击事件
     *
     * @param view click view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImg:
                // Setting collapseRequested first makes the offset callbacks take the expand
                // branch even before the bar moves off full collapse.
                collapseRequested = true;
                inTabMode = false;
                pagerAdapter.getFragment(currentPage).scrollToPosition(0, true, false);
                pagerAdapter.getFragment(currentPage).setScrollable(false);
                appBar.setExpanded(true, true);
                break;
            case R.id.issueImg:
                // Publishing is refused when the home has a non-empty channel code and a retry
                // count of zero or below. Otherwise the menu is created lazily, and the forecast
                // item shows only when the default hall is absent or started.
                if (homeInfo != null && !TextUtils.isEmpty(BaseApplication.getInstance().getChannelCode(homeInfo.getId()))  && BaseApplication.getInstance().getRetryCount(homeInfo.getId())<=0) {
                    showToast("请先加入圈际才能发帖哦~");
                } else {
                    if (publishDialog == null) {
                        publishDialog = new IssueMenuDialog(context, homeId);
                        if(defaultHall == null || defaultHall.getStartState() == 1){
                            publishDialog.setForecastVisible(true);
                        }else{
                            publishDialog.setForecastVisible(false);
                        }
                        publishDialog.setListener(this);
                        publishDialog.show();
                    } else  {
                        if(defaultHall == null || defaultHall.getStartState() == 1){
                            publishDialog.setForecastVisible(true);
                        }else{
                            publishDialog.setForecastVisible(false);
                        }
                        publishDialog.show();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_person_logo:
                ActivityNavigator.startPersonInfo(context, homeInfo.getHomePerson().getId());
                break;
            case R.id.iv_right:
                Intent intent = new Intent(context, QCInformationAct.class);
                intent.putExtra("homeInfo",homeInfo);
                SystemSettingsJumper.startActivityWithContext(context, intent);
                break;
            case R.id.iv_search:
                startActivity(new Intent(context, GroupSearchList.class));
                break;
            case R.id.iv_rule_close:
                ruleLayout.setVisibility(View.GONE);
                break;
            case  R.id.moreLl:
                // A missing default hall is passed as start state 1, the same default used
                // elsewhere.
                ActivityNavigator.noopWithType(context, homeId, defaultHall == null ? 1 : defaultHall.getStartState());
                break;
            case R.id.tv_zbzq:
                ActivityNavigator.startVillageZBZQ(context, homeInfo);
                break;
            case R.id.tv_tag:
                //判断身份
                int title = Integer.valueOf(homeInfo.getHomePerson().getTitle());
                // The dialog opens when status is above 1, or when the title is not 1, 2 or 3.
                // Leaders, managers and guests with status 1 or less get nothing.
                if(homeInfo.getHomePerson().getStatus() >1||(title!=1&&title!=2&&title!=3)){
                    View contentView = View.inflate(context, R.layout.dialog_join_village, null);
                    joinDialog = new AlertDialog.Builder(context).create();
                    joinDialog.setView(contentView);
                    joinDialog.show();
                    ImageView canclel = (ImageView) contentView.findViewById(R.id.iv_cancle);
                    final CardView fansLayout = (CardView) contentView.findViewById(R.id.cv_fans);
                    final TextView fansState = (TextView) contentView.findViewById(R.id.tv_fans);
                    final CardView villageLayout = (CardView) contentView.findViewById(R.id.cv_village);
                    final TextView villageState = (TextView) contentView.findViewById(R.id.tv_village);
                    TextView fansTitle = (TextView) contentView.findViewById(R.id.tv_fans_title);
                    TextView fansContent = (TextView) contentView.findViewById(R.id.tv_fans_content);
                    TextView villageTitle = (TextView) contentView.findViewById(R.id.tv_village_title);
                    LinearLayout fansType = (LinearLayout) contentView.findViewById(R.id.ll_fans);
                    final TextView cancleFans = (TextView) contentView.findViewById(R.id.tv_cancle_fans);
                    cancleFans.setVisibility(View.GONE);//默认隐藏
                    // Fans flag 0 offers both the fan and the villager option. Otherwise the fan
                    // block is hidden and the first block is relabelled as villager rights in red.
                    if (homeInfo.getFansFlag() == 0) {
                        fansType.setVisibility(View.VISIBLE);//圈粉
                        villageTitle.setVisibility(View.VISIBLE);//村民
                        fansTitle.setText("圈粉权益");
                    } else {//只能是村民
                        fansType.setVisibility(View.GONE);
                        villageTitle.setVisibility(View.GONE);
                        fansTitle.setText("村民权益");
                        fansContent.setTextColor(Color.parseColor("#fd6e76"));
                        fansTitle.setTextColor(Color.parseColor("#fd6e76"));
                    }
                    // A joined fan sees a grey "已是圈粉" card. Everyone else sees a blue card that
                    // joins as a fan.
                    if(homeInfo.getHomePerson().getStatus() == 1 && title ==5) {
                        fansLayout.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
                        fansState.setText("已是圈粉");
                        fansState.setTextColor(Color.parseColor("#222222"));
                    }else {
                        fansLayout.setCardBackgroundColor(Color.parseColor("#3da0ff"));
                        fansState.setText("成为圈粉");
                        fansState.setTextColor(Color.parseColor("#FFFFFF"));
                    }
                    // A joined villager loses the fan card, and the villager card turns grey.
                    if(homeInfo.getHomePerson().getStatus() == 1 && title == 4) {
                        fansLayout.setVisibility(View.GONE);
                        villageLayout.setCardBackgroundColor(Color.parseColor("#e4e4e4"));
                        villageState.setText("已是村民");
                        villageState.setTextColor(Color.parseColor("#222222"));
                    }
                    canclel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            joinDialog.dismiss();
                        }
                    });
                    cancleFans.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quitFansRole();
                        }
                    });
                    fansLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The current state is read back from the card text set above. Tapping
                            // as an existing fan only reveals the leave link instead of joining
                            // again.
                            if(fansState.getText().toString().trim().equals("已是圈粉")){
                                cancleFans.setVisibility(View.VISIBLE);
                            }else{
                                joinDialog.dismiss();
                                joinVillage(0);
                            }
                        }
                    });
                    villageLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(villageState.getText().toString().trim().equals("已是村民")) {
                                showToast("已是村民");
                            }else{
                                joinDialog.dismiss();
                                joinVillage(1);
                            }
                        }
                    });
                }
                break;
            case R.id.ll_uncheck_post:
                startActivity(new Intent(context, QCInformationAuditFeedAct.class));
                break;
            case R.id.tv_build_time:
                // The unbuilt dialog appears only for a home that is not set up, to a member,
                // while the retry count is below 4.
                if(homeInfo.getSetupFlag() == 0 && homeInfo.getHomePerson().getStatus() == 1 && GroupApplication.getInstance().getRetryCount(homeInfo.getId())<4) {
                    showUnbuiltDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the home registered with the application in loadHomeInfo.
        BaseApplication.getInstance().clearHome();
    }

    /**
     * EventBusListener
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            if (intent.getAction() == "com.valleren.action.updata.qc_set") {
                // Replaces homeInfo without rebinding the header.
                homeInfo = (VirtualHomeInfo) intent.getSerializableExtra("homeInfo");
            }
            if (intent.getAction() == "com.valleren.action.updata.qc_leave") {
                homeInfo = (VirtualHomeInfo) intent.getSerializableExtra("homeInfo");
                finish();
            }
            // For another home's id, only the name and logo are refreshed, and only if "mInfo" is
            // present. For this home, the user is marked as a joined fan.
            if (intent.getAction() == "com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST") {
                if(homeId!=intent.getLongExtra("homeId",-1)){
                    VirtualHomeInfo info = (VirtualHomeInfo)intent.getSerializableExtra("mInfo");
                    if (info != null) {
                        topName.setText(info.getName());
                        ImageLoader.getInstance().display(this, headImg, ImageUrls.resolveUrl(info.getLogo(), ServerConfig.currentDomain));
                    }
                }else{
                    showToast("已成为圈粉");
                    tagView.setText("身份: 圈粉");
                    tagView.setBackgroundResource(R.drawable.cus_tag_village_fans);
                    homeInfo.getHomePerson().setTitle("5");
                    homeInfo.getHomePerson().setStatus(1);
                }
            }
            // Clears the halls and reruns the whole load chain, which builds a new pager adapter.
            if ("OPEN_DEF_ROOM".equals(intent.getAction())) {
                halls.clear();
                loadHomeInfo();
            }
            // Any of these three actions reloads only the hall list, which rebinds the header
            // afterwards.
            if ("com.valleren.action.action.update.hall.list".equals(intent.getAction()) || "com.valleren.action.action.ACTION_FOLLOW_HALL_CHANGE_STATE".equals(intent.getAction()) || "com.valleren.action.action.ACTION_LEAVE_HALL".equals(intent.getAction())) {
                loadHallList();
            }
        }
    }
    @Override
    public void onEventMainThread(TypedValue2 typedValue) {
        // Type 110 only redraws the existing hall rows.
        if (typedValue.getType() == 110 && hallAdapter != null) {
            hallAdapter.notifyDataSetChanged();
        }
    }
    /**
     * backpressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses an application-level dialog first. In tab mode it scrolls to the top and
        // expands the bar, and only otherwise finishes. Other keys go to the base class.
        boolean eaten = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BaseApplication.getInstance().isDialogShowing()) {
                BaseApplication.getInstance().dismissDialog();
            } else if (inTabMode) {
                inTabMode = false;
                pagerAdapter.getFragment(currentPage).scrollToPosition(0, false, false);
                pagerAdapter.getFragment(currentPage).setScrollable(false);
                appBar.setExpanded(true, true);
            } else {
                finish();
            }
        } else {
            eaten = super.onKeyDown(keyCode, event);
        }
        return eaten;
    }

    /**
     * onRestore
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        stateRestored = true;
        // savedPosition is read back from the "tag" key that onSaveInstanceState writes.
        savedPosition = savedInstanceState.getInt("tag", -1);
    }

    /**
     * onSaveInstance
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tag", savedPosition);
    }

    /**
     * 注册事件总线
     */
    @Override
    public void initWidgetsAfter() {
        // Registration here pairs with the unregister in onRelease. Events reach both
        // onEventMainThread methods while registered.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
