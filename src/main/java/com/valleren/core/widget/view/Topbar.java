/*
 * Builds a top bar from an inflated layout with a centre title and three button slots: 1 is the
 * left back button, 3 the inner right and 4 the outer right, while 2 means the centre area. Each
 * slot starts as a ViewStub, which ensureLayout inflates on first use, tags with a TopbarHolder
 * and gives a touch listener. That listener swaps pressed backgrounds and routes the release
 * through handleSideClick to the registered OnTopbarClickListener. The setters reach a slot
 * through getSideLayout, so asking for a slot inflates it. init must run first, because every
 * setter relies on the views it finds.
 */
package com.valleren.core.widget.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.ViewGroup;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

import java.lang.reflect.Field;

/**
 * 统一顶部栏
 */
public class Topbar extends RelativeLayout {
    /**
     * Background target of setBackgroundImageRes; after setRootLayout replaces it, that method
     * styles the new layout instead.
     */
    private RelativeLayout rootLayout;
    private View line;
    protected TextView titleView;
    /**
     * leftLayout, rightLayout and right2Layout stay null until ensureLayout inflates their stubs
     * (sides 1, 4 and 3); a null value is what tells getSideLayout to inflate.
     */
    private RelativeLayout leftLayout;
    private RelativeLayout rightLayout;
    private RelativeLayout right2Layout;
    private RelativeLayout middleLayout;
    private ImageView sideIcon;
    private RelativeLayout sideIconLayout;
    private Context context;
    private LayoutInflater inflater;
    private int style = 0; //0：白底黑字;1:黑底白字
    /**
     * Read by init during construction, so only a value already in place when Topbar's constructor
     * runs gets inflated.
     */
    protected int layoutRes = AppResources.Layout.topbar_layout;
    private OnTopbarClickListener listener;
    private OnTitleClickListener titleListener;
    /**
     * Each stub is used at most once: after inflation the stub is gone from the tree and the
     * matching layout field takes over.
     */
    private ViewStub leftStub;
    private ViewStub rightStub;
    private ViewStub right2Stub;
    private int styleOverride = -1;

    public View getLine() {
        return line;
    }

    /**
     * 按钮信息
     */
    public class TopbarHolder {
        public Button button;
        public TextView pointView;
        public TextView countView;
    }

    /**
     * 两侧按钮点击事件回调
     */
    public interface OnTopbarClickListener {

        /** The outer right slot, where a screen puts its action. */
        default void onLeftClick(View v) {
        }

        /** The back button; finishes the activity unless overridden. */
        default void onRightClick(View v) {
            if (v != null && v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        }

        /** The inner right slot; reported as onMiddleClick and onRightMenu unless overridden. */
        default void onRight2Click(View v) {
            // Both callbacks fire for the same click, so an implementation may override either
            // one.
            onMiddleClick(v);
            onRightMenu(v);
        }

        default void onMiddleClick(View v) {
        }

        default void onRightMenu(View v) {
        }
    }

    public interface OnTitleClickListener {
        void onTitleClick(View v);
    }

    /**
     * A listener that overrides only the clicks it needs. Right is the back button (by default it
     * finishes the activity), left is the outer right slot, middle and center are the inner right slot.
     */
    public static abstract class TopbarListener implements OnTopbarClickListener, OnTitleClickListener {
        @Override
        public void onLeftClick(View v) {
        }

        @Override
        public void onRightClick(View v) {
            // Sends the back button to onBackClick, whose default finishes the Activity that owns
            // the clicked view.
            onBackClick(v);
        }

        @Override
        public void onRight2Click(View v) {
            // Calls onCenterClick where the interface default calls onRightMenu, so onRightMenu is
            // not reached through a TopbarListener unless this is overridden.
            onMiddleClick(v);
            onCenterClick(v);
        }

        @Override
        public void onTitleClick(View v) {
        }

        public void onBackClick(View v) {
            if (v != null && v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        }

        public void onMiddleClick(View v) {
        }

        public void onCenterClick(View v) {
        }
    }

    public Topbar(Context context) {
        super(context);
        // init reads this.context, so the field is assigned before init runs.
        this.context = context;
        init();
    }

