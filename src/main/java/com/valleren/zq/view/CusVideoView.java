/*
 * Wraps an inflated layout holding a TextureVideoView, a progress bar and a play button.
 * setFilePath hands the path to the video view and starts playback in the same call. The only
 * constructors take an AttributeSet, so the view is meant to be created from XML.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.valleren.zq.R;

public class CusVideoView extends RelativeLayout {
	private ProgressBar progressBar;
	private TextureVideoView videoView;
	private ImageView playButton;
	private String filePath;
	private Context context;

	public CusVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	public CusVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Sets wrap-content LinearLayout params during construction.
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		View contentView = LayoutInflater.from(context).inflate(
				R.layout.cus_video_view_item, this);
		videoView = (TextureVideoView) contentView.findViewById(R.id.videoView);
		progressBar = (ProgressBar) contentView.findViewById(R.id.video_progress_bar);
		playButton = (ImageView) contentView.findViewById(R.id.video_play);
	}

	public void setFilePath(String path) {
		this.filePath = path;

		videoView.setVideoPath(filePath);
		// Playback begins as soon as a path is given, so set the path only when the view should
		// play.
		videoView.startPlayback();
	}


}
