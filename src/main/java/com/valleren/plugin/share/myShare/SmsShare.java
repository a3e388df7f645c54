/*
 * Opens an SMS composer prefilled with the share summary. It uses the default SMS app on API 19
 * and above, and an MMS/SMS view intent on older versions.
 */
package com.valleren.plugin.share.myShare;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

/**
 * 
 * @description 短信分享
 */
public class SmsShare extends ShareChannel {

	public SmsShare(Context context) {
		super(context);
	}

	@Override
	public void share(ShareData data) {
		// Telephony.Sms.getDefaultSmsPackage exists only from API 19, so older devices use the
		// legacy mime-type intent instead.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			String myPackageName = Telephony.Sms.getDefaultSmsPackage(context);
			Intent send = new Intent(Intent.ACTION_SEND);
			send.putExtra("sms_body", data.getSummary());
			send.setType("text/plain");
			// A null package means no default SMS app is set. The send intent then stays implicit
			// and is left for the system to resolve.
			if (myPackageName != null) {
				send.setPackage(myPackageName);
			}
			context.startActivity(send);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", data.getSummary());
			context.startActivity(intent);
		}
	}
}
