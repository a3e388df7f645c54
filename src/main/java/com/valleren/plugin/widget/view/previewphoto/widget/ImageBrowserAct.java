/*
 * Full-screen image browser that reads its images from the launching Intent, pages through them,
 * and lets the user show or hide the header bar with a tap, delete the current image, load a
 * full-size original, or save a copy. A Handler started from initViews reposts itself every 20 ms
 * while isPolling is true, refreshing the original-image button for currentPosition from
 * OriginalPicStore and ProgressManager. loadOriginalImage keeps its Glide Target in loadRequests
 * by page so toggleOriginal can cancel it. saveImage sets fileName and starts a download whose
 * File is passed to saveHandler, which copies it into SAVE_DIR. Back, or deleting the last image,
 * returns the possibly shortened list to the caller.
 */
package com.valleren.plugin.widget.view.previewphoto.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.valleren.core.controller.ProgressManager;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.widget.view.previewphoto.attacher.PhotoViewAttacher;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.plugin.widget.view.selectphoto.view.PhotoTextView;
import com.valleren.plugin.widget.view.selectphoto.view.ScrollViewPager;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.OriginalPicStore;
import com.valleren.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 图片浏览主界面
 * 
 * @param images
 *            图片集，可传递List<ImageBean>集合
 * @param images_urls
 *            图片集，可传递List<String>集合
 * @param isdel
 *            可删除浏览的图片
 * @param iscomment
 *            评论点赞控件
 * @param position
 *            默认显示的图片位置
 */
public class ImageBrowserAct extends AbsBaseFragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, PhotoViewAttacher.PreviewPhotoListener
{

	/**
	 * Folder for saved copies, built once when the class loads and created by saveHandler if it
	 * does not exist yet.
	 */
	private final static String SAVE_DIR = StorageUtils.getRootPath() + "/save_img/";
	/**
	 * Index into images of the page on screen; the poll loop, toggleOriginal, loadOriginalImage
	 * and delete all read it, so it has to be kept in range after the list changes.
	 */
	private int currentPosition; // 当前位置
	private int imageCount;// 图片数量

	private LinearLayout backLayout;
	private ImageView backIcon, deleteButton;
	private LinearLayout bottomBar;
	private TextView monthText, hourText, indexText;
	private RelativeLayout praiseLayout;
	private TextView contentText, commentButton, praiseButton;
	private ScrollViewPager viewPager;
	/**
	 * Holds either the "images" extra or a list built from "images_urls"; delete removes entries
	 * from it and onBackPressed hands it back.
	 */
	protected List<ImageBean> images;
	private ImageBrowserAdapter adapter;

	boolean showDelete = false;
	boolean showComment = false;
	/**
	 * When false, taps on the photo no longer show or hide the header bar.
	 */
	protected boolean allowToggle = true;
	private PhotoTextView pageText;

	private TextView originalButton;
    private Handler pollHandler;
    /**
     * Cleared in onDestroy; the poll Handler only runs a pass and reposts while this is true.
     */
    private boolean isPolling = true;
    /**
     * Original-image requests keyed by the page index they were started for, so toggleOriginal can
     * cancel the one for the current page.
     */
    private HashMap<Integer, Target> loadRequests = new HashMap<>();
    
    private void hideOriginalButton(){
    	originalButton.setVisibility(View.GONE);
    }
    
    /**
     * The Handler uses the looper of the thread that calls this, so each poll pass runs on that
     * thread, in order with other messages and posts to it.
     */
    private void startPolling(){
    	 pollHandler = new Handler(){

             @Override
             public void handleMessage(Message msg) {
                 // Each pass picks one of three states: if an original was requested, show its
                 // download percent (for example "42%") until it reaches 100, then hide the button
                 // and mark it; else if an original exists and is not yet shown, offer it with its
                 // formatted size; otherwise hide the button.
                 if(isPolling){
                     try {
                         //显示查看原图按钮
                         updateOriginalButton(currentPosition);
                         
                         //更新Button上显示的文字
                         String filePath = images.get(currentPosition).getPath();
                         String originalPath = OriginalPicStore.getInstance().getOriginalPath(filePath);
                         if(OriginalPicStore.getInstance().isChecked(filePath)){
                             //显示进度
                             originalButton.setVisibility(View.VISIBLE);
                             int progress = ProgressManager.getInstance().getProgressByKey(originalPath);
                             if(progress == 100){
                             	hideOriginalButton();
                                OriginalPicStore.getInstance().markChecked(filePath);
                             }else {
                                 originalButton.setText(progress + "%");
                             }
                         }else if(!TextUtils.isEmpty(originalPath) && !OriginalPicStore
                                 .getInstance().isOriginal(filePath)){
                             originalButton.setVisibility(View.VISIBLE);
                             //显示原图大小
                             int size = OriginalPicStore.getInstance().getOriginalSize(filePath);                            
                             originalButton.setText("查看原图(" + AndroidSysUtil
                                     .formatFileSize(size) + ")");
                         }else{
                             hideOriginalButton();
                         }
                     }catch (Exception e){
                         e.printStackTrace();
                     }
                     // A 20 ms delay gives up to about 50 refreshes a second; the loop ends only
                     // when isPolling turns false.
                     sendEmptyMessageDelayed(0,20);
                 }
             }
         };
         // The first message is sent with no delay, so the button is set up right after the views
         // are built.
         pollHandler.sendEmptyMessage(0);
    }
    
