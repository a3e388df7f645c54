/*
 * Shows the current account's assistant notifications, held by QuanAssistantController, and routes
 * taps to other screens. loadNodes copies the controller's node list into nodes, which the adapter
 * holds by reference. A type-101 event on the event bus reloads the list; registration happens in
 * initWidgetsAfter and is removed in onRelease. Node types with an action text get a tappable span
 * in their content, and the other types react to a tap on the whole row. The left topbar button
 * asks to clear all notifications, and destroying the screen marks them all read.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ImIntents;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.JsonUtils;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.controller.QuanAssistantController;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.ClickableTextSpan;

import java.util.ArrayList;

import org.json.JSONObject;

public class QuanAssistantListAct extends AbsBaseFragmentActivity implements AdapterView.OnItemClickListener{

    private ListView listView;

    /**
     * Refilled in place by loadNodes, so the adapter created on the first load keeps seeing
     * current data.
     */
    private ArrayList<QuanAssistantController.QuanAssistantNode> nodes = new ArrayList<QuanAssistantController.QuanAssistantNode>();
    private QuanAssistantAdapter adapter;
    private Topbar topbar;

    /**
     * 获取底部文字
     * */
    private String getActionText(QuanAssistantController.QuanAssistantNode node){

        // Any type not listed returns null, which bindContent and onItemClick treat as "no
        // action". 600006 and 510009 share one label, and 510001 and 510012 share another.
        String actionText = null;

        switch (node.getNodeType()){
            case 110004:
                actionText = "重新上传";
                break;
            case 600006:
                actionText = "帮助与反馈";
                break;
            case 510009:
                actionText = "帮助与反馈";
                break;
            case 510001:
                actionText = "审批";
                break;
            case 510012:
                actionText = "审批";
                break;
        }

        return actionText;
    }

    /**
     * The first call creates the adapter and attaches it to listView, so it must follow the lookup
     * in initViews. Later calls only notify.
     */
    private void loadNodes() {


        nodes.clear();
        nodes.addAll(QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).getNodeList());
        if (adapter == null) {
            adapter = new QuanAssistantAdapter(activity);
            adapter.setItems(nodes);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }

    }

    private void bindContent(final QuanAssistantController.QuanAssistantNode node, TextView tvContent){
        String content = node.getContent();
        final String actionText = getActionText(node);
        if (TextUtils.isEmpty(actionText)) {
            tvContent.setText(content);
        }else {


            // 动作文字不在内容末尾时，追加到内容后面
            int again = content.lastIndexOf(actionText);

            // The label is appended unless its last occurrence starts within 5 chars of where it
            // would end the text. Example: content length 20 and label length 2 give a threshold
            // of 13; an occurrence at 14 is kept, but one at 12 is appended, moving again to 20.
            if ((again == -1) || (again < (content.length() - actionText.length() - 5))) {
                content+=actionText;
                again = content.lastIndexOf(actionText);
            }

            // Without LinkMovementMethod the TextView would not pass taps on to the clickable
            // span.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());// 可用这个方法一次性给所有设置了Span的区域进行事件拦截
            SpannableString ss = new SpannableString(content);

            ClickableTextSpan pageSource = new ClickableTextSpan(content.substring(again, again + actionText.length()));

            /**
             * 点击底部的文字
             */
            pageSource.setListener(new ClickableTextSpan.ClickCallback() {
                @Override
                public void onClick(View v) {
                    // These three independent checks compare the label; since the labels differ,
                    // at most one branch runs per tap.
                    if (actionText.equals("重新上传")) {
                        ActivityNavigator.startPersonInfo(activity, BaseApplication.getInstance().getAccountId());
                    }
                    if (actionText.equals("帮助与反馈")) {
                        ImIntents.openFeedback(activity);
                    }
                    // Opens the circle's apply list only when the node carries a homeInfo;
                    // otherwise the tap does nothing.
                    if (actionText.equals("审批")) {
                        VirtualHomeInfo homeInfo = node.getHomeInfo();
                        if (homeInfo != null) {
                            Intent intent = new Intent(activity, QCInfoMemberApplyListAct.class);
                            intent.putExtra("homeInfo", homeInfo);
                            SystemSettingsJumper.startActivityWithSlide(activity, intent);
                        }

                    }

                }
            });
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text inserted at its edges.
            ss.setSpan(pageSource, again, again+actionText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(ss);
        }
    }

    /**
     * listView is looked up before loadNodes, which attaches the adapter to it.
     */
    @Override
    protected void initViews(View parentView) {
        listView = (ListView) findViewById(R.id.list);
        initTopbar();
        loadNodes();
        listView.setOnItemClickListener(this);
    }

    private void initTopbar(){

        topbar = (Topbar)findViewById(R.id.topbar);


        topbar.setTitleFlags(activity.getResources().getString(R.string.app_name)+"助手", true, false, false);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                confirmClearAll();
            }


        });

    }

    private void confirmClearAll(){

            // Clears the controller's nodes. This method does not touch nodes here; the list
            // changes when loadNodes runs again, for example on a type-101 event.
            new DialogBuilder.Builder(activity).setMessage("清空所有通知？").setOnConfirm(new DialogBuilder.Builder.ButtonClickListener() {
                @Override
                public void onClick(DialogInterface dialog, View v) {
                    QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).clearNodes();
                }
            }).create().show();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_quan_assistant_list;
    }

    @Override
    protected void onDestroy() {
        // Each node is marked read when the screen is destroyed, after the base class teardown.
        super.onDestroy();
        QuanAssistantController.getInstance(BaseApplication.getInstance().getAccountId()).markAllRead();
    }

    private class QuanAssistantAdapter extends SwipeListAdapter {

        public QuanAssistantAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_quan_assistant;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object data) {
            bindItem(holder, (QuanAssistantController.QuanAssistantNode)data);
        }

        /**
         * Binds the logo, date, content span and circle name, then tints the row by read state.
         */
        public void bindItem(ViewHolder holder, final QuanAssistantController.QuanAssistantNode node){
            CircleImg senderLogo =(CircleImg)holder.findView(R.id.sender_logo);
            ImageLoader.getInstance().display(context, senderLogo, node.getSenderLogo());

            TextView timeText = (TextView)holder.findView(R.id.time);
            timeText.setText(DateUtil.formatDate(node.getDate()));

            final TextView tvContent =(TextView)holder.findView(R.id.current_comment_content);

            bindContent(node, tvContent);

            final TextView homeName =(TextView)holder.findView(R.id.home_name);
            String homeNameText = node.getHomeName();
            // The circle name is hidden when empty and for types 510001 and 510009.
            if (TextUtils.isEmpty(homeNameText) || node.getNodeType() == 510001
                    || node.getNodeType() == 510009) {
                homeName.setVisibility(View.GONE);
            } else {
                homeName.setVisibility(View.VISIBLE);
                String nodeName = "圈子：" + homeNameText;

                    homeName.setMovementMethod(LinkMovementMethod.getInstance());// 可用这个方法一次性给所有设置了Span的区域进行事件拦截

                    SpannableString ss = new SpannableString(nodeName);

                    ClickableTextSpan pageSource = new ClickableTextSpan(homeNameText);
                    pageSource.setColor(0xfff0853d);
                    pageSource.setListener(new ClickableTextSpan.ClickCallback() {
                        @Override
                        public void onClick(View v) {
                            VirtualHomeInfo homeInfo = node.getHomeInfo();
                            // Joining starts only when the node has a homeInfo whose privacy is 0.
                            if (homeInfo != null && homeInfo.getPrivacy() == 0) {
                                JoinAndQuitHomePresenter.joinHome(((AbsBaseFragmentActivity) context), node.getHomeId());
                            }

                        }
                    });
                    // The span starts after the prefix. "圈子：" has length 3, so for a 4-char name
                    // the span covers 3 to 7.
                    int i = "圈子：".length();
                    ss.setSpan(pageSource,i,homeNameText.length() + i,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    homeName.setText(ss);

            }


            View root = holder.findView(R.id.root);
            // Read rows are white, and unread rows use the highlight color.
            if (node.isRead()){
                root.setBackgroundColor(0xffffffff);
            }else {
                root.setBackgroundResource(R.color.new_msg_yellow_bg);
            }
        }

    }


    @Override
    public void onEventMainThread(TypedValue2 param) {
        int eventType = param.getType();
        if (eventType == 101) {
            loadNodes();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so the position indexes nodes directly.
        position -= listView.getHeaderViewsCount();
        final QuanAssistantController.QuanAssistantNode node = nodes.get(position);
        // Rows that have an action label ignore row taps, since their action lives in the span.
        if (TextUtils.isEmpty(getActionText(node))) {
            String extra = node.getBodyJsonStr();
            try {
                // 600101 builds a Topic from the body's "topic" object, 210001 and 510013 read
                // "aid", and 510016 joins the circle. A parse failure is printed and the tap is
                // dropped.
                if (node.getNodeType() == 600101) {

                    Topic topic=new Topic(JsonUtils.getJsonValueFromString(extra, "topic", JSONObject.class));

                    JoinAndQuitHomePresenter.joinHomeWithTopicOption(activity,node.getHomeId(),JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE,topic,true);

                }

                if (node.getNodeType() == 210001 ||node.getNodeType() == 510013 ) {
                    // 跳转到人员详情页
                    long accountId = JsonUtils.getJsonValueFromString(extra, "aid", Long.class).longValue();
                    ActivityNavigator.startPersonInfoForHome(activity, accountId,node.getHomeId());
                }

                if (node.getNodeType() == 510016) {// 加入圈子
                   JoinAndQuitHomePresenter.joinHome(activity, node.getHomeId());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void initWidgetsAfter() {
        // Paired with unregister in onRelease, so events reach this screen only while it is set
        // up.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }
}
