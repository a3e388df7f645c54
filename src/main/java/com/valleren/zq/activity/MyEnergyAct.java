/*
 * Shows the user's energy and energy-coin balances above a log of records grouped by day, with two
 * tabs that share one list. The selected tab lives in currentType (1 or 2). Each tab tap clears
 * that tab's record list and fetches its balance: getPowerValue for tab 1, getMyPower for tab 2.
 * On success the balance call chains into loadEnergyRecords, which appends the returned page to
 * energyRecords or moneyRecords and calls showRecords. showRecords groups the records into one
 * entry per day for the adapter, whose row binding reads currentType again to lay out each record.
 * setupViews starts the tab-1 chain when the screen opens.
 */
package com.valleren.zq.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultFooter;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.LogEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEnergyAct extends AbsBaseFragmentActivity implements View.OnClickListener{
    private ImageView backIcon,rightIcon;
    private TextView myEnergyTab,energyMoneyTab; //我的能量 能量钱
    private LinearLayout myEnergyLayout,energyMoneyLayout;
    private SpringView refreshLayout;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private TextView energyText,currentEnergyText;
    /**
     * One backing list per tab; onClick clears the list for the tab being opened, because
     * loadEnergyRecords only appends.
     */
    private List<LogEntry> energyRecords = new ArrayList<>();
    private List<LogEntry> moneyRecords = new ArrayList<>();
    /**
     * Both balances are written by showRecords whichever tab is showing; walletValue stays 0 until
     * loadWalletInfo succeeds.
     */
    private int powerValue = 0;
    private int walletValue = 0;
    /**
     * The adapter also reads this while binding, so it must match the list last passed to
     * showRecords.
     */
    private int currentType = 1; //选项 1：我的能量  2：能量币
    private int powerRate;
    /**
     * Sent as the timestamp argument of getWalletLogs for both tabs.
     */
    private long lastTimestamp = 0;
    /**
     * Built on the first tap of the info icon and kept for reuse, so later taps only show it
     * again.
     */
    private AlertDialog dialog;

    private void findViews() {

        backIcon = (ImageView) findView(R.id.iv_back);
        rightIcon = (ImageView) findView(R.id.iv_energy_right);
        myEnergyTab = (TextView) findView(R.id.tv_my_energy);
        energyMoneyTab = (TextView) findView(R.id.tv_energy_money);
        myEnergyLayout = (LinearLayout) findView(R.id.ll_my_energy);
        energyMoneyLayout = (LinearLayout) findView(R.id.ll_energy_money);
        refreshLayout = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        energyText = (TextView) findView(R.id.tv_energy);
        currentEnergyText = (TextView) findView(R.id.tv_current_energy);

    }

    /**
     * 网络请求获取能量信息
     */
    private void loadEnergyRecords(final int type, long timestamp) {

        // The callback only adds records, so callers clear the matching list before a fresh load.
        GroupApi.getWalletLogs(GroupApplication.getInstance().getAccountId(), 1, type, timestamp, 20, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Drops a reply for a tab that is no longer selected. For example, if a tab-1
                // request is still pending when the user switches to tab 2, the tab-1 reply is
                // ignored and cannot fill the coin list; tab 2's own reply dismisses the loading
                // dialog.
                if (type != currentType) return;
                dismissLoadingDialog();
                JSONArray recordsArray = data.optJSONArray("list");
                if (recordsArray != null && recordsArray.length() > 0) {
                    for (int i = 0; i < recordsArray.length(); i ++) {
                        LogEntry logEntry = new LogEntry(recordsArray.optJSONObject(i));
                        if (type == 1) {
                            energyRecords.add(logEntry);
                            // showRecords runs after every appended record, so the list shown
                            // after the last record holds the whole page.
                            showRecords(energyRecords);
                        }else {
                            moneyRecords.add(logEntry);
                            showRecords(moneyRecords);
                        }

                    }
                }else {
                    // An empty or missing "list" still redraws, so the balances update and rows
                    // already held stay on screen.
                    if (type == 1) {
                        showRecords(energyRecords);
                    }else {
                        showRecords(moneyRecords);
                    }

                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                // On failure only the dialog is hidden; the list and balances keep their values.
                dismissLoadingDialog();
            }
        });

    }

    /**
     * 在布局中展示我的能量信息 或者 能量币信息
     */
    private void showRecords(List<LogEntry> records) {
        energyText.setText(""+powerValue);
        currentEnergyText.setText(""+walletValue);

        // flag holds the "MM-dd" keys already seen, and firstDays holds the createTime of the
        // first record for each key, in input order.
        List<LogEntry> data = new ArrayList<>();
        List<String> flag = new ArrayList<>();
        List<Long> firstDays = new ArrayList<>();
        for (LogEntry item : records) {
            //取出每天第一条数据的时间
            if (!flag.contains(DateUtil.format(item.getCreateTime(),"MM-dd"))){
                flag.add(DateUtil.format(item.getCreateTime(),"MM-dd"));
                firstDays.add(item.getCreateTime());
            }
        }
        //每个日期下面所有的日志
        for (Long day : firstDays) {
            // A group header is a bare LogEntry that holds only the day's time and, as children,
            // that day's records.
            LogEntry entry = new LogEntry();
            entry.setCreateTime(day);
            for (LogEntry item : records) {
                // For example, records at 05-03 10:00, 05-03 08:00 and 05-02 09:00 give firstDays
                // [05-03 10:00, 05-02 09:00]. This scan then puts two children under 05-03 and one
                // under 05-02.
                if (DateUtil.format(item.getCreateTime(),"MM-dd").equals(DateUtil.format(day,"MM-dd"))){
                    entry.getChildren().add(item);
                }
            }

            data.add(entry);
        }

        // Replaces the adapter's data with the grouped list, so the list passed to the constructor
        // is no longer what the rows show.
        adapter.setNewData(data);
    }

    /**
     * Shows one row per day. Each row inflates one child view for every record in that day's
     * group.
     */
    public class MyAdapter extends BaseQuickAdapter {

        public MyAdapter(List<LogEntry> data) {
            super(R.layout.item_ll_my_energy,data);
        }

        /**
         * Recycled holders still contain the previous day's child views, so contentLayout is
         * emptied before the records are added.
         */
        public void bindRecord(BaseViewHolder holder,LogEntry entry){
            TextView timeText = holder.getView(R.id.tv_date);
            LinearLayout contentLayout = holder.getView(R.id.ll_content);
            timeText.setText(DateUtil.format(entry.getCreateTime(),"MM-dd"));
            contentLayout.removeAllViews();
            for (LogEntry item : entry.getChildren()) {
                View view = View.inflate(context, R.layout.item_my_energy, null);
                TextView toText = (TextView) view.findViewById(R.id.tv_to);
                TextView nameText = (TextView) view.findViewById(R.id.tv_name);
                TextView contentText = (TextView) view.findViewById(R.id.tv_content);
                TextView energyNumText = (TextView) view.findViewById(R.id.tv_energy_num);
                TextView timeText1 = (TextView) view.findViewById(R.id.tv_time);

                timeText1.setText(DateUtil.format(item.getCreateTime(),"HH:mm"));
                // currentType is read at bind time, so the row layout follows the tab that is
                // selected now.
                if (currentType == 1) { //我的能量
                    toText.setVisibility(View.INVISIBLE);
                    nameText.setText(item.getTargetName());
                    // For a des such as "a b", this shows "b"; a des with no space is shown whole.
                    String[] words = item.getDes().split(" ");
                    if (words.length > 1) {
                        contentText.setText(words[1]);
                    }else {
                        contentText.setText(item.getDes());
                    }
                    energyNumText.setText("+"+item.getValue());
                }else { //能量币
                    // Log types 2 and 3 hide the target fields and show the text before the first
                    // space, for example "a" from "a b".
                    if (item.getLogType() == 2 || item.getLogType() == 3) {
                        toText.setVisibility(View.GONE);
                        nameText.setVisibility(View.GONE);
                        if (item.getDes().contains(" ")) {
                            contentText.setText(item.getDes().split(" ")[0]);
                        }else {
                            contentText.setText(item.getDes());
                        }
                        energyNumText.setText("+"+item.getValue());
                    }else if (item.getLogType() == 5) {
                        toText.setVisibility(View.VISIBLE);
                        nameText.setVisibility(View.VISIBLE);
                        nameText.setText(item.getTargetName());
                        String[] parts = item.getDes().split(" ");
                        if (parts.length > 2) {
                            contentText.setText(parts[2]);
                        }else {
                            contentText.setText(item.getDes());
                        }
                        energyNumText.setText(""+item.getValue());
                    }else {
                        toText.setVisibility(View.INVISIBLE);
                    }

                }
                contentLayout.addView(view);
            }

        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            // Each item is one of the day-group LogEntry objects built in showRecords.
            bindRecord(holder, (LogEntry) item);
        }
    }

    /**
     * Must run after findViews, because every field used here is assigned there.
     */
    private void setupViews() {

        backIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        myEnergyTab.setOnClickListener(this);
        energyMoneyTab.setOnClickListener(this);
        // Pre-selects the energy tab to match the default currentType of 1.
        myEnergyTab.setSelected(true);

        refreshLayout.setType(SpringView.Type.FOLLOW);
        refreshLayout.setHeader(new DefaultHeader(context));
        refreshLayout.setFooter(new DefaultFooter(context));

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new MyAdapter(energyRecords);
        recyclerView.setAdapter(adapter);

        int padding = DensityUtil.dpToPx(context, 15);
        TextView headerText = new TextView(context);
        headerText.setPadding(padding,padding,padding,0);
        headerText.setBackgroundResource(R.color.white);
        headerText.setTextColor(Color.parseColor("#09c6d2"));
        headerText.setTextSize(14);
        headerText.setText("最新动态");
        // The "最新动态" label sits above all rows as the adapter's header view.
        adapter.addHeaderView(headerText);
        // Starts the first load: the power value, then the tab-1 records.
        loadPowerValue();

    }

    /**
     * 请求能量值
     */
    private void loadPowerValue() {
        // The waiting dialog shown here is dismissed either in this call's failure branch or in
        // the records callback that follows a success.
        showWaiting();
        GroupApi.getPowerValue(0, GroupApplication.getInstance().getAccountId(), new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // optInt returns 0 if "powerValue" is missing.
                powerValue = data.optInt("powerValue");
                loadEnergyRecords(currentType, lastTimestamp);
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissLoadingDialog();
                showToast(getString(R.string.net_error));
            }
        });
    }

    /**
     * Fetches the coin balance. On success it chains into loadEnergyRecords with currentType,
     * which is 2 when it is called from the tab switch.
     */
    private void loadWalletInfo() {
        showWaiting();
        GroupApi.getMyPower(new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException e) {
                e.printStackTrace();
                dismissLoadingDialog();
                showToast(getString(R.string.net_error));
                // After a network failure the coin list is still redrawn, but only if the coin tab
                // is still selected; after the tab switch that list has just been cleared.
                if (currentType == 2) showRecords(moneyRecords);
            }

            @Override
            public void onSuccess(Object tag, String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // Only code 200 continues to the records. Any other code shows a toast and
                    // ends the chain without redrawing the list.
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        walletValue = data.optInt("walletValue");
                        powerRate = data.optInt("powerRate");
                        loadEnergyRecords(currentType, lastTimestamp);
                    }else {
                        dismissLoadingDialog();
                        LogToast.showToast2(context, "访问失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
            }
        });
    }

    @Override
    protected void initViews(View rootView) {
        // findViews must come first, because setupViews uses the views it looks up.
        findViews();
        setupViews();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_energy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_energy_right: //弹框 说明 取消
                // The first tap inflates the layout, builds the dialog and wires its close icon;
                // later taps only show the existing dialog.
                if (dialog == null) {
                    final View view = View.inflate(context, R.layout.dialog_my_energy, null);
                    dialog = new AlertDialog.Builder(context).create();
                    // An empty ColorDrawable replaces the window's default background.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                    dialog.setView(view);
                    dialog.show();

                    ImageView cancleImg = (ImageView) view.findViewById(R.id.iv_cancle);
                    cancleImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismiss keeps the dialog instance, so the else branch can show it
                            // again.
                            dialog.dismiss();
                        }
                    });
                }else {
                    dialog.show();
                }

                break;
            case R.id.tv_energy_money:
                // currentType changes before any request goes out, so a pending tab-1 reply fails
                // the type check in loadEnergyRecords.
                currentType = 2;
                myEnergyTab.setSelected(false);
                energyMoneyTab.setSelected(true);
                myEnergyLayout.setVisibility(View.GONE);
                energyMoneyLayout.setVisibility(View.VISIBLE);
                showWaiting();
                // Clearing here keeps the append-only load from adding the coin records a second
                // time.
                moneyRecords.clear();
                loadWalletInfo();
                break;
            case R.id.tv_my_energy:
                currentType = 1;
                myEnergyTab.setSelected(true);
                energyMoneyTab.setSelected(false);
                myEnergyLayout.setVisibility(View.VISIBLE);
                energyMoneyLayout.setVisibility(View.GONE);
                showWaiting();
                // Clears the energy list before reloading, for the same reason as the coin tab.
                energyRecords.clear();
                loadPowerValue();
                break;
        }
    }

}
