/*
 * A settings row built from one inflated layout: a left icon, center and right text, a
 * second-right icon, a right slot holding either an arrow image or a checkbox, a bottom text and a
 * divider. Each config setter shows or hides its part from a small integer. The two-argument
 * constructor reads those integers from XML attributes, so a layout can choose the parts. The
 * getters hand out the inner views for direct changes; the view setters only replace the stored
 * reference, so later calls act on the new view, not on the one in this layout.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.AppResources;
import com.valleren.zq.R;

/**
 * 自定义的布局 选项
 */
public class SetItemView extends LinearLayout {
    private LinearLayout rl_funitem_main;
    private ImageView iv_funitem_left;
    private TextView tv_funitem_center,tv_funitem_right,tv_funitem_bottom;
    private ImageView iv_funitem_sencondright,iv_funitem_right;
    private FrameLayout fl_funitem_right;
    private CheckBox cb_funitem_right;
    private View view_line;
    private Context context;
    private OnMainClickListener mainClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Applies no configs, so every part keeps the visibility given in the inflated layout.
     */
    public SetItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        // Attributes are read by position in the FunItemView array: index 1 drives the left icon,
        // 3 the right slot, 4 the second-right icon and 0 the bottom text. Each defaults to 0 when
        // unset, and 0 hides that part.
        TypedArray a = context.obtainStyledAttributes(attrs,
                AppResources.StyleAttrs.FunItemView);
        int left_config = a.getInteger(1, 0);
        int right_config = a.getInteger(3, 0);
        int sencondright_config = a.getInteger(4, 0);
        int bottom_config = a.getInteger(0, 0);
        a.getInteger(2, 0);
        setLeftConfig(left_config);
        setRightConfig(right_config);
        setSencondRightConfig(sencondright_config);
        setBottomConfig(bottom_config);
        // The divider always starts hidden in this constructor; setLineConfig(true) shows it.
        setLineConfig(false);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_calendar_set, this);

        rl_funitem_main = (LinearLayout) findViewById(R.id.rl_funitem_main);
        iv_funitem_left = (ImageView) findViewById(R.id.iv_funitem_left);
        tv_funitem_center = (TextView) findViewById(R.id.tv_funitem_center);
        tv_funitem_right = (TextView) findViewById(R.id.tv_funitem_right);
        iv_funitem_sencondright = (ImageView) findViewById(R.id.iv_funitem_sencondright);
        fl_funitem_right = (FrameLayout) findViewById(R.id.fl_funitem_right);
        iv_funitem_right = (ImageView) findViewById(R.id.iv_funitem_right);
        cb_funitem_right = (CheckBox) findViewById(R.id.cb_funitem_right);
        tv_funitem_bottom = (TextView) findViewById(R.id.tv_funitem_bottom);
        view_line = findViewById(R.id.view_line);
    }

    public CheckBox getCb_funitem_right() {
        return cb_funitem_right;
    }

    public FrameLayout getFl_funitem_right() {
        return fl_funitem_right;
    }

    public ImageView getIv_funitem_left() {
        return iv_funitem_left;
    }

    public ImageView getIv_funitem_right() {
        return iv_funitem_right;
    }

    public ImageView getIv_funitem_sencondright() {
        return iv_funitem_sencondright;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return checkedChangeListener;
    }

    public OnMainClickListener getOnMainClickListner() {
        return mainClickListener;
    }

    public LinearLayout getRl_funitem_main() {
        return rl_funitem_main;
    }

    public TextView getTv_funitem_bottom() {
        return tv_funitem_bottom;
    }

    public TextView getTv_funitem_center() {
        return tv_funitem_center;
    }

    public TextView getTv_funitem_right() {
        return tv_funitem_right;
    }

    /**
     * Only 1 shows the bottom text; any other value hides it. setBottomText does not change
     * visibility, so it needs this call too.
     */
    public void setBottomConfig(int bottom_config) {
        if (bottom_config == 1) {
            tv_funitem_bottom.setVisibility(View.VISIBLE);
        } else {
            tv_funitem_bottom.setVisibility(View.GONE);
        }
    }

    public void setBottomText(String text) {
        tv_funitem_bottom.setText(text);
    }

    public void setCb_funitem_right(CheckBox cb_funitem_right) {
        this.cb_funitem_right = cb_funitem_right;
    }

    /**
     * Unlike setBottomText, this also makes the text visible.
     */
    public void setCenterText(String text) {
        tv_funitem_center.setVisibility(View.VISIBLE);
        tv_funitem_center.setText(text);
    }

    public void setFl_funitem_right(FrameLayout fl_funitem_right) {
        this.fl_funitem_right = fl_funitem_right;
    }

    public void setIv_funitem_left(ImageView iv_funitem_left) {
        this.iv_funitem_left = iv_funitem_left;
    }

    public void setIv_funitem_right(ImageView iv_funitem_right) {
        this.iv_funitem_right = iv_funitem_right;
    }

    public void setIv_funitem_sencondright(ImageView iv_funitem_sencondright) {
        this.iv_funitem_sencondright = iv_funitem_sencondright;
    }

    /**
     * Only 1 shows the left icon; any other value, including the attribute default 0, hides it.
     */
    public void setLeftConfig(int left_config) {
        if (left_config == 1) {
            iv_funitem_left.setVisibility(View.VISIBLE);
        } else {
            iv_funitem_left.setVisibility(View.GONE);
        }
    }

    public void setLineConfig(boolean line_config) {

        if (line_config) {
            view_line.setVisibility(View.VISIBLE);
        } else {
            view_line.setVisibility(View.GONE);
        }

    }

    /**
     * Picks the background for the row's place in a group: 1 first, 2 middle, 3 last, and anything
     * else a single standalone row.
     */
    public void setMainBackground(int main_config) {
        if (main_config == 1) {
            rl_funitem_main
                    .setBackgroundResource(R.drawable.ic_preference_first);
        } else if (main_config == 2) {
            rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_middle);
        } else if (main_config == 3) {
            rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_last);
        } else {
            rl_funitem_main.setBackgroundResource(R.drawable.ic_preference_one);
        }
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public void setOnMainClickListner(OnMainClickListener mainClickListener) {
        this.mainClickListener = mainClickListener;
    }

    /**
     * 2 shows the slot with the image and hides the checkbox, and 1 shows it with the checkbox and
     * hides the image. Any other value hides the whole slot but leaves the two children's own
     * visibility unchanged. For example, 2, then 0, then 1 ends with only the checkbox visible.
     */
    public void setRightConfig(int right_config) {
        if (right_config == 2) {
            fl_funitem_right.setVisibility(View.VISIBLE);
            iv_funitem_right.setVisibility(View.VISIBLE);
            cb_funitem_right.setVisibility(View.GONE);
        } else if (right_config == 1) {
            fl_funitem_right.setVisibility(View.VISIBLE);
            cb_funitem_right.setVisibility(View.VISIBLE);
            iv_funitem_right.setVisibility(View.GONE);
        } else {
            fl_funitem_right.setVisibility(View.GONE);
        }
    }

    public void setRightText(String text) {
        tv_funitem_right.setVisibility(View.VISIBLE);
        tv_funitem_right.setText(text);
    }

    public void setRl_funitem_main(LinearLayout rl_funitem_main) {
        this.rl_funitem_main = rl_funitem_main;
    }

    public void setSencondRightConfig(int sencondright_config) {
        if (sencondright_config == 1) {
            iv_funitem_sencondright.setVisibility(View.VISIBLE);
        } else {
            iv_funitem_sencondright.setVisibility(View.GONE);
        }
    }

    public void setTv_funitem_bottom(TextView tv_funitem_bottom) {
        this.tv_funitem_bottom = tv_funitem_bottom;
    }

    public void setTv_funitem_center(TextView tv_funitem_center) {
        this.tv_funitem_center = tv_funitem_center;
    }

    public void setTv_funitem_right(TextView tv_funitem_right) {
        this.tv_funitem_right = tv_funitem_right;
    }

    private interface OnMainClickListener {
    }
}
