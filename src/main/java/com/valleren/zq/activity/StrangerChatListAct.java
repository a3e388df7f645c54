/*
 * Shows the current account's conversations with mtype 1 in a list fed by a loader. initViews
 * starts loader 0, and onCreateLoader returns a ThrottledCursorLoader over the conversation
 * provider. onLoadFinished passes each cursor to onCursorLoaded, which creates the adapter once
 * and swaps cursors after that. A tap opens a one-to-one chat, an event of type 2000004 deletes
 * one conversation with its messages, and the topbar menu clears all chats after confirmation. The
 * event bus is registered in initWidgetsAfter and unregistered in onRelease.
 */
package com.valleren.zq.activity;

import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valleren.core.model.TypedValue2;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.DialogBuilder;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.TouchBlockableRelativeLayout;
import com.valleren.plugin.im.ConversationUris;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImIntents;
import com.valleren.plugin.im.ImMessageManager;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.IMConverAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.ThrottledCursorLoader;

import java.util.Observable;
import java.util.Observer;

public class StrangerChatListAct extends AbsBaseFragmentActivity implements
        LoaderManager.LoaderCallbacks,View.OnCreateContextMenuListener,AdapterView.OnItemClickListener,Observer {
    private long accountId;

    private IMConverAdapter converAdapter;
    /**
     * 下拉刷新列表
     */
    private PullToRefreshListView pullRefreshList;
    /**
     * 列表视图
     */
    private ListView listView;

    private Topbar topbar;

    private ThrottledCursorLoader cursorLoader;

    /**
     * The left topbar button opens a one-item menu; item 0 asks for confirmation before clearing.
     */
    private void initTopbar() {
        topbar = (Topbar) findViewById(R.id.topbar);
        topbar.setTitleFlags("陌生人私信", true, false, true);
        topbar.setIconRes(R.drawable.top_menu_white_icon, 4);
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
                String[] item = {"清空"};
                ListDialog listDialog = new ListDialog(context, item);
                listDialog.setOnItemClickListener(new ListDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(BaseAdapter adapter, int position) {
                        switch (position) {
                            case 0:
                                confirmClearList();
                                break;
                            default:
                                break;
                        }
                    }
                });
                listDialog.show();
            }
        });
    }

    /**
     * Resets the unread and new-message counters first, then deletes the conversation row by _id.
     * Next it deletes every message whose groupid equals that same _id (not rids), and finally
     * purges deleted messages.
     */
    private void deleteConversation(long _id, long rooms, long imGroupId, int roomType) {
        GroupApplication.getInstance().getUnreadManager()
                .clearImUnreadCount(context, rooms, imGroupId, roomType);
        ImMessageManager.clearNewMsgCount(context, rooms, imGroupId);

        context.getContentResolver().delete(
                ConversationUris.getConversationUri(context),
                "_id = ?",
                new String[]{_id + ""});

        context.getContentResolver().delete(
                ImContentUri.buildImUri(context),
                "groupid = ?",
                new String[]{_id + ""});

        ImMessageManager.clearDeletedMessages(context);
    }

    private void confirmClearList() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(this);
        builder.setMessage("确认清空陌生人私信列表？");
        builder.setOnConfirmListener(new DialogBuilder.Builder.ButtonClickListener() {
            @Override
            public void onClick(DialogInterface dialog, View btn) {
                GroupApplication.getInstance().clearAllChats(true);
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * The first cursor creates the adapter with account 0L, hides its read button and binds it to
     * the container layout. Later cursors only replace the adapter's cursor, so the list keeps one
     * adapter across reloads.
     */
    public void onCursorLoaded(Loader<Cursor> loader, Cursor cursor) {
        if (converAdapter == null) {
            converAdapter = new IMConverAdapter(context, 0L, cursor, false);
            converAdapter.setShowReadButton(false);
            listView.setAdapter(converAdapter);
            converAdapter.setTouchLayout((TouchBlockableRelativeLayout)
                    findViewById(R.id.container));
        } else {
            converAdapter.changeCursor(cursor);
        }
    }

    @Override
    protected void initViews(View content) {
        initTopbar();
        pullRefreshList = (PullToRefreshListView) content.findViewById(R.id.pull_refresh_list);
        // Pull-to-refresh is disabled, so the list changes only when the loader delivers a new
        // cursor.
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);

        pullRefreshList.getRefreshableView().setDivider(null);
        pullRefreshList.getRefreshableView().setSelector(R.color.transparent);

        listView = pullRefreshList.getRefreshableView();
        listView.setOnItemClickListener(this);
        //1.getLoaderManager拿到加载机管理者
        //2.调用initLoader初始化加载器
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_stranger_chat_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreateLoader builds its selection from accountId, so it is assigned before
        // super.onCreate in case the base class creates the views, and so starts the loader, from
        // there.
        accountId = BaseApplication.getInstance().getAccountId();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Selects rows for this account with imgroupid of 0 or more and mtype 1. Sorting on type
        // first puts rows with type 1 (the value the chat settings screen writes when pinning)
        // above those with 0, each group newest latesttime first.
        String roomId = accountId + "";
        String groupId = "0";
        String roomType = "1";
        String mySelection = "accountid =? and (imgroupid >=? ) and mtype =? ";
        String[] selectionArgs = {roomId, groupId, roomType};
        String sortOrder = "type desc,latesttime desc";
        cursorLoader = new ThrottledCursorLoader(context, ConversationUris.getConversationUri(context),
                null, mySelection, selectionArgs, sortOrder);
        return cursorLoader;
    }

    @Override
    public void onEventMainThread(TypedValue2 event) {
        // The event value is an adapter position, so the header count is added to get the ListView
        // position. For example, value 0 with one header reads the row at ListView position 1.
        if (event.getType() == 2000004) {
            // 删除会话需要把当前列表项删除并更新新词
            {
                int pos = ((Integer) event.getValue()).intValue() + listView
                        .getHeaderViewsCount();
                Cursor cursor = (Cursor) listView.getItemAtPosition(pos);
                long _id = cursor.getLong(cursor
                        .getColumnIndex("_id"));
                long rooms = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("rids"));
                long imGroupId = cursor
                        .getLong(cursor
                                .getColumnIndex("imgroupid"));
                int roomType = cursor.getInt(cursor
                        .getColumnIndex("roomType"));
                deleteConversation(_id, rooms, imGroupId, roomType);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the header count and checks the result against the cursor size, so taps on
            // headers or outside the data do nothing.
            int pos = position - listView.getHeaderViewsCount();
            if (pos >= 0 && converAdapter.getCursor() != null
                    && pos < converAdapter.getCursor().getCount()) {

                long _id;
                long rooms;
                long imGroupId;
                int roomType;
                String groupName;
                int memberNum;
                String extJson;
                Cursor cursor = converAdapter.getCursor();
                cursor.moveToPosition(pos);
                _id = cursor.getLong(cursor
                        .getColumnIndexOrThrow("_id"));
                rooms = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("rids"));
                imGroupId = cursor
                        .getLong(cursor
                                .getColumnIndexOrThrow("imgroupid"));
                roomType = cursor.getInt(cursor
                        .getColumnIndex("roomType"));
                groupName = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow("imgroupname"));
                memberNum = cursor
                        .getInt(cursor
                                .getColumnIndexOrThrow("imgroupnum"));
                extJson = cursor
                        .getString(cursor
                                .getColumnIndexOrThrow("extJson"));
                // A chat opens only when rooms is not negative and isDeviceSupported returns
                // false; otherwise the tap has no effect.
                if (rooms >= 0) {
                    if (!BaseApplication.getInstance().isDeviceSupported(context)) {
                        ImIntents.openSingleChat(context, rooms, groupName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        // Casts the raw result to a Cursor, because the class implements the raw LoaderCallbacks
        // type.
        onCursorLoaded(loader, (Cursor) o);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void initWidgetsAfter() {
        // Together with the unregister call in onRelease, this bounds the period in which
        // onEventMainThread receives events.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }

    @Override
    public void update(Observable observable, Object o) {

    }
}
