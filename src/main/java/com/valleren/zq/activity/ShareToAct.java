/*
 * Lets the user choose who can see a post: everyone (type 0), only self (type 1) or a custom set
 * of contacts (type 2). initParams reads the starting type and id list from the bundle. initViews
 * wires the three rows and ticks the starting one. Each row click then updates shareToType,
 * shareLabel and the tick together. onActivityResult fills whiteContacts and whiteIds from a
 * returned contact list, and the topbar's left button hands type, label, ids and contacts back to
 * the caller.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.view.SingleLineView;

import java.util.ArrayList;

public class ShareToAct extends AbsBaseFragmentActivity implements View.OnClickListener {
	private Topbar topbar;
	private SingleLineView allLine, selfLine, customLine;
	private ListView contactListView;
	String emptyText = "";
	/**
	 * Comma-joined contact ids such as "3,7". onActivityResult rebuilds it for request 10086 and
	 * empties it for request 10010.
	 */
	String whiteIds = "";
	private String shareLabel = "";
	/**
	 * Type codes are 0 = all, 1 = self and 2 = custom. getShareToLabel, selectShareTo and onClick
	 * all use these same codes.
	 */
	private int shareToType = 0;
	// 被选中的人员列表
	private ArrayList<CloudContact> whiteContacts=null;
	/**
	 * Hides all three ticks first, then shows the one belonging to the given row, so at most one
	 * tick is visible. Passing any other view leaves all of them hidden.
	 */
	private void updateSelectedIcon(SingleLineView selectedLine) {
		allLine.getIvIcon().setVisibility(View.INVISIBLE);
		selfLine.getIvIcon().setVisibility(View.INVISIBLE);
		customLine.getIvIcon().setVisibility(View.INVISIBLE);
		if (selectedLine == allLine) {
			allLine.getIvIcon().setVisibility(View.VISIBLE);
		}
		if (selectedLine == selfLine) {
			selfLine.getIvIcon().setVisibility(View.VISIBLE);
		}
		if (selectedLine == customLine) {
			customLine.getIvIcon().setVisibility(View.VISIBLE);
		}
	}

	private void findViews(View rootView) {
		topbar = (Topbar) rootView.findViewById(R.id.topbar);
		topbar.setText(getStringRes(R.string.edit_title_share_to));
		topbar.setTexts("返回", "", "完成");
		allLine = (SingleLineView) rootView.findViewById(R.id.sl_all);
		selfLine = (SingleLineView) rootView.findViewById(R.id.sl_self);
		customLine = (SingleLineView) rootView.findViewById(R.id.sl_custom);
		contactListView = (ListView) rootView.findViewById(R.id.listView_0);
	}
	/**
	 * Any code outside 0..2 falls back to the "all" label. For such a code, selectShareTo leaves
	 * every tick unchanged.
	 */
	private String getShareToLabel(int type) {
		String shareLabel;
		switch (type) {
		case 0:
			shareLabel = getResources().getString(
					R.string.edit_share_to_all);
			break;
		case 1:
			shareLabel = getResources().getString(
					R.string.edit_share_to_self);
			break;

		case 2:
			shareLabel = getResources().getString(
					R.string.edit_share_to_custom);
			break;
		default:
			shareLabel = getResources().getString(
					R.string.edit_share_to_all);
			break;
		}
		return shareLabel;
	}
	private void selectShareTo(int type) {
		switch (type) {
		case 0:
			updateSelectedIcon(allLine);
			break;
		case 1:
			updateSelectedIcon(selfLine);
			break;

		case 2:
			updateSelectedIcon(customLine);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initParams(Bundle bundle) {
		if (bundle != null) {
			// Without the key the type defaults to 1 (self). If the bundle itself is null, the
			// type stays 0 and shareLabel stays empty.
			this.shareToType = bundle.getInt("shareToWho", 1);
			this.whiteIds = bundle.getString("whiteIds", "");
			this.shareLabel = getShareToLabel(shareToType);
		}
	}

	@Override
	protected void initViews(View content) {
		findViews(content);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {
			}

			// This button returns the current choice with RESULT_OK. The back arrow finishes
			// without calling setResult.
			@Override
			public void onLeftClick(View v) {
				Intent data = new Intent();
				data.putExtra("share", shareLabel);
				data.putExtra("toseetype", shareToType);
				data.putExtra("whiteids", whiteIds);
				data.putExtra("whiteContacts", whiteContacts);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		allLine.setOnClickListener(this);
		selfLine.setOnClickListener(this);
		customLine.setOnClickListener(this);
		selectShareTo(shareToType);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_group_shareto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list is replaced before the request code is checked, so any OK result that carries
		// data overwrites whiteContacts, whatever its code.
		if(data!=null&&resultCode==RESULT_OK){
			whiteContacts=(ArrayList)data.getSerializableExtra("selected_friend");
			if(requestCode==10086){
				if(whiteContacts!=null&&whiteContacts.size()>0){
					// Joins the ids with commas and no trailing separator. For example, contacts
					// with ids 3 and 7 give "3,7", and the custom row shows "2位".
					StringBuilder sb=new StringBuilder();
					for(int i=0;i<whiteContacts.size();i++){
						if(i==whiteContacts.size()-1){
							sb.append(whiteContacts.get(i).getId());
						}else{
							sb.append(whiteContacts.get(i).getId()+",");
						}
						
					}
					this.customLine.getTvAttr().setText(whiteContacts.size()+"位");
					this.selfLine.getTvAttr().setText("");
					this.whiteIds=sb.toString().trim();
				}
			}
			// This code puts the count on the self row, blanks the custom row and empties
			// whiteIds, but keeps whiteContacts.
			if(requestCode==10010){
				this.selfLine.getTvAttr().setText(whiteContacts.size()+"位");
				this.customLine.getTvAttr().setText("");
				this.whiteIds="";
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Updates label, tick and type code together; nothing is returned to the caller until the
		// left topbar button is pressed.
		switch (v.getId()) {
		case R.id.sl_all:
			shareLabel = getResources().getString(
					R.string.edit_share_to_all);
			updateSelectedIcon(allLine);
			shareToType = 0;
			break;

		case R.id.sl_self:
			shareLabel = getResources().getString(
					R.string.edit_share_to_self);
			updateSelectedIcon(selfLine);
			shareToType = 1;
			break;

		case R.id.sl_custom:
			shareLabel = getResources().getString(
					R.string.edit_share_to_custom);
			updateSelectedIcon(customLine);
			shareToType = 2;
			break;

		default:
			break;
		}
	}

}
