/*
 * Shows hall search results as list rows, each with the hall's icons, a line of members, its name
 * followed by its id in parentheses, and a line for its available topic. The framework calls
 * convert for each row, which hands off to bindItem; bindItem calls bindLogos and bindMembers,
 * then fills the name and topic views. The keyword set by setKeyword is shared by every later
 * bind, and highlightKeyword colours each case-insensitive match of it in the name. setKeyword
 * does not refresh the list, so rows already on screen pick up a new keyword only when they are
 * bound again.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.plugin.im.MultiLogoView;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.Hall;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索圈聊列表
 */
public class SearchCoilChatListAdapter extends BaseQuickAdapter<Hall, BaseViewHolder> {

    private Context context;

    /**
     * Starts empty, so names are shown plain until setKeyword supplies a keyword.
     */
    private String keyword = "";

    public SearchCoilChatListAdapter(Context context, List<Hall> dataList) {
        super(R.layout.item_find_qc_coil_chat_list, dataList);
        this.context = context;
    }

    /**
     * 关键字 高亮显示
     *
     * @param color   要着色的值
     * @param context 整个的字符串
     * @param keyword 关键字
     */
    public static SpannableString highlightKeyword(int color, String context, String keyword) {
        // Matches are found in a lowercased copy, but spans go on the original text, so the name
        // keeps its own casing; for example "Abc" with keyword "B" colours index 1 to 2.
        String lowerContext = context.toLowerCase();
        keyword = keyword.toLowerCase();
        // Pattern.quote makes the keyword match literally, so characters such as "." or "(" typed
        // in a search are not read as regex syntax.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(lowerContext);
        SpannableString sp = new SpannableString(context);
        // Each non-overlapping match gets its own span; for example "abab" with "ab" is coloured
        // at 0–2 and at 2–4.
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * 填充圈员
     *
     * @param hall 包含圈员信息
     * @param tv   显示视图
     */
    private void bindMembers(Hall hall, TextView tv) {
        // The member string is JSON array text; the line is hidden when it is empty, cannot be
        // parsed, or parses to an empty array.
        String membersStr = hall.getMemberArrStr();
        if (TextUtils.isEmpty(membersStr)) {
            tv.setVisibility(View.GONE);
        } else {
            try {
                JSONArray membersJsonArray = new JSONArray(membersStr);
                if (membersJsonArray == null || membersJsonArray.length() <= 0) {
                    tv.setVisibility(View.GONE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    JSONObject memberObject;
                    List<VirtualHomeMember> members = new ArrayList<>();
                    VirtualHomeMember member;
                    for (int i = 0; i < membersJsonArray.length(); i++) {
                        memberObject = membersJsonArray.getJSONObject(i);
                        member = new VirtualHomeMember(memberObject);
                        // Only members whose title, parsed as an integer, is 3 or less are kept,
                        // so the title must be a numeric string.
                        if (Integer.valueOf(member.getTitle()) <= 3) {
                            members.add(member);
                        }
                    }
                    String guansPer = "圈董:";
                    // At most the first two kept names go into the text, each followed by a comma.
                    for (int j = 0; j < members.size(); j++) {
                        if (j < 2) {
                            guansPer += members.get(j).getName() + ",";
                        }
                    }
                    guansPer = StringUtil.removeTrailingComma(guansPer);
                    // The suffix is chosen by the raw array length, but the number in it is the
                    // filtered count; for example, 5 entries of which 3 qualify list two of the 3
                    // names and then 等3人.
                    if (membersJsonArray.length() > 2) {
                        guansPer += "等" + members.size() + "人";
                    }
                    guansPer = StringUtil.removeTrailingComma(guansPer);
                    tv.setText(guansPer);
                }
            } catch (JSONException e) {
                // Any JSON parse failure hides the line rather than leaving partial text.
                e.printStackTrace();
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 加载图标
     *
     * @param hall        包含图标符串
     * @param logoMultiIv 显示图标的视图
     */
    private void bindLogos(Hall hall, MultiLogoView logoMultiIv) {
        // Icons arrive as one comma-separated string; each part is turned into a small-image URL,
        // and an empty string passes null instead of a list.
        String roomIcons = hall.getRoomIcon();
        if (TextUtils.isEmpty(roomIcons)) {
            logoMultiIv.setImage(null);
        } else {
            ArrayList<String> urls = new ArrayList<>();
            String[] logos = roomIcons.split(",");
            for (int i = 0; i < logos.length; i++) {
                urls.add(ImageUrls.getSmallUrl(logos[i]));
            }
            logoMultiIv.setImage(urls);
        }
    }

    /**
     * 填充item Data
     */
    protected void bindItem(BaseViewHolder helper, Hall hall) {
        MultiLogoView logoMultiIv = (MultiLogoView) helper.getView(R.id.logoView);
        TextView nameTv = (TextView) helper.getView(R.id.title);
        TextView membersTv = (TextView) helper.getView(R.id.member);
        TextView recentlyImTv = (TextView) helper.getView(R.id.topic);
        // A null hall binds nothing, so a reused row keeps whatever its views showed before.
        if (hall != null) {
            bindLogos(hall, logoMultiIv);
            bindMembers(hall, membersTv);
            // The cast lets both branches share the CharSequence type, and TextUtils.concat keeps
            // the colour spans; a hall named "Tea" with id 12 shows as "Tea(12)".
            nameTv.setText(TextUtils.concat(StringUtil.isEmpty(keyword) ? (CharSequence) hall.getName() : highlightKeyword(context.getResources().getColor(R.color.public_bg_color_24c6d1), hall.getName(), keyword), "(" + hall.getId() + ")"));
            Topic topic = hall.getAvailableTopic();
            if (topic == null) {
                recentlyImTv.setVisibility(View.GONE);
            } else {
                recentlyImTv.setVisibility(View.VISIBLE);
                StringBuilder strSplit = new StringBuilder();
                int topicStatus = topic.getState();//话题的状态
                // The state picks the prefix written before the topic content; state 2 puts the
                // topic time on its own line, so time "10:00" with content "X" gives
                // "10:00\n开始:X".
                switch (topicStatus) {//获取话题的状态
                    case 1://未开始
                        strSplit.append("未开始提问:");
                        break;
                    case 2://开始
                        strSplit.append(String.format("%s\n开始", topic.getTime())).append(":");
                        break;
                    case 3://热聊
                        strSplit.append("热聊提问:");
                        break;
                    case 4://结束
                        strSplit.append("已结束提问:");
                        break;
                    default:
                        // Unknown states get "提问" with no colon before the content.
                        strSplit.append("提问");
                        break;
                }
                strSplit.append(topic.getContent());
                recentlyImTv.setText(strSplit.toString());
            }
        }
    }

    /**
     * 设置关键字，用来高亮显示
     *
     * @param keyword
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected void convert(BaseViewHolder helper, Hall data) {
        bindItem(helper, data);
    }

}
