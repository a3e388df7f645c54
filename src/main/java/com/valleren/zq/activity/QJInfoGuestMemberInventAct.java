/*
 * Shows the current account's candidate contacts in a searchable, sorted list and lets the user
 * tick people to bring into the virtual circle described by homeInfo. initData builds the search
 * bar and selection strip first, then requestGuestList loads the candidates and chains
 * requestExistingMembers, whose result disables rows for people already in the circle. The
 * selectedContacts list is shared by the row checkboxes, the horizontal selection strip and the
 * count label, and each toggle refreshes all three. The top bar's left button submits the
 * selection and the right button leaves without sending.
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

import com.valleren.util.ToastUtil;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.IndexUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.api.VirtualHomeApi;
import com.valleren.zq.adapter.QJInfoRemoveSelectAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 虚拟圈成员邀请页面
 */
public class QJInfoGuestMemberInventAct extends AbsPersonListUsePullToRefreshListActivity {

    // 存储所有联系人
    protected ArrayList<CloudContact> allContacts = new ArrayList<>();

    // 已存在的虚拟圈成员
    protected ArrayList<CloudContact> existingMembers = new ArrayList<>();

    // 已选中的联系人
    protected ArrayList<CloudContact> selectedContacts = new ArrayList<>();

    // 过滤器
    protected AbsFilter filter;

    // 拼音排序比较器
    protected Comparator<CloudContact> contactComparator;

    protected int screenWidth;

    /**
     * Read from the "homeInfo" bundle entry in initParams; its id goes with every circle request,
     * and its home person's title chooses the submit path, so it must be set before loading or
     * submitting.
     */
    private VirtualHomeInfo homeInfo;

    private TextView inviteNumText;
    private RecyclerView selectRecyclerView;
    private QJInfoRemoveSelectAdapter selectAdapter;

    /**
     * 加载初始数据
     */
    private void loadInitialData() {
        requestGuestList();
    }

    private int inviteType = 1;

    private int requestCode = 101;

    /**
     * 请求邀请的好友列表
     */
    private void requestGuestList() {

        // Both callbacks dismiss the progress indicator and stop pull-to-refresh, so a failed load
        // does not leave the spinner running.
        PostApi.getGuestCandidates(GroupApplication.getInstance().getAccountId(), new HttpCallback() {

            @Override
            public void onFailure(Object o, HTTPException error) {
                dismissProgress();
                stopRefresh();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object o, String json) {
                dismissProgress();
                stopRefresh();
                // Clearing first makes a pull-to-refresh replace the list rather than append to
                // it; parseContacts returns an empty list on any error, so a bad response empties
                // the list.
                allContacts.clear();
                allContacts.addAll(parseContacts(json));
                if(allContacts != null && allContacts.size() > 0){
                    // Ids are prepended, so for contacts with ids 5, 7, 9 the string grows "5,"
                    // then "7,5," then "9,7,5," before the trailing comma is handled; the order is
                    // the reverse of allContacts.
                    memberIds = "";
                    for (int i = 0; i < allContacts.size(); i++) {
                        memberIds = allContacts.get(i).getId() + "," + memberIds;
                    }
                    memberIds = StringUtil.trimTrailingComma(memberIds);
                }
                // The list is drawn at once and again after the member lookup, so checkboxes only
                // become disabled once existing members are known.
                refreshList();
                if(StringUtil.isNotEmpty(memberIds)){
                    requestExistingMembers();
                }
            }
        });

    }

    private String memberIds = "";
    private void requestExistingMembers(){
        // A failed lookup leaves existingMembers as it was, so rows are drawn with the membership
        // data from the previous load.
        VirtualHomeApi.getMembersByIds(memberIds, homeInfo.getId(), new HttpCallback() {
            @Override
            public void onFailure(Object o, HTTPException error) {

            }

            @Override
            public void onSuccess(Object o, String json) {
                existingMembers.clear();
                existingMembers.addAll(parseMembers(json));
                refreshList();
            }
        });
    }

