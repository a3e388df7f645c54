/*
 * Runs a fifteen-second tapping game on a heart for one room member, and shows that member's
 * heartbeat statistics and recent visitors from the server. initView binds the views, sends a
 * visitor-log request when the viewed account is not the signed-in one, and loads the home page.
 * The loaded HeartbeatPageHome is held in homePage and drawn by refreshPage and updateLoveView.
 * Heart taps in onClick count into heartCount and start a Timer whose ticks reach the main thread
 * through uiHandler. At zero, a result dialog either submits the count, which reloads the page, or
 * discards it; onPause and onDestroy cancel a running round.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.CloudContact;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.AnimateView;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.util.BitmapUtils;
import com.valleren.util.DateUtil;
import com.valleren.util.DensityUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.activity.HeartbeatRecordAct;
import com.valleren.zq.activity.HeartbeatVisitorListAct;
import com.valleren.zq.adapter.HeartVisitorAdapter;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.GameVisitor;
import com.valleren.zq.model.HeartbeatPageHome;
import com.valleren.zq.view.CusViewPager;
import com.valleren.zq.view.HeartProgress;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initView as the click listener for the heart frame, the two tab labels and the
 * visitor list; onClick tells them apart by view id.
 */
public class HeartbeatFeelingFragment extends AbsBaseFragment implements View.OnClickListener {

    private Topbar topbar;
    private CircleImg logoView;
    private TextView tvDescription;
    private TextView tvAllCount;

    private HeartProgress heartProgress;
    private TextView tvCountdown;
    private FrameLayout flHeart;
    private TextView tvControl, tvFavoritesMe, tvNewest;
    private TextView tvNoData, tvFlag, tvName, tvCountDes, tvTime;
    private View viewHeart;
    private CircleImg logoClick;

    private TextView tvVisitorNum;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private CusViewPager viewPager;
    private ListDialog listDialog;
    private HeartVisitorAdapter visitorAdapter;
    private HeartbeatPageHome homePage;

    /**
     * accountId is the account whose page is shown; isSelf compares it with the signed-in account
     * to pick every self-or-other branch below.
     */
    private long roomId, accountId;
    private CloudContact contact;
    /**
     * Taps counted in the current round; cleared once the result dialog is answered.
     */
    private long heartCount = 0;
    /**
     * Chooses the record the own-page card shows: true for the most-hearted record, false for the
     * latest one; the two tab labels set it.
     */
    private boolean favoritesMode = true;
    /**
     * Seconds left in a round; every reset point restores it to 15, matching the "/15秒" texts.
     */
    private int countdown = 15;
    /**
     * A cancelled java.util.Timer cannot schedule again, so each place that cancels it also sets
     * it to null, and onClick builds a new one before the next round.
     */
    private Timer countdownTimer = new Timer();
    /**
     * Keeps later taps within a round from scheduling a second ticking task.
     */
    private boolean countdownRunning = false;
    /**
     * True from the moment the result dialog opens until either of its buttons is pressed; heart
     * taps are ignored meanwhile.
     */
    private boolean resultShowing = false;

    /**
     * Stores the contact and room in the argument bundle under "contact" and "roomId"; initData
     * reads the same keys from the saved-state bundle.
     */
    public static HeartbeatFeelingFragment newInstance(long roomId, CloudContact contact) {
        HeartbeatFeelingFragment fragment = new HeartbeatFeelingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", contact);
        bundle.putLong("roomId", roomId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * handleMenuItem maps positions 0, 1 and 2 to these labels in this order.
     */
    private static String[] menuItems = new String[]{"我的心跳", "对我的心跳", "成员"};

    /**
     * A null list leaves the adapter untouched. The first non-null list creates the adapter and
     * attaches it to the RecyclerView; later lists are swapped into the existing adapter and
     * redrawn.
     */
    private void showVisitors(final ArrayList<GameVisitor> visitors) {
        if (visitors != null) {
            if (visitorAdapter != null) {
                visitorAdapter.setVisitors(visitors);
                visitorAdapter.notifyDataSetChanged();
            } else {
                visitorAdapter = new HeartVisitorAdapter(mActivity, visitors);
                visitorAdapter.setItemClickListener(new HeartVisitorAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Opening the visitor list is limited to the viewer's own page; on another
                        // member's page a tap does nothing.
                        if (visitors != null && position < visitors.size()) {
                            if (isSelf()) {
                                Intent intent = new Intent(mActivity, HeartbeatVisitorListAct.class);
                                intent.putExtra("roomId", roomId);
                                intent.putExtra("type", 21);
                                startActivity(intent);
                            }
                        }
                    }
                });
                recyclerView.setAdapter(visitorAdapter);
            }
        }
    }

