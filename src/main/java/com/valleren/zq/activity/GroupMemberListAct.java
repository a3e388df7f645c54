/*
 * Shows a group's members as a sectioned, sortable list; tapping a member either opens that
 * member's target screen or returns the member to the caller. Intent extras set the group and
 * options. loadGroup copies the group's members into the shared members list, and refreshMembers
 * adds special-care copies and builds the comparator. getDataList then filters and sorts that same
 * list in place before display. The sort dialog sets sortMode, which the comparator, the index bar
 * and the section headers all read, then reruns that chain; a group-info event on the event bus
 * reruns it too.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.settings.ChatHistoryClearer;
import com.valleren.core.settings.SettingKeys;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Rows reach this class through the base list's intercept callbacks, each of which casts the
 * AbsModel to GroupMember and hands it to a public decorate or update method.
 */
public class GroupMemberListAct extends AbsPersonListUsePullToRefreshListActivity {
	/**
	 * The group of this screen, set from its own intent in initParams.
	 */
	protected long groupId;
	/**
	 * Null until loadGroup finds the group; the event handler ignores updates while it is null.
	 */
	protected ChatGroup chatGroup;
	/**
	 * One list object shared with the adapter and reordered in place; loadGroup clears and refills
	 * it, so it must run before refreshMembers or special-care copies pile up.
	 */
	protected ArrayList<GroupMember> members = new ArrayList<GroupMember>();
	protected String title = "群成员";
	/**
	 * When true, a tapped member is sent back as the activity result instead of opening another
	 * screen.
	 */
	protected boolean returnOnClick = false;
	/**
	 * Reads the sortMode field on every compare, so a changed mode takes effect at the next sort.
	 */
	protected Comparator<GroupMember> memberComparator;
	/**
	 * Optional filter from the extras, applied to the list before each sort.
	 */
	protected AbsFilter filter;
	/**
	 * Exit animation resource; 0 keeps the default transition in finish.
	 */
	protected int overAnim;
	/**
	 * Holds the per-member special-care settings, keyed by group and account.
	 */
	protected ChatHistoryClearer specialMemberStore;

	// 点击群成员
	@Override
	protected void onItemSelected(AbsModel m) {
		GroupMember aroundM = (GroupMember) m;
		onMemberClick(aroundM);
	}

