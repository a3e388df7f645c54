/*
 * Wraps camera capture, image cropping and the in-app media picker behind one lazily created
 * shared instance reached through getInstance. takePhoto and the openMediaWithPermission variants
 * first register a permission callback on an AbsBaseFragmentActivity and then request permissions,
 * so the launch happens only inside that callback. takePhoto records the target file in imageFile,
 * which getImageFile and getCameraFile later return, so the last capture is state shared by every
 * caller. Viewer and picker launches use request code 7015 and camera capture uses 7014; the
 * upload thread count travels through TempConfig, set just before each viewer or picker launch.
 */
package com.valleren.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.controller.IPermissionEnum.PERMISSION;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;

import java.io.File;
import java.io.Serializable;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 包装拍照（Camera），选择图片逻辑。
 *
 */
public class ImageCaptureHelper
{

	/** The instance. */
	private static ImageCaptureHelper instance;
	
	/** 拍摄照片文件夹. */
	private static final String cameraDir = StorageUtils.getRootPath()
			+ File.separator + "image" + File.separator + "camera"
			+ File.separator;
	
	/**
	 * Fixed once per instance from ServerConfig; buildUploadUrl appends the query parameters to it
	 * on every call.
	 */
	public final String uploadUrl = ServerConfig.baseUrlWithSlash + "file/upload";

	/**
	 * Set by the capture runnable just before the camera intent starts, so it holds the path the
	 * camera was told to write to; it stays null until that runnable has run once.
	 */
	private File imageFile;

	protected ImageCaptureHelper()
	{
	}

	/**
	 * Creates the instance on the first call; every later call returns the same object, so
	 * imageFile is shared across all callers.
	 */
	public static ImageCaptureHelper getInstance()
	{
		if (instance == null)
			instance = new ImageCaptureHelper();
		return instance;
	}
	
	/**
	 * Defaults flag to true and threadCount to 0.
	 */
	public void openImageViewer(Activity activity, int pos, List<?> listImages){
		openImageViewer(activity,pos,listImages,true,0);
	}
	public void openImageViewer(Activity activity, int pos, List<?> listImages,
			boolean flag,int threadCount) {
		// showVideo defaults to true.
		openImageViewer(activity,pos,listImages,flag,true,threadCount);
	}
	
	
	public void openImageViewer(Activity activity, int pos, List<?> listImages,
			boolean flag,boolean showVideo,int threadCount) {
		Intent intent = new Intent("com.valleren.action.view");
		intent.setData(Uri.parse(""));
		Bundle bundle = new Bundle();
		// The cast requires listImages to be a Serializable List implementation, otherwise it
		// throws ClassCastException before the viewer starts.
		bundle.putSerializable("list", (Serializable) listImages);
		intent.putExtra("bundle", bundle);
		intent.putExtra("pos", pos);
		intent.putExtra("", flag);
		intent.putExtra("showVideo", showVideo); 
		// The thread count is handed over through TempConfig rather than the intent, so it has to
		// be set before the viewer reads it; the result returns with request code 7015.
		TempConfig.setMaxThreads(threadCount);
		activity.startActivityForResult(intent, 7015);
	}

	
	public void cropPhoto(Activity activity, Fragment fragment, String imagePath, int requestCode) {
		// Delegates unchanged to startImageCrop.
		startImageCrop(activity, fragment, imagePath, requestCode);
	}

