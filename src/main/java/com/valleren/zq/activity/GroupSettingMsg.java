/*
 * Message-notification settings list whose rows are built in buildItems, with separator rows
 * between groups. The show-detail, sound and vibrate toggles flip their row, save the new state to
 * MessageSettings and redraw at once. The followed-message and circle-chat do-not-disturb toggles
 * send a flag to the server first, and they flip, save and post an unread change only when the
 * JSON reply has ok set to true. The message-free-period row opens its own screen. onItemClick
 * dispatches by position into the same list the adapter shows.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valleren.core.config.MessageSettings;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.manager.AppManager;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.api.AccountSecurityApi;
import com.valleren.zq.model.GroupSetItem;
import com.valleren.zq.util.ConcernActiveManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息设置
 *
 */
@SuppressWarnings("unused")
public class GroupSettingMsg extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener{
	
	/**
	 * Hint texts shown under their rows through setBottomText.
	 */
	private final String showDetailHint   = "若关闭，当收到消息时，通知提示将不显示发信人和内容提要";
	private final String avoidDisturbHint = "设置一个时段，在接收到消息后，不会发出声音，不会震动";
	private final String vibrateHint      = "当联系在运行时，你可以设置是否需要声音或者震动";
	
	private ListView              settingList;

	/**
	 * Row references are fields so each listener can read and flip its own row's checked state.
	 */
	private GroupSetItem          showDetailItem;
	private GroupSetItem          avoidDisturbItem;
	private GroupSetItem          soundItem;
	private GroupSetItem          vibrateItem;
	private GroupSetItem          followAvoidDisturbItem;
	private GroupSetItem          groupAvoidDisturbItem;
	private GroupSetItemAdapter   adapter;
	private ArrayList<GroupSetItem> items;
	

