/*
 * Lists log entries in one of two modes. Mode 1 shows the sender's avatar, name, time, count and
 * an icon; mode 2 shows the same for the recipient. Before each row is filled, the entry's title
 * is set to a formatted day. An optional SectionVisibilityCallback then decides, from this and the
 * previous entry, whether the section header is shown. The adapter copies the given list into its
 * own and binds from that copy.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.ProvokeLogInfo;

import java.util.ArrayList;

/**
 * 挑衅日志适配器
 */
public class ProvokeLogAdapter extends SwipeListAdapter {

    /**
     * The list handed to setItems, so later changes to the caller's list do not reach the adapter.
     */
    private ArrayList<ProvokeLogInfo> logs = new ArrayList<ProvokeLogInfo>();
    /**
     * Expected to be 1 or 2; any other value leaves both layouts' visibility untouched.
     */
    private int mode = 1;
    private SectionVisibilityCallback<ProvokeLogInfo> sectionFilter;

    public ProvokeLogAdapter(Context context, ArrayList<ProvokeLogInfo> logs, int mode) {
        super(context);
        this.logs.addAll(logs);
        setItems(this.logs);
        this.mode = mode;
    }

    
    private void updateSectionVisibility(int currPosition, ProvokeLogInfo entity, TextView tvSection) {
        ProvokeLogInfo prevEntity = null;
        // If looking up the previous item throws, prevEntity is passed on as null.
        try {
            prevEntity = (ProvokeLogInfo) getItem(currPosition - 1);
        } catch(Exception ex) {

        }

        // A callback returning true owns the section view and must set its visibility. With no
        // callback, or a false result, the header is hidden.
        if (sectionFilter != null && sectionFilter.isSectionHeader(currPosition, entity, prevEntity, tvSection)) {
            // is custom section
        } else {
            if (tvSection != null)
                tvSection.setVisibility(View.GONE);
        }
    }


    /**
     * Sub-types 1 to 5 map to icon_provoke_2 through icon_provoke_6, so 3 gives icon_provoke_4.
     * Every other value, 0 included, keeps icon_provoke_1.
     */
    private int iconForSubType(int subType) {
        int proResId = R.drawable.icon_provoke_1;
        switch (subType) {
            case 1:
                proResId = R.drawable.icon_provoke_2;
                break;
            case 2:
                proResId = R.drawable.icon_provoke_3;
                break;
            case 3:
                proResId = R.drawable.icon_provoke_4;
                break;
            case 4:
                proResId = R.drawable.icon_provoke_5;
                break;
            case 5:
                proResId = R.drawable.icon_provoke_6;
                break;
        }

        return proResId;
    }

    public void bindProvokeView(com.valleren.core.widget.adapter.ViewHolder holder,
                                ProvokeLogInfo obj) {
        LinearLayout myProvokeLayout = (LinearLayout) holder.findView(R.id.myProvokeLayout);
        TextView section_tv = (TextView) holder.findView(R.id.section_text);

        ImageView myLogoImg = (ImageView) holder.findView(R.id.myLogoImg);
        TextView myNameTv = (TextView) holder.findView(R.id.myNameTv);
        TextView myTimeTv = (TextView) holder.findView(R.id.myTimeTv);
        TextView numberTv = (TextView) holder.findView(R.id.numberTv);
        ImageView myProImg = (ImageView) holder.findView(R.id.myProimg);

        LinearLayout toLayout = (LinearLayout) holder.findView(R.id.toLayout);
        ImageView toLogoImg = (ImageView) holder.findView(R.id.toLogoImg);
        TextView toNameTv = (TextView) holder.findView(R.id.toNameTv);
        TextView toTimeTv = (TextView) holder.findView(R.id.toTimeTv);
        TextView toNumberTv = (TextView) holder.findView(R.id.toNumberTv);
        ImageView toImg = (ImageView) holder.findView(R.id.toImg);

        // The title is written into the model before the section check so the callback can read it
        // from entity.
        obj.setTitle(DateUtil.formatDayTitle(obj.getAddTime()));
        updateSectionVisibility(getPosition(), obj, section_tv);

        int myProREsId = iconForSubType(obj.getSubType());


        // Mode 1 reads the from fields and mode 2 reads the to fields; both use the same sub-type
        // icon.
        if (mode == 1) {
            myProvokeLayout.setVisibility(View.VISIBLE);
            toLayout.setVisibility(View.GONE);

            myNameTv.setText(obj.getFromName());
            // Loads the small-size variant of the avatar URL.
            ImageLoader.getInstance().display(context, myLogoImg, ImageUrls.getSmallUrl(obj.getFromLogo()));
            myTimeTv.setText(DateUtil.formatDateTime(obj.getAddTime()));
            numberTv.setText("给你发了" + obj.getOpTimes() + "个");
            ImageLoader.getInstance().displayResource(context, myProImg, myProREsId);

        } else if (mode == 2) {

            myProvokeLayout.setVisibility(View.GONE);
            toLayout.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().display(context, toLogoImg, ImageUrls.getSmallUrl(obj.getToLogo()));
            toNameTv.setText(obj.getToName());
            toTimeTv.setText(DateUtil.formatDateTime(obj.getAddTime()));
            toNumberTv.setText("发了" + obj.getOpTimes() + "个");
            ImageLoader.getInstance().displayResource(context, toImg, myProREsId);
        }

    }


    /**
     * Takes effect on the next bind; rows already on screen keep their header state.
     */
    public void setSectionFilter(SectionVisibilityCallback<ProvokeLogInfo> sectionFilter) {
        this.sectionFilter = sectionFilter;
    }


    public interface SectionVisibilityCallback<T> {
        boolean isSectionHeader(int position, T entity, T prevEntity, TextView tvSection);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_provoke_log;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        bindProvokeView(holder, (ProvokeLogInfo) item);
    }

}
