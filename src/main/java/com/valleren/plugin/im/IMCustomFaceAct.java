/*
 * Manages the user's custom stickers in a grid: it loads them from the server, uploads newly
 * picked images and, in an edit mode, deletes selected faces. The faces list is shared with the
 * adapter and, outside edit mode, ends with a placeholder of id -1 whose tap opens the photo
 * picker. Picked paths become MediaResource entries, go through MediaUploader, and the uploaded
 * result is registered with addUserDefinedFace. Deletion posts the selected faces as JSON with
 * removeUserDefinedFace. Each successful add or delete ends in loadFaces, which replaces the list
 * from the server, caches it and refreshes the grid.
 */
package com.valleren.plugin.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.upload.MediaUploader;
import com.valleren.core.model.FaceObject;
import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.util.PhotoPicker;
import com.valleren.util.BitmapUtil;
import com.valleren.util.CustomFaceManager;
import com.valleren.util.ImageUrls;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMCustomFaceAct extends AbsBaseFragmentActivity implements
		AdapterView.OnItemClickListener {

	private Topbar topBar;
	private GridView gridView;
	private CustomFaceAdapter adapter;

	private ArrayList<FaceObject> faces;
	private ArrayList<FaceObject> selectedFaces;
	/**
	 * Toggled by the left top bar button; while true, the placeholder is removed and checkboxes
	 * are shown.
	 */
	private boolean editing = false;
	/**
	 * Mirrors selectedFaces.size() after each selection change and is shown as the middle top bar
	 * text in edit mode.
	 */
	private int selectedCount = 0;
	
	private List<MediaResource> mediaResources = new ArrayList<>();

	/**
	 * Copies each FaceObject field by field into a MediaResource and serialises the list with
	 * Gson. A null or empty input yields an empty JSON array.
	 */
	public static String toMediaJson(ArrayList<FaceObject> faces) {
		ArrayList<MediaResource> mrs = new ArrayList<MediaResource>();
		MediaResource mr;
		if (faces != null && faces.size() > 0) {
			for (int i = 0; i < faces.size(); i++) {
				mr = new MediaResource();
				mr.setFileName(faces.get(i).getFileName());
				mr.setFilePath(faces.get(i).getFilePath());
				mr.setFileSize(faces.get(i).getFileSize());
				mr.setFileTime(faces.get(i).getFileTime());
				mr.setImageSize(faces.get(i).getImageSize());
				mr.setFileImagePath(faces.get(i).getFileImagePath());
				mr.setSourcePathType(faces.get(i).getSouecePathType());
				mr.setFileType(faces.get(i).getFileType());
				mr.setPageJSon(faces.get(i).getPageJSon());
				mr.setFileImagePath(faces.get(i).getFileImagePath());
			
				mrs.add(mr);
			}
		}
		return new Gson().toJson(mrs);
	}

	private void initLoadingView() {
	}

	// The item with id -1 is the "add face" placeholder at the end of the grid
	private FaceObject createAddItem() {
		FaceObject addObj = new FaceObject();
		addObj.setId(-1);
		return addObj;
	}

	private void initSelection(View view) {
		initTopbar();
		faces = new ArrayList<FaceObject>();
		selectedFaces = new ArrayList<FaceObject>();
		refreshGrid();
		adapter.setOnFaceSelectListener(new CustomFaceAdapter.OnFaceSelectListener() {
			
			@Override
			public void onSelectionChanged() {
				// The count is always refreshed, but the top bar text only changes while editing.
				selectedCount = selectedFaces.size();
				if (editing) {
					topBar.setTexts("", selectedCount + "", "删除");
				}
			}
			
			@Override
			public void onFaceChecked(FaceObject faceObject, boolean isChecked) {
				// Membership is compared by reference. Unchecking a listed face removes it, and
				// checking an already listed face returns early, so a non-null face is never added
				// twice.
				for (int m = 0; m < selectedFaces.size(); m++) {
					FaceObject mObj = selectedFaces.get(m);
					if (faceObject != null) {
						if (faceObject == mObj && !isChecked) {
							selectedFaces.remove(m);
							return;
						} else if (faceObject == mObj && isChecked) {
							return;
						}
					}
				}
				// Reached only when the face was not found; unchecking an absent face leaves the
				// list unchanged.
				if (isChecked) {
					selectedFaces.add(faceObject);
				}
			}
		});
	}

	/**
	 * On success, the resources returned by the uploader are serialised and registered with the
	 * server through uploadFaces. On failure, only the loading dialog is dismissed.
	 */
	private void uploadMedia(ArrayList<MediaResource> mediaResources){
		MediaUploader uploader = new MediaUploader();
		uploader.setCallback(new MediaUploader.MediaCallback() {
			
			@Override
			public void onItemUploaded(ArrayList<MediaResource> mrs) {
				String mediaData = new Gson().toJson(mrs);
				uploadFaces(mediaData);
			}
			
			@Override
			public void onFailed() {
				dismissLoadingDialogIfShown();
			}
			
			@Override
			public void onComplete() {
			}
		});
		
		uploader.uploadMediaResources(ImageUrls.buildUploadUrl(1, 2, 0), ImageUrls.buildUploadUrl(1, 1, 0), mediaResources);
	}
	
	private ArrayList<MediaResource> buildMediaResources(ArrayList<String> paths){
		ArrayList<MediaResource> mediaResources = new ArrayList<MediaResource>();
		if(paths != null && paths.size() > 0){
			for(int i = 0; i < paths.size(); i++){
				String path = paths.get(i).replace("file://", "");
				if(ImageUrls.isLocalFile(path)){
					// The size stays "0,0" when the file bytes cannot be read; a 640x480 image
					// gives "640,480".
					int width = 0;
					int height = 0;
					byte[] picbyte = StorageUtils.readBytes(path);
					if(picbyte != null){
						Bitmap bitmap = BitmapUtil.decodeBitmap(path, picbyte);
						height = bitmap.getHeight();
						width = bitmap.getWidth();
					}
					MediaResource mr = new MediaResource();
					// 2 for animated images, 1 for still images
					int fileType;
					if (StorageUtils.isAnimatedImage(path, (int[]) null)) {
						fileType = 2;
					} else {
						fileType = 1;
					}
					mr.setFileName("");
					mr.setFilePath(paths.get(i));
					mr.setFileSize(new File(path).length());
					mr.setFileTime(0L);
					mr.setImageSize(width + "," + height);
					mr.setFileImagePath("");
					mr.setSourcePathType(0);
					mr.setFileType(fileType);
					mr.setPageJSon("");
					mr.setFileImagePath("");
					mediaResources.add(mr);
				}
			}
		}
		return mediaResources;
	}

	private void initTopbar() {
		topBar = (Topbar) findView(AppResources.PluginId.topbar);
		gridView = (GridView) findView(AppResources.PluginId.gridView);
		gridView.setOnItemClickListener(this);
		topBar.setTitle("添加表情");
		topBar.setSectionsVisible(true, false, true);
		topBar.setTexts("", "", "整理");
		topBar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				// Entering edit mode shows the selection count and delete label and removes only
				// the first placeholder found.
				if (!editing) {
					editing = true;
					topBar.setSectionsVisible(true, true, true);
					topBar.setTexts("", selectedFaces.size() + "", "删除");
					topBar.setupButtons(0, 0, 0);
					for (int i = 0; i < faces.size(); i++) {
						if (faces.get(i).getId() == -1) {
							faces.remove(faces.get(i));
							break;
						}
					}
					adapter.setShowCheckBox(true);
					adapter.notifyDataSetChanged();
				} else {
					editing = false;
					topBar.setSectionsVisible(true, false, true);
					topBar.setTexts("", "", "整理");
					topBar.setupButtons(0, 0, 0);
					// Leaving edit mode with selected faces sends a delete request and leaves the
					// grid to be rebuilt after the server replies. With no selection, the
					// placeholder is restored locally.
					if (selectedFaces != null && selectedFaces.size() > 0) {
						String mediaJson = toMediaJson(selectedFaces);
						deleteFaces(mediaJson);
					} else {
						adapter.setShowCheckBox(false);
						faces.add(createAddItem());
						selectedFaces.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	private void uploadFaces(final String mediaJson) {
		RoomApi.addUserDefinedFace(0, mediaJson,
				new HttpCallback() {

					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String arg1) {
						dismissLoadingDialogIfShown();
						loadFaces();
					}
				});
	}

	/**
	 * The adapter is created lazily on the first call, from initSelection with the still-empty
	 * list. Later calls must rebind, because loadFaces assigns a new list object to faces.
	 */
	private void refreshGrid() {
		if (adapter == null) {
			adapter = new CustomFaceAdapter(context);
			adapter.setItems(faces);
			gridView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			adapter.setItems(faces);
			adapter.notifyDataSetChanged();
		}
		adapter.notifyDataSetChanged();
	}

	private void deleteFaces(String mediaJson) {
		showWaiting();
		RoomApi.removeUserDefinedFace(0, mediaJson,
				new HttpCallback() {

					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String arg1) {
						dismissLoadingDialogIfShown();

						// After the server confirms, the selection is cleared and checkboxes are
						// hidden before the list is reloaded.
						selectedFaces.clear();
						adapter.setShowCheckBox(false);
						faces.add(createAddItem());
						loadFaces();
					}
				});
	}

	/**
	 * Reads data.list only when "ok" is true; otherwise the server's msg is shown. A false result
	 * and any parse exception both return an empty list.
	 */
	private ArrayList<FaceObject> parseFaces(String json) {
		ArrayList<FaceObject> faces = new ArrayList<FaceObject>();
		try {
			JSONObject jObj = new JSONObject(json);
			boolean ok = jObj.optBoolean("ok");
			String msg = jObj.optString("msg");
			if (ok) {
				JSONArray jArray = jObj.optJSONObject("data").optJSONArray(
						"list");
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						faces.add(FaceObject.newInstanceWithStr(jArray
								.getJSONObject(i)));
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			faces = new ArrayList<FaceObject>();
		}

		return faces;
	}

	private void loadFaces() {
		RoomApi.getUserDefinedFace(0,
				new HttpCallback() {

					@Override
					public void onFailure(Object arg0, HTTPException arg1) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}

					@Override
					public void onSuccess(Object arg0, String arg1) {
						dismissLoadingDialogIfShown();
						faces.clear();
						faces = parseFaces(arg1);
						// The faces are cached before the placeholder is appended, so the stored
						// list holds only real faces.
						CustomFaceManager.saveCustomFaces(context, faces);
						faces.add(createAddItem());
						refreshGrid();
						topBar.setTexts("", "", "整理");
					}
				});
	}

	/**
	 * initSelection must come first so that the adapter and the lists exist before the loadFaces
	 * callback uses them.
	 */
	@Override
	protected void initViews(View view) {
		initLoadingView();
		initSelection(view);
		showWaiting();
		loadFaces();

	}

	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_im_custom_face;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// PhotoPicker handles the result; uploading starts only when at least one path comes back.
		PhotoPicker.getInstance().onPhotoResult(this, requestCode, resultCode, data,
				new PhotoPicker.PhotoCallback() {
					
					@Override
					public void onPhotosSelected(ArrayList<String> results) {
						if (null != results && results.size() > 0) {
							
							showWaiting();
							ArrayList<MediaResource> mrs = buildMediaResources(results);
							uploadMedia(mrs);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> viewParent, View view, int position,
			long id) {
		FaceObject obj = (FaceObject) adapter.getItem(position);
		// A tap on the placeholder opens the picker only outside edit mode; other taps are ignored
		// here.
		if (!editing && obj.getId() == -1) {
			PhotoPicker.getInstance().selectPhotosWithGif(context, null, 9, false, true);
		}
	}
}