    public Topbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Swaps the button's background between a drawable and its _press twin by recovering the
     * current resource id and its name. Hidden or gone buttons are skipped.
     */
    private void setPressState(int side, boolean press) {
        try {
            RelativeLayout sideLayout = getSideLayout(side);
            TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
            Button button = holder.button;
            if (button.getVisibility() == View.GONE || button.getVisibility() == View.INVISIBLE) {
                return;
            }
            //get resID
            Class<?> viewClass = button.getClass();
            // For a plain Button (Button, then TextView, then View), two getSuperclass steps reach
            // View, where the private field is looked up.
            Class<?> superclass = viewClass.getSuperclass().getSuperclass();
            if (superclass != null) {
                viewClass = superclass;
            }
            Field field = viewClass.getDeclaredField("mBackgroundResource");
            field.setAccessible(true);
            // resID is the background resource the button shows now; getBackground would give only
            // a Drawable with no id.
            int resID = field.getInt(button);
            field.setAccessible(false);
            String nameString = "";
            // Maps the id back to a name by scanning the int fields of
            // AppResources.CalendarResources for an equal value, reading them with getInt(null) as
            // static fields.
            Field[] fields = AppResources.CalendarResources.class.getDeclaredFields();
            for (int i = 0, n = fields.length; i < n; i++) {//get id name
                if (fields[i].getInt(null) == resID) {
                    nameString = fields[i].getName();
                    break;
                }
            }
            //change
            String newName;
            // Toggles the suffix, so topbar_goback_selector becomes topbar_goback_selector_press
            // on press and goes back on release. The early returns skip a button already in the
            // wanted state.
            if (press) {
                if (nameString.endsWith("_press")) return;
                newName = nameString + "_press";
            } else {
                if (!nameString.endsWith("_press")) return;
                newName = nameString.replace("_press", "");
            }
            // getIdentifier returns 0 when the package has no drawable of that name, and then the
            // current resource is set again.
            int nid = context.getResources().getIdentifier(newName, "drawable", context.getPackageName());
            if (nid == 0) nid = resID;
            button.setBackgroundResource(nid);
        } catch (Exception e) {
        }
    }

    private void addProgressBar() {
        ProgressBar progressBar = new ProgressBar(context);
        LayoutParams lp0 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp0.setMargins(24, 24, 24, 24);
        progressBar.setLayoutParams(lp0);
        // The spinner is inserted as the third child, because setRightVisible finds it by child
        // index 2. rightLayout is inflated when missing and must hold at least two children. The
        // margins are raw pixels.
        getSideLayout(4).addView(progressBar, 2);
    }

