/*
 * Lists circles split into those created by the signed-in account and those it has joined. If the
 * launching intent carries a non-empty "list" extra, that list alone is shown as the joined list,
 * with no network call. Otherwise loadHomelands fetches the account's circles and sorts each one
 * into createdHomes or takenHomes by its creator's account id. Both lists are shared with their
 * adapters by reference and are notified after changes. When the "KEY_RETURN_VIRTUAL_HOME_INFO"
 * param is true, a click hands the chosen circle back to the caller through selectHome. Otherwise
 * the circle is opened, and a joined row is dropped when any result comes back.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollListView;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.RoundRectImage;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.VirtualHomeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomelandAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private HomelandAdapter createAdapter;
    private HomelandAdapter takeAdapter;
    private NoScrollListView createList, takeList;
    private RelativeLayout noDataLayout;
    private LinearLayout listLayout, createLayout, takeLayout;
    private List<VirtualHomeInfo> createdHomes = new ArrayList<>();
    private List<VirtualHomeInfo> takenHomes = new ArrayList<>();
    /**
     * Circles supplied by the caller; when present and non-empty they replace the network load.
     */
    private ArrayList<VirtualHomeInfo> subscribedHomes;
    private boolean returnResult = false;//是否返回选中的家园信息
    /**
     * Index of the joined row last opened for a result; -1 means none is pending.
     */
    private int clickedIndex = -1;
    /**
     * Set once state has been restored, so a later load notifies both adapters again.
     */
    private boolean restored;

    private void findViews() {
        topbar = (Topbar) findView(R.id.topbar);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
        createList = (NoScrollListView) findView(R.id.lv_create);
        takeList = (NoScrollListView) findView(R.id.lv_take);
        listLayout = (LinearLayout) findView(R.id.ll_ll);
        createLayout = (LinearLayout) findView(R.id.ll_create);
        takeLayout = (LinearLayout) findView(R.id.ll_take);
    }

    /**
     * Puts the circle under "KEY_VIRTUAL_HOME_INFO" with RESULT_OK and closes the screen.
     */
    private void selectHome(final VirtualHomeInfo info) {
        Intent intent = new Intent();
        intent.putExtra("KEY_VIRTUAL_HOME_INFO", info);
        MyHomelandAct.this.setResult(RESULT_OK, intent);
        MyHomelandAct.this.finish();
    }

    private void initData() {
        subscribedHomes = (ArrayList<VirtualHomeInfo>) getIntent().getSerializableExtra("list");
        topbar.setSectionsVisible(true, true, false);
        takeAdapter = new HomelandAdapter(context);
        // With circles passed in, listLayout is hidden and createAdapter is never built; only the
        // else branch creates it, and that is the only branch that calls loadHomelands.
        if (subscribedHomes != null && subscribedHomes.size() > 0) {
            topbar.setTitle("订阅的圈子");
            listLayout.setVisibility(View.GONE);
            takenHomes.addAll(subscribedHomes);
            takeAdapter.setItems(takenHomes);
        } else {
            topbar.setTitle("我的圈子");
            createAdapter = new HomelandAdapter(context);
            createAdapter.setItems(createdHomes);
            createList.setAdapter(createAdapter);
            takeAdapter.setItems(takenHomes);
            loadHomelands();
        }
        takeList.setAdapter(takeAdapter);
        // Clicks on the created list open the circle without waiting for a result, so they never
        // set clickedIndex.
        createList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (MyHomelandAct.this.returnResult) {
                    selectHome(createdHomes.get(position));
                } else {
                    ActivityNavigator.openVillageHome(context, createdHomes.get(position).getId());
                }
            }
        });
        takeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (MyHomelandAct.this.returnResult) {
                    selectHome(takenHomes.get(position));
                } else {
                    clickedIndex = position;
                    // clickedIndex is set just before the circle is opened with request code 1001,
                    // so onActivityResult knows which joined row to remove.
                    ActivityNavigator.startVillageHome(context, takenHomes.get(position).getId(), position, 1001);
                }
            }
        });
    }

    private void loadHomelands() {

        // The waiting dialog is dismissed at the top of both callbacks.
        showWaiting();
        GroupApi.getMyHomeListDefault(new HttpCallback() {
            @Override
            public void onFailure(Object o, HTTPException e) {
                dismissLoadingDialog();
                e.printStackTrace();
                // After a failure, the no-data panel shows only when both lists are empty.
                if (takenHomes.size() > 0 || createdHomes.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Object o, String s) {
                dismissLoadingDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only a "code" of 200 is handled; any other code shows a failure toast and
                    // leaves both lists unchanged.
                    if (jsonObject.optInt("code") == 200) {
                        JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                VirtualHomeInfo virtualHomeInfo = new VirtualHomeInfo(jsonArray.optJSONObject(i));
                                // Sorting by creator: when the signed-in account is 42, a circle
                                // whose creatorAid is 42 goes to createdHomes, and every other
                                // circle goes to takenHomes.
                                if (virtualHomeInfo.getCreatorAid() == BaseApplication.getInstance().getAccountId()) {
                                    createdHomes.add(virtualHomeInfo);
                                } else {
                                    takenHomes.add(virtualHomeInfo);
                                }
                            }
                            // Each section is hidden when its list is empty and shown and
                            // refreshed otherwise.
                            if (createdHomes.size() == 0) {
                                createLayout.setVisibility(View.GONE);
                            } else {
                                createLayout.setVisibility(View.VISIBLE);
                                createAdapter.notifyDataSetChanged();
                            }
                            if (takenHomes.size() == 0) {
                                takeLayout.setVisibility(View.GONE);
                                takeList.setVisibility(View.GONE);
                            } else {
                                takeList.setVisibility(View.VISIBLE);
                                takeLayout.setVisibility(View.VISIBLE);
                                takeAdapter.notifyDataSetChanged();
                            }
                            // After a state restore, both adapters are notified again whatever the
                            // section checks above did.
                            if (restored) {
                                createAdapter.notifyDataSetChanged();
                                takeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty response shows the no-data panel and leaves section
                            // visibility as it was.
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LogToast.showToast2(context, "访问失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initParams(Bundle params) {
        // returnResult stays false when there is no bundle or it lacks the key.
        if (params != null) {
            returnResult = params.getBoolean("KEY_RETURN_VIRTUAL_HOME_INFO", false);
        }
    }

    @Override
    protected void initViews(View view) {
        findViews();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_homeland;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && clickedIndex >= 0 && clickedIndex < takenHomes.size()) {
            // Any non-null result drops the clicked row, whatever the request or result code.
            // It is ignored unless a take-list click has set clickedIndex, which is then cleared.
            takenHomes.remove(clickedIndex);
            clickedIndex = -1;
            takeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Read only by loadHomelands.
        restored = true;
    }

    /**
     * Items arrive through setItems as the activity's own lists, and each row uses the
     * item_my_homeland layout.
     */
    public class HomelandAdapter extends SwipeListAdapter {

        public HomelandAdapter(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.item_my_homeland;
        }

        public void bindItem(final ViewHolder holder, final VirtualHomeInfo item) {
            RoundRectImage iv_icon = (RoundRectImage) holder.findView(R.id.iv_icon);
            TextView name = (TextView) holder.findView(R.id.tv_name);
            TextView take_nu = (TextView) holder.findView(R.id.tv_take_num);
            // The logo path is resolved against ServerConfig.currentDomain before it is loaded.
            ImageLoader.getInstance().display(context, iv_icon, ImageUrls.resolveUrl(item.getLogo(), ServerConfig.currentDomain));
            name.setText(item.getName());
            // A circle with a member count of 12 shows "订阅：12人".
            take_nu.setText("订阅：" + item.getMemberCount() + "人");
        }

        @Override
        public void bindItemView(ViewHolder holder, Object obj) {
            bindItem(holder, (VirtualHomeInfo) obj);
        }
    }
}
