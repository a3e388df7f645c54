/*
 * Shows one chat group's members in a pull-to-refresh list with three sort tabs, section headers,
 * a letter side bar and a top menu for inviting friends or opening member statistics. Members come
 * either from a list passed in the launch bundle or from ChatGroupManager for groupId. loadGroup
 * puts them into the shared members list, refreshMembers appends flagged copies of specially
 * marked members and rebuilds the comparator, and interceptDataChange filters and sorts that same
 * list in place whenever getDataList is asked for data. Changing sort mode or receiving a
 * group-update event reruns loadGroup, refreshMembers and refreshList in that order, so the list
 * is rebuilt from its source before copies are added again. A tap either returns the member to the
 * caller or hands it to ActivityNavigator, and invite picks come back through onActivityResult as
 * request code 1000.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.model.CloudContact;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.adapter.PersonAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.PinyinUtil;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class GroupMemberListNewStyleAct extends AbsPersonListUsePullToRefreshListActivity {
	/**
	 * Zero unless ARG_LIANYI_GROUP_ID is given; while zero the topbar gets the menu button image,
	 * and the value is passed along when a member is opened.
	 */
	protected long lianyiGroupId;

	/**
	 * Held per instance, so each open member list keeps its own group. MyFilter is given it when
	 * created.
	 */
	protected long groupId;

	/**
	 * Exit animation resource from ARG_OVER_ANIM; finish applies it only when non-zero, which is
	 * also the value getInt gives when the key is absent.
	 */
	protected int overAnim;
	/**
	 * Per-account settings store that refreshMembers reads to find members flagged for this group.
	 */
	protected ChatHistoryClearer specialStore;
	/**
	 * Optional filter from ARG_FILTER, applied to the member list before each sort.
	 */
	protected AbsFilter filter;
	protected String title = "群成员";
	/**
	 * When true a tap ends the screen with the member as its result instead of navigating.
	 */
	protected boolean returnOnClick = false;
	/**
	 * Shared list behind the adapter; loadGroup clears and refills it in place rather than
	 * assigning a new list.
	 */
	protected ArrayList<GroupMember> members = new ArrayList<GroupMember>();
	/**
	 * Null when the list came from ARG_DATA; otherwise the group loaded by loadGroup, whose id and
	 * members the invite code prefers over groupId and members.
	 */
	protected ChatGroup chatGroup;
	/**
	 * True only in sort mode 0, the only mode that shows the letter side bar.
	 */
	protected boolean showSummary = true;
	protected int sortMode = 0;// 0:群成员，1:入群时间，2:最近活跃度
	/**
	 * Selects which top menu showTopMenu builds; the invite entry appears only when true.
	 */
	protected boolean showInvite = true;

	/**
	 * A copy of the ARG_DATA list, null when none was given.
	 */
	private ArrayList<GroupMember> dataMembers;

	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams(Bundle params) {
		// Without a bundle no group is loaded and refreshMembers is not run here.
		if (params != null) {
			title = params.getString("ARG_TITLE", title);
			returnOnClick = params.getBoolean("ARG_IS_RETURN_ON_CLICK", false);
			groupId = params.getLong("ARG_GROUP_ID");
			lianyiGroupId = params.getLong("ARG_LIANYI_GROUP_ID");
			showInvite = params.getBoolean("ARG_SHOW_INVITE_FRIEND", true);

			// A supplied ARG_DATA list switches the screen to that fixed list; the copy in
			// dataMembers lets loadGroup restore it after refreshMembers has appended to members.
			members = (ArrayList<GroupMember>) params.getSerializable("ARG_DATA");
			if (members == null) {
				members = new ArrayList<GroupMember>();
			} else {
				dataMembers = new ArrayList<GroupMember>(members);
			}
			filter = (AbsFilter) params.getSerializable("ARG_FILTER");
			overAnim = params.getInt("ARG_OVER_ANIM");

			// Order matters: loadGroup fills members first so refreshMembers can scan it for
			// flagged members.
			loadGroup();

			refreshMembers();
		}
	}

	/**
	 * Resets members to its source: the dataMembers copy when a list was passed in, otherwise the
	 * group's current members from ChatGroupManager. Because it clears first, calling it before
	 * refreshMembers drops the copies a previous refresh appended.
	 */
	private void loadGroup() {
		if (dataMembers == null) {
			chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
			if (chatGroup == null || members == null) {
				// A missing group shows a toast and finishes the screen; members is left as it
				// was.
				LogToast.showToast(activity, "该群不存在");
				finish();
			} else {
				members.clear();
				members.addAll(chatGroup.getMembers());
			}
		} else {
			members.clear();
			members.addAll(dataMembers);
		}
	}

	/**
	 * In sort mode 0 only, appends a copy with the special flag set for each member whose settings
	 * key for this group is true, hands the list to the adapter if one exists, and builds the
	 * comparator the sort uses. It must follow loadGroup, or copies pile up on each call.
	 */
	private void refreshMembers() {
		specialStore = ChatHistoryClearer.getInstance(activity, BaseApplication.getInstance().getAccountId());
		if (sortMode == 0) {
			// size is read once so the loop covers only the original entries, not the copies it
			// appends. With 5 members and 2 flagged, the list ends with 7 entries, the flagged two
			// appearing twice.
			for (int i = 0, size = members.size(); i < size; i++) {
				GroupMember gm = members.get(i);
				String key = SettingKeys.memberKey(groupId, gm.getAccountId());
				if (specialStore.getBoolean(key, false)) {
					GroupMember newGm = gm.toNewInstance();
					newGm.setSpecialFlag(true);
					members.add(newGm);
				}
			}
		}

		if (adapter != null) {
			adapter.setItems(members);
		}

		// The comparator reads sortMode at compare time. Mode 0 puts the higher adminFlag first
		// (2, then 1, then 0), then top characters A to Z before any other character, then by
		// character; mode 1 puts the newest join time first; mode 2 puts the most recent activity
		// first. Ties return 0, which Collections.sort, being stable, leaves in list order.
		memberComparator = new Comparator<GroupMember>() {
			@Override
			public int compare(GroupMember lhs, GroupMember rhs) {
				if (sortMode == 0) {
					if (lhs.getAdminFlag() < rhs.getAdminFlag()) {
						return 1;
					} else if (lhs.getAdminFlag() > rhs.getAdminFlag()) {
						return -1;
					} else if (lhs.getAdminFlag() == rhs.getAdminFlag()) {
						// 字母开头的排在其他字符前面
						if (!((lhs.getTopChar() >= 'A' && lhs.getTopChar() <= 'Z')
								|| (rhs.getTopChar() < 'A' || rhs.getTopChar() > 'Z'))) {
							return 1;
						} else if (!((rhs.getTopChar() >= 'A' && rhs.getTopChar() <= 'Z')
								|| (lhs.getTopChar() < 'A' || lhs.getTopChar() > 'Z'))) {
							return -1;
						} else if (lhs.getTopChar() > rhs.getTopChar()) {
							return 1;
						} else if (lhs.getTopChar() < rhs.getTopChar()) {
							return -1;
						}
						return 0;
					}
				}

				if (sortMode == 1) {
					if (lhs.getJoinTime() > rhs.getJoinTime()) {
						return -1;
					} else if (lhs.getJoinTime() < rhs.getJoinTime()) {
						return 1;
					}
				}

				if (sortMode == 2) {
					if (lhs.getLastActiveTime() > rhs.getLastActiveTime()) {
						return -1;
					} else if (lhs.getLastActiveTime() < rhs.getLastActiveTime()) {
						return 1;
					}
				}

				// Reached on equal times, or for a sortMode outside 0 to 2, leaving the order
				// unchanged.
				return 0;
			}
		};
	}

	/**
	 * Null until refreshMembers first runs.
	 */
	protected Comparator<GroupMember> memberComparator;

	@Override
	protected ArrayList<GroupMember> getDataList() {
		// Filters and sorts members in place, so callers get the same instance back, already
		// ordered.
		interceptDataChange(members);
		return members;
	}

	@Override
	protected AbsListView getListView() {
		AbsListView view = super.getListView();
		bindViews();
		return view;
	}

	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setup(title, true, false, lianyiGroupId == 0);
		if (lianyiGroupId == 0) {
			topbar.setButtonImage(R.drawable.top_point_menu, 4);
		}
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View rightBtn) {
				// Hides the soft keyboard using the window token of view 9002, then closes the
				// screen.
				inputMethodManager.hideSoftInputFromWindow(controller.findView(9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View right2Btn) {
			}

			@Override
			public void onLeftClick(View leftBtn) {
				// The left button opens the menu built by showTopMenu.
				showTopMenu();
			}
		});
	}

	@Override
	protected PersonAdapter createAdapter() {
		return createMemberAdapter();
	}

	protected GroupMemberAdapter createMemberAdapter() {
		// getDataList also filters and sorts, so the adapter starts with ordered data.
		ArrayList<GroupMember> datas = getDataList();
		if (datas == null) {
			datas = new ArrayList<GroupMember>();
		}
		return new GroupMemberAdapter(activity, datas);
	}

	@Override
	protected void initData() {
		updateSummary();
		// Adds the sort tabs as a list header, with the first tab highlighted to match the default
		// sortMode 0.
		initSortHeader();
	}

	public class GroupMemberAdapter extends PersonAdapter<GroupMember> {
		public GroupMemberAdapter(Context context, ArrayList<GroupMember> items) {
			super(context, items);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_group_member_list;
		}
	}

	@Override
	protected void onItemSelected(AbsModel item) {
		onMemberClicked((GroupMember) item);
	}

	protected void onMemberClicked(GroupMember item) {
		// The caller receives the member under RETURN_KEY_ITEM with RESULT_OK.
		if (returnOnClick) {
			Intent data = new Intent();
			data.putExtra("RETURN_KEY_ITEM", item);
			setResult(RESULT_OK, data);
			finish();
		} else {
			ActivityNavigator.startNoopTarget(activity, groupId, item.getAccountId(), lianyiGroupId);
		}
	}

	@Override
	public boolean interceptTailImage(ViewHolder vh, AbsModel item, ImageView view) {
		// Each intercept hook casts the item to GroupMember and delegates to an overridable
		// method; all of those defaults except bindSectionView return false.
		return isImageVisible(vh, (GroupMember) item, view);
	}

	@Override
	public boolean interceptImage(ViewHolder vh, AbsModel item, ImageView view) {
		return isImageEnabled(vh, (GroupMember) item, view);
	}

	@Override
	public boolean interceptText(ViewHolder vh, AbsModel item, TextView view) {
		return isTextEnabled(vh, (GroupMember) item, view);
	}

	@Override
	public boolean interceptCheckBox(ViewHolder vh, AbsModel item, CheckBox view) {
		return isCheckBoxEnabled(vh, (GroupMember) item, view);
	}

	@Override
	public boolean interceptSectionText(ViewHolder vh, AbsModel item, AbsModel last, TextView textView) {
		return bindSectionView(vh, (GroupMember) item, (GroupMember) last, textView);
	}

	/**
	 * 文本控件是否可用
	 */
	public boolean isTextEnabled(ViewHolder vh, GroupMember item, TextView view) {
		return false;
	}

	/**
	 * 图片控件是否可见
	 */
	public boolean isImageVisible(ViewHolder vh, GroupMember item, ImageView view) {
		return false;
	}

	/**
	 * 图片控件是否可用
	 */
	public boolean isImageEnabled(ViewHolder vh, GroupMember item, ImageView view) {
		return false;
	}

	/**
	 * 复选控件是否可用
	 */
	public boolean isCheckBoxEnabled(ViewHolder vh, GroupMember item, CheckBox view) {
		return false;
	}

	/**
	 * 绑定分块标题
	 */
	public boolean bindSectionView(ViewHolder vh, GroupMember item, GroupMember last, TextView textView) {
		// Every section view is first reset to a visible default, since a ViewHolder's views may
		// carry state from an earlier row; each branch below then hides or fills them.
		textView.setVisibility(View.VISIBLE);
		View adminFlagframe = vh.getView(R.id.section_text_admin_flag_frame);
		adminFlagframe.setVisibility(View.GONE);
		TextView adminFlagText = (TextView) vh.getView(R.id.section_text_admin_flag);
		View sectionView = vh.getView(R.id.section);
		sectionView.setBackgroundResource(R.drawable.public_full_margin_15dp_divider_first_or_middle_normal);
		sectionView.setVisibility(View.VISIBLE);
		if (sortMode == 0) {
			// In mode 0 a header appears at the top and wherever adminFlag changes from the row
			// above; with flags sorted 2,2,1,0,0, headers fall on rows 0, 2 and 3. Flags 2 and 1
			// show a badge in the admin frame with empty section text; any other flag shows the
			// plain member heading.
			if (vh.getPosition() == 0 || (last != null && last.getAdminFlag() != item.getAdminFlag())) {
				if (vh.getPosition() == 0) {
					// Row 0 uses the blank divider background instead of the first-or-middle one.
					sectionView.setBackgroundResource(R.drawable.public_full_margin_15dp_divider_blank_normal);
				}
				if (item.getAdminFlag() == 2) {
					textView.setText("");
					adminFlagframe.setVisibility(View.VISIBLE);
					adminFlagText.setText("群主");
				} else if (item.getAdminFlag() == 1) {
					textView.setText("");
					adminFlagframe.setVisibility(View.VISIBLE);
					adminFlagText.setText("管理");
				} else {
					textView.setText("群成员");
				}
			} else {
				textView.setVisibility(View.GONE);
				sectionView.setVisibility(View.GONE);
			}
		} else {
			// m is the previous row's time (0 when there is none) and l the current one; mode 1
			// compares join times and mode 2 last active times, both bucketed by formatActiveTime.
			long m = 0;
			long l = 0;
			if (sortMode == 1) {
				m = last == null ? 0 : last.getJoinTime();
				l = item.getJoinTime();
			}
			if (sortMode == 2) {
				m = last == null ? 0 : last.getLastActiveTime();
				l = item.getLastActiveTime();
			}
			if (sortMode == 1 || sortMode == 2) {
				// Row 0 always gets a header; later rows only when their time falls in a different
				// bucket from the row above.
				if (vh.getPosition() == 0 || (last != null && !isSameActiveBucket(m, l))) {
					String text = formatActiveTime(l);
					if (!TextUtils.isEmpty(text)) {
						textView.setText(text);
					} else {
						textView.setVisibility(View.GONE);
						sectionView.setVisibility(View.GONE);
					}
					if (vh.getPosition() == 0) {
						sectionView.setBackgroundResource(R.drawable.public_full_margin_15dp_divider_blank_normal);
					}
				} else {
					textView.setVisibility(View.GONE);
					sectionView.setVisibility(View.GONE);
				}
			}
		}
		// Returns true in every sort mode.
		return true;
	}

	/**
	 * 返回true则说明处理成功;false,源数据
	 */
	@Override
	public boolean interceptDataChange(ArrayList ms) {
		if (filter != null) {
			filter.doFilter(ms);
		}
		// Filtering comes before sorting, and both change the passed list in place before false is
		// returned.
		Collections.sort(ms, memberComparator);
		return false;
	}

	static class MyFilter extends AbsFilter<CloudContact> {
		private final long groupId;

		MyFilter(long groupId) {
			this.groupId = groupId;
		}

		@Override
		public boolean needRemove(CloudContact item) {
			// Drops contacts who are already members of the group held in groupId, so
			// the picker offers only non-members.
			return ChatGroupManager.getInstance().findMember(groupId, item.getAccountId()) != null;
		}
	}

	protected void openInviteFriends() {
		ArrayList<CloudContact> selecteds = new ArrayList<CloudContact>();
		ArrayList<GroupMember> ms = chatGroup != null ? chatGroup.getMembers() : members;
		if (ms != null) {
			for (int i = 0; i < ms.size(); i++) {
				selecteds.add(ms.get(i).toCloudContact());
			}
		}
		// The MyFilter built here, not the filter field, goes to the picker; request code 1000 is
		// the one onActivityResult matches.
		MyFilter filter = new MyFilter(groupId);
		ActivityNavigator.startSelectContacts(activity, 0, filter, 1000);
	}

	@Override
	public void finish() {
		// The transition override runs after super.finish, with 0 for the entering animation and
		// overAnim for the exiting one.
		super.finish();
		if (overAnim != 0) {
			overridePendingTransition(0, overAnim);
		}

	}

	/**
	 * Builds the sort header: views 0 to 2 are the tabs and 3 to 5 their underlines, each
	 * underline at its tab's number plus 3, registered with controller so the click handler can
	 * find them by number.
	 */
	private void initSortHeader() {

		final int blackColor = activity.getResources().getColor(R.color.blackzi);
		final int grayColor = activity.getResources().getColor(R.color.public_txt_color_777777);

		View header = LayoutInflater.from(activity).inflate(R.layout.layout_group_member_new_style_header, null);

		controller.register(header.findViewById(R.id.text_1), 0);
		controller.register(header.findViewById(R.id.text_2), 1);
		controller.register(header.findViewById(R.id.text_3), 2);
		controller.register(header.findViewById(R.id.text_line_1), 3);
		controller.register(header.findViewById(R.id.text_line_2), 4);
		controller.register(header.findViewById(R.id.text_line_3), 5);

		// Each click greys all three tabs, then darkens the tapped one, shows only its underline
		// and switches the sort. Tab 1 selects mode 2 (recent activity) and tab 2 selects mode 1
		// (join time), so tab number and mode differ past the first.
		View.OnClickListener clicker = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.getTextView(0).setTextColor(grayColor);
				controller.getTextView(1).setTextColor(grayColor);
				controller.getTextView(2).setTextColor(grayColor);

				if (v == controller.findView(0)) {
					setSortMode(0);
					controller.getTextView(0).setTextColor(blackColor);
					controller.findView(3).setVisibility(View.VISIBLE);
					controller.findView(4).setVisibility(View.GONE);
					controller.findView(5).setVisibility(View.GONE);
				}

				if (v == controller.findView(1)) {
					setSortMode(2);
					controller.getTextView(1).setTextColor(blackColor);
					controller.findView(3).setVisibility(View.GONE);
					controller.findView(4).setVisibility(View.VISIBLE);
					controller.findView(5).setVisibility(View.GONE);
				}
				if (v == controller.findView(2)) {
					setSortMode(1);
					controller.getTextView(2).setTextColor(blackColor);
					controller.findView(3).setVisibility(View.GONE);
					controller.findView(4).setVisibility(View.GONE);
					controller.findView(5).setVisibility(View.VISIBLE);
				}
			}
		};

		controller.findView(0).setOnClickListener(clicker);
		controller.findView(1).setOnClickListener(clicker);
		controller.findView(2).setOnClickListener(clicker);

		// The header goes into list view 9004 as a header row above the members.
		controller.findViewAs(9004, ListView.class).addHeaderView(header);

		// The initial state matches the default sortMode 0: first tab dark, first underline shown.
		controller.getTextView(0).setTextColor(blackColor);
		controller.findView(3).setVisibility(View.VISIBLE);
		controller.findView(4).setVisibility(View.GONE);
		controller.findView(5).setVisibility(View.GONE);
	}

	private void updateSummary() {
		if (showSummary) {
			getSideBar().setVisibility(View.VISIBLE);
			// The letter index is built from members, which includes any flagged copies.
			getSideBar().setIndexData(null, PinyinUtil.getLetterIndexMap(members));
		} else {
			getSideBar().setVisibility(View.GONE);
		}
	}

	private void showTopMenu() {
		// There are two menu layouts: with invite, statistics sits at position 1; without, it is
		// the only item, at position 0, so each listener checks its own positions.
		if (showInvite) {
			String[] items = { "邀请好友", "群成员统计" };
			ListDialog dialog = new ListDialog(activity, items);
			dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					if (position == 0) {
						openInviteFriends();
					}
					if (position == 1) {
						Intent intent = new Intent(activity, GroupMemberStaAct.class);
						intent.putExtra("ARG_GROUP_ID", groupId);
						SystemSettingsJumper.startActivityWithContext(activity, intent);
					}
				}
			});
			dialog.show();
		} else {
			String[] items = { "群成员统计" };
			ListDialog dialog = new ListDialog(activity, items);
			dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					if (position == 0) {
						Intent intent = new Intent(activity, GroupMemberStaAct.class);
						intent.putExtra("ARG_GROUP_ID", groupId);
						SystemSettingsJumper.startActivityWithContext(activity, intent);
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Does nothing when the mode is unchanged. Otherwise it sets showSummary for mode 0 only,
	 * calls handleBackSearch, rebuilds members from source via loadGroup so old flagged copies go,
	 * re-adds copies only if the new mode is 0, updates the side bar and refreshes the list.
	 */
	private void setSortMode(int mode) {
		if (sortMode != mode) {
			sortMode = mode;
			showSummary = sortMode == 0 ? true : false;
			handleBackSearch();
			loadGroup();
			refreshMembers();
			updateSummary();
			refreshList();
		}
	}

	/**
	 * Buckets a time by its age: 0 gives the never-spoken label, then ages up to 7, 30, 90 and 180
	 * days, then older. A time 10 days old gives a t of 10 days, above 7 and at most 30, so the
	 * second label. The trailing L makes the last multiply long: 180*24*3600 is 15552000 as an
	 * int, and times 1000 it is 15552000000, beyond int range.
	 */
	private String formatActiveTime(long time) {
		long now = System.currentTimeMillis();
		long t = time == 0 ? 0 : now - time;

		String text = "";
		if (t == 0) {
			text = "从未发言";
		} else if (t <= 7 * 24 * 3600 * 1000L) {
			text = "一周内";
		} else if (t <= 30 * 24 * 3600 * 1000L) {
			text = "一周前";
		} else if (t <= 90 * 24 * 3600 * 1000L) {
			text = "一个月前";
		} else if (t <= 180 * 24 * 3600 * 1000L) {
			text = "三个月前";
		} else if (t > 180 * 24 * 3600 * 1000L) {
			text = "六个月前";
		}

		return text;
	}

	/**
	 * Returns false when a zero and a non-zero time meet, or when lastTime's age is at or below
	 * one of the 7, 30, 90 or 180 day limits while curTime's is above it. With rows sorted newest
	 * first, curT is not smaller than lastT, so these checks catch a step into an older bucket:
	 * ages of 5 and 10 days cross 7 and give false, while ages of 40 and 60 days give true. Two
	 * zeros also give true.
	 */
	private boolean isSameActiveBucket(long lastTime, long curTime) {
		long now = System.currentTimeMillis();

		long lastT = lastTime == 0 ? 0 : now - lastTime;
		long curT = curTime == 0 ? 0 : now - curTime;

		if ((lastT == 0 && curT != 0) || (lastT != 0 && curT == 0)) {
			return false;
		}

		if (lastT <= 7 * 24 * 3600 * 1000L && curT > 7 * 24 * 3600 * 1000L) {
			return false;
		} else if (lastT <= 30 * 24 * 3600 * 1000L && curT > 30 * 24 * 3600 * 1000L) {
			return false;
		} else if (lastT <= 90 * 24 * 3600 * 1000L && curT > 90 * 24 * 3600 * 1000L) {
			return false;
		} else if (lastT <= 180 * 24 * 3600 * 1000L && curT > 180 * 24 * 3600 * 1000L) {
			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1000, started by openInviteFriends, is handled; the picked contacts come
		// back under selected_friend.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			ArrayList<CloudContact> datas = (ArrayList<CloudContact>) data.getSerializableExtra("selected_friend");
			inviteContacts(datas);
		}

	}

	/**
	 * Joins account ids with commas, so ids 11, 22 and 33 give "11,22,33"; a null or empty list
	 * sends nothing.
	 */
	private void inviteContacts(ArrayList<CloudContact> inviteds) {
		if (inviteds != null && inviteds.size() > 0) {
			String accountIds = "";
			for (int i = 0; i < inviteds.size(); i++) {
				if (i == 0)
					accountIds += inviteds.get(i).getAccountId();
				else
					accountIds += "," + inviteds.get(i).getAccountId();
			}
			sendInvite(accountIds);
		}
	}

	private void sendInvite(String accountIds) {
		showWaiting();
		// Uses the loaded group's id when there is one, else groupId; both callbacks dismiss the
		// waiting dialog shown above.
		GroupApi.inviteToRoom(chatGroup != null ? chatGroup.getId() : groupId, accountIds, new RoomApi.ResponseCallback() {
			@Override
			public void onSuccess(Object data, JSONObject resultStr) {
				LogToast.showToast2(activity, "邀请成功");
				dismissLoadingDialog();
			}

			@Override
			public void onFailure(Object data, String errorStr) {
				LogToast.showToast2(activity, "" + errorStr);
				dismissLoadingDialog();
			}

		});
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if (intent != null && "com.valleren.help.action.update.group.info".equals(intent.getAction())) {
			long gid = intent.getLongExtra("groupId", 0);
			// A groupId of 0, also the default when the extra is absent, counts as a match, so
			// such an event reloads any open member list.
			if (gid == 0 || gid == groupId) {
				// Same order as setSortMode: reset from source, re-add flagged copies, then
				// redraw.
				loadGroup();
				refreshMembers();
				refreshList();
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// This registration pairs with the unregister call in onRelease, so events stop once the
		// screen is released.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
