/*
 * One row of a home list, showing the logo, name, last message, time, fan and guest counts, unread
 * count, a badge, a title icon and an animated ring. setHomeInfo stores the info and decides
 * whether the ring shows. updateViews then fills every child from that info and from a message
 * helper bound to the account that was current when the view was built. setShowRing,
 * setShowContentWhenPrivateQuan and setKeyword only store flags, so they take effect on the next
 * setHomeInfo. The name is shown with a suffix, with the keyword coloured if one is set.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.plugin.im.IM;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.HallListMsgDisplayHelper;

public class HomeInfoView extends RelativeLayout {
    private Context context;
    private RoundRectImage logoView;
    private TextView nameView;
    private TextView unreadCountView;
    private TextView someOneAtYouView;
    private TextView msgView;
    private TextView timeView;
    private TextView personCountView;
    private TextView guestCountView;
    private ImageView logo1View;

    private ImageView animHeadView;
    private ImageView titleIconView;

    private View rootView;
    private CusRedPointView redPointView;
    private VirtualHomeInfo homeInfo;
    private boolean drawCircle;
    private boolean showRing = true;
    private boolean showContentWhenPrivateQuan = true;
    private String keyword;
    /**
     * The helper is bound once per view, to the account id at construction time. Unread counts and
     * the latest message are read through it.
     */
    private HallListMsgDisplayHelper msgHelper = HallListMsgDisplayHelper.forAccount(BaseApplication.getInstance().getAccountId());

    public HomeInfoView(Context context) {
        super(context);
        initView(context);
    }

    public HomeInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void updateViews() {
        // The anim_head drawable must be an AnimationDrawable. It is started when the ring is on
        // and stopped otherwise, so a reused row does not keep animating.
        if (drawCircle) {
            animHeadView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) animHeadView.getDrawable()).start();
        } else {
            animHeadView.setVisibility(View.GONE);
            ((AnimationDrawable) animHeadView.getDrawable()).stop();
        }

        if (homeInfo.getUnreadImCommentCount() == 0) {
            unreadCountView.setVisibility(View.GONE);
        } else {
            unreadCountView.setVisibility(View.VISIBLE);
            // A count of 5 shows as "+5".
            unreadCountView.setText(String.format("+%d", homeInfo.getUnreadImCommentCount()));
        }

        // Mute sets the badge's second argument to 1 (0 otherwise) and greys the unread count
        // instead of showing it in red.
        boolean mute = homeInfo.isMute();
        if (!mute) {
            redPointView.updateBadge(getNewMsgCount(), 0);
            unreadCountView.setTextColor(context.getResources().getColor(R.color.public_red_f63b3b));
        } else {
            redPointView.updateBadge(getNewMsgCount(), 1);
            unreadCountView.setTextColor(context.getResources().getColor(R.color.gray));
        }
        // Hidden by default and shown only for title "3" or "1". A home person without a title
        // (not a member) shows no icon.
        titleIconView.setVisibility(View.GONE);

        if (homeInfo.getHomePerson() != null && "3".equals(homeInfo.getHomePerson().getTitle())) {
            titleIconView.setImageResource(R.drawable.quan_list_cun_gan_icon);
            titleIconView.setVisibility(View.VISIBLE);

        } else if (homeInfo.getHomePerson() != null && "1".equals(homeInfo.getHomePerson().getTitle())) {
            titleIconView.setImageResource(R.drawable.quan_list_cun_zhang_icon);
            titleIconView.setVisibility(View.VISIBLE);
        } else {
            // The background follows the top flag only when no title icon is shown. Rows with an
            // icon keep whatever background they already had.
            if (homeInfo.getImTopFlag() == 1) {
                rootView.setBackgroundResource(R.color.public_bgd);
            } else {
                rootView.setBackgroundResource(R.color.white);
            }
        }

        updateLogos();

        String nameStr = homeInfo.getName();
        // The suffix is added before highlighting, so a keyword can match across the end of the
        // name.
        nameView.setText(highlightKeyword(nameStr + "圈"));
        // The latest message comes from merging the helper's record with the home's last chat
        // record. The message text and the date below both use it.
        IM latest = msgHelper.mergeLatestIM(homeInfo.getLastChatRecord());
        // A private home (privacy 1) keeps its last message hidden where that is asked for.
        if (!showContentWhenPrivateQuan && homeInfo.getPrivacy() == VirtualHomeInfo.PRIVACY_PRIVATE) {
            msgView.setText("");
        } else {
            msgView.setText(homeInfo.getLastImMsg(latest));
        }

        // Muted rows show the date and no icon. Unmuted rows show only the icon, with empty text.
        if (mute) {
            timeView.setCompoundDrawables(null, null, null, null);
            timeView.setText(homeInfo.getLastImDateStr(latest));
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.chat_not_mute_in_im_list);
            // setCompoundDrawables needs bounds to be set, so the intrinsic size is applied first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            timeView.setCompoundDrawables(null, null, drawable, null);
            timeView.setText("");
        }
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_hall_info_view, this);
        logoView = (RoundRectImage) findViewById(R.id.logoView);
        nameView = (TextView) findViewById(R.id.hall_name);
        someOneAtYouView = (TextView) findViewById(R.id.some_one_at_you);
        msgView = (TextView) findViewById(R.id.msg);
        timeView = (TextView) findViewById(R.id.time);
        personCountView = (TextView) findViewById(R.id.person_count);
        guestCountView = (TextView) findViewById(R.id.guest_count);
        rootView = findViewById(R.id.root);
        redPointView = (CusRedPointView) findViewById(R.id.left_red);
        logo1View = (ImageView) findViewById(R.id.logo_1);
        titleIconView = (ImageView) findViewById(R.id.title_icon);
        animHeadView = (ImageView) findViewById(R.id.anim_head);
        unreadCountView = (TextView) findViewById(R.id.unread_count_view);
    }

    private void updateLogos() {
        // Logo URLs are normalized before loading. getCreator() must be non-null for the second
        // image.
        ImageLoader.getInstance().display(context, logoView, ImageUrls.normalizeSuffix(homeInfo.getLogo()));

        // The fan and guest counts go through StringUtil.formatCount and are shown after short
        // fixed labels.
        personCountView.setText("粉:" + StringUtil.formatCount(homeInfo.getFansNum()));

        guestCountView.setText("董:" + StringUtil.formatCount(homeInfo.getGuestNum()));

        ImageLoader.getInstance().display(context, logo1View, ImageUrls.normalizeSuffix(homeInfo.getCreator().getLogo()));

    }

    public int getNewMsgCount() {
        // Reads this home's unread count from the helper, so homeInfo must be set first.
        return msgHelper.getUnreadCount(homeInfo.getId());
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
    }

    public void setHomeInfo(VirtualHomeInfo homeInfo) {
        this.homeInfo = homeInfo;
        // The ring shows only when showRing is on and the home also has new messages.
        setDrawCircle(showRing && homeInfo.isHasNewMsg());
        updateViews();
    }

    /**
     * False keeps the animated ring around the logo off even when the home has new messages.
     */
    public void setShowRing(boolean showRing) {
        this.showRing = showRing;
    }

    public void setShowContentWhenPrivateQuan(boolean show) {
        this.showContentWhenPrivateQuan = show;
    }

    /**
     * Marks the keyword in the home name, for search results. Empty marks nothing.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private CharSequence highlightKeyword(String text) {
        // Returns the plain text when there is no keyword or when the keyword doesn't occur in the
        // text.
        if (TextUtils.isEmpty(keyword) || text == null || !text.contains(keyword)) {
            return text;
        }
        SpannableString span = new SpannableString(text);
        // Only the first match is coloured. For example, keyword "ab" in "xabab圈" colours indices
        // 1 to 3.
        int start = text.indexOf(keyword);
        span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_007aff)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
