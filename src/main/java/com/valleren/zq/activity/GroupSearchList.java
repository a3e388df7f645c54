/*
 * Runs a search screen with a text box, a list of past searches headed by hot-topic labels, and a
 * five-tab pager of result fragments. Typing mirrors the text into keyword and shows or hides the
 * clear button and the history list. Submitting a keyword by the button, a history row or a hot
 * label does three things in order: it posts the keyword to mEventBus as an Intent, moves it to
 * the front of the history file, and reloads the list from that file. Fragments get keyword and
 * homeId in their arguments only once, when initTabs creates them, so later keywords reach them
 * only through the bus. The activity also takes bus intents that pick a pager page.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.StorageUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;
import com.valleren.zq.adapter.SearchRecordAdapter;
import com.valleren.zq.fragment.GroupSearchAllListFrag;
import com.valleren.zq.fragment.GroupSearchHomeListFrag;
import com.valleren.zq.fragment.GroupSearchPeopleListFrag;
import com.valleren.zq.fragment.GroupSearchPostsListFrag;
import com.valleren.zq.fragment.GroupSearchTopicsListFrag;

import java.util.ArrayList;

/**
 * 搜索列表
 *
 */
public class GroupSearchList extends AbsBaseFragmentActivity {
    /**
     * History list. It is hidden once the input holds text, and its one header view carries the
     * hot labels and the history title.
     */
    private PullToRefreshListView recordListView;
    private EditText searchInput;
    private TextView cancelButton;
    private TextView typeLabel;
    private ImageView clearButton;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Current search text, copied from the input on every change. It is what gets broadcast and
     * saved, and an empty value makes the cancel button close the screen.
     */
    private String keyword = "";
    /**
     * Read from the "mHomeId" param and passed to every tab fragment. It stays 0 when the params
     * are null or lack the key.
     */
    private long homeId;
    /**
     * Page order here must match tabTitles, because a pager position is an index into both arrays.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Titles, in the same order as the fragments added in initTabs.
     */
    private final String[] tabTitles = {"全部", "圈子", "用户", "提问", "内容"};

    private View headerView;
    private TextView titleView;
    private TextView recordTitleView;
    private CustomLabelLayout labelLayout;
    /**
     * Shown as clickable labels in the list header, and a tap searches the label's text.
     */
    private String[] hotLabels = {"文化", "游戏", "科技", "美食", "舞蹈", "财经", "旅游", "互联网", "汽车", "娱乐", "体育", "影视", "教育"};
    /**
     * In-memory history, newest first. refreshRecords replaces it with a fresh read from the file,
     * so it holds at most six entries after each refresh.
     */
    private ArrayList<String> recordKeywords;
    private SearchRecordAdapter recordAdapter;

