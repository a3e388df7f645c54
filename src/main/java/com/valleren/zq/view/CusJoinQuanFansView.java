/*
 * Inflates a layout with one fans button. A tap goes to a ClickListener if one exists; otherwise
 * it applies through HomeApplyPresenter.applyAsFans with the hosting activity and the stored
 * VirtualHomeInfo. The view also builds a cancelable progress dialog on demand and routes its
 * cancel to onDialogCancel.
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
public class CusJoinQuanFansView extends LinearLayout {
    private Context context;

    private ProgressDialog2 progressDialog;

    /**
     * Called when the progress dialog is cancelled; a subclass can override it to react.
     */
    public void onDialogCancel() {

    }


    /**
     * Created on the first call and reused afterwards; returns null while no context has been
     * stored. Touches outside the dialog do not dismiss it.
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

    private View rootView;

    private Button fansButton;


    private VirtualHomeInfo info;

    public VirtualHomeInfo getmInfo() {
        return info;
    }

    /**
     * info is read at tap time, so setting it any time before the tap is enough.
     */
    public void setmInfo(VirtualHomeInfo mInfo) {
        this.info = mInfo;
    }

    private ClickListener clickListener;

    public interface ClickListener {
        public void onFansClick();
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Every constructor casts the context to AbsBaseFragmentActivity, so any other context throws
     * ClassCastException.
     */
    public CusJoinQuanFansView(Context context) {
        super(context);
        initViews((AbsBaseFragmentActivity) context);
    }

    public CusJoinQuanFansView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews((AbsBaseFragmentActivity) context);
    }

    public CusJoinQuanFansView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews((AbsBaseFragmentActivity) context);
    }

    public ClickListener getClickListener() {
        return clickListener;
    }

    private void initViews(final AbsBaseFragmentActivity activity) {
        this.context = activity;
        LayoutInflater.from(activity).inflate(R.layout.view_layout_join_quan_fans, this);
        rootView = findViewById(R.id.join_quan_min_root);
        fansButton = (Button) findViewById(R.id.btn_fans);

        fansButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onFansClick();
                } else {
                    // info is whatever setmInfo last stored, possibly null.
                    HomeApplyPresenter.applyAsFans(activity, info);
                }
            }
        });
    }
}
