/*
 * Base activity for a searchable, letter-indexed list of AbsModel items on the act_abs_person_list
 * layout. initViews stores the layout's views in a ViewHolder under fixed integer keys, builds a
 * PersonAdapter over getDataList() with this activity as its BindInterceptor, then sets up the top
 * bar, the search box, the data and the adapter. Two inputs filter the list: typed text through
 * the adapter's filter and a side-bar letter through its letter filter. Their flags, hasSearchText
 * and searchActive, combine into isSearching, so back first clears the search before leaving the
 * page.
 */
package com.valleren.core.widget.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.SideBar;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class AbsPersonListActivity<T extends AbsModel> extends AbsBaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PersonAdapter.BindInterceptor<T>, SideBar.OnTouchingLetterChangedListener {

    protected PersonAdapter<T> adapter;
    protected InputMethodManager inputMethodManager;
    /**
     * Holds views under the integer keys assigned in bindViews and initSearch; later lookups go
     * through these keys, so a key must be put before it is read.
     */
    protected com.valleren.core.controller.ViewHolder controller;
    /** The same view store as controller, under the names some subclasses use. */
    protected com.valleren.core.controller.ViewHolder viewFinder;
    protected com.valleren.core.controller.ViewHolder viewCache;
    protected com.valleren.core.controller.ViewHolder viewManager;
    /** The same adapter as adapter. */
    protected PersonAdapter<T> listAdapter;
    protected PersonAdapter<T> contactAdapter;
    /**
     * Derived in updateSearchState as hasSearchText OR searchActive; handleBackSearch resets all
     * three flags.
     */
    protected boolean isSearching = false;

    /**
     * True while the search box holds text, kept current by the text watcher in initSearch.
     */
    protected boolean hasSearchText = false;
    /**
     * True from a side-bar letter touch until the side strip is closed in onClick or back clears
     * the search.
     */
    protected boolean searchActive = false;


    private void bindViews() {
        // Each key names one view throughout the class, e.g. 9002 is always the search EditText
        // and 9004 the list returned by getListView.
        controller.putView(findView(AppResources.Id.topbar), 9000);
        controller.putView(findView(AppResources.Id.group_search_rl), 9001);
        controller.putView(findView(AppResources.Id.EditText_Search), 9002);
        controller.putView(findView(AppResources.Id.btn_del_search), 9003);
        controller.putView(findView(AppResources.Id.sideBar), 9005);
        controller.putView(findView(AppResources.Id.ll_search_side), 9006);
        controller.putView(findView(AppResources.Id.et_search_side), 9007);
        controller.putView(findView(AppResources.Id.btn_del_search_side), 9008);
        controller.putView(findView(AppResources.Id.search_parent), 10000);
        controller.putView(findView(AppResources.Id.pull_to_refresh_list), 9009);
        controller.putView(findView(AppResources.Id.cus_hide_top_view), 9010);
        controller.putView(findView(AppResources.Id.list_parent), 9999);
        controller.putView(findView(AppResources.Id.block_touch_root), 9998);
        controller.putView(findView(AppResources.Id.btn_del_search_side_frame), 9012);
        controller.putView(getListView(), 9004);
        // Clicks on this frame reach onClick, which closes the letter search.
        controller.getView(9012).setOnClickListener(this);

        //隐藏软键盘
        inputMethodManager = (InputMethodManager)
                activity.getSystemService(activity.INPUT_METHOD_SERVICE);
        AbsListView listView = controller.getViewAs(9004, AbsListView.class);
        listView.setOnItemClickListener(this);
        // Hides the search box's keyboard on any list touch; returning false leaves scrolling and
        // item clicks to the list.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                inputMethodManager.hideSoftInputFromWindow(controller.getViewAs(9002, EditText.class)
                                .getWindowToken(),
                        0);
                return false;
            }
        });


        // adapter, listAdapter and contactAdapter point to this one instance; reassigning one
        // field later does not change the others.
        adapter = createAdapter();
        listAdapter = adapter;
        contactAdapter = adapter;

        adapter.setListener(this);
        SideBar sideBar = controller.getViewAs(9005, SideBar.class);
        sideBar.setOnTouchingLetterChangedListener(this);
        // Same keyboard hiding for the side bar; returning false lets the letter touch reach
        // onTouchingLetterChanged.
        sideBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                inputMethodManager.hideSoftInputFromWindow(controller.getViewAs(9002, EditText.class)
                                .getWindowToken(),
                        0);
                return false;

            }
        });
    }

    //隐藏下拉刷新列表，使用普通列表
    protected AbsListView getListView() {
        // Hides the pull-to-refresh list and returns the plain list; an override can return
        // another AbsListView, which then becomes key 9004.
        findView(AppResources.Id.pull_to_refresh_list).setVisibility(View.GONE);
        return findView(AppResources.Id.list);

    }

    //init PersonAdapter
    protected PersonAdapter<T> createAdapter() {
        ArrayList<T> dataList = getDataList();
        // A null list becomes an empty one, so the adapter is never built without a backing list.
        if (dataList == null) {
            dataList = new ArrayList<T>();
        }
        PersonAdapter<T> adapter = new PersonAdapter<T>(activity, dataList);
        return adapter;
    }

    protected void hideSearchParent() {
        // Hides the search_parent block and anchors list_parent below the side search strip by
        // adding a rule to its existing layout params.
        controller.getView(10000).setVisibility(View.GONE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) controller.getView(9999)
                .getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, controller.getView(9006).getId());
    }

    protected void initSearch() {
        //init search
        controller.putView(findView(AppResources.Id.group_search_rl), 9001);
        controller.putView(findView(AppResources.Id.EditText_Search), 9002);
        controller.putView(findView(AppResources.Id.btn_del_search), 9003);
        controller.putView(findView(AppResources.Id.btn_del_search_parent), 9011);
        final View searchView = controller.getView(9001);
        final View btnDelSearch = controller.getView(9003);
        final View btnDelSearchParent = controller.getView(9011);
        final EditText editSearch = controller.getViewAs(9002, EditText.class);
        // Key 9004 is read here, so initSearch must run after bindViews.
        final AbsListView finalListView = controller.getViewAs(9004, AbsListView.class);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is skipped while getDataList() is null; the button and flags below
                // update either way.
                if (finalListView != null && adapter != null && getDataList() != null) {
                    adapter.getFilter().filter(s);
                }
                if (StringUtil.isEmpty(editSearch.getText().toString())) {
                    hasSearchText = false;
                    // INVISIBLE rather than GONE keeps the button's space, so the row does not
                    // shift as text appears and disappears.
                    btnDelSearch.setVisibility(View.INVISIBLE);
                } else {
                    hasSearchText = true;
                    btnDelSearch.setVisibility(View.VISIBLE);
                }
                // Recomputes isSearching after hasSearchText changes, so back clears the search
                // whenever text is typed.
                updateSearchState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search row moves focus to the box and opens the keyboard.
                editSearch.requestFocus();
                inputMethodManager.showSoftInput(editSearch, 0);
            }
        });
        // Sets the initial button state from the current text, since the watcher only fires on
        // later changes.
        if (StringUtil.isEmpty(editSearch.getText().toString())) {
            btnDelSearch.setVisibility(View.INVISIBLE);
        }
        btnDelSearchParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text passes through the watcher above, which filters with an empty
                // query and resets hasSearchText.
                editSearch.setText("");
            }
        });
    }

    //列表头部占用的条目数，点击位置需减去此值
    /** Rows the list shows above the people: the header views of the list. */
    protected int getHeaderCount() {
        return getHeaderViewsCount();
    }

    protected int getHeaderViewsCount() {
        AbsListView listView = controller.getViewAs(9004, AbsListView.class);
        // Only a ListView has header views; for any other AbsListView the offset is 0. Example:
        // with two headers, position 2 maps to item 0, and positions 0 and 1 are ignored by
        // onItemClick.
        return listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
    }

    protected HashMap<Character, Integer> buildIndexMap(ArrayList<T> dataList) {
        boolean alpha = false;
        for (int i = 0; i < dataList.size(); i++) {
            // The side bar gets a letter index only if at least one item has an id above 0; an
            // empty list, or one whose ids are all at or below 0, yields null.
            if (dataList.get(i).getId() > 0) {
                alpha = true;
                break;
            }
        }
        if (alpha) {
            return PinyinUtil.getLetterIndexMap(dataList);
        } else {
            return null;
        }
    }

    @Override
    protected void initViews(View root) {
        controller = new com.valleren.core.controller.ViewHolder();
        viewFinder = controller;
        viewCache = controller;
        viewManager = controller;
        // bindViews comes first because initTopbar, initSearch and setAdapterToList all read the
        // views and the adapter it sets up; focus is cleared last so the search box does not hold
        // it after setup.
        bindViews();
        initTopbar(controller.getViewAs(9000, Topbar.class));
        initSearch();
        initData();
        setAdapterToList();
        clearSearchFocus();
    }

    protected abstract void onItemSelected(AbsModel data);

    protected abstract void initTopbar(Topbar topBar);

    protected View getViewById(int key) {
        // Looks up by resource id through findView, not by the controller keys.
        return findView(key);
    }

    public void showProgress() {
        showLoadingDialog();
    }

    public void dismissProgress() {
        dismissLoadingDialog();
    }

    //默认不拦截，交给子类实现
    @Override
    public boolean interceptText(ViewHolder holder, T data, TextView textView) {
        return false;
    }

    //默认不拦截，交给子类实现
    @Override
    public boolean interceptReputations(ViewHolder holder, T data, CusFameLayout topBar) {
        return false;
    }

    @Override
    public boolean interceptImage(ViewHolder holder, T data, ImageView imageView) {
        return false;
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, T data, T preData, TextView textView) {
        return false;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, T data, ImageView tailImgView) {
        return false;
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, T data, CheckBox checkBox) {
        return false;
    }

    @Override
    public boolean interceptHighlight(ViewHolder holder, T data, TextView nameView) {
        return false;
    }

    /** Whether the adapter keeps the new items; yes unless overridden. */
    @Override
    public boolean interceptDataChange(ArrayList<T> items) {
        return true;
    }


    protected abstract ArrayList<T> getDataList();

    protected void setListEmptyView(View view) {
        // The list shows this view whenever the adapter has no items, including an empty filter
        // result.
        controller.getViewAs(9004, AbsListView.class).setEmptyView(view);
    }

    /** Loads the list data; nothing unless overridden. */
    protected void initData() {
    }

    /** Reputation tags shown on the rows (as hasSearchText gives them); none unless overridden. */
    @Override
    public ArrayList<String> getReputationTags() {
        return hasSearchText();
    }

    public ArrayList<String> hasSearchText() {
        return null;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // Marks a letter search active so back clears it, then shows the side strip with the
        // touched letter and filters the adapter by that letter.
        searchActive = true;
        updateSearchState();
        controller.getView(9006).setVisibility(View.VISIBLE);
        final TextView textView = controller.getTextView(9007);
        textView.setText(s);
        adapter.getLetterFilter().filter(s);
    }

    protected void clearSearchFocus() {
        controller.getView(9002).clearFocus();
    }

    protected void setAdapterToList() {
        AbsListView listView = controller.getViewAs(9004, AbsListView.class);
        listView.setAdapter(adapter);
    }


    protected SideBar getSideBar() {
        SideBar sideBar = controller.getViewAs(9005, SideBar.class);
        return sideBar;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id that bindViews and initSearch look up, since their
        // results are used without null checks.
        return AppResources.Layout.act_abs_person_list;
    }

    @Override
    public void onBackPressed() {
        // While searching, back only clears the search; the next back leaves the page.
        if (handleBackSearch()) {

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Closing the strip clears the filter and searchActive, but isSearching stays true if text
        // is still typed: hasSearchText true and searchActive false give true.
        if (v == controller.getView(9012)) {
            controller.getView(9006).setVisibility(View.GONE);
            adapter.getFilter().filter("");
            searchActive = false;
            updateSearchState();
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include header rows, so the header count is subtracted before indexing the
        // adapter's items; headers and any other out-of-range positions select nothing.
        int viewPos = position - getHeaderCount();
        // The keyboard is hidden on every item click, even one that selects nothing.
        AndroidSysUtil.hideKeyboard(activity, controller.getViewAs(9002, EditText.class));
        List<T> dataList = adapter.getItems();
        if (viewPos >= 0 && viewPos < dataList.size()) {
            onItemSelected(dataList.get(viewPos));
        }
    }


    protected void refreshList() {
        ArrayList<T> dataList = getDataList();
        // Both refreshList and updateList do nothing while getDataList() is null.
        if (dataList != null) {
            // Both rebuild the side-bar index from the full data before touching the adapter;
            // refreshList then sets the data as the filter source and redraws, while updateList
            // hands it to replaceData.
            HashMap<Character, Integer> map = buildIndexMap(dataList);
            controller.getViewAs(9005, SideBar.class).setData(null, map);
            adapter.setFilterSource(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    protected void updateList() {
        ArrayList<T> dataList = getDataList();
        if (dataList != null) {
            HashMap<Character, Integer> map = buildIndexMap(dataList);
            controller.getViewAs(9005, SideBar.class).setData(null, map);
            adapter.replaceData(dataList);
        }
    }

    protected boolean handleBackSearch() {
        if (isSearching) {
            // The flags are reset first and the text cleared after; the watcher that setText
            // triggers recomputes isSearching from the cleared flags, so it stays false.
            isSearching = false;
            searchActive = false;
            hasSearchText = false;
            inputMethodManager.hideSoftInputFromWindow(controller.getViewAs(9002, EditText.class)
                            .getWindowToken(),
                    0);
            controller.getViewAs(9002, EditText.class).setText("");
            controller.getView(9006).setVisibility(View.GONE);

            // True tells onBackPressed that the press has been used up.
            return true;
        }
        return false;
    }

    protected void updateSearchState() {
        // Example: typed text (true) with no letter (false) gives true; both false gives false.
        isSearching = hasSearchText || searchActive;
    }

}
