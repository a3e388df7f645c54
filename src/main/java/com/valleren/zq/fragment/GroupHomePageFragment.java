/*
 * Shows the notice list for one group room. onLazyLoad first fills the list from CacheStore, then
 * loadNotices fetches page 1 from GroupApi. Both paths post message 100 to the handler, which
 * hands the data to a lazily created NoticeAdapter. The notices field is shared by the handler,
 * the item click listener and the network callback, and each successful fetch replaces it as a
 * whole. The current account's adminFlag for this room, looked up in initView from
 * ChatGroupManager, decides in onPreLoad whether the top bar opens the notice editor. Pull-down
 * and the update intent received through mEventBus both rerun loadNotices.
 */
package com.valleren.zq.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.fragment.AbsDelayLoadFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ChatGroup;
import com.valleren.plugin.im.ChatGroupManager;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.Notice;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.activity.NoticeDetailAct;
import com.valleren.zq.activity.NoticeEditAct;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.util.CacheStore;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//群公告
public class GroupHomePageFragment extends AbsDelayLoadFragment {
    private final static String TAG = GroupHomePageFragment.class.getSimpleName();
    private PullToRefreshListView listView;
    /**
     * Set from the cache in onLazyLoad and replaced on each successful fetch; it can be null until
     * one of them supplies a list.
     */
    private ArrayList<Notice> notices;
    private NoticeAdapter adapter;
    private LinearLayout emptyView;
    /**
     * Read from the "roomId" argument; it keys the API call, the cache entry and the group lookup.
     */
    private long roomId;
    /**
     * Stays 0 unless the current account is found among the room's members; a nonzero value turns
     * on the editor entry in the top bar.
     */
    private int adminFlag;
    
    /**
     * Created with no explicit looper, so it posts to the thread that constructs the fragment; the
     * HttpCallback sends here instead of touching views itself.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 100 carries new data; any other code, such as the 0 sent on failure, skips
            // to ending the refresh indicator.
            if(msg.what==100){
                if(notices!=null && notices.size()>0)
                    emptyView.setVisibility(View.GONE);
                else
                    emptyView.setVisibility(View.VISIBLE);
                // The adapter is built once and reused; later messages only give it the current
                // notices list.
                if(adapter==null)
                    adapter=new NoticeAdapter(getActivity());
                listView.setAdapter(adapter);
                adapter.setItems(notices);
                adapter.notifyDataSetChanged();
            }
            // Runs for every message, so a pull-down spinner stops whether the load succeeded or
            // not.
            listView.onRefreshComplete();
        }
    };


    /**
     * Fetches page 1 only. On code 200 the notices field is replaced by a new list, the UI is
     * refreshed and the list is cached for this room. On any other code or a failure, the old list
     * stays and the handler only ends the refresh indicator.
     */
    private void loadNotices() {
        GroupApi.getNoticeList(roomId, 1, new HttpCallback() {
            @Override
            public void onSuccess(Object data, String response) {
                LogToast.logError(TAG, response);
                try {
                    JSONObject j = new JSONObject(response);
                    if (j.optInt("code") == 200) {// 200-访问成功
                        notices = new ArrayList<Notice>();
                        // Expects the body to hold data.list; each array element becomes one
                        // Notice, in server order.
                        JSONArray array = j.optJSONObject("data").optJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            Notice n = new Notice((JSONObject) array.get(i));

                            notices.add(n);
                        }
                        handler.obtainMessage(100).sendToTarget();
                        // Saved under the same "group_notice_3" key and room that onLazyLoad
                        // reads, so the next open shows this list before the network answers.
                        CacheStore.getInstance().writeCache(mActivity, "group_notice_3", roomId,
                                notices);
                    } else {
                        // Message 0 only stops the refresh spinner, and the previous list stays on
                        // screen.
                        handler.sendEmptyMessage(0);
                        LogToast.showToast2(mActivity, "访问失败");
                    }
                } catch (JSONException e) {
                    // A malformed body is only printed, and no message is sent for this load, so
                    // the handler does not run.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object data, HTTPException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
                LogToast.showToast2(mActivity, mActivity.getResources().getString(R.string.errcode_unknown));
            }
        });
    }


    @Override
    protected void initData(Bundle args) {
        roomId = args.getLong("roomId");
    }
    


    @Override
    protected void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.noscroll_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(mActivity, NoticeDetailAct.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("adminFlag", adminFlag);
                // List positions are one ahead of notices indices, so tapping position 1 opens
                // notices.get(0). The owner name is filled in by bindNotice when the row is drawn.
                intent.putExtra("owner_name", notices.get(position-1).getOwnerName());
                intent.putExtra("notice", (Serializable) notices.get(position-1));
                mActivity.startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadNotices();
            }

