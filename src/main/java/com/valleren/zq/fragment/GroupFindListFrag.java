/*
 * Shows a paged feed of posts in a RecyclerView inside a SpringView that provides pull-to-refresh
 * and load-more. The fragment owns the posts list and hands it to VirtualHomePostAdapter once;
 * every reply clears and refills that same list or appends to it, then notifies the adapter.
 * lastIds is the paging key: empty on refresh, otherwise a comma-joined list of every loaded post
 * id. Taps on a post's avatar, follow, like or comment controls arrive through onPostAction, which
 * sets currentPost before starting the matching request. The follow and like replies update that
 * post and redraw only its row.
 */
package com.valleren.zq.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.TypedValue2;
import com.valleren.core.model.VariantHolder;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomePostInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFindListFrag extends AbsBaseFragment {
    private final  String logTag = GroupFindListFrag.class.getSimpleName();

    private RecyclerView recyclerView;
    private SpringView springView;
    private VirtualHomePostAdapter postAdapter;
    private LinearLayout emptyLayout;
    /**
     * Created once and never reassigned, because the adapter is built on this same list; refreshes
     * clear it in place instead of replacing it.
     */
    private List<VirtualHomePostInfo> posts = new ArrayList<>();
    /**
     * Sent with every feed request; it is only read back from a saved state here and never
     * advanced.
     */
    private int pageIndex = 1;
    /**
     * Comma-joined ids of all loaded posts for load-more, or empty for a refresh; null until the
     * first refresh or load-more sets it.
     */
    private String lastIds;
    /**
     * Gate for checkLoadMore: it must be true before a scroll to the top starts a refresh.
     */
    private boolean loadingMore = false;
    /**
     * The post targeted by the last onPostAction; the follow and like helpers read it both when
     * sending and when their reply arrives.
     */
    private VirtualHomePostInfo currentPost;

    /**
     * Sends a like of the given type for currentPost; on success it marks the post liked, adds one
     * to its count and redraws only row i. Row i must be currentPost's position, which
     * onPostAction ensures.
     */
    private void likePost(int i, int type) {
        showWaitingDialog();
        GroupApi.likeFeed(currentPost.getHomeId(), currentPost.getId(), type, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissDialog();
                currentPost.setLikeFlag(true);
                currentPost.setLikeCount(currentPost.getLikeCount() + 1);
                postAdapter.notifyItemChanged(i);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

    /**
     * Returns posts from data.list when ok is true, an empty list plus a toast when ok is false,
     * and null on any exception such as a missing data object.
     */
    private ArrayList<VirtualHomePostInfo> parsePosts(String jsonText) {
        ArrayList<VirtualHomePostInfo> jresults = new ArrayList<VirtualHomePostInfo>();
        try {
            JSONObject jo = new JSONObject(jsonText);
            boolean ok =jo.optBoolean("ok");
            String msg = jo.optString("msg");
            if(ok){
                JSONObject data = jo.optJSONObject("data");
                JSONArray list =  data.optJSONArray("list");
                if(list!=null&&list.length()>0){
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.getJSONObject(i);
                        VirtualHomePostInfo result = new VirtualHomePostInfo(json);
                        jresults.add(result);
                    }
                }
            }else{
                GroupFindListFrag.this.showToast(msg);
            }

        } catch (Exception e) {
            jresults=null;
        }
        return jresults;
    }

    /**
     * Follows the author of currentPost; success sets its follow flag to 1 and redraws row i,
     * while failure only closes the dialog.
     */
    private void followUser(int i) {
        showWaitingDialog();
        GroupApi.followPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissDialog();
                currentPost.setFollowFlag(1);
                postAdapter.notifyItemChanged(i);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissDialog();
            }
        });
    }

    /**
     * Inverse of followUser: success sets the follow flag back to 0.
     */
    private void unfollowUser(int i) {
        showWaitingDialog();
        GroupApi.unfollowPerson(currentPost.getMember().getAid(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissDialog();
                currentPost.setFollowFlag(0);
                postAdapter.notifyItemChanged(i);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissDialog();
            }
        });
    }

    /**
     * Removes the like; the count drops by one but never below zero, so 3 becomes 2 while 0 stays
     * 0.
     */
    private void unlikePost(int i) {
        showWaitingDialog();
        GroupApi.unlikeFeed(currentPost.getHomeId(), currentPost.getId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject result) {
                dismissDialog();
                currentPost.setLikeFlag(false);
                if(currentPost.getLikeCount()<1)
                    currentPost.setLikeCount(0);
                else
                    currentPost.setLikeCount(currentPost.getLikeCount() - 1);
                postAdapter.notifyItemChanged(i);
            }

            @Override
            public void onFailure(Object tag, String msg) {
                dismissDialog();
                showToast(msg);
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        recyclerView  = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // An empty key makes loadPosts clear posts before adding the reply.
                lastIds = "";
                loadPosts();

                //停止刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // With no posts loaded, the key keeps its previous value.
                if((posts != null)&&(posts.size() > 0)) {
                    lastIds = "";
                    // Each id is prepended, so ids 7, 8 and 9 in list order give 9,8,7, and the
                    // trailing comma is then stripped. The key lists every loaded post, last list
                    // position first.
                    for (int i=0;i<posts.size();i++){
                        lastIds = posts.get(i).getId()+","+lastIds;
                    }
                    lastIds = StringUtil.removeTrailingComma(lastIds);
                }
                loadPosts();

                //停止刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                //scrollState:1:手指拖动，2：是正在滑动，0:停止滚动
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll event checks whether the list is at its top while loadingMore is
                // set.
                checkLoadMore();
            }
        });

        hideLoading();

        loadPosts();
    }

    /**
     * The adapter is built on the shared posts list, so later calls only need to notify it; both
     * listeners are set again on every call, replacing the previous ones.
     */
    private void initAdapter() {
        if (postAdapter == null) {
            postAdapter = new VirtualHomePostAdapter(mActivity, posts,false);
            recyclerView.setAdapter(postAdapter);
            postAdapter.notifyDataSetChanged();
        } else {
            postAdapter.notifyDataSetChanged();
        }

        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                // i indexes posts directly, because the adapter was built on that list.
                VirtualHomePostInfo info = posts.get(i);
                ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, info.getId(),info.getHomeId(),info.getAid(), info.getHomeId(), 0L, 1001);
            }
        });

        postAdapter.setPostActionListener(new VirtualHomePostAdapter.PostActionListener() {
            @Override
            public void onPostAction(int type, final int i) {
                // Stored before the switch because the follow and like helpers read it.
                currentPost = posts.get(i);
                switch (type) {
                    case 0: // avatar
                        ActivityNavigator.startPersonInfoForContact(mActivity, currentPost.getMember().getAid(),null);
                        break;
                    case 1: // follow
                        if(!BaseApplication.getInstance().isDeviceSupported(mActivity))
                        if (currentPost != null) {
                            if(currentPost.getFollowFlag()==0)
                                followUser(i);
                            else
                                unfollowUser(i);
                        }
                        break;

                    case 2:
                        if(BaseApplication.getInstance().isDeviceSupported(mActivity)){
                        }
                        break;
                    case 3: // like
                        if(!BaseApplication.getInstance().isDeviceSupported(mActivity))
                        if (!currentPost.isLikeFlag()) {
                            likePost(i,1);
                        } else {
                            unlikePost(i);
                        }
                        break;
                    case 4: // comment
                        ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity,currentPost.getId(), currentPost.getHomeId(),currentPost.getAid(),currentPost.getHomeId(), 0L, 1001);
                        break;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Restores pageIndex from the flag key of a saved state; with no saved state it stays 1.
        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt("flag", 1);
        }
    }

    private void loadPosts() {
        // The response is parsed twice: once here for ok, msg and code, and again in parsePosts
        // for the list.
        GroupApi.getDateFeedList(pageIndex, lastIds, new HttpCallback() {
            @Override
            public void onSuccess(Object data, String response) {
                dismissDialog();
                finishLoading();
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int errorCode = jsonObject.optInt("code");
                    if (ok) {
                        ArrayList<VirtualHomePostInfo> parsed = parsePosts(response);
                        // A null parse leaves posts untouched; otherwise an empty lastIds marks a
                        // refresh, so the old posts are dropped first.
                        if (parsed != null) {
                            if (StringUtil.isEmpty(lastIds)) {
                                posts.clear();
                            }
                            posts.addAll(parsed);
                        }
                        // Runs on every ok reply, so the first such reply creates and attaches the
                        // adapter.
                        initAdapter();
                    }else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + errorCode + "msg" + msg);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
                // Runs after both ok and error replies, so the placeholder always matches posts.
                updateEmptyView();
                springView.finishRefresh();
            }

            @Override
            public void onFailure(Object data, HTTPException e) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }
        });
    }

    private void checkLoadMore() {
        // canScrollVertically(-1) is false when the list cannot scroll further up, that is, when
        // it shows its top. The flag is cleared first so that one scroll sequence starts only one
        // refresh.
        if(!recyclerView.canScrollVertically(-1) && loadingMore) {
            loadingMore = false;
            startRefresh();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_list_group;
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
    public void onEventMainThread(TypedValue2 messages) {
        if (messages == null)
            return;

        if (messages.getType() == 1000002) {

        } else if (messages.getType() == 1000001) {
        }
    }

    @Override
    public void onEventMainThread(VariantHolder holder) {
        if(holder == null)
            return;
        int count = holder.getCount();
        if (count == 105) {

        }
    }

    /**
     * Public entry for starting a refresh from outside; it does nothing before initView has found
     * the SpringView.
     */
    public void startRefresh(){
        if(springView != null)
            springView.startRefresh();
    }

    /**
     * The placeholder is visible exactly when posts is empty.
     */
    private void updateEmptyView(){
        if(posts!=null && posts.size()>0){
            emptyLayout.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

}
