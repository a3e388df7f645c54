/*
 * Collects a title and body for a circle notice, checks them, and posts them through
 * GroupApi.addFeed with an empty picture path. On success it builds a VirtualHomePostInfo from the
 * typed text, the id returned by the server and the current account. It hands that back both as
 * the activity result and as an event-bus intent, then closes. On failure it only hides the
 * loading dialog and shows the server's message, leaving the input in place for another try.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.model.VirtualHomePostInfo;

import org.json.JSONObject;

/**
 * 发通知
 * 
 */
public class QCInfoNoticeCreateAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	private Topbar topbar;

	private EditText titleEdt;

	private EditText contentEdt;

	private VirtualHomeInfo homeInfo;

	/**
	 * Copied from the inputs in submit and read again in the asynchronous success callback, so
	 * they are kept as fields rather than locals.
	 */
	private String content;
	private String title;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_info_notice_create;
	}

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
		}
		if (homeInfo == null) {
			showToast("参数异常");
		}
	}

	@Override
	protected void initViews(View root) {
		topbar = (Topbar) findView(R.id.topbar);
		titleEdt = (EditText) findView(R.id.titleEdt);
		contentEdt = (EditText) findView(R.id.contentEdt);
		initTopbar();
	}

	private void initTopbar() {
		topbar.setTitle("新建公告");
		topbar.setTexts("", "", "发布");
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
				submit();
			}
		});
	}

	private void submit() {
		content = contentEdt.getText().toString();
		title = titleEdt.getText().toString();

		// The checks run in this order and only the first failure is shown; an empty title with a
		// 600-character body reports only the empty title.
		if (StringUtil.isEmpty(title)) {
			showToast("标题不能为空");
		} else if (StringUtil.isEmpty(content)) {
			showToast("内容不能为空");
		} else if (title.length() > 50) {
			showToast("标题过长");
		} else if (content.length() > 500) {
			showToast("您输入的内容过多！");
		} else {
			showLoadingDialog("正在发送,请稍等...");
			sendNotice("");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void sendNotice(String picPath) {
		// Sends the circle id from homeInfo and the given picture path; the other literal
		// arguments are passed as they stand.
		GroupApi.addFeed(title, content,
				homeInfo.getId(),0,(long)3, picPath, "", ""
				,0, 0, 0, 0, 0, 1, 1,
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object result, JSONObject data) {
						dismissLoadingDialogIfShown();
						long id = data.optLong("id");
						Intent intent = new Intent();
						// One intent serves as both the activity result and the event-bus message,
						// and this action is what identifies it to bus subscribers.
						intent.setAction("com.valleren.action.add.notice");
						VirtualHomePostInfo postInfo = new VirtualHomePostInfo();
						postInfo.setTitle(title);
						postInfo.setAid(BaseApplication.getInstance().getAccountId());
						postInfo.setContent(content);
						postInfo.setHomeId(homeInfo.getId()); 
						postInfo.setId(id);
						// The author is the signed-in account, and the member's title is copied
						// from homeInfo's own member record.
						VirtualHomeMember member = new VirtualHomeMember(BaseApplication.getInstance().getAccountId(), 
								BaseApplication.getInstance().getAccountName(),
								BaseApplication.getInstance().getAccountLogo(),
								1);
						member.setTitle(homeInfo.getHomePerson().getTitle());
						postInfo.setMember(member);
						intent.putExtra("postInfo", postInfo);
						QCInfoNoticeCreateAct.this.setResult(RESULT_OK, intent);
						QCInfoNoticeCreateAct.this.mEventBus.post(intent);
						finish();
					}
		
					@Override
					public void onFailure(Object result, String errorMsg) {
						dismissLoadingDialogIfShown();
						showToast(errorMsg);
					}
				});
	}
}