    /**
     * Positions 0 and 1 open the same record screen with dotype 2 and 1 respectively, passing the
     * room and contact; position 2 opens member selection for the room.
     */
    private void handleMenuItem(int pos) {
        if (pos == 0) {//我的心跳
            Intent intent = new Intent(mActivity, HeartbeatRecordAct.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("contact", this.contact);
            intent.putExtra("dotype", 2);
            mActivity.startActivity(intent);
        } else if (pos == 1) {
            Intent intent = new Intent(mActivity, HeartbeatRecordAct.class);
            intent.putExtra("roomId", roomId);
            intent.putExtra("contact", this.contact);
            intent.putExtra("dotype", 1);
            mActivity.startActivity(intent);
        } else if (pos == 2) {
            BitmapUtils.selectMembers(mActivity, roomId, null, "群成员", true, 1000);
        }
    }

    /**
     * The left button opens the menu, the right button closes the activity, and the second right
     * button has no action.
     */
    private void initTopbar() {
        topbar.setTitle("心跳的感觉");
        topbar.setupButtons(0, 0, R.drawable.top_point_menu);
        topbar.setSectionsVisible(true, false, isSelf());
        topbar.setmListener(new Topbar.OnTopbarClickListener() {

            @Override
            public void onRightClick(View v) {
                mActivity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                showMenu();
            }
        });
    }

    /**
     * 菜单
     */
    private void showMenu() {
        // A new dialog is built on each call, replacing the previous reference.
        listDialog = new ListDialog(mActivity, menuItems);
        listDialog.setItemClickListener(new ListDialog.ItemClickListener() {

            @Override
            public void onItemClick(BaseAdapter adapter, int pos) {
                handleMenuItem(pos);
            }
        });
        listDialog.show();
    }


    /**
     * Does nothing until a home page has loaded. The own page shows the total hearts received;
     * another member's page shows the viewer's best fifteen-second score, or a prompt when it is
     * zero. For example, bestlove 37 gives "最佳心跳37次/15秒" and a progress of 37.
     */
    private void refreshPage() {
        if (homePage != null) {
            ImageLoader.getInstance().display(mActivity, logoView, contact.getLogo());
            tvDescription.setText(isSelf() ? "收到的心跳次数，代表你的受欢迎程度哦~" : "点击次数越高，❤越满，看看你到底有多喜欢Ta！");
            tvAllCount.setText(isSelf() ? String.format("共收到%1$s次心跳", homePage.getSumoflove()) : (homePage.getBestlove() > 0 ? String.format("最佳心跳%1$s次/15秒", homePage.getBestlove()) : "喜欢Ta，就点红心吧  ^_^"));

            heartProgress.setProgress(isSelf() ? homePage.getSumoflove() : homePage.getBestlove());
            // The control label appears only on other members' pages, the two tabs only on the own
            // page.
            tvControl.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
            tvFavoritesMe.setVisibility(isSelf() ? View.VISIBLE : View.GONE);
            tvNewest.setVisibility(isSelf() ? View.VISIBLE : View.GONE);
            updateLoveView();

            tvVisitorNum.setText(String.format("最近来访(共%1$s人，%2$s次)", homePage.getUv(), homePage.getPv()));
            showVisitors(homePage.getVisitorList());
        }
    }

    /**
     * Fills the single record card. On the own page, the favorites tab shows the most-hearted
     * record with flag "1", its best score per fifteen seconds and its total, while the newest tab
     * shows the latest record with flag "上次". Another member's page always shows the latest
     * record. A missing record hides the card with INVISIBLE, which keeps its space, and shows a
     * no-data text instead.
     */
    private void updateLoveView() {
        if (homePage != null) {
            if (isSelf()) {
                if (favoritesMode) {
                    // The selected tab takes the menu accent colour and the other one the dark
                    // text colour.
                    tvFavoritesMe.setTextColor(getResources().getColor(R.color.public_bottom_menu));
                    tvNewest.setTextColor(getResources().getColor(R.color.public_txt_color_222222));

                    if (homePage.getLoveMostModel() != null) {
                        viewHeart.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);

                        tvFlag.setText("1");
                        ImageLoader.getInstance().display(mActivity, logoClick, homePage.getLoveMostModel().getFromprofile().getLogo());
                        tvName.setText(homePage.getLoveMostModel().getFromprofile().getName());
                        tvCountDes.setText(String.format("%1$s次/15秒   共心跳%2$s次", homePage.getLoveMostModel().getMaxopTimes(), homePage.getLoveMostModel().getSumofop()));
                        tvTime.setText(DateUtil.format(homePage.getLoveMostModel().getAddTime()));
                    } else {
                        viewHeart.setVisibility(View.INVISIBLE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无数据");
                    }
                } else {
                    tvNewest.setTextColor(getResources().getColor(R.color.public_bottom_menu));
                    tvFavoritesMe.setTextColor(getResources().getColor(R.color.public_txt_color_222222));

                    if (homePage.getReentdoModel() != null) {
                        viewHeart.setVisibility(View.VISIBLE);
                        tvNoData.setVisibility(View.GONE);

                        tvFlag.setText("上次");
                        ImageLoader.getInstance().display(mActivity, logoClick, homePage.getReentdoModel().getFromprofile().getLogo());
                        tvName.setText(homePage.getReentdoModel().getFromprofile().getName());
                        tvCountDes.setText(String.format("%1$s次/15秒", homePage.getReentdoModel().getOpTimes()));
                        tvTime.setText(DateUtil.format(homePage.getReentdoModel().getAddTime()));
                    } else {
                        viewHeart.setVisibility(View.INVISIBLE);
                        tvNoData.setVisibility(View.VISIBLE);
                        tvNoData.setText("暂无数据");
                    }
                }
            } else {
                if (homePage.getReentdoModel() != null) {
                    viewHeart.setVisibility(View.VISIBLE);
                    tvNoData.setVisibility(View.GONE);

                    tvFlag.setText("上次");
                    ImageLoader.getInstance().display(mActivity, logoClick, homePage.getReentdoModel().getFromprofile().getLogo());
                    tvName.setText(homePage.getReentdoModel().getFromprofile().getName());
                    tvCountDes.setText(String.format("%1$s次/15秒", homePage.getReentdoModel().getOpTimes()));
                    tvTime.setText(DateUtil.format(homePage.getReentdoModel().getAddTime()));
                } else {
                    viewHeart.setVisibility(View.INVISIBLE);
                    tvNoData.setVisibility(View.VISIBLE);
                    // On another member's page the empty text names the contact.
                    tvNoData.setText("你还没有对" + contact.getName() + "心跳过哦");
                }
            }
        }
    }

    private boolean isSelf() {
        // Compares the signed-in account id with the page's accountId.
        return BaseApplication.getInstance().getAccountId() == accountId;
    }

    /**
     * Both outcomes close the waiting dialog and the loading state first. A reply with ok true
     * replaces homePage with the parsed "data" object and redraws; ok false shows the server
     * message and logs the code. A body that is not JSON only prints the stack trace, leaving the
     * previous page in place.
     */
    private void loadHomePage() {
        GroupApi.heartbeatHomePage(roomId, accountId, new HttpCallback() {
            @Override
            public void onFailure(Object result, HTTPException e) {
                dismissDialog();
                finishLoading();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object result, String json) {
                dismissDialog();
                finishLoading();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String msg = jsonObject.optString("msg");
                    boolean ok = jsonObject.optBoolean("ok");
                    int code = jsonObject.optInt("code");
                    if (ok) {
                        homePage = new HeartbeatPageHome(jsonObject.optJSONObject("data"));
                        refreshPage();
                    } else {
                        showToast(msg);
                        Log.e("TAG", "errorcode" + code + "msg" + msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * heartCount is read when the request is built, so the caller may clear it straight after this
     * call. Success reloads the home page so new totals appear; failure shows the network error
     * toast.
     */
    private void submitHeartCount() {
        GroupApi.addGameAction(roomId, accountId, 21, 0, heartCount, new HttpCallback() {
            @Override
            public void onFailure(Object result, HTTPException e) {
                dismissDialog();
                finishLoading();
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object result, String json) {
                dismissDialog();
                finishLoading();
                loadHomePage();
            }
        });
    }

    /**
     * Requests the visitor log of this room and account with type 21; afterwards only the dialog
     * and loading state are closed, and the reply body is not read.
     */
    private void clearNewVisitors() {
        GroupApi.getVisitorLogs(roomId, accountId, 21, new HttpCallback() {
            @Override
            public void onFailure(Object result, HTTPException e) {
                dismissDialog();
                finishLoading();
            }

            @Override
            public void onSuccess(Object result, String json) {
                dismissDialog();
                finishLoading();
            }
        });
    }

    /**
     * Sets resultShowing before the dialog appears so heart taps stop counting. For example, 42
     * taps gives the message "42次/15秒".
     */
    private void showResultDialog() {
        resultShowing = true;
        LXDialog_Deprecated dialog = new LXDialog_Deprecated(mActivity, "提示", String.format("%1$s次/15秒", heartCount));
        dialog.setListener(new LXDialog_Deprecated.DialogListener() {
            @Override
            public void onPositive() {
                // The callbacks of submitHeartCount call dismissDialog for this waiting dialog.
                showWaitingDialog();
                submitHeartCount();
                heartCount = 0;
                resultShowing = false;
            }

            @Override
            public void onNegative() {
                // Discarding puts the progress back to the server value, since onClick overwrote
                // it with the tap count.
                heartCount = 0;
                resultShowing = false;
                if (homePage != null) {
                    heartProgress.setProgress(isSelf() ? homePage.getSumoflove() : homePage.getBestlove());
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // accountId comes from the restored contact when one is present, otherwise from a saved
        // "accountId" long. Without a saved state nothing is read here, so roomId and accountId
        // keep their default of 0.
        if (savedInstanceState != null) {
            roomId = savedInstanceState.getLong("roomId", 0);
            contact = (CloudContact) savedInstanceState.getSerializable("contact");
            if (contact == null) {
                accountId = savedInstanceState.getLong("accountId", 0);
            } else {
                accountId = contact.getAccountId();
            }
        }
        // A non-positive id shows an invalid-contact toast and finishes the hosting activity.
        if (accountId <= 0) {
            LogToast.showToast(mActivity, "无效的联系人");
            mActivity.finish();
        }
    }

    @Override
    protected void initView(View rootView) {
        topbar = (Topbar) findView(R.id.topbar);
        // The topbar is configured in initTopbar but kept hidden here.
        topbar.setVisibility(View.GONE);
        logoView = (CircleImg) findView(R.id.logo);
        tvDescription = (TextView) findView(R.id.tv_des_2);
        tvAllCount = (TextView) findView(R.id.tv_all_count);
        heartProgress = (HeartProgress) findView(R.id.view_heart_progress);
        tvCountdown = (TextView) findView(R.id.tv_djs);
        flHeart = (FrameLayout) findView(R.id.fl_heart);
        tvControl = (TextView) findView(R.id.tv_control);
        tvFavoritesMe = (TextView) findView(R.id.tv_favorites_me);
        tvNewest = (TextView) findView(R.id.tv_newest);

        tvFlag = (TextView) findView(R.id.tv_flag);
        tvNoData = (TextView) findView(R.id.tv_no_data);
        viewHeart = findView(R.id.view_heart);
        logoClick = (CircleImg) findView(R.id.logo_click);
        tvName = (TextView) findView(R.id.tv_name);
        tvCountDes = (TextView) findView(R.id.tv_count_des);
        tvTime = (TextView) findView(R.id.tv_time);

        tvVisitorNum = (TextView) findView(R.id.tv_visitor_num);
        recyclerView = (RecyclerView) findView(R.id.recyclerview);

        // The heart, the tabs and the list route to onClick, whose switch uses these view ids.
        flHeart.setOnClickListener(this);
        tvFavoritesMe.setOnClickListener(this);
        tvNewest.setOnClickListener(this);
        recyclerView.setOnClickListener(this);

        // Horizontal, so recent visitors scroll in a single row.
        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        initTopbar();
        hideLoading();
        // The visitor-log request runs only when viewing someone else's page, and is sent before
        // the home page load.
        if (!isSelf()) {
            clearNewVisitors();
        }
        loadHomePage();
    }

    /**
     * Adds a heart animation at x, y to the root view of parent; each call creates and starts a
     * new AnimateView.
     */
    public void showFlyHeart(View parent, float x, float y) {
        final AnimateView anim1 = new AnimateView(mActivity, x, y, R.drawable.icon_heart_beat_feeling_full);
        anim1.start();
        ViewGroup viewGroup = (ViewGroup) parent.getRootView();
        viewGroup.addView(anim1);
    }

    public void setViewPager(CusViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_heart_beat_feeling;
    }

    // Shows the remaining seconds of the tapping round and ends it at zero
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    tvCountdown.setText(countdown + "`s");
                    // At zero the timer is cancelled and nulled, the round flag cleared, the count
                    // reset to 15, the label hidden and the result dialog opened. A first tap
                    // shows "15`s"; ticks at one to fifteen seconds lower it to 0, so the dialog
                    // opens about fifteen seconds after that tap.
                    if (countdown <= 0) {
                        if (countdownTimer != null) {
                            countdownTimer.cancel();
                            countdownTimer = null;
                        }
                        countdownRunning = false;
                        countdown = 15;
                        tvCountdown.setVisibility(View.GONE);
                        showResultDialog();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_heart:
                // Taps count only while no result dialog is open. Each tap raises the progress to
                // the new count and launches a flying heart 60dp right of and 20dp above the heart
                // frame's screen position.
                if (!resultShowing) {
                    heartCount++;
                    heartProgress.setProgress(heartCount);
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    float x = location[0] + DensityUtil.dp2px(mActivity, 60.0F);
                    float y = location[1] - DensityUtil.dp2px(mActivity, 20.0F);
                    showFlyHeart(heartProgress, x, y);
                    // Only the first tap of a round starts the countdown.
                    if (!countdownRunning) {
                        countdownRunning = true;
                        if (countdownTimer == null) {
                            countdownTimer = new Timer();
                        }
                        // The task runs on the Timer's background thread, so it posts to
                        // uiHandler. The decrement then happens on the main thread before message
                        // 1 is queued, so handleMessage reads an up-to-date countdown.
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        countdown--;
                                        android.os.Message message = new android.os.Message();
                                        message.what = 1;
                                        uiHandler.sendMessage(message);
                                    }
                                });
                            }
                        };
                        // First tick one second after the round's first tap, then one every
                        // second.
                        countdownTimer.schedule(timerTask, 1000, 1000);
                        tvCountdown.setVisibility(View.VISIBLE);
                        tvCountdown.setText(countdown + "`s");
                    }
                }
                break;

            case R.id.view_heart_progress:
                break;

            // Switching tabs only redraws the card from the loaded page; no request is sent.
            case R.id.tv_favorites_me:
                favoritesMode = true;
                updateLoveView();
                break;

            case R.id.tv_newest:
                favoritesMode = false;
                updateLoveView();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks of a running round; tvCountdown is null-checked because the view may
        // never have been created.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownRunning = false;
        countdown = 15;
        if (tvCountdown != null)
            tvCountdown.setVisibility(View.GONE);
    }

    /**
     * A round in progress is abandoned when the page is left. The countdown is reset and the
     * progress returns to the server value. heartCount is cleared unless a result is showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        countdownRunning = false;
        countdown = 15;
        if (!resultShowing)
            heartCount = 0;
        if (tvCountdown != null)
            tvCountdown.setVisibility(View.GONE);
        if (heartProgress != null && homePage != null)
            heartProgress.setProgress(isSelf() ? homePage.getSumoflove() : homePage.getBestlove());
    }
}
