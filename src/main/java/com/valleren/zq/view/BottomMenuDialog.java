/*
 * Wraps a caller-supplied view in a dialog that spans the screen width, closes on a touch outside
 * it, and reports dismissal to an optional listener. All setup happens in the constructor, and the
 * two-argument form passes a null listener.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valleren.zq.R;

public class BottomMenuDialog extends Dialog {
    public BottomMenuDialog(Context context, View contentView) {
        this(context, contentView, null);
    }

    public BottomMenuDialog(Context context, View contentView, DialogInterface.OnDismissListener dismissListener) {
        super(context, R.style.transparentFrameWindowNoTitleStyle);

        this.setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        this.setOnDismissListener(dismissListener);
        this.setCanceledOnTouchOutside(true);

        Window window = getWindow();
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // Offsets the window by the display height in pixels, e.g. 1920 on a 1080x1920 display, to
        // push it low on screen.
        lp.y = d.getHeight(); // 新位置Y坐标
        onWindowAttributesChanged(lp);
        // The width is set after onWindowAttributesChanged, so it takes effect only through the
        // setAttributes call below.
        lp.width = d.getWidth(); // 宽度
        window.setAttributes(lp);
    }
}
