/*
 * Shows a searchable list of circles from which the user picks link targets: in type 1 a single
 * circle to apply to as an upper link, otherwise any number of circles to invite as lower links.
 * The base-class hook runs initViews, then initData, which reads the intent extras, wires the top
 * bar, search box and row taps, and loads the list. Submitting opens a text-input screen for a
 * reason. Its result comes back through onActivityResult and triggers applyTopLink or
 * inviteBottomLinks. selectedMap is shared by row taps, row binding and submission, while
 * statusMap marks circles that cannot be picked.
 */
package com.valleren.zq.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.util.ToastUtil;
import com.valleren.core.analytics.Analytics;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.util.JsonUtil;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.view.HomeInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请或邀请加入关联关系
 */
public class QuanLinkApplyAct extends AbsBaseFragmentActivity {

    /**
     * Full loaded list without the user's own circle; the adapter is built over this same
     * instance, so loadHomeList refills it in place rather than replacing it.
     */
    private List<VirtualHomeInfo> homeList = new ArrayList<>();
    /**
     * Rebuilt from scratch on every search text change and handed to the adapter only when it has
     * matches.
     */
    private List<VirtualHomeInfo> filteredList = new ArrayList<>();
    /**
     * Maps circle id to a relation status code; initData replaces it with the intent extra, which
     * may be null, so every read checks for null first.
     */
    private HashMap<Long, Integer> statusMap = new HashMap<>();
    /**
     * Selected circles keyed by id; in type 1 row taps keep it to at most one entry.
     */
    private HashMap<Long, VirtualHomeInfo> selectedMap = new HashMap<>();
    private Topbar topBar;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private EditText searchEdit;
    private TextView hintView;

    /**
     * 邀请下链圈子
     *
     * @param homeIds 圈子id
     */
    private void inviteBottomLinks(String reason, String homeIds) {
        // On success an analytics event is logged, an update intent is posted on the event bus and
        // the screen closes; on failure only the message is shown, leaving the selection in place.
        PostApi.inviteDownLinks(homeId, homeIds, reason, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object bizData, JSONObject allData) {
                Analytics.getInstance().onEvent("clk_homeChain_bottomChain_send");
                Intent intent = new Intent("com.valleren.action.ACTION_UPDATE_QUAN_LINK");
                eventBus.post(intent);
                finish();
            }

            @Override
            public void onFailure(Object bizData, String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * 1 means apply for an upper link; any other value means invite lower links; the intent
     * default is 1.
     */
    private int type = 0;
    /**
     * Becomes -1 when the extra is absent; used as the source circle for both requests and to drop
     * the user's own circle from the list.
     */
    private long homeId;

    /**
     * Must run before initData, which uses all four views.
     */
    private void initViews() {
        topBar = (Topbar) findView(R.id.topbar);
        searchEdit = (EditText) findView(R.id.et_search);
        hintView = (TextView) findView(R.id.tv_hint);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
    }

    private void initData() {
        Intent intent = getIntent();
        // Unchecked cast of the serializable extra; yields null when the caller sent no map.
        statusMap = (HashMap<Long, Integer>) intent.getSerializableExtra("map");
        type = intent.getIntExtra("type", 1);
        homeId = intent.getLongExtra("homeId", -1);
        topBar.showConfig("找圈子", true, false, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyAdapter(homeList);
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        if (type == 1) {
            hintView.setText("只可申请1个上链圈，申请上链圈需对方圈主、圈助审核");
            topBar.setRightButton("申请", 4);
        } else {
            hintView.setText("可邀请多个下链圈，邀请下链圈需对方圈主、圈助审核");
            topBar.setRightButton("邀请", 4);
        }
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onRightClick(View view) {
                finish();
            }

            @Override
            public void onMiddleClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                // With nothing selected only a type-specific toast is shown and no input screen
                // opens.
                if (selectedMap.size() == 0) {
                    if (type == 1) {
                        showToast("请选择一个圈子申请");
                    } else {
                        showToast("请选择一个圈子邀请");
                    }
                } else {
                    // Request code 18 here is the one onActivityResult handles; the prompt and
                    // title text depend on type.
                    ActivityNavigator.toInputText(context, 18, 2, 200, type == 1 ? "请输入申请理由" : "请输入邀请理由", type == 1 ? "申请上链圈子" : "邀请下链圈子", "", null, "发送", 0);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or whitespace-only keyword restores the full list; otherwise rows whose
                // getNameAddSuffix contains the keyword are kept, case-sensitively, so "ab"
                // matches "xabc" but not "AB". When nothing matches, the adapter keeps its
                // previous data and keyword.
                String keyword = s.toString().trim();
                filteredList = new ArrayList<>();
                if (StringUtil.isEmpty(keyword)) {
                    adapter.setKeyword(keyword);
                    adapter.setNewData(homeList);
                } else {
                    for (VirtualHomeInfo homeInfo : homeList) {
                        if (homeInfo.getNameAddSuffix().contains(keyword)) {
                            filteredList.add(homeInfo);
                        }
                    }
                    if (filteredList.size() != 0) {
                        adapter.setNewData(filteredList);
                        adapter.setKeyword(keyword);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes whatever list the adapter currently holds, full or
                // filtered, so it is read from adapter.getData() rather than homeList.
                VirtualHomeInfo homeInfo = (VirtualHomeInfo) QuanLinkApplyAct.this.adapter.getData().get(position);
                // Tapping a selected row deselects it; tapping an unselected row selects it only
                // when statusMap has no entry for its id.
                if (selectedMap.containsKey(homeInfo.getId())) {
                    selectedMap.remove(homeInfo.getId());
                } else {
                    //未选中，判断是否被禁止选择
                    if (statusMap == null || !statusMap.containsKey(homeInfo.getId())) {
                        //可以选择
                        if (type == 1) {
                            //单选，先清空
                            selectedMap.clear();
                        }
                        // Example: in type 1 with A selected, tapping B clears A and stores B; in
                        // other types A and B both stay selected.
                        selectedMap.put(homeInfo.getId(), homeInfo);
                    }
                }
                // A full refresh is used so that, in type 1, the previously checked row also gets
                // unchecked.
                QuanLinkApplyAct.this.adapter.notifyDataSetChanged();
            }
        });
        loadHomeList();
    }

    /**
     * Takes the last key from the iteration; since type 1 keeps at most one entry, that is the
     * chosen circle.
     */
    private void applyTopLink(String msg) {
        long otherHomeId = 0;
        for (long key : selectedMap.keySet()) {
            otherHomeId = key;
        }
        PostApi.applyUpLink(homeId, otherHomeId, msg, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object bizData, JSONObject allData) {
                Analytics.getInstance().onEvent("clk_homeChain_topChain_send");
                Intent intent = new Intent("com.valleren.action.ACTION_UPDATE_QUAN_LINK");
                eventBus.post(intent);
                finish();
            }

            @Override
            public void onFailure(Object bizData, String msg) {
                showToast(msg);
            }
        });
    }

    private void loadHomeList() {
        showLoading();
        PostApi.getHomeList(3, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object bizData, JSONObject allData) {
                hideLoadingView();
                try {
                    ArrayList<VirtualHomeInfo> tmpList = new ArrayList<>();
                    JSONArray jsonArray = JsonUtil.getValue(allData, "list", JSONArray.class);
                    // A missing or empty "list" leaves tmpList empty, so homeList is cleared.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            VirtualHomeInfo info = new VirtualHomeInfo(jsonObject);
                            //不显示自己的圈
                            if (info.getId() != homeId) {
                                tmpList.add(info);
                            }
                        }
                    }
                    // Clear and addAll keep the list instance the adapter was constructed with.
                    homeList.clear();
                    homeList.addAll(tmpList);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideLoadingView();
            }

            @Override
            public void onFailure(Object bizData, String msg) {
                ToastUtil.show(msg);
                hideLoadingView();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_quan_link_list;
    }

    @Override
    protected void initViews(View contentView) {
        initViews();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 18:
                // Null data means the input screen returned no result, so nothing is sent.
                if (data != null) {
                    String msg = data.getStringExtra("return_value");
                    if (type == 1) {
                        applyTopLink(msg);
                    } else {
                        // Each id is appended with a leading comma and substring(1) drops the
                        // first one: ids 5 and 9 give ",5,9" and then "5,9". Order follows HashMap
                        // iteration.
                        StringBuilder sb = new StringBuilder();
                        for (long key : selectedMap.keySet()) {
                            sb.append("," + key);
                        }
                        inviteBottomLinks(msg, sb.toString().substring(1));
                    }
                }
                break;
        }
    }

