/*
 * Builds the t_city content URI from the authority held in the app's string resources.
 */
package com.valleren.zq.city;

import android.content.Context;
import android.net.Uri;

import com.valleren.zq.R;

public class CityUris {

	public static Uri getCityUri(Context context){
		return Uri.parse("content://"+ context.getResources().getString(R.string.authorities_city) + "/t_city");
	}
	  
}
