/*
 * Shows one account's post and topic activity as a list and lets the viewer open entries or delete
 * their own. initView builds the list around the posts list handed to PersonPostAdapter and calls
 * loadPosts. loadPosts refills posts from the server response, and updateAdapter notifies the
 * adapter and installs the tap handler. A tapped regular post opens directly when it has at most
 * one source home; with more, showPostSourceDialog lists the homes, and on the owner's own page
 * offers delete, which goes through deletePost. Every change to posts is followed by
 * notifyDataSetChanged, because the adapter was built over that same list object.
 */
package com.valleren.zq.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.adapter.PersonPostAdapter;
import com.valleren.zq.model.Topic;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupPersonInformationFragment extends AbsBaseFragment {
    /**
     * Account whose activity is fetched; initData reads it under the key "showAccountId".
     */
    protected long accountId;
    private int sourceType;
    private RecyclerView recyclerView;
    private SpringView springView;
    private List<VirtualHomePostInfo> posts;
    private PersonPostAdapter postAdapter;
    /**
     * Starts true. When true, entries with isSearch 2 are kept, every source row gets a divider,
     * and the delete action is shown.
     */
    private boolean isMyself = true;
    private long currentUserId;
    /**
     * Kept between taps so a dialog that is already showing is shown again rather than rebuilt.
     */
    private AlertDialog dialog;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_person_in_formation;
    }

    /**
     * Stores the three values under "showAccountId", "isMyself" and "type", the same keys initData
     * reads back.
     */
    public static GroupPersonInformationFragment newInstance(long accountId, boolean isMyself, int sourceType) {
        GroupPersonInformationFragment frag = new GroupPersonInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("showAccountId", accountId);
        bundle.putBoolean("isMyself", isMyself);
        bundle.putInt("type", sourceType);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * position is the index in posts captured when the dialog was opened. On success that index is
     * removed and the whole list redrawn; on failure the error code is shown as a toast.
     */
    private void deletePost(final int position, long feedWithPlaceId) {
        showWaitingDialog();
        // The id is sent as a string built by concatenation, for example 42 becomes "42".
        GroupApi.deleteFeed(feedWithPlaceId + "", new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object arr, JSONObject object) {
                posts.remove(position);
                postAdapter.notifyDataSetChanged();
                showToast("删除成功");
                showDialog();
            }

            @Override
            public void onFailure(Object response, String code) {
                showDialog();
                showToast(code);
            }
        });
    }

    /**
     * The dialog is built again on each call while it is not showing, so its title, source rows
     * and delete target are those of the tapped post.
     */
    private void showPostSourceDialog(final int position, final VirtualHomePostInfo post) {
        if (dialog == null || !dialog.isShowing()) {
            View view = View.inflate(mActivity, R.layout.dialog_person_post_source, null);
            dialog = new AlertDialog.Builder(mActivity).create();
            // A default ColorDrawable has color 0, so the dialog window gets a transparent
            // background instead of the theme's frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
            dialog.setView(view);
            dialog.show();
            LinearLayout ll_title = (LinearLayout) view.findViewById(R.id.ll_title);
            TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
            ScrollView sv = (ScrollView) view.findViewById(R.id.sv_sv);
            tv_title.setText(post.getTitle());
            // Clears any rows in the title container before one row per source home is added.
            ll_title.removeAllViews();
            // Each source home becomes a centered 16sp row with 15dp of vertical padding,
            // optionally followed by a 1px divider.
            for (int i = 0; i < post.getPostSources().size(); i++) {
                final VirtualHomeInfo homeInfo = post.getPostSources().get(i);
                TextView textView = new TextView(mActivity);
                textView.setText(homeInfo.getName());
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                textView.setTextSize(16f);
                textView.setPadding(0, DensityUtil.dipToPx(mActivity, 15f), 0, DensityUtil.dipToPx(mActivity, 15f));
                textView.setTextColor(Color.parseColor("#222222"));
                final View line = new View(mActivity);
                line.setBackgroundResource(R.color.public_line);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                ll_title.addView(textView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail in the context of the tapped home. The direct path in
                        // updateAdapter passes the post's own home id there instead.
                        ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, post.getId(),
                                homeInfo.getId(), post.getMember().getAid(), post.getHomeId(), 0, 1001);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
                // Own posts get a divider after every row, including the last. For other people's
                // posts the last row has none; with 3 sources, dividers follow rows 0 and 1 only.
                if (isMyself) {
                    ll_title.addView(line);
                } else if (!isMyself) {
                    if (i != post.getPostSources().size() - 1) {
                        ll_title.addView(line);
                    }
                }
            }
            // More than six sources caps the scroll area at 300dp so the dialog scrolls. For
            // example, 7 sources give 300dp, while 6 wrap their content.
            if (post.getPostSources().size() > 6) {
                sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(mActivity, 300f)));
            } else {
                sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            TextView deletePost = (TextView) view.findViewById(R.id.tv_delete_post);
            if (isMyself) {
                deletePost.setVisibility(View.VISIBLE);
            } else {
                deletePost.setVisibility(View.GONE);
            }
            deletePost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the delete request starts, so the waiting
                    // dialog is not stacked on it.
                    dialog.dismiss();
                    deletePost(position, post.getId());
                }
            });
            view.findViewById(R.id.iv_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            dialog.show();
        }
    }

    /**
     * A successful load clears posts and then adds the parsed entries.
     */
    private void loadPosts(final int sourceType) {
        // Response entries in "arr" of type 1 become posts and those of type 6 become topic
        // entries. Other types, and type 1 entries hidden by the isSearch rule, are dropped.
        GroupApi.getPersonFeedActiveByTuwen(accountId, sourceType, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object arr, JSONObject object) {
                // Loading and refresh indicators stop before parsing, so they clear even if no
                // entry qualifies.
                finishLoading();
                springView.finishRefresh();
                posts.clear();
                final JSONArray mJsonArray = object.optJSONArray("arr");
                if (mJsonArray != null) {
                    for (int i = 0; i < mJsonArray.length(); i++) {
                        final JSONObject mJSONObject = mJsonArray.optJSONObject(i);
                        if (mJSONObject.optInt("type") == 1) {//动态
                            if (isMyself || mJSONObject.optInt("isSearch") != 2) {//查看他人信息时不显示 isSearch 为 2 的动态
                                final JSONObject jSONObject = mJSONObject.optJSONObject("json");
                                if (jSONObject != null) {
                                    final JSONArray mJsonFeedArr = jSONObject.optJSONArray("feedArr");
                                    if (mJsonFeedArr != null && mJsonFeedArr.length() > 0) {
                                        // Every valid object in allHomeJson becomes a source home
                                        // of this post. A missing array leaves the post with an
                                        // empty source list.
                                        final JSONArray allHome = jSONObject.optJSONArray("allHomeJson");
                                        List<VirtualHomeInfo> homeInfos = new ArrayList<>();
                                        if (allHome != null) {
                                            for (int j = 0; j < allHome.length(); j++) {
                                                JSONObject jsonObject = allHome.optJSONObject(j);
                                                if (jsonObject != null) {
                                                    homeInfos.add(new VirtualHomeInfo(jsonObject));
                                                }
                                            }
                                        }
                                        // Only the first feed element is used. A feedArr of three
                                        // items still yields one post.
                                        final JSONObject mJsonObjFeedSimple = mJsonFeedArr.optJSONObject(0);
                                        if (mJsonObjFeedSimple != null) {
                                            VirtualHomePostInfo post = new VirtualHomePostInfo(mJsonObjFeedSimple);
                                            post.setPostSources(homeInfos);
                                            // The entry's createTime overrides whatever time the
                                            // feed object carried.
                                            post.setCtime(mJSONObject.optLong("createTime"));
                                            posts.add(post);
                                        }
                                    }
                                }
                            }
                        } else if (mJSONObject.optInt("type") == 6) {
                            if (mJSONObject.optJSONObject("json") != null) {
                                JSONObject json = mJSONObject.optJSONObject("json");
                                if (json != null) {
                                    JSONObject topicJson = json.optJSONObject("topic");
                                    int topicType = json.optInt("topicType");
                                    if (topicJson != null) {
                                        Topic topic = new Topic(topicJson);
                                        if (topic.getHomeInfo() != null) {//如果HomeInfo不为空，就给HId重新赋值
                                            topic.setHid(topic.getHomeInfo().getId());
                                        }
                                        VirtualHomePostInfo post = new VirtualHomePostInfo();
                                        post.setTopic(topic);
                                        post.setHomeInfo(topic.getHomeInfo());
                                        post.setTitle(topic.getContent());
                                        post.setCtime(mJSONObject.optLong("createTime"));
                                        post.setShenheFlag(topic.getSenderName());
                                        // topicType 1 maps to post type 6. Any other value,
                                        // including a missing one that optInt reads as 0, maps to
                                        // 7; updateAdapter routes both types to topic detail.
                                        if (topicType == 1) {
                                            post.setType(6);
                                        } else {
                                            post.setType(7);
                                        }
                                        posts.add(post);
                                    }
                                }
                            }
                        }
                    }
                }
                updateAdapter();
            }

            @Override
            public void onFailure(Object response, String code) {
                // On failure the previous posts stay in place and only the indicators stop.
                finishLoading();
                springView.finishRefresh();
            }
        });
    }

    private void initList() {
        springView.setType(SpringView.Type.FOLLOW);
        springView.setGive(SpringView.Give.BOTH);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // currentUserId is read here. initView calls this before constructing the adapter, which
        // takes currentUserId as an argument.
        currentUserId = BaseApplication.getInstance().getAccountId();
    }

    /**
     * The click listener is set again on every successful load. The position check guards against
     * taps whose index no longer exists in posts.
     */
    private void updateAdapter() {
        postAdapter.notifyDataSetChanged();
        postAdapter.setOnContentClickListener(new PersonPostAdapter.OnContentClickListener() {
            @Override
            public void onContentClick(int position) {
                if (position >= 0 && position < posts.size()) {
                    VirtualHomePostInfo post = posts.get(position);
                    if (post.getType() == 6 || post.getType() == 7) {
                        Topic topic = post.getTopic();
                        // The hid used here may already have been replaced by the topic's home id
                        // during parsing.
                        JoinAndQuitHomePresenter.joinHomeWithTopic((AbsBaseFragmentActivity) mActivity, topic.getHid(),
                                JoinAndQuitHomePresenter.JoinType.GO_TO_TOPIC_DETAILS_FROM_OUT_SIDE, topic);
                    } else {
                        // With 0 or 1 source the post opens directly using its own home id; the
                        // dialog is used only when there are 2 or more sources.
                        if (post.getPostSources().size() <= 1) {
                            ActivityNavigator.startVirtualHomePostDetailFromComment(mActivity, post.getId(),
                                    post.getHomeId(), post.getMember().getAid(), post.getHomeId(), 0, 1001);
                        } else {
                            showPostSourceDialog(position, post);
                        }
                    }

                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Without a saved state the fields keep their defaults: accountId 0, isMyself true,
        // sourceType 0.
        if (savedInstanceState != null) {
            accountId = savedInstanceState.getLong("showAccountId");
            isMyself = savedInstanceState.getBoolean("isMyself");
            sourceType = savedInstanceState.getInt("type");
        }
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        springView = (SpringView) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView.setHasFixedSize(true);
        // Must run before the adapter is created so currentUserId is already set.
        initList();
        posts = new ArrayList<>();
        postAdapter = new PersonPostAdapter(mActivity, posts, currentUserId, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(postAdapter);
        // Only onLoadMore() reloads the list. The onRefresh() callback is left empty.
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                loadPosts(sourceType);
            }
        });
        // The empty-state layout is attached to the RecyclerView's parent so it can show when
        // posts is empty.
        postAdapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        // Initial load. Later reloads come only from pulling up for load-more.
        loadPosts(sourceType);
    }

}
