/*
 * Binds each report entry to a row with the reported member's avatar, name and report count, plus
 * a mute button. bindItemView casts the item and passes it to bindReport. bindReport rewires the
 * button on every bind, so the one OnBanClickListener set through setListener always gets the
 * entry the row now shows. Whether the entry is settled decides the button's text, colours,
 * enabled state and background.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupReportMember;

/**
 * 圈成员举报列表适配器
 */
public class GroupReportMemberAdapter2 extends SwipeListAdapter {

    /**
     * Null until setListener is called; while it is null, taps on the mute button do nothing.
     */
    private OnBanClickListener listener;

    public GroupReportMemberAdapter2(Context context) {
        super(context);
        this.context = context;
    }

    public void bindReport(ViewHolder holder, final GroupReportMember report) {
        CircularImage logoIv = (CircularImage) holder.findView(R.id.chat_logo);
        TextView nameTv = (TextView) holder.findView(R.id.nameTv);
        TextView numTv = (TextView) holder.findView(R.id.numberTv);
        Button banBtn = (Button) holder.findView(R.id.banBtn);

        // Replaced on every bind and closes over this call's report, so a reused row never passes
        // on the entry it showed before.
        banBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBanClick(v, report);
                }
            }
        });

        // Both branches set the same six properties, so a reused row never keeps the look of an
        // earlier entry. A settled entry gets a grey, disabled "handled" button.
        if (report.isSettle()) {//是否处理

            banBtn.setText("已处理");
            banBtn.setTextColor(context.getResources().getColor(R.color.gray));
            nameTv.setTextColor(context.getResources().getColor(R.color.gray));
            numTv.setTextColor(context.getResources().getColor(R.color.gray));
            banBtn.setEnabled(false);
            banBtn.setBackgroundResource(R.drawable.btn_gray);

        } else {//未处理
            banBtn.setText("禁言");
            banBtn.setTextColor(context.getResources().getColor(R.color.white));
            nameTv.setTextColor(context.getResources().getColor(R.color.black));
            numTv.setTextColor(context.getResources().getColor(R.color.black));
            banBtn.setEnabled(true);
            banBtn.setBackgroundResource(R.drawable.btn_report_red);
        }

        // An empty logo skips the load entirely; a non-empty one is fetched at small size through
        // ImageUrls.getSmallUrl.
        if (!TextUtils.isEmpty(report.getGroupMember().getLogo()))
            ImageLoader.getInstance().display(context, logoIv, ImageUrls.getSmallUrl(report.getGroupMember().getLogo()));
        nameTv.setText(report.getGroupMember().getName());
        // Reads "reported by N users"; a count of 3 gives "被3位用户举报".
        numTv.setText("被" + report.getReportCount() + "位用户举报");


    }

    public void setListener(OnBanClickListener listener) {
        this.listener = listener;
    }

    public interface OnBanClickListener {
        void onBanClick(View v, GroupReportMember report);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_report_list;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object object) {
        GroupReportMember report = (GroupReportMember) object;
        bindReport(holder, report);
    }
}
