/*
 * Drives the bottom tab bar and the fragment shown above it. Tab clicks, the launch intent,
 * onNewIntent and the EventBus all switch tabs through selectTab, which keeps the fragment array,
 * each tab's selected state and selectedTab in step. A fragment is created the first time its tab
 * is selected and afterwards only hidden and shown, so each tab keeps its state while this screen
 * lives. The chats badge is refreshed at start and on unread-count events. onRelease undoes the
 * bus and receiver registrations made in initViews.
 */
package com.valleren.zq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valleren.core.controller.ImListKeys;
import com.valleren.core.model.CountEvent;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.CusRedPointCleanerView;
import com.valleren.zq.R;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.fragment.GroupFindFrag;
import com.valleren.zq.fragment.GroupListFragment;
import com.valleren.zq.fragment.GroupPersonalFrag;
import com.valleren.zq.fragment.QJConcernHomeFrag;
import com.valleren.zq.fragment.QuanVillageListFragment;
import com.valleren.zq.view.BottomTab;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: five tabs (concern feed, my circles, chats, discover, me) over one fragment
 * container. Tab changes are posted on the EventBus as com.valleren.action.select.tab.updata
 * (extra selectedTabId); a second tap on the concern tab posts
 * com.valleren.action.select.tab.concern.double.updata. An Intent
 * com.valleren.action.select.home.tab (extra tab) selects a tab, the logout broadcast
 * com.valleren.action.finish.main.act closes the screen, and the extras type 102 + version open
 * the upgrade prompt.
 */
public class MainActivity extends AbsBaseFragmentActivity {
    public static final int TAB_CONCERN = 0;
    public static final int TAB_VILLAGES = 1;
    public static final int TAB_CHATS = 2;
    public static final int TAB_FIND = 3;
    public static final int TAB_ME = 4;
    /**
     * Its length sets the size of tabs and fragments, and its order must match the TAB_ constants.
     */
    private static final String[] TAB_TEXTS = {"关注", "圈子", "消息", "发现", "我"};

    private LinearLayout tabBar;
    private FrameLayout content;
    private final BottomTab[] tabs = new BottomTab[TAB_TEXTS.length];
    private final Fragment[] fragments = new Fragment[TAB_TEXTS.length];
    /**
     * -1 means no tab yet, so the first selectTab call never takes the reselect branch.
     */
    private int selectedTab = -1;

    /**
     * Closes this screen when the finish broadcast arrives; registered in initViews and
     * unregistered in onRelease.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews(View root) {
        content = (FrameLayout) findViewById(R.id.main_content);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        for (int i = 0; i < TAB_TEXTS.length; i++) {
            final int index = i;
            tabs[i] = new BottomTab(this);
            tabs[i].setText(TAB_TEXTS[i]);
            tabs[i].setIcon(R.drawable.bottom_tab_icon);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            // Width 0 with weight 1 gives each of the five tabs an equal share of the bar.
            tabBar.addView(tabs[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // The drag layer over the tabs that clears unread red points; the chat list adapters bind
        // their badges to it through ImListKeys.
        ImListKeys.cleanerView = new CusRedPointCleanerView(this);
        ((FrameLayout) findViewById(android.R.id.content)).addView(ImListKeys.cleanerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        eventBus.register(this);
        registerReceiver(finishReceiver, new IntentFilter("com.valleren.action.finish.main.act"));
        // An out-of-range tab extra is ignored by selectTab, which leaves no tab selected and no
        // fragment shown.
        selectTab(getIntent().getIntExtra("tab", TAB_CONCERN));
        refreshBadges();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the new extras.
        setIntent(intent);
        // Without a tab extra the current tab stays.
        if (intent.hasExtra("tab")) {
            selectTab(intent.getIntExtra("tab", TAB_CONCERN));
        }
        handleIntent(intent);
    }

    /** The update notification opens this screen with type 102 and the new version. */
    private void handleIntent(Intent intent) {
        if (intent.getIntExtra("type", 0) == 102 && intent.getSerializableExtra("version") != null) {
            Intent update = new Intent(this, UpdateAct.class);
            update.putExtra("obj", intent.getSerializableExtra("version"));
            startActivity(update);
        }
    }

    public void selectTab(int index) {
        // Out-of-range indices are ignored.
        if (index < 0 || index >= tabs.length) {
            return;
        }
        // Tapping the tab already shown changes nothing; only the concern tab posts its repeat-tap
        // event.
        if (index == selectedTab) {
            if (index == TAB_CONCERN) {
                eventBus.post(new Intent("com.valleren.action.select.tab.concern.double.updata"));
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The previous fragment is hidden, not removed, so its views and state survive.
        if (selectedTab >= 0 && fragments[selectedTab] != null) {
            transaction.hide(fragments[selectedTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            // Tags tab0 to tab4 name each fragment in the fragment manager.
            transaction.add(R.id.main_content, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // Allows the commit even after the activity state was saved, with the trade-off that the
        // change can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
        // Assigned only after the transaction is built, because the hide step above needs the old
        // index.
        selectedTab = index;
        Intent selected = new Intent("com.valleren.action.select.tab.updata");
        selected.putExtra("selectedTabId", index);
        // Posted on every real change, including the first selection at start.
        eventBus.post(selected);
    }

    public int getSelectedTab() {
        return selectedTab;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_VILLAGES:
                return new QuanVillageListFragment();
            case TAB_CHATS:
                return new GroupListFragment();
            case TAB_FIND:
                return new GroupFindFrag();
            case TAB_ME:
                return new GroupPersonalFrag();
            default:
                // Reached for TAB_CONCERN and for any index not matched above.
                return new QJConcernHomeFrag();
        }
    }

    /** While the chat list is filtered by its search box, the tab bar gives way to the results. */
    public void setSearchActive(boolean active) {
        tabBar.setVisibility(active ? View.GONE : View.VISIBLE);
    }

    private void refreshBadges() {
        // Only the chats tab carries a badge, showing the total unread message count.
        tabs[TAB_CHATS].setBadge(GroupApplication.getInstance().getUnreadManager().getMsgTotalCount(this), 0);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Intent eventInfo) {
        // Every Intent posted on the bus reaches this method, including the ones selectTab posts
        // itself, so only this action is handled.
        if ("com.valleren.action.select.home.tab".equals(eventInfo.getAction())) {
            selectTab(eventInfo.getIntExtra("tab", TAB_CONCERN));
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TypedValue2 eventInfo) {
        int type = eventInfo.getType();
        // Only these three event types refresh the badge; any other type is ignored.
        if (type == 2000003 || type == 2000004 || type == 2000005) {
            refreshBadges();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CountEvent event) {
        // Any count event triggers a refresh, whatever it holds.
        refreshBadges();
    }

    @Override
    public void onRelease() {
        // Undoes both registrations from initViews before the base class releases.
        eventBus.unregister(this);
        unregisterReceiver(finishReceiver);
        super.onRelease();
    }
}
