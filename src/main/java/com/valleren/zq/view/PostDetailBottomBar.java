/*
 * Bottom bar of a post detail screen with save, like and comment actions. Its layout is inflated
 * once through the constructor chain. Save and like state appear as pressed or normal icons, and
 * the three counts pass through formatCount. Taps on four clickable areas become numeric action
 * ids for one OnBottomBarClickListener. setState applies both flags and all three counts in one
 * call.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.zq.R;

import java.text.DecimalFormat;

/**
 * 底栏
 */
public class PostDetailBottomBar extends LinearLayout implements View.OnClickListener {
    private TextView saveCountText;//收藏个数
    private TextView likeCountText;//喜欢个数
    private TextView commentCountText;//评论个数
    private ImageView saveIcon;//收藏图标
    private ImageView likeIcon;//喜欢图标
    private LinearLayout saveLayout;//收藏
    private LinearLayout likeLayout;//喜欢
    private LinearLayout commentLayout;//评论
    private LinearLayout commentNumLayout;//评论个数布局

    /**
     * Single receiver of action ids; while it is null, taps on the bar do nothing.
     */
    private OnBottomBarClickListener clickListener;


    /**
     * 格式化显示个数。不超过5位全显示，超过5位则显示为以万为单位、保留两位小数的值加“万+”
     *
     * @param count
     * @return
     */
    private String formatCount(int count) {
        String showValue = String.valueOf(count);

        // The length of the decimal string decides: 99999 stays as it is, 123456 becomes 12.3456
        // and formats as "12.35万+", and 100000 becomes "10.00万+". A minus sign counts toward the
        // length.
        if (String.valueOf(count).length() > 5) {
            DecimalFormat decimalFormat = new DecimalFormat("###.00");
            String allNum = decimalFormat.format(count * Math.pow(10, -4));
            showValue = allNum + "万+";
        }

        return showValue;
    }

    public PostDetailBottomBar(Context context) {
        // Both shorter constructors delegate to the three-argument one, so initViews runs once per
        // instance.
        this(context, null);
    }

    public PostDetailBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PostDetailBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 初始化底栏布局
     *
     * @param context
     */
    private void initViews(Context context) {
        View view = View.inflate(context, R.layout.layout_bottom_bar_post_detail, this);
        saveCountText = (TextView) view.findViewById(R.id.duiTxt);
        likeCountText = (TextView) view.findViewById(R.id.heartTxt);
        commentCountText = (TextView) view.findViewById(R.id.commentTxt);
        saveIcon = (ImageView) view.findViewById(R.id.duiImg);
        likeIcon = (ImageView) view.findViewById(R.id.heartImg);
        saveLayout = (LinearLayout) view.findViewById(R.id.duiLl);
        likeLayout = (LinearLayout) view.findViewById(R.id.heartLl);
        commentLayout = (LinearLayout) view.findViewById(R.id.commentLl);
        commentNumLayout = (LinearLayout) view.findViewById(R.id.commentNumLl);

        saveLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        // The comment icon area and the comment count area both have listeners but report
        // different ids, 2 and 4.
        commentNumLayout.setOnClickListener(this);
    }

    /**
     * 设置收藏
     *
     * @param isSave      是否收藏
     * @param isLike      是否喜欢
     * @param isShare     是否分享
     * @param saveCount   收藏个数
     * @param likeCount   喜欢个数
     * @param commentsNum 评论个数
     * @param snum        分享个数
     */
    public void setState(boolean isSave, boolean isLike, boolean isShare, int saveCount, int likeCount, int commentsNum, int snum) {
        // 设置收藏状态
        setSaveFlag(isSave);
        // 设置喜欢状态
        setLikeFlag(isLike);
        // 设置收藏个数
        setSaveCount(saveCount);
        // 设置喜欢个数
        setLikeCount(likeCount);
        // 设置文章评论个数
        setCommentsNum(commentsNum);
    }

    /**
     * 底部栏的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Action ids are 0 for save, 1 for like, 2 for comment and 4 for the comment count, each
        // sent only when a listener is set. Taps from any other view fall to default and are
        // ignored.
        switch (v.getId()) {
            //点击评论数字
            case R.id.commentNumLl:
                if (clickListener != null) {
                    clickListener.onActionClick(4);
                }
                break;
            // 点击收藏
            case R.id.duiLl:
                if (clickListener != null) {
                    clickListener.onActionClick(0);
                }
                break;
            // 点击喜欢
            case R.id.heartLl:
                if (clickListener != null) {
                    clickListener.onActionClick(1);
                }
                break;
            // 点击评论
            case R.id.commentLl:
                if (clickListener != null) {
                    clickListener.onActionClick(2);
                }
                break;
            default:
                break;
        }
    }


    // 设置文章评论个数
    public void setCommentsNum(int commentsNum) {
        if (commentCountText != null) {
            commentCountText.setText(formatCount(commentsNum));
        }
    }

    // 设置喜欢个数
    public void setLikeCount(int likeCount) {
        if (likeCountText != null) {
            likeCountText.setText(formatCount(likeCount));
        }
    }

    // 设置喜欢状态
    public void setLikeFlag(boolean isLike) {
        if (likeIcon != null) {
            // true shows the pressed heart and false the normal one; the like count is set
            // separately through setLikeCount.
            likeIcon.setImageResource(isLike ? R.drawable.ic_heart_big_pressed : R.drawable.ic_heart_big_normal);
        }
    }

    /**
     * Replaces any earlier listener; null stops all action callbacks.
     */
    public void setOnItemClickListener(OnBottomBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // 设置收藏个数
    public void setSaveCount(int saveCount) {
        if (saveCountText != null) {
            saveCountText.setText(formatCount(saveCount));
        }
    }

    // 设置收藏状态
    public void setSaveFlag(boolean isSave) {
        if (saveIcon != null) {
            // Same pressed-or-normal choice as the like icon, applied to the save icon.
            saveIcon.setImageResource(isSave ? R.drawable.ic_collect_pressed : R.drawable.ic_collect_normal);
        }
    }


    /**
     * actionId takes the values listed in onClick.
     */
    public interface OnBottomBarClickListener {
        public void onActionClick(int actionId);
    }
}
