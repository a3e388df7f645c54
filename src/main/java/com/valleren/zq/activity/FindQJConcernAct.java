/*
 * Shows a paged, pull-to-refresh list of posts from followed users and lets the user follow, like,
 * save or open each one. loadData fetches a page and parses the same response twice: into
 * postList, which the adapter shows, and into activeList, whose ids are sent back as lastIds for
 * the next page. bindListeners then creates or redraws the adapter and attaches the row handlers.
 * A row action stores the tapped row in currentPost, calls a GroupApi method and, on success,
 * changes that post and notifies its row. Follow changes go through updateFollow, which diffs on a
 * worker thread and applies the result on the main thread through handler.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.config.AppConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.model.ActiveGZ;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.thread.CustomThreadFactory;
import com.valleren.zq.util.FeedMsgPrefs;
import com.valleren.zq.view.diff.VirtualHomePostDiffCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注人的专栏
 */
public class FindQJConcernAct extends AbsBaseFragmentActivity {
	private Topbar topbar;
	private RelativeLayout emptyTip;

	// RecyclerView及刷新组件
	private RecyclerView recyclerView;
	private SpringView springView;
	// RecyclerView分页和标识变量
	private int pageNo = 0;// 默认从第一页开始
	private String keyword = "";

	// RecyclerView数据源
	private ArrayList<VirtualHomePostInfo> postList = new ArrayList<>();// 专栏列表
	/**
	 * Holds the ActiveGZ objects behind the rows. It grows on each load-more and is cleared only
	 * on a full reload, so its ids cover every page loaded so far.
	 */
	private ArrayList<ActiveGZ> activeList = new ArrayList<>();// 动态列表
	/**
	 * Set by the row action listener before each request. The GroupApi callbacks read it when the
	 * response arrives, not when the request was sent, and onActivityResult compares returned
	 * follow states against it.
	 */
	private VirtualHomePostInfo currentPost;// 当前选中的帖子
	/**
	 * When StringUtil.isNotEmpty(lastIds) holds, loadData appends the response; otherwise it
	 * replaces both lists and stores the first activity id.
	 */
	private String lastIds;// 已加载活动的id，逗号分隔
	// RecyclerView adapter
	private VirtualHomePostAdapter adapter;
	/**
	 * Created lazily by updateFollow with a single worker thread, so follow diffs run one at a
	 * time in submission order.
	 */
	private ThreadPoolExecutor executor;
	private CustomThreadFactory threadFactory;
	/**
	 * One-shot flag set by scrollTo; loadMoreIfNeeded clears it and starts a refresh once the list
	 * is at its top.
	 */
	private boolean loadingMore = false;// 滚动到顶部时是否刷新
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread. Message 1 carries a DiffResult from updateFollow and applies it to the
	 * adapter there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DiffUtil.DiffResult result = (DiffUtil.DiffResult) msg.obj;
				result.dispatchUpdatesTo(adapter);
				break;
			}
		}
	};

	/**
	 * 收藏帖子
	 *
	 * @param postId
	 * @param position
	 */
	private void savePost(long postId, final int position) {
		showWaiting();
		GroupApi.saveFeed(postId, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object object, JSONObject jsonObject) {
				dismissLoadingDialogIfShown();
				// Changes the shared post object itself, then sends it as a "newPost" payload so
				// only this row is rebound with the new save state.
				currentPost.setSaveFlag(true);
				currentPost.setSaveCount(currentPost.getSaveCount() + 1);
				Bundle payload = new Bundle();
				payload.putSerializable("newPost", currentPost);
				adapter.notifyItemChanged(position, payload);
			}

			@Override
			public void onFailure(Object object, String s) {
				dismissLoadingDialogIfShown();
				showToast(s);
			}
		});
	}

	/**
	 * 取消收藏帖子
	 *
	 * @param postId
	 * @param position
	 */
	private void unsavePost(long postId, final int position) {
		showWaiting();
		GroupApi.unsaveFeed(postId, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object object, JSONObject jsonObject) {
				dismissLoadingDialogIfShown();
				currentPost.setSaveFlag(false);
				// Clamps at zero: a count of 0 stays 0, while 3 becomes 2.
				if (currentPost.getSaveCount() < 1) {
					currentPost.setSaveCount(0);
				} else {
					currentPost.setSaveCount(currentPost.getSaveCount() - 1);
				}
				Bundle payload = new Bundle();
				payload.putSerializable("newPost", currentPost);
				adapter.notifyItemChanged(position, payload);
			}

			@Override
			public void onFailure(Object object, String s) {
				dismissLoadingDialogIfShown();
				showToast(s);
			}
		});
	}

	/**
	 * 点赞帖子
	 *
	 * @param position
	 * @param oper
	 */
	private void likePost(final int position, int oper) {
		showWaiting();
		// oper is passed straight to GroupApi.likeFeed; the only call in this class passes 1.
		GroupApi.likeFeed(currentPost.getHomeId(), currentPost.getId(), oper, new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object obj, JSONObject response) {
				dismissLoadingDialogIfShown();
				currentPost.setLikeFlag(true);
				currentPost.setLikeCount(currentPost.getLikeCount() + 1);
				// No payload here, so the whole row is rebound.
				adapter.notifyItemChanged(position);
			}

			@Override
			public void onFailure(Object obj, String errDesc) {
				dismissLoadingDialogIfShown();
				showToast(errDesc);
			}
		});
	}

	private void unlikePost(final int position) {
		showWaiting();
		GroupApi.unlikeFeed(currentPost.getHomeId(), currentPost.getId(), new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object obj, JSONObject response) {
				dismissLoadingDialogIfShown();
				currentPost.setLikeFlag(false);
				if (currentPost.getLikeCount() < 1) {
					currentPost.setLikeCount(0);
				} else {
					currentPost.setLikeCount(currentPost.getLikeCount() - 1);
				}
				adapter.notifyItemChanged(position);
			}

			@Override
			public void onFailure(Object obj, String errDesc) {
				dismissLoadingDialogIfShown();
				showToast(errDesc);
			}
		});
	}

	private void followUser(final int position) {
		showWaiting();
		// On success, updateFollow marks every row by this author as followed, not only the tapped
		// row. On failure the dialog closes and no toast is shown.
		GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object obj, JSONObject response) {
				dismissLoadingDialogIfShown();
				// 请求成功，构造新集合，并计算差异，获取新的集合
				updateFollow(currentPost, 1);
			}

			@Override
			public void onFailure(Object obj, String errDesc) {
				dismissLoadingDialogIfShown();
			}
		});
	}

	private void unfollowUser(final int position) {
		showWaiting();
		GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object obj, JSONObject response) {
				dismissLoadingDialogIfShown();
				updateFollow(currentPost, 0);
			}

			@Override
			public void onFailure(Object obj, String errDesc) {
				dismissLoadingDialogIfShown();
			}
		});
	}

	/**
	 * Synchronized so the lazy executor setup and the snapshot-and-change loop cannot interleave
	 * between two calls.
	 */
	private synchronized void updateFollow(final VirtualHomePostInfo post, final int followFlag) {
		if (threadFactory == null) {
			threadFactory = new CustomThreadFactory.Builder().setNamePattern("follow-qpool-%d").setDaemon(true).build();
		}
		if (executor == null) {
			// Single worker with a 1024-slot queue and AbortPolicy. Once one diff is running and
			// 1024 are queued, the next execute throws RejectedExecutionException on the caller.
			executor =
					new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(1024),
							threadFactory, new ThreadPoolExecutor.AbortPolicy());
		}

		// Snapshot each row's id and follow flag before changing them, so the diff sees
		// the old state. The rows are changed in place on the calling thread, and the worker
		// compares that snapshot against a copy of postList.
		final List<VirtualHomePostInfo> oldList = new ArrayList<VirtualHomePostInfo>();
		//老数据
		for (VirtualHomePostInfo info : postList) {
			oldList.add(new VirtualHomePostInfo(info.getId(), info.getFollowFlag()));
			// Rows are matched by author id. If rows 0 and 3 share the author of post, both get
			// followFlag, while their snapshots keep the old flag for the diff.
			if (info.getMember().getAid() == post.getMember().getAid()) {
				info.setFollowFlag(followFlag);
			}
		}
		// A new list holding the same row objects, which are already updated. Later adds or
		// removes on postList do not reach the worker.
		final ArrayList<VirtualHomePostInfo> newList = new ArrayList<VirtualHomePostInfo>(postList);

		executor.execute(new Runnable() {
			@Override
			public void run() {
				//差异对比
				DiffUtil.DiffResult result =
						DiffUtil.calculateDiff(new VirtualHomePostDiffCallback(oldList, newList), false);

				//交给主线程更新列表
				Message message = new Message();
				message.what = 1;
				message.obj = result;
				// The DiffResult has to be applied on the main thread, so it is posted to handler
				// rather than dispatched from the worker.
				handler.sendMessage(message);
			}
		});
	}

	private void bindListeners() {
		// Runs after every load: the first call builds the adapter, later calls redraw all rows.
		// Both listeners are attached again on each call.
		if (adapter == null) {
			initAdapter();
		} else {
			adapter.notifyDataSetChanged();
		}
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Opens the post detail with request code 1001; onActivityResult uses the returned
				// pos to delete, update or refresh this row.
				if (position >= 0 && position < postList.size()) {
					VirtualHomePostInfo info = postList.get(position);
					ActivityNavigator.startVirtualHomePostDetailWithPos(activity, info.getId(), info.getHomeId(),
							info.getAid(), info.getHomeId(), 0L, 0, position, AppConfig.POST_TYPE_ACTIVITY, false,
							1001);
				}
			}
		});
		adapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
			@Override
			public void onPostAction(int action, int position) {
				if (position >= 0 && position < postList.size()) {
					// Stored before any request so the callbacks and onActivityResult know which
					// post to change.
					currentPost = postList.get(position);
					switch (action) {
					case 1:
						if (currentPost != null) {
							if (currentPost.getFollowFlag() == 0) {
								followUser(position);
							} else {
								unfollowUser(position);
							}
						}
						break;
					case 4:
						// Both branches open the detail screen with request 1001. They differ only
						// in the seventh argument: 1 when the post has comments, 0 otherwise.
						if (currentPost.getCommentsNum() > 0) {
							ActivityNavigator.startVirtualHomePostDetailWithPos(activity, currentPost.getId(),
									currentPost.getHomeId(), currentPost.getAid(), currentPost.getHomeId(), 0L, 1,
									position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
						} else {
							ActivityNavigator.startVirtualHomePostDetailWithPos(activity, currentPost.getId(),
									currentPost.getHomeId(), currentPost.getAid(), currentPost.getHomeId(), 0L, 0,
									position, AppConfig.POST_TYPE_ACTIVITY, false, 1001);
						}
						break;
					case 3:
						// The like toggle runs only when isDeviceSupported returns false;
						// otherwise the tap does nothing.
						if (!BaseApplication.getInstance().isDeviceSupported(activity)) {
							if (!currentPost.isLikeFlag()) {
								likePost(position, 1);
							} else {
								unlikePost(position);
							}
						}
						break;
					case 0:
						// Opens the author's profile with request 1002; its result may carry a new
						// follow state for currentPost.
						ActivityNavigator.startPersonInfoInHome(activity, currentPost.getMember().getAid(),
								currentPost.getHomeId(), 1002);
						break;
					case 2:
						if (!currentPost.isSaveFlag()) {
							savePost(currentPost.getId(), position);
						} else {
							unsavePost(currentPost.getId(), position);
						}
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * Keeps only items of type 1 or 5, in server order. It returns an empty list and shows the
	 * server msg when "ok" is false, and returns an empty list if parsing throws.
	 */
	private ArrayList<VirtualHomePostInfo> parsePostList(String response) {
		ArrayList<VirtualHomePostInfo> postList = new ArrayList<>();
		ActiveGZ active;

		try {
			JSONObject json = new JSONObject(response);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				JSONObject data = json.optJSONObject("data");
				JSONArray arr = data.optJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					active = new ActiveGZ(obj);
					if (active.getType() == 1 || active.getType() == 5) {
						postList.add(active.getInfo());
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			postList = new ArrayList<>();

		}

		return postList;
	}

	/**
	 * Uses the same parsing and the same type 1 or 5 filter as parsePostList, but keeps the
	 * ActiveGZ objects so their ids can form lastIds. When "ok" is false it shows msg and returns
	 * an empty list, and it returns an empty list if parsing throws.
	 */
	private ArrayList<ActiveGZ> parseActiveList(String response) {
		ArrayList<ActiveGZ> actives = new ArrayList<>();
		ActiveGZ active;

		try {
			JSONObject json = new JSONObject(response);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			if (ok) {
				JSONObject data = json.optJSONObject("data");
				JSONArray arr = data.optJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);
					active = new ActiveGZ(obj);
					if (active.getType() == 1 || active.getType() == 5) {
						actives.add(active);
					}
				}
			} else {
				showToast(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			actives = new ArrayList<>();

		}

		return actives;
	}

	private void initAdapter() {
		adapter = new VirtualHomePostAdapter(activity, postList, false, true, true);

		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void loadData() {
		// Both outcomes first end the pull animation and close the waiting dialog, so the spinner
		// stops whether or not the request succeeded.
		RecommendApi.loadConcernList(pageNo, lastIds, new HttpCallback() {

			@Override
			public void onSuccess(Object tag, String response) {
				springView.finishRefresh();
				dismissLoadingDialogIfShown();
				showLoadingView();
				// Load-more path: onLoadMore built lastIds, so the parsed rows are appended after
				// the current ones.
				if (StringUtil.isNotEmpty(lastIds)) {
					postList.addAll(parsePostList(response));
					activeList.addAll(parseActiveList(response));
				} else {
					// Full reload: both lists are rebuilt, and the id of the first activity in the
					// new activeList is saved through FeedMsgPrefs.
					activeList.clear();
					postList.clear();
					postList.addAll(parsePostList(response));
					activeList.addAll(parseActiveList(response));
					if (activeList != null && activeList.size() > 0) {
						FeedMsgPrefs.saveFeedId(activity, activeList.get(0).getId());
					}
				}
				//点赞，评论等数据更新后刷新列表数据
				bindListeners();
				// Runs after the adapter is bound so the tip matches the rows just loaded.
				updateEmptyView();

			}

			@Override
			public void onFailure(Object tag, HTTPException exception) {
				springView.finishRefresh();
				dismissLoadingDialogIfShown();
				showLoadingView();
				updateEmptyView();
				showToast(getString(R.string.net_error));
			}
		});
	}

	private void updateEmptyView() {
		// The tip shows whenever postList is empty, including after a failed load with no earlier
		// rows.
		if (postList == null || postList.size() <= 0) {
			emptyTip.setVisibility(View.VISIBLE);
		} else {
			emptyTip.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initParams(Bundle bundle) {

	}

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		emptyTip = (RelativeLayout) findView(R.id.rl_tip);
		recyclerView = (RecyclerView) findView(R.id.recyclerView);
		springView = (SpringView) findView(R.id.swipeRefreshLayout);
		topbar.setVisibility(View.VISIBLE);

		//右侧处理
		topbar.setSectionsVisible(true, false, false);
		topbar.setTitle("关注人的专栏");
		topbar.getLine().setVisibility(View.VISIBLE);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onLeftClick(View view) {

			}

			@Override
			public void onRight2Click(View view) {

			}

			@Override
			public void onRightClick(View view) {
				activity.finish();
			}
		});

		//SpringView参数设置
		springView.setType(SpringView.Type.FOLLOW);
		springView.setGive(SpringView.Give.BOTH);
		springView.setHeader(new DefaultHeader(activity));
		springView.setFooter(new DefaultFooter(activity));

		LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
		// The default item animator of a RecyclerView is a DefaultItemAnimator, which is a
		// SimpleItemAnimator, so the cast below holds. Turning off change animations stops the
		// crossfade when notifyItemChanged redraws a row.
		recyclerView.setLayoutManager(layoutManager);
		// 设置item动画
		((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

		springView.setListener(new SpringView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重新加载数据
				lastIds = "";
				// Clearing lastIds makes loadData replace the lists rather than append to them.
				loadData();
			}

			@Override
			public void onLoadMore() {
				// 加载更多数据
				// 组装上次加载的那批活动的ids
				if (activeList != null && activeList.size() > 0) {
					lastIds = "";
					// Each id goes in front of the string built so far, so ids a, b, c give
					// "c,b,a," before removeTrailingComma is called. Because activeList holds
					// every loaded page, the ids of all loaded activities are sent.
					for (int i = 0; i < activeList.size(); i++) {
						lastIds = activeList.get(i).getId() + "," + lastIds;
					}
					lastIds = StringUtil.removeTrailingComma(lastIds);// 去掉最后一个逗号
				}
				// With no activities loaded, lastIds keeps its previous value for this request.
				loadData();
			}
		});
		//RecyclerView滚动到顶部时按需刷新
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Lets a refresh requested by scrollTo fire once scrolling reaches the top.
				loadMoreIfNeeded();
			}
		});
		showLoading();
		loadData();
	}

	public void startRefresh() {
		if (springView != null) {
			springView.startRefresh();
		}
	}

	public void scrollTo(int position, boolean smoothOrScroll, boolean loadingMore) {
		if (recyclerView != null) {
			this.loadingMore = loadingMore;
			// Checks at once in case the list is already at the top; otherwise onScrolled keeps
			// checking while the scroll runs.
			loadMoreIfNeeded();
			if (smoothOrScroll) {
				recyclerView.smoothScrollToPosition(position);
			} else {
				recyclerView.scrollToPosition(position);
			}
		}
	}

	private void loadMoreIfNeeded() {
		// canScrollVertically(-1) is false when the list cannot move further up, meaning it is at
		// its top.
		if (!recyclerView.canScrollVertically(-1) && loadingMore) {
			// Cleared before refreshing so later scroll events do not start another refresh.
			loadingMore = false;
			startRefresh();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_find_qc_recycle;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with any other code, or without RESULT_OK, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:// 点击圈子某条帖子，点进去查看评论后，可能会删除改帖子，返回后要删除本地数据(删除自己的帖子或者管理员删除)
			{
				if (data != null) {
					VirtualHomePostInfo post = (VirtualHomePostInfo) data.getSerializableExtra("info");
					Boolean isDelete = data.getBooleanExtra("isDelete", false);
					Boolean isChange = data.getBooleanExtra("isChange", false);
					int follow = data.getIntExtra("isFollow", -1);
					int pos = data.getIntExtra("pos", -1);
					// Row edits need a returned post and a pos inside postList; every other case
					// scrolls to the top and refreshes. For example, pos -1 passes the size check
					// but fails pos > -1, so the list refreshes.
					if (post != null && postList != null && postList != null && postList.size() > pos) {
						if (pos > -1) {
							if (isDelete) {
								//删除
								postList.remove(pos);
								// The row is removed from postList first so the adapter's item
								// count matches when it is notified.
								adapter.notifyItemRemoved(pos);
							} else {
								// A follow change is checked against currentPost, the row tapped
								// before leaving, and is applied to all rows by that author. Only
								// when the follow state is unchanged does isChange trigger a
								// payload rebind of this row.
								if (follow > -1 && currentPost != null && currentPost.getFollowFlag() != follow) {
									//关注状态更新
									updateFollow(currentPost, follow);
								} else if (isChange) {
									//基本信息更新
									Bundle bundle = new Bundle();
									bundle.putSerializable("newPost", post);
									adapter.notifyItemChanged(pos, bundle);
								}
							}
						} else {//刷新
							scrollTo(0, true, true);
						}
					} else {//刷新
						scrollTo(0, true, true);
					}
				}
			}
			break;
			case 1002:
				if (data != null) {
					int follow = data.getIntExtra("follow", -1);
					int selected = 0;
					// Statuses 2 and 4 count as followed (1); anything else counts as 0. For
					// example, follow 3 on a post flagged 1 calls updateFollow(currentPost, 0),
					// while -1 (extra missing) does nothing.
					if (follow == 2 || follow == 4) {
						selected = 1;
					} else {
						selected = 0;
					}
					if (follow > -1 && currentPost.getFollowFlag() != selected) {
						updateFollow(currentPost, selected);
					}
				}
				break;
			}
		}
	}
}
