/*
 * Shows the frag_empty layout under a top bar titled for settings. Its left-click callback opens
 * the GroupSetting activity, and the other two callbacks do nothing.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valleren.core.widget.view.Topbar;
import com.valleren.zq.R;
import com.valleren.zq.activity.GroupSetting;

public class EmptyFrag extends Fragment {

    private Activity activity;
    private View rootView;
    private Topbar topbar;

    private void initTopbar() {
        topbar = (Topbar) rootView.findViewById(R.id.topbar);
        topbar.setTitleWithAction("设置", 0, null);
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        topbar.setTexts("", "", "");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View view) {
            }

            @Override
            public void onRight2Click(View view) {
            }

            // Only the menu icon acts: it opens GroupSetting.
            @Override
            public void onLeftClick(View view) {
                Intent it = new Intent(activity, GroupSetting.class);
                startActivity(it);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The return value of the base call is ignored; the view inflated below is the one this
        // fragment returns.
        super.onCreateView(inflater, container, savedInstanceState);

        // The activity is captured before initTopbar, because the menu icon's listener builds its
        // Intent from it.
        activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.frag_empty, container, false);

        initTopbar();

        return rootView;
    }

}
