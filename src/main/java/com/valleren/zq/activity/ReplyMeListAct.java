package com.valleren.zq.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.controller.ReplyMeController;
import com.valleren.zq.controller.ReplyMeController.ReplyMeNode;

import java.util.ArrayList;

/**
 * The replies to the user (KEY_TYPE 0) or the praises the user got (KEY_TYPE 1), newest stored
 * order, from ReplyMeController. Opening the list marks its category read; "清空" removes it.
 * Tapping a row opens the person who replied or praised.
 */
public class ReplyMeListAct extends AbsBaseFragmentActivity {

    private int type;
    private ReplyMeController controller;
    private ArrayList<ReplyMeNode> nodes = new ArrayList<ReplyMeNode>();
    private NodeAdapter adapter;

    @Override
    protected void initParams(Bundle bundle) {
        type = getIntent().getIntExtra("KEY_TYPE", 0);
        controller = ReplyMeController.forAccount(BaseApplication.getInstance().getAccountId());
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.add(this, layout, type == 1 ? "赞" : "回复我的", "清空", new Runnable() {
            @Override
            public void run() {
                controller.removeCategory(type);
                nodes.clear();
                adapter.notifyDataSetChanged();
            }
        });

        ListView listView = new ListView(this);
        adapter = new NodeAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityNavigator.startPersonInfo(activity, nodes.get(position).getCurrentCommentPersonAccountId());
            }
        });
        TextView emptyView = new TextView(this);
        emptyView.setText("暂无消息");
        emptyView.setGravity(android.view.Gravity.CENTER);
        layout.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listView.setEmptyView(emptyView);
        setContentView(layout);

        nodes.addAll(controller.getNodesByCategory(type));
        adapter.notifyDataSetChanged();
        controller.markCategoryRead(type);
    }

    private class NodeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nodes.size();
        }

        @Override
        public Object getItem(int position) {
            return nodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density = getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            ReplyMeNode node = nodes.get(position);

            int size = (int) (40 * density);
            ImageView logo = new ImageView(activity);
            logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(logo, new LinearLayout.LayoutParams(size, size));
            ImageLoader.getInstance().display(activity, logo, node.getCurrentCommentPersonLogo());

            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView name = new TextView(activity);
            name.setText(node.getCurrentCommentPersonName());
            name.setTextColor(Color.parseColor("#222222"));
            texts.addView(name);
            TextView content = new TextView(activity);
            content.setText(type == 1 ? "赞了你" : node.getCurrentCommentContent());
            texts.addView(content);
            String ori = !TextUtils.isEmpty(node.getOriTitle()) ? node.getOriTitle() : node.getOriContent();
            if (!TextUtils.isEmpty(ori)) {
                TextView oriView = new TextView(activity);
                oriView.setText(ori);
                oriView.setSingleLine(true);
                oriView.setTextColor(Color.parseColor("#999999"));
                texts.addView(oriView);
            }
            TextView date = new TextView(activity);
            date.setText(DateUtil.format(node.getDate(), "MM-dd HH:mm"));
            date.setTextColor(Color.parseColor("#999999"));
            date.setTextSize(12);
            texts.addView(date);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            return row;
        }
    }
}
