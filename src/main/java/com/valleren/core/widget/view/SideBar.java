/*
 * Draws a vertical column of index characters and turns touches on it into letter picks. The
 * column starts as A to Z plus '#'. setData, or any of its aliases, replaces the column with the
 * sorted keys of a section map, or marks the bar empty so nothing is drawn and touches pass
 * through. onDraw sizes each slot and centers the column vertically, storing the slot height.
 * onTouchEvent maps the touch y back onto those same slots, reports each new letter to the
 * listener and shows or hides an optional hint TextView through a Handler.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.util.DensityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 边侧悬浮菜单
 */
public class SideBar extends View {
    // 触摸事件
    private OnTouchingLetterChangedListener listener;
    // 显示字母
    private List<Character> letters;

    /**
     * Slot height in pixels; 40 applies only until the first onDraw replaces it, so touches before
     * any draw map with this value.
     */
    private int itemHeight = 40;
    // 选中
    private int selectedIndex = -1;
    // 提示数据
    private TextView dialogText;

    /**
     * Created in init on the constructing thread, so hint visibility changes run on that thread's
     * looper.
     */
    private Handler handler;

    // Hides the hint when the finger lifts, inside or outside the letter column.
    private final Runnable hideDialogText = new Runnable() {
        public void run() {
            if (dialogText != null
                    && dialogText.getVisibility() == View.VISIBLE) {
                dialogText.setVisibility(View.GONE);
            }
        }
    };

    private int viewHeight;

    /**
     * Set when setData gets a null or empty map; onDraw then draws nothing and onTouchEvent
     * returns false, while letters keeps its previous contents.
     */
    private boolean emptyData = false;

    /**
     * Default column: 26 capitals followed by '#', 27 entries.
     */
    private Character[] LETTERS = new Character[]{'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
            'U', 'V', 'W', 'X', 'Y', 'Z', '#'};
    private Context context;
    Paint textPaint = new Paint();
    Paint hintPaint = new Paint();

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    public SideBar(Context con) {
        super(con);
        this.context = con;
        init();
    }

    public SideBar(Context con, AttributeSet attrs) {
        super(con, attrs);
        this.context = con;
        init();
    }

    public SideBar(Context con, AttributeSet attrs, int defStyle) {
        super(con, attrs, defStyle);
        this.context = con;
        init();
    }