	public void startImageCrop(Activity activity, Fragment fragment,
			String imagePath, int requestCode) {
		Uri photoUri = Uri.parse("");
		Intent intent = new Intent();
		intent.setData(photoUri);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("scale", true);
		// Equal aspectX and aspectY ask for a square crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.setData(photoUri);
		// When a fragment is given the result goes to its onActivityResult with requestCode;
		// otherwise the activity receives it.
		if(fragment!=null){
			fragment.startActivityForResult(intent, requestCode);
		}else{
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * 执行拍照动作。
	 * @param activity
	 */
	public void takePhoto(final AbsBaseFragmentActivity activity) {
		
		// The capture work is wrapped in a runnable so it runs only after the permission callback
		// reports the camera grant.
		final Runnable runnable =new Runnable() {
			
			@Override
			public void run() {
				// Without enough storage no intent is started and a toast is shown instead.
				if (AndroidSysUtil.hasEnoughStorage()) {
					try {
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Creates the camera directory on first use so the camera app has a folder
						// to write the photo into.
						if (!new File(cameraDir).exists()) {
							new File(cameraDir).mkdirs();
						}

						// Stored in the field before launching so the result handler for code 7014
						// can find the photo through getCameraFile.
						imageFile = new File(cameraDir, createImageFileName());
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(imageFile));
						activity.startActivityForResult(intent, 7014);
					} catch (Exception e) {
						// Any failure while starting the camera becomes a short toast instead of a
						// crash.
						AndroidSysUtil.showToastOnUi(activity, "系统相机不可用",
								Toast.LENGTH_SHORT);
					}
				} else {
					LogToast.showToast(activity, "");
				}
				
			}
		};
		
		// Replaces any callback set earlier on the activity; the capture runs only when the first
		// reported permission is CAMERA and it was granted, and true tells the activity the result
		// was handled.
		activity.setPermissionCallback(new AbsBaseFragmentActivity.PermissionCallback() {
			
			@Override
			public boolean onPermissionResult(int requestCode,
					PERMISSION[] permissions, boolean[] grantResults) {
				boolean b=false;
				if(grantResults[0]&&permissions[0]==PERMISSION.CAMERA){
					runnable.run();
					b=true;
				}
				return b;
			}
		});
		
		activity.requestPermissionsDefault(new PERMISSION[]{});
	}
	
	public void openMediaWithPermission(final AbsBaseFragmentActivity activity,final boolean v) {
		// Uses one upload thread.
		openMediaWithPermission(activity, v, 1);
	}
	/**
	 * @param threadCount 上传文件多少线程同时进行.
	 */
	public void openMediaWithPermission(final AbsBaseFragmentActivity activity,final boolean v,final int threadCount) {
		
		// Only request 1100 is handled, and only when index 1, storage in the order requested
		// below, was granted; the camera grant at index 0 just sets the boolean extra, so the
		// picker still opens without camera access.
		activity.setPermissionCallback(new AbsBaseFragmentActivity.PermissionCallback() {
			
			@Override
			public boolean onPermissionResult(int requestCode,
					PERMISSION[] permissions, boolean[] grantResults) {
				if(requestCode==1100&&grantResults[1]){
					boolean b= false;
					if(grantResults[0]){
						b=true;
					}
					Intent intent = new Intent("com.valleren.action.view");
					intent.setData(Uri.parse(""));
					intent.putExtra("", b);
					TempConfig.setMaxThreads(threadCount);
					activity.startActivityForResult(intent, 7015);
					return true;
				}
				return false;
			}
		});
		
		// This order fixes the indexes the callback reads: 0 is CAMERA, 1 is
		// WRITE_EXTERNAL_STORAGE.
		activity.requestPermissions(1100,
				new PERMISSION[]{PERMISSION.CAMERA,PERMISSION.WRITE_EXTERNAL_STORAGE,PERMISSION.RECORD_AUDIO});
	}

	/**
	 * 
	 * @param activity
	 * @param videoSupported 是否含有视频
	 * @param threadCount
	 */
	public void openMediaWithPermission(final AbsBaseFragmentActivity activity,final boolean v,final boolean videoSupported,final int threadCount) {
		
		// Same handling as the three-argument variant, plus a showVideo extra taken from
		// videoSupported.
		activity.setPermissionCallback(new AbsBaseFragmentActivity.PermissionCallback() {
			
			@Override
			public boolean onPermissionResult(int requestCode,
					PERMISSION[] permissions, boolean[] grantResults) {
				if(requestCode==1100&&grantResults[1]){
					boolean b= false;
					if(grantResults[0]){
						b=true;
					}
					Intent intent = new Intent("com.valleren.action.view");
					intent.setData(Uri.parse(""));
					intent.putExtra("", b);
					intent.putExtra("showVideo", videoSupported); 
					TempConfig.setMaxThreads(threadCount);
					activity.startActivityForResult(intent, 7015);
					return true;
				}
				return false;
			}
		});
		// RECORD_AUDIO is added only when video is supported; the first two entries keep the same
		// order either way, so the callback's grantResults[0] and [1] mean the same thing in both
		// cases.
		if(videoSupported){
			activity.requestPermissions(1100,
					new PERMISSION[]{PERMISSION.CAMERA,PERMISSION.WRITE_EXTERNAL_STORAGE,PERMISSION.RECORD_AUDIO});	
		}else{
			activity.requestPermissions(1100,
					new PERMISSION[]{PERMISSION.CAMERA,PERMISSION.WRITE_EXTERNAL_STORAGE});
		}
	}
	
	
	public void openDefaultMedia(AbsBaseFragmentActivity activity) {
		
		// Goes through the permission flow with one upload thread.
		openMediaWithPermission(activity,true);
		
	}


	public String buildUploadUrl() {
		// The api code is read from BaseApplication on each call rather than cached; the other
		// query parameters are fixed.
		String upLoadUrl = uploadUrl + "?apiCode="
				+ BaseApplication.getInstance().getApiCode2()+ "&uploadType=1&originalFlag=1&spaceId=5";
		LogToast.logDebug("", upLoadUrl + "");
		return upLoadUrl;
	}
	
	
	public String createImageFileName() 
	{
		// java.sql.Date is a subclass of java.util.Date, so SimpleDateFormat formats it like any
		// other date; the name gets a .jpg suffix.
		Date date = new Date(System.currentTimeMillis());
	    SimpleDateFormat dateFormat = new SimpleDateFormat("");
	    String timeInitial = dateFormat.format(date);
	    return timeInitial + ".jpg";
	}
	
	/**
	 * Returns the same field as getCameraFile; null before any capture.
	 */
	public File getImageFile(){
		return imageFile;
	}

	// 最近一次拍照保存的文件
	public File getCameraFile() {
		return imageFile;
	}

	public String getUploadUrl() {
		// Rebuilds the URL each time rather than returning the uploadUrl field.
		return buildUploadUrl();
	}
}
