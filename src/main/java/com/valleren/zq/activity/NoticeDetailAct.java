/*
 * Shows one group notice taken from the launching Intent: its creator's name, avatar and
 * reputation, an optional title and picture, the detail text and the edit time. Creator data comes
 * from the room's member record in ChatGroupManager when one exists, otherwise from the creator
 * stored in the notice. When adminFlag is non-zero, the top bar opens a menu to pin or unpin, edit
 * or delete the notice; pin, unpin and delete successes post a notice-list update on the event
 * bus. After widgets are set up the page listens on the event bus and, on a detail-update intent,
 * reloads the notice from its group's cache and redraws.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.widget.view.previewphoto.widget.ImageBrowserAct;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公告详情界面
 */
public class NoticeDetailAct extends AbsBaseFragmentActivity {

	// 数据
	/**	房间id **/
	private long roomId;
	/**	当前会员的权限（是否有修改和删除权限） **/
	private int adminFlag;
	/**	公告信息 **/
	private Notice notice;
	
	// 控件
	/** 标题栏，返回按钮和菜单按钮 **/
	private Topbar titleBar;
	/** 标题 **/
	private TextView titleView;
	/** 图片 **/
	private ImageView picView;
	/** 说明 **/
	private TextView detailView;
	/**	创建者昵称 **/
	private TextView ownerView;
	/** 时间 **/
	private TextView dayView;
	/**	信誉度 **/
	private CusFameLayout reputationLayout;
	/**	创建者头像 **/
	private ImageView logoView;
	// 图片显示框
	private View frameView;
	
