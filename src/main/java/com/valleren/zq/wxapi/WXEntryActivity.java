/*
 * Receives results from the WeChat SDK. On creation, and again for each new intent, it hands the
 * intent to an IWXAPI from WechatShare, which calls back onReq or onResp. Requests are ignored.
 * For responses, a success forwards auth data when the state matches and posts share success.
 * Denial, cancel and any other code show a toast. The activity finishes after every response.
 */
package com.valleren.zq.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.valleren.plugin.share.ShareSuccessPoster;
import com.valleren.plugin.share2.WechatShare;
import com.valleren.zq.R;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI wxApi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi = WechatShare.createApi(this);
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see this one, not the one that first
		// created the activity.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Bundle arg = new Bundle();
				resp.toBundle(arg);
				String authStatus = arg.getString("_wxapi_sendauth_resp_state", null);
				// Only a response whose state equals "get_auth_wx_calendar" is forwarded, as an
				// EventBus Intent carrying the whole response bundle under "key_auth_data".
				// ShareSuccessPoster below runs for every ERR_OK, including these auth responses.
				if("get_auth_wx_calendar".equals(authStatus)) {
					Intent intent = new Intent("com.valleren.plugin.login.thirdLogin_WX");
					intent.putExtra("key_auth_data", arg);
					EventBus.getDefault().post(intent);
				}

				// 分享成功
				ShareSuccessPoster.postSuccess(getApplicationContext());
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
				break;
		}
		// Runs after every branch, so the activity closes whatever the result code was.
		finish();
	}

}
