/*
 * Lets the user pick members from a circle's guest list and submit their removal. initParams reads
 * the optional filter and homeInfo from the bundle and builds the comparator. initData then builds
 * the search bar and selection strip, shows the empty view and requests page pageNo of the guest
 * list, and parseMembers keeps only entries whose title is "3". Each item tap toggles a contact in
 * selectedContacts, which drives the count label, the list checkboxes and a horizontal strip of
 * chosen contacts. The topbar's left button sends the chosen account ids to the delete call; on
 * success it posts an update intent on the event bus and closes.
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

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.adapter.QJInfoRemoveSelectAdapter;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移除圈子访客成员
 */
public class QJInfoGuestMemberRemoveAct extends AbsPersonListUsePullToRefreshListActivity{

    /**
     * Optional filter taken from the bundle; interceptDataChange applies it to the data before
     * sorting, and when it is null that step is skipped.
     */
    protected AbsFilter filter;
    protected int statusBarHeight;
    /**
     * Built once in initComparator during initParams, so it exists before interceptDataChange
     * first sorts with it.
     */
    protected Comparator<CloudContact> contactComparator;
    /**
     * Backing list for the adapter; loadMembers and getDataList change it in place, so the
     * reference handed to the adapter stays valid.
     */
    protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
    /**
     * Shared by the list checkboxes, which test contains, and the strip adapter, which is given
     * this same list; submitRemove sends its account ids.
     */
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
    private TextView inviteNumText;
    private RecyclerView selectRecyclerView;
    private QJInfoRemoveSelectAdapter selectAdapter;
    private VirtualHomeInfo homeInfo;
    /**
     * Page passed to the guest request; 1 makes loadMembers replace contacts, and any larger value
     * makes it append.
     */
    private int pageNo=1;
    private int requestType=101;

