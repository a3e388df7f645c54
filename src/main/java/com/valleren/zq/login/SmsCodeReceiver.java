/*
 * Reassembles the text of an incoming SMS broadcast from its PDU parts and hands the joined body
 * to a listener. Because onReceive checks the action itself, the receiver can be registered with
 * any filter. Only the SMS-received broadcast ever produces a callback.
 */
package com.valleren.zq.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.valleren.core.log.LogToast;
import com.valleren.util.StringUtil;

public class SmsCodeReceiver extends BroadcastReceiver {
	private Context context;
	private SmsCodeListener listener;

	public SmsCodeReceiver(Context context, SmsCodeListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action falls through without work.
		if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			Object[] pdus = null;
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			if (bundle != null) {
				pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				{
					// A long message arrives as several PDUs, one per segment and in order, and
					// each is parsed on its own.
					for (int i = 0; i < pdus.length; i++) {
						msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					StringBuffer sb = new StringBuffer();
					// Bodies are appended in PDU order, so two segments "Your code " and "is 1234"
					// give one string "Your code is 1234".
					for (SmsMessage msg : msgs) {
						sb.append(msg.getDisplayMessageBody());
					}
					// Only the length is logged, which keeps the message content out of the debug
					// log.
					LogToast.logDebug("sms", "get code sms, length = " + sb.length());
					// The whole joined text is delivered, not an extracted code, so the listener
					// does its own parsing. An empty body or a null listener delivers nothing.
					if (StringUtil.isNotEmpty(sb.toString()) && listener != null) {
						listener.onCodeReceived(sb.toString());
					}
				}
			}
		}
	}

	public static interface SmsCodeListener {
		public void onCodeReceived(String sms);
	}
}
