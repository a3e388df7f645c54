/*
 * Lets the user pick a fee mode for an event, with an optional head-count limit and a per-person
 * amount, and hands the choice back to the caller as an activity result. initParams seeds payType,
 * limit and average from the launching bundle and loads the mode names. initViews binds the views
 * and calls setupViews, which fills them from that state. Choosing a mode in the dialog clears
 * both boxes. The left topbar button checks, parses and returns the three values.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class EventsMoneyActivity extends AbsBaseFragmentActivity implements View.OnClickListener{

	private Topbar topbar;
	private LinearLayout typeLayout;
	/** 展示的是哪种费用模式. */
	private TextView typeText;
	/** 金额设置layout. */
	private LinearLayout moneyLayout;
	/** 人数限制. */
	private EditText peopleNumEdit;
	/** 均摊估计编辑框. */
	private EditText moneyEdit;
	
	/** 费用名称数组. */
	private String[] payTypeNames;

	/** 费用模式. 默认 1，为 2 时需设置金额 */
	private int payType = 1;
	/** 限制多少人拉. */
	private int limit = 0;
	/** 均摊多少. */
	private double average = 0;
	
	/**
	 * Must run after initViews has bound the views and after initParams has set payType, limit and
	 * average, because its last lines copy that state into the views.
	 */
	private void setupViews() {
		typeLayout.setOnClickListener(this);
		
		topbar.setSectionsVisible(true, false, true);
		topbar.setRightText("完成", 4);
		topbar.setmListener(new Topbar.OnTopbarClickListener() {

			@Override
			public void onRightClick(View view) {
				// Closes without calling setResult, so the caller does not get RESULT_OK or any of
				// the values.
				EventsMoneyActivity.this.finish();
			}

			@Override
			public void onRight2Click(View view) {
				
			}

			@Override
			public void onLeftClick(View view) {
				// Only mode 2 blocks returning while the amount box is empty; other modes return
				// even with both boxes blank.
				if(EventsMoneyActivity.this.payType == 2 &&
						StringUtil.isEmpty(EventsMoneyActivity.this.moneyEdit.getText().toString())) {
					showToast("请设置金额");
				} else {
					try{
						// A blank or non-numeric box throws NumberFormatException and the field
						// keeps its earlier value, e.g. a limit of 5 from the bundle stays 5 when
						// the box was cleared.
						limit = Integer.parseInt(peopleNumEdit.getText().toString());
					} catch(Exception e){
						//可能有empty异常，忽略这个异常
					}
					try{
						average = Double.parseDouble(moneyEdit.getText().toString());
					} catch(Exception e){
						//可能有empty异常，忽略这个异常
					}
					// Uses the same three keys that initParams reads from its bundle.
					Intent intent = new Intent();		//返回主界面结果
					intent.putExtra("payType", payType);
					intent.putExtra("limit", limit);
					intent.putExtra("average", average);
					EventsMoneyActivity.this.setResult(Activity.RESULT_OK, intent);
					EventsMoneyActivity.this.finish();
				}
			}
		});
		
		moneyLayout.setVisibility(payType == 2 ? View.VISIBLE : View.GONE);
		// payType is 1-based, so mode 2 shows payTypeNames[1]; a bundle value outside 1 to the
		// array length would throw here.
		typeText.setText(payTypeNames[payType - 1]);
		// Zero or negative values show as empty boxes rather than as 0.
		peopleNumEdit.setText((limit > 0 ? limit + "" : "" ));
		moneyEdit.setText(average > 0 ? average + "" : "");
		peopleNumEdit.setSelection(peopleNumEdit.getText().length());		//光标移到末尾
	}

	private void showTypeSelector() {
		String[] items = getResources().getStringArray(R.array.events_money_select);
		final ListDialog dialog = new ListDialog(context, items);
		dialog.setItemClickListener(new ListDialog.ItemClickListener() {
			
			@Override
			public void onItemClick(BaseAdapter adapter, int pos) {
				// Position p becomes payType p + 1; position 3 only shows a toast and leaves the
				// mode and both boxes as they were.
				switch(pos){
					case 3:
						showToast("暂不提供");
						break;
					// Only this item (payType 2) shows the amount row. Clearing the boxes does not
					// reset the limit and average fields until the next confirm.
					case 1:
						payType = pos + 1;
						moneyEdit.setText("");
						peopleNumEdit.setText("");
						typeText.setText(items[pos]);
						moneyLayout.setVisibility(View.VISIBLE);
						break;
					case 2:
						payType = pos + 1;
						moneyEdit.setText("");
						peopleNumEdit.setText("");
						typeText.setText(items[pos]);
						moneyLayout.setVisibility(View.GONE);
						break;
					case 0:
						payType = pos + 1;
						moneyEdit.setText("");
						peopleNumEdit.setText("");
						typeText.setText(items[pos]);
						moneyLayout.setVisibility(View.GONE);
						break;
				}
			}
		});
		dialog.show();
	}
	
	@Override
	protected void initParams(Bundle bundle) {
		if(bundle != null){
			payType = bundle.getInt("payType", payType);
			limit = bundle.getInt("limit", limit);
			average = bundle.getDouble("average", average);
		}
		// The dialog loads the same array, so dialog position p and payTypeNames[p] name the same
		// mode.
		payTypeNames = getResources().getStringArray(R.array.events_money_select);
	}

	@Override
	protected void initViews(View view) {
		topbar = (Topbar) findView(R.id.topbar);
		typeLayout = (LinearLayout) findView(R.id.typeLl);
		typeText = (TextView) findView(R.id.typeTxt);
		moneyLayout = (LinearLayout) findView(R.id.moneyLl);
		peopleNumEdit = (EditText) findView(R.id.et_peopleNum);
		moneyEdit = (EditText) findView(R.id.et_money);
		
		setupViews();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_events_money;
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.typeLl:
				showTypeSelector();
				break;
		}
	}
}
