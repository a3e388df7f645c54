/*
 * Builds a vertical list of SingleChooseView rows for a multi-choice vote. When type is 2, each
 * option string becomes a checkable row, and a click handler keeps at most maxChoose rows checked.
 * When type is 3, each entry of votedData becomes a result bar in a randomly picked color. Callers
 * store data with setVoteData or setVotedData and then call setType, which rebuilds every child.
 * getVoted later reads the checked rows back by index into options.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valleren.core.log.LogToast;
import com.valleren.util.StringUtil;
import com.valleren.zq.AppResources;
import com.valleren.zq.R;
import com.valleren.zq.model.Vote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MultiChooseView extends LinearLayout {
    private static final String TAG = MultiChooseView.class.getSimpleName();

    private int type;//2多选投票，3多选结果
    private ArrayList<String> options;
    private int maxChoose = 1;
    /**
     * Color resource ids. In result mode each bar gets one of these at random, so two bars can
     * share a color and the colors change on every rebuild.
     */
    private int[] colors = {R.color.public_text_blue1, R.color.orange_f5ab6c, R.color.public_common_special_blue, R.color.detail_address_text_color, R.color.primary_material_light};
    private HashMap<String, Integer> votedData;
    private Context context;

    public MultiChooseView(Context context) {
        this(context, null);
    }

    public MultiChooseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;

        // The type attribute is read only when the first reported index is 0. Otherwise type stays
        // 0 and no rows are built until setType is called.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AppResources.StyleAttrs.vote, defStyle, 0);

        int index = a.getIndex(0);
        if (index == 0) {
            type = a.getInteger(index, 2);
            setType(type);
        }
    }

    /**
     * Removes every child first, so repeated calls never duplicate rows. Vote rows are added in
     * options order, and getVoted relies on that to map child i back to options.get(i).
     */
    private void buildViews() {
        removeAllViews();
        if (type == 2) {
            if (options != null) {
                for (String s : options) {
                    SingleChooseView singleChooseView = new SingleChooseView(context, type);
                    singleChooseView.setTvTitle(s);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After each click, counts the checked rows from top to bottom and
                            // unchecks any checked row past maxChoose. Example: with maxChoose 2
                            // and rows 0, 1 and 3 checked, row 3 is the third one counted and is
                            // unchecked, even when row 0 was the one just clicked.
                            int childCount = getChildCount();
                            int count = 0;
                            for (int i = 0; i < childCount; i++) {
                                SingleChooseView singleChooseView = (SingleChooseView) getChildAt(i);
                                if (singleChooseView.getCb().isChecked()) {
                                    count++;
                                    if (count > maxChoose) {
                                        LogToast.showToast(context, "" + maxChoose + "");
                                        singleChooseView.getCb().setChecked(false);
                                    }
                                }
                            }
                        }
                    };
                    singleChooseView.getCb().setOnClickListener(onClickListener);
                    addView(singleChooseView);
                }
            }
        } else if (type == 3) {
            // Without result data, result mode leaves the view empty.
            if (votedData == null) return;
            Iterator<Map.Entry<String, Integer>> iter = votedData.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                String vote = entry.getKey();
                // Unboxing the map value means a null percent throws a NullPointerException here.
                int percent = entry.getValue();
                SingleChooseView singleChooseView = new SingleChooseView(context, type);
                int colorId = colors[(new Random().nextInt(colors.length))];
                singleChooseView.showVoteBar(vote, colorId, 10, percent);
                addView(singleChooseView);
            }
        }
        invalidate();
    }

    /**
     * Joins the checked options with commas in row order. Example: with options ["A","B","C"] and
     * rows 0 and 2 checked, the result is "A,C". Nothing checked gives an empty string. If more
     * than maxChoose rows are checked, it returns the string built from maxChoose instead of the
     * options.
     */
    public String getVoted() {
        StringBuilder voted = new StringBuilder();
        int childCount = getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            SingleChooseView singleChooseView = (SingleChooseView) getChildAt(i);
            if (singleChooseView.getCb().isChecked()) {
                count++;
                if (count > maxChoose) {
                    return "" + maxChoose + "";
                }
                voted.append(options.get(i) + ",");
            }
        }
        // Each appended option ends with a comma, so the last character is cut off whenever
        // anything was appended.
        String s = voted.toString().trim();
        if (StringUtil.isNotEmpty(s)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Rebuilds at once, so the data setters must run before this for their data to appear.
     */
    public void setType(int type) {
        this.type = type;
        buildViews();
    }

    /**
     * Only stores the values and triggers no rebuild. A null detail keeps the previous options and
     * maxChoose.
     */
    public void setVoteData(Vote.VoteDetail voteDetail) {
        if (voteDetail != null) {
            options = voteDetail.getOptions();
            maxChoose = voteDetail.getMaxChoose();
        }
    }

    /**
     * A null map keeps the previous result data. The raw HashMap is stored as-is, and buildViews
     * reads it as String keys with Integer values.
     */
    public void setVotedData(HashMap votedData) {
        if (votedData != null) {
            this.votedData = votedData;
        }
    }
}
