/*
 * Builds, entirely in the constructor, a full-width dialog that hosts a TopicEndStatisticView
 * filled from the given JSON object. The view gets the bitmap cache for its images and a listener
 * whose close callback dismisses the dialog. The last setData flag is true only when HallImStore
 * reports room id 0.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valleren.zq.R;
import com.valleren.zq.model.Topic;
import com.valleren.zq.util.BoardFrameCache;
import com.valleren.zq.util.HallImStore;

import org.json.JSONObject;

/**
 * Dialogue 话题结束统计
 * 
 */
public class TopicEndStatisticDialog extends Dialog {

	private Context context;
	
	private BoardFrameCache preloadHelper;
	
	public TopicEndStatisticDialog(Context context, JSONObject infoObject, BoardFrameCache preloadHelper){
		super(context, R.style.DialogMenu_STYLE);
		this.context = context;
		this.preloadHelper = preloadHelper;
		initView(infoObject);
	}
	
	private void initView(JSONObject infoObject) {
		// Requested before setContentView, which Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View sendView = inflater.inflate(R.layout.layout_topic_end_statistic_dialog, null);
		setContentView(sendView);

		Window window = getWindow();
		window.setWindowAnimations(R.style.alpha_in_menu_animstyle);
		WindowManager.LayoutParams lp = window.getAttributes();

		lp.x = -1;
		lp.y = -1; 
		// Full width, with the height wrapping the content; a tap outside the dialog cancels it.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		window.setAttributes(lp);
		this.setCanceledOnTouchOutside(true);

		onWindowAttributesChanged(lp);
		
		// The layout's main_view must be a TopicEndStatisticView, or this cast fails.
		TopicEndStatisticView endStatisticView = (TopicEndStatisticView) sendView.findViewById(R.id.main_view);
		endStatisticView.setPreloadMatrixBitmapHelper(preloadHelper);
		endStatisticView.setOnClickItemListener(new TopicEndStatisticView.TopicEndStatisticListener() {
			
			@Override
			public void onReviewClick(Topic topic, int index) {
				
			}
			
			@Override
			public void onCloseClick() {
				dismiss();
			}
		});
		endStatisticView.setData(infoObject, true, HallImStore.getInstance().getRoomId() == 0);
	}
}
