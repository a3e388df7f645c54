/*
 * Names the columns of the notification table and builds the content URI that clients use to reach
 * it. The same strings are joined into the table's create statement, so each value must stay equal
 * to an existing column name. Through BaseColumns the class also carries the standard "_id" key.
 */
package com.valleren.plugin.notification;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valleren.plugin.AppResources;

public class NotificationColumns  implements BaseColumns{
	public static String originalContent = "originalContent";// 通知消息原始内容
	public static String originalCreateTime = "originalcreatetime";
	public static String originalImg = "originalimg";
	public static String originalSmallImg = "originalsmallimg";

	public static String originalFileType = "originalfiletype";
	public static String originalFile = "originalfile";
	public static String originalFileName = "originalfilename";
	public static String targetAccId = "targetaccid";
	public static String targetName = "targetname";
	public static String targetLogo = "targetlogo";
	public static String originalAccId = "originalaccid";
	public static String originalName = "originalname";
	public static String originalLogo = "originallogo";

	public static String sAccountGender = "saccountgender";
	public static String sAccountAge = "saccountage";
	public static String mShoutSenderName = "mshoutsendername";//悄悄话
	public static String mShoutSenderAid = "mshoutsenderaid";//悄悄话
	public static String mShoutSenderGender = "mshoutsendergender";//悄悄话
	public static String mShoutSenderAge = "mshoutsenderage";//悄悄话
	public static String mShoutContent = "mshoutcontent";//悄悄话
	public static String mShoutPicUrl = "mshoutpicurl";//悄悄话

	public static Uri getContentUri(Context context){
		return Uri.parse( "content://" +  context.getResources().getString(AppResources.string.authorities_notification) +"/" + "t_notification");
	}
}
