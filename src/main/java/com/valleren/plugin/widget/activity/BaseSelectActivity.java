/*
 * Concrete selection screen that reads its title, list, current value and a return activity name
 * from intent extras. It hands the chosen string back as the return_value result extra. A single
 * tap returns at once, and the topbar's right button returns the current selection the same way.
 */
package com.valleren.plugin.widget.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.AppResources;
import com.valleren.util.StringUtil;

public class BaseSelectActivity extends AbsSelectActivity
{
	protected View rootView;
	protected String title = "选择";
	protected String returnActivityName = "";
	protected String currentValue = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Both fields must be set before super.onCreate, since that call builds the topbar from
		// title and reads autoReturn on each tap.
		autoReturn = true;		
		this.title = getIntent().getStringExtra("title");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadItems(Intent intent)
	{
		super.loadItems(intent);
		this.returnActivityName = intent.getStringExtra("return_activity_name");
		// Read inside loadItems because the base onCreate calls getInitialValue right after it,
		// which returns this value.
		this.currentValue = intent.getStringExtra("current_value");
	}

	@Override
	protected void onValueSelected(Object obj)
	{
		try
		{
			// A null or empty pick, and any exception such as a non-String value, ends with
			// RESULT_CANCELED and no data.
			if (obj == null)
			{
				setResult(RESULT_CANCELED);
				return;
			}
			String premium = (String) obj;
			if (StringUtil.isEmpty(premium))
			{
				setResult(RESULT_CANCELED);
			}
			else
			{
				Intent data = new Intent();
				data.putExtra("return_value", premium);
				setResult(RESULT_OK, data);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	protected String getInitialValue()
	{
		return this.currentValue;
	}

	@Override
	protected void initViews()
	{

		rootView = findViewById(AppResources.PluginId.rootview);
		// The root view gets at least the display height, so its white background covers the
		// screen even when the list is short.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		rootView.setMinimumHeight(screenHeight);
		rootView.setBackgroundColor(getResources().getColor(AppResources.PluginColor.white));
	}

	@Override
	protected void setupTopbar()
	{
		topbar = (Topbar) findViewById(AppResources.PluginId.topbar);
		topbar.setTitleFlagsAndRight(title, true, false, true, false);
		topbar.setTexts(null, null, null);
		topbar.setmListener(new Topbar.OnTopbarClickListener()
		{
			@Override
			public void onRightClick(View view)
			{
				// Reports whatever is currently selected, even if no row was tapped, in which case
				// the intent's current value is sent back.
				onValueSelected(selectedValue);
				finishSelection();
			}

			@Override
			public void onRight2Click(View pView)
			{
			}

			@Override
			public void onLeftClick(View view)
			{
			} 
		});
	}

	@Override
	protected void finishSelection()
	{
		finish();
	}

}
