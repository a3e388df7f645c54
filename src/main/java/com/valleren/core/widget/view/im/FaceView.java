/*
 * A face and emoji picker panel with three tabs: standard faces, emoji and custom faces. Each
 * tab's data is a list of pages, and each page becomes a GridView inside a ViewPager with one dot
 * indicator per page. Switching tabs rebuilds the pages, the dots and the adapter, and returns to
 * page 0. A long press on a cell shows a small preview popup above it. Touch listeners on the
 * pager and the grids close that popup and call the onFaceTouched hook for subclasses. The panel
 * height follows the soft keyboard height saved in shared preferences.
 */
package com.valleren.core.widget.view.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.R;
import com.valleren.core.model.FaceObject;
import com.valleren.core.widget.adapter.FaceAdapter;
import com.valleren.core.widget.adapter.FaceViewPagerAdapter;
import com.valleren.core.widget.view.FixedViewPager;
import com.valleren.util.CacheManager;
import com.valleren.util.CustomFaceManager;
import com.valleren.util.DensityUtil;

import java.util.ArrayList;

/**
 * ----------FaceView.class----------
 * <p/>
 * Comment :表情选择界面 , 表情界面包含viewpager 和 dot 详细看视图
 */
public class FaceView extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * Holds the latest long-press preview. Each long press replaces it, and the pager and grid
     * touch listeners dismiss it.
     */
    public PopupWindow popup;

    private RadioGroup mTab;
    private RadioButton mFaceTab;
    private RadioButton mEmojiTab;
    private RadioButton mCustomTab;
    private TextView mFunction;
    private LinearLayout selectLayout;

    protected LinearLayout faceChooser;
    /**
     * 中部区域 支持滑动切换
     */
    private FixedViewPager mViewPager;

    /**
     * 指示图
     */
    private LinearLayout mDotsLayout;
    /**
     * One indicator per page, rebuilt by buildDots whenever pages are reloaded, so indexes match
     * ViewPager positions.
     */
    private ArrayList<ImageView> dotsList;

    /**
     * viewpager的适配器
     */
    private FaceViewPagerAdapter myViewPagerAdapter;

    /**
     * 表情页的数据
     */
    private ArrayList<View> pageViews;

    /**
     * 普通表情数据
     */
    private ArrayList<ArrayList<FaceObject>> faceObjects;
    /**
     * emoji表情数据
     */
    private ArrayList<ArrayList<FaceObject>> emojiObjects;
    /**
     * 自定义表情数据
     */
    private ArrayList<ArrayList<FaceObject>> customObjects;

    /**
     * 当前页面
     */
    private int current = 0;
    /**
     * 软键盘高度
     */
    private int softInputHeight = 0;
    /**
     * 长按状态
     */
    private boolean longClicked = false;
    private boolean isUp = false;

    protected Activity context;

    /**
     * Selects both the dataset onItemLongClick reads and the grid column count. It starts as
     * FACE_RESOURCE to match the pages the constructor first loads.
     */
    private int faceType = FaceObject.FACE_RESOURCE;

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructor needs an Activity context; any other Context type makes this cast throw
        // ClassCastException.
        this.context = (Activity) context;
        // Read before adjustChooserHeight and loadPages, which both use the stored height.
        softInputHeight = readSoftInputHeight();// 读取软键盘高度
        LayoutInflater.from(context).inflate(R.layout.view_face_bar, this);
        faceChooser = (LinearLayout) findViewById(R.id.ll_facechoose);
        mViewPager = (FixedViewPager) findViewById(R.id.vp_contains);
        mDotsLayout = (LinearLayout) findViewById(R.id.iv_image);
        selectLayout = (LinearLayout) findViewById(R.id.select_lay);

        mTab = (RadioGroup) findViewById(R.id.rg_face);
        mFaceTab = (RadioButton) findViewById(R.id.rb_face);
        mEmojiTab = (RadioButton) findViewById(R.id.rb_emoji);
        mCustomTab = (RadioButton) findViewById(R.id.rb_custom);
        mFunction = (TextView) findViewById(R.id.tv_function);// faceView的功能项

        // Must run after faceChooser is looked up; it does nothing when no keyboard height was
        // saved.
        adjustChooserHeight();

        // While longClicked is set, this consumes every event so the pager cannot swipe, and an up
        // or cancel closes a visible preview and clears the flag. Otherwise it closes the preview
        // on release or calls onFaceTouched on down and move.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = true;
                if (longClicked) {
                    if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                            longClicked = false;
                        }
                    }
                    // Keeps the pager's own long-click state in step with this view after each
                    // event in that mode.
                    mViewPager.setLongClicked(longClicked);
                } else {// 非长按状态下事件处理
                    if (event.getAction() == MotionEvent.ACTION_UP && popup != null && popup.isShowing()) {
                        popup.dismiss();
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE
                            || (event.getAction() == MotionEvent.ACTION_DOWN)) {
                        onFaceTouched();
                    }
                    // Not consuming the event lets the pager go on handling swipes normally.
                    result = false;
                }
                return result;
            }
        });


        // All three datasets are loaded up front, so switching tabs only rebuilds views and does
        // not fetch data again.
        faceObjects = CacheManager.getInstance().getFaces();
        emojiObjects = CacheManager.getInstance().getEmojis();
        customObjects = CustomFaceManager.paginateFaces(context);
        bindListeners();
        // The panel opens on the standard-face tab, matching the initial faceType.
        loadPages(faceObjects, FaceObject.FACE_RESOURCE);
    }


    /**
     * 初始化表情数据
     *
     * @param faces
     * @param type  1：普通表情 2：Emoji表情 3：自定义表情
     */
    private void loadPages(ArrayList<ArrayList<FaceObject>> faces, int type) {
        // Each inner list becomes one grid page; e.g. three inner lists give three pages and three
        // dots.
        pageViews = new ArrayList<View>();

        View emptyView = new View(context);
        emptyView.setBackgroundColor(Color.TRANSPARENT);

        for (int i = 0; i < faces.size(); i++) {
            GridView pager = new GridView(context);
            FaceAdapter adapter = new FaceAdapter(context, faces.get(i), type);
            // Passes the saved keyboard height, which is 0 when none was stored, to the adapter.
            adapter.setWidth(softInputHeight);
            pager.setAdapter(adapter);
            pager.setOnItemClickListener(this);
            pager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Closes any preview on down, outside or up. Returning false below leaves the
                    // grid's own click and long-click handling intact.
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_OUTSIDE
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        if (popup != null && popup.isShowing()) {
                            popup.dismiss();
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onFaceTouched();
                    }
                    return false;
                }
            });
            pager.setOnItemLongClickListener(this);
            // Column count depends on faceType, so callers must update faceType before calling
            // loadPages, as bindListeners does: 6 for standard faces, 9 for emoji, 4 otherwise.
            if (faceType == FaceObject.FACE_RESOURCE)
                pager.setNumColumns(6);
            else if (faceType == FaceObject.FACE_EMOJI)
                pager.setNumColumns(9);
            else if (faceType == FaceObject.FACE_CUSTOM)
                pager.setNumColumns(4);
            else
                pager.setNumColumns(4);

            pager.setHorizontalSpacing(0);
            pager.setVerticalSpacing(0);
            pager.setCacheColorHint(0);
            pager.setLongClickable(true);
            pager.setPadding(0, 0, 0, 0);
            pager.setSelector(new ColorDrawable(Color.TRANSPARENT));
            pager.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            pager.setGravity(Gravity.CENTER);
            pageViews.add(pager);
        }

        View lastView = new View(context);
        lastView.setBackgroundColor(Color.TRANSPARENT);

        Log.i("IMG", "pageViews size " + pageViews.size());

        // Old dots are removed first; otherwise each tab switch would append a new set beside the
        // previous one.
        mDotsLayout.removeAllViews();
        buildDots();
        // Installs a new adapter and resets to page 0, so every tab switch starts on the first
        // page.
        setupPager();
    }

    /**
     * 绑定顶部选项卡监听
     */
    private void bindListeners() {
        // The selection layout stays hidden for the panel's whole life here.
        selectLayout.setVisibility(GONE);
        mTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // Reads the checked button from the group itself, overwriting the callback
                // argument.
                id = arg0.getCheckedRadioButtonId();
                if (id == R.id.rb_face) {
                    // Re-selecting the active tab is ignored, so no needless rebuild happens and
                    // the current page is not reset.
                    if (faceType != FaceObject.FACE_RESOURCE) {
                        faceType = FaceObject.FACE_RESOURCE;
                        loadPages(faceObjects, faceType);
                        mFunction.setVisibility(View.GONE);
                    }
                } else if (id == R.id.rb_emoji) {
                    if (faceType != FaceObject.FACE_EMOJI) {
                        faceType = FaceObject.FACE_EMOJI;
                        loadPages(emojiObjects, faceType);
                        mFunction.setVisibility(View.GONE);
                    }
                } else if (id == R.id.rb_custom) {
                    if (faceType != FaceObject.FACE_CUSTOM) {
                        faceType = FaceObject.FACE_CUSTOM;
                        loadPages(customObjects, faceType);
                        // Only the custom tab shows the function button, which opens custom-face
                        // management.
                        mFunction.setText("整理");
                        mFunction.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mFunction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An implicit intent with an action and a custom-scheme URI. The manifest's intent
                // filters decide which screen opens, and startActivity throws
                // ActivityNotFoundException if nothing matches.
                Intent intent = new Intent("com.valleren.action.view");
                Uri parse = Uri.parse("lianxizq://group/custom_face");
                intent.setData(parse);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * 设置底部指示图
     */
    private void buildDots() {
        // Dots are 10 raw pixels square with 10-pixel side margins, not density-scaled. The first
        // dot starts selected to match page 0.
        dotsList = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView diagram = new ImageView(context);
            diagram.setBackgroundResource(R.drawable.d1);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 10;
            layoutParams.height = 10;

            mDotsLayout.addView(diagram, layoutParams);
            if (i == 0) {
                diagram.setBackgroundResource(R.drawable.d2);
            }

            dotsList.add(diagram);
        }
    }

    /**
     * 设置ViewPage
     */
    private void setupPager() {
        // A fresh adapter per reload keeps the pager in step with the newly built pageViews list.
        myViewPagerAdapter = new FaceViewPagerAdapter(pageViews);
        mViewPager.setAdapter(myViewPagerAdapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mViewPager.setCurrentItem(0);
        current = 0;

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(final int arg0) {
                // current must follow the visible page, because onItemLongClick uses it to choose
                // the inner list that position indexes.
                current = arg0;
                selectDot(arg0);
            }
        });
    }

    private int readSoftInputHeight() {
        SharedPreferences sp = context.getSharedPreferences("sp_lx_base_frame_data", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing was saved, which leaves the layout's own height untouched.
        int result = sp.getInt("soft_input_height", 0);
        return result;
    }

    private void adjustChooserHeight() {
        if (faceChooser != null && softInputHeight > 0) {
            // The cast assumes faceChooser's parent in the layout is a RelativeLayout; any other
            // parent type throws here.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) faceChooser.getLayoutParams();
            lp.height = softInputHeight;
            faceChooser.setLayoutParams(lp);
        }
    }

    /**
     * 屏幕点击事件处理，回调通知处理
     */
    protected void onFaceTouched() {
    }

    /**
     * 切换底部指示图的选中状态
     *
     * @param i 选中的页面
     */
    public void selectDot(int i) {
        // Marks only the matching index as selected; an index outside the list leaves every dot
        // unselected.
        for (int j = 0; j < dotsList.size(); j++) {
            if (i == j) {
                dotsList.get(j).setBackgroundResource(R.drawable.d2);
            } else {
                dotsList.get(j).setBackgroundResource(R.drawable.d1);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        TextView mName;

        if (faceType == FaceObject.FACE_RESOURCE) {
            FaceObject fo = faceObjects.get(current).get(position);
            // A zero resource id gets no preview, and neither does the delete cell on the next
            // check.
            if (fo.getResourceId() != 0) {
                if (fo.getResourceId() == R.drawable.selector_face_delete) {
                } else {
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.popup_face, null);
                    mName = (TextView) layout.findViewById(R.id.popup_face_name);
                    // Strips the square brackets from the face code, e.g. "[smile]" becomes
                    // "smile".
                    String name = fo.getCharacter().replace("[", "").replace("]", "");
                    mName.setText(name);
                    // Preview size is 65 by 55 dp, converted to pixels for the current screen
                    // density.
                    popup = new PopupWindow(layout, DensityUtil.toPx(context, 65), DensityUtil.toPx(context, 55));

                    int[] location = new int[2];
                    arg1.getLocationOnScreen(location);
                    popup.setFocusable(false);
                    popup.setOutsideTouchable(true);
                    // An empty background drawable gives the window a background, which older
                    // platforms require for outside touches to dismiss it.
                    popup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
                    // Centers the popup over the cell and places its bottom on the cell's top
                    // edge. E.g. a cell at x=100 with width 40 and a popup 130 wide gives x = 100
                    // - (130 - 40)/2 = 55.
                    popup.showAtLocation(arg1, Gravity.NO_GRAVITY, location[0]
                            - (popup.getWidth() - arg1.getWidth()) / 2, location[1] - popup.getHeight());
                }
            }
        } else if (faceType == FaceObject.FACE_EMOJI) {
            FaceObject fo = emojiObjects.get(current).get(position);
            if (fo.getResourceId() == R.drawable.selector_face_delete) {
            } else {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.popup_face, null);
                mName = (TextView) layout.findViewById(R.id.popup_face_name);
                // Emoji previews show the emoji text itself and skip the zero-resource check that
                // standard faces use.
                String name = fo.getEmoji();
                mName.setText(name);
                popup = new PopupWindow(layout, DensityUtil.toPx(context, 65), DensityUtil.toPx(context, 55));

                int[] location = new int[2];
                arg1.getLocationOnScreen(location);
                popup.setFocusable(false);
                popup.setOutsideTouchable(true);
                popup.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
                popup.showAtLocation(arg1, Gravity.NO_GRAVITY, location[0]
                        - (popup.getWidth() - arg1.getWidth()) / 2, location[1] - popup.getHeight());
            }
        } else if (faceType == FaceObject.FACE_CUSTOM) {

        } else {
            // Fallback for any other type reads standard-face data and shows a 64 dp square text
            // preview. It aligns with the cell's left edge instead of centering on it.
            FaceObject fo = faceObjects.get(current).get(position);
            TextView name = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            name.setGravity(Gravity.CENTER);
            name.setLayoutParams(lp);
            name.setText(fo.getCharacter().replace("[", "").replace("]", ""));
            name.setTextColor(getResources().getColor(R.color.black));
            name.setTextSize(18);

            int x = DensityUtil.toPx(context, 64);
            int y = DensityUtil.toPx(context, 64);
            popup = new PopupWindow(name, x, y);

            int[] location = new int[2];
            arg1.getLocationOnScreen(location);

            popup.setFocusable(false);
            popup.setOutsideTouchable(true);
            Drawable d = getResources().getDrawable(R.drawable.icon_face_background);
            popup.setBackgroundDrawable(d);
            popup.showAtLocation(arg1, Gravity.NO_GRAVITY, location[0], location[1] - popup.getHeight());
        }
        return false;
    }
}
