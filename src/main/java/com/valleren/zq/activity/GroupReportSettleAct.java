/*
 * Lets a group admin review one reported member and settle the report. The member and the group id
 * come from launch extras, and initViews fills the header from the member.
 * GroupApi.getReportDetail then loads the reporters into a horizontal RecyclerView and the chat
 * evidence into a list. Ignore, kick and ban each end in GroupApi.dealReportRoomIm with an action
 * code, and checkResult decides from the reply JSON whether the report counts as handled. A
 * handled report hides the action buttons, posts an update event on eventBus and lowers the
 * group's report count by one through GroupReportManager. Kick also removes the member through
 * RoomApi after the report call succeeds, while ban calls RoomApi.banPerson before it.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ChatMessageAdapter;
import com.valleren.zq.adapter.GroupReportMemberAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.api.GroupReportManager;
import com.valleren.zq.model.GroupReportMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description:群举报的处理界面
 */
public class GroupReportSettleAct extends AbsBaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 群聊id
     */
    private long groupId;

    /**
     * 被举报人
     */
    private GroupReportMember reportMember;

    /**
     * Created by refreshMembers on its first call; later calls only hand it a new list.
     */
    private GroupReportMemberAdapter memberAdapter;

    /**
     * Built over imList, which parseMembers fills in place before notifying this adapter.
     */
    private ChatMessageAdapter imAdapter;

    /**
     * Always 0 in this class; its only use is the ChatMessageAdapter constructor.
     */
    private long currentId = 0;

    /**
     * 举报相关成员列表
     */
    private ArrayList<GroupReportMember> members;
    /**
     * 聊天记录
     */
    private ArrayList<IM> imList;

    private Topbar topBar;
    /**
     * 被举报人头像
     * */
    private CircularImage groupLogo;
    /**
     * 被举报人名称
     * */
    private TextView nameView;

    /**
     * 举报数量
     * */
    private TextView numberView;

    /**
     * im聊天窗口
     * */
    private NoScrollListView imListView;
    /**
     * 成员列表recyclerview
     * */
    private RecyclerView memberRecycler;

    /**
     * 忽略
     * */
    private TextView ignoreView;

    /**
     * 禁言
     * */
    private TextView banView;

    /**
     * 踢出
     * */
    private TextView kickView;

    /**
     * 性别标志
     * */
    private ImageView sexImage;

    /**
     * Holds the action buttons. It is hidden once the report is handled, and settleView is shown
     * in its place.
     */
    private LinearLayout settleLayout;

    private TextView settleView;

    private LinearLayoutManager layoutManager;
    @Override
    protected void initViews(View view) {
        // initFields must run first, because bindViews reads reportMember and attaches imAdapter.
        // refreshMembers then installs the member adapter over the still-empty list before
        // loadMembers fetches data.
        initFields();
        bindViews(view);
        refreshMembers();
        loadMembers();
    }

    /**
     * 初始化成员变量.
     */
    private void initFields() {
        this.reportMember = (GroupReportMember) getIntent().getSerializableExtra("ARG_MEMBER");
        // The group id falls back to 0 when the extra is absent.
        this.groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0);
        members = new ArrayList<>();
        imList = new ArrayList<>();
        imAdapter = new ChatMessageAdapter(currentId, activity, imList);
    }
    private void bindViews(View view) {
        topBar = (Topbar) findView(R.id.topbar);
        groupLogo = (CircularImage) findView(R.id.chat_logo);
        nameView = (TextView) findView(R.id.nameTv);
        numberView = (TextView) findView(R.id.numberTv);
        imListView = (NoScrollListView) findView(R.id.listview);
        memberRecycler = (RecyclerView) findView(R.id.recyclerview);
        ignoreView = (TextView) findView(R.id.ignoreTv);
        banView = (TextView) findView(R.id.banTv);
        kickView = (TextView) findView(R.id.kickTv);
        sexImage = (ImageView) findView(R.id.sexImg);
        settleLayout = (LinearLayout) findView(R.id.settLyout);
        settleView = (TextView) findView(R.id.settleTv);

        layoutManager = new LinearLayoutManager(activity);
        // Lays the reporters out in one sideways-scrolling row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRecycler.setLayoutManager(layoutManager);

        topBar.setTitle("");
        topBar.setSectionsVisible(true, false, true);
        topBar.setupButtons(0, 0, R.drawable.top_report_history);
        // The left button opens the report history for this group and the member's aid. The right
        // button closes the page.
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {//历史
                Intent intent = new Intent(activity,GroupReportHistoryAct.class);
                intent.putExtra("ARG_GROUP_ID",groupId);
                intent.putExtra("ARG_MEMBER_ID",reportMember.getAid());
                startActivity(intent);
            }



            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {//关闭
                finish();
            }
        });

        banView.setOnClickListener(this);
        ignoreView.setOnClickListener(this);
        kickView.setOnClickListener(this);
        imListView.setAdapter(imAdapter);
        // The avatar is loaded through a sized URL, and only when a logo is set.
        if (!TextUtils.isEmpty(reportMember.getGroupMember().getLogo()))
            ImageLoader.getInstance().display(activity, groupLogo,ImageUrls.getSizedUrl(reportMember.getGroupMember().getLogo()));
        nameView.setText(reportMember.getGroupMember().getName());
        numberView.setText(""+reportMember.getReportCount()+"");
        //根据性别显示对应的图标1：男，2：女
        int resId = reportMember.getGroupMember().getGender()==1 ? R.drawable.icon_public_gender_boy:
                reportMember.getGroupMember().getGender()==2 ? R.drawable.icon_public_gender_girl :R.drawable.icon_public_gender_boy;
        sexImage.setImageResource(resId);
        imListView.setOnItemClickListener(this);
    }

    private void loadMembers() {
        // On failure the callback closes any dialog and shows a toast. On success it empties both
        // lists before parseMembers refills them, so a repeated load does not duplicate entries.
        GroupApi.getReportDetail(groupId, reportMember.getGroupMember().getId(), new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("");
            }

            @Override
            public void onSuccess(Object tag, String content) {
                dismissLoadingDialogIfShown();
                imList.clear();
                members.clear();
                parseMembers(content);
            }
        });
    }
    /**
     * 刷新成员
     */
    private void refreshMembers() {
      // The first call builds the adapter over members. Later calls pass the current members list
      // to the adapter, which matters because parseMembers replaces that list with a new one.
      if(memberAdapter==null) {
          memberAdapter = new GroupReportMemberAdapter(activity, members);
          memberRecycler.setAdapter(memberAdapter);
      }
        else {
          memberAdapter.setMembers(members);
          memberAdapter.notifyDataSetChanged();
      }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_report_settle;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Ban first asks for a duration. Ignore sends action 3 and kick sends action 2
            // straight after showing the waiting dialog.
            case R.id.banTv://禁言
                final GroupMember groupMember = reportMember.getGroupMember();
                showBanDialog(groupMember);
                break;
            case R.id.ignoreTv:
                showWaiting();
                processReport(3);//忽略
                break;
            case R.id.kickTv:
                showWaiting();
                processReport(2);//踢出
                break;
                default:
                    break;
        }
    }
    private void parseMembers(String content) {
        // Reporters are parsed from data.personList and chat entries from data.imList. The parsed
        // member list replaces members, while the chat entries are appended to the existing
        // imList, which loadMembers has just cleared.
        ArrayList<GroupReportMember> memberlist = new ArrayList<>();
        ArrayList<IM> imlist = new ArrayList<IM>();
        try {
            JSONObject json = new JSONObject(content);
            boolean success = json.optBoolean("ok");
            String errMsg = json.optString("msg");
            if (success) {
                JSONObject data = json.optJSONObject("data");

                JSONArray array = data.optJSONArray("personList");
                if (array!=null&&array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        GroupReportMember member = new GroupReportMember(object);
                        memberlist.add(member);
                    }
                }
               members = memberlist;
                refreshMembers();
                //im详情
                JSONArray imArray  = data.optJSONArray("imList");
                if (imArray!=null&&imArray.length() > 0) {
                    for (int i = 0; i < imArray.length(); i++) {
                        JSONObject object = imArray.getJSONObject(i);
                        IM  im = new IM(object);
                        imlist.add(im);
                    }
                }
                imList.addAll(imlist);
                imAdapter.notifyDataSetChanged();
            }
            else {
                // When ok is false, the server msg is shown as a toast.
                showToast(errMsg);
            }
        } catch (Exception e) {
            // Any exception from parsing is caught and only printed.
            e.printStackTrace();
        }
    }

    /**
     * 将被举报人踢出群聊
     * */
    private void ignoreReport(){
          // Called only after processReport has accepted a kick (action 2). It removes the member
          // from the group through RoomApi.deletePerson. On success it posts the update event,
          // hides both the action layout and the kick button, shows settleView and lowers the
          // stored report count by one.
          RoomApi.deletePerson(groupId,reportMember.getGroupMember().getId(),new HttpCallback() {
              @Override
              public void onFailure(Object tag, HTTPException e) {
                  dismissLoadingDialogIfShown();
                  showToast("");
              }

              @Override
              public void onSuccess(Object tag, String content) {
                  dismissLoadingDialogIfShown();
                  postUpdateEvent(reportMember.getGroupMember().getId());
                  settleLayout.setVisibility(View.GONE);
                  kickView.setVisibility(View.GONE);
                  settleView.setVisibility(View.VISIBLE);
                  GroupReportManager.forGroup(activity, BaseApplication.getInstance().getAccountId())
                          .decrementReports(activity, groupId, 1);

              }
          });
    }


    /**
     * 转发通知，之前收到的举报移除举报通知
     * */
    private void postUpdateEvent(long groupId){
        // Wraps the given id in a VariantHolder flagged true, tagged "updateReport" with count
        // 107, and posts it on eventBus. Every caller passes the reported member's id.
        VariantHolder holder = new VariantHolder(groupId,true);
        holder.setObject("updateReport");
        holder.setCount(107);
        eventBus.post(holder);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        IM im = (IM) imAdapter.getItem(position);
    }

    /**
     * 方法摘要：检查举报处理结果 true 成功，false失败
     */
    private boolean checkResult(String content) {
        // Returns true only when ok is true; otherwise the server msg is toasted and the result is
        // false. Codes -1 to -5 stop at the toast. Code -6 also marks the report settled on this
        // page. Any other code, and any parse failure, falls through to false.
        try {
            JSONObject json = new JSONObject(content);
            boolean success = json.optBoolean("ok");
            String errMsg = json.optString("msg");
            int errorCode = json.optInt("code");
            if (success) {
                return  true;
            } else {
                showToast(errMsg);
                if (errorCode==-1||errorCode==-2||errorCode==-3||errorCode==-4||errorCode==-5){
                    return false;
                }else if (errorCode==-6){
                    //该举报已经被处理过
                    postUpdateEvent(reportMember.getGroupMember().getId());
                    settleLayout.setVisibility(View.GONE);
                    settleView.setVisibility(View.VISIBLE);
                    settleView.setText("其他管理员已处理");
                    GroupReportManager.forGroup(activity, BaseApplication.getInstance().getAccountId())
                            .decrementReports(activity, groupId, 1);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    private void processReport(final int action){
        // Action 1 records a ban, 2 a kick and 3 an ignore, as the callers use them. When
        // checkResult accepts the reply, a kick still removes the member through ignoreReport
        // before the page settles. The other actions settle at once: they hide the buttons, post
        // the update event and lower the report count by one.
        GroupApi.dealReportRoomIm(groupId, reportMember.getGroupMember().getId(),action, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                dismissLoadingDialogIfShown();
                showToast("");
            }

            @Override
            public void onSuccess(Object tag, String content) {
                dismissLoadingDialog();
                if (checkResult(content)){
                    if (action==2){
                       ignoreReport();
                    }
                    else {
                        dismissLoadingDialogIfShown();
                        postUpdateEvent(reportMember.getGroupMember().getId());
                        settleLayout.setVisibility(View.GONE);
                        settleView.setVisibility(View.VISIBLE);
                        settleView.setText("");
                        GroupReportManager.forGroup(activity, BaseApplication.getInstance().getAccountId())
                                .decrementReports(activity, groupId, 1);
                    }
                }
            }
        });
    }

    private void showBanDialog(final GroupMember member) {
        // Labels and durations are parallel arrays indexed by the chosen row. The durations are in
        // milliseconds: 10 × 60 × 1000 = 600000 for ten minutes, 3600000 for one hour and 86400000
        // for one day; choosing row 1 bans for 3600000.
        final String[] items = {"", "", ""};
        final ListDialog listDialog = new ListDialog(activity, items);
        final long[] ints = {10 * 60 * 1000, 60 * 60 * 1000, 24 * 60 * 60 * 1000};
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter adapter, int which) {
                String content = items[which].replace("", "");
                long time = ints[which];
                banMember(member.getId(), time, content);
            }
        });
        listDialog.show();
    }
    /**
     * 方法摘要：禁言群成员
     *
     * @param personId    圈子成员Id
     * @param banTime     禁言时长
     * @param bannedWords 违规原因
     */
    private void banMember(long personId, long banTime, String bannedWords) {
        // The report is recorded as action 1 only after RoomApi.banPerson succeeds. On failure the
        // response content is toasted and the report stays pending.
        showWaiting();
        RoomApi.banPerson(groupId, personId, banTime, bannedWords, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject json) {
                dismissLoadingDialog();
                processReport(1);//禁言
            }

            @Override
            public void onFailure(Object tag, String content) {
                dismissLoadingDialog();
                LogToast.showToast(activity, "" + content);
            }
        });
    }

}
