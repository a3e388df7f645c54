/*
 * Renders a shared post as a chat bubble inside an IM conversation. bind fills the title, a tag
 * image, a cover image and the bubble background from a VirtualHomePostInfo, using the IM message
 * to choose the background. When both the message and the list holder are given, bind also
 * installs tap and long-press handlers. setInQuanChat sets a flag that bind reads, so it must be
 * called before bind to affect the background; the long-press listener is read at press time.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.model.MediaResource;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.account.UserSession;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.listener.OnImItemClickListener;
import com.valleren.util.ImageLoader;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;

public class IMPost extends RelativeLayout{

	private VirtualHomePostInfo postInfo;
	private TextView titleView;
	private ImageView logoView;
	private View logoFrame;
	private View videoPlayFrame;
	private View rootView;
	/**
	 * Defaults to true, so unless setInQuanChat is called, any message with a positive group id
	 * takes the group-chat background branch.
	 */
	private boolean inQuanChat = true;
	private ImageView tagView;

	public IMPost(Context context) {
		super(context);

		initViews();
	}

	public IMPost(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public IMPost(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews(){
		LayoutInflater.from(getContext()).inflate(R.layout.layout_im_post, this);
		titleView = (TextView) findViewById(R.id.post_title);
		logoView = (ImageView) findViewById(R.id.post_logo);
		logoFrame = findViewById(R.id.post_logo_frame);
		videoPlayFrame = findViewById(R.id.post_video_play_frame);
		rootView = findViewById(R.id.root);
		tagView=(ImageView) findViewById(R.id.bottom_tag);
	}

	/**
	 * Each call resets the visibility of the title and cover views, so a recycled view does not
	 * keep the previous post's cover. Click handlers are only set when im and holder are both
	 * non-null, so a later bind with either one null leaves an earlier bind's handlers in place.
	 */
	public void bind(final VirtualHomePostInfo post,final PersonViewHolder holder,final IM im){
		this.postInfo=post;
		// 部分帖子没有标题，从帖子内容中截取部分文本
		String sumTitle = post.getTitle();
		if(TextUtils.isEmpty(sumTitle)){
			sumTitle = post.getContent();
			// Only non-empty content longer than 20 characters is cut: a 50-character body shows
			// its first 20 characters, while an 8-character body is shown whole.
			if(!TextUtils.isEmpty(sumTitle)&&sumTitle.length()>20){
				sumTitle = sumTitle.substring(0,20);
			}
		}
		boolean hasTitle=!TextUtils.isEmpty(sumTitle);
		if(!hasTitle) {
			titleView.setVisibility(GONE);
		}else {
			titleView.setVisibility(VISIBLE);
			titleView.setText(sumTitle);
		}
		// Mtype 4 and 1 share the best-post tag; 2 and every other value get the regular post tag.
		if(post.getMtype()==4){
			//最佳帖子
			tagView.setImageResource(R.drawable.best_im_tag);
		}else if(post.getMtype()==2){
			tagView.setImageResource(R.drawable.post_post_im_tag);
		}else if(post.getMtype()==1){
			tagView.setImageResource(R.drawable.best_im_tag);
		}
		else {
			tagView.setImageResource(R.drawable.post_post_im_tag);
		}

		// Cover views start hidden and only a matching branch below shows them, so a type outside
		// 1 to 4 with an mtype other than 4 shows no cover.
		logoView.setVisibility(View.GONE);
		logoFrame.setVisibility(View.GONE);
		videoPlayFrame.setVisibility(View.GONE);

		if (im != null) {
			// In a group chat, the bordered bubble marks posts written by the current account.
			// Outside a group chat, messages sent by the current account get the outgoing bordered
			// bubble. With a null im, the background is left as it was.
			if (im.getImGroupId() > 0 && inQuanChat) {
				if (post.getAid()==UserSession.getInstance().getAccountId()) {
					rootView.setBackgroundResource(R.drawable.im_bg_chatfrom_with_border);
				}else {
					rootView.setBackgroundResource(R.drawable.im_bg_chatfrom);
				}
			}else {
				if (im.getFromAccount() == UserSession.getInstance().getAccountId()) {
					rootView.setBackgroundResource(R.drawable.im_bg_chatto_with_border);
				}else {
					rootView.setBackgroundResource(R.drawable.im_bg_chatfrom);
				}
			}
		}

		int type = post.getType();
		// 带媒体的文字帖子按图片帖子处理
		ArrayList<MediaResource> mediaList = post.getMediaList();
		// Example: type 1 with one image in its media list is drawn as type 2, with that image as
		// its cover.
		if (type == 1 && mediaList != null && !mediaList.isEmpty()) {
			type = 2;
		}

		if(post.getMtype()==4){
			logoFrame.setVisibility(View.VISIBLE);
			logoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().loadResource(getContext(), logoView, R.drawable.best_im_post_logo);
		}else {
			switch (type) {
				case 1:// 文字帖子
					logoFrame.setVisibility(View.VISIBLE);
					logoView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadResource(getContext(), logoView,R.drawable.post_im_text_cover);
					break;
				case 2:// 图片帖子
					logoFrame.setVisibility(View.VISIBLE);
					logoView.setVisibility(View.VISIBLE);
					// A first media entry of file type 2 loads through the full-image URL; any
					// other file type loads through a thumbnail URL.
					if(mediaList.get(0).getFileType()== 2){
						String imgUrl = UrlUtil.getImageUrl(mediaList.get(0).getFilePath());
						ImageLoader.getInstance().loadFullImage(getContext(), logoView, imgUrl);
					}else {
						String imgUrl = UrlUtil.getThumbnailUrl(mediaList.get(0).getFilePath());
						ImageLoader.getInstance().loadImage(getContext(), logoView, imgUrl);
					}

					break;
				case 3:// 语音帖子
					logoFrame.setVisibility(View.VISIBLE);
					logoView.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().loadResource(getContext(), logoView,R.drawable.post_im_voice_cover);
					break;
				case 4:// 视频帖子
					logoFrame.setVisibility(View.VISIBLE);
					logoView.setVisibility(View.VISIBLE);
					// Video posts add the play overlay and take their cover from the entry's image
					// path instead of its file path.
					videoPlayFrame.setVisibility(View.VISIBLE);
					String imgUrl = UrlUtil.getThumbnailUrl(mediaList.get(0).getFileImagePath());
					ImageLoader.getInstance().loadImage(getContext(), logoView, imgUrl);

					break;
			}
		}


		if (im != null && holder != null) {
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					long id = post.getId();
					long homeId = post.getHomeId();
					long aid = post.getAid();

					// Mtype picks the screen: 4 opens the best-post detail, 2 opens the detail
					// with extra options, and anything else opens the plain detail.
					if(post.getMtype()==4){
						ActivityNavigator.openBestPostDetail(getContext(), post.getId(),post.getHomeId(), 0, post.getAid(), 0);
					} else if(post.getMtype()==2){
						ActivityNavigator.openPostDetailWithOptions(getContext(), id, homeId, aid, homeId, 0L, 1, 0, 10003, true, true, 0);
					}
					else{
						ActivityNavigator.openPostDetail(getContext(), id, homeId, aid, homeId, 0L, 0);
					}


				}
			});
			setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the tap handler does not also
					// run.
					if (itemClickListener != null && im != null && holder != null) {
						itemClickListener.onItemLongClick(IMPost.this, im, holder.getPosition());
					}
					return true;
				}
			});
		}
	}

	public void setInQuanChat(boolean inQuanChat) {
		this.inQuanChat = inQuanChat;
	}

	private OnImItemClickListener itemClickListener;

	public void setOnItemClickListener(OnImItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
}