	/** 点击菜单按钮弹出的选择窗口 **/
	private ListDialog menu;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 刷新公告列表
			eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST"));
			finish();
		}
	};
	
	/**
	 * 显示操作菜单（置顶、编辑、删除）
	 */
	private void showMenu() {
		// The dialog is built once and then reused, so its first label is fixed at first opening;
		// the position 0 branch below rechecks the group's top notice id at click time rather than
		// relying on that label.
		if (menu == null) {
			final ChatGroup group = ChatGroupManager.getInstance().getGroupById(notice.getRoomId());
			// Item order fixes the switch positions: 0 is pin or unpin, 1 is edit, 2 is delete.
			menu = new ListDialog(context, new String[] { group.getTopNoticeId() == notice.getId() ? "取消置顶" : "置顶", "编辑", "删除" });
			menu.setOnItemClickListener(new ListDialog.ItemClickListener() {

				@Override
				public void onItemClick(BaseAdapter adapter, int position) {
					// The ChatGroup captured when the menu was built is read again here, so the
					// pin and unpin callbacks, which write to the cached group, decide the next
					// choice.
					switch (position) {
					case 0:
						if (group.getTopNoticeId() == notice.getId()) {
							cancelTopNotice();
						} else {
							setTopNotice();
						}
						break;
					case 1:
						editNotice();
						break;
					case 2:
						deleteNotice();
						break;
					default:
						break;
					}
				}
			});
		}
		menu.show();
	}
	
	/**
	 * 置顶公告
	 */
	private void setTopNotice() {
		RoomApi.topNotice(notice.getRoomId(), notice.getId(), new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				// After the server accepts, the cached group records this notice as the top one
				// and is saved, so the menu's next click chooses unpin.
				ChatGroup group =  ChatGroupManager.getInstance().getGroupById(notice.getRoomId());
				group.setTopNoticeId(notice.getId());
				ChatGroupManager.getInstance().saveGroup(context, group);
				eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST"));
				LogToast.showToast(context, "置顶成功");
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				LogToast.showToast(context, errMsg);
			}
		});
	}
	
	/**
	 * 取消置顶公告
	 */
	private void cancelTopNotice() {
		RoomApi.cancelTopNotice(notice.getRoomId(), notice.getId(), new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				ChatGroup group = ChatGroupManager.getInstance().getGroupById(notice.getRoomId());
				// Writing 0L clears the top-notice marker in the cached group before it is saved.
				group.setTopNoticeId(0L);
				ChatGroupManager.getInstance().saveGroup(context, group);
				eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST"));
				LogToast.showToast(context, "取消置顶成功");
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				LogToast.showToast(context, errMsg);
			}
		});
	}
	
	/**
	 * 编辑公告
	 */
	private void editNotice() {
		Intent intent = new Intent(context, NoticeEditAct.class);
		intent.putExtra("roomId", roomId);
		intent.putExtra("notice", notice);
		startActivity(intent);
	}
	
	/**
	 * 删除公告
	 */
	private void deleteNotice() {
		// The page stays open after a delete; only the list update is posted and a toast shown.
		GroupApi.deleteNotice(notice.getId(), new RoomApi.ResponseCallback() {

			@Override
			public void onSuccess(Object tag, JSONObject result) {
				eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST"));
				LogToast.showToast(context, "删除成功");
			}

			@Override
			public void onFailure(Object tag, String errMsg) {
				LogToast.showToast(context, errMsg);
			}
		});
	}
	
	
	/**
	 * 刷新界面
	 */
	private void refreshViews() {
		GroupMember owner = notice.getCreator();
		// Prefers the room's current member record for the creator's account id; when none is
		// found the creator stored in the notice is shown instead.
		GroupMember groupMember = ChatGroupManager.getInstance().findMember(roomId, owner.getAccountId());	
		if (null == groupMember) {
			groupMember = owner;
		}
		reputationLayout.setReputations(groupMember.getReputations(), 
				ChatGroupManager.getInstance().getNonRecommendGroupKeys());
		ownerView.setText(groupMember.getName());
		ImageLoader.getInstance().display(context, logoView, groupMember.getLogo());
		if (StringUtil.isEmpty(notice.getTitle())) {
			titleView.setVisibility(View.GONE);
		} else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(notice.getTitle());
		}

		// With no picture URL the whole image frame is hidden; otherwise the medium-size URL is
		// shown inline and a tap opens the large-size URL.
		if (StringUtil.isEmpty(notice.getPicUrl())) {
			frameView.setVisibility(View.GONE);
		} else {
			frameView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().display(context, picView, ImageUrls.getMediumUrl(notice.getPicUrl()));
			picView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ImageBrowserAct.class);
					List<ImageBean> list = new ArrayList<ImageBean>();
					list.add(new ImageBean(ImageUrls.getLargeUrl(notice.getPicUrl())));
					// The single-image list is cast to Serializable to pick the Serializable
					// putExtra overload; position 0 opens that image and isdel is passed as false.
					intent.putExtra("images", (Serializable) list);
					intent.putExtra("position", 0);
					intent.putExtra("isdel", false);
					startActivity(intent);
				}
			});
		}
		detailView.setText(notice.getDetail());
		
		// 显示编辑
		if(adminFlag != 0) {
			// The menu icon and listener are set only when adminFlag is non-zero.
			titleBar.setIconRes(R.drawable.top_point_menu, 4);
			titleBar.setmListener(new Topbar.OnTopbarClickListener() {
				
				@Override
				public void onRightClick(View view) {
					finish();
				}
				@Override public void onRight2Click(View view) { }
				@Override public void onLeftClick(View view) { showMenu(); }
			});	
		}
		// The edit time, not the creation time, is what the date field shows.
		dayView.setText(DateUtil.formatTime(notice.getEditTime()));
	}

	/**
	 * 初始化数据
	 */
	@Override
	protected void initParams(Bundle extras) {
		super.initParams(extras);
		// Missing extras default to 0; an adminFlag of 0 leaves the top bar without the menu.
		roomId = context.getIntent().getLongExtra("roomId", 0);
		adminFlag = context.getIntent().getIntExtra("adminFlag", 0);
		notice = (Notice) context.getIntent().getSerializableExtra("notice");
	}

	/**
	 * 初始化布局控件
	 */
	@Override
	protected void initViews(View parentView) {
		titleBar = (Topbar) parentView.findViewById(R.id.topbar);
		titleBar.setTitle("公告详情");
		titleView = (TextView) parentView.findViewById(R.id.tv_title);
		picView = (ImageView) parentView.findViewById(R.id.iv_pic);
		detailView = (TextView) parentView.findViewById(R.id.tv_detail);
		ownerView = (TextView) parentView.findViewById(R.id.group_owner);
		dayView = (TextView) parentView.findViewById(R.id.tv_day);
		reputationLayout = (CusFameLayout) parentView.findViewById(R.id.reputation);
		logoView = (ImageView) parentView.findViewById(R.id.logo);
		frameView = parentView.findViewById(R.id.img_frame);
		// refreshViews reads notice, so it runs only when the Intent carried one.
		if (notice != null) {
			refreshViews();
		}
	}

	/**
	 * 获取资源文件ID
	 * 
	 * @return int
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.act_notice_detail;
	}
	
	@Override
	public void onEventMainThread(Intent intent) {
		// 更新公告详情
		if (intent != null && intent.getAction().equals("com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_DETAIL") && notice != null) {
			// Replaces the held notice with the copy found by id in its group's cached notices,
			// then redraws every field from it.
			notice = ChatGroupManager.getInstance().getGroupById(notice.getRoomId()).findNoticeById(notice.getId());
			refreshViews();
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Registration here pairs with the unregister in onRelease, so events stop arriving once
		// the page is released.
		eventBus.register(this);
	}
	
	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
