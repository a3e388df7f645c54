/*
 * Renders the items of a topic's message stream by extending ImChatItemRenderer and overriding its
 * bind hooks. bindCustom splits the items. File types 15 and 16, and message type 99, have any
 * inserted comment and like widget hidden. Every other item gets that widget inserted once per
 * holder and filled with its counts. getSenderType maps type 99 to 3 and everything else to 2, and
 * the custom, quote and avatar hooks branch on that result. The hideTopicInfo flag, set through
 * setHideTopicInfo, and one BoardFrameCache are shared by every item this adapter binds.
 */
package com.valleren.zq.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.AutoCircleImageView;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMPictureView;
import com.valleren.plugin.im.IMQuoteLayout;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.util.ImagePreviewHelper;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.model.Topic;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.util.BoardFrameCache;
import com.valleren.zq.util.HallImStore;
import com.valleren.zq.view.TopicEndStatisticView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 帖子的消息流的适配器
 */
public class TopicMessageAdapter extends ImChatItemRenderer {
    private long pendingTopicId = -1;
    /**
     * When true, the quote layout hides topic info and bindQuote skips binding the replied-to
     * parent message; the flag is read on each bind.
     */
    private boolean hideTopicInfo = false;
    /**
     * A single cache is handed to every TopicEndStatisticView bound in bindTail, so all statistic
     * views share it.
     */
    private BoardFrameCache preloadHelper = new BoardFrameCache();

    public TopicMessageAdapter(Activity activity) {
        super(activity);
    }

    /**
     * Used for items whose widget must stay hidden. It hides, rather than removes, any widget an
     * earlier bind inserted into this holder, so a later bindDeepDynamicItem still finds it by id
     * and shows it again.
     */
    private void bindReputationItem(ViewHolder holder, final IM im) {
        bindNotiItem(holder, im);
        bindPictureCorner(holder, im);
    }

