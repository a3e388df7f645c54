/*
 * Lets the user pick members of a virtual home and adds them as administrators through
 * VirtualHomeApi. initData builds the search bar and the horizontal strip of picked contacts, then
 * loads members. Each successful load replaces contacts with the members that parseMembers keeps,
 * and the list shown is filtered and sorted through getDataList. Tapping a row toggles that
 * contact in selectedContacts, which the checkboxes, the count label and the strip all read.
 * Submitting joins the picked account ids into one string, and a reply with ok true posts an
 * update event on eventBus and closes the screen.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.IndexUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.QJInfoRemoveSelectAdapter;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 圈际管理成员选择
 *
 */
public class QJInfoSelectGuanLiYuanAct extends
        AbsPersonListUsePullToRefreshListActivity   {
    /**
     * Read from the launch bundle in initParams. Its id keys both the member load and the add
     * request, so both calls need it set.
     */
    protected VirtualHomeInfo homeInfo;
	/**
	 * Built in setupComparator during initParams and used by interceptDataChange to sort the list.
	 */
	protected Comparator<CloudContact> contactComparator;
    /**
     * Optional. When present, it is applied to the list before each sort.
     */
    protected AbsFilter filter;
    protected int screenWidth;
    /**
     * Loaded members. getDataList sorts this list in place on every call.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList();
    /**
     * Contacts the user has picked. The checkbox binding, the count label and the strip adapter
     * all read this list, and the adapter holds this same list object.
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList();
    private TextView inviteNumView;
    private RecyclerView selectRecyclerView;
    private QJInfoRemoveSelectAdapter removeSelectAdapter;
    /**
     * Never changed in this class, so every load asks for the first page.
     */
    private int pageIndex = 1;
    /**
     * Matches the cap of 1001 that toggleContact places on the selection.
     */
    private int pageSize = 1001;

	/**
	 * Points the adapter at contacts when one already exists, then builds the comparator.
	 */
	private void setupComparator() {
	    if (contactAdapter != null)
	      contactAdapter.setData(contacts);
	    // letters A-Z come before other characters, then ordered by first character
	    contactComparator = new Comparator<CloudContact>() {
	      // Examples traced through the branches: 'B' against '#' reaches the inner else and gives
	      // -1. '#' against 'B' skips the outer block and keeps 1. 'A' against 'C' gives -1, and
	      // equal top chars give 0.
	      public int compareContacts(CloudContact first, CloudContact second) {
	        int i = 1;
	        if ((first.getTopChar() >= 'A' && first.getTopChar() <= 'Z') || second.getTopChar() < 'A' || second.getTopChar() > 'Z') {
	          if ((second.getTopChar() >= 'A' && second.getTopChar() <= 'Z') || first.getTopChar() < 'A' || first.getTopChar() > 'Z') {
	            if (first.getTopChar() <= second.getTopChar())
	              i = first.getTopChar() < second.getTopChar() ? -1 : 0;
	          } else
	            i = -1;
	        }
	        return i;
	      }

	      @Override
	      public int compare(CloudContact first, CloudContact second)
	      {
	        return compareContacts(first, second);
	      }
	    };
	}

	/**
	 * Hides the side index but still feeds it an index built from contacts. That list is still
	 * empty here, because initData calls this before loadContacts.
	 */
	private void showListView() {
		getSideBar().setVisibility(View.GONE);
		getSideBar().setIndexData(null, IndexUtil.buildIndex(contacts));
		// Removes view 9006 from its current parent, if it has one, then makes it visible.
		if( viewFinder.getView(9006).getParent() != null ){
			((ViewGroup) viewFinder.getView(9006).getParent()).removeView(viewFinder.getView(9006));
		}
		viewFinder.getView(9006).setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the content of group 10000 with the search top bar layout and registers its views
	 * under keys 9001 to 9003. Key 9004, the list view, must already be registered.
	 */
	private void setupSearchBar() {
		viewFinder.getViewGroup(10000).removeAllViews();
		LayoutInflater.from(this.context).inflate(R.layout.layout_info_remove_top_bar_with_logos, viewFinder.getViewGroup(10000));
		viewFinder.putView(findView(R.id.group_search_rl),9001);
		View searchLayout = viewFinder.getView(9001);
		viewFinder.putView(searchLayout.findViewById(R.id.EditText_Search),9002);
		viewFinder.putView(searchLayout.findViewById(R.id.btn_del_search),9003);
		final ImageView clearButton = viewFinder.getImageView(9003);
		final EditText searchEdit = viewFinder.getTypedView(9002,EditText.class);
		final AbsListView listView = viewFinder.getTypedView(9004,AbsListView.class);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start,int before, int count) {
				// Filtering runs only once the list, the adapter and the data exist. The clear
				// button shows its icon only while there is text.
				if (listView != null && contactAdapter != null && getDataList() != null)
					contactAdapter.getFilter().filter(cs);
				if (StringUtil.isEmpty(searchEdit.getText().toString())) {
					hasSearchText = false;
					clearButton.setImageResource(0);
				} else {
					hasSearchText = true;
					clearButton.setImageResource(R.drawable.btn_del_search);
				}
				updateSearchState();
			}
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text goes through onTextChanged, which resets the filter and hides
				// the icon.
				searchEdit.setText("");
			}
		});
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.requestFocus();
				inputMethodManager.showSoftInput(searchEdit, 0);
			}
		});
		if (StringUtil.isEmpty(searchEdit.getText().toString()))
			clearButton.setImageResource(0);
		inviteNumView = (TextView) findView(R.id.invite_num);
		inviteNumView.setText(getDefaultLabel());
		// The strip of picked contacts scrolls horizontally. It must be set up before
		// refreshSelectAdapter runs, because that method sets the adapter on selectRecyclerView.
		selectRecyclerView = (RecyclerView) findView(R.id.rlv_selectView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		selectRecyclerView.setLayoutManager(linearLayoutManager);
		refreshSelectAdapter();
	}

	/**
	 * Creates the adapter only once, over selectedContacts. Later calls only notify it, since it
	 * shares the same list.
	 */
	private void refreshSelectAdapter() {
		if(removeSelectAdapter != null){
			removeSelectAdapter.notifyDataSetChanged();
		}else{
			removeSelectAdapter = new QJInfoRemoveSelectAdapter(context,selectedContacts);
			selectRecyclerView.setAdapter(removeSelectAdapter);
		}
	}

	/**
	 * An empty selection stops here with a toast. Otherwise the account ids are joined by
	 * StringUtil.join into one string and passed to addAdmins.
	 */
	private void submitSelection() {
		if (selectedContacts.size() == 0) {
			ToastUtil.show("请选择添加对象");
			return;
		}
        ArrayList<Long> memberIds = new ArrayList<>();
		for(int i= 0;i<selectedContacts.size();i++){
            memberIds.add(Long.valueOf(selectedContacts.get(i).getAccountId()));
		}
        String idStr = StringUtil.join(memberIds);
		ArrayList selectedCopy = new ArrayList();
		selectedCopy.addAll(this.selectedContacts);
		showProgress();
		addAdmins(idStr);
	}
  
	/**
	 * Keeps only members whose title is "3". A reply with ok false shows its message and yields an
	 * empty list. Any exception, such as a missing "data" object or a null title, also yields an
	 * empty list.
	 */
	private ArrayList<VirtualHomeMember> parseMembers(String values) {
		ArrayList<VirtualHomeMember> members = new ArrayList<>();
    	try {
			JSONObject json = new JSONObject(values);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
    		if (ok) {
    			JSONObject data = json.optJSONObject("data");
    	        JSONArray jsonArr = data.optJSONArray("list");
    	        if (jsonArr != null && jsonArr.length() > 0){
    	        	for (int i = 0; i < jsonArr.length(); i++){
    	        		VirtualHomeMember member = VirtualHomeMember.homePersonJson(jsonArr.getJSONObject(i));
    	        		String title = member.getTitle();
                        if(title.equals("3")){
                            members.add(member);
                        }
    	        	}
    	        }
    		} else
    			showToast(msg);
    	} catch (Exception e) {
    		members = new ArrayList<>();
    	}
    	return members;
  }
  
	/**
	 * A network failure or an unparsable reply shows a toast and leaves the screen open. Only a
	 * reply with ok true sends the update event and finishes the screen.
	 */
	private void addAdmins(String ids) {
		showProgress();
		Analytics.getInstance().onEvent("clk_mgtHome_add_admin");
		VirtualHomeApi.addAdministrators( homeInfo.getId(),ids, new HttpCallback() {
			@Override
			public void onFailure(Object tag, HTTPException e) {
				dismissProgress();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object tag, String result) {
				dismissProgress();
				try {
					JSONObject json = new JSONObject(result);
					boolean ok = json.optBoolean("ok");
					String msg = json.optString("msg");
					if (ok) {
						sendUpdateBroadcast();
						finish();
					} else
						showToast(msg);
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}

	protected void loadContacts() {
		VirtualHomeApi.getMembers(homeInfo.getId(),pageIndex, pageSize,
			new HttpCallback() {
				@Override
				public void onFailure(Object tag,HTTPException e) {
					dismissProgress();
					hideLoadingView();
					showToast(getString(R.string.net_error));
				}

				@Override
				public void onSuccess(Object tag, String result)
				{
					dismissProgress();
					hideLoadingView();
					// Because pageIndex stays 1, each success clears contacts and refills it. A
					// reply that fails to parse leaves the list empty.
					if (pageIndex > 1)
						contacts.addAll(parseMembers(result));
					else {
						contacts.clear();
						contacts.addAll(parseMembers(result));
					}
					refreshList();
				}
			});
	}
  
  protected void onSelectionChanged()
  {
    updateSelectionCount();
  }
  
  /**
   * Posts the intent object on eventBus rather than sending it as a system broadcast, so listeners
   * must subscribe there.
   */
  protected void sendUpdateBroadcast() {
	  Intent intent = new Intent("com.valleren.action.updata.qc_member");
	  eventBus.post(intent);
  }
  
  protected String getTitleText()
  {
    return "添加圈助";
  }
  
  protected boolean hasSelectionLimit()
  {
    return true;
  }

  protected String getDefaultLabel()
  {
	  return "圈助";
  }
  
  /**
   * Example: with two contacts picked, the label reads 圈助 (2), and with none picked it shows only
   * the label. It also redraws the list rows so their checkboxes follow the selection.
   */
  protected void updateSelectionCount() {
	  String defaultLabel = this.getDefaultLabel();
	  int selectCount = this.selectedContacts.size();
	  if (selectCount == 0){
		  this.inviteNumView.setText(defaultLabel);
	  }else{
		  this.inviteNumView.setText(defaultLabel + " (" + selectCount + ")");
	  }
	  this.contactAdapter.notifyDataSetChanged();
	  refreshSelectAdapter();
  }

  /**
   * homeInfo must arrive in the bundle under the key homeInfo, because loadContacts and addAdmins
   * read its id.
   */
  @Override
  protected void initParams(Bundle bundle) {
    if (bundle != null){
      this.filter = ((AbsFilter)bundle.getSerializable("ARG_FILTER"));
      this.homeInfo = (VirtualHomeInfo)bundle.getSerializable("homeInfo");
    }
    this.screenWidth = ScreenUtil.getScreenWidth(this);
    setupComparator();
  }

  @Override
  protected void onItemSelected(AbsModel contactModel) {
    toggleContact((CloudContact)contactModel);
  }
  
  /**
   * A contact whose account id is already picked gets removed. A new contact is added unless 1001
   * are already picked and hasSelectionLimit is true. Example: with 1001 picked, tapping another
   * contact shows the dialog and leaves the list unchanged. In every case, onSelectionChanged runs
   * afterwards.
   */
  protected void toggleContact(CloudContact contact) {
    boolean contains = false;
    long accountId = contact.getAccountId();
    for(int i = 0;i<selectedContacts.size();i++){
    	if(selectedContacts.get(i).getAccountId() == accountId){
    		contains = true;
    		break;
    	}
    }
    if (contains)
      this.selectedContacts.remove(contact);
    else if ((this.selectedContacts.size() >= 1001) && (hasSelectionLimit()))
    	new DialogBuilder.Builder(this.context).setMessage("最多选择1001人").setCancelable(true).create().show();
    else
      this.selectedContacts.add(contact);
    onSelectionChanged();
  }
  
  /**
   * The left button submits the selection. The right button hides the keyboard and closes the
   * screen without submitting.
   */
  @Override
  protected void initTopbar(Topbar topbar) {
	  topbar.showConfig(getTitleText(), true, false, true);
	  topbar.setRightText("完成", 4);
	  topbar.setmListener(new Topbar.OnTopbarClickListener()
      {
        @Override
        public void onLeftClick(View view){
        	submitSelection();
        }

        @Override
        public void onMiddleClick(View view)
        {
        }

        @Override
        public void onRightClick(View view) {
        	inputMethodManager.hideSoftInputFromWindow(viewFinder.getView(9002).getWindowToken(), 0);
        	finish();
        }
      });
  }
  
  /**
   * Always shows and enables the checkbox, and ticks it when selectedContacts contains data by
   * equals. It returns true, while the other bind methods return false.
   */
  public boolean bindCheckBox(PersonViewHolder holder , CloudContact data , CheckBox checkBox ){
	checkBox.setVisibility(View.VISIBLE);
	holder.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
    checkBox.setEnabled(true);
    if (this.selectedContacts.contains(data))
      checkBox.setChecked(true);
    else
      checkBox.setChecked(false);
    return true;
  }
  
  public boolean bindImageView(PersonViewHolder holder ,CloudContact data,ImageView imageview){
	return false;
  }
  
  public boolean bindTextView(PersonViewHolder holder ,CloudContact data,TextView textView){
	return false;
  }
  
  public boolean bindTextViewPair(PersonViewHolder holder ,CloudContact data,CloudContact data2,TextView textView){
	return false;
  }

  /**
   * Each intercept hook wraps the holder in a PersonViewHolder and casts the model to CloudContact
   * before delegating to the matching bind method.
   */
  @Override
  public boolean interceptCheckBox(ViewHolder holder, AbsModel data, CheckBox checkBox)
  {
    return bindCheckBox(new PersonViewHolder(holder), (CloudContact)data, checkBox);
  }

  @Override
  public boolean interceptImage(ViewHolder holder, AbsModel data, ImageView imageView)
  {
    return bindImageView(new PersonViewHolder(holder), (CloudContact)data, imageView);
  }

  @Override
  public boolean interceptSectionText(ViewHolder holder, AbsModel data1, AbsModel data2, TextView textView)
  {
    return bindTextViewPair(new PersonViewHolder(holder), (CloudContact)data1, (CloudContact)data2, textView);
  }

  public boolean onImageViewClick(PersonViewHolder holder, CloudContact data, ImageView contactHeadView)
  {
	return false;
  }
  
  @Override
  public boolean interceptTailImage(ViewHolder holder, AbsModel object, ImageView contactHeadView)
  {
	return onImageViewClick(new PersonViewHolder(holder), (CloudContact)object, contactHeadView);
  }
  
  @Override
  public boolean interceptText(ViewHolder holder, AbsModel data, TextView textView)
  {
    return bindTextView(new PersonViewHolder(holder), (CloudContact)data, textView);
  }
  
  /**
   * Filters in place when a filter is set, then sorts in place with contactComparator. It always
   * returns false.
   */
  @Override
  public boolean interceptDataChange(ArrayList contactContainer) {
    if (this.filter != null)
      this.filter.doFilter(contactContainer);
    Collections.sort(contactContainer, contactComparator);
    return false;
  }
  
  /**
   * Each call filters and sorts contacts in place again, then returns that same list object.
   */
  @Override
  protected ArrayList<CloudContact> getDataList() {
    interceptDataChange(this.contacts);
    return this.contacts;
  }
  
  /**
   * The order matters: the search bar has to register its views and the strip before the load's
   * callback calls refreshList.
   */
  @Override
  protected void initData() {
	  setupSearchBar();
	  showListView();
	  loadContacts();
  }
}
