/*
 * Provides an on-screen numeric keypad, a 12-key grid that edits a decimal string and reports the
 * whole string to a KeyInputListener after each change. The constructor inflates the layout, fills
 * valueList with the key labels and hands them to a KeyboardAdapter. onItemClick maps each grid
 * position to an append, decimal-point or delete action. When an EditText is attached, its trimmed
 * text is read before each key, so edits made elsewhere carry over. show and hide slide the view
 * in and out.
 */
package com.valleren.plugin.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.widget.citylist.KeyboardAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VirtualKeyboardView extends RelativeLayout implements AdapterView.OnItemClickListener {

	private Animation inAnim;

	private Animation outAnim;

	private EditText inputView;

	private KeyInputListener listener;

	/**
	 * Working copy of the number; replaced by the input view's text on every key press when one is
	 * set.
	 */
	private String inputText = "";

	Context context;

	/**
	 * Each map holds one key label under "name"; the list index equals the grid position.
	 */
	private ArrayList<Map<String, String>> valueList;

	private RelativeLayout layoutBack;

	private GridView gridView;

	public VirtualKeyboardView(Context context) {
		this(context, null);
	}

	public VirtualKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating with this view as root attaches the layout to it, so v is this view itself.
		View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppResources.LayoutIds.layout_virtual_keyboard, this);
		valueList = new ArrayList<Map<String, String>>();
		layoutBack = (RelativeLayout) v.findViewById(AppResources.PluginId.layoutBack);
		gridView = (GridView) v.findViewById(AppResources.PluginId.gv_keybord);
		this.gridView.setOnItemClickListener(this);
		initAnimations();
		initKeyValues();
		initAdapter();
		// Tapping the background area closes the keypad.
		layoutBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}

	private void initAnimations() {
		inAnim = AnimationUtils.loadAnimation(context, AppResources.AnimIds.push_bottom_in);
		outAnim = AnimationUtils.loadAnimation(context, AppResources.AnimIds.push_bottom_out);
	}

	// Keys 1-9, then ".", "0" and an empty delete key
	private void initKeyValues() {
		for (int i = 1; i < 13; i++) {
			Map<String, String> map = new HashMap<String, String>();
			if (i < 10) {
				map.put("name", String.valueOf(i));
			} else if (i == 10) {
				map.put("name", ".");
			} else if (i == 11) {
				map.put("name", String.valueOf(0));
			} else if (i == 12) {
				map.put("name", "");
			}
			valueList.add(map);
		}
	}

	private void initAdapter() {
		KeyboardAdapter keyboardAdapter = new KeyboardAdapter(context, valueList);
		gridView.setAdapter(keyboardAdapter);
	}

	public void hide() {
		startAnimation(outAnim);
		setVisibility(View.GONE);
	}

	public void show() {
		// Skips the enter animation when the view is already visible, so repeated calls don't
		// replay it.
		if (getVisibility() != View.VISIBLE) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			startAnimation(inAnim);
			setVisibility(View.VISIBLE);
		}
	}

	public GridView getGridView() {
		return gridView;
	}

	public RelativeLayout getLayoutBack() {
		return layoutBack;
	}

	public ArrayList<Map<String, String>> getValueList() {
		return valueList;
	}

	public interface KeyInputListener {
		
		public void onKeyInput(String keyword);
	}

	// Position 9 is the decimal point, position 11 deletes the last character
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Positions past the end of valueList are ignored.
		if (valueList != null && position < valueList.size()) {
			if (inputView != null) {
				// trim drops leading and trailing spaces, so spaces in the field are lost on the
				// next key.
				inputText = inputView.getText().toString().trim();
			}
			// Positions 0-8 and 10 append a digit; e.g. text 12 and position 10 give 120.
			if (position < 11 && position != 9) {
				inputText = inputText + valueList.get(position).get("name");
				if (listener != null) listener.onKeyInput(inputText);
			} else {
				// A second point is refused: with text 1.5, position 9 changes nothing and the
				// listener is not called.
				if (position == 9 && !inputText.contains(".")) {
					inputText = inputText + valueList.get(position).get("name");
					if (listener != null) listener.onKeyInput(inputText);
				}
				// Deleting from empty text does nothing and notifies no one.
				if (position == 11 && inputText.length() > 0) {
					inputText = inputText.substring(0, inputText.length() - 1);
					if (listener != null) listener.onKeyInput(inputText);
				}
			}
		}

	}

	public void setInputView(EditText inputView) {
		this.inputView = inputView;
	}

	public void setListener(KeyInputListener listener) {
		this.listener = listener;
	}
}
