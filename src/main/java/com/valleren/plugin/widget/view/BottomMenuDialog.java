/*
 * Shows a bottom-anchored menu dialog that lists the texts of a list of FunItem entries, with a
 * cancel button and an overlay that closes it on touch. The constructor copies each item's text
 * into the items array, loads the slide animations, inflates the layout and feeds the list through
 * the inner FunItemAdapter. A tap on a row turns the list position back into an index into the
 * original list and runs that item's action through the listener field. show and dismiss call the
 * Dialog versions and then start the enter or exit animation on the content view.
 */
package com.valleren.plugin.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.model.FunItem;
import com.valleren.util.StringUtil;

import java.util.ArrayList;

public class BottomMenuDialog extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;

	private Button cancelButton;

	/**
	 * One entry per FunItem, index-aligned with the list; an entry stays null where the item or
	 * its text is missing, and the adapter hides that row.
	 */
	private String[] items;

	/**
	 * Public and replaceable; the constructor sets a default that runs the matching FunItem's
	 * action.
	 */
	public ItemClickListener listener;

	private View contentView;

	/**
	 * When true, row 0 is styled as a smaller title, and tapping it leaves the dialog open.
	 */
	private boolean headerAsTitle = false;

	private View overlayView;

	private Animation showAnimation;

	private Animation hideAnimation;

	private Context context;

	public interface ItemClickListener {
		void onItemSelected(int position);
	}

	public BottomMenuDialog(Context context, final ArrayList<FunItem> itemList) {
		super(context, AppResources.StyleIds.transparentFrameWindowStyle);
		this.context = context;
		if (null != itemList && !itemList.isEmpty()) {
			// Same length as itemList so a row position equals an itemList index; e.g. three items
			// whose middle one has no text give {a, null, c}, and row 1 is hidden.
			items = new String[itemList.size()];
			for (int i = 0; i < itemList.size(); i++) {
				if (null != itemList.get(i) && StringUtil.isNotEmpty(itemList.get(i).getText())) {
					items[i] = itemList.get(i).getText();
				}
			}
		} else {
			items = new String[0];
		}

		// Animations load before initViews inflates the content view that show and dismiss
		// animate.
		initAnimations();
		initViews();

		listener = new ItemClickListener() {
			@Override
			public void onItemSelected(int position) {
				// Ignores positions outside itemList, e.g. a negative realPosition when a header
				// row is tapped.
				if (itemList == null || position < 0 || position >= itemList.size()) {
					return;
				}
				FunItem item = itemList.get(position);
				item.getListener().onAction();
			}
		};
	}

	private void initAnimations() {
		this.showAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.settingswindow_in_anim);

		this.hideAnimation = AnimationUtils.loadAnimation(getContext(), AppResources.AnimIds.settingswindow_out_anim);

		setCanceledOnTouchOutside(true);
	}

	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView or
		// the framework throws.
		requestWindowFeature(1);
		this.contentView = inflater.inflate(AppResources.LayoutIds.public_bottom_dialog, null);
		setContentView(contentView);

		this.overlayView = findViewById(AppResources.PluginId.view);
		this.overlayView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the overlay closes the dialog; returning false leaves the event
				// unconsumed.
				dismiss();
				return false;
			}
		});
		this.listView = ((ListView) findViewById(AppResources.PluginId.list_funitem));
		this.listView.setOnItemClickListener(this);
		this.listView.setAdapter(new FunItemAdapter());

		this.cancelButton = ((Button) findViewById(AppResources.PluginId.btn_cansel));
		this.cancelButton.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		this.contentView.startAnimation(hideAnimation);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.PluginId.btn_cansel) {
			dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows so the index lines up with items and itemList.
		int realPosition = position - this.listView.getHeaderViewsCount();
		if ((!this.headerAsTitle) || (realPosition != 0)) {
			dismiss();
		}
		// Runs even when the dialog stays open, so a title row still reports position 0 to the
		// listener.
		this.listener.onItemSelected(realPosition);
	}

	@Override
	public void show() {
		super.show();
		this.contentView.startAnimation(this.showAnimation);
	}

	class FunItemAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = LayoutInflater.from(context).inflate(AppResources.LayoutIds.public_listitem_bottom_dialog, null);
			TextView textView = (TextView) v.findViewById(AppResources.PluginId.btn_gundan);
			textView.setText(items[position]);

			// Null or empty text collapses the whole row, so a missing item takes no space.
			if (TextUtils.isEmpty(items[position])) {
				v.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);

			}

			// Backgrounds depend on where the row sits: a lone row uses dialog_style_cancle, the
			// first of several uses dialog_style_up, inner rows use dialog_style_middle and the
			// last uses dialog_style_down; e.g. with 3 items, rows 0, 1 and 2 get up, middle and
			// down.
			if (position == 0) {
				if (headerAsTitle) {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
					textView.setTextColor(context.getResources().getColor(AppResources.PluginColor.blackzi));
				} else {
					textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
					textView.setTextColor(context.getResources().getColor(AppResources.PluginColor.public_bottom_menu));
				}
				if (items.length == 1) {
					textView.setBackgroundResource(AppResources.KeyWordPicIds.dialog_style_cancle);
				} else {
					textView.setBackgroundResource(AppResources.KeyWordPicIds.dialog_style_up);
				}
			} else if (position > 0 && position < items.length - 1) {
				textView.setBackgroundResource(AppResources.KeyWordPicIds.dialog_style_middle);
			} else {
				textView.setBackgroundResource(AppResources.KeyWordPicIds.dialog_style_down);
			}

			return v;
		}
	}
}
