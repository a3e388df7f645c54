/*
 * Shows contacts in sections for starred friends, friends and phone contacts, filters them by name
 * or first letter, and maps the letters A to Z and # to list positions. allContacts is the
 * filter's source and contacts is what the rows show, and both start as the same list. A filter
 * result replaces contacts and is sorted by ContactController. notifyDataSetChanged rebuilds the
 * letter index when autoSort is on. The phone section can be folded: while sectionCollapsed is
 * false, getCount stops at the first phone contact, whose row shows only its header.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.model.Contact;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXContactLogo;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class ContactListAdapter extends SwipeListAdapter implements AbsListView.OnScrollListener, Filterable, SectionIndexer {

	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	private ArrayList<Contact> allContacts = new ArrayList<Contact>();

	private String filterText = "";

	private boolean autoSort = true;

	private Context context3;

	private LayoutInflater inflater2;

	/**
	 * Maps a section letter to the index in contacts of the first contact under that letter.
	 */
	private LinkedHashMap<Character, Integer> sectionIndexMap;

	private boolean groupHeaderVisible = true;

	private boolean nameSearchMode = false;//true:按姓名搜索 false:按首字母

	private boolean showTypeButton = true;//显示状态按钮

	private boolean sectionCollapsed = false;//手机通讯录折叠状态 默认折叠

	public ContactListAdapter(Context context3, ArrayList<Contact> contacts) {
		this(context3, contacts, true/* autoSort */, false/* groupHeaderVisible */);
	}

	public ContactListAdapter(Context context3, ArrayList<Contact> contacts, boolean autoSort, boolean groupHeaderVisible) {
		super(context3);

		this.context3 = context3;

		this.autoSort = autoSort;

		this.contacts = contacts;

		this.allContacts = this.contacts;

		inflater2 = LayoutInflater.from(context3);

		sectionIndexMap = new LinkedHashMap<Character, Integer>();
		buildSectionIndex();
	}

	/**
	 * A header is shown on the first row, when the starred flag differs from the previous contact,
	 * or when a non-phone contact (type not 0) is followed by a phone contact (type 0). Because
	 * only neighbours are compared, each group gets one header only if its contacts are adjacent
	 * in contacts.
	 */
	private void bindSection(final int position, final Contact contact, final LinearLayout section, TextView sectionText, View divider, View contentFrame,
			final ImageView arrow) {
		// Rows are recycled, so all four views are reset to a plain row before the header test may
		// change them.
		divider.setVisibility(View.VISIBLE);
		contentFrame.setVisibility(View.VISIBLE);
		section.setVisibility(View.GONE);
		arrow.setVisibility(View.GONE);

		Contact preContact = null;
		if (position != 0) {
			preContact = contacts.get(position - 1);
		}
		if ((position == 0) || (preContact.isOften() != contact.isOften()) || (preContact.getContactType() != 0 && contact.getContactType() == 0)) { // 首项或分组变化时显示分组头
			section.setVisibility(View.VISIBLE);
			divider.setVisibility(View.GONE);
			if (contact.isOften()) {
				sectionText.setText("星标好友");
				section.setOnClickListener(null);
			} else if (contact.getContactType() > 0) {
				sectionText.setText("好友");
				section.setOnClickListener(null);
			} else if (contact.getContactType() == 0) {
				sectionText.setText("手机联系人");
				arrow.setVisibility(View.VISIBLE); // 设置为手机通讯录可折叠
				// While sectionCollapsed is false the first phone contact keeps its header but
				// hides its content, and getCount drops the rows after it; the up arrow marks this
				// state.
				if (!sectionCollapsed) { // 默认折叠
					contentFrame.setVisibility(View.GONE);
					arrow.setImageResource(R.drawable.public_arrow_up);
				} else {
					arrow.setImageResource(R.drawable.public_arrow_down);
				}
				// A click flips sectionCollapsed and refreshes the list, which reruns getCount and
				// this method for each row.
				section.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleSection(section);
					}
				});
			}

		}
	}

	private void toggleSection(View section) {
		sectionCollapsed = !sectionCollapsed;
		notifyDataSetChanged();
	}

	// 联系人关系按钮点击时回调
	private void onContactTypeClick(Contact c) {
	}

	public void bindContact(ViewHolder vh, final Contact contact) {

		int position = vh.getPosition();

		TextView mName = (TextView) vh.findView(R.id.contactListItemName);
		TextView mMobile = (TextView) vh.findView(R.id.contactListItemMobile);
		LXContactLogo mContactLogo = (LXContactLogo) vh.findView(R.id.contactListItemLogo);
		mContactLogo.setSourceType(1);
		LinearLayout section = (LinearLayout) vh.findView(R.id.section);
		TextView mobilCount = (TextView) vh.findView(R.id.contactListItemMobileCount);
		TextView setctionText = (TextView) vh.findView(R.id.setctionText);

		ImageView delete = (ImageView) vh.findView(R.id.delete);

		final TextView cb = (TextView) vh.findView(R.id.contact_type);
		View divider = vh.findView(R.id.divider);
		View contentFrame = vh.findView(R.id.content_frame);
		ImageView arrow = (ImageView)vh.findView(R.id.arrow);

		ContactController.highlightContactName(context3, contact, mName, filterText);

		cb.setText("");
		int resId = contact.getContactTypeIconRes();
		cb.setBackgroundResource(contact.getContactTypeIconRes());
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int type = contact.getContactType();
				if (type == 0) {
					onContactTypeClick(contact);
				}

			}
		});

		
		if (showTypeButton){
			cb.setVisibility(View.VISIBLE);

		}else{
			cb.setVisibility(View.GONE);

		}
		
		// The invitable icon hides the button even when showTypeButton is true, because this check
		// runs after that one.
		if (resId == R.drawable.contact_type_invitable){
			cb.setVisibility(View.GONE);
		}

		mContactLogo.show(BaseApplication.getInstance().getLegacyId(), contact.getAccountId(), contact.getLogo(), true);
		bindSection(position, contact, section, setctionText, divider, contentFrame, arrow);

		if (!autoSort)
			section.setVisibility(View.GONE);
	}

	public void setFilterText(String filterText) {
		this.filterText = filterText;
	}

	/**
	 * Unlike setAllContacts, this neither rebuilds the letter index nor changes the filter source;
	 * the index catches up on the next notifyDataSetChanged if autoSort is on.
	 */
	public void setContacts(ArrayList<Contact> contacts) {
		this.contacts = contacts;
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.item_contact_list;
	}

	public Contact getContact(int pos) {
		return contacts.get(pos);
	}

	public void setAllContacts(ArrayList<Contact> allContacts) {
		this.allContacts = allContacts;
		this.contacts = allContacts;
		buildSectionIndex();
	}

	public void setNameSearchMode(boolean isNameSearchMode) {
		this.nameSearchMode = isNameSearchMode;
	}


	@Override
	public void bindItemView(ViewHolder vh, Object item) {
		bindContact(vh, (Contact) item);
	}


	@Override
	public int getCount() {
		// Example: with types 1, 1, 0, 0, 0 the loop stops at index 2 and returns 3, so the list
		// shows the two friends and the phone header; with no type 0 contact it falls through to
		// the full size.
		if (!sectionCollapsed) {
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i).getContactType() == 0) {
					return i + 1;
				}
			}
		}
		return contacts.size();
	}

	@Override
	public Filter getFilter() {
		Filter filter = new Filter() {
			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return super.convertResultToString(resultValue);
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// The upper-cased query is also stored so bindContact can highlight matches; both
				// sides of each comparison use the default locale.
				filterText = constraint.toString().toUpperCase(Locale.getDefault());
				FilterResults fListTmp = new FilterResults();
				ArrayList<Contact> r = new ArrayList<Contact>();
				if (filterText.equals("")) {
					fListTmp.values = allContacts;
					fListTmp.count = allContacts.size();
				} else {
					if (allContacts != null && allContacts.size() > 0) {
						for (int i = 0; i < allContacts.size(); i++) {
							// Name mode keeps a contact if its name, fAlpha or sort key contains
							// the query; an fAlpha match goes to the front, the others to the end.
							if (nameSearchMode) // 根据姓名搜索
							{
								if (allContacts.get(i).getName().toUpperCase(Locale.getDefault()).contains(filterText)) {
									r.add(allContacts.get(i));
								} else if (StringUtil.isNotEmpty(allContacts.get(i).getfAlpha()) && allContacts.get(i).getfAlpha().contains(filterText)) {
									r.add(0, allContacts.get(i));
								} else if (StringUtil.isNotEmpty(allContacts.get(i).getSort_key()) && allContacts.get(i).getSort_key().contains(filterText)) { // 根据拼音缩写相似度排序
									r.add(allContacts.get(i));
								}
							} else {
								// Letter mode compares only the query's first character with
								// getTopChar and puts each match at the front, so matches end up
								// in reverse order of allContacts.
								if (allContacts.get(i).getTopChar() == filterText.charAt(0)) {
									r.add(0, allContacts.get(i));
								}
							}
						}

						fListTmp.values = r;
						fListTmp.count = r.size();
					}
				}

				return fListTmp;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				contacts = (ArrayList<Contact>) results.values;
				if (contacts == null) {
					contacts = new ArrayList<Contact>();
				}
				if (contacts != null && contacts.size() > 0) {
					// A non-empty result is re-sorted before the refresh, which also rebuilds the
					// letter index when autoSort is on; an empty or null result invalidates the
					// list instead.
					contacts = ContactController.sortContacts(contacts);
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
		return filter;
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
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}


	static char[] SECTION_LETTERS = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
			'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
			'#'
	};
	@Override
	public int getPositionForSection(int idx) {

		// Example: idx 2 is 'C' and returns the first index of a C contact; an out-of-range index
		// or a letter with no contact gives -1.
		if (idx >= 0 && idx < SECTION_LETTERS.length
				&& sectionIndexMap.containsKey(SECTION_LETTERS[idx])) {
			return sectionIndexMap.get(SECTION_LETTERS[idx]);
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {

		return -1;
	}

	@Override
	public Object[] getSections() {

		return null;
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}

	public void buildSectionIndex() {

		// A null or empty list leaves the previous map as it was.
		if (contacts != null && contacts.size() != 0) {
			sectionIndexMap.clear();
			for (int i = 0; i < contacts.size(); i++) {
				if (contacts.get(i) != null) {
					char topChar = contacts.get(i).getTopChar();
					// Any top character outside A–Z, such as a digit or a lower-case letter, is
					// filed under '#'.
					if (topChar > 'Z' || topChar < 'A') {
						topChar = '#';
					}
					// Only the first index for each letter is kept, so in a list sorted by letter
					// this is where each letter's block starts.
					if (!sectionIndexMap.containsKey(topChar)) {
						sectionIndexMap.put(topChar, i);
					}
				}
			}
		}

	}



	@Override
	public void notifyDataSetChanged() {
		if (this.autoSort)
			buildSectionIndex();
		super.notifyDataSetChanged();
	}
}
