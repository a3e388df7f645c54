/*
 * Lays out one content child plus two containers it adds itself, one for the header and one for
 * the footer, and turns vertical drags into a single offset. A drag counts only if it starts where
 * the content cannot scroll further. onInterceptTouchEvent picks the end and claims the gesture,
 * and onTouchEvent moves the offset through moveTo. On release, the offset either starts loading
 * or animates back to 0 through the Scroller and computeScroll. Negative offsets belong to the
 * header and positive ones to the footer. An end can be pulled only after its loader is set, and
 * the loading flag blocks new drags until finishRefresh.
 */
package com.valleren.plugin.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Layout around one content view (declared in xml) that shows a header when the content is pulled
 * down past its start and a footer when pulled up past its end. Releasing beyond the loader's height
 * refreshes (header) or loads more (footer) through the listener; finishRefresh moves the loader
 * back out of sight.
 */
public class SpringView extends ViewGroup {

    /** FOLLOW moves the content with the loader; OVERLAP keeps the loader behind the moving content. */
    public enum Type {
        /**
         * OVERLAP places the loaders inside the bounds and translates only the content; FOLLOW
         * places them outside the bounds and scrolls the whole layout.
         */
        OVERLAP, FOLLOW
    }

    /** Which ends may be pulled. */
    public enum Give {
        /**
         * Checked only when a drag begins; an end is pullable only if its loader has also been
         * set.
         */
        BOTH, TOP, BOTTOM, NONE
    }

    public interface OnRefreshListener {
        /**
         * Called from startLoading right after the loader starts animating into view; the caller
         * ends the load with finishRefresh.
         */
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger movement is divided by this, so a 200 px drag moves the loader 100 px.
     */
    private static final float FRICTION = 2.0f;

