package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform NumberPicker with a number format (two digits, a suffix), a value listener that is
 * handed this class, and a report of where the selected row lies after each layout.
 */
public class NumberPicker extends android.widget.NumberPicker {
	private boolean twoDigits;
	private String suffix = "";
	private OnPickerLayoutChangeListener layoutChangeListener;
	private OnValueChangeListener valueChangeListener;

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface OnPickerLayoutChangeListener {
		/** top and bottom of the selected row, in this view's coordinates. */
		void onPickerLayoutChange(int top, int bottom);
	}

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		valueChangeListener = listener;
		if (listener == null) {
			super.setOnValueChangedListener(null);
			return;
		}
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/** Sets the value; with notifyChange the value listener is told, even when the value stays the same. */
	public void setValueInternal(int current, boolean notifyChange) {
		int old = getValue();
		setValue(current);
		if (notifyChange && valueChangeListener != null) {
			valueChangeListener.onValueChange(this, old, getValue());
		}
	}

	/** true shows values below 10 with a leading zero. */
	public void setDataFormat(boolean twoDigits) {
		this.twoDigits = twoDigits;
		applyFormatter();
	}

	/** Text shown after each value. */
	public void setSuffixStr(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		applyFormatter();
	}

	public void setOnPickerLayoutChangeListener(OnPickerLayoutChangeListener listener) {
		this.layoutChangeListener = listener;
	}

	private void applyFormatter() {
		setFormatter(new Formatter() {
			@Override
			public String format(int value) {
				String text = twoDigits ? String.format("%02d", value) : String.valueOf(value);
				return text + suffix;
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed && layoutChangeListener != null) {
			// Three rows are shown; the selected one is the middle row.
			int height = bottom - top;
			layoutChangeListener.onPickerLayoutChange(height / 3, height * 2 / 3);
		}
	}
}
