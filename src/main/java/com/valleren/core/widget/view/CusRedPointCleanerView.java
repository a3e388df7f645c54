package com.valleren.core.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.AppResources;
import com.valleren.core.controller.ImListKeys;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;

import java.util.ArrayList;

/**
 * 红点清理器。
 */
public class CusRedPointCleanerView extends RelativeLayout {
    // 在布局操作发生之前收集到的item
    private ArrayList<Item> pendingItems = new ArrayList<Item>();
    // 添加到清理器中的item
    private ArrayList<Item> items = new ArrayList<Item>();
    // 是否完成布局操作
    private boolean laidOut = false;
    // 拖动的item
    private Item activeItem;
    // 动画时间
    private long explodeDuration;
    // 爆炸动画
    private ImageView explodeView;
    private AnimationDrawable explodeAnimation;
    // 是否爆炸就绪
    private boolean explodeReady = false;
    // 状态栏高度
    private int statusBarHeight = 0;
    // 上次触摸位置
    private float lastRawX;
    private float lastRawY;

    private Circle trail;
    private ExplodeListener explodeListener;
    private boolean dragging = false;
    private Paint trailPaint;
    private Path trailPath = new Path();
    public Context context;

    public CusRedPointCleanerView(Context context) {
        super(context);
        this.context = context;
        initStatusBarHeight();
    }

