/*
 * Lists the members of one event for one status tab and offers per-member actions (dial, SMS,
 * reject) plus exporting the join list by link or email. Two flags, viewCreated and
 * fragmentVisible, gate the setup in initData(), so it runs only once the views are bound and the
 * page is visible. Each run rebuilds the adapter, the dialogs and the listeners, then reloads. The
 * adapter shares the fragment's members list, so loading, rejecting and hiding all change that one
 * list before the adapter is notified. initData(Bundle) restores the tab settings from a
 * saved-state bundle under the keys that newInstance writes.
 */
package com.valleren.zq.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.EventMember;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventMemberFragment extends AbsBaseFragment implements View.OnClickListener {
    private SpringView springView;
    private RecyclerView recyclerView;
    private LinearLayout bottomLayout;
    private LinearLayout sendMessageLayout;
    private LinearLayout emailLayout;
    private RelativeLayout noDataLayout;

    /**
     * True while the user-visible hint is set; it is one half of the load gate in loadIfReady.
     */
    protected boolean fragmentVisible;
    private List<EventMember> members = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Zero-based tab index. Tab 0 shows the bottom export bar and the row menu. Tab 1 marks
     * unsigned rows as rejected. Tabs 1 and 2 hide the row menu.
     */
    private int status = 0;
    private long eventId = 0;
    private ArrayList<String> personTitles;
    private long creatorAid;
    private ClipboardManager clipboardManager;
    private ListDialog actionDialog;

    /**
     * Set once the views are bound in onActivityCreated; it is the other half of the load gate.
     */
    private boolean viewCreated;

    /**
     * The status is stored under the key "index", next to the event id, the title labels and the
     * creator account id.
     */
    public static EventMemberFragment newInstance(int status,long eventId,ArrayList<String> personTitles,long creatorAid) {
        EventMemberFragment fragment = new EventMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", status);
        bundle.putLong("eventId", eventId);
        bundle.putStringArrayList("personTitle", personTitles);
        bundle.putLong("creatorAid", creatorAid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a saved state every field keeps its default: status 0, eventId 0, personTitles
        // null and creatorAid 0.
        if (savedInstanceState != null) {
            status = savedInstanceState.getInt("index", 0);
            eventId = savedInstanceState.getLong("eventId", 0);
            personTitles = savedInstanceState.getStringArrayList("personTitle");
            creatorAid = savedInstanceState.getLong("creatorAid");
        }
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_event_member;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in initView. loadIfReady then runs in case the page
        // became visible before this point.
        bindViews();
        viewCreated = true;
        loadIfReady();
    }

    private void bindViews() {
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        sendMessageLayout = (LinearLayout) findView(R.id.ll_send_message);
        emailLayout = (LinearLayout) findView(R.id.ll_email);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
    }

    /**
     * Performs the full setup and the first load, then shows a waiting dialog and fetches the
     * current tab. Because it runs on every pass through loadIfReady, each visible load creates a
     * new adapter, ListDialog and listeners.
     */
    private void initData() {
        if (status == 0){
            bottomLayout.setVisibility(View.VISIBLE);
        }else {
            bottomLayout.setVisibility(View.GONE);
        }
        clipboardManager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new DefaultHeader(mActivity));
        //创建布局管理
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        adapter = new MyAdapter(members);
        recyclerView.setAdapter(adapter);

        sendMessageLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        String[] actions = {"复制下载链接","发送到邮箱"};
        actionDialog = new ListDialog(mActivity,actions);
        actionDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter baseAdapter, int position) {
                if (position == 0){
                    // The copied link is the server's join-list download address for this event,
                    // built from the base URL and eventId.
                    clipboardManager.setText(ServerConfig.BASE_URL+"event/downloadJoinExcel?event_id="+eventId);
                    showToast("已复制到剪贴板");
                }else if (position == 1){
                    final LXDialog_Deprecated dialog = new LXDialog_Deprecated(mActivity,"请输入邮箱","");
                    // The input dialog stays open on confirm so that an invalid address can be
                    // corrected. sendInvite closes it only after a successful send.
                    dialog.setDismissOnClick(false);
                    dialog.setListener(new LXDialog_Deprecated.DialogListener() {
                        @Override
                        public void onPositive() {
                            String email = dialog.getInput();
                            if (isValidEmail(email)){
                                sendInvite(email,dialog);
                            }else {
                                showToast("请输入正确的邮箱地址");
                            }
                        }

                        @Override
                        public void onNegative() {

                        }
                    });
                    dialog.show();



                }
            }
        });

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMembers(status);
            }

            @Override
            public void onLoadMore() {
            }
        });


        showWaitingDialog();
        // Both this call and the refresh listener pass the status field, so a pull reloads the
        // same tab.
        loadMembers(status);
    }

    public boolean isValidEmail(String email) {
        boolean isValid = false;
        try {
            String expression = "^([a-z0-9A-Z]+[-|_|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {
        }
        return isValid;
    }

    protected void clearMembers() {
        members.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can fire before onActivityCreated. The viewCreated gate in loadIfReady defers
        // the load until the views are bound.
        if (getUserVisibleHint()) {
            fragmentVisible = true;
            onBecomeVisible();
        } else {
            fragmentVisible = false;
            // Hiding the tab empties the list. The next visible load clears it again and notifies
            // before fetching.
            clearMembers();
        }
    }

    private void onBecomeVisible() {
        loadIfReady();
    }

    private void loadIfReady() {
        if (fragmentVisible && viewCreated) {
            initData();
        }
    }

    private void loadMembers(int status) {

        // Clearing and notifying before the request makes the list show empty while it loads. The
        // success handler then only appends.
        members.clear();
        adapter.notifyDataSetChanged();

        // Tabs are zero-based but the server's status is one-based, so tab 0 is sent as 1 and tab
        // 2 as 3.
        GroupApi.getEventPersonList(eventId, status + 1, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseInfo) {
                showDialog();

                // The refresh header is finished on both outcomes, whether the load came from a
                // pull or from initData.
                springView.finishRefresh();
                JSONArray array = responseInfo.optJSONArray("list");
                // A missing or empty "list" needs no notify here, as the clear above was notified.
                // Because members was cleared, the no-data layout is shown.
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        EventMember member = new EventMember(array.optJSONObject(i));
                        members.add(member);
                    }

                    if (members.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (members.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Object tag, String errorInfo) {
                showDialog();

                springView.finishRefresh();

                // The list was cleared before the request, so after a failed load it is normally
                // empty and the no-data layout appears. Pulling again is the way to retry.
                if (members.size() == 0) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_email:
                actionDialog.showList();

                break;
        }
    }

    /**
     * Holds the same list object as the fragment's members field. Whatever the fragment adds,
     * removes or clears is what the adapter shows after the next notify.
     */
    public class MyAdapter extends BaseQuickAdapter {
        private List<EventMember> members;

        public MyAdapter(List<EventMember> data) {
            super(R.layout.item_event_member, data);
            this.members = data;
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, Object o) {
            bindMember(baseViewHolder, (EventMember) o);
        }


        protected void bindMember(BaseViewHolder holder, final EventMember member) {
            ImageView headIv = (ImageView) holder.getView(R.id.user_head);
            TextView userNameTv = (TextView) holder.getView(R.id.tv_username);
            ImageView sexIv = (ImageView) holder.getView(R.id.genderImg);
            TextView adminTv = (TextView) holder.getView(R.id.tv_admin);
            TextView statusTv = (TextView) holder.getView(R.id.tv_event_type);
            ImageView moreIv = (ImageView) holder.getView(R.id.iv_right);
            ImageLoader.getInstance().display(mActivity, headIv, ImageUrls.resolveUrl(member.getLogo(), ServerConfig.CURRENT_DOMAIN));
            userNameTv.setText(member.getUserName());

            // Gender 1 and 2 choose the icon, and any other value hides the image.
            if (member.getGender() == 1){
                sexIv.setImageResource(R.drawable.icon_public_gender_boy);
            }else if (member.getGender() == 2){
                sexIv.setImageResource(R.drawable.icon_public_gender_girl);
            }else {
                sexIv.setVisibility(View.GONE);
            }

            adminTv.setVisibility(View.VISIBLE);
            // The creator always gets the admin label. Otherwise a one-based title number picks a
            // label from personTitles, and only the first entry of a comma list counts. For
            // example, title "2,3" shows personTitles.get(1).
            if (member.getUserId() == creatorAid){
                adminTv.setText("管理员");
            }else if (personTitles != null && personTitles.size() > 0 && StringUtil.isNotEmpty(member.getTitle())){
                if (member.getTitle().contains(",")){
                    adminTv.setText(personTitles.get(Integer.parseInt(member.getTitle().split(",")[0]) - 1));
                }else {
                    adminTv.setText(personTitles.get(Integer.parseInt(member.getTitle()) - 1));
                }
            }else {
                adminTv.setVisibility(View.GONE);
            }

            // A signed-in member gets the red checked-in badge on every tab. Unsigned members get
            // the gray rejected badge only on tab 1.
            if (member.isSignFlag()) {
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText("已签到");
                statusTv.setTextColor(Color.parseColor("#ff0000"));
                statusTv.setBackgroundResource(R.drawable.cus_red_corners_solid_white_bg);
            }else {
                if (status == 1){
                    statusTv.setVisibility(View.VISIBLE);
                    statusTv.setBackgroundResource(R.drawable.gray_round_rect);
                    statusTv.setText("已拒绝");
                    statusTv.setTextColor(Color.parseColor("#999999"));
                }else {
                    statusTv.setVisibility(View.GONE);
                }
            }

            if (status == 1 || status == 2){
                moreIv.setVisibility(View.GONE);
            }else {
                moreIv.setVisibility(View.VISIBLE);
            }

            moreIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Signed-in members get three entries; others get four, with the reject entry
                    // second. The handler below dispatches by label text, so the index shift
                    // between the two layouts does not matter, but renaming a label would stop its
                    // action from matching.
                    final String[] actions = new String[member.isSignFlag() ? 3 :4];
                    if (member.isSignFlag()){
                          actions[0] = "手机: " + member.getMobile();
                          actions[1] = "发短信";
                          actions[2] = "打电话";
                    }else {
                          actions[0] = "手机: " + member.getMobile();
                          actions[1] = "拒绝报名";
                          actions[2] = "发短信";
                          actions[3] = "打电话";
                    }

                    ListDialog dialog = new ListDialog(mActivity,actions);
                    dialog.setOnItemClickListener(new ListDialog.ItemClickListener() {
                        @Override
                        public void onItemClick(BaseAdapter baseAdapter, int position) {
                            if (actions[position].equals("拒绝报名")){
                                rejectMember(member);
                            }else if (actions[position].equals("打电话")){
                                // ACTION_DIAL only fills in the dialer and places no call, so it
                                // needs no call permission. NEW_TASK is set on this intent only.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + member.getMobile()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }else if (actions[position].equals("发短信")){
                                Intent intent2 = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + member.getMobile()));
                                intent2.putExtra("sms_body", "");
                                startActivity(intent2);
                            }
                        }
                    });
                    dialog.showList();

                }
            });

        }
    }

    /**
     * The member is removed locally only after the server confirms the rejection. The exact object
     * is removed from the shared list, and the no-data layout shows if it was the last row.
     */
    private void rejectMember(final EventMember member){
        showWaitingDialog();
        GroupApi.rejectEvent(eventId, member.getUserId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseInfo) {
                showDialog();
                members.remove(member);
                showToast("拒绝成功");
                if (members.size() == 0){
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String errorInfo) {
                showDialog();
                showToast("拒绝失败,请重新拒绝");
            }
        });
    }

    /**
     * The input dialog is passed in so that it can be dismissed on success. On failure it stays
     * open with the typed address for another try.
     */
    private void sendInvite(String email,final LXDialog_Deprecated dialog){
        showWaitingDialog();
        GroupApi.sendExcelEmail(eventId, email, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject responseInfo) {
                showDialog();
                showToast("发送成功");
                if (dialog != null && dialog.isShowing()){
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(Object tag, String errorInfo) {
                showDialog();
                showToast("发送失败,请重新发送");
            }
        });
    }

    public static final Uri SMS_URI = Uri.parse("content://sms/");

}
