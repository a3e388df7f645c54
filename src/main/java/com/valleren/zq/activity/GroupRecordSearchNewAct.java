/*
 * Searches the chat messages of one group or one account as the user types, and lists the matches
 * with the sender's avatar, name, date and highlighted text. initParams reads the ids from the
 * bundle. Each text change sends a new SearchRunnable to the background through KeywordSearcher.
 * The runnable turns the cursor into SearchRecord items and hands them to showResults on the UI
 * thread, which keeps them only if their keyword still equals the input. Tapping a result opens
 * the chat at that message after 200 ms, at most once until the activity pauses.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.HighLightKeyWordTextView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.util.ImSearchUtils;

import java.util.ArrayList;

public class GroupRecordSearchNewAct extends AbsBaseFragmentActivity {


    private EditText searchInput;
    private View clearButtonParent;
    private ListView listView;
    private long imGroupId;
    /**
     * Holds the bundle's "toAccountId", used for the account search and for opening the single
     * chat.
     */
    private long accountId;
    private String keyword;
    private KeywordSearcher searcher;

    /**
     * The one list instance shared with the adapter; showResults replaces its contents in place so
     * the adapter sees the change.
     */
    private ArrayList<SearchRecord> results = new ArrayList<SearchRecord>();
    private SearchResultAdapter adapter;

    /**
     * Blocks further result taps once one is handled, until onPause resets it.
     */
    private boolean clickHandled = false;
    private boolean canJumpToChatPage = true;//记录搜索结果是否可以（跳转）到聊天页面


    /**
     * The adapter is created on the first call with the shared results list; later calls only
     * notify it.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(context);
            adapter.setItems(results);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Results are dropped unless their keyword equals the current input, so a slow search for "a"
     * that ends after "ab" was typed cannot replace the "ab" results; forceUpdate skips this check
     * when the input is cleared.
     */
    private synchronized void showResults(String keyword, ArrayList<SearchRecord> searchReocrds, boolean forceUpdate) {
        if (forceUpdate || GroupRecordSearchNewAct.this.keyword.equals(keyword)) {
            results.clear();
            results.addAll(searchReocrds);
            refreshAdapter();
        }
    }


    /**
     * One display row; highlightKeyword is the keyword whose search produced it.
     */
    private class SearchRecord {
        String logoUrl;
        String name;
        String content;
        long date;
        long imId;
        String highlightKeyword = "";
    }


    private class SearchResultAdapter extends SwipeListAdapter {
        public SearchResultAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_group_record_search_new_layout;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object data) {
            bindResultView(holder, (SearchRecord) data);
        }

        /**
         * The avatar loads from its medium-size URL, and the text is passed with the keyword so
         * the view can highlight it.
         */
        public void bindResultView(ViewHolder holder, SearchRecord item) {
            CircularImage logoIv = (CircularImage) holder.findView(R.id.logo);
            TextView nameTv = (TextView) holder.findView(R.id.nameView);
            TextView dateTv = (TextView) holder.findView(R.id.dateView);
            HighLightKeyWordTextView contentTv = (HighLightKeyWordTextView) holder.findView(R.id.contentView);
            ImageLoader.getInstance().display(context, logoIv, ImageUrls.getMediumUrl(item.logoUrl));
            nameTv.setText(item.name);
            dateTv.setText(DateUtil.formatDate(item.date));
            contentTv.setKeyWord(item.content, item.highlightKeyword);
        }
    }

    private class KeywordSearcher {

        private String keyword;

        /**
         * Each call makes a new runnable carrying its own keyword, so searches running at the same
         * time share no keyword state.
         */
        private void search(String keyword) {
            this.keyword = keyword;
            SearchRunnable runnable = new SearchRunnable();
            runnable.keyword = this.keyword;
            runInBackground(runnable);
        }
    }

    private class SearchRunnable implements Runnable {
        private String keyword = "";

        @Override
        public void run() {
            Cursor cursor;
            // A group id above zero searches that group; otherwise messages are searched by
            // accountId.
            if (imGroupId > 0) {
                cursor = ImSearchUtils.searchGroupImMessages(context, imGroupId, keyword);
            } else {
                cursor = ImSearchUtils.searchMessagesByAccount(context, accountId, keyword);
            }
            final ArrayList<SearchRecord> searchReocrds = new ArrayList<SearchRecord>();
            // A null or empty cursor yields an empty list, which is still posted and clears the
            // list if its keyword is current.
            if (cursor != null && cursor.moveToFirst()) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String logoUrl = cursor.getString(cursor.getColumnIndexOrThrow("fromAccountLogo"));
                    // An empty sender logo or name falls back to the current account's own.
                    if (TextUtils.isEmpty(logoUrl))
                        logoUrl = BaseApplication.getInstance().getAccountLogo();
                    String name = cursor.getString(cursor.getColumnIndexOrThrow("fromAccountName"));
                    if (TextUtils.isEmpty(name))
                        name = BaseApplication.getInstance().getAccountName();
                    String content = cursor.getString(cursor.getColumnIndexOrThrow("msg"));
                    long date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                    long imid = cursor.getLong(cursor.getColumnIndexOrThrow("imid"));
                    SearchRecord searchRecord = new SearchRecord();
                    searchRecord.logoUrl = logoUrl;
                    searchRecord.name = name;
                    searchRecord.content = content;
                    searchRecord.date = date;
                    searchRecord.imId = imid;
                    searchRecord.highlightKeyword = keyword;
                    searchReocrds.add(searchRecord);
                }
                cursor.close();
            }

            // The list is handed to the UI thread because the adapter and views are updated there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showResults(keyword, searchReocrds, false);
                }
            });
        }
    }

    private void addSearchTextWatcher() {
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim();
                if (StringUtil.isNotEmpty(keyword)) {
                    searcher.search(keyword);
                    clearButtonParent.setVisibility(View.VISIBLE);
                } else {
                    // Empty input clears the list at once, bypassing the keyword check.
                    clearButtonParent.setVisibility(View.INVISIBLE);
                    showResults(keyword, new ArrayList<SearchRecord>(), true);
                }
            }
        };
        searchInput.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Keys are read straight from the bundle; missing ids give 0 and canJumpToChatPage
        // defaults to true.
        imGroupId = bundle.getLong("imGroupId");
        accountId = bundle.getLong("toAccountId");

        canJumpToChatPage = bundle.getBoolean("canJumpToChatPage", true);

        searcher = new KeywordSearcher();
    }

    @Override
    protected void initViews(View view) {
        searchInput = (EditText) findView(R.id.EditText_Search);
        clearButtonParent = (View) findView(R.id.btn_del_search_parent);
        listView = (ListView) findView(R.id.list);
        View emptyView = findView(R.id.empty_view);
        listView.setEmptyView(emptyView);

        addSearchTextWatcher();

        clearButtonParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // keyword is cleared before the text, and the watcher then sees empty input and
                // force-clears the results.
                keyword = "";
                searchInput.setText("");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Taps do nothing when jumping is off or a tap was already handled; otherwise the
                // keyboard is hidden and the chat opens 200 ms later with the result at that
                // position at that time.
                if (!clickHandled && canJumpToChatPage) {
                    AndroidSysUtil.hideKeyboard(context, searchInput);
                    clickHandled = true;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SearchRecord record = (SearchRecord) results.get(position);
                            if (imGroupId > 0) {
                                ImIntents.openTalk(context, imGroupId, 0, record.imId);
                            } else {
                                ImIntents.openSingleChatByMsg(context, accountId, record.imId);
                            }
                        }
                    }, 200);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_record_search_new;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Allows a result to be tapped again when the screen comes back.
        clickHandled = false;

    }
}