    public CusRedPointCleanerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initStatusBarHeight();
    }

    public CusRedPointCleanerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initStatusBarHeight();
    }

    /**
     * 选择触摸点的目标
     */
    private synchronized void selectItemAt(float x, float y) {
        // 之前选中的目标已不在清理器中时，不再拖动它。
        if (activeItem != null && !activeItem.inCleaner) {
            // The current drag target is kept across DOWN events unless it has left the cleaner.
            activeItem = null;
        }

        // 如果不拖动其他的item才允许选择item
        if (activeItem == null) {
            for (int i = 0; i < items.size(); i++) {
                Item item = items.get(i);
                if (item.containsPoint(x, y)) {
                    activeItem = item;
                    break;
                }
            }
        }
    }

    private synchronized void removeItem(Item item) {
        item.adapter = null;
        item.view.setX(0);
        item.view.setY(0);
        // addView appends the view at the end of its old parent, not at its former index. Its
        // offset is reset to 0 first.
        removeView(item.view);
        ((ViewGroup) item.parent).addView(item.view);
        item.parent = null;

        items.remove(item);

        // Matching is by key, so an active item sharing this key is released even if it is a
        // different instance.
        if (activeItem != null && activeItem.key.equals(item.key)) activeItem = null;
    }

    private void moveItem(Item item, float deltaX, float deltaY) {
        item.view.setX(item.originX + deltaX);
        item.view.setY(item.originY + deltaY);
    }

    private synchronized void restoreItem(Item item, boolean update) {
        // 移回来~
        item.view.setX(item.originX);
        item.view.setY(item.originY);

        // 放回原来的父控件
        if (item.inCleaner) {
            // Only items attached by a touch have inCleaner set. Items registered through addItem
            // stay in this container and are only moved back to their origin.
            removeView(item.view);
            item.view.setX(0);
            item.view.setY(0);
            ((ViewGroup) item.parent).addView(item.view);
            items.remove(item);

            // update is true for a cancelled drag, so the adapter rebinds the returned view.
            // Explosion passes false.
            if (update && item.adapter != null) item.adapter.notifyDataSetChanged();

            if (explodeListener != null) explodeListener.onItemRemoved(item.key);

            activeItem = null;
        } else {
            if (explodeListener != null) explodeListener.onItemRemoved(item.key);

            if (activeItem == item) activeItem = null;
        }
        explodeReady = false;
        invalidate();
    }

    private synchronized void attachItem(String key, View view, BaseAdapter baseAdapter, float rawX, float rawY) {
        Item item = new Item();
        item.adapter = baseAdapter;
        item.inCleaner = true;

        item.view = view;
        item.key = key;
        item.parent = item.view.getParent();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        item.originX = location[0];
        // Subtracting the status bar height puts item origins in the same space as the touch
        // points, whose rawY is shifted the same way in onTouchEvent.
        item.originY = location[1] - statusBarHeight;

        // 移动到容器里去
        ((ViewGroup) item.parent).removeView(item.view);
        // A view can have only one parent, so it is removed from the old one before being added
        // here. Its window position is then kept through setX/setY.
        item.view.setX(item.originX);
        item.view.setY(item.originY);
        addView(item.view);
        items.add(item);

        activeItem = item;
        moveItem(item, rawX, rawY);
    }

    private void restoreActiveItem(boolean notify) {
        restoreItem(activeItem, notify);
    }

    private boolean dispatchToActive(MotionEvent event) {
        return activeItem != null && activeItem.filter != null && activeItem.filter.accept(event);
    }

    private boolean isRedPointVisible(View v) {
        // A CusRedPointView counts only when it is in count style and VISIBLE. Any other view only
        // needs to be VISIBLE, and null never counts.
        return v != null ? (v instanceof CusRedPointView ? (((CusRedPointView) v).isCountStyle() && v.getVisibility() == View.VISIBLE) : v
                .getVisibility() == View.VISIBLE) : false;
    }

    private void initStatusBarHeight() {
        statusBarHeight = AndroidSysUtil.getStatusBarHeight(context);
    }

    private void initExplodeView() {
        if (explodeView == null) {
            explodeView = new ImageView(context);
            explodeView.setImageResource(AppResources.Drawables.cus_red_point_explode);
            explodeAnimation = (AnimationDrawable) explodeView.getDrawable();
            for (int i = 0; i < explodeAnimation.getNumberOfFrames(); i++) {
                // The durations of all frames are summed once, since the view is created only
                // once. The hide runnable below uses this total.
                explodeDuration += explodeAnimation.getDuration(i);
            }
            addView(explodeView);
        }
    }

    private double activeDistance() {
        float offsetX = Math.abs(activeItem.originX - activeItem.view.getX());
        float offsetY = Math.abs(activeItem.originY - activeItem.view.getY());
        return Math.sqrt(Math.pow(offsetX, 2) + Math.pow(offsetY, 2));
    }

    /**
     * The 50dp threshold decides two things: whether release explodes the item, and whether
     * dispatchDraw still draws the trail.
     */
    private void checkExplodeDistance() {
        // 蓄力至少50dp，爆炸起来才有劲儿。
        if (activeDistance() >= DensityUtil.dip2px(context, 50)) {
            explodeReady = true;
        } else {
            explodeReady = false;
        }
    }

    private void finishDrag() {
        checkExplodeDistance();
        if (explodeReady) {
            explodeActiveItem();
        } else {
            // 回来吧~
            cancelDrag();
        }
    }

    private void explodeActiveItem() {
        // onExplode fires first. restoreActiveItem then reports onItemRemoved for the same key
        // without refreshing the adapter, and the view is left GONE in its old parent.
        if (explodeListener != null) explodeListener.onExplode(activeItem.key);
        // 爆炸！
        initExplodeView();
        // 隐藏目标
        activeItem.view.setVisibility(View.GONE);
        // 调整爆炸位置
        int explodeSize = DensityUtil.dip2px(context, 45);
        // The explosion is centred on the dragged view's current centre, so this must run before
        // restoreActiveItem moves the view back to its origin. For example, a 20px badge at (100,
        // 200) with a 45dp explosion of 90px gives (100+10-45, 200+10-45) = (65, 165).
        // setVisibility(GONE) above does not change getX/getY.
        explodeView.setX(activeItem.view.getX() + activeItem.view.getWidth() / 2 - explodeSize / 2);
        explodeView.setY(activeItem.view.getY() + activeItem.view.getHeight() / 2 - explodeSize / 2);
        // 显示爆炸动画
        explodeView.setVisibility(View.VISIBLE);
        explodeAnimation.start();
        // The view is hidden after one full pass of the animation.
        explodeView.postDelayed(new Runnable() {
            @Override
            public void run() {
                explodeView.setVisibility(View.INVISIBLE);
            }
        }, explodeDuration);

        // 恢复原状
        restoreActiveItem(false);
        activeItem = null;
    }

    private void cancelDrag() {
        restoreActiveItem(true);
    }

    private void initTrail() {
        if (activeItem != null) {
            trail = new Circle(activeItem.originX + activeItem.view.getWidth() / 2,
                    activeItem.originY + activeItem.view.getHeight() / 2,
                    activeItem.view.getWidth() / 2);
            trailPaint = new Paint();
            trailPaint.setColor(getColorInt());
            trailPaint.setAntiAlias(true);
        }
    }

    private void updateTrail() {
        int t0 = activeItem.view.getWidth() / 2;
        // 根据距离决定尾巴大小，距离越远尾巴越小。
        checkExplodeDistance();
        double distance = activeDistance();
        // The trail radius is 3·t0² / (3·t0 + distance). It equals t0 at distance 0 and shrinks as
        // the drag lengthens. With t0 = 10 and distance 30 it is 300 / 60 = 5.
        trail.radius = (float) ((t0 * t0 * 3) / (t0 * 3 + distance));
        invalidate();
    }

    // ---------- public interface ----------
    public synchronized Item addItem(String key, View view) {
        Item item = new Item();

        item.view = view;
        item.key = key;

        // Before the first layout, positions cannot be measured. The item is only queued, with no
        // parent or origin yet.
        if (!laidOut) pendingItems.add(item);
        else {
            item.parent = item.view.getParent();
            int[] location = new int[2];
            view.getLocationInWindow(location);
            item.originX = location[0];
            // This uses the same status-bar shift as attachItem, so origins match touch
            // coordinates.
            item.originY = location[1] - statusBarHeight;

            // 移动到容器里去
            ((ViewGroup) item.parent).removeView(item.view);
            // A view can have only one parent, so it must leave its old parent before addView.
            item.view.setX(item.originX);
            item.view.setY(item.originY);
            addView(item.view);
            items.add(item);
        }
        return item;
    }

    /**
     * 添加一个可以拖动的红点控件
     */
    public synchronized void addItemWithColor(String key, View view, int color, TouchFilter filter) {
        Item item = addItem(key, view);
        item.color = color;
        item.filter = filter;
    }

    /**
     * 添加自定义的事件拦截器
     */
    public synchronized void addItemWithFilter(String key, View view, TouchFilter filter) {
        Item item = addItem(key, view);
        item.filter = filter;
    }

    /**
     * 快捷设置拖动操作
     *
     * @param key      红点对应的消息实体key
     * @param parent   用于拦截事件<strong>（不知道为什么，当相应的红点控件是ListView的子控件时，可能出现拖动无效的问题）</strong>
     */
    public void bindDragTouch(final String key, final CusRedPointView redPoint, final ViewGroup parent, final BaseAdapter adapter) {
        redPoint.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!redPoint.isCountStyle()) return false;
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    // This stops the parent, for example a scrolling list, from intercepting the
                    // following MOVE events.
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                    attachItem(key, redPoint, adapter, redPoint.getX(), redPoint.getY());
                }
                // CANCEL is swallowed here without reaching onTouchEvent, so a parent taking the
                // gesture does not end the drag. Only UP finishes it.
                return action == MotionEvent.ACTION_CANCEL ? true : onTouchEvent(event);
            }
        });
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Whether the red point of this list key has been taken into the cleaner (dragged out of its
     * row), so the row must make a new one.
     */
    public synchronized boolean isImListKey(String key) {
        if (!ImListKeys.isImListKey(key)) {
            return false;
        }
        for (Item item : items) {
            if (key.equals(item.key)) {
                return true;
            }
        }
        for (Item item : pendingItems) {
            if (key.equals(item.key)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the unread badge of a list row be dragged away, as bindDragTouch. */
    public void refreshBadge(String key, CusRedPointView redPoint, ViewGroup parent, BaseAdapter adapter) {
        bindDragTouch(key, redPoint, parent, adapter);
    }

    public void updateUnreadBadge(String key, CusRedPointView redPoint, ViewGroup parent, BaseAdapter adapter) {
        bindDragTouch(key, redPoint, parent, adapter);
    }

    /** Whether a red point is being dragged over the screen. */
    public boolean isShowing() {
        return isDragging();
    }

    /**
     * 删除指定条目
     *
     * @param key CusRedPointCleanerView.Item#key
     *            <p>
     *            指定key对应的条目将被删除
     */
    public synchronized boolean removeItems(String key) {
        boolean hasRemove = false;
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item.key.equals(key)) {
                hasRemove = true;
                removeItem(item);
                i--;
            }
        }
        return hasRemove;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The trail is drawn only while dragging below the explode threshold. It is drawn before
        // super.dispatchDraw so the badge paints on top of it.
        if (activeItem != null && !explodeReady && trailPath != null && trail != null) {
            trailPaint.setColor(activeItem.color);
            // Half the width is used for both axes of the centre. The tip radius r2 is r1/2.2, so
            // a 22px badge gives r1 = 11 and r2 = 5.
            float r1 = activeItem.view.getWidth() / 2;
            float r2 = r1 / 2.2f;
            float tx = activeItem.view.getX() + r1;
            float ty = activeItem.view.getY() + r1;
            trailPath.reset();
            float px = tx - trail.centerX;
            float py = -(ty - trail.centerY);
            double pc = Math.sqrt(px * px + py * py);
            double sin = py / pc;
            double cos = px / pc;
            float mx = tx;
            float my = ty;
            float msx = trail.centerX;
            float msy = trail.centerY;
            canvas.drawCircle(trail.centerX, trail.centerY, trail.radius, trailPaint);
            // sin and cos come from the vector between the two centres, with y negated because
            // screen y grows downward. The band joins the rest circle to the badge and bends
            // through their midpoint.
            trailPath.moveTo((float) (msx - trail.radius * sin), (float) (msy - trail.radius * cos));
            trailPath.lineTo((float) (msx + trail.radius * sin), (float) (msy + trail.radius * cos));
            trailPath.quadTo((mx + msx) / 2, (my + msy) / 2, (float) (mx + r2 * sin), (float) (my + r2 * cos));
            trailPath.lineTo((float) (mx - r2 * sin), (float) (my - r2 * cos));
            trailPath.quadTo((mx + msx) / 2, (my + msy) / 2, (float) (msx - trail.radius * sin), (float) (msy - trail.radius * cos));
            canvas.drawPath(trailPath, trailPaint);
        }
        super.dispatchDraw(canvas);
    }

    protected int getColorInt() {
        return 0xFFF30B00;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // laidOut must be true before the replay below. Otherwise addItem would queue each item
        // again and the while loop would never end.
        laidOut = true;

        if (!pendingItems.isEmpty()) {
            while (pendingItems.size() > 0) {
                Item item = pendingItems.remove(0);
                // Replaying through addItemWithColor measures the origin now that layout exists,
                // and carries over the color and filter that were set on the queued item.
                addItemWithColor(item.key, item.view, item.color, item.filter);
            }
        }

        // 复位没被拖走的红点，尽管没有发生移动。
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            // Every item not attached by a touch is snapped back to its origin on every layout
            // pass. Each such call also reports onItemRemoved to the listener.
            if (!item.inCleaner) restoreItem(item, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = (event.getRawX());
        float rawY = (event.getRawY() - statusBarHeight);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = false;
            selectItemAt(rawX, rawY);
            // 如果没有选中目标，或者目标不是CusRedPointView则不拦截事件
            if (activeItem == null || !isRedPointVisible(activeItem.view)) {
                // For an unhit or hidden target, the event is left to the default handling.
                activeItem = null;
                return super.onTouchEvent(event);
            }
            // When the item's filter accepts the DOWN, the cleaner steps aside and no drag starts.
            if (dispatchToActive(event)) {
                activeItem = null;
                return super.onTouchEvent(event);
            }
            initTrail();
            dragging = true;
        }

        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // 如果没有选中目标，或者目标不是CusRedPointView则不拦截事件
            if (activeItem == null || !isRedPointVisible(activeItem.view)) {
                dragging = false;
                activeItem = null;
                return super.onTouchEvent(event);
            }
            // 一直更新拖动目标位置
            activeItem.moveBy(rawX - lastRawX, rawY - lastRawY);
            updateTrail();
        }

        // On release or cancel, an app in the background always has the item restored with an
        // adapter refresh. It never explodes.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 如果没有选中目标，或者目标不是CusRedPointView则不拦截事件
            if (activeItem == null || !isRedPointVisible(activeItem.view)) return super.onTouchEvent(event);
            // 如果当前应用在后台运行，任何放手，都复位。
            if (!AndroidSysUtil.isAppForeground(context)) restoreItem(activeItem, true);
            else finishDrag();
            dragging = false;
        }

        // These are updated for every event, including DOWN, so the first MOVE delta is measured
        // from the press point.
        lastRawX = rawX;
        lastRawY = rawY;

        return true;
    }

    public void setOnRedPointExplodeListener(ExplodeListener listener) {
        explodeListener = listener;
    }

    /**
     * 监听被点爆的红点
     */
    public interface ExplodeListener {
        void onExplode(String key);

        void onItemRemoved(String key);
    }

    /**
     * 定制拖动圆饼事件拦截器
     */
    public interface TouchFilter {
        boolean accept(MotionEvent event);
    }

    /**
     * inCleaner is true only for items created by attachItem. key links the item to the listener
     * callbacks and to removeItems.
     */
    private class Item {
        View view;
        float originX;
        float originY;
        ViewParent parent;
        boolean inCleaner;
        String key;
        int color = getColorInt();
        BaseAdapter adapter;
        TouchFilter filter;

        boolean containsPoint(float x, float y) {
            // The hit box extends 5px beyond each edge. A 20px view at x = 100 accepts x from 95
            // to 125.
            float boundLeft = view.getX() - 5;
            float boundTop = view.getY() - 5;
            float boundRight = view.getX() + view.getWidth() + 5;
            float boundBottom = view.getY() + view.getHeight() + 5;
            return x >= boundLeft && x <= boundRight && y >= boundTop && y <= boundBottom;
        }

        void moveBy(float deltaX, float deltaY) {
            view.setX(view.getX() + deltaX);
            view.setY(view.getY() + deltaY);
        }
    }

    /**
     * centerX and centerY mark the rest position of the badge. radius shrinks with drag distance
     * in updateTrail.
     */
    class Circle {
        float centerX;
        float centerY;
        float radius;

        public Circle(float centerX, float centerY, float radius) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.radius = radius;
        }
    }
}
