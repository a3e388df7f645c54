/*
 * Replays one hall's past messages as a read-only feed and lets the user comment on them. A
 * GroupImLoader hands out messages one at a time, and each one is appended to the shared
 * HallImStore singleton. HistoryIMAdapter shows a copy of the store's items that is refreshed only
 * when checkMuteState runs. Typed text reaches dispatchMessage and becomes a comment through
 * openGroupCard, which picks a target message and submits it through SendManager. While the list
 * gesture is active, refreshHandler advances the feed every 2000 ms. onEventMainThread keeps the
 * list, the danmu board and the comment list in step with actions broadcast elsewhere.
 */
package com.valleren.zq.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.BaseImAdapter;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.im.ImCursorListAdapter;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.GestureEnabledPullToRefreshListView;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.send.SendManager;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DensityUtil;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.TopicMessageAdapter;
import com.valleren.zq.controller.GroupImLoader;
import com.valleren.zq.model.Hall;
import com.valleren.zq.service.core.ImMessageDispatcher;
import com.valleren.zq.util.HallImStore;
import com.valleren.zq.view.CommentBlackBoard;
import com.valleren.zq.view.GroupAtPersonMessageBar;
import com.valleren.zq.view.HallCommentListView;
import com.valleren.zq.view.HallSettingMenu;
import com.valleren.zq.view.HallTopMsgBar;
import com.valleren.zq.view.PercentBarView;
import com.valleren.zq.view.TargetCommentIMView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 历史消息回话界面
 *
 */
public class HallForHistoryIMConverDetailsAct extends GroupIMConverDetailsActivity implements ImChatItemRenderer.ItemClickListener {
    /**
     * 顶部容器
     */
    protected LinearLayout topContainer;
    /**
     * 群组对象
     */
    protected Hall hall;
    /**
     * 顶部的话题消息条
     */
    protected HallTopMsgBar topMsgBar;
    /**
     * 评论目标消息
     */
    protected TargetCommentIMView targetCommentView;
    /**
     * 进度条
     */
    protected PercentBarView progressBar;
    /**
     * 评论黑板报
     */
    protected CommentBlackBoard danmuBoard;
    /**
     * 评论列表
     */
    protected HallCommentListView commentListView;
    /**
     * 群主页id
     */
    protected long homeId;

    protected HallSettingMenu commentMenu;
    protected View talkCellView2;

    /**
     * Empties the shared store and stops the repeating advance message, so the next history screen
     * starts empty and idle; finish calls this.
     */
    protected void onPreload() {
        HallImStore.getInstance().clear();
        refreshHandler.removeMessages(1);
    }

    /**
     * The cursor is not read; rows come from HallImStore through reloadData, and avatars are
     * turned off on the renderer's data source.
     */
    protected HistoryIMAdapter createHistoryAdapter(Cursor c) {
        HistoryIMAdapter adpter = new HistoryIMAdapter(
                activity);
        adpter.getDataSource().setShowAvatar(false);
        return adpter;
    }

    /**
     * loadHighlightFlags starts the message loader as the last step of view setup.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // Disables voice, media and extra keys, so only typed text is sent from this bar.
        bottomBar.disableVoiceToggle();
        bottomBar.hideMediaBar();
        bottomBar.hideExtraKeys();
        bottomBar.setButtonVisibility(false, false);

        updateTitle();

        loadHighlightFlags();
    }

    @Override
    protected void initChatTarget() {
        // Gives the base class an empty ChatGroup; the group id here comes from the hall in
        // readIntentExtras.
        chatGroup = new ChatGroup();
    }

    /**
     * Adds no extra entries to the message context menu.
     */
    @Override
    protected void addExtraMenuItems(ContextMenu menu, IM im) {
    }

