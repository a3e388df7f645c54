/*
 * Lets the user change settings for one contact, who is passed in the intent, through a list of
 * GroupSetItem rows and a report button. Each toggle row sends a GroupApi request and flips its
 * checked state only after the server confirms. It then copies the new state into the contact's
 * flag and posts the result. The report button opens a dialog of fixed reasons. initViews runs
 * findViews before initData, because initData needs the views and the contact before it builds the
 * list.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Per-contact settings screen: four server-backed toggles and a report dialog. Every change is
 * broadcast on the event bus as an Intent with the action "com.valleren.action_other_person_setting".
 */
public class GroupPersonalMoreAct extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {
	private Topbar topbar;
	private ListView listView;

	private Button reportButton;
	

	/**
	 * The chosen reason text itself is sent to the server, indexed by the dialog position.
	 */
	private String[] reportReasons = new String[] { "垃圾营销", "有害信息", "违法信息",
			"淫秽色情", "人身攻击我", "身份不实" };
	

	private CloudContact contact;

	private GroupSetItemAdapter adapter;
	private ArrayList<GroupSetItem> items = new ArrayList<GroupSetItem>();
	/**
	 * These rows are kept in fields so their callbacks can read and flip their own checked state.
	 */
	private GroupSetItem muteMessageItem, muteFollowItem,
			followItem, unfollowItem;

	private void findViews() {
		topbar = (Topbar) findView(R.id.topbar);
		listView = (ListView) findView(R.id.more_list);
		reportButton = (Button) findView(R.id.bt_report);
	}

