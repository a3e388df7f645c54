package com.valleren.core.http;

import android.content.Context;

import com.valleren.core.config.AppInfo;

import java.util.HashMap;

public interface RequestParams {

    HashMap<String, String> getParams();

    Object getTag();

    String toQueryString();

    /** Where a request comes from: the channel the app was installed from. */
    static String getSourceParam(Context context) {
        return AppInfo.getChannelName();
    }

    /** Extra request information: the app's version name. */
    static String getExtraParam(Context context) {
        return AppInfo.getVersionName();
    }

}
