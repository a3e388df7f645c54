/*
 * Shows the guest members of one virtual home in a pull-to-refresh list and lets the viewer act on
 * them according to the viewer's own title in that home. The home arrives as a serialized extra in
 * initParams. initViews then configures the top bar, builds the adapter through showMembers and
 * starts the first loadMembers call. Each load parses the server JSON into memberList, sorts it
 * and hands it to the adapter, while follow and unfollow calls change one member's flag locally
 * and redraw. A successful removal or role change posts an intent on the event bus, which this
 * activity itself receives in order to reload page 1 after a delay.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeGuestAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明:成员列表
 */
public class QJInfoGuestMemberAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener{

    //ui
    private Topbar topbar;
    /**
     * Pull-to-refresh wrapper whose reported item positions include header rows, which onItemClick
     * subtracts before indexing memberList.
     */
    private PullToRefreshListView listView;
    private RelativeLayout emptyTip;
    /**
     * Created lazily by the first showTopMenu call and reused afterwards, with a fresh content
     * view set on each call.
     */
    private PopupWindow menuPopup;//顶部右侧菜单
    //data
    private VirtualHomeInfo homeInfo;
    /**
     * Null until the first showMembers call, which initViews makes before attaching the action
     * listener.
     */
    private VirtualHomeGuestAdapter memberAdapter;//成员适配器
    /**
     * Both values are sent to getHomeGuestList. A pageIndex above 1 makes loadMembers append the
     * page, while 1 replaces the whole list; the refresh paths shown here only ever set it back to
     * 1.
     */
    private int pageIndex = 1 , pageSize = 101;
    /**
     * Replaced by a new list object on page-1 loads, so the adapter must be handed it again
     * through showMembers; every position used by the click handlers refers to this sorted order.
     */
    private ArrayList<VirtualHomeMember> memberList = new ArrayList<>();

