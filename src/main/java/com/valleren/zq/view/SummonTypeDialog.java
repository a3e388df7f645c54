/*
 * Bottom sheet that asks which kind of summon to create and reports the choice as an integer type.
 * The layout is set in onCreate, so the views exist only after the dialog is first shown. Callers
 * open it through showAtBottom, which sizes and anchors the window before showing. Live maps to 2,
 * audio to 3 and normal to 1. Each choice, like cancel, closes the dialog.
 */
package com.valleren.zq.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valleren.zq.R;

public class SummonTypeDialog extends Dialog {

    /**
     * Optional. With a null listener each choice still closes the dialog.
     */
    private OnTypeSelectedListener listener;

    public SummonTypeDialog(Context context, OnTypeSelectedListener listener) {
        super(context, R.style.DialogMenu_STYLE);

        this.listener = listener;
    }

    private void initContent() {
        this.setContentView(R.layout.layout_select_summon_type_to_create_bottom_menu);

        bindClicks();
    }

    private void bindClicks() {
        // Cancel only closes the dialog, and the listener is not told.
        View cancelFrame = findViewById(R.id.cancel_frame);
        cancelFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SummonTypeDialog.this.dismiss();
            }
        });

        View liveSummonFrame = findViewById(R.id.summon_live_frame);
        View audioSummonFrame = findViewById(R.id.summon_audio_frame);
        View otherSummonFrame = findViewById(R.id.summon_normal_frame);

        liveSummonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (SummonTypeDialog.this.listener != null) {
                    SummonTypeDialog.this.listener.onTypeSelected(2);
                }
                SummonTypeDialog.this.dismiss();
            }
        });

        audioSummonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SummonTypeDialog.this.listener != null) {
                    SummonTypeDialog.this.listener.onTypeSelected(3);
                }
                SummonTypeDialog.this.dismiss();
            }
        });

        otherSummonFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SummonTypeDialog.this.listener != null) {
                    SummonTypeDialog.this.listener.onTypeSelected(1);
                }
                SummonTypeDialog.this.dismiss();
            }
        });
    }

    /**
     * Applies the animation, the screen width and bottom gravity, and enables cancel on an outside
     * touch, all before show. lp.width first holds the pixel width, e.g. 1080, until setLayout
     * replaces it.
     */
    @SuppressWarnings("deprecation")
    public void showAtBottom() {
        Window window = this.getWindow();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 获取屏幕宽度
        int height = dm.heightPixels; // 获取屏幕高度

        window.setWindowAnimations(R.style.share_menu_animstyle); // 添加动画

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = -1; // 新位置X坐标
        lp.y = -1; // 新位置Y坐标
        lp.width = width; // 宽度
        window.setAttributes(lp);
        // Bottom gravity anchors the window to the lower screen edge whatever the screen height.
        window.setGravity(Gravity.BOTTOM);
        onWindowAttributesChanged(lp);
        this.setCanceledOnTouchOutside(true);// 在dialog外触屏有效

        // Applied after the attributes, so the MATCH_PARENT width overrides lp.width and height
        // wraps the content.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The first show triggers onCreate, which sets the content and binds the clicks.
        this.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 这是隐藏dialog的标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must follow the feature request, because setContentView fixes the window features.
        initContent();
    }

    public interface OnTypeSelectedListener {
        /**
         * type is 1 for normal, 2 for live and 3 for audio.
         */
        void onTypeSelected(int type);
    }
}