    @Override
    public void registerEventBus() {
        // Registers the activity context with the event bus.
        eventBus.register(context);
    }

    @Override
    public void unregisterEventBus() {
        eventBus.unregister(context);
    }

    /**
     * Raw adapter whose items are cast to VirtualHomeInfo in convert; it reads the activity's
     * statusMap and selectedMap for each row.
     */
    public class MyAdapter extends BaseQuickAdapter {
        /**
         * Passed to each row's HomeInfoView on every bind; updated by the search watcher.
         */
        private String keyword = "";

        public MyAdapter(List<VirtualHomeInfo> data) {
            super(R.layout.item_quan_link_home_list, data);
        }

        protected void bindHomeItem(BaseViewHolder helper, VirtualHomeInfo homeInfo) {
            HomeInfoView homeInfoView = helper.getView(R.id.home_info_view);
            LinearLayout llContainer = helper.getView(R.id.ll_ll);
            CheckBox checkBox = helper.getView(R.id.check_box_right);
            TextView stateView = helper.getView(R.id.tv_state);
            homeInfoView.setShowRing(false);
            homeInfoView.setShowContentWhenPrivateQuan(false);
            homeInfoView.setKeyword(keyword);
            // Resets this flag on the model itself before the view reads it.
            homeInfo.setImTopFlag(0);
            homeInfoView.setHomeInfo(homeInfo);
            llContainer.setVisibility(View.VISIBLE);
            // -1 means the circle has no status entry, so a selectable checkbox is shown in place
            // of a status label.
            int state = -1;
            if (statusMap != null && statusMap.containsKey(homeInfo.getId())) {
                state = statusMap.get(homeInfo.getId());
            }
            if (state == -1) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setEnabled(true);
                stateView.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                // Codes 10, 11 and 12 show "already upper link", "already lower link" and
                // "inviting"; any other code shows "pending review".
                if (state == 10) {
                    stateView.setText("已是上链");
                } else if (state == 11) {
                    stateView.setText("已是下链");
                } else if (state == 12) {
                    stateView.setText("邀请中");
                } else {
                    stateView.setText("待审核");
                }
            }
            // Rows are recycled, so the checked state is set explicitly on every bind from
            // selectedMap.
            if (selectedMap.containsKey(homeInfo.getId())) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void convert(BaseViewHolder helper, Object item) {
            // Every item is bound through bindHomeItem.
            bindHomeItem(helper, (VirtualHomeInfo) item);
        }
    }

}
