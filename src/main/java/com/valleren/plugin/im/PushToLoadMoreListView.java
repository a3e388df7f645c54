/*
 * A ListView with a pull-down header that asks its listener to refresh. In init the header row is
 * inflated and measured, then hidden by a negative top padding equal to its height. onTouchEvent
 * runs an int state machine from the finger's drag: half the drag distance is added to the padding
 * while the header row is first visible, and once half the drag reaches headerHeight the state
 * becomes STATE_CAN_DISMISS. Lifting the finger in that state switches to STATE_TRRIGER_REFRESH
 * and calls OnRefreshListener. updateHeaderState maps each state to the arrow, progress image and
 * tip text. finishRefresh and finishLoadMore re-hide the header, and scroll callbacks are recorded
 * for the touch gate and then forwarded.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.plugin.AppResources;

/**
 * 支持下拉刷新和加载更多的List控件
 */
public class PushToLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * 底部点击的监听器
	 */
	private OnFooterClickListener footerClickListener;
	
	private LayoutInflater inflater;

	/**
	 * Header row at adapter position 0; its top padding is what the drag changes to reveal it.
	 */
	private LinearLayout headerView;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private ImageView arrowImage;		// 向下的箭头
	private ProgressBar progressBar;

	private RotateAnimation pullUpAnimation;	// 向上旋转的动画
	private RotateAnimation pullDownAnimation;	// 向下旋转的动画

	/**
	 * Y of the point where the current pull started; every move compares its Y against it.
	 */
	private int touchStartY;
	/**
	 * One of the STATE_* constants below; updateHeaderState reads it to choose what the header
	 * shows.
	 */
	public int state;			// 状态
	/**
	 * True once a start point has been taken for the current gesture; cleared on ACTION_UP or
	 * ACTION_CANCEL.
	 */
	private boolean touchStarted;

	private OnRefreshListener refreshListener;
	private OnRefreshCompleteListener refreshCompleteListener;
	private OnActionUpListener actionUpListener;

	/**
	 * The list is its own OnScrollListener, so a caller's listener goes here and gets every scroll
	 * callback forwarded.
	 */
	private AbsListView.OnScrollListener outerScrollListener;
	private OnScrollStateChangeListener scrollStateListener;

    /**
     * Not the platform's visible count: onScroll stores first visible position plus visible count
     * minus header and footer counts, e.g. 0 + 10 - 1 - 0 = 9.
     */
    private int visibleItemCount;
	private int firstVisibleItem;
	/**
	 * Measured header height, used both as the hiding padding and as the drag threshold.
	 */
	private int headerHeight;
	private Context context;
	/**
	 * Set on entering STATE_CAN_DISMISS so that a later return to STATE_SHOW_ADDED_FINGER_UP plays
	 * the arrow's reverse rotation.
	 */
	private boolean flipping;
    /**
     * Image whose drawable is the frame animation shown while a refresh runs.
     */
    ImageView customProgressView;
    AnimationDrawable progressAnimation;
    private ImageView emptyView;

    /**
     * When false, onTouchEvent hands events straight to ListView with no pull handling.
     */
    private boolean pullEnabled = true;
	/**
	 * Turns pull handling in onTouchEvent back on.
	 */
	public void enablePull(int position, int duration) {
		pullEnabled = true;
	}

    /**
     * source receives the visibleItemCount field as computed in onScroll.
     */
    public interface OnScrollStateChangeListener {
		/**
		 * 滚动状态变化时的处理
		 */
		void onScrollStateChange(AbsListView view, int scrollState, int source);
	}

	/**
	 * Called from finishRefresh with the same success and position values it was given.
	 */
	public interface OnRefreshCompleteListener {
		/**
		 * 下拉刷新完成时的处理
		 */
		void onRefreshComplete(boolean success, int position);
	}

	/**
	 * Called through triggerRefresh when the finger lifts in STATE_CAN_DISMISS.
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新时的处理
		 *
		 */
		void onRefresh();
	}

	public interface OnFooterClickListener {
	}

	/**
	 * One-shot: onTouchEvent calls it on the first up or cancel and then drops the reference.
	 */
	public interface OnActionUpListener {
		void onActionUp();
	}

	public PushToLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PushToLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// 去掉拖动时ListView的selector（背景）
		setCacheColorHint(context.getResources().getColor(
				AppResources.PluginColor.transparent));
		inflater = LayoutInflater.from(context);

		// 下拉刷新
		headerView = (LinearLayout) inflater.inflate(
                AppResources.LayoutIds.cus_im_push_to_load_more_listview, null);

		// 向下的箭头
		arrowImage = (ImageView) headerView
				.findViewById(AppResources.PluginId.head_arrowImageView);
		// Minimum size keeps room for the arrow in the header's layout.
		arrowImage.setMinimumWidth(70);
		arrowImage.setMinimumHeight(50);

		progressBar = (ProgressBar) headerView
				.findViewById(AppResources.PluginId.head_progressBar);

		tipsText = (TextView) headerView
				.findViewById(AppResources.PluginId.head_tipsTextView);
        customProgressView = (ImageView) headerView.findViewById(AppResources.PluginId.head_custom_progressBar);
        progressAnimation = (AnimationDrawable) customProgressView.getDrawable();
		lastUpdatedText = (TextView) headerView
				.findViewById(AppResources.PluginId.head_lastUpdatedTextView);

		// 下拉刷新控件不显示
		lastUpdatedText.setVisibility(View.GONE);

		// 将下拉刷新控件显示在ListView里面
		measureHeaderView(headerView);
		// The header has not been laid out yet, so it is measured by hand to get a usable height.
		headerHeight = headerView.getMeasuredHeight();
		// Negative top padding of the full height pushes the header off the top until it is
		// dragged.
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		// Added as a non-selectable header, so it sits at position 0, which the touch code checks
		// through firstVisibleItem == 0.
		addHeaderView(headerView, null, false);

		// 设置滚动状态的监听器
		setOnScrollListener(this);

		// 准备转向上的动画
		pullUpAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Rotates the arrow 180 degrees about its centre over 250 ms; fillAfter keeps it pointing
		// up after the animation ends.
		pullUpAnimation.setInterpolator(new LinearInterpolator());
		pullUpAnimation.setDuration(250);
		pullUpAnimation.setFillAfter(true);

		// 准备转向下的动画
		pullDownAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Reverse turn back to 0 degrees over 200 ms, also held at its end.
		pullDownAnimation.setInterpolator(new LinearInterpolator());
		pullDownAnimation.setDuration(200);
		pullDownAnimation.setFillAfter(true);
		// The header starts in the hidden, idle state.
		state = STATE_SHOW_ADDED;
	}

	/**
	 * 计算下拉刷新控件的大小
	 */
	private void measureHeaderView(View child) {
		// The header was inflated with no parent, so it may have no layout params; the fallback is
		// full width and wrap-content height.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A zero parent spec is UNSPECIFIED, so a fixed p.width becomes an exact width and the
		// match or wrap values leave the width unconstrained.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly; wrap or fill heights are measured
		// UNSPECIFIED so the header reports its natural content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 根据状态来更新界面显示
	 */
	public void updateHeaderState() {
		switch (state) {
		// Past the threshold: the arrow turns up and the tip says release to refresh.
		case STATE_CAN_DISMISS:
			// 松开可刷新
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);

			arrowImage.clearAnimation();
			arrowImage.startAnimation(pullUpAnimation);
			tipsText.setText("松开可刷新");
			break;
		case STATE_SHOW_ADDED_FINGER_UP:
			progressBar.setVisibility(View.GONE);
			tipsText.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.VISIBLE);
			// 是由松开刷新状态转变来的
			if (flipping) {
				flipping = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(pullDownAnimation);
				tipsText.setText("下拉刷新");
			} else {
				tipsText.setText("下拉刷新");
			}
			break;
		 // Zero padding shows the whole header, the frame animation starts, and setSelection(0)
		 // scrolls the list to the header.
		 case STATE_TRRIGER_REFRESH:
			headerView.setPadding(0, 0, 0, 0);
			arrowImage.setVisibility(View.GONE);
			arrowImage.clearAnimation();
            customProgressView.setVisibility(View.VISIBLE);
            progressAnimation.start();
			tipsText.setText("加载中...");
			setSelection(0); // 滚动到头部
			break;
		case STATE_SHOW_ADDED:
			// Idle: the header is pushed back off the top and the progress views are hidden.
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
            customProgressView.setVisibility(View.GONE);
            customProgressView.clearAnimation();
			tipsText.setText("刷新完成");
			break;
		default:
			break;
		}
	}

    /**
     * Header states. STATE_HIDDEN makes onTouchEvent skip both its move and its release handling.
     */
    private static final int STATE_CAN_DISMISS = 0;
    private static final int STATE_SHOW_ADDED_FINGER_UP = 1;
    private static final int STATE_TRRIGER_REFRESH = 2;
    private static final int STATE_SHOW_ADDED = 3;
    private static final int STATE_HIDDEN = 4;

    int pullMode = PULL_MODE_REFRESH;
    private static final int PULL_MODE_REFRESH = 1;

	public void setAdapter(BaseAdapter adapter) {
		// The adapter goes through setAdapterInternal, which hands it to ListView.
		setAdapterInternal(adapter, "");
	}
	
	/**
	 * 设置适配器
	 */
	public void setAdapterInternal(BaseAdapter adapter, String inHead) {
		super.setAdapter(adapter);
	}

	/**
	 * 刷新已经完成了
	 */
	public void finishRefresh(boolean success, int modelUid) {
		// Going back to STATE_SHOW_ADDED re-hides the header before the listener is told; modelUid
		// is passed on as the position argument.
		state = STATE_SHOW_ADDED;
		updateHeaderState();

		if (refreshCompleteListener != null)
			refreshCompleteListener.onRefreshComplete(success, modelUid);
	}

	public void finishLoadMore() {
		// ListView's adapter count includes header and footer rows, so they are subtracted; e.g.
		// count 1 with one header and no footer gives 0 rows, and the empty view is shown.
		if(getAdapter()==null || getAdapter().getCount() - getHeaderViewsCount() - getFooterViewsCount() <=0){
            Log.v("list", "empty View show");
            if(emptyView!=null)
            emptyView.setVisibility(View.VISIBLE);
        }else  {
            if(customProgressView.getVisibility() == VISIBLE) {
                // If the refresh animation is still visible, the whole list slides from
                // headerHeight pixels down back to a 1 px offset over 300 ms, and fillAfter holds
                // it there.
                TranslateAnimation ta = new TranslateAnimation(TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE,0, TranslateAnimation.ABSOLUTE, headerHeight, TranslateAnimation.ABSOLUTE, 1f);
                ta.setDuration(300);
                ta.setInterpolator(new DecelerateInterpolator(2.5f));
                ta.setFillAfter(true);
                startAnimation(ta);
            }
            if(emptyView!=null) {
                emptyView.setVisibility(GONE);
            }
        }

		// Each call ends through finishRefresh with success true and position 0.
		finishRefresh(true,0);
	}

	/**
	 * Only notifies the listener; the state is not changed here.
	 */
	public void triggerRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	
	
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	   // Kept so that onTouchEvent starts a pull only while the header row is at the top.
	   this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = firstVisibleItem + visibleItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (outerScrollListener != null) {
			outerScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollStateListener != null) {
			// The custom listener is called before the outer one and gets the adjusted
			// visibleItemCount as its source argument.
			scrollStateListener.onScrollStateChange(view, scrollState, visibleItemCount);
		}
		if (outerScrollListener != null) {
			outerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * 处理下拉刷新的手势
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
        // With pulling off, no state changes happen and ListView handles the event as usual.
        if(!pullEnabled)return super.onTouchEvent(ev);
		int v ;
		switch (ev.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the header row (position 0) is first visible. The start
			// point is kept until ACTION_UP or ACTION_CANCEL.
			if (firstVisibleItem == 0 && !touchStarted) {
				touchStarted = true;
				touchStartY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			v = (int) ev.getY();
			// A gesture that started lower down can still start a pull: the first move made while
			// the header row is visible becomes the start point.
			if (!touchStarted && (firstVisibleItem == 0)) {
				touchStarted = true;
				touchStartY = v;
			}

			// No pull handling while a refresh runs, while hidden, or before a start point exists.
			if (state == STATE_TRRIGER_REFRESH || !touchStarted || state == STATE_HIDDEN)
				break;

			// The checks below run in sequence, so one move can change state and then set padding
			// for the new state. Here, dragging back under the threshold goes to
			// STATE_SHOW_ADDED_FINGER_UP, e.g. headerHeight 100 with a drag of 150 gives 75 < 100.
			// Dragging back to or above the start goes to STATE_SHOW_ADDED.
			if (state == STATE_CAN_DISMISS) {
				// Keeps the list pinned to its top while the header is being pulled.
				setSelection(0);
				if (((v - touchStartY) / 2 < headerHeight)
						&& (v - touchStartY > 0)) {
					state = STATE_SHOW_ADDED_FINGER_UP;
					updateHeaderState();
				} else if (v - touchStartY <= 0) {
					state = STATE_SHOW_ADDED;
					updateHeaderState();
				}
			}
			if(state == STATE_SHOW_ADDED_FINGER_UP)setSelection(0);


			if (state == STATE_SHOW_ADDED_FINGER_UP) {
				// Threshold is half the drag, because of integer division: with headerHeight 100,
				// a drag of 200 gives 100 >= 100 and the state becomes STATE_CAN_DISMISS.
				if ((v - touchStartY) / 2 >= headerHeight) {
					state = STATE_CAN_DISMISS;
					flipping = true;
					updateHeaderState();
				} else if (v - touchStartY <= 0) {
					state = STATE_SHOW_ADDED;
					updateHeaderState();
				}
			}
			if (state == STATE_SHOW_ADDED) {
				// Any downward drag from idle starts showing the header.
				if (v - touchStartY > 0) {
					state = STATE_SHOW_ADDED_FINGER_UP;
					updateHeaderState();
				}
			}
			if (state == STATE_SHOW_ADDED_FINGER_UP) {
				// Padding follows half the drag, e.g. height 100 and drag 120 give -40, so 60 px
				// of the header show.
				headerView.setPadding(0, -1 * headerHeight
						+ (v - touchStartY) / 2, 0, 0);
			}
			if (state == STATE_CAN_DISMISS) {
				// Same formula past the threshold, so padding turns positive, e.g. a drag of 260
				// gives 30, and the header moves further down.
				headerView.setPadding(0, (v - touchStartY) / 2 - headerHeight,
						0, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
            // The action-up listener fires once, then is cleared, so it must be set again for the
            // next gesture.
            if(actionUpListener !=null) {
                actionUpListener.onActionUp();
                actionUpListener = null;
            }

			if (state != STATE_TRRIGER_REFRESH && state != STATE_HIDDEN) {
				if (state == STATE_SHOW_ADDED) {
				}
			}
			if (state != STATE_TRRIGER_REFRESH && state != STATE_HIDDEN) {
				// Released before the threshold: the header hides again without a refresh.
				if (state == STATE_SHOW_ADDED_FINGER_UP) {
					state = STATE_SHOW_ADDED;
					updateHeaderState();
				}
			}
			if (state != STATE_TRRIGER_REFRESH && state != STATE_HIDDEN) {
				// Released past the threshold: the header stays open showing progress until
				// finishRefresh or finishLoadMore is called.
				if (state == STATE_CAN_DISMISS) {
					state = STATE_TRRIGER_REFRESH;
					updateHeaderState();
					triggerRefresh();
				}
			}
			// Cleared so that the next gesture records a fresh start point.
			touchStarted = false;
			flipping = false;
			break;

		default:
			break;
		}

		// Every event also reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * 设置刷新时的监听器
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
        // Setting a refresh listener also turns pull handling on.
        pullEnabled = true;
	}

	/**
	 * 设置刷新完成后的监听器
	 */
	public void setOnRefreshCompleteListener(
			OnRefreshCompleteListener refreshCompleteListener) {
		this.refreshCompleteListener = refreshCompleteListener;
	}

	/**
	 * 设置底部点击的监听器
	 */
	public void setOnFooterClickListener(OnFooterClickListener footerClickListener) {
		this.footerClickListener = footerClickListener;
	}

	public OnFooterClickListener getOnFooterClickListener() {
		return footerClickListener;
	}

	/**
	 * 设置外层的滚动状态监听器
	 */
	public void setOuterOnScrollListener(AbsListView.OnScrollListener outerScrollListener) {
		this.outerScrollListener = outerScrollListener;
	}

	public void setOnScrollStateChangListener(OnScrollStateChangeListener scrollStateLlistener) {
		this.scrollStateListener = scrollStateLlistener;
	}

	public OnScrollStateChangeListener getOnScrollStateChangListener() {
		return scrollStateListener;
	}

	public void setActionUpListener(OnActionUpListener actionUpListener) {
		this.actionUpListener = actionUpListener;
	}

	public OnActionUpListener getActionUpListener() {
		return actionUpListener;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}
}
