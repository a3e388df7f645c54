/*
 * Feeds a list of GroupCity rows into a ListView, each row showing the city name and, on the first
 * row of each sort-letter group, a catalog header with that letter. Sections are character codes:
 * getSectionForPosition reads a row's first sort letter, and getPositionForSection scans from the
 * top for the first row whose upper-cased first sort letter equals that code. getView shows the
 * header only where the two agree. updateData swaps in a new list together with per-row match
 * offsets and a highlight length, then redraws.
 */
package com.valleren.zq.adapter;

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

import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupCity;

import java.util.ArrayList;
import java.util.List;

public class CitySelectAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<GroupCity> cities = null;

	/**
	 * Number of characters colored from each row's match offset; used only when matchPositions is
	 * non-empty.
	 */
	private int highlightLength = 0;
	/**
	 * When non-empty it is read at the same index as cities, so it must hold one start offset per
	 * row.
	 */
	private List<Integer> matchPositions = new ArrayList<Integer>();

	public CitySelectAdapter(Context context, List<GroupCity> cities) {
		this.context = context;
		this.cities = cities;
	}

	public void updateData(List<GroupCity> cities, List<Integer> matchPositions,
			int highlightLength) {
		this.cities = cities;
		this.matchPositions = matchPositions;
		this.highlightLength = highlightLength;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final GroupCity mContent = cities.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_select_area, null);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.title);
			viewHolder.catalogView = (TextView) convertView
					.findViewById(R.id.catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// This row is the first of its section, for example the first city whose sort letter
			// is B, so the header shows that letter.
			viewHolder.catalogView.setVisibility(View.VISIBLE);
			viewHolder.catalogView.setText(mContent.getSortLetters());
		} else {
			viewHolder.catalogView.setVisibility(View.GONE);
		}

		// An empty offset list means plain names with no highlighting.
		if (matchPositions.size() == 0) {
			viewHolder.titleView.setText(cities.get(position).getName());
		} else {
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
					cities.get(position).getName());
			// Colors the name from the row's offset to offset plus highlightLength; with name
			// "Beijing", offset 0 and length 3, "Bei" turns red.
			spannableStringBuilder.setSpan(colorSpan, matchPositions.get(position), matchPositions.get(position)
					+ highlightLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.titleView.setText(spannableStringBuilder);
		}
		return convertView;
	}

	final static class ViewHolder {
		TextView catalogView;
		TextView titleView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans every row on each call and returns the first match, or -1 when no row's sort
		// letter starts with this code.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = cities.get(i).getSortLetters();
			if(StringUtil.isNotEmpty(sortStr)){
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if(StringUtil.isNotEmpty(cities.get(position).getSortLetters())){
			return cities.get(position).getSortLetters().charAt(0);
		}else{
			// Rows with no sort letter fall back to section 35.
			return 35;
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
