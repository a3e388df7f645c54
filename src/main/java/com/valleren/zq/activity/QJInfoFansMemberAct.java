/*
 * Shows a paged, pull-to-refresh list of members for the home passed in as "homeInfo", fetched
 * through HomeApi and kept in the members field sorted by sent IM count. Pulling down reloads page
 * 1, pulling up asks for the next page, and a failed later page steps pageIndex back so the next
 * pull asks for it again. The adapter's attention callback follows or unfollows a member and
 * updates only the local flag. Its menu callback opens role dialogs whose successful actions post
 * an update intent on the event bus, and onEventMainThread answers that intent by reloading page 1
 * one second later.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomeFansAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QJInfoFansMemberAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {
	private Topbar topbar;
	/**
	 * Page numbers start at 1: page 1 replaces the list and higher pages append to it, so every
	 * full reload sets this back to 1 first.
	 */
	private int pageIndex = 1;
	private int pageSize = 20;
	private PullToRefreshListView listView;

	private ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();

	private VirtualHomeFansAdapter adapter;
	private VirtualHomeInfo homeInfo;
	/**
	 * Passed unchanged to every member-list request; nothing in this class changes it.
	 */
	private int listType = 1;

	/**
	 * Made visible by updateEmptyView whenever members has no rows.
	 */
	private RelativeLayout tipLayout;

	@Override
	protected void initParams(Bundle bundle) {
		if (bundle != null) {
			homeInfo = (VirtualHomeInfo) bundle.getSerializable("homeInfo");
		}
		// A missing homeInfo only shows a toast; initViews and loadMembers later read it without a
		// null check, so callers must put it in the bundle.
		if (homeInfo == null) {
			showToast("参数异常");
		}

	}

	@Override
	public void initWidgetsAfter() {
		// Paired with the unregister in onRelease, so posted intents reach onEventMainThread only
		// between these two calls.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

	@Override
	public void onEventMainThread(Intent intent) {
		// Only the update action posted by setOwner, cancelOwner, cancelAdmin and removeMember
		// triggers a reload; any other intent is ignored.
		if (intent != null && intent.getAction() == "com.valleren.action.updata.qc_member") {
			// The reload waits 1000 ms and starts again from page 1, so the whole list is replaced
			// rather than appended to.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					loadMembers();
				}
			}, 1000L);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.frag_qc_info_member_list;
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar) findView(R.id.topbar);
		tipLayout = (RelativeLayout) findView(R.id.rl_tip);

		topbar.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) findView(R.id.list);
		// BOTH turns on the two pull directions that the refresh listener below handles.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		topbar.setTitle("圈粉");
		// The invite text on the right section is shown only when the home person's status is 1;
		// any other status hides that section.
		if (homeInfo.getHomePerson().getStatus() != 1) {
			topbar.setTexts("", "", "");
			topbar.setSectionsVisible(true, false, false);
		} else {
			topbar.setTexts("", "", "邀请");
			topbar.setSectionsVisible(true, false, true);
		}
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				activity.finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				ActivityNavigator.startInvitelManager(activity, -1L, homeInfo.getId(), 1, 2);
			}
		});

		// At this point members is still empty, so this call only creates the adapter and attaches
		// it to the list view before the first load.
		showMembers();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				loadMembers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex++;
				loadMembers();
			}
		});
		// The adapter is created by showMembers above, so that call has to stay before this
		// listener is set.
		adapter.setActionListener(new VirtualHomeFansAdapter.OnFansActionListener() {
			@Override
			public void onMenuClick(int position) {
				onMemberClick(position);
			}

			@Override
			public void onAttentionClick(int position) {
				if (position >= 0 && position <= members.size()) {
					VirtualHomeMember member = members.get(position);
					// A flag of 1 is what followMember sets on success, so a tap toggles: 1 leads
					// to an unfollow and any other value leads to a follow.
					if (member.getFollowFlag() == 1) {
						unfollowMember(member);
					} else {
						followMember(member);
					}

				}
			}
		});
		// The waiting dialog is dismissed in both the success and failure callbacks of
		// loadMembers.
		showWaiting();
		loadMembers();
	}

	private void showMembers() {
		// The list is sorted again on every call, so rows from an appended page are merged into
		// the order instead of staying at the end.
		sortByImCount(members);
		// Only the first call builds and attaches the adapter; later calls reuse it and give it
		// the current members list again.
		if (adapter == null) {
			adapter = new VirtualHomeFansAdapter(activity);
			adapter.setMemberType(homeInfo.getHomePerson().getTitle());
			adapter.setItems(members);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else if (adapter != null) {
			adapter.setMemberType(homeInfo.getHomePerson().getTitle());
			adapter.setItems(members);
			adapter.notifyDataSetChanged();
		}

	}

	private void followMember(final VirtualHomeMember member) {
		showWaiting();
		GroupApi.followPerson(member.getAid(), new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject jn) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				// Only the local flag changes after success, with no reload. showMembers then
				// re-sorts and redraws.
				member.setFollowFlag(1);
				showMembers();
			}

			@Override
			public void onFailure(Object tag, String msg) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				// On failure the follow flag stays as it was and the message from the server is
				// shown.
				LogToast.showToast(activity, msg);
			}
		});
	}

	private void unfollowMember(final VirtualHomeMember member) {
		showWaiting();
		GroupApi.unfollowPerson(member.getAid(), new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject jn) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				member.setFollowFlag(0);
				showMembers();
			}

			@Override
			public void onFailure(Object tag, String msg) {
				dismissLoadingDialogIfShown();
				showLoadingView();
				LogToast.showToast(activity, msg);
			}
		});
	}

	// Members who sent more IMs come first
	private void sortByImCount(List<VirtualHomeMember> list) {
		// A null or empty list is left alone. The comparator returns 1 when the first count is
		// smaller, so counts 2, 9, 5 end up as 9, 5, 2. Collections.sort is stable, so members
		// with equal counts keep their order.
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator() {
				public int compare(Object o1, Object o2) {
					VirtualHomeMember first = (VirtualHomeMember) o1;
					VirtualHomeMember second = (VirtualHomeMember) o2;
					long num1 = first.getSendImCount();
					long num2 = second.getSendImCount();
					if (num1 < num2)
						return 1;
					else if (num1 > num2)
						return -1;
					else
						return 0;
				}
			});
		}
	}

	private void loadMembers() {
		// The home id, the current pageIndex and the page size of 20 choose the page; the constant
		// 5 and listType are passed through as they stand.
		HomeApi.getMemberListByType(homeInfo.getId(), 5, pageIndex, pageSize, listType,
				new HttpCallback() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialogIfShown();
						showLoadingView();
						// A later page is appended, but page 1 replaces members with a new list
						// object. That is why showMembers always passes members to the adapter
						// again through setItems.
						ArrayList<VirtualHomeMember> parsed = parseMembers(t);
						// A null result means parsing threw, so the current list is kept. The view
						// is still refreshed and the empty tip is still updated. For example, a
						// full second page of 20 rows grows the list from 20 to 40 before the
						// sort.
						if (parsed != null) {
							if (pageIndex > 1) {
								members.addAll(parsed);
							} else {
								members = parsed;
							}
						}
						showMembers();
						updateEmptyView();
						// Called in both callbacks so the pull indicator stops whether or not the
						// request succeeded.
						listView.onRefreshComplete();
					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showLoadingView();
						updateEmptyView();
						// Pulling up from page 2 sets pageIndex to 3; a failure sets it back to 2,
						// so the next pull asks for page 3 again. Page 1 is never decremented.
						if (pageIndex > 1) {
							pageIndex--;
						}
						showToast(getString(R.string.net_error));
						listView.onRefreshComplete();
					}
				});
	}

	private ArrayList<VirtualHomeMember> parseMembers(String t) {
		// This local list hides the field of the same name; the method only builds and returns a
		// new list and never writes the field.
		ArrayList<VirtualHomeMember> members = new ArrayList<VirtualHomeMember>();
		try {
			JSONObject json = new JSONObject(t);
			boolean ok = json.optBoolean("ok");
			String msg = json.optString("msg");
			// When "ok" is false, the server's "msg" is shown and an empty list, not null, is
			// returned, so a page-1 load then empties the list.
			if (ok) {
				JSONObject data = json.optJSONObject("data");
				JSONArray jsonArray = data.optJSONArray("list");
				// A missing or empty "list" array also gives an empty list.
				if ((jsonArray != null) && (jsonArray.length() > 0)) {
					for (int i = 0; i < jsonArray.length(); i++) {
						VirtualHomeMember member = VirtualHomeMember.homePersonJson(jsonArray
								.getJSONObject(i));
						members.add(member);
					}
				}
			} else {
				showToast(msg);
			}

		} catch (Exception e) {
			// Any exception, such as text that is not JSON or a missing "data" object, makes the
			// result null so that the caller keeps its current list.
			members = null;
		}
		return members;
	}

	private void updateEmptyView() {
		if (members != null && members.size() > 0) {
			tipLayout.setVisibility(View.GONE);
		} else {
			tipLayout.setVisibility(View.VISIBLE);
		}
	}

	private void onMemberClick(final int position) {
		if (position >= 0 && position <= members.size()) {
			final VirtualHomeMember member = members.get(position);
			// Menus appear only when the viewer's home person title is "1". A member with title
			// "5" or "4" gets the set-owner menu, "3" gets cancel-owner and "2" gets cancel-admin;
			// any other title opens nothing.
			if (homeInfo.getHomePerson().getTitle().equals("1")) {
				if (member.getTitle().equals("5") || member.getTitle().equals("4")) {
					showSetOwnerMenu(member);
				} else if (member.getTitle().equals("3")) {
					showCancelOwnerMenu(member);
				} else if (member.getTitle().equals("2")) {
					showCancelAdminMenu(member);
				}
			}
		}
	}

	private void showSetOwnerMenu(final VirtualHomeMember member) {
		String[] menus = { "设为圈董", "移出圈子" };
		ListDialog listDialog = new ListDialog(activity, menus);
		listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int i) {
				// Index 0 runs this menu's role action and index 1 removes the member with isBlack
				// 0; any other index does nothing. The two menus below follow the same layout.
				switch (i) {
				case 0:
					setOwner(member);
					break;
				case 1:
					removeMember(member, 0);
					break;
				default:
					break;
				}
			}
		});
		listDialog.show();
	}

	private void showCancelOwnerMenu(final VirtualHomeMember member) {
		String[] menus = { "取消圈董", "移出圈子" };
		ListDialog listDialog = new ListDialog(activity, menus);
		listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int i) {
				switch (i) {
				case 0:
					cancelOwner(member);
					break;
				case 1:
					removeMember(member, 0);
					break;
				default:
					break;
				}
			}
		});
		listDialog.show();
	}

	private void showCancelAdminMenu(final VirtualHomeMember member) {
		String[] menus = { "取消管理员", "移出圈子" };
		ListDialog listDialog = new ListDialog(activity, menus);
		listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
			@Override
			public void onItemClick(BaseAdapter adapter, int i) {
				switch (i) {
				case 0:
					cancelAdmin(member);
					break;
				case 1:
					removeMember(member, 0);
					break;
				default:
					break;
				}
			}
		});
		listDialog.show();
	}

	/**
	 * Success does not edit members here; the posted intent makes onEventMainThread reload the
	 * list. A false "ok" shows the server message, and an unreadable body or an HTTP failure shows
	 * a fixed toast.
	 */
	private void setOwner(final VirtualHomeMember member) {
		showWaiting();
		HomeApi.addGuest(homeInfo.getId(), member.getProfileSimple().getAccountId(),
				new HttpCallback() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialogIfShown();
						try {
							JSONObject json = new JSONObject(t);
							boolean ok = json.optBoolean("ok");
							String msg = json.optString("msg");
							if (ok) {
								Intent intent = new Intent("com.valleren.action.updata.qc_member");
								eventBus.post(intent);
							} else {
								showToast(msg);
							}

						} catch (Exception e) {
							showToast("网络异常");
						}
					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");

					}
				});
	}

	private void cancelOwner(final VirtualHomeMember member) {
		showWaiting();
		// The account id is turned into a String with + "" for deleteGuest, while addGuest and
		// deleteAdmin take it as it is.
		HomeApi.deleteGuest(homeInfo.getId(), member.getProfileSimple().getAccountId() + "",
				new HttpCallback() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialogIfShown();
						try {
							JSONObject json = new JSONObject(t);
							boolean ok = json.optBoolean("ok");
							String msg = json.optString("msg");
							if (ok) {
								Intent intent = new Intent("com.valleren.action.updata.qc_member");
								eventBus.post(intent);
							} else {
								showToast(msg);
							}

						} catch (Exception e) {
							showToast("网络异常");
						}

					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}
				});

	}

	private void cancelAdmin(final VirtualHomeMember member) {
		showWaiting();
		// Follows the same result handling as setOwner: the posted intent drives the reload.
		HomeApi.deleteAdmin(homeInfo.getId(), member.getProfileSimple().getAccountId(),
				new HttpCallback() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialogIfShown();
						try {
							JSONObject json = new JSONObject(t);
							boolean ok = json.optBoolean("ok");
							String msg = json.optString("msg");
							if (ok) {
								Intent intent = new Intent("com.valleren.action.updata.qc_member");
								eventBus.post(intent);
							} else {
								showToast(msg);
							}

						} catch (Exception e) {
							showToast("网络异常");
						}
					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}
				});
	}

	private void removeMember(final VirtualHomeMember member, int isBlack) {
		showWaiting();
		// isBlack is passed straight to the request; every caller in this class passes 0.
		HomeApi.deletePerson(homeInfo.getId(), member.getProfileSimple().getAccountId() + "",
				isBlack, new HttpCallback() {
					@Override
					public void onSuccess(Object tag, String t) {
						dismissLoadingDialogIfShown();
						try {
							JSONObject json = new JSONObject(t);
							boolean ok = json.optBoolean("ok");
							String msg = json.optString("msg");
							if (ok) {
								Intent intent = new Intent("com.valleren.action.updata.qc_member");
								eventBus.post(intent);
							} else {
								showToast(msg);
							}

						} catch (Exception e) {
							showToast("网络异常");
						}
					}

					@Override
					public void onFailure(Object tag, HTTPException e) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			// Header rows count in the list view's positions, so with one header view a tap at
			// position 1 maps to members index 0.
			position = position - listView.getRefreshableView().getHeaderViewsCount();
			if (position >= 0 && position <= members.size()) {
				ActivityNavigator.startPersonInfoForHome(activity, members.get(position).getProfileSimple()
						.getId(), members.get(position).getHomeId());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
