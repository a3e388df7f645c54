/*
 * Lets the user toggle two fixed management roles, "村长" with id 1 and "管理员" with id 2, and sends
 * the chosen ids back as a comma-joined string. The incoming "selectStr" extra decides which rows
 * start selected. loadPermissionTitles builds the rows, and updateAdapter redraws them after each
 * tap. The left topbar button returns the joined ids with RESULT_OK; the right one closes without
 * setting a result.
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
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.QCPermissionTitleAdapter;
import com.valleren.zq.model.QCPermissionTitle;

import java.util.ArrayList;

/**
 *  管理权限
 *
 */
public class QCSelectPermissionTitleAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener {

    private Topbar topbar;
    private PullToRefreshListView listView;

    private QCPermissionTitleAdapter adapter;
    private ArrayList<QCPermissionTitle> permissionTitles = new ArrayList<QCPermissionTitle>();

    /**
     * The incoming selection, such as "1,2". It is only checked for containing the characters "1"
     * and "2".
     */
    private String selectedStr = "";
    
    /**
     * Joins the ids of the selected rows in list order. With both rows selected the loop builds
     * "1,2,", and trimming leaves "1,2". With only the second row selected it gives "2".
     */
    private String joinSelectedIds() {
    	String selectStr = "";
        for (int i = 0; i < permissionTitles.size(); i++) {
        	if(permissionTitles.get(i).isSelect()) {
        		selectStr += permissionTitles.get(i).getId()+",";
        	}
        }
        return StringUtil.removeTrailingComma(StringUtil.removeLeadingComma(selectStr));
    }

    private void updateAdapter() {
        if (adapter == null) {
            adapter = new QCPermissionTitleAdapter(activity);
            adapter.setItems(permissionTitles);
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setItems(permissionTitles);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds both rows from selectedStr, so calling it again discards any taps made since. The
     * row order here is also the order of ids in the returned string.
     */
    private void loadPermissionTitles() {
    	permissionTitles.clear();
    	QCPermissionTitle cunzhang = new QCPermissionTitle("村长", 1);
    	cunzhang.setSelect(selectedStr.contains("1")?true:false);
    	QCPermissionTitle manager = new QCPermissionTitle("管理员", 2);
    	manager.setSelect(selectedStr.contains("2")?true:false);
    	permissionTitles.add(cunzhang);
    	permissionTitles.add(manager);
        updateAdapter();
    }

    @Override
    protected void initParams(Bundle params) {
        if (params != null) {
            selectedStr = params.getString("selectStr");
        }
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.list);

        topbar.setTitle("管理权限");
        topbar.setTexts("", "", "保存");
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
				// The result carries joinSelectedIds() under "selectStr", the same key this screen
				// reads on start.
				Intent data = new Intent();
    			data.putExtra("selectStr", joinSelectedIds());
    			setResult(Activity.RESULT_OK, data);
    			finish();
			}
        });

        listView.setOnItemClickListener(this);
        loadPermissionTitles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_qc_select_permission_list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            int pos = position - listView.getRefreshableView().getHeaderViewsCount();
            if (pos >= 0 && pos <= permissionTitles.size()) {
            	// Once the id-1 row is selected, tapping it changes nothing, so here it can be
            	// switched on but not off. Any other tap flips the row's flag.
            	if(permissionTitles.get(pos).getId() == 1 && permissionTitles.get(pos).isSelect() == true) {
            		return;
            	}
            	permissionTitles.get(pos).setSelect(!permissionTitles.get(pos).isSelect());
            	updateAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
