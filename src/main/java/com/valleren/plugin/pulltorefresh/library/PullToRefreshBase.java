/*
 * Tracks a vertical drag on the refreshable view and maps it to this layout's own scrollY:
 * negative values bring the header into view, positive ones the footer. onInterceptTouchEvent
 * decides whether a move is a pull, using mode and the subclass's readiness checks. onTouchEvent
 * then follows the finger and, on release, either starts a refresh or springs back. Every animated
 * move goes through one Scroller that computeScroll drives frame by frame. Subclasses supply the
 * content view and the two readiness checks.
 */
package com.valleren.plugin.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;

/**
 * Container that puts a loading header above and a loading footer below one refreshable view.
 * Pulling past the edge of the content by at least the loader's height starts a refresh and tells
 * the listener; onRefreshComplete scrolls the loader back out of sight.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Look of the loading indicator. */
    public enum AnimationStyle {
        ROTATE, FLIP
    }

    /** One callback for a pull from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Separate callbacks for a pull from the start (down) and from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told once the view has been laid out with a new size. */
    public interface OnSizeChangeFinishListener {
        void onListReady();
    }

    /**
     * The scroll offset is the finger distance divided by this; for example, a 240 px drag moves
     * the loader 120 px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * Converted to pixels in init; at density 2.0 this gives (int) (60 * 2.0 + 0.5) = 120 px,
     * which is both the loader height and the distance needed to refresh.
     */
    private static final int LOADING_HEIGHT_DP = 60;

    /**
     * mode lists the allowed pull directions. currentMode is the direction of the current or last
     * pull, and it picks the loader to show and the callback to call.
     */
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private AnimationStyle animationStyle = AnimationStyle.ROTATE;
    private T refreshableView;
    private FrameLayout refreshableViewWrapper;
    private FrameLayout headerLayout;
    private FrameLayout footerLayout;
    private int loadingHeight;
    private int touchSlop;
    /**
     * initialY stays at the touch-down point for the whole gesture; the scroll offset is measured
     * from it.
     */
    private float initialX, initialY, lastY;
    private boolean beingDragged;
    private boolean refreshing;
    private boolean needOverScrollTop = true;
    private boolean needOverScrollBottom = true;
    /**
     * When null, readyForStart asks the subclass; otherwise this value decides alone.
     */
    private Boolean readyForPullStart;
    private Scroller scroller;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    private OnSizeChangeFinishListener sizeChangeFinishListener;
    private IRefreshableViewInterceptedListener interceptedListener;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        super(context);
        this.mode = mode;
        init(context, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        this.mode = mode;
        this.animationStyle = animStyle;
        init(context, null);
    }

    /**
     * loadingHeight must be set before createLoadingLayout, which sizes the spinner from it.
     * createRefreshableView runs here, inside the superclass constructor, before any subclass
     * field initializer.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
        loadingHeight = (int) (LOADING_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

        headerLayout = createLoadingLayout(context);
        footerLayout = createLoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // super.addView bypasses the overridden addView, which would otherwise put the header and
        // the footer inside the refreshable view.
        super.addView(headerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // A height of 0 with weight 1 makes the wrapper take all the height the two loaders leave.
        super.addView(refreshableViewWrapper, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(footerLayout, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, loadingHeight));
        // the loaders sit just outside the visible area until a pull scrolls them in
        setPadding(0, -loadingHeight, 0, -loadingHeight);
    }

    private FrameLayout createLoadingLayout(Context context) {
        FrameLayout layout = new FrameLayout(context);
        ProgressBar progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        // The spinner is half the loader height, for example 60 px in a 120 px loader.
        int size = loadingHeight / 2;
        layout.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return layout;
    }

    /** Creates the view that scrolls the content. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content is scrolled to its start, so a pull down may begin. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content is scrolled to its end, so a pull up may begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * AdapterView subclasses are ViewGroups but reject addView, so their xml children land in this
     * layout itself.
     */
    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        // children given in xml go into the refreshable view when it can hold them
        if (refreshableView instanceof android.view.ViewGroup && !(refreshableView instanceof android.widget.AdapterView)) {
            ((android.view.ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    protected FrameLayout getRefreshableViewWrapper() {
        return refreshableViewWrapper;
    }

    public final Mode getMode() {
        return mode;
    }

    public final Mode getCurrentMode() {
        return currentMode;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    /** Lets pulls from the start refresh again after the mode was DISABLED. */
    public void enableRefresh() {
        // Only DISABLED is changed; MANUAL_REFRESH_ONLY and the other modes stay as they are.
        if (mode == Mode.DISABLED) {
            mode = Mode.PULL_FROM_START;
        }
    }

    public final AnimationStyle getAnimationStyle() {
        return animationStyle;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final int getHeaderLoadingLayoutHeight() {
        return loadingHeight;
    }

    /**
     * The two listener kinds are exclusive, since setting one clears the other; startRefreshing
     * checks onRefreshListener first.
     */
    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public void setOnSizeChangeFinishListener(OnSizeChangeFinishListener listener) {
        this.sizeChangeFinishListener = listener;
    }

    public void setIRefreshableViewInterceptedListener(IRefreshableViewInterceptedListener listener) {
        this.interceptedListener = listener;
    }

    public void setNeedOverScrollTop(boolean need) {
        this.needOverScrollTop = need;
    }

    public void setNeedOverScrollBottom(boolean need) {
        this.needOverScrollBottom = need;
    }

    /**
     * Package-private so that OverscrollHelper can check these before it shows a loader on a
     * fling.
     */
    boolean isNeedOverScrollTop() {
        return needOverScrollTop;
    }

    boolean isNeedOverScrollBottom() {
        return needOverScrollBottom;
    }

    /** Forces whether a pull down may start, whatever the content's position; null gives the check back to the view. */
    public void setReadyForPullStart(Boolean ready) {
        this.readyForPullStart = ready;
    }

    /**
     * The override applies to pulls from the start only; pulls from the end always ask the
     * subclass.
     */
    private boolean readyForStart() {
        return readyForPullStart != null ? readyForPullStart.booleanValue() : isReadyForPullStart();
    }

    /** Shows the loader of the start and tells the listener, as a pull would. */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Ignored while a refresh runs. It always counts as a pull from the start, so
     * OnRefreshListener2 gets onPullDownToRefresh. With doScroll false, the state and the callback
     * change but the header does not move.
     */
    public final void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            currentMode = Mode.PULL_FROM_START;
            startRefreshing(doScroll);
        }
    }

    /**
     * Scrolls back to 0 whichever loader is shown, and calls no listener.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        beingDragged = false;
        smoothScrollTo(0);
    }

    /**
     * refreshing is set before the callback. smoothScrollTo also cancels a running animation, so a
     * listener that calls onRefreshComplete right away leaves the view back at 0.
     */
    private void startRefreshing(boolean doScroll) {
        refreshing = true;
        if (doScroll) {
            // Because of the negative padding, -loadingHeight shows the whole header and
            // +loadingHeight the whole footer.
            smoothScrollTo(currentMode == Mode.PULL_FROM_END ? loadingHeight : -loadingHeight);
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            } else {
                onRefreshListener2.onPullDownToRefresh(this);
            }
        }
    }

    /**
     * Clamps to twice the loader height; with a 120 px loader, -300 becomes -240.
     */
    protected final void setHeaderScroll(int value) {
        int max = loadingHeight * 2;
        value = Math.max(-max, Math.min(max, value));
        scrollTo(0, value);
    }

    /**
     * forceFinished drops any running animation, so the latest target wins. The move always lasts
     * 250 ms, starting from the current scrollY.
     */
    protected final void smoothScrollTo(int y) {
        scroller.forceFinished(true);
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 250);
        postInvalidate();
    }

    /**
     * Each frame applies the scroller's current position and asks for another frame, until
     * computeScrollOffset reports that the animation is over.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In these modes no touch is taken from the content, so a refresh can only start through
        // setRefreshing.
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            // onInterceptEnd is sent only when a pull had actually been taken.
            if (beingDragged && interceptedListener != null) {
                interceptedListener.onInterceptEnd();
            }
            beingDragged = false;
            return false;
        }
        // Once a pull is taken, every later move of the gesture is intercepted without being
        // checked again.
        if (action != MotionEvent.ACTION_DOWN && beingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = lastY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // No new pull can begin while a refresh is running.
                if (refreshing) {
                    break;
                }
                float dy = event.getY() - initialY;
                float dx = event.getX() - initialX;
                // The move must pass the touch slop and be more vertical than horizontal; with a
                // slop of 16, dy 20 and dx 30 is left to the content.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // A finger moving down (dy > 0) pulls from the start, and only while the
                    // content is at its start.
                    if (dy > 0 && mode.permitsPullFromStart() && readyForStart()) {
                        currentMode = Mode.PULL_FROM_START;
                        beingDragged = true;
                    } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                        currentMode = Mode.PULL_FROM_END;
                        beingDragged = true;
                    }
                    if (beingDragged) {
                        // initialY is left unchanged, so the offset counts the whole distance from
                        // the touch-down point, slop included.
                        lastY = event.getY();
                        if (interceptedListener != null) {
                            interceptedListener.onIntercepted();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture away from the refreshable view.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || mode == Mode.MANUAL_REFRESH_ONLY) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Taking the down lets this view get the following moves when no child consumed
                // the down; this happens only when the content sits at either end and no edge flag
                // is set.
                return event.getEdgeFlags() == 0 && (readyForStart() || isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    // For example, with initialY 100 and lastY 340, value is -120, which fully
                    // shows a 120 px header.
                    int value = Math.round((initialY - lastY) / FRICTION);
                    if (currentMode == Mode.PULL_FROM_END) {
                        // Each direction is clamped at 0, so dragging back past the touch-down
                        // point never shows the other loader.
                        setHeaderScroll(Math.max(0, value));
                    } else {
                        setHeaderScroll(Math.min(0, value));
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (interceptedListener != null) {
                        interceptedListener.onInterceptEnd();
                    }
                    // Refreshes when the loader is at least fully shown; with a 120 px loader,
                    // -120 refreshes and -119 springs back. During a refresh, the release leaves
                    // the scroll where it is.
                    if (Math.abs(getScrollY()) >= loadingHeight && !refreshing) {
                        startRefreshing(true);
                    } else if (!refreshing) {
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting runs the relayout and the callback after the current layout pass. This happens
        // on every size change.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
                if (sizeChangeFinishListener != null) {
                    sizeChangeFinishListener.onListReady();
                }
            }
        });
    }
}
