/*
 * Base search screen. It binds the search bar and four area buttons, maps each button to an area
 * code, and turns every change of the search text into performSearch or a reset. The hooks a
 * subclass fills in, such as performSearch, resetSearch, clearResults, the load callbacks and
 * showGroups, are empty here. A main-thread Handler routes background results by message code to
 * those hooks, and searchArea and searchWords are the state shared with the subclass.
 */
package com.valleren.zq.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;

public class OverAllSearchBaseAct extends AbsBaseFragmentActivity
		implements View.OnClickListener {

	// 显示的区域
	protected int searchArea = 0;
	/**
	 * Trimmed text of the search box, set by the text watcher before each search and reset to ""
	 * when the box becomes empty.
	 */
	protected String searchWords = "";

	protected LinearLayout btnContainer;
	// 沉淀区
	protected TextView contentView;
	// 群
	protected TextView groupView;
	// 群记录
	protected TextView groupRecordButton;
	// 聊天记录
	protected TextView chatRecordView;

	// 搜索模块
	protected View searchBar;
	protected TextView typeView;
	protected EditText searchEdit;
	protected TextView cancelView;
	protected ImageView deleteSearchView;

	/**
	 * Handler() binds to the looper of the thread that builds the activity, the main thread, so
	 * the hooks it calls can touch views. Codes: 10001 contacts, 10002 and 10003 dynamics success
	 * and error, 10004 groups, 10005 group failure.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dialogs are closed for every message, so whichever request finishes first ends the
			// waiting state.
			dismissLoadingDialog();
			dismissLoadingDialogIfShown();
			switch (msg.what) {
			// 联系人查询结果数据
			case 10001:
				onContactsLoaded(msg);
				break;
			case 10005:
				dismissLoadingDialogIfShown();
				onLoadFailed();
				break;
			case 10004:
				dismissLoadingDialogIfShown();
				// searchGroups posts an ArrayList of GroupModel as the object of 10004.
				ArrayList<GroupModel> groups = (ArrayList<GroupModel>) msg.obj;
				showGroups(groups);
				break;
			// 沉淀区查询结果
			case 10002:
				onDynamicsLoaded(msg);
				break;
			case 10003:
				onDynamicsError(msg);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查询内容被清空时，恢复功能按钮
	 * searchArea = 0
	 * searchWords = ""
	 * deleteSearchView.GONE
	 * btnContainer.VISIBLE
	 * 清空查询内容
	 */
	@Override
	protected void initViews(View contentView) {
		btnContainer = (LinearLayout) findView(R.id.ll_btn_container);

		//沉淀区
		this.contentView = (TextView) findView(R.id.tv_content);
		//群
		groupView = (TextView) findView(R.id.tv_group);
		//群记录
		groupRecordButton = (TextView) findView(R.id.btn_group_record);
		//聊天记录
		chatRecordView = (TextView) findView(R.id.tv_chat_record);
		// All four area buttons and the three search-bar views share onClick as their listener.
		this.contentView.setOnClickListener(this);
		groupView.setOnClickListener(this);
		groupRecordButton.setOnClickListener(this);
		chatRecordView.setOnClickListener(this);

		searchBar = findView(R.id.search_bar);
		typeView = (TextView) findView(R.id.tv_type);
		searchEdit = (EditText) findView(R.id.editText_Search);
		cancelView = (TextView) findView(R.id.tv_cancel);
		deleteSearchView = (ImageView) findView(R.id.btn_del_search);
		typeView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		deleteSearchView.setOnClickListener(this);
		TextWatcher contentWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed before the emptiness test, so text of only spaces, such as
				// the " " set by resetSearch, takes the reset branch. performSearch still receives
				// the untrimmed text.
				searchWords = s.toString().trim();
				if (StringUtil.isNotEmpty(searchWords)) {
					performSearch(s.toString(), searchArea);
				} else {
					searchArea = 0;
					searchWords = "";
					typeView.setVisibility(View.GONE);
					deleteSearchView.setVisibility(View.GONE);
					btnContainer.setVisibility(View.VISIBLE);
					clearResults();
				}
			}
		};
		searchEdit.addTextChangedListener(contentWatcher);
		// Runs last, after every view and listener is bound.
		startLoading();
	}

	protected void clearResults() {

	}

	protected void startLoading() {

	}

	@Override
	public void onClick(View v) {
		// The area buttons pass codes 7, 6, 8 and 9 to selectSearchType. The delete icon and the
		// type label both reset the search.
		switch (v.getId()) {
			//删除键     0
			case R.id.btn_del_search:
				resetSearch();
				break;
			//沉淀区     7
			case R.id.tv_content:
				selectSearchType("沉淀区", 7);
				break;
			//群信息     6
			case R.id.tv_group:
				selectSearchType("群", 6);
				break;
			//群记录     8
			case R.id.btn_group_record:
				selectSearchType("群记录", 8);
				break;
			//聊天记录   9
			case R.id.tv_chat_record:
				selectSearchType("聊天记录", 9);
				break;
			//取消键
			case R.id.tv_cancel:
				finish();
				break;
			//类型标签
			case R.id.tv_type:
				resetSearch();
				break;
			default:
				break;
		}
	}

	protected void resetSearch(){

	}

	protected void selectSearchType(String hint, int area){

	}

	protected void performSearch(String word, int area){

	}


	protected void onContactsLoaded(Message msg){

	}

	protected void onDynamicsLoaded(Message msg){

	}

	protected void onDynamicsError(Message msg){

	}

	protected void onLoadFailed(){

	}

	protected void showGroups(ArrayList<GroupModel> groups){

	}

	@Override
	protected int getLayoutId() {
		// Returns 0 here; subclasses give the real layout.
		return 0;
	}


	@Override
	public void finish() {
		super.finish();
	}


}
