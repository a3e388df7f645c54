/*
 * Builds a horizontally scrollable row of tabs, one TabItem view per title, and tracks which tab
 * is selected. setTitles stores the titles and rebuilds the row at once; the first onLayout sets a
 * minimum tab width from this view's width divided by itemsCountOneScreen and rebuilds again. The
 * mono-space strategy needs that second pass because it builds nothing while itemWidth is 0. The
 * style field decides which TabItem subclass createTabItem makes, and each item's click calls
 * selectTab, which notifies the listener and updates the selection state on every item. style,
 * strategy and selectFirstByDefault affect only tabs built later, so set them before setTitles or
 * before the first layout.
 */
package com.valleren.core.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.AppResources;

import java.util.ArrayList;

public class CusLinearSelector extends RelativeLayout {

    /**
     * Icons come in unselected/selected pairs indexed by tab position: entry position*2 is
     * unselected and position*2+1 is selected, so position 3 uses entries 6 and 7; five pairs
     * cover positions 0 to 4.
     */
    private static final int[] iconResIds = new int[]{
            /* 主页 */
            AppResources.CalendarResources.group_top_page_icon_initial_unselected,
            AppResources.CalendarResources.group_top_page_icon_initial_selected,
            /* 讨论区*/
            AppResources.CalendarResources.group_top_page_icon_discuss_unselected,
            AppResources.CalendarResources.group_top_page_icon_discuss_selected,
            /* 下载 */
            AppResources.CalendarResources.group_top_page_icon_down_unselected,
            AppResources.CalendarResources.group_top_page_icon_down_selected,
            /* 相册 */
            AppResources.CalendarResources.group_top_page_icon_album_unselected,
            AppResources.CalendarResources.group_top_page_icon_album_selected,
            /* 成员 */
            AppResources.CalendarResources.group_top_page_icon_friend_unselected,
            AppResources.CalendarResources.group_top_page_icon_friend_selected,
    };

    protected Context context;

    public interface OnChangeTabListener {
        void onTabChanged(int oldIdx, int newIdx);
    }

    protected String[] titles;
    protected ArrayList<TabItem> tabItems = new ArrayList<>();
    /**
     * Minimum tab width for mono-space mode, written once in onLayout; while it is 0,
     * buildMonoSpaceTabs returns without building anything.
     */
    private int itemWidth = 0;
    /**
     * Divides the layout width in onLayout, e.g. 1080 px / 5 gives a minimum of 216 px per tab; it
     * must not be 0 when layout runs.
     */
    private int itemsCountOneScreen = 5;
    protected boolean wrapContentStrategy = true;
    /**
     * Makes onLayout compute itemWidth and rebuild only on the first pass, so later size changes
     * leave itemWidth as it was.
     */
    private boolean layoutDone = false;
    /**
     * -1 means no tab is selected, because no item position equals it; setTitles resets this value
     * every time it runs.
     */
    private int selectedIndex = 0;
    private LinearLayout container;
    private HorizontalScrollView scrollParent;
    /**
     * 0 makes text tabs, 2 makes arrow tabs, and 1 or any other value makes icon tabs.
     */
    private int style = 0;

    private OnChangeTabListener changeTabListener;

    private boolean selectFirstByDefault = true;

    public CusLinearSelector(Context context) {
        super(context);
        initView(context);
    }

    public CusLinearSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusLinearSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //--------------------------------------------
    private void initView(Context context) {
        this.context = context;

        // The layout is inflated straight into this view, so the container and scroll view ids are
        // looked up among its own children.
        View view = LayoutInflater.from(context).inflate(AppResources.Layout.layout_cus_linear_selector, this);
        container = (LinearLayout) view.findViewById(AppResources.Id.container);
        scrollParent = (HorizontalScrollView) view.findViewById(AppResources.Id.scroll_parent);
    }

    private void refreshTabs() {
        if (wrapContentStrategy) {
            buildWrapContentTabs();
        } else {
            buildMonoSpaceTabs();
        }
    }

