/*
 * Lets the user build a list of up to 50 local photos and choose a target album, then hands them
 * to MediaUploader as one batch. The grid adapter reads the selectedPaths field directly, so every
 * add, remove, merge or replace edits that field and then calls notifyDataSetChanged. The chosen
 * album is not kept here. The album picker writes it to PhotosWallStore, and refreshAlbumName
 * reads it back into selectedAlbum and hasAlbum. Results return through onActivityResult by
 * request code: 10 for album, 11 for an edited selection, 12 for quality, and anything else goes
 * to PhotoPicker.
 */
package com.valleren.zq.photoswall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.upload.MediaUploader;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.util.PhotoPicker;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;

import java.util.ArrayList;

public class CreateUploadPicturesAct extends Activity{

	private Context context;
	protected Topbar topbar;
	/**
	 * Order matters: onPickerOptionChosen treats index 0 as the camera and index 1 as the gallery.
	 */
	private static String[] pickerOptions = new String[] {"拍照上传","手机相册"};
	private ListDialog pickerDialog;//拍照、相传选择
	private PhotoGridAdapter adapter;//已选择的照片显示适配器
	private GridView photoGrid;
	private PhotosWallAlbum selectedAlbum = null;
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	private View albumSelectLayout,qualityLayout;//相册,上传照片质量选择布局
	private TextView albumNameText,qualityText;//相册名称，上传质量显示
	private ProgressDialog2 progressDialog;
	/**
	 * 0 is the normal setting. Any other value is shown as the original-image option and reaches
	 * MediaUploader.startBatch as true.
	 */
	private int quality = 0; //照片上传质量
	/**
	 * Only refreshAlbumName sets this. submitUpload requires it together with a non-null
	 * selectedAlbum.
	 */
	private boolean hasAlbum = false;
	//消息3：关闭界面
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 3 has an effect, which is to finish the activity. Other codes are
			// ignored.
			switch (msg.what) {
				case 3:
					closeSelf();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 处理拍照、相册选择结果
	 * @param index
	 */
	private void onPickerOptionChosen(int index) {
		// Positions other than 0 and 1 do nothing. The picked result comes back through the
		// fallback branch of onActivityResult, which passes it to PhotoPicker.
		if (index == 0) {
			PhotoPicker.getInstance().takePhoto(this);
		} else if (index == 1) {
			PhotoPicker.getInstance().selectPhotos((Activity) context);
		} 
	}
	
	/**
	 * 打开相册
	 * @param clazz
	 * @param intent
	 * @param code
	 */
	private void launchActivityForResult(Class<? extends Activity> clazz,Intent intent,int code){
		// Only the extras of the passed intent are copied onto the new explicit intent. Its action
		// and flags are not carried over.
		Intent it = new Intent(this,clazz);
		if(intent != null)
			it.putExtras(intent);
		startActivityForResult(it, code);
	}
	
	/**
	 * 追加拍照选择的照片,并刷新相册界面
	 * @param photos
	 */
	private void appendPhotos(ArrayList<String> photos){
		// A null or empty list leaves the grid untouched. Paths are appended in order with no
		// duplicate check.
		if (photos == null || photos.isEmpty()){
			return;
		}
		for (int i=0; i<photos.size(); i++) {
			String filePath = photos.get(i);
			selectedPaths.add(filePath);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示拍照、手机相册选择，再选完成之后调用{@link #onPickerOptionChosen}
	 */
	private void showPickerDialog() {
		// A new dialog is built on every call, and the tapped row position goes straight to
		// onPickerOptionChosen.
		pickerDialog = new ListDialog(context, pickerOptions);
		pickerDialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				onPickerOptionChosen(position);
			}
		});
		pickerDialog.show();
	}

	/**
	 * 删除某个位置的照片
	 * @param position
	 */
	private void removePhotoAt(int position) {
		// For photo cells the grid position equals the list index. The add cell hides its delete
		// icon, so it never reaches here.
		selectedPaths.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 照片墙照片相册与之前选择照片融合
	 * @param photos
	 */
	private void mergeSelectedPhotos(ArrayList<String> photos){
		// Keeps the surviving paths in their current order and appends only the new ones. The
		// passed list is consumed: each match is removed from it, so what remains are unselected
		// paths. Example: selectedPaths [a,b,c] and photos [b,c,d]. a has no match and is removed,
		// b and c match and leave photos, and addAll gives [b,c,d].
		for (int i=0; i<selectedPaths.size(); i++) {
			String newPath = selectedPaths.get(i);
			boolean hasPath = false;
			for (int j=0; j<photos.size(); j++) {
				String path = photos.get(j);
				if(newPath.equals(path)){
					photos.remove(j);
					hasPath = true;
					break;
				}
			}
			if (!hasPath) {//相册中已经删除该图片，则从list中删除
				selectedPaths.remove(i);
				// Steps back so the element that shifted into slot i is checked next.
				i--;
			}
		}
		selectedPaths.addAll(photos);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 读取启动时传入的已选照片
	 */
	private void loadSelectedFromIntent() {
		// When the extra is present, the caller's list object replaces selectedPaths instead of
		// being copied. This must run after initViews, because it uses adapter.
		ArrayList<String> photos = getIntent().getStringArrayListExtra("KEY_SELECTED_PHOTOS_PATH");
		if (photos != null) {
			selectedPaths = photos;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化view控件
	 */
	private void initViews() {
		albumSelectLayout=findViewById(R.id.select_album_layout);
		albumNameText= (TextView) findViewById(R.id.album_name);
		qualityLayout=findViewById(R.id.photo_quality_layout);
		qualityText=(TextView) findViewById(R.id.photo_quality_text);
		photoGrid= (GridView) findViewById(R.id.photo_select_grid_view);
		adapter = new PhotoGridAdapter();
		photoGrid.setAdapter(adapter);
		//设置gridview图片按下时响应的选择器
		photoGrid.setSelector(R.color.transparent);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				//不大于50张
				if ( (index < 50 && index < selectedPaths.size())
						|| (index == 50 && selectedPaths.size() == 50)) {//浏览图片
					BitmapUtils.showPreview(context, selectedPaths,
							index);
				} else {//选取图片
					showPickerDialog();
				}
			}
		});
		albumSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbumPicker();
			}
		});
		qualityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openQualityPicker();
			}
		});
		// Also sets selectedAlbum and hasAlbum from PhotosWallStore.
		refreshAlbumName(); //更新相册名称
		progressDialog = new ProgressDialog2(context, "处理中");
	}
	
	/**
	 * 启动上传的批处理
	 */
	private void submitUpload() {
		// The album is checked before the photos, so when neither is chosen only the album toast
		// appears.
		if (hasAlbum && selectedAlbum != null) {
			if (selectedPaths.size() != 0) {
				int albumId = selectedAlbum.getAlbumID();
				// The album is written to the store before PhotosActivity starts, and the batch
				// starts before this screen finishes. FLAG_ACTIVITY_CLEAR_TOP reuses a
				// PhotosActivity already in the task and closes the screens above it.
				PhotosWallStore.getInstance().setSelectedAlbum(selectedAlbum);
				//上传中心跳转到上传界面
				Intent intent = new Intent();
				intent.setClass(this, PhotosActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MediaUploader.startBatch(albumId, selectedPaths, quality!=0);
				finish();
			} else {
				Toast.makeText(context, "请选择要上传的照片", Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(context, "请先选择相册", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 上传质量选择
	 */
	private void openQualityPicker(){
		Intent noFragmentIntent = new Intent();
		// The current quality is sent under the same key that request 12 reads back.
		noFragmentIntent.putExtra("KEY_CURRENT_QUALITY", quality);
		launchActivityForResult(PhotosWallSelectQualityForUploadingAct.class, noFragmentIntent, 12);
	}
	
	/**
	 * 相册选择
	 */
	private void openAlbumPicker(){
		// Sets sort type 2 on the shared store before the picker opens. Request 10 then relies on
		// the picker storing the chosen album in PhotosWallStore and returning RESULT_OK.
		PhotosWallStore.getInstance().setSortType(2);
		Intent noFragmentIntent = new Intent();
		noFragmentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		noFragmentIntent.putExtra(PhotosWallFragment.movingPhotosKey, true);
		launchActivityForResult(PhotosAlbumListSelectAct.class, noFragmentIntent, 10);
	}
	
	/**
	 * 关闭
	 */
	private void closeSelf() {
		finish();
	}

	/**
	 * 更新选择的相册名称
	 */
	private void refreshAlbumName() {
		selectedAlbum = PhotosWallStore.getInstance().getSelectedAlbum();
		if (selectedAlbum == null) {
			// A null album in the store shows the prompt text and makes submitUpload refuse.
			albumNameText.setText(getString(R.string.photos_wall_msg_please_select_album));
			hasAlbum=false;
		} else {
			albumNameText.setText(selectedAlbum.getName());
			hasAlbum=true;
		}
	}
	

	protected void initTopbar(){
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitleFlagsAndRight("上传照片", true, false, true, false);
		topbar.setRightText("上传", 4);
		// As wired here, the right callback finishes without uploading and the left callback calls
		// submitUpload.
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
				submitUpload();
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any result other than RESULT_OK, such as a cancelled picker, is ignored for every
		// request code.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 10){//相册选择
				refreshAlbumName();//显示已选择的相册名称
			}else if(requestCode==11){//更改已选照片
				// A missing list leaves the selection unchanged. Otherwise the returned list
				// becomes the selection, keeping the prior order.
				ArrayList<String> photos = intent.getStringArrayListExtra("images_strlist");
				if (photos != null)
					mergeSelectedPhotos(photos);
			}else if(requestCode == 12){//上传质量
				// Falls back to the current quality when the extra is absent.
				quality=intent.getIntExtra("KEY_CURRENT_QUALITY", quality);
				if(quality==0){
					qualityText.setText("普通");
				}else{
					qualityText.setText("原图");
				}
			}else{
				//拍照或手机相册返回
				PhotoPicker.getInstance().onPhotoResult(this, requestCode,
						resultCode, intent, new PhotoPicker.PhotoCallback() {
							@Override
							public void onPhotosSelected(ArrayList<String> paths) {
								if(paths != null)
									appendPhotos(paths);
							}

						});
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.act_upload_photos);
		initViews();
		initTopbar();
		// Repeats the store read already done by refreshAlbumName in initViews. hasAlbum keeps the
		// value set there.
		selectedAlbum = PhotosWallStore.getInstance().getSelectedAlbum();
		loadSelectedFromIntent();
	}
	
	private class PhotoGridAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Below 50 photos there is one extra add cell, so 3 photos give 4 cells. At exactly 50
			// the add cell disappears and 50 cells remain.
			if (selectedPaths.size() != 50) {
				return selectedPaths.size() + 1;
			}
			return 50;
		}

		@Override
		public Object getItem(int position) {
			return selectedPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		class PhotoGridViewHolder {
			ImageView thumbnail;
			ImageView addIcon;
			ImageView deleteIcon;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PhotoGridViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.griditem_layout_uploader, null);
				holder = new PhotoGridViewHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.photo_in_uploader);
				holder.addIcon = (ImageView) convertView.findViewById(R.id.add_in_uploader);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_photo_in_uploader);
				convertView.setTag(holder);
			}else{
				holder = (PhotoGridViewHolder) convertView.getTag();
			}
			// Visibility is reset on every bind because convertView may be a recycled cell that
			// was last an add cell or a photo.
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.addIcon.setVisibility(View.GONE);
			if (position < selectedPaths.size() || selectedPaths.size() == 50) {
				String previewPath = selectedPaths.get(position)
						.startsWith("file://") ? selectedPaths
						.get(position) : "file://"
						+ selectedPaths.get(position);
				DensityUtil.initDensity(context, 100.0F);
				ImageLoader.getInstance().display(context,
						holder.thumbnail,
						previewPath);
			} else {
				holder.thumbnail.setVisibility(View.GONE);
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.addIcon.setImageResource(R.drawable.photo_uploader_add_icon);
				holder.deleteIcon.setVisibility(View.GONE);
			}
			// The listener is rebound on every call, so a recycled view deletes its current
			// position rather than the one it was first built for.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					removePhotoAt(position);
				}
			});
			return convertView;
		}
		
	}

}
