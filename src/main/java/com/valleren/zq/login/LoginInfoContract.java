/*
 * Builds the content URI for the logininfo table from the app's login authority string resource;
 * BaseColumns supplies the _id column name.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valleren.zq.R;

public class LoginInfoContract implements BaseColumns {

	public static Uri buildUri(Context context) { 

		return Uri.parse("content://" + 
				 context.getResources().getString(R.string.authorities_login)
				 + "/"  + "logininfo");
	}
}
