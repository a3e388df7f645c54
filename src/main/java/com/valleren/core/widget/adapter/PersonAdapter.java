/*
 * Binds contact-like AbsModel rows in a swipe list and filters them by a typed keyword. Two lists
 * are kept: unfilteredItems, filled by the overridden setItems, is the search source, and the
 * parent's rows, set through super.setItems or getItems/addItems, are what is shown. Each bind
 * step first offers its view to an optional BindInterceptor, where a true return means the
 * interceptor handled it; otherwise a default applies, such as loading the logo or hiding the
 * view. Both filters store the upper-cased keyword, which is later passed to name highlighting,
 * and publish by clearing the shown rows and refilling them with the matches.
 */
package com.valleren.core.widget.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.controller.ContactController;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 绑定数据的基类
 */
public class PersonAdapter<T extends AbsModel> extends SwipeListAdapter {
	/**
	 * Upper-cased query from the last filter run; bindHighlightedText passes it to the name
	 * highlighter, so it stays empty until a filter has run.
	 */
	protected String keyword = "";
	protected BindInterceptor<T> listener;
	private LetterFilter letterFilter;
	/**
	 * Full search source for both filters; publishing results only replaces the shown rows, so
	 * later searches still scan this complete list.
	 */
	private ArrayList<T> unfilteredItems = new ArrayList<T>();

	/**
	 * Calls both setItems versions, so the same items become both the filter source and the
	 * initial rows.
	 */
	public PersonAdapter(Context context, ArrayList<T> switchItems) {
		super(context);
		setItems(switchItems);
		super.setItems(switchItems);
	}

