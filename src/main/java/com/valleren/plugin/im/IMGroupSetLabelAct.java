/*
 * Lets the user choose labels for a chat group and saves the chosen set to the server. initParams
 * loads the cached group from the id in the launch extras. initViews wires the close and confirm
 * buttons, then requests the official labels for the group's room type. The label layout lists the
 * official names followed by the group's own tags, with the group's tags preselected, and the user
 * can type new ones. On confirm, a changed selection is sent to the server, then saved locally and
 * announced on the event bus.
 */
package com.valleren.plugin.im;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.valleren.core.controller.ViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.plugin.AppResources;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IMGroupSetLabelAct extends AbsBaseFragmentActivity implements View.OnClickListener {
	/**
	 * Index 0 holds the label layout, 1 the close button and 2 the confirm button; onClick and
	 * showLabelLayout look views up by these indexes.
	 */
	private ViewHolder viewFinder;

	private long groupId;
	/**
	 * Set by loadGroup during initParams; when the group is not found it stays null, the screen
	 * finishes, and initViews skips the label request.
	 */
	private ChatGroup group;

	private void loadGroup() {
		group = ChatGroupManager.getInstance().getGroupAndRefresh(BaseApplication.getInstance().getAccountId(), groupId, 0, false, null);
		if (group == null) {
			LogToast.showToast3(context, "该群不存在");
			finish();
		}
	}

	/**
	 * Appends the group's comma-separated tags to the list, skipping names already present.
	 * Example: official [A, B] with tags "B,C" gives [A, B, C]. Nothing is added when the tags
	 * string is null or empty.
	 */
	private void addGroupTags(final ArrayList<String> allTagNames) {
		String strTags = group.getTags();
		if (!TextUtils.isEmpty(strTags)) {
			List<String> listTags = Arrays.asList(strTags.split(","));
			for (int i = 0; i < listTags.size(); i++) {
				final String nowTag = listTags.get(i);
				if (!allTagNames.contains(nowTag)) {
					allTagNames.add(nowTag);
				}
			}
		}
	}

	/**
	 * On failure the server message is shown and the screen closes, so the label layout is only
	 * built from a successful response.
	 */
	private void loadOfficialTags() {
		// Each callback below calls hideLoadingView, so this call is paired with whichever one
		// runs.
		showLoadingView();
		// 请求标签数据接口
		RoomApi.getOfficalTagList(group.getRoomType(), new RoomApi.ResponseCallback() {

			@Override public void onSuccess(Object t, JSONObject jsonObject) {
				hideLoadingView();

				// 获取官方标签部分

				// 全部标签名称，先加官方标签，再补上群已有的标签
				final ArrayList<String> allTagNames = new ArrayList<String>();

				// A parse error stops the loop but keeps the names read so far, and the group's
				// own tags are still merged in afterwards.
				JSONArray officalTagListArr = JsonUtils.getTypedJsonValue(jsonObject, "offical", JSONArray.class);
				if (officalTagListArr != null) {
					try {
						if (officalTagListArr.length() > 0) {
							for (int i = 0; i < officalTagListArr.length(); i++) {
								final String name = JsonUtils.getTypedJsonValue(officalTagListArr.getJSONObject(i), "name", String.class);
								allTagNames.add(name);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				addGroupTags(allTagNames);
				showLabelLayout(allTagNames);
			}

			@Override public void onFailure(Object t, String strMsg) {
				hideLoadingView();
				LogToast.showToast(context, "" + strMsg);
				finish();

			}
		});

	}

	private void showLabelLayout(ArrayList<String> allTagNames) {
		View footView = LayoutInflater.from(context).inflate(AppResources.LayoutIds.layout_add_flag_for_edit_group_info_set_label, null);
		// The content view is detached from the inflated footer so it can be handed to the label
		// layout as the add button, because a view that still has a parent cannot be added
		// elsewhere.
		final TextView tvContent = (TextView) footView.findViewById(AppResources.PluginId.content);
		((ViewGroup) footView).removeView(tvContent);

		final CustomLabelLayout labelLayout = viewFinder.getViewAs(0, CustomLabelLayout.class);
		labelLayout.setVisibility(View.VISIBLE);
		labelLayout.setMaxHeight(-1);
		labelLayout.setAddFlagNeedShown(true);
		labelLayout.setChildGravity(Gravity.CENTER_HORIZONTAL);
		labelLayout.setIsAllowScroll(true);
		labelLayout.setSpecifiedAddFlagView(tvContent);
		labelLayout.setChangeToSelectedWhenAppend(true);

		// The stored tags, split on commas, decide which labels start out selected.
		labelLayout.setSelectedBodies((group.getTags().split(",")));
		labelLayout.setLabelStyle(-1, -1, AppResources.KeyWordPicIds.cus_yellow_round_corner_solid_bg_ffb848_40dp, AppResources.KeyWordPicIds.cus_white_corners_stoke_bg);
		labelLayout.setAddFlagOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
				builder.setTitle("添加新标签").setShowEditText(true).setCancelable(true);
				final DialogBuilder dlg = builder.create();
				builder.setPositiveButton("确定", new DialogBuilder.Builder.ButtonClickListener() {

					@Override
					public void onClick(DialogInterface dialog, View i) {
						// The typed text is appended as entered, with no trimming or check for
						// empty input here.
						labelLayout.appendLabel(dlg.getEditText().getText().toString());
						AndroidSysUtil.hideKeyboard(context, dlg.getEditText());
					}
				});

				dlg.show();
			}
		});

		labelLayout.setLabels(allTagNames);
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void initParams(Bundle bundle) {
		groupId = bundle.getLong("ARG_GROUP_ID");
		loadGroup();
	}

	/**
	 * 初始化视图控件
	 */
	@Override
	protected void initViews(View view) {
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		viewFinder = new ViewHolder();
		viewFinder.putView(findView(AppResources.PluginId.label), 0);// 添加标签
		viewFinder.putView(findView(AppResources.PluginId.close), 1);
		viewFinder.putView(findView(AppResources.PluginId.ok), 2);

		viewFinder.getView(1).setOnClickListener(this);
		viewFinder.getView(2).setOnClickListener(this);

		if (group != null) {
			loadOfficialTags();// 加载官方标签
		}
	}

	/**
	 * 布局
	 */
	@Override
	protected int getLayoutId() {
		return AppResources.LayoutIds.act_im_group_set_label;
	}

	@Override
	public void onClick(View v) {
		if (v == viewFinder.getView(2)) {//确定
			final CustomLabelLayout labelLayout = viewFinder.getViewAs(0, CustomLabelLayout.class);
			// The selection is joined with commas, the same format as the stored tags, so an
			// unchanged selection compares equal and sends nothing; the same labels in a different
			// order count as a change.
			final String selected = StringUtil.joinWithComma(labelLayout.getCurrentSelection());
			
			if (selected.equals(group.getTags())) {
				// 如果标签没修改
				finish();
				return;
			}
			showWaiting();
			RoomApi.updateRoom(groupId, -1, -1, null, null, selected, null, new RoomApi.ResponseCallback() {

				@Override
				public void onSuccess(Object t, JSONObject jsonObject) {
					// The local copy changes only after the server accepts the update; it is then
					// persisted and an update intent is posted.
					IMGroupSetLabelAct.this.group.setTags(selected);
					ChatGroupManager.getInstance().saveGroup(context, group);
					
					mEventBus.post(new Intent("com.valleren.help.action.update.group.info"));
					
					dismissLoadingDialog();
					finish();
				}

				@Override
				public void onFailure(Object t, String strMsg) {
					LogToast.showToast(context, "" + strMsg);
					dismissLoadingDialog();
				}
			});
		}
		if (v == viewFinder.getView(1)) {//取消
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before any content is added, so it comes before super.onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 无标题
		super.onCreate(savedInstanceState);
	}

}
