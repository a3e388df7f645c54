/*
 * Shows a row of round member avatars in a TabLayout, one tab per post. setData rebuilds every tab
 * from a post list. Each tab gets a ring chosen by the member's gender, an animated badge at level
 * 4 and above, and the member's logo. Odd-position tabs show an extra view from the item layout
 * and take a 25dp top margin in the selection callbacks. Selecting a tab, whether by touch or
 * through setTabLayoutSelectTab, reports its position to the registered listener and enlarges its
 * circle, while the tab that loses selection shrinks back.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.DimenUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;

public class MapMarsView extends ConstraintLayout {
    private TabLayout tabLayout;
    private Context context;
    /**
     * Circle sizes for unselected (52dp) and selected (62dp) tabs, converted to pixels once in
     * initViews. One instance of each is shared by every tab, and its margins are set again right
     * before each assignment.
     */
    private RelativeLayout.LayoutParams normalParams;
    private RelativeLayout.LayoutParams selectedParams;
    private OnMapMarsViewClickListener listener;

    public MapMarsView(Context context) {
        super(context);
        initViews(context);
    }

    public MapMarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MapMarsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.layout_map_mars, this);
        tabLayout = (TabLayout) findViewById(R.id.map_tablayout);

        normalParams = new RelativeLayout.LayoutParams(DimenUtil.dp2px(context, 52.0F),
                DimenUtil.dp2px(context, 52.0F));
        selectedParams = new RelativeLayout.LayoutParams(DimenUtil.dp2px(context, 62.0F),
                DimenUtil.dp2px(context, 62.0F));
    }

    /**
     * A null or empty list returns without touching the tabs, so tabs from an earlier call stay on
     * screen. Otherwise every tab is removed and rebuilt, and the selection listener is replaced.
     */
    public void setData(ArrayList<VirtualHomePostInfo> postInfos) {
        int count;
        if (postInfos != null) {
            count = postInfos.size();
        } else {
            count = 0;
        }

        if (count != 0) {

            // Up to 4 tabs fill the width in fixed mode; 5 or more scroll horizontally.
            if (postInfos.size() < 5) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            tabLayout.removeAllTabs();

            for (int i = 0; i < postInfos.size(); i++) {
                TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout
                        .layout_map_mars_item);

                ImageView animLogoImg = (ImageView) tab.getCustomView().findViewById(R.id.anim_logo);
                ImageView sideImg = (ImageView) tab.getCustomView().findViewById(R.id.iv_side);
                CircularImage logoImg = (CircularImage) tab.getCustomView().findViewById(R.id.circle_img);
                View view = tab.getCustomView().findViewById(R.id.view);

                // Even positions hide this view and odd positions show it, which pairs with the
                // 25dp top margin that the selection callbacks give odd positions.
                if (i % 2 == 0) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }

                // Gender 1 and 2 each have their own animation and ring, and any other value uses
                // a third shared set. In every branch, the animated badge is shown and started
                // only at level 4 and above.
                int gender = postInfos.get(i).getMember().getGender();

                switch (gender) {
                    case 1: {
                        if (postInfos.get(i).getLevel() >= 4) {
                            animLogoImg.setImageResource(R.drawable.anim_map_post_mars_logo_boy);
                            ((AnimationDrawable) animLogoImg.getDrawable()).start();
                            animLogoImg.setVisibility(View.VISIBLE);
                        } else {
                            ((AnimationDrawable) animLogoImg.getDrawable()).stop();
                            animLogoImg.setVisibility(View.GONE);
                        }

                        sideImg.setBackgroundResource(R.drawable.bg_circle_map_post_boy);
                    }
                    break;
                    case 2: {
                        if (postInfos.get(i).getLevel() >= 4) {
                            animLogoImg.setImageResource(R.drawable.anim_map_post_mars_logo_girl);
                            ((AnimationDrawable) animLogoImg.getDrawable()).start();
                            animLogoImg.setVisibility(View.VISIBLE);
                        } else {
                            ((AnimationDrawable) animLogoImg.getDrawable()).stop();
                            animLogoImg.setVisibility(View.GONE);
                        }

                        sideImg.setBackgroundResource(R.drawable.bg_circle_map_post_girl);
                    }
                    break;
                    default: {
                        if (postInfos.get(i).getLevel() >= 4) {
                            animLogoImg.setImageResource(R.drawable
                                    .anim_map_post_mars_logo_boy_or_girl);
                            ((AnimationDrawable) animLogoImg.getDrawable()).start();
                            animLogoImg.setVisibility(View.VISIBLE);
                        } else {
                            ((AnimationDrawable) animLogoImg.getDrawable()).stop();
                            animLogoImg.setVisibility(View.GONE);
                        }

                        sideImg.setBackgroundResource(R.drawable.bg_circle_map_post_boy_or_girl);
                    }
                    break;
                }

                ImageLoader.getInstance().loadImage(context, logoImg,
                        postInfos.get(i).getMember().getLogo());

                // Tabs are added unselected so that building them does not fire onMarsItemClick,
                // and inserting at i keeps tab order equal to list order.
                tabLayout.addTab(tab, i, false);
            }

            /**
             * tab选中监听
             */
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    /**
                     * 点击事件
                     */
                    if (tab.getPosition() > -1) {
                        // Calls the listener without a null check, so
                        // setOnMapMarsViewClickListener has to be called before any tab is
                        // selected.
                        listener.onMarsItemClick(tab.getPosition());
                    }

                    /**
                     * 处理tab点击选中时显示效果
                     */
                    RelativeLayout rl = (RelativeLayout) tab.getCustomView().findViewById(R.id.rl_circle);
                    // Example: selecting position 3 gives its circle the 62dp size with a 25dp top
                    // margin, while position 2 gets the same size with no margin.
                    if (tab.getPosition() % 2 == 0) {
                        selectedParams.setMargins(0, 0, 0, 0);
                    } else {
                        // 进行移动
                        selectedParams.setMargins(0, DimenUtil.dp2px(context, 25.0F), 0, 0);
                    }
                    rl.setLayoutParams(selectedParams);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    /**
                     * 处理tab点击未选中时显示效果
                     */
                    RelativeLayout rl = (RelativeLayout) tab.getCustomView().findViewById(R.id.rl_circle);
                    // Shrinks the circle back to 52dp and keeps the same odd-position offset, so
                    // the tab only changes size, not vertical position.
                    if (tab.getPosition() % 2 == 0) {
                        normalParams.setMargins(0, 0, 0, 0);
                    } else {
                        normalParams.setMargins(0, DimenUtil.dp2px(context, 25.0F), 0, 0);
                    }
                    rl.setLayoutParams(normalParams);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnMapMarsViewClickListener(OnMapMarsViewClickListener listener) {
        this.listener = listener;
    }


    /**
     * 设置TabLayout选中的Tab
     */
    public void setTabLayoutSelectTab(int index) {
        // A negative index is ignored. An index at or past the tab count selects the last tab:
        // with 5 tabs, index 5 selects tab 4.
        if (index > -1) {
            // The tab-count check keeps an empty layout from looking up tab -1.
            if (index >= tabLayout.getTabCount()) {
                if (tabLayout.getTabCount() > 0) {
                    tabLayout.getTabAt(tabLayout.getTabCount() - 1).select();
                }
            } else {
                tabLayout.getTabAt(index).select();
            }
        }
    }

    /**
     * Receives the tab index, which equals the index in the list passed to setData.
     */
    public interface OnMapMarsViewClickListener {
        void onMarsItemClick(int position);
    }
}
