/*
 * Builds a custom dialog from the lx_dialog layout. Builder collects text, listeners and flags
 * through chained setters that return the same Builder, and nothing reaches the screen until
 * create() inflates a fresh layout, looks up its child views, turns each setting into text, colour
 * or visibility, and wires the buttons. Setter order matters only where one setter overwrites a
 * field another one set. The built dialog keeps the layout's input field, so callers can read what
 * was typed through getEditText, for example inside a button listener.
 */
package com.valleren.core.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.image.CusBgColorEditText;

public class DialogBuilder extends Dialog {
	private EditText editText;
	private DismissCallback dismissCallback;

	public interface DismissCallback {
		public void onDismiss();
	}

	public static class Builder {
		private Context context;

		private TextView messageView;
		private Button okButton, cancelButton;
		private View middleView;
		private ImageView iconView;
		private ImageButton closeButton;
		private CircularImage circularImage;
		private CusBgColorEditText editText;
		private View divider;

		private String message;
		private String positiveText;
		private ButtonClickListener positiveListener;
		private String negativeText;
		private ButtonClickListener negativeListener;
		private RelativeLayout customView;
		private ViewGroup customContainer;
		private boolean showEdit;
		private boolean hideButtons, useCircularIcon;
		/**
		 * All three are resource ids, and zero means unset: with iconRes 0 both icon views are
		 * hidden, and with a colour of 0 the button keeps the layout's text colour.
		 */
		private int iconRes, positiveColor, negativeColor;
		private boolean showClose;
		private String title;
		/**
		 * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Receives the built dialog and the clicked button; create() dismisses the dialog right
		 * after onClick returns.
		 */
		public static interface ButtonClickListener {
			public void onClick(DialogInterface dialog, View view);
		}

		/**
		 * Adds no methods, so an instance can be used wherever a ButtonClickListener is expected.
		 */
		public static interface OnButtonClickListener extends ButtonClickListener {
		}

		/** A positive button listener that is told onConfirm. */
		public static abstract class ConfirmListener implements ButtonClickListener {
			public abstract void onConfirm(DialogInterface dialog, View view);

			@Override
			public void onClick(DialogInterface dialog, View view) {
				onConfirm(dialog, view);
			}
		}

		/** Shown in the message place when no message is set. */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/** Only the ok button is shown. */
		public Builder setSingleButton(boolean single) {
			// setNegativeButton clears hideButtons, so call this after it:
			// setNegativeButton(l).setSingleButton(true) gives one button, while the reverse order
			// gives two.
			return setHideButtons(single);
		}

