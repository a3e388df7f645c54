/*
 * Shows the child entries of the Interest passed in the "work" extra as a grid. Tapping an entry
 * highlights it, returns it to the caller under the same "work" key with RESULT_OK, and closes the
 * activity.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.model.Interest;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;

/**
 * @Description其他行业
 */

public class MoreWorkAct extends AbsBaseFragmentActivity {

    private Topbar topbar;

    private NoScrollGridView gridView;

    /**
     * Read from the intent in initViews, which calls getChildrenList on it directly. The caller
     * must therefore pass a non-null Interest.
     */
    private Interest selectedInterest;

    @Override
    protected void initViews(View parentView) {
        findViews();

        initViews();
    }

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        gridView = (NoScrollGridView) findView(R.id.gv_gv);
    }

    private void initViews() {
        selectedInterest = (Interest) getIntent().getSerializableExtra("work");

        topbar.setTitle("选择行业/职业");
        topbar.setSectionsVisible(true, false, false);

        WorkAdapter adapter = new WorkAdapter(context);
        // The grid lists the selected interest's children, not the interest itself.
        adapter.setItems(selectedInterest.getChildrenList());
        gridView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_more_work;
    }

    public class WorkAdapter extends SwipeListAdapter {

        public WorkAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_select_work_gv;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            // The adapter is raw, so each item is cast to Interest.
            bindItem(holder, (Interest) item);
        }

        public void bindItem(ViewHolder holder, final Interest interest) {
            final TextView textView = (TextView) holder.findView(R.id.tv_name);
            textView.setText(interest.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The highlight shows only briefly, since finish follows in the same click.
                    textView.setBackgroundResource(R.drawable.interest_label_select);
                    textView.setTextColor(Color.parseColor("#09c6d2"));
                    Intent intent = new Intent();
                    intent.putExtra("work", interest);
                    // The chosen child goes back under "work", the same key the input arrived on.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }

    }
}
