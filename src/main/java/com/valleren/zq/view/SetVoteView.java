/*
 * Builds a vertical list of vote option inputs: a first option, added options, and a last add row
 * that inserts a new option above itself when tapped. Only the newest added option keeps its
 * delete icon, and the add row hides once there are five options. getVoteOptions joins every row's
 * text with commas.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.valleren.util.OptionLabels;
import com.valleren.core.log.LogToast;
import com.valleren.zq.R;

public class SetVoteView extends LinearLayout {
    private Context context;
    private SingleChooseView addOptionView;
    private SingleChooseView firstOption;

    public SetVoteView(Context context) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    public SetVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    public SetVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        initViews();
    }

    private void initViews() {
        firstOption = new SingleChooseView(context, 1);
        firstOption.setEtHint("");
        addView(firstOption);
        // The add row stays the last child, since new options are inserted just before it; the
        // whole row, not only its icon, takes the tap.
        addOptionView = new SingleChooseView(context, 1);
        addOptionView.setEtHint("");
        addView(addOptionView);
        addOptionView.getAddIv().setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add_green_circle));
        addOptionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addOption();
            }
        });
    }

    private void addOption() {
        if (getChildCount() < 7) {
            final SingleChooseView option = new SingleChooseView(context, 1);
            // The label comes from the child count before insertion, so the first added option
            // gets labelOf(2) and the next labelOf(3).
            option.setEtHint("" + OptionLabels.labelOf(getChildCount()));
            option.getAddIv().setImageDrawable(context.getResources().getDrawable(R.drawable.del_red));
            option.getAddIv().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // After removal, the child just above the add row gets its icon shown again,
                    // which restores the delete icon on the option that is now newest. When only
                    // the first option remains, that child is the first option itself.
                    removeView(option);
                    addOptionView.setVisibility(View.VISIBLE);
                    ((SingleChooseView) SetVoteView.this.getChildAt(getChildCount() - 2)).getAddIv().setVisibility(View.VISIBLE);
                    invalidate();
                }
            });
            addView(option, getChildCount() - 1);
            // Hides the delete icon on every added option except the newest. For example, with
            // first, A, B and the add row (4 children), the loop runs only for i = 1 and hides A's
            // icon while B keeps its own.
            if (getChildCount() > 2) {
                for (int i = 1; i < getChildCount() - 2; i++) {
                    ((SingleChooseView) getChildAt(i)).getAddIv().setVisibility(View.INVISIBLE);
                }
            }
            invalidate();
            // Four added options plus the first and the add row make 6 children, so the add row
            // hides and no more can be added through it.
            if (getChildCount() == 6) {
                addOptionView.setVisibility(View.GONE);
            }
        } else {
            LogToast.showToast(context, "");
        }
    }

    /**
     * Counts every child, the add row included, even while it is hidden.
     */
    public int getSelelctCount() {
        return getChildCount();
    }

    /**
     * Joins the text of all children, the add row's included, in order with commas and keeps blank
     * entries. For example, "A", "B" and a blank add row give "A,B,". Only the whole string is
     * trimmed, not each entry.
     */
    public String getVoteOptions() {
        int count = getChildCount();
        StringBuilder sb = new StringBuilder();
        boolean empty = true;
        for (int i = 0; i < count; i++) {
            String content = ((SingleChooseView) getChildAt(i)).getEtContent();
            empty = empty && content.trim().isEmpty();
            if (i == count - 1) {
                sb.append(content);
            } else {
                sb.append(content + ",");
            }
        }
        // options all empty are no options: "" is refused by the caller's empty check
        return empty ? "" : sb.toString().trim();
    }


}
