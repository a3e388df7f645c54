/*
 * Test screen that fills a pull-to-refresh list with 100 blank rows and links a toolbar view to
 * the collapse state of an AppBarLayout. The offset listener keeps the current state in
 * appBarState and changes the toolbar's visibility only when the state changes. Tapping either the
 * text view or the toolbar expands the app bar again.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.view.View;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.BaseListAdapter;
import com.valleren.core.widget.adapter.PersonViewHolder;
import com.valleren.core.widget.view.CompatListView;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;

import java.util.ArrayList;

public class UseForTest extends AbsBaseFragmentActivity {
    private CompatListView listView;
    private PullToRefreshListView refreshListView;
    private View toolbarView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_details_im;
    }

    @Override
    protected void initViews(View v) {
        listView = (CompatListView) v.findViewById(R.id.fragment);
        refreshListView = (PullToRefreshListView) v.findViewById(R.id.pl);

        // These are 100 empty placeholders; bindText does nothing, so each row shows only its item
        // layout.
        ArrayList<String> datas = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            datas.add("");
        }

        BlackBoardAdapter adapter = new BlackBoardAdapter(context);
        adapter.setData(datas);
        refreshListView.setAdapter(adapter);

        toolbarView = findViewById(R.id.toolbar);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        // The local appBarLayout is used inside the listeners, so it must stay effectively final.
        findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarLayout.setExpanded(true);
            }
        });
        findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appBarLayout.setExpanded(true);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 when fully expanded and grows more negative as the bar
                // collapses. With a scroll range of 300, an offset of -300 counts as collapsed and
                // -120 as intermediate.
                if (i == 0) {
                    if (appBarState != CollapsingToolbarLayoutState.EXPANDED) {
                        appBarState = CollapsingToolbarLayoutState.EXPANDED;//修改状态标记为展开
                        toolbarView.setVisibility(View.INVISIBLE);//隐藏CollapsingToolbarLayout中的文字
                    }
                } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != CollapsingToolbarLayoutState.COLLAPSED) {
                        toolbarView.setVisibility(View.VISIBLE);//显示CollapsingToolbarLayout中的文字
                        appBarState = CollapsingToolbarLayoutState.COLLAPSED;//修改状态标记为折叠
                    }
                } else {
                    // Only a move out of the collapsed state hides the toolbar; coming from
                    // expanded, it is already invisible.
                    if (appBarState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        if (appBarState == CollapsingToolbarLayoutState.COLLAPSED) {
                            toolbarView.setVisibility(View.INVISIBLE);//隐藏CollapsingToolbarLayout中的文字
                        }
                        appBarState = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                    }
                }
            }
        });
    }

    /**
     * Starts null, so the first offset callback always counts as a change of state and sets the
     * toolbar's visibility.
     */
    private CollapsingToolbarLayoutState appBarState;

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Row adapter for the test list; every item is expected to be a String.
     */
    private class BlackBoardAdapter extends BaseListAdapter {

        public BlackBoardAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(PersonViewHolder holder, Object cls) {
            String curItem = (String) cls;
            // Binding goes through bindText, whose body is empty, so rows get no content.
            bindText(holder, curItem);
        }

        @Override
        public int getItemLayoutRes() {
            return R.layout.item_comment_im_black_board;
        }

        public void bindText(final PersonViewHolder holder, String bean) {
        }
    }
}
