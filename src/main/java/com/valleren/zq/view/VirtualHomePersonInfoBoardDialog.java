/*
 * Shows a full-width Android dialog with a member's avatar, name and a grid of action buttons
 * (follow, visit profile, assign titles, ban, unban, kick) for one person in a virtual home or
 * summon room. Calling showWithState switches to room mode and shows the window; the first show
 * runs onCreate, which builds the grid from either the DialogData (mode 0) or the DialogState
 * (mode 1). In room mode the member record loads later and triggers a rebuild. Grid taps go to
 * onItemClick, which starts server calls or sub-menus. Their success callbacks change labels on
 * the shared BEHAVIOR constants and refresh the adapter.
 */
package com.valleren.zq.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.im.RoomApi.ResponseCallback;
import com.valleren.plugin.model.SummonRoom;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.ToastUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 虚拟家园 个人信息板 对话框
 */
public class VirtualHomePersonInfoBoardDialog extends Dialog implements
		AdapterView.OnItemClickListener {
	/**
	 * Input for home mode (mode 0), read by buildBehaviors and by the title, ban and kick calls.
	 */
	public static class DialogData {
		/**
		 * First id passed to every GroupApi member-management call, together with the member's own
		 * aid.
		 */
		long aid;
		VirtualHomeMember member;
		/**
		 * Compared with the logged-in account to decide isOwner and whether the admin actions are
		 * offered.
		 */
		long viewerAid;
		/**
		 * Gives the starting follow label, and is kept up to date by updateFollowFlag.
		 */
		boolean following;
		/**
		 * Title names. Stored title id n refers to titles.get(n - 1), so id 0 means no title.
		 */
		ArrayList<String> titles;
	}

	/**
	 * Input for room mode (mode 1). name and logo are fallbacks that are shown until loadMember
	 * fills in member.
	 */
	public static class DialogState {
		long aid;
		String name;
		String logo;
		SummonRoom room;
		VirtualHomeMember member;
		/**
		 * Follow state recorded while member is still null, so that the follow label and
		 * getFollowState reflect a follow done before the member record arrives.
		 */
		boolean pendingFollow;

		public DialogState(long aid, String name, String logo, SummonRoom room) {
			this.aid = aid;
			this.name = name;
			this.logo = logo;
			this.room = room;
		}
	}

	/**
	 * Grid adapter. Each item is a BEHAVIOR, drawn as its icon and its current actionName.
	 */
	private class BehaviorAdapter extends SwipeListAdapter {

		public BehaviorAdapter(Context context) {
			super(context);
		}

		public void bindBehavior(ViewHolder holder, BEHAVIOR item) {
			((ImageView) holder.findView(R.id.img)).setImageResource(item.actionResId);
			((TextView) holder.findView(R.id.text)).setText(item.actionName);
		}

		@Override
		public int getItemLayoutId() {
			return R.layout.item_virtual_home_person_info_board_dialog;
		}

		@Override
		public void bindItemView(ViewHolder holder, Object o) {
			// Items are always BEHAVIOR constants from the behaviors list, so this cast holds.
			bindBehavior(holder, (BEHAVIOR) o);
		}
	}

	/**
	 * Grid actions. Enum constants are single shared instances, so changing actionName at runtime
	 * changes the label in every dialog that shows that action.
	 */
	enum BEHAVIOR {
		ACTION_MY_MAIN_PAGE(0, R.drawable.icon_home, "我的主页"), ACTION_MY_ALBUM(1,
				R.drawable.icon_album, "我的专辑"), ACTION_WATCH_TA(2, R.drawable.icon_focus,
				"关注TA"), ACTION_VISIT_OTHER_PAGE(3, R.drawable.icon_home,
				"访问主页"), ACTION_TA_ALBUM(4, R.drawable.icon_album, "TA的专辑"), ACTION_SET_TITLE(
				5, R.drawable.icon_id, "设置身份"), ACTION_BAN_TA(6,
				R.drawable.icon_banned, "封禁账号"), ACTION_UNBAN_TA(7,
				R.drawable.icon_banned, "解除封禁"), ACTION_KICK_FROM_HOME(8,
				R.drawable.icon_out, "踢出"), ACTION_KICK_FROM_SUMMON_ROOM(9,
				R.drawable.icon_out, "踢出房间");

		int actionId;
		int actionResId;
		/**
		 * Mutable label. The builders and the success callbacks overwrite it to show follow, title
		 * and ban state.
		 */
		String actionName;

		BEHAVIOR(int actionId, int actionResId, String actionName) {
			this.actionId = actionId;
			this.actionResId = actionResId;
			this.actionName = actionName;
		}
	}

	private Activity activity;

	private View rootView;
	private View boardView;

	private BehaviorAdapter adapter;
	/**
	 * Backing list for the grid. onItemClick indexes it by grid position, so its order must match
	 * what the adapter shows.
	 */
	private ArrayList<BEHAVIOR> behaviors = new ArrayList<BEHAVIOR>();

	/**
	 * Set while a room kick request is in flight, so that repeated taps do not send duplicate
	 * requests.
	 */
	private boolean requestPending;

	// mode: 0-singleHome 1-summonRoom
	private int mode;

	/**
	 * Set only by buildBehaviors. showTitleMenu uses it to choose between setting a title directly
	 * and applying for one.
	 */
	private boolean isOwner;

	private DialogData data;
	private DialogState state;

	public VirtualHomePersonInfoBoardDialog(Activity activity) {
		super(activity, R.style.DialogMenu_STYLE);
		this.activity = activity;
	}

	/**
	 * Sizes the window to the screen width, with the dialog animation and dismiss on outside
	 * touch, then shows it. show() leads to onCreate on first display.
	 */
	private void showFullWidth() {
		Window window = getWindow();
		WindowManager m = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		window.setWindowAnimations(R.style.AnimationDialog);
		LayoutParams wl = window.getAttributes();
		wl.x = LayoutParams.FILL_PARENT;
		wl.y = LayoutParams.FILL_PARENT;
		wl.width = width;
		window.setAttributes(wl);
		onWindowAttributesChanged(wl);
		setCanceledOnTouchOutside(true);
		// Makes the window fill the screen, so the root view that dismisses on click covers the
		// whole area around the board.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		show();
	}

	/**
	 * Asks the server to drop one title id. On success it rewrites the member's comma-separated id
	 * list and the title label without that id.
	 */
	private void removeTitle(final int title) {
		GroupApi.cancelTitle(data.aid, data.member.getAid(), title, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {

				ArrayList<String> titles = data.titles;
				VirtualHomeMember member = data.member;
				String name = "";
				String titless = member.getTitle();
				if (!TextUtils.isEmpty(titless)) {
					if (titless.contains(",")) {
						String[] st = titless.split(",");
						String b = "";
						// Example: stored "1,3" and removing 3 keeps "1,", so the title becomes
						// "1" and the label becomes titles.get(0).
						for (int i = 0; i < st.length; i++) {
							if (!st[i].equals("" + title)) {
								b += st[i] + ",";
								name += titles.get(Integer.parseInt(st[i]) - 1) + ",";
							}
						}
						// 设置状态
						member.setTitle(b.substring(0, b.length() - 1));
						name = name.substring(0, name.length() - 1);
						BEHAVIOR.ACTION_SET_TITLE.actionName = name;
					} else {
						// A single stored id is the one being removed, so "0" is written to mean
						// no title.
						member.setTitle("0");
						BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
					}
				} else {
					member.setTitle("0");
					BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});
	}

	/**
	 * banType 0 is a timed ban of banTime milliseconds and banType 1 is permanent. level only
	 * chooses the label.
	 */
	private void banUser(final int banType, final long banTime, final int level) {
		GroupApi.banPerson(data.aid, data.member.getAid(), banType, banTime, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				// Both ban labels get the same text, so the grid cell reads the same whichever of
				// the two entries it holds. A level outside 0 to 3 leaves the labels unchanged.
				if (level == 0) {
					BEHAVIOR.ACTION_BAN_TA.actionName = "已封禁1天";
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "已封禁1天";
				} else if (level == 1) {
					BEHAVIOR.ACTION_BAN_TA.actionName = "已封禁3天";
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "已封禁3天";
				} else if (level == 2) {
					BEHAVIOR.ACTION_BAN_TA.actionName = "已封禁10天";
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "已封禁10天";
				} else if (level == 3) {
					BEHAVIOR.ACTION_BAN_TA.actionName = "已永久封禁";
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "已永久封禁";
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});

	}

	/**
	 * An empty titles list or a null member leaves the label as it is. An empty title string
	 * resets it to the default. The index list is read as 1-based, so "2" shows titles.get(1).
	 */
	private void showTitleNames(VirtualHomeMember member) {
		ArrayList<String> titles = data.titles;
		if (titles.size() > 0 && member != null) {
			String name = "";
			String title = member.getTitle();
			if (!TextUtils.isEmpty(title)) {
				if (title.contains(",")) {
					String[] split = title.split(",");
					for (int i = 0; i < split.length; i++) {
						name += titles.get(Integer.parseInt(split[i]) - 1) + ",";
					}
					if (name.length() > 0) {
						name = name.substring(0, name.length() - 1);

					}
					BEHAVIOR.ACTION_SET_TITLE.actionName = name;
				} else {
					// A single id of 0 is the no-title placeholder and gets the default label.
					int index = Integer.parseInt(title);
					if (index == 0) {
						BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
					} else {
						BEHAVIOR.ACTION_SET_TITLE.actionName = titles.get(index - 1);
					}
				}
			} else {
				BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
			}
		}

	}

	/**
	 * Keeps the follow state of the current mode in step after a follow or unfollow succeeds.
	 */
	private void updateFollowFlag(boolean follow) {
		if (mode == 1) {
			if (state.member != null) {
				state.member.setFollowFlag(follow ? 1 : 0);
			} else {
				// The member record is not loaded yet, so the flag is kept until refreshBehaviors
				// can read it.
				state.pendingFollow = follow;
			}
		} else if (mode == 0) {
			data.following = follow;
			data.member.setFollowFlag(follow ? 1 : 0);
		}
	}

	/**
	 * setContentView must come before setupViews, which looks up views in this layout.
	 */
	private void initView() {
		setContentView(R.layout.layout_virtual_home_person_info_board_dialog);
		setupViews();
	}

	/**
	 * Owner path: assigns a title id on the server. On success it adds the id to the member's list
	 * and its name to the label.
	 */
	private void addTitle(final int title) {
		GroupApi.setTitle(data.aid, data.member.getAid(), title, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {

				ArrayList<String> titles = data.titles;

				VirtualHomeMember member = data.member;
				if (TextUtils.isEmpty(member.getTitle())) {
					member.setTitle(title + "");
					if (titles.size() > 0) {
						if (title > 0) {
							BEHAVIOR.ACTION_SET_TITLE.actionName = titles.get(title - 1);
						} else {
							BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
						}
					}
				} else {
					// The "0" placeholder that removeTitle writes is replaced, not appended to.
					if (member.getTitle().contains("0")) {
						member.setTitle(title + "");
						if (titles.size() > 0) {
							if (title > 0) {
								BEHAVIOR.ACTION_SET_TITLE.actionName = titles.get(title - 1);
							} else {
								BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
							}
						}
					} else {
						// Example: stored "2" plus id 3 gives "2,3", and the label gains
						// ",titles.get(2)".
						member.setTitle(member.getTitle() + "," + title);
						if (titles.size() > 0) {
							if (title > 0) {
								BEHAVIOR.ACTION_SET_TITLE.actionName = BEHAVIOR.ACTION_SET_TITLE.actionName
										+ "," + titles.get(title - 1);
							} else {
								BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
							}
						}
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}

		});
	}

	/**
	 * Fills the grid for home mode. A viewer whose own aid matches viewerAid gets the title, ban
	 * or unban, and kick actions. Other viewers of someone else get follow, visit and album only.
	 */
	private void buildBehaviors() {
		VirtualHomeMember member = data.member;
		long viewerAid = data.viewerAid;

		if (member.getAid() == BaseApplication.getInstance().getAccountId()) {
			// 成员是自己
			behaviors.add(BEHAVIOR.ACTION_MY_MAIN_PAGE);
			behaviors.add(BEHAVIOR.ACTION_MY_ALBUM);
		} else {
			BEHAVIOR.ACTION_WATCH_TA.actionName = data.following ? "取消关注" : "关注TA";
			if (viewerAid == BaseApplication.getInstance().getAccountId()) {
				isOwner = true;
				behaviors.add(BEHAVIOR.ACTION_WATCH_TA);
				behaviors.add(BEHAVIOR.ACTION_VISIT_OTHER_PAGE);
				behaviors.add(BEHAVIOR.ACTION_TA_ALBUM);

				showTitleNames(member);
				behaviors.add(BEHAVIOR.ACTION_SET_TITLE);
				// banStatus 1 is treated as a permanent ban. Otherwise a banTime still in the
				// future counts as an active timed ban, and either case offers unban instead of
				// ban.
				if (member.getBanStatus() == 1) {
					// 被永久封禁
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "已永久封禁";
					behaviors.add(BEHAVIOR.ACTION_UNBAN_TA);
				} else if (member.getBanTime() - System.currentTimeMillis() > 0) {
					// 判定是否封禁
					BEHAVIOR.ACTION_UNBAN_TA.actionName = "解除封禁";
					behaviors.add(BEHAVIOR.ACTION_UNBAN_TA);
				} else {
					BEHAVIOR.ACTION_BAN_TA.actionName = "封禁账号";
					behaviors.add(BEHAVIOR.ACTION_BAN_TA);
				}
				behaviors.add(BEHAVIOR.ACTION_KICK_FROM_HOME);
			} else {
				isOwner = false;
				behaviors.add(BEHAVIOR.ACTION_WATCH_TA);
				behaviors.add(BEHAVIOR.ACTION_VISIT_OTHER_PAGE);
				behaviors.add(BEHAVIOR.ACTION_TA_ALBUM);
			}
		}
		// 设置对话框的logo
		ImageView logo = (ImageView) findViewById(R.id.logo);
		ImageLoader.getInstance().display(activity, logo, ImageUrls.getMediumUrl(member.getLogo()));

		// 设置对话框的name
		TextView memberName = (TextView) findViewById(R.id.name);
		memberName.setText(member.getName());

		GridView gridView = (GridView) findViewById(R.id.grid_view);
		adapter = new BehaviorAdapter(activity);
		adapter.setItems(behaviors);
		// At most three columns, with 90dp per column. For example, 2 actions give a 180dp-wide
		// grid and 7 actions give three columns 270dp wide.
		int gridCol = behaviors.size() <= 3 ? behaviors.size() : 3;
		gridView.setNumColumns(gridCol);
		gridView.getLayoutParams().width = gridCol * DensityUtil.dipToPx(activity, 90);
		gridView.requestLayout();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Non-owner path: sends the chosen title id through changeJoinFlag with the home id only. On
	 * success the label goes back to the default.
	 */
	private void resetTitle(final int title) {
		GroupApi.changeJoinFlag(data.aid, title, new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				BEHAVIOR.ACTION_SET_TITLE.actionName = "设置身份";
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});

	}

	/**
	 * Rebuilds the room-mode grid from state. It runs once at setup and again after loadMember
	 * succeeds, clearing the list first so that no entries are duplicated.
	 */
	private synchronized void refreshBehaviors() {
		behaviors.clear();

		VirtualHomeMember member = state.member;
		long summonRoomOwnerAid = state.room.getAid();
		// Album and follow appear only when the room is linked to a home (homeId not 0). Kick
		// appears only when the logged-in account owns the room.
		if (state.aid == BaseApplication.getInstance().getAccountId()) {
			// 成员是自己
			behaviors.add(BEHAVIOR.ACTION_MY_MAIN_PAGE);
			if (state.room.getHomeId() != 0) {
				// 该房间有家园
				behaviors.add(BEHAVIOR.ACTION_MY_ALBUM);
			}
		} else {
			if (member != null) {
				BEHAVIOR.ACTION_WATCH_TA.actionName = member.getFollowFlag() == 1 ? "取消关注" : "关注TA";
			} else {
				BEHAVIOR.ACTION_WATCH_TA.actionName = state.pendingFollow ? "取消关注" : "关注TA";
			}
			if (state.room.getHomeId() != 0) {
				// 该房间有家园
				behaviors.add(BEHAVIOR.ACTION_WATCH_TA);
			}
			behaviors.add(BEHAVIOR.ACTION_VISIT_OTHER_PAGE);
			if (state.room.getHomeId() != 0) {
				// 该房间有家园
				behaviors.add(BEHAVIOR.ACTION_TA_ALBUM);
			}
			if (summonRoomOwnerAid == BaseApplication.getInstance().getAccountId()) {
				behaviors.add(BEHAVIOR.ACTION_KICK_FROM_SUMMON_ROOM);
			}
		}

		// 设置对话框的logo
		state.name = member == null ? state.name : member.getName();
		// Once the member has loaded, its name and logo replace the fallbacks and are stored back
		// into state.
		state.logo = member == null ? state.logo : member.getLogo();

		ImageView logo = (ImageView) findViewById(R.id.logo);
		ImageLoader.getInstance().display(activity, logo, ImageUrls.getMediumUrl(state.logo));

		// 设置对话框的name
		TextView memberName = (TextView) findViewById(R.id.name);
		memberName.setText(state.name);

		// Later calls reuse the adapter made on the first call and only notify it after the list
		// has been refilled.
		GridView gridView = (GridView) findViewById(R.id.grid_view);
		// 保持adapter的状态
		if (adapter == null) {
			adapter = new BehaviorAdapter(activity);
			adapter.setItems(behaviors);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		int gridCol = behaviors.size() <= 3 ? behaviors.size() : 3;
		gridView.setNumColumns(gridCol);
		gridView.getLayoutParams().width = gridCol * DensityUtil.dipToPx(activity, 90);
		gridView.requestLayout();
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Brings the translucent board overlay from alpha 0.5 back to 0 over 500 ms when a sub-menu
	 * closes.
	 */
	private void fadeOut() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(boardView, "alpha", 0.5f, 0f);
		animator.setDuration(500);
		animator.start();
	}

	/**
	 * Dims the board to alpha 0.5 over 500 ms while a sub-menu is open.
	 */
	private void fadeIn() {
		ObjectAnimator animator = ObjectAnimator.ofFloat(boardView, "alpha", 0f, 0.5f);
		animator.setDuration(500);
		animator.start();
	}

	/**
	 * Fetches the member record only for rooms linked to a home. On failure the dialog keeps the
	 * name and logo from state.
	 */
	private void loadMember() {
		if (state.room.getHomeId() != 0) {
			GroupApi.getHomePerson(state.aid, state.room.getHomeId(),
					new ResponseCallback() {

						@Override
						public void onSuccess(Object tag, JSONObject result) {
							// Storing the member before the rebuild lets refreshBehaviors take the
							// server follow flag, name and logo.
							VirtualHomeMember member = new VirtualHomeMember(result, true);
							state.member = member;
							refreshBehaviors();
						}

						@Override
						public void onFailure(Object tag, String reason) {

						}
					});
		}
	}

	private void setupViews() {
		if (mode == 0) {
			buildBehaviors();
		} else if (mode == 1) {
			refreshBehaviors();
			loadMember();
		}
		// The overlay is looked up here because fadeIn and fadeOut animate it.
		boardView = findViewById(R.id.tranlucent_board);
		rootView = findViewById(R.id.root);
		// A tap on the full-screen root closes the dialog.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}

	/**
	 * Offers four ban lengths, dims the board while the menu is open and restores it when the menu
	 * is dismissed.
	 */
	private void showBanMenu() {

		String[] banStrings = new String[] {
				"封禁1天",
				"封禁3天",
				"封禁10天",
				"永久封禁"
		};
		int[] paddings = new int[] {
				-2, -2, -2, -2
		};
		ListDialog menu = new ListDialog(activity, banStrings, paddings);
		menu.setItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				// Positions 0 to 2 send 1, 3 and 10 days in milliseconds (86,400,000 ms per day).
				// Position 3 sends banType 1 with time 0 for a permanent ban.
				switch (position) {
				case 0:
					banUser(0, 1000 * 60 * 60 * 24L, 0);
					break;
				case 1:
					banUser(0, 1000 * 60 * 60 * 24L * 3, 1);
					break;
				case 2:
					banUser(0, 1000 * 60 * 60 * 24L * 10, 2);
					break;
				case 3:
					banUser(1, 0, 3);
					break;
				default:
					break;
				}

			}
		});
		menu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				fadeOut();

			}
		});
		fadeIn();
		menu.showMenu();
	}

	/**
	 * A menu with one entry, so any item click calls unbanAccount.
	 */
	private void showUnbanMenu() {
		String[] unbanStrings = new String[] {
				"解除封禁"
		};
		int[] paddings = new int[] {
				-2, -2, -2, -2
		};
		ListDialog menu = new ListDialog(activity, unbanStrings, paddings);
		menu.setItemClickListener(new ListDialog.ItemClickListener() {

			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				unbanAccount();

			}
		});
		menu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				fadeOut();

			}
		});
		fadeIn();
		menu.showMenu();
	}

	/**
	 * Lists every title, labelled as set, apply or cancel. It uses the same contains check as the
	 * click handler, so each label matches the action taken.
	 */
	private void showTitleMenu() {

		ArrayList<String> titles = data.titles;

		final VirtualHomeMember member = data.member;
		// With no titles defined, a toast is shown and no menu opens.
		if (titles == null || titles.size() == 0) {
			ToastUtil.showToast("管理员还没有设置身份类型哦");
			return;
		}
		String[] titleStrings = new String[titles.size()];
		int[] paddings = new int[titles.size()];
		for (int i = 0; i < titles.size(); i++) {
			if (isOwner) {
				titleStrings[i] = "设置成为：" + titles.get(i);
			} else {
				titleStrings[i] = "申请成为：" + titles.get(i);
			}
			if (member.getTitle().contains((i + 1) + "")) {
				titleStrings[i] = "取消身份：" + titles.get(i);
			}
			paddings[i] = -2;
		}

		ListDialog menu = new ListDialog(activity, titleStrings, paddings);
		menu.setItemClickListener(new ListDialog.ItemClickListener() {

			// Position p stands for title id p + 1. An id already present in the member's list is
			// removed; otherwise the owner adds it and others apply for it.
			@Override
			public void onItemClick(BaseAdapter adapter, int position) {
				// titles下标都加1了
				if (member.getTitle().contains((position + 1) + "")) {
					removeTitle(position + 1);
				} else {
					if (isOwner) {
						addTitle(position + 1);
					} else {
						resetTitle(position + 1);
					}
				}

			}
		});
		menu.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				fadeOut();

			}
		});
		fadeIn();
		menu.showMenu();

	}

	/**
	 * Target account for navigation and follow calls: the room target in mode 1, the member in
	 * mode 0, and 0 for any other mode.
	 */
	private long getTargetAid() {
		return mode == 1 ? state.aid : mode == 0 ? data.member.getAid() : 0;
	}

	/**
	 * Returns 1 when following. In mode 1 it falls back to pendingFollow until the member has
	 * loaded.
	 */
	private int getFollowState() {
		return mode == 1 ? (state.member != null ? state.member.getFollowFlag()
				: (state.pendingFollow ? 1 : 0)) : mode == 0 ? data.member.getFollowFlag() : 0;
	}

	/**
	 * On success the label becomes the unfollow text, so the next tap of the same cell unfollows.
	 */
	private void followTa() {
		GroupApi.followPerson(getTargetAid(), new ResponseCallback() {
			@Override
			public void onSuccess(Object tag, JSONObject result) {
				BEHAVIOR.ACTION_WATCH_TA.actionName = "取消关注";
				updateFollowFlag(true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});
	}

	/**
	 * On success the label returns to the follow text and the stored flag is cleared.
	 */
	private void unfollowTa() {
		GroupApi.unfollowPerson(getTargetAid(), new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				updateFollowFlag(false);
				BEHAVIOR.ACTION_WATCH_TA.actionName = "关注TA";
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});
	}

	private void kickFromRoom() {
		// Ignores taps while a kick is in flight. Both callbacks clear the flag, so a failed kick
		// can be retried.
		if (!requestPending) {
			requestPending = true;
			RoomApi.deletePerson(state.room.getRoomId(), state.aid,
					new ResponseCallback() {

						@Override
						public void onSuccess(Object tag, JSONObject result) {
							ToastUtil.showToast("该成员已被踢出召唤");
							dismiss();
							requestPending = false;
						}

						@Override
						public void onFailure(Object tag, String reason) {
							LogToast.showToast(activity, reason);
							requestPending = false;
						}
					});
		}
	}

	/**
	 * Removes the member from the home. On success the grid shrinks to the three actions offered
	 * to a plain visitor, since the admin actions no longer apply.
	 */
	private void kickFromHome() {
		GroupApi.deleteHomePerson(data.aid, data.member.getAid(), new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				ToastUtil.showToast("该成员已被踢出该家园");
				// 重置behaviors数组
				behaviors.clear();
				behaviors.add(BEHAVIOR.ACTION_WATCH_TA);
				behaviors.add(BEHAVIOR.ACTION_VISIT_OTHER_PAGE);
				behaviors.add(BEHAVIOR.ACTION_TA_ALBUM);

				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});
	}

	/**
	 * Lifts the ban on the server and, on success, resets both ban labels to their defaults.
	 */
	private void unbanAccount() {
		GroupApi.unbanPerson(data.aid, data.member.getAid(), new ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				BEHAVIOR.ACTION_BAN_TA.actionName = "封禁账号";
				BEHAVIOR.ACTION_UNBAN_TA.actionName = "解除封禁";
				// A zero banTime means that buildBehaviors no longer sees an active timed ban.
				data.member.setBanTime(0);
				// The unban entry is swapped for the ban entry in place, so the other grid
				// positions keep their indexes. indexOf returns -1 when the entry is absent.
				int index = behaviors.indexOf(BEHAVIOR.ACTION_UNBAN_TA);
				if (index >= 0) {
					behaviors.set(index, BEHAVIOR.ACTION_BAN_TA);
				}
				adapter.notifyDataSetChanged();

			}

			@Override
			public void onFailure(Object tag, String reason) {
				ToastUtil.showToast(reason);
			}
		});
	}

	/**
	 * Entry point for room mode. state and mode must be set before showFullWidth, because the
	 * first show runs onCreate, which reads them.
	 */
	public void showWithState(DialogState state) {
		this.state = state;
		mode = 1;
		showFullWidth();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before initView calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initView();
	}

	/**
	 * Dispatches a grid tap by looking up the BEHAVIOR at the same position in behaviors.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BEHAVIOR behavior = behaviors.get(position);
		switch (behavior) {
		case ACTION_MY_MAIN_PAGE:
			long accountId = getTargetAid();
			ActivityNavigator.startPersonInfoForContact(activity, accountId, null);
			break;
		// The two album entries have no action here.
		case ACTION_MY_ALBUM:
			break;
		case ACTION_WATCH_TA:
			// The follow toggle runs only when isDeviceSupported returns false. Otherwise the tap
			// does nothing.
			if (!BaseApplication.getInstance().isDeviceSupported(activity)) {
				if (getFollowState() == 1) {
					unfollowTa();
				} else {
					followTa();
				}
			}
			break;
		case ACTION_VISIT_OTHER_PAGE:
			long targetAid = getTargetAid();
			ActivityNavigator.startPersonInfoForContact(activity, targetAid, null);
			break;
		case ACTION_TA_ALBUM:
			break;
		case ACTION_SET_TITLE:
			showTitleMenu();
			break;
		case ACTION_BAN_TA:
			showBanMenu();
			break;
		case ACTION_UNBAN_TA:
			showUnbanMenu();
			break;
		case ACTION_KICK_FROM_HOME:
			kickFromHome();
			break;
		case ACTION_KICK_FROM_SUMMON_ROOM:
			kickFromRoom();
			break;
		default:
			break;
		}
	}

}