	/**
	 * The bottom divider is always hidden; the top divider shows only when no visible section
	 * header sits above the row.
	 */
	private void updateDividers(ViewHolder holder, TextView textView) {
		View topDivider = holder.findView(AppResources.Id.line_top);
		View bottomDivider = holder.findView(AppResources.Id.line_bottom);
		if (topDivider != null && bottomDivider != null) {
			bottomDivider.setVisibility(View.GONE);
			// For example, a row whose section header is GONE gets a top divider, while a row
			// under a visible header does not.
			if (textView == null || textView.getVisibility() != View.VISIBLE) {
				topDivider.setVisibility(View.VISIBLE);
			} else {
				topDivider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Without a listener, or when interceptCheckBox returns false, the check box is hidden.
	 */
	private void bindCheckBox(ViewHolder holder, T item, CheckBox checkBox) {
		boolean flag = true;
		if (listener != null) {
			flag = !listener.interceptCheckBox(holder, item, checkBox);
		}
		if (flag) {
			if (checkBox != null) {
				checkBox.setVisibility(View.GONE);
			}
		}
	}

	private void bindLogo(ViewHolder holder, T item, ImageView logoView) {
		boolean flag = true;

		if (listener != null) {
			flag = !listener.interceptImage(holder, item, logoView);
		}
		if (flag) {
			if (logoView != null) {
				String url = ImageUrls.getMediumUrl(item.getLogo());
				ImageLoader.getInstance().display(context, logoView, url);
			}
		}
	}

	private void bindHighlightedText(ViewHolder holder, T item,
			TextView nameView) {
		boolean flag = true;

		if (listener != null) {
			flag = !listener.interceptHighlight(holder, item, nameView);
		}
		if (flag) {
			if (nameView != null) {
				ContactController.highlightContactName(context, item, nameView, keyword);
			}
		}
	}

	private void bindReputations(ViewHolder holder, T item,
			CusFameLayout reputationViewGroup) {
		boolean flag = true;
		if (listener != null) {
			flag = !listener.interceptReputations(holder, item,
					reputationViewGroup);
		}
		if (flag) {
			if (reputationViewGroup != null) {
				if(item.getReputations() != null && !item.getReputations().isEmpty()){
					reputationViewGroup.setVisibility(View.VISIBLE);
					reputationViewGroup.setReputations(item.getReputations(), listener != null ? listener.getReputationTags(): null);
				}else{
					reputationViewGroup.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Hands the listener the list that is about to be shown, before the rows are replaced.
	 */
	private void dispatchDataChanged(ArrayList<T> switchItems) {
		boolean flag = true;
		if (listener != null) {
			flag = listener.interceptDataChange(switchItems);
		}
		if (flag) {

		}
	}

	private void hideTailImage(ViewHolder holder, T item, ImageView tailImgView) {
		if (tailImgView != null) {
			tailImgView.setVisibility(View.GONE);
		}
	}

	/**
	 * Unlike the other bind steps, the default here is false: the header shows only when the
	 * interceptor returns true, having set it up itself.
	 */
	private void bindSectionText(ViewHolder holder, T item,
			TextView sectionTextView) {
		boolean flag = false;
		AbsModel preitem = null;
		// If looking up the previous row throws, preitem stays null and the interceptor gets null
		// as the previous item.
		try {
			preitem = (AbsModel) getItem(holder.getPosition() - 1);
		} catch (Exception ex) {

		}

		if (listener != null) {
			flag = listener.interceptSectionText(holder, item, (T) preitem, sectionTextView);
		}

		// Dividers are updated on both branches so they always match the header's final
		// visibility.
		if (flag) {
			updateDividers(holder, sectionTextView);
		} else {
			if (sectionTextView != null) {
				sectionTextView.setVisibility(View.GONE);
			}
			updateDividers(holder, sectionTextView);
		}
	}

	private void bindTailImage(ViewHolder holder, T item,
			ImageView itemTailImgView) {
		boolean flag = true;
		if (listener != null) {
			flag = !listener.interceptTailImage(holder, item, itemTailImgView);
		}
		if (flag) {
			if (itemTailImgView != null) {
				itemTailImgView.setVisibility(View.GONE);
			}
		}
	}

	private void bindContent(ViewHolder holder, T item,
			TextView contentTextView) {
		boolean flag = true;
		if (listener != null) {
			flag = !listener.interceptText(holder, item, contentTextView);
		}
		if (flag) {
			if (contentTextView != null) {
				contentTextView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 将相应的数据绑定到holder对应的控件
	 */
	public void bindItem(ViewHolder holder, T item) {

		// 显示姓名
		TextView nameView = (TextView) holder.findView(AppResources.Id.name);
		// The bind steps run one after another on the same holder, and each looks up its own view;
		// a step whose view is null does nothing by default.
		bindHighlightedText(holder, item, nameView);

		// 显示头像
		CircularImage logoView = (CircularImage) holder.findView(AppResources.Id.logo);
		bindLogo(holder, item, logoView);
		
		ImageView tailImgView = (ImageView) holder.findView(AppResources.Id.right_bottom_logo_img);
		hideTailImage(holder, item, tailImgView);
		
		ImageView itemTailImgView = (ImageView) holder.findView(AppResources.Id.tail_img);
		bindTailImage(holder, item, itemTailImgView);
		
		// 处理分区item
		TextView sectionTextView = (TextView) holder.findView(AppResources.Id.section_text);
		// The section step runs after the name and logo steps, and it also sets the row's
		// dividers.
		bindSectionText(holder, item, sectionTextView);
		
		CheckBox checkBox = (CheckBox) holder.findView(AppResources.Id.check_box);
		bindCheckBox(holder, item, checkBox);
		
		CusFameLayout reputationLayout = (CusFameLayout)holder.findView(AppResources.Id.reputation);
		bindReputations(holder,item,reputationLayout);
		
		TextView contentTextView = (TextView)holder.findView(AppResources.Id.contentView);
		bindContent(holder, item, contentTextView);
	}

	/**
	 * Shows this list: it becomes both the filter source and the rows on screen (the rows share
	 * the list itself, so later changes to it show after notifyDataSetChanged).
	 */
	public void setData(List<T> items) {
		setItems(items);
		super.setItems(items);
	}

	public void setDataList(List<T> items) {
		setData(items);
	}

	public void setList(List<T> items) {
		setData(items);
	}

	public void setListener(BindInterceptor<T> listener) {
		this.listener = listener;
	}

	@Override
	public int getItemLayoutId() {
		return AppResources.Layout.item_normal_person_layout;
	}

	/**
	 * 替换的是数据源
	 */
	public void replaceData(List<T> items) {
		// Same as setData but also calls notifyDataSetChanged, so the list redraws at once.
		setItems(items);
		super.setItems(items);
		notifyDataSetChanged();
	}

	@Override
	public void bindItemView(ViewHolder holder, Object absModel) {
		bindItem(holder, (T) absModel);
	}

	/**
	 * 设置过滤源数据
	 */
	public void setFilterSource(List<T> itemList) {
		// Replaces only the search source; the shown rows stay as they are until the next filter
		// publishes.
		setItems(itemList);
	}

	/**
	 * 通讯录筛选器
	 */
	@Override
	public Filter getFilter() {
		// Each call builds a new Filter; it matches the keyword anywhere in the name, the fAlpha
		// or the sort key.
		return new Filter() {

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return super.convertResultToString(resultValue);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The keyword is stored before the search runs, so rows bound afterwards are
				// highlighted with it.
				keyword = constraint.toString().toUpperCase(Locale.getDefault());
				FilterResults results = new FilterResults();
				ArrayList<T> switchItems = new ArrayList<T>();
				// An empty keyword or "#" shows every item.
				if (!keyword.equals("") && !keyword.equals("#")) {// 字母搜索
					if (unfilteredItems != null && unfilteredItems.size() > 0) {

						// The else-if chain adds each item at most once; only the name is
						// upper-cased, so fAlpha and sort_key match only where their text is
						// already upper case. For example, "li" becomes "LI" and matches the name
						// "Lily" (upper-cased "LILY").
						for (int i = 0; i < unfilteredItems.size(); i++) {
							// 姓名匹配
							if (unfilteredItems.get(i).getName().toUpperCase(Locale.getDefault()).contains(keyword)) {
								switchItems.add(unfilteredItems.get(i));
							}
							// 全拼匹配
							else if (StringUtil.isNotEmpty(unfilteredItems.get(i).getfAlpha()) && unfilteredItems.get(i).getfAlpha().contains(keyword)) {
								switchItems.add(unfilteredItems.get(i));
							}
							// 首字母匹配
							else if (StringUtil.isNotEmpty(unfilteredItems.get(i).getSort_key()) && unfilteredItems.get(i).getSort_key().contains(keyword)) {
								switchItems.add(unfilteredItems.get(i));
							}

						}

						// When the source is empty, results.values stays null and publishResults
						// turns that into an empty list.
						results.values = switchItems;
						results.count = switchItems.size();
					}

				} else {// 显示全部
					// The source list itself is returned; publishResults copies its contents into
					// the shown rows.
					results.values = unfilteredItems;
					results.count = unfilteredItems.size();
				}

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// A null result becomes an empty list, so a failed or empty search shows no rows.
				ArrayList<T> switchItems = (ArrayList<T>) results.values == null ? new ArrayList<T>() : (ArrayList<T>) results.values;
				dispatchDataChanged(switchItems);
				// The shown rows are cleared before the matches are added, so the matches replace
				// them and are not appended.
				getItems().clear();
				addItems(switchItems);
			}
		};
	}

	/**
	 * 首字母搜索
	 */
	public class LetterFilter extends Filter {

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return super.convertResultToString(resultValue);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matches only on the first character: the keyword's first letter must equal the first
			// character of the item's fAlpha. For example, "w" becomes "W", so an fAlpha of
			// "WANGWEI" matches and "LIWEI" does not.
			keyword = constraint.toString().toUpperCase(Locale.getDefault());
			FilterResults results = new FilterResults();
			ArrayList<T> switchItems = new ArrayList<T>();
			if (!keyword.equals("") && !keyword.equals("#")) {// 字母搜索
				if (unfilteredItems != null && unfilteredItems.size() > 0) {
					// 首字母匹配
					for (int i = 0; i < unfilteredItems.size(); i++) {
						// Items with an empty fAlpha are skipped, so charAt(0) is never read on an
						// empty string.
						if (StringUtil.isNotEmpty(unfilteredItems.get(i).getfAlpha()) && unfilteredItems.get(i).getfAlpha().charAt(0) == keyword.charAt(0)) {
							switchItems.add(unfilteredItems.get(i));
						}
					}

					results.values = switchItems;
					results.count = switchItems.size();
				}


			} else {// 显示全部
				results.values = unfilteredItems;
				results.count = unfilteredItems.size();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			ArrayList<T> switchItems = (ArrayList<T>) results.values == null ? new ArrayList<T>() : (ArrayList<T>) results.values;
			dispatchDataChanged(switchItems);
			getItems().clear();
			addItems(switchItems);
		}
	}
	
	public String getKeyword() {
		return keyword;
	}
	
	/**
	 * Created on first use and then reused, so every caller shares one LetterFilter.
	 */
	public Filter getLetterFilter() {
		if(letterFilter == null){
			letterFilter = new LetterFilter();
		}
		return letterFilter;
	}

	/**
	 * 将自定义绑定抽象出来
	 */
	public interface BindInterceptor<T> {
		/**
		 * For each intercept method, returning true means the implementer has handled the given
		 * view itself; returning false keeps the adapter's default for that view.
		 */
		boolean interceptImage(ViewHolder holder, T item, ImageView imageView);

		boolean interceptText(ViewHolder holder, T item, TextView textView);

		boolean interceptSectionText(ViewHolder holder, T item, T preitem,
				TextView textView);

		boolean interceptTailImage(ViewHolder holder, T item,
				ImageView tailImgView);

		boolean interceptCheckBox(ViewHolder holder, T item, CheckBox checkBox);

		boolean interceptReputations(ViewHolder holder, T item,
				CusFameLayout reputationViewGroup);

		boolean interceptHighlight(ViewHolder holder, T item, TextView nameView);

		public boolean interceptDataChange(ArrayList<T> switchItems);
		
		public ArrayList<String> getReputationTags();
	}

	@Override
	public void setItems(List items) {
		// Copies into the search source only; callers that also want the rows shown call
		// super.setItems too.
		unfilteredItems.clear();
		unfilteredItems.addAll(items);
	}
}