	private void buildItems() {
		items = new ArrayList<GroupSetItem>();

		GroupSetItem item_blank0 = new GroupSetItem(true);
		items.add(item_blank0);
		
		
		showDetailItem = new GroupSetItem("通知显示消息详情", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_showdetail");
				// Order is flip, then save, then redraw, so the saved value always equals the
				// row's new checked state.
				showDetailItem.setChecked(!showDetailItem.isChecked());
				MessageSettings.setShowDetail(activity, showDetailItem.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
		showDetailItem.setBottomText(showDetailHint);
		showDetailItem.setType(1);
		showDetailItem.setChecked(MessageSettings.isShowDetail(activity));
		items.add(showDetailItem);

		
		GroupSetItem item_blank1 = new GroupSetItem(true);
		items.add(item_blank1);
		
		
		avoidDisturbItem = new GroupSetItem("消息免打扰", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_avoidDisturb");
				startActivity(new Intent(activity, GroupSetingMsgNoInterupte.class));
			}
		});
		avoidDisturbItem.setBottomText(avoidDisturbHint);
		avoidDisturbItem.setType(2);
		items.add(avoidDisturbItem);

		GroupSetItem item_blank2 = new GroupSetItem(true);
		items.add(item_blank2);
		
		
		followAvoidDisturbItem = new GroupSetItem("关注消息免打扰", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				showWaiting();
				// The flag is the stored current value. boolToIndex turns it into the number sent:
				// stored true sends 0, stored false sends 1.
				boolean flag = MessageSettings.isFollowMsgDisturb(activity);
				AccountSecurityApi.setFollowMsgDisturbFlag(boolToIndex(flag), new HttpCallback() {
					@Override
					public void onSuccess(Object obj, String response) {
						dismissLoadingDialogIfShown();
						// The row changes only on an ok reply. On any other reply or a network
						// failure, both the shown and the saved state stay unchanged.
						if(isSuccess(response)){
							// Flips the displayed state, which starts out equal to the stored flag
							// because both come from isFollowMsgDisturb.
							followAvoidDisturbItem.setChecked(!followAvoidDisturbItem.isChecked());
							MessageSettings.setFollowMsgDisturb(activity, followAvoidDisturbItem.isChecked());
							adapter.notifyDataSetChanged();
							// Called only after the new setting is saved, so listeners see the
							// updated value.
							ConcernActiveManager.postUnreadChanged();
						}else{
							showToast("设置失败");
						}
					}
					
					@Override
					public void onFailure(Object obj, HTTPException httpExp) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}
				});				
			}
		});
		followAvoidDisturbItem.setType(1);
		// The initial checked state comes from the stored setting that the click handler also
		// reads.
		followAvoidDisturbItem.setChecked(MessageSettings.isFollowMsgDisturb(activity));
		items.add(followAvoidDisturbItem);
		
		
		groupAvoidDisturbItem = new GroupSetItem("圈聊消息免打扰", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				showWaiting();
				boolean flag = MessageSettings.isHomeMsgDisturb(activity);
				AccountSecurityApi.setHomeMsgDisturbFlag(boolToIndex(flag), new HttpCallback() {
					
					@Override
					public void onSuccess(Object obj, String response) {
						dismissLoadingDialogIfShown();
						if(isSuccess(response)){
							// Same flow as the followed-message toggle, using the home
							// do-not-disturb setting.
							groupAvoidDisturbItem.setChecked(!groupAvoidDisturbItem.isChecked());
							MessageSettings.setHomeMsgDisturb(activity, groupAvoidDisturbItem.isChecked());
							adapter.notifyDataSetChanged();
							ConcernActiveManager.postUnreadChanged();
						}else{
							showToast("设置失败");
						}
					}
					
					@Override
					public void onFailure(Object obj, HTTPException httpExp) {
						dismissLoadingDialogIfShown();
						showToast("网络异常");
					}
				});
			}
		});
		groupAvoidDisturbItem.setType(1);
		groupAvoidDisturbItem.setChecked(MessageSettings.isHomeMsgDisturb(activity));
		items.add(groupAvoidDisturbItem);
		
		
		
		soundItem = new GroupSetItem("声音提示", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_sound");
				soundItem.setChecked(!soundItem.isChecked());
				MessageSettings.setSound(activity, soundItem.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
		soundItem.setType(1);
		soundItem.setChecked(MessageSettings.isSound(activity));
		items.add(soundItem);
		

		vibrateItem = new GroupSetItem("振动提示", new GroupSetItem.OnClickListener() {
			@Override
			public void onClick() {
				AppManager.getInstance().onSwitchAccount(activity, "clk_setting_vibrate");
				vibrateItem.setChecked(!vibrateItem.isChecked());
				MessageSettings.setVerbal(activity, vibrateItem.isChecked());
				adapter.notifyDataSetChanged();
			}
		});
		vibrateItem.setType(1);
		vibrateItem.setChecked(MessageSettings.isVerbal(activity));
		vibrateItem.setBottomText(vibrateHint);
		items.add(vibrateItem);

		GroupSetItem item_blank3 = new GroupSetItem(true);
		items.add(item_blank3);
		
	}
	
	/**
	 * Maps true to 0 and false to 1.
	 */
	private int boolToIndex(boolean flag){
		return flag?0:1;
	}
	
	/**
	 * Returns false when the reply cannot be parsed as a JSON object or lacks a true "ok" value,
	 * because optBoolean gives false for a missing key.
	 */
	private boolean isSuccess(String data){
		boolean success = false;
		try {
			JSONObject object = new JSONObject(data);
			boolean ok = object.optBoolean("ok");
			object.optString("msg");
			
			if(ok){
				success = true;
			}else{
				success = false;
			}
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	protected void initViews(View view) {
		((Topbar) findView(R.id.topbar)).setTitleWithAction("消息设置", 0, null);
		settingList = (ListView) view.findViewById(R.id.set_list);
		settingList.setOnItemClickListener(this);
		// Must run before the adapter is created, because the adapter receives the items list this
		// call builds.
		buildItems();
		adapter = new GroupSetItemAdapter(this, items);
		settingList.setAdapter(adapter);
	}
	
	

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_set;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position matches the adapter's row, separator rows included, because both use the
		// same items list.
		items.get(position).listener.onClick();
	}

}