    /**
     * Inflates a side's stub on the first call and wires it up, or just makes an already inflated
     * side visible again. Callers here pass only 1, 3 or 4.
     */
    private void ensureLayout(int side) {
        RelativeLayout sideLayout = null;
        ViewStub stub = null;
        switch (side) {
            case 1:
                sideLayout = leftLayout;
                stub = leftStub;
                break;
            case 4:
                sideLayout = rightLayout;
                stub = rightStub;
                break;
            case 3:
                sideLayout = right2Layout;
                stub = right2Stub;
                break;
            default:
                break;
        }
        if (sideLayout == null) {
            // inflate swaps the stub for the layout and returns it; storing the layout below is
            // what sends later calls to the else branch.
            RelativeLayout layout = (RelativeLayout) stub.inflate();
            switch (side) {
                case 1:
                    leftLayout = layout;
                    break;
                case 4:
                    rightLayout = layout;
                    break;
                case 3:
                    right2Layout = layout;
                    break;
            }
            // The tag must exist before any setter reaches this side, since they all cast getTag
            // to TopbarHolder.
            TopbarHolder holder = new TopbarHolder();
            layout.setTag(holder);
            holder.button = (Button) layout.findViewById(AppResources.Id.topbar_button);
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setTextSize(13);
            holder.countView = (TextView) layout.findViewById(AppResources.Id.topbar_message_count);
            holder.countView.setVisibility(View.GONE);
            // The button and badge are made non-clickable so touches fall through to the layout's
            // touch listener, which owns press and click handling.
            holder.button.setClickable(false);
            holder.countView.setClickable(false);
            holder.pointView = (TextView) layout.findViewById(AppResources.Id.iv_msg_point);
            layout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true on ACTION_DOWN keeps the gesture coming so ACTION_UP arrives.
                    // Any up counts as a click, even one outside the slot; moves and cancels
                    // change nothing.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setPressState(side, true);
                            break;
                        case MotionEvent.ACTION_UP:
                            setPressState(side, false);
                            handleSideClick(side);
                            // Returning false here lets the layout's own touch handling run too.
                            return false;
                    }
                    return true;
                }
            });
        } else {
            // An existing side only needs to reappear; its holder and touch listener are kept.
            sideLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a listener the left side finishes the hosting Activity, while the right sides do
     * nothing. The listeners take the back button (side 1) as onRightClick and the outer right
     * slot (side 4), where a screen puts its action, as onLeftClick.
     */
    private void handleSideClick(int where) {
        switch (where) {
            case 1:
                // 没有监听时，左侧按钮默认关闭当前界面
                if (listener == null) {
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    return;
                }
                listener.onRightClick(leftLayout);
                break;
            case 4:
                if (listener != null)
                    listener.onLeftClick(rightLayout);
                break;
            case 3:
                if (listener != null)
                    listener.onRight2Click(right2Layout);
                break;

        }
    }

    /**
     * Side 1 is left, 2 the centre, 3 the inner right and 4 the outer right; any other number
     * returns null. Asking for side 2 hides the title and side icon, handing the centre over to
     * custom content.
     */
    public RelativeLayout getSideLayout(int side) {
        RelativeLayout sideView = null;
        switch (side) {
            case 1:
                if (leftLayout == null) ensureLayout(side);
                sideView = leftLayout;
                break;
            case 2:
                titleView.setVisibility(View.GONE);
                sideIcon.setVisibility(View.GONE);
                sideView = middleLayout;
                break;
            case 4:
                if (rightLayout == null) ensureLayout(side);
                sideView = rightLayout;
                break;
            case 3:
                if (right2Layout == null) ensureLayout(side);
                sideView = right2Layout;
                break;
        }
        return sideView;
    }

    protected void init() {
        // In the layout editor the method returns before inflating, so every view field stays null
        // there.
        if (this.isInEditMode()) return;
        setBackgroundColor(context.getResources().getColor(AppResources.Color.topbar_background));
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflater.inflate(layoutRes, this);
        rootLayout = (RelativeLayout) findViewById(AppResources.Id.rl_root);
        middleLayout = (RelativeLayout) findViewById(AppResources.Id.middle_layout);
        titleView = (TextView) findViewById(AppResources.Id.topbar_title);
        sideIcon = (ImageView) findViewById(AppResources.Id.topbar_side_icon);
        sideIconLayout = (RelativeLayout) findViewById(AppResources.Id.topbar_side_icon_lay);
        leftStub = (ViewStub) findViewById(AppResources.Id.left_layout);
        rightStub = (ViewStub) findViewById(AppResources.Id.right_layout);
        right2Stub = (ViewStub) findViewById(AppResources.Id.right_layout2);
        line = findViewById(AppResources.Id.line);
        // Inflates the left slot with the back icon at construction, so a bar that is never
        // configured still has a back button that finishes its Activity when no listener is set.
        setIconRes(AppResources.CalendarResources.topbar_goback_selector, 1);
        // Runs last because style 1 replaces the left icon set just above.
        setTopBarStyle(style);
    }

    /**
     * Shows iconRes as a 30dp square button with no text and hides the badge. A zero or negative
     * iconRes still inflates the side and clears its layout background, but the button keeps its
     * current look.
     */
    public void setIconRes(int iconRes, int side) {
        RelativeLayout sideLayout = getSideLayout(side);
        sideLayout.setBackgroundResource(AppResources.Color.transparent);
        TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
        if (iconRes > 0) {
            sideLayout.setVisibility(View.VISIBLE);
            holder.button.setVisibility(View.VISIBLE);
            holder.button.getLayoutParams().width = holder.button.getLayoutParams().height = DensityUtil.dip2px(context, 30);
            holder.button.setBackgroundResource(iconRes);
            holder.button.setText("");
            holder.countView.setVisibility(View.GONE);
        }
    }

    public void setupButtons(int left, int center, int right) {
        // A non-positive left keeps the back icon, since setIconRes ignores that value on the next
        // line; setupButtons(0, a, b) shows the back arrow, then a in slot 3 and b in slot 4.
        if (left <= 0) {
            setIconRes(AppResources.CalendarResources.topbar_goback_selector, 1);
        }
        setIconRes(left, 1);
        setIconRes(center, 3);
        setIconRes(right, 4);
    }

    /**
     * Called by the title click listener from setTitleCanClick. Does nothing until setmTListener,
     * or a TopbarListener passed to setmListener, supplies a listener.
     */
    public void dispatchTitleClick(View v) {
        if (titleListener != null) {
            titleListener.onTitleClick(v);
        }
    }

    public void setText(String text) {
        // Position 0 means no right resource, so setTitleWithAction shows only the left slot.
        setTextAt(text, 0);
    }

    public void setTextAt(String text, int position) {
        setTitleWithAction(text, position, null);
    }

    /**
     * Text is sized to its measured width plus 5 pixels, but a positive bgResId overrides that
     * with a 20dp square. An empty text clears both the text and the background.
     */
    public void setTextStyled(String text, int side, int bgResId, int textColor) {
        RelativeLayout sideLayout = getSideLayout(side);
        sideLayout.setBackgroundResource(AppResources.Color.transparent);
        TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
        if (!TextUtils.isEmpty(text)) {
            holder.button.setText(text);
            holder.button.setTextColor(textColor);
            holder.button.setGravity(Gravity.CENTER);
            holder.button.setTextSize(13);
            // For a label measuring 40.7 pixels the button is 45 pixels wide: the cast drops the
            // fraction before 5 is added.
            int len = (int) holder.button.getPaint().measureText(text) + 5;
            holder.button.getLayoutParams().width = len;
            if (bgResId > 0) {
                holder.button.setBackgroundResource(bgResId);
                holder.button.getLayoutParams().width = holder.button.getLayoutParams().height = DensityUtil.dip2px(context, 20);
            } else {
                holder.button.setBackgroundResource(android.R.color.transparent);
            }
            holder.button.requestLayout();
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.button.setText("");
            holder.button.setBackgroundResource(android.R.color.transparent);
        }
    }

    /**
     * A positive rightTextRes shows the left and outer right slots and fills slot 4 by resource
     * type: a drawable becomes an icon, a string becomes text, and other types leave slot 4
     * visible but unchanged.
     */
    public void setTitleWithAction(String titleTxt, int rightTextRes, OnTopbarClickListener l) {
        setTitle(titleTxt);
        if (rightTextRes <= 0) {
            setSectionsVisible(true, false, false);
            return;
        }
        setSectionsVisible(true, false, true);
        try {
            String resTypeStr = getResources().getResourceTypeName(rightTextRes);
            if (resTypeStr.equalsIgnoreCase("drawable")) {
                setIconRes(rightTextRes, 4);
            } else if (resTypeStr.equalsIgnoreCase("string")) {
                setRightText(getResources().getString(rightTextRes), 4);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // A null listener keeps whatever listener is already set.
        if (null != l)
            setmListener(l);

    }

    /**
     * Fills slots 1, 3 and 4 in that order; an empty string clears a slot's text.
     */
    public void setTexts(String left, String center, String right) {
        setRightText(left, 1);
        setRightText(center, 3);
        setRightText(right, 4);
    }

    /**
     * 设定标志位
     *
     * @param title  标题
     * @param left   是否显示左侧
     * @param right2 是否显示中侧
     * @param right  是否显示右侧
     */
    /** Shows or hides the sides, keeping the title. */
    public void setTitleFlags(boolean left, boolean right2, boolean right) {
        // The middle flag drives the inner right slot (3) and the last flag the outer right slot
        // (4), following setSectionsVisible's argument order.
        setSectionsVisible(left, right2, right);
    }

    @Deprecated
    public void setTitleFlags(String title, boolean left, boolean right2, boolean right) {
        setTitle(title);
        setSectionsVisible(left, right2, right);
    }

    @Deprecated
    public void setTitleFlagsAndRight(String title, boolean left, boolean right2, boolean right, boolean showProgress) {
        setTitleFlags(title, left, right2, right);
        // The spinner is added even when right is false, because addProgressBar reaches slot 4
        // through getSideLayout, which inflates it.
        if (showProgress) {
            addProgressBar();
            setRightVisible(true);
        }
    }

    /**
     * 设置右侧是否显示进度条
     *
     * @param visible
     */
    @Deprecated
    public void setRightVisible(boolean visible) {
        // Expects slot 4 to be inflated already. The spinner is child 2 and is created when
        // absent. Showing it hides slot 3's button and badge; hiding it shows slot 4's button
        // again.
        if (rightLayout.getChildAt(2) == null) {
            addProgressBar();
        }
        if (visible) {
            rightLayout.getChildAt(2).setVisibility(View.VISIBLE);
            hideLayoutText(3);
        } else {
            rightLayout.getChildAt(2).setVisibility(View.GONE);
            TopbarHolder holder = (TopbarHolder) rightLayout.getTag();
            holder.button.setVisibility(View.VISIBLE);
        }
    }

    public void setSectionsVisible(boolean left, boolean right, boolean right2) {
        if (!right2) {  //如果没有按钮3，就不会有按钮2
            // Here right maps to slot 3 and right2 to slot 4, so setSectionsVisible(true, true,
            // false) shows only the left slot.
            right = false;
        }
        // Shown slots go through ensureLayout and are inflated on demand. Hidden ones are set GONE
        // only when they exist, so hiding never inflates a stub.
        if (left) {
            ensureLayout(1);
        } else if (leftLayout != null) {
            leftLayout.setVisibility(View.GONE);
        }
        if (right2) {
            ensureLayout(4);
        } else if (rightLayout != null) {
            rightLayout.setVisibility(View.GONE);
        }
        if (right) {
            ensureLayout(3);
        } else if (right2Layout != null) {
            right2Layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the slot's button and badge but leaves the slot itself visible, and returns it so
     * callers can place other content there.
     */
    public RelativeLayout hideLayoutText(int side) {
        RelativeLayout sideLayout = getSideLayout(side);
        TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
        holder.button.setVisibility(View.GONE);
        holder.countView.setVisibility(View.GONE);
        return sideLayout;
    }

    public void hideSubtitle() {
        // Expects the inflated layout to contain a topbar_subtitle view.
        TextView subtitle = (TextView) findViewById(AppResources.Id.topbar_subtitle);
        subtitle.setVisibility(View.GONE);
    }

    /**
     * Works on the given side: shows the title as text on a transparent background, sized to the
     * measured text plus 5 pixels, and hides the badge.
     */
    public void setRightText(String title, int side) {
        RelativeLayout sideLayout = getSideLayout(side);
        sideLayout.setBackgroundResource(AppResources.Color.transparent);
        TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
        if (!TextUtils.isEmpty(title)) {
            holder.button.setBackgroundResource(android.R.color.transparent);
            holder.button.setText(title);
            holder.button.setGravity(Gravity.RIGHT | 21);
            holder.button.setTextSize(13);
            int len = (int) holder.button.getPaint().measureText(title) + 5;
            holder.button.getLayoutParams().width = len;
            holder.button.requestLayout();
            holder.countView.setVisibility(View.GONE);
        } else {
            // An empty title clears the text but keeps the width and background set earlier.
            holder.button.setText("");
        }
    }

    /**
     * Button 1 is slot 1, getButton2 returns slot 3 and getButton3 slot 4; each inflates its slot
     * if needed.
     */
    @Deprecated
    public Button getButton1() {
        if (leftLayout == null) ensureLayout(1);
        TopbarHolder holder = (TopbarHolder) leftLayout.getTag();
        return holder.button;
    }

    @Deprecated
    public Button getButton2() {
        if (right2Layout == null) ensureLayout(3);
        TopbarHolder holder = (TopbarHolder) right2Layout.getTag();
        return holder.button;
    }

    @Deprecated
    public Button getButton3() {
        if (rightLayout == null) ensureLayout(4);
        TopbarHolder holder = (TopbarHolder) rightLayout.getTag();
        return holder.button;
    }

    /**
     * 获取左侧按钮1
     */
    @Deprecated
    public Button getImage1() {
        if (leftLayout == null) ensureLayout(1);
        TopbarHolder holder = (TopbarHolder) leftLayout.getTag();
        return holder.button;
    }

    /**
     * 获取中间按钮2
     */
    @Deprecated
    public Button getImage2() {
        if (right2Layout == null) ensureLayout(3);
        TopbarHolder holder = (TopbarHolder) right2Layout.getTag();
        return holder.button;
    }

    /**
     * 获取右侧按钮3
     */
    @Deprecated
    public Button getImage3() {
        if (rightLayout == null) ensureLayout(4);
        TopbarHolder holder = (TopbarHolder) rightLayout.getTag();
        return holder.button;
    }

    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    public OnTopbarClickListener getmListener() {
        return listener;
    }

    public OnTitleClickListener getmTListener() {
        return titleListener;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundImageRes(int mBackGroundRes) {
        // Styles rootLayout rather than the Topbar itself, whose own background init set from
        // topbar_background. setTopBarStyle passes a color resource here.
        rootLayout.setBackground(context.getResources().getDrawable(mBackGroundRes));
    }

    public void setLine(View line) {
        this.line = line;
    }

    /**
     * Takes a color value, not a resource id. 0 is ignored; otherwise slot 4 is inflated before
     * the color is applied.
     */
    public void setRightTextColor(int color) {
        if (color != 0) {
            RelativeLayout sideLayout= getSideLayout(4);
            sideLayout.setBackgroundResource(AppResources.Color.transparent);
            TopbarHolder holder = (TopbarHolder) sideLayout.getTag();
            holder.button.setTextColor(color);
        }
    }

    public void setRootLayout(RelativeLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    /**
     * Clears any compound drawables, so setTitleRightDrawable has to be called after each
     * setTitle.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setCompoundDrawables(null, null, null, null);
    }

    public void setTitleCanClick(boolean canClick) {
        // Every title click goes through dispatchTitleClick, so the title listener can be set or
        // replaced later without reinstalling this one.
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTitleClick(v);
            }
        });
    }

    public void setTitleRightDrawable(Drawable right) {
        // setCompoundDrawables uses the drawable's existing bounds, so the caller must set them
        // first; the 20 is in pixels.
        titleView.setCompoundDrawables(null, null, right, null);
        titleView.setCompoundDrawablePadding(20);
    }

    public void setTitleSideImg(int imgResId) {
        // A non-positive id leaves the icon as it was; the icon is hidden only by
        // getSideLayout(2).
        if (imgResId > 0) {
            sideIcon.setVisibility(View.VISIBLE);
            sideIcon.setImageResource(imgResId);
        }
    }

    public void setTitleTextColor(int color) {
        // Takes a color resource id and resolves it, unlike setRightTextColor, which takes a color
        // value.
        titleView.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Stores the style, but only style 1 changes anything: a black root background and a white
     * back icon in slot 1. Style 0 keeps the background set in init.
     */
    public void setTopBarStyle(int position) {
        style = position;
        switch (position) {
            case 0:// 白底黑字
                break;
            case 1:// 黑底白字
                setBackgroundImageRes(AppResources.Color.black);
                setIconRes(AppResources.CalendarResources.topbar_back_white, 1);
                break;
            default:
                break;
        }
    }

    public void setmListener(OnTopbarClickListener l) {
        listener = l;
        // A TopbarListener handles both kinds of click, so it also becomes the title listener; any
        // other listener leaves the title listener as it was.
        if (l instanceof TopbarListener) {
            setmTListener((TopbarListener) l);
        }
    }

    /**
     * The container a screen puts its own view in (container 1, the topbar's only one): the
     * centre, in place of the title, which it hides.
     */
    public ViewGroup getContainer(int index) {
        // Every call hides the title again through getSideLayout(2).
        return getSideLayout(2);
    }

    public RelativeLayout getButtonLayout(int side) {
        return getSideLayout(side);
    }

    /**
     * This and the methods below forward their arguments unchanged to setupButtons, setIconRes,
     * setRightText, setTexts, setSectionsVisible or setTitleAndButtons.
     */
    public void setButtonIcons(int left, int center, int right) {
        setupButtons(left, center, right);
    }

    public void setButtonImage(int iconRes, int side) {
        setIconRes(iconRes, side);
    }

    public void setButtonText(String text, int side) {
        setRightText(text, side);
    }

    public void setRightButton(String text, int side) {
        setRightText(text, side);
    }

    public void setButtons(String left, String center, String right) {
        setTexts(left, center, right);
    }

    public void setButtonVisibility(boolean left, boolean right2, boolean right) {
        setSectionsVisible(left, right2, right);
    }

    public void showButtons(boolean left, boolean right2, boolean right) {
        setSectionsVisible(left, right2, right);
    }

    public void setTitleAndButtons(String title, boolean left, boolean right2, boolean right) {
        setTitle(title);
        setSectionsVisible(left, right2, right);
    }

    public void setup(String title, boolean left, boolean right2, boolean right) {
        setTitleAndButtons(title, left, right2, right);
    }

    public void showConfig(String title, boolean left, boolean right2, boolean right) {
        setTitleAndButtons(title, left, right2, right);
    }

    public void setmTListener(OnTitleClickListener l) {
        titleListener = l;
    }
}
