/*
 * Ends contact selection by returning RESULT_OK with the chosen contact's account id under
 * "KEY_TO_ACCOUNT_ID" and a room id of 0 under "KEY_ROOM_ID".
 */
package com.valleren.zq.activity;

import android.content.Intent;

import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.plugin.im.SelectContactsForTransmitCreateNewTalkAct;

public class SelectContactsForShareSummonCreateNewTalkAct extends SelectContactsForTransmitCreateNewTalkAct {

	@Override
	protected void transmitToContact(CloudContact contact) {
		try {
			Intent intent = new Intent();
			int roomId = 0;
			intent.putExtra("KEY_ROOM_ID", roomId);
			intent.putExtra("KEY_TO_ACCOUNT_ID", contact.getAccountId());
			setResult(RESULT_OK, intent);
			finish();
		} catch (Exception e) {
			// If building the result throws, the trace is printed, a toast is shown and the
			// activity stays open.
			e.printStackTrace();
			LogToast.showToast(context, "");
		}

	}
}
