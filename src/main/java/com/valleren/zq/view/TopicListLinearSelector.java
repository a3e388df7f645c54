package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valleren.core.widget.view.CusLinearSelector;

/**
 * The time-slot tab row of the topic list; its listener hands over the chosen title.
 */
public class TopicListLinearSelector extends CusLinearSelector {

    public TopicListLinearSelector(Context context) {
        super(context);
    }

    public TopicListLinearSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicListLinearSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract static class TopicListTabListener implements OnChangeTabListener {

        private TopicListLinearSelector selector;

        public TopicListTabListener(TopicListLinearSelector selector) {
            this.selector = selector;
        }

        @Override
        public void onTabChanged(int oldIdx, int newIdx) {
            String[] titles = selector.getTitleList();
            String title = titles != null && newIdx >= 0 && newIdx < titles.length ? titles[newIdx] : "";
            onTabTitleSelected(oldIdx, newIdx, title);
        }

        public abstract void onTabTitleSelected(int first, int second, String str);
    }
}
