/*
 * Backs a city list showing hot cities first and then all cities; each TextPair shows its first
 * text as the title and its second text as the section header. Adapter positions below
 * hotCities.size() map to hot cities, and later ones map to cities shifted by that size. The
 * section methods work only on cities, in its own indices. updateData replaces both lists and the
 * search highlight state together, then refreshes.
 */
package com.valleren.plugin.widget.citylist;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valleren.plugin.AppResources;
import com.valleren.plugin.model.TextPair;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CitySortAdapter extends BaseAdapter implements SectionIndexer {
	private List<TextPair> cities = null;
	private List<TextPair> hotCities = null;
	private Context context;
	private int highlightLength = 0;
	/**
	 * Start offset of the search match in each city's name, indexed like cities. An empty list
	 * means no highlighting.
	 */
	private List<Integer> matchPositions = new ArrayList<Integer>();
	public CitySortAdapter(Context context, List<TextPair> cities,
			List<TextPair> hotCities) {
		this.context = context;
		this.cities = cities;
		this.hotCities = hotCities;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 */
	public void updateData(List<TextPair> cities1,
			List<TextPair> hotCities,
			List<Integer> markPositions,
			int length)
	{
		this.cities = cities1;
		this.hotCities = hotCities;
		this.matchPositions = markPositions;
		this.highlightLength = length;
		notifyDataSetChanged();
	}

	public int getCount()
	{
		// For example, 3 hot cities and 20 cities give 23 rows.
		return cities.size() + hotCities.size();
	}

	public Object getItem(int position)
	{
		if (position < hotCities.size())
		{
			return hotCities.get(position);
		}
		else
		{
			// With 3 hot cities, position 3 maps to cities.get(0).
			return cities.get(position - hotCities.size());
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	public int getSectionForPosition(int position)
	{
		// Returns the char code of the first character of the second text, in its stored case, or
		// '#' when that text is empty.
		if (StringUtil.isNotEmpty(cities.get(position).getSecond()))
			return cities.get(position).getSecond().charAt(0);
		else
			return '#';
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// The bound works out to cities.size(). The first city whose upper-cased second text
		// starts with the section char wins, and -1 means none does.
		for (int i = 0; i < getCount() - hotCities.size(); i++)
		{
			String sortStr = cities.get(i).getSecond();
			if (StringUtil.isNotEmpty(sortStr))
				if (sortStr.toUpperCase().charAt(0) == section)
				{
					return i;
				}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					AppResources.LayoutIds.citysortlistview_item, null);
			viewHolder.title = (TextView) convertView
					.findViewById(AppResources.PluginId.title);
			viewHolder.catalog = (TextView) convertView
					.findViewById(AppResources.PluginId.catalog);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (position < hotCities.size())
		{
			// Only the first hot city shows the fixed hot-cities header; the rest of that block
			// has no header.
			if (position == 0)
			{
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText("热门城市");
			} else {
				viewHolder.catalog.setVisibility(View.GONE);
			}
			viewHolder.title.setText(this.hotCities.get(position)
					.getFirst());
		}
		else
		{
			int newPosition = position - hotCities.size();
			TextPair hanzi = cities.get(newPosition);
			int section = getSectionForPosition(newPosition);
			// A city shows its header only when it is the first city found for its section, so
			// each group shows its header text once, on its top row.
			if (newPosition == getPositionForSection(section))
			{
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(hanzi.getSecond());
			}
			else
			{
				viewHolder.catalog.setVisibility(View.GONE);
			}
			// While highlighting, matchPositions needs an entry for every shown city. The red span
			// starts at that city's offset and runs highlightLength characters; an offset of 1
			// with a length of 2 colors characters 1 and 2.
			if (matchPositions.size() != 0)
			{
				ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);  
				SpannableStringBuilder style=new SpannableStringBuilder(cities.get(newPosition).getFirst());
				style.setSpan(redSpan, matchPositions.get(newPosition), matchPositions.get(newPosition) + highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.title.setText(style); 
				
			}
			else
			{
				// Without a search, the plain name is shown.
				viewHolder.title.setText(this.cities.get(newPosition).getFirst());
			}
			
		}
		return convertView;
	}

	static final class ViewHolder {
		TextView catalog;// 首字母显示
		TextView title;// 城市名字显示
	}
}
