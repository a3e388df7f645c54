/*
 * Settings screen built as a ListView of GroupSetItem rows, with separator rows between groups,
 * where each row carries its own click callback. onItemClick runs the callback at the clicked
 * position in the same list the adapter displays. Cache clearing and logout each run behind a
 * confirmation dialog and share the progressDialog field with the Handler, which dismisses it and
 * turns result codes into toasts or into finishing the screen. The update check starts only once
 * write-storage permission comes back granted. Event-bus registration in initWidgetsAfter lets
 * onEventMainThread refresh rows until onRelease unregisters it.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.valleren.core.config.MessageSettings;
import com.valleren.core.controller.IPermissionEnum;
import com.valleren.core.controller.ProgressManager;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ProgressDialog2;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.BitmapUtils;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.model.GroupSetItem;
import com.valleren.zq.util.GroupAppUtils;

import java.util.ArrayList;

/**
 * 设置
 *
 */
@SuppressWarnings("unused")
public class GroupSetting extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener{

	private ListView              settingList;

	/**
	 * Kept as a field so onEventMainThread can reset its label after the protection screen reports
	 * a change.
	 */
	private GroupSetItem          defendItem;
	private GroupSetItemAdapter   adapter;
	private ArrayList<GroupSetItem> items;

	/**
	 * Shared by clearCache, the logout dialog and the Handler; set to null in onDestroy so later
	 * Handler messages skip the first dismiss.
	 */
	private ProgressDialog2 progressDialog;

	/**
	 * Fully qualified class name of a screen to reopen when the back key is pressed; stays null
	 * when no params are passed.
	 */
	private String parentActivity;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * dismissals and toasts below run on that thread. Codes: 1003 means cache clearing failed,
	 * 1004 means it succeeded, and 1001, 1002 and 1005 finish the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every message before the switch.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
				case 1001:
				case 1002:
					// 1001 and 1002 are re-posted as 1005, so the screen finishes on a later pass
					// of the message queue, not at once.
					this.sendEmptyMessage(1005);
					break;
				case 1003://清除缓存图片失败
					progressDialog.dismiss();
					showToast("清除缓存图片失败");
					break;
				case 1004://清除缓存图片成功
					progressDialog.dismiss();
					showToast("清除缓存图片成功");
					break;
				case 1005:
					finish();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void initParams(Bundle params) {
		if (params != null) {
			parentActivity = params.getString("parentActivity");
		}
	}

	@Override
	protected void initViews(View view) {
		((Topbar) findView(R.id.topbar)).setTitleWithAction("设置", 0, null);
		settingList = (ListView) view.findViewById(R.id.set_list);
		settingList.setOnItemClickListener(this);
		buildItems();
		adapter = new GroupSetItemAdapter(this, items);
		settingList.setAdapter(adapter);
	}

