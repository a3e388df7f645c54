/*
 * Shows a group's members as swipeable pages, one fragment per member, with the signed-in
 * account's own page first. The members are loaded from ChatGroupManager when the activity starts
 * and again whenever an update event names this group or no group at all. The top bar's menu opens
 * a dialog that either opens a provoke log or starts a member picker, whose result pages the pager
 * to the chosen member. A group-logo event starts a camera and storage permission request, and its
 * result decides whether the photo-source dialog appears.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;

import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.BitmapUtils;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupProvokePagerAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.fragment.GroupProvokeFragment;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.CusViewPager;

import java.util.ArrayList;

public class GroupProvokeActivity extends AbsBaseFragmentActivity {

	/**
	 * Index of the pager page last reported selected; results with an unhandled request code go to
	 * this page's fragment.
	 */
	private int currentPage = 0;
	private long groupId;

	/**
	 * Member list used to build the pager adapter; the current account is kept at index 0.
	 */
	private ArrayList<GroupMember> members;
	private GroupProvokePagerAdapter pagerAdapter;
	private ZqSingletonUtil imagePicker;
	private ChatGroup group;

	private CusViewPager viewPager;
	private Topbar topbar;

	@Override
	protected void initParams(Bundle parms) {
		if (parms != null) {
			groupId = this.getIntent().getLongExtra(
					"ARG_GROUP_ID", 0);
		}
	}

	@Override
	protected void initViews(View view) {
		// initFields must run before refreshPager, because the adapter is built with the members
		// list, which is still empty here.
		topbar = (Topbar) findView(R.id.topbar);
		viewPager = (CusViewPager) findView(R.id.viewPager);

		initFields();
		refreshPager();

		setupListeners();

		topbar.setTitle("撩");
		topbar.setSectionsVisible(true, false, true);
		topbar.setupButtons(0, 0, R.drawable.top_point_menu);
		// Loading ends with a second refreshPager call, which takes the else branch and only
		// notifies the adapter.
		loadGroupMembers();
	}

	@Override
	public boolean handlePermissionResult(int requestCode,
			IPermissionEnum.PERMISSION[] deniedPermissions, boolean[] grantResults) {
		// Runs only when the base class did not handle the result; every path returns true.
		if(!super.handlePermissionResult(requestCode, deniedPermissions, grantResults)){
			boolean hasOtherBadPermission = false;
			boolean isCameraBadPermission = false;
			for(int i = 0; i < deniedPermissions.length; i++){
				IPermissionEnum.PERMISSION permission = deniedPermissions[i];
				boolean isGranted = grantResults[i];
				if(permission == IPermissionEnum.PERMISSION.CAMERA){
					isCameraBadPermission = !grantResults[i];
				}
				// A denied storage permission returns at once, so no dialog appears even if the
				// camera was granted.
				if(permission == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE){
					hasOtherBadPermission = !grantResults[i];
					if(hasOtherBadPermission){
						return true;
					}
				}
			}

			// Reached only when storage was not denied; the dialog then appears unless the camera
			// was denied.
			if(!isCameraBadPermission){
				showImageSelectDialog();
			}
			return true;
		}
		return true;
    }

	@Override
	protected int getLayoutId() {
		return R.layout.act_provoke;
	}

	private void initFields() {
		members = new ArrayList<GroupMember>();

		imagePicker = ZqSingletonUtil.getSharedInstance();

	}

	/**
	 * The first call creates and attaches the adapter; later calls only notify it, so pages follow
	 * the members list.
	 */
	private void refreshPager() {
		if (pagerAdapter == null) {
			pagerAdapter = new GroupProvokePagerAdapter(viewPager,
					getSupportFragmentManager(), groupId, members);
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private void setupListeners() {

		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				showProvokeDialog();
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				currentPage = pos;
				GroupProvokeFragment fr = pagerAdapter
						.getFragment(currentPage);
				if (fr instanceof MemberIdReceiver) {// 通知fragment, 人群有变化
					fr.refreshOnMemberChange(members.get(pos).getId());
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

	private void loadGroupMembers() {
		// If the group is missing or has no members, a toast is shown and the activity finishes.
		group = ChatGroupManager.getInstance().getGroupAndRefresh(
				BaseApplication.getInstance().getAccountId(), groupId, 0, false,
				null);
		if (group == null) {
			LogToast.showToast3(mActivity, "该群不存在");
			finish();
		} else if (group.getMembers().size() == 0) {
			LogToast.showToast3(mActivity, "该群不存在");
			finish();
		} else {
			this.members.clear();
			for (GroupMember member : group.getMembers()) {
				// Moves the signed-in account to the front, e.g. members [A, Me, B] become [Me, A,
				// B].
				if (member.getId() == BaseApplication.getInstance()
						.getAccountId()) {
					members.add(0, member);
				} else {
					members.add(member);
				}
			}
			refreshPager();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Result of the member picker started from the provoke dialog with request code 1010;
			// it pages, without animation, to the page whose member id matches the picked one.
			case 1010:
				GroupMember gm = (GroupMember) data
						.getSerializableExtra("RETURN_KEY_ITEM");
				for (int i = 0; i < members.size(); i++) {
					if (members.get(i).getId() == gm.getId()) {
						try {
							viewPager.setCurrentItem(i, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
				}

				break;
			default:
				// Any other request code is passed to the fragment on the currently selected page.
				pagerAdapter.getFragment(currentPage).onActivityResult(
						requestCode, resultCode, data);
				break;
			}
		}

	}

	public interface MemberIdReceiver {

	}

	private void showImageSelectDialog(){

		String[] items = getResources().getStringArray(R.array.image_select);
		ListDialog dg = new ListDialog(mActivity, items);
		dg.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter parent, int position) {
				switch(position){
					case 0:
						// Position 0 of the image_select array takes a photo; position 1 opens the
						// media picker.
						imagePicker.takePhoto(mActivity);
						break;
					case 1:
						imagePicker.openMediaWithPermission(mActivity, false);
						break;
				}
			}
		});
		dg.showDialog();
	}

	private void showProvokeDialog() {

		String[] items = getResources().getStringArray(R.array.provoke_select);
		ListDialog dg = new ListDialog(mActivity, items);
		dg.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter parent, int position) {
				switch(position){
					case 0:
						// Positions 0 and 1 open the provoke log with type 1 or 2; position 2
						// starts the single-member picker answered in onActivityResult.
						ActivityNavigator.startProvokerLog(mActivity, groupId, 1);
						break;
					case 1:
						ActivityNavigator.startProvokerLog(mActivity, groupId, 2);
						break;
					case 2:
						BitmapUtils.startSelectGroupMember(mActivity, groupId, null, "选择对象", true, 1010);
						break;
				}
			}
		});
		dg.showDialog();

	}

	@Override
	public void onEventMainThread(Intent result) {
		if (result != null) {
			String action = result.getAction();
			if ("com.valleren.help.action.update.group.info".equals(action)) {
				long gid = result.getLongExtra(
						"groupId", 0);
				// A group id of 0 reloads for any group; otherwise only an event for this group
				// reloads.
				if (gid == 0 || (group != null && gid == group.getId())) {
					loadGroupMembers();
				}
			} else if ("com.valleren.zq.ACTION_UPDATE_GROUP_LOGO".equals(action)) {//选择拍照还是 相册
				//首先检查权限
				requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.CAMERA, IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		mEventBus.register(this);
	}

	@Override
	public void onRelease() {
		mEventBus.unregister(this);
	}
}