    /**
     * 初始化比较器
     */
    private void initComparator() {
        // Also points an already-created adapter at allContacts, so the adapter and this activity
        // share one list.
        if (listAdapter != null) {
            listAdapter.setDataList(allContacts);
        }
        contactComparator = new Comparator<CloudContact>() {

            @Override
            public int compare(CloudContact lhs, CloudContact rhs) {
                // Initials A to Z sort before any other initial, then initials within a group
                // compare by char value; for 'B' against '#' the first check returns -1, so 'B'
                // comes first, and 'C' against 'A' returns 1.
                if (lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z' && (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'))
                    return -1;
                if (rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z' && (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'))
                    return 1;
                if (lhs.getTopChar() > rhs.getTopChar()) {
                    return 1;
                } else if (lhs.getTopChar() < rhs.getTopChar()) {
                    return -1;
                } else
                    return 0;
            }
        };
    }

    private void showContactList() {
        // The side index is hidden, and at initData time it is built from allContacts before any
        // contacts have loaded.
        getSideBar().setVisibility(View.GONE);
        getSideBar().setIndexes(null, IndexUtil.buildIndex(allContacts));
        View vv = viewFinder.getView(9006);
        // The view stored under 9006 is detached from its current parent before being made
        // visible.
        if (vv.getParent() != null) {
            ((ViewGroup) vv.getParent()).removeView(vv);
        }

        viewFinder.getView(9006).setVisibility(View.VISIBLE);
    }

    /**
     * 初始化搜索框
     */
    private void initSearchBar() {
        // The container under key 10000 is emptied and refilled with the search bar layout, and
        // its parts are registered under keys 9001 to 9003 so other methods, such as onRightClick
        // using 9002, can find them.
        viewFinder.getViewGroup(10000).removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.layout_info_remove_top_bar_with_logos, viewFinder.getViewGroup(10000));
        viewFinder.putView(findView(R.id.group_search_rl), 9001);
        View searchBarView = viewFinder.getView(9001);
        viewFinder.putView(searchBarView.findViewById(R.id.EditText_Search), 9002);
        viewFinder.putView(searchBarView.findViewById(R.id.btn_del_search), 9003);
        final ImageView clearButton = viewFinder.getImageView(9003);
        final EditText searchEdit = viewFinder.getTypedView(9002, EditText.class);
        final AbsListView listView = viewFinder.getTypedView(9004, AbsListView.class);
        searchEdit.addTextChangedListener(new TextWatcher() {

            // 输入文本改变的时候的操作
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke runs the adapter's filter with the current text; the list view
                // from key 9004 is only used here as a null check.
                if (listView != null && listAdapter != null) {
                    if (getDataList() != null) {
                        listAdapter.getFilter().filter(s);
                    }

                }

                if (StringUtil.isEmpty(searchEdit.getText().toString())) {
                    hasSearchText = false;
                    // Image resource 0 clears the icon, so the clear button shows nothing while
                    // the field is empty.
                    clearButton.setImageResource(0);
                } else {
                    hasSearchText = true;
                    clearButton.setImageResource(R.drawable.btn_del_search);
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
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which resets the filter, the icon and
                // hasSearchText in one place.
                searchEdit.setText("");
            }
        });
        searchBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the bar focuses the field and opens the soft keyboard.
                searchEdit.requestFocus();
                inputMethodManager.showSoftInput(searchEdit, 0);
            }
        });
        if (StringUtil.isEmpty(searchEdit.getText().toString())) {
            clearButton.setImageResource(0);
        }

        // These views come from the layout inflated above, so this part must follow the inflate
        // call.
        inviteNumText = (TextView) findView(R.id.invite_num);
        selectRecyclerView = (RecyclerView) findView(R.id.rlv_selectView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectRecyclerView.setLayoutManager(manager);
        // The first call creates the adapter and attaches it to selectRecyclerView, which must
        // already be assigned.
        refreshSelectAdapter();
    }


    private void refreshSelectAdapter(){
        if(selectAdapter != null){
            selectAdapter.notifyDataSetChanged();
        }else {
            // The adapter is given selectedContacts itself, so later selection changes only need
            // notifyDataSetChanged.
            selectAdapter = new QJInfoRemoveSelectAdapter(context, selectedContacts);
            selectRecyclerView.setAdapter(selectAdapter);
        }

    }

    /**
     * 发送邀请
     */
    private void submitInvites() {
        // An empty selection shows a prompt and sends no request.
        if(selectedContacts.size() == 0){
            ToastUtil.show("请选择邀请对象");
        }else {
            String removeMemberIds = "";
            ArrayList<Long> feIdList = new ArrayList<>();
            // Account ids of the selected contacts, not the ids used for memberIds, are joined
            // into the single string sent to the server.
            for (int i = 0; i < selectedContacts.size(); i++) {
                feIdList.add(selectedContacts.get(i).getAccountId());
            }
            removeMemberIds = StringUtil.join(feIdList);
            ArrayList<CloudContact> members = new ArrayList<>();
            members.addAll(selectedContacts);
            String homeId = "";
            clearSearchFocus();

            // A home person whose title is "1" or "2" adds members directly; any other title sends
            // invites that wait for approval.
            if(homeInfo.getHomePerson().getTitle().equals("1") || homeInfo.getHomePerson().getTitle().equals("2")){
                VirtualHomeApi.addMembers(homeInfo.getId(), removeMemberIds, homeId, new HttpCallback() {
                    @Override
                    public void onFailure(Object o, HTTPException error) {
                        dismissProgress();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object o, String json) {
                        dismissProgress();
                        try {
                            JSONObject object = new JSONObject(json);
                            boolean ok = object.optBoolean("ok");
                            String msg = object.optString("msg");
                            int code = object.optInt("code");
                            // On success, an Intent with the member-update action is posted on the
                            // event bus so subscribers can refresh, and the page closes.
                            if(ok){
                                Intent intent = new Intent("com.valleren.action.updata.qc_member");
                                eventBus.post(intent);
                                finish();
                            }else {
                                showToast(msg);
                                // On rejection, the server message is shown; a positive code also
                                // closes the page, while a code of 0, which optInt also returns
                                // when "code" is missing, keeps it open.
                                if(code > 0){
                                    finish();
                                }
                            }
                        }catch (Exception e){
                            // An unparsable response is reported with the same network error text
                            // as a failed request.
                            showToast("网络异常");
                        }
                    }
                });
            }else {
                VirtualHomeApi.sendInvites(homeInfo.getId(), removeMemberIds, new HttpCallback() {
                    @Override
                    public void onFailure(Object o, HTTPException error) {
                        dismissProgress();
                        showToast("网络异常");
                    }

                    @Override
                    public void onSuccess(Object o, String json) {
                        dismissProgress();
                        try {
                            JSONObject object = new JSONObject(json);
                            boolean ok = object.optBoolean("ok");
                            String msg = object.optString("msg");
                            // On success, the user is told the invite awaits review; a rejection
                            // only shows the message and keeps the page open so the selection can
                            // be changed.
                            if(ok){
                                showToast("发送邀请成功，请耐心等待审核");
                                Intent intent = new Intent("com.valleren.action.updata.qc_member");
                                eventBus.post(intent);
                                finish();
                            }else {
                                showToast(msg);
                            }
                        }catch (Exception e){
                            showToast("网络异常");
                        }
                    }
                });
            }
        }
    }

    /**
     * 联系人是否已存在圈子中
     */
    private boolean isExistingMember(long accountId){
        // Linear scan by account id; it runs for every row bind and every tap.
        boolean result = false;
        for(int i = 0; i < existingMembers.size(); i++){
            if(existingMembers.get(i).getAccountId() == accountId){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 解析联系人列表
     */
    private ArrayList<CloudContact> parseContacts(String json) {
        // Returns an empty list when "ok" is false, after showing the server message, and also on
        // any parse exception, including a missing "data" object.
        ArrayList<CloudContact> cCs = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(json);
            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");
            if (ok) {
                JSONObject data = result.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        CloudContact cC = CloudContact.toCloudContact(list.getJSONObject(i));
                        // Keeps only contacts with relation flag 4 and drops the current account
                        // itself.
                        if (cC.getRelationFlag() == 4 && cC.getAccountId() != GroupApplication.getInstance().getAccountId()) {
                            cCs.add(cC);
                        }
                    }
                }
            } else {
                showToast(msg);
            }

        } catch (Exception e) {
            cCs = new ArrayList<>();
        }
        return cCs;
    }

    /**
     * 解析圈子成员列表
     */
    private ArrayList<VirtualHomeMember> parseMembers(String json) {
        // Returns an empty list when "ok" is false, after showing the server message, or on any
        // parse error.
        ArrayList<VirtualHomeMember> cCs = new ArrayList<>();
        try {
            JSONObject result = new JSONObject(json);
            boolean ok = result.optBoolean("ok");
            String msg = result.optString("msg");
            if (ok) {
                JSONObject data = result.optJSONObject("data");
                JSONArray list = data.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        VirtualHomeMember homeMember = VirtualHomeMember.homePersonJson(list.getJSONObject(i));
                        // Keeps members with status 1 and title "1", "2" or "3"; only these
                        // disable rows through isExistingMember.
                        if (homeMember.getStatus() == 1 && (homeMember.getTitle().equals("1") || homeMember.getTitle().equals("2") || homeMember.getTitle().equals("3"))) {
                            cCs.add(homeMember);
                        }
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            cCs = new ArrayList<>();
        }
        return cCs;
    }

    /**
     * 刷新选择的联系人信息
     */
    protected void refreshSelection() {
        // Called after every toggle and once from initData, so the label, list and strip stay in
        // step with selectedContacts.
        updateInviteCount();
    }

    /**
     * 超出人数限制时是否弹框提示
     */
    protected boolean allowOverflow() {
        // Always true, so whether the limit dialog appears depends only on the size check in
        // toggleContact.
        return true;
    }

    /**
     * @Title: updateInviteCount
     * @Description: 更新邀请人数显示
     */
    protected void updateInviteCount() {
        // With three contacts selected the label reads "邀请 (3)"; with none it shows the bare word.
        // The list and strip are redrawn too, so checkboxes and chips match the selection.
        int count = selectedContacts.size();
        if (count == 0) {
            inviteNumText.setText("邀请");
        } else {
            inviteNumText.setText("邀请 (" + count + ")");
        }
        listAdapter.notifyDataSetChanged();
        refreshSelectAdapter();
    }

    @Override
    protected void initParams(Bundle bundle) {
        // With a null bundle, filter and homeInfo stay null. initComparator runs here so
        // contactComparator exists before any sort.
        if (bundle != null) {
            filter = (AbsFilter) bundle.getSerializable("ARG_FILTER");
            homeInfo = (VirtualHomeInfo) bundle.getSerializable("homeInfo");
        }
        screenWidth = ScreenUtil.getScreenWidth(this);
        initComparator();
    }

    @Override
    protected void onItemSelected(AbsModel absModel) {
        // Rows are assumed to hold CloudContact models.
        toggleContact((CloudContact) absModel);
    }

    /**
     * 切换联系人选择状态
     */
    protected void toggleContact(CloudContact cC) {
        long uid = cC.getAccountId();
        // Existing members cannot be selected or deselected; the tap is ignored.
        if(isExistingMember(uid)){ // 已经是圈子成员
            return;
        }
        // Presence is detected by account id, while removal uses the list's equals on the tapped
        // object.
        boolean remove = false;
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getAccountId() == uid) {
                remove = true;
                break;
            }
        }
        if (remove) {
            selectedContacts.remove(cC);
        } else {
            int limit = Integer.MAX_VALUE;
            if (selectedContacts.size() >= limit && allowOverflow()) {
                new DialogBuilder.Builder(context).setMessage("讨论组成员最多20人，若需要容纳更多成员请创建社群").setCancelable(true).create().show();
            } else {
                selectedContacts.add(cC);
            }
        }
        refreshSelection();
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setup("邀请", true, false, true);
        topbar.setButtonText("完成", 4);
        topbar.setmListener(new Topbar.TopbarListener() {

            @Override
            public void onLeftClick(View v) {
                submitInvites();
            }

            @Override
            public void onMiddleClick(View v) {
            }

            @Override
            public void onRightClick(View v) {
                // Hides the keyboard using the search field's window token, then closes without
                // submitting.
                inputMethodManager.hideSoftInputFromWindow(viewFinder.getView(9002).getWindowToken(), 0);
                finish();
            }
        });
    }

    public boolean bindCheckBox(PersonViewHolder pvh, CloudContact contact, CheckBox checkBox) {
        // The checkbox is always shown; for existing members it is disabled and the row gets a
        // fixed background instead of the selector background.
        checkBox.setVisibility(View.VISIBLE);
        if (isExistingMember(contact.getAccountId())) { //如果是已经成员
            checkBox.setEnabled(false);
            pvh.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_normal);
        } else {
            pvh.getView(R.id.content_frame).setBackgroundResource(R.drawable.public_full_divider_blank_selector);
            checkBox.setEnabled(true);
            // The checked state is rebuilt from selectedContacts on every bind, because recycled
            // rows would otherwise keep a previous row's state.
            if (selectedContacts.contains(contact)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }
        // Returns true, while the other bind methods here return false.
        return true;
    }

    public boolean bindIconView(PersonViewHolder pvh, CloudContact contact, ImageView imageView) {
        return false;
    }

    public boolean bindTextView(PersonViewHolder pvh, CloudContact contact, TextView textView) {
        return false;
    }

    public boolean bindPairTextView(PersonViewHolder pvh, CloudContact topContact, CloudContact contact, TextView textView) {
        return false;
    }

    /**
     * Each intercept wraps the holder in a new PersonViewHolder and casts the model to
     * CloudContact before handing off to the matching bind method.
     */
    @Override
    public boolean interceptCheckBox(ViewHolder pvh, AbsModel model, CheckBox checkBox) {
        return bindCheckBox(new PersonViewHolder(pvh), (CloudContact) model, checkBox);
    }

    @Override
    public boolean interceptImage(ViewHolder pvh, AbsModel model, ImageView imageView) {
        return bindIconView(new PersonViewHolder(pvh), (CloudContact) model, imageView);
    }

    @Override
    public boolean interceptSectionText(ViewHolder pvh, AbsModel topModel, AbsModel model, TextView textView) {
        return bindPairTextView(new PersonViewHolder(pvh), (CloudContact) topModel, (CloudContact) model, textView);
    }

    public boolean bindSecondIconView(PersonViewHolder pvh, CloudContact contact, ImageView imageView) {
        return false;
    }

    @Override
    public boolean interceptTailImage(ViewHolder pvh, AbsModel model, ImageView imageView) {
        return bindSecondIconView(new PersonViewHolder(pvh), (CloudContact) model, imageView);
    }

    @Override
    public boolean interceptText(ViewHolder pvh, AbsModel model, TextView textView) {
        return bindTextView(new PersonViewHolder(pvh), (CloudContact) model, textView);
    }

    @Override
    public boolean interceptDataChange(ArrayList modelList) {
        // The filter, when present, works on the list in place, and the result is then sorted with
        // contactComparator.
        if (filter != null) {
            filter.doFilter(modelList);
        }
        Collections.sort(modelList, contactComparator);
        return false;
    }

    @Override
    protected ArrayList<CloudContact> getDataList() {
        // Re-filters and re-sorts allContacts on every call, so the adapter always receives the
        // list in index order.
        interceptDataChange(allContacts);
        return allContacts;
    }

    @Override
    protected void initData() {
        // The search bar must come first because it creates inviteNumText and the selection strip
        // that refreshSelection uses; loading starts only after the views exist.
        initSearchBar();
        showContactList();
        loadInitialData();
        refreshSelection();
    }
}
