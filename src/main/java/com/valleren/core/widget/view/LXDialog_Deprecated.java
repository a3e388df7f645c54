/*
 * Builds a dialog with a title, either a fixed message or an input box, and a positive and a
 * negative button, and reports button taps to one DialogListener. Every constructor ends in
 * buildLayout, which inflates the layout, fills in the texts and applies the mode, so the text
 * setters work any time after construction. The nested listener types only route onPositive and
 * onNegative to differently named callbacks. The many set...Listener and set...Text methods all
 * forward to setListener, setPositiveText or setNegativeText, and since there is a single listener
 * field, the last listener set wins.
 */
package com.valleren.core.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.util.StringUtil;

public class LXDialog_Deprecated extends Dialog implements View.OnClickListener {

	/**
	 * Both single modes hide the negative button and its divider in buildLayout and are handled
	 * identically there.
	 */
	public static enum MODE {
		NORMAL, SINGLE_OK, SINGLE_OK_WITH_COUNTING_DOWN;
	}

	private Context context;
	private LinearLayout topPanel;
	private TextView titleView;
	private TextView messageView;
	private EditText messageEdit;
	private Button positiveButton;
	private Button negativeButton;
	private DialogListener listener;
	private boolean busy = false;
	private boolean locked = false;
	private MODE mode = MODE.NORMAL;
	private boolean dismissOnClick = true; // 在按钮按下时就关闭弹出框
	private ProgressBar progressBar;
	private TextView progressText;
	private RelativeLayout progressLayout;
	private CheckBox contactCheck;
	private ImageView divisionLine;

	/**
	 * Resolves all four strings from resource ids; the mode stays NORMAL, so both buttons are
	 * shown.
	 */
	public LXDialog_Deprecated(Context context, int titleId, int messageId, int positiveTextId, int negativeTextId) {
		super(context, AppResources.Styles.transparentFrameWindowStyle);
		this.context = context;
		buildLayout(this.context.getResources().getString(titleId),
				this.context.getResources().getString(messageId),
				this.context.getResources().getString(positiveTextId),
				this.context.getResources().getString(negativeTextId));
	}

	/**
	 * Uses the fixed button texts from init and the NORMAL mode.
	 */
	public LXDialog_Deprecated(Context context, String title, String message) {
		super(context, AppResources.Styles.transparentFrameWindowStyle);
		this.context = context;
		init(title, message);
	}

	public LXDialog_Deprecated(Context context, String title, String message, MODE mode) {
		super(context, AppResources.Styles.transparentFrameWindowStyle);
		// mode must be assigned before init, because buildLayout reads it to decide whether the
		// negative button is shown.
		this.mode = mode;
		this.context = context;
		init(title, message);
	}

	private void init(String title, String message) {
		buildLayout(title, message, "确定", "取消");
	}

	private void buildLayout(String title, String message, String positiveText, String negativeText) {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(AppResources.Layout.lx_dialog_deprecated, null);
		// requestWindowFeature must run before setContentView, or the platform throws; here it
		// removes the dialog's own title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(root);
		topPanel = (LinearLayout) root.findViewById(AppResources.Id.topPanel);
		titleView = (TextView) root.findViewById(AppResources.Id.alertTitle);
		// A null or empty title falls back to a fixed default title.
		if (StringUtil.isEmpty(title)) {

			titleView.setText("提示");
		} else {
			titleView.setText(title);
		}
		messageView = (TextView) root.findViewById(AppResources.Id.message);
		contactCheck = (CheckBox) root.findViewById(AppResources.Id.check_contact);
		messageView.setText(message);
		messageEdit = (EditText) root.findViewById(AppResources.Id.message_edit);
		// An empty message turns the dialog into an input prompt: the message view is hidden and
		// the edit box is shown, and getInput returns its text.
		if (StringUtil.isEmpty(message)) {

			messageView.setVisibility(View.GONE);
			messageEdit.setVisibility(View.VISIBLE);
		} else {

			messageEdit.setVisibility(View.GONE);
			messageView.setVisibility(View.VISIBLE);
		}
		positiveButton = (Button) root.findViewById(AppResources.Id.button1);
		positiveButton.setText(positiveText);
		negativeButton = (Button) root.findViewById(AppResources.Id.button2);
		divisionLine = (ImageView) root.findViewById(AppResources.Id.iv_division_line);
		negativeButton.setText(negativeText);
		// Both are made visible first, so only the single modes below hide them.
		negativeButton.setVisibility(View.VISIBLE);
		divisionLine.setVisibility(View.VISIBLE);

		if (mode == MODE.SINGLE_OK) {
			negativeButton.setVisibility(View.GONE);
			divisionLine.setVisibility(View.GONE);
			positiveButton.setBackgroundResource(AppResources.CalendarResources.selector_lx_dialog_single);
		} else if (mode == MODE.SINGLE_OK_WITH_COUNTING_DOWN) {
			negativeButton.setVisibility(View.GONE);
			divisionLine.setVisibility(View.GONE);
			positiveButton.setBackgroundResource(AppResources.CalendarResources.selector_lx_dialog_single);
		}

		// This dialog handles both buttons itself in onClick and tells them apart by view id.
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);

