/*
 * Inflates a fixed layout into this RelativeLayout and makes the whole view one tap target that
 * forwards to an optional listener.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.valleren.zq.R;

public class CusBestImSettingEntranceView extends RelativeLayout {


    public CusBestImSettingEntranceView(Context context) {
        super(context);
        initView();
    }

    public CusBestImSettingEntranceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CusBestImSettingEntranceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cus_best_im_setting_entrance, this);

        // The listener sits on the container itself, so taps on child views that do not consume
        // clicks still reach it. With no listener set, a tap does nothing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenSettingBestIm();
                }
            }
        });
    }

    private OnOpenSettingBestImListener listener;

    /**
     * Replaces any earlier listener; passing null turns the forwarding off.
     */
    public void setOnOpenSettingBestImListener(OnOpenSettingBestImListener openListener) {
        listener = openListener;
    }

    public interface OnOpenSettingBestImListener {
        void onOpenSettingBestIm();
    }


}