	private void toggleBottomBar()
	{
		// Subclasses can set allowToggle to false to keep the header bar in its current state.
		if (!allowToggle)// 默认可点击
		{
			return;
		}
		// The bar's own visibility is the toggle state; findViews hides it at start, so the first
		// tap shows it.
		if (backLayout.getVisibility() == View.GONE)
		{
			showBottomBar();
		}
		else
		{
			hideBottomBar();
		}
	}

	/**
	 * When the original is the one being displayed, its path is saved instead of the preview path;
	 * the File is downloaded and, on success, sent to saveHandler with what 20 so the copy runs on
	 * the handler's thread.
	 */
	private void loadImageFile(String filePath){
        //判断是否展示的原图
        if(OriginalPicStore.getInstance().isOriginal(filePath)){
            filePath = OriginalPicStore.getInstance().getOriginalPath(filePath);
        }
        String realPath = AndroidSysUtil.getRealPath(filePath);
        ImageLoader.getInstance().downloadFile(context, realPath, new SimpleTarget<File>(){

			@Override
			public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation)
			{
				// A null or missing file sends no message, so nothing is saved and no toast
				// appears.
				if (resource != null && resource.exists())
				{
			   		Message msg = new Message();
			   		msg.what = 20;
			   		msg.obj = resource;
			   		saveHandler.sendMessage(msg);
				}
			}
        });
    }
	private void showBottomBar()
	{
		// 500 ms fade from transparent to opaque; the view is made visible first so the fade can
		// be seen.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(500);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.startAnimation(animation);
	}

    /**
     * The button is visible only when the bean exists, has an original path, and that original is
     * not already being displayed.
     */
    private void updateOriginalButton(int position){
        ImageBean imageBean = images.get(position);
        if(imageBean == null || TextUtils.isEmpty(OriginalPicStore
                .getInstance().getOriginalPath(imageBean.getPath()))){
            originalButton.setVisibility(View.GONE);
        }else{
            if(OriginalPicStore.getInstance().isOriginal(imageBean.getPath())){
                originalButton.setVisibility(View.GONE);
            }else{
                originalButton.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * The original is loaded into a detached ImageView sized like the current page; on success the
     * drawable is moved into the real page view.
     */
    private void loadOriginalImage(final String path){
        String originalPath = OriginalPicStore.getInstance().getOriginalPath(path);

        //加载显示原图
        final ImageView target = adapter.getPageView(currentPosition);
        ImageView targetTemp = new ImageView(context);
        targetTemp.setLayoutParams(new ViewGroup.LayoutParams(target.getWidth(),target.getHeight()));
        targetTemp.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Target request = ImageLoader.getInstance().displayWithOptions(context, targetTemp, originalPath, null, new com.bumptech.glide.request.RequestListener(){
			@Override
			public boolean onException(Exception e, Object model, Target requestTarget, boolean isFirstResource)
			{
				// Unchecking on failure lets the next poll pass go back to offering the original
				// instead of showing a percent.
				LogToast.showToast(context, "原图下载失败", Toast.LENGTH_SHORT);
				OriginalPicStore.getInstance().removeChecked(path);
				return false;
			}

			@Override
			public boolean onResourceReady(Object resource, Object model, Target requestTarget, boolean isFromMemoryCache, boolean isFirstResource)
			{
				// The result is cast to GlideBitmapDrawable; its intrinsic width and height are
				// what BitmapUtil.adjustViewSize uses to fit the page view.
				com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable rh = (com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable) resource;
				int width = rh.getIntrinsicWidth();
				int height = rh.getIntrinsicHeight();
				BitmapUtil.adjustViewSize(context, target, width, height);
				target.setImageDrawable(rh);
				// Posted to the poll Handler so it runs between poll passes; it marks the image
				// only if it is still checked, so a cancel made meanwhile is respected.
				pollHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (OriginalPicStore.getInstance().isChecked(path)){
	                        OriginalPicStore.getInstance().markChecked(path);
		                }
					}
				});
				// Returning true tells Glide the resource was handled, so Glide does not also set
				// it on targetTemp.
				return true;
			}
        });
        // Keyed by the page that was current when the load started.
        loadRequests.put(currentPosition, request);    
    }

    private void hideBottomBar()
	{
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		backLayout.setVisibility(View.GONE);
		backLayout.startAnimation(animation);

	}

	@TargetApi(23)
	private void bindListeners()
	{
		viewPager.setOnPageChangeListener(this);
		deleteButton.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		praiseButton.setOnClickListener(this);
		originalButton.setOnClickListener(this);
	}

	private void initImages()
	{
		// Starting page comes from the "position" extra and defaults to 0.
		currentPosition = getIntent().getIntExtra("position", 0);
		if (showDelete)
		{
			deleteButton.setVisibility(View.VISIBLE);
		}
		pageText.setVisibility(View.GONE);
		// "images" takes priority; "images_urls" is read only when it is absent, and each URL
		// becomes one ImageBean.
		images = (List<ImageBean>) getIntent().getSerializableExtra("images");
		if (null == images)
		{
			ArrayList<String> images_urls = (ArrayList<String>) getIntent().getSerializableExtra("images_urls");
			if (null != images_urls)
			{
				images = new ArrayList<ImageBean>();
				for (int i = 0; i < images_urls.size(); i++)
				{
					String url = images_urls.get(i);
					ImageBean iamgeBean = new ImageBean(url);
					images.add(iamgeBean);
				}
			}
		}
		if (null != images)
		{
			imageCount = images.size();
		}
		// Example: position 7 with 5 images becomes 4.
		if (currentPosition > imageCount)
		{
			currentPosition = imageCount - 1;
		}
		if (imageCount > 1)
		{
			indexText.setText((currentPosition + 1) + "/" + imageCount);
			pageText.setText((currentPosition + 1) + "/" + imageCount);
			adapter = new ImageBrowserAdapter(this, images);
			viewPager.setAdapter(adapter);
			// One page kept on each side of the current page beyond what is visible.
			viewPager.setOffscreenPageLimit(1);
			viewPager.setCurrentItem(currentPosition, false);
		}
		if (imageCount == 1)
		{
			indexText.setText("1/1");
			pageText.setText("1/1");
			adapter = new ImageBrowserAdapter(this, images);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(currentPosition, false);
		}
		// With zero images no adapter is created, so no tap listener is set.
		if (adapter != null)
		{
			adapter.setTapListener(this);
		}
	}

    /**
     * Works as a switch: if the original is already requested it is unchecked and its stored
     * request removed and cancelled; otherwise the original path is registered with
     * ProgressManager before loading, so the poll loop can read its percent, then marked and
     * loaded.
     */
    private void toggleOriginal(){
        String path = images.get(currentPosition).getPath();
        if(OriginalPicStore.getInstance().isChecked(path)){
            //取消查看原图
            OriginalPicStore.getInstance().removeChecked(path);
            //停止下载
            Target request = loadRequests.remove(currentPosition);
            ImageLoader.getInstance().cancelRequest(request);
        }else{
            String orignPath = OriginalPicStore.getInstance().getOriginalPath(path);
            ProgressManager.getInstance().registerKey(orignPath);
            //查看原图
            OriginalPicStore.getInstance().addChecked(path);
            loadOriginalImage(path);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before super.onCreate, since window features have to be requested before any
		// content is installed.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initParams(Bundle parameters)
	{
		// Both flags default to false when the extras are missing.
		showDelete = getIntent().getBooleanExtra("isdel", false);
		showComment = getIntent().getBooleanExtra("iscomment", false);

	}

	@Override
	protected void initViews(View superView)
	{
		// Views must be found before listeners are bound, and images loaded before polling,
		// because each poll pass reads images and currentPosition.
		findViews(superView);
		bindListeners();
		initImages();
        startPolling();
	}

	@Override
	protected void initWidgets()
	{

	}
	
	/**
	 * A single tap on the photo shows or hides the header bar.
	 */
	@Override
	public void onViewTap(View view, float x, float y)
	{
		toggleBottomBar();

	}

	protected void findViews(View view)
	{
		viewPager = (ScrollViewPager) view.findViewById(AppResources.PluginId.imagebrowser_svp_pager);
		pageText = (PhotoTextView) view.findViewById(AppResources.PluginId.imagebrowser_ptv_page);
		deleteButton = (ImageView) view.findViewById(AppResources.PluginId.delete);
		backLayout = (LinearLayout) view.findViewById(AppResources.PluginId.back);
		backLayout.setVisibility(View.GONE);
		bottomBar = (LinearLayout) view.findViewById(AppResources.PluginId.ll_btm);
		backIcon = (ImageView) view.findViewById(AppResources.PluginId.iv_back);
		monthText = (TextView) view.findViewById(AppResources.PluginId.tv_month);
		hourText = (TextView) view.findViewById(AppResources.PluginId.tv_hour);
		indexText = (TextView) view.findViewById(AppResources.PluginId.tv_index);
		praiseLayout = (RelativeLayout) view.findViewById(AppResources.PluginId.rl_comment_praise);
		contentText = (TextView) view.findViewById(AppResources.PluginId.tv_content);
		commentButton = (TextView) view.findViewById(AppResources.PluginId.iv_comment);
		praiseButton = (TextView) view.findViewById(AppResources.PluginId.iv_praise);
		// Found through the base class's findView rather than the passed view.
		originalButton = (TextView)findView(AppResources.PluginId.see_original);
	}
	
	@Override
	protected int getLayoutId()
	{
		return AppResources.LayoutIds.act_image_browser;
	}

	@Override
	public void onBackPressed()
	{
		// The list goes back under "M_LIST" with RESULT_OK, also when the last image was deleted.
		Intent returnData = new Intent();
		returnData.putExtra("M_LIST", (Serializable) images);
		setResult(Activity.RESULT_OK, returnData);
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == AppResources.PluginId.delete)
		{
			// Example: three images, on index 2; after removal the count is 2, the index is
			// clamped to 1, a new adapter is set, and the page text reads "2/2". An empty list
			// closes the screen.
			currentPosition = viewPager.getCurrentItem();
			if (currentPosition < images.size())
			{
				images.remove(currentPosition);// 移出列表
			}
			imageCount = images.size();// 图片数量改变
			if (currentPosition >= imageCount)
			{
				currentPosition = imageCount - 1;
			}
			if (imageCount >= 1)
			{
				pageText.setText((currentPosition + 1) + "/" + imageCount);
				adapter = new ImageBrowserAdapter(this, images);
				viewPager.setAdapter(adapter);
				viewPager.setCurrentItem(currentPosition, false);
			}
			else
			{
				onBackPressed();
			}
		}
		else if (v.getId() == AppResources.PluginId.iv_back)
		{
			onBackPressed();
		}
		else if (v.getId() == AppResources.PluginId.iv_comment)
		{
			LogToast.showToast(getApplicationContext(), "comment");
		}
		else if (v.getId() == AppResources.PluginId.iv_praise)
		{
			LogToast.showToast(getApplicationContext(), "praise");
		} else if(v.getId() == AppResources.PluginId.see_original){
            toggleOriginal();
        }
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        // Stops the poll loop; a message already queued still arrives but does nothing because
        // this flag is checked first.
        isPolling = false;
		// Frees the image loader's memory cache when the screen goes away.
		ImageLoader.getInstance().clearMemory(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Maps the pager index into the list; any index below imageCount is unchanged.
		currentPosition = arg0 % imageCount;
		pageText.setText((currentPosition + 1) + "/" + imageCount);
		indexText.setText((currentPosition + 1) + "/" + imageCount);
		updateOriginalButton(currentPosition);
	}

	protected void saveImage(String path)
	{	
		// File name is fourteen timestamp digits followed by whatever StorageUtils.getFileSuffix
		// returns for the path.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
	    Date date = new Date(System.currentTimeMillis()); 
	    String suffix = StorageUtils.getFileSuffix(path);
	    fileName = sdf.format(date)+suffix; 
		loadImageFile(path);
	}
	 /**
	  * Read by saveHandler when the download ends, so the name in effect at that moment is used
	  * for the copy.
	  */
	 private String fileName = "default_pic";//最后获取到的文件存储的名称
	 protected Handler saveHandler = new Handler(){
	        @Override
	        public void handleMessage(Message msg) {
	        	
	        	switch(msg.what)
	        	{
	        		case 20://图片下载完成
			        	File file = (File)msg.obj;
			            File mFile = new File(SAVE_DIR);
			            // mkdirs also creates any missing parent folders.
			            if (!mFile.exists())
			            {
			            	mFile.mkdirs();
			            }
			            File rootPath = new File(SAVE_DIR+fileName);
			            //拷贝文件
			            try
			            {
			            	StorageUtils.copyFile(file,rootPath,true);
			                // The scan broadcast asks the media scanner to index the new file so
			                // gallery apps can list it.
			                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			                intent.setData(Uri.fromFile(new File(SAVE_DIR+fileName)));
			                sendBroadcast(intent);
			                // Toast shows the full saved path only after the copy and broadcast
			                // succeed.
			                Toast.makeText(context,"图片保存于" + SAVE_DIR + fileName,Toast.LENGTH_LONG).show();
			            }
			            catch(Exception e)
			            {
			                e.printStackTrace();
			            }
			        	break;
	        	}
	        }
	    };
}
