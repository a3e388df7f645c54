package com.valleren.zq.view.allAngleExpandableButton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button (item 0) at the bottom right that, when tapped, fans the other items out
 * on a quarter circle to its left and above. Tapping an item closes the fan and reports the
 * item's index (1 for the first menu item) to the ExpandListener.
 */
public class AllAngleExpandableButton extends FrameLayout {

    private final List<ImageView> itemViews = new ArrayList<ImageView>();
    private List<ButtonItemConfig> buttonItems = new ArrayList<ButtonItemConfig>();
    private ExpandListener listener;
    private boolean expanded = false;
    private final ClickThrottle clickThrottle = new ClickThrottle(300);
    private int buttonSize;
    private int radius;

    public AllAngleExpandableButton(Context context) {
        super(context);
        init(context);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        buttonSize = (int) (48 * density);
        radius = (int) (90 * density);
        setClipChildren(false);
    }

    public void setButtonItems(List<ButtonItemConfig> items) {
        this.buttonItems = items;
        removeAllViews();
        itemViews.clear();
        // Menu items are added first so the main button is drawn above them.
        for (int i = items.size() - 1; i >= 0; i--) {
            final int index = i;
            ButtonItemConfig config = items.get(i);
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageDrawable(config.getIcon());
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(config.getColor());
            view.setBackgroundDrawable(bg);
            LayoutParams lp = new LayoutParams(buttonSize, buttonSize, Gravity.BOTTOM | Gravity.RIGHT);
            addView(view, lp);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickThrottle.isRapidClick()) {
                        return;
                    }
                    if (index == 0) {
                        if (expanded) {
                            collapse();
                        } else {
                            expand();
                        }
                    } else {
                        collapse();
                        if (listener != null) {
                            listener.onItemClick(index);
                        }
                    }
                }
            });
            if (i != 0) {
                view.setVisibility(GONE);
            }
            itemViews.add(0, view);
        }
    }

    public void setButtonEventListener(ExpandListener listener) {
        this.listener = listener;
    }

    private void expand() {
        expanded = true;
        int count = itemViews.size() - 1;
        ArcPosition arc = new ArcPosition(180, 270, count);
        for (int i = 1; i < itemViews.size(); i++) {
            ImageView view = itemViews.get(i);
            view.setVisibility(VISIBLE);
            view.animate().translationX(arc.getX(radius, i)).translationY(arc.getY(radius, i)).setDuration(200).start();
        }
        if (buttonItems.size() > 0 && buttonItems.get(0).isRotating()) {
            itemViews.get(0).animate().rotation(45).setDuration(200).start();
        }
        if (listener != null) {
            listener.onOpen();
        }
    }

    private void collapse() {
        expanded = false;
        for (int i = 1; i < itemViews.size(); i++) {
            ImageView view = itemViews.get(i);
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setVisibility(GONE);
        }
        if (itemViews.size() > 0) {
            itemViews.get(0).animate().rotation(0).setDuration(200).start();
        }
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.makeMeasureSpec(buttonSize + radius, MeasureSpec.EXACTLY);
        super.onMeasure(size, size);
    }
}
