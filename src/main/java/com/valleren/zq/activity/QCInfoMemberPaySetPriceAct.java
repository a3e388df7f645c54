/*
 * Lets the user enter a monthly price and previews discounted totals for three, six and twelve
 * months. The starting price comes from the launch bundle and is shown rounded in the input. Every
 * edit reparses the input into the shared price field and refreshes the preview. The top bar's
 * left handler returns the current price as a RESULT_OK extra under "price"; the right handler
 * closes without setting a result.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class QCInfoMemberPaySetPriceAct extends AbsBaseFragmentActivity implements View.OnClickListener{
	private Topbar topbar;
	private TextView  monthText;//价格信息
	private TextView threeMonthText;//3个月
	private TextView sixMonthText;//6个月
	private TextView yearText;//一年
	
	private EditText priceEdit;//定价
	private LinearLayout descLayout;//文字描述
	private LinearLayout freeLayout;//免费

	/**
	 * Current monthly price, shared by the input listener, the preview and the returned result; 0
	 * or less hides the preview block.
	 */
	private double price=0;

	
	@Override
	protected int getLayoutId() {
		return R.layout.act_qc_info_member_pay_set_price;
	}

	@Override
	protected void initParams(Bundle params) {
		if(params != null){
			price = params.getDouble("price",0);
		}
	}

	@Override
	protected void initViews(View root) {
		topbar=(Topbar) findView(R.id.topbar);
		freeLayout=(LinearLayout) findView(R.id.ll_free);
		priceEdit=(EditText) findView(R.id.et_price);
		descLayout=(LinearLayout) findView(R.id.ll_desc);
		
		monthText=(TextView) findView(R.id.tv_mounth);
		threeMonthText=(TextView) findView(R.id.tv_three_mounth);
		sixMonthText=(TextView) findView(R.id.tv_six_mounth);
		yearText=(TextView) findView(R.id.tv_year);
		
		initTopbar();
		
		setupPriceInput();
		updatePriceTexts(price);
	}

	private void initTopbar() {
		topbar.setTitle("设置付费金额");
		topbar.setupButtons(0, 0, 0);
		topbar.setTexts("", "", "完成");
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			
			@Override
			public void onRightClick(View v) {
				QCInfoMemberPaySetPriceAct.this.finish();
			}
			
			@Override
			public void onRight2Click(View v) {
				
			}
			
			@Override
			public void onLeftClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("price", price);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void updatePriceTexts(double price) {
		// Three months get 10% off, six months 20% and a year 30%, each rounded; a price of 15
		// shows 15, 41 (from 40.5), 72 and 126.
		if(price > 0){
			monthText.setText(Math.round(price)+"/大米");
			threeMonthText.setText(Math.round(3*price*9/10)+"/大米");
			sixMonthText.setText(Math.round(6*price*8/10)+"/大米");
			yearText.setText(Math.round(12*price*7/10)+"/大米");
			descLayout.setVisibility(View.VISIBLE);
		}else{
			descLayout.setVisibility(View.GONE);
		}
	}
	
	private void setupPriceInput() {
		if(price > 0){
			// The cursor is moved to the end of the prefilled rounded value.
			priceEdit.setText(""+Math.round(price));
			priceEdit.setSelection((""+Math.round(price)).length());
		}else{
			priceEdit.setText("");
		}
		
		priceEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// A leading zero empties the field; that setText re-enters this listener with
				// empty text, so typing "05" leaves the field blank and price at 0.
				if(s.toString().startsWith("0")){
					priceEdit.setText("");
				}
				
				// Reads the field again rather than s, because the zero check above may have just
				// cleared it.
				if(StringUtil.isNotEmpty(priceEdit.getText().toString())){
					price = Double.parseDouble(priceEdit.getText().toString());
				}else{
					price=0;
				}
				
				updatePriceTexts(price);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	

}
