/*
 * Feeds a list view of contacts to pick from. Each row shows the name with the filter text
 * highlighted, a single or multi-image logo, a type badge, an optional checkbox and delete icon,
 * and a section header worked out from the row above. Two list references are kept: the filter
 * searches the full list and publishes its matches into the displayed list, which getCount,
 * getView and the header logic read. A map from the letters A–Z and '#' to each letter's first
 * displayed position is built in the constructor and rebuilt on notifyDataSetChanged when
 * auto-refresh is on. Checked state is kept by contact id, so it survives filtering.
 */
package com.valleren.plugin.contact;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.AppResources;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ContactSelectAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener, Filterable, SectionIndexer {

	/**
	 * Section keys in index order; getPositionForSection maps a section index into this array, and
	 * index 26 is the '#' bucket that holds any top char outside A–Z.
	 */
	static char[] SECTION_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z', '#' };

	/**
	 * contacts is what the list shows and allContacts is what the filter searches; the constructor
	 * points both at the same list, so until setContacts, setAllContacts or a filter result
	 * replaces one, changes through either are seen by both.
	 */
	private ArrayList<CloudContact> contacts, allContacts;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * First displayed position for each section letter, kept in the order the letters are first
	 * met.
	 */
	private LinkedHashMap<Character, Integer> sectionIndex;

	/**
	 * Upper-cased last filter constraint, passed to the name highlighter in getView.
	 */
	private String filterText = "";
	private boolean showCheckBox = false;
	private boolean autoRefreshSections = true;
	private boolean showDelete = false;
	/**
	 * Checked flags by contact id; a missing key counts as unchecked.
	 */
	private HashMap<Long, Boolean> checkedMap;
	/**
	 * When set, headers only split the own-account row from the rest and type badges are hidden.
	 */
	private boolean groupMode;
	private boolean showSelf;
	private boolean alphaSorted;

	public ContactSelectAdapter(Context context,
			ArrayList<CloudContact> contacts, boolean autoRefreshSections,
			boolean showCheckbox, boolean alphaSorted) {
		this.context = context;
		this.contacts = contacts;
		this.showCheckBox = showCheckbox;
		this.autoRefreshSections = autoRefreshSections;
		this.alphaSorted = alphaSorted;
		this.allContacts = contacts;
		inflater = LayoutInflater.from(context);
		sectionIndex = new LinkedHashMap<Character, Integer>();
		checkedMap = new HashMap<Long, Boolean>();
		buildSectionIndex();
	}

	/**
	 * The header layout is hidden first because a recycled row may still show a header from the
	 * position it held before.
	 */
	private void bindSectionHeader(int position, CloudContact item,
			LinearLayout sectionLayout, TextView sectionText) {
		sectionLayout.setVisibility(View.GONE);
		CloudContact prevItem;
		if (position == 0) {
			prevItem = null;
		} else {
			prevItem = contacts.get(position - 1);
		}

		// In group mode, position 0 always gets a header labelled by whether it is the signed-in
		// account; position 1 gets the member header only when row 0 was the own account, which
		// the filter moves to the front.
		if (groupMode) {
			if (position == 0) {
				sectionLayout.setVisibility(View.VISIBLE);
				if (item.getAccountId() == BaseApplication.getInstance()
						.getAccountId()) {
					sectionText.setText("自己");
				} else {
					sectionText.setText("群成员");
				}
			} else if (position == 1 && prevItem != null) {
				if (prevItem.getAccountId() == BaseApplication.getInstance()
						.getAccountId()) {
					sectionLayout.setVisibility(View.VISIBLE);
					sectionText.setText("群成员");
				}
			}
		} else if (position == 0
				|| (showSelf && position == 1)
				|| prevItem.isOften() != item.isOften()
				|| (prevItem.getContactType() != 0 && item.getContactType() == 0)) {
			sectionLayout.setVisibility(View.VISIBLE);
			// Labels are tried in order: own account when showSelf, then starred, then positive
			// type, then type 0; a negative type leaves whatever text the recycled view had.
			if (item.getAccountId() == BaseApplication.getInstance()
					.getAccountId() && showSelf) {
				sectionText.setText("自己");
			} else if (item.isOften()) {
				sectionText.setText("星标好友");
			} else if (item.getContactType() > 0) {
				sectionText.setText("好友");
			} else if (item.getContactType() == 0) {
				sectionText.setText("手机联系人");
			}
		}
	}

	public CloudContact getContact(int position) {
		return contacts.get(position);
	}

	public ArrayList<CloudContact> getContacts() {
		return contacts;
	}

	/**
	 * With auto-refresh on, the redraw also rebuilds the section index.
	 */
	public void setContactChecked(CloudContact c, boolean checked) {
		checkedMap.put(c.getId(), checked);
		notifyDataSetChanged();
	}

	/**
	 * Only swaps the displayed list; the section index and the view stay stale until
	 * notifyDataSetChanged or buildSectionIndex runs.
	 */
	public void setContacts(ArrayList<CloudContact> contacts) {
		this.contacts = contacts;
	}

	public void setShowSelf(boolean isShow) {
		this.showSelf = isShow;
	}

	public final LinkedHashMap<Character, Integer> getSectionIndex() {
		return sectionIndex;
	}

	public void setAllContacts(ArrayList<CloudContact> allContacts) {
		this.allContacts = allContacts;
	}

	public HashMap<Long, Boolean> getCheckedMap() {
		return checkedMap;
	}

	/**
	 * Scans the displayed list once, mapping each top char to the first position where it occurs.
	 * Example: top chars B, B, 3, C give B→0, #→2, C→3. A null or empty list returns before
	 * clearing, so the previous index stays. Null entries are skipped, and the scan stops once all
	 * 27 keys are present.
	 */
	public void buildSectionIndex() {
		if (null == contacts || contacts.size() == 0)
			return;
		sectionIndex.clear();
		for (int i = 0; i < contacts.size(); i++) {
			if (null != contacts.get(i)) {
				char alpha = contacts.get(i).getTopChar();

				if (alpha > 'Z' || alpha < 'A') {
					alpha = '#';
				}

				if (!sectionIndex.containsKey(alpha))
					sectionIndex.put(alpha, i);

				if (sectionIndex.size() == 27)
					break;
			}
		}
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return super.convertResultToString(resultValue);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Upper-cased with the default locale so name matching ignores case.
				filterText = constraint.toString().toUpperCase(
						Locale.getDefault());
				FilterResults results = new FilterResults();
				ArrayList<CloudContact> filtered = new ArrayList<CloudContact>();
				// An empty constraint restores the full list unchanged.
				if (filterText.equals("")) {
					results.values = allContacts;
					results.count = allContacts.size();
				} else {
					if (null != allContacts && allContacts.size() > 0) {
						// A contact matches when the constraint is in its upper-cased name, or
						// else in its fAlpha or sort key, which are compared as stored with no
						// case change; the else-if chain adds each contact at most once.
						for (int i = 0; i < allContacts.size(); i++)
							if (allContacts.get(i).getName().toUpperCase(Locale.getDefault()).contains(filterText))
								filtered.add(allContacts.get(i));
							else if(StringUtil.isNotEmpty(allContacts.get(i).getfAlpha()) 
									&& allContacts.get(i).getfAlpha().contains(filterText)){
								filtered.add(allContacts.get(i));
							}else if(StringUtil.isNotEmpty(allContacts.get(i).getSort_key()) 
									&& allContacts.get(i).getSort_key().contains(filterText)){
								filtered.add(allContacts.get(i));
							}
						
						
						// Moves only the first own-account match to the front, so the position-0
						// header logic lines up.
						if (groupMode || showSelf) {
							// 把自己排在列表第一个
							for (int i = 0; i < filtered.size(); i++) {
								if (filtered.get(i).getAccountId() == BaseApplication
										.getInstance().getAccountId()) {
									filtered.add(0, filtered.remove(i));
									break;
								}
							}
						}
						// When the full list is null or empty, results.values stays null, and
						// publishResults turns that into an empty list.
						results.values = filtered;
						results.count = filtered.size();
					}
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// An empty result goes to notifyDataSetInvalidated, which skips the section
				// rebuild done in the overridden notifyDataSetChanged.
				contacts = (ArrayList<CloudContact>) results.values;
				if (null == contacts)
					contacts = new ArrayList<CloudContact>();
				if (contacts != null && contacts.size() > 0)
					notifyDataSetChanged();
				else
					notifyDataSetInvalidated();
			}

		};
	}

	@Override
	public Object getItem(int position) {
		return getContact(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns -1 for an index outside SECTION_LETTERS or for a letter with no contact in the
		// displayed list.
		if (sectionIndex < 0 || sectionIndex >= SECTION_LETTERS.length)
			return -1;
		if (this.sectionIndex.containsKey(SECTION_LETTERS[sectionIndex])) {
			return this.sectionIndex.get(SECTION_LETTERS[sectionIndex]);
		} else {
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		CloudContact item = getContact(position);
		// Child views are looked up only for a new row; recycled rows reuse the holder from the
		// tag, so every visibility below is set explicitly on each bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					AppResources.LayoutIds.item_plugin_select_contact, null);
			holder.nameView = (TextView) convertView
					.findViewById(AppResources.PluginId.tv_select_contact_name);
			holder.logoView = (CircularImage) convertView
					.findViewById(AppResources.PluginId.iv_select_contact_logo);
			holder.groupLogo = (MultiLogoView) convertView
					.findViewById(AppResources.PluginId.groupLogo);
			holder.checkBox = (CheckBox) convertView
					.findViewById(AppResources.PluginId.cb_select_contact_check);
			holder.deleteView = (ImageView) convertView
					.findViewById(AppResources.PluginId.iv_select_contact_del);
			holder.sectionLayout = (LinearLayout) convertView
					.findViewById(AppResources.PluginId.section);
			holder.sectionDividerLine = (LinearLayout) convertView
					.findViewById(AppResources.PluginId.section_divier_line);
			holder.sectionText = (TextView) convertView
					.findViewById(AppResources.PluginId.setctionText);
			holder.divideLayout = (LinearLayout) convertView
					.findViewById(AppResources.PluginId.ll_select_contact_devide);
			holder.typeView = (TextView) convertView.findViewById(AppResources.PluginId.contact_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Text is cleared first so a recycled row doesn't keep the invite label; only the
		// invitable icon gets text.
		holder.typeView.setText("");
		int icon = item.getContactTypeIconRes();
		holder.typeView.setBackgroundResource(item.getContactTypeIconRes());
		
		if(icon == AppResources.KeyWordPicIds.contact_type_invitable)
			holder.typeView.setText("邀请");
		
		holder.typeView.setVisibility(View.VISIBLE);
		
		if (groupMode)
			holder.typeView.setVisibility(View.GONE);

		if (showSelf && item.getAccountId() == BaseApplication.getInstance().getAccountId()) 
			holder.typeView.setVisibility(View.GONE);
		
		bindSectionHeader(position, item, holder.sectionLayout,
				holder.sectionText);

		if (showDelete) {
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			holder.deleteView.setVisibility(View.GONE);
		}

		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// Checkbox state comes from checkedMap by id rather than from the view, since views
			// move between positions.
			if (checkedMap.containsKey(contacts.get(position).getId())
					&& checkedMap.get(contacts.get(position).getId()))
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		holder.divideLayout.setVisibility(View.VISIBLE);

		ContactController.highlightContactName(context, item, holder.nameView,
				filterText);

		String logo = item.getLogo();

		// A comma-separated logo string means several images, which go to the multi-logo view;
		// otherwise one image is loaded into the circular view, which needs the context to be an
		// Activity for the cast.
		if (logo.contains(",")) {
			holder.groupLogo.setVisibility(View.VISIBLE);
			holder.logoView.setVisibility(View.GONE);
			String[] logoList = logo.split(",");
			ArrayList<String> logos = new ArrayList<String>(Arrays.asList(logoList));
			holder.groupLogo.setImage(logos);
		} else {
			holder.groupLogo.setVisibility(View.GONE);
			holder.logoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().display((Activity) context,
					holder.logoView, item.getLogo());
		}

		return convertView;
	}

	class ViewHolder {
		TextView nameView, typeView;
		CircularImage logoView;
		MultiLogoView groupLogo;
		CheckBox checkBox;
		ImageView deleteView;
		LinearLayout sectionLayout, sectionDividerLine;
		TextView sectionText;
		LinearLayout divideLayout;
	}

	/**
	 * Rebuilds the index before notifying, so index and rows agree when the list redraws.
	 */
	@Override
	public void notifyDataSetChanged() {
		if (autoRefreshSections)
			buildSectionIndex();
		super.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

}
