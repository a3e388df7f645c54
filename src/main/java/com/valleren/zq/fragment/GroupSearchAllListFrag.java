/*
 * Shows combined search results for one keyword: matching posts fill a pull-to-refresh list, and a
 * header row above them holds up to three homes, people and topics. initView configures the list,
 * creates the post adapter and then the header, which attaches itself to that adapter, and fires
 * four independent searches. Each search callback refills its own list, toggles that section's
 * title, divider and "more" link, notifies the adapter, and then recomputes the empty view from
 * all four lists. A keyword event from the event bus resets the post paging cursor and repeats all
 * four searches. The header's "more" links post section-selection intents back onto the same bus.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.RecommendApi;
import com.valleren.zq.adapter.SearchHomeListAdapter;
import com.valleren.zq.adapter.SearchPeopleListAdapter;
import com.valleren.zq.adapter.TopicAdapter;
import com.valleren.zq.adapter.VirtualHomePostAdapter;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.RecyclerViewNoBugLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部搜索界面
 */
public class GroupSearchAllListFrag extends AbsBaseFragment {
    private final String simpleName = GroupSearchAllListFrag.class.getSimpleName();

    //上拉加载recyclerview
    private RecyclerView recyclerView;
    /**
     * Pull-to-refresh container; its refresh and load-more callbacks drive loadPosts, and every
     * search callback calls finishRefresh on it.
     */
    private SpringView springView;
    /**
     * Visible only while all four result lists are empty; see updateEmptyView.
     */
    private LinearLayout emptyLayout;
    private VirtualHomePostAdapter postAdapter;
    private SearchHomeListAdapter homeAdapter;
    private SearchPeopleListAdapter peopleAdapter;
    private TopicAdapter topicAdapter;

    /**
     * The four lists are handed to their adapters once, and callbacks only clear and add to them,
     * so each adapter keeps reading the same list object.
     */
    private List<VirtualHomePostInfo> postList = new ArrayList<>();
    private List<VirtualHomeInfo> homeList = new ArrayList<>();
    private List<CloudContact> peopleList = new ArrayList<>();
    private List<Topic> topicList = new ArrayList<>();

    /**
     * Paging cursor of comma-joined ids of posts already shown; when it is null or empty,
     * loadPosts treats the reply as a fresh first page and clears postList before adding.
     */
    private String postIds;
    /**
     * Starts as "", and initData and the keyword event also store "" when no keyword is given.
     */
    private String keyword = "";
    /**
     * Read from the bundle (0 when absent) and sent only with the post search.
     */
    private long homeId;
    /**
     * Read and reset only in checkLoadMore; it is cleared before the refresh starts so later
     * scroll callbacks do not start another one.
     */
    private boolean loadMore = false;

    //搜索结果的headerView
    private View headerView;
    private TextView homeTitle;
    private TextView homeMore;
    private TextView peopleTitle;
    private TextView peopleMore;
    private TextView topicTitle;
    private TextView topicMore;
    private TextView postTitle;
    private RecyclerView homeRecyclerView;
    private RecyclerView peopleRecyclerView;
    private RecyclerView topicRecyclerView;
    /**
     * 底部分割线
     */
    private View homeLine, peopleLine, topicLine, postLine;

