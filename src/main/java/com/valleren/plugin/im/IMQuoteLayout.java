/*
 * Shows the quoted block inside a chat bubble, either a question from a topic attached to the
 * message or the parent message it quotes. bind reads the message's extension JSON and hides the
 * view when neither is present. Otherwise it fills the avatar and name, plus either text or an
 * image preview. A topic takes priority over a parent message while showTopicInfo is on. hasTopic
 * and hasImageParent report which case applies to the last bound message.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;

import org.json.JSONObject;

public class IMQuoteLayout extends RelativeLayout {
	private TextView nameView;
	private TextView contentView;
	private TextView topicView;
	private IMPictureView picView;
	private ImageView logoView;
	
	private View quoteRootView;// 用于背景的切换
	
	private IM im;
	private int mode = 0;
	/**
	 * When false, topics are ignored and only a quoted parent message can be shown; it must be set
	 * before bind to take effect.
	 */
	private boolean showTopicInfo = true;
	
	public IMQuoteLayout(Context context) {
		super(context);
		initViews(context);
	}

	public IMQuoteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public IMQuoteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context){
		LayoutInflater.from(context).inflate(AppResources.LayoutIds.layout_im_quote, this);
		nameView = (TextView) findViewById(AppResources.PluginId.name);
		contentView = (TextView) findViewById(AppResources.PluginId.content);
		topicView=(TextView) findViewById(AppResources.PluginId.content_topic);
		logoView = (ImageView) findViewById(AppResources.PluginId.logo);
		quoteRootView = findViewById(AppResources.PluginId.quote_root);
		picView = (IMPictureView) findViewById(AppResources.PluginId.chat_pic);
	}
	
	/**
	 * side 0 chooses the left-hand background and any other value the right-hand one.
	 */
	public void bind(IM im,int side) {
		this.im = im;

		// Hidden first so each early return leaves the view gone even if an earlier bind showed
		// it.
		setVisibility(View.GONE);
		
		if(im==null||im.getExtJson()==null){//若im为空或extjson为空，则不显示引用框
			return;
		}

		JSONObject parentImJsonObj = im.getExtJsonNode(null, "parentim",JSONObject.class);
		String topicJsonStr = im.getTopicJsonStr();
		if(parentImJsonObj == null&&(!showTopicInfo || TextUtils.isEmpty(topicJsonStr))){//此类消息没有 引用消息，也没有 广场消息的消息载体
			return;
		}
		
		setVisibility(View.VISIBLE);
		
		if((showTopicInfo && !TextUtils.isEmpty(topicJsonStr))){//广场消息的消息类型
			
			topicView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			picView.setVisibility(View.GONE);
			String topicContent = JsonUtils.getJsonValueFromString(topicJsonStr, "content", String.class);
			SpannableString ss = new SpannableString("[提问]"+topicContent);
			// Colours the first four characters, which are the bracketed prefix added on the line
			// above.
			ss.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(AppResources.PluginColor.public_blue_0ecdf0)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The sender object supplies the avatar and name; optString yields an empty string for
			// a missing field.
			JSONObject userJsonObj = JsonUtils.getJsonValueFromString(topicJsonStr, "sender", JSONObject.class);
			String userName = userJsonObj.optString("name");
			String headLogo = userJsonObj.optString("logo");
			ImageLoader.getInstance().display(getContext(), logoView, ImageUrls.normalizeSuffix(headLogo));
			nameView.setText(userName);
			topicView.setText(ss);
			
		}else{//普通消息类型
			topicView.setVisibility(View.GONE);
			picView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			
			// Reached only with a parent message, because bind already returned when there was
			// neither a parent nor a shown topic.
			IM parentIM = new IM(parentImJsonObj);
			ImageLoader.getInstance().display(getContext(), logoView, ImageUrls.normalizeSuffix(parentIM.getFromAccountLogo()));
			nameView.setText(parentIM.getFromAccountName());
			
			String content = ImThreadHelper.formatMessageSummary(parentIM,false);
			contentView.setText(content);
			
			// File type 1 replaces the text summary with an image preview.
			if(parentIM.getFileType() == 1){
				contentView.setVisibility(View.GONE);
				picView.setVisibility(View.VISIBLE);
				ImPreviewLoader.loadImagePreview(getContext(), picView, parentIM);
			}
		}
		
		if(side == 0){
			quoteRootView.setBackgroundResource(AppResources.KeyWordPicIds.im_quote_for_left);
		}else{
			quoteRootView.setBackgroundResource(AppResources.KeyWordPicIds.im_quote_for_right);
		}

	}
	
	/**
	 * Applies the same rule as bind: true only when a message is bound, topics are enabled and the
	 * topic string is non-empty.
	 */
	public boolean hasTopic(){
		boolean res = false;
		if(im != null){
			String topicJsonStr = im.getTopicJsonStr();
			if((!showTopicInfo || TextUtils.isEmpty(topicJsonStr))){
				res = false;
			}else{
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * True when the bound message quotes a parent of file type 1, the case where bind shows
	 * picView; the parent is parsed again on each call.
	 */
	public boolean hasImageParent(){
		boolean res = false;
		if(im != null){
			JSONObject parentImJsonObj = im.getExtJsonNode(null, "parentim",JSONObject.class);
			if(parentImJsonObj != null){
				res = new IM(parentImJsonObj).getFileType() == 1;
			}
		}
		return res;
	}

	public IM getIm() {
		return im;
	}
	
	public IMPictureView getPictureView(){
		return picView;
	}
	
	public void setShowTopicInfo(boolean showTopicInfo) {
		this.showTopicInfo = showTopicInfo;
	}
}
