package com.valleren.plugin.sqlite;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.widget.view.NotificationHelper;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器推送消息工具类
 */
public class ServerPushMessageDbUtil {

	private static final String TAG = ServerPushMessageDbUtil.class.getSimpleName();
	
    /**
     * 标记所有已读
     */
	public static int markAllRead(Context c) {
        ContentValues values = new ContentValues();
        values.put("read", 0);

		int count = c.getContentResolver().update(ServerPushMessageProvider.CONTENT_URI, values, null, null);
		cancelNotification(c);
		return count;
	}

    /**
     * 标记已读相关
     */
	public static int markRelationRead(Context c, String relation) {
        ContentValues values = new ContentValues();
        values.put("read", 0);

		StringBuffer buff = new StringBuffer();
		// Single quotes are doubled to keep the value inside the SQL literal. A null relation
		// becomes the text "null".
		buff.append("relation").append(" = '").append(String.valueOf(relation).replace("'", "''")).append("' ");
		buff.append(" and ").append("accountid").append(" = ").append(BaseApplication.getInstance().getAccountId()).append(" ");
		
		int count = c.getContentResolver().update(ServerPushMessageProvider.CONTENT_URI, values, buff.toString(), null);
		
		cancelNotification(c);
		return count;
	}
	
	/**
	 * 查询未读数
	 * @param relation 支持前匹配
	 */
	public static int countRead(Context c, String relation, long type, int secondType){
		int count = 0;
		StringBuffer buff = new StringBuffer();
		buff.append("read").append("=").append(1).append(" ");
		
		// buildSelection always appends the secondType and account clauses, so it never comes back
		// empty.
		String selection = buildSelection(relation, type, secondType);
		if (!StringUtil.isEmpty(selection)) {
			buff.append(" and ").append(selection);
		}
		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(ServerPushMessageProvider.CONTENT_URI,
					new String[] { "count(*) as count" }, buff.toString(), null, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/**
	 * 包装json为contentvalues
	 */
	public static ContentValues parseMessage(JSONObject jsonObj){
        ContentValues values = new ContentValues();
        JSONObject message;
        try {
            // The "message" field holds JSON text and is parsed a second time. Only JSONException
            // is caught, so a missing "im" or "extJson" throws NullPointerException out of this
            // method. On a JSONException the partly filled values are returned.
            message = new JSONObject(jsonObj.optString("message"));

            JSONObject im = message.optJSONObject("im");
            String relation = im.optJSONObject("extJson").optString("relation");
            // 第二类型
            int secondType = JsonUtils.getTypedJsonValue(message, "praisetype", Integer.class);
            
            // 创建时间
            values.put("createTime", im.optLong("createTime"));
            int type = im.optInt("type");
            // 账户ID
            values.put("accountid", BaseApplication.getInstance().getAccountId());
            // 消息类型
            values.put("type", type);
            // 第二类型
            values.put("secondType", secondType);
            values.put("sAid", im.optLong("sAid"));
            values.put("rAid", im.optLong("rAid"));

            values.put("content", im.optString("content"));
            values.put("appId", im.optLong("appId"));
            values.put("appType", im.optLong("appType"));
            values.put("soundFlag", im.optInt("soundFlag"));
            values.put("canResponse", im.optInt("canResponse"));
            // 是否读取了-----默认未读
            values.put("read", 1);
            // 标识位：关系
            values.put("relation", relation);
            // 特殊处理：type为310001时，将relation字段换成p
            if (type == 310001) {
            	// Overwrites the relation stored just above.
            	values.put("relation", "p");
            }
            // 原始json
            values.put("response", jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		return values;
	}
	
	/**
	 * 插入数据库，可选显示通知栏
	 */
	public static Uri insertMessage(Context c, ContentValues cv, boolean doNotify){
		// The event is posted whether or not doNotify is set.
		Uri u = c.getContentResolver().insert(ServerPushMessageProvider.CONTENT_URI, cv);
		TypedValue2 message = new TypedValue2(1000001);
		EventBus.getDefault().post(message);
        
		if (doNotify) {
			// 如果是沉淀区评论, 需要判断是否显示通知栏
			int count = countRead(c, "q", 310002L, 3);
			if (count != 0) {
				String title = "沉淀区";
				String text = String.format("有%d条新回复", count);
				// cv must hold createTime; a missing value fails when it is unboxed to long.
				long time = cv.getAsLong("createTime");

				String userTicker = "沉淀区有新的回复";
				Intent intent = new Intent("com.valleren.action.view");
				Uri data = Uri.parse("lianxizq://group_message_list/detail");
				intent.putExtra("messageType", 1);
				intent.setData(data);
				// 发送通知
		        NotificationHelper notifyUtil = new NotificationHelper();
				// Uses the same key as cancelNotification, so a later call replaces or cancels
				// this notification.
				notifyUtil.showNotification(c, "ServerPushMessageDBUtil_Notification_Key", title, text,
						userTicker, time, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}
        return u;
	}

	// -- private 
    /**
     * 拼装sql语句
     */
    private static String buildSelection(String relation, long type, int secondType) {
        StringBuffer result = new StringBuffer();
        if(!StringUtil.isEmpty(relation)){
        	//取前匹配
        	result.append("relation").append(" like '").append(relation.replace("'", "''")).append("%' ");
        }
        
        // 类型，300000表示大于300000
        if(type != -1){
        	result.append(" and ").append(type == 300000L ? "type > 300000" : "type = " + type);
        }

        // 二级类型
        result.append(" and ").append(secondType == -1 ? "secondType > -1" : "secondType = " + secondType);

        result.append(" and ").append("accountid").append(" = ").append(BaseApplication.getInstance().getAccountId()).append(" ");
        return result.toString();
    }

	/**
	 * Removes this account's push messages of one relation (for example "q" + group id), the
	 * messages kept for a group that is gone.
	 */
	public static int dropTable(Context c, String relation) {
		StringBuffer buff = new StringBuffer();
		buff.append("relation").append(" = '").append(String.valueOf(relation).replace("'", "''")).append("' ");
		buff.append(" and ").append("accountid").append(" = ").append(BaseApplication.getInstance().getAccountId()).append(" ");
		return c.getContentResolver().delete(ServerPushMessageProvider.CONTENT_URI, buff.toString(), null);
	}

	/**
	 * 查询相关未读数
	 */
	public static int countUnread(Context c, String relation) {
		int count = 0;
		// 只查询未读
		StringBuffer buff = new StringBuffer();
		buff.append("read").append("=1 ");
		// Exact relation match, unlike the prefix match in countRead.
		buff.append(" and ").append("relation").append(" = '").append(String.valueOf(relation).replace("'", "''")).append("' ");
		buff.append(" and ").append("accountid").append(" = ").append(BaseApplication.getInstance().getAccountId()).append(" ");

		Cursor cursor = null;
		try {
			cursor = c.getContentResolver().query(ServerPushMessageProvider.CONTENT_URI,
					new String[] { "count(*) as count" }, buff.toString(), null, null);
			if (cursor != null && cursor.moveToFirst()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	private static void cancelNotification(Context c) {
		// 未读数
		int count = countRead(c, "q", 310002L, 3);
		if (count == 0) {
			NotificationHelper notifyUtil = new NotificationHelper();
			notifyUtil.cancelNotification(c, "ServerPushMessageDBUtil_Notification_Key");
		}
	}
}
