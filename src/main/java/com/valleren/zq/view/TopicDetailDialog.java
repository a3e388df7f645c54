/*
 * Shows a topic's sender logo, name, content, start time and end time in a dialog placed near the
 * top of the screen. A caller builds it with a topic and calls setupWindow, which sizes and
 * positions the window and then calls show. Showing runs onCreate, which inflates the layout
 * through initViews and fills it through bindData. The end-topic frame appears only for a room
 * member at level 2 or lower, and the add-time button is disabled once the topic has been delayed.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.TimeUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.Topic;
import com.valleren.zq.util.VirtualHomeImManager;

/**
 * Dialogue 话题详细信息
 * 
 */
public class TopicDetailDialog extends Dialog {

	/**
	 * May be null: bindData then leaves the views as inflated, and setupWindow returns without
	 * showing the dialog.
	 */
	private Topic topic;
	private CircularImage logoImage;
	
	private TextView nameView;
	private TextView contentView;
	
	private TextView startTimeView;
	private TextView endTimeView;
	
	private ImageView addTimeButton;
	
	private View endTopicButton;
	
	private View powerfulManFrame;
	
	private Context context;
	
	public TopicDetailDialog(Context context, Topic topic) {
		super(context);
		this.context = context;
		this.topic = topic;
	}
	
	private void initViews(){
		this.setContentView(R.layout.layout_topic_detail_dialog);
		
		logoImage = (CircularImage)this.findViewById(R.id.logo);
		nameView = (TextView)this.findViewById(R.id.name);
		contentView = (TextView)this.findViewById(R.id.content);
		startTimeView = (TextView)this.findViewById(R.id.start_time);
		endTimeView = (TextView)this.findViewById(R.id.end_time);
		endTopicButton = this.findViewById(R.id.end_topic_btn);
		powerfulManFrame = this.findViewById(R.id.powerful_man_frame);
		addTimeButton = (ImageView)this.findViewById(R.id.topic_add_time_btn);
		
		// Runs only after every view lookup above, since bindData writes to each of them.
		bindData();
	}
	
	private void bindData(){
		if (topic != null) {
			ImageLoader.getInstance().display(context, logoImage, topic.getSmallSenderLogo());
			
			nameView.setText(topic.getSenderName());
			contentView.setText(topic.getContent());
			
			String starTime = TimeUtil.formatHourMinute(topic.getStartTime());
			startTimeView.setText("开始： " + starTime);
			
			String endTime = TimeUtil.formatHourMinute(topic.getNowTopicEndTime());
			endTimeView.setText("结束： " + endTime);
			
			// Both branches set a colour, so a delayed topic's end time is red and an undelayed
			// one is never left red from an earlier state.
			if (topic.isHasBeenDelayedTime()) {
				endTimeView.setTextColor(context.getResources().getColor(R.color.public_red_ed0000));
			}else{
				endTimeView.setTextColor(context.getResources().getColor(R.color.blackzi));
			}
			
			if (shouldShowPowerfulMan()) {
				powerfulManFrame.setVisibility(View.VISIBLE);
				endTopicButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onEndTopicClick();
					}
				});
			}else{
				powerfulManFrame.setVisibility(View.GONE);
			}
			
			setupAddTimeButton();
			
			// Tapping the logo opens the profile of the sender with the topic's aid.
			logoImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityNavigator.startPersonInfo(context, topic.getAid());
				}
			});
			
		}
	}
	
	/** 新增时间按钮 */
	private void setupAddTimeButton(){
		// Once delayed, the disabled icon is shown, no listener is attached and
		// setClickable(false) stops taps; otherwise the enabled icon and a listener that calls
		// onAddTimeClick are set.
		if (topic.isHasBeenDelayedTime()) {
			addTimeButton.setClickable(false);
			addTimeButton.setImageResource(R.drawable.topic_detail_add_topic_time_disable);
		}else{
			addTimeButton.setImageResource(R.drawable.topic_detail_add_topic_time_enable);
			addTimeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onAddTimeClick();
				}
			});
		}
	}
	
	/** 手动结束话题 */
	private void onEndTopicClick() {
	}
	
	/** 延长话题时间 */
	private void onAddTimeClick() {
	}
	
	/** 如果允许显示‘结束’按钮 */
	private boolean shouldShowPowerfulMan(){
		// Both checks must pass: room id 5 with level 3 hides the frame, and room id 0 hides it at
		// any level.
		return VirtualHomeImManager.getInstance().getRoomId() > 0
				&& VirtualHomeImManager.getInstance().getHomeMemberLevel() <= 2;
	}
	
    public void setupWindow() {
    	if(topic  == null) return;
    	
    	Window window = getWindow(); 
		WindowManager m = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics d = new DisplayMetrics(); 
        m.getDefaultDisplay().getMetrics(d);
        int screen_width = d.widthPixels; 
        int screen_heigth = d.heightPixels;

        window.setWindowAnimations(R.style.alpha_in_menu_animstyle); 
        WindowManager.LayoutParams lp = window.getAttributes(); 
        
        lp.x = -1;
        // With top gravity, y is the offset down from the top edge, here 100dp converted to
        // pixels.
        lp.y = DensityUtil.dipToPx(context, 100.0F);
        lp.width = screen_width;
        window.setAttributes(lp);

        window.setGravity(Gravity.TOP);
        onWindowAttributesChanged(lp); 
        
        this.setCanceledOnTouchOutside(true); 
        // Overrides the width set above with MATCH_PARENT and makes the height WRAP_CONTENT.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        
        // show runs onCreate the first time, so the views are inflated and bound only after the
        // window setup above.
        this.show();
    }
    
    @Override
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		// Must come before initViews calls setContentView, because Android rejects window
    		// features requested after content is set.
    		this.requestWindowFeature(Window.FEATURE_NO_TITLE);      
    		initViews();
    	}
}
