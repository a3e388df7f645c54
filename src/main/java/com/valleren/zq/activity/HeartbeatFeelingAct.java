/*
 * Shows heartbeat pages for the members of one chat group in a pager, with the logged-in account's
 * member placed first, and a menu that opens heartbeat records or a member picker. initViews
 * creates the member list, top bar, pager adapter and page listener, then loadMembers fills the
 * list from ChatGroupManager and refreshes the pager. The members list, pagerAdapter and
 * currentPage are shared by the page listener, the result handler and the event handler. A member
 * chosen in the picker moves the pager to that member's index, other activity results go to the
 * fragment on the current page, and group-update events reload the members.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.BitmapUtils;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupHeartbeatPagerAdapter;
import com.valleren.zq.fragment.HeartbeatFeelingFragment;
import com.valleren.zq.view.CusViewPager;

import java.util.ArrayList;

/**
 * Overrides the AbsBaseFragmentActivity hooks initParams, initViews, initWidgetsAfter and
 * onRelease. Positions 0 to 2 of menuItems map to the three branches of onMenuSelected.
 */
public class HeartbeatFeelingAct extends AbsBaseFragmentActivity {
    /**
     * 群
     */
    private ChatGroup chatGroup;

    /**
     * 群成员
     */
    private ArrayList<GroupMember> members;
    /**
     * Page indices of this pager are used as indices into members by the page listener and by
     * onActivityResult, so page order and list order must stay the same.
     */
    private CusViewPager viewPager;
    /**
     * 头部
     */
    private Topbar topbar;
    /**
     * 群id
     */
    private long roomId;
    /**
     * 账户id
     */
    private long accountId;
    /**
     * 联系人对象
     */
    private CloudContact contact;
    /**
     * 页面适配器
     */
    private GroupHeartbeatPagerAdapter pagerAdapter;
    /**
     * 菜单
     */
    private ListDialog popupMenu;
    /**
     * 菜单项目数据
     */
    private static String[] menuItems = {"我的心跳", "对我的心跳", "成员"};

    /**
     * 当前显示的页面选项卡
     */
    private int currentPage = 0;

    /**
     * 重写这个方法，完成初始化
     */
    @Override
    protected void initViews(View contentView) {

        topbar = (Topbar) findView(R.id.topbar);
        viewPager = (CusViewPager) findView(R.id.viewPager);
        // initMembers creates the members list before updatePagerAdapter passes it to the
        // adapter; loadMembers then refills that same list and refreshes the pager.
        initMembers();
        // isCurrentUser, called inside initTopbar, reads accountId, so whether the top bar's third
        // section shows depends on accountId already being set.
        initTopbar();
        updatePagerAdapter();
        // The listener reads pagerAdapter and members, so it is bound only after both are set up
        // by the calls above.
        bindPageListener();
        loadMembers();
    }