		/**
		 * This setter and the five below all go through setPositiveButton(listener), which also
		 * resets positiveText to null, so the ok button falls back to the default ok string even
		 * if text was set earlier.
		 */
		public Builder setConfirmListener(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		public Builder setOnConfirmListener(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		public Builder setOnConfirm(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		public Builder setPositiveListener(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		public Builder setButtonListener(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		public Builder setButtonClickListener(ButtonClickListener listener) {
			return setPositiveButton(listener);
		}

		/**
		 * This setter and the next two all forward to setShowEdit.
		 */
		public Builder setShowEditText(boolean show) {
			return setShowEdit(show);
		}

		public Builder setShowInput(boolean show) {
			return setShowEdit(show);
		}

		public Builder setEditMode(boolean show) {
			return setShowEdit(show);
		}

		/**
		 * Same as create(): each call inflates a new layout and returns a new dialog.
		 */
		public DialogBuilder build() {
			return create();
		}

		/**
		 * Has to run after the layout is inflated and before create() touches any view; a missing
		 * id leaves its field null, and create() then fails the first time it uses that field.
		 */
		private void bindViews(View layout) {
			okButton = (Button) layout.findViewById(AppResources.Id.btn_dialog_ok);
			cancelButton = (Button) layout.findViewById(AppResources.Id.btn_dialog_cancel);
			messageView = (TextView) layout.findViewById(AppResources.Id.tv_dialog_msg);
			closeButton = (ImageButton) layout.findViewById(AppResources.Id.ibtn_exit);
			iconView = (ImageView) layout.findViewById(AppResources.Id.img);
			circularImage = (CircularImage) layout.findViewById(AppResources.Id.circularImage);
			editText = (CusBgColorEditText) layout.findViewById(AppResources.Id.edittext);
			customContainer = (ViewGroup) layout.findViewById(AppResources.Id.cus_view_container);
			divider = layout.findViewById(AppResources.Id.divider_view);
			middleView = layout.findViewById(AppResources.Id.iv_middle_view);
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from a string resource
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setPositiveButton(ButtonClickListener listener) {
			// Null text makes create() use the default ok string.
			return this.setPositiveButton(null, listener);
		}

		/**
		 * Set the positive button text and its listener
		 */
		public Builder setPositiveButton(String text, final ButtonClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setHideButtons(boolean hide) {
			this.hideButtons = hide;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public DialogBuilder create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new dialog is built on each call, so one Builder can produce several dialogs. The
			// click handlers below read the Builder's listener fields at click time, so later
			// setter calls on this Builder change what those dialogs do.
			final DialogBuilder dialog = new DialogBuilder(context, AppResources.Styles.transparentFrameWindowStyle);
			View layout = inflater.inflate(AppResources.Layout.lx_dialog, null);
			// Android requires window features to be requested before content is added, so this
			// call must stay ahead of addContentView.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			bindViews(layout);
			dialog.setCancelable(cancelable);
			// Message wins over title: with message "Saved" and title "Done" the text is "Saved".
			// The title shows only when message is null, and with neither set the text view is
			// hidden.
			if (message == null && title != null) {
				messageView.setText(title);
				messageView.setVisibility(View.VISIBLE);
			} else if (message != null) {
				messageView.setText(message);
				messageView.setVisibility(View.VISIBLE);
			} else {
				messageView.setVisibility(View.GONE);
			}
			if (customView != null) {
				// A view can have only one parent, so it is detached from any earlier container,
				// such as a dialog built before, before it is added here.
				if (customView.getParent() != null) {
					((ViewGroup) customView.getParent()).removeView(customView);
				}
				customContainer.setVisibility(View.VISIBLE);
				customContainer.addView(customView);
			}
			editText.setVisibility(showEdit ? View.VISIBLE : View.GONE);
			// hideButtons hides the cancel button and the middle view; the ok button keeps
			// whatever visibility the layout gives it.
			cancelButton.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
			middleView.setVisibility(hideButtons ? View.GONE : View.VISIBLE);
			closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
			// An icon shows only when iconRes is positive; useCircularIcon picks the circular view
			// over the plain one, and the unused view is hidden.
			if (useCircularIcon && iconRes > 0) {
				iconView.setVisibility(View.GONE);
				circularImage.setVisibility(View.VISIBLE);
				circularImage.setBackground(context.getResources().getDrawable(iconRes));
			} else if (!useCircularIcon && iconRes > 0) {
				iconView.setVisibility(View.VISIBLE);
				circularImage.setVisibility(View.GONE);
				iconView.setBackgroundResource(iconRes);
			} else {
				iconView.setVisibility(View.GONE);
				circularImage.setVisibility(View.GONE);
			}
			// set the confirm button
			okButton.setText(positiveText != null ? positiveText : context.getString(AppResources.Strings.ok));
			// positiveColor is a colour resource id that is resolved here, not a colour value.
			if (positiveColor != 0) {
				okButton.setTextColor(context.getResources().getColor(positiveColor));
			}
			// Runs the listener if one is set, then always dismisses, so the dialog closes after
			// every ok click whatever the listener does.
			okButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveListener != null)
						positiveListener.onClick(dialog, v);
					dialog.dismiss();
				}
			});
			// set the cancel button
			cancelButton.setText(negativeText != null ? negativeText : context.getString(AppResources.Strings.cancel));
			if (negativeColor != 0) {
				cancelButton.setTextColor(context.getResources().getColor(negativeColor));
			}
			cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null)
						negativeListener.onClick(dialog, v);
					dialog.dismiss();
				}
			});
			// Only closes the dialog; no listener is told.
			closeButton.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// The input view is handed over even when showEdit is false, so getEditText returns a
			// hidden view rather than null.
			dialog.setEditText(editText);
			return dialog;
		}

		public Builder setPositiveColor(int color) {
			this.positiveColor = color;
			return this;
		}

		/**
		 * Set the negative button listener
		 */
		public Builder setNegativeButton(ButtonClickListener listener) {
			return this.setNegativeButton(null, listener);
		}

		/**
		 * Set the negative button text and its listener
		 */
		public Builder setNegativeButton(String text, final ButtonClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			// Adding a cancel button turns hideButtons off, which undoes an earlier
			// setSingleButton(true) or setHideButtons(true).
			hideButtons = false;
			return this;
		}

		public Builder setShowEdit(boolean show) {
			this.showEdit = show;
			return this;
		}
	}

	public DialogBuilder(Context context, int style) {
		super(context, style);
	}

	private void setEditText(EditText editText) {
		this.editText = editText;
	}

	/**
	 * Null until create() sets it, so a dialog made with the public constructor alone returns
	 * null.
	 */
	public EditText getEditText() {
		return editText;
	}

	@Override
	public void dismiss() {
		if (dismissCallback != null) {
			dismissCallback.onDismiss();
		}
		super.dismiss();
	}
}
