/*
 * Renders one chat message row for a list adapter. getItemKey packs the sender side into the low
 * four bits and the file type into the bits above, and records a view-type index for each new key.
 * getView uses that key to pick a layout through getLayoutId, obtains a ViewHolder, and handles
 * the entry animation, the one-time focus event, the highlight flash and the time header. It then
 * dispatches on file type to one binder, and most types go on to shared binders for name, avatar,
 * clicks, selection and send errors. Selection lives in ImStateManager, member data in
 * ChatGroupManager, and outward actions are posted as Intents on the default EventBus.
 */
package com.valleren.plugin.im;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.MyGifMovieView;
import com.valleren.plugin.AppResources;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.util.TextLinkUtil;

import java.io.File;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Protected hooks such as bindCustom, bindHeader, bindTail, bindExtraLeft, getClickFrameId and
 * getUnknownLayoutId do nothing here or return a fixed value. Subclasses can therefore change
 * single steps of getView without rewriting its dispatch.
 */
public class ImChatItemRenderer {
    /**
     * Computed once, when the class loads, from the application context as 5 dp in pixels. It is
     * added to the measured height of the time label to give timeFrameHeight.
     */
    private static int framePaddingPx = DensityUtil.dipToPx(BaseApplication.getInstance(),
            5.0F);
    /**
     * Slot 0 holds the "self" room id and slot 1 the "other" room id from setSourceRoomIds. Both
     * stay 0 until that setter runs, and getItemKey reads them only while multiSourceMode is on.
     */
    private long[] sourceRoomIds;
    protected int displayMode;
    /**
     * Adapter position of the row whose voice animation should run, checked only while
     * voicePlaying is true.
     */
    private int playingPosition;
    private boolean pendingFlag;
    protected int viewCount;
    private Animation rightInAnimation;
    private BaseAdapter adapter;
    private Animation leftInAnimation;
    private boolean voicePlaying;
    /**
     * Together with lastAnimDate this forms the watermark of the last row that played an entry
     * animation. Rows at or before it are not animated again.
     */
    private long lastAnimId;
    private long lastAnimDate;
    protected ItemClickListener itemClickListener;
    private boolean hideNameMode;
    /**
     * Static, so one measured value is shared by every renderer instance; it stays 0 until a time
     * label first measures with a non-zero height.
     */
    private static int timeFrameHeight = 0;
    /**
     * The values 1, 2 and 3 match the sender codes returned by getSenderType, and 15 matches the
     * file type that getView routes to bindHeader. They are assigned in the constructor rather
     * than inline.
     */
    protected final int TYPE_PLACEHOLDER;
    protected final int TYPE_TOPIC;
    protected final int TYPE_SYSTEM;
    protected final int TYPE_OTHER;
    protected final int TYPE_ME;
    /**
     * One-shot switch: while true, the next link tap reaching setLinkedText's callback is
     * swallowed and the flag resets to false.
     */
    private boolean suppressLinkClick;
    private ItemActionListener actionListener;
    /**
     * Message imId whose row should flash once when next bound; 0 means none, and flashHighlight
     * resets it to 0.
     */
    private long highlightImId;
    private boolean multiSourceMode;
    private boolean showAvatar;
    protected float maxVoiceSeconds;
    /**
     * Minimum gap between two consecutive messages before a time header is shown above the later
     * one.
     */
    private long timeGapMillis;
    private boolean showSenderName;
    private boolean editMode;
    private long pendingFocusImId;
    /**
     * Maps each item key to a view-type index in first-seen order. The index is the map size at
     * insertion, so indices run 0, 1, 2 and never change for the renderer's lifetime.
     */
    private LinkedHashMap<Integer, Integer> typeIndexMap;
    private boolean animateEnabled;
    protected Activity activity;
    private final int defaultHeight;

    /**
     * The activity is kept for resources, dp conversion, image loading and starting activities.
     * Both slide-in animations are loaded once here and shared by every row.
     */
    public ImChatItemRenderer(Activity activity) {
        this.TYPE_ME = 1;
        this.TYPE_OTHER = 2;
        this.TYPE_SYSTEM = 3;
        this.TYPE_TOPIC = 15;
        this.TYPE_PLACEHOLDER = 4;
        this.typeIndexMap = new LinkedHashMap();
        this.pendingFocusImId = 0L;
        this.editMode = false;
        this.showSenderName = true;
        this.showAvatar = true;
        // 300000 ms is five minutes, so a message within five minutes of the previous one gets no
        // time header.
        this.timeGapMillis = 300000L;
        // Voice duration, in the same unit as getFileTime, at which the bubble-width formula
        // reaches its full 80 dp extra width before the 135 dp cap applies.
        this.maxVoiceSeconds = 60.0F;
        this.sourceRoomIds = new long[2];
        this.multiSourceMode = false;
        this.hideNameMode = false;
        this.pendingFlag = false;
        this.animateEnabled = true;

        this.defaultHeight = 50;

        this.activity = activity;
        this.leftInAnimation = AnimationUtils.loadAnimation(activity,
                AppResources.AnimIds.anim_im_list_animation_left_in);
        this.rightInAnimation = AnimationUtils.loadAnimation(activity,
                AppResources.AnimIds.anim_im_list_animation_right_in);
    }

    /**
     * Binds a voice bubble. It shows the unread dot, sizes the bubble from the duration, starts or
     * resets the playback animation depending on the playing row, and shows the message text as a
     * transcript under the bubble.
     */
    private void bindVoiceItem(ViewHolder holder, final IM im) {
        TextView voiceContent = (TextView) holder
                .findView(AppResources.PluginId.chat_voice_content);
        View voiceParent = holder.findView(AppResources.PluginId.chat_voice_parent);
        ImageView voicePlay = (ImageView) holder.findView(AppResources.PluginId.chat_voice_play);

        View redPoint = holder.findView(AppResources.PluginId.img_red_point);
        if (redPoint != null) {
            // Status -2 is the only value that shows the red dot; every other status hides it,
            // which also clears a dot left on a recycled view.
            if (im.getStatus() == -2) {
                redPoint.setVisibility(View.VISIBLE);
            } else {
                redPoint.setVisibility(View.GONE);
            }
        }

        // Width is duration / maxVoiceSeconds * 80 + 70 dp, truncated before conversion. With the
        // default 60, a 30-unit clip gives 40 + 70 = 110 dp and a 60-unit clip gives 150 dp, which
        // is capped to 135 dp. A duration of 0 skips sizing and keeps the layout's width.
        if (im.getFileTime() != 0) {
            voiceContent.setText(im.getFileTime() + "\"");
            int width = DensityUtil.dipToPx(this.activity,
                    (int) (im.getFileTime() / this.maxVoiceSeconds * 80.0F) + 70);
            ViewGroup.LayoutParams params = voiceParent.getLayoutParams();
            params.width = Math.min(DensityUtil.dipToPx(this.activity, 135.0F), width);
            voiceParent.setLayoutParams(params);
            voiceContent.setVisibility(View.VISIBLE);
        }

        // The play icon's drawable must be an AnimationDrawable, or this cast throws and getView
        // falls back to its minimal binding.
        AnimationDrawable voiceAnim = (AnimationDrawable) voicePlay.getDrawable();
        // Only the row at playingPosition animates while playback is on. Every other row,
        // including a recycled view that was animating, is reset to frame 0 and stopped so it does
        // not appear to play.
        if ((voicePlaying) && (this.playingPosition == holder.getPosition())) {
            if (!voiceAnim.isRunning()) {
                voiceAnim.start();
            }
        } else {
            voiceAnim.selectDrawable(0);
            voiceAnim.stop();
            voiceContent.setVisibility(View.VISIBLE);
        }

        // The transcript section is driven by the message text alone; the divider and position
        // arguments are passed along for subclasses that override bindTranslateText.
        bindTranslateText(holder.findView(AppResources.PluginId.voice_frame_part_2),
                holder.getViewOfType(AppResources.PluginId.chat_voice_translate_text,
                        TextView.class),
                holder.findView(AppResources.PluginId.chat_voice_devider), im, holder.getPosition());
    }