	private void showSortDialog() {
		// The picked index becomes sortMode: 0 default, 1 join time, 2 last active; menuItemStr
		// holds the shorter topbar label for the same index.
		final String[] itemStr = { "默认排序", "加群时间优先", "最后活跃时间优先" };
		final String[] menuItemStr = { "排序", "加群优先", "活跃优先" };

		ListDialog dialog = new ListDialog(context, itemStr);
		dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				sortMode = position;
				defaultSort = sortMode == 0;

				Topbar tb = viewFinder.findViewAs(9000, Topbar.class);
				tb.setRightText(menuItemStr[position], 4);

				handleBackSearch();

				// Reloading first drops the copies added by the previous refreshMembers, so the
				// next call adds special-care copies once, and only in mode 0.
				loadGroup();
				refreshMembers();
				updateIndexBar();

				refreshList();
			}
		});
		dialog.show();
	}

	protected void loadGroup() {
		chatGroup = ChatGroupManager.getInstance().getGroupAndRefresh(
				BaseApplication.getInstance().getAccountId(), groupId, 0,
				false, null);
		if (chatGroup == null) {
			LogToast.showToast3(context, "该群不存在");
			finish();
			return;
		} else {
			// Clearing before copying removes entries from earlier runs, including special-care
			// copies.
			members.clear();
			members.addAll(chatGroup.getMembers());
		}
	}

	/**
	 * True only when sortMode is 0; controls the letter side bar.
	 */
	protected boolean defaultSort = true;

	/**
	 * 0 default order, 1 newest join first, 2 most recently active first.
	 */
	protected int sortMode = 0;
	@SuppressWarnings("unchecked")
	protected void refreshMembers() {
		specialMemberStore = ChatHistoryClearer.getInstance(context, BaseApplication
				.getInstance().getAccountId());
		// 默认排序时才需要这样处理
		if (sortMode == 0) {
			// 根据设定找出特别关注的成员并拷贝一份加入
			int size = members.size();
			// size is read before the loop, so copies appended here are not visited again. A
			// special-care member thus appears twice: once as a flagged copy that sorts to the
			// top, and once in its normal place. Example: A and B with only B flagged gives A, B,
			// B'.
			for (int i = 0; i < size; i++) {
				GroupMember member = members.get(i);
				String key = SettingKeys.specialCareKey(groupId, member.getAccountId());
				boolean special = specialMemberStore.getBoolean(key, false);
				if (special) {
					GroupMember m = member.toNewInstance();
					m.setSpecialFlag(true);
					members.add(m);
				}
			}
		}

		if (adapter != null) {
			// The adapter gets the same list object, so later in-place sorting shows up in it.
			adapter.setData(members);
		}

		memberComparator = new Comparator<GroupMember>() {

			@Override
			public int compare(GroupMember m1, GroupMember m2) {
				// Mode 0 order: flagged copies first, then higher adminFlag, then top chars A to Z
				// before any other char, then ascending top char. Example: adminFlag 2 before 1
				// before 0, and among 0s 'B' before 'Z' before '#'.
				if (sortMode == 0) {
					// 特别关注成员排到最前面
					if (!m1.isSpecialFlag() && m2.isSpecialFlag()) {
						return 1;
					} else if (m1.isSpecialFlag() && !m2.isSpecialFlag()) {
						return -1;
					}

					if (m1.getAdminFlag() < m2.getAdminFlag()) {
						return 1;
					} else if (m1.getAdminFlag() > m2.getAdminFlag()) {
						return -1;
					} else if (m1.getAdminFlag() == m2.getAdminFlag()) {
						// 将非字母的排到最后面
						if (!((m1.getTopChar() >= 'A' && m1.getTopChar() <= 'Z')
								|| m2.getTopChar() < 'A'
								|| m2.getTopChar() > 'Z')) {
							// m1 not a letter while m2 is: m1 goes after; the next branch is the
							// mirror case.
							return 1;
						}
						else if (!((m2.getTopChar() >= 'A' && m2.getTopChar() <= 'Z')
								|| m1.getTopChar() < 'A'
								|| m1.getTopChar() > 'Z')) {
							return -1;
						}
						return m1.getTopChar() > m2.getTopChar() ? 1
								: (m1.getTopChar() < m2.getTopChar() ? -1 : 0);
					}
				}

				// Modes 1 and 2 put larger times first; equal times return 0, and the stable
				// Collections.sort keeps their existing order.
				if (sortMode == 1) {
					if (m1.getJoinTime() > m2.getJoinTime()) {
						return -1;
					} else if (m1.getJoinTime() < m2.getJoinTime()) {
						return 1;
					}
				}

				if (sortMode == 2) {
					if (m1.getLastActiveTime() > m2.getLastActiveTime()) {
						return -1;
					} else if (m1.getLastActiveTime() < m2.getLastActiveTime()) {
						return 1;
					}
				}
				return 0;
			}
		};
	}

	protected void updateIndexBar() {
		if (defaultSort) {
			// Side bar letters come from the current members, including any special-care copies.
			getSideBar().setVisibility(View.VISIBLE);
			getSideBar().setLetters(null,
					PinyinUtil.getLetterIndexMap(members));
		} else {
			getSideBar().setVisibility(View.GONE);
		}
	}

	@Override
	protected void initData() {
		updateIndexBar();
	}

	@Override
	protected void initParams(Bundle extras) {
		if (extras != null) {
			// Title keeps its default when the key is absent.
			title = extras.getString("ARG_TITLE", title);
			returnOnClick = extras.getBoolean("ARG_IS_RETURN_ON_CLICK", false);
			groupId = extras.getLong("ARG_GROUP_ID");
			filter = (AbsFilter) extras.getSerializable("ARG_FILTER");
			overAnim = extras.getInt("ARG_OVER_ANIM");
			// The group is loaded and the comparator built only when extras are present.
			loadGroup();
			refreshMembers();
		}
	}

	/**
	 * These public hooks return false here; subclasses can override them to handle a row's head
	 * image, badge, text or check box.
	 */
	public boolean decorateHeadImage(ViewHolder viewHolder, GroupMember m,
			ImageView imageView) {
		return false;
	}

	public boolean decorateImageBadge(ViewHolder viewHolder, GroupMember m,
			ImageView imageBadge) {
		return false;
	}

	public boolean decorateText(ViewHolder viewHolder, GroupMember m,
			TextView text) {
		return false;
	}

	public boolean decorateCheckBox(ViewHolder viewHolder, GroupMember m,
			CheckBox checkBox) {
		return false;
	}

	/**
	 * Decides whether two rows share a time bucket, with bounds at 7, 30, 90 and 180 days. Each
	 * check splits only when t1 is in the nearer bucket and t2 in the farther one, matching the
	 * newest-first order where prev is t1. Example: prev 3 days ago and item 10 days ago give t1
	 * <= 7 days and t2 > 7 days, so false and a new header.
	 */
	private boolean isSameActivityBucket(long lastActiveTime,
			long lastActiveTime2) {
		// A zero timestamp stays 0 and means no time recorded.
		long now = System.currentTimeMillis();
		long t1 = lastActiveTime == 0 ? 0 : now - lastActiveTime;
		long t2 = lastActiveTime2 == 0 ? 0 : now - lastActiveTime2;

		// A zero and a nonzero elapsed value never share a bucket.
		if ((t1 == 0 && t2 != 0) || (t1 != 0 && t2 == 0)) {
			return false;
		}
		if (t1 <= 7l * 24l * 3600l * 1000l && t2 > 7l * 24l * 3600l * 1000l) {
			return false;
		}
		if (t1 <= 30l * 24l * 3600l * 1000l && t2 > 30l * 24l * 3600l * 1000l) {
			return false;
		}
		if (t1 <= 30l * 24l * 3600l * 1000l * 3l
				&& t2 > 30l * 24l * 3600l * 1000l * 3l) {
			return false;
		}
		// From here the result is false only when t1 is within 180 days and t2 beyond; two zeros
		// arrive here and return true.
		if (t1 > 30l * 24l * 3600l * 1000l * 6l
				|| t2 <= 30l * 24l * 3600l * 1000l * 6l) {
			return true;
		}
		return false;
	}

	private String describeElapsed(long actTime) {

		long now = System.currentTimeMillis();
		// An elapsed value of 0, including a timestamp equal to now, gets the never-spoken label.
		long t1 = actTime == 0 ? 0 : now - actTime;

		if (t1 == 0) {
			return "从未发言";
		}

		// Same bounds as isSameActivityBucket: up to 7, 30, 90 and 180 days, then beyond.
		if (t1 <= 7l * 24l * 3600l * 1000l) {
			return "一周内";
		} else if (t1 <= 30l * 24l * 3600l * 1000l) {
			return "一周前";
		} else if (t1 <= 30l * 24l * 3600l * 1000l * 3l) {
			return "一个月前";
		} else if (t1 <= 30l * 24l * 3600l * 1000l * 6l) {
			return "三个月前";
		}

		if (t1 > 30l * 24l * 3600l * 1000l * 6l) {
			return "六个月前";
		}
		return "";
	}

	public boolean updateSectionHeader(ViewHolder holder, GroupMember item,
			GroupMember prevItem, TextView sectionHeader) {
		// The header starts visible and each branch hides it when the row continues the previous
		// group; the method always returns true.
		sectionHeader.setVisibility(View.VISIBLE);

		// 默认排序，按特别关心、群主管理员和首字母分组
		if (sortMode == 0) {
			// 处理是否需要隐藏
			if (holder.getPosition() == 0
					|| (prevItem != null && prevItem.isSpecialFlag() != item
					.isSpecialFlag())
					|| (prevItem != null
					&& !prevItem.isSpecialFlag()
					&& prevItem.getAdminFlag() > 0 && item.getAdminFlag() == 0)
					|| (prevItem != null && !prevItem.isSpecialFlag()
					&& prevItem.getAdminFlag() == 0
					&& item.getAdminFlag() == 0
					&& prevItem.getTopChar() != item.getTopChar())) {
				// not hide
			} else {
				// Mode 0 shows a header at position 0, where the special flag changes, where
				// non-special rows drop from admin to non-admin, or where the top char changes
				// among plain members; every other row hides it.
				sectionHeader.setVisibility(View.GONE);
				return true;
			}

			// 处理显示内容
			if (item.isSpecialFlag()) {
				sectionHeader.setText("特别关心");
			} else {
				// adminFlag 1 and 2 get the same owner/admin label.
				if (item.getAdminFlag() == 2) {
					sectionHeader.setText("群主、管理员");
				} else if (item.getAdminFlag() == 1) {
					sectionHeader.setText("群主、管理员");
				} else {
					sectionHeader.setText("" + item.getTopChar());
				}
			}
		}
		// 加群或者活跃优先
		else {
			// 1. 如果前一个人已经存在，而且跟当前这个属于同一组，则隐藏
			// 2. 处理显示内容
			long prevActiveTime = 0, activeTime = 0;

			if (sortMode == 1) {
				// Mode 1 groups by join time and mode 2 by last active time, both bucketed by
				// describeElapsed.
				prevActiveTime = prevItem == null ? 0 : prevItem.getJoinTime();
				activeTime = item.getJoinTime();
			}
			if (sortMode == 2) {
				prevActiveTime = prevItem == null ? 0 : prevItem
						.getLastActiveTime();
				activeTime = item.getLastActiveTime();
			}
			// Any other mode leaves the header visible with its existing text.
			if (!(sortMode == 1) && !(sortMode == 2)) {
				return true;
			}

			// Past row 0, a null prevItem counts as the same group and is hidden.
			if (holder.getPosition() != 0
					&& (prevItem == null || isSameActivityBucket(
					prevActiveTime, activeTime))) {
				sectionHeader.setVisibility(View.GONE);
				return true;
			}

			String activityDesc = describeElapsed(activeTime);
			if (!TextUtils.isEmpty(activityDesc)) {
				sectionHeader.setText(activityDesc);
			} else {
				sectionHeader.setVisibility(View.GONE);
				return true;
			}
		}

		return true;
	}

	protected void onMemberClick(GroupMember m) {
		if (returnOnClick) {
			Intent data = new Intent();
			data.putExtra("RETURN_KEY_ITEM", m);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// Otherwise opens the member's target with the group id, the account id and 0.
			ActivityNavigator.startNoopTarget(context, groupId,
					m.getAccountId(), 0L);
		}
	}

	@Override
	protected void initTopbar(Topbar topbar) {
		topbar.setTitleFlags(title, true, false, true);

		topbar.setRightText("排序", 4);

		// Left click opens the sort dialog; right click hides the soft keyboard using the window
		// token of view 9002, then closes the screen.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(viewFinder.findView(
						9002).getWindowToken(), 0);
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			@Override
			public void onLeftClick(View v) {
				showSortDialog();
			}
		});
	}

	@Override
	protected ArrayList<GroupMember> getDataList() {
		// Filters and sorts members in place whenever the list asks for data, then returns the
		// same list object.
		interceptDataChange(members);
		return members;
	}

	@Override
	public boolean interceptDataChange(ArrayList datas) {
		if (filter != null) {
			filter.doFilter(datas);
		}
		// Uses the comparator built by the last refreshMembers.
		Collections.sort(datas, memberComparator);
		return true;
	}

	@Override
	public boolean interceptCheckBox(ViewHolder viewHolder, AbsModel obj,
									CheckBox checkBox) {
		// Each intercept method casts to GroupMember and forwards to its hook.
		return decorateCheckBox(viewHolder, (GroupMember) obj, checkBox);
	}

	@Override
	public boolean interceptTailImage(ViewHolder viewHolder, AbsModel obj,
									  ImageView imageBadge) {
		return decorateImageBadge(viewHolder, (GroupMember) obj, imageBadge);
	}

	@Override
	public boolean interceptImage(ViewHolder viewHolder, AbsModel obj,
									 ImageView imageView) {
		return decorateHeadImage(viewHolder, (GroupMember) obj, imageView);
	}

	@Override
	public boolean interceptText(ViewHolder viewHolder, AbsModel obj, TextView text) {
		return decorateText(viewHolder, (GroupMember) obj, text);
	}

	@Override
	public boolean interceptSectionText(ViewHolder holder, AbsModel item,
									   AbsModel prevItem, TextView sectionHeader) {
		return updateSectionHeader(holder, (GroupMember) item,
				(GroupMember) prevItem, sectionHeader);
	}

	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition comes right after super.finish so the exit animation applies
		// to this close.
		if (overAnim != 0) {
			overridePendingTransition(0, overAnim);
		}
	}

	@Override
	public void onEventMainThread(Intent event) {
		if (event != null
				&& "com.valleren.help.action.update.group.info".equals(event.getAction())) {
			long gid = event.getLongExtra("groupId", 0);
			// A groupId of 0 in the event matches any group; the reload runs only after a group
			// has been loaded.
			if (chatGroup != null && (gid == 0 || gid == chatGroup.getId())) {
				loadGroup();
				refreshMembers();
				refreshList();
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Paired with unregister in onRelease.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

}