    /**
     * 更新控件的适配器
     */
    private void updatePagerAdapter() {
        // The adapter is built once from viewPager, the fragment manager, roomId and members.
        // Every later call only notifies it, after loadMembers has changed members.
        if (pagerAdapter == null) {
            pagerAdapter = new GroupHeartbeatPagerAdapter(viewPager, getSupportFragmentManager(), roomId,
                    members);
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 初始化工具栏的显示
     */
    private void initTopbar() {

        topbar.setTitle("心跳的感觉");
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        // The third flag is true only when accountId is the logged-in account, so that section
        // shows only on the user's own page.
        topbar.setSectionsVisible(true, false, isCurrentUser());

        // A right click closes the activity, a left click opens the menu, and onRight2Click does
        // nothing.
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View btn) {
                mActivity.finish();
            }


            @Override
            public void onLeftClick(View btn) {
                showMenu();

            }

            @Override
            public void onRight2Click(View btn) {

            }
        });
    }

    /**
     * 显示菜单
     */
    private void showMenu() {

        // A new ListDialog replaces popupMenu on every call, and the tapped position goes straight
        // to onMenuSelected.
        popupMenu = new ListDialog(mActivity, menuItems);
        popupMenu.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int position) {
                onMenuSelected(position);
            }
        });
        popupMenu.show();
    }

    /**
     * 菜单被选择
     *
     * @param index
     */
    private void onMenuSelected(int index) {
        // Indexes 0 and 1 both open HeartbeatRecordAct with the same roomId and contact and differ
        // only in dotype, 2 or 1. Index 2 opens the member picker with request code 1000, which
        // onActivityResult handles.
        if (index == 0) {
            // 显示个人纪录
            Intent intent = new Intent(mActivity, HeartbeatRecordAct.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("contact", contact);
            intent.putExtra("dotype", 2);
            mActivity.startActivity(intent);
        } else if (index == 1) {
            // 显示所有纪录
            Intent intent = new Intent(mActivity, HeartbeatRecordAct.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("contact", contact);
            intent.putExtra("dotype", 1);
            mActivity.startActivity(intent);
        } else if (index == 2) {
            // 群成员
            BitmapUtils.selectMembers(mActivity, roomId, null,
                    "群成员", true, 1000);
        }
    }

    /**
     * 是否是当前用户的页面
     */
    private boolean isCurrentUser() {
        return BaseApplication.getInstance().getAccountId() == accountId;
    }

    /**
     * 设置viewpager的监听
     */
    private  void bindPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The index is kept so that onActivityResult can send results that are not 1000 to
                // the fragment now on screen.
                currentPage = index;
                HeartbeatFeelingFragment fragment = pagerAdapter.getFragment(currentPage);
                // Only fragments that implement MemberSelectListener are told the id of the member
                // at the selected index.
                if (fragment instanceof MemberSelectListener) {
                    ((MemberSelectListener) fragment).selectMember(members.get(index).getId());
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 加载成员
     */
    private void loadMembers() {
        // Fetches the group for the logged-in account and roomId. A null group and a group with no
        // members both show "该群不存在" and finish the activity.
        chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), roomId, 0,
                false, null);
        if (chatGroup != null) {
            if (chatGroup.getMembers().size() == 0) {
                LogToast.showToast3(mActivity, "该群不存在");
                finish();
            } else {
                // Clearing first keeps a repeat load from onEventMainThread from duplicating
                // members.
                members.clear();
                // 排序（自己显示在前方）
                for (GroupMember groupMember : chatGroup.getMembers()) {
                    // Other members are appended in their original order, and the logged-in
                    // account's member is inserted at index 0. For example, [A, Me, B] becomes
                    // [A], then [Me, A], then [Me, A, B].
                    if (groupMember.getId() != BaseApplication.getInstance().getAccountId()) {
                        members.add(groupMember);
                    } else {
                        members.add(0, groupMember);
                    }
                }
                updatePagerAdapter();
            }
        } else {
            LogToast.showToast3(mActivity, "该群不存在");
            finish();
        }
    }

    /**
     * 重写这个方法，完成对参数的初始化
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            roomId = getIntent().getLongExtra("roomId", 0);
            contact = (CloudContact) getIntent().getSerializableExtra("contact");
            // A passed contact wins, and its account id is used. Otherwise the "accountId" extra
            // is used, which defaults to 0.
            if (contact == null) {
                accountId = getIntent().getLongExtra("accountId", 0);
            } else {
                accountId = contact.getAccountId();
            }
        }
        // An accountId of zero or less shows "无效的联系人" and finishes the activity.
        if (accountId <= 0) {
            LogToast.showToast(mActivity, "无效的联系人");
            finish();
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with the unregister in onRelease, so keep the two together.
        mEventBus.register(this);
    }

    @Override
    public void onRelease() {
        mEventBus.unregister(this);
    }

    /**
     * 初始化成员列表
     */
    private void initMembers() {
        // loadMembers clears and refills this same object rather than replacing it.
        members = new ArrayList<GroupMember>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 1000 is the request code passed to BitmapUtils.selectMembers in onMenuSelected.
            // Any other code is forwarded to the fragment at currentPage.
            switch (requestCode) {
                case 1000:
                    if (RESULT_OK == resultCode) {
                        // The picked member is matched against members by id, not by object. The
                        // pager jumps without animation to the first match, and nothing happens if
                        // no member matches.
                        GroupMember someone = (GroupMember) data.getSerializableExtra("RETURN_KEY_ITEM");
                        for (int i = 0; i < members.size(); i++) {
                            if (members.get(i).getId() == someone.getId()) {
                                try {
                                    // An exception from setCurrentItem is caught and printed, so a
                                    // failed jump does not end result handling.
                                    viewPager.setCurrentItem(i, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                    break;

                default:
                    pagerAdapter.getFragment(currentPage).onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // A group update whose groupId is 0 or equals this group's id reloads the members.
            // Updates for other groups are ignored.
            if ("com.valleren.help.action.update.group.info".equals(action)) {
                long groupId = intent.getLongExtra("groupId", 0);
                if (groupId == 0 || groupId == chatGroup.getId()) {
                    loadMembers();
                }
            } else if ("com.valleren.zq.ACTION_UPDATE_GROUP_LOGO".equals(action)) {
                // The logo-update action asks for camera and external storage permissions through
                // the base activity.
                requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA,
                        IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
            }
        }
    }

    /**
     * Implemented by pager fragments that need the account id of the member on a newly selected
     * page; bindPageListener calls it.
     */
    public interface MemberSelectListener {

        public void selectMember(long accountId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_provoke;
    }

}
