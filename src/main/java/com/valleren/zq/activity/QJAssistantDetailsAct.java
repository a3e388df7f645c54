/*
 * Shows one assistant entry (a join application, invitation, recommendation, home-link request or
 * friend request) and lets the user agree or reject it. The entry lives in `node`, restored from
 * the saved-instance bundle; `bindData` picks layout, intro text and title from its node type, and
 * `refreshDealButtons` chooses between action buttons, a handler card and a plain status line.
 * Each button runs one server call. On success that call updates `node`'s deal status, may fill
 * `dealMember` from the session, redraws the deal area and calls `broadcastDealUpdate`, which
 * posts two intents and saves the node in `QuanAssistantController`. `loadDealInfo` and
 * `loadHomeInfo` fetch extra data after the first bind and redraw when it arrives.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.http.RequestParams;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.view.HomeInfoView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 小助手详情页
 */
public class QJAssistantDetailsAct extends AbsBaseFragmentActivity implements
        View.OnClickListener {

    private Topbar topbar;
    private LinearLayout headerLayout;
    private HomeInfoView homeInfoView;
    private CircularImage logoImage;
    private TextView nameText;
    private TextView descText;
    /**
     * Container of the handler card (`dealLogo` to `dealTimeText`), shown only when the entry is
     * handled and `dealMember` has a positive aid.
     */
    private LinearLayout dealLayout;
    private CircularImage dealLogo;
    private ImageView titleIcon;
    private TextView dealName;
    private TextView dealStatueText;
    private TextView dealTimeText;

    private LinearLayout timeLayout; // 时间
    private TextView introText; // 介绍文字
    private TextView timeText; // 时间
    private TextView reasonText; // 申请理由

    private LinearLayout recommendLayout; // 推荐人布局
    private TextView recommendNameText;

    private LinearLayout buttonLayout; // 按钮布局
    private Button rejectButton; // 拒绝or忽略
    private Button agreeButton; // 同意
    private TextView statusText; // 已同意，已拒绝，已忽略，未处理

    /**
     * Initial title set by `initTopbar`; `bindData` replaces it for most recognised node types,
     * but types such as 510023 keep it.
     */
    private String defaultTitle = "\u5c0f\u52a9\u624b\u8be6\u60c5";

    /**
     * Read only from the saved-instance bundle under the key `quanAssistantNode`. Every handler
     * changes its deal status in place, and `broadcastDealUpdate` sends it to other screens and
     * the controller.
     */
    private QuanAssistantController.QuanAssistantNode node; // 选择的申请或通知

    /**
     * Starts as an empty object and is swapped for the server result by `loadHomeInfo`. Only the
     * two home-link layouts read it, so until the request returns, `homeInfoView` shows the empty
     * object.
     */
    private VirtualHomeInfo homeInfo = new VirtualHomeInfo();

    /**
     * Filled either from the server by `loadDealInfo` or from the current session by
     * `updateDealMember`; `refreshDealButtons` shows the handler card only when its aid is
     * positive.
     */
    private VirtualHomeMember dealMember = new VirtualHomeMember(); // 处理人信息

    /**
     * Replaced only by `loadDealInfo`. Its aid gates `updateDealMember`, so without a successful
     * deal-info load the session user is never copied into `dealMember`.
     */
    private VirtualHomeMember homeMember = new VirtualHomeMember(); // 我在该圈的身份信息

    /**
     * Made visible only for friend requests whose source is 3; nothing in this class hides it
     * again.
     */
    private LinearLayout addFriendLayout;
    private TextView homeTitleText;
    private TextView homeNameText;

    /**
     * These counters are made visible only when a source-3 friend request has intimacy flag 1.
     */
    private TextView intimacyRateText;
    private TextView intimacyPraiseText;
    private TextView intimacyCommentText;
    private TextView intimacyConcernText;

    @Override
    protected int getLayoutId() {
        return R.layout.act_qj_assistant_details;
    }

    /**
     * Requests home info for `hid` and rebuilds the whole screen with it. A failure is ignored, so
     * the home view keeps whatever `homeInfo` held before. `initViews` calls it only for the two
     * home-link node types, passing the applying home's id.
     */
    public void loadHomeInfo(long hid) {
        PostApi.getHomeInfo(hid, new ApiCallback.ApiResultListener() {

            @Override
            public void onFailure(Object tag, String errMsg) {
            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                // The field is replaced, not updated, so any earlier reference handed to
                // `homeInfoView` is stale until `bindData` passes the new one.
                homeInfo = new VirtualHomeInfo(json);
                // `bindData` is the only place that hands `homeInfo` to `homeInfoView`, so it must
                // run again after the object is replaced.
                bindData();
            }
        });
    }

    /**
     * The node is restored only from `savedInstanceState`. If it is absent or the bundle is null,
     * a toast is shown but start-up continues with a null node, and `initViews` reads it without a
     * check.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            node = (QuanAssistantController.QuanAssistantNode) savedInstanceState.getSerializable("quanAssistantNode");
        }
        if (node == null) {
            showToast("\u53c2\u6570\u5f02\u5e38");
        }
    }

    /**
     * Binds views and listeners, then draws from `node`, then starts the asynchronous loads. Both
     * loads redraw through `bindData` or `refreshDealButtons` when they return, so the first bind
     * only shows the locally known state.
     */
    @Override
    protected void initViews(View contentView) {

        topbar = (Topbar) findView(R.id.topbar);

        headerLayout = (LinearLayout) findView(R.id.ll_header);
        homeInfoView = (HomeInfoView) findView(R.id.home_info_view);
        logoImage = (CircularImage) findView(R.id.circularLogoImg);
        nameText = (TextView) findView(R.id.tv_name);
        descText = (TextView) findView(R.id.tv_desc);

        timeLayout = (LinearLayout) findView(R.id.ll_time);
        introText = (TextView) findView(R.id.tv_introductions);
        timeText = (TextView) findView(R.id.tv_time);
        reasonText = (TextView) findView(R.id.tv_reason);

        recommendLayout = (LinearLayout) findView(R.id.ll_recommend);
        recommendNameText = (TextView) findView(R.id.tv_recommend_name);

        buttonLayout = (LinearLayout) findView(R.id.ll_button);
        rejectButton = (Button) findView(R.id.btn_reject);
        agreeButton = (Button) findView(R.id.btn_agree);
        statusText = (TextView) findView(R.id.tv_status);

        dealLayout = (LinearLayout) findView(R.id.ll_deal);
        dealLogo = (CircularImage) findView(R.id.deal_logo);
        titleIcon = (ImageView) findView(R.id.iv_title);
        dealName = (TextView) findView(R.id.deal_name);
        dealStatueText = (TextView) findView(R.id.deal_statue);
        dealTimeText = (TextView) findView(R.id.deal_time);


        addFriendLayout = (LinearLayout) findView(R.id.ll_add_friend);
        homeTitleText = (TextView) findView(R.id.tv_home_title);
        homeNameText = (TextView) findView(R.id.tv_home_name);
        intimacyRateText = (TextView) findView(R.id.tv_intimacyRate);
        intimacyPraiseText = (TextView) findView(R.id.tv_intimacyPraiseNum);
        intimacyCommentText = (TextView) findView(R.id.tv_intimacyCommentNum);
        intimacyConcernText = (TextView) findView(R.id.tv_intimacyConcern);

        // All four clickable views go to `onClick`, which dispatches on the view id.
        headerLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);

        // The default title must be set before `bindData`, because `bindData` overwrites it with a
        // type-specific title where one exists.
        initTopbar();

        bindData();

        // A deal id of 0 or less means there is no handling record to fetch, so the screen relies
        // on the node's own deal status and the fallback status text.
        if (node.getDealId() > 0) {
            loadDealInfo();
        }

        // Only these two types display `homeInfoView`, so only they need the applying home's
        // details.
        if (node.getNodeType() == 510025 || node.getNodeType() == 510033) { // 510025：上链圈申请，510033：下链圈邀请
            loadHomeInfo(node.getApplyHomeId());
        }
    }

    /**
     * Colours `hightString` inside `totalString` with one colour and puts the span into
     * `textView`. Callers pass the home name and a sentence built around it, so the name is
     * normally present.
     */
    public void setHighlightSpan(TextView textView, String hightString, String totalString) {
        try {
            SpannableString ss = new SpannableString(totalString);
            // Example: `totalString` "abXYc" with `hightString` "XY" gives start 2 and end 4, so
            // the span covers exactly "XY".
            int firstStart = totalString.indexOf(hightString);
            int firstEnd = firstStart + hightString.length();
            // Only the first occurrence of hightString is colored. If hightString is absent,
            // indexOf gives -1 and setSpan throws, so the catch shows the text uncolored.
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_f0853d)), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // With a transparent highlight colour, the link movement method does not draw a
            // coloured background over the text.
            textView.setHighlightColor(context.getResources().getColor(R.color.transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(totalString);
        }
    }

    /**
     * Like `setHighlightSpan`, but with two spans in two colours: one for `firstString` and one
     * for `secondString`. If either string is missing, `setSpan` throws and the catch sets the
     * plain text, dropping both colours.
     */
    private void setHighlightText(TextView textView, String firstString, String secondString, String totalString) {
        try {
            SpannableString ss = new SpannableString(totalString);
            int firstStart = totalString.indexOf(firstString);
            int firstEnd = firstStart + firstString.length();
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_f0853d)), firstStart, firstEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 第二段高亮不包含最后一个字符
            int secondStart = totalString.indexOf(secondString);
            // Example: `totalString` "ab12dc" with `secondString` "12d" gives start 2 and end 2 +
            // (3 - 1) = 4, so only "12" is coloured.
            int secondEnd = secondStart + (secondString.length() - 1);
            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_007aff)), secondStart, secondEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setHighlightColor(context.getResources().getColor(R.color.transparent));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
            textView.setText(totalString);
        }
    }

    /**
     * The header opens the sender's profile and the recommendation row opens the recommender's
     * profile, both within `node`'s home. The buttons call the handler that matches the node type.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_header: // 发送人
                ActivityNavigator.openProfile(context, node.getSender().getId(), node.getHomeId());
                break;

            case R.id.ll_recommend: // 推荐人选项
                ActivityNavigator.openProfile(context, node.getInviteProfileSimple().getId(), node.getHomeId());
                break;

            case R.id.btn_reject: // 拒绝 or 忽略
                // The two home-link types and friend requests have their own reject endpoints.
                // Every other type goes to the generic `dealWithStatus(-1)`.
                if (node.getNodeType() == 510025) { // 510025：上链圈申请，510033：下链圈邀请
                    rejectUpgradeRequest();
                } else if (node.getNodeType() == 510033) {
                    rejectHomeRequest();
                } else if (node.getNodeType() == 210002) {
                    dealFriendRequest(-1); // 拒绝
                } else {
                    dealWithStatus(-1);
                }
                break;

            case R.id.btn_agree: // 同意
                // Agree acts only while the entry is still unhandled (status 0).
                // `refreshDealButtons` also hides the buttons for any other status. Types not
                // listed here, such as 510023 under reject's generic path, do nothing on agree
                // except for those matched below.
                if (node.getDealStatus() == 0) {
                    if (node.getNodeType() == 510001) {
                        agreeNormalApply();
                    } else if (node.getNodeType() == 510012) { // 私聊圈邀请或精英推荐
                        agreeInviteApply();
                    } else if (node.getNodeType() == 510013) {
                        agreeHallInvite();
                    } else if (node.getNodeType() == 510024) { // 精英申请
                        agreeEliteApply();
                    } else if (node.getNodeType() == 510021) { // 圈民申请或推荐
                        // 510021 and 510023 both go to `agreeFanApply`, so they share one server
                        // endpoint.
                        agreeFanApply();
                    } else if (node.getNodeType() == 510023) {
                        agreeFanApply();
                    } else if (node.getNodeType() == 510039) { // 圈粉申请
                        agreeQuanFanApply();
                    } else if (node.getNodeType() == 510025) { // 上链圈申请
                        agreeUpgradeRequest();
                    } else if (node.getNodeType() == 510033) { // 下链圈邀请
                        agreeHomeRequest();
                    } else if (node.getNodeType() == 210002) { // 同意加为好友
                        dealFriendRequest(1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws everything that depends on `node`. There are three layouts: two home-link layouts that
     * show `homeInfoView` instead of the sender header, and a sender layout whose intro text and
     * title vary by node type. It can run more than once (`loadHomeInfo` calls it again) and
     * always ends by redrawing the deal area.
     */
    private void bindData() {
        if (node != null) {

            timeText.setText(DateUtil.formatTime(node.getDate()));

            if (StringUtil.isNotEmpty(node.getReason())) {
                reasonText.setText(node.getReason());
                reasonText.setVisibility(View.VISIBLE);
            } else {
                reasonText.setVisibility(View.GONE);
            }

            // A positive invite-profile id marks a recommended entry. The same test later picks
            // the recommendation wording for 510021.
            if (node.getInviteProfileSimple().getId() > 0) {
                recommendNameText.setText(node.getInviteProfileSimple().getName());
                recommendLayout.setVisibility(View.VISIBLE);
            } else {
                recommendLayout.setVisibility(View.GONE);
            }

            // `node.getHomeInfo()` (the home named in the entry, used for the intro text) is
            // distinct from the `homeInfo` field (the applying home shown in `homeInfoView`,
            // filled by `loadHomeInfo`).
            if (node.getNodeType() == 510033) //510033：下链圈邀请
            {
                headerLayout.setVisibility(View.GONE);
                homeInfoView.setVisibility(View.VISIBLE);
                homeInfoView.setShowRing(false);
                homeInfoView.setShowContentWhenPrivateQuan(false);
                homeInfoView.setHomeInfo(homeInfo);

                String str = "\u9080\u8bf7" + node.getHomeInfo().getNameAddSuffix() + "\u6210\u4e3a\u4e0b\u94fe\u5708\u5b50";
                this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);

                topbar.setTitle("\u4e0b\u94fe\u5708\u9080\u8bf7");
            } else if (node.getNodeType() == 510025) //510025：上链圈申请
            {
                headerLayout.setVisibility(View.GONE);
                homeInfoView.setVisibility(View.VISIBLE);
                homeInfoView.setShowRing(false);
                homeInfoView.setShowContentWhenPrivateQuan(false);
                homeInfoView.setHomeInfo(homeInfo);

                String str = "\u7533\u8bf7\u6210\u4e3a" + node.getHomeInfo().getNameAddSuffix() + "\u7684\u4e0b\u94fe\u5708\u5b50";
                this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);

                topbar.setTitle("\u4e0a\u94fe\u5708\u7533\u8bf7");
            } else {
                // Every non-home-link type shows the sender's logo, name and signature, with a
                // fixed fallback text when the signature is empty.
                headerLayout.setVisibility(View.VISIBLE);
                homeInfoView.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(context, logoImage, node.getSender().getLogo());
                nameText.setText(node.getSender().getName());
                descText.setText(StringUtil.isNotEmpty(node.getSender().getSignature()) ? node.getSender().getSignature() : "\u6682\u65e0\u4ecb\u7ecd");

                // For 510012 the home's privacy value decides the wording and title: 1 uses the
                // private-chat circle text (私聊圈), any other value uses the elite recommendation
                // text.
                if (node.getNodeType() == 510012) {
                    if (node.getHomeInfo().getPrivacy() == 1) { // 私聊圈
                        String str = "\u88ab\u9080\u8bf7\u52a0\u5165" + node.getHomeInfo().getNameAddSuffix() + "\u79c1\u804a\u5708";
                        this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);
                        topbar.setTitle("\u7533\u8bf7\u52a0\u5165\u79c1\u804a\u5708");
                    } else {
                        String str = "\u88ab\u63a8\u8350\u6210\u4e3a" + node.getHomeInfo().getNameAddSuffix() + "\u7684\u7cbe\u82f1";
                        this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);
                        topbar.setTitle("\u7cbe\u82f1\u63a8\u8350");
                    }
                } else if (node.getNodeType() == 510024) { // 精英申请
                    // The formatted join duration appears twice: once in the sentence and once as
                    // the second highlight. Both calls must produce the same string or `indexOf`
                    // fails and the text loses its colours.
                    String str = "\u6211\u5728" + node.getHomeInfo().getNameAddSuffix() + "\u56f4\u89c2" + DateUtil.formatDuration(node.getHomePerson().getJoinTime()) + "\u4e86\uff0c\u7533\u8bf7\u6210\u4e3a\u7cbe\u82f1";
                    this.setHighlightText(introText, node.getHomeInfo().getNameAddSuffix(), DateUtil.formatDuration(node.getHomePerson().getJoinTime()), str);
                    topbar.setTitle("\u7cbe\u82f1\u7533\u8bf7");
                } else if (node.getNodeType() == 510023) {
                    // 不显示介绍文字
                } else if (node.getNodeType() == 510021) { // 圈民申请或推荐
                    if (node.getInviteProfileSimple().getId() > 0) {
                        String str = "\u88ab\u63a8\u8350\u6210\u4e3a" + node.getHomeInfo().getNameAddSuffix() + "\u7684\u5708\u6c11";
                        this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);
                        topbar.setTitle("\u5708\u6c11\u63a8\u8350");
                    } else {
                        String str = "\u6211\u60f3\u6210\u4e3a" + node.getHomeInfo().getNameAddSuffix() + "\u7684\u5708\u6c11";
                        this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);
                        topbar.setTitle("\u5708\u6c11\u7533\u8bf7");
                    }
                } else if (node.getNodeType() == 510039) { // 圈粉申请
                    String str = "\u7533\u8bf7\u6210\u4e3a" + node.getHomeInfo().getNameAddSuffix() + "\u7684\u5708\u7c89";
                    this.setHighlightSpan(introText, node.getHomeInfo().getNameAddSuffix(), str);
                    topbar.setTitle("\u5708\u7c89\u7533\u8bf7");
                } else if (node.getNodeType() == 210002) { // 申请加为好友

                    // Source 2 and any source other than 3 give a single intro line. Source 3
                    // opens `addFriendLayout` and shows either intimacy counters (flag 1) or the
                    // homes both users share.
                    if (node.getSource() == 2) { // 二维码
                        introText.setText("\u901a\u8fc7\u4e8c\u7ef4\u7801\u7533\u8bf7\u52a0\u4e3a\u597d\u53cb");
                    } else if (node.getSource() == 3) {
                        addFriendLayout.setVisibility(View.VISIBLE);
                        if (node.getIntimacyFlag() == 1) {
                            introText.setText("\u7533\u8bf7\u52a0\u4e3a\u597d\u53cb");

                            intimacyRateText.setVisibility(View.VISIBLE);
                            intimacyPraiseText.setVisibility(View.VISIBLE);
                            intimacyCommentText.setVisibility(View.VISIBLE);
                            intimacyConcernText.setVisibility(View.VISIBLE);

                            // The rate is scaled and rounded to a whole percent, for example 0.456
                            // × 100.0 = 45.6, which rounds to 46 and is shown as 46%.
                            intimacyRateText.setText("\u6211\u4eec\u7684\u4eb2\u5bc6\u5ea6\u503c\u4e3a" + (Math.round(node.getIntimacyRate() * 100.0)) + "%");
                            intimacyPraiseText.setText("\u6211\u5bf9\u4f60\u70b9\u8fc7" + node.getIntimacyPraiseNum() + "\u4e2a\u8d5e");
                            intimacyCommentText.setText("\u6211\u56de\u590d\u8fc7\u4f60" + node.getIntimacyCommentNum() + "\u6b21");
                        } else {
                            introText.setText("\u540c\u5708\u7cbe\u82f1\u7533\u8bf7\u52a0\u4e3a\u597d\u53cb");
                            homeTitleText.setVisibility(View.VISIBLE);
                            homeNameText.setVisibility(View.VISIBLE);

                            ArrayList<VirtualHomeInfo> homeList = node.getSameHomeGuestList();
                            // Builds a comma-separated list by appending a comma after each name
                            // and then cutting the last one, so ["A", "B"] becomes "A,B,", then
                            // "A,B". A null or empty list leaves the text empty.
                            String homeStr = "";
                            if (homeList != null && homeList.size() > 0) {
                                for (VirtualHomeInfo h : homeList) {
                                    homeStr += h.getNameAddSuffix() + ",";
                                }
                                if (homeStr.length() > 0) {
                                    homeStr = homeStr.substring(0, homeStr.length() - 1);
                                }
                            }
                            homeNameText.setText(homeStr);
                        }

                    } else {
                        introText.setText("\u7533\u8bf7\u52a0\u4e3a\u597d\u53cb");
                    }

                    topbar.setTitle("\u597d\u53cb\u7533\u8bf7");
                }
            }

            // Runs last so the buttons and status area match the status in `node`, whatever the
            // layout branch did.
            refreshDealButtons();
        }
    }

    /**
     * Marks the current session user as the handler after a local agree or reject, with the
     * current time as the handling time and the title copied from `homeMember`. It returns early
     * when `homeMember` is missing or its aid is 0, leaving `dealMember` as it was, so
     * `refreshDealButtons` falls back to the plain status text.
     */
    private void updateDealMember() {
        if (homeMember == null || homeMember.getAid() == 0) {
            return;
        }

        dealMember.setName(UserSession.getInstance().getName());
        dealMember.setLogo(UserSession.getInstance().getLogo());
        dealMember.setAid(UserSession.getInstance().getAccountId());
        dealMember.setJoinTime(System.currentTimeMillis());
        dealMember.setTitle(homeMember.getTitle());
    }

    /**
     * Sets the reject button label by type (friend requests get a different label), then chooses
     * among three states. Status 0 shows the buttons. Any other status shows the handler card when
     * `dealMember` has a positive aid, otherwise the status text from `getDealStatusText`.
     */
    private void refreshDealButtons() {
        if (node != null) {
            if (node.getNodeType() == 210002) {
                rejectButton.setText("\u5ffd\u7565");
            } else {
                rejectButton.setText("\u62d2\u7edd");
            }

            if (node.getDealStatus() == 0) {
                dealLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.VISIBLE);
            } else {
                buttonLayout.setVisibility(View.GONE);

                if (dealMember.getAid() > 0) {
                    statusText.setVisibility(View.GONE);
                    dealLayout.setVisibility(View.VISIBLE);

                    refreshDealInfo();
                } else {
                    statusText.setVisibility(View.VISIBLE);
                    dealLayout.setVisibility(View.GONE);

                    statusText.setText(getDealStatusText(node.getDealStatus()));
                }
            }

        }
    }

    /**
     * Fills the handler card from `dealMember` and `node`'s deal status. It is called only from
     * `refreshDealButtons` once `dealMember` has a positive aid.
     */
    private void refreshDealInfo() {
        String url = dealMember.getLogo();
        ImageLoader.getInstance().displayImage(context, dealLogo, url);
        dealName.setText(dealMember.getName());
        dealTimeText.setText(DateUtil.formatTime(dealMember.getJoinTime()));
        dealStatueText.setText(getDealStatusText(node.getDealStatus()));
        // Title "1" and "2" each pick their own icon. Any other value, including "0", which
        // `loadDealInfo` produces when `dealTitle` is absent, clears the icon with a transparent
        // colour.
        if (dealMember.getTitle().equals("1")) {
            titleIcon.setImageResource(R.drawable.icon_info_quanzhu);
        } else if (dealMember.getTitle().equals("2")) {
            titleIcon.setImageResource(R.drawable.icon_info_guanliyuan);
        } else {
            titleIcon.setImageResource(R.color.transparent);
        }
    }

    /**
     * Only the back action does something; it closes the screen. Title and left clicks are no-ops.
     */
    private void initTopbar() {
        topbar.setTitle(defaultTitle);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onLeftClick(View v) {
            }
        });
    }

    /**
     * The generic handler used for rejects of types without a dedicated endpoint. It shows the
     * dialog, calls the server and dismisses the dialog on both outcomes, then reads `ok`, `msg`
     * and `code`. `ok` true or `code` -3 counts as success and stores `status`. The other
     * server-backed handlers below follow the same pattern.
     */
    private void dealWithStatus(final int status) {
        showLoadingDialog();
        VirtualHomeApi.dealApply(node.getHomeId(), node.getDealId(), status, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    // A reply with `ok` false but `code` -3 is handled exactly like a success, so
                    // the local status changes and the update is broadcast.
                    if (ret || code == -3) {
                        node.setDealStatus(status);

                        // `updateDealMember` must run before `refreshDealButtons`, which reads
                        // `dealMember`'s aid to choose between the handler card and the status
                        // text.
                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    // An unparseable reply shows the same network-error toast as a transport
                    // failure and leaves the status unchanged.
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /* 处理加为好友申请 */
    private void dealFriendRequest(final int status) {
        showLoadingDialog();
        VirtualHomeApi.dealFriendApply(node.getSender().getAccountId() + "", status, RequestParams.getSourceParam(context), RequestParams.getExtraParam(context), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {

                        if (status == 1) { // 同意
                            node.setDealStatus(1);
                        } else if (status == -1) { // 拒绝
                            // A reject (-1) is stored as -2, so `getDealStatusText` shows the text
                            // it shares with -3, not the reject text used for -1.
                            node.setDealStatus(-2); // 忽略
                        }

                        refreshDealButtons();
                        broadcastDealUpdate();

                        // After a friend request is handled, the application-wide contacts are
                        // refreshed.
                        GroupApplication.getInstance().refreshContacts();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Maps a deal status to its label: 1, -1, and -2 or -3 (which share one label). Any other
     * value, including the unhandled 0, gets the fourth label.
     */
    private String getDealStatusText(int status) {
        if (status == 1) {
            return "\u5df2\u540c\u610f";
        } else if (status == -1) {
            return "\u5df2\u62d2\u7edd";
        } else if (status == -2 || status == -3) {
            return "\u5df2\u5ffd\u7565";
        } else {
            return "\u672a\u5904\u7406";
        }
    }

    // 通知其他页面处理结果并更新本地记录
    private void broadcastDealUpdate() {
        Intent intentMember = new Intent(
                "com.valleren.action.updata.qc_member");
        eventBus.post(intentMember);

        Intent intentDetails = new Intent(
                "com.valleren.action.updata.qj.assistant.details.deal");
        intentDetails.putExtra("quanAssistantNode", node);
        eventBus.post(intentDetails);

        QuanAssistantController qc = QuanAssistantController.getInstance(UserSession.getInstance().getAccountId());
        qc.updateNode(node);
    }

    /**
     * Fetches the handling record for `node`'s home and deal id. Unlike the handlers, it counts
     * only `ok` true as success, ignoring `code` -3. It dismisses a loading dialog it never
     * showed, and it fills `dealMember` and `homeMember` before redrawing and broadcasting.
     */
    private void loadDealInfo() {
        VirtualHomeApi.getDealInfo(node.getHomeId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret) {
                        JSONObject data = jo.optJSONObject("data");
                        JSONObject homePerson = JsonUtil.opt(data, "curHomePerson", JSONObject.class);
                        JSONObject dealJson = JsonUtil.opt(data, "dealJson", JSONObject.class);

                        // If `dealJson` is missing, the status stays 0 and is written into `node`
                        // below, which shows the action buttons again.
                        int dealStatus = 0;
                        if (dealJson != null) {
                            dealStatus = dealJson.optInt("dealStatus");
                            // The aid, name and logo come only from `dealProfileSimple`. Without
                            // it, `dealMember`'s aid stays as it was (0 on first load) and the
                            // screen shows the status text, not the handler card.
                            if (dealJson.optJSONObject("dealProfileSimple") != null) {
                                dealMember.setProfileSimple(CloudContact.toCloudContact(dealJson, "dealProfileSimple"));
                                dealMember.setName(dealMember.getProfileSimple().getName());
                                dealMember.setLogo(dealMember.getProfileSimple().getLogo());
                                dealMember.setAid(dealMember.getProfileSimple().getId());
                            }

                            dealMember.setId(dealJson.optLong("dealAid"));
                            dealMember.setJoinTime(dealJson.optLong("dealTime"));
                            // The numeric title is turned into text, so an absent `dealTitle`
                            // becomes "0", which `refreshDealInfo` treats as no icon.
                            dealMember.setTitle(dealJson.optInt("dealTitle") + "");
                        }

                        // `homeMember` is kept for `updateDealMember`, which copies its title when
                        // the user handles the entry on this screen.
                        if (homePerson != null) {
                            homeMember = VirtualHomeMember.homePersonJson(homePerson);
                        }

                        // The server's status overwrites whatever `node` held locally.
                        node.setDealStatus(dealStatus);

                        refreshDealButtons();
                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for type 510001. It sends home id, sender account id and deal id, and on
     * success stores status 1.
     */
    private void agreeNormalApply() {
        showLoadingDialog();
        VirtualHomeApi.agreeJoin(node.getHomeId(), node.getSender().getAccountId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for type 510012. It also sends the node's invite id.
     */
    private void agreeInviteApply() {
        showLoadingDialog();
        VirtualHomeApi.agreeInviteJoin(node.getHomeId(), node.getSender().getAccountId(), node.getInviteId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for type 510013. It also sends the node's hall id and invite id.
     */
    private void agreeHallInvite() {
        showLoadingDialog();
        VirtualHomeApi.agreeHallInviteJoin(node.getHomeId(), node.getHall().getId(), node.getSender().getAccountId(), node.getInviteId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for type 510024. It uses the elite-apply endpoint with home, sender and deal
     * ids.
     */
    private void agreeEliteApply() {
        showLoadingDialog();
        VirtualHomeApi.agreeEliteApply(node.getHomeId(), node.getSender().getAccountId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler shared by 510021 and 510023. It uses the member-apply endpoint with home,
     * sender and deal ids.
     */
    private void agreeFanApply() {
        showLoadingDialog();
        VirtualHomeApi.agreeMemberApply(node.getHomeId(), node.getSender().getAccountId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for type 510039. It uses its own endpoint with the same three ids.
     */
    private void agreeQuanFanApply() {
        showLoadingDialog();
        VirtualHomeApi.agreeQuanFanApply(node.getHomeId(), node.getSender().getAccountId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for 510033. It sends the applying home's id instead of a sender account,
     * because this request is between two homes.
     */
    private void agreeHomeRequest() {
        showLoadingDialog();
        VirtualHomeApi.agreeLowerLink(node.getHomeId(), node.getApplyHomeId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Reject handler for 510033. On success it stores status -1, which `getDealStatusText` shows
     * as the reject label.
     */
    private void rejectHomeRequest() {
        showLoadingDialog();
        VirtualHomeApi.rejectLowerLink(node.getHomeId(), node.getApplyHomeId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(-1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Agree handler for 510025. It sends the node's home id and applying home id and stores status
     * 1.
     */
    private void agreeUpgradeRequest() {
        showLoadingDialog();
        VirtualHomeApi.agreeUpperLink(node.getHomeId(), node.getApplyHomeId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Reject handler for 510025. It mirrors `agreeUpgradeRequest` but stores status -1.
     */
    private void rejectUpgradeRequest() {
        showLoadingDialog();
        VirtualHomeApi.rejectUpperLink(node.getHomeId(), node.getApplyHomeId(), node.getDealId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialog();
                showToast("\u7f51\u7edc\u5f02\u5e38");
            }

            @Override
            public void onSuccess(Object tag, String json) {
                dismissLoadingDialog();
                try {
                    JSONObject jo = new JSONObject(json);
                    boolean ret = jo.optBoolean("ok");
                    String msg = jo.optString("msg");
                    int code = jo.optInt("code");
                    if (ret || code == -3) {
                        node.setDealStatus(-1);

                        updateDealMember();
                        refreshDealButtons();

                        broadcastDealUpdate();
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("\u7f51\u7edc\u5f02\u5e38");
                }
            }
        });
    }

    /**
     * Registers this activity on the inherited `eventBus`; `unregisterEvents` removes the same
     * registration.
     */
    @Override
    public void registerEvents() {
        eventBus.register(this);
    }

    @Override
    public void unregisterEvents() {
        eventBus.unregister(this);
    }

}
