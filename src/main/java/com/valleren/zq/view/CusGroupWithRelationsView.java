/*
 * Builds a group row entirely in code: a header with the logo and name, and beneath it a vertical
 * list of related group names, indented to line up with the name. A tap flips the `extended` flag
 * and shows or hides that list. `setNoClickAndAlwaysExtend(true)` pins the list open and makes the
 * row unclickable. `setGroup` rebuilds the list on every call and reapplies the current `extended`
 * value, so the fold state belongs to the view and carries over when the row is bound to another
 * group.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.plugin.im.ChatGroup;
import com.valleren.util.ImageLoader;

import java.util.ArrayList;

/**
 * A group row (logo and name) with the groups it is related to listed beneath. A tap folds or
 * unfolds that list, unless the row is set to ignore taps and stay unfolded.
 */
public class CusGroupWithRelationsView extends LinearLayout {

    private ImageView logoView;
    private TextView nameView;
    private LinearLayout relationsLayout;
    private boolean noClickAndAlwaysExtend = false;
    /**
     * Fold state read by both the click handler and `setGroup`; it starts folded and is not reset
     * when a new group is bound.
     */
    private boolean extended = false;

    public CusGroupWithRelationsView(Context context) {
        super(context);
        init(context);
    }

    public CusGroupWithRelationsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);
        setOrientation(VERTICAL);
        setPadding(pad, pad, pad, pad);

        LinearLayout head = new LinearLayout(context);
        head.setOrientation(HORIZONTAL);
        head.setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) (40 * density);
        logoView = new ImageView(context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head.addView(logoView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setTextSize(16);
        nameView.setTextColor(Color.parseColor("#222222"));
        nameView.setPadding(pad, 0, 0, 0);
        head.addView(nameView);
        addView(head);

        relationsLayout = new LinearLayout(context);
        relationsLayout.setOrientation(VERTICAL);
        // A left inset of logo width plus name padding puts relation names under the group name;
        // at density 2 that is 80 + 20 = 100 px.
        relationsLayout.setPadding(size + pad, pad / 2, 0, 0);
        relationsLayout.setVisibility(GONE);
        addView(relationsLayout);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is also made unclickable when pinned, so this flag is a second guard in
                // case `performClick` is called directly.
                if (!noClickAndAlwaysExtend) {
                    extended = !extended;
                    relationsLayout.setVisibility(extended ? VISIBLE : GONE);
                }
            }
        });
    }

    public void setNoClickAndAlwaysExtend(boolean value) {
        this.noClickAndAlwaysExtend = value;
        setClickable(!value);
        // Passing false makes taps work again but leaves the list open; the next tap folds it.
        if (value) {
            extended = true;
            relationsLayout.setVisibility(VISIBLE);
        }
    }

    public void setGroup(ChatGroup group) {
        ImageLoader.getInstance().display(getContext(), logoView, group.getLogo());
        nameView.setText(group.getName());
        // Clearing first keeps a rebind from appending to the previous group's relations.
        relationsLayout.removeAllViews();
        ArrayList<ChatGroup> relations = group.getAllRelationsGroupList();
        // With a null list the relations area stays empty, and unfolding it shows nothing.
        if (relations != null) {
            for (ChatGroup relation : relations) {
                TextView relationView = new TextView(getContext());
                relationView.setText(relation.getName());
                relationView.setTextColor(Color.parseColor("#777777"));
                relationView.setTextSize(14);
                relationsLayout.addView(relationView);
            }
        }
        // Reapplies the stored fold state rather than resetting it.
        relationsLayout.setVisibility(extended ? VISIBLE : GONE);
    }
}
