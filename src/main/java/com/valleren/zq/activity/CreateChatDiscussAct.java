/*
 * Builds the screen in code. The title bar's done action reads the trimmed text, refuses blank
 * input with a toast, and otherwise returns the text with RESULT_OK. Leaving any other way sets no
 * result in this class.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;

/**
 * Asks for the name of a new discussion in a group chat, prefilled from KEY_NAME, and returns it
 * under RETURN_KEY.
 */
public class CreateChatDiscussAct extends AbsBaseFragmentActivity {

    private String name;
    private EditText nameEdit;

    @Override
    protected void initParams(Bundle bundle) {
        name = getIntent().getStringExtra("KEY_NAME");
    }

    @Override
    protected int getLayoutId() {
        // Returns 0 because the views are created in onAfterCreate and set with setContentView.
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.add(this, layout, "创建讨论", "完成", new Runnable() {
            @Override
            public void run() {
                String text = nameEdit.getText().toString().trim();
                // Whitespace-only input trims to empty, so it is refused like empty input and the
                // screen stays open.
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入讨论主题");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("RETURN_KEY", text);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // A 15 dp margin converted with the display density: 45 px at density 3.0.
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        nameEdit = new EditText(this);
        nameEdit.setHint("讨论主题");
        // Prefills only a non-empty name and puts the cursor at its end, so typing appends to it.
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, pad, pad, pad);
        layout.addView(nameEdit, lp);
        setContentView(layout);
    }
}
