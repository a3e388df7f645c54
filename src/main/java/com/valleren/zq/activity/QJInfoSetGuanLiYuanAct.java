/*
 * Shows the current home's members whose title is "2" in a pull-to-refresh list and, when the
 * viewing person's own title is "1", lets them add such members or remove one per row. initParams
 * reads the filter and home from the bundle and builds the sort comparator, then initData builds
 * the header and empty view and starts loadMembers. Each load fetches one page, keeps only title
 * "2" entries in parseMembers, replaces the shared contacts list and refreshes the list and both
 * counts. A confirmed removal calls deleteAdmin, posts an update intent on the event bus and
 * reloads one second later.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.core.filter.AbsFilter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.IndexUtil;
import com.valleren.util.DimenUtil;
import com.valleren.util.ScreenUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.PageLauncher;
import com.valleren.zq.view.AdminDescDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows are CloudContact, and the VirtualHomeMember values from parseMembers are added to the same
 * contacts list.
 */
public class QJInfoSetGuanLiYuanAct extends AbsPersonListUsePullToRefreshListActivity<CloudContact> {

	protected AbsFilter filter;
	protected int screenWidth;
	protected Comparator<CloudContact> contactComparator;
	protected ArrayList<CloudContact> contacts = new ArrayList<CloudContact>();
	protected ArrayList<CloudContact> selectedContacts = new ArrayList<CloudContact>();
	
	private PullToRefreshListView listView;
	/**
	 * pageIndex is only read in this class, so it stays 1 and every load replaces the list instead
	 * of appending.
	 */
	private int pageIndex = 1;
	private int pageSize = 1001;
	private TextView addText,countText,sbCountText;
    private LinearLayout  zsbLayout;
    private ImageView descImage;
	protected VirtualHomeInfo homeInfo;
	
	protected String getPageTitle() {
		return "设置圈助";
	}

	/**
	 * Posts on the event bus rather than as a system broadcast; this activity registers itself, so
	 * it receives its own post in onEventMainThread.
	 */
	protected void sendUpdateBroadcast() {
		Intent intent = new Intent("com.valleren.action.updata.qc_member");
		eventBus.post(intent);
	}
	
	/**
	 * Both labels show the same number; initHeaderView decides which one is visible.
	 */
	protected void updateCounts() {

		countText.setText(" (" + contacts.size() + ")");
		sbCountText.setText(" (" + contacts.size() + ")");
	}

	@Override
	protected void initParams(Bundle b) {
		if (b != null) {
			this.filter = (AbsFilter) b.getSerializable("ARG_FILTER");
			homeInfo=(VirtualHomeInfo)b.getSerializable("homeInfo");	
		}
		screenWidth = ScreenUtil.getScreenWidth(this);
		initComparator();
	}

	@Override
    protected void onItemSelected(AbsModel item) {
		onContactItem((CloudContact) item);
	}
	
	/**
	 * Tapping a row does nothing here; subclasses can override this hook.
	 */
	protected void onContactItem(CloudContact contact) {
		
	}

	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setup(getPageTitle(), true, false, false);
		topbar.setmListener(new Topbar.TopbarListener() {

			@Override
            public void onRightClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(viewFinder.getView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onMiddleClick(View v) {
			}

			@Override
			public void onLeftClick(View v) {
			}
		});
	}