    /**
     * Loads a GIF, first giving the view the real movie size from the message's client JSON, then
     * choosing between the local temp file and the resolved remote path. Any failure is printed
     * and leaves the view as it was.
     */
    private void bindGifItem(ViewHolder holder, IM im) {
        try {
            MyGifMovieView gifMovieView = (MyGifMovieView) holder
                    .findView(AppResources.PluginId.gif_frame);
            JSONObject imageSize = null;

            // A missing or malformed "imageSize" node is ignored so that the GIF still loads; only
            // the size hint is skipped.
            try {
                imageSize = im.getExtJsonNode("clientJson", "imageSize", JSONObject.class);
                int width = JsonUtils.getTypedJsonValue(imageSize,
                        "width", Integer.class).intValue();
                int height = JsonUtils.getTypedJsonValue(imageSize,
                        "height", Integer.class).intValue();

                gifMovieView.setRealMovieWidth(width);
                gifMovieView.setRealMovieHeight(height);
            } catch (Exception e) {
            }

            // Resolved up front so it can serve as the fallback whenever the temp file is empty,
            // not a local file, or deleted.
            String filePath = ImageUrls.resolveUrl(im.getFilePath());
            String tempFilePath = im.getTempFilePath();

            File imageFile = null;
            if (!TextUtils.isEmpty(tempFilePath)) {
                imageFile = new File(tempFilePath);
            }

            // Prefer the local copy while it still exists
            if ((ImageUrls.isLocalFile(tempFilePath)) && (imageFile != null) && (imageFile.exists())) {
                ImageLoader.getInstance().display(this.activity, gifMovieView, tempFilePath);
            } else {
                ImageLoader.getInstance().display(this.activity, gifMovieView, filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The image layout shares the file_time label with video, so it is hidden here before
     * ImPreviewLoader loads the preview.
     */
    private void bindImageItem(ViewHolder holder, IM im) {
        holder.findView(AppResources.PluginId.file_time).setVisibility(View.GONE);
        ImageView chat_pic = (ImageView) holder.findView(AppResources.PluginId.chat_pic);
        ImPreviewLoader.loadImagePreview(this.activity, chat_pic, im);
    }

    /**
     * Called by getView only for the current account's messages; it passes the message id to the
     * picture view when the layout has one.
     */
    private void bindPictureItem(ViewHolder holder, IM im) {
        IMPictureView picView = (IMPictureView) holder
                .findView(AppResources.PluginId.chat_pic);
        if (picView != null) {
            picView.setUid(im.getId());
        }
    }

    /**
     * Animates a row only when its message is strictly newer than the last animated one and has a
     * different id. Scrolling back to older rows therefore never replays the animation. Own
     * messages slide in from the right, others from the left, and system rows do not animate.
     */
    private void playEnterAnimation(int position, IM im, View item_frame) {
        if ((this.animateEnabled) && (im.getDate() > this.lastAnimDate) && (im.getId() != this.lastAnimId)) {
            this.lastAnimDate = im.getDate();
            this.lastAnimId = im.getId();
            int type = getItemKey(im);
            // Only the low four bits, the sender side, choose the animation; the file type above
            // them is ignored. A voice message from the current account has key 49, and 49 & 0xF
            // is 1, so it slides in from the right.
            if ((type & 0xF) == 1) {
                item_frame.clearAnimation();
                item_frame.startAnimation(this.rightInAnimation);
            }

            if ((type & 0xF) == 2) {
                item_frame.clearAnimation();
                item_frame.startAnimation(this.leftInAnimation);
            }
        }
    }

    /**
     * Flashes a row's background to draw the eye: alpha rises from 16 to 255 over 500 ms, holds
     * for one second through the second animator's start delay, then falls to 0 over 500 ms.
     */
    private void flashHighlight(final View view) {
        // Cleared first, so a highlight request flashes only once even if the view is missing or
        // the row is bound again.
        this.highlightImId = 0L;

        if (view == null) {
            LogToast.logError("test", "--- Shining view not found ---");
            return;
        }

        final int nuanhuang = 0xF2FCFD;
        ValueAnimator ani = new ValueAnimator();
        // The animated value is an alpha byte, not a color. Each frame shifts it into the top
        // eight bits and ORs in the fixed RGB, so 255 becomes a fully opaque background.
        ani.setIntValues(new int[]{16, 255});
        ani.setDuration(500L);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = ((Integer) animation.getAnimatedValue()).intValue() << 24;
                int color = alpha | nuanhuang;
                view.setBackgroundColor(color);
            }
        });
        ValueAnimator ani2 = new ValueAnimator();
        // Inside playSequentially the start delay counts from the end of the first animator,
        // giving the one-second hold at full opacity.
        ani2.setStartDelay(1000L);
        ani2.setIntValues(new int[]{255, 0});
        ani2.setDuration(500L);
        ani2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = ((Integer) animation.getAnimatedValue()).intValue() << 24;
                int color = alpha | nuanhuang;
                view.setBackgroundColor(color);
            }
        });
        // Running both animators in one set keeps the fade-out from starting before the fade-in
        // finishes.
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(ani, ani2);
        set.start();
    }

    /**
     * Measures the time label once and caches its height plus framePaddingPx in the static field
     * read by getTimeFrameHeight.
     */
    private void measureTimeFrameHeight(TextView view) {
        if (timeFrameHeight > 0) {
            return;
        }

        // Integer.MIN_VALUE equals MeasureSpec.AT_MOST, so with a very large bound the label
        // reports the size its content needs, even before layout.
        view.measure(View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE),
                View.MeasureSpec.makeMeasureSpec(536870911, Integer.MIN_VALUE));
        int height = view.getMeasuredHeight();
        // A zero height leaves the cache at 0, so the next visible time header tries to measure
        // again.
        if (height != 0) {
            timeFrameHeight = height + framePaddingPx;
            LogToast.logDebug("calcTimeFrameHeight", "时间框体高度 " + timeFrameHeight);
        }
    }

    /**
     * Formats the text through TextLinkUtil and routes every link tap through a callback, so that
     * setLinkClickable can veto a tap. LinkMovementMethod is required for the link spans to
     * receive clicks at all.
     */
    private void setLinkedText(TextView contentView, String msg) {
        contentView.setText(TextLinkUtil.formatText(msg, this.activity, false, contentView, new TextLinkUtil.RunnableCallback() {
            @Override
            public void execute(Runnable operator) {
                // Consumes the suppression instead of running the link action, so only the single
                // tap after setLinkClickable(true, ...) is blocked.
                if (ImChatItemRenderer.this.suppressLinkClick) {
                    ImChatItemRenderer.this.suppressLinkClick = false;
                } else if (operator != null) {
                    operator.run();
                }
            }
        }));
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows the checked or unchecked box. With batchMode false, which means a user tap, it also
     * adds or removes the message from the pending set when a message is given and posts a
     * selection-changed event. With batchMode true it only updates the image, as bindSelection
     * does on every rebind. Nothing happens when the checkbox is null.
     */
    private void updateCheckBox(boolean checked, ImageView checkBox, IM im, boolean batchMode) {
        if (checkBox != null) {
            if (checked) {
                checkBox.setImageResource(AppResources.KeyWordPicIds.im_check_box_select);
                if ((im != null) && (!batchMode)) {
                    ImStateManager.getInstance().addPending(im);
                }
            } else {
                checkBox.setImageResource(AppResources.KeyWordPicIds.im_check_box_unselect);
                if ((im != null) && (!batchMode)) {
                    ImStateManager.getInstance().removePending(im);
                }
            }

            // Posted even when im is null, as long as the change came from a user tap.
            if (!batchMode) {
                EventBus.getDefault().post(new Intent("com.valleren.lx.help.group.ACTION_EDIT_MODE_SELECTION_CHANGE"));
            }
        }
    }

    /**
     * Returns 0 until a time header has been shown and measured with a non-zero height.
     */
    public static int getTimeFrameHeight() {
        return timeFrameHeight;
    }

    /**
     * Picks the layout from the item key. Bits above four are the file type and the low nibble is
     * the side. For example, key 1 | 3 << 4 = 49 yields the current account's voice layout, and
     * key 2 | 8 << 4 = 130 yields the other side's location layout. File types without an entry
     * fall back to the side's unknown-format layout.
     */
    private int getLayoutId(IM im) {
        int type = getItemKey(im);
        int layoutId;
        int senderSubType;
        if ((type & 0xF) == 1) {
            // Shifting right by four recovers the file type; for 102 the key is 1 | 1632 = 1633,
            // and 1633 >> 4 is 102 again.
            senderSubType = type >> 4;
            if (senderSubType == 0) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_text;
            } else if (senderSubType == 1) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_image;
            } else if (senderSubType == 2) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_gif;
            } else if (senderSubType == 3) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_voice;
            } else if (senderSubType == 5) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_image;
            } else if (senderSubType == 5) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_image;
            } else if (senderSubType == 6) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_card;
            } else if (senderSubType == 7) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_card;
            } else if (senderSubType == 8) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_location;
            } else if (senderSubType == 13) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_summon_card;
            } else if (senderSubType == 14) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_home_card;
            } else if (senderSubType == 15) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_topic_start;
            } else if (senderSubType == 16) {
                // File type 16 is delegated to the overridable getUnknownLayoutId so that
                // subclasses can supply a layout for it.
                layoutId = getUnknownLayoutId(1, senderSubType);
            } else if (senderSubType == 17) {
                layoutId = AppResources.LayoutIds.im_layout_item_sys;
            } else if (senderSubType == 18) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_deep_area;
            } else if (senderSubType == 19) {
                layoutId = AppResources.LayoutIds.im_layout_item_sys;
            } else if (senderSubType == 102) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_reputation_change;
            } else {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_me_unknown_format;
            }
        } else if ((type & 0xF) == 2) {
            senderSubType = type >> 4;
            if (senderSubType == 0) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_text;
            } else if (senderSubType == 1) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_image;
            } else if (senderSubType == 2) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_gif;
            } else if (senderSubType == 3) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_voice;
            } else if (senderSubType == 5) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_image;
            } else if (senderSubType == 5) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_image;
            } else if (senderSubType == 6) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_card;
            } else if (senderSubType == 7) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_card;
            } else if (senderSubType == 8) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_location;
            } else if (senderSubType == 13) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_summon_card;
            } else if (senderSubType == 14) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_home_card;
            } else if (senderSubType == 15) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_topic_start;
            } else if (senderSubType == 16) {
                layoutId = getUnknownLayoutId(2, senderSubType);
            } else if (senderSubType == 17) {
                layoutId = AppResources.LayoutIds.im_layout_item_sys;
            } else if (senderSubType == 18) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_deep_area;
            } else if (senderSubType == 19) {
                layoutId = AppResources.LayoutIds.im_layout_item_sys;
            } else if (senderSubType == 11) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_text;
            } else if (senderSubType == 12) {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_text;
            } else {
                layoutId = AppResources.LayoutIds.im_high_performance_layout_other_unknown_format;
            }
        } else if ((type & 0xF) == 3) {
            senderSubType = type >> 4;
            layoutId = AppResources.LayoutIds.im_layout_item_sys;
        } else {
            layoutId = AppResources.LayoutIds.im_layout_item_sys;
        }

        return layoutId;
    }

    /**
     * True only when hide-name mode is on and the message itself carries the hide-name flag;
     * either alone is not enough.
     */
    private boolean isHideName(IM im) {
        if (!this.hideNameMode) return false;
        return im.hasHideNameFlag();
    }

    /**
     * Binds a reputation-change notice from the "reputationChange" node of the message's extra
     * JSON. A missing "change" or "roomId" field makes unboxing throw, and getView's catch absorbs
     * it.
     */
    private void bindReputationItem(ViewHolder holder, IM im) {
        String name = im.getExtJsonNode("reputationChange", "personName", String.class);
        String logo = im.getExtJsonNode("reputationChange", "personLogo", String.class);
        int change = im.getExtJsonNode("reputationChange", "change", Integer.class).intValue();
        long roomId = im.getExtJsonNode("reputationChange", "roomId", Long.class).longValue();
        String leftReputation = im.getExtJsonNode("reputationChange", "leftReputation", String.class);
        String rightReputation = im.getExtJsonNode("reputationChange", "rightReputation", String.class);
        String repUpDesc = im.getExtJsonNode("reputationChange", "reputationDesc", String.class);

        ImageView flag = (ImageView) holder.findView(AppResources.PluginId.reputation_flag);
        TextView descView = (TextView) holder.findView(AppResources.PluginId.desc);

        TextView leftRep = (TextView) holder.findView(AppResources.PluginId.left_reputation);
        TextView rightRep = (TextView) holder.findView(AppResources.PluginId.right_reputation);

        TextView reputationDesc = (TextView) holder.findView(AppResources.PluginId.reputation_desc);

        ImageView personCorner = (ImageView) holder.findView(AppResources.PluginId.logo);
        ImageLoader.getInstance().display(this.activity, personCorner, logo);

        String descStr = null;
        // Any positive change takes the upgrade icon and red text. Zero and negative changes both
        // take the downgrade branch.
        if (change > 0) {
            descStr = name + "声望升级为" + repUpDesc;
            flag.setImageResource(AppResources.KeyWordPicIds.icon_reputation_up_grade);
            descView.setTextColor(this.activity.getResources().getColor(AppResources.PluginColor.public_red_fc213c));
        } else {
            descStr = name + "声望降级为" + repUpDesc;
            flag.setImageResource(AppResources.KeyWordPicIds.icon_reputation_down_grade);
            descView.setTextColor(this.activity.getResources().getColor(AppResources.PluginColor.public_txt_color_0074cd));
        }

        descView.setText(descStr);

        leftRep.setText(leftReputation);
        rightRep.setText(rightReputation);
        reputationDesc.setText(repUpDesc);
    }

    /**
     * Builds a notice about a reaction: sender name, a verb chosen by praisetype, the post owner's
     * name or a default label, and a colored fixed tail. It binds click and selection itself
     * because getView returns right after it.
     */
    private void bindNotiItem(ViewHolder holder, IM im) {
        TextView notiFrame = (TextView) holder.findView(AppResources.PluginId.noti);

        String extJson = im.getExtJson();
        String dynamicJsonStr = JsonUtils.getJsonValueFromString(extJson, "extJson", String.class);
        // The praise type is nested two levels deep: the message's extra JSON holds an "extJson"
        // string, which is parsed again for "praisetype".
        int type = JsonUtils.getJsonValueFromString(dynamicJsonStr, "praisetype", Integer.class).intValue();

        JSONObject dynamicOwnerProfile = JsonUtils.getJsonValueFromString(extJson, "dynamicOwnerProfile", JSONObject.class);

        String personName = dynamicOwnerProfile == null ? "群成员" : dynamicOwnerProfile.optString("name");

        String typeStr = "";
        // Only types 0 to 3 have a verb; any other value leaves typeStr empty and the sentence
        // keeps an empty slot.
        if (type == 3) {
            typeStr = "评论了";
        } else if (type == 2) {
            typeStr = "踩了";
        } else if (type == 1) {
            typeStr = "飞吻了";
        } else if (type == 0) {
            typeStr = "赞了";
        }

        SpannableString subjectImStr = new SpannableString("沉淀区内容");
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the color covers exactly the fixed tail and
        // does not spread to text inserted at its edges.
        subjectImStr.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(AppResources.PluginColor.public_bottom_menu)), 0, subjectImStr.length(), 33);

        SpannableStringBuilder srcImBuilder = new SpannableStringBuilder();
        srcImBuilder.append("“" + im.getFromAccountName() + "” " + typeStr + " “" + personName + "” " + "的").append(subjectImStr);

        notiFrame.setText(srcImBuilder);

        notiFrame.setVisibility(View.VISIBLE);

        bindItemClick(holder, im);
        bindSelection(holder, im);
    }

    /**
     * Tells the picture view which corner style to draw from the sender side: 0 for other people's
     * messages and 1 for everything else.
     */
    private void bindPictureCorner(ViewHolder holder, IM im) {
        IMPictureView picView = (IMPictureView) holder
                .findView(AppResources.PluginId.chat_pic);
        if (picView != null)
            if (getSenderType(im) == 2)
                picView.setTypeCorner(0);
            else
                picView.setTypeCorner(1);
    }

    /**
     * Binds a post preview card: author name, logo and reputation badges, optional body text, and
     * up to three thumbnails from "medialist" with a count of the rest.
     */
    private void bindDeepDynamicItem(ViewHolder holder, IM im) {
        holder.findView(AppResources.PluginId.deep_dynamic_frame).setVisibility(View.VISIBLE);

        TextView detail = (TextView) holder.findView(AppResources.PluginId.deep_detail);

        View picFrame = holder.findView(AppResources.PluginId.deep_pic_frame);
        View picFrame1 = holder.findView(AppResources.PluginId.deep_pic_frame_1);
        View picFrame2 = holder.findView(AppResources.PluginId.deep_pic_frame_2);
        View picFrame3 = holder.findView(AppResources.PluginId.deep_pic_frame_3);
        ImageView pic1 = (ImageView) holder.findView(AppResources.PluginId.deep_pic_1);
        ImageView pic2 = (ImageView) holder.findView(AppResources.PluginId.deep_pic_2);
        ImageView pic3 = (ImageView) holder.findView(AppResources.PluginId.deep_pic_3);

        TextView topic = (TextView) holder.findView(AppResources.PluginId.title);
        TextView restPicNum = (TextView) holder.findView(AppResources.PluginId.rest_pic_num);

        TextView name = (TextView) holder.findView(AppResources.PluginId.name);
        ImageView logo = (ImageView) holder.findView(AppResources.PluginId.logo);
        CusFameLayout reputation = (CusFameLayout) holder.findView(AppResources.PluginId.reputation);

        View bottomFrame = holder.findView(AppResources.PluginId.bottom_content_frame);

        View tail1 = holder.findView(AppResources.PluginId.deep_pic_tail_1);
        View tail2 = holder.findView(AppResources.PluginId.deep_pic_tail_2);
        View tail3 = holder.findView(AppResources.PluginId.deep_pic_tail_3);

        bottomFrame.setVisibility(View.VISIBLE);

        long accountId = im.getFromAccount();

        String str = im.getFromAccountName();
        name.setText(str);
        ImageLoader.getInstance().display(this.activity, logo, im.getFromAccountLogo());

        // Badges appear only when the author is found in the cached member list of the message's
        // group; otherwise the badge view is hidden so a recycled view does not show someone
        // else's badges.
        GroupMember groupMember = ChatGroupManager.getInstance().findMember(im.getImGroupId(), accountId);
        if (groupMember != null) {
            reputation.setVisibility(View.VISIBLE);
            reputation.setReputations(groupMember.getReputations(), ChatGroupManager.getInstance().getNonRecommendGroupKeys());
        } else {
            reputation.setVisibility(View.GONE);
        }

        topic.setText("沉淀区新动态");
        // The title text is set and then hidden straight away, so the card shows no title.
        topic.setVisibility(View.GONE);

        String extJson = im.getExtJson();

        String content = JsonUtils.getJsonValueFromString(extJson, "content", String.class);
        if (TextUtils.isEmpty(content)) {
            detail.setVisibility(View.GONE);
        } else {
            detail.setText(content);
            detail.setVisibility(View.VISIBLE);
        }

        JSONArray imageArr = JsonUtils.getJsonValueFromString(extJson, "medialist", JSONArray.class);
        if ((imageArr == null) || (imageArr.length() == 0)) {
            picFrame.setVisibility(View.GONE);
            restPicNum.setVisibility(View.GONE);
        } else {
            picFrame.setVisibility(View.VISIBLE);

            // Only three slots exist; for five entries the counter shows 5 - 3 = 2 as "2+". Three
            // or fewer hide the counter.
            if (imageArr.length() > 3) {
                restPicNum.setVisibility(View.VISIBLE);
                int restPicCount = imageArr.length() - 3;
                restPicNum.setText(restPicCount + "+");
            } else {
                restPicNum.setVisibility(View.GONE);
            }

            // Always walks all three slots so that slots beyond the array, or ones that fail to
            // parse, are cleared on recycled views.
            for (int i = 0; i < 3; i++) {
                String imageUrl = null;
                // Default for slots past the end of the array; such slots have no URL and are
                // hidden anyway.
                int type = 1;

                if (i < imageArr.length()) {
                    try {
                        JSONObject imageNode = imageArr.getJSONObject(i);
                        imageUrl = JsonUtils.getTypedJsonValue(imageNode, "filePath", String.class);
                        type = JsonUtils.getTypedJsonValue(imageNode, "fileType", Integer.class).intValue();
                        // Videos show their preview image
                        if (type == 5) {
                            imageUrl = JsonUtils.getTypedJsonValue(imageNode, "fileImagePath", String.class);
                        }

                        // Type 2 entries keep their raw path, while every other type is switched
                        // to its medium-size URL.
                        if (type != 2) {
                            imageUrl = ImageUrls.getMediumUrl(imageUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        imageUrl = null;
                    }
                }

                View tail = null;
                ImageView pic = null;
                View picContainer = null;
                if (i == 0) {
                    tail = tail1;
                    pic = pic1;
                    picContainer = picFrame1;
                } else if (i == 1) {
                    tail = tail2;
                    pic = pic2;
                    picContainer = picFrame2;
                } else {
                    tail = tail3;
                    pic = pic3;
                    picContainer = picFrame3;
                }

                // An empty slot is INVISIBLE rather than GONE, so the remaining thumbnails keep
                // their positions in the row.
                if (TextUtils.isEmpty(imageUrl)) {
                    picContainer.setVisibility(View.INVISIBLE);
                    tail.setVisibility(View.GONE);
                } else {
                    picContainer.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayThumbnail(this.activity, pic, imageUrl);
                    // The tail marker is shown only for type 2 entries.
                    if (type == 2)
                        tail.setVisibility(View.VISIBLE);
                    else
                        tail.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Quote messages show their own text plus an image preview loaded by ImPreviewLoader; the
     * quoted message itself is not looked up here.
     */
    private void bindQuoteTextItem(ViewHolder holder, IM im) {
        holder.setText2(AppResources.PluginId.chat_text_content, im.getMsg());

        ImageView pic = (ImageView) holder.findView(AppResources.PluginId.pic_quote);
        ImPreviewLoader.loadImagePreview(this.activity, pic, im);
    }

    /**
     * Binds a group recommendation card from "home_name" and "home_logo". The wording and
     * background depend on whether the current account sent it.
     */
    private void bindHomeCardItem(ViewHolder holder, IM im) {
        CusVirtualHomeCard virtualHomeCard = (CusVirtualHomeCard) holder
                .findView(AppResources.PluginId.card_frame);
        virtualHomeCard.setVisibility(View.VISIBLE);
        String extJson = im.getExtJson();
        String personName = im.getFromAccountName();
        // A message with no sender name falls back to the current account's name.
        if (TextUtils.isEmpty(personName))
            personName = BaseApplication.getInstance().getAccountName();
        String groupName = JsonUtils.getJsonValueFromString(extJson,
                "home_name", String.class);
        String hroomLogo = JsonUtils.getJsonValueFromString(extJson,
                "home_logo", String.class);
        virtualHomeCard.setNameView(personName);
        virtualHomeCard.setLogo(hroomLogo);
        virtualHomeCard.setTitle("\"" + groupName + "\"");

        if (im.getFromAccount() == BaseApplication.getInstance().getAccountId()) {
            virtualHomeCard.setToBackground();
            virtualHomeCard.setIdView("推荐圈子");
        } else {
            virtualHomeCard.setFromBackground();
            virtualHomeCard.setIdView("向你推荐圈子");
        }
    }

    /**
     * The message text is JSON with "lng", "lat" and "location". A fresh map view is created on
     * every bind and replaces whatever the recycled frame held.
     */
    private void bindMapItem(ViewHolder holder, IM im) {
        String mapLocation = im.getMsg();
        ViewGroup mapFrame = (ViewGroup) holder.findView(AppResources.PluginId.map_frame);
        CusMapView cusMapView = new CusMapView(this.activity);
        double longitude = JsonUtils.getJsonValueFromString(mapLocation, "lng",
                Double.class).doubleValue();
        double latitude = JsonUtils.getJsonValueFromString(mapLocation, "lat",
                Double.class).doubleValue();
        String desc = JsonUtils.getJsonValueFromString(mapLocation, "location",
                String.class);
        cusMapView.showMap(longitude, latitude, desc);
        mapFrame.setVisibility(View.VISIBLE);
        mapFrame.removeAllViews();
        mapFrame.addView(cusMapView);
    }

    /**
     * Binds a group card from the "quncard" node: room id, name prefixed with "type_b" when
     * present, medium-size logo with privacy and type, and a sender-dependent background.
     */
    private void bindGroupCardItem(ViewHolder holder, IM im) {
        CusIMCardView cardView = (CusIMCardView) holder
                .findView(AppResources.PluginId.card_frame);
        cardView.setVisibility(View.VISIBLE);
        JSONObject cardContent = JsonUtils.getJsonValueFromString(
                im.getExtJson(), "quncard", JSONObject.class);

        long id = JsonUtils.getTypedJsonValue(cardContent, "quncardroomid",
                Long.class).longValue();
        String jsonStr = null;
        JSONObject jsonObj = null;
        // "quncardroom" may arrive either as a JSON string or as a nested object
        try {
            jsonStr = JsonUtils.getTypedJsonValue(cardContent, "quncardroom",
                    String.class);
        } catch (Exception e) {
            jsonObj = JsonUtils.getTypedJsonValue(cardContent,
                    "quncardroom", JSONObject.class);
        } finally {
            // Runs whether or not the string read threw, so an object form is turned into a JSON
            // string and the reads below work for both shapes.
            if ((TextUtils.isEmpty(jsonStr)) && (jsonObj != null))
                jsonStr = jsonObj.toString();
        }

        // Without room JSON the card stays visible but keeps the previous bind's content, and only
        // an error is logged.
        if (TextUtils.isEmpty(jsonStr)) {
            LogToast.logError("IM单行", "dealGroupCardInfo ERROR. imId "
                    + im.getImId());
            return;
        }

        String name = JsonUtils.getJsonValueFromString(jsonStr,
                "name", String.class);
        String typeB = JsonUtils.getJsonValueFromString(jsonStr,
                "type_b", String.class);
        String logo = JsonUtils.getJsonValueFromString(jsonStr,
                "logo", String.class);
        int privacy = JsonUtils.getJsonValueFromString(jsonStr,
                "privacy", Integer.class).intValue();
        int type = JsonUtils.getJsonValueFromString(jsonStr,
                "type", Integer.class).intValue();

        logo = ImageUrls.getMediumUrl(logo);

        String title = "群名片";
        String tag = name;
        if (!TextUtils.isEmpty(typeB))
            tag = typeB + tag;
        cardView.setNameView(tag);
        cardView.setIdView(id);
        cardView.setGroupLogo(logo, privacy, type);
        cardView.setTitle(title);

        if (im.getFromAccount() == BaseApplication.getInstance().getAccountId())
            cardView.setToBackground();
        else
            cardView.setFromBackground();
    }

    /**
     * Binds a personal card from "friendProfileSimple": name, logo and account id, with the
     * background chosen by whether the current account sent it.
     */
    private void bindPersonalCardItem(ViewHolder holder, IM im) {
        CusIMCardView cardView = (CusIMCardView) holder
                .findView(AppResources.PluginId.card_frame);
        cardView.setVisibility(View.VISIBLE);
        JSONObject cardContent = JsonUtils.getJsonValueFromString(
                im.getExtJson(), "friendProfileSimple", JSONObject.class);
        String name = JsonUtils.getTypedJsonValue(cardContent, "name",
                String.class);
        String logo = JsonUtils.getTypedJsonValue(cardContent, "logo",
                String.class);
        long id = JsonUtils.getTypedJsonValue(cardContent, "aid",
                Long.class).longValue();
        String title = "个人名片";
        cardView.setNameView(name);
        cardView.setIdView(id);
        cardView.setLogo(logo);
        cardView.setTitle(title);

        if (im.getFromAccount() == BaseApplication.getInstance().getAccountId())
            cardView.setToBackground();
        else
            cardView.setFromBackground();
    }

    /**
     * Binds a video preview with its duration label and play icon, or a transparent image when
     * there is no preview path.
     */
    private void bindFileVideoItem(ViewHolder holder, IM im) {
        TextView fileTimeView = (TextView) holder
                .findView(AppResources.PluginId.file_time);
        fileTimeView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(im.getFileImagePath())) {
            ImageView chatImage = (ImageView) holder.getViewOfType(AppResources.PluginId.chat_pic,
                    ImageView.class);
            chatImage.setImageResource(AppResources.PluginColor.transparent);
        } else {
            fileTimeView.setVisibility(View.VISIBLE);
            long fileTime = im.getFileTime();
            // Durations of 0 or 1 hide the label; anything larger is treated as milliseconds.
            if (fileTime <= 1L) {
                fileTimeView.setVisibility(View.GONE);
            } else {
                // Example: 125000 ms gives 125 s, split into 2 min and 5 s, shown as "02:05".
                int seconds = (int) (fileTime / 1000L);
                int min = seconds / 60;
                int second = seconds % 60;
                fileTimeView.setText(DateUtil.twoDigits(min) +
                        ":" + DateUtil.twoDigits(second));
            }

            ImageView preview = (ImageView) holder.getViewOfType(
                    AppResources.PluginId.chat_pic, ImageView.class);

            ImageLoader.getInstance().display(this.activity, preview, ImageUrls.resolveUrl(im.getFileImagePath()));

            holder.findView(AppResources.PluginId.video_play).setVisibility(View.VISIBLE);
        }
    }

    public int getDefaultHeight() {
        return defaultHeight;
    }

    /**
     * Default for file type 16 from either side; the parameters exist so subclasses can choose by
     * side and type.
     */
    protected int getUnknownLayoutId(int senderType, int fileType) {
        return AppResources.LayoutIds.im_high_performance_layout_other_unknown_format;
    }

    /**
     * Registers the key if it is new and returns its stable index, for the adapter's view-type
     * reporting.
     */
    public int getViewType(IM im) {
        int itemKey = getItemKey(im);
        return getIndexOfKey(itemKey);
    }

    /**
     * Binds one row. prevItem is the message shown above it, or null for the first row, and
     * decides whether a time header appears. Binder exceptions are caught so a malformed message
     * still yields a row.
     */
    public View getView(int position, View convertView,
                        ViewGroup parent, IM item, IM prevItem) {
        ViewHolder holder = ViewHolder.obtain(convertView, parent,
                getLayoutId(item), position);

        // Runs before any content binding, using the holder's root view.
        playEnterAnimation(position, item, holder.getConvertView());

        // When the awaited message is bound, an event is posted once and the id is cleared, so
        // later rebinds of that row post nothing.
        if ((item.getImId() == this.pendingFocusImId) && (this.pendingFocusImId > 0L)) {
            Intent intent = new Intent("com.valleren.lx.help.group.ACTION_FLAG_IM_ID_SHOWN");
            EventBus.getDefault().post(intent);
            this.pendingFocusImId = 0L;
        }

        String msg = item.getMsg();
        long id = item.getId();
        long imId = item.getImId();
        // flashHighlight clears highlightImId, so the flash fires on the first bind of the
        // matching row only.
        if ((this.highlightImId > 0L) && (imId == this.highlightImId)) {
            flashHighlight(holder.findView(AppResources.PluginId.chat_root));
        }

        String time = DateUtil.formatDate(item.getDate());
        // With no previous message, prevTime is placed one millisecond beyond the gap, so the
        // difference is timeGapMillis + 1 and the first row always gets a header when its time
        // formats to a non-empty string.
        long prevTime = prevItem == null ? item.getDate() - this.timeGapMillis - 1L : prevItem.getDate();

        // Example with the 5-minute default: the previous message at 09:57:00 and this one at
        // 10:00:00 differ by 180000 ms, which is under 300000, so the header is hidden.
        if ((item.getDate() - prevTime < this.timeGapMillis) || (StringUtil.isEmpty(time))) {
            holder.findView(AppResources.PluginId.chat_time_frame).setVisibility(View.GONE);
        } else {
            holder.findView(AppResources.PluginId.chat_time_frame).setVisibility(View.VISIBLE);
            holder.setText2(AppResources.PluginId.chat_time, time);

            // Measured only on rows that show a header, because a hidden label measures nothing
            // useful.
            measureTimeFrameHeight((TextView) holder.findView(AppResources.PluginId.chat_time));
        }

        try {
            // getItemKey is called again here and may register the key again, which has no effect
            // on an existing key.
            int senderType = getItemKey(item) & 0xF;

            // System rows get only bindNoti and none of the shared binders below.
            if (senderType == 3) {
                bindNoti(holder, item);
            } else {
                switch (item.getFileType()) {
                    case 0:
                        bindText(holder, item);
                        break;
                    case 11:
                        bindText(holder, item);
                        break;
                    case 12:
                        bindText(holder, item);
                        break;
                    case 3:
                        bindVoiceItem(holder, item);
                        break;
                    case 1:
                        bindImageItem(holder, item);
                        break;
                    case 5:
                        bindFileVideoItem(holder, item);
                        break;
                    case 2:
                        bindGifItem(holder, item);
                        break;
                    // Header and tail types return right after their hook, skipping every shared
                    // binder, so subclasses own these rows entirely.
                    case 15:
                        bindHeader(holder, item);
                        return holder.getConvertView();
                    case 16:
                        bindTail(holder, item);
                        return holder.getConvertView();
                    case 6:
                        bindPersonalCardItem(holder, item);
                        break;
                    case 13:
                        bindQuoteTextItem(holder, item);
                        break;
                    case 14:
                        bindHomeCardItem(holder, item);
                        break;
                    case 7:
                        bindGroupCardItem(holder, item);
                        break;
                    case 8:
                        bindMapItem(holder, item);
                        break;
                    // These types bind their own click and selection, or call binders that do, and
                    // return before the avatar, name and send-error binders.
                    case 18:
                        bindDeepDynamicItem(holder, item);
                        bindSelection(holder, item);
                        bindItemClick(holder, item);
                        return holder.getConvertView();
                    case 102:
                        bindReputationItem(holder, item);
                        bindItemClick(holder, item);
                        bindSelection(holder, item);
                        return holder.getConvertView();
                    case 19:
                        bindNotiItem(holder, item);
                        return holder.getConvertView();
                    case 17:

                }
                // Shared binders for ordinary sender rows. The order matters: bindGroupName runs
                // after bindNameAndPadding so that an anonymous name replaces the one set before
                // it.
                bindItemClick(holder, item);
                bindAvatarClick(holder, item);
                bindAvatar(holder, item);
                bindNameAndPadding(holder, item);
                bindSelection(holder, item);
                hideAdminText(holder, item);
                bindPictureCorner(holder, item);
                bindGroupName(holder, item);
                bindSendError(holder, item);
                bindCustom(holder, item);

                // Only the current account's rows get the picture uid, and only other people's
                // rows get bindExtraLeft.
                if (senderType == 1) {
                    bindPictureItem(holder, item);
                } else if (senderType == 2) {
                    bindExtraLeft(holder, item);
                }
            }
        } catch (Exception ex) {
            // Fallback after a binder throws: rebinds the basics so the row still shows a sender
            // and responds to taps. Errors here are swallowed as well.
            try {
                bindNameAndPadding(holder, item);
                bindAvatar(holder, item);
                bindSelection(holder, item);
                hideAdminText(holder, item);
                bindItemClick(holder, item);
                bindAvatarClick(holder, item);
            } catch (Exception e) {
            }
        }

        return holder.getConvertView();
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * self fills slot 0 and other fills slot 1. In multi-source mode getItemKey draws self-room
     * messages on the other-person side and other-room messages on the current account's side.
     */
    public void setSourceRoomIds(long self, long other) {
        this.sourceRoomIds[0] = self;
        this.sourceRoomIds[1] = other;
    }

    /**
     * Shows the message text in the second part of the voice bubble, or hides that part when the
     * text is empty.
     */
    protected void bindTranslateText(View voice_frame_part_2,
                                     TextView translateTextView, View devider, IM im, int position) {
        String translateText = im.getMsg();
        if (TextUtils.isEmpty(translateText)) {
            voice_frame_part_2.setVisibility(View.GONE);
        } else {
            voice_frame_part_2.setVisibility(View.VISIBLE);
            translateTextView.setText(translateText);
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Default hides both "from discussion" views on every bind; subclasses can override to show
     * them.
     */
    protected void hideFromDiscuss(TextView from_discuss_view,
                                   TextView from_discuss_separater, IM item) {
        from_discuss_view.setVisibility(View.GONE);
        from_discuss_separater.setVisibility(View.GONE);
    }

    protected void bindCustom(ViewHolder holder, IM item) {
    }

    /**
     * Renders a quoted text message as "name：“text". The author name comes from the quoted
     * message's profile, or from "anonymousjson" when present. The color is orange when the
     * current account wrote the quote. Any parse error is printed and the views stay hidden as
     * bindQuote left them.
     */
    protected void bindQuoteText(IM im, TextView content, View divider) {
        String extJson = im.getExtJson();
        try {
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject parentJson = JsonUtils.getJsonValueFromString(
                        extJson, "parentim", JSONObject.class);
                if (parentJson != null) {
                    JSONObject profileJson = (JSONObject) JsonUtils
                            .getTypedJsonValue(parentJson, "sProfileSimple",
                                    JSONObject.class);
                    String name = JsonUtils.getTypedJsonValue(profileJson,
                            "name", String.class);
                    long aid = JsonUtils.getTypedJsonValue(profileJson,
                            "aid", Long.class).longValue();
                    boolean isSelf = aid == BaseApplication.getInstance()
                            .getAccountId();
                    // The same extra JSON is read again here; an anonymous name wins over the
                    // profile name.
                    String extJsonAnonymous = im.getExtJson();
                    if (!TextUtils.isEmpty(extJsonAnonymous)) {
                        try {
                            JSONObject anonymousJson = (JSONObject) JsonUtils
                                    .getJsonValueFromString(extJsonAnonymous,
                                            "anonymousjson", JSONObject.class);
                            if (anonymousJson != null) {
                                name = JsonUtils.getTypedJsonValue(
                                        anonymousJson, "name", String.class);
                            }
                        } catch (Exception ex) {
                        }
                    }
                    String parentImMsg = JsonUtils.getTypedJsonValue(
                            parentJson, "msg", String.class);
                    content.setText(name + "：“" + parentImMsg);
                    content.setVisibility(View.VISIBLE);
                    if (isSelf)
                        content.setTextColor(this.activity.getResources().getColor(
                                AppResources.PluginColor.orange));
                    else
                        content.setTextColor(this.activity.getResources().getColor(
                                AppResources.PluginColor.public_txt_color_777777));
                    divider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Renders a quoted voice message: a "name：[语音]" line, the voice frame sized by the same
     * duration formula as bindVoiceItem, and the play animation held at its first frame.
     */
    protected void bindQuoteVoice(IM im, TextView content, View contentFrame,
                                  View voiceFrame, TextView voiceTime, ImageView voicePlay,
                                  View quoteDivider) {
        String extJson = im.getExtJson();

        try {
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject parentJson = JsonUtils.getJsonValueFromString(
                        extJson, "parentim", JSONObject.class);
                if (parentJson != null) {
                    JSONObject profileJson = (JSONObject) JsonUtils
                            .getTypedJsonValue(parentJson, "sProfileSimple",
                                    JSONObject.class);
                    String name = JsonUtils.getTypedJsonValue(profileJson,
                            "name", String.class);
                    content.setText(name + "：[语音]");
                    content.setVisibility(View.VISIBLE);
                    quoteDivider.setVisibility(View.VISIBLE);
                    // The quoted JSON is parsed into its own IM so its duration can be read like
                    // any message's.
                    IM voiceModel = new IM(parentJson);
                    contentFrame.setVisibility(View.VISIBLE);
                    if (voiceModel.getFileTime() != 0) {
                        voiceTime.setText(voiceModel.getFileTime() + "\"");
                        int width = DensityUtil.dipToPx(this.activity, (int) (voiceModel.getFileTime() / this.maxVoiceSeconds * 80.0F) + 70);
                        ViewGroup.LayoutParams params = voiceFrame.getLayoutParams();
                        params.width = Math.min(DensityUtil.dipToPx(this.activity, 135.0F), width);
                        voiceFrame.setLayoutParams(params);
                        voiceTime.setVisibility(View.VISIBLE);
                    }

                    // A quoted voice never animates; it is reset on every bind.
                    AnimationDrawable voiceAnim = (AnimationDrawable) voicePlay.getDrawable();
                    voiceAnim.selectDrawable(0);
                    voiceAnim.stop();
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Renders a quoted image as a "name：[图片]" line and stretches the content frame to full width.
     */
    protected void bindQuoteImage(IM im, TextView content,
                                  ImageView image, View contents,
                                  View quoteDivider) {
        String extJson = im.getExtJson();
        try {
            if (!TextUtils.isEmpty(extJson)) {
                JSONObject parentJson = JsonUtils.getJsonValueFromString(
                        extJson, "parentim", JSONObject.class);
                if (parentJson != null) {
                    ViewGroup.LayoutParams params = contents.getLayoutParams();
                    // -1 is ViewGroup.LayoutParams.MATCH_PARENT.
                    params.width = -1;
                    contents.setLayoutParams(params);
                    JSONObject profileJson = (JSONObject) JsonUtils
                            .getTypedJsonValue(parentJson, "sProfileSimple",
                                    JSONObject.class);
                    String name = JsonUtils.getTypedJsonValue(profileJson,
                            "name", String.class);
                    content.setText(name + "：[图片]");
                    content.setVisibility(View.VISIBLE);
                    quoteDivider.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void setActionListener(ItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setMultiSourceMode(boolean multiSourceMode) {
        this.multiSourceMode = multiSourceMode;
    }

    /**
     * Passing true both arms the one-shot suppression in setLinkedText and turns off link clicks
     * on the given view when it is a TextView; passing false does the reverse.
     */
    public void setLinkClickable(boolean linkClickable, View itemView) {
        this.suppressLinkClick = linkClickable;
        if ((itemView == null) || (!(itemView instanceof TextView)))
            return;
        ((TextView) itemView).setLinksClickable(!linkClickable);
    }

    /**
     * Accepts only positive ids and reports whether it stored one; 0 or a negative id leaves any
     * earlier request in place.
     */
    public boolean setHighlightImId(long imId) {
        if (imId > 0L) {
            this.highlightImId = imId;
            return true;
        }
        return false;
    }

    // Low 4 bits hold the sender type, the bits above it the file type
    public int getItemKey(IM item) {
        // Has the side effect of recording the message's time in ChatTimeTracker on every call,
        // including the repeated call from getView.
        ChatTimeTracker.recordMessageTime(item);
        // File type 17 is forced to type 99, so getSenderType returns 3 and the message is drawn
        // as a system row.
        if (item.getFileType() == 17)
            item.setType(99);
        int senderType = getSenderType(item);
        long roomId = 0L;

        // In multi-source mode the side comes from the message's source room instead of its type;
        // a room matching neither slot keeps the type-based side, and system messages are never
        // moved.
        if ((this.multiSourceMode) && (item.getType() != 99)) {
            roomId = item.getSrcRoomIdFromExtJson();
            if (this.sourceRoomIds[0] == roomId)
                senderType = 2;
            else if (this.sourceRoomIds[1] == roomId)
                senderType = 1;
        }

        // Example: a text message, file type 0, from another person gives key 2; a voice message,
        // file type 3, from the current account gives 1 | 48 = 49.
        int key = senderType | item.getFileType() << 4;
        // The first message with key 2 gets index 0 and a later first voice message with key 49
        // gets index 1.
        if (!this.typeIndexMap.containsKey(Integer.valueOf(key))) {
            int index = this.typeIndexMap.size();
            this.typeIndexMap.put(Integer.valueOf(key), Integer.valueOf(index));
        }

        return key;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setPendingFocusImId(long imId) {
        this.pendingFocusImId = imId;
    }

    protected void bindHeader(ViewHolder holder, IM item) {
    }

    public void setVoicePlaying(boolean voicePlaying) {
        this.voicePlaying = voicePlaying;
    }

    /**
     * Precondition: the key must have been produced by getItemKey first; an unknown key unboxes
     * null and throws NullPointerException.
     */
    public int getIndexOfKey(int key) {
        return this.typeIndexMap.get(Integer.valueOf(key)).intValue();
    }

    /**
     * Type 99 maps to system (3), type 0 to the current account's side (1), and any other type to
     * the other side (2).
     */
    protected int getSenderType(IM item) {
        int type;
        if (item.getType() == 99)
            type = 3;
        else if (item.getType() == 0)
            type = 1;
        else
            type = 2;
        return type;
    }

    protected void bindTail(ViewHolder holder, IM item) {
    }

    /**
     * Entering edit mode clears the selection so that it starts empty; leaving keeps it.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editMode)
            ImStateManager.getInstance().clearSelection();
    }

    public boolean isVoicePlaying() {
        return this.voicePlaying;
    }

    public int getPlayingPosition() {
        return this.playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    /**
     * Shows a resend icon for failed messages. The icon is created in code and inserted as the
     * first child of the click frame. A recycled view already carrying it is recognized by the id
     * of its first child, so the icon is added only once.
     */
    protected void bindSendError(ViewHolder holder, final IM im) {
        int viewId = AppResources.PluginId.im_public_send_error_state_icon;
        LinearLayout clickFrame = (LinearLayout) holder
                .findView(AppResources.PluginId.click_frame);
        int firstId = 0;
        // An empty click frame leaves firstId at 0, which differs from the icon id, so the icon is
        // added.
        if (clickFrame.getChildCount() > 0) {
            View firstView = clickFrame.getChildAt(0);
            firstId = firstView.getId();
        }
        try {
            // Add the error icon once, as the first child of the click frame
            if (firstId != viewId) {
                ImageView iconView = new ImageView(this.activity);
                LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2,
                        -2);
                // 16 is Gravity.CENTER_VERTICAL; the icon starts GONE and is shown below only for
                // failed messages.
                iconParams.gravity = 16;
                iconView.setLayoutParams(iconParams);
                iconView.setImageResource(AppResources.KeyWordPicIds.im_send_error_icon);
                iconView.setVisibility(View.GONE);
                iconView.setId(viewId);
                clickFrame.addView(iconView, 0);
                // Registering the new view with the holder lets the getView call below find it
                // without a layout lookup.
                holder.setView(viewId, iconView);
            }

            ImageView errorIcon = (ImageView) holder.getView(viewId);
            // Status -1 is the only failed state; tapping the icon posts a resend event that
            // carries the message.
            if (im.getStatus() != -1) {
                errorIcon.setVisibility(View.GONE);
            } else {
                errorIcon.setVisibility(View.VISIBLE);
                errorIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM");
                        intent.putExtra("im", im);
                        EventBus.getDefault().post(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShowSenderName(boolean showSenderName) {
        this.showSenderName = showSenderName;
    }

    /**
     * Handles a long press on an avatar. Hidden-name messages and the current account's own
     * messages are refused. Otherwise the sender is looked up in the cached group members, and an
     * event with their name and account id is posted only when found. The return value tells
     * Android whether the long press was consumed.
     */
    protected boolean onAtPersonRequested(IM item) {
        if ((isHideName(item)) || (item.getFromAccount() == BaseApplication.getInstance().getAccountId())) {
            return false;
        }
        Intent intent = new Intent("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO");
        long accountId = item.getFromAccount();
        ChatGroupManager groupCache = ChatGroupManager.getInstance();

        long groupId = item.getImGroupId();

        GroupMember member = groupCache.findMember(groupId, accountId);
        boolean found = member != null;
        if (found) {
            intent.putExtra("name", member.getName());
            intent.putExtra("accountId", member.getAccountId());
            EventBus.getDefault().post(intent);
        }
        return found;
    }

    /**
     * Sets the color of the name view, and for hidden-name messages its anonymous text, only when
     * the message's group is present in the cache. Otherwise the view keeps what
     * bindNameAndPadding set.
     */
    protected void bindGroupName(ViewHolder holder, IM item) {
        TextView name = (TextView) holder.findView(AppResources.PluginId.chat_name);

        long groupId = item.getImGroupId();

        boolean showGroupName = (groupId > 0L) && (ChatGroupManager.getInstance().getGroupById(groupId) != null);
        if (showGroupName) {
            // -1 is 0xFFFFFFFF, opaque white, used while the search state is enabled.
            if (ImSearchState.getInstance().isEnabled())
                name.setTextColor(-1);
            else {
                name.setTextColor(this.activity.getResources().getColor(
                        AppResources.PluginColor.blackzi));
            }

            if (isHideName(item)) {
                try {
                    JSONObject anonymousJson = JsonUtils.getJsonValueFromString(item.getExtJson(), "anonymousjson", JSONObject.class);
                    if (anonymousJson != null) {
                        name.setText(JsonUtils.getTypedJsonValue(anonymousJson, "name", String.class));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    protected void onAvatarClick(IM item) {
        // A listener that returns true from handleAvatarClick consumes the avatar click before the
        // member page opens.
        if ((isHideName(item)) ||
                ((this.actionListener != null) &&
                        (this.actionListener.handleAvatarClick(item)))) {
            return;
        }

        // Falls through to opening the sender's member page in the message's group.
        BitmapUtils.openGroupMember(this.activity, item.getImGroupId(), item.getFromAccount(), 0);
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    /**
     * Resets the quote views to hidden, binds the quote layout, and then fills the quote by the
     * quoted message's file type: 0 text, 1 image, 3 voice. Other types show nothing beyond the
     * quote layout.
     */
    protected void bindQuote(ViewHolder holder, IM im) {
        // Hidden first because views are recycled: a row without a quote must not keep a quote
        // from an earlier bind.
        holder.findView(AppResources.PluginId.chat_text_content_quote).setVisibility(View.GONE);
        View quoteDivider = holder
                .findView(AppResources.PluginId.quote_divider_line);
        quoteDivider.setVisibility(View.GONE);
        holder.findView(AppResources.PluginId.pic_quote).setVisibility(View.GONE);

        // The quote layout gets side 0 for other people's messages and 1 for everything else,
        // matching bindPictureCorner.
        int quoteSide = getSenderType(im) == 2 ? 0 : 1;
        IMQuoteLayout quote = (IMQuoteLayout) holder.findView(AppResources.PluginId.im_quote);
        if (quote != null) {
            quote.bind(im, quoteSide);

            JSONObject parentJson = im.getExtJsonNode(null, "parentim", JSONObject.class);
            String topicJsonStr = im.getTopicJsonStr();
            // A quote is filled only when both the "parentim" node and a topic JSON string are
            // present.
            boolean hasQuote = (parentJson != null) && (!TextUtils.isEmpty(topicJsonStr));
            if (hasQuote)
                try {
                    IM quoteIm = new IM(im.getExtJsonNode(null, "parentim", JSONObject.class));
                    if (quoteIm.getFileType() == 0) {
                        TextView content = (TextView) holder
                                .getViewOfType(AppResources.PluginId.chat_text_content_quote,
                                        TextView.class);
                        bindQuoteText(im, content, quoteDivider);
                    }

                    if (quoteIm.getFileType() == 1) {
                        TextView content = (TextView) holder
                                .getViewOfType(AppResources.PluginId.chat_text_content_quote,
                                        TextView.class);
                        ImageView image = (ImageView) holder
                                .getViewOfType(AppResources.PluginId.pic_quote,
                                        ImageView.class);

                        View contents = holder.findView(AppResources.PluginId.chat_frame);
                        bindQuoteImage(im, content, image, contents, quoteDivider);
                    }

                    if (quoteIm.getFileType() == 3) {
                        TextView content = (TextView) holder
                                .getViewOfType(AppResources.PluginId.chat_text_content_quote,
                                        TextView.class);
                        View contentFrame = holder
                                .findView(AppResources.PluginId.voice_frame);
                        View voiceFrame = holder
                                .findView(AppResources.PluginId.chat_voice_parent);
                        TextView voiceTime = (TextView) holder
                                .getViewOfType(AppResources.PluginId.chat_voice_content,
                                        TextView.class);
                        ImageView voicePlay = (ImageView) holder
                                .getViewOfType(AppResources.PluginId.chat_voice_play,
                                        ImageView.class);
                        bindQuoteVoice(im, content, contentFrame, voiceFrame,
                                voiceTime, voicePlay, quoteDivider);
                    }
                } catch (Exception ex) {
                }
        }
    }

    /**
     * Binds the message text, sending it through the link formatter only when it contains "http".
     * A null message throws here and getView falls back to its minimal binding.
     */
    protected void bindText(ViewHolder holder, final IM im) {
        String content = im.getMsg();
        TextView contentView = (TextView) holder.findView(AppResources.PluginId.chat_text_content);
        // Clears compound drawables left on a recycled view.
        contentView.setCompoundDrawables(null, null, null, null);
        if (content.contains("http")) {
            setLinkedText(contentView, content);
        } else {
            contentView.setText(content);
        }

        bindQuote(holder, im);
    }

    /**
     * Default hides the admin label on every bind; subclasses can override to show it.
     */
    protected void hideAdminText(ViewHolder holder, IM item) {
        ((TextView) holder.findView(AppResources.PluginId.admin_text)).setVisibility(View.GONE);
    }

    /**
     * Shows the edit-mode cover and checkbox and reflects the stored selection. Only messages that
     * ImStateManager accepts as selectable get a visible checkbox, and only they toggle when the
     * cover is tapped.
     */
    protected void bindSelection(ViewHolder holder, final IM im) {
        final ImageView checkBox = (ImageView) holder.findView(AppResources.PluginId.chat_im_is_check);

        if (this.editMode) {
            holder.findView(AppResources.PluginId.chat_cover_in_edit_mode)
                    .setVisibility(View.VISIBLE);
            if (ImStateManager.getInstance().isFullFileType(im)) {
                if (checkBox != null)
                    checkBox.setVisibility(View.VISIBLE);
            } else if (checkBox != null)
                checkBox.setVisibility(View.GONE);
        } else {
            if (checkBox != null)
                checkBox.setVisibility(View.GONE);
            holder.findView(AppResources.PluginId.chat_cover_in_edit_mode)
                    .setVisibility(View.GONE);
        }

        // Refreshed in batch mode, so rebinding a row only redraws the box and never changes the
        // pending set or posts events.
        boolean checked = ImStateManager.getInstance().isSelected(im.getId());
        updateCheckBox(checked, checkBox, null, true);

        // The listener is set even outside edit mode, when the cover is hidden and cannot be
        // tapped.
        holder.findView(AppResources.PluginId.chat_cover_in_edit_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ImStateManager.getInstance().isFullFileType(im)) {

                    boolean newValue = ImStateManager.getInstance().toggleSelected(im.getId(), im.getImId());
                    ImChatItemRenderer.this.updateCheckBox(newValue, checkBox, im, false);
                }
            }
        });
    }

    /**
     * Binds the sender label and top padding. With names shown, a group card name wins over the
     * account name, and the current account's messages use its own account name. Without names,
     * the label is hidden and the padding grows from 2 dp to 6 dp.
     */
    protected void bindNameAndPadding(ViewHolder holder, IM im) {
        if (this.showSenderName) {
            String personName = im.getFromAccountName();
            if (BaseApplication.getInstance().getAccountId() == im.getFromAccount()) {
                personName = BaseApplication.getInstance().getAccountName();
            }

            String personCardName = ChatGroupManager
                    .getInstance().getPersonCardName(im.getImGroupId(),
                            im.getFromAccount());
            // Hidden-name messages drop the card name, so the plain account name shows until
            // bindGroupName may replace it.
            if (isHideName(im)) {
                personCardName = "";
            }

            holder.setText2(AppResources.PluginId.chat_name, TextUtils.isEmpty(personCardName) ? personName : personCardName);
            holder.findView(AppResources.PluginId.chat_name).setVisibility(View.VISIBLE);
            holder.findView(AppResources.PluginId.click_frame).setPadding(0, DensityUtil.dipToPx(this.activity, 2.0F), 0, 0);
        } else {
            holder.findView(AppResources.PluginId.click_frame).setPadding(0,
                    DensityUtil
                            .dipToPx(this.activity, 6.0F), 0, 0);
            holder.findView(AppResources.PluginId.chat_name).setVisibility(View.GONE);
        }

        hideFromDiscuss(
                (TextView) holder.findView(AppResources.PluginId.chat_from_discuss),
                (TextView) holder.findView(AppResources.PluginId.chat_from_discuss_separater), im);

        // The title badge appears only when the message carries a non-empty title string.
        TextView titleIcon = (TextView) holder.findView(AppResources.PluginId.group_admin_flag_icon);
        String titleStr = im.getTitleStr();
        boolean showTitle = !TextUtils.isEmpty(titleStr);
        if (!showTitle) {
            titleIcon.setVisibility(View.GONE);
        } else {
            titleIcon.setVisibility(View.VISIBLE);
            titleIcon.setText(titleStr);
        }
    }

    /**
     * Loads the sender avatar at medium size. The current account uses its own logo; other senders
     * use the cached member logo, then the logo stored on the message. Hidden-name messages get a
     * fixed anonymous logo only when "anonymousjson" is present; otherwise the image view is left
     * as it was.
     */
    protected void bindAvatar(ViewHolder holder, IM im) {
        ImageView logoImage = (ImageView) holder.findView(AppResources.PluginId.chat_logo);
        if (isHideName(im)) {
            if (!TextUtils.isEmpty(im.getExtJson())) {
                try {
                    JSONObject anonymousJson = JsonUtils.getJsonValueFromString(im.getExtJson(), "anonymousjson", JSONObject.class);
                    if (anonymousJson != null) {
                        logoImage.setImageResource(AppResources.KeyWordPicIds.im_comment_hide_name_logo);
                    }
                } catch (Exception e) {
                }
            }
        } else {
            long fromAccountId = im.getFromAccount();
            String logoUrl;
            if (fromAccountId == BaseApplication.getInstance().getAccountId()) {
                logoUrl = BaseApplication.getInstance().getAccountLogo();
            } else {
                long groupId = im.getImGroupId();
                GroupMember member = ChatGroupManager.getInstance().findMember(groupId, fromAccountId);
                if (member != null)
                    logoUrl = member.getLogo();
                else {
                    logoUrl = im.getFromAccountLogo();
                }
            }
            String logoMediumUrl = ImageUrls.getMediumUrl(logoUrl);
            ImageLoader.getInstance().display(this.activity, logoImage, logoMediumUrl);
        }
    }

    /**
     * Tap opens the sender through onAvatarClick; long press asks to mention the sender through
     * onAtPersonRequested.
     */
    protected void bindAvatarClick(ViewHolder holder, final IM im) {
        holder.findView(AppResources.PluginId.chat_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImChatItemRenderer.this.onAvatarClick(im);
            }
        });
        holder.findView(AppResources.PluginId.chat_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ImChatItemRenderer.this.onAtPersonRequested(im);
            }
        });
    }

    protected void bindExtraLeft(ViewHolder holder, IM im) {
    }

    protected int getClickFrameId(ViewHolder holder, IM item) {
        return AppResources.PluginId.click_frame;
    }

    /**
     * Wires tap and long press on the click frame to the action listener. Without a listener, taps
     * do nothing and long presses report not consumed.
     */
    protected void bindItemClick(ViewHolder holder, final IM im) {
        // The position is captured at bind time and passed to the listener with each click.
        final int position = holder.getPosition();
        holder.findView(getClickFrameId(holder, im)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ImChatItemRenderer.this.actionListener != null)
                    ImChatItemRenderer.this.actionListener.onMessageClick(v, im,
                            position);
            }
        });
        holder.findView(getClickFrameId(holder, im)).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return ImChatItemRenderer.this.actionListener != null ? ImChatItemRenderer.this.actionListener.onMessageLongClick(v, position) : false;
            }
        });
    }

    /**
     * Binds a system notice as HTML. An empty message clears the text without changing visibility.
     * A message containing the friend-request phrase returns right after the HTML text is set.
     * File type 103 gets a colored tail that opens the group's add-friend settings; all other
     * notices are made non-clickable.
     */
    protected void bindNoti(ViewHolder holder, final IM im) {
        TextView noti = (TextView) holder.findView(AppResources.PluginId.noti);

        String msg = im.getMsg();

        if (StringUtil.isEmpty(msg)) {
            noti.setText("");
        } else {
            noti.setText(Html.fromHtml(msg));
            noti.setVisibility(View.VISIBLE);
            if (msg.contains("发送好友请求")) {
                return;
            }
            if (im.getFileType() == 103) {
                // Highlight the trailing five characters as a link
                SpannableString redTipstr = new SpannableString(msg);
                // The span covers the last five characters of the raw message. A message shorter
                // than five characters gives a negative start, setSpan throws, and getView's catch
                // takes over. 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                redTipstr.setSpan(
                        new ForegroundColorSpan(
                                this.activity.getResources().getColor(
                                        AppResources.PluginColor.public_txt_color_007aff)),
                        msg.length() - 5, msg.length(), 33);

                // Replaces the HTML text set above with the plain message carrying the color span.
                noti.setText(redTipstr);

                noti.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setData(Uri
                                .parse("lianxizq://group_add_friend_setting/detail"));
                        // The group id travels as the "roomId" extra for the settings screen.
                        intent.putExtra("roomId", im.getImGroupId());

                        ImChatItemRenderer.this.activity.startActivity(intent);
                    }
                });
            } else
                noti.setClickable(false);
        }
    }

    /**
     * Callbacks for row clicks. onMessageLongClick's result becomes the long-click result. A true
     * result from handleAvatarClick stops the default member page from opening.
     */
    public static abstract interface ItemActionListener {
        public abstract void onMessageClick(View v, IM item, int position);

        public abstract boolean onMessageLongClick(View v, int position);

        public abstract boolean handleAvatarClick(IM item);
    }

    /**
     * Stored through setItemClickListener in a protected field, so subclasses can report taps on
     * child views with the view id and the message.
     */
    public static abstract interface ItemClickListener {
        public abstract void onMessageChildClick(View v, int viewId, IM item);
    }
}
