/*
 * Lists the discussions of one chat group, taken from the ChatGroup held by ChatGroupManager and
 * refreshed with RoomApi.getDiscussList on lazy load, on pull-down and on one event bus action.
 * refreshDiscussList writes the returned array into chatGroup, saves the group and then notifies
 * the adapter, which draws discussList, the list initData takes from chatGroup.getDiscussArray.
 * Each row shows the discussion's logo, name and online count, its latest message from the IM
 * content provider and an unread count from RecommendCache. A question returned through
 * onActivityResult becomes a new discussion through processDiscussResult. A row click posts the
 * discussion id on the event bus, and a second action redraws rows or defers that redraw.
 */
package com.valleren.zq.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.CusRedPointView;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatDiscuss;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.JsonUtils;
import com.valleren.zq.R;
import com.valleren.zq.api.RecommendCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChatDiscussListFragment extends AbsDelayLoadFragment implements AdapterView.OnItemClickListener {

    /**
     * This shared placeholder is what loadLastIm returns when a discussion has no message, and
     * rows compare against it by reference to leave the date and summary blank.
     */
    private static final IM EMPTY_IM = new IM();
    private PullToRefreshListView listView;
    private DiscussAdapter adapter;
    private ArrayList<ChatDiscuss> discussList = new ArrayList<ChatDiscuss>();

    private ChatGroup chatGroup;

    /**
     * On success the group's discuss array is replaced from the "list" field and the group is
     * saved before the adapter is notified. Both callbacks end the pull-to-refresh state.
     */
    private void refreshDiscussList() {
        RoomApi.getDiscussList(chatGroup.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                JSONArray discussJsonArray = JsonUtils.getTypedJsonValue(object, "list", JSONArray.class);
                chatGroup.setDiscussArray(discussJsonArray);
                ChatGroupManager.getInstance().saveGroup(mActivity, chatGroup);
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                LogToast.showToast(mActivity, "" + msg);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * Creates a discussion from the question text with the account logo while a "processing"
     * dialog is shown; success reloads the list from the network, and failure toasts the message.
     * Both callbacks call showDialog once the request ends.
     */
    private void processDiscussResult(String discussQuestion) {
        showDialogWithMessage("处理中");
        RoomApi.createDiscuss(chatGroup.getId(), discussQuestion, BaseApplication.getInstance().getAccountLogo(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject object) {
                showDialog();
                refreshDiscussList();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                LogToast.showToast(mActivity, "" + msg);
                showDialog();
            }
        });
    }

    @Override
    protected void onPreLoad(Object[] objs) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_chat_discuss_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // roomId is read from the bundle the base class passes in; when no group with that id is
        // known, the hosting activity is finished.
        long roomId = savedInstanceState.getLong("roomId");
        chatGroup = ChatGroupManager.getInstance().getGroupById(roomId);
        if (chatGroup == null) {
            getActivity().finish();
        } else {
            // The group's current discussion list is read, set back on the group and handed to a
            // new adapter.
            discussList = chatGroup.getDiscussArray();
            chatGroup.setDiscussArray(discussList);
            adapter = new DiscussAdapter(mActivity);
            adapter.setItems(discussList);
        }
    }

    @Override
    protected void initView(View view) {
        listView = findView(R.id.list);
        // Only a pull from the top refreshes; this list has no load-more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.getRefreshableView().setDivider(null);
        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshDiscussList();
            }

        });
        // adapter comes from initData, so initData has to run before initView.
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        //初始化加载框
        setReadyToLoad();
    }

    @Override
    protected void onLazyLoad(boolean hasLoadedData) {
        refreshDiscussList();
    }


    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 0x3E8 is handled; the text under "RETURN_KEY" becomes
        // the question of a new discussion.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0x3E8) {
                String imputValue = data.getStringExtra("RETURN_KEY");
                processDiscussResult(imputValue);
            }
        }
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent == null) return;

        final String action = intent.getAction();

        // This action always reloads the list from the network.
        if ("com.valleren.help.action.update.group.chat.discuss.list.data.from.net".equals(action)) {
            refreshDiscussList();
        }

        // This action redraws rows from local data for this group, or for any group when roomId is
        // 0, which is also the value when the extra is missing. If the fragment is hidden or its
        // data is not yet loaded, mNeedRefresh is set for the base class instead of redrawing now.
        if ("com.valleren.help.action.update.group.chat.discuss.list.data".equals(action)) {
            long roomId = intent.getLongExtra("roomId", 0L);
            if (roomId == chatGroup.getId() || roomId == 0) {
                if (mVisible && mDataLoaded) {
                    adapter.notifyDataSetChanged();
                } else {
                    mNeedRefresh = true;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views of the pull-to-refresh list count in position, so they are subtracted; with
        // one header, position 3 is discussList index 2.
        int realPosition = position - listView.getRefreshableView().getHeaderViewsCount();
        ChatDiscuss chatDiscuss = discussList.get(realPosition);
        // No screen is opened here; an intent with the discussion id is posted on the event bus
        // under the bottom-IM-bar action.
        Intent intent = new Intent("com.valleren.lx.help.group.ACTION_UPDATE_BOTTOM_IM_BAR_DISCUSS_INFO");
        intent.putExtra("discussId", chatDiscuss.getId());
        mEventBus.post(intent);
    }

    /**
     * Binds discussion rows; each bind runs its own provider query for the latest message.
     */
    private class DiscussAdapter extends SwipeListAdapter {

        public DiscussAdapter(Context context) {
            super(context);
        }

        /**
         * Queries the IM provider for this account, group and discussion, newest date first, with
         * "limit 1" in the sort string so at most one row is read. The cursor is closed after
         * reading, and the result is EMPTY_IM rather than null when no row is found.
         */
        private IM loadLastIm(ChatDiscuss chatDiscuss) {
            IM im = null;
            long groupId = chatGroup.getId();
            String[] selectionArgs = new String[]{"" + BaseApplication.getInstance().getAccountId(), "" + groupId, "" + chatDiscuss.getId()};
            Cursor cursor = context.getContentResolver().query(ImContentUri.buildImUri(context),
                    null, "accountid =? and imgroupid =? and discussId =? ",
                    selectionArgs, "date desc limit 1 ");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    im = new IM(cursor);
                }
                cursor.close();
            }
            im = im == null ? EMPTY_IM : im;
            return im;
        }

        public void bindDiscussItem(ViewHolder holder, ChatDiscuss discuss) {
            // When checkNeedLoad() returns true, the row is left unbound.
            if (checkNeedLoad()) return;
            CircularImage logoView = (CircularImage) holder.findView(R.id.logoView);
            String url = ImageUrls.getMediumUrl(discuss.getLogo());
            ImageLoader.getInstance().display(context, logoView, url);
            // loadDrawable is called only for discussions created by an account other than the
            // current one.
            if (discuss.getCreatorId() != BaseApplication.getInstance().getAccountId()) {
                logoView.loadDrawable();
            }
            TextView nameView = (TextView) holder.findView(R.id.nameView);
            nameView.setText("提问：" + discuss.getName());
            TextView personCountView = (TextView) holder.findView(R.id.personCountView);
            personCountView.setText(discuss.getOnlineCount() + "人在聊");
            IM lastIm = loadLastIm(discuss);
            TextView dateView = (TextView) holder.findView(R.id.dateView);
            dateView.setText(lastIm != EMPTY_IM ? DateUtil.formatDisplayTime(lastIm.getDate()) : "");
            TextView contentView = (TextView) holder.findView(R.id.contentView);
            contentView.setText(lastIm != EMPTY_IM ? ImThreadHelper.formatMessageSummary(lastIm) : "");
            View divderLine = holder.findView(R.id.divderLine);
            // The divider is hidden on the last row only, and shown on every other row because
            // views are reused.
            if (holder.getPosition() == getCount() - 1) {
                divderLine.setVisibility(View.GONE);
            } else {
                divderLine.setVisibility(View.VISIBLE);
            }

            CusRedPointView newNotiCountView = holder.findView(R.id.itemNewNotiCount);
            // The unread badge count comes from RecommendCache, keyed by group id and discussion
            // id as strings.
            int newCount = RecommendCache.getInstance().countEntries(chatGroup.getId() + "", discuss.getId() + "");
            newNotiCountView.setCurrentCount(newCount);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_group_chat_discuss_list;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            ChatDiscuss discuss = (ChatDiscuss) item;
            bindDiscussItem(holder, discuss);
        }

    }

    protected void initLoadingView() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeLoad() {
        // adapter is null until initData builds it, so resuming before that only skips the redraw.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
