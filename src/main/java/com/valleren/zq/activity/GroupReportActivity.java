/*
 * Lets the user pick one report reason from a list and then moves on to the proof step. Reason
 * labels and their numeric types come from two parallel resource arrays, report_reason and
 * report_reason_type, matched by list position. A tap on a row stores its position in
 * selectedIndex, which the adapter uses to draw the check mark, and its type in selectedType. The
 * top bar's left action passes targetId, extendId, complaintFrom and that type to
 * ActivityNavigator.startReportProof and finishes; the right action only finishes.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;
import java.util.List;

public class GroupReportActivity extends AbsBaseFragmentActivity {
    private ReportReasonAdapter adapter;
    private Topbar topbar;
    private NoScrollListView listView;
    private List<String> reasons = new ArrayList<String>();
    /**
     * A value of -1 means no row is selected, so no check mark is drawn until the first tap. The
     * activity and the adapter share this field.
     */
    private int selectedIndex = -1;
    private int[] reasonTypes;
    /**
     * Starts at 0, which the submit check treats as nothing chosen; a type of 0 or less in the
     * resource array would be rejected the same way.
     */
    private int selectedType;
    private long targetId;
    private long extendId;
    private int complaintFrom;

    private void addReasons(String[] rs) {
        for (int i = 0; i < rs.length; i++) {
            reasons.add(rs[i]);
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        // Extras are read from getIntent rather than the passed bundle, and each defaults to 0
        // when it is absent.
        targetId = getIntent().getLongExtra("targetId", 0);
        extendId = getIntent().getLongExtra("extendId", 0);
        complaintFrom = getIntent().getIntExtra("complaintFrom", 0);
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        topbar.setTitle("");
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightMenu(View v) {
            }

            @Override
            public void onRightClick(View v) {
                // 取消
                GroupReportActivity.this.finish();
            }

            @Override
            public void onLeftClick(View v) {
                // 提交
                if (selectedType > 0) {
                    ActivityNavigator.startReportProof(GroupReportActivity.this, targetId, extendId, complaintFrom, selectedType);
                    // Finishing after the launch keeps this screen off the back stack, so back
                    // from the proof step does not return here.
                    finish();
                } else {
                    showToast("");
                }
            }
        });
        String[] rs = getResources().getStringArray(R.array.report_reason);
        // This array must have at least as many entries as report_reason, because the row position
        // indexes it directly in onItemClick.
        reasonTypes = getResources().getIntArray(R.array.report_reason_type);
        listView = (NoScrollListView) findView(R.id.listview);
        adapter = new ReportReasonAdapter(this);
        // reasons is filled before setItems so the adapter receives the full list.
        addReasons(rs);
        adapter.setItems(reasons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                topbar.setRightTextColor(R.color.topbar_text_color);
                adapter.setSelected(position);
                // A full redraw is needed so the previously selected row hides its check mark and
                // the new one shows it.
                adapter.notifyDataSetChanged();
                // For example, tapping the third row (position 2) takes reasonTypes[2] as the type
                // to submit.
                selectedType = reasonTypes[position];
            }
        });
    }

    class ReportReasonAdapter extends SwipeListAdapter {

        public ReportReasonAdapter(Context context) {
            super(context);
        }

        @Override
        public void setItems(List items) {
            super.setItems(items);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.act_report_item;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindReason(holder, (String) item);
        }

        public void bindReason(ViewHolder holder, String item) {
            TextView tv_content = (TextView) holder.findView(R.id.tv_content);
            ImageView iv_select = (ImageView) holder.findView(R.id.iv_select);
            tv_content.setText(item);
            // The icon is hidden first because ListView reuses row views, and a reused row could
            // still show a check mark from earlier.
            iv_select.setVisibility(View.GONE);
            if (selectedIndex == holder.getPosition()) {
                iv_select.setVisibility(View.VISIBLE);
            }
        }

        public void setSelected(int position) {
            // Only writes the outer field, so the caller must call notifyDataSetChanged for the
            // change to appear.
            selectedIndex = position;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_report_layout;
    }
}
