/*
 * Shows GroupFindNewFrag as a screen of its own. When the base activity calls initViews, a new
 * fragment gets an isShowBack argument set to true and is placed into fragment_container.
 * getLayoutId supplies the layout, and initParams reads nothing from its bundle.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.zq.R;
import com.valleren.zq.fragment.GroupFindNewFrag;

/**
 * Description：  发现 同好
 */
public class GroupFindFellowshipAct extends AbsBaseFragmentActivity {

    private FragmentManager fragmentManager;

    @Override
    protected void initParams(Bundle parms) {

    }

    @Override
    protected void initViews(View view) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        GroupFindNewFrag groupFindNewFrag = new GroupFindNewFrag();
        Bundle bundle =  new Bundle();
        bundle.putBoolean("isShowBack", true);
        groupFindNewFrag.setArguments(bundle);
        // replace removes any fragment already in the container, so running this again still
        // leaves a single fragment there.
        transaction.replace(R.id.fragment_container, groupFindNewFrag);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_find_fellowship;
    }
}
