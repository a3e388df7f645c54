/*
 * Binds Topic items into item_home_topic rows. Type 0 shows the latest chat message and its time.
 * Types 1 and 2 show a question layout: creation time, stacked like avatars, overlapping answerer
 * avatars, the reply count, the like label and an invite line, and type 2 also shows a source row.
 * Tapping the like label calls toggleLike, which sends like or unlike through GroupApi and, only
 * on success, changes the Topic in place and redraws the whole list.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.Topic;
import com.valleren.zq.view.StackLogosView;

import java.util.List;

import org.json.JSONObject;

public class TopicAdapter extends BaseQuickAdapter {
    /**
     * Avatar edge length in pixels, converted from 30 dp once in the constructor and used for each
     * answerer avatar's size and offset.
     */
    private int logoSize = 0;
    private Context context;
    /**
     * The same list that is given to the base adapter.
     */
    private List<Topic> topics;

    public TopicAdapter(Context context, List<Topic> topics) {
        super(R.layout.item_home_topic, topics);
        this.context = context;
        this.topics = topics;
        logoSize = DensityUtil.dip2px(this.context, 30.0F);
    }

    /**
     * 取消/同问
     *
     * @param unlike
     */
    private void toggleLike(boolean unlike, final Topic topic) {
        // unlike is the like label's selected state, so a selected label sends unlike and an
        // unselected one sends like.
        if (unlike) {
            GroupApi.unlikeTopic(topic.getId(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject response) {
                    LogToast.showToast(context, "取消同问成功");
                    topic.setLikeFlag(0);
                    // Removes the first entry equal to the current account's logo, undoing the
                    // insert at the front made on like.
                    topic.getLikePersonList().remove(GroupApplication.getInstance().getAccountLogo());
                    // The whole list is redrawn, since the callback knows the topic but not its
                    // row position.
                    TopicAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String errorMsg) {
                    // On failure the topic is left unchanged and only the returned message is
                    // shown.
                    LogToast.showToast(context, errorMsg);
                }
            });
        } else {
            GroupApi.likeTopic(topic.getId(), new RoomApi.ResponseCallback() {
                @Override
                public void onSuccess(Object tag, JSONObject response) {
                    LogToast.showToast(context, "同问成功");
                    topic.setLikeFlag(1);
                    // Inserted at index 0 so the new liker's avatar leads the stacked logos.
                    topic.getLikePersonList().add(0, GroupApplication.getInstance().getAccountLogo());
                    TopicAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void onFailure(Object tag, String errorMsg) {
                    LogToast.showToast(context, errorMsg);
                }
            });
        }
    }

    /**
     * Looks up every child view of the reused row, then sets content and visibility by topic type;
     * the like click listener is attached at the end for every type.
     */
    protected void bindTopic(BaseViewHolder helper, final Topic topic) {
        ConstraintLayout cl_topic = helper.getView(R.id.cl_cl);
        CircleImg iv_img = helper.getView(R.id.iv_img);
        TextView tv_username = helper.getView(R.id.tv_username);
        TextView tv_time = helper.getView(R.id.tv_topic_time);
        RelativeLayout rl_right_top = helper.getView(R.id.rl_right_top);
        RelativeLayout rl_logo_manager = helper.getView(R.id.rl_logo_manager);
        TextView tv_comment_number = helper.getView(R.id.tv_comment_number);
        TextView tv_answer = helper.getView(R.id.tv_answer);
        TextView tv_topic_content = helper.getView(R.id.tv_topic_content);
        TextView tv_invite_people = helper.getView(R.id.tv_invite_people);
        LinearLayout ll_like_person = helper.getView(R.id.ll_like_person);
        StackLogosView stack_logo_like = helper.getView(R.id.stack_logo_like);
        LinearLayout ll_last_im = helper.getView(R.id.ll_last_im);
        TextView tv_last_im = helper.getView(R.id.tv_last_im);
        TextView tv_last_im_time = helper.getView(R.id.tv_last_im_time);
        final TextView tv_like_num = helper.getView(R.id.tv_like_num);
        LinearLayout ll_from = helper.getView(R.id.ll_from);
        TextView tv_from = helper.getView(R.id.tv_from);
        //默认隐藏来源
        ll_from.setVisibility(View.GONE);


        iv_img.setBorderWidth(R.dimen.image_border_size);
        iv_img.setBorderColor(Color.WHITE);
        ImageLoader.getInstance().display(context, iv_img, topic.getSmallSenderLogo());

        tv_username.setText(topic.getSenderName());
        tv_topic_content.setText(topic.getContent());

        // Type 0 reads topic.getLastChatRecord() for both the summary and its time, and hides the
        // time, like avatars and like label; types 1 and 2 show them and hide the chat line.
        if (topic.getType() == 0) {
            ll_last_im.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
            ll_like_person.setVisibility(View.GONE);
            tv_like_num.setVisibility(View.GONE);

            tv_last_im.setText(ImThreadHelper.formatMessageSummary(topic.getLastChatRecord(), true));
            tv_last_im_time.setText(DateUtil.formatTime(topic.getLastChatRecord().getDate()));
        } else if (topic.getType() == 1 || topic.getType() == 2) {
            ll_last_im.setVisibility(View.GONE);
            tv_time.setVisibility(View.VISIBLE);
            ll_like_person.setVisibility(View.VISIBLE);
            tv_like_num.setVisibility(View.VISIBLE);


            tv_time.setText(DateUtil.formatTime(topic.getCreateTime()));
            stack_logo_like.setData(topic.getLikePersonList());

            // Cleared first because the row view is reused; otherwise avatars from the previously
            // bound topic would stay and new ones would pile on top.
            rl_logo_manager.removeAllViews();
            List<String> answerList = topic.getAnswerPersonList();
            if (answerList != null && answerList.size() > 0) {
                for (int i = 0; i < answerList.size(); i++) {
                    CircleImg iv_logo = new CircleImg(context);
                    iv_logo.setBorderWidth(R.dimen.image_border_size);
                    iv_logo.setBorderColor(Color.WHITE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(logoSize, logoSize);
                    // Each avatar is shifted left by one edge minus a 5 dp overlap. With a
                    // 60-pixel edge and a 10-pixel overlap, avatars sit at 0, 50 and 100, each
                    // covering 10 pixels of the one before.
                    layoutParams.setMargins((logoSize - DensityUtil.dip2px(context, 5.0F)) * i, 0, 0, 0);

                    iv_logo.setLayoutParams(layoutParams);
                    ImageLoader.getInstance().display(context, iv_logo, answerList.get(i));
                    rl_logo_manager.addView(iv_logo);
                }
            }

            // With no replies the answer badge is grey and the count dark; with any replies both
            // turn blue.
            if (topic.getImCount() == 0) {
                tv_answer.setTextColor(Color.parseColor("#757575"));
                tv_answer.setBackgroundResource(R.drawable.cus_gray_c9c9c9_circle);
                tv_comment_number.setTextColor(Color.parseColor("#333333"));
            } else {
                tv_answer.setTextColor(Color.parseColor("#ffffff"));
                tv_answer.setBackgroundResource(R.drawable.cus_blue_circle);
                tv_comment_number.setTextColor(Color.parseColor("#6EAFF7"));
            }
            // Appending "" passes a String; the bare int would pick setText(int) and be read as a
            // string resource id.
            tv_comment_number.setText(topic.getImCount() + "");

            // The selected state mirrors likeFlag and is what the click handler reads to choose
            // like or unlike.
            if (topic.getLikeFlag() == 1) {
                tv_like_num.setSelected(true);
            } else {
                tv_like_num.setSelected(false);
            }
            // For example, a like count of 4 shows "(4)同问".
            tv_like_num.setText("(" + topic.getLikeCount() + ")同问");

            if (StringUtil.isNotEmpty(topic.getAtPerson())) {
                tv_invite_people.setVisibility(View.VISIBLE);
                String text = String.format("邀请 %s 回答", topic.getAtPerson());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_f0853d));
                SpannableString spannableString = new SpannableString(text);
                // "邀请 " takes 3 characters, so the name starts at index 3. For "abc" the text is
                // "邀请 abc 回答" and the span covers indexes 3 up to 6, coloring only the name.
                spannableString.setSpan(colorSpan, 3, 3 + topic.getAtPerson().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_invite_people.setText(spannableString);
            } else {
                tv_invite_people.setVisibility(View.GONE);
            }

            // Only type 2 shows the source row; a missing home info sets empty text so a reused
            // row does not keep an earlier topic's name.
            if (topic.getType() == 2) {
                ll_from.setVisibility(View.VISIBLE);
                if (topic.getHomeInfo() != null) {
                    tv_from.setText(topic.getHomeInfo().getName());
                } else {
                    tv_from.setText("");
                }
            }
        }

        // Attached for every type, including type 0 where the label is hidden.
        tv_like_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike(tv_like_num.isSelected(), topic);
            }
        });
    }


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTopic(helper, (Topic) item);
    }
}
