/*
 * Shows a pull-to-refresh list of intimacy friends fetched through PostApi, under a header of four
 * entry frames that carry unread red points. loadContacts(1) replaces the contents of the shared
 * contacts list and loadContacts(2) appends to it; both then rebuild pageSize and lastAccountIds
 * and notify the adapter that reads that same list. Each row's action button depends on
 * friendFlag, the intimacy rate compared with CloudContact.INTIMACY_RATE_ADD_FRIEND_MIN_VALUE, and
 * the same-home-guest flag. Adding a friend opens AddFriendActivity with request code 31, and
 * onActivityResult turns its result into a tip dialog. EventBus events either re-read the
 * red-point counts or reload the list.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.AppConfig;
import com.valleren.core.controller.RedPointController;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.CountEvent;
import com.valleren.core.model.MainEvent;
import com.valleren.core.analytics.Analytics;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.activity.WebViewAct;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.widget.view.NotificationHelper;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.SharedPrefUtil;
import com.valleren.util.StringUtil;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.activity.AddFriendActivity;
import com.valleren.zq.activity.QuanAssistantListAct;
import com.valleren.zq.activity.ReplyMeListAct;
import com.valleren.zq.activity.StrangerChatListAct;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.controller.ReplyMeController;
import com.valleren.zq.view.CusHeartPointPercentBar;
import com.valleren.zq.view.IconTipDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists intimacy friends with their heart points, plus entries to replies,
 * praises, the assistant and private messages.
 */
public class GroupSecretFriendFragment extends AbsBaseFragment {
    /**
     * Kept as a field so a MainEvent of type 105 can re-apply the logo to the same topbar after
     * initTopbar has run.
     */
    private Topbar topbar;

    private RecyclerView recyclerView;

    private FriendListAdapter contactAdapter;

    private SpringView refreshLayout;

    private View emptyView;

    /**
     * The same instance is handed to FriendListAdapter, so loadContacts must clear and add in
     * place rather than assign a new list, or the adapter would keep showing the old one.
     */
    private ArrayList<CloudContact> contacts = new ArrayList<>();

    /**
     * Row count requested on refresh. After each successful load it becomes max(20,
     * contacts.size()), so after three load-mores of 20 rows a refresh asks for 60 and keeps all
     * rows on screen.
     */
    private int pageSize = 20;

    private long currentUserId;

    /**
     * Account ids of every loaded contact, joined by StringUtil.join. They are passed to
     * PostApi.getIntimacyFriends only on load-more, and they are rebuilt after each successful
     * load.
     */
    private String lastAccountIds = "";

    /**
     * These four views are assigned in initHeaderView, and refreshRedPoints dereferences all of
     * them, so it must not run before the header exists.
     */
    private CusRedPointView replyMeRedPoint;
    private CusRedPointView praiseRedPoint;
    private CusRedPointView quanAssistantRedPoint;
    private CusRedPointView singleChatRedPoint;

    /**
     * Request code 31 is the one onActivityResult checks. needToast is false, so this fragment's
     * own IconTipDialog reports the outcome instead.
     */
    private void openAddFriend(CloudContact contact) {
        Intent intent = new Intent(mContext, AddFriendActivity.class);
        intent.putExtra("accountId", contact.getAccountId());
        intent.putExtra("source", "3");
        intent.putExtra("needToast", false);
        startActivityForResult(intent, 31);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fra_heart_point_list;
    }

    /**
     * Order matters here: contactAdapter must be created before initHeaderView, because the header
     * is added to that adapter.
     */
    private void initViews(View rootView) {
        initTopbar();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout = (SpringView) rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setType(SpringView.Type.FOLLOW);
        refreshLayout.setGive(SpringView.Give.BOTH);
        refreshLayout.setHeader(new DefaultHeader(mContext));
        refreshLayout.setFooter(new DefaultFooter(mContext));
        // A pull-down refresh passes type 1, which replaces the rows. Pulling up passes type 2,
        // which appends rows after the ids already loaded.
        refreshLayout.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContacts(1);
            }

