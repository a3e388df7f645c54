/*
 * Hosts a row of tabs, a ViewPager of fragments, an optional page-name label and an optional page
 * indicator, and keeps all of them pointing at the same page. Callers set titles first, then hand
 * over the fragment list, which builds the adapter and registers this view as the pager's
 * page-change listener. From then on, a page change deactivates the old fragment and activates the
 * new one: delay-load fragments get the stored pass-through arguments, others get onActive. Each
 * change in scroll state is reported to the current fragment, and a tab tap scrolls the pager,
 * which selects the page the same way.
 */
package com.valleren.core.widget.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;
import com.valleren.core.controller.AnimatorTracker;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.view.ultraviewpager.transformer.CubePageTransformer;
import com.valleren.util.OSUtils;

import java.util.ArrayList;

public class CusTopSelectionPager extends RelativeLayout implements ViewPager.OnPageChangeListener
{
    private TextView pagerNameView;
    private CusLinearSelector linearSelector;
    private NoScrollByTouchViewPager viewPager;
    private FragmentsAdapter adapter;

    private AutoHiddenIndicator indicator;

    private ArrayList<AbsBaseFragment> fragments = new ArrayList<>();
    /**
     * Index of the fragment treated as active. Set by selectPage and onPageSelected, and read by
     * the scroll-state, activity-result and readiness calls, so it must stay within the fragment
     * list.
     */
    private int currentIndex = 0;
    /**
     * Starts at idle, so the first reported state change is compared against idle.
     */
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private String[] titles;
    private AnimatorTracker animationController = new AnimatorTracker();
    /**
     * Handed unchanged to every delay-load fragment's startLoad on selection; stays null until
     * setPassThroughArr is called.
     */
    private Object[] passThroughArgs;
    private boolean nameViewVisible = false;
    private boolean indicatorEnabled = false;
    private Context context;
    /**
     * Only read inside setTitles, so setFillStrategy must be called before setTitles to have any
     * effect.
     */
    private FillStrategy fillStrategy = FillStrategy.MONO_SPACE;
    
    public enum FillStrategy
    {
        MONO_SPACE,
        WRAP_CONTENT
    }
    private ArrayList<Integer> fakeIndexes = new ArrayList<>();

    public CusTopSelectionPager(Context context)
    {
        super(context);
        initView(context);
    }

    public CusTopSelectionPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CusTopSelectionPager(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(AppResources.Layout.layout_cus_top_selection_pager, this);
        linearSelector = (CusLinearSelector) findViewById(AppResources.Id.linear_selector);
        pagerNameView = (TextView) findViewById(AppResources.Id.pager_name_view);
        viewPager = (NoScrollByTouchViewPager) findViewById(AppResources.Id.fragment_pager);
        indicator = (AutoHiddenIndicator) findViewById(AppResources.Id.auto_hidden_indicator);
    }

    /**
     * Fades the view in over 500 ms, holds it for 2000 ms, then fades it out over 500 ms, about
     * 3000 ms in all. Calling it again clears the view's current animation first.
     */
    private void animateView(View view)
    {
        view.clearAnimation();

        final int ANI_DURATION = 500;
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        fadeIn.setDuration(ANI_DURATION);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        fadeOut.setDuration(ANI_DURATION);
        final int ANI_BLANK_TIME = 2000;
        fadeOut.setStartDelay(ANI_BLANK_TIME);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(fadeIn, fadeOut);
        animatorSet.start();
        // Made visible after the set starts, so the view shows while its alpha climbs from 0.
        view.setVisibility(View.VISIBLE);
        animationController.animate(animatorSet, view);
    }

    private boolean shouldIntercept(int realIndex)
    {
        return false;
    }

    /**
     * Activates a page without deactivating the previous one, so it suits the first page, where no
     * fragment was active before. Unlike onPageSelected, it moves the indicator even when the
     * indicator is disabled.
     */
    private void selectPage(int index)
    {
        if (fragments.size() <= index)
        {
            LogToast.logError("CusTopSelectionPager", "onPageSelected position " + index + " out of range.");
        }
        else
        {
            currentIndex = index;
            AbsBaseFragment fragment = fragments.get(index);
            if (fragment instanceof AbsDelayLoadFragment)
            {
                ((AbsDelayLoadFragment) fragment).startLoad(passThroughArgs);
            }
            else
            {
                fragment.onActive();
            }
            linearSelector.setSelectedTab(currentIndex);
            if (nameViewVisible)
            {
                pagerNameView.setText(titles[index]);
                animateView(pagerNameView);
            }
            indicator.selectNode(index);
        }
    }
    
