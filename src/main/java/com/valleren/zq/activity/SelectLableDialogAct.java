/*
 * Lets the user type a new label for a category and, once it is valid, stores it in the same
 * select_lable preference format as SelectLableActivity before closing with RESULT_OK.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.util.PreferenceUtil;
import com.valleren.zq.R;

public class SelectLableDialogAct extends AbsBaseFragmentActivity {
	private Button sureButton;
	private EditText input;

	private int categoryId;// 标签分类id
	private String title;// 标签分类名称

	@Override
	protected void initViews(View v) {
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Id and title come from SelectLableActivity's extras and are used only to build the
		// stored value.
		categoryId = getIntent().getIntExtra("id", -1);
		title = getIntent().getStringExtra("title");

		sureButton = (Button) findView(R.id.bt_sure);
		input = (EditText) findView(R.id.et);

		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String lable = input.getText().toString().trim();
				if (TextUtils.isEmpty(lable)) {
					Toast.makeText(activity, "请输入分类名称", Toast.LENGTH_SHORT).show();
				} else {
					int length = lable.length();
					// Length is counted in chars after trimming: "ab" passes, while "a" and
					// "abcdef" are rejected with a toast and the dialog stays open.
					if (length >= 2 && length <= 5) {
						// 缓存选择的标签
						PreferenceUtil.putString(activity, "", "select_lable",
								categoryId + "_" + title + "_" + lable);
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						Toast.makeText(activity, "分类名称请在规定字数内",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the same exit animation as SelectLableActivity.
		overridePendingTransition(0, R.anim.anim_at_act_exit);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_add_lable;
	}

}
