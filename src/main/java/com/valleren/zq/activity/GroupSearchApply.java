/*
 * Shows one group and sends a request to join it. initParams reads the group and an optional join
 * type from the extras and closes the screen when no group is given. initViews then finds the
 * views, fills in the logo, the coloured title and the online/member count, and wires the send
 * button. Tapping the check row flips the privacy value sent with the request. The server's result
 * code decides whether the chat, the result screen or a toast follows, and in each of those cases
 * the screen then closes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import org.json.JSONObject;

/*查找群-申请加入*/
public class GroupSearchApply extends AbsBaseFragmentActivity implements
		View.OnClickListener {
	private Topbar topbar;
	private TextView applyButton;

	private RoundRectImage logoView;
	private TextView titleView;
	private TextView contentView;

	private LinearLayout checkLayout;
	private CheckBox checkBox;
	private String applyMessage;

	private GroupModel group;
	/**
	 * Default join type; an int extra named joinType overrides it.
	 */
	private int joinType = 2;
	/**
	 * Sent as the privacy value with the join request; toggleCheck sets it to 1 when the box is
	 * cleared and to 2 when it is ticked.
	 */
	private int privacyState = 2; // 隐私设置

	private void setupViews() {
		
		topbar.setTitle("申请加入");

		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onLeftClick(View v) {
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onRightClick(View v) {
				finish();
			}
		});

		applyButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submitApply();
			}
		});
	

		// Logo
		GroupIconLoader.loadGroupImage(activity,
				ImageUrls.resolveUrl(group.getLogo(),
						ServerConfig.currentDomain), group.getPrivacy(),
				group.getType(), logoView);

		// 标题
		String groupName = group.getName();

		// The title is the group's type_b text in the public_bottom_menu colour, followed by the
		// group name in the view's default colour.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		
		String textGreen = group.getType_b();
		SpannableString spannableStringGreen = new SpannableString(textGreen);
		spannableStringGreen.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.public_bottom_menu)), 0, textGreen.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(spannableStringGreen);
		
		String  spStr = "";
		SpannableString  spaceStr = new SpannableString(spStr);
		spaceStr.setSpan(new ForegroundColorSpan(0xffb2b1b1), 0, spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append(spaceStr);
		
		String textBlack = groupName;
		builder.append(textBlack);
		titleView.setText(builder);

		// 内容
		int onlineNum = group.getOnlineCount();
		int memberNum = group.getMemberCount();
		// Shows the online count over the member count, e.g. 3 online of 50 members gives 3/50.
		contentView.setText(new StringBuilder().append(onlineNum).append("/")
				.append(memberNum).toString()); 
	}

	private void initData() {

	}

	/*申请入群请求*/
	private void submitApply() {
		// The loading dialog is dismissed in both callbacks before any navigation or toast.
		showWaiting();
		RoomApi.joinRoom(group.getGroupId(), joinType, applyMessage, privacyState,
				new HttpCallback() {

					@Override
					public void onSuccess(Object tag, String str) {
						dismissLoadingDialogIfShown();
						try {
							JSONObject json = new JSONObject(str);
							boolean ok = json.optBoolean("ok");
							String msg = json.optString("msg");
							// When ok is false, msg is shown and the screen stays open so the user
							// can send again.
							if (ok) {
								JSONObject data = json.optJSONObject("data");
								// A missing data object throws here and ends in the generic
								// failure toast.
								int code = data.optInt("code");
								// Code 1 goes straight into the group chat, -4 only shows a toast,
								// and 2 and every other code open GroupSearchApplyResult; each
								// branch then closes this screen.
								if (code == 1) {
									ImIntents.openChat(activity,
											group.getGroupId(),0);
									finish();
								} else if (code == 2) {
									Intent intent = new Intent(activity,
											GroupSearchApplyResult.class);
									activity.startActivity(intent);
									finish();
								} else if (code == -4) {
									showToast("拒绝再次申请");
									finish();
								} else {
									Intent intent = new Intent(activity,
											GroupSearchApplyResult.class);
									activity.startActivity(intent);
									finish();
								}
							} else {
								showToast(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast("请求加入群失败");
						}
					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("请求加入群失败");
					}
				});
	}
	
	/*切换隐私按钮*/
	private void toggleCheck() {
		// Flips the box and the value together, so after a tap privacyState matches what the user
		// sees.
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			privacyState = 1;
		} 
		else {
			checkBox.setChecked(true);
			privacyState = 2;
		}
	}

	@Override
	protected void initParams(Bundle extras) {
		if (null != extras) {
			// Expects a serializable GroupModel stored under groupModel.
			group = (GroupModel) extras.getSerializable("groupModel");
			
			joinType = extras.getInt("joinType",joinType); 
		}

		// setupViews and submitApply both read group, so a missing one closes the screen.
		if (null == group) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View v) {
		topbar = (Topbar) findView(R.id.topbar);
		applyButton = (TextView) findView(R.id.tv_send);
		logoView = (RoundRectImage) findView(R.id.logoView);
		titleView = (TextView) findView(R.id.title);
		contentView = (TextView) findView(R.id.contentView);
		checkLayout = (LinearLayout) findView(R.id.ll_check);
		checkBox = (CheckBox) findView(R.id.check_btn);

		checkLayout.setOnClickListener(this);
		setupViews();
		initData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_search_apply;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_check:
			toggleCheck();
			break;
		default:
			break;
		}
	}
}