    /**
     * Posts fill the main list, and the header built in initHeaderView sits above them as this
     * adapter's header.
     */
    private void setupPostAdapter() {
        // The adapter is created once over postList; later calls only push the current keyword and
        // redraw. initHeaderView relies on this adapter already existing.
        if (postAdapter == null) {
            postAdapter = new VirtualHomePostAdapter(mActivity, postList, false, false);
            recyclerView.setAdapter(postAdapter);
            postAdapter.setKeyword(keyword);
            postAdapter.notifyDataSetChanged();
        } else {
            postAdapter.setKeyword(keyword);
            postAdapter.notifyDataSetChanged();
        }

        // Registered again on every call, replacing the previous listener.
        postAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= postList.size()) {
                    VirtualHomePostInfo post = postList.get(position);
                    // Opens the post's detail screen using its id, home id and aid.
                    ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, post.getId(), post.getHomeId(), post.getAid(), post.getHomeId(), 0L, 1001);
                }
            }
        });
    }

    private void loadPosts() {
        // Sends the keyword, homeId and the postIds cursor; the cursor decides whether the reply
        // replaces or extends postList.
        RecommendApi.searchFeeds(keyword, "", homeId, postIds, new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException exception) {
                // On failure the lists keep their old contents, so the empty view reflects
                // whatever was shown before.
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(Object target, String response) {
                dismissDialog();
                finishLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code");
                    if (ok) {
                        // An empty cursor means a fresh search, so the reply replaces the list;
                        // otherwise it is appended. Example: ten posts are shown, load-more sends
                        // their ten ids, and five new posts make the list fifteen long.
                        if (StringUtil.isEmpty(postIds)) {
                            postList.clear();
                        }
                        // parsePostList parses the response string again and keeps every entry,
                        // unlike the other sections.
                        postList.addAll(parsePostList(response));
                        // Section visibility is updated before the adapter is notified, so the
                        // title and divider match the new rows.
                        updatePostSection();
                        setupPostAdapter();
                    } else {
                        // When ok is false, the list and adapter are left untouched.
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after a good reply, an ok=false reply and a JSON error alike.
                updateEmptyView();
                springView.finishRefresh();
            }
        });
    }

    private void loadPeople() {
        // Requests page 1 with 20 results, but parsePeopleList keeps at most three of them.
        RoomApi.searchAccountsByName(keyword, 1, 20, new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException exception) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(Object target, String response) {
                dismissDialog();
                finishLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code");
                    if (ok) {
                        // People results always replace the previous ones; they have no paging.
                        peopleList.clear();
                        peopleList.addAll(parsePeopleList(response));
                        updatePeopleSection();
                        setupPeopleAdapter();
                    } else {
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateEmptyView();
                springView.finishRefresh();
            }
        });
    }

    private void loadTopics() {
        // This callback receives the already parsed data object, so there is no ok check here.
        RecommendApi.searchTopics(keyword, "", 0L, "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object target, JSONObject data) {
                dismissDialog();
                finishLoading();
                springView.finishRefresh();
                // Cleared before the reply is read, so a reply without a "list" array empties the
                // topic section.
                topicList.clear();
                JSONArray jsonArray = data.optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    // The bound i <= 2 keeps indices 0, 1 and 2. Example: five topics returned
                    // leaves three in topicList.
                    for (int i = 0; i < jsonArray.length() && i <= 2; i++) {
                        Topic topic = new Topic(jsonArray.optJSONObject(i));
                        topic.setType(2);
                        topicList.add(topic);
                    }
                }
                updateTopicSection();
                setupTopicAdapter();
                updateEmptyView();
            }

            @Override
            public void onFailure(Object target, String content) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }
        });
    }

    private void loadHomes() {
        // Requests page 1 with 30 results; parseHomeList keeps the first three.
        RecommendApi.searchHomes(keyword, "", 1, 30, new HttpCallback() {
            @Override
            public void onFailure(Object target, HTTPException exception) {
                dismissDialog();
                finishLoading();
                updateEmptyView();
                showToast(getString(R.string.net_error));
                springView.finishRefresh();
            }

            @Override
            public void onSuccess(Object target, String response) {
                dismissDialog();
                finishLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code");
                    if (ok) {
                        homeList.clear();
                        homeList.addAll(parseHomeList(response));
                        updateHomeSection();
                        setupHomeAdapter();
                    } else {
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateEmptyView();
                springView.finishRefresh();
            }
        });
    }


    /**
     * canScrollVertically(-1) is false only when the list is at its top. The refresh then runs
     * onRefresh, which resets the cursor and reloads the first page of posts.
     */
    private void checkLoadMore() {
        if (!recyclerView.canScrollVertically(-1) && loadMore) {
            loadMore = false;
            startRefresh();
        }
    }

    /**
     * Each of the four callbacks calls this when it finishes. Because the searches finish in any
     * order, the last reply decides the final state.
     */
    private void updateEmptyView() {
        if ((postList != null && postList.size() > 0) || (homeList != null && homeList.size() > 0) || (peopleList != null && peopleList.size() > 0) || (topicList != null && topicList.size() > 0)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads data.list and keeps at most three entries. An ok=false reply shows the server's msg as
     * a toast and returns an empty list.
     */
    private ArrayList<VirtualHomeInfo> parseHomeList(final String json) {
        ArrayList<VirtualHomeInfo> itemList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("list");
                if (dataArray != null && dataArray.length() > 0) {
                    // The cap of three ties in with updateHomeSection, which shows the "more" link
                    // at three or more. Example: seven homes found leaves three kept and the link
                    // shown, while two found hides it.
                    for (int i = 0; i < dataArray.length() && i <= 2; i++) {
                        JSONObject jObj = dataArray.getJSONObject(i);
                        VirtualHomeInfo homeInfo = new VirtualHomeInfo(jObj);
                        itemList.add(homeInfo);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            // Any parse error, including a reply without a "data" object, returns a new empty
            // list, not the partly filled one.
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    /**
     * Parses the same way as parseHomeList but keeps every entry of data.list, with no cap.
     */
    private ArrayList<VirtualHomePostInfo> parsePostList(final String json) {
        ArrayList<VirtualHomePostInfo> itemList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("list");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject jObj = dataArray.getJSONObject(i);
                        VirtualHomePostInfo postInfo = new VirtualHomePostInfo(jObj);
                        itemList.add(postInfo);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    /**
     * Builds each contact through CloudContact.toCloudContact and keeps at most three, with the
     * same error handling as parseHomeList.
     */
    private ArrayList<CloudContact> parsePeopleList(final String json) {
        ArrayList<CloudContact> itemList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            boolean ok = jsonObject.optBoolean("ok");
            String msg = jsonObject.optString("msg");
            if (ok) {
                JSONArray dataArray = jsonObject.optJSONObject("data").optJSONArray("list");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length() && i <= 2; i++) {
                        JSONObject jObj = dataArray.getJSONObject(i);
                        CloudContact itemObj = CloudContact.toCloudContact(jObj);
                        itemList.add(itemObj);
                    }
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            itemList = new ArrayList<>();
        }
        return itemList;
    }

    /**
     * Must run after setupPostAdapter, because it ends by attaching the header to postAdapter. The
     * section adapters are created here over still-empty lists, so later replies only need to
     * notify them.
     */
    private void initHeaderView() {
        // 添加headerView
        headerView = ((LayoutInflater) mActivity.getSystemService("layout_inflater")).inflate(R.layout.view_search_all_header, null);
        homeTitle = (TextView)headerView.findViewById(R.id.home_title);
        homeMore = (TextView)headerView.findViewById(R.id.home_more);
        peopleTitle = (TextView)headerView.findViewById(R.id.people_title);
        peopleMore = (TextView)headerView.findViewById(R.id.people_more);
        topicTitle = (TextView)headerView.findViewById(R.id.topic_title);
        topicMore = (TextView)headerView.findViewById(R.id.topic_more);
        postTitle = (TextView)headerView.findViewById(R.id.post_title);
        homeRecyclerView = (RecyclerView)headerView.findViewById(R.id.rv_home);
        peopleRecyclerView = (RecyclerView)headerView.findViewById(R.id.rv_peolpe);
        topicRecyclerView = (RecyclerView)headerView.findViewById(R.id.rv_topic);
        homeLine = headerView.findViewById(R.id.home_line);
        peopleLine = headerView.findViewById(R.id.people_line);
        topicLine = headerView.findViewById(R.id.topic_line);
        postLine = headerView.findViewById(R.id.post_line);

        // Each nested RecyclerView gets its own layout manager, since one LayoutManager can serve
        // only one RecyclerView at a time.
        RecyclerViewNoBugLinearLayoutManager homeLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mActivity);
        homeRecyclerView.setLayoutManager(homeLinearLayoutManager);
        RecyclerViewNoBugLinearLayoutManager peopleLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mActivity);
        peopleRecyclerView.setLayoutManager(peopleLinearLayoutManager);
        RecyclerViewNoBugLinearLayoutManager topicLinearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mActivity);
        topicRecyclerView.setLayoutManager(topicLinearLayoutManager);

        // All three "more" links post the same action, and selectPosition tells which was tapped:
        // 1 for homes, 2 for people, 3 for topics. This fragment's own event handler ignores this
        // action.
        homeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.valleren.action.search.more.select");
                intent.putExtra("selectPosition", 1);
                mEventBus.post(intent);
            }
        });
        peopleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.valleren.action.search.more.select");
                intent.putExtra("selectPosition", 2);
                mEventBus.post(intent);
            }
        });
        topicMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("com.valleren.action.search.more.select");
                intent.putExtra("selectPosition", 3);
                mEventBus.post(intent);
            }
        });

        onHeaderInit();
        setupHomeAdapter();
        setupPeopleAdapter();
        setupTopicAdapter();
        // As the adapter's header, the section block becomes the first row of the main list and
        // scrolls away with the posts.
        postAdapter.setHeaderView(headerView);

    }

    /**
     * Called from initHeaderView after the header views are found and before the section
     * adapters are set up.
     */
    private void onHeaderInit() {

    }

    /**
     * Posts have no "more" link; only the title and divider follow whether the list is empty.
     */
    private void updatePostSection() {
        if (postList != null && postList.size() > 0) {
            postTitle.setVisibility(View.VISIBLE);
            postLine.setVisibility(View.VISIBLE);
        } else {
            postTitle.setVisibility(View.GONE);
            postLine.setVisibility(View.GONE);
        }
    }

    /**
     * The title and divider appear with any result, and the "more" link only at three or more.
     * Because of the parse cap, that means exactly three.
     */
    private void updateHomeSection() {
        if (homeList != null && homeList.size() > 0) {
            homeTitle.setVisibility(View.VISIBLE);
            homeLine.setVisibility(View.VISIBLE);
            if (homeList.size() >= 3) {
                homeMore.setVisibility(View.VISIBLE);
            } else {
                homeMore.setVisibility(View.GONE);
            }
        } else {
            homeTitle.setVisibility(View.GONE);
            homeLine.setVisibility(View.GONE);
            homeMore.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as the home section, applied to peopleList and its views.
     */
    private void updatePeopleSection() {
        if (peopleList != null && peopleList.size() > 0) {
            peopleTitle.setVisibility(View.VISIBLE);
            peopleLine.setVisibility(View.VISIBLE);
            if (peopleList.size() >= 3) {
                peopleMore.setVisibility(View.VISIBLE);
            } else {
                peopleMore.setVisibility(View.GONE);
            }
        } else {
            peopleTitle.setVisibility(View.GONE);
            peopleLine.setVisibility(View.GONE);
            peopleMore.setVisibility(View.GONE);
        }
    }

    /**
     * Same rule again for topics, which loadTopics also caps at three.
     */
    private void updateTopicSection() {
        if (topicList != null && topicList.size() > 0) {
            topicTitle.setVisibility(View.VISIBLE);
            topicLine.setVisibility(View.VISIBLE);
            if (topicList.size() >= 3) {
                topicMore.setVisibility(View.VISIBLE);
            } else {
                topicMore.setVisibility(View.GONE);
            }
        } else {
            topicTitle.setVisibility(View.GONE);
            topicLine.setVisibility(View.GONE);
            topicMore.setVisibility(View.GONE);
        }
    }

    /**
     * Same create-once pattern as setupPostAdapter, and the click listener is replaced on each
     * call.
     */
    private void setupHomeAdapter() {
        if (homeAdapter == null) {
            homeAdapter = new SearchHomeListAdapter(mActivity,homeList);
            homeRecyclerView.setAdapter(homeAdapter);
            homeAdapter.setKeyword(keyword);
            homeAdapter.notifyDataSetChanged();
        } else {
            homeAdapter.setKeyword(keyword);
            homeAdapter.notifyDataSetChanged();
        }

        homeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= homeList.size()) {
                    VirtualHomeInfo homeInfo = homeList.get(position);
                    // Casts the host to AbsBaseFragmentActivity, so the fragment must sit in such
                    // an activity or the cast throws ClassCastException.
                    JoinAndQuitHomePresenter.joinHome((AbsBaseFragmentActivity) mActivity, homeInfo.getId());
                }
            }
        });
    }

    private void setupPeopleAdapter() {
        if (peopleAdapter == null) {
            peopleAdapter = new SearchPeopleListAdapter(mActivity,peopleList);
            peopleRecyclerView.setAdapter(peopleAdapter);
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        } else {
            peopleAdapter.setKeyword(keyword);
            peopleAdapter.notifyDataSetChanged();
        }

        peopleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= peopleList.size()) {
                    CloudContact cloudContact = peopleList.get(position);
                    // Opens the person's info screen by account id.
                    ActivityNavigator.startPersonInfoForContact(mActivity, cloudContact.getAccountId(), null);
                }
            }
        });
    }

    /**
     * Unlike the other section adapters, the topic adapter is never given the keyword.
     */
    private void setupTopicAdapter() {
        if (topicAdapter == null) {
            topicAdapter = new TopicAdapter(mActivity, topicList);
            topicRecyclerView.setAdapter(topicAdapter);
            topicAdapter.notifyDataSetChanged();
        } else {
            topicAdapter.notifyDataSetChanged();
        }
        topicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (position >= 0 && position <= topicList.size()) {
                    Topic topic = topicList.get(position);
                    // Uses getActivity() with the same AbsBaseFragmentActivity cast, passing the
                    // topic's hid and the Topic itself.
                    JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity)getActivity(), topic.getHid(),
                            JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, topic);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {
        if (bundle != null) {
            keyword = bundle.getString("keyword", "");
            homeId = bundle.getLong("mHomeId");
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        emptyLayout = (LinearLayout) findView(R.id.ll_empty);

        //init swipe refresh
        springView.setHeader(new DefaultHeader(mActivity));
        springView.setFooter(new DefaultFooter(mActivity));

        RecyclerViewNoBugLinearLayoutManager linearLayoutManager = new RecyclerViewNoBugLinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(linearLayoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads only the first page of posts. The home, people and topic
                // sections keep their current results.
                postIds = "";
                loadPosts();
                // Closes the refresh indicator after 1000 ms even if the reply has not arrived;
                // the search callbacks close it too.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Ids are prepended in turn: posts with ids 11, 12, 13 build "13,12,11," before
                // removeTrailingComma is applied. With no posts, postIds keeps its previous value.
                if (postList != null && postList.size() > 0) {
                    postIds = "";
                    for (int i = 0; i < postList.size(); i++) {
                        postIds = postList.get(i).getId() + "," + postIds;
                    }
                    postIds = StringUtil.removeTrailingComma(postIds);
                }
                loadPosts();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        springView.finishRefresh();
                    }
                }, 1000);
            }
        });

        //滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll step, so the top-of-list check repeats often; only the
                // loadMore flag limits how often it fires.
                checkLoadMore();//滚动加载更多
            }
        });

        // Hides the base loading view before the adapters and header are built.
        hideLoading();
        setupPostAdapter();
        initHeaderView();
        loadPosts();
        loadPeople();
        loadTopics();
        loadHomes();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_find_list_group;
    }

    @Override
    public void onViewReady() {
        // Paired with the unregister in onPreDestroy, so bus events reach this fragment only
        // between those two points.
        mEventBus.register(this);
    }

    @Override
    public void onPreDestroy() {
        mEventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        if (intent != null) {
            if ("com.valleren.action.search.keyword".equals(intent.getAction())) {
                keyword = intent.getStringExtra("keyword");
                if (StringUtil.isEmpty(keyword)) {
                    keyword = "";
                }
                postIds = "";
                loadPosts();
                loadPeople();
                loadTopics();
                loadHomes();
            }
        }
    }

    /**
     * The null check makes calls before initView a no-op. checkLoadMore calls this when the list
     * reaches its top.
     */
    public void startRefresh() {
        if (springView != null) {
            springView.startRefresh();//刷新事件触发
        }
    }
}
