/*
 * Shows one person's activity feed: a header with avatar, name, friendship status and signature
 * sits above a pull-to-refresh list of GroupAction entries. initParams reads and checks the
 * account id, then initViews decides whether the feed is the user's own, builds the header,
 * adapter and long-press menu, and fills the header from the contact. Every network reply reaches
 * onSuccess or onFailure and is dispatched on its request tag. Event-bus messages, received
 * between initWidgetsAfter and onRelease, can reload the list or update the contact's remark and
 * label.
 */
package com.valleren.zq.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.blur.BlurImageLoader;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.DynamicAdapter2;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupPersonalDynamicAct extends AbsBaseFragmentActivity implements
		View.OnClickListener, HttpCallback, ListDialog.ItemClickListener {
	private PullToRefreshListView listView;
	private DynamicAdapter2 adapter;
	private ListDialog popupDialog;
	private RelativeLayout headerLayout;
	private CircleImg avatarView;
	private ImageView headerBgView;
	private TextView nameView;
	private TextView statusView;
	private TextView descView;
	private TextView contentView;
	private TextView tipView;
	private RelativeLayout tipLayout;
	private Topbar topbar;
	private View bottomTipView;
	
	private CloudContact contact;
	private boolean autoRefresh = true;// 是否自动刷新
	/**
	 * Set by a long press on a feed item and read by the menu handler and by the delete reply; it
	 * stays -1 until the first long press.
	 */
	private int selectedIndex = -1;// 选择的索引
	/**
	 * Replaced as a whole by each list reply, so the delete reply's selectedIndex must refer to
	 * the list that was showing at the long press.
	 */
	private List<GroupAction> actions = new ArrayList<GroupAction>();
	private long accountId;
	private boolean isSelf;
	/**
	 * Created only for another person's feed; bindContactHeader calls it only when isSelf is
	 * false, so it is never used while null.
	 */
	private BlurImageLoader blurHelper;
	/**
	 * Does nothing when contact is null; it must run after initHeaderViews and, for other people,
	 * after initBlur, because it writes those views and uses blurHelper.
	 */
	private void bindContactHeader() {
		if (contact != null) {
			topbar.setText(isSelf ? "我的动态" : contact.getName());
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_star);
			// setCompoundDrawables draws with the bounds already set on the drawable, so the icon
			// would not show without them; the width is intrinsic, the height is the minimum
			// height.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getMinimumHeight());
			// A contact flag of 1 shows the days-since-friends text with the star icon; any other
			// value shows the non-friend text and clears the icon.
			if (contact.getContactFlag() == 1) {
				
				//好友天数
				String days = DateUtil.getDaysSince(contact.getTimeBecomeFriend());
				statusView
						.setText(String.format(
								activity.getString(R.string.has_befriends_days),
								days, "好友关系"));
				statusView.setCompoundDrawables(drawable, null, null, null);
			} else {
				statusView
						.setText(getString(R.string.text_non_friends_tip));
				statusView.setCompoundDrawables(null, null, null, null);
			}
			ImageLoader.getInstance().display(activity, avatarView,
					ImageUrls.resolveUrl(contact.getLogo(), ServerConfig.currentDomain));
			// Only another person's feed gets the blurred avatar as its background; the own feed
			// keeps the background from the layout.
			if (!isSelf) {
				blurHelper.loadBlurred(
						ImageUrls.getMediumUrl(contact.getLogo()),
						AndroidSysUtil.getScreenWidth(this), 1.0f);
			}
			nameView.setVisibility(View.VISIBLE);
			descView.setVisibility(View.VISIBLE);
			// A non-empty remark is shown in place of the contact's name.
			if (StringUtil.isNotEmpty(contact.getRemark())) {
				nameView.setText(contact.getRemark());
			} else {
				nameView.setText(contact.getName());
			}
			
			//说说
			descView.setText(contact.getSignature());
			
			// White text is set only for the blurred header; the own feed keeps the layout's
			// colours.
			if(!isSelf){
				nameView.setTextColor(getResources().getColor(R.color.white));
				descView.setTextColor(getResources().getColor(R.color.white));
			}
			
		}
	}

	private void initBlur() {
		blurHelper = new BlurImageLoader(activity, new BlurImageLoader.BlurCallback() {
			@Override
			public void onBlurred(Bitmap bitmap) {
				// The blurred bitmap is scaled by a factor of 2 before it becomes the header
				// background.
				bitmap = BitmapUtil.scaleBitmap(bitmap, 2.0f);
				headerBgView.setImageBitmap(bitmap);
			}
		});
	}

	private void initHeaderViews(View container) {
		headerLayout = (RelativeLayout) container.findViewById(R.id.rl_head);
		avatarView = (CircleImg) container.findViewById(R.id.iv_head);
		headerBgView = (ImageView) container.findViewById(R.id.iv_head_bg);
		
		// The avatar border is drawn only on another person's feed.
		if (!isSelf) {
			avatarView.setBorderWidth(R.dimen.image_border_size);
			avatarView.setBorderColor(Color.parseColor("#3afeb7"));
		}
		//昵称
		nameView = (TextView) container.findViewById(R.id.tv_name);
		//说说
		descView = (TextView) container.findViewById(R.id.tv_desc);
		//好友
		statusView = (TextView) container.findViewById(R.id.tv_status);
		statusView.setVisibility(View.GONE);
		//内容
		contentView = (TextView) container.findViewById(R.id.tv_content);
		avatarView.setOnClickListener(this);
	}

	/**
	 * Calls getActionDynamicsForAll, while onAfterCreate calls getActionDynamics; both replies
	 * fall into the default list branch of onSuccess.
	 */
	private void loadDynamics() {
		showLoadingView();
		GroupApi.getActionDynamicsForAll(0, accountId, this);
	}

	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		accountId = getIntent().getLongExtra("showAccountId", 0);
		// A missing extra defaults to 0, so any non-positive id shows a toast and closes the
		// screen.
		if (accountId <= 0) {
			LogToast.showToast(activity, "无效的联系人");
			finish();
		}
	}

	@Override
	protected void initViews(View container) {

		// Worked out first because the topbar style, the header border and the contact source all
		// depend on it.
		isSelf = BaseApplication.getInstance().getAccountId() == accountId;
		
		
		//-------------------------topbar------------------------------------
		topbar = (Topbar) findView(R.id.topbar);
		if(!isSelf){
			topbar.setTopBarStyle(1);
		}
		topbar.setVisibility(View.VISIBLE);
		//根据是不是自己的文案
		topbar.setText(isSelf ? "我的动态" : "Ta的动态");
		//--------------------------------listview-----------------------------
		listView = (PullToRefreshListView) findView(R.id.listview);
		tipLayout = (RelativeLayout) findView(R.id.rl_tip);
		tipView = (TextView) findView(R.id.tv_tip);
		//--------------------头部------------------------
		View headerView = View.inflate(this, R.layout.act_personal_header, null);
		initHeaderViews(headerView);
		//给listview加个头部
		((ListView) listView.getRefreshableView())
				.addHeaderView(headerView);
		//初始化adapter
		adapter = new DynamicAdapter2(this);
		listView.setAdapter(adapter);
		// The own contact comes from the app session; another person's contact comes from a lookup
		// by accountId.
		if (isSelf) {
			contact = BaseApplication.getInstance().getCloudContact();
		} else {
			// 高斯模糊背景
			initBlur();
			contact = ContactHelper.findContact(this, accountId);
		}
		adapter.setLongClickListener(new DynamicAdapter2.DynamicLongClickListener() {
			@Override
			public void onItemLongClick(View v, int pos) {
				selectedIndex = pos;
				// The menu arrays depend on isSelf, so the same positions in onItemClick come from
				// different option lists.
				int optId = R.array.his_dynamic_oper;
				int typeId = R.array.his_dynamic_oper_type;
				if (isSelf) {
					optId = R.array.my_dynamic_oper;
					typeId = R.array.my_dynamic_oper_type;
				}
				popupDialog = new ListDialog(GroupPersonalDynamicAct.this, optId, typeId);
				popupDialog.setItemClickListener(GroupPersonalDynamicAct.this);
				popupDialog.show();
			}
		});
		// Runs last because it needs the header views, blurHelper and contact that are set above.
		bindContactHeader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head:
			List<ImageBean> imageBeans = new ArrayList<ImageBean>();
			// Without a contact a tap on the avatar does nothing.
			if (contact == null)
				break;
			ImageBean imageBean = new ImageBean();
			imageBean.setPath(contact.getLogo());
			imageBeans.add(imageBean);
			ActivityNavigator.startImageBrowser(this,
					imageBeans, 0, false,false,0);
			break;
		}
	}

	@Override
	public void onItemClick(BaseAdapter parent, int position) {
		// Positions index the long-press menu; cases 2, 3 and 5 use the selected feed item and
		// need selectedIndex set, while case 4 acts on the whole account.
		switch (position) {
		case 2:
			//删除动态
			if (selectedIndex >= 0 && actions != null)
				GroupApi.deleteActionDynamic(
						actions.get(selectedIndex).getId(),
						GroupPersonalDynamicAct.this);
			break;
		case 3:
			//屏蔽动态
			if (selectedIndex >= 0 && actions != null)
				GroupApi.hideActionDynamics(
						actions.get(selectedIndex).getId()+"",
						GroupPersonalDynamicAct.this);
			break;
		case 4:
			//不看对方动态
			GroupApi.addDonotLookAtFAids(accountId+"", GroupPersonalDynamicAct.this);
			break;
		case 5:
			//举报
			if (selectedIndex >= 0 && actions != null)
				ActivityNavigator.startReport(this, accountId,
						actions.get(selectedIndex).getId(), 2);
			break;
		}
	}

	@Override
	public void onFailure(Object tag, HTTPException error) {
		hideLoadingView();
		showToast(getString(R.string.net_error));
	}

	@Override
	public void onSuccess(Object tag, String response) {
		// Both the dialog and the loading view are dismissed on every reply, because either may
		// have been shown for the request.
		dismissLoadingDialogIfShown();
		hideLoadingView();
		try {
			JSONObject bjson = new JSONObject(response);
			String msg = bjson.optString("msg");
			boolean ok = bjson.optBoolean("ok");
			int code = bjson.optInt("code");

			if (ok) {
				// Tags are compared as strings: a delete removes the selected item locally with no
				// refetch, hide and don't-look reload through onAfterCreate, and any other tag is
				// parsed as a feed list.
				if (tag.equals("delActionDynamicById")) {
					actions.remove(actions.get(selectedIndex));
					adapter.notifyDataSetChanged();
				} else if (tag.equals("hideActionDynamics")) {
					onAfterCreate(true);
				} else if (tag.equals("addDonotLookAtFAids")) {
					onAfterCreate(true);
				} else {

					actions = GroupAction.getActionListFromJson(bjson);
					// A null or empty list clears the adapter and shows the bottom tip; a
					// non-empty list hides it.
					if (actions != null && actions.size() > 0) {
						adapter.setItems(actions);
						adapter.notifyDataSetChanged();
						showBottomTip(false);
					} else {
						adapter.setItems(new ArrayList<GroupAction>());
						adapter.notifyDataSetChanged();
						showBottomTip(true);
					}
				}
			} else {
				// A reply with ok false is only logged, and a parse failure is only printed, so
				// the screen shows no error.
				Log.e("TAG", "errorcode" + code + "msg" + msg);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	protected void onAfterCreate(boolean justCreated) {
		showLoadingView();
		// The own feed is requested with id 0 and another person's feed with accountId.
		GroupApi.getActionDynamics(isSelf ? 0 : accountId,0, this);
	}

	public void showBottomTip(boolean showTip) {
		// 复用同一个底部提示视图，才能在有数据时移除它
		if (bottomTipView == null) {
			bottomTipView = View.inflate(this, R.layout.act_bottom_tipview,
					null);
		}
		if (showTip) {
			// The footer is added only when exactly one footer is present, so repeated empty
			// replies do not stack it; removeFooterView on a view that is not attached just
			// returns false.
			if (((ListView) listView.getRefreshableView())
					.getFooterViewsCount() == 1)
				((ListView) listView.getRefreshableView()).addFooterView(bottomTipView);
		} else {
			((ListView) listView.getRefreshableView()).removeFooterView(bottomTipView);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_my_personal;
	}

	@Override
	public void onEventMainThread(VariantHolder holder) {
		if (holder != null) {
			// Count 105 reloads the list only while autoRefresh is true, 106 stores the object's
			// text as the contact's label, and 101 stores it as the remark and shows it as the
			// name.
			if (autoRefresh && holder.getCount() == 105) {
				showLoadingView();
				loadDynamics();
			}else if(holder.getCount() == 106){
				contact.setmLabel(holder.getObject().toString());
			}else if(holder.getCount() == 101){
				contact.setRemark(holder.getObject().toString());
				nameView.setText(contact.getRemark());
			}
		}
	}

	@Override
	public void initWidgetsAfter() {
		// Registration here is paired with unregistration in onRelease.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}

}
