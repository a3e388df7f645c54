/*
 * Shows a titled two-thumb seek bar whose thumb positions are mapped onto a list of text labels,
 * displaying either one label or a "from - to" range. setTitleAndItems must run first: it stores
 * the labels, derives the slice width, registers this view as the bar's listener and draws the
 * initial text, since updateSelectionText reads both items and the slice width. After that, every
 * bar change and each setPointers call recomputes the cached slice indices that the getters
 * return. A DealDataTextListener can take over the text entirely.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.DoubleSeekBarView;
import com.valleren.zq.R;

public class CusSeekBarSelectionView extends RelativeLayout implements DoubleSeekBarView.OnSeekBarChangeListener {

    private DoubleSeekBarView seekBar;

    private TextView titleView;

    private TextView dataView;

    /**
     * Width of one label in thumb units, 100 divided by the label count; 4 labels give 25.
     */
    private float percentPerSlice;

    private String title;

    private String[] items;

    /**
     * Last computed label indices; they keep their old values whenever the listener handles the
     * text.
     */
    private int preSlice, afterSlice;

    private DealDataTextListener dealDataTextListener;

    public CusSeekBarSelectionView(Context context) {
        this(context, null);
    }

    public CusSeekBarSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusSeekBarSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_cus_seek_bar_selection_view, this);
        titleView = (TextView) findViewById(R.id.title);
        dataView = (TextView) findViewById(R.id.data);
        seekBar = (DoubleSeekBarView) findViewById(R.id.seekBar);
    }

    private void updateFromSeekBar(DoubleSeekBarView seekBar) {
        updateSelectionText(seekBar.getPreOil(), seekBar.getAftOil());
    }

    private void updateSelectionText(int pre, int end) {
        if (dealDataTextListener != null) {
            // A true return means the listener has written the text, so the default mapping and
            // the index update are skipped.
            if (dealDataTextListener.dealDataText(pre, end, dataView)) return;
        }
        // Truncating division: with 4 labels, pre 30 gives 1 and end 100 gives 4.
        preSlice = (int) (pre / percentPerSlice);
        afterSlice = (int) (end / percentPerSlice);

        // Clamping is needed because a thumb at 100 maps to one past the last index; in the
        // example above, 4 becomes 3, giving "items[1] - items[3]".
        if (preSlice > items.length - 1) preSlice = items.length - 1;
        if (afterSlice > items.length - 1) afterSlice = items.length - 1;

        String string = null;
        // When both thumbs fall in the same slice, only that single label is shown.
        if (preSlice != afterSlice) string = items[preSlice] + " - " + items[afterSlice];
        else string = items[preSlice];

        dataView.setText(string);
    }

    /**
     * Hands both values to the bar's setProgressColors, then rereads the bar's current values to
     * refresh the text.
     */
    public void setPointers(int pointer1, int pointer2) {
        seekBar.setProgressColors(pointer1, pointer2);
        updateFromSeekBar(seekBar);
    }

    @Override
    public void onProgressChanged(DoubleSeekBarView seekBar, int preOil, int aftOil) {
        updateSelectionText(preOil, aftOil);
    }

    public void setTitleAndItems(String title, String... items) {
        this.title = title;
        this.items = items;

        titleView.setText(title);
        // A null or empty list is replaced by one placeholder label, so the division and indexing
        // below always have at least one item; the title field keeps the value as given.
        if (items == null || items.length == 0) {
            this.items = new String[] {"数据异常"};
        }
        // Uses this.items so that the placeholder replacement is counted.
        percentPerSlice = 100f / this.items.length;
        seekBar.setOnSeekBarChangeListener(this);
        updateFromSeekBar(seekBar);
    }

    /**
     * The pointer getters return the bar's raw values, while the slice getters return the cached
     * label indices.
     */
    public int getAfterPointerPercentInt() {
        return seekBar.getAftOil();
    }

    public int getAfterSliceInt() {
        return afterSlice;
    }

    public int getPrePointerPercentInt() {
        return seekBar.getPreOil();
    }

    public int getPreSliceInt() {
        return preSlice;
    }

    public int getSeekBarMode() {
        return seekBar.getMode();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setOnDealDataTextListener(DealDataTextListener listener) {
        this.dealDataTextListener = listener;
    }

    public void setSeekBarMode(int mode) {
        seekBar.setSeekBarMode(mode);
    }

    public interface DealDataTextListener {
        boolean dealDataText(int pre, int end, TextView textView);
    }
}
