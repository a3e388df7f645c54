/*
 * Shows the logged-in user's prestige page with a percentage rate, a record list and a button for
 * inviting contacts. setupPage wires the topbar, the list and the invite dialog, then calls
 * loadRate. Only the rate request's successful response triggers the first loadPrestige. Pull-down
 * refreshes reset the lastId cursor to 0, pull-up refreshes set it to the last item's id, and each
 * request asks for 10 records. The promote button reads authMode from preferences to choose
 * between opening the local contacts page directly and showing the invite dialog first.
 */
package com.valleren.zq.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.adapter.SwipeListAdapter;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.ImageLoader;
import com.valleren.util.InviteDialog;
import com.valleren.util.PreferenceUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.RecordId;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 威望值页面
 */
public class GroupPrestigeAct extends AbsBaseFragmentActivity implements View.OnClickListener {
    private Topbar topBar;

    private TextView scoreView; // 分数
    private TextView percentView; // 百分比
    private PullToRefreshListView listView;

    private List<RecordId> items = new ArrayList<RecordId>();
    private PrestigeAdapter prestigeAdapter;

    /**
     * Sent as the page index with every prestige request.
     */
    private int pageIndex = 0;
    /**
     * Paging cursor: 0 asks for the first page, otherwise it holds the id of the last item shown.
     */
    private long lastId = 0;

    /**
     * Set to the logged-in account id in setupPage and used for both the rate and the prestige
     * requests.
     */
    private long groupId;
    /**
     * Shown as-is by showHelpDialog.
     */
    private String prestigeHelpText = "1.成功邀请用户通过手机号注册“圈子”平台即可增加威望值。\r\n" +
            "2.每次成功邀请一位用户注册可获得10个值的威望值。\r\n" +
            "3.发起邀请具有3天时效，用户3天之后注册平台视为无效。\r\n" +
            "4.目前威望的作用可运用于群中，群的威望值越高可互动的群数量越多。\r\n" +
            "5.群的威望由群成员威望值之和决定，所以个人威望越高对群的贡献越高。\r\n";