            @Override
            public void onLoadMore() {
                loadContacts(2);
            }
        });
        contactAdapter = new FriendListAdapter(R.layout.item_secret_friend_list, contacts);
        final LinearLayoutManager layoutMgr = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutMgr);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(contactAdapter);
        emptyView = LayoutInflater.from(mContext).inflate(R.layout.view_empty_recycler, null);
        RelativeLayout.LayoutParams layoutParamsEmpty = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParamsEmpty.topMargin = DimenUtil.dp2px(mContext, 400f);
        emptyView.setLayoutParams(layoutParamsEmpty);
        initHeaderView();
        LinearLayout ll_empty_container = (LinearLayout) rootView.findViewById(R.id.ll_empty_container);
        // An account id of zero or less is treated as logged out, so the no-login placeholder
        // image is added to the empty container.
        long accountId = UserSession.getInstance().getAccountId();
        if (accountId <= 0) {
            View emptyHeaderView = View.inflate(mContext, R.layout.list_empty_header, null);
            ImageView emptyIV = (ImageView) emptyHeaderView.findViewById(R.id.emptyimgview);
            ll_empty_container.addView(emptyHeaderView);
            emptyIV.setImageResource(R.drawable.empty_im_nologin);
        }
    }

    /**
     * The "SAME_HOME_GUEST" preference is stored per account id and defaults to true, so the
     * dialog appears until the user picks the second button. That button stores false, so later
     * calls go straight to openAddFriend. Both buttons still open the add-friend screen.
     */
    private void confirmAddFriend(final CloudContact contact) {
        if (SharedPrefUtil.getBoolean(mContext, "SAME_HOME_GUEST",
                GroupApplication.getInstance().getAccountId() + "", true)) {
            String content;
            // The guest size and first name are filled by loadContacts from sameHomeGuestList. A
            // size of 1 uses the single-circle wording, and a larger size also shows the count.
            if (contact.getSameHomeGuestSize() == 1) {
                content = "" + contact.getSameHomeNameListFirstName() + "”的精英，可直接加为好友";
            } else {
                content = "" + contact.getSameHomeNameListFirstName() + ""
                        + (contact.getSameHomeGuestSize()) + "个圈子的精英，可直接加为好友";
            }
            final LXDialog_Deprecated dialog = new LXDialog_Deprecated(mContext, " ", content);
            dialog.setFirstButtonText("");
            dialog.setSecondButtonText("");
            dialog.setOnButtonListener(new LXDialog_Deprecated.OnButtonListener() {
                @Override
                public void onFirstButton() {//可直接加为好友
                    dialog.dismiss();
                    openAddFriend(contact);
                }

                @Override
                public void onSecondButton() {//不提醒
                    dialog.dismiss();
                    SharedPrefUtil.putBoolean(mContext, "SAME_HOME_GUEST",
                            GroupApplication.getInstance().getAccountId() + "", false);
                    openAddFriend(contact);
                }
            });
            dialog.show();
        } else {
            openAddFriend(contact);
        }
    }

    /**
     * type 1 is a refresh and type 2 is a load-more. Any other value sends no ids and the
     * pageSize, and it neither clears nor reuses the cursor.
     */
    private void loadContacts(final int type) {
        String app_id_consGuests = type == 2 ? lastAccountIds : "";
        // Load-more always asks for a fixed page of 20. Refresh asks for pageSize so it can reload
        // everything already shown.
        int cur_pagesize = type == 2 ? 20 : pageSize;

        PostApi.getIntimacyFriends(app_id_consGuests, cur_pagesize, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object response, JSONObject json_rsp) {
                // The list is cleared only inside the success callback, so a failed refresh leaves
                // the old rows visible.
                if (type == 1) {
                    contacts.clear();
                }
                JSONArray list = json_rsp.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        CloudContact item;
                        JSONObject json_contact;
                        // An entry that fails to parse is skipped via continue, and it was never
                        // added to contacts.
                        try {
                            json_contact = list.optJSONObject(i);
                            item = CloudContact.toCloudContact(json_contact, "profileSimple");
                            contacts.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // The item is already in contacts at this point, so a broken or missing
                        // guest list only leaves its same-home fields at their defaults. Only the
                        // first guest's fullName and the list length are kept.
                        try {
                            if (json_contact.has("sameHomeGuestList")) {
                                JSONArray guestList = json_contact.optJSONArray("sameHomeGuestList");
                                if (guestList.length() > 0) {
                                    item.setSameHomeNameListFirstName(guestList.getJSONObject(0).optString("fullName"));
                                    item.setSameHomeGuestSize(guestList.length());
                                }
                            }
                        } catch (Exception e) {
                            // the guest list is optional
                        }
                    }
                }

                // Example: 20 rows load, then a load-more adds 15, so pageSize becomes max(20, 35)
                // = 35. An empty result keeps it at 20.
                pageSize = Math.max(20, contacts.size());
                // Ids come from the whole list, not only the new page, so the next load-more after
                // 35 rows sends all 35 ids.
                ArrayList<Long> contactIds = new ArrayList<>();
                for (int i = 0; i < contacts.size(); i++) {
                    contactIds.add(contacts.get(i).getAccountId());
                }
                lastAccountIds = StringUtil.join(contactIds);
                // Success and failure both hide the loading view and finish the SpringView
                // refresh, so the spinner stops either way.
                contactAdapter.notifyDataSetChanged();
                hideLoading();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFailure(Object response, String message) {
                ToastUtil.show(message);
                hideLoading();
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * The header becomes the adapter's header row. Its red points are bound to RedPointController
     * and given their first values by refreshRedPoints, and its frames open the reply, praise,
     * assistant and private-letter lists.
     */
    private void initHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_heart_point_list, null);
        contactAdapter.addHeaderView(headerView);

        // red points
        replyMeRedPoint = (CusRedPointView) headerView.findViewById(R.id.red_point_reply_me);
        praiseRedPoint = (CusRedPointView) headerView.findViewById(R.id.red_point_praise);
        quanAssistantRedPoint = (CusRedPointView) headerView.findViewById(R.id.red_point_quan_assister);
        singleChatRedPoint = (CusRedPointView) headerView.findViewById(R.id.red_point_single_chat);
        RedPointController.INSTANCE.bindRedPoint("", replyMeRedPoint, (ViewGroup) replyMeRedPoint.getParent(), null);
        RedPointController.INSTANCE.bindRedPoint("", praiseRedPoint, (ViewGroup) praiseRedPoint.getParent(), null);
        RedPointController.INSTANCE.bindRedPoint("", quanAssistantRedPoint, (ViewGroup) quanAssistantRedPoint.getParent(), null);
        RedPointController.INSTANCE.bindRedPoint("", singleChatRedPoint, (ViewGroup) singleChatRedPoint.getParent(), null);
        refreshRedPoints();

        View replyMeFrame = headerView.findViewById(R.id.reply_me_frame);
        View praiseFrame = headerView.findViewById(R.id.praise_frame);
        View quanAssisterFrame = headerView.findViewById(R.id.quan_assister_frame);
        View singleChatFrame = headerView.findViewById(R.id.single_chat_frame);
        // Reply and praise open the same activity. KEY_TYPE 0 and 1 match the ReplyMeController
        // categories 0 and 1 that refreshRedPoints reads for these two red points.
        replyMeFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReplyMeListAct.class);
                intent.putExtra("KEY_TYPE", 0);
                ActivityNavigator.startActivity(mContext, intent);
                Analytics.getInstance().onEvent("clk_friend_replyMeList");
            }
        });
        praiseFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ReplyMeListAct.class);
                intent.putExtra("KEY_TYPE", 1);
                ActivityNavigator.startActivity(mContext, intent);
                Analytics.getInstance().onEvent("clk_friend_thumbsupList");
            }
        });
        quanAssisterFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, QuanAssistantListAct.class);
                ActivityNavigator.startActivity(mContext, intent);
                Analytics.getInstance().onEvent("clk_friend_assistant");
            }
        });
        singleChatFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, StrangerChatListAct.class);
                ActivityNavigator.startActivity(mContext, intent);
                Analytics.getInstance().onEvent("clk_friend_priLetter");
            }
        });
    }

    /**
     * Reply and praise show an unread count plus a dynamic flag (1 or 0) from ReplyMeController
     * categories 0 and 1. The assistant and private-letter points show only a count. Each read
     * looks up the controller for the current session account, so a change of account is picked up
     * on the next call.
     */
    private void refreshRedPoints() {
        int replyMeRedPointCount = ReplyMeController.forAccount(UserSession.getInstance().getAccountId()).getUnreadCountByCategory(0);
        boolean replyMeRedDynamicFlg = ReplyMeController.forAccount(UserSession.getInstance().getAccountId()).hasDynamic(0);
        replyMeRedPoint.setCountWithFlag(replyMeRedPointCount, replyMeRedDynamicFlg ? 1 : 0);

        int praiseRedPointCount = ReplyMeController.forAccount(UserSession.getInstance().getAccountId()).getUnreadCountByCategory(1);
        boolean praiseRedDynamicFlag = ReplyMeController.forAccount(UserSession.getInstance().getAccountId()).hasDynamic(1);
        praiseRedPoint.setCountWithFlag(praiseRedPointCount, praiseRedDynamicFlag ? 1 : 0);

        quanAssistantRedPoint.setCurrentCount(QuanAssistantController.getInstance(UserSession.getInstance().getAccountId()).getUnreadCount());
        singleChatRedPoint.setCurrentCount(GroupApplication.getInstance().getUnreadManager().getMsgTotalCount(getActivity()));
    }

    /**
     * Reads mRootView for the topbar. The right button opens AppConfig.INTIMACY_DETAIL_URL in
     * WebViewAct, and the left button opens the GroupMy screen.
     */
    private void initTopbar() {
        topbar = (Topbar) mRootView.findViewById(R.id.topbar);
        topbar.setBackgroundColor(mContext.getResources().getColor(R.color.public_bg_ffd559));
        topbar.setTitleAndButtons("", true, false, true);
        topbar.setButtonIcons(0, 0, R.drawable.topbar_icon_add);
        topbar.setButtonText("", 1);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View v) {
                Intent intent = new Intent(mContext, WebViewAct.class);
                intent.putExtra("url", AppConfig.INTIMACY_DETAIL_URL);
                ActivityNavigator.startActivity(mContext, intent);
                Analytics.getInstance().onEvent("clk_friend_intimacy_detail");
            }

            @Override
            public void onTitleClick(View v) { }

            @Override
            public void onLeftClick(View v) {
                Analytics.getInstance().onEvent("clk_homeChain_leftCorner_friend");
                ActivityNavigator.startGroupMy(mContext);
            }
        });

        RelativeLayout rr = topbar.getButtonLayout(4);

        // Clears button layout 4 so the TextView built below is its only child.
        rr.removeAllViews();
        final TextView c = new TextView(mContext);
        RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        c.setLayoutParams(p1);
        c.setText("");
        c.setGravity(Gravity.CENTER_VERTICAL);
        c.setTextSize(14);
        c.setTextColor(mContext.getResources().getColor(R.color.blackzi));
        c.setCompoundDrawablePadding(DimenUtil.dp2px(mContext, 3));
        Drawable forum_value_enter = mContext.getResources().getDrawable(R.drawable.ic_heart_point_ask_symbol);
        // setCompoundDrawables uses the drawable's bounds as given and draws nothing if they are
        // empty, so the intrinsic size is set first. The same step is repeated for the lock icons
        // in bindItem.
        forum_value_enter
                .setBounds(0, 0, forum_value_enter.getIntrinsicWidth(), forum_value_enter.getIntrinsicHeight());
        c.setCompoundDrawables(forum_value_enter, null, null, null);
        rr.addView(c);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View rootView) {
        initViews(rootView);
    }

    @Override
    public void registerEvents() {
        eventBus.register(this);
    }

    @Override
    public void unregisterEvents() {
        eventBus.unregister(this);
    }

    /**
     * Only a RESULT_OK for request 31 is handled. A missing "type" extra counts as 1 (request
     * sent, smile icon). Any other type shows the "reason" extra with the sad icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 31) {
            int type = data.getIntExtra("type", 1);
            String name = data.getStringExtra("reason");
            if (type == 1) {
                IconTipDialog dialog = new IconTipDialog(mContext, "好友申请已发送", "请耐心等待对方确认");
                dialog.setIcon(R.drawable.ic_dialog_smell);
                dialog.show();
            } else {
                IconTipDialog dialog = new IconTipDialog(mContext, "", name);
                dialog.setIcon(R.drawable.ic_dialog_sad);
                dialog.show();
            }
        }
    }

    /**
     * super.onCreateView runs first. Then the first refresh starts with the loading view shown,
     * which loadContacts hides on success or failure.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        currentUserId = UserSession.getInstance().getAccountId();

        showLoading();
        loadContacts(1);

        return mRootView;
    }

    /**
     * A null intent is ignored. The delete-friend action triggers a full refresh, so the removed
     * contact disappears and the cursor is rebuilt.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null)
            return;
        if ("com.valleren.action.ACTION_DELETE_FRIEND".equals(intent.getAction())) {
            loadContacts(1);
        }
    }

    /**
     * Any of the six listed count types, or type 101, re-reads all four red points. Other types
     * change nothing shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountEvent event) {
        if (event.getType() == 1000001 || event.getType() == 1000002 || event.getType() == 2000001
                || event.getType() == 2000002 || event.getType() == 3000001 || event.getType() == 3000002) {
            refreshRedPoints();
        }

        if (event.getType() == 9000000) {
        }

        if (event.getType() != 3000002 && event.getType() == 3000001) {
        }

        if (event.getType() == 101) { //小红点刷新
            refreshRedPoints();
        }
    }

    /**
     * Type 105 re-applies the logo to the topbar through ActivityNavigator.setupTopbarLogo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainEvent event) {
        if (event != null && event.getType() == 105) {
            ActivityNavigator.setupTopbarLogo(mContext, topbar);
        }
    }

    /**
     * Cancels the notification stored under "KEY_NO_CONTENT_DETAIL_NOTIFY" each time the fragment
     * resumes, before super.onResume.
     */
    @Override
    public void onResume() {
        showNoContentTip();

        super.onResume();
    }

    private void showNoContentTip() {
        NotificationHelper helper = new NotificationHelper();
        helper.cancelNotification(mContext, "KEY_NO_CONTENT_DETAIL_NOTIFY");
    }

    /**
     * A raw BaseQuickAdapter over contacts. convert casts each data item to CloudContact, which
     * holds because only CloudContact objects are ever added to that list.
     */
    private class FriendListAdapter extends BaseQuickAdapter {

        public FriendListAdapter(int layoutResId, List<CloudContact> data) {
            super(layoutResId, data);
        }

        /**
         * Rows are recycled, so each branch below sets the text, text color, compound drawable and
         * click listener again for the bound contact. The logo opens the user's home, while a tap
         * anywhere else on the row opens the friend detail.
         */
        protected void bindItem(BaseViewHolder helper, final CloudContact contact) {
            CircularImage logo = (CircularImage) helper.getView(R.id.logo);
            ImageLoader.getInstance().displayImage(mContext, logo, UrlUtil.getImageUrl(contact.getLogo()));
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.openUserHome(mContext, contact.getAccountId());
                }
            });

            TextView tvName = (TextView) helper.getView(R.id.name);
            tvName.setText(contact.getName());

            final TextView statusTxtTv = (TextView) helper.getView(R.id.status_txt);
            final View statusTxtTvFrame = helper.getView(R.id.status_txt_frame);

            final double intimacyRate = contact.getIntimacyRate();
            int friendFlag = contact.getFriendFlag();
            final CusHeartPointPercentBar heartPointBar = (CusHeartPointPercentBar) helper.getView(R.id.heart_point_bar);
            // The rate is a fraction scaled to a whole percent and truncated. For example, 0.257
            // becomes 25.
            heartPointBar.setCurPercentInt((int) (intimacyRate * 100));
            // There are three states. friendFlag 1 opens a single chat. A rate at or above the
            // minimum, or a same-home flag of 1, shows the open lock and offers adding. Anything
            // else shows the closed lock, and a tap shows the heart-point tip dialog.
            if (friendFlag == 1) {
                statusTxtTv.setText("");
                statusTxtTv.setTextColor(mContext.getResources().getColor(R.color.blackzi));
                statusTxtTvFrame.setBackgroundResource(R.drawable.round_rect_solid_orange_ffd559);
                statusTxtTv.setCompoundDrawables(null, null, null, null);
                statusTxtTv.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ImIntents.openSingleChat(mContext, contact.getAccountId(), contact.getName());
                        Analytics.getInstance().onEvent("");
                    }
                });
            } else {
                if (intimacyRate >= CloudContact.INTIMACY_RATE_ADD_FRIEND_MIN_VALUE ||
                        contact.getSameHomeGuestFlag() == 1) { //待加好友
                    statusTxtTv.setText("");
                    statusTxtTv.setEnabled(true);
                    statusTxtTvFrame.setBackgroundResource(R.drawable.round_rect_solid_orange_ffd559);
                    statusTxtTv.setTextColor(mContext.getResources().getColor(R.color.blackzi));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_lock_on);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    statusTxtTv.setCompoundDrawables(drawable, null, null, null);
                    statusTxtTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A rate below the minimum that qualifies only through the same-home
                            // flag goes through confirmAddFriend's dialog. A rate at or above the
                            // minimum opens AddFriendActivity directly, whatever the flag is.
                            if (intimacyRate < CloudContact.INTIMACY_RATE_ADD_FRIEND_MIN_VALUE
                                    && contact.getSameHomeGuestFlag() == 1) {
                                confirmAddFriend(contact);

                                Analytics.getInstance().onEvent("clk_friend_lessThan20");
                            } else {
                                openAddFriend(contact);

                                Analytics.getInstance().onEvent("clk_friend_than20_add");
                            }
                        }
                    });
                } else {
                    statusTxtTv.setText("");
                    statusTxtTv.setTextColor(mContext.getResources().getColor(R.color.blackzi));

                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_lock_off);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    statusTxtTv.setCompoundDrawables(drawable, null, null, null);
                    statusTxtTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            heartPointBar.showFriendTipDialog();
                        }
                    });
                }
            }
            View superRoot = helper.getView(R.id.super_root);
            superRoot.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityNavigator.openFriendDetail(mContext, contact.getAccountId(), contact.getLogo(), contact.getName());
                }
            });
        }

        /**
         * Called by BaseQuickAdapter for each data row. The header row is added separately by
         * initHeaderView and never reaches bindItem.
         */
        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindItem(baseViewHolder, (CloudContact) o);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
        }
    }
}
