/*
 * Inflates a layout holding a title, a hint image, a grid and a go button without a parent, keeps
 * references to those four children, and exposes two listener references through getters and
 * setters. Both constructors store the context before calling init, because initView needs it to
 * obtain the LayoutInflater.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.zq.R;
import com.valleren.core.model.Interest;

import java.util.ArrayList;

/**
 * 兴趣选择的界面
 * <p/>
 */
public class InterestView extends View {

    private Context context;

    private ArrayList<Interest> interests = new ArrayList<Interest>();

    private View contentView;

    private TextView titleView;
    private ImageView hintImage;
    private NoScrollGridView gridView;
    private TextView goView;

    private OnGOClickListener onGOClickListener;
    private OnSelectClickListener onSelectClickListener;

    public InterestView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public InterestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the inflated tree is returned as its own root rather than attached to
        // any view, and contentView holds that root.
        contentView = inflater.inflate(R.layout.view_interest_gridview, null);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        hintImage = (ImageView) contentView.findViewById(R.id.iv_hite);
        gridView = (NoScrollGridView) contentView.findViewById(R.id.baseGridView);
        goView = (TextView) contentView.findViewById(R.id.tv_go);
    }

    public OnGOClickListener getOnGOClickListener() {
        return onGOClickListener;
    }

    public OnSelectClickListener getOnSecectClickListener() {
        return onSelectClickListener;
    }

    public void setOnGOClickListener(OnGOClickListener onGOClickListener) {
        this.onGOClickListener = onGOClickListener;
    }

    public void setOnSecectClickListener(OnSelectClickListener onSelectClickListener) {
        this.onSelectClickListener = onSelectClickListener;
    }

    /**
     * Declares no methods; here it serves only as the type stored by setOnGOClickListener.
     */
    public interface OnGOClickListener {
    }

    /**
     * Declares no methods; here it is only the type stored by setOnSecectClickListener.
     */
    public interface OnSelectClickListener {
    }
}
