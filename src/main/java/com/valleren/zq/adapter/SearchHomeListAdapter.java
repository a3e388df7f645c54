/*
 * Shows home search results as list rows with the home's name, its logo and its creator's logo,
 * the last chat message and that message's time, and two counts. The framework calls convert for
 * each row, which hands off to bindItem. The keyword set by setKeyword is shared state read on
 * every later bind, and highlightKeyword colours each case-insensitive match of it in the name.
 * Rows already on screen show a new keyword only when they are bound again.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索家园列表
 */
public class SearchHomeListAdapter extends BaseQuickAdapter<VirtualHomeInfo, BaseViewHolder> {

    private Context context;

    /**
     * Starts empty, so names are shown plain until setKeyword supplies a keyword.
     */
    private String keyword = "";

    public SearchHomeListAdapter(Context context, List<VirtualHomeInfo> dataList) {
        super(R.layout.item_qc_recommend_home_list, dataList);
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
        // Matching runs on a lowercased copy while spans go on the original text, so "Abc" with
        // keyword "B" colours index 1 to 2 and keeps the original casing.
        String lowerContext = context.toLowerCase();
        keyword = keyword.toLowerCase();
        // The quoted pattern matches the keyword literally, and each non-overlapping match gets
        // its own colour span.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(lowerContext);
        SpannableString sp = new SpannableString(context);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    /**
     * 填充item Data
     */
    protected void bindItem(BaseViewHolder helper, VirtualHomeInfo data) {
        ImageView headIv = (ImageView) helper.getView(R.id.iv_head);
        CircleImg creatorLogoIv = (CircleImg) helper.getView(R.id.iv_create_logo);
        TextView nameTv = (TextView) helper.getView(R.id.tv_name);
        TextView cgNumTv = (TextView) helper.getView(R.id.tv_cg_num);
        TextView cmNumTv = (TextView) helper.getView(R.id.tv_cm_num);
        TextView recentlyImTv = (TextView) helper.getView(R.id.tv_des);
        TextView timeTv = (TextView) helper.getView(R.id.time);
        TextView attentionTv = (TextView) helper.getView(R.id.tv_attention);
        // A null item binds nothing, so a reused row keeps what it showed before.
        if (data != null) {
            nameTv.setText(StringUtil.isEmpty(keyword) ? data.getName() : highlightKeyword(context.getResources().getColor(R.color.public_bg_color_24c6d1), data.getName(), keyword));//设置家园的名字
            ImageLoader.getInstance().display(context, headIv, data.getLogo());//加载家园的图标
            // The home's creator must be present here, because its logo is read without a check.
            ImageLoader.getInstance().display(context, creatorLogoIv, data.getCreator().getLogo());//加载家园的创建者的图标
            // The message text and the time below both come from the same record, which is passed
            // back into the home's own formatting methods.
            recentlyImTv.setText(data.getLastImMsg(data.getLastChatRecord()));//设置家园的最近的聊天记录
            // The 董 label shows the guest count and the 粉 label shows the fans count.
            cgNumTv.setText("董:" + data.getGuestNum());//设置家园的游客的个数
            cmNumTv.setText("粉:" + data.getFansNum());//设置家园的粉丝的个数
            timeTv.setText(data.getLastImDateStr(data.getLastChatRecord()));//设置最后一条聊天记录的时间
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
    protected void convert(BaseViewHolder helper, VirtualHomeInfo data) {
        bindItem(helper, data);
    }

}
