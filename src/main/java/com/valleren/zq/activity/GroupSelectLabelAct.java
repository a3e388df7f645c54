/*
 * Lets the user pick labels for a group being created. Official labels for the group's type are
 * loaded into a CustomLabelLayout, and an add-flag opens an input dialog for custom labels. Each
 * tap on a label toggles its name in the comma-separated selectedLabels string. complete goes
 * through createGroup, whose outcome is handled by handler, while stepOver skips straight to
 * GroupCreatedSucAct.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GroupLabel;
import com.valleren.zq.model.GroupModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//选择标签
public class GroupSelectLabelAct extends AbsBaseFragmentActivity implements HttpCallback{

	private Topbar topbar;
	private CustomLabelLayout labelLayout;
	private String tagName = GroupSelectLabelAct.class.getSimpleName();
	private GroupModel groupModel;
	/**
	 * Comma-separated names of the tapped labels, kept with no leading or trailing comma, e.g.
	 * "a,b,c"; null or empty means nothing is selected.
	 */
	private String selectedLabels;
	private List<GroupLabel> labelList = new ArrayList<GroupLabel>();
	private String[] labelNames;
	
	private boolean alreadyCreated;//是否已经创建了该群，false否，true是
	
	
	private void loadOfficialTags(){
		GroupApi.getImData(groupModel.getType(), this);
	}
	
	private void openCreatedSuccess(GroupModel model){
		Intent intent = new Intent(context, GroupCreatedSucAct.class);
		intent.putExtra( "group_model", model);
		startActivity(intent);
		finish();
	}
	
	private void createGroup(){
		// A tap after a creation has started only shows a toast. The flag is set before the
		// waiting dialog appears, so repeated taps cannot start another creation until the failure
		// message clears it.
		if(alreadyCreated){
			LogToast.showToast2(context, "\u60a8\u5df2\u7ecf\u521b\u5efa\u8fc7\u8be5\u7fa4\uff0c\u82e5\u8981\u521b\u5efa\u65b0\u7fa4\uff0c\u8bf7\u4ece\"\u521b\u5efa\u7fa4\"\u5904\u5f00\u59cb");
		}else{
			alreadyCreated = true;
			showWaiting();
		}
	}
	
	@Override
	protected void initParams(Bundle bundle) {
		super.initParams(bundle);
		groupModel = (GroupModel) context.getIntent().getSerializableExtra("group_model");
	}

	@Override
	protected void initViews(View rootView) {
		topbar = (Topbar)rootView.findViewById(R.id.topbar);
		topbar.setTitle("");
		labelLayout = (CustomLabelLayout)rootView.findViewById(R.id.cl_label);
		labelLayout.setChildGravity(Gravity.CENTER_HORIZONTAL);
		labelLayout.setMaxSelectCount(1000);
		labelLayout.setCellExtWidthForPoint9Theme(54);
			//初始化标签文本view
		final ViewGroup addFlagLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_add_flag_for_edit_group_info_set_label, null);
		final TextView addFlagText = (TextView) addFlagLayout.findViewById(R.id.tv_add_label);
		// The text view is detached from its inflated wrapper because a view that already has a
		// parent cannot be added to another ViewGroup; only the TextView is handed to the label
		// layout.
		addFlagLayout.removeView(addFlagText);
		labelLayout.setSpecifiedAddFlagView(addFlagText);
		labelLayout.setAddFlagNeedShown(true);
		labelLayout.setLabelStyle(Color.WHITE, Color.BLACK, R.drawable.cus_yellow_corners_bg, R.drawable.cus_white_corners_bg);
			//添加标签
		labelLayout.setAddFlagOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
				builder.setTitle("").setCancelable(true).setShowInput(true);
				final DialogBuilder dialog = builder.create();
				builder.setPositiveButton("", new DialogBuilder.Builder.OnButtonClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, View v) {
						// The dialog's input text becomes a new label, and the soft keyboard is
						// then hidden through the input field's window token.
						labelLayout.addLabel(dialog.getEditText().getText().toString());
						InputMethodManager imm = (InputMethodManager)context.getSystemService(
								INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(dialog.getEditText().getWindowToken(), 0);
					}
				});
				dialog.show();
			}
		});
		//点击已有的标签
		labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
			@Override
			public void onLabelClick(CustomLabelLayout.Label aTag) {
				// Tapping toggles membership. Wrapping both sides in commas makes the check match
				// whole names only, so tapping "b" does not match "ab".
				if(StringUtil.isEmpty(selectedLabels)){
					selectedLabels = aTag.getText().toString();
				}else{
					if(("," + selectedLabels + ",").contains("," + aTag.getText().toString() + ",")){
						// A match at the front is cut off by its length: with "a,b,c", tapping "a"
						// leaves "b,c", and with just "a" the string becomes empty.
						if((selectedLabels + ",").startsWith(aTag.getText().toString() + ",")){
							if(selectedLabels.contains(",")){
								selectedLabels = selectedLabels.substring(aTag.getText().toString().length() + 1);
							}else{
								selectedLabels = "";
							}
						}else{
							// A middle or last match is removed by appending a comma, collapsing
							// ",b," to "," and then dropping the trailing comma: "a,b,c" minus "b"
							// gives "a,c," and then "a,c".
							selectedLabels = (selectedLabels + ",").replace("," + aTag.getText().toString() + ",", ",");
							selectedLabels = selectedLabels.substring(0, selectedLabels.length() - 1);
						}
					}else{
						selectedLabels += "," + aTag.getText().toString();
					}
				}
				LogToast.logError(tagName, selectedLabels);
			}
		});
		loadOfficialTags();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_qun_select_tag;
	}

	public void complete(View view){
		createGroup();
	}
	
	public void stepOver(View view){
		selectedLabels = "";
		openCreatedSuccess( null );
	}
	
	@Override
	public void onFailure(Object obj, HTTPException e) {
		e.printStackTrace();
	}

	@Override
	public void onSuccess(Object obj, String value) {
		// The loading dialog is closed before parsing, so it goes away even when the reply reports
		// failure or is not valid JSON.
		dismissLoadingDialogIfShown();
		try {
			JSONObject json = new JSONObject(value);
			String msg = json.optString("msg");
			boolean suc = json.optBoolean("ok");
			int errorCode = json.optInt("code");
			if (suc) {
				// Label names are rebuilt only for the official tag list reply. The array is sized
				// to the parsed list, so an empty list shows no labels.
				if(obj.equals("getOfficalTagList")){
					labelList = GroupLabel.newInstanceWithStr(value);
					labelNames = new String[labelList.size()];
					for(int i = 0;i < labelList.size(); i++){
						labelNames[i] = labelList.get(i).getName();
					}
				}
				labelLayout.setLabels( labelNames );
			} else {
				Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the outcome of group creation. what 100 carries the created GroupModel in obj and
	 * opens the success screen; what 101 clears alreadyCreated so complete can try again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				
				case 100://成功
					dismissLoadingDialog();
					openCreatedSuccess( (GroupModel) msg.obj );
					break;
				case 101: //失败
					alreadyCreated = false;
					dismissLoadingDialog();
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