    /**
     * savedInstanceState must be non-null and must carry KEY_HALL, because hall.getId() is called
     * right away.
     */
    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        hall = (Hall) savedInstanceState.getSerializable("KEY_HALL");
        long topicId = savedInstanceState.getLong("KEY_TOPIC_ID");
        int currentReadResId = savedInstanceState.getInt("KEY_IM_TOTAL_COUNT");
        // Points the shared store at this topic and hall; loadHighlightFlags later reads
        // getGroupId from the store.
        HallImStore.getInstance().reset(topicId, hall.getId(), currentReadResId);
    }

    /**
     * Reads hall, so it depends on initParams having already set it.
     */
    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        // imGroupId is the hall id; it is passed to the store when items are added and it filters
        // room broadcasts in onEventMainThread.
        imGroupId = hall.getId();
        homeId = hall.getHomeId();
        commentMenu = new HallSettingMenu(activity, hall);
    }

    @Override
    protected void initGroupViews(Bundle savedInstanceState) {
        // Only the @ message bar is looked up; the base class's other group views are not set up.
        atPersonMessageBar = (GroupAtPersonMessageBar) findViewById(R.id.at_person_message_bar);
    }

    /**
     * Left empty because the loader started in initViews supplies the data.
     */
    @Override
    protected void initData() {

    }

    /**
     * Builds the overlays around the message list: the top topic bar, the progress and target
     * headers on the input bar, the danmu board, the add button and the full-size comment list.
     */
    @Override
    protected void setupSession() {
        super.setupSession();

        talkCellView2 = findView(R.id.im_cell_talk);
        // Places the message list below topView and allows only manual refresh.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, R.id.topView);
        listView.setLayoutParams(layoutParams);
        listView.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);

        topContainer = (LinearLayout) findView(R.id.topView);
        topMsgBar = new HallTopMsgBar(activity);
        topMsgBar.setHallInfo(hall);
        topMsgBar.setShowEndTopic(false);
        topContainer.setVisibility(View.VISIBLE);
        topContainer.addView(topMsgBar);

        targetCommentView = new TargetCommentIMView(activity);
        // Closing the target view clears the quoted message id.
        targetCommentView.setListener(new TargetCommentIMView.CloseListener() {

            @Override
            public void onClose() {
                checkBanTimer();
            }
        });
        progressBar = new PercentBarView(activity);
        // Progress bar and target message view are stacked as headers above the input field.
        bottomBar.addHeaderView(progressBar);
        bottomBar.addHeaderView(targetCommentView);
        bottomBar.setHintText("在评论区留言...");

        // The danmu board is pinned to the bottom-right corner of the message list, 8 dp in from
        // each edge (converted to pixels by dip2px).
        danmuBoard = new CommentBlackBoard(activity);
        RelativeLayout parent = (RelativeLayout) listView.getParent();
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.IMList);
        layoutParam.addRule(RelativeLayout.ALIGN_RIGHT, R.id.IMList);
        layoutParam.rightMargin = DensityUtil.dip2px(activity, 8.0F);
        layoutParam.bottomMargin = DensityUtil.dip2px(activity, 8.0F);
        danmuBoard.setLayoutParams(layoutParam);
        parent.addView(danmuBoard);

        // The add button sits at the right, vertically centred, and stays GONE until
        // refreshAtMessageBar shows it.
        addButton = new ImageView(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addButton.setLayoutParams(lp);
        addButton.setImageResource(R.drawable.icon_add_blue);
        addButton.setVisibility(View.GONE);
        parent.addView(addButton);

        // The comment list fills the same parent and is added last, so it draws above the message
        // list and the board.
        commentListView = new HallCommentListView(activity);
        commentListView.setType(1);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        commentListView.setLayoutParams(layoutParams2);
        parent.addView(commentListView);
        // The third id is 0, so the list starts without a target message. onMessageChildClick sets the
        // target later.
        commentListView.setIds(homeId, imGroupId, 0L);
        commentListView.setOnCommentListener(new HallCommentListView.CommentListener() {

            // Dismissing the list drops the target message and clears the quote, so later text has
            // no target.
            @Override
            public void onDismiss() {
                targetCommentView.hide();
                checkBanTimer();
            }

            // Reply requests are ignored here.
            @Override
            public void onReply(IM im) {

            }

            // Text typed inside the comment list goes through the same input path as the bottom
            // bar.
            @Override
            public void onSend(String text) {
                sendInputText(text);
            }

            // The comment is removed locally only after getAnonymousId succeeds: first from the
            // store, then from the visible list, then the board is reloaded from the store.
            @Override
            public void onDelete(final IM im) {
                long id = im.getImId();
                RoomApi.getAnonymousId(id, new RoomApi.ErrorToastCallback() {

                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        HallImStore.getInstance().removeDanmu(im);
                        commentListView.removeComment(im);
                        if (danmuBoard != null) {
                            danmuBoard.setData(HallImStore.getInstance().getDanmuItems());
                        }
                    }
                });
            }
        });
    }

    /**
     * No extra work once the chat is ready.
     */
    @Override
    protected void onChatReady() {
    }

    /**
     * Everything is cleared after super.finish(), so no later code on this path reads the old
     * store.
     */
    @Override
    public void finish() {
        // The store is cleared after super.finish(), on every finish path: the topbar back arrow
        // and the finish-all broadcast.
        super.finish();
        onPreload();
    }

    @Override
    protected void onBeforeOpen(IM im) {

    }

    /**
     * Returns 0 without storing anything; messages on this screen live in HallImStore, not the
     * database.
     */
    @Override
    protected long insertMessage(IM im) {
        return 0L;
    }

    /**
     * Every outgoing message is sent as a comment, then the target view is hidden and the quote is
     * cleared so the next message starts without a target.
     */
    @Override
    protected void dispatchMessage(IM im) {
        openGroupCard(im);
        targetCommentView.hide();
        checkBanTimer();
    }

    /**
     * Resets the quoted message id to 0, meaning nothing is quoted.
     */
    private void checkBanTimer() {
        quote.quotedImId = 0L;
    }

    /**
     * 发送评论消息
     *
     * @param im
     */
    private void openGroupCard(IM im) {
        // Marks the comment as local-only: it is not written to the database, is stamped with the
        // current time and carries the signed-in account name.
        im.setInsertToDb(false);
        im.setDate(System.currentTimeMillis());
        im.setLocalSend(true);
        im.setFromAccountName(BaseApplication.getInstance().getAccountName());
        // Picks the comment target in this order: the message in the target view, then (when @ ids
        // are present) the last visible row, then the comment list's target or else the last
        // visible row. Every branch uses comment type 1 and submit channel 8.
        IM targetIm = targetCommentView.getIm();
        if (targetIm != null) {
            im.setCommentId(targetIm.getImId());
            im.setCommentType(1);
            SendManager.getInstance().submit(activity, 8, im);
        } else if (!TextUtils.isEmpty(im.getNotifyAtIds())) {
            //如果@人，评论到最后一条可见消息
            int visibleItemPos = ((ListView) listView.getRefreshableView()).getLastVisiblePosition() - ((ListView) listView.getRefreshableView()).getHeaderViewsCount() - ((ListView) listView.getRefreshableView()).getFooterViewsCount();
            im.setCommentId(HallImStore.getInstance().getItemAt(visibleItemPos).getImId());
            im.setCommentType(1);
            SendManager.getInstance().submit(activity, 8, im);
        } else {
            int visibleItemPos = ((ListView) listView.getRefreshableView()).getLastVisiblePosition() - ((ListView) listView.getRefreshableView()).getHeaderViewsCount() - ((ListView) listView.getRefreshableView()).getFooterViewsCount();
            // The comment list's target is used when the list holds one; otherwise the same
            // last-visible index applies.
            im.setCommentId(commentListView != null && commentListView.getTargetIm() != null ? commentListView.getTargetIm().getImId() : HallImStore.getInstance().getItemAt(visibleItemPos).getImId());
            im.setCommentType(1);
            SendManager.getInstance().submit(activity, 8, im);
        }
        // Every branch also appends the comment to the store's history for this group.
        HallImStore.getInstance().addHistoryItems(imGroupId, im);

    }


    /**
     * No live session, draft or paging here; the loader drives all loading.
     */
    @Override
    protected void registerSession() {

    }

    @Override
    protected void restoreDraft() {

    }

    @Override
    protected void loadMore() {

    }

    /**
     * 在后台线程解析历史消息，然后定位到加载前的第一条
     */
    @Override
    protected RoomApi.ResponseCallback createLoadCallback(final int defCount, int requestCount) {
        return new RoomApi.ResponseCallback() {

            @Override
            public void onSuccess(Object tag, final JSONObject data) {
                // Parsing runs on a worker thread; every UI step is posted back to the list view.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            ArrayList<IM> list = new ArrayList<IM>();
                            JSONArray array = JsonUtils.getTypedJsonValue(data, "list", JSONArray.class);
                            // An empty or missing "list" array waits 500 ms, then ends the refresh
                            // on the UI thread.
                            if (array != null && array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    list.add(new IM(jsonObject, true));
                                }
                                int offset;
                                // The offset covers a time header. If the first shown message
                                // minus the first loaded one is under 300000 ms, the offset is the
                                // time-frame height. For example, dates 1000000 and 800000 differ
                                // by 200000, so the offset is applied. With an empty adapter it is
                                // 0.
                                if (adapter.getCount() > 0) {
                                    IM first = (IM) adapter.getItem(0);
                                    IM im = list.get(0);
                                    offset = first.getDate() - im.getDate() < 300000L ? ImChatItemRenderer.getTimeFrameHeight() : 0;
                                } else {
                                    offset = 0;
                                }
                                // Saves the parsed batch through ImMessageDispatcher; the adapter
                                // is refilled from the store after the delay.
                                onMessagesLoaded(list);
                                // Index of the first message from before the load. For example, 50
                                // store items and defCount 20 give 30, and the list selects row 31
                                // below the loading header plus the offset.
                                final int position = HallImStore.getInstance().getItems().size() - defCount;
                                final int topOffset = offset;
                                // After 500 ms on the UI thread, reloads the adapter, scrolls to
                                // the old first message, then completes the refresh in that order.
                                listView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkMuteState();
                                        listView.setPositionToScroll(position);
                                        ((ListView) listView.getRefreshableView()).setSelectionFromTop(position + 1,
                                                listView.getHeaderLoadingLayoutHeight() + topOffset);
                                        listView.onRefreshComplete();
                                        finishRefresh();
                                    }
                                }, 500L);
                            } else {
                                Thread.sleep(500L);
                                listView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishRefresh();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    finishRefresh();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
            }

            // A failed request ends the refresh directly.
            @Override
            public void onFailure(Object tag, String msg) {
                finishRefresh();
            }
        };
    }

    @Override
    protected ImCursorListAdapter createAdapter(Cursor c) {
        return createHistoryAdapter(c);
    }

    /**
     * Loaded batches are saved through the dispatcher instead of being inserted one by one.
     */
    @Override
    protected void onMessagesLoaded(List<IM> list) {
        new ImMessageDispatcher().saveMessageBatch(list);
    }

    /**
     * Plugin messages, including resends from onEventMainThread, are never written to the
     * database.
     */
    @Override
    protected void sendPluginMessage(IM im) {
        im.setInsertToDb(false);
        super.sendPluginMessage(im);
    }

    /**
     * No unread-cursor handling for history.
     */
    @Override
    protected void onHistoryLoaded(int count, long unreadCursor) {

    }

    /**
     * Holds its own copy of the store's items; getCount, getItem and getView read only that copy,
     * so store changes appear only after reloadData.
     */
    private class HistoryIMAdapter extends BaseImAdapter {
        // 用于本地化一下history取出的基础数据
        ArrayList<IM> imList = new ArrayList<IM>();

        public HistoryIMAdapter(Activity ctx) {
            super(ctx);
        }

        @Override
        public ImChatItemRenderer createHelper(Activity context) {
            // Rows are drawn by TopicMessageAdapter.
            return new TopicMessageAdapter(context);
        }

        /**
         * Synchronized so a copy is not taken while another reload on this adapter is running;
         * notifyDataSetChanged follows the copy.
         */
        public synchronized void reloadData() {
            imList.clear();
            imList.addAll(HallImStore.getInstance().getItems());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return imList.size();
        }

        @Override
        public Object getItem(int position) {
            return imList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            IM im = imList.get(position);
            return helper.getViewType(im);
        }

        /**
         * Passes the previous message as the feed argument, and null for the first row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IM im = imList.get(position);
            IM feed = null;
            if (position == 0)
                feed = null;
            else
                feed = (IM) getItem(position - 1);

            return helper.getView(position, convertView, parent, im, feed);
        }

    }

    /**
     * Reloads the adapter's copy from the store; every refresh of the visible list goes through
     * here.
     */
    private void checkMuteState() {
        ((HistoryIMAdapter) adapter).reloadData();
    }

    /**
     * Replaces the base adapter with the history adapter and registers this activity as its action
     * and click listener. The ItemActionListener cast is checked at run time.
     */
    @Override
    public void setupAdapter() {
        adapter = createHistoryAdapter(null);
        adapter.getDataSource().setActionListener((ImChatItemRenderer.ItemActionListener) this);
        adapter.getDataSource().setItemClickListener((ImChatItemRenderer.ItemClickListener) this);
        listView.setAdapter(adapter);
        ((ListView) listView.getRefreshableView()).setSelection(adapter.getCount());
        checkMuteState();
    }

    /**
     * Back closes one layer at a time: first whatever the base class handles, then the comment
     * list, then the settings menu. Only when none applies is false returned.
     */
    @Override
    protected boolean consumeBack() {
        boolean handled = true;
        if (!super.consumeBack()) {
            if (commentListView != null && commentListView.isShown()) {
                commentListView.hide();
            } else if (commentMenu != null && commentMenu.isShowing()) {
                commentMenu.dismiss();
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Stops auto-advance before showing the menu anchored on the talk cell; refreshAtMessageBar
     * then shows the add button unless all messages are loaded.
     */
    @Override
    public void onTopbarSettingsClick() {
        refreshing = false;
        refreshHandler.removeMessages(1);
        refreshAtMessageBar();
        commentMenu.show(talkCellView2);
    }

    /**
     * An empty hall name falls back to "圈董". The left section holds the menu icon, and the right
     * click closes the screen.
     */
    @Override
    public void updateTitle() {
        String name = hall.getName();
        if (StringUtil.isEmpty(name)) {
            name = "圈董";
        }
        topbar.setTitle(name);
        topbar.setSectionsVisible(true, false, true);
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                // 退出历史消息窗口
                finish();
            }

            @Override
            public void onRight2Click(View v) {
            }

            // The menu icon opens settings, leaving edit mode first if everything is selected.
            @Override
            public void onLeftClick(View v) {
                if (adapter.isSelectAll()) {
                    exitEditMode(true);
                }
                onTopbarSettingsClick();
            }
        });
    }

    @Override
    protected void showKickedDialog() {

    }

    /**
     * Releases the settings menu after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentMenu != null) {
            commentMenu.release();
        }
    }

    @Override
    protected void stopRoomSync() {

    }

    @Override
    protected void onLocalFileSaved(IM im, String localPath) {
        // 保存本地话题消息
        im.setTempFilePath(localPath);
        // Replacing the item in the store makes the next reload show the saved local path.
        HallImStore.getInstance().replaceItem(im);
    }

    /**
     * Each action is checked on its own, not with else-if. Only the room-mismatch case returns
     * early.
     */
    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.valleren.action.send.im.data.set.change.summon_room"
                    .equals(action)) {
                // Re-sorts the whole store before the adapter copies it.
                HallImStore.getInstance().sortAll();
                checkMuteState();
            }
            if ("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DATASET_CHANGE"
                    .equals(action)) {
                // A missing room extra reads as 0 and is treated like another room's update.
                long room_id = intent.getLongExtra("HistoryHallIMListController_KEY_ROOM_ID", 0L);
                if (room_id != imGroupId)//若不是本群话题的不需要刷新
                {
                    return;
                }
                checkMuteState();
                if (intent.getBooleanExtra(
                        "HistoryHallIMListController_KEY_GO_TO_BOTTOM", false)) {
                    forceScrollToBottom();
                }

            }
            if ("com.valleren.lx.help.group.ACTION_REQUEST_RESENDING_IM"
                    .equals(action)) {
                // The resent message goes through sendPluginMessage, so it is kept out of the
                // database.
                sendPluginMessage((IM) intent.getSerializableExtra("im"));
            }
            if ("HistoryHallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE"
                    .equals(action)) {
                if (danmuBoard != null) {
                    danmuBoard.setData(HallImStore.getInstance().getDanmuItems());
                }
            }
            // Opening the comment list pauses auto-advance and updates the add button.
            if ("INTENT_SHOW_COMMENT_LIST".equals(action)) {
                commentListView.show();
                refreshing = false;
                refreshHandler.removeMessages(1);
                refreshAtMessageBar();
            }
            if ("com.valleren.lx.help.group.ACTION_RECEIVE_AT_PERSON_WITH_CONTACT_INFO".equals(action)) {
                String names = intent.getStringExtra("name");
                // An account id of 0 means the extra is missing, so no mention is inserted.
                long accountId = intent.getLongExtra("accountId", 0L);
                if (accountId != 0L) {
                    insertAtMention(names, accountId, false);
                }

            }
            if ("HallIMListController_INTENT_ACTION_NOTIFY_DANMU_DATASET_CHANGE_ONE_BY_ONE"
                    .equals(action)) {
                // Single new comments are added only while the comment list is on screen;
                // otherwise they are dropped here.
                IM im = (IM) intent.getSerializableExtra("im");
                if (commentListView != null && commentListView.isShown()) {
                    commentListView.addComment(im);
                }
            }
            // Finishing clears the store through onPreload.
            if ("HallIMListController_INTENT_FINISH_ALL_PAGE".equals(action)) {
                finish();
            }
        }
    }

    @Override
    protected int getRoomType() {
        return 0;
    }

    /**
     * 刷新显示状态的handler
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            refreshHideNameIcon();
            refreshHandler.sendEmptyMessageDelayed(1, 2000L);
        }
    };
    private ImageView addButton;
    private GroupImLoader historyController;
    /**
     * True while the list gesture is active; while it is set, onReady leaves advancing to
     * refreshHandler.
     */
    private boolean refreshing;
    /**
     * Set once the store reports full progress; it keeps the add button hidden from then on.
     */
    private boolean loadedAll;

    /**
     * Builds the loader from the hall id and the store's group id. Its callbacks toggle the
     * loading dialog and drive the feed: the first onReady sets the list state, and later ones
     * advance one step while the gesture is idle.
     */
    private void loadHighlightFlags() {
        historyController = new GroupImLoader(activity, hall.getId(), HallImStore.getInstance().getGroupId(), new GroupImLoader.Listener() {
            @Override
            public void onLoading() {
                showWaiting();
            }

            @Override
            public void onReady() {
                dismissLoadingDialog();
                if (firstReady) {
                    firstReady = false;
                    listView.setState(1);
                    refreshAtMessageBar();
                } else {
                    if (!refreshing) {
                        refreshHideNameIcon();
                    }
                }
            }

            @Override
            public void onDone() {
                dismissLoadingDialog();
            }

            @Override
            public void onEmpty() {
                dismissLoadingDialog();
            }

            @Override
            public void onError() {
                dismissLoadingDialog();
                showToast("网络异常，请检查后重试");
            }
        });
        // Prefetches if the loader needs it, then asks for the first message.
        historyController.prefetchIfNeeded();
        historyController.next();
        listView.setGestureEnable(true);
        // Starting the gesture sets refreshing and fires the handler at once; going idle clears it
        // and removes the pending message.
        listView.setStateChangeListener(new GestureEnabledPullToRefreshListView.OnStateChangeListener() {

            @Override
            public void onIdle() {
                refreshing = false;
                refreshHandler.removeMessages(1);
                refreshAtMessageBar();
            }

            @Override
            public void onActive() {
                refreshing = true;
                refreshHandler.sendEmptyMessage(1);
                refreshAtMessageBar();
            }
        });
    }

    /**
     * The button is shown only when the gesture is idle and not everything is loaded.
     */
    private void refreshAtMessageBar() {
        // The loader can report ready from initViews, before setupSession creates the button.
        if (addButton == null) {
            return;
        }
        if (refreshing) {
            addButton.setVisibility(View.GONE);
        } else {
            if (loadedAll) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only the first onReady sets the list state. advancing blocks a nested call into
     * refreshHideNameIcon.
     */
    private boolean firstReady = true;
    private boolean advancing;

    /**
     * 加载下一条历史消息并更新进度
     */
    private void refreshHideNameIcon() {
        // Appends one loaded message and updates the progress bar. loadedAll is set only when
        // progress equals exactly 1.0f.
        // next() reports ready again when its queue is empty, and onReady calls back here.
        if (advancing) {
            return;
        }
        // A nested onReady raised inside next() finds the flag set and returns at once, so each
        // call appends at most one message.
        advancing = true;
        IM im = historyController.next();
        advancing = false;
        // A null result appends nothing and leaves the progress unchanged.
        if (im != null) {
            HallImStore.getInstance().addItems(true, imGroupId, im);
            // The bar shows the store's progress after each appended message.
            progressBar.setCurPercent(HallImStore.getInstance().getLoadProgress());
            if (HallImStore.getInstance().getLoadProgress() == 1.0f) {
                loadedAll = true;
                refreshAtMessageBar();
            }
        }
    }

    /**
     * The two ifs are independent. A beside-line click also shows the message in the target view
     * and uses data type 1; an under-line click uses data type 2 without the target view.
     */
    @Override
    public void onMessageChildClick(View v, int type, IM im) {
        if (type == R.id.comment_beside_line) {
            targetCommentView.showMessage(im, 0, false);
            commentListView.setDataType(1);
            commentListView.setTargetIm(im);
            commentListView.show();
        }
        if (type == R.id.comment_under_line) {
            commentListView.setDataType(2);
            commentListView.setTargetIm(im);
            commentListView.show();
        }
    }

    @Override
    public boolean handleAvatarClick(IM im) {
        // A sender account of 0 falls back to the signed-in account id. Returning true marks the
        // click as handled.
        long accountId = (im.getFromAccount() == 0L ? BaseApplication.getInstance().getAccountId() : im.getFromAccount());
        BitmapUtils.openUserProfile(activity, accountId, 0);
        return true;
    }

    /**
     * Long clicks are consumed, so no context menu opens.
     */
    @Override
    public boolean onMessageLongClick(View v, int position) {
        return true;
    }

    @Override
    protected void showGallery(IM im, View targetView) {
        String file = im.getFilePath();
        String image = im.getFileImagePath();
        String temp = im.getTempFilePath();
        // Prefers the stored image path and falls back to the temporary local path when it is
        // empty.
        String imagePath = TextUtils.isEmpty(image) ? temp : image;
        List<String> widthHeightList = new ArrayList<String>();

        int location = 0;
        if (targetView != null) {
            int[] xy = new int[2];
            int[] xy1 = new int[2];
            listView.getLocationOnScreen(xy1);
            targetView.getLocationOnScreen(xy);
            // location is how far the tapped view sticks out. For example, list top 200 and view
            // top 150 give +50. With screen 1920, bar 120, view top 1700 and height 300, the
            // bottom 2000 exceeds 1800, so bottomDiff is 100 and location is -200.
            if (xy[1] < xy1[1]) {
                location = xy1[1] - xy[1];
            } else if (xy[1] + targetView.getHeight() > AndroidSysUtil.getScreenHeight(activity) - bottomBar.getHeight()) {
                int bottomDiff = AndroidSysUtil.getScreenHeight(activity) - bottomBar.getHeight() - xy[1];
                location = -(targetView.getHeight() - bottomDiff);
            }
        }

        // Both paths are comma-separated lists that are split into one entry per file.
        List<String> chooseFilesList = new ArrayList<String>(
                Arrays.asList(file.split(",")));
        List<String> chooseFilesImageList = new ArrayList<String>(
                Arrays.asList(imagePath.split(",")));
        String extJson = im.getExtJson();
        // Only one size entry is added. A missing or unreadable imageSize, width or height falls
        // back to "0,0".
        try {
            JSONObject imageSize = JsonUtils.getJsonValueFromString(extJson, "imageSize", JSONObject.class);
            int imageWidth = JsonUtils.getTypedJsonValue(imageSize, "width", Integer.class);
            int imageHeight = JsonUtils.getTypedJsonValue(imageSize, "height", Integer.class);
            widthHeightList.add(imageWidth + "," + imageHeight);
        } catch (Exception e) {
            widthHeightList.add("0" + "," + "0");
        }
        // With a target view the gallery gets the sizes and offset for its opening position;
        // without one it opens the files at index 0.
        if (targetView != null) {
            BitmapUtils.showImageGallery(activity, chooseFilesList, chooseFilesImageList, widthHeightList, 0, targetView, location);
        } else {
            BitmapUtils.showImageGallery(activity, chooseFilesList, 0);
        }
    }

}