    /**
     * Sorts the list in place and returns it, capitals A to Z first in order and every other
     * character after them in char order; for example ['#', 'B', 'A'] becomes ['A', 'B', '#']. A
     * null list yields a new empty list, and an exception during the sort is printed rather than
     * thrown.
     */
    public static List<Character> sortLetters(List<Character> list) {
        if (list == null) {
            list = new ArrayList<Character>();
        } else {
            try {
                // Sets a process-wide system property before sorting; it stays set after this
                // method returns.
                System.setProperty("java.util.Arrays.useLegacyMergeSort",
                        "true");
                // 字母在前按顺序排列，其余字符排在字母之后
                Collections.sort(list, new Comparator<Character>() {
                    public int compare(Character c1, Character c2) {
                        int result = 0;
                        // The outer test fails only when c1 is not a capital and c2 is, giving 1;
                        // the inner test fails only when c1 is a capital and c2 is not, giving -1;
                        // otherwise both are in the same group and compare by char value.
                        if ((c1 >= 'A' && c1 <= 'Z')
                                || (c2 < 'A' || c2 > 'Z')) {
                            if ((c2 >= 'A' && c2 <= 'Z')
                                    || (c1 < 'A' || c1 > 'Z')) {
                                if (c1 > c2) {
                                    result = 1;
                                } else if (c1 < c2) {
                                    result = -1;
                                }
                            } else {
                                result = -1;
                            }
                        } else {
                            result = 1;
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    private void init() {
        handler = new Handler();
        // Arrays.asList gives a fixed-size list backed by LETTERS; add or remove on it throws
        // UnsupportedOperationException.
        letters = Arrays.asList(LETTERS);

        setBackgroundResource(AppResources.Color.transparent);
    }

    /**
     * 获取所有字母的总高度
     */
    private int getWholeItemHeight() {
        // Total column height; onDraw and onTouchEvent subtract it from the view height and halve
        // the rest to get the column's top offset.
        return itemHeight * letters.size();
    }

    /**
     * The map's keys are copied into a new ArrayList that sortLetters reorders in place, so its
     * return value is not needed here; a null or empty map hides the bar instead.
     */
    public void setData(ListView list, HashMap<Character, Integer> sections) {
        if (sections != null && sections.size() > 0) {
            emptyData = false;
            letters = new ArrayList<Character>(sections.keySet());

            sortLetters(letters);

            invalidate();
        } else {
            emptyData = true;
            invalidate();
        }
    }

    /**
     * This and the next four setters pass straight to setData.
     */
    public void setIndexData(ListView list, HashMap<Character, Integer> sections) {
        setData(list, sections);
    }

    public void setLetterIndex(ListView list, HashMap<Character, Integer> sections) {
        setData(list, sections);
    }

    public void setLetters(ListView list, HashMap<Character, Integer> sections) {
        setData(list, sections);
    }

    public void setIndexes(ListView list, HashMap<Character, Integer> sections) {
        setData(list, sections);
    }

    public void setIndexMap(ListView list, HashMap<Character, Integer> sections) {
        setData(list, sections);
    }

    public TextView getDialogText() {
        return dialogText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An empty-marked bar or an empty list draws nothing beyond the transparent background.
        if (emptyData || letters == null || letters.size() == 0) {
            return;
        }

        viewHeight = getHeight();
        int viewWidth = getWidth();

        // letters.size()个字母,一共占据这个view的height
        // 每个字母的高度
        itemHeight = Math.min(viewHeight / letters.size(),
                DensityUtil.dip2px(context, 20.0F));

        // Example: a 540-pixel view with 27 letters gets 540 / 27 = 20 pixel slots unless the
        // DensityUtil cap is smaller, and a top offset of (540 - 540) / 2 = 0.
        for (int i = 0; i < letters.size(); i++) {
            // Paint settings are reapplied on each pass because textPaint.reset() at the end of
            // the loop restores the defaults.
            textPaint.setColor(Color.GRAY);
            float textSize = 0;
            float tmpSize = 13;

            // Without a context the system display metrics convert the 13 sp size to pixels.
            if (context == null) {
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tmpSize, Resources.getSystem().getDisplayMetrics());
            } else {
                textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tmpSize, context.getResources().getDisplayMetrics());
            }

            textPaint.setTextSize(textSize);
            textPaint.setTypeface(Typeface.DEFAULT);
            // 抗锯齿
            textPaint.setAntiAlias(true);

            // Half the view width, by integer division, minus half the measured glyph width
            // centers the glyph horizontally.
            float x = (viewWidth / 2 - textPaint.measureText(
                    "" + String.valueOf(letters.get(i))) / 2);
            // Baseline is the column's top offset plus i slots plus half a slot plus 10 pixels;
            // with offset 0 and 20-pixel slots, i = 0 gives 0 + 0 + 10 + 10 = 20.
            float y = (getHeight() - getWholeItemHeight()) / 2 + itemHeight * i
                    + itemHeight / 2 + 10; // 坐标为 文字的左下角

            canvas.drawText("" + String.valueOf(letters.get(i)), x, y,
                    textPaint);
            textPaint.reset();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the touch is not consumed, so it can reach the parent or views underneath.
        if (emptyData) {
            return false;
        }

        final OnTouchingLetterChangedListener l = listener;

        super.onTouchEvent(event);

        final float y = event.getY();

        final int oldSelected = selectedIndex;

        // Removes the column's top offset and divides by the slot height from the last draw; the
        // int cast truncates toward zero, so a y up to one slot above the column still yields 0.
        // Example: offset 0, slot 20, y 45 gives 2.
        selectedIndex = (int) ((y - (getHeight() - getWholeItemHeight()) / 2) / itemHeight);
        // Outside the column the selection clears, so re-entering any slot reports it again; the
        // event is still consumed.
        if (selectedIndex < 0 || selectedIndex > letters.size() - 1) {
            selectedIndex = -1;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                handler.post(hideDialogText);
            }
            return true;
        }

        final int currentSelected = selectedIndex;
        char letter = (char) letters.get(currentSelected);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                invalidate();
                break;
            default:
                // The listener fires only when the slot differs from the previous event's slot, so
                // moving within one letter stays silent.
                if (oldSelected != currentSelected) {
                    if (currentSelected >= 0
                            && currentSelected < letters.size()) {
                        if (l != null) {
                            l.onTouchingLetterChanged("" + letter);
                        }
                        invalidate();
                    }
                }
                break;
        }

        // The hint text is updated on every in-range event, including ACTION_UP just before the
        // hint is hidden.
        if (dialogText != null) {
            dialogText.setText(letter + "");
        }
        // Show and hide both go through the same handler queue, so a show posted on ACTION_DOWN or
        // ACTION_MOVE runs before the hide posted on a later ACTION_UP.
        if (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE) {
            handler.post(new Runnable() {
                public void run() {
                    if (dialogText != null
                            && dialogText.getVisibility() == View.GONE) {
                        dialogText.setVisibility(View.VISIBLE);
                    }

                }
            });
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing the selection on lift lets the next touch on the same letter notify again.
            selectedIndex = -1;
            handler.post(hideDialogText);
            invalidate();
        }

        return true;
    }

    public void setDialogText(TextView dialogText) {
        this.dialogText = dialogText;
    }

    /**
     * The null map marks the bar empty; it stops drawing and ignores touches until setData
     * receives a non-empty map.
     */
    public void setListView(ListView list) {
        setData(list, null);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener l) {
        listener = l;
    }
}
