/*
 * Handles an invite link. handleIntent reads homeId, roomId, type, the invite id and code, and a
 * validity flag from the intent URI. It then either sends the user to login or, for a valid
 * invite, accepts it through GroupApi. A roomId of 0 selects the group call and any other value
 * the room call, which afterwards loads the room into hall. The server's reply is shown in
 * messageView, or for other error codes as a toast before the activity closes; the go button later
 * joins the home by homeId, or enters hall once it has been loaded.
 */
package com.valleren.zq.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.statusbar.util.StatusBarUtil;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.JsonUtils;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.login.AccountLoginApi;
import com.valleren.zq.model.Hall;
import com.valleren.zq.presenter.JoinAndQuitHomePresenter;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AcceptInViteAct extends AbsBaseFragmentActivity {
    private TextView acceptView;
    private TextView messageView;
    private TextView leaderView;
    private TextView villagerView;
    private TextView fansView;
    private TextView nameView;
    private TextView gotoVillageView;

    private ImageView headImage;
    private CardView cardView;

    /**
     * Both stay 0 when the URI lacks them; roomId 0 is what routes handleIntent to the group path
     * instead of the room path.
     */
    private long homeId = 0;
    private long roomId = 0;
    private String inviteCode;
    private String inviteId;
    private String message;

    //类型
    private int type;

    /**
     * Set only by loadHallInfo after a room reply; while it is null, the go button joins the home
     * instead of entering a hall.
     */
    private Hall hall;

    /**
     * Read from the isValidFlag query parameter and false when it is absent; false shows the
     * expired text and makes no server call.
     */
    private boolean validFlag;

    private void findViews() {
        headImage = (ImageView) this.findView(R.id.iv_head);
        nameView = (TextView) this.findView(R.id.tv_name);
        leaderView = (TextView) this.findView(R.id.tv_leader);
        villagerView = (TextView) this.findView(R.id.tv_villager);
        fansView = (TextView) this.findView(R.id.tv_fans);
        acceptView = (TextView) this.findView(R.id.tv_accept);
        gotoVillageView = (TextView) this.findView(R.id.tv_goto_village);
        messageView = (TextView) this.findView(R.id.tv_message);
        cardView = (CardView) this.findView(R.id.cv_cv);
        cardView.setVisibility(View.VISIBLE);

    }

    /**
     * 接受圈子的邀请
     *
     * @param uri
     */
    private void acceptInvite(final int type, Uri uri) {
        // hideLoadingView comes before the request and showLoadingView after a reply is handled,
        // so the two bracket the network round trip.
        this.hideLoadingView();
        GroupApi.receiveHomeInvite(homeId, inviteId, inviteCode, type,
                new HttpCallback() {
                    @Override
                    public void onFailure(Object arg0, HTTPException e) {
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(Object arg0, String arg1) {
                        try {
                            JSONObject jsonResult = new JSONObject(arg1);
                            String msg = jsonResult.optString("msg");
                            // ok is unboxed from the parsed Boolean; code is read with optInt, so
                            // a missing code counts as 0.
                            boolean ok = JsonUtils.getJsonValueFromString(arg1, "ok", Boolean.class);
                            int errorCode = jsonResult.optInt("code");
                            if (ok) {
                                if (type == 1) {
                                    message = "您已接受了邀请\n获得圈董标识";
                                    messageView.setText(message);
                                } else {
                                    message = "您已接受了邀请\n已获得圈粉标识";
                                    messageView.setText(message);
                                }

                                // Posted on the shared eventBus only after a successful group
                                // acceptance; the room path posts nothing.
                                eventBus.post(new Intent("com.valleren.action.action.ACTION_UPDATE_QUAN_VILLAGE_LIST"));
                            } else {
                                // Because && binds tighter than ||, the codes shown inline are 2
                                // and any negative code above start. For type 1 that is -7 to -1,
                                // otherwise -6 to -1. For example, type 2 with code -7 is outside
                                // the range, so the message is toasted and the activity finishes.
                                int start=type==1?-8:-7;
                                if (errorCode == 2 || errorCode > start && errorCode < 0) {
                                    message = msg;
                                    messageView.setText(message);
                                } else {
                                    showToast(msg);
                                    finish();
                                }
                            }
                            showLoadingView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * When the intent has no data the URI steps are skipped, but the click listeners below are
     * still attached.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            if (StringUtil.isNotEmpty(uri.getQueryParameter("homeId"))) {//家
                homeId = Integer.valueOf(uri.getQueryParameter("homeId"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("roomId"))) {//房间
                roomId = Integer.valueOf(uri.getQueryParameter("roomId"));
            }
            if (StringUtil.isNotEmpty(uri.getQueryParameter("type"))) {
                type = Integer.valueOf(uri.getQueryParameter("type"));
            }
            inviteCode = uri.getQueryParameter("inviteCode");
            inviteId = uri.getQueryParameter("inviteId");
            validFlag = uri.getBooleanQueryParameter("isValidFlag", false);

            // The button label depends on whether this is a room invite; the expired branch below
            // overwrites it with the group wording.
            if (roomId==0){
                gotoVillageView.setText("先去圈子里看看");
            }else {
                gotoVillageView.setText("先去cunganhui看看");
            }
            //未登录
            if (!BaseApplication.getInstance().isLoggedIn()) {
                // A logged-out user is sent to login, and no accept call is made in this run.
                AccountLoginApi.goLoginAct(context);
            } else {
                //有效
                if (validFlag) {
                    //圈子
                    if (roomId == 0) {
                        acceptInvite(type, uri);
                    } else {//房间
                        acceptInviteInRoom(type, uri);
                    }
                } else {
                    message = "邀请过期了~";
                    messageView.setText(message);
                    gotoVillageView.setText("先去圈子里看看");
                }
            }
        }

        acceptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // hall is non-null only after a room reply was handled and getRoom succeeded. Otherwise
        // the home is joined by homeId, which stays 0 if the URI had none. Either way this
        // activity closes.
        gotoVillageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hall==null){
                    JoinAndQuitHomePresenter.joinHome(context, homeId);
                }else{
                    JoinAndQuitHomePresenter.enterHall(context, hall);
                }
                finish();
            }
        });
    }


    /**
     * Same flow as acceptInvite against the room endpoint, except that no event is posted and
     * loadHallInfo follows each parsed reply.
     */
    private void acceptInviteInRoom(final int type, Uri uri) {
        this.hideLoadingView();
        GroupApi.receiveRoomInvite(homeId, roomId, inviteId, inviteCode, type,
                new HttpCallback() {
                    @Override
                    public void onFailure(Object arg0, HTTPException e) {
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(Object arg0, String arg1) {
                        try {
                            JSONObject jsonResult = new JSONObject(arg1);
                            String msg = jsonResult.optString("msg");
                            boolean ok = JsonUtils.getJsonValueFromString(arg1, "ok", Boolean.class);
                            int errorCode = jsonResult.optInt("code");
                            if (ok) {
                                if (type == 1) {
                                    message = "您已接受了邀请\n已获得圈董标识";
                                    messageView.setText(message);
                                } else {
                                    message = "您已接受了邀请\n已获得圈粉标识";
                                    messageView.setText(message);
                                }
                            } else {
                                // Room codes use other bounds. Type 1 shows -9 to -1 inline and
                                // other types -5 to -1, plus code 2 in both. For example, type 1
                                // with code -9 goes to messageView, while type 3 with code -6 is
                                // toasted and closes the activity.
                                int start=type==1?-10:-6;
                                if (errorCode == 2 || errorCode > start && errorCode < 0) {
                                    message = msg;
                                    messageView.setText(message);
                                } else {
                                    showToast(msg);
                                    finish();
                                }
                            }
                            // Runs for ok and non-ok replies alike.
                            loadHallInfo();
                            showLoadingView();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fetches the room by roomId into hall; on failure hall keeps its previous value.
     */
    private void loadHallInfo(){
        GroupApi.getRoom(roomId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object obj, JSONObject result) {
                hall = new Hall(result);
                showLoadingView();
            }

            @Override
            public void onFailure(Object obj, String response) {
                showLoadingView();
            }
        });
    }
    @Override
    protected void initViews(View vContent) {
        // findViews must come first, because handleIntent writes to the views it looks up.
        this.findViews();
        handleIntent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_accept_invite;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(): the returning screen gets no enter animation, and this one
        // leaves with anim_at_act_exit.
        overridePendingTransition(0, R.anim.anim_at_act_exit);
    }


    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.transparent), 0);
    }
}
