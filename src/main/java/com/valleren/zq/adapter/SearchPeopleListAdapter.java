/*
 * Shows people search results as list rows with an avatar, the name with every case-insensitive
 * match of the keyword coloured, a signature line, and a follow button styled from the relation
 * flag. The framework calls convert for each row, which hands off to bindItem. The keyword set by
 * setKeyword is shared state read on every later bind, so rows already on screen change only when
 * bound again.
 */
package com.valleren.zq.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.model.CloudContact;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索人列表
 */
public class SearchPeopleListAdapter extends BaseQuickAdapter<CloudContact, BaseViewHolder> {

    private Context context;

    /**
     * Starts empty, so names are shown plain until setKeyword supplies a keyword.
     */
    private String keyword = "";

    public SearchPeopleListAdapter(Context context, List<CloudContact> dataList) {
        super(R.layout.item_find_qc_figure_list, dataList);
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
        // Pattern.quote matches the keyword literally, and each non-overlapping match gets its own
        // colour span.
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
    protected void bindItem(BaseViewHolder helper, CloudContact data) {
        ImageView headIv = (ImageView) helper.getView(R.id.iv_head);
        TextView nameTv = (TextView) helper.getView(R.id.tv_name);
        TextView desTv = (TextView) helper.getView(R.id.tv_des);
        TextView attentionTv = (TextView) helper.getView(R.id.tv_attention);
        // A null contact binds nothing, so a reused row keeps what it showed before.
        if (data != null) {
            ImageLoader.getInstance().display(context, headIv, data.getLogo());//加载人的图片
            nameTv.setText(StringUtil.isEmpty(keyword) ? data.getName() : highlightKeyword(context.getResources().getColor(R.color.public_bg_color_24c6d1), data.getName(), keyword));//加载人的名字
            // An empty signature shows a placeholder line; both branches make the line visible, so
            // a reused row never stays hidden.
            if (StringUtil.isEmpty(data.getSignature())) {//加载人的简介
                desTv.setText("Ta还没有介绍自己");
                desTv.setVisibility(View.VISIBLE);
            } else {
                desTv.setVisibility(View.VISIBLE);
                desTv.setText(data.getSignature());
            }
            // The follow button is hidden for every row, but its text and style below are still
            // set.
            attentionTv.setVisibility(View.GONE);
            // Relation flags 2 and 4 give the followed style with grey text, and any other value
            // gives "+关注" with white text; both branches set text, background and colour, so a
            // reused row does not keep the other style.
            if (data.getRelationFlag() == 2 || data.getRelationFlag() == 4) {//设置关注按钮
                attentionTv.setText("已关注");
                attentionTv.setBackgroundResource(R.drawable.bg_btn_find_figure_already_attention);
                attentionTv.setTextColor(context.getResources().getColor(R.color.public_txt_color_666666));
            } else {
                attentionTv.setText("+关注");
                attentionTv.setBackgroundResource(R.drawable.bg_btn_find_figure_attention);
                attentionTv.setTextColor(context.getResources().getColor(R.color.white));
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
    protected void convert(BaseViewHolder helper, CloudContact data) {
        bindItem(helper, data);
    }

}