    private Button promoteButton;
    private RelativeLayout noDataLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.act_group_prestige;
    }

    @Override
    protected void initViews(View view) {
        // The views must be looked up before setupPage, which attaches listeners to them.
        initViews();
        setupPage();
    }

    private void initViews() {
        topBar = (Topbar) findView(R.id.topbar);
        scoreView = (TextView) findView(R.id.tv_score);
        percentView = (TextView) findView(R.id.tv_percent);
        listView = (PullToRefreshListView) findView(R.id.list_view);
        promoteButton = (Button) findView(R.id.bt_promote);
        noDataLayout = (RelativeLayout) findView(R.id.rl_no_data);
    }

    private void setupPage() {
        groupId = BaseApplication.getInstance().getAccountId();
        topBar.setTitleFlags(true, false, true);
        topBar.setTexts("", "", "说明");
        topBar.setTitle("我的威望");
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {
                // The left click opens the help dialog and the right click closes the page.
                showHelpDialog();
            }

            @Override
            public void onRight2Click(View v) {
            }

            @Override
            public void onRightClick(View v) {
                finish();
            }
        });

        promoteButton.setOnClickListener(this);

        // BOTH enables pull-down and pull-up, which the listener below maps to reload and next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        prestigeAdapter = new PrestigeAdapter(context);
        listView.setAdapter(prestigeAdapter);

        // Only the rate is requested here; the prestige list is loaded from its success callback.
        loadRate();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                lastId = 0;
                loadPrestige();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With an empty list lastId keeps its previous value. Example: if the last item
                // has id 57, the next request sends 57 as the cursor.
                if (items.size() != 0) {
                    lastId = items.get(items.size() - 1).getId();
                }
                loadPrestige();
            }
        });

        // onClick uses this value to choose between direct navigation and the invite dialog; it
        // defaults to 0 when the preference is unset.
        authMode = PreferenceUtil.getInt(context, "tixa_group", "authContacts_int", 0);
        // Built once here; its action listener is attached only in setupInviteDialog.
        inviteDialog = new InviteDialog(context);
        inviteDialog.setMessage("只有同意我访问您的通讯录，您才能更好地勾搭新朋友！");
        inviteDialog.setNegativeText("并不需要");
        inviteDialog.setPositiveText("快！动手吧！");
    }

    private void showHelpDialog() {
        // A new dialog is built on each call; it closes on an outside touch or on the close icon.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = View.inflate(context, R.layout.dialog_prestige, null);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        TextView helpText = (TextView) dialogView.findViewById(R.id.tv_dialog_msg);
        ImageView closeBtn = (ImageView) dialogView.findViewById(R.id.ibtn_exit);

        helpText.setText(prestigeHelpText);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void loadRate() {
        RoomApi.getRate(groupId, new HttpCallback() {
            // A failed rate request is ignored, so no prestige load follows it.
            @Override
            public void onFailure(Object tag, HTTPException error) {
            }

            @Override
            public void onSuccess(Object tag, String rspString) {
                try {
                    JSONObject ret = new JSONObject(rspString);
                    String msg = ret.optString("msg");
                    boolean ok = ret.optBoolean("ok");
                    int errCode = ret.optInt("code");
                    if (ok) {
                        JSONObject data = ret.optJSONObject("data");
                        double rateValue = data.optDouble("rate");
                        // The percent pattern multiplies by 100 and keeps two decimals, so a rate
                        // of 0.1234 shows as 12.34%.
                        DecimalFormat decimalFormat = new DecimalFormat("0.00%");
                        percentView.setText(decimalFormat.format(rateValue) + "");
                        // Chains the first prestige load after the rate is shown.
                        loadPrestige();
                    } else {
                        Log.e("TAG", "errorcode" + errCode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void loadPrestige() {
        // Each request shows the waiting dialog, and both callbacks dismiss it and end the refresh
        // animation.
        showWaiting();
        // 10 is the page size; pageIndex and lastId select the page.
        RoomApi.getPrestigeList(groupId, pageIndex, lastId, 10, new HttpCallback() {
            @Override
            public void onFailure(Object tag, HTTPException error) {
                listView.onRefreshComplete();
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(Object tag, String rspString) {
                try {
                    dismissLoadingDialog();
                    listView.onRefreshComplete();
                    JSONObject ret = new JSONObject(rspString);
                    String msg = ret.optString("msg");
                    boolean ok = ret.optBoolean("ok");
                    int errCode = ret.optInt("code");
                    if (ok) {
                        scoreView.setText("0");
                        // The adapter receives the activity's items list, and the no-data layout
                        // is shown exactly when that list is empty.
                        prestigeAdapter.setItems(items);
                        prestigeAdapter.notifyDataSetChanged();
                        if(items.size() == 0){
                            noDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            noDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Log.e("TAG", "errorcode" + errCode + "msg" + msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private class PrestigeAdapter extends SwipeListAdapter {
        public PrestigeAdapter(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Each row gets the default drawable as its avatar.
         */
        public void bindItem(ViewHolder h, final RecordId item) {
            ImageView headLogo = (ImageView) h.findView(R.id.iv_head_logo);
            TextView nameView = (TextView) h.findView(R.id.tv_name);
            TextView contentView = (TextView) h.findView(R.id.tv_content);
            ImageLoader.getInstance().displayResource(context, headLogo, R.drawable.default_boy);
        }

        @Override
        public int getItemLayoutId() {
            return R.layout.group_prestige_item;
        }

        @Override
        public void bindItemView(ViewHolder h, Object item) {
            // Items arrive as Object and must be RecordId instances for this cast to succeed.
            bindItem(h, (RecordId) item);
        }

    }

    private InviteDialog inviteDialog;
    /**
     * Filled from preferences in setupPage; 0 is also its value before that.
     */
    private int authMode = 0;

    public void setupInviteDialog() {
        // Attached on each promote click before show(), so the dialog's positive action is always
        // wired when it appears; positive opens the local contacts page and negative does nothing.
        inviteDialog.setOnActionListener(new InviteDialog.OnActionListener() {
            @Override
            public void onPositive() {
                ActivityNavigator.startIntent(context, new Intent(context, GroupLocalContactActivity.class));
            }

            @Override
            public void onNegative() {
            }
        });
    }

    /**
     * 点击提升威望按钮处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_promote:
                // Any value other than 0 or 1 opens the contacts page directly. Otherwise the
                // invite dialog's listener is set up and the dialog is shown.
                if (authMode != 0 && authMode != 1) {
                    ActivityNavigator.startIntent(context, new Intent(context, GroupLocalContactActivity.class));
                } else {
                    setupInviteDialog();
                    inviteDialog.show();
                }
                break;
        }
    }

}
