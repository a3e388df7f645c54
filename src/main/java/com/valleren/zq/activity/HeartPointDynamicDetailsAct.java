/*
 * Shows the intimacy activity feed between the current user and one other user. A header holds
 * both avatars, both names and a percent bar, above a pull-to-refresh list. Two separate feeds are
 * kept, one per mode, each with its own record list, percent, next-page cursor and reload size.
 * switchMode swaps which list the adapter shows and how the header reads, and loads that feed only
 * when it is still empty. loadList sends the request for the current mode; its callback fills and
 * sorts the lists, recomputes cursors and reload sizes, then redraws and clears the loading flag.
 * HeartPointAdapter binds each record and picks which sub-views to show from the record type and
 * the mode.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.account.UserSession;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ApiCallback.ApiResultListener;
import com.valleren.plugin.im.ImThreadHelper;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.UrlUtil;
import com.valleren.util.JsonUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.model.IntimacyRecord;
import com.valleren.zq.model.VirtualHomePostInfo;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;
import com.valleren.zq.view.CusHeartPointPercentBar;
import com.valleren.zq.view.CusMiniPostInfoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeartPointDynamicDetailsAct extends AbsBaseFragmentActivity {
    /**
     * Id of the other user; it is sent with every list request and serves as the acting id when
     * rows are rendered in other mode.
     */
    private long activeId;
    private String otherLogoUrl;
    private String otherName;

    private RecyclerView recyclerView;
    private HeartPointAdapter adapter;
    private TextView myNameView;
    private TextView otherNameView;
    private ImageView myLogoView;
    private ImageView otherLogoView;
    private TextView belongText;
    private TextView changeBtn;

    private CusHeartPointPercentBar percentBar;
    private int selfPercent;
    private int otherPercent;

    private Comparator<IntimacyRecord> intimacyComparator;

    private SpringView springView;

    private final int modeMine = 1;
    private final int modeOther = 2;
    /**
     * The mode value is passed straight to getIntimacyList as the list type, and the screen starts
     * on the current user's feed.
     */
    private int mode = modeMine;
    /**
     * Each list holds one mode's records, sorted by descending intimacy id; the adapter holds the
     * current one directly, so changes made in the callback show after notifyDataSetChanged.
     */
    private ArrayList<IntimacyRecord> selfList = new ArrayList<>();
    private ArrayList<IntimacyRecord> otherList = new ArrayList<>();
    /**
     * Page size used for a full reload in each mode. It never drops below 20 and grows to the
     * loaded count, so a refresh fetches again everything already shown.
     */
    private int selfReloadCount = 20;
    private int otherReloadCount = 20;
    /**
     * Lowest intimacy id loaded in each mode, sent as the cursor for the next page; it is 0 when
     * that list is empty.
     */
    private long selfLastId;
    private long otherLastId;
    /**
     * True while a request is in flight. Mode switches are ignored until the callback clears it,
     * which keeps mode fixed between request and response.
     */
    private boolean loading = false;
    private final int pageStart = 0;
    private final int pageStep = 1;
    private int pageIndex = pageStart;

    @Override
    protected int getLayoutId() {
        return R.layout.act_heart_point_dynamic_details;
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        // Reads the other user's id, logo path and name from the given Bundle.
        activeId = savedInstanceState.getLong("aid");
        otherLogoUrl = savedInstanceState.getString("logo");
        otherName = savedInstanceState.getString("name");
        // Orders records by intimacy id, highest first, so after sorting the last element holds
        // the smallest id.
        intimacyComparator = new Comparator<IntimacyRecord>() {
            @Override
            public int compare(IntimacyRecord o1, IntimacyRecord o2) {
                if (o1.getIntimacyId() > o2.getIntimacyId()) {
                    return -1;
                } else if (o1.getIntimacyId() < o2.getIntimacyId()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        };
    }

    @Override
    protected void initViews(View rootView) {
        initTopbar();
        // The loading view stays up until the first loadList callback hides it, on success or on
        // failure.
        showLoading();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        springView = (SpringView) rootView.findViewById(R.id.swipeRefreshLayout);
        springView.setType(SpringView.Type.FOLLOW);
        // Pull-down runs a full reload (type 1) and pull-up fetches the next page (type 2).
        springView.setGive(SpringView.Give.BOTH);
        springView.setHeader(new DefaultHeader(context));
        springView.setFooter(new DefaultFooter(context));
        springView.setListener(new SpringView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadList(1);
            }

            @Override
            public void onLoadMore() {
                loadList(2);
            }
        });

        // Starts on selfList to match the initial mine mode.
        adapter = new HeartPointAdapter(selfList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // The header can only be attached once the adapter exists; the first full load for the
        // current mode follows.
        initHeader();
        loadList(1);
    }

    private void initTopbar() {
        Topbar topbar = (Topbar) findViewById(R.id.topbar);
        // The title embeds the other user's name.
        topbar.setTitle(String.format("我和%s的亲密度", otherName));
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onLeftClick(View v) {
            }

            @Override
            public void onBackClick(View v) {
                finish();
            }
        });
    }

    private void initHeader() {
        View headerView = LayoutInflater.from(context).inflate(R.layout.header_active_heart_point_list, null);
        adapter.addHeaderView(headerView);

        myLogoView = (ImageView) headerView.findViewById(R.id.my_logo);
        ImageLoader.getInstance().loadImage(context, myLogoView, UrlUtil.getImageUrl(UserSession.getInstance().getLogo()));
        myNameView = (TextView) headerView.findViewById(R.id.my_name);
        myNameView.setText("我");
        otherLogoView = (ImageView) headerView.findViewById(R.id.other_logo);
        ImageLoader.getInstance().loadImage(context, otherLogoView, UrlUtil.getImageUrl(otherLogoUrl));
        otherNameView = (TextView) headerView.findViewById(R.id.other_name);
        otherNameView.setText(otherName);

        belongText = (TextView) headerView.findViewById(R.id.cur_point_belong_text);
        changeBtn = (TextView) headerView.findViewById(R.id.change_txt_btn);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching is refused while a request is pending, because that callback reads
                // mode to decide which list to fill.
                if (!loading) {
                    switchMode();
                }
            }
        });

        percentBar = (CusHeartPointPercentBar) headerView.findViewById(R.id.heart_point_bar);
    }

    /**
     * Swaps the avatar and name slots so the other user appears first in other mode, then points
     * the adapter at that mode's list. It either loads the list for the first time or just shows
     * its cached percent.
     */
    private void switchMode() {
        if (mode == modeMine) {
            mode = modeOther;
            changeBtn.setText("看看TA的动态");
            belongText.setText("(TA与我的)");

            ImageLoader.getInstance().loadImage(context, otherLogoView, UrlUtil.getImageUrl(UserSession.getInstance().getLogo()));
            myNameView.setText(otherName);

            ImageLoader.getInstance().loadImage(context, myLogoView, UrlUtil.getImageUrl(otherLogoUrl));
            otherNameView.setText("我");

            adapter.setNewData(otherList);
            // An empty list means this mode has not loaded yet or returned nothing, so a full
            // reload fetches the records along with the percent.
            if (otherList.isEmpty()) {
                loadList(1);
            } else {
                updatePercent();
            }
        } else {
            mode = modeMine;
            changeBtn.setText("看看TA的动态");
            belongText.setText("(我与TA的)");
            ImageLoader.getInstance().loadImage(context, myLogoView, UrlUtil.getImageUrl(UserSession.getInstance().getLogo()));
            myNameView.setText("我");

            ImageLoader.getInstance().loadImage(context, otherLogoView, UrlUtil.getImageUrl(otherLogoUrl));
            otherNameView.setText(otherName);

            adapter.setNewData(selfList);
            if (selfList.isEmpty()) {
                loadList(1);
            } else {
                updatePercent();
            }
        }
    }

    /**
     * Shows the stored percent for the current mode; only full reloads set these values.
     */
    private void updatePercent() {
        if (mode == modeMine) {
            percentBar.setCurPercentInt(selfPercent);
        } else {
            percentBar.setCurPercentInt(otherPercent);
        }
    }

    // type 1 reloads everything loaded so far, type 2 loads the next page
    private void loadList(final int type) {
        // Type 1 starts from cursor 0 with the reload size: after three pages the list holds 60
        // records, so a refresh asks for 60. Type 2 asks for 20 records starting from the lowest
        // id loaded so far.
        loading = true;
        long lastId = mode == modeMine ? selfLastId : otherLastId;
        long toIntimacyId = type == 2 ? lastId : 0;
        int pageSize = mode == modeMine ? selfReloadCount : otherReloadCount;
        if (type == 2) {
            pageSize = 20;
        }
        PostApi.getIntimacyList(activeId, mode, toIntimacyId, pageSize, new ApiResultListener() {
            @Override
            public void onSuccess(Object tag, JSONObject res) {
                // A full reload replaces only the current mode's list; the other mode keeps its
                // cached records.
                if (type == 1) {
                    if (mode == modeMine) {
                        selfList.clear();
                    } else {
                        otherList.clear();
                    }
                }
                JSONArray intimacyList = res.optJSONArray("intimacyList");
                if (intimacyList != null && intimacyList.length() > 0) {
                    for (int i = 0; i < intimacyList.length(); i++) {
                        // A record that fails to parse is skipped, and the remaining ones are
                        // still added.
                        try {
                            JSONObject jObj = intimacyList.optJSONObject(i);
                            IntimacyRecord record = new IntimacyRecord(jObj);
                            if (mode == modeMine) {
                                selfList.add(record);
                            } else {
                                otherList.add(record);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Both reload sizes are recomputed even though only one list changed. For example,
                // 45 records gives 45 and 7 records gives 20.
                selfReloadCount = Math.max(selfList.size(), 20);
                otherReloadCount = Math.max(otherList.size(), 20);

                // Sorting keeps descending id order whatever order the server returns, so the last
                // element is the lowest id and becomes the next-page cursor.
                Collections.sort(selfList, intimacyComparator);
                Collections.sort(otherList, intimacyComparator);

                selfLastId = selfList.isEmpty() ? 0 : selfList.get(selfList.size() - 1).getIntimacyId();
                otherLastId = otherList.isEmpty() ? 0 : otherList.get(otherList.size() - 1).getIntimacyId();

                if (type == 1) {
                    // The percent arrives only with full reloads and is truncated to an int: a
                    // rate of 0.456 becomes 45.
                    float intimacyRate = JsonUtil.getValue(res, "intimacyRate", Float.class);
                    if (mode == modeMine) {
                        selfPercent = (int) (intimacyRate * 100);
                    } else {
                        otherPercent = (int) (intimacyRate * 100);
                    }

                    updatePercent();
                }

                adapter.notifyDataSetChanged();
                hideLoadingView();
                springView.finishRefresh();
                loading = false;
            }

            @Override
            public void onFailure(Object tag, String errorMsg) {
                // Failure still hides the loading view, closes the pull indicator and clears the
                // flag, so later loads and mode switches are allowed again.
                ToastUtil.show(errorMsg);
                hideLoadingView();
                springView.finishRefresh();
                loading = false;
            }
        });
    }

    /**
     * Binds rows from whichever mode list is current; header rows are added by the base adapter
     * through addHeaderView.
     */
    private class HeartPointAdapter extends BaseQuickAdapter<IntimacyRecord, BaseViewHolder> {

        public HeartPointAdapter(List<IntimacyRecord> data) {
            super(R.layout.item_heart_point_active, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IntimacyRecord intimacyRecord) {
            bindItem(helper, intimacyRecord);
        }

        protected void bindItem(BaseViewHolder helper, final IntimacyRecord record) {
            TextView aNameView = (TextView) helper.getView(R.id.active_name);
            // The acting id is the current user's in mine mode and the other user's in other mode,
            // so the action text is phrased from that side.
            aNameView.setText(record.getActionText(mode == modeMine ? UserSession.getInstance().getAid() : activeId));
            TextView timeView = (TextView) helper.getView(R.id.time);
            timeView.setText(DateUtil.formatTime(record.getCreateTime()));
            TextView scoreView = (TextView) helper.getView(R.id.score);
            String scoreText = record.getScoreText();
            double score = record.getScore();
            // A non-empty score text replaces the number and is shown in grey. Otherwise the
            // number is red, with an explicit plus sign for positive values: 3.0 shows +3, 1.5
            // shows +1.5, -2.0 shows -2 and 0 shows 0.
            if (!TextUtils.isEmpty(scoreText)) {
                scoreView.setTextColor(context.getResources().getColor(R.color.public_txt_color_999999));
                scoreView.setText(scoreText);
            } else {
                scoreView.setTextColor(context.getResources().getColor(R.color.red));
                if (score == (int) score) {
                    scoreView.setText((score > 0 ? "+" : "") + (int) score + "");
                } else {
                    scoreView.setText((score > 0 ? "+" : "") + score + "");
                }
            }

            View topLayout = helper.getView(R.id.person_logo_frame);
            ImageView topLogoView = (ImageView) helper.getView(R.id.person_logo);
            TextView topNameView = (TextView) helper.getView(R.id.person_name);
            View saySomeThingFrame = helper.getView(R.id.say_msg_frame);
            TextView saySomeThingContentView = (TextView) helper.getView(R.id.say_msg);
            View contentLayout = helper.getView(R.id.active_frame);
            TextView contentTopView = (TextView) helper.getView(R.id.active_action);
            TextView contentBottomView = (TextView) helper.getView(R.id.active_msg);
            CusMiniPostInfoView cusMiniPostInfoView = (CusMiniPostInfoView) helper.getView(R.id.active_mini_post);

            // Rows are recycled, so all three optional frames are hidden first and each type case
            // turns on only what it uses. A type not listed below shows none of them.
            topLayout.setVisibility(View.GONE);
            saySomeThingFrame.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);

            switch (record.getType()) {
                case 101:
                case 1001:
                    contentLayout.setVisibility(View.VISIBLE);
                    cusMiniPostInfoView.setVisibility(View.GONE);
                    contentTopView.setVisibility(View.VISIBLE);
                    contentBottomView.setVisibility(View.VISIBLE);
                    contentTopView.setText("在" + record.getHomeName() + "里说");
                    contentBottomView.setText(ImThreadHelper.formatMessageSummary(record.getContent(), false));
                    break;
                case 201:
                case 1101:
                    contentLayout.setVisibility(View.VISIBLE);
                    cusMiniPostInfoView.setVisibility(View.VISIBLE);
                    contentTopView.setVisibility(View.VISIBLE);
                    contentBottomView.setVisibility(View.GONE);
                    contentTopView.setText("在" + record.getHomeName() + "里发布帖子");
                    cusMiniPostInfoView.setData(record.getPostInfo());
                    break;
                case 301:
                    contentLayout.setVisibility(View.VISIBLE);
                    saySomeThingFrame.setVisibility(View.VISIBLE);
                    cusMiniPostInfoView.setVisibility(View.VISIBLE);
                    contentTopView.setVisibility(View.VISIBLE);
                    contentBottomView.setVisibility(View.GONE);
                    String comment = ImThreadHelper.formatMessageSummary(record.getContent(), false);
                    // The comment frame shows only when the formatted content is non-empty, above
                    // the post preview.
                    if (TextUtils.isEmpty(comment)) {
                        saySomeThingFrame.setVisibility(View.GONE);
                    } else {
                        saySomeThingFrame.setVisibility(View.VISIBLE);
                        saySomeThingContentView.setText(comment);
                    }

                    contentTopView.setText("在" + record.getHomeName() + "里发布帖子");
                    cusMiniPostInfoView.setData(record.getPostInfo());
                    break;
                case 401:
                    contentLayout.setVisibility(View.VISIBLE);
                    saySomeThingFrame.setVisibility(View.VISIBLE);
                    cusMiniPostInfoView.setVisibility(View.GONE);
                    contentTopView.setVisibility(View.VISIBLE);
                    contentBottomView.setVisibility(View.VISIBLE);
                    // The main post's content is the body text. The record's own content goes in
                    // the comment frame only when it is non-empty and the acting user wrote it.
                    contentBottomView.setText(record.getMainPost().getContent());
                    String commentContent = ImThreadHelper.formatMessageSummary(record.getContent(), false);
                    if (!TextUtils.isEmpty(commentContent) && record.isAuthor(mode == modeMine ? UserSession.getInstance().getAid() : activeId)) {
                        saySomeThingFrame.setVisibility(View.VISIBLE);
                        saySomeThingContentView.setText(commentContent);
                    } else {
                        saySomeThingFrame.setVisibility(View.GONE);
                    }

                    contentTopView.setText("在" + record.getHomeName() + "的问答");
                    break;
                case 501:
                    // Only the comment frame shows for this type; the content frame stays hidden.
                    saySomeThingFrame.setVisibility(View.VISIBLE);
                    saySomeThingContentView.setText(ImThreadHelper.formatMessageSummary(record.getContent(), false));
                    break;
                case 601:
                case 701:
                case 801:
                case 901:
                    // Shows the party opposite the feed's owner: the other user in mine mode, and
                    // the current user in other mode.
                    topLayout.setVisibility(View.VISIBLE);
                    String logoUrl = mode == modeMine ? UrlUtil.getImageUrl(otherLogoUrl) : UrlUtil.getImageUrl(UserSession.getInstance().getLogo());
                    ImageLoader.getInstance().loadImage(context, topLogoView, logoUrl);
                    String name = mode == modeMine ? otherName : UserSession.getInstance().getName();
                    topNameView.setText(name);
                    break;
            }

            // Tapping the content frame opens the linked post if there is one, otherwise it joins
            // the linked home. With neither, no listener is set here.
            if (record.getPostInfo() != null) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VirtualHomePostInfo post = record.getPostInfo();
                        ActivityNavigator.openPostDetail(context, post.getId(), post.getHomeId(),
                                post.getAid(), post.getHomeId(), 0L,
                                0,
                                0,
                                10003, true, true, 0);
                    }
                });
            } else if (record.getHome() != null) {
                contentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JoinAndQuitHomePresenter.joinHome(context, record.getHome().getId());
                    }
                });
            }
        }
    }
}
