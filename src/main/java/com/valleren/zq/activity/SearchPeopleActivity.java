/*
 * Lets the user search accounts by name and pick one to @-mention, handing the choice back to the
 * caller. initParams reads a preset keyword and an id string of accounts already mentioned.
 * initViews wires the search box, the cancel/search label and a pull-to-refresh list. Each search
 * goes through loadSearchResults, which requests one page from RoomApi, turns it into contacts
 * with parseContacts, puts them into the shared contacts list and redraws through updateAdapter.
 * Tapping a row either refuses a repeat mention or finishes with RESULT_OK and a VirtualHomeMember
 * in the "info" extra.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.StringUtil;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.SearchPeopleListAdapter;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPeopleActivity extends AbsBaseFragmentActivity {
    private EditText searchEditText; // 搜索框
    private ImageView clearButton; // 清除搜索框内的内容
    private TextView cancelText; // 取消搜索

    private RecyclerView recyclerView;
    private SpringView springView;

    private SearchPeopleListAdapter adapter;

    /**
     * Kept in step with the text box by onTextChanged and passed to the adapter on each redraw;
     * typing alone never sends a request.
     */
    private String keyword = ""; // 搜索关键词

    /**
     * 1-based page cursor. It is reset to 1 for a new search or a refresh, incremented by
     * load-more, and stepped back when a later page fails, so the next load-more asks for the same
     * page again.
     */
    private int pageIndex = 1; // 页数
    private int pageSize = 20; // 每页的数据条数

    /**
     * Result rows, handed to the adapter when it is first built; page 1 clears it and later pages
     * append to it.
     */
    private List<CloudContact> contacts = new ArrayList<>();
    /**
     * Checked with StringUtil.containsId against the tapped contact's account id.
     */
    private String atIds; // 已经@过的人员ids

    @Override
    protected void initParams(Bundle parms) {
        super.initParams(parms);

        // With no extras the keyword stays "" and no search runs on open; a missing "key" leaves
        // null, which TextUtils.isEmpty below also treats as empty.
        if (null != parms) {
            keyword = parms.getString("key");
            atIds = parms.getString("atIds");
        }
    }

    @Override
    protected void initViews(View view) {

        searchEditText = (EditText) findView(R.id.editText_Search);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        cancelText = (TextView) findView(R.id.tv_cancel);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView); // 列表
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout); // 下拉刷新，上拉加载

        initRecyclerView();

        bindListeners();
    }

    /****
     * 初始化默认的页面数据显示
     */
    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // The cast relies on the RecyclerView's current item animator being a SimpleItemAnimator.
        animator.setSupportsChangeAnimations(false);

        if (!TextUtils.isEmpty(keyword)) {
            // setText fires onTextChanged, which re-reads keyword and shows the clear button and
            // the "搜索" label before the first load.
            searchEditText.setText(keyword);
            pageIndex = 1;
            loadSearchResults(); // 加载出带出的关键字的数据
        }
    }

    private void bindListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                keyword = searchEditText.getText().toString();

                // The cancel label doubles as the search button: "取消" while the box is empty and
                // "搜索" once it has text.
                if (StringUtil.isEmpty(searchEditText.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    cancelText.setText("取消");
                } else {
                    cancelText.setText("搜索");
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which empties keyword, hides this button
                // and switches the label back to cancel.
                searchEditText.setText("");
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidSysUtil.hideKeyboard(context, searchEditText);
                // With an empty keyword the label closes the screen; otherwise it starts a fresh
                // search from page 1.
                if (TextUtils.isEmpty(keyword)) {
                    finish();
                } else {
                    pageIndex = 1;
                    loadSearchResults();
                }
            }
        });

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 刷新
                pageIndex = 1;
                loadSearchResults();
            }

            @Override
            public void onLoadMore() {
                // For example, after a refresh and two load-mores pageIndex is 3.
                pageIndex += 1;
                loadSearchResults();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_people;
    }

    /****
     * 解析网络数据
     */
    private ArrayList<CloudContact> parseContacts(String jsonStr) {
        // Returns an empty list when "ok" is false (after showing "msg") or on any parse error.
        // For example, {"ok":true,"data":{"list":[{…},{…}]}} yields two contacts.
        ArrayList<CloudContact> rooms = new ArrayList<CloudContact>();
        try {
            JSONObject json = new JSONObject(jsonStr);

            boolean ok = json.optBoolean("ok");
            String msg = json.optString("msg");

            if (ok) {
                // 正常显示数据处理
                JSONObject data = json.optJSONObject("data");

                // A missing "data" object throws here, and the catch below turns that into an
                // empty result.
                JSONArray array = data.optJSONArray("list");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject temp = array.getJSONObject(i);
                        CloudContact contact = CloudContact.toCloudContact(temp);
                        rooms.add(contact);
                    }
                }
            } else {
                // 异常提示消息
                showToast(msg);
            }
        } catch (Exception e) {
            // Replacing the list drops contacts added before a bad element, so a failure partway
            // through gives nothing rather than a partial page.
            rooms = new ArrayList<CloudContact>();
        }

        return rooms;
    }

    /****
     * 更新列表信息
     */
    private void updateAdapter() {
        // The first call builds the adapter and attaches it; later calls reuse it and only refresh
        // the keyword and redraw.
        if (null == adapter) {
            adapter = new SearchPeopleListAdapter(context, contacts);
            recyclerView.setAdapter(adapter);
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setKeyword(keyword);
            adapter.notifyDataSetChanged();
        }
        // The row listener is replaced on every redraw and reads contacts at tap time.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Ignores a position past the end of the current list.
                if (null == contacts || contacts.size() - 1 < position) {
                    return;
                }
                CloudContact contact = contacts.get(position);

                // 不能重复@同一个人
                if (StringUtil.containsId(atIds, contact.getAccountId())) {
                    showToast("已经@过了，不能重复@");
                } else {
                    // Account id, name, logo and gender are copied into the result the caller
                    // receives under "info".
                    VirtualHomeMember info = new VirtualHomeMember(contact.getAccountId(), contact.getName(), contact.getLogo(), contact.getGender());
                    Intent data = new Intent();
                    data.putExtra("info", info);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    /****
     * 加载网络数据
     */
    private void loadSearchResults() {
        // Asks for page pageIndex of pageSize rows that match keyword.
        RoomApi.searchAccountsByName(keyword, pageIndex, pageSize, new HttpCallback() {
            @Override
            public void onFailure(Object o, HTTPException e) {
                showLoadingView();
                showToast(getString(R.string.net_error));
                // Only pages after the first are rolled back. For example, if page 3 fails
                // pageIndex returns to 2, so the next load-more asks for page 3 again.
                if (pageIndex > 1) {
                    pageIndex -= 1;
                }
                // Stops the header or footer animation whether the request fails or succeeds.
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(Object o, String jsonStr) {
                showLoadingView();

                try {
                    // The response is parsed here only to read "ok"; parseContacts parses the same
                    // string again to build the rows.
                    JSONObject object = new JSONObject(jsonStr);

                    String msg = object.optString("msg");
                    boolean ok = object.optBoolean("ok");
                    int code = object.optInt("code");

                    // Clearing on page 1 makes a new search or refresh replace the old rows, while
                    // later pages append to them.
                    if (ok) {
                        // 成功
                        if (1 == pageIndex) {
                            // 重新加载第一页
                            contacts.clear();
                        }
                        contacts.addAll(parseContacts(jsonStr));
                        updateAdapter();
                    } else if (pageIndex > 1) {
                        pageIndex -= 1;
                    }
                } catch (JSONException e) {
                    // With malformed JSON the list and pageIndex stay as they were, and the
                    // refresh animation is still stopped below.
                    e.printStackTrace();
                }
                springView.finishRefresh();
            }
        });
    }
}
