/*
 * Shows one group vote, lets the current user cast a ballot while it is open, and lets its creator
 * delete or share it. initParams reads roomId and votedId and starts loadVote. The network
 * callbacks never touch views; they post codes to messageHandler, which was created on the
 * activity's thread and does the view work there. On code 200 the parsed Vote is stored,
 * applyVoteData chooses between voting mode and result mode, and bindVoteDetail fills the header,
 * the voter list and the top bar menu. A successful ballot reloads the detail, a successful delete
 * closes the screen, and both post an update-list intent on eventBus.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.share.ShareMenuDialog;
import com.valleren.plugin.widget.view.FloatingToast;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VotedPersonAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.Vote;
import com.valleren.zq.model.VotedPerson;
import com.valleren.zq.view.MultiChooseView;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupVoteDetailAct extends AbsBaseFragmentActivity {

    private static final String TAG = GroupVoteDetailAct.class.getSimpleName();

    private Topbar topbar;
    private View headerView;
    private View headerContent;
    private ImageView icon;
    private TextView titleText;
    private TextView contentText;
    private TextView processText;

    private TextView voteContentText;
    private TextView voteNumText;
    private TextView voteTypeText;
    private TextView endTimeText;
    private MultiChooseView voteView;
    private ScrollView scrollContainer;
    private NoScrollListView votedListView;
    private TextView voteButton;

    private long roomId;
    private long votedId;
    private Vote vote;
    private ListDialog actionSheet;
    private ShareMenuDialog shareHelper;

    /**
     * The what codes: 200 carries a parsed Vote, 202 means the ballot was accepted and 204 the
     * delete. Codes 201, 203 and 205 are load, ballot and delete failures, and all three show the
     * same network-error toast.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200:
                    showLoadingView();
                    vote = (Vote) msg.obj;
                    applyVoteData();
                    break;
                case 202:
                    dismissLoadingDialog();
                    // Reloads so the screen switches to result mode, since the user's id now
                    // appears in the voter list.
                    loadVote();
                    LogToast.showToast2(context, "投票成功");
                    eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_VOE_LIST"));
                    break;
                case 201:
                case 203:
                case 205:
                    dismissLoadingDialog();
                    showLoadingView();
                    LogToast.showToast2(context, "网络异常");
                    break;
                // Unlike the other cases, this one does not dismiss the loading dialog before
                // closing the screen.
                case 204:
                    LogToast.showToast2(context, "删除成功");
                    eventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_VOE_LIST"));
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);

        // Both default to 0 when missing. votedId is the only key sent to the load, ballot and
        // delete requests; roomId is used for the member lookup and for sharing.
        roomId = getIntent().getLongExtra("roomId", 0);
        votedId = getIntent().getLongExtra("votedId", 0);

        hideLoadingView();
        loadVote();
    }

    @Override
    protected void initViews(View rootView) {
        topbar = (Topbar) rootView.findViewById(R.id.topbar);
        topbar.setText("投票详情");

        headerView = rootView.findViewById(R.id.view_header);
        // The creator row (icon, title, date, state) sits in a nested header layout, while the
        // vote fields are looked up directly on headerView.
        headerContent = headerView.findViewById(R.id.header);
        View lineView = headerContent.findViewById(R.id.tv_line);
        lineView.setVisibility(View.GONE);

        icon = (ImageView) headerContent.findViewById(R.id.icon);
        titleText = (TextView) headerContent.findViewById(R.id.title);
        contentText = (TextView) headerContent.findViewById(R.id.content);
        contentText.setVisibility(View.VISIBLE);
        processText = (TextView) headerContent.findViewById(R.id.tv_process);
        processText.setVisibility(View.VISIBLE);

        voteContentText = (TextView) headerView.findViewById(R.id.tv_content);
        voteNumText = (TextView) headerView.findViewById(R.id.tv_vote_num);
        voteTypeText = (TextView) headerView.findViewById(R.id.tv_vote_type);
        endTimeText = (TextView) headerView.findViewById(R.id.tv_vote_end_time);
        voteView = (MultiChooseView) headerView.findViewById(R.id.vote_view);

        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);
        votedListView = (NoScrollListView) rootView.findViewById(R.id.listview_voted);

        voteButton = (TextView) rootView.findViewById(R.id.btn_vote);
        voteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitVote();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_vote_detail;
    }

    /**
     * The vote counts as ongoing while its end time is still ahead of the device clock, and as
     * voted when any voter id equals the current account id. Example: end time 10 s ahead and the
     * user not in the list gives a visible button and option type 2; after voting, or once the end
     * passes, the button hides and results show as type 3.
     */
    private void applyVoteData() {
        Vote.VoteDetail detail = vote.getVoteDetail();
        long time = System.currentTimeMillis();
        long endTime = detail.getEndTime();
        boolean isOngoing = endTime - time > 0;
        boolean isVoted = false;
        if (vote.getPersonList() != null && vote.getPersonList().size() > 0) {
            for (int j = 0; j < vote.getPersonList().size(); j++) {
                if (((VotedPerson) vote.getPersonList().get(j)).getVotorId() == BaseApplication.getInstance().getAccountId()) {
                    isVoted = true;
                }
            }
        }

        // Options can only be picked while the vote runs and the user has not voted yet
        if (isOngoing && !isVoted) {
            voteButton.setVisibility(View.VISIBLE);
            voteView.setVoteData(vote.getVoteDetail());
            voteView.setType(2);
        } else {
            voteButton.setVisibility(View.GONE);
            voteView.setVotedData(vote.getResult());
            voteView.setType(3);
        }

        bindVoteDetail(isOngoing, detail);
    }

    private void bindVoteDetail(boolean isOngoing, Vote.VoteDetail detail) {
        // A new adapter is built on every bind, so each reload replaces the whole voter list.
        VotedPersonAdapter adapter = new VotedPersonAdapter(context);
        adapter.setItems(vote.getPersonList());
        votedListView.setAdapter(adapter);

        // Posted through the handler with a 100 ms delay, so the scroll reset runs after this
        // round of view updates rather than before the new content is laid out.
        messageHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollContainer.scrollTo(0, 0);
            }
        }, 100);

        voteNumText.setText("共" + vote.getAllCount() + "票");

        voteContentText.setText(detail.getTitle());

        // A maximum of 1 shows the single-choice label; any other value shows it as the choice
        // limit, e.g. 3 puts 3 into the "at most" text.
        if (detail.getMaxChoose() == 1) {
            voteTypeText.setText("单选");
        } else {
            voteTypeText.setText("最多选" + detail.getMaxChoose() + "项");
        }

        // The header's content line shows the start date; the end date goes in its own field.
        contentText.setText(DateUtil.formatDate(detail.getStartTime()));
        endTimeText.setText(DateUtil.formatDate(detail.getEndTime()));

        if (isOngoing) {
            processText.setText("进行中");
            processText.setBackgroundResource(R.drawable.vote_state_ing);
        } else {
            processText.setText("已结束");
            processText.setBackgroundResource(R.drawable.vote_state_ed);
        }
        // The creator's avatar and name come from the local member cache for roomId. If the member
        // is not found, only a toast is shown and the header keeps whatever it showed before.
        GroupMember gm = ChatGroupManager.getInstance().findMember(roomId, detail.getCreatorId());
        if (gm != null) {
            ImageLoader.getInstance().display(context, icon, gm.getLogo());
            titleText.setText(gm.getName());
        } else {
            LogToast.showToast2(context, "获取群成员信息失败");
        }

        // Only the menu button is shown. The menu depends on whether the current account created
        // the vote: the creator gets delete and share, everyone else only share.
        topbar.setSectionsVisible(true, false, false);
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        if (detail.getCreatorId() == BaseApplication.getInstance().getAccountId()) {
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
                    // Built on the first tap and reused afterwards; items come from the
                    // vote_detail array, where position 0 deletes and position 1 shares.
                    if (actionSheet == null) {
                        actionSheet = new ListDialog(GroupVoteDetailAct.this.context, GroupVoteDetailAct.this.context.getResources().getStringArray(R.array.vote_detail));
                        actionSheet.setItemClickListener(new ListDialog.ItemClickListener() {

                            @Override
                            public void onItemClick(BaseAdapter adapter, int position) {

                                switch (position) {
                                    case 0:
                                        deleteVote();
                                        break;
                                    case 1:
                                        share();
                                        break;
                                }
                            }
                        });
                    }
                    actionSheet.show();
                }
            });
        } else {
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
                    if (actionSheet == null) {
                        // Non-creators get a one-item sheet whose only entry shares.
                        actionSheet = new ListDialog(context, new String[]{"分享"});
                        actionSheet.setItemClickListener(new ListDialog.ItemClickListener() {

                            @Override
                            public void onItemClick(BaseAdapter adapter, int position) {

                                switch (position) {
                                    case 0:
                                        share();
                                        break;
                                }
                            }
                        });
                    }
                    actionSheet.show();
                }
            });
        }
    }

    /**
     * Parses the body itself. Only code 200 with a "data" object holding "vote" hands a Vote to
     * the handler as code 200; any other code, a JSON error or a transport failure posts 201.
     */
    private void loadVote() {
        GroupApi.getVoteDetail(votedId, new HttpCallback() {

            @Override
            public void onSuccess(Object tag, String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.optInt("code") == 200) {
                        JSONObject dataO = obj.optJSONObject("data");
                        Vote vote = new Vote(dataO.optJSONObject("vote"));
                        if (vote != null) {
                            Message msg = messageHandler.obtainMessage();
                            msg.obj = vote;
                            msg.what = 200;
                            messageHandler.sendMessage(msg);
                        }
                    } else {
                        messageHandler.sendEmptyMessage(201);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(201);
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                e.printStackTrace();
                messageHandler.sendEmptyMessage(201);
            }
        });
    }

    private void submitVote() {
        // An empty result gets a "cannot be empty" toast. A result containing "多选" is shown as a
        // 1500 ms floating toast and not sent; anything else is submitted as the chosen option.
        String option = voteView.getVoted();
        if (StringUtil.isNotEmpty(option)) {
            if (option.contains("多选")) {
                FloatingToast.makeText(context, option, 1500).show();
            } else {
                GroupApi.pickVote(votedId, option, new HttpCallback() {

                    @Override
                    public void onSuccess(Object tag, String content) {
                        // Logs the raw response; only code 200 counts as success (202), and
                        // everything else, including bad JSON or a failed request, posts 203.
                        LogToast.logError(TAG, "res = " + content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            if (obj.optInt("code") == 200) {
                                messageHandler.sendEmptyMessage(202);
                            } else {
                                messageHandler.sendEmptyMessage(203);
                            }
                        } catch (JSONException e) {
                            messageHandler.sendEmptyMessage(203);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Object tag, HTTPException e) {
                        messageHandler.sendEmptyMessage(203);
                    }
                });
            }
        } else {
            LogToast.showToast2(context, "选项不能为空");
        }
    }

    private void deleteVote() {

        // Reachable only from the creator's action sheet. Code 200 posts 204, which closes the
        // screen; any other code, bad JSON or a failed request posts 205.
        GroupApi.deleteVote(votedId, new HttpCallback() {

            @Override
            public void onSuccess(Object tag, String content) {
                LogToast.logError(TAG, "res = " + content);
                try {
                    JSONObject obj = new JSONObject(content);
                    if (obj.optInt("code") == 200) {
                        messageHandler.sendEmptyMessage(204);
                    } else {
                        messageHandler.sendEmptyMessage(205);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(205);
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                messageHandler.sendEmptyMessage(205);
            }
        });
    }

    /**
     * The share dialog is bound to roomId, created on first use and reused on later shares.
     */
    public void share() {
        if (shareHelper == null) {
            shareHelper = new ShareMenuDialog(context, roomId);
        }
        shareHelper.showAtBottom();
    }
}
