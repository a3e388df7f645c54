/*
 * Binds NotificationNode items to a list where each row shows a person or a group, the
 * notification text, a state button and a date header. bindNotification picks the layout by
 * notification type and sets the button from the node's state and expiry. It then calls
 * bindDateHeader with the row position. Only a tap on a node in the WAIT state reaches the
 * OnActionListener set through setActionListener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.room.notification.NotificationConstants.State;
import com.valleren.zq.room.notification.NotificationNode;

import java.util.Calendar;

public class GroupAssistantAdapter extends SwipeListAdapter {

    private OnActionListener actionListener;

    public GroupAssistantAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * <动态头部绑定>
     */
    private void bindDateHeader(final NotificationNode node, TextView date, int position) {
        // The label is "今天" when day, month and year match now, "MM月dd日" within the current year,
        // and "yyyy年MM月dd日" otherwise.
        Calendar nodeCalendar = Calendar.getInstance();
        nodeCalendar.setTimeInMillis(node.getDate());
        Calendar now = Calendar.getInstance();
        if (nodeCalendar.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
                nodeCalendar.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                nodeCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)){
            date.setText("今天");
        } else {
            //yyyy年MM月dd日
            if (nodeCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)){
                String dateStr = DateUtil.formatDate(node.getDate(), "MM月dd日");
                date.setText(dateStr);
            } else {
                String dateStr = DateUtil.formatDate(node.getDate(), "yyyy年MM月dd日");
                date.setText(dateStr);
            }
        }
        //没有上一项则直接显示
        if (position - 1 >= 0){
            Calendar lastDate = Calendar.getInstance();
            NotificationNode lastNode = (NotificationNode) items.get(position - 1);
            lastDate.setTimeInMillis(lastNode.getDate());
            if (nodeCalendar.get(Calendar.DAY_OF_MONTH) == lastDate.get(Calendar.DAY_OF_MONTH) &&
                    nodeCalendar.get(Calendar.MONTH) == lastDate.get(Calendar.MONTH) &&
                    nodeCalendar.get(Calendar.YEAR) == lastDate.get(Calendar.YEAR)) {
                date.setVisibility(View.GONE);
            } else {
                date.setVisibility(View.VISIBLE);
            }
        } else {
            date.setVisibility(View.VISIBLE);
        }

    }

    public void bindNotification(ViewHolder vh,final NotificationNode node) {

        TextView time = (TextView) vh.findView(R.id.tv_time);

        CircularImage peopleLogo = (CircularImage) vh.findView(R.id.icon_people);
        RoundRectImage groupLogo = (RoundRectImage) vh.findView(R.id.icon_group);
        CusFameLayout reputation = (CusFameLayout) vh.findView(R.id.reputation);
        TextView t_group = (TextView) vh.findView(R.id.name_group);
        TextView t_people = (TextView) vh.findView(R.id.name_people);
        TextView content = (TextView) vh.findView(R.id.content);
        TextView onlineCount = (TextView) vh.findView(R.id.online_count_view);
        TextView btn = (TextView) vh.findView(R.id.tv_button);

        //按type类型分的两种显示模式
        View peopleFrame = vh.findView(R.id.mode_people_frame);
        View groupFrame = vh.findView(R.id.mode_group_frame);

        //默认隐藏
        peopleFrame.setVisibility(View.GONE);
        groupFrame.setVisibility(View.GONE);

        long type = node.getNotificationType();
        // 210007 uses the person frame; 210001, 210011, 210008 and 210012 use the group frame with
        // an online count; 210023, 210022 and 210014 use the group frame without one; 210024 uses
        // the target room's logo and name; any other type uses the person frame.
        if (type == 210007) {
            peopleFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(context, peopleLogo, node.getLogoByType());
            t_people.setText(node.getName());

            node.getJoinDes();

            SpannableString sp = new SpannableString(node.getCustomMsgForList());
            content.setText(sp);

        }  else if(type == 210001 ||
                type == 210011 ||
				type == 210008 ||
				type == 210012) {
            groupFrame.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().display(context, groupLogo, node.getRoomLogo());
            t_group.setText(node.getRoomName());
            onlineCount.setVisibility(View.VISIBLE);
            onlineCount.setText(node.getRoomOnlineStr());
            content.setText(node.getCustomMsgForList());

        } else if (type == 210023|| type == 210022|| type==210014) {
            groupFrame.setVisibility(View.VISIBLE);

            ImageLoader.getInstance().display(context, groupLogo, node.getRoomLogo());
            t_group.setText(node.getRoomName());
            onlineCount.setVisibility(View.GONE);
            content.setText(node.getCustomMsgForList());
        } else if(type == 210024){
            groupFrame.setVisibility(View.VISIBLE);
            // This type draws its logo and name from getTargetRoomObj, not from the node's own
            // room fields.
            ImageLoader.getInstance().display(context, groupLogo, node.getTargetRoomObj().getLogo());
            t_group.setText(node.getTargetRoomObj().getName());
            onlineCount.setVisibility(View.GONE);
            content.setText(node.getCustomMsgForList());
        }else{
            peopleFrame.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().display(context, peopleLogo, node.getLogoByType());
            t_people.setText(node.getName());
            content.setText(node.getCustomMsgForList());
        }

        int gray = context.getResources().getColor(R.color.public_txt_color_777777);
        //"已同意" 或 "已拒绝" 或 灰色 同意
        btn.setVisibility(View.VISIBLE);
        if (node.getState() == State.AGREE) {
            btn.setText("已同意");
            btn.setTextColor(gray);
            btn.setBackgroundResource(R.color.transparent);
        } else if(node.getState() == State.DEAL_BY_OTHER ){
            btn.setText("已处理");
            btn.setTextColor(gray);
            btn.setBackgroundResource(R.color.transparent);
        } else if (node.getState() == State.REFUSE) {
            btn.setText("已拒绝");
            btn.setTextColor(gray);
            btn.setBackgroundResource(R.color.transparent);
        } else if(node.getState() == State.IGNORE){
            btn.setText("已忽略");
            btn.setTextColor(gray);
            btn.setBackgroundResource(R.color.transparent);
        } else if (node.getState() == State.WAIT && !node.isOutOfDate()) {
            btn.setText("同意");
            btn.setTextColor(0xFFFFFFFF);
            btn.setBackgroundResource(R.drawable.cus_black_solid_circle_bg_262931);
        } else if (node.getState() == State.JUST_MSG) {
            btn.setVisibility(View.GONE);
        } else if (node.isOutOfDate()) { //已过期
            btn.setText("已过期");
            btn.setTextColor(gray);
            btn.setBackgroundResource(R.color.transparent);
        }

        //只查看
        if (!node.isOutOfDate() && (node.getNotificationType() >= 210021L && node.getNotificationType() <= 210024L)) {
            btn.setText("查看");
            btn.setTextColor(0xFFFFFFFF);
            btn.setBackgroundResource(R.drawable.cus_black_solid_circle_bg_262931);
        }

        btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only WAIT triggers the listener, whatever label the button shows, and nothing
				// happens while no listener is set.
				if (node.getState() == State.WAIT) {
                    if(actionListener != null){
                        actionListener.onActionClick(node);
                    }
				}
			}
		});

        // The header is bound last and uses the holder's position to read the previous item.
        bindDateHeader(node, time, vh.getPosition());
    }

    public void setActionListener(OnActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Callback for a tap on the button of a pending notification.
     */
    public interface OnActionListener{
        public void onActionClick(NotificationNode node);
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_group_assistant;
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        NotificationNode node = (NotificationNode)item;
        bindNotification(vh, node);
    }

}
