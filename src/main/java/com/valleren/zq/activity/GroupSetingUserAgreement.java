/*
 * Shows the terms-of-service text bundled with the app. initViews titles the top bar with the app
 * name in quotation marks and loads an asset text file into the content view. Reading goes from
 * readAssetText to readStream, and an I/O failure gives an empty or partial string instead of an
 * exception.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 用户协议
 *
 */
public class GroupSetingUserAgreement extends AbsBaseFragmentActivity {

	private TextView contentText;
	
	@Override
	protected int getLayoutId() {
		return R.layout.act_set_user_agreement;
	}

	@Override
	protected void initViews(View view) {
		Topbar topbar = (Topbar) view.findViewById(R.id.topbar);
		topbar.setTitleFlags("\""+activity.getResources().getString(R.string.app_name)+"\"用户协议", true, false, false);
		topbar.setTexts("", "", "");
		
		contentText = (TextView) view.findViewById(R.id.text_content);
		String str = readAssetText(activity, "terms_of_service.txt");
		contentText.setText(str);
		
		afterInitViews();
	}

	private void afterInitViews() {
	}


	
	/**
	 * Returns "" when the asset cannot be opened, so the screen shows an empty body instead of
	 * failing.
	 */
	private String readAssetText(Context ctx, String fileName) {
		String result = "";
		AssetManager assetManager = ctx.getAssets();

		try {
			InputStream inputStream = assetManager.open(fileName);
			result = readStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	private String readStream(InputStream is) {
		BufferedReader reader = null;
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			// readLine drops line terminators and none are appended, so lines run together:
			// "ab\ncd" is shown as "abcd".
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
		} finally {
			// Closing the BufferedReader also closes the InputStreamReader and the asset stream it
			// wraps.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();
	}

}
