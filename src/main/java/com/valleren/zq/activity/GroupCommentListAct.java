/*
 * Shows a group's score summary and a paged list of its comments. initView reads the room extras
 * and shows the logo, the name and the average score rounded to one decimal. loadLabels then
 * fetches per-label counts; once they arrive, setupLabels draws them and starts the first
 * loadComments. Comments are fetched 20 at a time with offset as a cursor: pull-down reload resets
 * it to 0 and clears the list, and pull-up sets it to the id of the last loaded comment. The left
 * top-bar button opens GroupCommentAct for a result, and a RESULT_OK return triggers reload.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.CustomLabelLayout;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DateUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.model.RewardRecord;
import com.valleren.zq.model.SimpleProfile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCommentListAct extends AbsBaseFragmentActivity {

    private Topbar topbar;

    private ImageView logoView;
    private TextView groupNameText;
    private RatingBar ratingBar;
    private CustomLabelLayout labelLayout;
    private TextView commentCountText;
    private RelativeLayout noDataLayout;
    private PullToRefreshListView listView;

    private CommentAdapter commentAdapter;
    /**
     * Passed to the adapter once in initView. loadComments appends to it and reload clears it,
     * each time followed by notifyDataSetChanged.
     */
    private List<RewardRecord> comments = new ArrayList<RewardRecord>();

    private long roomId;
    private String roomName;
    private String roomLogo;
    /**
     * Summary strings of the form name(count), built from the tag-count response.
     */
    private List<String> labelTexts = new ArrayList<String>();
    /**
     * Display names looked up by id minus one, so id 1 is the first entry. Both the summary and
     * every row use this lookup, so the order of this list decides which name each id shows.
     */
    private List<String> labelNames = new ArrayList<String>();
    /**
     * 0 asks for the first page; otherwise it holds the id of the last loaded comment.
     */
    private int offset = 0;
    /**
     * Average score from the "roomScore" extra; 0 when the extra is absent.
     */
    private double roomScore = 0;

    private void findViews() {
        topbar = findView(R.id.topbar);
        logoView = findView(R.id.iv_head_logo);
        groupNameText = findView(R.id.tv_group_name);
        ratingBar = findView(R.id.rating_bar);
        labelLayout = findView(R.id.cus_lable);
        commentCountText = findView(R.id.tv_comment_count);
        listView = findView(R.id.list_view);
        noDataLayout = findView(R.id.rl_no_data);
    }

    /**
     * Draws the counts as display-only labels, with no selection, no clicks and the same drawable
     * for both states. Because it then starts the first comment load, comments load only after
     * loadLabels gets an ok response.
     */
    private void setupLabels(List<String> labelTexts) {
        labelLayout.setLabels(labelTexts);
        labelLayout.setAddFlagNeedShown(false);//是否显示添加
        labelLayout.setSelected(false);
        labelLayout.setMaxSelectCount(0);
        labelLayout.setAllowClick(false);
        labelLayout.setLineVerticalSpacingDp(5);
        labelLayout.setSingleCellHorizontalSpacingDp(10);
        labelLayout.setNeedWrapContentWidth(true);
        labelLayout.setCellExtWidthForPoint9Theme(6);
        labelLayout.setCellStyle(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), R.drawable.bg_group_comment_label_select,
                R.drawable.bg_group_comment_label_select);

        loadComments();
    }

    private void initView() {
        roomId = getIntent().getLongExtra("roomId", 0);
        roomName = getIntent().getStringExtra("roomName");
        roomLogo = getIntent().getStringExtra("roomLogo");
        roomScore = getIntent().getDoubleExtra("roomScore", 0);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "点评");
        topbar.setTitle("点评");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // Opens the scoring screen; onActivityResult matches request code 1001 to reload
                // after a successful publish.
                Intent intent = new Intent(activity, GroupCommentAct.class);
                intent.putExtra("roomId", roomId);
                intent.putExtra("roomName", roomName);
                startActivityForResult(intent, 1001);
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });

        // Filled before loadLabels runs and before the adapter binds any row, since both index
        // into this list.
        labelNames.add("色情低俗");
        labelNames.add("乱发广告");
        labelNames.add("政治敏感");
        labelNames.add("违法暴力");
        labelNames.add("欺诈骗钱");
        labelNames.add("素质低下");

        commentAdapter = new CommentAdapter(activity);
        commentAdapter.setItems(comments);
        listView.setAdapter(commentAdapter);

        loadLabels();

        ImageLoader.getInstance().display(activity, logoView, roomLogo);
        groupNameText.setText(roomName);

        // Rounds half-up to one decimal before display: a score of 4.25 becomes 4.3 and 4.24
        // becomes 4.2. The string round trip then turns it into the float that setRating takes.
        BigDecimal b = new BigDecimal(roomScore);
        double value = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        ratingBar.setRating(Float.valueOf(value + ""));

        // Both directions are enabled: pull-down reloads from the start and pull-up fetches the
        // next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded, offset keeps its current value, so pulling up on an empty
                // list repeats the last request.
                if (comments.size() != 0) {
                    offset = comments.get(comments.size() - 1).getId();
                }
                loadComments();
            }
        });

    }

    /**
     * 加载点评标签
     */
    private void loadLabels() {
        // Each key in the response's data is a 1-based label id and its value is a count. For
        // example, key "2" with count 5 adds the second name followed by "(5)".
        RoomApi.getRoomScoreTagCount(roomId, new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                // On failure neither the labels nor the first page of comments are loaded, because
                // the first loadComments call is reached only through setupLabels.
                showLoadingView();
            }

            @Override
            public void onSuccess(Object argObject, String argResult) {
                try {
                    JSONObject jo = new JSONObject(argResult);
                    String msg = jo.optString("msg");
                    boolean ok = jo.optBoolean("ok");
                    int errorcode = jo.optInt("code");
                    if (ok) {
                        // Reading data with optString and parsing it again accepts either a nested
                        // object or a JSON string.
                        String data = jo.optString("data");
                        JSONObject jsonData = new JSONObject(data);
                        Iterator<String> it = jsonData.keys();
                        while (it.hasNext()) {
                            String key = it.next();
                            int count = jsonData.optInt(key);
                            labelTexts.add(labelNames.get(Integer.parseInt(key) - 1) + "(" + count + ")");
                        }

                        setupLabels(labelTexts);
                    } else {
                        Log.e("TAG", "errorcode" + errorcode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets offset and clears the list before loading, so the response replaces the rows instead
     * of extending them. Notifying first empties the screen while the request runs.
     */
    private void reload() {
        offset = 0;
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        loadComments();
    }

    /**
     * Requests up to 20 comments after offset and appends them. Every ok response also updates the
     * count header from recordNum. Both callbacks end the pull indicator and close the waiting
     * dialog.
     */
    private void loadComments() {
        hideLoadingView();
        showWaiting();
        RoomApi.getRoomScoreList(roomId, offset, 20, new HttpCallback() {
            @Override
            public void onFailure(Object paramObject, HTTPException paramHTTPException) {
                showLoadingView();
                dismissLoadingDialogIfShown();
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(Object argObject, String argResult) {
                showLoadingView();
                dismissLoadingDialogIfShown();
                listView.onRefreshComplete();
                try {
                    JSONObject jo = new JSONObject(argResult);
                    String msg = jo.optString("msg");
                    boolean ok = jo.optBoolean("ok");
                    int errorcode = jo.optInt("code");
                    if (ok) {
                        JSONObject data = jo.optJSONObject("data");
                        int recordNum = data.optInt("recordNum");
                        commentCountText.setText("点评（" + recordNum + "）");

                        JSONArray jsonArray = data.optJSONArray("records");
                        // An empty page means the end of the list when rows already exist; when no
                        // rows exist it means there are no comments, and the no-data layout is
                        // shown.
                        if (jsonArray.length() == 0) {
                            if (comments.size() > 0) {
                                showToast("某有更多数据了~");
                            } else {
                                noDataLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each record is appended, so the list grows page by page until
                                // reload clears it.
                                RewardRecord record = RewardRecord.fromJson(jsonArray.getJSONObject(i));
                                comments.add(record);
                            }

                            commentAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Log.e("TAG", "errorcode" + errorcode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void initViews(View parmView) {
        findViews();
        initView();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_comment_list;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GroupCommentAct returns RESULT_OK only after a successful publish, so leaving that
        // screen without publishing causes no reload.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            reload();
        }
    }

    /**
     * Binds one RewardRecord per row: the poster's logo and name from its profile, the formatted
     * creation time, the star value and the tag labels. It reads the activity's labelNames to turn
     * tag ids into names.
     */
    private class CommentAdapter extends SwipeListAdapter {

        public CommentAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.group_comment_item;
        }

        @Override
        public void bindItemView(ViewHolder holder, Object item) {
            bindItem(holder, (RewardRecord) item);
        }

        public void bindItem(ViewHolder holder, RewardRecord comment) {
            ImageView logoView = holder.findView(R.id.iv_head);
            TextView nameText = holder.findView(R.id.tv_name);
            TextView timeText = holder.findView(R.id.tv_time);
            RatingBar ratingBar = holder.findView(R.id.rating_bar);
            CustomLabelLayout labelLayout = holder.findView(R.id.cus_lable);

            SimpleProfile profile = comment.getProfile();
            ImageLoader.getInstance().display(context, logoView, profile.getLogo());
            nameText.setText(profile.getName());
            timeText.setText(DateUtil.formatTime(comment.getCreateTime()));
            // The value goes through a string to become the float that setRating takes.
            ratingBar.setRating(Float.valueOf(comment.getValue() + ""));
            // Visibility is set in both branches, so a reused row never keeps the previous
            // comment's label area.
            if (!TextUtils.isEmpty(comment.getTag())) {
                labelLayout.setVisibility(View.VISIBLE);
                List<String> labels = new ArrayList<>();
                // A tag is one id or comma-separated 1-based ids into labelNames. For example,
                // "1,3" shows the first and third names. Ids outside the list are skipped. A tag
                // without a comma splits into itself, so one id goes through the same loop.
                String[] ids = comment.getTag().split(",");
                for (int i = 0; i < ids.length; i++) {
                    int index = Integer.parseInt(ids[i]) - 1;// id是从1开始的转化为数组
                    if (index < labelNames.size() && index >= 0) {
                        labels.add(labelNames.get(index));
                    }
                }

                labelLayout.setLabels(labels);
                labelLayout.setAddFlagNeedShown(false);//是否显示添加
                labelLayout.setSelected(false);
                labelLayout.setMaxSelectCount(0);
                labelLayout.setAllowClick(false);
                labelLayout.setLineVerticalSpacingDp(5);
                labelLayout.setSingleCellHorizontalSpacingDp(10);
                labelLayout.setNeedWrapContentWidth(true);
                labelLayout.setCellExtWidthForPoint9Theme(6);
                // Unlike the summary, normal cells in rows use the unselected drawable; clicks
                // stay disabled.
                labelLayout.setCellStyle(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), R.drawable.bg_group_comment_label,
                        R.drawable.bg_group_comment_label_select);
            } else {

                labelLayout.setVisibility(View.GONE);
            }
        }

    }
}
