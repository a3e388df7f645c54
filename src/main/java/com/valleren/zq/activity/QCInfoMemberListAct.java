/*
 * Shows the paged member list of one home, fetched through HomeApi, sorted by title, with a search
 * box in a list header. Two modes exist, chosen by the "isSelectCZ" extra. In selection mode a tap
 * marks a member, and the topbar's left action returns that member to the caller. Otherwise taps
 * open a profile, and the adapter's menu opens role menus whose HomeApi calls edit the shared
 * members list in place and redraw it. The members list, pageIndex and memberAdapter are shared by
 * the loading, sorting, click and refresh paths, and memberAdapter must be created by
 * refreshMemberList before listeners use it.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusSettingBar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.Topbar.OnTopbarClickListener;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase.Mode;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeMemberListAdapter;
import com.valleren.zq.adapter.VirtualHomeMemberListAdapter.OnMenuClickListener;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;
import com.valleren.zq.util.VirtualHomeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing OnItemClickListener routes row taps to onItemClick, which first subtracts the
 * list's header rows from the position.
 */
public class QCInfoMemberListAct extends AbsBaseFragmentActivity  implements OnItemClickListener{

	private Topbar topbar;

	private PullToRefreshListView listView;
	
	private VirtualHomeInfo homeInfo;
	
	private VirtualHomeMemberListAdapter memberAdapter;
	
	/**
	 * Pull-down resets this to 1 so the next response replaces the list. Pull-up increments it so
	 * the response is appended. onSuccess reads the field when the reply arrives, not when the
	 * request was sent.
	 */
	private int pageIndex = 1;	//当前页数
	
	private int pageSize = 20;	//单页数据量
	
	/**
	 * Each refresh hands this same list to the adapter after sorting it in place, so adapter
	 * positions and indexes here line up. A page-1 load swaps in a new list object.
	 */
	private ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
	
	private View headerView;
	
	/**
	 * When true: the right label reads "确定", both header bars are hidden, the adapter is put in
	 * edit mode, and row taps select a member instead of opening a profile.
	 */
	private boolean selectCz = false;
	
	/**
	 * Stays null until a row is tapped in selection mode; the confirm action checks for null
	 * before returning it.
	 */
	private VirtualHomeMember selectedMember;
	
