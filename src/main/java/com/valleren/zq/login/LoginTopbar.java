/*
 * Inflates the login/registration header layout into this LinearLayout and wires its back image
 * and right-hand text. Each click goes to a TopbarClickListener if one has been set. With none
 * set, the back tap finishes the hosting Activity and the right tap calls
 * AccountLoginApi.goLoginDlgList. The listener is read at click time, so it can be set or replaced
 * after construction.
 */
package com.valleren.zq.login;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.R;

/**
 * 登录顶部
 */
public class LoginTopbar extends LinearLayout {

    private ImageView  leftImg;
    private TextView   rightText;
    /**
     * Used for inflation and for the default click actions; both constructors assign it before
     * initView runs, which needs it for getSystemService.
     */
    private Context    context;
    private TopbarClickListener clickListener;
    /**
     * 监听顶部点击
     */
    public interface TopbarClickListener {
        void onLeftClick(View view);

        void onRightClick(View view);
    }

    /**
     * Passing null restores the default click actions, because each handler checks for null.
     */
    public void setmClickListener(TopbarClickListener mClickListener) {
        this.clickListener = mClickListener;
    }

    public LoginTopbar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoginTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cus_view_login_reg_top, this);
        leftImg = (ImageView) findViewById(R.id.iv_back);
        rightText = (TextView) findViewById(R.id.iv_login);
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onLeftClick(v);
                else {
                    // If the view was built with a context that is not an Activity, the back tap
                    // with no listener does nothing.
                    if (context instanceof Activity) ((Activity) context).finish();
                }
            }
        });

        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onRightClick(v);
                } else {
                    AccountLoginApi.goLoginDlgList(context);
                }
            }
        });
    }


    public ImageView getLeftImg() {
        return leftImg;
    }

    public TextView getRightText() {
        return rightText;
    }
}
