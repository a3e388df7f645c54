/*
 * Builds a group avatar from member avatar URLs, using either a single image or a grid of up to
 * nine. setImage does nothing when the list matches the previous one; otherwise it stores a copy
 * and picks the layout from the count. showLogos turns on the large frames for two to four URLs
 * and the small frames for five or more. All views come from one inflated layout and are held in
 * arrays indexed 0 to 8. setScale resizes the whole view around its top-left corner.
 */
package com.valleren.plugin.im;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valleren.plugin.AppResources;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;

import java.util.ArrayList;

/**
 * 显示情况： 0.没有头像：默认群头像。 1.单张头像：普通显示。 2.两张到四张：放大样式的头像组合 3.五张及以上：小样式的头像组合
 */
public class MultiLogoView extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;
	private FrameLayout singleLogoLayout;
	private ImageView multiLogoBg;
	private ImageView singleHeadLogo;
	/**
	 * Index i in the logo arrays and index i in the matching frame arrays belong together:
	 * showLogos toggles the frame and loads the image into the logo.
	 */
	private ImageView[] smallLogos = new ImageView[9]; 
	private View[] smallFrames = new View[9]; 
	private ImageView[] bigLogos = new ImageView[9]; 
	private View[] bigFrames = new View[9];
	/**
	 * The last scale applied; it starts at 1, so a call to setScale with 1.0 does nothing.
	 */
	private float scale = 1.0f;

	/**
	 * The URLs last shown, compared by isSameImages to skip reloading.
	 */
	private ArrayList<String> currentUrls = new ArrayList<String>();

	public MultiLogoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public MultiLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(AppResources.LayoutIds.cus_multilogo_im, this);

		multiLogoBg = (ImageView) findViewById(AppResources.PluginId.multilogo_bg);
		smallLogos[0] = (ImageView) findViewById(AppResources.PluginId.headLogo0);
		smallLogos[1] = (ImageView) findViewById(AppResources.PluginId.headLogo1);
		smallLogos[2] = (ImageView) findViewById(AppResources.PluginId.headLogo2);
		smallLogos[3] = (ImageView) findViewById(AppResources.PluginId.headLogo3);
		smallLogos[4] = (ImageView) findViewById(AppResources.PluginId.headLogo4);
		smallLogos[5] = (ImageView) findViewById(AppResources.PluginId.headLogo5);
		smallLogos[6] = (ImageView) findViewById(AppResources.PluginId.headLogo6);
		smallLogos[7] = (ImageView) findViewById(AppResources.PluginId.headLogo7);
		smallLogos[8] = (ImageView) findViewById(AppResources.PluginId.headLogo8);
		
		smallFrames[0] = findViewById(AppResources.PluginId.logoFrame0);
		smallFrames[1] = findViewById(AppResources.PluginId.logoFrame1);
		smallFrames[2] = findViewById(AppResources.PluginId.logoFrame2);
		smallFrames[3] = findViewById(AppResources.PluginId.logoFrame3);
		smallFrames[4] = findViewById(AppResources.PluginId.logoFrame4);
		smallFrames[5] = findViewById(AppResources.PluginId.logoFrame5);
		smallFrames[6] = findViewById(AppResources.PluginId.logoFrame6);
		smallFrames[7] = findViewById(AppResources.PluginId.logoFrame7);
		smallFrames[8] = findViewById(AppResources.PluginId.logoFrame8);
		
		
		
		bigLogos[0] = (ImageView) findViewById(AppResources.PluginId.headLogo0_big);
		bigLogos[1] = (ImageView) findViewById(AppResources.PluginId.headLogo1_big);
		bigLogos[2] = (ImageView) findViewById(AppResources.PluginId.headLogo2_big);
		bigLogos[3] = (ImageView) findViewById(AppResources.PluginId.headLogo3_big);
		bigLogos[4] = (ImageView) findViewById(AppResources.PluginId.headLogo4_big);
		bigLogos[5] = (ImageView) findViewById(AppResources.PluginId.headLogo5_big);
		bigLogos[6] = (ImageView) findViewById(AppResources.PluginId.headLogo6_big);
		bigLogos[7] = (ImageView) findViewById(AppResources.PluginId.headLogo7_big);
		bigLogos[8] = (ImageView) findViewById(AppResources.PluginId.headLogo8_big);
		
		bigFrames[0] = findViewById(AppResources.PluginId.logoFrame0_big);
		bigFrames[1] = findViewById(AppResources.PluginId.logoFrame1_big);
		bigFrames[2] = findViewById(AppResources.PluginId.logoFrame2_big);
		bigFrames[3] = findViewById(AppResources.PluginId.logoFrame3_big);
		bigFrames[4] = findViewById(AppResources.PluginId.logoFrame4_big);
		bigFrames[5] = findViewById(AppResources.PluginId.logoFrame5_big);
		bigFrames[6] = findViewById(AppResources.PluginId.logoFrame6_big);
		bigFrames[7] = findViewById(AppResources.PluginId.logoFrame7_big);
		bigFrames[8] = findViewById(AppResources.PluginId.logoFrame8_big);
		
		singleLogoLayout = (FrameLayout) findViewById(AppResources.PluginId.singleLogo);
		singleHeadLogo = (ImageView) findViewById(AppResources.PluginId.singleHeadLogo);
	}

	/**
	 * Shows the first totalCount slots and hides both frames in every other slot; a count below 2
	 * hides all of them. When urls is not null it needs at least min(totalCount, 9) entries, and
	 * URLs beyond nine are ignored. Example: 3 URLs show big frames 0 to 2 and hide big frames 3
	 * to 8 and all small frames.
	 */
	private void showLogos(int totalCount, ArrayList<String> urls) {
		for (int i = 0; i < 9; i++) {
			if (totalCount >= 2 && i < totalCount) {
				if(totalCount <= 4){
					smallFrames[i].setVisibility(View.GONE);
					bigFrames[i].setVisibility(View.VISIBLE);
					if(urls!=null){
						// The context is cast to Activity, so this view must be created with an
						// activity context.
						ImageLoader.getInstance().display((Activity) context, bigLogos[i], urls.get(i));
					}
				}else{
					smallFrames[i].setVisibility(View.VISIBLE);
					bigFrames[i].setVisibility(View.GONE);
					if(urls!=null){
						ImageLoader.getInstance().display((Activity) context, smallLogos[i], urls.get(i));
					}
				}
			} else {
				smallFrames[i].setVisibility(View.GONE);
				bigFrames[i].setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 判断变化之后的数据与原有数据是否相同
	 */
	private boolean isSameImages(ArrayList<String> currentUrls) {
		// Returns true only for two non-empty lists of equal size with equal strings at each
		// index. Null or empty input counts as different, so an empty list is applied again on
		// every call.
		if (currentUrls == null || this.currentUrls == null || currentUrls == null) {
			return false;
		}
		if (!this.currentUrls.isEmpty() && !currentUrls.isEmpty() && this.currentUrls.size() == currentUrls.size()) {
			for (int i = 0; i < this.currentUrls.size(); i++) {
				if (!this.currentUrls.get(i).equals(currentUrls.get(i))) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 按头像数量绘制不同的头像组合
	 * 
	 * @param urls 头像地址
	 */
	public void setImage(ArrayList<String> urls) {
		// An identical list returns here, so binding the same avatars again does not reload
		// images.
		if (isSameImages(urls)) {
			return;
		}
		// The URLs are copied into this view's own list, so later changes to the caller's list do
		// not affect the next comparison.
		currentUrls.clear();
		if (urls != null) {
			currentUrls.addAll(urls);
		}
		if (urls == null || urls.size() == 0) {// 空头像
			singleLogoLayout.setVisibility(View.VISIBLE);
			singleHeadLogo.setImageResource(AppResources.KeyWordPicIds.head_default_group_bg);
			// A count of zero is below the grid threshold, so every grid frame is hidden.
			showLogos(0, null);
		} else {
			if (urls.size() == 1) {// 单张头像显示
				singleLogoLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().display((Activity) context, singleHeadLogo, urls.get(0));
				showLogos(0, null);
			} else {//>=2张
				// Two or more URLs hide the single image and use a grid.
				singleLogoLayout.setVisibility(View.GONE);
				showLogos(urls.size(), urls);
			}
		}
	}
	

	/**
	 * Scales around the top-left corner and sets the layout size to 40dp square; a repeat of the
	 * current scale does nothing. The layout params are read and changed in place, so they must
	 * already be set.
	 */
	public void setScale(float targetScale) {
		if (scale != targetScale) {
			scale = targetScale;
			setPivotX(0);
			setPivotY(0);
			setScaleX(targetScale);
			setScaleY(targetScale);

			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = DensityUtil.dp2px(context, 40);
			lp.height = DensityUtil.dp2px(context, 40);
			setLayoutParams(lp);
		}
	}
}
