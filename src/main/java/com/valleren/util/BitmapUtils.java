package com.valleren.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.ImIntents;
import com.valleren.zq.activity.GroupMemberListAct;
import com.valleren.zq.activity.GroupMemberListNewStyleAct;
import com.valleren.zq.activity.GroupPersonalActivity;
import com.valleren.zq.activity.GroupSelectCardForContactAct;
import com.valleren.zq.activity.MediaPlayerActivity;
import com.valleren.zq.activity.TouchGalleryActivity;
import com.valleren.zq.api.ActivityNavigator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内常用操作：打开个人资料/群成员/图片浏览等页面、当前账号判断、关键字高亮、距离计算、检查更新广播
 */
public class BitmapUtils {
	// 小秘书(反馈)账号
	public static final long ASSISTANT_ACCOUNT_ID = 9527;
	public static final String ACTION_CHECK_UPDATE = "com.valleren.action.check.update.lxhelp";
	public static final String EXTRA_PACKAGE_NAME = "packageName";
	private static final int HIGHLIGHT_COLOR = 0xFF09C6D2;
	private static final double EARTH_RADIUS_METERS = 6378137.0;
	// 百度地图缩放级别3-21对应的比例尺距离(米)
	private static final int[] ZOOM_SCALES = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
			10000, 5000, 2000, 1000, 500, 200, 100, 50, 20, 10, 5};

	// ---- 当前账号 ----

	public static boolean isSelf(long accountId) {
		return accountId == BaseApplication.getInstance().getAccountId();
	}

	public static boolean isMyAccount(long accountId) {
		return isSelf(accountId);
	}

	// 是否为小秘书账号
	public static boolean checkAccount(long accountId) {
		return accountId == ASSISTANT_ACCOUNT_ID;
	}

	// 与小秘书的会话只能发拍摄
	public static boolean isConfigLocked(long toAccountId) {
		return checkAccount(toAccountId);
	}

	public static boolean isCurrentAppInFront() {
		return AndroidSysUtil.isTixaAppForeground(BaseApplication.getInstance());
	}

	public static boolean hasContactsPermission(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		return context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
	}

	// ---- 广播与更新 ----

	public static void sendBroadcast(Context context, Intent intent) {
		context.sendBroadcast(intent);
	}

	public static void sendBroadcasts(Context context, Intent[] intents) {
		for (Intent intent : intents) {
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 通知CoreService检查新版本；isBackUpdate为true时为后台检查
	 */
	public static void checkUpdate(Context context, boolean isBackUpdate) {
		Intent intent = new Intent(ACTION_CHECK_UPDATE);
		intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		intent.putExtra("isBackUpdate", isBackUpdate);
		context.sendBroadcast(intent);
	}

	// 登录后进入主界面时做一次版本检查
	public static void init(Context context, boolean isBackUpdate) {
		checkUpdate(context, isBackUpdate);
	}

	// 广播须来自本应用
	public static boolean isValidPackage(Context context, Intent intent) {
		return context.getPackageName().equals(intent.getStringExtra(EXTRA_PACKAGE_NAME));
	}

	// ---- 个人资料、群成员 ----

	public static void openProfile(Context context, long accountId, int type) {
		ActivityNavigator.startPersonInfoOfType(context, accountId, type);
	}

	public static void openUserProfile(Context context, long accountId, int type) {
		ActivityNavigator.startPersonInfoOfType(context, accountId, type);
	}

	public static void showPersonCard(Context context, long accountId, int type) {
		ActivityNavigator.startPersonInfoOfType(context, accountId, type);
	}

	public static void openPersonHome(Context context, long accountId, int type) {
		ActivityNavigator.startPersonInfoOfType(context, accountId, type);
	}

	public static void openGroupMemberProfile(Context context, long groupId, long accountId) {
		ActivityNavigator.startGroupPersonal(context, accountId, groupId);
	}

	public static void openMemberProfile(Context context, long groupId, long accountId) {
		ActivityNavigator.startGroupPersonal(context, accountId, groupId);
	}

	public static void openRoomContactCard(Context context, long roomId, long accountId) {
		ActivityNavigator.startGroupPersonal(context, accountId, roomId);
	}

	public static void openGroupMember(Context context, long groupId, long accountId, int source) {
		openContactCard(context, groupId, accountId, source);
	}

	public static void openContactCard(Context context, long roomId, long accountId, int source) {
		Intent intent = new Intent(context, GroupPersonalActivity.class);
		intent.putExtra("roomId", roomId);
		intent.putExtra("showAccountId", accountId);
		intent.putExtra("source", String.valueOf(source));
		context.startActivity(intent);
	}

	public static void openGroupMembers(Context context, long groupId) {
		Intent intent = new Intent(context, GroupMemberListNewStyleAct.class);
		intent.putExtra("ARG_GROUP_ID", groupId);
		context.startActivity(intent);
	}

	/**
	 * 群成员列表；members不为空时直接显示这些成员
	 */
	public static void openMemberList(Activity activity, long groupId, long lianyiGroupId, AbsFilter filter,
			String title, boolean returnOnClick, ArrayList<GroupMember> members, int requestCode,
			int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, GroupMemberListNewStyleAct.class);
		intent.putExtra("ARG_GROUP_ID", groupId);
		intent.putExtra("ARG_LIANYI_GROUP_ID", lianyiGroupId);
		intent.putExtra("ARG_FILTER", (Serializable) filter);
		intent.putExtra("ARG_TITLE", title);
		intent.putExtra("ARG_IS_RETURN_ON_CLICK", returnOnClick);
		intent.putExtra("ARG_DATA", members);
		intent.putExtra("ARG_OVER_ANIM", exitAnim);
		activity.startActivityForResult(intent, requestCode);
		if (enterAnim != 0 || exitAnim != 0) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * 选择群成员，结果在onActivityResult的RETURN_KEY_ITEM中
	 */
	public static void startSelectMember(Activity activity, long groupId, AbsFilter filter, String title,
			boolean returnOnClick, int requestCode, int enterAnim, int exitAnim) {
		Intent intent = new Intent(activity, GroupMemberListAct.class);
		intent.putExtra("ARG_GROUP_ID", groupId);
		intent.putExtra("ARG_FILTER", (Serializable) filter);
		intent.putExtra("ARG_TITLE", title);
		intent.putExtra("ARG_IS_RETURN_ON_CLICK", returnOnClick);
		intent.putExtra("ARG_OVER_ANIM", exitAnim);
		activity.startActivityForResult(intent, requestCode);
		if (enterAnim != 0 || exitAnim != 0) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	public static void startSelectGroupMember(Activity activity, long groupId, AbsFilter filter, String title,
			boolean returnOnClick, int requestCode) {
		startSelectMember(activity, groupId, filter, title, returnOnClick, requestCode, 0, 0);
	}

	public static void selectMembers(Activity activity, long groupId, AbsFilter filter, String title,
			boolean returnOnClick, int requestCode) {
		startSelectMember(activity, groupId, filter, title, returnOnClick, requestCode, 0, 0);
	}

	// 选择要发送的名片，结果为RETURN_KEY_CONTACT或RETURN_KEY_GROUP
	public static void selectUserCard(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, GroupSelectCardForContactAct.class), requestCode);
	}

	public static void openChatRoomSetting(Context context, long chatRoomId) {
		ActivityNavigator.startIMGroupSetting(context, chatRoomId, 0);
	}

	public static void openChatRoomInfo(Context context, long chatRoomId) {
		ActivityNavigator.startIMGroupSetting(context, chatRoomId, 0);
	}

	// 举报与反馈都发给小秘书
	public static void report(Context context) {
		ImIntents.openFeedback(context);
	}

	public static void openTopMenuPage(Context context) {
		ImIntents.openFeedback(context);
	}

	// ---- 图片与视频浏览 ----

	/**
	 * 打开图片浏览；thumbPaths、sizes(宽,高)可为null，fromView与offset为点击位置，浏览页不使用
	 */
	public static void showPreview(Context context, List<String> paths, List<String> thumbPaths,
			List<String> sizes, int index, View fromView, int offset) {
		ArrayList<MediaResource> mediaList = new ArrayList<MediaResource>();
		if (paths != null) {
			for (int i = 0; i < paths.size(); i++) {
				MediaResource resource = new MediaResource();
				resource.setFileType(1);
				resource.setFilePath(paths.get(i));
				if (thumbPaths != null && i < thumbPaths.size()) {
					resource.setFileImagePath(thumbPaths.get(i));
				}
				if (sizes != null && i < sizes.size()) {
					resource.setImageSize(sizes.get(i));
				}
				mediaList.add(resource);
			}
		}
		ActivityNavigator.startTouchGallery(context, mediaList, index, TouchGalleryActivity.MODE_DEFAULT);
	}

	public static void showPreview(Context context, List<String> paths, List<String> thumbPaths, int index,
			View fromView, int offset) {
		showPreview(context, paths, thumbPaths, null, index, fromView, offset);
	}

	public static void showPreview(Context context, List<String> paths, int index) {
		showPreview(context, paths, null, null, index, null, 0);
	}

	public static void showImageGallery(Context context, List<String> paths, List<String> thumbPaths,
			List<String> sizes, int index, View fromView, int offset) {
		showPreview(context, paths, thumbPaths, sizes, index, fromView, offset);
	}

	public static void showImageGallery(Context context, List<String> paths, int index) {
		showPreview(context, paths, index);
	}

	public static void showImagesFromView(Context context, List<String> paths, List<String> thumbPaths,
			List<String> sizes, int index, View fromView, int offset) {
		showPreview(context, paths, thumbPaths, sizes, index, fromView, offset);
	}

	public static void showImages(Context context, List<String> paths, int index) {
		showPreview(context, paths, index);
	}

	public static void openImagesFromView(Context context, List<String> paths, List<String> thumbPaths,
			List<String> sizes, int index, View fromView, int offset) {
		showPreview(context, paths, thumbPaths, sizes, index, fromView, offset);
	}

	public static void openImages(Context context, List<String> paths, int index) {
		showPreview(context, paths, index);
	}

	public static void showPictures(Context context, List<String> paths, List<String> thumbPaths,
			List<String> sizes, int index, View fromView, int offset) {
		showPreview(context, paths, thumbPaths, sizes, index, fromView, offset);
	}

	public static void showPictures(Context context, List<String> paths, int index) {
		showPreview(context, paths, index);
	}

	// 播放视频
	public static void previewMedia(Context context, String url, int width, int height) {
		context.startActivity(new Intent(context, MediaPlayerActivity.class).putExtra("url", url));
	}

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	// 加载结束且没有图片时显示空白提示图
	public static void setEmptyState(boolean isLoading, boolean hasContent, ImageView emptyView) {
		emptyView.setVisibility(!isLoading && !hasContent ? View.VISIBLE : View.GONE);
	}

	// ---- 关键字高亮 ----

	/**
	 * textView显示text，其中与keyword相同的部分(不区分大小写)高亮
	 */
	public static void highlightKeyword(Context context, String text, TextView textView, String keyword) {
		if (text == null) {
			text = "";
		}
		SpannableString spannable = new SpannableString(text);
		if (!TextUtils.isEmpty(keyword)) {
			String lowerText = text.toLowerCase();
			String lowerKey = keyword.toLowerCase();
			int start = lowerText.indexOf(lowerKey);
			while (start >= 0) {
				spannable.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + lowerKey.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = lowerText.indexOf(lowerKey, start + lowerKey.length());
			}
		}
		textView.setText(spannable);
	}

	public static void highlightName(Context context, String text, TextView textView, String keyword) {
		highlightKeyword(context, text, textView, keyword);
	}

	public static void setHighlightText(Context context, String text, TextView textView, String keyword) {
		highlightKeyword(context, text, textView, keyword);
	}

	// ---- 距离 ----

	// 两个经纬度之间的距离(米)
	public static double calcDistance(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS_METERS;
	}

	// 两点距离(公里)，保留两位小数
	public static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
		return Math.round(calcDistance(lat1, lng1, lat2, lng2) / 10.0) / 100.0;
	}

	public static double getDistance(double lat1, double lng1, double lat2, double lng2) {
		return calculateDistance(lat1, lng1, lat2, lng2);
	}

	/**
	 * 能同时显示两点的地图缩放级别(3-21)：取比例尺不小于两点距离的最大级别
	 */
	public static float distance(double lat1, double lng1, double lat2, double lng2) {
		double meters = calcDistance(lat1, lng1, lat2, lng2);
		for (int i = ZOOM_SCALES.length - 1; i >= 0; i--) {
			if (ZOOM_SCALES[i] >= meters) {
				return i + 3;
			}
		}
		return 3;
	}
}