    private final FrameLayout headerContainer;
    private final FrameLayout footerContainer;
    private View contentView;
    private View headerView;
    private View footerView;
    private BaseHeader header;
    private BaseFooter footer;
    private OnRefreshListener listener;
    private Type type = Type.FOLLOW;
    private Give give = Give.BOTH;
    private boolean enable = true;
    private final Scroller scroller;
    private final int touchSlop;
    /**
     * initialY is moved to the point where dragging begins, so the offset grows from 0 rather than
     * jumping by the touch slop.
     */
    private float initialY, initialX;
    private boolean dragging;
    private boolean pullingTop;
    /**
     * True from startLoading until finishRefresh; while it is set, no new drag is intercepted.
     */
    private boolean loading;
    /**
     * Current vertical shift: negative while the header shows, positive while the footer shows, 0
     * at rest; every animation starts from it.
     */
    private int offset;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        footerContainer = new FrameLayout(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first xml child becomes the content; it is read before the containers are
        // added, so index 0 is never the header container.
        contentView = getChildCount() > 0 ? getChildAt(0) : null;
        addView(headerContainer, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (contentView != null) {
            // the content is drawn over the loaders
            contentView.bringToFront();
        }
    }

    public void setHeader(BaseHeader header) {
        this.header = header;
        headerContainer.removeAllViews();
        // Replaces any earlier loader; the header's view is shown only through headerContainer,
        // the child this layout measures and places.
        headerView = header.createView(LayoutInflater.from(getContext()), headerContainer);
    }

    public void setFooter(BaseFooter footer) {
        this.footer = footer;
        footerContainer.removeAllViews();
        footerView = footer.createView(LayoutInflater.from(getContext()), footerContainer);
    }

    public void setListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setType(Type type) {
        this.type = type;
        requestLayout();
    }

    public void setGive(Give give) {
        this.give = give;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** Shows the header's loader and asks the listener to refresh, as a pull down would. */
    public void startRefresh() {
        // Ignored while loading or without a header, because startLoading calls the header
        // directly.
        if (loading || header == null) {
            return;
        }
        pullingTop = true;
        startLoading();
    }

    /** Ends a refresh or a load-more and hides the loader. */
    public void finishRefresh() {
        // Both loaders are reset whichever end was loading, and then the offset animates back to
        // 0.
        loading = false;
        if (header != null) {
            header.hideLoading();
            header.onReset(headerView);
        }
        if (footer != null) {
            footer.hideLoading();
            footer.onReset(footerView);
        }
        animateTo(0);
    }

    private void startLoading() {
        loading = true;
        if (pullingTop) {
            header.showLoading();
            // Animates to minus the header's measured height so the whole header is in view;
            // before the first measure pass that height is 0.
            animateTo(-headerContainer.getMeasuredHeight());
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            footer.showLoading();
            animateTo(footerContainer.getMeasuredHeight());
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (contentView != null) {
            // The content always fills this view exactly.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        // The loaders get the full width and whatever height they ask for; those heights are the
        // pull distances needed to start loading.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
        footerContainer.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), unspecified);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        int hh = headerContainer.getMeasuredHeight();
        int fh = footerContainer.getMeasuredHeight();
        // OVERLAP puts the loaders at the top and bottom inside the bounds, behind the content
        // brought to front in onFinishInflate. FOLLOW puts them just outside the bounds, where
        // scrolling the layout brings them in.
        if (type == Type.OVERLAP) {
            headerContainer.layout(0, 0, width, hh);
            footerContainer.layout(0, height - fh, width, height);
        } else {
            headerContainer.layout(0, -hh, width, 0);
            footerContainer.layout(0, height, width, height + fh);
        }
    }

    private void moveTo(int value) {
        offset = value;
        if (type == Type.OVERLAP) {
            if (contentView != null) {
                // OVERLAP moves only the content: an offset of -80 shifts it 80 px down,
                // uncovering the header behind it.
                contentView.setTranslationY(-value);
            }
        } else {
            // FOLLOW scrolls the whole layout, so the content and the out-of-bounds loader move
            // together.
            scrollTo(0, value);
        }
        // Progress is the pulled share of the loader's height in percent; a 120 px header at
        // offset -90 gives 75, and it goes past 100 when pulled further. A height of 0 is skipped
        // so there is no division by zero.
        if (value < 0 && header != null && headerContainer.getMeasuredHeight() > 0) {
            header.onProgressChanged(headerView, -value * 100 / headerContainer.getMeasuredHeight());
        } else if (value > 0 && footer != null && footerContainer.getMeasuredHeight() > 0) {
            footer.onProgressChanged(footerView, value * 100 / footerContainer.getMeasuredHeight());
        }
    }

    private void animateTo(int value) {
        // Any running animation is stopped first so the new one starts from the current offset and
        // lasts 250 ms; computeScroll applies each step.
        scroller.forceFinished(true);
        scroller.startScroll(0, offset, 0, value - offset, 250);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each call applies the Scroller's current value and asks for
        // another frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrY());
            postInvalidate();
        }
    }

    private boolean topAllowed() {
        return header != null && (give == Give.BOTH || give == Give.TOP);
    }

    private boolean bottomAllowed() {
        return footer != null && (give == Give.BOTH || give == Give.BOTTOM);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No gesture is taken while disabled, while loading, or without content.
        if (!enable || loading || contentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                float dx = ev.getX() - initialX;
                // A drag begins only after vertical movement passes the touch slop and beats
                // horizontal movement, so taps and sideways swipes stay with the content.
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    // Down pulls start only when the content cannot scroll further up, and up
                    // pulls only when it cannot scroll further down.
                    if (dy > 0 && topAllowed() && !contentView.canScrollVertically(-1)) {
                        pullingTop = true;
                        dragging = true;
                    } else if (dy < 0 && bottomAllowed() && !contentView.canScrollVertically(1)) {
                        pullingTop = false;
                        dragging = true;
                    }
                    if (dragging) {
                        initialY = ev.getY();
                        if (pullingTop) {
                            header.onPullStateChanged(headerView, true);
                        } else {
                            footer.onPullStateChanged(footerView, true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a claimed drag this view handles touches as a plain ViewGroup.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With the drag started at 100 and the finger at 300, value is round(-200 / 2) =
                // -100. The clamp keeps a header pull at or below 0 and a footer pull at or above
                // 0, so pushing back stops at rest instead of showing the other loader.
                int value = Math.round((initialY - ev.getY()) / FRICTION);
                moveTo(pullingTop ? Math.min(0, value) : Math.max(0, value));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (pullingTop) {
                    header.onPullStateChanged(headerView, false);
                } else {
                    footer.onPullStateChanged(footerView, false);
                }
                int limit = pullingTop ? headerContainer.getMeasuredHeight() : footerContainer.getMeasuredHeight();
                // Loading starts only when released at or beyond the full loader height, and a
                // loader of height 0 never loads; otherwise the offset springs back to 0.
                if (Math.abs(offset) >= limit && limit > 0) {
                    startLoading();
                } else {
                    animateTo(0);
                }
                return true;
            default:
                // Other actions, such as a second pointer, are consumed without effect.
                return true;
        }
    }
}
