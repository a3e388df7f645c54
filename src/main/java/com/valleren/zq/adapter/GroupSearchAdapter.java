/*
 * Binds group search results. Each row shows a logo or icon and a title built from the group's
 * category and name, with the search key highlighted. Below it comes either a match count, or a
 * date, description and a result-count header. The constructor's mode picks which of two image
 * views is shown. setSearchMode switches later binds between the match-count layout and the
 * default one.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.plugin.AppResources;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.LabelFactory;
import com.valleren.zq.model.GroupModel;

import java.lang.reflect.Field;

public class GroupSearchAdapter extends SwipeListAdapter {
    private int mode;
    private String keyword;
    private boolean searchMode;
    /**
     * True only when the adapter is built with mode 3; it selects the circular logo view over the
     * rounded-rectangle icon.
     */
    private boolean logoMode = false;

    public GroupSearchAdapter(Context context, int mode, String keyword) {
        super(context);
        this.context = context;
        this.mode = mode;
        this.keyword = keyword;
        if (mode == 3) {
            this.logoMode = true;
        }
    }

    public void bindGroupView(
            com.valleren.core.widget.adapter.ViewHolder holder, GroupModel obj) {
        TextView tv_count = (TextView) holder.findView(R.id.tv_count);
        RoundRectImage icon = (RoundRectImage) holder.findView(R.id.icon);
        CircularImage logo = (CircularImage) holder.findView(R.id.logo);
        // The same view as logo, held as a RoundedImageView so that it and icon can share one
        // target variable below.
        RoundedImageView riv_logo = logo;
        TextView title = (TextView) holder.findView(R.id.title);
        TextView content = (TextView) holder.findView(R.id.content);
        TextView num = (TextView) holder.findView(R.id.num);
        CustomLabelLayout groupLabel = (CustomLabelLayout) holder
                .findView(R.id.group_lable);
        View tv_line = holder.findView(R.id.tv_line);

        String logoUrl = ImageUrls.resolveUrl(obj.getLogo(),
                ServerConfig.currentDomain);
        // Exactly one of the two image views is visible per row.
        icon.setVisibility(this.logoMode ? View.GONE : View.VISIBLE);
        logo.setVisibility(this.logoMode ? View.VISIBLE : View.GONE);

        // With no logo URL, groups with privacy 1 get a per-type drawable and all others get the
        // launcher icon. Both fallbacks go to whichever of icon or logo is shown.
        RoundedImageView target = logoMode ? riv_logo : icon;
        if (StringUtil.isEmpty(logoUrl)) {
            if (obj.getPrivacy() == 1) {
                // resource id looked up by name from the group type
                String resName = "icon_group_type_" + obj.getType();
                try {
                    // Example: type 7 looks up a static field named icon_group_type_7 and uses its
                    // int value as the drawable id. getInt ignores its argument for a static
                    // field. Any failure, such as no field of that name, falls back to
                    // icon_group_type_1.
                    Field field = AppResources.KeyWordPicIds.class.getDeclaredField(resName);
                    int resId = field.getInt(resName);
                    target.setImageResource(resId);
                } catch (Exception ex) {
                    target.setImageResource(R.drawable.icon_group_type_1);
                }
            } else {
                target.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.ic_launcher));
            }
        } else {
            ImageLoader.getInstance().display(context, target, logoUrl);
        }

        // The label is flattened with toString before highlighting, so only the search key
        // highlight styles the title.
        CharSequence cs = LabelFactory.buildTwoPartLabel(this.context,
                obj.getType_b(), obj.getName(), false);
        BitmapUtils.setHighlightText(context, cs.toString(), title, obj.getSearchKey());
        // In search mode the date is hidden and the content line reports the group's search count
        // as matching records.
        if (searchMode) {
            num.setVisibility(View.GONE);
            content.setText(obj.getSearchCount() + "条相关记录");
        } else {
            num.setVisibility(View.VISIBLE);
            num.setText(DateUtil.formatDateTime(obj.getCreateDate()));

            // Without a search description the content view is not updated and keeps its earlier
            // text.
            if (StringUtil.isNotEmpty(obj.getSearchDesc())) {
                BitmapUtils.setHighlightText(context, obj.getSearchDesc(),
                        content, obj.getSearchKey());
            }

            // Only the first row shows the header, filled with the item count, the keyword given
            // to the constructor and the word 记录.
            if (holder.getPosition() == 0) {
                tv_count.setVisibility(View.VISIBLE);
                tv_count.setText(String.format(
                        context.getString(R.string.text_search_result_count),
                        items.size(), keyword, "记录"));
            } else {
                tv_count.setVisibility(View.GONE);
            }
        }
        // These run in either mode: content is always visible and the label layout is always
        // hidden.
        content.setVisibility(View.VISIBLE);
        groupLabel.setVisibility(View.GONE);
    }

    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_group_search;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindGroupView(holder, (GroupModel) item);
    }

}
