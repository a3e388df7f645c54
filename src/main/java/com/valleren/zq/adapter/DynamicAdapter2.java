/*
 * Renders a feed of group actions as rows whose text is a Chinese sentence chosen by action type.
 * The sentence carries blue clickable spans for each room's type and name and for the acting user.
 * buildContent picks the template, calls appendRoomList (which calls appendRoomLink per room), and
 * calls appendActorLink for invites. bindDynamicView sets that text and collapses it to
 * collapsedLines after layout behind a more/fold toggle. It also fills the owner's name, avatar
 * and reputations and forwards long presses to an optional listener.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CusFameLayout;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.GroupAction;
import com.valleren.zq.model.GroupType;
import com.valleren.zq.model.RoomInfo;
import com.valleren.zq.view.ClickableTextSpan;
import com.valleren.zq.view.ClickableTextSpan.ClickCallback;

import java.util.List;

public class DynamicAdapter2 extends SwipeListAdapter {
    /**
     * Line cap for collapsed content; the toggle is shown only when the text lays out to more
     * lines than this.
     */
    private final int collapsedLines = 3;
    private String moreText;
    private String foldText;
    private DynamicLongClickListener longClickListener;

    public DynamicAdapter2(Context context) {
        super(context);
        // Both toggle labels are read from resources once and reused for every row.
        foldText = context.getString(R.string.text_fold);
        moreText = context.getString(R.string.text_more);
    }

    /**
     * 圈子与房间的链接
     */
    private SpannableStringBuilder appendRoomLink(SpannableStringBuilder sb,
                                                  final RoomInfo roomInfo) {
        // The matching ']' is appended by appendRoomList after each call.
        sb.append("[");
        final String type = roomInfo.getType_b();
        SpannableString tempss = new SpannableString(type);
        // The type and the name strings each get a span of the same colour.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_007aff));
        tempss.setSpan(colorSpan, 0,
                type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableTextSpan clickableSpan = new ClickableTextSpan(type);
        clickableSpan.setListener(new ClickCallback() {
            @Override
            public void onClick(View widget) {
                // Tapping the type opens the hobby finder for the room's category, built from
                // type_b and type_a.
                ActivityNavigator.startFindHobbies(context, new GroupType(type, roomInfo.getType_a()));
            }
        });
        // The clickable span covers the same range as the colour span, so the whole coloured type
        // text is tappable.
        tempss.setSpan(clickableSpan, 0, tempss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(tempss);
        sb.append("");

        final String name = roomInfo.getName();
        tempss = new SpannableString(name);
        tempss.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), 0,
                name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        clickableSpan = new ClickableTextSpan(name);
        clickableSpan.setListener(new ClickCallback() {
            @Override
            public void onClick(View widget) {
                // Tapping the name fires an implicit intent with this action and URI, carrying the
                // room id as the imGroupId extra; the activity declaring a matching filter handles
                // it.
                Intent intent = new Intent("com.valleren.action.view");
                Uri data = Uri.parse("lianxizq://applyGroup/detail");
                intent.putExtra("imGroupId", roomInfo.getRoomId());
                intent.setData(data);
                context.startActivity(intent);
            }
        });
        tempss.setSpan(clickableSpan, 0, tempss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(tempss);
        return sb;
    }

    /**
     * 圈子列表 添加连接
     */
    private SpannableStringBuilder appendRoomList(List<RoomInfo> roomInfos,
                                                  SpannableStringBuilder sb) {
        // Each room becomes '[' + type + name + ']', and '、' follows every room except the last.
        // For rooms A and B this gives [typeAnameA]、[typeBnameB]. An empty list appends nothing.
        for (int i = 0; i < roomInfos.size(); i++) {
            RoomInfo roomInfo = roomInfos.get(i);
            this.appendRoomLink(sb, roomInfo);
            if (i == roomInfos.size() - 1) {
                sb.append("]");
            } else {
                sb.append("]");
                sb.append("、");
            }
        }
        return sb;
    }

    /**
     * 添加行为人
     */
    private void appendActorLink(SpannableStringBuilder sb,
                                 final GroupAction groupAction) {
        // With no action profile nothing is appended, so an invite sentence reads 被邀请加入… with no
        // name.
        if (groupAction.getActionProfile() != null) {
            final String name = groupAction.getActionProfile().getName();
            SpannableString tempss = new SpannableString(name);
            tempss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.public_txt_color_007aff)), 0,
                    name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableTextSpan clickableSpan = new ClickableTextSpan(name);
            clickableSpan.setListener(new ClickCallback() {
                @Override
                public void onClick(View widget) {
                    // The actor's page is opened by actionaid rather than by any field of the
                    // profile.
                    ActivityNavigator.startGroupPersonalDefault(context,
                            groupAction.getActionaid());
                }
            });
            tempss.setSpan(clickableSpan, 0, tempss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(tempss);
        }
    }

    /**
     * Action types 1 to 9 each wrap the room list in a fixed template, and any other type returns
     * an empty builder, leaving the content blank. Example: type 2 with actor X and one room gives
     * 被X邀请加入[typename].
     */
    public SpannableStringBuilder buildContent(GroupAction groupAction) {
        List<RoomInfo> roomInfos = groupAction.getRoomInfos();
        SpannableStringBuilder sb = new SpannableStringBuilder();
        switch (groupAction.getActiontype()) {
            case 1:
                sb.append("加入了");
                this.appendRoomList(roomInfos, sb);
                break;
            case 2:
                // Only the invite case uses appendActorLink.
                sb.append("被");
                this.appendActorLink(sb, groupAction);
                sb.append("邀请加入");
                this.appendRoomList(roomInfos, sb);
                break;
            case 3:
                sb.append("被移出了");
                this.appendRoomList(roomInfos, sb);
                break;
            case 4:
                sb.append("退出了");
                this.appendRoomList(roomInfos, sb);
                break;
            case 5:
                // Types 5 to 9 share the shape 在 + rooms + a suffix naming what was done in them.
                sb.append("在");
                appendRoomList(roomInfos, sb);
                sb.append("中发布了一条动态");
                break;
            case 6:
                sb.append("在");
                appendRoomList(roomInfos, sb);
                sb.append("中升级了声望");
                break;
            case 7:
                sb.append("在");
                appendRoomList(roomInfos, sb);
                sb.append(" 中发布了一个问题");
                break;
            case 8:
                sb.append("在");
                appendRoomList(roomInfos, sb);
                sb.append(" 中回答");
                break;
            case 9:
                sb.append("在");
                appendRoomList(roomInfos, sb);
                sb.subSequence(0, sb.length() - 1);
                sb.append("中上传了图片到相册");
                break;
            default:
                break;
        }
        return sb;
    }

    public void bindDynamicView(
            com.valleren.core.widget.adapter.ViewHolder holder, GroupAction obj) {
        RelativeLayout rootView = (RelativeLayout) holder.findView(R.id.rl_root);
        CircleImg logo = (CircleImg) holder.findView(R.id.user_head);
        TextView nameTv = (TextView) holder.findView(R.id.tv_username);
        CusFameLayout mcusFameLayout = (CusFameLayout) holder.findView(R.id.cusFameLayout);
        final TextView contentTv = (TextView) holder.findView(R.id.tv_content);
        final TextView contentMoreTv = (TextView) holder.findView(R.id.tv_content_more);
        TextView timeTv = (TextView) holder.findView(R.id.tv_create_time);

        // A null action binds nothing, so the row keeps whatever an earlier bind put in it.
        if (obj != null) {
            // LinkMovementMethod is what lets taps reach the ClickableTextSpans; without it the
            // spans would be coloured but not clickable.
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
            contentTv.setText(buildContent(obj));
            // getLineCount is only meaningful once the text has been laid out, so the check is
            // posted to run after this bind. Both branches cap the view at collapsedLines. Short
            // text hides the toggle, and longer text shows it with moreText.
            contentTv.post(new Runnable() {
                @Override
                public void run() {
                    int lineNum = contentTv.getLineCount();
                    if (lineNum <= collapsedLines) {
                        contentTv.setMaxLines(collapsedLines);
                        contentMoreTv.setVisibility(View.GONE);
                    } else {
                        contentMoreTv.setText(moreText);
                        contentTv.setMaxLines(collapsedLines);
                        contentMoreTv.setVisibility(View.VISIBLE);
                    }
                }
            });

            // A one-element array lets the anonymous listener change the state: 1 is collapsed and
            // 2 is expanded. A new array is made per bind, so a rebound view starts collapsed.
            final int[] rowExpandState = {1};
            contentMoreTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the state and swaps the label between moreText and foldText;
                    // Integer.MAX_VALUE lines removes the cap.
                    if (rowExpandState[0] == 2) {
                        // 显示收起
                        contentTv.setMaxLines(collapsedLines);
                        contentMoreTv.setVisibility(View.VISIBLE);
                        contentMoreTv.setText(moreText);
                        rowExpandState[0] = 1;
                    } else if (rowExpandState[0] == 1) {
                        // 显示展开
                        contentTv.setMaxLines(Integer.MAX_VALUE);
                        contentMoreTv.setVisibility(View.VISIBLE);
                        contentMoreTv.setText(foldText);
                        rowExpandState[0] = 2;
                    }
                }
            });

            // With no own profile, the name, avatar and reputation views are left as they were.
            if (obj.getOwnProfile() != null) {
                nameTv.setText(obj.getOwnProfile().getName());
                // The logo path is resolved against the current server domain before loading.
                ImageLoader.getInstance().display(context, logo, ImageUrls.resolveUrl(obj.getOwnProfile().getLogo(), ServerConfig.currentDomain));
                // The profile's reputations are passed together with the chat group manager's
                // non-recommend group keys.
                mcusFameLayout.setReputations(
                        obj.getOwnProfile().getReputations(),
                        ChatGroupManager.getInstance().getNonRecommendGroupKeys());

            }
            timeTv.setText(DateUtil.formatDisplayTime(obj.getAddtime()));

            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        // Reports the holder's position at the time of the long press, not at bind
                        // time. Returning false leaves the event unconsumed.
                        longClickListener.onItemLongClick(v, holder.getPosition());
                    }
                    return false;
                }
            });

        }

    }

    public void setLongClickListener(DynamicLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface DynamicLongClickListener {
        void onItemLongClick(View view, int position);
    }

    @Override
    public int getItemLayoutId() {

        return R.layout.act_personal_dynamic_item;
    }

    @Override
    public void bindItemView(ViewHolder holder, Object item) {
        // Items must be GroupAction; any other type throws ClassCastException here.
        bindDynamicView(holder, (GroupAction) item);
    }

}
