package com.valleren.core.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

/**
 * 通用设置栏
 */
public class CusSettingBar extends RelativeLayout {
    // 左标题一般为str，右尾部根据需要变换为str或图标，或复选按钮。
    private TextView titleView;
    private TextView tailTextView;
    private ImageView tailImage;
    private CheckBox checkBox;
    private View checkBoxFrame;
    private View frame;
    private View bottomLine;
    private View topLine;
    // 记录可配置项
    private int tailMode;
    private int backgroundMode;
    private String title;
    // 复选按钮状态变化监听器
    private CheckBoxStateListener stateListener;

    public CusSettingBar(Context context) {
        this(context, null);
    }

    public CusSettingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusSettingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AppResources.Styleables.CusSettingBar);
        tailMode = typedArray.getInt(AppResources.Styleables.CusSettingBar_csb_tailMode, 0);
        // The defaults are tail mode 0 and background mode 3, which shows no divider lines. The
        // title stays null when the attribute is absent.
        backgroundMode = typedArray.getInt(AppResources.Styleables.CusSettingBar_csb_backgroundMode, 3);
        title = typedArray.getString(AppResources.Styleables.CusSettingBar_csb_title);
        typedArray.recycle();
        bindViews(context);
    }

    private void bindViews(Context context) {
        LayoutInflater.from(context).inflate(AppResources.Layout.layout_cus_setting_bar, this);
        titleView = (TextView) findViewById(AppResources.Id.section_left_text);
        tailTextView = (TextView) findViewById(AppResources.Id.section_tail_left_area_tail_text);
        tailImage = (ImageView) findViewById(AppResources.Id.section_tail_right_area_img);
        checkBox = (CheckBox) findViewById(AppResources.Id.section_tail_right_area_checkbox);
        checkBoxFrame = findViewById(AppResources.Id.section_tail_right_area_checkbox_frame);
        frame = findViewById(AppResources.Id.frame);
        bottomLine = findViewById(AppResources.Id.bottom_line);
        topLine = findViewById(AppResources.Id.top_line);
        applyConfig();
    }

    /**
     * 应用配置
     */
    protected void applyConfig() {
        // Mode 0 hides both the image and the checkbox, 1 shows the image, and 2 shows the
        // checkbox. Other values leave the inflated layout as it is. The tail text view is never
        // touched here.
        switch (tailMode) {
            case 0:
                tailImage.setVisibility(View.GONE);
                checkBoxFrame.setVisibility(View.GONE);
                break;
            case 1:
                tailImage.setVisibility(View.VISIBLE);
                checkBoxFrame.setVisibility(View.GONE);
                break;
            case 2:
                tailImage.setVisibility(View.GONE);
                checkBoxFrame.setVisibility(View.VISIBLE);
                break;
        }

        setBgMode(backgroundMode);

        if (TextUtils.isEmpty(title)) titleView.setText("");
        else titleView.setText(title);

        // The click is handled on the frame around the checkbox, so the whole right area toggles
        // it.
        checkBoxFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击打开、停用复选框
                setCheckBoxState(!checkBox.isChecked());
                // The listener gets the state after the toggle. setCheckBoxState called from code
                // does not notify it.
                if (stateListener != null) stateListener.onCheckBoxStateChanged(CusSettingBar.this, checkBox, checkBox.isChecked());
            }
        });
    }

    public boolean getCheckBoxState() {
        return checkBox.isChecked();
    }

    public String getTailText() {
        return tailTextView.getText().toString();
    }

    public TextView getTailTextView() {
        return tailTextView;
    }

    public String getTitleText() {
        // This returns the stored title, not the TextView's text. It is null when no title was
        // given.
        return title;
    }

    /**
     * 背景设置
     *
     * @param mode 0、1、6-仅显示底部分割线，2、3-不显示分割线，4-上下分割线都显示，5-仅显示顶部分割线
     */
    public void setBgMode(int mode) {
        // Modes 0, 1 and 6 behave the same way. Values outside 0–6 leave both lines as they were.
        switch (mode) {
            case 0:
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                break;
            case 1:
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                break;
            case 2:
                bottomLine.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                break;
            case 3:
                bottomLine.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                break;
            case 4:
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.VISIBLE);
                break;
            case 5:
                bottomLine.setVisibility(View.GONE);
                topLine.setVisibility(View.VISIBLE);
                break;
            case 6:
                bottomLine.setVisibility(View.VISIBLE);
                topLine.setVisibility(View.GONE);
                break;
        }
    }

    public void setCheckBoxState(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * 设置复选按钮状态监听器
     */
    public void setCheckBoxStateChangeListener(CheckBoxStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setTailText(String tailText) {
        if (TextUtils.isEmpty(tailText)) tailTextView.setText("");
        else tailTextView.setText(tailText);
    }

    public void setTailTextView(TextView tailTextView) {
        // Only the reference is replaced. getTailText and setTailText use the new view afterwards,
        // while the inflated one stays in the layout.
        this.tailTextView = tailTextView;
    }

    public void setTitleText(String titleText) {
        this.title = titleText;
        if (TextUtils.isEmpty(titleText)) titleView.setText("");
        else titleView.setText(titleText);
    }

    /**
     * 复选按钮状态监听
     */
    public interface CheckBoxStateListener {
        void onCheckBoxStateChanged(CusSettingBar protocol, CheckBox checkBox, boolean isChecked);
    }
}
