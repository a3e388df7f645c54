/*
 * Builds a titleless dialog in code as a centred column: a hidden icon slot, an optional title and
 * the message. The icon appears only after `setIcon`, which can be called before or after showing.
 * Tapping the content or outside it dismisses the dialog.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tip with an optional icon, a title and a message. A tap anywhere closes it.
 */
public class IconTipDialog extends Dialog {

    private ImageView iconView;

    public IconTipDialog(Context context, String title, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);

        iconView = new ImageView(context);
        // Keeping the slot GONE collapses it entirely until `setIcon` fills it.
        iconView.setVisibility(View.GONE);
        layout.addView(iconView);

        // A null or empty title adds no view, so the message moves up to sit under the icon.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(17);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);
        }
        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        layout.addView(messageView);

        // The listener is on the whole content layout, so a tap on any part closes the dialog.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(View.VISIBLE);
    }
}
