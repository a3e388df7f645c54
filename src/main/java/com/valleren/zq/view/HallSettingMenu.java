/*
 * Wraps a lazily created `PopupWindow` that drops below an anchor view. The content is built once,
 * on the first `show`, from the `Hall` fields at that moment; later calls reuse the same view, so
 * later changes to the hall do not appear. The usual order is `show`/`dismiss` any number of
 * times, then `release()` last. `release()` drops the popup and the activity, and `buildContent`
 * needs the activity, so `show` must not be called after it.
 */
package com.valleren.zq.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valleren.util.ImageLoader;
import com.valleren.zq.model.Hall;

/**
 * The panel that drops from the top bar of a hall chat: the hall's icon, name, description and
 * counts.
 */
public class HallSettingMenu {

    private Activity activity;
    private Hall hall;
    private PopupWindow popupWindow;

    public HallSettingMenu(Activity activity, Hall hall) {
        this.activity = activity;
        this.hall = hall;
    }

    private View buildContent() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.setBackgroundColor(Color.WHITE);

        LinearLayout head = new LinearLayout(activity);
        head.setOrientation(LinearLayout.HORIZONTAL);
        int size = (int) (48 * density);
        ImageView icon = new ImageView(activity);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        head.addView(icon, new LinearLayout.LayoutParams(size, size));
        // The icon is loaded asynchronously, so the header can appear before the image.
        ImageLoader.getInstance().display(activity, icon, hall.getRoomIcon());
        TextView name = new TextView(activity);
        name.setText(hall.getName());
        name.setTextSize(17);
        name.setTextColor(Color.parseColor("#222222"));
        name.setPadding(pad, 0, 0, 0);
        head.addView(name);
        layout.addView(head);

        // The description row is added only for non-empty text, so no blank gap appears.
        if (!TextUtils.isEmpty(hall.getDes())) {
            TextView des = new TextView(activity);
            des.setText(hall.getDes());
            des.setTextColor(Color.parseColor("#777777"));
            des.setPadding(0, pad, 0, 0);
            layout.addView(des);
        }
        TextView counts = new TextView(activity);
        // One line of member, message and view counts with Chinese labels; the values are
        // concatenated as they come from `Hall`.
        counts.setText("成员 " + hall.getMemberCount() + "  消息 " + hall.getImCount() + "  浏览 " + hall.getSeeCount());
        counts.setTextColor(Color.parseColor("#999999"));
        counts.setPadding(0, pad, 0, 0);
        layout.addView(counts);
        return layout;
    }

    public void show(View anchor) {
        if (popupWindow == null) {
            // Focusable popup at full width and content height; being focusable lets it take the
            // back key.
            popupWindow = new PopupWindow(buildContent(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Giving the popup a background drawable, even a transparent one, is what lets outside
            // touches and back dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(true);
        }
        // Prevents showing again while it is already open.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * The popup is nulled after dismissal so a later `show` would have to rebuild it, which needs
     * `activity`.
     */
    public void release() {
        dismiss();
        popupWindow = null;
        activity = null;
    }
}