    /**
     * Filters out repeats, so a drag that settles and stops reaches the fragment as (1,2) then
     * (2,0), using ViewPager's DRAGGING=1, SETTLING=2 and IDLE=0. It needs a non-empty fragment
     * list, which holds because the listener is only registered after a non-empty setFragments.
     */
    private void notifyScrollState(int newState)
    {
        if (scrollState != newState)
        {
            int oldScrollState = scrollState;
            scrollState = newState;
            fragments.get(currentIndex).onProgressChanged(oldScrollState, scrollState);
        }
    }

    public void scrollSelector(int currentIndex, int nextIndex)
    {
        linearSelector.setTabRedPointNumber(currentIndex, nextIndex);
    }

    /**
     * Any exception, such as an empty fragment list, is caught and printed, and the result is
     * dropped.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Fragment fragment = fragments.get(currentIndex);
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty list returns early and leaves the previous fragments, adapter and selection
     * as they were.
     */
    public void setFragments(FragmentActivity activity, ArrayList<AbsBaseFragment> fragments)
    {
        if (fragments == null || fragments.isEmpty())
        {
            return;
        }
        // The list is copied into the view's own list, and the adapter is given that same list, so
        // later clear/addAll calls change what the adapter sees.
        this.fragments.clear();
        this.fragments.addAll(fragments);

        adapter = new FragmentsAdapter(activity.getSupportFragmentManager(), this.fragments);
        viewPager.setAdapter(adapter);
        // Removing before adding keeps repeated setFragments calls from registering this listener
        // more than once.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        // The current item is read before it is reset to 0, because setCurrentItem(0) fires
        // onPageSelected only when the page actually changes.
        int i = viewPager.getCurrentItem();
        viewPager.setCurrentItem(0, false);
        // 如果默认位置是第一个，那么无法触发onPageSelected熟悉
        if (i == 0)
        {
            selectPage(0);
        }
        viewPager.setOffscreenPageLimit(10);  //放大缓存的Fragment个数
        // Every ROM type except EMUI gets the cube page transformer; on EMUI the pager keeps its
        // default transition.
        if(OSUtils.getRomType() != OSUtils.ROM_TYPE.EMUI){
            viewPager.setPageTransformer(true, new CubePageTransformer());
        }
        // A tab tap only smooth-scrolls the pager; the fragment switch then happens in
        // onPageSelected.
        linearSelector.setOnChangeTabListener(new CusLinearSelector.OnChangeTabListener()
        {
            @Override
            public void onTabChanged(int oldTabIndex, int newTabIndex)
            {
                viewPager.setCurrentItem(newTabIndex, true);
            }
        });
    }

    /**
     * Reads titles.length, so setTitles must come first, and the node count follows the titles
     * rather than the fragments.
     */
    public void setIndicatorEnabled(boolean enabled)
    {
        this.indicatorEnabled = enabled;
        if (enabled)
        {
            indicator.setNodeCount(titles.length);
        }
    }

    /**
     * Applies the fill strategy to the selector before passing it the titles, so the selector lays
     * out its tabs under the chosen strategy.
     */
    public void setTitles(String... titles)
    {
        this.titles = titles;
        if (fillStrategy == FillStrategy.MONO_SPACE)
        {
            linearSelector.setStrategyWrapContent(false);
        }
        else if (fillStrategy == FillStrategy.WRAP_CONTENT)
        {
            linearSelector.setStrategyWrapContent(true);
        }
        linearSelector.setTitles(this.titles);
    }

    public boolean isCurrentFragmentReady()
    {
        boolean resultStatus = false;
        // Both an empty list and a null entry at the current index count as not ready.
        if (fragments.isEmpty() || fragments.get(currentIndex) == null)
        {
            resultStatus = false;
        }
        else
        {
            resultStatus = fragments.get(currentIndex).isReady();
        }
        return resultStatus;
    }