    /**
     * On success the parsed page is appended or replaces the list depending on pageNo, then
     * refreshList redraws. On failure contacts is left as it was and a network error toast is
     * shown.
     */
    private void loadMembers() {
        HomeApi.getHomeGuestList(homeInfo.getId(), pageNo,requestType, new HttpCallback() {

            @Override
            public void onSuccess(Object tag, String t) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                if(pageNo>1) {
                    contacts.addAll(parseMembers(t));

                }else{
                    // Clearing first means reloading page 1 does not duplicate entries already
                    // shown.
                    contacts.clear();
                    contacts.addAll(parseMembers(t));

                }
                refreshList();

            }


            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                showToast(getString(R.string.net_error));
            }

        });
    }


    /**
     * Also hands contacts to the adapter if it already exists, so the adapter and this class share
     * one list.
     */
    private void initComparator() {

        if (adapter != null) {
            adapter.setItems(contacts);
        }

        contactComparator = new Comparator<CloudContact>() {

            // Contacts whose top char is A–Z sort before all others, and two letters or two
            // non-letters compare by char code. Example: 'B' vs '#' gives -1 (letter first), '#'
            // vs 'B' gives 1, '#' vs '*' gives -1 since 35 < 42, and equal chars give 0.
            public int compareContacts(CloudContact object1, CloudContact object2) {
                int i = 0;
                if ((object1.getTopChar() >= 'A' && object1.getTopChar() <= 'Z') || object2.getTopChar() < 'A' || object2.getTopChar() > 'Z') {
                    if ((object2.getTopChar() >= 'A' && object2.getTopChar() <= 'Z') || object1.getTopChar() < 'A' || object1.getTopChar() > 'Z') {

                        if (object1.getTopChar() > object2.getTopChar()) {
                            i = 1;
                        } else if (object1.getTopChar() < object2.getTopChar()) {
                            i = -1;
                        }
                    } else {
                        i = -1;
                    }
                } else {
                    i = 1;
                }

                return i;
            }

            @Override
            public int compare(CloudContact o1, CloudContact o2) {
                return compareContacts(o1, o2);
            }

        };

    }


    /**
     * Hides the index sidebar, feeds it a letter map built from contacts, and shows cached view
     * 9006.
     */
    private void showEmptyView(){
        getSideBar().setVisibility(View.GONE);
        getSideBar().setIndexMap(null, PinyinUtil.getLetterIndexMap(contacts));
        View view = viewCache.getView(9006);
        // An Android view can have only one parent, so detaching it leaves it free to be attached
        // to another container.
        if(view.getParent()!=null){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        viewCache.getView(9006).setVisibility(View.VISIBLE);
    }

    protected void onSelectionChanged(){
        updateInviteNum();
    }
    /**
     * Always true here, so the cap check in toggleContact depends only on the selection count.
     */
    protected boolean canSelectMore() {
        return true;
    }
    /**
     * The label reads "圈董" for 0 and "圈董 (n)" otherwise; for example, 3 selected gives "圈董 (3)".
     * It then redraws the checkboxes and the strip.
     */
    protected void updateInviteNum() {
        int selectedCount = selectedContacts.size();
        if (selectedCount == 0) {
            inviteNumText.setText("圈董");
        } else {
            inviteNumText.setText("圈董" + " (" + selectedCount + ")");
        }
        adapter.notifyDataSetChanged();
        refreshSelectedView();
    }
    /**
     * Replaces container 10000 with the inflated top bar and caches the search views under ids
     * 9001–9003. It also looks up inviteNumText and selectRecyclerView, so it must run before
     * updateInviteNum or refreshSelectedView use them.
     */
    private void initSearchBar() {

        viewCache.getContainer(10000).removeAllViews();

        LayoutInflater.from(activity).inflate(R.layout.layout_info_remove_top_bar_with_logos, viewCache.getContainer(10000));

        viewCache.setView(findView(R.id.group_search_rl), 9001);

        View searchView = viewCache.getView(9001);
        viewCache.setView(searchView.findViewById(R.id.EditText_Search), 9002);
        viewCache.setView(searchView.findViewById(R.id.btn_del_search), 9003);
        final ImageView clearBtn = viewCache.findImageView(9003);
        final EditText searchEdit = viewCache.getViewOfType(9002, EditText.class);
        final AbsListView listView = viewCache.getViewOfType(9004, AbsListView.class);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs only when view 9004 is cached and the adapter and data exist;
                // otherwise typing just updates the clear button and search state.
                if (listView != null&&adapter != null&&getDataList() != null) {
                    adapter.getFilter().filter(s);
                }

                if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                    hasSearchText = false;
                    // Resource 0 clears the image, so the clear button shows no icon while the
                    // field is empty.
                    clearBtn.setImageResource(0);
                } else {
                    hasSearchText = true;
                    clearBtn.setImageResource(R.drawable.btn_del_search);
                }

                updateSearchState();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        // Tapping anywhere on the search row focuses the field and opens the soft keyboard.
        searchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        });

        if (StringUtil.isEmpty(searchEdit.getText().toString())) {
            clearBtn.setImageResource(0);
        }

        inviteNumText = (TextView) findView(R.id.invite_num);

        selectRecyclerView = (RecyclerView) findView(R.id.rlv_selectView);

        //设置布局管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        //设置为横向排列
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecyclerView.setLayoutManager(layoutManager);
        refreshSelectedView();
    }


    /**
     * The first call creates the strip adapter on selectedContacts and attaches it. Later calls
     * only notify, because the adapter holds the same list.
     */
    private void refreshSelectedView() {
        if ( selectAdapter  !=null){
            selectAdapter.notifyDataSetChanged();
        }else{
            selectAdapter = new QJInfoRemoveSelectAdapter(activity,selectedContacts);
            selectRecyclerView.setAdapter(selectAdapter);
        }

    }
    /**
     * With nothing selected it shows a toast and sends no request. Otherwise it collects each
     * selected account id and joins them with StringUtil.joinWithComma for the delete call.
     */
    private void submitRemove() {
        if (selectedContacts.size() == 0) {
            LogToast.showToast("请选择邀请对象");
        } else {


            ArrayList<Long> ids= new ArrayList<Long>();

            for(int i=0;i<selectedContacts.size();i++){
                ids.add(Long.valueOf(selectedContacts.get(i).getAccountId()));
            }

            String toAids=StringUtil.joinWithComma(ids);

            ArrayList<CloudContact> temp = new ArrayList<CloudContact>();
            temp.addAll(selectedContacts);
            showWaiting();
            HomeApi.deleteGuest(homeInfo.getId(),toAids, new HttpCallback() {

                @Override
                public void onSuccess(Object tag, String t) {
                    dismissLoadingDialogIfShown();
                    // If ok is true, the screen posts the update intent so listeners can refresh,
                    // then closes. If ok is false, it toasts the server's msg. Any parse exception
                    // shows the generic network toast.
                    try {
                        JSONObject jsonObj = new JSONObject(t);
                        boolean ok = jsonObj.optBoolean("ok");
                        String msg = jsonObj.optString("msg");
                        if (ok) {
                            Intent intent=new Intent("com.valleren.action.updata.qc_member");
                            eventBus.post(intent);
                            finish();
                        } else {
                            showToast(msg);
                        }
                    } catch (Exception e) {
                        showToast("网络异常");
                    }

                }

                @Override
                public void onFailure(Object tag, HTTPException e) {
                    dismissLoadingDialogIfShown();
                    showToast("网络异常");
                }

            });
        }
    }



    /**
     * A null bundle leaves filter and homeInfo unset. loadMembers and submitRemove read homeInfo
     * from here. The comparator is built last, before any sort can run.
     */
    @Override
    protected void initParams(Bundle parms) {
        if (parms != null) {
            filter = (AbsFilter) parms.getSerializable("ARG_FILTER");
            homeInfo = (VirtualHomeInfo)parms.getSerializable("homeInfo");
        }
        statusBarHeight = ActivityViewUtil.getScreenWidth(this);

        initComparator();
    }

    @Override
    protected void onItemSelected(AbsModel contact) {
        toggleContact((CloudContact) contact);
    }

    /**
     * Matches by account id against the selection. A match removes the contact; otherwise the
     * contact is added unless 200 are already selected, in which case a dialog is shown instead.
     * In every case onSelectionChanged refreshes the label, list and strip.
     */
    protected void toggleContact(CloudContact contact) {
        long accounid = contact.getAccountId();
        boolean flag = false;
        for (int n = 0; n < selectedContacts.size(); n++) {
            if (selectedContacts.get(n).getAccountId() == accounid) {
                flag = true;
                break;
            }
        }
        if (flag) {
            selectedContacts.remove(contact);
        }else{
            int maxsize = 200;
            if(selectedContacts.size() >= maxsize && canSelectMore()){
                new DialogBuilder.Builder(activity).setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群").setCancelable(true).create().show();
            } else {
                selectedContacts.add(contact);
            }
        }

        onSelectionChanged();

    }


    @Override
    protected void initTopbar(Topbar mTopbar) {
        // The left button submits the removal, while the right "完成" button closes without
        // submitting.
        mTopbar.setTitleFlags("移除圈董", true, false, true);
        mTopbar.setRightText("完成", 4);
        mTopbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                // The soft keyboard is hidden using the window token of search field 9002 before
                // finishing.
                inputMethodManager.hideSoftInputFromWindow(viewCache.getView(9002).getWindowToken(), 0);
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                submitRemove();
            }


        });

    }



    //解析数据到成员列表中，只保留 title 为 "3" 的成员
    private ArrayList<VirtualHomeMember> parseMembers(String data) {
        // If ok is false, the server's msg is toasted and an empty list returned. Any exception,
        // such as a missing data object, also yields an empty list, so loadMembers then adds
        // nothing.
        ArrayList<VirtualHomeMember> dps = new ArrayList<VirtualHomeMember>();
        try {
            JSONObject jsonObj = new JSONObject(data);
            boolean ok = jsonObj.optBoolean("ok");
            String msg = jsonObj.optString("msg");
            if(ok){
                JSONObject dataObj = jsonObj.optJSONObject("data");
                JSONArray list=dataObj.optJSONArray("list");
                if(list!=null&&list.length()>0){
                    for(int i=0;i<list.length();i++){
                        JSONObject jsonObject=list.getJSONObject(i);
                        VirtualHomeMember member =VirtualHomeMember.homePersonJson(jsonObject);
                        if(member.getTitle().equals("3"))
                            dps.add(member);

                    }

                }

            }else{
                showToast(msg);
            }

        } catch (Exception e) {
            dps = new ArrayList<VirtualHomeMember>();
        }
        return dps;
    }


    /**
     * The checkbox is always shown and enabled, and its checked state follows
     * selectedContacts.contains, which uses equals. This binder returns true, unlike the image and
     * text binders below.
     */
    public boolean bindCheckBox(ViewHolder holder, CloudContact dataObj, CheckBox cb) {
        cb.setVisibility(View.VISIBLE);// 显示复选按钮
        holder.findView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
        cb.setEnabled(true);
        if (selectedContacts.contains(dataObj)) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        return true;
    }




    /**
     * Returns false, so interceptImage reports that this row's image was not handled here.
     */
    public boolean bindImageView(ViewHolder holder, CloudContact to, ImageView iv) {
        return false;
    }



    /**
     * Returns false, so interceptText reports that the text was not handled here.
     */
    public boolean bindTextView(ViewHolder holder, CloudContact to, TextView tv) {
        return false;
    }


    public boolean bindSecondaryText(ViewHolder holder, CloudContact to, CloudContact secondaryTO, TextView tv) {
        return false;
    }


    /**
     * Each intercept hook casts the generic model to CloudContact and delegates to the matching
     * bind method.
     */
    @Override
    public boolean interceptCheckBox(ViewHolder holder, AbsModel dataObj, CheckBox cb) {
        return bindCheckBox(holder, (CloudContact) dataObj, cb);
    }

    @Override
    public boolean interceptImage(ViewHolder holder, AbsModel dataObj, ImageView iv) {
        return bindImageView(holder, (CloudContact) dataObj, iv);
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, AbsModel dataObj, ImageView button) {
        return bindImageAction(holder,(CloudContact) dataObj, button);
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, AbsModel dataObj, AbsModel secDataObj, TextView tv) {
        return bindSecondaryText(holder, (CloudContact) dataObj, (CloudContact) secDataObj, tv);
    }

    /**
     * Every call filters and re-sorts contacts in place before returning it.
     */
    @Override
    protected ArrayList<CloudContact> getDataList() {
        interceptDataChange(contacts);
        return contacts;
    }

    public boolean bindImageAction(ViewHolder holder, CloudContact cto, ImageView button) {

        return false;
    }

    @Override
    public boolean interceptText(ViewHolder holder, AbsModel dataObj, TextView tv) {
        return bindTextView(holder, (CloudContact) dataObj, tv);
    }

    /**
     * Filters first so the sort only orders the surviving entries; the return value is always
     * false.
     */
    @Override
    public boolean interceptDataChange(ArrayList datas) {
        if(filter != null){
            filter.doFilter(datas);
        }
        Collections.sort(datas, contactComparator);
        return false;
    }



    /**
     * The search bar must be built first, since it creates the views that the empty view and later
     * refreshes use; the request is made last.
     */
    @Override
    protected void initData() {

        initSearchBar();
        showEmptyView();
        loadMembers();
    }
}
