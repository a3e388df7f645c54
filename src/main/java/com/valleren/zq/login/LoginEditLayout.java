/*
 * Builds one horizontal input row in code: an optional icon, a single-line text field that takes
 * all remaining width, and an optional text or image button on the right. The icon and the right
 * view start hidden. They take space only after setIcon, setRightText or setRightImg makes them
 * visible. Callers reach the field and the button through the getters to read text or attach
 * listeners.
 */
package com.valleren.zq.login;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 登录/注册页的一行输入：左侧图标，中间输入框，右侧文字按钮（如“获取验证码”）
 */
public class LoginEditLayout extends LinearLayout {

    /**
     * Hidden (GONE) until setIcon assigns an image, so by default it takes no width in the row.
     */
    private ImageView iconView;
    private EditText editText;
    private TextView rightText;

    public LoginEditLayout(Context context) {
        this(context, null);
    }

    public LoginEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Converts 10dp to pixels for the current screen. At density 3.0 this gives 30px, and the
        // right view later uses half of it (15px) for its top and bottom padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        iconView = new ImageView(context);
        iconView.setVisibility(GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(context);
        editText.setSingleLine(true);
        // Clearing the background drops the default EditText background, so only the padding
        // surrounds the text.
        editText.setBackground(null);
        editText.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 makes the field fill whatever width the icon and the right view
        // leave free.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        rightText = new TextView(context);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(padding, padding / 2, padding, padding / 2);
        rightText.setVisibility(GONE);
        addView(rightText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getRightText() {
        return rightText;
    }

    /**
     * 清空并恢复可输入
     */
    public void initInput() {
        // Clears the text and restores the enabled state and both focus flags, which undoes
        // disableEditing so the row can take input again.
        editText.setText("");
        editText.setEnabled(true);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
    }

    /**
     * Leaves the current text in place. Only initInput turns editing back on.
     */
    public void disableEditing() {
        editText.setEnabled(false);
        editText.setFocusable(false);
    }

    public void setEditTextHint(String hint) {
        editText.setHint(hint);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
        iconView.setVisibility(VISIBLE);
    }

    public void setPasswordInput() {
        // Sets both the input type and the transformation, so the keyboard and the shown text both
        // behave as a password field.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setRightImg(int resId) {
        // The image becomes the background of the right text view, so any text set later is drawn
        // on top of it.
        rightText.setBackgroundResource(resId);
        rightText.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(View.VISIBLE);
    }
}
