package com.valleren.zq.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusLoadingView;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * Comment panel that lists IM messages in reverse order and reports new arrivals as an unread
 * count on an attached danmu switcher. setData copies, reverses and shows each snapshot, and it
 * counts growth since the previous snapshot as unread. Taps on the failure text call the retry
 * listener. Taps on the show-comment button post an Intent whose action is showCommentCmd to the
 * default EventBus.
 */
public class CommentBlackBoard extends RelativeLayout {
	
	private CusLoadingView loadingView;
	private TextView loadFailedView;
	private View showCommentBtn;
	private ListView listView;
	private boolean failed;
	private ScrollView scrollView;
	private RetryListener retryListener;
	private CommentAdapter adapter;
	private int unreadCount;
	/**
	 * Size of the previous setData list, used to count how many messages are new.
	 */
	private int lastSize;
	private QuanFansDanmuSwitcherView danmuSwitcher;
	private String showCommentCmd = "INTENT_SHOW_COMMENT_LIST";
	/**
	 * The list handed to the adapter once in initViews; setData refills it in place instead of
	 * replacing it.
	 */
	private ArrayList<IM> messages = new ArrayList<IM>();
	private boolean canShowNewMsgRedPoint = false;//是否显示消息小红点

	public CommentBlackBoard(Context context) {
		super(context);
		initViews(context);
	}

	public CommentBlackBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public CommentBlackBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_comment_list_black_board, this);
		loadingView = (CusLoadingView)findViewById(R.id.cus_loading_view);
		loadFailedView = (TextView)findViewById(R.id.load_failed);
		showCommentBtn = findViewById(R.id.show_comment_btn);
		listView = (ListView)findViewById(R.id.list_view);
		scrollView = (ScrollView)findViewById(R.id.scroll);
		loadFailedView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retryListener != null) {
					retryListener.onRetry();
				}
			}
		});
		
		showCommentBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Intent(showCommentCmd));
			}
		});
		
		loadFailedView.setVisibility(GONE);
		adapter = new CommentAdapter(context);
		adapter.setItems(messages);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Sends 0 while red points are disabled, so the count keeps growing but stays hidden.
	 */
	private void updateUnreadBadge() {
		if(null == danmuSwitcher){
			return;
		}

		if(canShowNewMsgRedPoint){
			danmuSwitcher.setUnreadCount(unreadCount);
		}else{
			danmuSwitcher.setUnreadCount(0);
		}
	}
	
	public void scrollToBottom() {
		// Posting defers the 500 px scroll to a later turn of the UI message loop.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollBy(0, 500);
			}
		}, 0);
	}
	
	public void clearUnread() {
		unreadCount = 0;
		updateUnreadBadge();
	}
	
	public void onShown() {
		
	}
	
	public void onHidden() {
		
	}

	/**
	 * 设置是否显示消息红点
	 * @param value 显示则设置true
     */
	public void setCanShowNewMsgRedPoint(boolean value){
		// Takes effect at the next badge update and does not refresh the badge by itself.
		canShowNewMsgRedPoint = value;
	}
	
	/**
	 * Unread grows by the size difference only when the list is non-empty and its first message is
	 * not history. For example, 5 followed by 8 adds 3, while a shrink adds nothing but still
	 * resets lastSize. A null list is ignored.
	 */
	public void setData(ArrayList<IM> messages) {
		if (messages != null) {
			int lastUnreadCount = lastSize;
			lastSize = messages.size();
			int result = lastSize - lastUnreadCount;
			if (!messages.isEmpty() && !messages.get(0).isHistoryMsg()) {
				if (result > 0) {
					unreadCount += result;
					updateUnreadBadge();
				}
			}
			
			this.messages.clear();
			this.messages.addAll(messages);
			Collections.reverse(this.messages);
	        adapter.notifyDataSetChanged();
	        // Selects past the last row so the list shows its end.
	        listView.setSelection(messages.size());
		}
	}
	
	public void setFailed(boolean failed) {
		this.failed = failed;
		loadFailedView.setVisibility(failed ? VISIBLE : GONE);
	}
	
	public void setQuanFansDanmuSwitcherView(QuanFansDanmuSwitcherView view) {
		danmuSwitcher = view;
	}
	
	public void setRetryListener(RetryListener listener) {
		this.retryListener = listener;
	}
	
	public void setShowCommentCmdStr(String cmd) {
		showCommentCmd = cmd;
	}
	
	public interface RetryListener {
		public void onRetry();
	}
	
	private class CommentAdapter extends SwipeListAdapter {
		public CommentAdapter(Context context) {
			super(context);
		}
		
		public void bindItem(ViewHolder holder, IM item) {
			ImageView logo = (ImageView) holder.findView(R.id.logo);
			// Messages from the logged-in account use that account's stored logo and the yellow
			// background; other messages use the sender's logo and the gray background.
			String senderLogoUrl = item.getFromAccount() == BaseApplication.getInstance().getAccountId() ? BaseApplication.getInstance().getAccountLogo() : item.getFromAccountLogo();
			senderLogoUrl = ImageUrls.normalizeSuffix(senderLogoUrl);
			ImageLoader.getInstance().display(context, logo, senderLogoUrl);
			TextView text = (TextView) holder.findView(R.id.text);
			text.setText(ImThreadHelper.formatMessageSummary(item, false));
			if (item.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
				text.setBackgroundResource(R.drawable.comment_im_yellow_bg);
			} else {
				text.setBackgroundResource(R.drawable.comment_im_gray_bg);
			}
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_comment_im_black_board;
		}

		@Override
		public void bindItemView(ViewHolder viewHolder, Object item) {
			bindItem(viewHolder, (IM) item);
		}
	}

}
