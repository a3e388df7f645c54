/*
 * Builds the content URI for the t_im table from a provider authority read from a string resource,
 * parsing a new Uri on each call.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valleren.plugin.AppResources;

public class ImContentUri implements BaseColumns {

	public static Uri buildImUri(Context context) {
		String authorities = context.getResources().getString(
				AppResources.string.authorities_im);
		String url = "content://" + authorities + "/t_im";

		return Uri.parse(url);
	}

}
