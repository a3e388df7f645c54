package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

/**
 * 红点控件，基于TextView。.<br>
 * <br>
 * 1.当count<10时，样式为圆形，<br>
 * 2.当count>=10&&<100时，样式为椭圆，<br>
 * 3.当count>=100时，显示为"99+"，其余同2。<br>
 * 4.count<=0，红点隐藏，无论何种样式。<br>
 * 5.在指定非计数样式style的前提下，只显示小圆点，计数方法无效。<br>
 */
public class CusRedPointView extends TextView {
    private static final int textColorRes = AppResources.Colors.white;
    public Context context;
    /**
     * 用于内部动态计数
     */
    private int count = 0;
    /**
     * 设置红点消失的标志
     */
    private boolean visible = true;
    private int style = 0;

    public CusRedPointView(Context context) {
        this(context, null);
    }

    public CusRedPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusRedPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        // 读取属性
        this.context = context;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleables.CusRedPointView);
            style = a.getInt(AppResources.Styleables.CusRedPointView_crpv_style, 0);
            a.recycle();
        }
        // 应用默认配置。
        setMinWidth(getCircleStyleMinWidth());
        // The left padding is 2dp plus -0.5dp, which gives 1.5dp on the left against 2dp on the
        // right.
        setPadding(getTextHorizontalPadding() + getTextLeftPadding(), 0, getTextHorizontalPadding(), 0);
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setTextColor(getTextColorInt());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSizeSp());
        setTypeface(Typeface.DEFAULT);
    }

    private void show() {
        if (visible) setVisibility(View.VISIBLE);
    }

    private void hide() {
        // INVISIBLE keeps the badge's layout space, so neighbouring views do not shift.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 重新启用红点，并按当前计数刷新
     */
    public void refresh() {
        visible = true;
        // The stored count is reused, so the badge reappears with its last value.
        setCurrentCount(count);
    }

    /**
     * 设置新计数，直接更新红点控件。
     *
     * @param count 消息条数。
     * @param style 红点样式，若采用非计数样式，不显示计数，只采用小圆点显示。0-计数样式，1-非计数样式
     */
    public void updateBadge(int count, int style) {
        this.style = style;
        setHeight(getWidgetHeight());
        // show() respects the visible flag, so after disable() new counts stay hidden until
        // refresh(). A count of 0 or less hides the badge again below.
        show();
        String countStr;
        this.count = count;
        countStr = "" + this.count;
        if (this.count <= 0) hide();
        else {
            // Style 1 shows an empty small dot and returns before the count text is set. Its
            // height comes from getWidgetHeight as 8.5dp.
            if (style == 1) {
                setBackgroundResource(getNoCountStyleBgRes());
                setMinWidth(0);
                setText("");
                return;
            }
            if (this.count < 10) {
                setBackgroundResource(getCircleStyleBgRes());
                setMinWidth(getCircleStyleMinWidth());
            } else {
                if (this.count < 100) {
                    setBackgroundResource(getOvalStyleBgRes());
                    setMinWidth(getOvalStyleMinWidth());
                } else {
                    setBackgroundResource(getOvalStyleBgRes());
                    setMinWidth(getOvalStyleMinWidth());
                    // Any count from 100 up shows "99+", so 150 displays as "99+".
                    countStr = "99+";
                }
            }
        }
        setText(countStr);
    }

    public void showCount(int count, int style) {
        updateBadge(count, style);
    }

    /**
     * Shows the count when there is one; otherwise a small dot when flag is 1, else nothing.
     */
    public void setCountWithFlag(int count, int flag) {
        if (count > 0) {
            updateBadge(count, 0);
        } else if (flag == 1) {
            updateBadge(1, 1);
        } else {
            updateBadge(0, 0);
        }
    }

    /**
     * 禁用红点并隐藏。
     */
    public void disable() {
        visible = false;
        hide();
    }

    public boolean isCountStyle() {
        return style == 0;
    }

    protected int getCircleStyleBgRes() {
        return AppResources.CalendarResources.p_count;
    }

    protected int getCircleStyleMinWidth() {
        int widthDp = 14;
        return DensityUtil.dip2px(context, widthDp);
    }

    protected int getNoCountStyleBgRes() {
        return AppResources.CalendarResources.p_no_count;
    }

    protected int getOvalStyleBgRes() {
        return AppResources.CalendarResources.p_count_oval;
    }

    protected int getOvalStyleMinWidth() {
        int widthDp = 20;
        return DensityUtil.dip2px(context, widthDp);
    }

    public int getStyle() {
        return style;
    }

    protected int getTextColorInt() {
        return context.getResources().getColor(textColorRes);
    }

    protected int getTextHorizontalPadding() {
        int padding = 2;
        return DensityUtil.dip2px(context, padding);
    }

    protected int getTextLeftPadding() {
        float paddingLeftDp = -0.5f;
        return DensityUtil.dip2px(context, paddingLeftDp);
    }

    protected int getTextSizeSp() {
        return 12;
    }

    protected int getWidgetHeight() {
        int heightDp = 14;
        // Style 1 uses the smaller 8.5dp height. Every other value uses 14dp.
        if (style == 1) return DensityUtil.dip2px(context, 8.5f);
        else return DensityUtil.dip2px(context, heightDp);
    }

    public void setCurrentCount(int count) {
        updateBadge(count, style);
    }

    /**
     * 设置是否使用计数类型的红点，若使用非计数类型的红点，将只采用小圆点来提示有未读消息。<br>
     * 注意：若使用非计数类型的红点，所有计数方法失效。<br>
     * 若要禁用红点，请直接使用<code>disable()</code>方法
     *
     * @param style 红点样式，若采用非计数样式，不显示计数，只采用小圆点显示。默认0。0-计数样式，1-非计数样式
     */
    public void setStyle(int style) {
        // This only stores the style. Height, background and text change on the next updateBadge
        // or setCurrentCount.
        this.style = style;
    }
}