    /**
     * 加载界面
     */
    private void showMembers() {
        // Sorting in place before setItems keeps the adapter rows and the position-based handlers
        // in the same order.
        sortMembers(memberList);//排序
        // The first call creates the adapter and attaches it to the list, and later calls reuse
        // it. Both branches pass the viewer's title as the member type and re-pass memberList,
        // because loadMembers may have swapped in a new list object.
        if (null == memberAdapter) {
            memberAdapter = new VirtualHomeGuestAdapter(activity);
            memberAdapter.setMemberType(homeInfo.getHomePerson().getTitle());
            memberAdapter.setItems(memberList);
            listView.setAdapter(memberAdapter);
            memberAdapter.notifyDataSetChanged();
        } else {
            memberAdapter.setMemberType(homeInfo.getHomePerson().getTitle());
            memberAdapter.setItems(memberList);
            memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击列表
     */
    private void onMemberClick(int position){
        // Only a viewer whose title is "1" gets a reaction: a member titled "3" opens the action
        // menu, any other member shows a toast, and viewers with other titles get nothing.
        if (position >= 0 && position	<= memberList.size()) {
            final VirtualHomeMember member = memberList.get(position);
            if (homeInfo.getHomePerson().getTitle().equals("1")){//管理员
                if (member.getTitle().equals("3")){
                    showMemberMenu(member);
                }else{
                    showToast("TA不该在这里");
                }
            }
        }
    }

    /**
     * 更新列表操作菜单 对成员操作
     */
    private void showMemberMenu(final VirtualHomeMember member) {
        // Dialog positions map by index to the switch below. 0 opens the editor with request code
        // 1001, which onActivityResult matches. 1 calls removeMember, which uses the deleteGuest
        // endpoint. 2 calls updateMemberRole with mode 0, which uses the deletePerson endpoint.
        String[] items = new String[]{"编辑介绍", "取消圈董","移出圈子"};
        ListDialog listDialog = new ListDialog(activity, items);
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int position) {

                switch (position) {
                    case 0://编辑介绍
                        ActivityNavigator.startEditManager(activity, homeInfo.getId(), member, 1001);
                        break;
                    case 1://取消圈董
                        removeMember(member);
                        break;
                    case 2://移出圈子
                        updateMemberRole(member, 0);
                        break;
                }

            }
        });
        listDialog.show();
    }

    /**
     * 更新角色
     */
    private void updateMemberRole(final VirtualHomeMember member, final int delModel) {
        showLoadingView();
        // Sends the home id, the member's account id as a string and delModel. A response with ok
        // true posts the member-update intent, which onEventMainThread turns into a reload. A
        // response with ok false shows the server's msg, and unparsable content or a transport
        // failure shows a generic network toast.
        HomeApi.deletePerson(homeInfo.getId(), member.getProfileSimple().getAccountId() + "", delModel, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String content) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject json = new JSONObject(content);
                    boolean ok = json.optBoolean("ok");
                    String msg = json.optString("msg");
                    if (ok) {
                        Intent intent = new Intent("com.valleren.action.updata.qc_member");
                        eventBus.post(intent);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }
        });
    }

    /**
     * 对成员排序
     */
    private void sortMembers(List<VirtualHomeMember> members) {
        if (null != members && members.size() > 0) {
            // Orders members by praise count, highest first, and breaks ties by sent-IM count,
            // highest first. Praise 5 against 3 returns -1, so the first stays ahead. Praise 4 and
            // 4 with IM counts 2 and 7 returns 1, so the second moves ahead. Equal on both returns
            // 0, and since Collections.sort is stable, such members keep their received order.
            Collections.sort(members, new Comparator() {
                private int compareMembers(VirtualHomeMember o1, VirtualHomeMember o2) {
                    int val = 1;
                    long num1 = o1.getBePraiseCount();
                    long num2 = o2.getBePraiseCount();
                    if (num1 < num2) {
                        val = 1;
                    } else if (num1 > num2) {
                        val = -1;
                    } else {
                        num1 = o1.getSendImCount();
                        num2 = o2.getSendImCount();
                        if (num1 < num2) {
                            val = 1;
                        } else if (num1 > num2) {
                            val = -1;
                        } else {
                            val = 0;
                        }
                    }
                    return val;
                }

                @Override
                public int compare(Object o, Object t1) {
                    return compareMembers((VirtualHomeMember) o, (VirtualHomeMember) t1);
                }
            });
        }
    }

    /**
     * 加载成员
     */
    private void loadMembers() {
        // Both callbacks leave the UI in the same state: loading views hidden, empty tip
        // recomputed and pull-to-refresh header closed, so a failed refresh does not leave the
        // spinner running.
        HomeApi.getHomeGuestList(homeInfo.getId(), pageIndex, pageSize, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String content) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                // Null means the body could not be parsed, and then the current list is kept as it
                // is. An empty result, from ok false or no rows, clears the list when loading page
                // 1.
                ArrayList<VirtualHomeMember> parsed = parseMembers(content);
                if (parsed != null) {
                    if (pageIndex > 1) {
                        memberList.addAll(parsed);
                    } else {
                        memberList = parsed;
                    }
                }
                // showMembers runs before updateEmptyView, so the sorted list is already in the
                // adapter when the empty tip is decided.
                showMembers();
                updateEmptyView();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                // On failure memberList is left as it was, so the empty tip reflects the
                // previously loaded members.
                updateEmptyView();
                showToast(getString(R.string.net_error));
                listView.onRefreshComplete();
            }
        });
    }

    private void followMember(final VirtualHomeMember member){
        showLoadingView();
        GroupApi.followPerson(member.getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                // The flag is changed only on the local object, with no reload from the server;
                // showMembers then re-sorts and redraws. A failure shows the callback's message
                // and leaves the flag unchanged.
                member.setFollowFlag(1);
                showMembers();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                LogToast.showToast(activity, msg);
            }
        });
    }

    /**
     * 解析成员
     */
    private ArrayList<VirtualHomeMember> parseMembers(String content) {
        // Returns a filled list when ok is true and data.list has rows. Returns an empty list when
        // ok is false, after toasting msg, or when the array is missing or empty. Returns null
        // when any exception is thrown, for example a non-JSON body or a missing data object,
        // whose optJSONArray call then fails.
        ArrayList<VirtualHomeMember> members = new ArrayList<>();
        try {
            JSONObject datas = new JSONObject(content);
            //是否成功
            boolean ok = datas.optBoolean("ok");
            String msg = datas.optString("msg");
            if (ok) {
                JSONObject data = datas.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                if (null != list && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        // An exception from homePersonJson on any one row discards the whole page,
                        // not just that row.
                        members.add(VirtualHomeMember.homePersonJson(item));
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            members = null;
        }
        return members;
    }

    /**
     * 更新圈子空界面
     */
    private void updateEmptyView() {
        // An empty or null list shows the tip, and a list with at least one member hides it.
        if (null != memberList && memberList.size() > 0) {
            emptyTip.setVisibility(View.GONE);
        } else {
            emptyTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of followMember that sets the local flag to 0 on success and redraws;
     * onAttentionClick chooses between the two from the current flag.
     */
    private void unfollowMember(final VirtualHomeMember member){
        showLoadingView();
        GroupApi.unfollowPerson(member.getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                member.setFollowFlag(0);
                showMembers();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissLoadingDialogIfShown();
                hideLoadingView();
                LogToast.showToast(activity, msg);
            }
        });
    }

    /**
     * 顶部右侧菜单
     */
    private void showTopMenu() {
        // The content view and its two click handlers are rebuilt on every call while the popup is
        // reused, and each handler dismisses the popup after starting its screen.
        View menuView = View.inflate(activity, R.layout.qj_info_guest_menu_popup_window, null);
        TextView tvApproval = (TextView) menuView.findViewById(R.id.tv_approval);
        TextView tvInvent = (TextView) menuView.findViewById(R.id.tv_invent);
        tvApproval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same homeInfo as an extra, under the key that initParams also reads.
                Intent intent = new Intent(activity, QCInfoMemberApplyListAct.class);
                intent.putExtra("homeInfo", homeInfo);
                SystemSettingsJumper.startActivityWithContext(activity, intent);
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
            }
        });
        tvInvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityNavigator.startInvitelManager(activity,-1L,homeInfo.getId(),1,1);
                if (menuPopup != null) {
                    menuPopup.dismiss();
                }
            }
        });
        // 创建菜单
        if (menuPopup == null) {
            // The popup settings are applied only once, at creation, and persist across later
            // showTopMenu calls.
            menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 点击其他地方消失
            menuPopup.setFocusable(true);
            menuPopup.setTouchable(true);
            menuPopup.setOutsideTouchable(true);
            // 设置背景透明
            menuPopup.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.transparent)));
            menuPopup.setAnimationStyle(R.style.alpha_in_menu_animstyle);
            menuPopup.update();
        }
        menuPopup.setContentView(menuView);
        // Anchored under the top bar's side layout 4, the same slot that initViews fills with the
        // menu icon or the invite text.
        menuPopup.showAsDropDown(topbar.getSideLayout(4), 0, 0);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * 取消圈董
     */
    private void removeMember(VirtualHomeMember member) {
        showLoadingView();
        // Same response handling as updateMemberRole, but calls deleteGuest with the home id and
        // the member's account id and no mode argument; success likewise triggers a delayed reload
        // through the event bus.
        HomeApi.deleteGuest(homeInfo.getId(), member.getProfileSimple().getAccountId() + "", new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String content) {
                dismissLoadingDialogIfShown();
                try {
                    JSONObject json = new JSONObject(content);
                    boolean ok = json.optBoolean("ok");
                    String msg = json.optString("msg");
                    if (ok) {
                        Intent intent = new Intent("com.valleren.action.updata.qc_member");
                        eventBus.post(intent);
                    } else {
                        showToast(msg);
                    }
                } catch (Exception e) {
                    showToast("网络异常");
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("网络异常");
            }
        });
    }

    //==============================================================================================
    //					父类方法
    //==============================================================================================

    @Override
    protected void initParams(Bundle params) {
        if (null != params) {
            // homeInfo is this screen's only input, and later calls read its id and the viewer's
            // homePerson title and status.
            homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
        }
        // A missing extra only produces a toast here, and initialisation continues.
        if (null == homeInfo) {
            showToast("参数异常");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        emptyTip = (RelativeLayout) findView(R.id.rl_tip);
        listView = (PullToRefreshListView) findView(R.id.list);
        topbar.setVisibility(View.VISIBLE);
        topbar.setTitle("圈董");
        // The top bar depends on the viewer. A homePerson status other than 1 hides the side
        // sections, title "1" shows a menu icon in slot 4, title "3" shows an invite text in slot
        // 4, and any other title also hides the sections.
        if (homeInfo.getHomePerson().getStatus() != 1) {
            topbar.setTexts("", "", "");
            topbar.setSectionsVisible(true,false,false);
        }else if (homeInfo.getHomePerson().getTitle().equals("1")){//管理员
            topbar.setIconRes(R.drawable.top_point_menu, 4);
        }else if (homeInfo.getHomePerson().getTitle().equals("3")){
            topbar.setRightText("邀请", 4);
        }else{
            topbar.setTexts("", "", "");
            topbar.setSectionsVisible(true,false,false);
        }
        // The title-dependent actions are handled in onLeftClick. Title "1" re-applies the menu
        // icon and opens the popup, and title "3" opens the invite screen with the same arguments
        // as the popup's invite entry. onRightClick closes the activity.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View view) {
                if (homeInfo.getHomePerson().getTitle().equals("1")) {
                    topbar.setIconRes(R.drawable.top_point_menu, 4);
                    showTopMenu();
                }else if (homeInfo.getHomePerson().getTitle().equals("3")) {
                    ActivityNavigator.startInvitelManager(activity, -1L, homeInfo.getId(), 1, 1);
                }
            }

            @Override
            public void onRightClick(View view) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View view) {

            }
        });
        // Must run before setActionListener below, because this first call is what creates
        // memberAdapter; memberList is still empty at this point.
        showMembers();
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1, so the loaded page replaces the list
                // instead of being appended.
                pageIndex = 1;
                loadMembers();
            }
        });
        memberAdapter.setActionListener(new VirtualHomeGuestAdapter.OnGuestActionListener() {
            @Override
            public void onMenuClick(int position) {
                onMemberClick(position);
            }

            @Override
            public void onAttentionClick(int position) {
                // Toggles follow state: a flag of 1 unfollows, and any other value follows.
                if (position >= 0 && position <= memberList.size()) {
                    final VirtualHomeMember member = memberList.get(position);
                    if (member.getFollowFlag() == 1){
                        unfollowMember(member);
                    }else{
                        followMember(member);
                    }
                }
            }
        });
        // Initial load, whose callback hides this loading view and closes the refresh header.
        showLoadingView();
        loadMembers();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_qc_info_member_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen started from showMemberMenu uses request code 1001. A result that
        // is not OK, or that has no data, leaves the list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1001:

                    if (data != null) {
                        VirtualHomeMember member = (VirtualHomeMember) data.getSerializableExtra("homeMember");
                        if (memberList != null && memberList.size() > 0) {
                            for (int i = 0; i < memberList.size(); i++) {
                                // Matches on profile id and puts the returned member at the same
                                // index. The showMembers call that follows then re-sorts the
                                // list.
                                if (memberList.get(i).getProfileSimple().getId() == member.getProfileSimple().getId()){
                                    memberList.remove(i);
                                    memberList.add(i,member);
                                    break;
                                }
                            }
                        }

                        // Re-sorts and redraws even when no member matched.
                        showMembers();
                    }

                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
       // Handles the update intent that removeMember and updateMemberRole post on success. The
       // reload waits 1000 ms and resets to page 1, so the whole list is replaced.
       if (intent != null && intent.getAction() == "com.valleren.action.updata.qc_member"){
           new Handler().postDelayed(new Runnable() {
               @Override
               public void run() {
                   pageIndex = 1;
                   loadMembers();
               }
           }, 1000);
       }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // Subtracts the list's header views, such as the pull-to-refresh header, to turn the
            // list position into an index into memberList.
            int index = position - listView.getRefreshableView().getHeaderViewsCount();
            if (index >= 0 && index <= memberList.size()) {
                // Opens the profile with the member's profile id and the member's own home id; any
                // exception from the lookup is caught and printed.
                ActivityNavigator.startPersonInfoForHome(activity,memberList.get(index).getProfileSimple().getId(),memberList.get(index).getHomeId());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with unregister in onRelease. While registered, onEventMainThread receives the
        // intents this activity posts itself.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
