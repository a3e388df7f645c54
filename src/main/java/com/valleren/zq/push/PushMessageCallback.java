/*
 * Forwards push messages received through an IPC stub to the app as broadcasts. Single commands
 * and command lists go out under two different actions. The raw JSON strings travel as extras, so
 * each receiver parses them itself.
 */
package com.valleren.zq.push;

import android.content.Context;
import android.content.Intent;

import com.valleren.core.log.LogToast;
import com.valleren.core.push.connection.IPushReceiveMessage;

import java.util.ArrayList;
import java.util.List;

public class PushMessageCallback extends IPushReceiveMessage.ReceiveMessageStub {

	private final String TAG = "IPC-" + PushMessageCallback.class.getSimpleName();
	private Context context;

	public PushMessageCallback(Context context) {
		super();
		LogToast.logDebug(TAG, "ReceiveMessageCallback()");
		this.context = context;
	}

	@Override
	public void onReceive(String headerJsonStr, String commandJsonStr) {
		Intent intent = new Intent();

		intent.putExtra("headerJsonStr", headerJsonStr);
		intent.putExtra("commandJsonStr", commandJsonStr);

		intent.setAction("com.valleren.core.push_message_main_ui_pro");
		context.sendBroadcast(intent);
	}

	@Override
	public void onReceiveList(String headerJsonStr,
			List<String> commandJsonStrArray, String commandJsonStrArray_type) {
		Intent intent = new Intent() ;

		intent.putExtra("headerJsonStr" ,headerJsonStr  );
		// The cast requires callers to pass an ArrayList; any other List type throws
		// ClassCastException here.
		intent.putStringArrayListExtra("commandJsonStrArray" ,  (ArrayList<String>) commandJsonStrArray );
		intent.putExtra("commandJsonStrArray_type" ,  commandJsonStrArray_type);

		intent.setAction("com.valleren.core.push_message_array_main_ui_pro");
		context.sendBroadcast(intent);
	}

}
