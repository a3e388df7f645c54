/*
 * Shows an update prompt for the LXVersion passed as the "obj" extra, filling in its update log
 * and latest version name. Ignore just closes the screen. Update broadcasts a clear action, then
 * an upgrade action carrying the version and this package's name, and closes.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.plugin.model.LXVersion;
import com.valleren.util.BitmapUtils;
import com.valleren.zq.R;

public class UpdateAct extends Activity {
	private Context context;
	private LXVersion version;

	private void bindViews() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView versionTxt = (TextView) findViewById(R.id.update_version);
		TextView contentTxt = (TextView) findViewById(R.id.content);
		Button cancel = (Button) findViewById(R.id.button2);
		Button upgrade = (Button) findViewById(R.id.button1);
		title.setText(R.string.new_version);
		// Literal backslash-n sequences in the log become real line breaks, and the scrolling
		// movement method lets a long log scroll inside the view. A null version leaves both texts
		// empty.
		contentTxt.setText(version == null ? "" : version.getUpdateLog().replace("\\n", "\n"));
		contentTxt.setMovementMethod(new ScrollingMovementMethod());
		upgrade.setText(getString(R.string.update_now));
		cancel.setText(getString(R.string.ignore));
		versionTxt.setText("最新版本:" + (version == null ? "" : version.getLatestVersionName()));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendUpgradeBroadcast();
			}
		});
	}

	private void sendUpgradeBroadcast() {
		// The clear action is broadcast before the upgrade action, and the screen closes after
		// both are sent.
		Intent cancelIntent = new Intent("com.valleren.action.clear.update.client.office");
		sendBroadcast(cancelIntent);

		Intent intent = new Intent("com.valleren.action.upgrade.client");
		intent.putExtra("LXVersion", version);
		intent.putExtra(BitmapUtils.EXTRA_PACKAGE_NAME, getPackageName());
		sendBroadcast(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		context = this;
		// The window feature and fullscreen flags are set before setContentView, as
		// requestWindowFeature must come before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login_dialog_update_2);
		super.onCreate(savedInstanceState);

		// Read before bindViews, which fills the texts from it.
		version = (LXVersion) getIntent().getSerializableExtra("obj");
		bindViews();
	}
}