	private CusSettingBar inventBar;
	private CusSettingBar auditBar;
	private RelativeLayout searchLayout;
	private ImageView delSearchButton;
	private RelativeLayout delSearchParent;
	private EditText searchEdit;
	protected InputMethodManager inputMethodManager;
	private RelativeLayout tipLayout;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_qc_info_menber_list;
	}

	@Override
	protected void initParams(Bundle params) {
		// With no bundle, homeInfo stays null and selectCz stays false.
		if(params != null){
			homeInfo = (VirtualHomeInfo) params.getSerializable("homeInfo");
			selectCz = params.getBoolean("isSelectCZ");
		}
		
		// Only a toast is shown here; the activity keeps going with a null homeInfo.
		if(homeInfo == null){
			showToast("参数异常");
		}
	}

	@Override
	protected void initViews(View parentView) {
		topbar = (Topbar) this.findView(R.id.topbar);
		
		listView = (PullToRefreshListView) this.findView(R.id.list);
		
		tipLayout = (RelativeLayout) findView(R.id.rl_tip);
		
		topbar.setTitle("成员");
		
		// Used later to hide the keyboard when the list is touched and to show it when the search
		// area is tapped.
		inputMethodManager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		
		if(selectCz){
			topbar.setTexts("", "", "确定");
		}else {
			topbar.setTexts("", "", "邀请");
		}
		
		// In this listener onRightClick closes the screen, while onLeftClick holds the
		// confirm-or-invite action.
		topbar.setmListener(new OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View v) {
				context.finish();
			}
			
			@Override
			public void onRight2Click(View v) {
			}
			
			@Override
			public void onLeftClick(View v) {
				if(selectCz){
					//选择圈主
					if(selectedMember == null){
						showToast("请选择要转让的人");
					}else{
						// Account ids are compared with the logged-in account, so picking yourself
						// is refused with a toast.
						if(selectedMember.getProfileSimple().getAccountId() == BaseApplication.getInstance()
								.getAccountId()){
							showToast("请选择别人");
						} else {
							Intent intent = new Intent();
							// The chosen member goes back to the caller under "selectQZ". The
							// back arrow finishes without setting a result.
							intent.putExtra("selectQZ", selectedMember);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}else {
					//邀请
					if(homeInfo.getHomePerson().getStatus() == 1){
						// Invite runs only when the viewer's status is 1. The viewer's title is
						// parsed with Integer.valueOf, which throws NumberFormatException if it is
						// not numeric.
						VirtualHomeUtils.showActionDialog(context, -1L, Integer.valueOf(homeInfo.getHomePerson().getTitle()), homeInfo.getId());
					}else{
						showToast("请先加入");
					}
				}
			}
		});
		// BOTH turns on pull-down (reload page 1) and pull-up (next page).
		listView.setMode(Mode.BOTH);
		// The header must be added before refreshMemberList calls setAdapter, because older
		// ListView versions reject addHeaderView after an adapter is set.
		initHeaderView();			//初始化headerView
		// This call creates memberAdapter from the still-empty list. Without it, setListener below
		// would hit a null adapter.
		refreshMemberList();
		
		listView.setOnItemClickListener(this);
		// Returning false leaves the touch unconsumed, so scrolling and clicks still work after
		// the keyboard is hidden.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				inputMethodManager.hideSoftInputFromWindow(searchEdit
						.getWindowToken(), 0);
				return false;
			}
		});
		
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				loadMembers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex += 1;
				loadMembers();
			}
		});
		
		// The per-row menu only acts outside selection mode. The position it receives goes to
		// onMemberItemClick unchanged, with no header offset.
		memberAdapter.setListener(new OnMenuClickListener() {
			
			@Override
			public void onMenuClick(int position) {
				if(!selectCz){
					onMemberItemClick(position);
				}
			}
		});
		
		// First load: pageIndex is still 1, so the reply replaces the empty list.
		showWaiting();
		loadMembers();
	}

	@Override
	public void registerEventBus() {
		// Registration lets onEventMainThread receive the Intents posted on the bus.
		eventBus.register(this);
	}

	@Override
	public void unregisterEventBus() {
		eventBus.unregister(this);
	}

	private void initHeaderView(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// Inflated without a parent; the ListView adopts it when it is added as a header below.
		headerView = inflater.inflate(R.layout.item_info_member_header, null);
		
		inventBar = (CusSettingBar) headerView.findViewById(R.id.csb_invent);
		
		auditBar = (CusSettingBar) headerView.findViewById(R.id.csb_audit);
		
		initSearchBar();
		
		// inventBar is hidden in both branches. auditBar shows only in normal mode, and only when
		// the viewer's title is "1"; it opens the apply list for this home.
		if(selectCz){
			inventBar.setVisibility(View.GONE);
			auditBar.setVisibility(View.GONE);
		}else {
			inventBar.setVisibility(View.GONE);
			if(homeInfo.getHomePerson().getTitle().equals("1")){
				auditBar.setVisibility(View.VISIBLE);
			}else{
				auditBar.setVisibility(View.GONE);
			}
		}
		
		// Adding the header shifts every adapter row down by one in ListView positions, which
		// onItemClick undoes.
		listView.getRefreshableView().addHeaderView(headerView);
		
		inventBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(homeInfo.getHomePerson().getStatus() == 1){
					VirtualHomeUtils.showActionDialog(context, -1L, Integer.valueOf(homeInfo.getHomePerson().getTitle()), homeInfo.getId());
				}else{
					showToast("请先加入");
				}
			}
		});
		
		auditBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,QCInfoMemberApplyListAct.class);
				intent.putExtra("homeInfo", homeInfo);
				SystemSettingsJumper.startActivityWithContext(context, intent);
			}
		});
	}
	
	/**
	 * 加载成员列表
	 */
	private void loadMembers(){
		// Both callbacks dismiss the dialog and end the pull-to-refresh animation; without
		// onRefreshComplete the spinner would stay visible.
		HomeApi.getAllMemberList(homeInfo.getId(), pageIndex, pageSize, new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				updateEmptyView();
				showToast(getString(R.string.net_error));
				listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				ArrayList<VirtualHomeMember> parsed = parseMemberList(strResult);
				// Example: after pages 1 and 2 of 20 items the list holds 40. A pull-down sets
				// pageIndex to 1, and the next reply replaces all 40 with the new 20. A null parse
				// leaves the current list untouched in both cases.
				if(pageIndex > 1) {
					// 解析失败时返回 null，不追加
					if(parsed != null)
						members.addAll(parsed);
				} else if(parsed != null)
					members = parsed;
				// The whole list is sorted again, so an appended page is merged into title order
				// rather than staying at the end.
				refreshMemberList();
				updateEmptyView();
				listView.onRefreshComplete();
			}
		});
	}
	
	/**
	 * 解析成员列表，解析失败时返回 null
	 */
	private ArrayList<VirtualHomeMember> parseMemberList(String jsonStr){
		// This local list shadows the field. If "ok" is false or "list" is missing or empty, the
		// result is an empty list, not null. Null comes back only when an exception is caught, for
		// example malformed JSON or a missing "data" object.
		ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			boolean ok = jsonObj.optBoolean("ok");
			String errMsg = jsonObj.optString("msg");
			// When "ok" is false, the server's "msg" is shown and the empty list is returned, so a
			// page-1 load clears the screen.
			if(ok){
				JSONObject dataObj = jsonObj.optJSONObject("data");
				JSONArray list = dataObj.optJSONArray("list");
				
				if(list != null && list.length()>0){
					for(int i = 0; i < list.length(); i++){
						JSONObject obj = list.getJSONObject(i);
						
						VirtualHomeMember virtualHomeMember = VirtualHomeMember.homePersonJson(obj);
						
						members.add(virtualHomeMember);
					}
				}
			}else{
				showToast(errMsg);
			}
		} catch (Exception e) {
			members = null;
		}
		return members;
	}
	
	private void updateEmptyView() {
		// The tip layout doubles as the empty state: it is visible for a null or empty list.
		if (members != null && members.size() > 0) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新成员列表视图适配器
	 */
	private void refreshMemberList(){
		// Sorting happens before the list is handed over, so the adapter order matches the members
		// indexes that the click handlers use.
		sortMembers(members);
		// The first call builds and attaches the adapter. Later calls reuse it, pushing the role
		// filter, edit mode and list again before notifying.
		if(memberAdapter == null){
			memberAdapter = new VirtualHomeMemberListAdapter(context);
			memberAdapter.setRoleFilter(homeInfo.getHomePerson().getTitle());
			memberAdapter.setEditMode(selectCz);
			memberAdapter.setItems(members);
			memberAdapter.updateMembers(members);
			listView.setAdapter(memberAdapter);
			memberAdapter.notifyDataSetChanged();
		}else{
			memberAdapter.setRoleFilter(homeInfo.getHomePerson().getTitle());
			memberAdapter.setEditMode(selectCz);
			memberAdapter.setItems(members);
			memberAdapter.updateMembers(members);
			memberAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 按成员身份(title)数值升序排列
	 * @param list
	 */
	private void sortMembers(List<VirtualHomeMember> list){
		// Null or empty lists return early, so callers need not check.
		if(list == null || list.size()<= 0)
			return;
		
		Collections.sort(list, new Comparator<VirtualHomeMember>(){

			@Override
			public int compare(VirtualHomeMember object1, VirtualHomeMember object2) {
				// Titles are parsed with Integer.valueOf, so a non-numeric title throws here.
				// Example: titles "5","2","3" sort to 2, 3, 5. Collections.sort is stable, so
				// members with equal titles keep their previous relative order.
				int l = Integer.valueOf(object1.getTitle());
				int r = Integer.valueOf(object2.getTitle());
				if(l < r) return -1;
				else if(l > r) return 1;
				else return 0;
			}
		});
	}
	
	/**
	 * 管理员对成员的操作菜单，有权限时可移出圈子，否则只能拉黑
	 * @param member
	 */
	private void showMemberOperateDialog(final VirtualHomeMember member){
		// If the check passes, indexes 0 and 1 map to status 0 and 1. In the single-item menu,
		// index 0 maps to status 1, so the index is not the status.
		if(VirtualHomeUtils.hasHomePermission(3)){
			String[] items = {"移出圈子","拉黑"};
			ListDialog dialog = new ListDialog(this,items);
			dialog.setItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					switch (position) {
					case 0:
						changeMemberStatus(member,0);
						break;
					case 1:
						changeMemberStatus(member,1);
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}else{
			String[] items = {"拉黑"};
			ListDialog dialog = new ListDialog(this,items);
			dialog.setItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					switch (position) {
					case 0:
						changeMemberStatus(member,1);
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		}
	}
	
	/**
	 * 关于成员的操作
	 * @param position
	 */
	private void onMemberItemClick(int position){
		// Indexes count members only; callers have already removed any header offset.
		if(position>=0 && position <= members.size()){
			final VirtualHomeMember member = members.get(position);
			// A viewer with title "2" gets the generic operate dialog. A viewer with title "1"
			// gets a menu chosen by the member's title. Any other viewer title gets nothing.
			if(homeInfo.getHomePerson().getTitle().equals("2")){
				showMemberOperateDialog(member);
			}
			
			if(homeInfo.getHomePerson().getTitle().equals("1")){
				// Members with title "4" or "5" get the set-admin menu, "3" the leader menu, and
				// "2" the cancel-admin menu. Any other member title opens nothing.
				if(member.getTitle().equals("5") || member.getTitle().equals("4")){
					//成员
					showAdminMenu(member);
				}else if(member.getTitle().equals("3")){
					//圈董
					showCircleLeaderMenu(member);
				}else if(member.getTitle().equals("2")){
					//管理员
					showCancelAdminMenu(member);
				}
			}
		}
	}
	
	/**
	 * 设置成员为管理员
	 * @param member
	 */
	private void setAdmin(final VirtualHomeMember member){
		// The role methods share one pattern: show the wait dialog, call HomeApi, and on "ok"
		// change only the local title and re-sort. The server's "msg" is shown when "ok" is false,
		// and a parse failure shows the network toast.
		showWaiting();
		HomeApi.addAdmin(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					boolean ok = jsonObj.optBoolean("ok");
					String errMsg = jsonObj.optString("msg");
					if(ok){
						// Example: a member at "5" set to "2" moves ahead of the "3" and "5" rows
						// after the re-sort in refreshMemberList.
						member.setTitle("2");
						refreshMemberList();
						updateEmptyView();
					}else {
						showToast(errMsg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}
	
	/**
	 * 取消管理员身份
	 * @param member
	 */
	private void cancelAdmin(final VirtualHomeMember member){
		showWaiting();
		HomeApi.deleteAdmin(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					boolean ok = jsonObj.optBoolean("ok");
					String errMsg = jsonObj.optString("msg");
					if(ok){
						// The local title becomes "5", which puts the member among the last-sorted
						// titles.
						member.setTitle("5");
						refreshMemberList();
						updateEmptyView();
					}else {
						showToast(errMsg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}
	
	/**
	 * 设置成员为圈董
	 * @param member
	 */
	private void setCircleLeader(final VirtualHomeMember member){
		showWaiting();
		HomeApi.addGuest(homeInfo.getId(), member.getProfileSimple().getAccountId(), new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					boolean ok = jsonObj.optBoolean("ok");
					String errMsg = jsonObj.optString("msg");
					if(ok){
						member.setTitle("3");
						refreshMemberList();
						updateEmptyView();
					}else {
						showToast(errMsg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}
	
	/**
	 * 取消成员圈董身份
	 * @param member
	 */
	private void cancelCircleLeader(final VirtualHomeMember member){
		showWaiting();
		// deleteGuest takes the account id as a String (built with +""), while addGuest gets the
		// raw value.
		HomeApi.deleteGuest(homeInfo.getId(), member.getProfileSimple().getAccountId()+"", new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					boolean ok = jsonObj.optBoolean("ok");
					String errMsg = jsonObj.optString("msg");
					if(ok){
						member.setTitle("5");
						refreshMemberList();
						updateEmptyView();
					}else {
						showToast(errMsg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}
	
	/**
	 * 修改成员状态<br>
	 * status == 0 : 移出圈子<br>
	 * status == 1 : 拉黑<br>
	 * @param member
	 * @param status
	 */
	private void changeMemberStatus(final VirtualHomeMember member,final int status){
		showWaiting();
		// status is passed through: 0 removes the member from the home, 1 blocks them.
		HomeApi.deletePerson(homeInfo.getId(), member.getProfileSimple().getAccountId()+"", status, new HttpCallback(){

			@Override
			public void onFailure(Object t, HTTPException error) {
				dismissLoadingDialogIfShown();
				showToast("网络异常");
			}

			@Override
			public void onSuccess(Object t, String strResult) {
				dismissLoadingDialogIfShown();
				
				try {
					JSONObject jsonObj = new JSONObject(strResult);
					boolean ok = jsonObj.optBoolean("ok");
					String errMsg = jsonObj.optString("msg");
					if(ok){
						// Removing by object drops the member locally, so no reload is needed. If
						// the list becomes empty, updateEmptyView shows the tip.
						members.remove(member);
						refreshMemberList();
						updateEmptyView();
					}else {
						showToast(errMsg);
					}
				} catch (Exception e) {
					showToast("网络异常");
				}
			}
		});
	}
	
	/**
	 * 显示普通成员身份操作菜单
	 * @param member
	 */
	private void showAdminMenu(final VirtualHomeMember member) {
		// Item order must match the switch cases below; reordering the array without the cases
		// would trigger the wrong action.
		String[] items = {"设为管理员","设为圈董","移出圈子","拉黑"};
		ListDialog dialog = new ListDialog(this,items);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				switch (position) {
				case 0:
					setAdmin(member);
					break;
				case 1:
					setCircleLeader(member);
					break;
				case 2:
					changeMemberStatus(member,0);
					break;
				case 3:
					changeMemberStatus(member,1);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示圈董身份操作菜单
	 * @param member
	 */
	private void showCircleLeaderMenu(final VirtualHomeMember member) {
		// Same layout as the member menu, except index 1 removes the leader role, and the local
		// title returns to "5".
		String[] items = {"设为管理员","取消圈董","移出圈子","拉黑"};
		ListDialog dialog = new ListDialog(this,items);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				switch (position) {
				case 0:
					setAdmin(member);
					break;
				case 1:
					cancelCircleLeader(member);
					break;
				case 2:
					changeMemberStatus(member,0);
					break;
				case 3:
					changeMemberStatus(member,1);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * 显示管理员身份操作菜单
	 * @param member
	 */
	private void showCancelAdminMenu(final VirtualHomeMember member) {
		// Three items only, so the remove and block actions sit at indexes 1 and 2 here.
		String[] items = {"取消管理员","移出圈子","拉黑"};
		ListDialog dialog = new ListDialog(this,items);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				switch (position) {
				case 0:
					cancelAdmin(member);
					break;
				case 1:
					changeMemberStatus(member,0);
					break;
				case 2:
					changeMemberStatus(member,1);
					break;
				default:
					break;
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Reads views from headerView, so it runs only after initHeaderView has inflated it.
	 */
	protected void initSearchBar() {
		searchLayout = (RelativeLayout) headerView
				.findViewById(R.id.group_search_rl);
		delSearchButton = (ImageView) headerView
				.findViewById(R.id.btn_del_search);
		delSearchParent = (RelativeLayout) headerView
				.findViewById(R.id.btn_del_search_parent);
		searchEdit = (EditText) headerView.findViewById(R.id.EditText_Search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// Each keystroke sends the text to the adapter's filter, once the adapter exists.
				// Clearing the text clears the filter too.
				if (listView != null && memberAdapter != null
						&& members != null) {
					memberAdapter.getFilter().filter(s);
				}
				if (StringUtil
						.isEmpty(searchEdit.getText().toString())) {
					delSearchButton.setVisibility(View.INVISIBLE);
				} else {
					delSearchButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable edit) {
			}
		});
		
		searchLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.requestFocus();
				inputMethodManager.showSoftInput(searchEdit, 0);
			}
		});

		// The clear button starts hidden because the box starts empty.
		if (StringUtil
				.isEmpty(searchEdit.getText().toString())) {
			delSearchButton.setVisibility(View.INVISIBLE);
		}

		delSearchParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged, which resets the filter and hides the
				// clear button.
				searchEdit.setText("");
			}
		});
	}
	
	
	@Override
	public void onEventMainThread(Intent intent){
		if(intent != null){
			String action = intent.getAction();
			// For this action, the list reloads from page 1 after a 1000 ms delay, replacing the
			// current list. The Handler is created on the main thread, so the runnable runs there.
			if("com.valleren.action.updata.qc_member".equals(action)){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						pageIndex = 1;
						loadMembers();
					}
				}, 1000);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Example: with one header, tapping the first member row gives 1, which becomes index
			// 0. Any exception in this handler is printed and the tap is ignored.
			position = position - listView.getRefreshableView()
					.getHeaderViewsCount();
			if (position >= 0 && position <= members.size()){
				// Selection mode records the member and marks the index in the adapter. Otherwise
				// the member's profile opens with its profile id and home id.
				if(selectCz){
					selectedMember = members.get(position);
					memberAdapter.setSelectedPosition(position);
					refreshMemberList();
				}else {
					ActivityNavigator.startPersonInfoForHome(context,
							members.get(position).getProfileSimple().getId(), 
							members.get(position).getHomeId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
}