		this.progressLayout = (RelativeLayout) root.findViewById(AppResources.Id.progressLayout);
		this.progressBar = (ProgressBar) root.findViewById(AppResources.Id.progressBar);
		this.progressText = (TextView) root.findViewById(AppResources.Id.progressText);
	}

	/**
	 * Returns this for chaining and replaces any listener set before, including one set through
	 * the alias setters below.
	 */
	public LXDialog_Deprecated setListener(DialogListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * 设置"好"按钮的文字
	 * 
	 * @param positiveText
	 */
	public LXDialog_Deprecated setPositiveText(String positiveText) {
		positiveButton.setText(positiveText);
		return this;
	}

	/**
	 * 设置按钮事件后，弹出框是否消失
	 * 
	 * @param dismissOnClick
	 */
	public LXDialog_Deprecated setDismissOnClick(boolean dismissOnClick) {
		this.dismissOnClick = dismissOnClick;
		return this;
	}

	/**
	 * 获取输入的值。
	 */
	public String getInput() {
		// Reads the edit box even when it is hidden, which is the case whenever a message was
		// given.
		return messageEdit.getText().toString();
	}

	public EditText getEditText() {

		return messageEdit;
	}

	/**
	 * 设置"取消"按钮的文字
	 * 
	 * @param negativeText
	 */
	public LXDialog_Deprecated setNegativeText(String negativeText) {
		negativeButton.setText(negativeText);
		return this;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// With a listener, the positive button dismisses only while dismissOnClick is true, so
		// setDismissOnClick(false) keeps the dialog open after onPositive; with no listener it
		// always dismisses.
		if (id == AppResources.Id.button1) {
			if (listener != null) {
				listener.onPositive();
				if (dismissOnClick) dismiss();
			}
			else {
				dismiss();
			}
		}
		else if (id == AppResources.Id.button2) {
			// The negative button always dismisses after notifying any listener; setDismissOnClick
			// has no effect on it.
			if (listener != null) {
				listener.onNegative();
				dismiss();
			}
			else {
				dismiss();
			}
		}
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
	}

	/**
	 * Every method has a default body, so an implementation may override only the pair it needs:
	 * onPositive and onNegative, or onConfirm and onCancel.
	 */
	public interface DialogListener {

		/** Reported as onConfirm unless overridden. */
		public default void onPositive() {
			onConfirm();
		}

		/** Reported as onCancel unless overridden. */
		public default void onNegative() {
			onCancel();
		}

		/**
		 * Empty by default, so a listener that overrides nothing ignores both taps, while the
		 * dialog still dismisses as onClick decides.
		 */
		public default void onConfirm() {
		}

		public default void onCancel() {
		}

	}

	/** A DialogListener told onConfirm and onCancel. */
	public static abstract class OnButtonClickListener implements DialogListener {
		public abstract void onConfirm();

		public abstract void onCancel();

		@Override
		public void onPositive() {
			onConfirm();
		}

		@Override
		public void onNegative() {
			onCancel();
		}
	}

	/**
	 * Adds nothing to OnButtonClickListener; subclasses implement onConfirm and onCancel the same
	 * way.
	 */
	public static abstract class OnDialogClickListener extends OnButtonClickListener {
	}

	/** A DialogListener told which button, the first (positive) or the second (negative). */
	public static abstract class OnButtonListener implements DialogListener {
		public abstract void onFirstButton();

		public abstract void onSecondButton();

		@Override
		public void onPositive() {
			onFirstButton();
		}

		@Override
		public void onNegative() {
			onSecondButton();
		}
	}

	/**
	 * This setter and the three below are aliases of setListener and share its single listener
	 * field.
	 */
	public LXDialog_Deprecated setDialogListener(DialogListener listener) {
		return setListener(listener);
	}

	public LXDialog_Deprecated setOnButtonClickListener(DialogListener listener) {
		return setListener(listener);
	}

	public LXDialog_Deprecated setOnDialogClickListener(DialogListener listener) {
		return setListener(listener);
	}

	public LXDialog_Deprecated setOnButtonListener(DialogListener listener) {
		return setListener(listener);
	}

	/**
	 * These four text setters are aliases: confirm and first set the positive button, cancel and
	 * second set the negative one.
	 */
	public LXDialog_Deprecated setConfirmText(String text) {
		return setPositiveText(text);
	}

	public LXDialog_Deprecated setCancelText(String text) {
		return setNegativeText(text);
	}

	public LXDialog_Deprecated setFirstButtonText(String text) {
		return setPositiveText(text);
	}

	public LXDialog_Deprecated setSecondButtonText(String text) {
		return setNegativeText(text);
	}

}
