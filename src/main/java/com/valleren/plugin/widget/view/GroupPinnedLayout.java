/*
 * A compound view that inflates its layout into itself and shows a title line and a content line,
 * fading in when shown. Setting a title shows or hides the title line depending on whether it is
 * empty. show fades the view in only when it is not already visible. setContentAndShow clears the
 * title, sets the content, then shows.
 */
package com.valleren.plugin.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

public class GroupPinnedLayout extends LinearLayout {
	public static final String TAG = GroupPinnedLayout.class.getSimpleName();

	//视图
	private TextView titleView;
	private TextView contentView;
	private ImageView triangleView;
	
	//根view
	private View rootView;
	
	private Context context;
	//默认动画时长
	private int showDuration = 500;
	
	private AlphaAnimation showAnimation = null;
	private AlphaAnimation fadeAnimation= null;

	public GroupPinnedLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	/**
	 * 淡入效果
	 * 
	 * @param view
	 * @param duration
	 */
	private void fadeIn(View view, int duration) {
		if (view == null) {
			return;
		}
		if (duration < 0) {
			return;
		}
		
		// The previous fade is cancelled before a new one starts, so two fades never run on the
		// view at once. Fill-after keeps full opacity once the fade ends.
		if (fadeAnimation != null) {
			fadeAnimation.cancel();
		}
		
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(duration);// 动画时间
		fadeAnimation.setFillAfter(true);// 动画执行完毕后是否停留在执行完毕后的状态
		view.startAnimation(fadeAnimation);
	}

	/**
	 * 初始化各种控件
	 */
	private void initViews() {
		this.isInEditMode();
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(infService);
		// Inflating with this as the root attaches the layout to this view and returns this view.
		// rootView is therefore the layout itself, and show checks its own visibility.
		rootView = li.inflate(
				AppResources.LayoutIds.cus_group_pinned_layout, this);
		titleView = (TextView) findViewById(AppResources.PluginId.tv_title);
		contentView = (TextView) findViewById(AppResources.PluginId.tv_content);
		triangleView = (ImageView) findViewById(AppResources.PluginId.iv_trangle);
	}

	/**
	 * 显示内容
	 */
	public void show() {
		// This check keeps show from restarting the fade on a view that is already visible.
		if(rootView.getVisibility()!=View.VISIBLE){
			fadeIn(rootView, showDuration);
			rootView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取内容
	 */
	public String getContent() {
		return contentView.getText().toString();
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}
	
	/**
	 * 设置内容
	 * @param content
	 */
	public void setContent(String content) {
		contentView.setText(content);
	}
	/**
	 * 同时设置内容并显示
	 * @param content
	 */
	public void setContentAndShow(String content){
		setTitle("");
		setContent(content);
		show();
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		// A title that StringUtil treats as empty sets the line to GONE, so it takes no space in
		// the layout.
		if(StringUtil.isNotEmpty(title)){
			titleView.setVisibility(View.VISIBLE);
		}else{
			titleView.setVisibility(View.GONE);
		}
	}
}
