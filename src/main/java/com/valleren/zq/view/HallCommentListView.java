/*
 * A bottom-sheet style overlay that lists comments, either the current topic's danmu messages
 * (dataType 0) or replies to one target message (any other dataType). It lets the user page,
 * reply, delete and send. show() fills the shared comments list from an in-memory store or a
 * network request. It then fades in a background, slides up the content frame and fades in a mask
 * attached to the activity's decor view, all at once. hide() reverses the animations and resets
 * the target, data type and preloaded flag. Callers set ids, type, data type, target and top
 * height before show(). hide() uses the mask and animators that show() creates, so it expects
 * show() to have run once.
 */
package com.valleren.zq.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ActivityStack;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.util.HallImStore;
import com.valleren.zq.util.VirtualHomeImManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HallCommentListView extends RelativeLayout {

	private Context context;
	private View blankView;
	private PullToRefreshListView listView;
	private CommentAdapter adapter;
	/**
	 * The adapter receives this instance once at construction. Every loader clears or appends to
	 * this same list, sorts it and then calls notifyDataSetChanged rather than supplying a new
	 * list.
	 */
	private ArrayList<IM> comments = new ArrayList<>();
	private BottomIMBar bottomBar;
	private View bgFrame, contentFrame, closeButton;
	private ImageView maskView;
	private TargetCommentIMView targetCommentView;
	/**
	 * Set by setPreLoadData and cleared by hide(). While it is true, refresh() keeps the supplied
	 * list and turns paging off instead of reloading from the store.
	 */
	private boolean preLoaded;
	/**
	 * Backs the isShown override. It becomes true at the start of show() and false at the start of
	 * hide(), not when the animations finish.
	 */
	private boolean shown;

	private ObjectAnimator bgFadeIn, bgFadeOut, contentSlideIn,
			contentSlideOut, maskFadeIn, maskFadeOut;

	/**
	 * type 0 turns on pull-from-end paging and manager replies. topBgHeight sizes the mask that
	 * covers the top area above the panel.
	 */
	private int topBgHeight, type = 0, dataType = 0; // dataType 为 0 时加载主题评论，否则加载 targetIm 的评论
	private long ownerId, hallId, topicId;
	private IM targetIm;
	private CommentListener commentListener;

	public interface CommentListener {
		void onReply(IM reply);

		void onSend(String msg);

		void onDelete(IM delete);

		void onDismiss();
	}

	public HallCommentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HallCommentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HallCommentListView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		getContentView();
	}

	/**
	 * The listener is told first, and then the message is shown as the reply header. The hint is
	 * refreshed last because, for managers, the bar's visibility depends on
	 * targetCommentView.getIm().
	 */
	private void replyToComment(IM reply) {
		if (commentListener != null) {
			commentListener.onReply(reply);
		}
		targetCommentView.showMessage(reply, 1);
		updateBottomBarHint();
	}

	/**
	 * Pages older comments. The list is sorted newest first, so its last element is the oldest one
	 * shown, and its imId is the cursor for the next 20. With an empty list, a fresh IM is used as
	 * the cursor.
	 */
	private void loadMoreComments() {
		IM curIM = null;
		if (comments.size() == 0) {
			curIM = new IM();
		} else {
			curIM = comments.get(comments.size() - 1);
		}
		if (dataType == 0) {
			RoomApi.getHomeCommentList(hallId, topicId, curIM.getImId(), 20,
					new RoomApi.ResponseCallback() {
						@Override
						public void onSuccess(Object tag, JSONObject json) {
							try {
								ArrayList<IM> ims = new ArrayList<>();
								JSONArray jares = JsonUtils
										.getTypedJsonValue(json, "list",
												JSONArray.class);
								if (jares != null && jares.length() > 0) {
									for (int i = 0; i < jares.length(); i++) {
										JSONObject jaObject = jares
												.getJSONObject(i);
										IM im = new IM(jaObject);
										ims.add(im);
									}
								}
								// In topic mode the page is not appended directly. It is handed to
								// VirtualHomeImManager, and the list is rebuilt from the manager's
								// per-topic view, so the store and the panel stay the same.
								VirtualHomeImManager.getInstance()
										.onDanmuHistoryLoaded(hallId, ims);
								comments.clear();
								comments.addAll(VirtualHomeImManager.getInstance()
										.getDanmuImsByTopic(topicId));
								sortComments();
								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Called after the try block, so the pull indicator stops even when
							// parsing throws.
							listView.onRefreshComplete();
						}

						@Override
						public void onFailure(Object tag, String msg) {
							LogToast.showToast(context, msg);
							listView.onRefreshComplete();
						}
					});
		} else {
			if (targetIm != null) {
				long commentId = targetIm.getImId(); // 可能是评论的id
				if (dataType == 1) {
					commentId = targetIm.getImId();
				}
				RoomApi.getImCommentList(commentId, 1, curIM.getImId(),
						20, new RoomApi.ResponseCallback() {
							@Override
							public void onSuccess(Object tag, JSONObject json) {
								try {
									ArrayList<IM> ims = new ArrayList<>();
									JSONArray jares = JsonUtils
											.getTypedJsonValue(json, "list",
													JSONArray.class);
									if (jares != null && jares.length() > 0) {
										for (int i = 0; i < jares.length(); i++) {
											JSONObject jaObject = jares
													.getJSONObject(i);
											IM im = new IM(jaObject);
											ims.add(im);
										}
									}
									// Reply pages are appended to the existing list, and the sort
									// puts them back in newest-first order.
									comments.addAll(ims);
									sortComments();
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								listView.onRefreshComplete();
							}

							@Override
							public void onFailure(Object tag, String msg) {
								LogToast.showToast(context, msg);
								listView.onRefreshComplete();
							}
						});
			}
		}
	}

	/**
	 * The null check makes this run once. Slide distance = screen height − status bar − 50dp; for
	 * example, 1920 − 63 − 150 (50dp at density 3) = 1707px, which starts the content just below
	 * the visible area. The context must be an Activity for the casts.
	 */
	private void initAnimators() {
		if (bgFadeIn == null) {
			bgFadeIn = ObjectAnimator.ofFloat(bgFrame, "alpha", 0, 1);
			bgFadeIn.setDuration(400);
			bgFadeOut = ObjectAnimator.ofFloat(bgFrame, "alpha", 1, 0);
			bgFadeOut.setDuration(400);
			int tranY = ActivityViewUtil.getScreenHeight((Activity) context)
					- ActivityViewUtil.getStatusBarHeight((Activity) context)
					- DensityUtil.dpToPx(context, 50);
			contentSlideIn = ObjectAnimator.ofFloat(contentFrame,
					"translationY", tranY, 0);
			contentSlideIn.setDuration(400);
			contentSlideOut = ObjectAnimator.ofFloat(contentFrame,
					"translationY", 0, tranY);
			contentSlideOut.setDuration(400);
		}
	}

	private void initBottomBar() {
		bottomBar = (BottomIMBar) findViewById(R.id.bottom);
		bottomBar.setVisibility(View.VISIBLE);
		targetCommentView = new TargetCommentIMView(context);
		targetCommentView.setListener(new TargetCommentIMView.CloseListener() {
			@Override
			public void onClose() {
				if (commentListener != null) {
					commentListener.onDismiss();
				}
				updateBottomBarHint();
			}
		});
		// The reply header sits above the input. Its close callback only notifies the listener and
		// refreshes the hint; the bar itself clears its target.
		bottomBar.addHeaderView(targetCommentView);

		bottomBar.setSendListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String editString = bottomBar.getEditString();
				if (!StringUtil.isEmpty(editString)) {
					if (commentListener != null) {
						commentListener.onSend(editString);
					}
					// Only for managers in topic mode is the keyboard closed and the reply target
					// dropped after sending. Everyone else keeps typing, but the input is always
					// cleared.
					if (canSendComment()) {
						bottomBar.setSoftInputVisible(false);
						targetCommentView.hide();
					}
					bottomBar.setEditString("");
					updateBottomBarHint();
				}
			}
		});
	}

	/**
	 * 是否可以再列表界面直接发信息
	 */
	private boolean canSendComment() {
		return type == 0 && VirtualHomeImManager.getInstance().isManager();
	}

	/**
	 * initAnimators runs after bgFrame and contentFrame are found, because the animators target
	 * those views. type is still 0 here, so paging starts as PULL_FROM_END until setType changes
	 * it. The view starts GONE and only appears through show().
	 */
	private void getContentView() {
		LayoutInflater.from(context).inflate(
				R.layout.layout_hall_comment_list_dialog, this);
		initBottomBar();
		bgFrame = findViewById(R.id.bg_frame);
		contentFrame = findViewById(R.id.content_frame);
		blankView = findViewById(R.id.blank_view);
		blankView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		closeButton = findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.list);
		listView.getRefreshableView().setDivider(null);
		listView.setMode(type == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMoreComments();
			}
		});
		initAnimators();
		adapter = new CommentAdapter(context);
		adapter.setItems(comments);
		listView.setAdapter(adapter);
		setVisibility(View.GONE);
	}

	/**
	 * Managers in topic mode see the input bar only while a reply target is set, and their text
	 * goes to the chat. Other users get the comment hint.
	 */
	private void updateBottomBarHint() {
		if (canSendComment()) {
			bottomBar.setVisibility(targetCommentView.getIm() == null ? View.GONE : View.VISIBLE); // 根据是否回复某条消息判断显示与否
			bottomBar.setHintText("回复到聊天中...");
			bottomBar.refreshInputState();
			bottomBar.setButtonVisibility(false, false);
		} else {
			bottomBar.setHintText("在评论区留言...");
			bottomBar.refreshInputState();
			bottomBar.setButtonVisibility(false, false);
		}
	}

	private class CommentAdapter extends SwipeListAdapter {

		public CommentAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_hall_comment_list_dialog_im;
		}

		private void bindItem(ViewHolder holder, final IM im) {
			final CircularImage logoView = (CircularImage) holder
					.findView(R.id.logo);
			TextView nameText = (TextView) holder.findView(R.id.name);
			TextView timeText = (TextView) holder.findView(R.id.time);
			TextView msgText = (TextView) holder.findView(R.id.msg);
			View root = holder.findView(R.id.root);

			// The account's own logo is used for the user's messages that arrive without one.
			// Otherwise the server logo is converted to its medium-size URL.
			String logoUrl = TextUtils.isEmpty(im.getFromAccountLogo()) && im
					.getFromAccount() == BaseApplication.getInstance().getAccountId() ? BaseApplication
					.getInstance().getAccountLogo() : ImageUrls
					.getMediumUrl(im.getFromAccountLogo());
			ImageLoader.getInstance().display(context, logoView, logoUrl);
			logoView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ActivityNavigator
							.startPersonInfo(context, im.getFromAccount());
				}
			});
			nameText.setText(im.getFromAccountName());
			timeText.setText(DateUtil.formatDateText(im.getDate()));
			msgText.setText(im.getMsg());

			boolean delete = false;
			// && binds tighter than ||, so this reads (type 0 and member level ≤ 2) or (type 1 and
			// getRetryCount(ownerId) ≤ 2) or the message is the user's own.
			if (type == 0
					&& VirtualHomeImManager.getInstance().getHomeMemberLevel() <= 2
					|| type == 1
					&& BaseApplication.getInstance().getRetryCount(ownerId) <= 2
					|| im.getFromAccount() == BaseApplication.getInstance()
							.getAccountId()) { // 管理员和主人都能删除，发送者自己也能删除自己的信息
				delete = true;
			}

			boolean reply = type == 0
					&& VirtualHomeImManager.getInstance().isManager();

			// Menu positions depend on which actions are allowed. With both, position 0 replies
			// and position 1 deletes. With only one action, position 0 is that action, and the
			// checks in onItemClick follow the same mapping.
			final String[] menuItems;
			if (reply && delete) {
				menuItems = new String[] { "", "" };
			} else if (reply) {
				menuItems = new String[] { "" };
			} else if (delete) {
				menuItems = new String[] { "" };
			} else {
				menuItems = null;
			}
			if (menuItems != null) {
				root.setBackgroundResource(R.drawable.public_full_divider_blank_selector);
				final boolean replyf = reply;
				final boolean deletef = delete;
				root.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						ListDialog d = new ListDialog(context, menuItems);
						d.setOnItemClickListener(new ListDialog.ItemClickListener() {
							@Override
							public void onItemClick(BaseAdapter adapter, int position) {
								if (replyf && position == 0) {
									replyToComment(im);
								}
								if (replyf && deletef && position == 1 || deletef
										&& !replyf && position == 0) {
									if (commentListener != null) {
										commentListener.onDelete(im);
									}
								}
							}
						});
						d.show();
						return true;
					}
				});
			} else {
				// Rows are recycled by the ListView. This branch resets the background and removes
				// the long-click listener so a row without actions does not keep a previous row's
				// menu.
				root.setBackgroundResource(R.drawable.public_full_divider_blank_normal);
				root.setClickable(false);
				root.setOnLongClickListener(null);
			}
		}

		@Override
		public void bindItemView(ViewHolder holder, Object item) {
			bindItem(holder, (IM) item);
		}
	}

	/**
	 * Sorts by date, descending (newest first). Collections.sort is stable, so messages with equal
	 * dates keep their existing relative order.
	 */
	private void sortComments() {
		Comparator<IM> ct = new Comparator<IM>() {
			@Override
			public int compare(IM im1, IM im2) {
				if (im1.getDate() < im2.getDate()) {
					return 1;
				} else if (im1.getDate() > im2.getDate()) {
					return -1;
				} else {
					return 0;
				}
			}
		};
		Collections.sort(comments, ct);
	}

	/**
	 * Loads the first page of replies to targetIm, using cursor 0 after clearing the list. It is
	 * not triggered by a pull, so it does not call onRefreshComplete.
	 */
	private void loadTargetComments() {
		comments.clear();
		long commentId = targetIm.getImId(); // 可能是评论的id
		if (dataType == 1) {
			commentId = targetIm.getImId();
		}
		RoomApi.getImCommentList(commentId, 1, 0, 20, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject json) {
				try {
					ArrayList<IM> ims = new ArrayList<>();
					JSONArray jares = JsonUtils.getTypedJsonValue(
							json, "list", JSONArray.class);
					if (jares != null && jares.length() > 0) {
						for (int i = 0; i < jares.length(); i++) {
							JSONObject jaObject = jares.getJSONObject(i);
							IM im = new IM(jaObject);
							ims.add(im);
						}
					}
					comments.addAll(ims);
					sortComments();
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Object tag, String msg) {

			}
		});
	}

	/**
	 * targetIm, dataType and preLoaded are reset so the next show() defaults to topic comments.
	 * The view becomes GONE only in onAnimationEnd so the slide-out stays visible. onDismiss fires
	 * right away, before the animation ends.
	 */
	public void hide() {
		maskView.setClickable(false);
		targetIm = null;
		dataType = 0;
		preLoaded = false;
		shown = false;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(bgFadeOut, contentSlideOut, maskFadeOut);
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.start();
		targetCommentView.hide();
		bottomBar.setEditString("");
		if (commentListener != null) {
			commentListener.onDismiss();
		}
	}

	/**
	 * 设置id
	 */
	public void setIds(long ownerId, long hallId, long topicId) {
		this.hallId = hallId;
		this.ownerId = ownerId;
		this.topicId = topicId;
	}

	/**
	 * 加入一条评论
	 * 
	 * @param item
	 */
	public void addComment(IM item) {
		// In topic mode the incoming item is not used directly: the list is rebuilt from the store
		// (the topic store for type 0, HallImStore otherwise), which is expected to hold it
		// already. In reply modes, an item is kept only if it points at targetIm with comment type
		// 1, so targetIm must be set.
		if (dataType == 0) {
			comments.clear();
			if (type == 0) {
				comments.addAll(VirtualHomeImManager.getInstance()
						.getDanmuImsByTopic(topicId));
			} else {
				comments.addAll(HallImStore.getInstance().getDanmuItems());
			}
			sortComments();
		} else if (dataType == 1) {
			if (item.getCommentId() == targetIm.getImId()
					&& item.getCommentType() == 1) {
				comments.add(item);
				sortComments();
			}
		} else if (dataType == 2) {
			if (item.getCommentId() == targetIm.getImId()
					&& item.getCommentType() == 1) {
				comments.add(item);
				sortComments();
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 根据实时数据刷新
	 */
	public void refresh() {
		// Preloaded data stays as given, and paging is disabled because no cursor source backs it.
		// Otherwise the list is rebuilt from the live store for the current type.
		if (preLoaded) {
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			comments.clear();
			if (type == 0) {
				comments.addAll(VirtualHomeImManager.getInstance()
						.getDanmuImsByTopic(topicId));
			} else {
				comments.addAll(HallImStore.getInstance().getDanmuItems());
			}
			sortComments();
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 删除一条评论
	 * 
	 * @param delete
	 */
	public void removeComment(IM delete) {
		// Matches by imId and removes only the first match. The break also stops the loop before
		// the shifted indices could skip an element.
		for (int i = 0; i < comments.size(); i++) {
			IM item = comments.get(i);
			if (item.getImId() == delete.getImId()) {
				comments.remove(item);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 显示评论列表
	 */
	public void show() {
		shown = true;
		// Data loading starts before the animation, so a network load in reply mode may finish
		// while the panel is sliding in.
		if (dataType == 0) {
			refresh();
		} else {
			loadTargetComments();
		}
		updateBottomBarHint();
		// ADJUST_RESIZE makes the window shrink when the keyboard opens, which keeps the bottom
		// input bar above it.
		ActivityStack.getInstance().getTopActivity().getWindow()
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The mask is added to the decor view on the first call only. Its height is topBgHeight +
		// status bar, so setTopBgHeight must be called before the first show(); later changes do
		// not resize it.
		if (maskView == null) {
			maskView = new ImageView(context);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, topBgHeight
							+ ActivityViewUtil
									.getStatusBarHeight((Activity) context));
			maskView.setLayoutParams(lp);
			maskView.setBackgroundColor(0x50000000);
			((ViewGroup) ((Activity) context).getWindow().getDecorView())
					.addView(maskView);
			maskFadeIn = ObjectAnimator.ofFloat(maskView, "alpha", 0, 1);
			maskFadeIn.setDuration(400);
			maskFadeOut = ObjectAnimator.ofFloat(maskView, "alpha", 1, 0);
			maskFadeOut.setDuration(400);
		}
		// Re-attached on every show because hide() makes the mask non-clickable, and setting a
		// click listener makes a view clickable again.
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Both views are made visible at animation start so the fade and slide can be seen
				// from their first frame.
				setVisibility(View.VISIBLE);
				maskView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		set.playTogether(bgFadeIn, contentSlideIn, maskFadeIn);
		set.start();
	}

	/**
	 * Only fills the list and does not notify the adapter. The rows update on the next refresh()
	 * or show(), which keeps this data while preLoaded is true.
	 */
	public void setPreLoadData(ArrayList<IM> ims) {
		this.preLoaded = true;
		this.comments.clear();
		this.comments.addAll(ims);
	}

	public void setTargetIm(IM targetIm) {
		this.targetIm = targetIm;
	}

	public IM getTargetIm() {
		return targetIm;
	}

	public void setTopBgHeight(int topBgHeight) {
		this.topBgHeight = topBgHeight;
	}

	/**
	 * 是否处于展现状态
	 */
	@Override
	public boolean isShown() {
		// Returns the logical open state instead of View's visibility-chain check, so callers see
		// "closed" as soon as hide() starts.
		return shown;
	}

	/**
	 * 0：按主题加载评论；其他值：加载 targetIm 的评论
	 */
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setOnCommentListener(CommentListener commentListener) {
		this.commentListener = commentListener;
	}

	public void setType(int type) {
		this.type = type;
		// Repeats the mode choice from getContentView, because the type given at construction is
		// always 0.
		listView.setMode(type == 0 ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
	}
}
