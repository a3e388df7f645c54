/*
 * Inflates a layout with a follower button and a fans button. Each tap goes to the matching
 * ClickListener method when a listener exists. Otherwise it goes to
 * HomeApplyPresenter.applyAsFollower or applyAsFans with the hosting activity and the stored
 * VirtualHomeInfo. A progress dialog, created on demand, reports cancellation through
 * onDialogCancel.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.HomeApplyPresenter;

/**
 * 加入魔圈(fa/粉 )
 */
public class CusJoinQuanView extends LinearLayout {
    private Context context;

    private ProgressDialog2 progressDialog;

    /**
     * Called when the progress dialog is cancelled; a subclass can override it to react.
     */
    public void onDialogCancel() {

    }


    /**
     * Built on the first call and reused afterwards, and null while no context is stored. Touches
     * outside the dialog do not dismiss it.
     */
    public ProgressDialog2 getProgressDialog() {
        if (null == progressDialog && context != null) {
            progressDialog = new ProgressDialog2(context, null, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancel();
                }
            });
        }
        return progressDialog;
    }


    private Button followerButton;

    private Button fansButton;


    private VirtualHomeInfo info;

    public VirtualHomeInfo getmInfo() {
        return info;
    }

    /**
     * Both buttons read info at tap time, so it only needs to be set before the first tap.
     */
    public void setmInfo(VirtualHomeInfo mInfo) {
        this.info = mInfo;
    }

    public interface ClickListener {
        public void onFollowerClick();

        public void onFansClick();
    }

    private ClickListener clickListener;


    /**
     * Each constructor casts the context to AbsBaseFragmentActivity, so inflating with any other
     * context throws ClassCastException.
     */
    public CusJoinQuanView(Context context) {
        super(context);
        initViews((AbsBaseFragmentActivity) context);
    }

    public CusJoinQuanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews((AbsBaseFragmentActivity) context);
    }

    public CusJoinQuanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews((AbsBaseFragmentActivity) context);
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    private void initViews(final AbsBaseFragmentActivity activity) {
        this.context = activity;
        LayoutInflater.from(activity).inflate(R.layout.view_layout_join_quan, this);

        followerButton = (Button) findViewById(R.id.btn_follower);
        fansButton = (Button) findViewById(R.id.btn_fans);

        // The listener is checked on every tap rather than captured once, so the fallback applies
        // whenever no listener is present.
        followerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFollowerClick();
                } else {
                    HomeApplyPresenter.applyAsFollower(activity, info);
                }
            }
        });

        // Same choice as the follower button: listener first, otherwise applyAsFans with the
        // stored info, which may be null.
        fansButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFansClick();
                } else {
                    HomeApplyPresenter.applyAsFans(activity, info);
                }
            }
        });

    }


}
