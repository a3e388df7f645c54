/*
 * Supplies the cells of an on-screen keypad grid from a list of maps, taking each key's label from
 * its "name" entry. Each cell holds a text key and a delete layout, and the position decides which
 * one shows. The tenth cell gets a gray background, the twelfth shows only the delete layout, and
 * every other cell shows its label.
 */
package com.valleren.plugin.widget.citylist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.AppResources;

import java.util.ArrayList;
import java.util.Map;

/**
 * 键盘适配器
 */
public class KeyboardAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Map<String, String>> keys = null;

	public KeyboardAdapter(Context context, ArrayList<Map<String, String>> keys)
	{
		this.context = context;
		this.keys = keys;
	}

	@Override
	public int getCount()
	{
		// keys must not be null, since its size is read directly.
		return this.keys.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.keys.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final KeyHolder holder;
		if (convertView == null)
		{
			convertView = View.inflate(context, AppResources.LayoutIds.grid_item_virtual_keyboard, null);
			holder = new KeyHolder();
			holder.keyButton = (TextView) convertView
                    .findViewById(AppResources.PluginId.btn_keys);
			holder.deleteLayout = (RelativeLayout) convertView
					.findViewById(AppResources.PluginId.imgDelete);
			convertView.setTag(holder);
		}
		else
		{
			// Recycled cells keep the child views stored in their tag, so each branch below sets
			// both views' visibility again.
			holder = (KeyHolder) convertView.getTag();
		}

		// 第10个键为灰色背景，第12个键为删除键
		if (position == 9)
		{
			holder.deleteLayout.setVisibility(View.INVISIBLE);
			holder.keyButton.setVisibility(View.VISIBLE);
			holder.keyButton.setText(keys.get(position).get("name"));
			holder.keyButton.setBackgroundColor(Color.parseColor("#e0e0e0"));
		}
		else if (position == 11)
		{
			// The map at this position needs no name entry, because its label is never read.
			holder.keyButton.setBackgroundResource(AppResources.KeyWordPicIds.keyboard_delete_img);
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.keyButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.deleteLayout.setVisibility(View.INVISIBLE);
			holder.keyButton.setVisibility(View.VISIBLE);
			holder.keyButton.setText(keys.get(position).get("name"));
		}

		return convertView;
	}

	public final class KeyHolder
	{
		public TextView keyButton;
		public RelativeLayout deleteLayout;
	}
}