    public void setSelectorVisible(boolean visible)
    {
        linearSelector.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNameViewVisible(boolean visible)
    {
        this.nameViewVisible = visible;
        pagerNameView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public int getCurrentFragmentIndex()
    {
        return currentIndex;
    }

    public int getTitleBarHeight()
    {
        return linearSelector.getHeight();
    }

    @Override
    public void onPageScrolled(int index, float offset, int indexMaxPixel)
    {

    }

    /**
     * The state is forwarded before the early return, so the fragment also hears the return to
     * idle. The indicator is shown only while dragging or settling, and only when enabled.
     */
    @Override
    public void onPageScrollStateChanged(int state)
    {
        notifyScrollState(state);
        if (!indicatorEnabled || state == ViewPager.SCROLL_STATE_IDLE)
        {
            return;
        }
        indicator.show();
    }

    @Override
    public void onPageSelected(int index)
    {
        if (fragments.size() <= index)
        {
            LogToast.logError("CusTopSelectionPager", "onPageSelected position " + index + " out of range.");
        }
        else
        {
            if (shouldIntercept(index))
            {
                return;
            }
            // This check skips deactivation when currentIndex no longer fits the fragment list.
            if (fragments.size() > currentIndex)
            {
                AbsBaseFragment fragment = fragments.get(currentIndex);
                if (fragment instanceof AbsDelayLoadFragment)
                {
                    ((AbsDelayLoadFragment) fragment).onFragmentHidden();
                }
                else
                {
                    fragment.recordActiveTime();
                }
            }
            // currentIndex is updated only after the old fragment has been deactivated, because
            // that step reads the old index.
            currentIndex = index;
            AbsBaseFragment fragment = fragments.get(currentIndex);
            if (fragment instanceof AbsDelayLoadFragment)
            {
                ((AbsDelayLoadFragment) fragment).startLoad(passThroughArgs);
            }
            else
            {
                fragment.onActive();
            }
            linearSelector.setSelectedTab(currentIndex);

            // With the name view visible, titles are read without a bound check, so titles must
            // have at least as many entries as there are fragments.
            if (nameViewVisible)
            {
                pagerNameView.setText(titles[index]);
                animateView(pagerNameView);
            }

            // Unlike selectPage, this call only moves the indicator when the indicator is enabled.
            if (indicatorEnabled)
            {
                indicator.selectNode(index);
            }
        }
    }

    // 记录假页面的索引
    public void setFakeIndexFunction(int... fakeIndexes)
    {
        this.fakeIndexes.clear();
        for (int i = 0; i < fakeIndexes.length; i++)
        {
            this.fakeIndexes.add(fakeIndexes[i]);
        }
    }

    public void setFillStrategy(FillStrategy fillStrategy)
    {
        this.fillStrategy = fillStrategy;
    }

    public void setItemsCountOneScreenInMonoSpaceMode(int count)
    {
        this.linearSelector.setItemsCountOneScreenInMonoSpaceMode(count);
    }

    public void setLinearSelectorStyle(int color)
    {
        linearSelector.setStyle(color);
    }

    /**
     * Only stored here; it takes effect on the next page activation.
     */
    public void setPassThroughArr(Object... objects)
    {
        passThroughArgs = objects;
    }

    public void setTopMarginBetweenSelectorAndPager(int margin)
    {
        // The cast needs margin-capable layout params, and requestLayout makes the new top margin
        // take effect.
        MarginLayoutParams p = (MarginLayoutParams) viewPager.getLayoutParams();
        p.topMargin = margin;
        viewPager.requestLayout();
    }

    /**
     * Serves the shared fragment list to the pager. FragmentStatePagerAdapter saves and removes
     * fragment state for pages outside the offscreen limit.
     */
    private class FragmentsAdapter extends FragmentStatePagerAdapter
    {

        private ArrayList<AbsBaseFragment> fragments;

        public FragmentsAdapter(FragmentManager fm, ArrayList<AbsBaseFragment> fragments)
        {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            // With a null list, getCount returns 0, so getItem is not reached in that case.
            return fragments == null ? null : fragments.get(position);
        }

        @Override
        public int getCount()
        {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            return PagerAdapter.POSITION_NONE;
        }
    }
}
