/*
 * Shows one label category's labels as a single-choice popup that fills the window width. Tapping
 * a label stores "categoryId_title_label" under the preference key select_lable and closes with
 * RESULT_OK. The add row opens SelectLableDialogAct to take a typed label, and when that returns
 * RESULT_OK with data this popup also closes with RESULT_OK. The clear icon and the root area
 * close it without setting a result.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.util.PreferenceUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.List;

@TargetApi(16)
public class SelectLableActivity extends AbsBaseFragmentActivity implements
		View.OnClickListener {
	private RelativeLayout rootPop;
	private CustomLabelLayout labelLayout;

	private int categoryId;// 标签分类id
	private String title;// 标签分类名称
	private List<String> labelList; // 标签列表

	private void findViews() {
		labelLayout = (CustomLabelLayout) findViewById(R.id.cus_lable);
		rootPop = (RelativeLayout) findViewById(R.id.root_pop);
	}

	private void initData() {
		// -1 when no id extra is passed; the value is still written into the stored string.
		categoryId = getIntent().getIntExtra("id", -1);
		title = getIntent().getStringExtra("title");
		// The list extra supplies the labels shown; nothing here fetches them.
		labelList = getIntent().getStringArrayListExtra("list");

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);

		findViewById(R.id.iv_clear).setOnClickListener(this);
		findViewById(R.id.ll_add).setOnClickListener(this);
		rootPop.setOnClickListener(this);

		labelLayout.setBodies(labelList);
		labelLayout.setAddFlagNeedShown(false);
		labelLayout.setSelected(true);
		// Only one label can be selected, which suits the click listener picking one label and
		// closing.
		labelLayout.setMaxSelectCount(1);
		labelLayout.setAllowClick(true);
		labelLayout.setAddFlagNeedShown(false);
		labelLayout.setLineVerticalSpacingDp(8);
		labelLayout.setSingleCellHorizontalSpacingDp(26);
		labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(6);
		labelLayout.setCellStyle(R.color.common_light_text_color,
				R.color.common_text_color,
				R.drawable.item_group_type_selector, R.color.common_bg_color);
		labelLayout.setOuterBodyClickListener(new CustomLabelLayout.OnLabelClickListener() {
			@Override
			public void onLabelClick(CustomLabelLayout.Label fancyCell) {
				String labelName = fancyCell.getText().toString();
				if (StringUtil.isNotEmpty(labelName)) {
					// 缓存选择的标签
					PreferenceUtil.putString(activity, "", "select_lable", categoryId
							+ "_" + title + "_" + labelName);
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		});

	}

	@Override
	protected void initViews(View v) {
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		findViews();
		initData();
	}

	@Override
	public void finish() {
		super.finish();
		// Every close, including after a pick, plays the exit animation with no enter animation.
		overridePendingTransition(0, R.anim.anim_at_act_exit);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.popwindow_select_lable;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any child result with RESULT_OK and non-null data closes
		// this popup; the child sends an empty intent, which is non-null.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				setResult(RESULT_OK, new Intent());
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_clear:
			finish();
			break;
		case R.id.root_pop:
			finish();
			break;
		case R.id.ll_add:
			Intent intent = new Intent(activity, SelectLableDialogAct.class);
			intent.putExtra("id", categoryId);
			intent.putExtra("title", title);
			// Request code 101 is not compared in onActivityResult.
			startActivityForResult(intent, 101);
			activity.overridePendingTransition(R.anim.anim_at_act_enter, 0);
			break;
		}
	}

}
