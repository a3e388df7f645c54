/*
 * Binds one GroupRate to each row of a swipeable list. It shows the rater's name and avatar from
 * the profile, an optional reputation label, and the rate both as a bar and as a percentage.
 * bindItemView casts each item and hands it to bindRate, which is the only place views are set.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.GroupRate;

import java.text.DecimalFormat;

public class AppraiseDetailAdapter extends SwipeListAdapter {


    public AppraiseDetailAdapter(Context context) {
        super(context);
    }


    public void bindRate(ViewHolder vh,GroupRate rate){
        CircleImg user_head = (CircleImg) vh.findView(R.id.user_head);
        TextView tv_fame = (TextView) vh.findView(R.id.tv_fame);
        TextView tv_name = (TextView) vh.findView(R.id.tv_name);
        TextView tv_rate = (TextView) vh.findView(R.id.tv_rate);
        ProgressBar bar = (ProgressBar) vh.findView(R.id.progressBar);
        // A null rate leaves every view as the recycled row last had it.
        if(rate!=null){
            if (StringUtil.isNotEmpty(rate.getProfile().getName())) {
                tv_name.setText(rate.getProfile().getName());
            } else {
                tv_name.setText("匿名");
            }
            String logo = rate.getProfile().getLogo();
            if(StringUtil.isNotEmpty(logo)){
                ImageLoader.getInstance().display(context, user_head, logo);
            }
            String desc = rate.getReputation().getReputationDesc();
            if(StringUtil.isNotEmpty(desc)){
                tv_fame.setVisibility(View.VISIBLE);
                tv_fame.setText(desc);
            }else {
                tv_fame.setVisibility(View.GONE);
            }

            // The rate is read as a fraction where 1.0 means 100, and the bar is filled with the
            // remainder: with max 100 and rate 0.256, (int)25.6 is 25 and progress becomes 75.
            bar.setProgress(bar.getMax() - (int)(rate.getRate()*100.0));
            // "#.##" keeps at most two decimals and drops trailing zeros, so 0.256 shows as
            // "25.6%" and 0.5 as "50%".
            DecimalFormat df = new DecimalFormat("#.##");
            tv_rate.setText(df.format(rate.getRate()*100.0) +"%");
        }
    }




    @Override
    public int getItemLayoutId() {
        return R.layout.act_appraise_detail_item;
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        GroupRate dynamic = (GroupRate) item;
        bindRate(vh,dynamic);
    }
}
