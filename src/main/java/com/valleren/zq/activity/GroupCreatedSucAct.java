/*
 * Shows a newly created group, with its logo, name and id taken from the GroupModel in the
 * "group_model" extra. From here the user can finish, open group settings, invite contacts or
 * share the group. Invitation runs from invite through the contact picker (request 1000) to
 * onActivityResult, inviteContacts and sendInvite, which posts a comma-joined list of account ids.
 * addInfo, invite, share and sendInvite all read the group loaded in initParams.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.IMGroupSettingAct;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupCreatedSucAct extends AbsBaseFragmentActivity {
	private static final String TAG = GroupCreatedSucAct.class.getSimpleName();
	private ShareMenuDialog shareHelper;
	private TextView completeButton;

	private ImageView logoView;
	private TextView nameView;
	private TextView idView;

	private GroupModel group;

	@Override
	protected void initParams(Bundle savedInstanceState) {
		super.initParams(savedInstanceState);
		// Read before initViews, which fills the header from it.
		group = (GroupModel) activity.getIntent().getSerializableExtra("group_model");
	}

	@Override
	protected void initViews(View parentView) {
		completeButton = (TextView) parentView.findViewById(R.id.tv_complete);
		completeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		logoView = (ImageView) parentView.findViewById(R.id.iv_qun_logo);
		nameView = (TextView) parentView.findViewById(R.id.tv_name);
		idView = (TextView) parentView.findViewById(R.id.tv_qun_id);
		if (group != null) {
			GroupIconLoader.loadGroupImage(activity, group.getLogo(), group.getPrivacy(), group.getType(), logoView);
			if (StringUtil.isNotEmpty(group.getName())) {
				nameView.setText(group.getName());
			}
			// The id is shown only when it is positive; otherwise the layout's own text stays.
			if ((group.getGroupId() > 0)) {
				idView.setText(group.getGroupId() + "");
			}
		} else {
			LogToast.showToast(activity, "");
		}
	}

	public void addInfo(View view) {
		Intent intent = new Intent(activity, IMGroupSettingAct.class);
		intent.putExtra("imGroupId", group.getGroupId());
		startActivityForResult(intent, 1001);
	}

	public void invite(View view) {
		Intent intent = new Intent(activity, SelectContactsNewAct.class);
		ActivityNavigator.startForResult(activity, intent, 1000);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_qun_created_suc;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Only a confirmed pick from the contact screen leads to an invitation.
			if (requestCode == 1000) {
				ArrayList<CloudContact> selectedContacts = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");
				inviteContacts(selectedContacts);
			}
		}
	}

	/**
	 * Joins account ids with commas, so ids 11, 22 and 33 become "11,22,33"; an empty or null
	 * selection shows a toast and sends nothing.
	 */
	private void inviteContacts(ArrayList<CloudContact> contacts) {
		if ((contacts != null) && (contacts.size() > 0)) {
			String accountIds = "";
			for (int i = 0; i < contacts.size(); i++) {
				if (i == 0) {
					accountIds = contacts.get(i).getAccountId() + "";
				} else {
					accountIds = accountIds + "," + contacts.get(i).getAccountId();
				}
			}
			sendInvite(accountIds);
		} else {
			LogToast.showToast2(activity, "您并没有选择联系人");
		}
	}

	private void sendInvite(String accountIds) {
		LogToast.logError(TAG, accountIds);
		// The server's JSON "ok" flag picks the message; when false, the returned "code" is shown,
		// and a body that is not JSON is only printed.
		GroupApi.inviteToRoom(group.getGroupId(), accountIds, new HttpCallback() {
			@Override
			public void onFailure(Object t, HTTPException e) {
				LogToast.showToast2(activity, "");
			}

			@Override
			public void onSuccess(Object t, String response) {
				try {
					JSONObject object = new JSONObject(response);
					boolean suc = object.optBoolean("ok");
					if (suc) {
						LogToast.showToast2(activity, "");
					} else {
						LogToast.showToast2(activity, "" + object.optInt("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void share(View view) {
		// The share dialog is built on first use and reused afterwards.
		if (shareHelper == null) {
			shareHelper = new ShareMenuDialog(activity, group.getGroupId());
		}
		shareHelper.showAtBottom();
	}
}
