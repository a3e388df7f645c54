/*
 * Shows why friend verification failed, using the mobile and isFriendEnough extras passed by
 * LoginVerificationFriend. When friendEnough is true, the page says the user has too few friends
 * and hides the alternative-method layout. When it is false, it shows a generic failure text and
 * shows that layout.
 */
package com.valleren.zq.login;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

/**
 * 登录_好友验证失败页面
 * */
public class LoginVerificationFriendFailure extends AbsBaseFragmentActivity {

	public Topbar topbar;
	public TextView reasonText;
	public LinearLayout otherStyleLayout;
	private String mobile = "";
	/**
	 * Must be set before initViews, because initPage reads it to choose the text.
	 */
	public boolean friendEnough = false;

	@Override
	protected void initParams(Bundle parms) {
		if (parms != null) {
			mobile = parms.getString("mobile");
			// getBoolean returns false when the extra is absent, which gives the generic failure
			// text.
			friendEnough = parms.getBoolean("isFriendEnough");
		}
		// mobile is only checked here; an empty value closes the page.
		if (StringUtil.isEmpty(mobile)) {
			showToast("参数异常");
			finish();
		}
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar) findView(R.id.topbar);
		reasonText = (TextView) findView(R.id.tv_reason);
		otherStyleLayout = (LinearLayout) findView(R.id.ll_other_style);
		initPage();
		initExtra();
	}

	private void initPage() {
		topbar.setTitle("好友验证");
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

			}
		});
		if (friendEnough) {

			reasonText.setText("您的好友数量不足，无法进行好友验证");
			otherStyleLayout.setVisibility(View.GONE);

		} else {
			reasonText.setText("验证失败");
			otherStyleLayout.setVisibility(View.VISIBLE);

		}
	}

	private void initExtra() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_login_verification_friend_failure;
	}

}
