/*
 * Binds ConcernActive items into swipeable rows of an activity feed. Each row shows the sender's
 * logo, name and formatted time, plus a sentence naming the circle with the circle name colored.
 * Follow state drives the row's look: flag 2 picks the own-bubble background with a marker, and
 * flag 0 shows the recommend title and is the only state that lets the row swipe. The concern and
 * interest buttons report the row position to the listener set with setOnConcernListener.
 * bindItemView casts each item and delegates to bindActive.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.util.DateUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.ConcernActive;
import com.valleren.zq.view.CircularLogoImage;
import com.valleren.zq.view.TextViewFixTouchConsume;

public class ConcernAdapter extends SwipeListAdapter {
    public ConcernAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Maps fileType to a bracketed placeholder: 1 and 2 image, 3 voice, 4 and 5 video, 6 personal
     * card, 7 group card, 8 location. Type 0 and any other value keep the message text.
     */
    private String getActiveText(ConcernActive activeSummary) {
        String activeTxt = activeSummary.getMsg();
        if (activeSummary.getFileType() == 0) {
            activeTxt = activeSummary.getMsg();
        } else if (activeSummary.getFileType() == 1 || activeSummary.getFileType() == 2) {
            activeTxt = "[图片]";
        } else if (activeSummary.getFileType() == 3) {
            activeTxt = "[语音]";
        } else if (activeSummary.getFileType() == 5 || activeSummary.getFileType() == 4) {
            activeTxt = "[视频]";
        } else if (activeSummary.getFileType() == 8) {
            activeTxt = "[位置]";
        } else if (activeSummary.getFileType() == 6) {
            activeTxt = "[个人名片]";
        } else if (activeSummary.getFileType() == 7) {
            activeTxt = "[群名片]";
        }
        return activeTxt;
    }

    @Override
    public int getSwipeLayoutId(int position) {
        return R.id.swipe_layout;
    }

    /**
     * Colors only the first occurrence of keyword inside str. If keyword is absent, indexOf gives
     * -1, setSpan throws, and the catch shows str uncolored.
     */
    public void highlightKeyword(TextView mTextView, String keyword, String str) {
        //将关键字标记颜色
        try {
            SpannableString ss = new SpannableString(str);
            ForegroundColorSpan fcs = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_f0853d));//设置颜色
                        /*
                         * 关键字keyword：为你需要变色的文字
                         * str.indexOf(keyword)：为str里keyword的第一位
                         * str.indexOf(keyword)+keyword.length()：最后一位加关键词的长度；
                         */
            ss.setSpan(fcs, str.indexOf(keyword), str.indexOf(keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight color keeps tapped text from flashing a selection color, and
            // the movement method lets spans in the text receive touches.
            mTextView.setHighlightColor(context.getResources().getColor(R.color.transparent));
            mTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mTextView.setText(ss);
        } catch (Exception e) {
            e.printStackTrace();
            mTextView.setText(str);
        }

    }

    /**
     * Receives the button clicks; while it is null, clicks are ignored.
     */
    private ConcernAdapter.OnConcernListener listener;

    public void bindActive(final ViewHolder vh, ConcernActive item) {
        CircularLogoImage image = (CircularLogoImage) vh.findView(R.id.iv_create_logo);
        ImageView concernFlag = (ImageView) vh.findView(R.id.iv_concern_flag);
        TextView homeName = (TextView) vh.findView(R.id.tv_name);
        LinearLayout llDesLayout = (LinearLayout) vh.findView(R.id.ll_desc);
        TextViewFixTouchConsume tvDes = (TextViewFixTouchConsume) vh.findView(R.id.tv_des);
        TextView timeView = (TextView) vh.findView(R.id.time);
        TextView titleRecommend = (TextView) vh.findView(R.id.tv_title_recommend);
        // Captured as final so each click listener reports the position this row was bound at.
        final int position = getPosition();
        SwipeLayout swipeLayout = (SwipeLayout) vh.findView(R.id.swipe_layout);

        // Swipe is switched on adapter-wide; each row is then enabled or disabled by its follow
        // flag below.
        setSwipeEnabled(true);
        Button btn_concern = (Button) vh.findView(R.id.btn_concern);
        btn_concern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConcernClick(position);
                }
            }
        });
        Button btn_interest = (Button) vh.findView(R.id.btn_interest);
        btn_interest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInterestClick(position);
                }
            }
        });

        image.setLogo(context, item.getSender().getLogo(), -1);

        homeName.setText(item.getSender().getName());
        timeView.setText(DateUtil.formatTime(item.getCreateTime()));
        tvDes.setMovementMethod(TextViewFixTouchConsume.LinkTouchMovementMethod.getInstance());
        // Activity type 2 reads as watching the circle, and every other type reads as something
        // said in it. For home name "A" and fileType 3 the text is "在【A】圈里说：[语音]", with 【A】
        // colored.
        if(item.getImActivetype() == 2){
            String re = "【" + item.getHomeName() + "】";
            String rr = "正在围观" + re + "圈";
            highlightKeyword(tvDes, re, rr);
        }else {
            String re = "【" + item.getHomeName() + "】";
            String rr = "在" + re + "圈里说：" + getActiveText(item);
            highlightKeyword(tvDes, re, rr);
        }


        // The three follow-flag checks are independent. Flag 2 sets the own-bubble background and
        // marker, flag 0 shows the recommend title and allows swipe, and other values get the
        // plain background, no title and no swipe.
        if (item.getFollowFlag() == 2) {
            llDesLayout.setBackgroundResource(R.drawable.chatfrom_bg_mine_normal);
            concernFlag.setVisibility(View.VISIBLE);
        } else {
            llDesLayout.setBackgroundResource(R.drawable.chatfrom_bg_normal);
            concernFlag.setVisibility(View.GONE);
        }

        if (item.getFollowFlag() == 0) {
            titleRecommend.setVisibility(View.VISIBLE);
        } else {
            titleRecommend.setVisibility(View.GONE);
        }


        if (item.getFollowFlag() == 0) {
            swipeLayout.setSwipeEnabled(true);
        } else {
            swipeLayout.setSwipeEnabled(false);
        }

    }

    public void setOnConcernListener(ConcernAdapter.OnConcernListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.item_concern_home_list_layout;
    }

    @Override
    public void bindItemView(ViewHolder vh, Object item) {
        bindActive(vh, (ConcernActive) item);
    }

    /**
     * Both callbacks receive the position captured when the row was bound.
     */
    public interface OnConcernListener {
        void onConcernClick(int position);

        void onInterestClick(int position);
    }
}
