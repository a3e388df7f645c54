/*
 * Lets the user pick the upload image quality, 0 for normal and 1 for original, shown as two
 * mutually exclusive check boxes. The starting value comes from the launching intent, and tapping
 * either row returns that value as RESULT_OK under the same extra key, then closes.
 */
package com.valleren.zq.photoswall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

public class PhotosWallSelectQualityForUploadingAct extends Activity {
	private Topbar topbar;
	private int quality = 0;

	/**
	 * Any value other than 0 checks the original box. With returnResult false it only syncs the
	 * boxes, which is how the initial state is drawn without closing the screen.
	 */
	private void updateQualityChecks(int checked, CheckBox normal, CheckBox original, boolean returnResult) {
		if (checked == 0) {
			normal.setChecked(true);
			original.setChecked(false);
		} else {
			normal.setChecked(false);
			original.setChecked(true);
		}
		if (returnResult) {
			Intent data = new Intent();
			data.putExtra("KEY_CURRENT_QUALITY", checked);
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

	/**
	 * Falls back to 0, normal quality, when there is no intent or no extra.
	 */
	private void readIntentQuality() {
		Intent intent = getIntent();
		if (intent != null) {
			quality = intent.getIntExtra("KEY_CURRENT_QUALITY", 0);
		}
	}

	private void initQualityOptions() {
		View normalLayout = findViewById(R.id.select_quality_normal);
		final CheckBox normalCB = (CheckBox) findViewById(R.id.select_quality_normal_cb);
		View originalLayout = findViewById(R.id.select_quality_original);
		final CheckBox originalCB = (CheckBox) findViewById(R.id.select_quality_original_cb);
		updateQualityChecks(quality, normalCB, originalCB, false);

		normalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateQualityChecks(0, normalCB, originalCB, true);
			}
		});
		originalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateQualityChecks(1, normalCB, originalCB, true);
			}
		});

	}

	protected void initTopbar() {
		topbar = (Topbar) findViewById(R.id.topbar);
		topbar.setTitle("图片质量");
		// The back arrow closes without setResult, so the caller gets RESULT_CANCELED.
		topbar.setmListener(new Topbar.OnTopbarClickListener() {
			@Override
			public void onRightClick(View v) {
				finish();
			}

			@Override
			public void onRight2Click(View v) {

			}

			@Override
			public void onLeftClick(View v) {

			}
		});
	}

	/**
	 * readIntentQuality must run before initQualityOptions so the first check state reflects the
	 * caller's value.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_photos_quality_for_uploading);
		initTopbar();
		readIntentQuality();
		initQualityOptions();
	}

}