	private void initData() {
		contact = (CloudContact) getIntent()
				.getSerializableExtra("showContact");
		topbar.setTitleFlags(true, false, false);
		topbar.setTitle("设置");
		listView.setOnItemClickListener(this);
		buildSettings();

		reportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showReportDialog();
			}
		});
	}

	/**
	 * Rows are added in this order: 0 boolean-constructed, 1 follow, 2 boolean-constructed, 3
	 * unfollow, 4 follow-mute, 5 message-mute, 6 boolean-constructed; ListView positions map
	 * straight onto these indexes.
	 */
	private void buildSettings() {
		GroupSetItem item = new GroupSetItem(true);
		items.add(item);
		// 特别关注
		followItem = new GroupSetItem("特别关注", new GroupSetItem.ActionListener() {
			@Override
			public void onAction() {

				showLoadingView();
				GroupApi.setOftenFollow(contact.getId(),
						!followItem.isChecked(), new RoomApi.ResponseCallback() {

							@Override
							public void onSuccess(Object tag, JSONObject result) {
								hideLoadingView();
								followItem
										.setChecked(!followItem.isChecked());
								adapter.notifyDataSetChanged();
								if (followItem.isChecked()) {
									showToast("打开特别关注了哦~");
								} else {
									showToast("关闭特别关注了哦~");
								}
								// The flag follows the new state: checked gives 1, unchecked gives
								// 0.
								contact.setOftenFlag(!followItem.isChecked() ? 0
										: 1);
								GroupApplication.getInstance().initVolley();
								Intent intent = new Intent();
								intent.putExtra("oftenContact",
										contact.getOftenFlag());
								intent.setAction("com.valleren.action_other_person_setting");
								eventBus.post(intent);
							}

							@Override
							public void onFailure(Object tag, String error) {
								hideLoadingView();
								showToast(error);

							}
						});
			}
		});
		followItem.setType(1);
		// Any non-zero stored flag starts the row checked.
		followItem.setChecked(contact.getOftenFlag()!=0);
		items.add(followItem);

		GroupSetItem item2 = new GroupSetItem(true);
		items.add(item2);

		// 不让他追踪我
		unfollowItem = new GroupSetItem("禁止他追踪我的动态",
				new GroupSetItem.ActionListener() {
					@Override
					public void onAction() {

						showLoadingView();
						GroupApi.setUnfollow(contact.getId(), !unfollowItem.isChecked(), new RoomApi.ResponseCallback() {
									
									@Override
									public void onSuccess(Object tag, JSONObject result) {
										hideLoadingView();
										unfollowItem.setChecked(!unfollowItem.isChecked());
										adapter.notifyDataSetChanged();
										if (unfollowItem.isChecked()) {
											showToast("打开禁止追踪了哦~");
										} else {
											showToast("关闭禁止追踪了哦~");
										}
										contact.setUnfollowFlag(!unfollowItem.isChecked()?0:1);
										Intent intent = new Intent();
										intent.putExtra("unfollow", contact.getUnfollowFlag());
										intent.setAction("com.valleren.action_other_person_setting");
										eventBus.post(intent);
									}
									
									@Override
									public void onFailure(Object tag, String error) {
										hideLoadingView();
										showToast(error);
									}
								});
					}
				});
		unfollowItem.setType(1);
		unfollowItem.setChecked(contact.getUnfollowFlag()!=0);
		items.add(unfollowItem);

		// 他的关注消息免打扰
		muteFollowItem = new GroupSetItem("他的关注消息免打扰",
				new GroupSetItem.ActionListener() {
					
					@Override
					public void onAction() {
						
						showLoadingView();
						// Sends 0 when the row is checked and 1 when it is not; for example, an
						// unchecked row sends 1, becomes checked on success, and sets
						// followMsgDisturbFlag to 1.
						GroupApi.setFollowMsgDisturb(contact.getId(), muteFollowItem.isChecked()?0:1, new RoomApi.ResponseCallback() {

							@Override
							public void onSuccess(Object tag, JSONObject result) {
								hideLoadingView();
								muteFollowItem.setChecked(!muteFollowItem.isChecked());
								adapter.notifyDataSetChanged();
								if (muteFollowItem.isChecked()) {
									showToast("打开他的关注消息免打扰了哦~");
								} else {
									showToast("关闭他的关注消息免打扰了哦~");
								}
								contact.setFollowMsgDisturbFlag(!muteFollowItem.isChecked()?0:1);
								Intent intent = new Intent();
								intent.putExtra("followMsgDisturbFlag", contact.getFollowMsgDisturbFlag());
								intent.setAction("com.valleren.action_other_person_setting");
								eventBus.post(intent);
							}
							
							@Override
							public void onFailure(Object tag, String error) {
								hideLoadingView();
								showToast(error);
							}
						});
					}
				});
		muteFollowItem.setType(1);
		muteFollowItem.setChecked(contact.getFollowMsgDisturbFlag()!=0);
		items.add(muteFollowItem);

		// 他的私信消息免打扰
		muteMessageItem = new GroupSetItem("他的私信消息免打扰",
				new GroupSetItem.ActionListener() {
					// 屏蔽信息功能！！！
					@Override
					public void onAction() {

						showLoadingView();
						GroupApi.setDisturb(contact.getId(),
							muteMessageItem.isChecked() ? -1 :1, new RoomApi.ResponseCallback() {

							@Override
							public void onSuccess(Object tag, JSONObject result) {
								hideLoadingView();
								muteMessageItem.setChecked(!muteMessageItem.isChecked());
								adapter.notifyDataSetChanged();
								if (muteMessageItem.isChecked()) {
									showToast("打开他的私信消息免打扰了哦~");
								} else {
									showToast("关闭他的私信消息免打扰了哦~");
								}
								contact.setDisturbFlag(!muteMessageItem.isChecked()?0:1);
								Intent intent = new Intent();
								intent.putExtra("disturbFlag", contact.getDisturbFlag());
								intent.setAction("com.valleren.action_other_person_setting");
								eventBus.post(intent);
							}

							@Override
							public void onFailure(Object tag, String error) {
								hideLoadingView();
								showToast(error);
							}
						});
					}
				});
		muteMessageItem.setType(1);
		muteMessageItem.setChecked(contact.getDisturbFlag()!=0);
		items.add(muteMessageItem);

		GroupSetItem item3 = new GroupSetItem(true);
		items.add(item3);

		// The adapter is built after all rows exist, and each toggle callback calls
		// notifyDataSetChanged after its flip.
		adapter = new GroupSetItemAdapter(this, items);
		listView.setAdapter(adapter);
	}

	private void showReportDialog() {
		ListDialog dialog = new ListDialog(activity, reportReasons, false);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter parent, int position) {
				// showWaiting is paired with dismissLoadingDialog on both the success and the
				// failure path.
				showWaiting();
				GroupApi.reportUser(contact.getId(),
						reportReasons[position], new RoomApi.ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject result) {
								dismissLoadingDialog();
								showToast("举报成功");
							}

							@Override
							public void onFailure(Object tag, String error) {
								dismissLoadingDialog();
								showToast(error);
							}
						});
			}
		});
		dialog.show();
	}

	@Override
	protected void initViews(View container) {
		findViews();
		initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_personal_more;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Runs the tapped row's listener only if that row has one.
		if (position >= 0 && position <= items.size()) {
			if (items.get(position).listener != null) {
				items.get(position).listener.onAction();
			}
		}
	}

}
