/*
 * Builds the content URI of the t_im_conversation table from the IM authority string in the app
 * resources.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.net.Uri;

import com.valleren.plugin.AppResources;

public class ConversationUris {

	public static Uri getConversationUri(Context context)
	{
		return Uri.parse("content://" + context.getResources().getString(AppResources.PluginString.authorities_im) + "/" + "t_im_conversation");
	}
}