	/**
	 * List order sets both what is displayed and what onItemClick dispatches: position 0 is a
	 * separator, then five navigation rows, a separator, two rows, a separator, the cache and
	 * update rows, a separator, the logout row and a final separator.
	 */
	private void buildItems() {
		items = new ArrayList<GroupSetItem>();

		GroupSetItem item_upgrade = new GroupSetItem(true);
		items.add(item_upgrade);

		GroupSetItem item0 = new GroupSetItem("消息通知", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Intent msgSet = new Intent(activity, GroupSettingMsg.class);
				startActivity(msgSet);
			}
		});
		item0.setType(2);
		items.add(item0);

		GroupSetItem item1 = new GroupSetItem("通用", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Intent set = new Intent(activity, GroupSettingPublic.class);
				startActivity(set);
			}
		});
		item1.setType(2);
		items.add(item1);

		GroupSetItem item2 = new GroupSetItem("隐私", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Intent set = new Intent(activity, GroupSettingPrivacy.class);
				startActivity(set);
			}
		});
		
		
		item2.setType(2);
		items.add(item2);
		
		defendItem = new GroupSetItem("账号保护", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Intent set = new Intent(activity, GroupSetingDefend.class);
				startActivity(set);
			}
		});
		
		defendItem.setType(2);
		// The label follows the stored privacy setting: true shows "已保护" and false shows "未开启".
		// onEventMainThread recomputes it the same way.
		defendItem.setName(MessageSettings.isPrivacySeeInformation(activity)?"已保护":"未开启");
		items.add(defendItem);
		
		GroupSetItem item3 = new GroupSetItem("账户绑定", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				// Opens the binding list with an empty list argument.
				ActivityNavigator.startGroupBindList(activity, new ArrayList());
			}
		});
		item3.setType(2);
		items.add(item3);

		GroupSetItem item_blank0 = new GroupSetItem(true);
		items.add(item_blank0);

		GroupSetItem item6 = new GroupSetItem("关于"+activity.getResources().getString(R.string.app_name), new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Intent set = new Intent(activity, GroupSetingAbout.class);
				startActivity(set);
			}
		});
		item6.setType(2);
		items.add(item6);
		
		GroupSetItem item7 = new GroupSetItem(activity.getResources().getString(R.string.app_name)+"团队", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_feedback");                          
				ImIntents.openFeedback(activity);
			}
		});
		item7.setType(2);
		items.add(item7);

		GroupSetItem item_blank1 = new GroupSetItem(true);
		items.add(item_blank1);

		GroupSetItem item8 = new GroupSetItem("清除缓存", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity,
						"clk_setting_clear_cache");

				showClearCacheDialog();
			}
		});
		item8.setType(2);
		items.add(item8);

		GroupSetItem item9 = new GroupSetItem("检查更新", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				Toast.makeText(activity, "请稍侯...", Toast.LENGTH_SHORT).show();
				// This only requests permission and shows the toast. The update check itself runs
				// in handlePermissionResult, and only when the grant succeeds.
				requestPermissionsDefault(new IPermissionEnum.PERMISSION[]{IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE});
			}
		});
		item9.setType(2);
		items.add(item9);

		GroupSetItem item_blank2 = new GroupSetItem(true);
		items.add(item_blank2);

		GroupSetItem item14 = new GroupSetItem("退出当前账号", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_quit");
				showLogoutDialog();
			}
		});
		item14.setType(-1);
		items.add(item14);

		GroupSetItem item_blank4 = new GroupSetItem(true);
		items.add(item_blank4);
	}

	private void showClearCacheDialog() {
		LXDialog_Deprecated dialog = new LXDialog_Deprecated(activity,
				"操作", "确定要清除缓存吗?");
		dialog.setListener(new LXDialog_Deprecated.DialogListener() {
			@Override
			public void onConfirm() {
				clearCache();
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}
	
	//清除图片缓存
	private void clearCache() {
		// The progress dialog is shown before clearing. The Handler dismisses it once 1003 or 1004
		// is processed.
		progressDialog = new ProgressDialog2(activity, "请稍侯");
		progressDialog.show();

		// Called outside the try block, so an exception here is not caught and is not reported as
		// 1003.
		GSYVideoManager.clearAllDefaultCache(this);
		try {
			ImageLoader.getInstance().clearCache(activity);
			ImageLoader.getInstance().clearMemory(activity);

			ProgressManager.getInstance().removeFinished();
			// Success is posted, not handled inline, so the dismiss and toast run after clearCache
			// returns.
			handler.sendEmptyMessage(1004);
		} catch (Exception e) {
			handler.sendEmptyMessage(1003);
		}
	}

	private void showLogoutDialog() {
		LXDialog_Deprecated dialog = new LXDialog_Deprecated(activity,
				"注销", "确定要注销吗?");
		dialog.setListener(new LXDialog_Deprecated.DialogListener() {
			@Override
			public void onConfirm() {
				progressDialog = new ProgressDialog2(activity, "请稍侯", false);
				progressDialog.show();

				long accountId = BaseApplication.getInstance().getAccountId();
				// An account id of zero or below counts as not logged in. The dialog is dismissed,
				// a toast is shown, and no network call is made.
				if(accountId<=0){
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(activity, "未登陆", Toast.LENGTH_SHORT).show();
					return ;
				}

				// Both callbacks run the same local steps in the same order: clear group cache,
				// log out locally, open the login screen, reset the unread manager. The local
				// session ends whether or not the server request succeeds.
				AccountLoginApi.logoutFromNet(accountId, new HttpCallback() {
				
					@Override
					public void onSuccess(Object obj, String response) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						GroupAppUtils.clearGroupCache(activity);
						AccountLoginApi.logout(activity);
						AccountLoginApi.goLoginAct(activity);
						GroupApplication.getInstance().getUnreadManager().logout(activity);
					}
					
					@Override
					public void onFailure(Object obj, HTTPException httpExp) {
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						
						GroupAppUtils.clearGroupCache(activity);
						AccountLoginApi.logout(activity);
						AccountLoginApi.goLoginAct(activity);
						GroupApplication.getInstance().getUnreadManager().logout(activity);
					}
				});
                
				
			}

			@Override
			public void onCancel() {

			}
		});
		dialog.show();
	}

	@Override
	protected void onAfterCreate(boolean isFromCache) { }

	/**
	 * 获得外部存储权限后检查更新
	 * @param code
     */
	@Override
	public boolean handlePermissionResult(int code, IPermissionEnum.PERMISSION[] permissions, boolean[] result) {
		// Only index 0 is checked. The request in the update row asks for exactly one permission,
		// so index 0 is that permission. Returns true in every case.
		if (permissions[0] == IPermissionEnum.PERMISSION.WRITE_EXTERNAL_STORAGE && result[0]) {
			BitmapUtils.checkUpdate(activity, false);
		}
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_set;
	}

	@Override
	protected void onDestroy() {
		progressDialog = null;
		super.onDestroy();
	}

	@Override
	public void onEventMainThread(Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			// A profile update only redraws the rows. The row data stays unchanged.
			if("com.valleren.action.update.my.profile".equals(action)){
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
			// The protection label is recomputed from MessageSettings, the same source buildItems
			// uses, and is not taken from the intent.
			if(action.equals("com.valleren.zq.defend.device.success")){
				intent.getBooleanExtra("isOpen",false);
				if(defendItem!=null){
					defendItem.setName(MessageSettings.isPrivacySeeInformation(activity)?"已保护":"未开启");
				}
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the items list directly because the adapter was built from that
		// list, separator rows included.
		items.get(position).getListener().onClick();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If parentActivity names a loadable class, that screen is started before this one
		// finishes. ClassNotFoundException is ignored so finish still runs, and the key is then
		// also passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (StringUtil.isNotEmpty(parentActivity)) {
				try {
					startActivity(new Intent(activity, Class.forName(parentActivity)));
				} catch (ClassNotFoundException e) {}
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void initWidgetsAfter() {
		// Paired with onRelease. onEventMainThread receives events only between these two calls.
		eventBus.register(this);
	}

	@Override
	public void onRelease() {
		eventBus.unregister(this);
	}
}