    private void bindNotiItem(ViewHolder holder, final IM im) {
        // Only the low four bits of the key pick the layout case; for example 0x21 gives 1 and
        // 0x12 gives 2. Any other value leaves both frames untouched.
        int key = getItemKey(im);
        if ((key & 0xF) == 1) {//@消息
            View cFrame = holder.findView(R.id.click_frame);
            LinearLayout clickFrame = (LinearLayout) cFrame;
            // bindDeepDynamicItem inserts the widget at index 1 of this LinearLayout, so only that
            // child's id is tested.
            int id = clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(1).getId() : 0;
            if (id == R.id.comment_beside_line) {
                clickFrame.getChildAt(1).setVisibility(View.GONE);
            }
        }

        if ((key & 0xF) == 2) //星球日报
        {
            View cFrame = holder.findView(R.id.chat_frame_internal_parent);
            RelativeLayout clickFrame = (RelativeLayout) cFrame;

            int childCount = clickFrame.getChildCount();
            // In the RelativeLayout the widget is appended as the last child, so the last child is
            // tested. An empty frame yields id 0, which matches no resource id.
            View lastView = clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(clickFrame.getChildCount() - 1) : null;
            int id = lastView != null ? lastView.getId() : 0;
            if (id == R.id.comment_beside_line) {
                clickFrame.getChildAt(childCount - 1).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the last child of chat_normal_board's parent when that child is comment_under_line. It
     * runs for every item taken to bindReputationItem, and for other items only when
     * getCurUnderCount() is 0.
     */
    private void bindPictureCorner(ViewHolder holder, final IM im) {
        View cFrame = holder.findView(R.id.chat_normal_board);
        RelativeLayout clickFrame = (RelativeLayout) cFrame.getParent();

        View lastView = clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(clickFrame.getChildCount() - 1) : null;
        int id = lastView != null ? lastView.getId() : 0;
        if (id == R.id.comment_under_line) {
            clickFrame.getChildAt(clickFrame.getChildCount() - 1).setVisibility(View.GONE);
        }


    }

    private void bindDeepDynamicItem(ViewHolder holder, final IM im) {

        // This uses the same low-four-bit test as bindNotiItem, so the widget is inserted and
        // later hidden under matching cases.
        int key = getItemKey(im);
        if ((key & 0xF) == 1)//在IM中At消息+帖子
        {
            View cFrame = holder.findView(R.id.click_frame);
            LinearLayout clickFrame = (LinearLayout) cFrame;


            // The widget is inserted only if index 1 is not already it, so a holder bound many
            // times holds one copy. holder.setView registers the new view so holder.getView can
            // find it below.
            int id = clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(1).getId() : 0;
            if (id != R.id.comment_beside_line) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // The layout is inflated with no parent, so its layout params are set here by
                // hand; gravity BOTTOM pins it to the bottom of the row.
                View view = inflater.inflate(R.layout.layout_hall_im_beside_line_count_widget, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = DensityUtil.dip2px(activity, 0f);
                view.setLayoutParams(params);
                view.setId(R.id.comment_beside_line);
                clickFrame.addView(view, 1);// 最下面一行头像的右边
                holder.setView(R.id.comment_beside_line, view);
            }
        }

        if ((key & 0xF) == 2) // 星球日报
        {
            View cFrame = holder.findView(R.id.chat_frame_internal_parent);// 插入最下边线尾巴右边
            RelativeLayout clickFrame = (RelativeLayout) cFrame;

            int childCount = clickFrame.getChildCount();
            android.view.View lastView = clickFrame.getChildCount() > 0 ? clickFrame.getChildAt(clickFrame.getChildCount() - 1) : null;
            int id = lastView != null ? lastView.getId() : 0;

            // Appended at index childCount, that is at the end, which is exactly where this check
            // and bindNotiItem look on later binds.
            if (id != R.id.comment_beside_line) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.layout_hall_im_beside_line_count_widget, null);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = DensityUtil.dip2px(activity, 0f);
                params.leftMargin = DensityUtil.dip2px(activity, 3f);
                view.setLayoutParams(params);
                view.setId(R.id.comment_beside_line);
                clickFrame.addView(view, childCount);// 最下面一行头像的右边
                holder.setView(R.id.comment_beside_line, view);
            }

        }


        // If no widget was registered for this holder, for example when the key matched neither
        // case, the lookups below fail. The exception is caught and printed, and the item shows no
        // counts.
        try {
            View besideLine = holder.getView(R.id.comment_beside_line);
            besideLine.setVisibility(View.VISIBLE);
            TextView comment = (TextView) besideLine.findViewById(R.id.comment_num);
            // Concatenating with "" hands setText a string, so the count is never read as a string
            // resource id; a zero count shows "0".
            comment.setText("" + im.getCurCommentCount());
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // A click passes the widget, the clicked child's id and the message to
                        // itemClickListener; with no listener set, the click does nothing.
                        itemClickListener.onMessageChildClick(besideLine, R.id.comment_num, im);
                    }
                }
            });

            TextView like = (TextView) besideLine.findViewById(R.id.num);
            like.setText("" + im.getCurLikeCount());

            Drawable topDrawable;
            // A like flag of 0 picks the not-yet icon, and any other value picks the already-liked
            // icon.
            if (im.getCurLikeFlag() == 0) {
                topDrawable = activity.getResources().getDrawable(R.drawable.icon_im_praise_not_yet);
            } else {
                topDrawable = activity.getResources().getDrawable(R.drawable.icon_im_praise_allready);
            }
            // setCompoundDrawables draws only within the bounds set on the drawable, so the
            // intrinsic size is applied first; the icon sits to the left of the like count.
            topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
            like.setCompoundDrawables(topDrawable, null, null, null);

            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onMessageChildClick(besideLine, R.id.num, im);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getUnknownLayoutId(int curUnderCount, int displayMode) {
        // Only displayMode 16 gets the topic-end layout. Every other mode falls back to the system
        // item layout, and curUnderCount does not affect the choice.
        if (displayMode == 16) {
            return R.layout.im_high_performance_layout_topic_end;
        } else
            return R.layout.im_layout_item_sys;
    }

    @Override
    protected void bindCustom(ViewHolder holder, IM im) {
        super.bindCustom(holder, im);
        // A type of 99 alone, or a file type of 15 or 16, is enough to take the hiding path; every
        // other item gets the comment and like widget.
        if (im.getFileType() == 15 || im.getFileType() == 16 || im.getType() == 99) {
            bindReputationItem(holder, im);
        } else {
            bindDeepDynamicItem(holder, im);
            // 如果没有反馈才去除默认的底部圆角
            if (im.getCurUnderCount() == 0) {
                bindPictureCorner(holder, im);
            }
        }
        int senderType = getSenderType(im);
        if (senderType == 2) {
            // 设置聊天框的背景
            if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
                View cFrame = holder.findView(R.id.chat_frame);
                cFrame.setBackgroundResource(R.drawable.im_bg_chatfrom_mine);
            } else {
                View cFrame = holder.findView(R.id.chat_frame);
                cFrame.setBackgroundResource(R.drawable.im_bg_chatfrom);
            }
        }
    }

    @Override
    protected void bindHeader(ViewHolder holder, IM im) {
        // The header shows the content and sender name of the Topic built from the "topic" object
        // in the message's ext JSON.
        TextView contentView = (TextView) holder.findView(R.id.topic_content_view);
        TextView personNameView = (TextView) holder.findView(R.id.topic_person_name_view);
        JSONObject topicVo = JsonUtils.getJsonValueFromString(im.getExtJson(), "topic", JSONObject.class);
        Topic topic = new Topic(topicVo);
        long nowTopicEndTime = JsonUtils.getJsonValueFromString(im.getExtJson(), "nowTopicEndTime", Long.class);

        contentView.setText(topic.getContent());
        personNameView.setText(topic.getSenderName());
    }

    @Override
    protected int getSenderType(IM im) {
        if (im.getType() == 99) {
            return 3;
        }
        return 2;
    }

    @Override
    protected void bindTail(ViewHolder holder, IM im) {
        // The tail shows either the plain system frame, filled by bindNoti, or the topic-end
        // statistics frame, never both.
        View sysFrame = holder.findView(R.id.sys_frame);
        View stat = holder.findView(R.id.statistic_frame);

        // 获取扩展字段
        String extJson = im.getExtJson();
        // With no ext JSON at all, the item falls back to a plain notification.
        if (TextUtils.isEmpty(extJson)) {
            sysFrame.setVisibility(View.VISIBLE);
            stat.setVisibility(View.GONE);
            bindNoti(holder, im);
            return;
        }
        // 话题
        JSONObject topicVo = JsonUtils.getJsonValueFromString(extJson, "topic", JSONObject.class);
        // 统计数据
        JSONObject statistics = JsonUtils.getJsonValueFromString(extJson, "statistics", JSONObject.class);
        // Both "topic" and "statistics" must be present to show statistics. The data handed to
        // setData still comes from the "clientJson" node, so these two keys only decide which
        // frame appears.
        if (topicVo == null || statistics == null) {
            sysFrame.setVisibility(View.VISIBLE);
            stat.setVisibility(View.GONE);
            bindNoti(holder, im);
        } else {
            sysFrame.setVisibility(View.GONE);
            stat.setVisibility(View.VISIBLE);

            TopicEndStatisticView end = ((TopicEndStatisticView) holder.findView(R.id.statistic));
            end.setPreloadMatrixBitmapHelper(preloadHelper);
            end.setOnClickItemListener(new TopicEndStatisticView.TopicEndStatisticListener() {
                @Override
                public void onReviewClick(Topic topic, int type) {

                }

                @Override
                public void onCloseClick() {

                }
            });
            // homeInterior is true exactly when HallImStore's room id is 0.
            boolean homeInterior = HallImStore.getInstance().getRoomId() == 0;

            JSONObject statisticsJOSN = JsonUtils.getJsonValueFromString(extJson, "clientJson", JSONObject.class);
            end.setData(statisticsJOSN, false, homeInterior);
        }
    }

    @Override
    protected boolean onAtPersonRequested(IM im) {
        // The intent posted on EventBus carries the sender's name and accountId. It is posted only
        // when the sender id is positive and is not the current account, yet the method returns
        // true in every case.
        Intent event = new Intent("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
        long contactId = im.getFromAccount();
        long groupId = im.getImGroupId();
        String name = im.getFromAccountName();
        if (contactId > 0 && contactId != BaseApplication.getInstance().getAccountId()) {
            event.putExtra("name", name);
            event.putExtra("accountId", contactId);
            EventBus.getDefault().post(event);
        }
        return true;
    }


    @Override
    protected void bindQuote(ViewHolder holder, final IM im) {
        //隐藏之前的引用消息
        holder.findView(R.id.chat_text_content_quote).setVisibility(View.GONE);
        // All three quote views are hidden before each bind. The helpers below run only for a
        // matching parent file type, so any other item keeps them hidden.
        View divideLine = holder.findView(R.id.quote_divider_line);
        divideLine.setVisibility(View.GONE);
        holder.findView(R.id.pic_quote).setVisibility(View.GONE);

        final int senderType = getSenderType(im);
        // Sender type 2 binds the quote in display mode 0, and type 99 messages, which are sender
        // type 3, bind in mode 1.
        final int displayMode = (senderType == 2) ? 0 : 1;
        IMQuoteLayout quoteLayout = (IMQuoteLayout) holder.findView(R.id.im_quote);
        quoteLayout.setShowTopicInfo(!hideTopicInfo); // 是否显示帖子信息
        quoteLayout.bind(im, displayMode);
        // A quote of a topic opens it through JoinAndQuitHomePresenter using the topic's hid. A
        // quote of an image opens a preview. Any other quote is made not clickable.
        if (quoteLayout.hasTopic()) {
            quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quoteLayout.getIm().getTopicId() != 0) {
                        try {
                            // The topic JSON is parsed only at click time; a parse failure is
                            // printed and a toast is shown.
                            JSONObject topicJsonStr = new JSONObject(quoteLayout.getIm().getTopicJsonStr());

                            Topic topic = new Topic(topicJsonStr);
                            JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity) activity, topic.getHid(), JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_IN_SIDE, topic);
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogToast.showToast("");
                        }
                    }
                }
            });
        } else if (quoteLayout.hasImageParent()) {
            // The preview height limit is viewCount, or the screen height when viewCount is 0; for
            // example, viewCount 0 on a 1920-pixel-high screen gives 1920.
            final int maxHeight = viewCount == 0 ? ActivityViewUtil.getScreenHeight(activity) : viewCount;
            quoteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quoteLayout.getPictureView() != null) {
                        // The parent image is rebuilt from the "parentim" node when the quote is
                        // clicked, not when it is bound.
                        JSONObject parentJson = im.getExtJsonNode(null, "parentim", JSONObject.class);
                        IM parentImage = new IM(parentJson);
                        ImagePreviewHelper.showImagePreview(activity, parentImage, quoteLayout.getPictureView(), 0, maxHeight);
                    }
                }
            });
        } else {
            quoteLayout.setClickable(false);
        }
        if (!hideTopicInfo) { // 当前话题的消息，不需要显示被回复信息和话题信息
            JSONObject parentJson = im.getExtJsonNode(null, "parentim", JSONObject.class);
            // Both the "parentim" node and a non-empty topic JSON string are needed. A parent
            // without topic JSON binds nothing and leaves the quote views hidden.
            boolean hasParent = (parentJson != null && !TextUtils.isEmpty(im.getTopicJsonStr()));
            if (hasParent) {
                try {
                    JSONObject extJson = im.getExtJsonNode(null, "parentim", JSONObject.class);
                    IM qIm = new IM(extJson);
                    // Parent file types 0, 1 and 3 pick the text, image and voice quote helpers;
                    // any other type binds nothing.
                    if (qIm.getFileType() == 0) {
                        TextView quoteText = holder.getViewOfType(R.id.chat_text_content_quote, TextView.class);
                        bindQuoteText(im, quoteText, divideLine);
                    }
                    if (qIm.getFileType() == 1) {
                        TextView quoteText = holder.getViewOfType(R.id.chat_text_content_quote, TextView.class);
                        ImageView picQuote = holder.getViewOfType(R.id.pic_quote, ImageView.class);
                        View chatFrame = holder.findView(R.id.chat_frame);
                        bindQuoteImage(im, quoteText, picQuote, chatFrame, divideLine);
                    }
                    if (qIm.getFileType() == 3) {
                        TextView quoteText = holder.getViewOfType(R.id.chat_text_content_quote, TextView.class);
                        View quoteVoiceFrame = holder.findView(R.id.voice_frame);
                        View chatVoiceFrame = holder.findView(R.id.chat_voice_parent);
                        TextView quoteVoiceDuration = holder.getViewOfType(R.id.chat_voice_content, TextView.class);
                        ImageView quoteVoicePlay = holder.getViewOfType(R.id.chat_voice_play, ImageView.class);
                        bindQuoteVoice(im, quoteText, quoteVoiceFrame, chatVoiceFrame, quoteVoiceDuration, quoteVoicePlay, divideLine);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Takes effect on items bound after the call; items already on screen keep their earlier state
     * until they are bound again.
     */
    public void setHideTopicInfo(boolean hideTopicInfo) {
        this.hideTopicInfo = hideTopicInfo;
    }

    @Override
    protected void bindAvatar(final ViewHolder holder, IM im) {
        super.bindAvatar(holder, im);
        int senderType = getSenderType(im);
        if (senderType == 2) {
            // The border is hidden first. It is then shown for the item at position 0 with the
            // newest-message border and auto circle, or for a frequent contact with the concern
            // border and no auto circle. Position 0 wins when both apply.
            final AutoCircleImageView logoBorder = (AutoCircleImageView) holder.findView(R.id.logo_border);
            logoBorder.setVisibility(View.GONE);
            final long contactId = im.getFromAccount();
            // The list of frequent contacts, those with oftenFlag 1, is rebuilt from
            // ContactController on every avatar bind. contains boxes the long contactId to a Long,
            // so ids are compared by value.
            Iterator<CloudContact> oftenCcIter = ContactController.getGroupContacts(activity).values().iterator();
            List<Long> oftenAccountIds = new ArrayList<>();
            while (oftenCcIter.hasNext()) {
                CloudContact cc = oftenCcIter.next();
                if (cc.getOftenFlag() == 1) {
                    oftenAccountIds.add(cc.getAccountId());
                }
            }

            if (holder.getPosition() == 0) {
                logoBorder.setVisibility(View.VISIBLE);
                logoBorder.setImageResource(R.drawable.logo_border_newest_msg_said);
                logoBorder.setAutoCircle(true);
            } else if (oftenAccountIds.contains(contactId)) {
                logoBorder.setVisibility(View.VISIBLE);
                logoBorder.setImageResource(R.drawable.logo_border_concern_person_said);
                logoBorder.setAutoCircle(false);
            }
        }

    }

    @Override
    protected void bindExtraLeft(ViewHolder holder, IM im) {
        // The message id is set as the picture view's uid only when the layout has a chat_pic
        // view.
        IMPictureView pictureView = (IMPictureView) holder.findView(R.id.chat_pic);
        if (pictureView != null) {
            pictureView.setUid(im.getId());
        }
    }

    @Override
    protected int getClickFrameId(ViewHolder holder, IM im) {
        // File types 0 and 3 take clicks on chat_frame, and 1 and 5 on pic_frame; all other types
        // use the parent class's frame.
        if (im.getFileType() == 0 || im.getFileType() == 3) {
            return R.id.chat_frame;
        } else if (im.getFileType() == 1 || im.getFileType() == 5) {
            return R.id.pic_frame;
        }
        return super.getClickFrameId(holder, im);
    }

    @Override
    protected void bindNoti(ViewHolder holder, IM im) {
        super.bindNoti(holder, im);
    }
}
