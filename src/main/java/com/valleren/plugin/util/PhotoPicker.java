package com.valleren.plugin.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.valleren.core.log.LogToast;
import com.valleren.plugin.widget.view.clipview.ClipImageAct;
import com.valleren.plugin.widget.view.selectphoto.widget.PicSelectAct;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TempConfig;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PhotoPicker {


    private static PhotoPicker instance;


    /**
     * 新建图片文件
     */
    private File photoFile;
    /**
     * Folder under the storage root where takePhotoWithCrop creates the camera output file; it is
     * created on demand before each capture.
     */
    private static final String cameraDir = StorageUtils.getRootPath()
            + File.separator + "image" + File.separator + "camera"
            + File.separator;

    private int maxCount = 9;
    private int singleSelectCount = 1;
    /**
     * Set by the last selectPhotosWithGif or takePhotoWithCrop call and read when results come
     * back; a later launch overwrites it for any result still pending.
     */
    private Boolean cropMode = false;


    protected PhotoPicker() {

    }

    public interface PhotoCallback {
        void onPhotosSelected(ArrayList<String> pics);
    }

    public static PhotoPicker getInstance() {
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public void onPhotoResult(final Activity activity,int requestCode,
                              int resultCode,
                              final Intent data,final PhotoCallback callback){
        // Cancelled or failed results are ignored, so the callback is not called at all in that
        // case.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 7011){
                // The camera writes to photoFile through EXTRA_OUTPUT, so the result is checked on
                // disk rather than in data.
                if (photoFile == null || !photoFile.exists()) {
                    Toast.makeText(activity, "", Toast.LENGTH_SHORT).show();
                } else {
                    String imagePath = photoFile.getPath();
                    if(cropMode){
                        startClipActivity(activity,null,imagePath,7013);
                    }else{
                        ArrayList<String> pics = new ArrayList<String>();
                        if(StringUtil.isNotEmpty(imagePath)){
                            if(!imagePath.startsWith("file://")){
                                pics.add("file://" + imagePath);
                            }else{
                                pics.add(imagePath);
                            }
                        }
                        callback.onPhotosSelected(pics);
                    }
                }
            }else if(requestCode == 17012){
                if (data != null) {
                    final ArrayList<String> imgList = data.getStringArrayListExtra("images_strlist");
                    final ArrayList<String> pics = new ArrayList<String>();
                    // An empty or missing selection still calls back, with an empty list.
                    if(imgList  == null || imgList.isEmpty()){
                        callback.onPhotosSelected(pics);
                        return;
                    }
                    if(cropMode){
                        // Crop mode handles one image only; selections beyond the first are
                        // dropped.
                        String path = imgList.get(0);
                        startClipActivity(activity, null, path, 7013);
                    }else{
                        for(int i = 0;i<imgList.size();i++){
                            String path = imgList.get(i);
                            if(StringUtil.isEmpty(path)){
                                continue;
                            }
                            if(!path.startsWith("file://")){
                                pics.add("file://" + path);
                            }else{
                                pics.add(path);
                            }
                        }
                        callback.onPhotosSelected(pics);
                    }
                }
            }else if(requestCode == 7013){
                if(data!=null){
                    // The cropped file's path is read from the "image-path" extra, the same key
                    // startClipActivity uses to pass the source path.
                    String imgFile = data.getStringExtra("image-path");
                    ArrayList<String> pics = new ArrayList<String>();
                    if(StringUtil.isNotEmpty(imgFile)){
                        if(!imgFile.startsWith("file://")){
                            pics.add("file://" + imgFile);
                        }else{
                            pics.add(imgFile);
                        }
                    }
                    callback.onPhotosSelected(pics);
                }else{
                    LogToast.showToast(activity,"");
                }
            }
        }
    }

    /**
     * 选择图片
     */
    public void selectPhotos(Activity activity){
        selectPhotos(activity,null,maxCount,false);
    }

    public void selectPhotos(Activity activity,Fragment fragment,int maxCount,boolean cropMode){
        selectPhotosWithGif(activity,fragment,maxCount,cropMode,false);
    }

    public void selectPhotosWithGif(Activity activity,Fragment fragment,int maxCount,boolean cropMode,boolean showGif){
        this.cropMode = cropMode;
        Intent intent = new Intent(activity, PicSelectAct.class);
        intent.putExtra("isShowGif", showGif);
        // The count limit is handed to TempConfig.setMaxThreads instead of being put in the
        // intent.
        TempConfig.setMaxThreads(maxCount);

        // A fragment launch delivers the result to that fragment's onActivityResult, so the
        // fragment must forward it to onPhotoResult.
        if(fragment!=null){
            fragment.startActivityForResult(intent,17012);
        }else{
            activity.startActivityForResult(intent, 17012);
        }
    }

    /**
     * 选择单张图片
     */
    public void selectSinglePhoto(Activity activity,boolean cropMode){
        selectPhotos(activity,null,singleSelectCount,cropMode);
    }

    /**
     * 拍照,需要裁剪时使用takePhotoWithCrop
     */
    public void takePhoto(Activity activity){
        takePhotoWithCrop(activity,false);
    }

    public void takePhotoWithCrop(Activity activity,boolean cropMode){
        this.cropMode = cropMode;

        // Without enough storage the camera is not started, and photoFile keeps its previous
        // value.
        if (!AndroidSysUtil.hasEnoughStorage()) {
            AndroidSysUtil.showSdCardUnavailable();
            return;
        }
        final int requestCode = 7011;
        try {
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(!new File(cameraDir).exists()){
                new File(cameraDir).mkdirs();
            }
            final String fileName = createImageFileName();
            // photoFile is set before the launch so onPhotoResult can find the picture when code
            // 7011 returns.
            photoFile = new File(cameraDir, fileName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            AndroidSysUtil.showToastOnUi(activity,"系统相机不可用",Toast.LENGTH_SHORT);
        }
    }


    private void startClipActivity(Activity activity,Fragment fragment,String filePath, int AcrequestCode) {
		Intent intent = new Intent(activity, ClipImageAct.class);
		intent.putExtra("image-path", filePath);
		intent.putExtra("scale", true);
		// Asks the crop screen for a 1:1 aspect ratio with scaling enabled.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
        if(fragment!=null){
            fragment.startActivityForResult(intent, AcrequestCode);
        }else{
            activity.startActivityForResult(intent, AcrequestCode);
        }

    }

    /**
     * 创建图片文件名
     *
     * @return 返回拼接图片名后字符串
     */
    private String createImageFileName(){
        // The file name is the current time, formatted and suffixed with .jpg.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("");
        return dateFormat.format(date) + ".jpg";
    }


}