    private void buildWrapContentTabs() {
        if (titles == null) {
            return;
        }

        // Clearing the list and the container together keeps tabItems index i matched to container
        // child i, which setTabRedPointNumber and scrollToTab both rely on.
        tabItems.clear();
        container.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TabItem item = createTabItem();
            // Selection comes from selectedIndex, so a rebuild keeps the current tab highlighted.
            item.bindTab(titles[i], i, i == selectedIndex);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            item.setLayoutParams(lp);
            tabItems.add(item);
            container.addView(item);
        }
    }

    private void buildMonoSpaceTabs() {
        // Before the first layout itemWidth is 0, so this exits quietly and the rebuild from
        // onLayout fills the row later.
        if (titles == null || itemWidth == 0) {
            return;
        }

        tabItems.clear();
        container.removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TabItem item = createTabItem();
            item.bindTab(titles[i], i, i == selectedIndex);

            // An unspecified width spec lets the item report its natural width before any layout
            // params are set; the huge AT_MOST height leaves height effectively unbounded.
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec((1 << 29) - 1, MeasureSpec.AT_MOST));
            // Each tab is at least itemWidth but grows to fit long content: natural 150 with
            // itemWidth 216 gives 216, natural 300 gives 300, so the row can get wider than the
            // screen and scroll.
            int realWidth = Math.max(item.getMeasuredWidth(), itemWidth);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(realWidth,
                    LayoutParams.MATCH_PARENT);
            item.setLayoutParams(lp);
            tabItems.add(item);
            container.addView(item);
        }
    }

    protected TabItem createTabItem() {
        TabItem item;
        switch (style) {
            case 0:
                item = new TextTabItem(context);
                break;
            case 2:
                item = new ArrowTabItem(context);
                break;
            case 1:
            default:
                item = new IconTabItem(context);
                break;
        }

        return item;
    }

    /**
     * Runs on tab clicks. The listener gets the old and new index before selectedIndex changes,
     * and picking the tab that is already selected does nothing. Unlike setSelectedTab, this does
     * not scroll.
     */
    public void selectTab(int index) {
        if (index != selectedIndex) {
            if (changeTabListener != null) {
                changeTabListener.onTabChanged(selectedIndex, index);
            }

            selectedIndex = index;
            for (int i = 0; i < tabItems.size(); i++) {

                TabItem item = tabItems.get(i);

                // Only the item whose position equals index is marked selected; an index outside
                // the list leaves every tab unselected.
                item.updateSelectedState(i == index);
            }
        }
    }

    /**
     * An out-of-range tab index is ignored, and only icon tabs supply a red point view, so other
     * styles drop the count.
     */
    public void setTabRedPointNumber(int tab, int count) {
        if (tab >= 0 && tabItems.size() > tab) {
            TabItem tabItem = tabItems.get(tab);
            if (tabItem != null) {
                tabItem.setRedPointNumber(count);
            }
        }
    }


    /**
     * Text style: selection changes only the title colour, the icon is hidden and the index bar is
     * made transparent.
     */
    private class TextTabItem extends TabItem {
        private TextView titleView;
        private View indexView;
        private ImageView iconView;

        public TextTabItem(Context context) {
            super(context);
        }

        @Override
        protected void updateSelectedState(boolean selected) {
            this.selected = selected;

            if (selected) {
                titleView.setTextColor(getResources().getColor(AppResources.Colors.black));
            } else {
                titleView.setTextColor(getResources().getColor(AppResources.Colors.public_txt_color_777777));
            }
        }

        @Override
        protected int getInflateLayoutId() {
            return AppResources.Layout.layout_cus_linear_selector_node;
        }

        @Override
        protected void setupTitle(String title) {
            titleView.setText(title);
        }

        @Override
        protected void setupYourViews(View parent) {
            titleView = (TextView) parent.findViewById(AppResources.Id.title);
            indexView = parent.findViewById(AppResources.Id.index);
            iconView = (ImageView) parent.findViewById(AppResources.Id.img);

            titleView.setVisibility(View.VISIBLE);
            indexView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            // A transparent index bar means this style shows no underline marker.
            indexView.setBackgroundResource(AppResources.Colors.transparent);
        }
    }

    /**
     * 第二種選項卡样式设计
     */
    private class IconTabItem extends TabItem {

        /**
         * Icon style: the picture comes from iconResIds at this tab's position, and the index bar
         * is coloured only while the tab is selected.
         */
        private TextView titleView;
        private View indexView;
        private ImageView imageView;
        private CusRedPointView redPointView;

        public IconTabItem(Context context) {
            super(context);
        }

        @Override
        protected void setupTitle(String title) {

        }

        @Override
        protected void setupYourViews(View parent) {
            titleView = (TextView) parent.findViewById(AppResources.Id.title);
            indexView = parent.findViewById(AppResources.Id.index);
            imageView = (ImageView) parent.findViewById(AppResources.Id.img);
            redPointView = (CusRedPointView) parent.findViewById(AppResources.Id.red_point);
        }

        @Override
        protected void updateSelectedState(boolean selected) {
            this.selected = selected;

            if (selected) {
                // A background of 0 is fully transparent, so only the selected tab shows a visible
                // bar.
                indexView.setBackgroundColor(-14430600);
                // Reads position, so bindTab must set position before it calls
                // updateSelectedState.
                imageView.setImageResource(iconResIds[position * 2 + 1]);
            } else {
                indexView.setBackgroundColor(0);
                imageView.setImageResource(iconResIds[position * 2]);
            }
        }

        @Override
        protected int getInflateLayoutId() {
            return AppResources.Layout.layout_cus_linear_selector_node;
        }

        /**
         * Exposes the red point so setRedPointNumber reaches it; the base class returns null.
         */
        @Override
        public CusRedPointView getRedPointView() {
            return redPointView;
        }
    }

    /**
     * 第三種選項卡样式设计
     */
    private class ArrowTabItem extends TabItem {

        /**
         * Arrow style: the selected tab gets darker 16 sp text and an arrow background, and
         * unselected tabs get lighter 14 sp text and a background with no arrow.
         */
        private TextView titleView;
        private View lineView;
        private View arrowView;

        public ArrowTabItem(Context context) {
            super(context);
        }

        @Override
        protected void updateSelectedState(boolean selected) {
            this.selected = selected;

            if (selected) {
                titleView.setTextColor(getResources().getColor(AppResources.Colors.blackzi));
                titleView.setTextSize(16);
                arrowView.setBackgroundResource(AppResources.CalendarResources.im_page_top_selector_index_arrow);
            } else {
                titleView.setTextColor(getResources().getColor(AppResources.Colors.public_txt_color_666666));
                titleView.setTextSize(14);
                arrowView.setBackgroundResource(AppResources.CalendarResources.im_page_top_selector_index_no_arrow);


            }

        }

        @Override
        protected int getInflateLayoutId() {
            return AppResources.Layout.layout_cus_linear_selector_node;
        }

        @Override
        protected void setupTitle(String title) {
            titleView.setText(title);
        }

        @Override
        protected void setupYourViews(View parent) {
            titleView = (TextView) parent.findViewById(AppResources.Id.title);
            lineView = parent.findViewById(AppResources.Id.line);
            // The arrow drawable is set as the background of the node's root view, so it covers
            // the whole tab.
            arrowView = parent.findViewById(AppResources.Id.root);

            titleView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Inner class, so items use the outer context and selectTab. Views are looked up in
     * setupYourViews while this constructor is still running, so subclass fields must not have
     * initializers, or those initializers would reset the fields after this constructor returns.
     */
    public abstract class TabItem extends LinearLayout {
        protected String title = "";
        protected int position;
        protected boolean selected;

        public TabItem(Context context) {
            super(context);
            inflateViews();
        }

        protected void inflateViews() {
            // Inflates the subclass's layout into this item, then wires its child views, then
            // makes the whole item clickable.
            View view = LayoutInflater.from(context).inflate(getInflateLayoutId(), this);
            setupYourViews(view);
            bindClickListener();
        }

        protected void bindTab(String title, int index, boolean isSelected) {
            setupTitle(title);
            // position must be assigned before updateSelectedState, because icon tabs pick their
            // drawable from it.
            position = index;
            updateSelectedState(isSelected);
        }

        protected abstract void setupTitle(String title);

        /**
         * 底部tab创建完成后，根据条件填充数据
         *
         * @param parent tabItem
         */
        protected abstract void setupYourViews(View parent);

        protected abstract void updateSelectedState(boolean selected);

        protected abstract int getInflateLayoutId();

        protected void bindClickListener() {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Reads position when the click happens, so the item reports its current
                    // index.
                    selectTab(position);
                }
            });
        }

        protected CusRedPointView getRedPointView() {
            return null;
        }

        public String getTitleStr() {
            return title;
        }

        /**
         * Styles without a red point return null here, so the count is ignored for them.
         */
        protected void setRedPointNumber(int count) {
            if (getRedPointView() != null) {
                getRedPointView().setCurrentCount(count);
            }
        }
    }

    /**
     * Passing false clears the selection right away but does not update tabs that are already
     * built; passing true does not set the index back to 0 here, only setTitles does.
     */
    public void setSelectFirstByDefault(boolean selectFirstByDefault) {
        this.selectFirstByDefault = selectFirstByDefault;
        if (!this.selectFirstByDefault) {
            selectedIndex = -1;
        }
    }

    /**
     * Each call resets the selection to 0, or to -1 when selectFirstByDefault is off, and then
     * rebuilds. In mono-space mode before the first layout, the tabs appear only after onLayout.
     */
    public void setTitles(String... titles) {
        if (!selectFirstByDefault) {
            selectedIndex = -1;
        } else {
            selectedIndex = 0;
        }
        this.titles = titles;
        refreshTabs();
    }

    /**
     * Selection set from code: no listener callback, but the row scrolls to the tab. Any exception
     * is printed and swallowed.
     */
    public void setSelectedTab(int index) {
        try {
            if (index != selectedIndex) {
                selectedIndex = index;
                for (int i = 0; i < tabItems.size(); i++) {
                    TabItem item = tabItems.get(i);

                    item.updateSelectedState(i == index);
                }
                scrollToTab(selectedIndex);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Scrolls so the tab sits at least 20 px inside this view's edges, using screen coordinates.
     * Example: width 1080 and tab right edge 1100 scroll right by 1100 - 1060 = 40; tab left edge
     * 5 scrolls left by 15.
     */
    public void scrollToTab(int index) {
        View item = container.getChildAt(index);
        if (item != null) {
            int[] location = new int[2];
            item.getLocationOnScreen(location);

            int left = location[0];
            int right = left + item.getWidth();

            int padding = 20;
            if (left < padding) {
                int dx = left - padding;
                scrollParent.scrollBy(dx, 0);
            }
            if (right >= getWidth() - padding) {
                int dx = right - (getWidth() - padding);
                scrollParent.scrollBy(dx, 0);
            }
        }
    }

    public String[] getTitleList() {
        return titles;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            layoutDone = true;

            int width = r - l;
            // Integer division drops the remainder, e.g. 1083 / 5 = 216.
            itemWidth = width / itemsCountOneScreen;

            refreshTabs();
        }
    }

    /**
     * Takes effect only if called before the first layout, since itemWidth is computed just once.
     */
    public void setItemsCountOneScreenInMonoSpaceMode(int count) {
        itemsCountOneScreen = count;
    }

    public void setOnChangeTabListener(OnChangeTabListener changeTabListener) {
        this.changeTabListener = changeTabListener;
    }

    /**
     * 是否按照内容宽度进行自适应排列
     *
     * @param wrapContentStrategy
     */
    public void setStrategyWrapContent(boolean wrapContentStrategy) {
        // Only stores the flag; the row is rebuilt with the new strategy on the next setTitles or
        // on the first layout.
        this.wrapContentStrategy = wrapContentStrategy;
    }

    public void setStyle(int style) {
        this.style = style;
    }
}
