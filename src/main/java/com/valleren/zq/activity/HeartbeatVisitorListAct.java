/*
 * Pages visitor logs from GroupApi into one growing list that the grid adapter shows. loadPage is
 * the only path to fetching: it runs once at start and again when a downward scroll brings the
 * last item into view. The loading and hasMore flags let only one request run at a time and stop
 * requests after a short page. pageIndex advances only on success, so after a failed request the
 * next scroll asks for the same page again.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.zq.adapter.HeartVisitorAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GameVisitor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All recent visitors of the user's heartbeat page in one group (type 20 for the provoke page,
 * 21 for the feeling page) as a grid of logos, 20 a page; scrolling to the end loads the next page. Tapping a
 * visitor opens that person.
 */
public class HeartbeatVisitorListAct extends AbsBaseFragmentActivity {

    private static final int PAGE_SIZE = 20;

    private long roomId;
    private int type;
    /**
     * Pages are 1-based; this holds the next page to request.
     */
    private int pageIndex = 1;
    private boolean loading = false;
    private boolean hasMore = true;
    private ArrayList<GameVisitor> visitors = new ArrayList<GameVisitor>();
    private HeartVisitorAdapter adapter;

    @Override
    protected void initParams(Bundle bundle) {
        roomId = getIntent().getLongExtra("roomId", 0);
        // Defaults to 20 when the extra is missing.
        type = getIntent().getIntExtra("type", 20);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews(View root) {
    }

    @Override
    protected void onAfterCreate(boolean isInited) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TitleTopbar.addBack(this, layout, "最近来访");

        RecyclerView recyclerView = new RecyclerView(this);
        int pad = (int) (15 * getResources().getDisplayMetrics().density);
        // No right padding, so the grid reaches the right edge of the screen.
        recyclerView.setPadding(pad, pad, 0, pad);
        // Five logos per row, so a full page of 20 fills four rows.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HeartVisitorAdapter(this, visitors);
        adapter.setItemClickListener(new HeartVisitorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                GameVisitor visitor = visitors.get(position);
                // Taps on visitors without a profile do nothing.
                if (visitor.getAccount_profile() != null) {
                    ActivityNavigator.startPersonInfo(activity, visitor.getAccount_profile().getAccountId());
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires only on downward scrolls once the last loaded item is visible; with 20
                // loaded that means position 19 or later.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= visitors.size() - 1) {
                    loadPage();
                }
            }
        });
        layout.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        loadPage();
    }

    private void loadPage() {
        // Drops calls while a request is running or after the last page, so a burst of scroll
        // events starts at most one request.
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        GroupApi.getRecentVisitorLogs(roomId, type, PAGE_SIZE, pageIndex, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                loading = false;
                JSONArray list = data.optJSONArray("list");
                // A missing list counts as an empty page, which ends paging.
                int count = list == null ? 0 : list.length();
                for (int i = 0; i < count; i++) {
                    visitors.add(new GameVisitor(list.optJSONObject(i)));
                }
                // A full page may be followed by more: 20 items keeps hasMore true, while 7 items
                // sets it false and stops further loads.
                hasMore = count >= PAGE_SIZE;
                pageIndex++;
                // The same list object is handed back; new visitors are appended to it, not
                // swapped in.
                adapter.setVisitors(visitors);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object tag, String msg) {
                // Clears the flag so a later scroll can retry; hasMore and pageIndex are left as
                // they were.
                loading = false;
                showToast(msg);
            }
        });
    }
}
