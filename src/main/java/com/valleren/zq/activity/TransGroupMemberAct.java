/*
 * Reuses the group member list to hand group ownership to another member. Tapping a member looks
 * up their name in chatGroup, asks for confirmation, then calls RoomApi.changeCreater and closes
 * on success. initData also installs a transfer-specific empty-list view.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.BaseContact;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.R;

import org.json.JSONObject;

public class TransGroupMemberAct extends GroupMemberListAct {
	private void showSortDialog() {
		// Only inflates the transfer layout and sets it as the list's empty view.
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_empty_view_for_trans_group, null);
		setListEmptyView(view);
	}

	private void describeElapsed(long accountId) {
		showWaiting();
		// The waiting dialog is dismissed in both callbacks. A failure toasts the error text
		// returned by the callback.
		RoomApi.changeCreater(groupId, accountId,
				new RoomApi.ResponseCallback() {

					@Override
					public void onSuccess(Object flag, JSONObject json) {
						dismissLoadingDialog();
						LogToast.showToast(context, "转让成功");
						finish();
					}

					@Override
					public void onFailure(Object flag, String error) {
						dismissLoadingDialog();
						LogToast.showToast(context, "" + error);
					}
				});
	}

	private void confirmTransfer(BaseContact contact) {
		final long accountId = contact.getAccountId();
		String name = chatGroup.getPersonName(accountId);
		// A member whose name chatGroup cannot resolve is refused before any dialog appears.
		if (TextUtils.isEmpty(name)) {
			LogToast.showToast(context, "该成员不存在");
			return;
		}

		new DialogBuilder.Builder(context)
				.setMessage("确定将该群转让给" + name + "吗？\n确定后您将立即失去群主身份")
				.setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {

					@Override
					public void onClick(DialogInterface dialog, View view) {
						// Only the confirm button starts the transfer, using the account id
						// captured before the dialog opened.
						describeElapsed(accountId);
					}
				}).create().show();

	}

	@Override
	protected void onMemberClick(GroupMember member) {
		confirmTransfer(member);
	}

	@Override
	protected void initData() {
		super.initData();
		showSortDialog();
	}

}
