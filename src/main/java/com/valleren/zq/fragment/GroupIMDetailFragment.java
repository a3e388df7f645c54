/*
 * Hosts views supplied from outside inside this fragment's root view and manages the soft keyboard
 * for an IM screen. setViews and setGroupView may be called before or after the root exists.
 * Before, the list is only kept in the views field and attached in onCreateView; after, it is
 * swapped in at once. onActive uses resize mode for the soft input, while recordActiveTime
 * switches to pan mode and hides the keyboard of the bar given to setBottomBar.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.widget.view.BottomIMBar;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;

import java.util.ArrayList;

public class GroupIMDetailFragment extends AbsBaseFragment {


    private BottomIMBar bottomBar;
    private ArrayList<View> views = new ArrayList<View>();
    private ArrayList<Object> pendingItems = new ArrayList<Object>();

    /**
     * Views with another parent are moved into the root at offset plus their list index,
     * parentless views are added there, and views already in the root are left where they are.
     */
    private void attachViews(ArrayList<View> views, int offset) {
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v.getParent() != null && v.getParent() != mRootView) {
                ((ViewGroup) v.getParent()).removeView(v);
                ((ViewGroup) mRootView).addView(v, offset + i);
            } else if (v.getParent() == null) {
                ((ViewGroup) mRootView).addView(v, offset + i);
            }
        }
    }

    /**
     * Called with the previously stored list, before the new list is attached.
     */
    private void detachViews(ArrayList<View> views) {
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            ((ViewGroup) mRootView).removeView(v);
        }
    }

    @Override
    protected void initView(android.view.View rootView) {

    }

    @Override
    protected void initData(Bundle args) {

    }

    /**
     * 设置底部输入栏
     * 
     * @param bar
     */
    public void setBottomBar(BottomIMBar bar) {
        this.bottomBar = bar;
    }

    public void setViews(ArrayList<View> views) {

        // If the root view exists, the old views are swapped for the new ones in place. Otherwise
        // the list is only stored and gets attached in onCreateView.
        if (mRootView != null) {
            detachViews(this.views);
            attachViews(views, 0);
        }

        // The contents are copied into the field's own list, so later changes to the caller's list
        // do not reach it.
        this.views.clear();
        this.views.addAll(views);

    }

    /**
     * 通知隐藏底部栏
     */
    @Override
    public void onProgressChanged(int newProgress, int maxProgress) {
        // Each progress update posts the hide-bottom-bar intent on the event bus.
        mEventBus.post(new Intent("com.valleren.help.action.hide.bottom.bar"));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_im_root;
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onActive() {

        if (mActivity != null 
                && mActivity.getWindow() != null) {
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void recordActiveTime() {
        // Switches to pan mode on deactivation; bottomBar must have been set through setBottomBar
        // before this runs.
        if (mActivity != null 
                && mActivity.getWindow() != null) {
            mActivity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // 隐藏软键盘
        AndroidSysUtil.hideKeyboard(mActivity, bottomBar.getIM_Text_Edit());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // super builds mRootView first; views stored before the view existed are attached here
        // from index 0.
        attachViews(views, 0);
        return mRootView;
    }

    @Override
    public void onEventMainThread(Intent i) {
        // Only the keyword animation action gets past this check, and nothing more is done for it.
        if (i == null || !"com.valleren.lx.help.group.ACTION_RECEIVE_KEY_WORD_ANIMATION".equals(i.getAction())) {
            return;
        }

    }

    public void setGroupView(ViewGroup viewForHabanero) {

        // The view is taken from its current parent first, so it can be added to this fragment's
        // root.
        if (viewForHabanero.getParent() != null) {
            ((ViewGroup) viewForHabanero.getParent()).removeView(viewForHabanero);
        }

        ArrayList<View> views = new ArrayList<View>();
        views.add(viewForHabanero);

        setViews(views);

    }
}
