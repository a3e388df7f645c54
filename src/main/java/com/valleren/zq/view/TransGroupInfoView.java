package com.valleren.zq.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.plugin.im.GroupMember;
import com.valleren.util.ImageLoader;

import java.util.ArrayList;

/**
 * Shown in the dismiss-group prompt: the entry to transfer the group instead (position 0) and
 * the logos of the members who would be lost.
 */
public class TransGroupInfoView extends LinearLayout {

    public interface TransGroupClickListener {
        void onTransGroupClick(int pos);
    }

    private LinearLayout logosLayout;
    private TransGroupClickListener listener;

    public TransGroupInfoView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setOrientation(VERTICAL);
        setPadding(pad, pad, pad, pad);

        TextView transView = new TextView(context);
        transView.setText("转让群给好友");
        transView.setTextColor(Color.parseColor("#007AFF"));
        transView.setTextSize(15);
        transView.setPadding(0, 0, 0, pad);
        transView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTransGroupClick(0);
                }
            }
        });
        addView(transView);

        HorizontalScrollView scrollView = new HorizontalScrollView(context);
        logosLayout = new LinearLayout(context);
        logosLayout.setOrientation(HORIZONTAL);
        scrollView.addView(logosLayout);
        addView(scrollView);
    }

    public void setLogos(ArrayList<GroupMember> members) {
        logosLayout.removeAllViews();
        if (members == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (36 * density);
        int margin = (int) (6 * density);
        for (GroupMember member : members) {
            ImageView logo = new ImageView(getContext());
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(size, size);
            lp.rightMargin = margin;
            logosLayout.addView(logo, lp);
            ImageLoader.getInstance().display(getContext(), logo, member.getLogo());
        }
    }

    public void setOnViewClickListener(TransGroupClickListener listener) {
        this.listener = listener;
    }
}