            // Pull-up does nothing; only page 1 is ever fetched.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        //去拿当前群的管理员权限
        ChatGroup chatGroup=ChatGroupManager.getInstance().getGroupById(roomId);
        // If the room is unknown to ChatGroupManager or has no members, adminFlag keeps its
        // default of 0.
        if(chatGroup!=null){
            ArrayList<GroupMember> members=chatGroup.getMembers();
            if(members!=null && members.size()>0) 
                for(GroupMember member:members){
                    // If several members match, the flag of the last one wins.
                    if(member.getAccountId()==BaseApplication.getInstance().getAccountId())
                        adminFlag=member.getAdminFlag();
                }
        }
    }


    @Override
    public void onPreLoad(Object[] objects) {
        super.onPreLoad(objects);
        Topbar titleBar=(Topbar) objects[0];
        titleBar.setTitle("群首页");
        //管理员发公告
        if(adminFlag!=0){
            
            // Only a nonzero adminFlag, read in initView, gets the "公告" action, which opens
            // NoticeEditAct for this room.
            titleBar.setRightText("公告", 4);
            // In this listener a left click starts NoticeEditAct with the roomId, and a right
            // click finishes the host activity.
            titleBar.setmListener(new Topbar.OnTopbarClickListener() {
                
                @Override
                public void onRightClick(View v) {
                    mActivity.finish();
                }
                
                @Override
                public void onRight2Click(View v) {
                    
                }
                
                @Override
                public void onLeftClick(View v) {
                    Intent intent=new Intent(mActivity,NoticeEditAct.class);
                    intent.putExtra("roomId", roomId);
                    startActivity(intent);
                }
            });
        }else{
            // With adminFlag 0 there is no edit entry.
            titleBar.setSectionsVisible(true, false, false);
            // A right click still closes the activity, and a left click does nothing.
            titleBar.setmListener(new Topbar.OnTopbarClickListener() {
                
                @Override
                public void onRightClick(View v) {
                    mActivity.finish();
                }
                
                @Override
                public void onRight2Click(View v) {
                    
                }
                
                @Override
                public void onLeftClick(View v) {
                    
                }
            });
        }
       
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_group_home_page;
    }

    
    protected void initLoadingView() {
    }
    

    @Override
    protected void onLazyLoad(boolean isJump) {
        // The cached object is cast back to the ArrayList<Notice> that loadNotices wrote. It is
        // shown only when it is non-empty, and the network fetch follows in either case, so a
        // fresh result replaces it.
        notices=(ArrayList<Notice>) CacheStore.getInstance().readCache(mActivity, "group_notice_3",roomId);
        if(notices!=null && notices.size()>0)
            handler.obtainMessage(100).sendToTarget();
        loadNotices();
    }

    @Override
    public void onViewReady() {
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    class NoticeAdapter extends SwipeListAdapter {

        public NoticeAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.view_group_notice;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {

            bindNotice(holder, (Notice) item);
        }

        /**
         * Title and picture visibility are set in both branches, so a recycled row never keeps the
         * previous notice's state.
         */
        public void bindNotice(ViewHolder holder, Notice notice) {

            holder.setText2(R.id.tv_type, "群公告");
            if (StringUtil.isEmpty(notice.getTitle())) {
                holder.findView(R.id.tv_title).setVisibility(View.GONE);
            } else {
                holder.findView(R.id.tv_title).setVisibility(View.VISIBLE);
                holder.setText2(R.id.tv_title, notice.getTitle());
            }
            if(StringUtil.isNotEmpty(notice.getPicUrl())){
                holder.findView(R.id.iv_pic).setVisibility(View.VISIBLE);
                // Loads the medium-size variant of the notice's picture URL.
                ImageLoader.getInstance().display(context,(ImageView)holder.findView(R.id.iv_pic), ImageUrls.getMediumUrl(notice.getPicUrl()));
            }
            else{
                holder.findView(R.id.iv_pic).setVisibility(View.GONE);
            }
            holder.setText2(R.id.tv_detail, notice.getDetail());
            // 拿到公告主人，并负值给notice
            ChatGroup chatGroup = ChatGroupManager.getInstance().getGroupById(notice.getRoomId());
            if (chatGroup != null) {
                ArrayList<GroupMember> members = chatGroup.getMembers();
                if (members != null && members.size() > 0)
                    for (GroupMember member : members) {
                        if (member.getAccountId() == notice.getOwnerId()) {
                            holder.setText2(R.id.group_owner, member.getName());
                            notice.setOwnerName(member.getName());
                        }
                    }
            }else{
                // When the group is not known locally, the raw owner id is shown as text in place
                // of a name.
                holder.setText2(R.id.group_owner, notice.getOwnerId()+"");
            }

            holder.setText2(R.id.tv_day, DateUtil.formatTime(notice.getEditTime()));

        }
    }

    @Override
    public void onEventMainThread(Intent i) {
        // A null intent or any other action is ignored.
        if (i != null && "com.valleren.zq.ACTION_UPDATE_GROUP_NOTICE_LIST".equals(i.getAction())) {
           loadNotices();
        }
    }

}
