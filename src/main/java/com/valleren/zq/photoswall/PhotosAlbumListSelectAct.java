/*
 * Lists the photos-wall albums and lets the user pick one for the upload screen. The list comes
 * from PhotosWallStore when the store already holds albums, otherwise from
 * PhotosWallApi.fetchAlbumList. A fetched list is written back to the store. Picking a row makes
 * that album the store's selected album and finishes with RESULT_OK, which CreateUploadPicturesAct
 * handles as request 10. A pull-down or an album-list update event on the bus triggers a refetch.
 * The bus is registered in initWidgetsAfter and unregistered in onRelease.
 */
package com.valleren.zq.photoswall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 相册列表选择界面
 * ClassName: PhotosAlbumListSelectAct 
 */
public class PhotosAlbumListSelectAct extends AbsBaseFragmentActivity  implements  AdapterView.OnItemClickListener{

	/**
	 * Replaced as a whole on each load rather than edited in place. It can be null after a failed
	 * parse.
	 */
	private ArrayList<PhotosWallAlbum> albums=new ArrayList<PhotosWallAlbum>();
	/**
	 * 照片墙相册适配器
	 */
	private PhotosWallAlbumAdapter albumAdapter;
	protected PullToRefreshListView albumList;
	//顶部操作条
	private Topbar topbar;	
	
	
	
	/**
	 * Runs before albums is filled from the store, so the first refreshAdapter binds the initial
	 * empty list.
	 */
	private void setupViews() {
		this.topbar=(Topbar) findView(R.id.topbar);
		//刷新布局 
		albumList=(PullToRefreshListView) findView(R.id.list);
		topbar.setTitle("选择相册");
		topbar.setTexts(null, null, "新建相册");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View v) {
				activity.finish();
			}
			
			@Override
			public void onRight2Click(View v) {
				
			}
			
			@Override
			public void onLeftClick(View v) {
				// Opening the create screen does not finish this one. The list here reloads only
				// through the update event or a pull-down.
				Intent intent=new Intent(activity,PhotosWallCreateNewActivity.class);
				intent.putExtra("KEY_IS_IGNORE_GO_INTO_ALBUM_WHEN_CREATE_NEW_ALBUM",false);
				startActivity(intent);
			}
			
		});
		albumList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAlbums();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 不需要分页
			}
		});
		// refreshAdapter already set this adapter on its first call, so this line sets the same
		// instance again.
		refreshAdapter();
		albumList.setAdapter(albumAdapter);
		albumList.setOnItemClickListener(this);
	}
	
	/**
	 * 重新加载相册
	 */
	private void reloadAlbums(){
		loadAlbums();
	}
	
	/**
	 * 从指定的json串解析相册列表
	 * @param data
	 * @return
	 */
	private ArrayList<PhotosWallAlbum> parseAlbums(String data){
		ArrayList<PhotosWallAlbum> albums = new ArrayList<PhotosWallAlbum>();
		try {
			// When ok is false, returns an empty list after showing msg as a toast. When the text
			// is not JSON or data is missing, the chained call throws and the method returns null.
			JSONObject result = new JSONObject(data);
			boolean succeed = result.optBoolean("ok");
			String msg = result.optString("msg");
			if (succeed) {
				JSONArray albumList = result.optJSONObject("data").optJSONArray("album_list");
				if (albumList != null && albumList.length() > 0) {
					for (int i = 0; i < albumList.length(); i++) {
						JSONObject albumObject = albumList.getJSONObject(i);
						albums.add(new PhotosWallAlbum(albumObject));
					}
				}
			}else{
				showToast(msg);
			}
		} catch (Exception e) {
			albums = null;
		}
		return albums;
	}
	
	private void refreshAdapter(){
		// The adapter is created once. After that it only receives the new list object.
		if (albumAdapter == null) {
			albumAdapter = new PhotosWallAlbumAdapter(activity);
			albumAdapter.setItems(albums);
			albumList.setAdapter(albumAdapter);
			albumAdapter.notifyDataSetChanged();
		} else {
			albumAdapter.setItems(albums);
			albumAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载相册列表
	 */
	private void loadAlbums(){
		PhotosWallApi.fetchAlbumList(PhotosWallStore.getInstance()
				.getUpdateTime(), new HttpCallback() {
			@Override
			public void onSuccess(Object tag, String data) {
				dismissLoadingDialogIfShown();
				// The parse result, null included, replaces both the local list and the store's
				// cached list before the adapter is refreshed.
				albums = parseAlbums(data);
				PhotosWallStore.getInstance().setAlbums(albums);
				refreshAdapter();
				// The pull-down spinner is ended on success and on failure alike.
				albumList.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissLoadingDialogIfShown();
				showToast(getString(R.string.photos_wall_msg_network_error));
				albumList.onRefreshComplete();
			}
		});
	}
	@Override
	protected void initParams(Bundle bundle) {
		
	}
	@Override
	protected void initViews(View view) {
		setupViews();
		// A non-empty cache skips the network. An empty or null cache triggers a fetch.
		this.albums=PhotosWallStore.getInstance().getAlbums();
		if (albums != null && albums.size() > 0) {
			refreshAdapter();
		} else {
			reloadAlbums();
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.act_photos_dynamic;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听事件改变的总线事件
	 */
	@Override
	public void onEventMainThread(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if ("com.valleren.zq.photoswall.update.album.list".equals(action)) {
			reloadAlbums();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// List positions include header views, so the header count is subtracted to get the
			// album index. With one header, a tap on position 1 selects albums[0].
			int realPositon=position - this.albumList
					.getRefreshableView().getHeaderViewsCount();
			if(realPositon>=0&&realPositon<=this.albums.size()){
				PhotosWallAlbum album=this.albums.get(realPositon);
				// The store, not the result intent, carries the selection back to the caller.
				PhotosWallStore.getInstance().setSelectedAlbum(album);
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initWidgetsAfter() {
		// Paired with the unregister in onRelease so that a released screen stops receiving
		// events.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