	@Override
	public boolean interceptCheckBox(ViewHolder viewHolder, CloudContact contact, CheckBox checkBox) {
		PersonViewHolder holder = new PersonViewHolder(viewHolder);
		checkBox.setVisibility(View.GONE);
		holder.getView(R.id.content_frame).setBackgroundResource(
					R.drawable.public_full_divider_blank_selector);
		
		checkBox.setEnabled(true);
		if (selectedContacts.contains(contact)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		return true;
	}

	@Override
	public boolean interceptImage(ViewHolder holder, CloudContact contact, ImageView imageView) {

		return false;
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, CloudContact contact, CloudContact header, TextView textView) {
		return false;
	}

	@Override
	public boolean interceptTailImage(ViewHolder holder, CloudContact contact, ImageView image) {
		return false;
	}

	@Override
	public boolean interceptText(ViewHolder viewHolder, final CloudContact contact, TextView removeButton) {
		// The button is added only when the viewer's title is "1"; other viewers get plain rows.
		final PersonViewHolder holder = new PersonViewHolder(viewHolder);
		
		// 添加解除权限按钮
		if(homeInfo.getHomePerson().getTitle().equals("1")){
			TextView reverseText =(TextView) holder.findView(R.id.reverse_text);
			// Recycled row views already hold the button, so it is built once per row view and
			// found by id afterwards.
			if(reverseText == null){
				RelativeLayout contentLayout = (RelativeLayout)holder.getView(R.id.content_frame);
				reverseText = new TextView(context);
				reverseText.setId(R.id.reverse_text);
				reverseText.setText("解除");
				reverseText.setGravity(Gravity.CENTER);
				reverseText.setTextColor(context.getResources().getColor(R.color.white));
				reverseText.setTextSize(12);
				reverseText.setBackgroundResource(R.drawable.bg_btn_remove_guanliyuan);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						DimenUtil.dp2px(context, 60), DimenUtil.dp2px(context, 24));
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.leftMargin = DimenUtil.dp2px(context, 10);
				reverseText.setLayoutParams(params);
				contentLayout.addView(reverseText);
				View nameFrame = holder.getView(R.id.name_frame);
				RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameFrame
						.getLayoutParams();
				// Anchoring the name frame left of the button keeps long names from running under
				// it.
				nameLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.reverse_text);
				nameFrame.setLayoutParams(nameLayoutParams);
			}
			// The listener is set on every bind, so a reused row always acts on the contact it
			// currently shows.
			reverseText.setOnClickListener(new View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
					final LXDialog_Deprecated lxDialog_Deprecated = new LXDialog_Deprecated(
							context, "提示", "是否解除 "+contact.getName()+" 的圈助身份？");
					lxDialog_Deprecated.setOnDialogClickListener(new LXDialog_Deprecated.OnDialogClickListener() {
						@Override
						public void onCancel() {
						}
						@Override
						public void onConfirm() {
							removeAdmin(contact);
						}
					});
					lxDialog_Deprecated.show();
				}
			});
		}

		return false;
	}

	@Override
	public boolean interceptDataChange(ArrayList<CloudContact> resultContacts) {

		if (filter != null) {
			filter.doFilter(resultContacts);
		}
		
		Collections.sort(resultContacts,contactComparator);
		return false;
	}

	@Override
	protected ArrayList<CloudContact> getDataList() {

		// Every call re-filters and re-sorts the shared contacts list before handing it back.
		interceptDataChange(contacts);
		return contacts;
	}

	private void initComparator() {

		// The adapter may not exist yet on the first call, in which case only the comparator is
		// built.
		if (adapter != null) {
			adapter.setData(contacts);
		}
		// letters A-Z sort before other top chars
		contactComparator = new Comparator() {
			@Override
            public int compare(Object obj1, Object obj2) {
				int result;
				CloudContact c0 = (CloudContact) obj1;
				CloudContact c1 = (CloudContact) obj2;

				// Traced: 'B' against '#' reaches the inner else and gives -1, '#' against 'B'
				// fails the outer test and gives 1, two letters or two non-letters compare by
				// character code.
				if ((c0.getTopChar() >= 'A' && c0.getTopChar() <= 'Z') || c1.getTopChar() < 'A'
				        || c1.getTopChar() > 'Z') {
					if ((c1.getTopChar() >= 'A' && c1.getTopChar() <= 'Z') || c0.getTopChar() < 'A'
					        || c0.getTopChar() > 'Z') {
						if (c0.getTopChar() > c1.getTopChar())
							result = 1;
						else if (c0.getTopChar() < c1.getTopChar())
							result = -1;
						else {
							result = 0;
						}

					} else {
						result = -1;
					}
				} else {
					result = 1;
				}
				return result;
			}

		};
	}

	@Override
	protected void initData() {
		initHeaderView();
		setupEmptyView();
		loadMembers();
	}
	
	private void setupEmptyView() {
		// At this point contacts is still empty, so the side bar gets an index built from no
		// entries and stays hidden.
		getSideBar().setVisibility(View.GONE);
		getSideBar().setData(null, IndexUtil.buildIndex(contacts));
		View view = viewFinder.getView(9006);
		// View 9006 is detached from any current parent before it is made visible.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		viewFinder.getView(9006).setVisibility(View.VISIBLE);
	}

	private void initHeaderView() {
		// Clearing container 10000 first keeps repeated calls from stacking a second header.
		viewFinder.getViewGroup(10000).removeAllViews();
		LayoutInflater.from(context).inflate(R.layout.layout_info_set_guanliyuan_header,
		        viewFinder.getViewGroup(10000));

		addText = (TextView) getViewById(R.id.tv_add);
		countText = (TextView) getViewById(R.id.tv_num);
		sbCountText = (TextView) getViewById(R.id.tv_num_SB);
		zsbLayout = (LinearLayout) getViewById(R.id.ll_zsb);
		descImage = (ImageView) getViewById(R.id.iv_des);
		descImage.setOnClickListener(new View.OnClickListener() {
					@Override
	                public void onClick(View v) {
						AdminDescDialog descDialog =  new AdminDescDialog(context);
						descDialog.show();
					}
				});
		addText.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {			
				PageLauncher.start(context, homeInfo, QJInfoSelectGuanLiYuanAct.class);				
			}
		});
		
		// Runs before any load finishes, so both counts start at (0).
		updateCounts();
		
		// Title "1" shows the add row and hides the second count; any other title shows only that
		// count.
		if(homeInfo.getHomePerson().getTitle().equals("1")){
			zsbLayout.setVisibility(View.VISIBLE);
			sbCountText.setVisibility(View.GONE);
		}else{
			zsbLayout.setVisibility(View.GONE);
			sbCountText.setVisibility(View.VISIBLE);
			
		}	
	}
	@Override
	public void onEventMainThread(Intent intent) {
		// Reacts to the action posted by sendUpdateBroadcast and reloads after a 1000 ms delay.
		if(intent !=null && intent.getAction() =="com.valleren.action.updata.qc_member"){
			new Handler().postDelayed(new Runnable() {
				@Override
                public void run() {
					loadMembers();
				}
			}, 1000);
		}
	}
	
	private void loadMembers(){
		
		// Both callbacks end the pull-to-refresh state through the listView field, which
		// getListView sets, so getListView must run before a response arrives.
		HomeApi.getMemberListByType
		(homeInfo.getId(), 2, pageIndex, pageSize, 3, new HttpCallback() {
					@Override
                    public void onError(Object data, HTTPException e) {					
						listView.onRefreshComplete();
						dismissProgress();
						hideLoadingView();
						showToast(getString(R.string.net_error));
					}
					@Override
                    public void onSuccess(Object data, String result) {							
						listView.onRefreshComplete();
						dismissProgress();
						hideLoadingView();
						if (pageIndex > 1) {
							contacts.addAll(parseMembers(result));
						} else {
							// With pageIndex at 1 the old rows are cleared, so a refresh or a
							// removal never leaves duplicates.
							contacts.clear();
							contacts.addAll(parseMembers(result));
						}
						refreshList();
						updateCounts();
					}
		});
	}
	
	@Override
	public void registerEventBus() {

		eventBus.register(this);
		
	}

	@Override
	public void unregisterEventBus() {
		eventBus.unregister(this);
	}
	/**
	 * Returns an empty list when "ok" is false (after a toast of "msg") or when parsing throws;
	 * the local list shadows the contacts field.
	 */
	private ArrayList<VirtualHomeMember> parseMembers(String result) {

		ArrayList<VirtualHomeMember> contacts = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jobj = new JSONObject(result);
			boolean ok = jobj.optBoolean("ok");
			String msg = jobj.optString("msg");

			if (ok) {
				jobj = jobj.optJSONObject("data");
				JSONArray jarr = jobj.optJSONArray("list");
				if (jarr != null && jarr.length() > 0) {
					for (int i = 0; i < jarr.length(); i++) {
						VirtualHomeMember mb=VirtualHomeMember.homePersonJson(jarr.getJSONObject(i));
						// Members with any title other than "2" are dropped, so the count shows
						// only title "2" members.
						if (mb.getTitle().equals("2"))//只取圈助
							contacts.add(mb);
					}
				}
			}else{
				showToast(msg);
			}
		} catch (Exception e) {
			contacts = new ArrayList<VirtualHomeMember>();
		}
		
		return contacts;
	}
	
	@Override
	protected AbsListView getListView() {
		
		// The super result is what gets returned; the pull-to-refresh view 9009 is cached
		// separately for refresh handling.
		AbsListView listView= super.getListView();
		this.listView = viewFinder.getTypedView(9009, PullToRefreshListView.class);
		// Only a pull from the top is enabled, and it reloads the whole list.
		this.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMembers();				
			}
		});
		
		return listView;
			
	}
	
	private void removeAdmin(final CloudContact contact){
			
			// Runs only after the confirmation dialog's confirm button; cancel does nothing.
			showProgress();
			Analytics.getInstance().onEvent("clk_mgtHome_del_admin");
			HomeApi.deleteAdmin(homeInfo.getId(),contact.getAccountId(), new HttpCallback() {
				@Override
                public void onError(Object data, HTTPException e) {
					dismissProgress();	
					showToast("网络异常");
				}	
				@Override
                public void onSuccess(Object data, String result) {
					dismissProgress();					
					try{						
						JSONObject joj=new JSONObject(result);
						boolean ok=joj.optBoolean("ok");
						String msg=joj.optString("msg");
						// A reply with "ok" false shows the server message and skips the broadcast
						// and reload.
						if(!ok){
							showToast(msg);	
							return ;
						}
						sendUpdateBroadcast();
						// The page also receives its own update post, so a successful removal
						// schedules two reloads, each 1000 ms later.
						new Handler().postDelayed(new Runnable() {
							@Override
                            public void run() {
								loadMembers();
							}
						}, 1000);
					}catch(Exception ex){
						// A reply body that cannot be parsed gets the same toast as a failed
						// request.
						showToast("网络异常");
					}
				}
			});
		}
}
