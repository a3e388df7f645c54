/*
 * Feeds a share menu grid from three parallel resource arrays, which give each cell a label, an
 * icon and an int link value; one position indexes all three. The constructor chooses which arrays
 * to load, and getView recycles cells through a ViewHolder kept in the view tag.
 */
package com.valleren.plugin.share;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.plugin.AppResources;

public class ShareMenuAdapter extends BaseAdapter
{
	/**
	 * Drives getCount, so names and icons need at least as many entries as links, or getView
	 * indexes past their end.
	 */
	private int[] links;
	private String[] names;
	private LayoutInflater inflater;
	/**
	 * Kept for the adapter's lifetime because getView reads drawables from it on demand.
	 */
	private TypedArray icons;
	private Context context;
	/**
	 * A nonzero value is applied to each cell in getView; 0 keeps the layout's own background.
	 */
	private int backgroundColor;

	/**
	 * If any resource id is zero, the default share arrays load whatever share_type is; for
	 * example, namesRes 0 with share_type 1 still loads share_names. Otherwise share_type 0 uses
	 * the given ids, 1 the _down arrays and 2 the default arrays.
	 */
	public ShareMenuAdapter(Context context, int namesRes, int iconsRes, int linksRes, int share_type)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		Resources resources = context.getResources();
		if (0 == namesRes || 0 == iconsRes || 0 == linksRes)
		{
			names = resources.getStringArray(AppResources.ArrayIds.share_names);
			links = resources.getIntArray(AppResources.ArrayIds.share_links);
			icons = resources.obtainTypedArray(AppResources.ArrayIds.share_icons);
		} else if (share_type == 0)
		{
			names = resources.getStringArray(namesRes);
			links = resources.getIntArray(linksRes);
			icons = resources.obtainTypedArray(iconsRes);
		} else if (share_type == 1)
		{
			names = resources.getStringArray(AppResources.ArrayIds.share_names_down);
			links = resources.getIntArray(AppResources.ArrayIds.share_links_down);
			icons = resources.obtainTypedArray(AppResources.ArrayIds.share_icons_down);
		} else if (share_type == 2)
		{
			names = resources.getStringArray(AppResources.ArrayIds.share_names);
			links = resources.getIntArray(AppResources.ArrayIds.share_links);
			icons = resources.obtainTypedArray(AppResources.ArrayIds.share_icons);
		}
	}

	/**
	 * Boxed so that getItem can return it as an Object.
	 */
	public Integer getLink(int position)
	{
		return links[position];
	}

	@Override
	public int getCount()
	{
		return links.length;
	}

	@Override
	public Object getItem(int position)
	{
		return getLink(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		// attachToRoot is false because the AdapterView attaches the cell itself; recycled views
		// reuse their ViewHolder, so findViewById runs once per cell.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(AppResources.LayoutIds.cus_group_sharemenu_item, parent, false);
			holder.label = (TextView) convertView.findViewById(AppResources.PluginId.share_way);
			holder.label = (TextView) convertView.findViewById(AppResources.PluginId.share_way);
			holder.icon = (ImageView) convertView.findViewById(AppResources.PluginId.share_icon);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.label.setText(names[position]);
		// The icon is resolved from the TypedArray again on every bind.
		holder.icon.setImageDrawable(icons.getDrawable(position));
		if (this.backgroundColor != 0)
			convertView.setBackgroundColor(this.backgroundColor);
		return convertView;
	}

	private static class ViewHolder
	{
		TextView label;
		ImageView icon;
	}
}
