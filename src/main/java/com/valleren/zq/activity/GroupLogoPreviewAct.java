/*
 * Shows a group chat's logo in the image browser and lets the user save it or replace it. The
 * topbar menu opens a two-item list: the first item saves the shown image, the second starts
 * picking through GroupIconLoader. Camera and album results go to cropping, and the cropped file
 * is uploaded. Its returned path becomes the room's logo through RoomApi.updateRoom, after which
 * the local group copy is saved, an update intent is posted on the event bus and the screen
 * closes.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;

import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.plugin.widget.view.previewphoto.widget.ImageBrowserAct;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 用户浏览群聊头像
 */
public class GroupLogoPreviewAct extends ImageBrowserAct{
	/**
	 * The group whose logo is shown, looked up by the "roomId" extra; the upload callbacks use it.
	 */
	private ChatGroup group;
	@Override
	protected void initParams(Bundle parms) {
		super.initParams(parms);
		// Without params, or with an unknown room, the screen is closed.
		if(parms==null){
			finish();
		}else{
			long roomId = parms.getLong("roomId");
			group = ChatGroupManager.getInstance().getGroupById(roomId);
			if(group==null) finish();
		}
	}
	@Override
	protected void initViews(View rootView) {
		super.initViews(rootView);
		Topbar topBar = (Topbar) findView(R.id.topbar);
		topBar.setVisibility(View.VISIBLE);
		topBar.setTitleFlags("", true, false, true);
		topBar.setIconRes(R.drawable.top_point_menu, 4);
		topBar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View leftView) {
				// Two entries, whose positions 0 and 1 map to save and pick in showPhotoOptions.
				String[] items = new String[]{"","",};
				showPhotoOptions(items);
			}
			@Override
			public void onRight2Click(View right2View) {
			}

			@Override
			public void onRightClick(View rightView) {
				finish();
			}
		});
		allowToggle = false;
	}
	
	private void showPhotoOptions(String[] items) {
		ListDialog listDailog=new ListDialog(context,items);
		listDailog.setItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				switch (position) {
				case 0:
					// Saves the first image in the browser's list.
					saveImage(images.get(0).getPath());
					break;
				case 1:
					GroupIconLoader.getInstance().openDefaultMedia(context);
					break;
				default:
					break;
				}
			}}
		);
		listDailog.show();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Camera and album results are cropped under request codes
		// 7011 and 7012, and both crop results lead to the upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 7014:// 如果是直接从相机获取
				// The camera result is read from the file GroupIconLoader holds; if that file is
				// missing, only a toast is shown.
				if(GroupIconLoader.getInstance().getCameraFile() != null && GroupIconLoader.getInstance().getCameraFile().exists()){
					String path = GroupIconLoader.getInstance().getCameraFile().getPath();
					GroupIconLoader.getInstance().cropPhoto(context, null, path, 7011);
				}else{
					LogToast.showToast(context, "");
				}
				break;
			case 7015:// 如果是直接从相册获取
				 if(data != null){
					// The album picker returns its path in the "back_with_photo" extra.
					String path = data.getStringExtra("back_with_photo");
					if(StringUtil.isNotEmpty(path)){
						GroupIconLoader.getInstance().cropPhoto(context, null, path, 7012);
					}else{
						LogToast.showToast(context, "");
					}
				}else{
					LogToast.showToast(context, "");
				}
				break;
			case 7011:
			case 7012:
				if(data != null){
					String path = data.getStringExtra("image-path");
					Log.v("test","PHOTO_CROP path ="+path);
					if(StringUtil.isNotEmpty(path)){
						if (!path.startsWith("file://")) {
							path = "file://"+ path;
						}
						loadImageFile(path);
					}
				}else{
					LogToast.showToast(context, "");
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Chains two requests under one waiting dialog, first the upload and then the room update with
	 * the uploaded URL; each exit path below closes the dialog.
	 */
	private void loadImageFile(final String path) {
		this.showWaiting();
		try {
			HttpRequest.uploadAsync(GroupIconLoader.getInstance().getUploadUrl(), path, new RoomApi.ResponseCallback() {
				@Override
				public void onSuccess(Object tag, JSONObject response) {
					// The uploaded file's location comes from the "filePath" field, and an empty
					// value counts as a failed upload.
					final String url = JsonUtils.getTypedJsonValue(response, "filePath", String.class);
					if(TextUtils.isEmpty(url)){
						showToast("头像上传失败");
						dismissLoadingDialog();
						return;
					}
					// The local group gets the new logo, is saved and is announced only after the
					// server accepts the room update.
					RoomApi.updateRoom(group.getId(), -1, -1, null,
							url, null, null, new RoomApi.ResponseCallback() {

								@Override
								public void onSuccess(Object tag,
										JSONObject jsonObject) {
									group.setLogo(url);
									ChatGroupManager.getInstance().saveGroup(context, group);
									eventBus.post(new Intent("com.valleren.help.action.update.group.info"));
									dismissLoadingDialog();
									finish();
								}

								@Override
								public void onFailure(Object tag, String err) {
									showToast(""+err);
									dismissLoadingDialog();
								}
					});
				}

				@Override
				public void onFailure(Object tag, String err) {
					showToast("头像上传失败");
					dismissLoadingDialog();
				}
			}, null);
		} catch (IOException e) {
			// An IOException from starting the upload means neither callback runs, so the dialog
			// is closed here.
			e.printStackTrace();
			dismissLoadingDialogIfShown();
		}
	}
}
