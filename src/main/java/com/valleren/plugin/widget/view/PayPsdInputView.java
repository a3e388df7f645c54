package com.valleren.plugin.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of a six-digit payment password drawn as six boxes with a dot per typed digit. When the
 * sixth digit is typed the entry is compared with the compare password: an empty compare password
 * means this is the first of two entries.
 */
public class PayPsdInputView extends EditText {

    private static final int PASSWORD_LENGTH = 6;

    /** Told about a finished entry; override the cases of interest. */
    public abstract static class PasswordListener {
        public void onInputFinished(String password) {
        }

        /** The entry was finished while there was no compare password yet. */
        public void onFirstInput(String password) {
        }

        public void onMatch(String password) {
        }

        public void onMismatch() {
        }
    }

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String mComparePassword = "";
    private PasswordListener listener;

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.LTGRAY);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(Color.BLACK);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Sets the password the next finished entry is compared with, and who is told the result. */
    public void setComparePassword(String comparePassword, PasswordListener listener) {
        this.mComparePassword = comparePassword == null ? "" : comparePassword;
        this.listener = listener;
    }

    public void setmComparePassword(String comparePassword) {
        this.mComparePassword = comparePassword == null ? "" : comparePassword;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
        if (text.length() != PASSWORD_LENGTH || listener == null) {
            return;
        }
        String password = text.toString();
        listener.onInputFinished(password);
        if (mComparePassword.length() == 0) {
            listener.onFirstInput(password);
        } else if (mComparePassword.equals(password)) {
            listener.onMatch(password);
        } else {
            listener.onMismatch();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = borderPaint.getStrokeWidth() / 2;
        float width = getWidth() - 2 * half;
        float height = getHeight() - 2 * half;
        rect.set(half, half, half + width, half + height);
        canvas.drawRoundRect(rect, height / 10, height / 10, borderPaint);
        float cell = width / PASSWORD_LENGTH;
        for (int i = 1; i < PASSWORD_LENGTH; i++) {
            canvas.drawLine(half + cell * i, half, half + cell * i, half + height, borderPaint);
        }
        int typed = getText() == null ? 0 : getText().length();
        float radius = Math.min(cell, height) / 8;
        for (int i = 0; i < typed; i++) {
            canvas.drawCircle(half + cell * i + cell / 2, half + height / 2, radius, dotPaint);
        }
    }
}
