/*
 * Top bar of a post detail screen with a close button, author avatar, name, gender icon, follow
 * button, share button and a title. Taps on four of these reach one OnTopBarClickListener as
 * numeric action ids. bind sets the avatar, follow state and gender, and setName sets the name.
 * setTitle shows a title and hides the author content, and setContentVisible toggles that content.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.config.AppConfig;
import com.valleren.util.UrlUtil;
import com.valleren.zq.R;

/**
 * 文章的顶部
 */
public class PostDetailTopBar extends LinearLayout implements View.OnClickListener {
    private CircularLogoImage headImage;//头像
    private TextView nameText;//名称
    private TextView followText;//关注按钮
    private ImageView genderIcon;//性别图标
    private LinearLayout shareLayout;//分享按钮
    private OnTopBarClickListener clickListener;
    private TextView titleText;//标题
    private ImageView finishIcon;
    private boolean highlighted;
    /**
     * Assigned before initViews so that setFollow can resolve colors and setLogoImg can load
     * images.
     */
    private Context context;

    public PostDetailTopBar(Context context) {
        // Both shorter constructors delegate to the three-argument one, so the layout is inflated
        // once.
        this(context, null);
    }

    public PostDetailTopBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostDetailTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(context);
    }

    /**
     * 初始化上部布局
     *
     * @param context
     */
    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.layout_top_bar_post_detail, this);
        finishIcon = (ImageView) view.findViewById(R.id.finshImg);
        headImage = (CircularLogoImage) view.findViewById(R.id.headImg);
        nameText = (TextView) view.findViewById(R.id.nameTxt);
        followText = (TextView) view.findViewById(R.id.followTxt);
        titleText = (TextView) view.findViewById(R.id.titleTxt);
        genderIcon = (ImageView) view.findViewById(R.id.genderImg);
        shareLayout = (LinearLayout) view.findViewById(R.id.shareLl);

        finishIcon.setOnClickListener(this);
        headImage.setOnClickListener(this);
        followText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    /**
     * 设置头像、关注状态和性别图标，名称不在此设置
     *
     * @param logo
     * @param name
     * @param isFollow
     * @param gender
     */
    public void bind(String logo, String name, int isFollow, int gender) {
        setLogoImg(logo);
        setFollow(isFollow);
        setGenderImg(gender);
    }

    public void setContentVisible(boolean visible) {

        // Showing makes the avatar, gender and name visible but leaves the follow button as it
        // was, while hiding also hides the follow button. INVISIBLE keeps their space, so the rest
        // of the bar does not shift.
        if (visible) {
            headImage.setVisibility(View.VISIBLE);
            genderIcon.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
        } else {
            headImage.setVisibility(View.INVISIBLE);
            genderIcon.setVisibility(View.INVISIBLE);
            nameText.setVisibility(View.INVISIBLE);
            followText.setVisibility(View.INVISIBLE);
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void onClick(View v) {
        // Action ids are 0 for avatar, 1 for share, 2 for follow and 3 for close, each sent only
        // when a listener is set. The name, gender icon and title have no click listener.
        switch (v.getId()) {
            //点击头像
            case R.id.headImg:
                if (clickListener != null) {
                    clickListener.onActionClick(0);
                }
                break;
            //关注
            case R.id.followTxt:
                if (clickListener != null) {
                    clickListener.onActionClick(2);
                }
                break;
            //关闭
            case R.id.finshImg:
                if (clickListener != null) {
                    clickListener.onActionClick(3);
                }
                break;
            //分享
            case R.id.shareLl:
                if (clickListener != null) {
                    clickListener.onActionClick(1);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 加载用户是已关注的相应样式
     *
     * @param isFollow
     */
    public void setFollow(int isFollow) {
        if (followText != null) {
            // Only 1 counts as followed, and 0 or any other value gets the follow style. The text,
            // background and text color switch together.
            followText.setText(isFollow == 1 ? "已关注" : "关注");
            followText.setBackgroundResource(
                    isFollow == 1 ? R.drawable.bg_txt_post_follow_pressed : R.drawable
                            .bg_txt_post_follow_normal);
            followText.setTextColor(ContextCompat.getColor(context, isFollow == 1 ? R.color
                    .public_txt_color_b5b5b5 : R.color.black));
        }
    }

    //设置性别图标，未知性别时使用默认图标
    public void setGenderImg(int gender) {
        if (genderIcon != null) {
            int resId = R.drawable.icon_public_gender_boy_or_girl;
            if (gender == 1) {
                resId = R.drawable.icon_public_gender_boy;
            } else if (gender == 2) {
                resId = R.drawable.icon_public_gender_girl;
            }
            genderIcon.setImageResource(resId);
        }
    }

    /*
     * 设置logo，大头像
     */
    public void setLogoImg(String logo) {
        if (headImage != null) {
            // The logo URL is first sized to AppConfig.LOGO_IMAGE_SIZE through UrlUtil, then
            // handed to the avatar view.
            headImage.setLogo(context, UrlUtil.getSizedImageUrl(logo, AppConfig.LOGO_IMAGE_SIZE), 4);
        }
    }

    public void setName(String name) {
        if (nameText != null) {
            nameText.setText(name);
        }
    }

    public void setOnItemClickListener(OnTopBarClickListener listener) {
        this.clickListener = listener;
    }

    public void setTitle(String title) {
        if (titleText != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
            // A title replaces the author area. After this call, the avatar, gender, name and
            // follow button stay invisible until setContentVisible(true), which still leaves the
            // follow button hidden.
            setContentVisible(false);
        }
    }

    /**
     * actionId takes the values sent in onClick.
     */
    public interface OnTopBarClickListener {
        void onActionClick(int actionId);
    }
}