    /**
     * 绑定数据
     *
     * @param fragment
     */
    private Fragment attachKeyword(Fragment fragment) {
        // Each fragment gets its own Bundle. It holds keyword as it is at call time, which is
        // still "" while initTabs runs, because no listener has changed keyword by then.
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        bundle.putLong("mHomeId", homeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 监听
     */
    private void initListeners() {
        //监听
        ((ListView) recordListView.getRefreshableView()).setDivider(null);
        // Only onTextChanged does work, and it also runs for programmatic setText calls such as
        // those in search() and the clear button.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copied before the branch so that both the cancel button and a page change act on
                // the newest text.
                keyword = searchInput.getText().toString();
                if (StringUtil.isEmpty(searchInput.getText().toString())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    cancelButton.setText("取消");
                } else {
                    cancelButton.setText("搜索");
                    clearButton.setVisibility(View.VISIBLE);
                    // Hides the history while text is present; this watcher never shows it again
                    // when the text is emptied.
                    recordListView.setVisibility(View.GONE);
                }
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
                // Emptying the text fires the watcher, which clears keyword, hides this button and
                // switches the caption back.
                searchInput.setText("");
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button closes the screen when nothing is typed, and otherwise submits
                // the keyword.
                if (StringUtil.isEmpty(keyword)) {
                    finish();
                } else {
                    // Saving comes before refreshRecords, because refreshRecords reloads from the
                    // file and so picks up the new entry already trimmed to six.
                    broadcastKeyword();
                    saveRecord(keyword);

                    refreshRecords();
                    updateRecordTitle();

                    AndroidSysUtil.hideKeyboard(mActivity, searchInput);
                }
            }
        });
        // Shows the history at startup, before anything is typed.
        recordListView.setVisibility(View.VISIBLE);
        initHeader();
    }

    private void initHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the list adds it as a header view below.
        headerView = inflater.inflate(R.layout.view_group_search_header, null);
        titleView = (TextView) headerView.findViewById(R.id.tv_title);
        recordTitleView = (TextView) headerView.findViewById(R.id.tv_title_record);
        labelLayout = (CustomLabelLayout) headerView.findViewById(R.id.cus_lable);

        // An empty list, so that initListClick and the item-click bounds check have a non-null
        // list before the first file read.
        recordKeywords = new ArrayList<String>();
        // Runs after labelLayout is found above, because initLabels configures it.
        initListClick();

        ((ListView) recordListView.getRefreshableView()).addHeaderView(headerView);
        refreshRecords();
        updateRecordTitle();
    }

    /**
     * Sets keyword and the input text, which also fires the watcher and hides the history. It then
     * submits by the same steps as the button: broadcast, save, reload, update the title, hide the
     * keyboard.
     */
    private void search(String k) {
        keyword = k;
        searchInput.setText(k);
        broadcastKeyword();

        saveRecord(k);

        refreshRecords();
        updateRecordTitle();

        AndroidSysUtil.hideKeyboard(mActivity, searchInput);
    }

    private void initListClick() {
        initLabels();
        recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position counts the header views, so they are subtracted. With 2
                // headers, position 3 maps to index 1. The bounds check ignores taps on headers
                // and on any row past the data.
                int index = position - ((ListView) recordListView.getRefreshableView()).getHeaderViewsCount();
                if (index >= 0 && index < recordKeywords.size()) {
                    search(recordKeywords.get(index));
                }
            }
        });
    }

    /**
     * Moves k to the front without duplicates: saving "b" into [a, b, c] removes the first equal
     * entry and gives [b, a, c]. A null or empty list becomes [k]. saveRecords then writes at most
     * six entries.
     */
    private void saveRecord(String k) {
        //保存搜索记录
        if (recordKeywords != null && recordKeywords.size() > 0) {
            for (int i = 0; i < recordKeywords.size(); i++) {
                if (recordKeywords.get(i).equals(k)) {
                    recordKeywords.remove(i);
                    break;
                }
            }
            recordKeywords.add(0, k);
        } else {
            recordKeywords = new ArrayList<String>();
            recordKeywords.add(k);
        }
        saveRecords(recordKeywords);
    }

    private void refreshRecords() {
        // Replaces the list reference, so the adapter must be handed the new list each time.
        recordKeywords = readRecordKeywords();

        // The adapter and its clear listener are created only on the first call. Later calls just
        // swap in the items and notify the adapter.
        if (recordAdapter == null) {
            recordAdapter = new SearchRecordAdapter(mActivity);
            recordAdapter.setItems(recordKeywords);

            recordListView.setAdapter(recordAdapter);

            recordAdapter.setOnClearListener(new SearchRecordAdapter.OnClearListener() {
                @Override
                public void onClear() {
                    // Writes an empty list to the file, then rereads it so that the adapter and
                    // the history title both show empty.
                    recordKeywords.clear();
                    saveRecords(recordKeywords);
                    refreshRecords();
                    updateRecordTitle();
                }
            });
        } else {
            recordAdapter.setItems(recordKeywords);
            recordAdapter.notifyDataSetChanged();
        }
    }

    private void initLabels() {
        // Labels are not selected, but they can be clicked. The spacing values are given in dp.
        labelLayout.setLabels(hotLabels);
        labelLayout.setSelected(false);
        labelLayout.setAllowClick(true);
        labelLayout.setAddFlagNeedShown(false);
        labelLayout.setLineVerticalSpacingDp(5);//垂直间距
        labelLayout.setSingleCellHorizontalSpacingDp(10);//水平间距
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(6);
        labelLayout.setChildGravity(Gravity.CENTER_HORIZONTAL);
        labelLayout.setTagStyle(Color.BLACK, Color.BLACK, R.drawable.cus_label_round_corner_stroke_bg_normal, R.drawable.cus_label_round_corner_stroke_bg_normal);
        labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
            @Override
            public void onLabelClick(CustomLabelLayout.Label label) {
                String k = label.getText().toString();
                search(k);
            }
        });
    }

    private void updateRecordTitle() {
        // The history title shows only when at least one keyword is stored.
        if (recordKeywords != null && recordKeywords.size() > 0) {
            recordTitleView.setVisibility(View.VISIBLE);
        } else {
            recordTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化tabs
     */
    private void initTabs() {
        // The same five types, in the same order as tabTitles.
        fragments.add(attachKeyword(new GroupSearchAllListFrag()));
        fragments.add(attachKeyword(new GroupSearchHomeListFrag()));
        fragments.add(attachKeyword(new GroupSearchPeopleListFrag()));
        fragments.add(attachKeyword(new GroupSearchTopicsListFrag()));
        fragments.add(attachKeyword(new GroupSearchPostsListFrag()));

        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        // Each tab gets an equal share of the density-scaled screen width. A scaled width of 360
        // gives tabs of 72 and indicators of 52.
        tabLayout.setTabWidth(DensityUtil.scaleToDensity(mActivity, DensityUtil.getScreenWidth(mActivity)) / fragments.size());
        tabLayout.setIndicatorWidth(DensityUtil.scaleToDensity(mActivity, DensityUtil.getScreenWidth(mActivity)) / fragments.size() - 20);
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Sends the current keyword again each time a page becomes selected.
                broadcastKeyword();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 广播keyword
     */
    private void broadcastKeyword() {
        // The keyword goes out as an Intent with this action and a "keyword" extra, posted on
        // mEventBus instead of through the system broadcast.
        Intent intent = new Intent("com.valleren.action.search.keyword");
        intent.putExtra("keyword", keyword);
        mEventBus.post(intent);
    }

    public ArrayList<String> readRecordKeywords() {
        // Reads the same path that saveRecords writes. When the read returns null, such as before
        // the first save, it gives an empty list.
        String path = this.getFilesDir().getPath() + "/";
        ArrayList<String> tempList = (ArrayList<String>) StorageUtils.readObject(path + "recordList_");
        if (tempList == null) {
            tempList = new ArrayList<String>();
        }
        return tempList;
    }


    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            // getLong gives 0 when the key is absent.
            homeId = params.getLong("mHomeId");
        }
    }

    @Override
    protected void initViews(View v) {
        searchInput = (EditText) findView(R.id.editText_Search);
        clearButton = (ImageView) findView(R.id.btn_del_search);
        cancelButton = (TextView) findView(R.id.tv_cancel);
        typeLabel = (TextView) findView(R.id.tv_type);
        recordListView = (PullToRefreshListView) findView(R.id.listRecord);
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);

        // initTabs runs first and reads homeId, so initParams must already have set it.
        // initListeners then builds the header and loads the history.
        initTabs();
        initListeners();
    }


    public void saveRecords(ArrayList<String> list) {
        // Keeps the first six entries, which are the newest because saveRecord puts new keywords
        // at index 0: seven entries write indices 0 to 5. Only the written copy is trimmed, and
        // the caller's list keeps every entry until refreshRecords rereads the file.
        ArrayList<String> list2 = new ArrayList<String>();
        if (list != null && list.size() > 6) {
            for (int i = 0; i < 6; i++) {
                list2.add(list.get(i));
            }
            list = list2;
        }
        StorageUtils.writeObject(this.getFilesDir().getPath() + "/", "recordList_", list);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_search_list;
    }

    @Override
    public void onEventMainThread(Intent data) {
        //点击了更多  跳转页面指定的位置
        if (data != null && data.getAction() == "com.valleren.action.search.more.select") {
            // Missing position extras give 0, the first tab. setCurrentItem fires onPageSelected
            // when the page changes, which broadcasts the keyword again.
            int selectPosition = data.getIntExtra("selectPosition", 0);
            viewPager.setCurrentItem(selectPosition);
        }
    }

    @Override
    public void initWidgetsAfter() {
        // Registration is paired with the unregister call in onRelease, so bus intents reach
        // onEventMainThread only between these two calls.
        mEventBus.register(this);
    }

    @Override
    public void onRelease() {
        mEventBus.unregister(this);
    }
}
