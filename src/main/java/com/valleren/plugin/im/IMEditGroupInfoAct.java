/*
 * Shows one chat group's logo, name, description, read-only ID and location, and lets the user
 * change all of them but the ID. initParams reads the group ID from the launch bundle and loads
 * the group from ChatGroupManager. initViews then registers the views in a ViewHolder under the
 * INDEX constants and fills them. Tapping a frame starts an editor, picker or photo menu for a
 * result. onActivityResult sends the new value to RoomApi.updateRoom, and only on success updates
 * the cached group, saves it and posts the group-info update intent on the event bus.
 * onEventMainThread receives that intent, reloads the group and redraws every view.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.ViewHolder;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.log.LogToast;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.activity.SearchLocationAct;
import com.valleren.plugin.util.GroupIconLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;

import java.util.ArrayList;

import org.json.JSONObject;

public class IMEditGroupInfoAct extends AbsBaseFragmentActivity implements View.OnClickListener {

	/**
	 * Keys under which views are stored in viewController; each value must stay unique, since
	 * putView and getView look views up by these numbers.
	 */
	private static final int INDEX_LOGO_FRAME = 0;
	private static final int INDEX_LOGO = 1;
	private static final int INDEX_NAME_FRAME = 2;
	private static final int INDEX_NAME = 3;

	private static final int INDEX_DESC_FRAME = 10;
	private static final int INDEX_DESC = 11;
	private static final int INDEX_ID = 12;// only read

	private static final int INDEX_POSITION_FRAME = 13;
	private static final int INDEX_POSITION = 14;

	/**
	 * Key for the top bar, registered by initTopbar rather than initViews.
	 */
	private static final int INDEX_TOP = 1000;

	/**
	 * Created in initViews; every show method and onClick read views through it, so none may run
	 * before initViews.
	 */
	private ViewHolder viewController;
	private long groupId;
	private ChatGroup group;
	/**
	 * Per-account store obtained in onCreate before super.onCreate runs.
	 */
	private ChatHistoryClearer settingsStore;

	/**
	 * Request code 1002 is matched in onActivityResult, which saves only a non-empty description
	 * that differs from the current one.
	 */
	private void editDesc() {
		SystemSettingsJumper.startEditActivityFull(this, 1002,
				2, 200, "", "", group.getDesc(), "", "");
	}

	/**
	 * The picker starts from the group's current coordinates and address; its result comes back
	 * under request code 1003.
	 */
	private void pickLocation() {
		double latitude = group.getLat();
		double longitude = group.getLng();
		String addres = group.getAddress();

		Intent intent = new Intent(context, SearchLocationAct.class);
		intent.putExtra("key_intent_lat", latitude);
		intent.putExtra("key_intent_lng", longitude);
		intent.putExtra("key_intent_searchname", addres);
		intent.putExtra("key_need_right_button", true);
		SystemSettingsJumper.startActivityWithSlideAt(context, intent, 1003);
	}

	/**
	 * On a missing group this shows a toast and finishes, but finish does not stop the current
	 * call chain, so later code must still check group for null, as refreshViews does.
	 */
	private void loadGroup() {
		group = ChatGroupManager.getInstance().getGroupById(groupId);
		if (group == null) {
			LogToast.showToast3(context, "");
			this.finish();
		}
	}

	/**
	 * Each updateRoom call in this class fills only the argument slot of the field it changes and
	 * passes -1 or null in the others; this overload also carries latitude, longitude and address.
	 */
	private void saveLocation(final double latitude, final double longitude, final String addres) {
		showWaiting();
		RoomApi.updateRoom(groupId, -1, -1, null, null, null, null, latitude, longitude, addres,
				new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object tag, JSONObject object) {
						// The cached group changes only after the server accepts the update, so on
						// failure it keeps its old values and only the message is shown.
						group.setLat(latitude);
						group.setLng(longitude);
						group.setAddress(addres);
						ChatGroupManager.getInstance().saveGroup(context, group);
						// Posting this action makes onEventMainThread reload and redraw; the
						// intent has no roomId extra, so it is treated as matching any group.
						eventBus.post(new Intent(
								"com.valleren.help.action.update.group.info"));
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object tag, String message) {
						LogToast.showToast(context, message);
						dismissLoadingDialog();
					}
				});
	}

	/**
	 * The right button closes the screen; the other two callbacks do nothing.
	 */
	private void initTopbar() {
		ViewHolder viewHolder = viewController;
		Topbar topbar = (Topbar) findView(AppResources.PluginId.topbar);
		viewHolder.putView(topbar, INDEX_TOP);
		topbar.setTitleFlags("", true, false, false);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
			}
		});
	}

	private void showGroupCard() {
		// The stored logo is resolved against the current server domain before loading; privacy
		// and room type are passed along to the loader as well.
		String photoUrl = ImageUrls.resolveUrl(group.getLogo(), ServerConfig.currentDomain);
		GroupIconLoader.loadGroupImage(context, photoUrl, group.getPrivacy(), group.getRoomType(),
				viewController.getImageView(INDEX_LOGO));
	}

	/**
	 * Runs in two steps: MediaUploader sends the local file to the loader's upload URL, then the
	 * first returned URL is saved as the logo through updateRoom. Both failure paths dismiss the
	 * waiting dialog that showWaiting opened.
	 */
	private void uploadLogo(final String path) {
		showWaiting();
		MediaUploader uploader = new MediaUploader();
		uploader.setListener(new MediaUploader.UrlListener() {
			@Override
			public void onItemUploaded(final ArrayList<String> urls) {
				// Only one path is uploaded, so the URL list is read at index 0.
				final String url = urls.get(0);
				RoomApi.updateRoom(groupId, -1, -1, null, url, null, null, new RoomApi.ResponseCallback() {
					@Override
					public void onSuccess(Object tag, JSONObject object) {
						group.setLogo(url);
						ChatGroupManager.getInstance().saveGroup(context, group);
						eventBus.post(new Intent(
								"com.valleren.help.action.update.group.info"));
						dismissLoadingDialog();
					}

					@Override
					public void onFailure(Object tag, String message) {
						LogToast.showToast(context, "");
						dismissLoadingDialog();
					}
				});
			}

			@Override
			public void onFailed() {
				LogToast.showToast(context, "", Toast.LENGTH_SHORT);
				dismissLoadingDialog();
			}

			@Override
			public void onComplete() {
			}
		});
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(path);

		uploader.uploadFilesTo(GroupIconLoader.getGroupIconLoader().getUploadUrl(), paths, true);
	}

	private void showName() {
		viewController.getTextView(INDEX_NAME).setText(group.getName());
	}

	/**
	 * The new name goes into the fourth updateRoom slot; the local copy changes only in onSuccess.
	 */
	private void saveName(final String name) {
		showWaiting();
		RoomApi.updateRoom(groupId, -1, -1, name, null, null, null, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject object) {
				group.setName(name);
				ChatGroupManager.getInstance().saveGroup(context, group);
				eventBus.post(new Intent("com.valleren.help.action.update.group.info"));
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(context, "");
				dismissLoadingDialog();
			}
		});
	}

	private void showDesc() {
		String desc = group.getDesc();
		viewController.getTextView(INDEX_DESC).setText(desc);
	}

	/**
	 * The room type goes into the third slot.
	 */
	private void saveRoomType(final int roomType) {
		showWaiting();
		RoomApi.updateRoom(groupId, -1, roomType, null, null, null, null, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject object) {
				group.setRoomType(roomType);
				ChatGroupManager.getInstance().saveGroup(context, group);
				eventBus.post(new Intent("com.valleren.help.action.update.group.info"));
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(context, "");
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * The description goes into the seventh slot.
	 */
	private void saveDesc(final String desc) {
		showWaiting();
		RoomApi.updateRoom(groupId, -1, -1, null, null, null, desc, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject object) {
				group.setDesc(desc);
				ChatGroupManager.getInstance().saveGroup(context, group);
				eventBus.post(new Intent("com.valleren.help.action.update.group.info"));
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Object tag, String message) {
				LogToast.showToast(context, "");
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * The null check covers a failed loadGroup, both at first layout and when an update event
	 * reloads the group.
	 */
	private void refreshViews() {
		if (group == null) {
			return;
		}
		showGroupCard();
		showName();
		showDesc();
		showGroupId();
		showAddress();
	}

	private void showAddress() {
		viewController.getTextView(INDEX_POSITION).setText(group.getAddress());
	}

	private void showGroupId() {
		// Concatenating with an empty string turns the long into text, e.g. 42 becomes "42".
		viewController.getTextView(INDEX_ID).setText("" + groupId);
	}

	private void showPhotoMenu() {
		String[] oprStrings = {
				context.getResources().getString(
						AppResources.StringIds.photos_wall_menu_title_take_photo),
				context.getResources().getString(
						AppResources.StringIds.photos_wall_menu_title_take_photo_from_local) };
		ListDialog listDialog = new ListDialog(context, oprStrings);
		listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter baseAdapter, int index) {
				// Index 0 is the first menu string (take photo) and index 1 the second (choose a
				// local photo); any other index does nothing.
				switch (index) {
				case 0:

					GroupIconLoader.getGroupIconLoader().takePhoto(context);
					break;

				case 1:

					GroupIconLoader.getGroupIconLoader().openDefaultMedia(context);
					break;

				default:
					break;
				}
			}
		});
		listDialog.show();
	}

	/**
	 * Request code 1000 is matched in onActivityResult, which saves only a non-empty name that
	 * differs from the current one.
	 */
	private void editName() {
		SystemSettingsJumper.startEditActivityFull(this, 1000,
				1, 20, "", "", group.getName(), "", "");
	}

	@Override
	protected void initParams(Bundle params) {
		// Bundle.getLong returns 0 when the key is absent.
		groupId = params.getLong("ARG_GROUP_ID");
		loadGroup();
	}

	@Override
	protected void initViews(View rootView) {
		viewController = new ViewHolder();

		viewController.putView(findView(AppResources.PluginId.group_info_logo_frame),
				INDEX_LOGO_FRAME);
		viewController.putView(findView(AppResources.PluginId.group_info_logo), INDEX_LOGO);
		viewController.putView(findView(AppResources.PluginId.group_name_frame), INDEX_NAME_FRAME);
		viewController.putView(findView(AppResources.PluginId.group_name_str), INDEX_NAME);

		viewController.putView(findView(AppResources.PluginId.group_introduce_frame),
				INDEX_DESC_FRAME);
		viewController.putView(findView(AppResources.PluginId.group_introduce), INDEX_DESC);
		viewController.putView(findView(AppResources.PluginId.group_id), INDEX_ID);
		viewController.putView(findView(AppResources.PluginId.group_position_frame),
				INDEX_POSITION_FRAME);
		viewController.putView(findView(AppResources.PluginId.group_position_str), INDEX_POSITION);

		// Only the four frames take clicks; onClick tells them apart by comparing view identity.
		viewController.getView(INDEX_LOGO_FRAME).setOnClickListener(this);
		viewController.getView(INDEX_NAME_FRAME).setOnClickListener(this);
		viewController.getView(INDEX_DESC_FRAME).setOnClickListener(this);
		viewController.getView(INDEX_POSITION_FRAME).setOnClickListener(this);

		// initTopbar must run after viewController is created above, because it stores the top bar
		// in it.
		initTopbar();
		refreshViews();
	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_im_group_info;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a cancelled picker, are ignored.
		if (resultCode == Activity.RESULT_OK) {
			// A camera capture goes to cropping with code 7011 and an album pick with code 7012;
			// both crop codes then lead to the same upload branch below.
			if (requestCode == 7014) {
				// photo taken with the camera: crop it next
				if (GroupIconLoader.getGroupIconLoader().getCameraFile() != null
						&& GroupIconLoader.getGroupIconLoader().getCameraFile().exists()) {
					String path = GroupIconLoader.getGroupIconLoader().getCameraFile().getPath();
					GroupIconLoader.getGroupIconLoader().cropPhoto(context, null, path,
							7011);
				} else {
					LogToast.showToast(context, "");
				}
			} else if (requestCode == 7015) {
				// photo picked from the album: crop it next
				ArrayList<String> extras = data.getStringArrayListExtra("images_strlist");
				if (extras != null && !extras.isEmpty()) {
					String tempFilePath = extras.get(0);
					Log.v("test", "PHOTO_CROP tempFilePath111 =" + tempFilePath);
					GroupIconLoader.getGroupIconLoader().cropPhoto(context, null, tempFilePath,
							7012);
				} else {
					LogToast.showToast(context, "");
				}
			} else if (requestCode == 7012
					|| requestCode == 7011) {
				if (data != null) {
					String path = data.getStringExtra("image-path");
					Log.v("test", "PHOTO_CROP path =" + path);
					if (StringUtil.isNotEmpty(path)) {
						if (!path.startsWith("file://")) {
							path = "file://" + path;
						}
						uploadLogo(path);
					}
				} else {
					LogToast.showToast(context, "");
				}
			} else if (requestCode == 1000) {
				String name = data.getStringExtra("return_value");
				// Skipping unchanged or empty names avoids a network call that would change
				// nothing.
				if (!TextUtils.isEmpty(name) && !name.equals(group.getName())) {
					saveName(name);
				}
			} else if (requestCode == 1001) {
				// If the extra is missing, the current room type is used as the fallback.
				int roomType = data.getIntExtra("", group.getRoomType());
				saveRoomType(roomType);
			} else if (requestCode == 1002) {
				String desc = data.getStringExtra("return_value");
				if (!TextUtils.isEmpty(desc) && !desc.equals(group.getDesc())) {
					saveDesc(desc);
				}
			} else if (requestCode == 1003) {
				// -180 marks a missing coordinate
				String address = data.getStringExtra("key_return_title2");
				double locationLat = data.getDoubleExtra("key_return_position_lat", -180d);
				double locationLon = data.getDoubleExtra("key_return_position_lng", -180d);
				// Both coordinates must be present; a result carrying only a latitude still ends
				// in the toast.
				if (locationLat != -180d && locationLon != -180d) {
					saveLocation(locationLat, locationLon, address);
				} else {
					LogToast.showToast(context, "");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but each frame is a distinct view, so at most one branch
		// runs per click.
		if (v == viewController.getView(INDEX_LOGO_FRAME)) {
			showPhotoMenu();
		}

		if (v == viewController.getView(INDEX_NAME_FRAME)) {
			editName();
		}

		if (v == viewController.getView(INDEX_DESC_FRAME)) {
			editDesc();
		}

		if (v == viewController.getView(INDEX_POSITION_FRAME)) {
			pickLocation();
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		settingsStore = ChatHistoryClearer.getInstance(this, BaseApplication.getInstance().getAccountId());
		super.onCreate(arg0);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();

		// A roomId of 0 means the extra was absent and matches any group; otherwise only an update
		// for this group reloads the screen.
		if ("com.valleren.help.action.update.group.info".equals(action)) {
			long roomId = intent.getLongExtra("roomId", 0);
			if (roomId == 0 || roomId == groupId) {
				loadGroup();
				refreshViews();
			}
		}
	}

	/**
	 * Wraps the base dismissal in runOnUiThread, so the upload and network callbacks can call it
	 * whatever thread they run on.
	 */
	@Override
	public void dismissLoadingDialog() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IMEditGroupInfoAct.super.dismissLoadingDialog();
			}
		});
	}

	@Override
	public void initWidgetsAfter() {
		// Registration here is paired with unregister in onRelease, so events stop after the
		// screen is released.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
