/*
 * Shows one chat group's photo albums in a pull-to-refresh list, topped by a header strip of
 * recent photos. The album list is filled first from a per-room cache, then from the server.
 * fetchAlbums parses each response into albumList, allCount and recentPhotos, then pushes the
 * albums into the shared PhotosWallStore singleton. It also restores a selected album from a
 * stored default id, rewrites the caches and redraws the header and the adapter. A top-bar menu
 * leads to album creation, the camera or the gallery, and onActivityResult routes the results by
 * request code and the waitingForPicker flag.
 */
package com.valleren.zq.photoswall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.util.PhotoPicker;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupIMConverDetailsActivity;
import com.valleren.zq.util.CacheStore;
import com.valleren.zq.view.CusImageArrange;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosWallFragment extends AbsDelayLoadFragment implements AdapterView.OnItemClickListener {

	public static String movingPhotosKey = "Key_moving_photos_activity";

	protected PullToRefreshListView listView;
	protected ImageView emptyView;
	private PhotosWallAlbumAdapter adapter;
	private ArrayList<PhotosWallAlbum> albumList = new ArrayList<PhotosWallAlbum>();

	private ListDialog albumMenu;
	private Topbar topbar;
	/**
	 * Set to true when the camera or gallery item is chosen, and cleared on a cancel or once the
	 * picked paths are forwarded; it decides whether an unmatched request code goes to PhotoPicker
	 * or to super.
	 */
	private boolean waitingForPicker = false;

	/**
	 * Indexes 0, 1 and 2 are matched by number in onMenuItemSelected, so the order of these labels
	 * must stay in step with those branches.
	 */
	private static String[] albumMenuItems = new String[] { "创建相册", "拍照上传", "手机相册" };
	/**
	 * Stays 0 when initData gets no bundle; used both for the server request and as the cache key.
	 */
	private long roomId = 0L;
	private int allCount;
	private ArrayList<Photo> recentPhotos = new ArrayList<Photo>();

	private View headerView;
	private CusImageArrange headerImageArrange;
	private View headerLine;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_photos_wall;
	}

	/**
	 * Inflated with a null parent because the list adds it as a header row. listView must already
	 * be assigned, which is why initViews calls this only after findView. A tap on any image opens
	 * PhotosRecentDynamicAct, whatever the position.
	 */
	private void addHeaderView() {
		headerView = ((LayoutInflater) mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.item_photos_wall_list_header, null);

		headerLine = headerView.findViewById(R.id.view_line);
		headerImageArrange = (CusImageArrange) headerView.findViewById(R.id.cus_image_view);
		headerImageArrange.setOnImageClickListener(new CusImageArrange.OnImageClickListener() {

			@Override
			public void onImageClick(int position, boolean show_count_btn) {
				Intent intent = new Intent(mActivity, PhotosRecentDynamicAct.class);

				startActivity(intent);

			}
		});

		refreshHeader();
		listView.getRefreshableView().addHeaderView(headerView);
	}

	/**
	 * Example: 0 albums and 3 recent photos show the header strip and hide emptyView; 0 of both
	 * hide the strip and show emptyView.
	 */
	private void refreshHeader() {
		if (recentPhotos != null && recentPhotos.size() > 0) {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < recentPhotos.size(); i++) {
				list.add(recentPhotos.get(i).getPath());
			}
			headerImageArrange.setImagePaths(list, allCount);
			headerLine.setVisibility(View.VISIBLE);
			headerImageArrange.setVisibility(View.VISIBLE);
		} else {
			headerLine.setVisibility(View.GONE);
			headerImageArrange.setVisibility(View.GONE);
		}
		refreshEmptyState();

		/*
		 * 空状态显示时控制无图片背景图的显示
		 */
		if ((albumList != null && albumList.size() > 0)
				|| (recentPhotos != null && recentPhotos.size() > 0)) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	private void refreshEmptyState() {

	}

	protected void initLoadingView() {

	}

	private void reloadAlbums() {
		fetchAlbums();
	}

	/**
	 * Only redraws rows from the current list and does not refetch.
	 */
	@Override
	protected void onResumeLoad() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * fetchAlbums replaces albumList with a new object, so later calls must hand the new reference
	 * to the adapter again before notifying.
	 */
	private void refreshAdapter() {
		if (adapter == null) {
			adapter = new PhotosWallAlbumAdapter(mActivity);
			adapter.setFragment(this);
			adapter.setItems(albumList);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(albumList);
			adapter.notifyDataSetChanged();
		}
	}

	private void showCreateMenu() {
		albumMenu = new ListDialog(mActivity, albumMenuItems);
		albumMenu.setItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int which) {
				onMenuItemSelected(which);
			}
		});
		albumMenu.show();
	}

	// 访问服务器获取相册数据
	private void fetchAlbums() {
		// Both callbacks end the pull-to-refresh spinner, so a refresh started by the user never
		// stays open.
		PhotosWallApi.fetchAlbumList(roomId, new HttpCallback() {

			@Override
			public void onFailure(Object arg0, HTTPException arg1) {
				dismissDialog();
				// getString needs the fragment to be attached, so the toast is skipped when the
				// response arrives after detach.
				if (isAdded()) {
					showToast(getString(R.string.photos_wall_msg_network_error));
				}
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object arg0, String arg1) {
				dismissDialog();

				// Each parser reads the whole body again. When "ok" is false, only parseAlbums
				// shows msg, so a failed response toasts once, and allCount falls back to 0.
				albumList = parseAlbums(arg1);
				allCount = parseAllCount(arg1);
				recentPhotos = parsePhotos(arg1);

				PhotosWallStore.getInstance().setAlbums(albumList);
				String key = SettingKeys.getKey(roomId, "KEY_GROUP_DEFAUL_TALBUM");
				int defaultAlbumId = ChatHistoryClearer.get(mActivity, BaseApplication.getInstance().getAccountId())
						.getValue(key, Integer.class, 0);
				// The default is applied only when nothing is selected yet. The stored id defaults
				// to 0 when none was saved, and the loop does not break, so the last album with a
				// matching id wins.
				if (albumList != null && albumList.size() > 0) {
					if (PhotosWallStore.getInstance().getSelectedAlbum() == null) {
						for (int m = 0; m < albumList.size(); m++) {
							if (albumList.get(m).getAlbumID() == defaultAlbumId) {
								PhotosWallStore.getInstance().setSelectedAlbum(albumList.get(m));
							}
						}
					}
				}

				// 写缓存

				CacheStore.getInstance().writeCache(mActivity, "group_album_3", roomId, albumList);
				// Uses the same keys and roomId that initViews reads, so the next open shows this
				// data before the network answers.
				CacheStore.getInstance().writeCache(mActivity, "group_album_recent_3", roomId, recentPhotos);

				refreshHeader();

				refreshAdapter();

				listView.onRefreshComplete();

			}
		});
	}

	/**
	 * Request code 2 is the one matched in onActivityResult to open the newly created album.
	 */
	private void startCreateAlbum() {
		Intent intent = new Intent();
		intent.putExtra("KEY_IS_IGNORE_GO_INTO_ALBUM_WHEN_CREATE_NEW_ALBUM", true);
		launchActivityForResult(PhotosWallCreateNewActivity.class, intent, 2);
	}

	/**
	 * Request code 1 has no branch of its own in onActivityResult, so its result goes to the
	 * picker path or to super, depending on waitingForPicker.
	 */
	private void selectAlbum(PhotosWallAlbum album) {
		PhotosWallStore.getInstance().setSelectedAlbum(album);
		launchActivityForResult(PhotosActivity.class, null, 1);
	}

	/**
	 * Started from the host activity rather than the fragment, so the result is delivered to the
	 * activity's onActivityResult.
	 */
	private void launchActivityForResult(Class<? extends Activity> clz, Intent addition, int requestCode) {
		Intent intent = new Intent(mActivity, clz);
		if (addition != null) {
			intent.putExtras(addition);
		}

		mActivity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Returns an empty list when "ok" is false or album_list is absent or empty. Any exception,
	 * such as malformed JSON or a missing data object, makes it return null instead.
	 */
	private ArrayList<PhotosWallAlbum> parseAlbums(String json) {
		ArrayList<PhotosWallAlbum> list = new ArrayList<PhotosWallAlbum>();
		try {
			JSONObject root = new JSONObject(json);
			boolean success = root.optBoolean("ok");
			String msg = root.optString("msg");
			if (success) {
				JSONObject data = root.optJSONObject("data");
				JSONArray albumList = data.optJSONArray("album_list");
				if (albumList != null && albumList.length() > 0) {
					for (int i = 0; i < albumList.length(); i++) {
						JSONObject jo = albumList.getJSONObject(i);
						PhotosWallAlbum album = new PhotosWallAlbum(jo);
						list.add(album);
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Same layout as parseAlbums, but reads the "pic_15" array into Photo objects and shows no
	 * toast.
	 */
	private ArrayList<Photo> parsePhotos(String json) {
		ArrayList<Photo> list = new ArrayList<Photo>();
		try {
			JSONObject root = new JSONObject(json);
			boolean success = root.optBoolean("ok");

			String msg = root.optString("msg");
			if (success) {
				JSONObject data = root.optJSONObject("data");
				JSONArray albumList = data.optJSONArray("pic_15");
				if (albumList != null && albumList.length() > 0) {
					for (int i = 0; i < albumList.length(); i++) {
						JSONObject jo = albumList.getJSONObject(i);
						Photo photo = new Photo(jo);
						list.add(photo);
					}
				}
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Both picker branches set waitingForPicker before starting, so the result is routed to
	 * PhotoPicker; the gallery branch first checks storage.
	 */
	private void onMenuItemSelected(int which) {
		if (which == 0) {
			startCreateAlbum();
		} else if (which == 1) {
			waitingForPicker = true;
			PhotoPicker.getInstance().takePhoto(mActivity);
		} else if (which == 2) {
			waitingForPicker = true;
			if (AndroidSysUtil.hasEnoughStorage()) {
				PhotoPicker.getInstance().selectPhotos(mActivity);
			} else {
				AndroidSysUtil.showSdCardUnavailable();
			}
		}
	}

	/**
	 * Yields 0 on any parse error, on "ok" false, or when allcount is missing.
	 */
	private int parseAllCount(String json) {
		int allcount = 0;
		try {
			JSONObject root = new JSONObject(json);
			boolean success = root.optBoolean("ok");
			String msg = root.optString("msg");
			if (success) {
				JSONObject data = root.optJSONObject("data");
				allcount = data.optInt("allcount");
			}
		} catch (Exception e) {
		}
		return allcount;
	}

	/**
	 * Cached lists may be absent, and null is replaced by an empty list so addHeaderView and
	 * refreshAdapter can call size. The header is added before refreshAdapter attaches the
	 * adapter.
	 */
	private void initViews() {
		listView = (PullToRefreshListView) findView(R.id.list);
		emptyView = (ImageView) findView(R.id.view_empty);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				fetchAlbums();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		albumList = (ArrayList<PhotosWallAlbum>) CacheStore.getInstance().readCache(mActivity,
				"group_album_3", roomId);
		recentPhotos = (ArrayList<Photo>) CacheStore.getInstance().readCache(mActivity,
				"group_album_recent_3", roomId);

		if (albumList == null) {
			albumList = new ArrayList<PhotosWallAlbum>();
		}
		if (recentPhotos == null) {
			recentPhotos = new ArrayList<Photo>();
		}
		Log.v("test", "albumList=" + albumList.size());
		Log.v("test", "recentList=" + recentPhotos.size());
		addHeaderView();
		refreshAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void initData(Bundle bundle) {
		if (bundle != null) {
			roomId = bundle.getLong("roomId");
			PhotosWallStore.getInstance().setUpdateTime(roomId);

		}
	}

	@Override
	protected void initView(View parent) {
		setReadyToLoad();

		initViews();
	}

	@Override
	protected void onPreLoad(Object[] preData) {
		super.onPreLoad(preData);
		topbar = (Topbar) preData[0];
		ChatGroup cg = ChatGroupManager.getInstance().getGroupById(roomId);
		String name = "";
		if (cg != null) {
			name = cg.getName();
		}
		// Overwrites any group name with the third tab title, and a group whose getLianyiId is
		// above 0 gets an empty title instead.
		name = GroupIMConverDetailsActivity.tabTitles[2];
		if (cg != null && cg.getLianyiId() > 0) {
			name = "";
		}
		topbar.setTitle(name);
		topbar.setTexts(null, null, "上传");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				mActivity.finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {
				showCreateMenu();
			}
		});
	}

	@Override
	protected void onLazyLoad(boolean loaded) {
		reloadAlbums();
		refreshAdapter();
	}

	@Override
	public void onViewReady() {
		// Paired with the unregister in onPreDestroy, so onEventMainThread receives events only
		// while the view is alive.
		mEventBus.register(this);
	}

	@Override
	public void onPreDestroy() {
		mEventBus.unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel for any request code clears the picker flag and ends the handling.
		if (resultCode == Activity.RESULT_CANCELED) {
			waitingForPicker = false;
		} else if (requestCode == 2) {
			// The album must already be in the store's list; with the default of -1, or an id that
			// is not there yet, nothing opens.
			int albumId = data.getIntExtra("KEY_CREATE_ALBUM_ID", -1);
			PhotosWallAlbum album = PhotosWallStore.getInstance().findAlbumById(albumId);
			if (album != null) {
				selectAlbum(album);
			}

		} else if (requestCode == 1002) {
			Intent intent = new Intent(mActivity, CreateUploadPicturesAct.class);
			ArrayList<String> tempStr = data.getStringArrayListExtra("images_strlist");
			if (tempStr != null) {
				intent.putStringArrayListExtra("KEY_SELECTED_PHOTOS_PATH", tempStr);
			}

			mActivity.startActivity(intent);
			waitingForPicker = false;
		} else {
			if (waitingForPicker) {
				PhotoPicker.getInstance().onPhotoResult(mActivity, requestCode, resultCode, data, new PhotoPicker.PhotoCallback() {

					@Override
					public void onPhotosSelected(ArrayList<String> photos) {
						Intent intent = new Intent(mActivity, CreateUploadPicturesAct.class);
						if (photos != null) {
							intent.putStringArrayListExtra("KEY_SELECTED_PHOTOS_PATH", photos);
						}
						mActivity.startActivity(intent);
						waitingForPicker = false;
					}
				});
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared selection, album list and sort type so the next group starts without a
		// stale selection.
		PhotosWallStore.getInstance().reset();
	}

	@Override
	public void onEventMainThread(Intent event) {
		if (event != null && "com.valleren.zq.photoswall.update.album.list".equals(event.getAction())) {
			reloadAlbums();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> view, View item, int position, long id) {
		try {
			// Header rows come first in the list. Example: with one header, a tap at position 3
			// maps to album index 2, and a tap on the header gives -1, which the bounds check
			// skips.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			if (position >= 0 && position < albumList.size()) {
				PhotosWallAlbum album = albumList.get(position);
				selectAlbum(album);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
