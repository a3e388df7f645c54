/*
 * Pages through the report history of one group member and shows the messages through an
 * ImReportHistoryAdapter. initViews reads the group and member ids from the intent and requests
 * the first page with lastId 0. Pulling up requests the next page, passing the imId of the last
 * message already shown. Each page holds up to pageSize items, and the parsed IM objects are
 * appended to imList, the same list the adapter was built on. A response whose ok is false shows
 * its msg, and an empty page shows a toast and leaves the list unchanged.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.widget.ListView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.IM;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ImReportHistoryAdapter;
import com.valleren.zq.api.GroupApi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupReportHistoryAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private long groupId;
    private ArrayList<IM> imList;
    private ImReportHistoryAdapter adapter;
    private PullToRefreshListView listView;
    private long memberId;
    /**
     * Sent as the page size with every request.
     */
    private int pageSize = 20;
    /**
     * Overwritten from data.nextFlag on each successful response.
     */
    private int nextFlag = 1;

    private void initData() {
        groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0);
        memberId = getIntent().getLongExtra("ARG_MEMBER_ID", 0);
        imList = new ArrayList<IM>();
        // The adapter is built over imList itself, so appending to imList and then notifying is
        // how new rows appear.
        adapter = new ImReportHistoryAdapter(0, this, imList);
    }

    /**
     * lastId is 0 for the first page and otherwise the imId of the last loaded message, so pages
     * follow each other.
     */
    private void loadHistory(final long lastId) {
        GroupApi.getReportDetailHis(groupId, memberId, lastId, pageSize, new HttpCallback() {

            @Override
            public void onSuccess(Object arg0, String arg1) {
                // The pull-up indicator is stopped before parsing, so it ends whatever the parse
                // outcome.
                listView.onRefreshComplete();
                parseHistory(arg1);
            }

            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                // On failure a toast is shown, and the messages already shown stay in place.
                dismissLoadingDialogIfShown();
                showToast("");
            }
        });
    }

    private void parseHistory(String response) {
        ArrayList<IM> ims = new ArrayList<IM>();
        JSONObject jb = null;
        try {
            jb = new JSONObject(response);
            boolean success = jb.optBoolean("ok");
            String msg = jb.optString("msg");
            if (success) {
                JSONObject data = jb.optJSONObject("data");
                nextFlag = data.optInt("nextFlag");
                JSONArray ja = data.optJSONArray("imList");
                // A missing or empty array leaves ims empty, which leads to the toast branch
                // below.
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject o = ja.getJSONObject(i);
                        IM im = new IM(o);
                        ims.add(im);
                    }
                }
                // An empty page appends nothing; for example, a pull-up after the last page only
                // shows a toast.
                if (ims.size() == 0) {
                    showToast("");
                } else {
                    imList.addAll(ims);
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews(View view) {
        initData();
        topbar = (Topbar) findView(R.id.topbar);
        listView = (PullToRefreshListView) findView(R.id.listview);
        topbar.setTitle("");
        topbar.setSectionsVisible(true, false, false);
        loadHistory(0);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded yet there is no last message to use as lastId, so the
                // pull-up is ignored.
                if (imList == null || imList.size() <= 0) {
                    return;
                }
                // For example, with 20 messages loaded, the imId of item 19 is passed as lastId.
                long imId = imList.get(imList.size() - 1).getImId();
                loadHistory(imId);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_report_history;
    }

}
