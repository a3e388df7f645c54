/*
 * Shows a room's chat history, limited to senders who are the user's contacts, plus a grid that
 * recommends up to ten group members who are not friends. Messages are read from the IM content
 * provider on a background thread and handed to the list on the UI thread. Each pull on the list
 * grows pageSize by 20 and requeries the newest pageSize rows, keeping the scroll position on the
 * message that was first before. loadedCount and pageSize are shared between those threads and are
 * passed to enablePull after each query. Message clicks are passed on to detailsAct when it is
 * set.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.im.IMConverDetailsAct;
import com.valleren.plugin.im.ImChatItemRenderer;
import com.valleren.plugin.im.ImContentUri;
import com.valleren.plugin.im.ImMessageAdapter;
import com.valleren.plugin.im.PushToLoadMoreListView;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;

import java.util.ArrayList;

public class GroupIMDetailFromFriendFragment extends AbsDelayLoadFragment {


    //聊天记录相关
  //消息列表
    private PushToLoadMoreListView messageList; // 消息列表
    private ImMessageAdapter messageAdapter; // 消息列表适配器
    //分页相关参数
    protected int pageSize = 20; 
    /**
     * Row count of the latest cursor, updated inside queryMessagePage.
     */
    protected int loadedCount = 0;
    //好友推荐相关
    private View recommendFrame; // 好友推荐显示框
    private GridView recommendGrid;
    private MemberAdapter recommendAdapter;



    private long roomId; // 群组ID
    /**
     * Receives message clicks; while it is null, clicks have no effect.
     */
    private IMConverDetailsAct detailsAct;



    @Override
    protected void initData(Bundle savedInstanceSate) {
        // Without a bundle, roomId stays 0.
        if (savedInstanceSate != null) {
            roomId = savedInstanceSate.getLong("roomId");
        }
    }

    @Override
    protected void initView(View view) {
        setReadyToLoad();
      //消息列表初始化
        messageList = (PushToLoadMoreListView) view.findViewById(R.id.IMList);

        messageList.setonRefreshListener(new PushToLoadMoreListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                cancelScrollToBottom();
                // Kept so the new scroll position can be found after the larger page loads.
                final int previousPageSize = pageSize;

                extendPageSize(20);

                new Thread() {
                    public void run() {
                        final Cursor cursor = queryLatestMessages();

                        GroupIMDetailFromFriendFragment.this.mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                // loadedCount was already updated by queryMessagePage on the
                                // background thread. With 20 rows before and 40 after, pos is 40 −
                                // 20 = 20, the old first message; if only 30 rows are stored, pos
                                // is 10.
                                int pos = loadedCount - previousPageSize;
                                messageAdapter.changeCursor(cursor);
                                messageList.setSelection(pos);
                                messageList.finishLoadMore();
                                loadedCount = cursor.getCount();
                                messageList.enablePull(loadedCount, pageSize);
                            }
                        });
                        // Runs on the background thread right after posting; transcript mode comes
                        // back 400 ms later through the list's queue.
                        scheduleScrollToBottom();
                    }
                }.start();
            }

        });
        messageList.enablePull(loadedCount, pageSize);

        View emptyView = view.findViewById(R.id.empty_view);
        messageList.setEmptyView(emptyView);
        
        
        recommendFrame=view.findViewById(R.id.recommend_list_frame);
        recommendGrid=(GridView) view.findViewById(R.id.recommend_list);
        recommendGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               GroupMember m=(GroupMember) recommendAdapter.getItem(position);
               ActivityNavigator.startNoopTarget(mActivity,roomId,m.getAccountId(),0L);
                
            }
        });
        recommendAdapter=new MemberAdapter(mActivity);
        loadMessagesAsync();
        
    }

    @Override
    protected void onPreLoad(Object[] objects) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_group_im_detail_from_friend;
    }

    /**
     * Restores normal transcript mode, under which the list follows new rows only while its last
     * row is visible.
     */
    final private Runnable scrollToBottom=new Runnable() {
        public void run() {
            messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
    };

    @Override
    protected void onLazyLoad(boolean isCache) {
        // Recommendations load only when isCache is true.
        if(isCache)
            loadRecommendMembers();
    }

  
    /**
     * 推荐最多10个非好友的群成员
     */
    private void loadRecommendMembers(){
        // Requires the room to be known to ChatGroupManager. Members are kept when they are not
        // friends and their personFriendFlag is 3, up to the first ten in member order.
        ArrayList<GroupMember> members=ChatGroupManager.getInstance().getGroupById(roomId).getMembersExceptSelf();
        ArrayList<GroupMember> unFriend_Members=new ArrayList<GroupMember>();
        for(int i=0;i<members.size();i++){
            GroupMember gm=members.get(i);
            if(!gm.isMyFriend()&& gm.getPersonFriendFlag()==3){
                if(unFriend_Members.size()<10)
                    unFriend_Members.add(gm);
            }
        }
            recommendAdapter.setItems(unFriend_Members);
            recommendGrid.setAdapter(recommendAdapter);
    }
    

    
    public class MemberAdapter extends SwipeListAdapter{

        public MemberAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_group_from_friend_no_data_layout;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindMember(holder,(GroupMember) item);
        }
        
        public void bindMember(ViewHolder holder,GroupMember item){
            CircularImage image=(CircularImage) holder.findView(R.id.logo);
            ImageLoader.getInstance().display(context, image, item.getLogo());
            holder.setText2(R.id.name, item.getName());
            
        }


    }





    protected void initLoadingView() {

    }

    /**
     * Builds an SQL fragment that limits messages to senders who are both local contacts and
     * members of this room. For contacts 5 and 7 the loop yields " or fromaccountid = 5 or
     * fromaccountid = 7", and replacing the first " or " gives " and ( fromaccountid = 5 or
     * fromaccountid = 7 ) ".
     */
    private String buildSenderFilter() {
        String flag = "";
        
        for (Long ai : ContactController.loadGroupContacts(mActivity,
                BaseApplication.getInstance().getAccountId()).keySet()) {

            if (ChatGroupManager.getInstance().findMember(roomId, ai.longValue()) != null) {
                flag +=" or "+"fromaccountid = " + ai;
            }

        }
        
        // With no matching contact, status < -999 together with the status > -999 in buildQuerySql
        // matches no row, so the list stays empty.
        if(TextUtils.isEmpty(flag)){
            return " and status < -999";
        }
        flag=flag.replaceFirst(" or ", " and ( ");
        
        return  flag+" ) ";
    }

    // --------------- 以下为消息调用执行 -------------
 

    @Override
    protected void onResumeLoad() {
       // Redraws the rows on resume; before the first load there is no adapter.
       if(messageAdapter!=null){
           messageAdapter.notifyDataSetChanged();
       }
    }

    private void cancelScrollToBottom() {
        // The pending scroll is dropped and transcript mode is disabled, so loading older rows
        // does not jump the list to the bottom.
        messageList.removeCallbacks(scrollToBottom);
        messageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
    }

    private void scheduleScrollToBottom() {
        messageList.postDelayed(scrollToBottom, 400);
    }

    public void extendPageSize(int page) {
        this.pageSize += page;
    }

    public Cursor queryLatestMessages() {
        return queryMessages(0, pageSize);
    }

    public Cursor queryMessages(int st, int pageSize) {
        return queryMessagePage(st, pageSize, 0);
    }

    public Cursor queryMessagePage(int st, int pageSize, int msgbox) {
        String querySql = buildQuerySql(st, pageSize);
        Cursor cursor = mActivity.getContentResolver().query(ImContentUri.buildImUri(mActivity),
                null, querySql, null, "date asc");
        if (cursor != null) {
            // The count is stored before returning, so the refresh path reads the new total on the
            // UI thread.
            loadedCount = cursor.getCount();
        }
        messageList.enablePull(loadedCount, this.pageSize);
        return cursor;
    }

    protected String buildQuerySql(int st, int pageSize) {

        // The inner select takes the newest pageSize rows after skipping st, for this room and
        // account. The outer query orders them by date ascending, so the oldest of them is at the
        // top and the newest at the bottom.
        return " _id in (" + "select _id from t_im" + " where " + "(imgroupid = " + roomId + ")" + " and "
                + "accountid = " + BaseApplication.getInstance().getAccountId() + " and status > -999" +
           buildSenderFilter() + " order by date desc" + " limit " + st + "," + pageSize + ")";
    }

    /**
     * 后台查询消息后绑定到列表并滚动到末尾
     */
    private void loadMessagesAsync() {

        new Thread() {
            public void run() {
                final Cursor cursor = queryLatestMessages();
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                         // Builds a fresh adapter for the cursor on the UI thread, before it is
                         // set on the list.
                         bindMessageAdapter(messageList, cursor);
                        messageList.setAdapter(messageAdapter);
                        // This is the correct way to position the last row of
                        // the message list
                        
                            messageList.post(new Runnable() {
                                public void run() {
                                    // Posted so it runs after the list has taken the new adapter;
                                    // the selection aims past the last row to show the end.
                                    int count = GroupIMDetailFromFriendFragment.this.messageAdapter.getCount();
                                    messageList.setSelection(count + 2);
                                }
                            });
                    }
                });
            }
        }.start();
    }
    

    private void bindMessageAdapter(PushToLoadMoreListView listView, Cursor c) {
        // Each call replaces messageAdapter, while the refresh path swaps cursors with
        // changeCursor instead.
        messageAdapter = new ImMessageAdapter( 0L, mActivity, c,
                true);
        
        messageAdapter.getDataSource().setActionListener(new ImChatItemRenderer.ItemActionListener() {

            @Override
            public void onMessageClick(View v, IM msg, int action) {
                if(detailsAct!=null)
                    detailsAct.onMessageClick(v, msg, action);
            }

            @Override
            public boolean onMessageLongClick(View v, int action) {
               // Long clicks and avatar clicks return false, leaving them unhandled here.
               return false;

            }

            @Override
            public boolean handleAvatarClick(IM msg) {
                return false;
            }
        });
    }
    
}
