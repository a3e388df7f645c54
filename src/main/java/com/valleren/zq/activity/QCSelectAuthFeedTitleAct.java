/*
 * Lets the user pick one of four fixed audit options and returns the picked index to the caller.
 * The current choice arrives as the "selectType" int extra and is handed to
 * SingleSelectTitleAdapter as its selected position. A tap puts the tapped index back under the
 * same key with RESULT_OK and closes the screen.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.SingleSelectTitleAdapter;

import java.util.ArrayList;

/**
 *  信息审核
 *
 */
public class QCSelectAuthFeedTitleAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView listView;

    private SingleSelectTitleAdapter adapter;
    private ArrayList<String> titles = new ArrayList<String>();
    /**
     * The array order defines the index returned, so reordering changes what callers receive for a
     * stored value.
     */
    private String[] titleOptions = new String[]{"不审核","圈粉","村民和圈粉","村民、圈粉和圈董"};
    /**
     * Stays -1 when no extras arrive, which is a position outside the list's indexes.
     */
    private int selectedType = -1;

    private void showTitles() {
        if (adapter == null) {
            adapter = new SingleSelectTitleAdapter(activity);
            adapter.setItems(titles);
            adapter.setSelectedPosition(selectedType);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(titles);
            adapter.setSelectedPosition(selectedType);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Copies titleOptions into titles, clearing first so repeated calls do not duplicate rows.
     */
    private void loadTitles() {
        titles.clear();
        for (int i = 0; i < titleOptions.length; i++) {
            titles.add(titleOptions[i]);
        }
        showTitles();
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            selectedType = params.getInt("selectType");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);

        topbar.setTitle("信息审核");
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {

            }
        });

        listView.setOnItemClickListener(this);
        loadTitles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_select_auth_feed_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Removes the header rows so that pos matches the option index. For example, with one
            // header row, tapping the second option gives position 2 and pos 1, which is returned
            // as "selectType" 1.
            int pos = position - listView.getRefreshableView().getHeaderViewsCount();
            if (pos >= 0 && pos <= titles.size()) {
            	Intent data = new Intent();
    			data.putExtra("selectType", pos);
    			setResult(Activity.RESULT_OK, data);
    			finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
