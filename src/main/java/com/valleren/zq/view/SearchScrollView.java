/*
 * A list with a reusable header and footer for search results. updateHeader sets the header text
 * and attaches the header, plus the footer when pos is at least 3. clearViews detaches both and
 * drops the adapter.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

public class SearchScrollView extends NoScrollListView {

    private View footerView;
    private View headerView;
    private Context context;
    private TextView tv_header;
    public SearchScrollView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SearchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    public SearchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // 初始化布局视图;
        headerView = LayoutInflater.from(context).inflate(R.layout.view_header, null);
        tv_header = (TextView) headerView.findViewById(R.id.tv_header);
        // The footer is a second inflation of the same layout, so header and footer are separate
        // view trees, and this one is used for its tv_footer text.
        footerView = LayoutInflater.from(context).inflate(R.layout.view_header, null);
        TextView tv_footer = (TextView) footerView.findViewById(R.id.tv_footer);
        tv_footer.setText("");
    }

    public void updateHeader(String more, int pos, int size) {
        removeAllViewsInLayout();
        // A blank more keeps whatever header text was set before.
        if (StringUtil.isNotEmpty(more)) {
            tv_header.setText(more);
        }

        addHeaderView(headerView);
        // For example, pos 2 shows the header only and pos 3 adds the footer too.
        if (pos >= 3) {
            addFooterView(footerView);
        }
    }

    // 清除视图;返回值void
    public void clearViews() {
        removeAllViewsInLayout();
        // Each is removed only when the list reports one attached, so clearing a list without them
        // skips these calls.
        if (this.getHeaderViewsCount() > 0) {
            removeHeaderView(headerView);
        }
        if (this.getFooterViewsCount() > 0) {
            removeFooterView(footerView);
        }
        setAdapter(null);
    }

}
