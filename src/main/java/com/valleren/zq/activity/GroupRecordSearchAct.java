/*
 * Shows one conversation's messages page by page and lets the user search them by keyword or by
 * mentions of the current account. initParams reads the group id and the other account's id from
 * the intent. A group id above zero selects group mode; otherwise the screen works in one-to-one
 * mode. initViews wires the views, measures the title, builds the animations and calls
 * loadRecords, which counts every record, sets up paging and fills the record list with a 15-row
 * cursor from queryRecords. The page buttons move pageOffset and refreshPaging re-queries. The
 * search header swaps the record area for a result list filled by showSearchResults, and cancel
 * swaps it back.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.ImMessageAdapter;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.im.PushToLoadMoreListView;
import com.valleren.plugin.widget.view.FloatingToast;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSearchAdapter;
import com.valleren.zq.model.GroupModel;
import com.valleren.zq.util.ImSearchUtils;

import java.util.ArrayList;

/**
 * 聊天记录的查找
 */
public class GroupRecordSearchAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = GroupRecordSearchAct.class.getSimpleName();
    /**
     * Cursor-backed adapter of the paged record list; loadRecords creates it, and refreshPaging
     * only swaps its cursor, so loadRecords must run first.
     */
    private ImMessageAdapter recordAdapter;
    private InputMethodManager inputMethodManager;
    private GroupSearchAdapter groupSearchAdapter;

    private long imGroupId;//讨论组id
    private long accountId;//登陆者id
    private long toAccountId;//聊天对方的id

    /**
     * Ids of every record in the conversation, filled by the runnable that loadRecords posts and
     * used by clearRecords to delete them.
     */
    private ArrayList<Long> recordIds;
    private String keyword;//查找的关键字
    /**
     * Set when the search animation starts and cleared by the cancel button.
     */
    private boolean searching;
    /**
     * records holds all messages found with an empty keyword, for counting and ids; searchResults
     * backs the result list, and clicks index it by position.
     */
    private ArrayList<GroupModel> records, searchResults;
    /**
     * Filled by measureTitleWidths; titleWidth is the divisor for the slide distance in both
     * search animations.
     */
    int titleWidth, searchWrapperWidth;

    //<editor-fold desc="几个动画">
    Animation slideUpAnimation, slideInRightAnimation, slideOutRightAnimation, slideOutLeftAnimation, slideInLeftAnimation;
    //</editor-fold>

    /**
     * 搜索结果区域
     */
    private LinearLayout searchContainer;
    private RelativeLayout originContainer;
    private Topbar topbar;
    private View searchHeader;
    /**
     * 搜索头
     */
    private View searchLayout;
    private ListView resultListView;

    private LinearLayout searchWrapper;
    private View emptyView;
    private TextView typeLabel;
    /**
     * 输入框
     */
    private EditText searchInput;
    /**
     * 搜索按钮
     */
    private TextView titleText, cancelButton;
    private ImageView clearButton;
    private PushToLoadMoreListView recordListView;

    private LinearLayout pageButtons;
    private Button firstPageButton, lastPageButton, nextPageButton, endPageButton, deletePageButton;
    /**
     * Number of newest rows skipped before the shown page; the page buttons move it in steps of
     * 15.
     */
    private int pageOffset = 0;
    private int recordCount = 0;
    private int pageCount = 0;

    /**
     * Finds the search widgets inside parent, except titleText, which comes from searchHeader, so
     * searchHeader must be assigned before this runs (initViews does that).
     */
    private void initSearchViews(View parent) {

        searchWrapper = (LinearLayout) parent.findViewById(R.id.search_wrapper);
        clearButton = (ImageView) parent.findViewById(R.id.btn_del_search);
        clearButton.setOnClickListener(this);

        searchInput = (EditText) parent.findViewById(R.id.editText_Search);

        // text changed - update keyword
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the whole search with the trimmed text; an empty result only
                // hides the clear button and leaves the previous results on screen.
                keyword = s.toString().trim();
                if (StringUtil.isNotEmpty(keyword)) {
                    // search
                    showSearchResults(false);
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        };
        searchInput.addTextChangedListener(textWatcher);

        titleText = (TextView) searchHeader.findViewById(R.id.Text_Search);

        cancelButton = (TextView) parent.findViewById(R.id.tv_cancel);
        // Stays hidden until startSearchAnimation slides it in.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);

        typeLabel = (TextView) parent.findViewById(R.id.tv_type);// @我
    }

    /**
     * Builds the fixed 300 ms slides; the fractions are of the view's own size, so 1.0 on the x
     * axis moves a view one full width to the right.
     */
    private void initAnimations() {
        slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setDuration(300);

        slideInRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        slideInRightAnimation.setDuration(300);
        slideOutRightAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutRightAnimation.setDuration(300);
        // The cancel button is hidden only when its slide-out ends, so it stays visible while it
        // moves.
        slideOutRightAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cancelButton.setVisibility(View.GONE);
            }
        });

    }

    private void showSearchResults(boolean atMe) {
        if (atMe) {
            // The animation hides typeLabel, so it runs before the label is made visible again.
            startSearchAnimation(true);
            typeLabel.setText("@我");
            typeLabel.setVisibility(View.VISIBLE);
            originContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            keyword = "@" + BaseApplication.getInstance().getAccountName();
        } else
            typeLabel.setVisibility(View.GONE);

        if (isGroupChat()) {
            searchResults = ImSearchUtils.searchGroupMessagesWithNames(context, imGroupId, keyword);
        } else {
            searchResults = ImSearchUtils.buildGroupModels(context, keyword, toAccountId);
        }

        groupSearchAdapter = new GroupSearchAdapter(context, 2, keyword);
        groupSearchAdapter.setSearchMode(false);
        groupSearchAdapter.setItems(searchResults);

        resultListView.setAdapter(groupSearchAdapter);
        // position indexes searchResults, the same list the adapter was given.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One-to-one mode opens the chat positioned at the clicked message; group mode
                // builds a chat intent from the group id, message id and type, and a null intent
                // only shows an error toast.
                if (toAccountId > 0) {
                    ImIntents.openSingleChatWithMsg(context, toAccountId, searchResults.get(position).getName(), searchResults.get(position).getId(), 0);
                } else {

                    Intent intent = ImIntents.buildChatIntent(context, imGroupId, searchResults.get(position).getId(),
                            searchResults.get(position).getType());
                    if (intent != null)
                        startActivity(intent);
                    else
                        showToast("出错啦~");
                }
            }
        });

        // A null or empty result shows the empty view.
        if (searchResults != null && searchResults.size() != 0)
            emptyView.setVisibility(View.GONE);
        else
            emptyView.setVisibility(View.VISIBLE);
    }

    //私聊: imGroupId = 0;  群组: imGroupId > 0
    private void loadRecords() {
        if (isGroupChat()) {
            records = ImSearchUtils.searchGroupMessages(context, imGroupId, "");
        } else {
            records = ImSearchUtils.buildGroupModels(context, "", toAccountId);
        }

        recordCount = records.size();
        // pageCount is recordCount / 15 rounded up, and at least 1. For example, 40 records give
        // 3 pages, 30 give 2 and 0 give 1. The title starts on the last page
        // number because offset 0 is the newest page.
        pageCount = Math.max(1, (int) Math.ceil(recordCount / 15.0));
        topbar.setText("聊天记录(" + pageCount + "/" + pageCount + ")");
        if (isGroupChat()) {
            topbar.setSectionsVisible(true, false, true);
            topbar.setRightText("@我的记录", 4);
        }

        // The adapter is created with the cursor of the 15 rows at pageOffset.
        recordAdapter = new ImMessageAdapter(0, context, queryRecords(pageOffset), true);
        recordListView.setAdapter(recordAdapter);
        recordListView.setSelection(recordCount - 1);

        // The id list is built by a runnable posted to the main looper, so it is filled only after
        // loadRecords has returned; the list is recreated only when recordCount is above zero.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (recordCount > 0)
                    recordIds = new ArrayList<Long>();
                LogToast.logError(TAG, "run  run   run ...");
                for (GroupModel grModel : records) {
                    recordIds.add(grModel.getId());
                }
            }
        });
    }

    /**
     * Slides the title left onto the search box and then shows the input in its place. The
     * distance is the gap between the two left edges over the title width: a gap of 120 px with a
     * 300 px title gives 0.4, and 0.4 of the title's own width is exactly 120 px. This needs
     * measureTitleWidths to have run.
     */
    private void startSearchAnimation(final boolean atMe) {
        searching = true;

        float targetWidthPercent = (float) (titleText.getLeft() - searchWrapper.getLeft()) / titleWidth;
        // old title
        slideOutLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -targetWidthPercent, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideOutLeftAnimation.setDuration(300);
        slideOutLeftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // After the title has slid out, the input takes its place with focus; the keyboard is
            // forced only for a typed search, since the @ search sets its keyword in code.
            @Override
            public void onAnimationEnd(Animation animation) {
                titleText.setVisibility(View.GONE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                searchInput.setCursorVisible(true);
                searchInput.setHint("      ");
                searchInput.setSelection(0);
                if (!atMe)
                    inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
            }

        });

        titleText.startAnimation(slideOutLeftAnimation);
        cancelButton.startAnimation(slideInRightAnimation);
        cancelButton.setVisibility(View.VISIBLE);
        // The page buttons and type label are hidden while searching.
        pageButtons.setVisibility(View.GONE);
        typeLabel.setVisibility(View.GONE);

    }

    /**
     * The sub-select takes 15 ids newest-first after skipping offset rows, and the outer query
     * returns them oldest-first for display; offset 15 gives the 16th to 30th newest. Group mode
     * matches groupid or imgroupid, and one-to-one mode needs imgroupid 0 with the other account
     * as sender or receiver. Both are limited to the current account and status above -999, and
     * the ids are concatenated straight into the SQL text.
     */
    private Cursor queryRecords(int offset) {
        String condition;
        if (isGroupChat())
            condition = " _id in (select _id from t_im where (groupid = " + imGroupId + " or imgroupid = " + imGroupId + ") and accountid = " + accountId + " and status > -999"
                    + " order by _id desc limit " + offset + ",15)";
        else
            condition = " _id in (select _id from t_im where imgroupid = 0 and ( toacccountid = " + toAccountId + " or fromaccountid = "
                    + toAccountId + " )  and accountid = " + accountId + " and status > -999"
                    + " order by _id desc limit " + offset + ",15)";

        return getContentResolver().query(ImContentUri.buildImUri(context), null, condition, null, "_id asc");
    }

    /**
     * UNSPECIFIED specs give each view its natural content width, so the widths are available
     * before layout.
     */
    private void measureTitleWidths() {
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        titleText.measure(w, h);
        searchWrapper.measure(w, h);

        titleWidth = titleText.getMeasuredWidth();
        searchWrapperWidth = searchWrapper.getMeasuredWidth();
    }

    /**
     * Reverses startSearchAnimation with the same slide distance. Clearing the input also runs the
     * text watcher with an empty keyword, which hides the clear button. The keyboard is then
     * hidden, the record area comes back and the result adapter is dropped.
     */
    private void endSearchAnimation() {
        float targetWidthPercent = (float) (titleText.getLeft() - searchWrapper.getLeft()) / titleWidth;

        slideInLeftAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -targetWidthPercent, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideInLeftAnimation.setDuration(300);

        if (StringUtil.isNotEmpty(searchInput.getText().toString())) {
            searchInput.setText("");
        }
        searchInput.setVisibility(View.GONE);
        inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        titleText.startAnimation(slideInLeftAnimation);
        titleText.setVisibility(View.VISIBLE);
        cancelButton.startAnimation(slideOutRightAnimation);
        pageButtons.setVisibility(View.VISIBLE);
        originContainer.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
        resultListView.setAdapter(null);

    }


    /**
     * Sets the title to the current page and swaps a fresh cursor for pageOffset into the existing
     * recordAdapter.
     */
    private void refreshPaging() {
        // Pages are numbered from the oldest, so offset 0 (the newest 15) is page pageCount. With
        // 40 records, offset 0 gives (40 - 0 - 1) / 15 + 1 = 3, and offset 30 gives 9 / 15 + 1 = 1.
        int pageIndex = (recordCount - pageOffset - 1) / 15 + 1;
        topbar.setText("聊天记录(" + pageIndex + "/" + pageCount + ")");

        if (isGroupChat()) {
            topbar.setSectionsVisible(true, false, true);
            topbar.setRightText("@我的记录", 4);
            // The listener is set again on every refresh. The back arrow also toggles the soft
            // input (SHOW_IMPLICIT, HIDE_IMPLICIT_ONLY) before finishing.
            topbar.setmListener(new Topbar.OnTopbarClickListener() {
                @Override
                public void onLeftClick(View leftview) {
                    showSearchResults(true);
                }

                @Override
                public void onRight2Click(View right2view) {

                }

                @Override
                public void onRightClick(View rightView) {
                    inputMethodManager.toggleSoftInput(1, 1);
                    finish();
                }
            });

        }
        recordAdapter.changeCursor(queryRecords(pageOffset));
    }

    // 单条删除
    private void clearRecords() {
        if (recordIds != null && recordIds.size() > 0) {
            for (long id : recordIds) {
                LogToast.logError(TAG, "id = " + id);
                ImMessageManager.deleteByImId(context, id);
            }
        }
        dismissLoadingDialog();
        loadRecords();
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        accountId = BaseApplication.getInstance().getAccountId();
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            imGroupId = intent.getLongExtra("imGroupId", 0);
            toAccountId = intent.getLongExtra("toAccountId", 0);
        }
    }

    @Override
    protected void initViews(View parent) {
        originContainer = (RelativeLayout) findView(R.id.ll_origin);
        searchContainer = (LinearLayout) findView(R.id.ll_search);

        topbar = (Topbar) findView(R.id.topbar);
        // Only group mode gets the "@我的记录" action; its left click runs the @ search and its right
        // click closes the screen.
        if (isGroupChat()) {
            topbar.setText("聊天记录");
            topbar.setSectionsVisible(true, false, true);
            topbar.setRightText("@我的记录", 4);
            topbar.setmListener(new Topbar.OnTopbarClickListener() {
                @Override
                public void onLeftClick(View leftview) {
                    showSearchResults(true);
                }

                @Override
                public void onRight2Click(View right2view) {

                }

                @Override
                public void onRightClick(View rightView) {
                    finish();
                }
            });

        }

        emptyView = findView(R.id.empty_container);

        ImageView emptieImg = (ImageView) emptyView.findViewById(R.id.emptyimgview);
        emptieImg.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_empty));

        searchHeader = findView(R.id.searchheader);
        searchHeader.setOnClickListener(this);
        searchLayout = findView(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        resultListView = (ListView) findView(R.id.list_view);
        recordListView = (PushToLoadMoreListView) findView(R.id.IMList);

        pageButtons = (LinearLayout) findView(R.id.btns);
        firstPageButton = (Button) findView(R.id.btn_first_page);
        firstPageButton.setOnClickListener(this);
        lastPageButton = (Button) findView(R.id.btn_last_page);
        lastPageButton.setOnClickListener(this);
        nextPageButton = (Button) findView(R.id.btn_next_page);
        nextPageButton.setOnClickListener(this);
        endPageButton = (Button) findView(R.id.btn_end_page);
        endPageButton.setOnClickListener(this);
        deletePageButton = (Button) findView(R.id.btn_del_page);
        deletePageButton.setOnClickListener(this);
        initSearchViews(searchLayout);

        measureTitleWidths();

        initAnimations();

        loadRecords();

    }

    /**
     * A group id of zero means a one-to-one chat.
     */
    protected boolean isGroupChat() {
        return imGroupId > 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_search_reslt_detail;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_del_page:
                // With nothing loaded, only a 1.5 s floating toast is shown.
                if (recordCount == 0) {
                    FloatingToast.makeText(context, "没有聊天记录", 1500).show();
                    return;
                }
                DialogBuilder.Builder _builder = new DialogBuilder.Builder(context);
                _builder.setMessage("确认清空聊天记录吗？");
                _builder.setPositiveColor(R.color.public_btn_red_ff6165);
                _builder.setPositiveButton("确定", new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View contentView) {
                        // After deleting and reloading, pageOffset is clamped between 0 and
                        // recordCount - 1 before the page is redrawn.
                        showWaiting();
                        clearRecords();
                        if (pageOffset < 0)
                            pageOffset = 0;
                        if (pageOffset >= recordCount) {
                            pageOffset = recordCount - 1;
                        }
                        refreshPaging();
                    }
                });
                _builder.setNegativeButton(new DialogBuilder.Builder.ButtonClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View contentView) {
                        dialog.dismiss();
                    }
                });
                _builder.create().show();
                break;
            // "First" means the oldest page: with 40 records and 3 pages the offset becomes 30.
            case R.id.btn_first_page:
                pageOffset = (pageCount - 1) * 15;
                refreshPaging();
                break;
            case R.id.btn_last_page:
                // Moves one page older only while rows remain beyond it; with 40 records, offset
                // 30 stays, because 45 is not below 40.
                if (pageOffset + 15 < recordCount)
                    pageOffset += 15;
                refreshPaging();
                break;
            case R.id.btn_next_page:
                // Moves one page newer and stops at offset 0.
                if (pageOffset - 15 >= 0) {
                    pageOffset -= 15;
                }
                refreshPaging();
                break;
            case R.id.btn_end_page:
                // Offset 0 is the newest page.
                pageOffset = 0;
                refreshPaging();
                break;
            case R.id.btn_del_search:
                // Setting empty text also runs the watcher; the result list is then emptied and
                // the empty view shown.
                searchInput.setText("");
                searchResults = new ArrayList<GroupModel>();
                if (groupSearchAdapter != null) {
                    groupSearchAdapter.setItems(searchResults);
                    groupSearchAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancel:
                searching = false;
                endSearchAnimation();
                break;
            case R.id.searchheader:
                // Starts a typed search and swaps the record area for the result area.
                startSearchAnimation(false);
                originContainer.setVisibility(View.GONE);
                searchContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.search_layout:
                if (!searching) {

                }
                break;
            default:
                break;
        }
    }

}
