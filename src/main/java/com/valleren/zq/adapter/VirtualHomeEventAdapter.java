/*
 * Binds Event rows, starting with the sender's avatar, name and gender icon and badges for
 * administrator and official status. It then fills the event cover, title, start time, place,
 * cost, and join and save counts. convert casts each item and calls bindEvent, and a null event
 * leaves every view as it was. The administrator badge appears only when the userId field equals
 * the event's aid.
 */
package com.valleren.zq.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.Event;

import java.util.Date;

public class VirtualHomeEventAdapter extends BaseQuickAdapter {
    private long userId;

    protected void bindEvent(BaseViewHolder holder, Event item) {
        holder.getPosition();
        //成员相关
        CircleImg user_head = holder.getView(R.id.user_head);
        TextView tv_username = holder.getView(R.id.tv_username);
        ImageView genderImg = holder.getView(R.id.genderImg);
        TextView tv_administrator = holder.getView(R.id.tv_administrator);
        TextView tv_official = holder.getView(R.id.tv_official);
        //活动相关
        ImageView iv_cover = holder.getView(R.id.iv_cover);//封面
        TextView tv_title = holder.getView(R.id.tv_title);//标题
        TextView tv_time = holder.getView(R.id.tv_time);//时间
        TextView tv_position = holder.getView(R.id.tv_position);//地址
        TextView tv_expenses = holder.getView(R.id.tv_expenses);//费用
        View line = holder.getView(R.id.line);
        LinearLayout ll_function = holder.getView(R.id.ll_function);
        TextView tv_apply = holder.getView(R.id.tv_apply);//报名
        TextView tv_collect = holder.getView(R.id.tv_collect);//收藏

        if (item != null) {
            //设置成员相关
            ImageLoader.getInstance().display(mContext, user_head, item.getSenderCloudContact().getLogo());
            tv_username.setText(item.getSenderCloudContact().getName());
            // Gender 1 selects the boy icon, and every other value, including 0, selects the girl
            // icon.
            int gender = R.drawable.icon_public_gender_boy;
            if (item.getSenderCloudContact().getGender() == 1) {
                gender = R.drawable.icon_public_gender_boy;
            } else {
                gender = R.drawable.icon_public_gender_girl;
            }
            genderImg.setImageResource(gender);
            tv_administrator.setVisibility(userId==item.getAid()? View.VISIBLE:View.GONE);
            tv_official.setVisibility(item.isGuanfangFlag()?View.VISIBLE:View.GONE);

            if(StringUtil.isNotEmpty(item.getLogo())){
                iv_cover.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().display(mContext,iv_cover,item.getLogo());
            }else{
                iv_cover.setVisibility(View.GONE);
            }
            tv_title.setText(item.getTitle());
            // The start time is taken as epoch milliseconds, as Date(long) expects, and is shown
            // in the yyyy年MM月dd日 HH:mm pattern followed by 开始.
            tv_time.setText("时间："+DateUtil.formatDate(new Date(item.getStartTime()),"yyyy年MM月dd日 HH:mm")+"开始");

            // Online type 1 replaces the address with a fixed online-event label, and any other
            // value shows the address.
            if (item.getOnlineType() == 1) {
                tv_position.setText("地点：线上活动");
            } else {
                tv_position.setText("地点："+item.getAddress());
            }
            // A positive average shows as a starting price, so 50 becomes ￥50起. Zero or less falls
            // back to the pay type text.
            tv_expenses.setText(item.getAverage() > 0 ? "￥" + item.getAverage() + "起" : item.getPayTypeStr());
            tv_apply.setText(item.getJoinCount() + "报名");
            tv_collect.setText(item.getSaveCount() + "收藏");
            // The count row and its divider are removed only when both counts are zero. For
            // example, 0 joins and 3 saves keeps them visible.
            if (item.getJoinCount() > 0 || item.getSaveCount() > 0) {
                ll_function.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
            } else {
                ll_function.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindEvent(baseViewHolder, (Event) o);
    }

    protected VirtualHomeEventAdapter() {
        super(0);
    }
}
