/*
 * Base screen for picking one string from a list passed in the launching intent. onCreate runs a
 * fixed order: list setup, subclass views, item loading, initial selection, then the topbar.
 * Tapping a row moves the highlight. With autoReturn set, a tap also reports the value and ends
 * the screen, and the back key always does both with the current selection.
 */
package com.valleren.plugin.widget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class AbsSelectActivity extends AbsBaseFragmentActivity
		implements AdapterView.OnItemClickListener
{
	protected Activity activity;
	protected ListView listView;
	protected Topbar topbar;
	protected ListAdapter2 adapter;
	/**
	 * When false, a row tap only moves the highlight, and the value is reported later by back or a
	 * subclass action.
	 */
	protected boolean autoReturn = false;

	protected abstract String getInitialValue();

	protected abstract void onValueSelected(Object obj);

	protected abstract void initViews();

	protected abstract void setupTopbar();

	protected abstract void finishSelection();
	/**
	 * Compared with each row's title while rows are drawn. Null or an unmatched value leaves no
	 * row highlighted.
	 */
	protected String selectedValue;
	
    @Override
    protected int getLayoutId()
    {
        return AppResources.LayoutIds.listview_topbar_only;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		initListView();
		initViews();
		// Items load before getInitialValue runs, so a subclass override of loadItems can read the
		// starting value from the intent first.
		loadItems(getIntent());
		this.selectedValue = getInitialValue();
		setupTopbar();
	}

	@Override
	protected void initViews(View pView){}
	
	protected void initListView() {
		listView = (ListView) findViewById(AppResources.PluginId.list);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	}

	protected void loadItems(Intent intent) {
		// The list may come as a String array or an ArrayList under the same key, and the array is
		// checked first. If neither is present, items stays null and the adapter shows zero rows.
		String[] vArray = intent.getStringArrayExtra("key_select_list");
		ArrayList<String> vList;
		if (vArray == null) {
			vList = intent.getStringArrayListExtra("key_select_list");
		} else {
			vList = new ArrayList<String>(Arrays.asList(vArray));
		}
		adapter = new ListAdapter2();
		adapter.items = vList;
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows shift list positions, so they are subtracted before indexing into items.
		position -= listView.getHeaderViewsCount();
		selectedValue = adapter.items.get(position);
		adapter.notifyDataSetChanged();
		if (autoReturn) {
			onValueSelected(selectedValue);
			finishSelection();
		}
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean res;
		// Back is consumed here and not passed to the superclass, so leaving always goes through
		// onValueSelected and finishSelection.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			onValueSelected(selectedValue);
			finishSelection();
			res = true;
		} else {
			res = super.onKeyDown(KeyCode, event);
		}
		return res;
	}

	/**
	 * 项目ViewHolder
	 */
	private class ItemHolder {
		View layout;
		TextView title;
		ImageView arrow;
	}

	/**
	 * 列表适配器
	 */
	public class ListAdapter2 extends BaseAdapter {
		/**
		 * Assigned directly by the outer activity in loadItems; the adapter never fills it itself.
		 */
		private ArrayList<String> items;
		private LayoutInflater inflater;

		public ListAdapter2() {
			inflater = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// New rows inflate the item layout once and keep their child views in a tag holder,
			// which recycled rows reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						AppResources.LayoutIds.layout_select_list_item, null);
				holder = new ItemHolder();
				holder.layout = convertView
						.findViewById(AppResources.PluginId.itemLayout);
				holder.title = (TextView) convertView
						.findViewById(AppResources.PluginId.title);
				holder.arrow = (ImageView) convertView
						.findViewById(AppResources.PluginId.fun_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.title.setText(this.items.get(position));
			// A row whose title matches the selection gets the visible arrow and the selector
			// color. Other rows get black text and an INVISIBLE arrow that still keeps its space.
			if (holder.title.getText().equals(selectedValue)) {
				holder.arrow.setVisibility(View.VISIBLE);
				holder.title
						.setTextColor(activity.getResources().getColor(
								AppResources.PluginColor.text_selector_color));
			} else {
				holder.arrow.setVisibility(View.INVISIBLE);
				holder.title.setTextColor(activity.getResources().getColor(
						AppResources.PluginColor.black));
			}
			holder.layout
					.setBackgroundResource(AppResources.KeyWordPicIds.ic_preference_middle);
			return convertView;
		}
	}
}
