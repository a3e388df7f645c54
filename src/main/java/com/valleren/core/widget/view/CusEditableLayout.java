/*
 * Title label above an EditText, where a delete in an already empty field hides the title and
 * notifies an optional listener. The text watcher and key listener share two flags:
 * beforeTextChanged clears textIdle, and afterTextChanged records whether the text is empty. The
 * key listener consumes delete only when the text is empty, textIdle is set and the title shows;
 * it sets textIdle again on every key event. So the delete that empties the field leaves the
 * title, and only a further delete hides it.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.AppResources.Id;
import com.valleren.core.AppResources.Layout;
import com.valleren.util.DensityUtil;

public class CusEditableLayout extends LinearLayout {
	private EditText editText;
	private TextView titleView;
	private OnTitleHideListener titleHideListener;
	private Context context;
	private boolean textEmpty = true;
	/**
	 * Cleared by each text change and set again by the next key event. This lets the key listener
	 * tell the delete that just emptied the field from one on a field that was already empty.
	 */
	private boolean textIdle = true;

	public CusEditableLayout(Context context) {
		super(context);
		init(context);
	}

	public CusEditableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CusEditableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(Layout.layout_cus_editable, this);
		titleView = (TextView) findViewById(Id.title);
		editText = (EditText) findViewById(Id.edittext);
		editText.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_DEL && textEmpty
						&& textIdle
						&& titleView.getVisibility() == View.VISIBLE) {
					// Returning true consumes the key so the EditText does not process it.
					hideTitle();
					textIdle = true;
					return true;
				} else {
					textIdle = true;
					return false;
				}
			}

		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				textIdle = false;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					textEmpty = true;
				} else {
					textEmpty = false;
				}
			}
		});
	}

	public void hideTitle() {
		// Clears the text as well as hiding it, so setTitle must be called to show a title again.
		titleView.setText("");
		titleView.setVisibility(View.GONE);
		if (titleHideListener != null) {
			titleHideListener.onHide();
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
		// Setting a title also gives the field a minimum height of 22 dp, converted to pixels.
		editText.setMinHeight(DensityUtil.dipToPx(context, 22.0F));
	}

	public EditText getEditText() {
		return editText;
	}

	public interface OnTitleHideListener {
		void onHide();
	}

	public void setOnTitleHideListener(OnTitleHideListener titleHideListener) {
		this.titleHideListener = titleHideListener;
	}
}
