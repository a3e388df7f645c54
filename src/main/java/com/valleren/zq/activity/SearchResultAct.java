/*
 * Shows one category of earlier search results passed in the starting Intent; it does not search
 * by itself. initParams reads the category number, the search words, a joined-only flag and up to
 * five serialized result lists. initViews fills the search bar and calls showResults, which
 * chooses the title, the adapter and the row-tap action for that category. Categories 1, 2, 3 and
 * 6 list contacts, group chat records, single chat records and groups; 4 and 5 only set a title,
 * and any other value shows nothing. Tapping clear or cancel closes the screen.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.model.Contact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ImIntents;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.ContactListAdapter;
import com.valleren.zq.adapter.GroupSearchAdapter;
import com.valleren.zq.model.GroupDynamic;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = SearchResultAct.class.getSimpleName();

    private ArrayList<Contact> contacts;
    private List<GroupDynamic> dynamics;
    private ArrayList<GroupModel> groups;
    private ArrayList<GroupModel> groupChats;
    private ArrayList<GroupModel> singleChats;

    /**
     * Read from "search_area" with default 0, which matches no case in showResults, so no title or
     * list is set.
     */
    private int searchArea;
    private String searchWords;
    /**
     * Applies to the whole group list in case 6: it decides whether a tap opens the group's
     * settings or a join request.
     */
    private boolean joinedOnly;

    private View searchBar;
    private TextView typeText;
    private EditText searchEdit;
    private TextView cancelText;
    private ImageView clearButton;

    private ListView listView;

    private ContactListAdapter contactAdapter;
    private GroupSearchAdapter groupAdapter;

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);

        searchArea = getIntent().getIntExtra("search_area", 0);
        searchWords = getIntent().getStringExtra("search_words");
        joinedOnly = getIntent().getBooleanExtra("group_data_jionedornot", false);

        // Lists arrive as Serializable extras and are cast unchecked; only the one matching
        // searchArea is used.
        contacts = (ArrayList<Contact>) getIntent().getSerializableExtra("contact_data");
        dynamics = (List<GroupDynamic>) getIntent().getSerializableExtra("dynamic_data");

        groups = (ArrayList<GroupModel>) getIntent().getSerializableExtra("group_data");
        groupChats = (ArrayList<GroupModel>) getIntent().getSerializableExtra("group_chat_data");
        singleChats = (ArrayList<GroupModel>) getIntent().getSerializableExtra("single_chat_data");
    }

    @Override
    protected void initViews(View view) {

        searchBar = view.findViewById(R.id.search_bar);
        typeText = (TextView) searchBar.findViewById(R.id.tv_type);
        typeText.setOnClickListener(this);
        searchEdit = (EditText) searchBar.findViewById(R.id.editText_Search);
        cancelText = (TextView) searchBar.findViewById(R.id.tv_cancel);
        cancelText.setOnClickListener(this);
        clearButton = (ImageView) searchBar.findViewById(R.id.btn_del_search);
        clearButton.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.list_view);

        showSearchWords();

        showResults();
    }

    private void showSearchWords() {
        searchEdit.setText(searchWords);
        // The button is shown because the box is prefilled, but tapping it closes the screen
        // rather than clearing the text (see onClick).
        clearButton.setVisibility(View.VISIBLE);
    }

    private void showResults() {
        switch (searchArea) {
            case 1:
                setTypeTitle("通讯录");
                contactAdapter = new ContactListAdapter(context, contacts);
                listView.setAdapter(contactAdapter);
                // The same contacts list is given as the adapter's data and as its full contact
                // set, with name-search mode off.
                contactAdapter.setFilterText(searchWords);
                contactAdapter.setNameSearchMode(false);
                contactAdapter.setAllContacts(contacts);
                contactAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        // Row positions index straight into contacts to open that account's page.
                        ActivityNavigator.startGroupPersonalFromSource(context, contacts.get(position).getAccountId(), "1");
                    }
                });
                break;
            case 2: // 群聊
                setTypeTitle("群聊记录");
                groupAdapter = new GroupSearchAdapter(context, 9, searchWords);
                groupAdapter.setSearchMode(true);
                groupAdapter.setItems(groupChats);
                listView.setAdapter(groupAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        // Opens the per-room result page with the same search words; the group id
                        // goes in as "roomId", which SearchResultSeeMoreAct reads as a long.
                        Intent intent = new Intent(SearchResultAct.this.context, SearchResultSeeMoreAct.class);
                        intent.putExtra("search_words", SearchResultAct.this.searchWords);
                        intent.putExtra("roomId", groupChats.get(position).getGroupId());
                        SearchResultAct.this.startActivity(intent);
                    }
                });
                break;
            case 3: // 单聊
                setTypeTitle("单聊记录");
                groupAdapter = new GroupSearchAdapter(context, 3, searchWords);
                groupAdapter.setSearchMode(false);
                groupAdapter.setItems(singleChats);
                listView.setAdapter(groupAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        // Opens the single chat at the matched message, using the row's group id,
                        // name and message id.
                        ImIntents.openSingleChatWithMsg(context, singleChats.get(position).getGroupId(), singleChats.get(position).getName(), singleChats.get(position).getId(), 0);
                    }
                });
                break;
            case 4:
                setTypeTitle("沉淀区");
                break;
            case 5: // 应用
                setTypeTitle("游戏");

                break;
            case 6:
                setTypeTitle("群");
                groupAdapter = new GroupSearchAdapter(context, 6, searchWords);
                groupAdapter.setItems(groups);
                listView.setAdapter(groupAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        if (joinedOnly) { // 已加入的群
                            ActivityNavigator.startIMChatGroupSetting(context, BaseApplication.getInstance().getLegacyId(),
                                    groups.get(position).getType(), groups.get(position).getGroupId(), 0L, true);
                        } else { // 未加入的群，申请加入
                            // This branch subtracts the ListView's header count from the position
                            // before indexing groups.
                            ImIntents.openApplyGroupByType(context, groups.get(position - listView.getHeaderViewsCount()).getGroupId(), 2);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void setTypeTitle(String title) {
        typeText.setText(title);
        typeText.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_result;
    }

    @Override
    public void onClick(View v) {

        // Clear and cancel both finish; taps on typeText reach the default branch and do nothing.
        switch (v.getId()) {
            case R.id.btn_del_search:
            case R.id.tv_cancel:
                finish();
                break;

            default:
                break;
        }

    }

}
