/*
 * Shows a list of text options with a cancel button, as a menu sheet along the bottom of the
 * screen. The constructors only store labels, optional colour codes and the highlight flag. Views
 * are created when the dialog first shows, as onCreate sets the content, builds the adapter and
 * binds the row listener. Tapping a row passes the adapter and row index to the registered
 * ItemClickListener and then dismisses, while the cancel button only dismisses. showMenu and its
 * aliases set the window's size, position and animation before showing it.
 */
package com.valleren.core.widget.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.AppResources;

public class ListDialog extends Dialog implements View.OnClickListener {
	/**
	 * Read by showMenu and the adapter; a subclass that calls the two-argument constructor sets it
	 * itself, as DisableDimListDialog does.
	 */
	protected Context context;
	private BaseAdapter adapter;
	private NoScrollListView listView;
	protected String[] items;
	/**
	 * Holds per-row codes that ListAdapter.getView interprets, not colour values; it may be null
	 * or shorter than items.
	 */
	protected int[] colors;
	/**
	 * When true, row 0 is drawn at size 14 in gray8, overriding its colour code.
	 */
	private boolean highlightFirst;

	public class ViewHolder {
		TextView textView;
	}

	public interface ItemClickListener {
		public void onItemClick(BaseAdapter adapter, int position);
	}

	/**
	 * When this is null, tapping a row only dismisses.
	 */
	public ItemClickListener itemClickListener;

	public interface OnOptionSelectedListener {
		public void onOptionSelected(BaseAdapter adapter, int position);
	}

	public ListDialog(Context context, int res) {
		super(context, res);
	}

	public ListDialog(Context context, int resId, int colorResId) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		Resources resources = context.getResources();
		items = resources.getStringArray(resId);
		// A colorResId of 0 leaves colors null, so every row is drawn in gray3.
		if (colorResId > 0) {
			colors = resources.getIntArray(colorResId);
		}
		setOwnerActivity((Activity) context);
	}

	public ListDialog(Context context, int resId, Object l) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		Resources resources = context.getResources();
		items = resources.getStringArray(resId);
		setOwnerActivity((Activity) context);
	}

	public ListDialog(Context context, String[] items) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.items = items;
		setOwnerActivity((Activity) context);
	}

	public ListDialog(Context context, String[] items, boolean highlightFirst) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.items = items;
		this.highlightFirst = highlightFirst;
		setOwnerActivity((Activity) context);
	}

	public ListDialog(Context context, String[] items, int[] colors) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.items = items;
		this.colors = colors;
		setOwnerActivity((Activity) context);
	}

	public ListDialog(Context context, String[] items, int[] colors,
			boolean highlightFirst) {
		this(context, AppResources.Styles.DialogMenu_STYLE);
		setOwnerActivity((Activity) context);
		this.context = context;
		this.items = items;
		this.colors = colors;
		this.highlightFirst = highlightFirst;
		setOwnerActivity((Activity) context);
	}

	private void setupContent() {
		// Content must be set first, because setupViews finds its views in it.
		this.setContentView(AppResources.Layout.cus_list_menu_dialog);
		setupViews();
	}

	private void setupViews() {
		adapter = new ListAdapter();
		listView = (NoScrollListView) findViewById(AppResources.Id.dialog_listview);
		((Button) findViewById(AppResources.Id.btn_cancle)).setOnClickListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The width is first set to the screen width in pixels, then setLayout makes the window match
	 * the parent's width and wrap its content's height. BOTTOM gravity anchors the window to the
	 * bottom edge, and a tap outside cancels it.
	 */
	public void showMenu() {
		/** 此处为弹出式菜单 */

		Window window = this.getWindow();
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		window.setWindowAnimations(AppResources.Styles.share_menu_animstyle);
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = -1; // 这两句设置了对话框的位置.
		wl.y = -1;

		// 以下这句是为了保证按钮可以水平满屏
		wl.width = width;

		// 设置显示位置
		window.setAttributes(wl);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

		onWindowAttributesChanged(wl);
		this.setCanceledOnTouchOutside(true);// 外部点击取消

		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置参数完毕
		this.show();
	}

	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void setOnItemClickListener(ItemClickListener itemClickListener) {
		setItemClickListener(itemClickListener);
	}

	public void setOnSheetItemClickListener(ItemClickListener itemClickListener) {
		setItemClickListener(itemClickListener);
	}

	/** Shows the menu at the bottom of the screen, as showMenu. */
	public void showDialog() {
		showMenu();
	}

	/**
	 * Same as showMenu.
	 */
	public void showSheet() {
		showMenu();
	}

	/**
	 * Same as showMenu.
	 */
	public void showList() {
		showMenu();
	}

	public void setOnOptionSelectedListener(final OnOptionSelectedListener listener) {
		// A null listener clears the item listener; otherwise each row tap is forwarded as
		// onOptionSelected.
		setItemClickListener(listener == null ? null : new ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				listener.onOptionSelected(adapter, position);
			}
		});
	}

	/**
	 * Needs listView, which setupViews assigns, so this works only after onCreate.
	 * itemClickListener is read at tap time, so a listener set after showing still applies.
	 */
	public void bindListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (itemClickListener != null) {
					// The listener runs before the dismiss.
					itemClickListener.onItemClick(adapter, position);
				}
				ListDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// This dialog is the cancel button's click listener, so the view id decides what happens.
		if (view.getId() == AppResources.Id.btn_cancle) {
			ListDialog.this.dismiss();
		}
	}

	public class ListAdapter extends BaseAdapter {
		public String getText(int position) {
			return items == null ? "" : items[position];
		}

		@Override
		public int getCount() {
			// With null items the list has zero rows, so getView is never asked for one.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {

			return getText(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * colors is indexed by position; a row past its end gets gray3, as with no colors.
		 * -1 gives red, -2 gives the accent color, and any other value gives gray3.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Reuses the holder stored in the tag of a recycled row; every branch below sets a
			// text colour, so a recycled row does not keep the colour of its previous position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						AppResources.Layout.cus_list_menu_dialog_item, null);
				holder.textView = (TextView) convertView
						.findViewById(AppResources.Id.tv_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// For example, colors {-1} with three items makes row 0 red and rows 1 and 2 gray3.
			holder.textView.setText(items[position]);
			if (colors != null && position < colors.length) {
				if (colors[position] == -1)
					holder.textView.setTextColor(Color.RED);
				else if (colors[position] == -2)
					holder.textView.setTextColor(context.getResources()
							.getColor(
									AppResources.Colors.public_txt_color_09c6d2));
				else
					holder.textView.setTextColor(context.getResources()
							.getColor(AppResources.Colors.gray3));
			} else {
				holder.textView.setTextColor(context.getResources().getColor(
						AppResources.Colors.gray3));
			}
			// Runs after the colour step so that it takes precedence.
			if (highlightFirst && position == 0) {
				holder.textView.setTextSize(14);
				holder.textView.setTextColor(context.getResources().getColor(
						AppResources.Colors.gray8));
			}
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setupContent sets the content, and
		// bindListeners must follow setupContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setupContent();
		bindListeners();
	}

}
