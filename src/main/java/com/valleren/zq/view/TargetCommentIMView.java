/*
 * A dismissable banner that shows one incoming IM as "sender:message" and starts hidden.
 * showMessage stores the message, its type and the auto-close flag, then fills and shows the
 * banner. hide clears the stored message, hides the view and tells the CloseListener, whether it
 * came from the close frame, closeIfAuto or a direct call.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.im.IM;
import com.valleren.zq.R;

public class TargetCommentIMView extends RelativeLayout {
	
	private TextView contentTv;
	private View closeFrame;
	
	private IM im;
	private int type = 0;
	
	public TargetCommentIMView(Context context) {
		super(context);
		initView(context);
	}

	public TargetCommentIMView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TargetCommentIMView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.layout_comment_target_im, this);
		contentTv = (TextView) findViewById(R.id.content);
		closeFrame = findViewById(R.id.close_frame);
		
		closeFrame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		
		setVisibility(View.GONE);
	}
	
	/**
	 * Needs im to be set; showMessage assigns it just before calling here. Picture and voice
	 * messages show a placeholder label instead of their body.
	 */
	private void fillContent(){
		
		setVisibility(View.VISIBLE);
		
		String toFill = im.getFromAccountName();
		String msgBody = im.getMsg();
		// file type 1: picture, 3: voice
		if (im.getFileType() == 1) {
			msgBody = "[图片]";
		}
		if (im.getFileType() == 3) {
			msgBody = "[语音]";
		}
		
		contentTv.setText(toFill + ":" + msgBody);
		
	}
	
	/**
	 * Defaults to true and is replaced on every showMessage; the two-argument overload always sets
	 * it back to true.
	 */
	private boolean autoClose = true;
	
	public void closeIfAuto() {
		if (autoClose) {
			hide();
		}
	}
	
	public void showMessage(IM curContent, int curType) {
		showMessage(curContent, curType, true);
	}
	
	public void showMessage(IM curContent, int curType, boolean autoClose) {
		this.autoClose = autoClose;
		this.im = curContent;
		this.type = curType;
		fillContent();
	}
	
	public void hide() {
		this.im = null;
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onClose();
		}
	}

	public IM getIm() {
		return im;
	}

	/**
	 * Returns the type given to the last showMessage; hide does not reset it.
	 */
	public int getType() {
		return type;
	}
	
	public void setListener(CloseListener listener) {
		this.listener = listener;
	}

	private CloseListener listener;
	
	public interface CloseListener {
		public void onClose();
	}
	
	
}
