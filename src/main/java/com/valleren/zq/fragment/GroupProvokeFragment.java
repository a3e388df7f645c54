/*
 * Shows one group member's call panel: six gift buttons, a logo, a running display of received
 * gifts and a row of recent visitors. A click in onClick goes to provoke, which spends one local
 * remaining count, builds a flying image and calls sendProvoke. sendProvoke updates the shared
 * memberInfo and provokeLayout, then posts the action to GroupApi. The PositionListener set in
 * bindListeners reads the flyingImage and provokeType fields that provoke has just set, and
 * animates the image to the spot provokeLayout reports. When the shown member is the signed-in
 * account, loadProvokeInfo fills memberInfo, the counters and the visitors, and the logo can be
 * replaced by taking or picking a photo, cropping it, uploading it and saving it.
 */
package com.valleren.zq.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.AnimatorTracker;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.plugin.im.GroupMember;
import com.valleren.plugin.im.RoomApi;
import com.valleren.util.DensityUtil;
import com.valleren.util.ActivityViewUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.activity.GroupProvokeActivity;
import com.valleren.zq.activity.HeartbeatVisitorListAct;
import com.valleren.zq.adapter.HeartVisitorAdapter;
import com.valleren.zq.model.GameVisitor;
import com.valleren.zq.model.ProvokeMemberInfo;
import com.valleren.zq.util.ZqSingletonUtil;
import com.valleren.zq.view.CusViewPager;
import com.valleren.zq.view.ProvokeImageView;
import com.valleren.zq.view.ProvokeImgLayout;

import io.upload.progress.core.UploadProgressListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the activity's MemberIdReceiver, so refreshOnMemberChange can be called from
 * outside to reload this page.
 */
public class GroupProvokeFragment extends AbsBaseFragment implements OnClickListener,
        GroupProvokeActivity.MemberIdReceiver {

    /**
     * Bundle keys used both by newInstance and by initData when state is restored.
     */
    private static final String ARGS_MEMBER = "groupMember";
    private static final String ARGS_GROUPID = "groupId";
    // view
    private TextView numberView, nameView, logView, cancelView;
    private TextView kissView, loveView, flowerView, bombView, eggView, shitView;
    private RelativeLayout kissLayout, loveLayout, flowerLayout, bombLayout, eggLayout, shitLayout;
    private ImageView logoImage;
    private RecyclerView recyclerView;
    private ProvokeImgLayout provokeLayout;
    private ArrayList<GameVisitor> visitors;
    private GroupMember member;
    private CusViewPager viewPager;
    // 动画
    private AnimatorTracker animController;
    private HeartVisitorAdapter visitorAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Total visitor count as reported by the server; it can be larger than the number of entries
     * in visitors.
     */
    private int visitorTotal;
    // 打call类型
    private int provokeType;
    // 群组id
    private long groupId;
    // 被打call人accid
    private long accountId = -1;
    // 个人剩余打call数
    private long kissRemain = 0, loveRemain = 0, flowerRemain = 0, bombRemain = 0, eggRemain = 0,
            shitRemain = 0;
    // 被打call人有关信息
    private ProvokeMemberInfo memberInfo;
    // 当前fly的imageview
    private ProvokeImageView flyingImage;
    // 上传头像
    private String imagePath;
    // 相机对象
    private ZqSingletonUtil photoHelper;

    /**
     * Packs the group id and the serializable member into the fragment's arguments, so the
     * framework can rebuild the fragment with them.
     */
    public static GroupProvokeFragment newInstance(long groupId, GroupMember member) {
        GroupProvokeFragment fragment = new GroupProvokeFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARGS_MEMBER, member);
        args.putLong(ARGS_GROUPID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the group id and member only when savedInstanceState is non-null. On a first creation
     * member stays as it was, and isSelf then returns false for a null member.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getLong(ARGS_GROUPID);
            member = (GroupMember) savedInstanceState.getSerializable(ARGS_MEMBER);
            accountId = member.getAccountId();
        }
    }

    /**
     * Order matters here. initFields must create visitors before updateAdapter builds the adapter
     * from that list, and updateAdapter must run before bindListeners, which sets the adapter's
     * click listener.
     */
    @Override
    protected void initView(View v) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        numberView = (TextView) findView(R.id.numberTv);

        kissLayout = (RelativeLayout) findView(R.id.imgLayout_1);
        loveLayout = (RelativeLayout) findView(R.id.imgLayout_2);
        flowerLayout = (RelativeLayout) findView(R.id.imgLayout_3);
        bombLayout = (RelativeLayout) findView(R.id.imgLayout_4);
        eggLayout = (RelativeLayout) findView(R.id.imgLayout_5);
        shitLayout = (RelativeLayout) findView(R.id.imgLayout_6);
        logoImage = (ImageView) findView(R.id.img);

        provokeLayout = (ProvokeImgLayout) findView(R.id.provokeLayout);
        nameView = (TextView) findView(R.id.nameTv);
        cancelView = (TextView) findView(R.id.cancelBtn);
        logView = (TextView) findView(R.id.logTv);
        kissView = (TextView) findView(R.id.text1);
        loveView = (TextView) findView(R.id.text2);
        flowerView = (TextView) findView(R.id.text3);
        bombView = (TextView) findView(R.id.text4);
        eggView = (TextView) findView(R.id.text5);
        shitView = (TextView) findView(R.id.text6);

        initFields();
        updateAdapter();
        bindListeners();
        layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        nameView.setText(member.getName());
        // The clear button is shown only on the signed-in member's own page, because only there
        // can its results be reloaded.
        if (!isSelf()) {
            cancelView.setVisibility(View.GONE);
            numberView.setText("");
        } else {
            cancelView.setVisibility(View.VISIBLE);
            numberView.setText("");
        }
        // Caps the gift display at the screen width minus 40dp, with 40dp converted to pixels for
        // the device density.
        provokeLayout.setMaxWidth(ActivityViewUtil.getScreenWidth(mActivity)
                - DensityUtil.dpToPx(mActivity, 40.0F));
        if (isSelf()) {
            loadProvokeInfo();
        }
    }

    public void setViewPager(CusViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_provoke;
    }

    /**
     * Builds the empty visitor list and the animation tracker, and takes the shared photo helper
     * that onActivityResult later asks for the camera file.
     */
    private void initFields() {
        visitors = new ArrayList<GameVisitor>();
        animController = new AnimatorTracker();
        photoHelper = ZqSingletonUtil.getSharedInstance();
    }

    /**
     * 绑定或刷新访客列表的适配器
     */
    private void updateAdapter() {
        // The first call creates the adapter and attaches it. Later calls hand the same list
        // object back and redraw every row.
        if (visitorAdapter == null) {
            visitorAdapter = new HeartVisitorAdapter(mActivity, visitors);
            recyclerView.setAdapter(visitorAdapter);
        } else {
            visitorAdapter.setVisitors(visitors);
            visitorAdapter.notifyDataSetChanged();
        }
    }

    private void bindListeners() {
        kissLayout.setOnClickListener(this);
        loveLayout.setOnClickListener(this);
        flowerLayout.setOnClickListener(this);
        bombLayout.setOnClickListener(this);
        eggLayout.setOnClickListener(this);
        shitLayout.setOnClickListener(this);
        logoImage.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        // A tap on any visitor opens the full visitor list, but only on the member's own page. It
        // passes the group id as roomId and the fixed type 20.
        visitorAdapter.setItemClickListener(new HeartVisitorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isSelf()) {
                    Intent intent = new Intent(mActivity, HeartbeatVisitorListAct.class);
                    intent.putExtra("roomId", groupId);
                    intent.putExtra("type", 20);
                    startActivity(intent);
                }
            }
        });

        // provokeLayout gives a position relative to itself. Both ends of the flying animation
        // must be in window coordinates, because the image is added to the decor view.
        provokeLayout.setListener(new ProvokeImgLayout.PositionListener() {
            @Override
            public void onViewAdded(int[] position, int disToRight, int angle) {
                if (flyingImage != null) {
                    int[] l = new int[2];
                    provokeLayout.getLocationInWindow(l);

                    ViewGroup window = (ViewGroup) mActivity.getWindow().getDecorView();
                    flyingImage.setAngle(angle);
                    flyingImage.setType(provokeType);
                    window.addView(flyingImage);

                    // Moves the point into window space. For example, position (50, 20) in a
                    // layout whose window location is (16, 300) gives an end point of (66, 320).
                    int x = position[0] + l[0];
                    int y = position[1] + l[1];
                    flyingImage.setEndPosition(new Point(x, y));
                    flyingImage.startAnimation(disToRight);
                }
            }
        });
    }

    /**
     * True only when a member is set and its id equals the application's signed-in account id.
     */
    private boolean isSelf() {
        return member == null ? false : member.getId() == BaseApplication.getInstance()
                .getAccountId();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photo flow: 7014 (camera) and 7015 (picker) each send the image on to cropping, with
        // request 7011 or 7012. Both crop codes come back here, and their result is then uploaded.
        switch (requestCode) {
            // 裁剪结果
            case 7011:
            case 7012:
                if (data != null) {
                    String path = data.getStringExtra("image-path");
                    Log.v("test", "PHOTO_CROP path =" + path);
                    if (StringUtil.isNotEmpty(path)) {
                        imagePath = path;
                        if (!imagePath.startsWith("file://")) {
                            imagePath = "file://" + imagePath;
                        }

                        // 调用上传
                        uploadPhoto();
                    }
                } else {
                    LogToast.showToast(mActivity, "");
                }
                break;
            // 拍照返回
            case 7014:
                // Crops only when the helper's camera file exists. A cancelled capture falls
                // through to the toast.
                if (photoHelper.getCameraFile() != null && photoHelper.getCameraFile().exists()) {
                    String path = photoHelper.getCameraFile().getPath();
                    photoHelper.cropPhoto(mActivity, GroupProvokeFragment.this, path, 7011);
                } else {
                    LogToast.showToast(mActivity, "");
                }
                break;
            // 选图返回
            case 7015:
                if (data != null) {
                    String path = data.getStringExtra("back_with_photo");
                    if (StringUtil.isNotEmpty(path)) {
                        photoHelper.cropPhoto(mActivity, GroupProvokeFragment.this, path, 7012);
                    } else {
                        LogToast.showToast(mActivity, "");
                    }
                } else {
                    LogToast.showToast(mActivity, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uploads imagePath to the helper's URL. On success it reads data.filePath from the reply and
     * hands it to saveMemberLogo, which links the file to the group. A malformed reply is only
     * printed and saves nothing.
     */
    private void uploadPhoto() {
        showWaitingDialog();
        try {
            HttpRequest.uploadAsync(photoHelper.buildUploadUrl(), imagePath, new HttpCallback() {
                @Override
                public void onSuccess(Object tag, String result) {
                    dismissDialog();
                    showToast("头像上传成功");
                    try {
                        JSONObject data = new JSONObject(result);
                        String path = data.optJSONObject("data").optString("filePath");
                        // 成功后需要保存信息
                        saveMemberLogo(path);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Object tag, HTTPException e) {
                    dismissDialog();
                    showToast("头像上传失败");
                }
            }, new UploadProgressListener() {

                @Override
                public void onProgress(long current, long count, float speedInKb, float speedInMb) {

                }
            });
        } catch (IOException e) {
            // Only a failure to start the upload lands here. That is why the dialog is closed in
            // this path as well as in the callbacks.
            e.printStackTrace();
            dismissDialog();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The six gift layouts map to type indexes 0 to 5, and each passes its own count label to
        // provoke.
        switch (id) {
            case R.id.cancelBtn:
                // 清空所有打call
                clearProvoke();
                break;
            case R.id.imgLayout_1:
                // Kiss
                provoke(0, v, kissView);
                break;
            case R.id.imgLayout_2:
                // Love
                provoke(1, v, loveView);
                break;
            case R.id.imgLayout_3:
                // Flower
                provoke(2, v, flowerView);
                break;
            case R.id.imgLayout_4:
                // Bomb
                provoke(3, v, bombView);
                break;
            case R.id.imgLayout_5:
                // Egg
                provoke(4, v, eggView);
                break;
            case R.id.imgLayout_6:
                // Shit
                provoke(5, v, shitView);
                break;
            case R.id.img:
                // 发送修改头像的通知
                if (isSelf()) {
                    // This fragment does not change the logo itself. It posts an event on
                    // mEventBus and leaves the photo flow to whatever listens for it.
                    mEventBus.post(new Intent("com.valleren.zq.ACTION_UPDATE_GROUP_LOGO"));
                }
                break;
        }

    }

    /**
     * Turns off paging before the count check, so a swipe cannot move the page while the image
     * flies. Every exit path must turn paging back on, either right away or in the animation end
     * callback.
     */
    private void provoke(int type, View v, TextView textView) {
        long count = 0;
        viewPager.setScanScroll(false);
        switch (type) {
            case 0:
                kissRemain -= 1;
                count = kissRemain;
                break;
            case 1:
                loveRemain -= 1;
                count = loveRemain;
                break;

            case 2:
                flowerRemain -= 1;
                count = flowerRemain;
                break;

            case 3:
                bombRemain -= 1;
                count = bombRemain;
                break;

            case 4:
                eggRemain -= 1;
                count = eggRemain;
                break;

            case 5:
                shitRemain -= 1;
                count = shitRemain;
                break;

        }
        // The counter is decremented first, so a value below zero means no gift was left. For
        // example, kissRemain 1 becomes 0 and the gift is sent, while kissRemain 0 becomes -1 and
        // the click is refused. Until counts are loaded, every counter is 0, so every click is
        // refused.
        if (count < 0) {
            // 此时点击无效
            viewPager.setScanScroll(true);
            showFadingText(textView);
            return;
        }
        // Builds a 30dp by 30dp image that starts at the tapped button's window location. It waits
        // in flyingImage until provokeLayout reports where it should land.
        flyingImage = new ProvokeImageView(mActivity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil.dpToPx(mActivity,
                30.0F), DensityUtil.dpToPx(mActivity, 30.0F));
        flyingImage.setLayoutParams(params);
        int[] l = new int[2];
        v.getLocationInWindow(l);
        flyingImage.setStartPosition(new Point(l[0], l[1]));
        // provokeType must be set before sendProvoke, because sendProvoke can make provokeLayout
        // fire the position listener that reads this field.
        provokeType = type;
        // When the flight ends, provokeLayout reveals the landed image and paging is turned back
        // on.
        flyingImage.setOnAnimationEndLitener(new ProvokeImageView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd(Animator animation, int disToRight) {
                provokeLayout.setImgVisibility(disToRight);
                viewPager.setScanScroll(true);
            }
        });
        setCountText(count, textView);
        sendProvoke(type, 1);
        showFadingText(textView);
    }

    /**
     * A zero count shows as empty text rather than the number.
     */
    private void setCountText(long count, TextView textView) {
        if (count == 0) {
            textView.setText("");
        } else {
            textView.setText("" + count + "");
        }
    }

    /**
     * Fades the label in over 500 ms, holds it for 2000 ms, then fades it out over 500 ms, about 3
     * seconds in all. It hands the set to animController together with the label.
     */
    private void showFadingText(TextView textView) {
        textView.clearAnimation();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(textView, "alpha", 0f, 1f).setDuration(500);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0f).setDuration(500);
        fadeOut.setStartDelay(2000);
        AnimatorSet as = new AnimatorSet();
        as.playSequentially(fadeIn, fadeOut);
        as.start();
        textView.setVisibility(View.VISIBLE);
        animController.animate(as, textView);
    }

    /**
     * Copies the six server-side remaining counts into the local counters and redraws every label.
     */
    private void updateRemainCounts(ProvokeMemberInfo memberInfo) {
        kissRemain = memberInfo.getKissRemain();
        loveRemain = memberInfo.getLoveRemain();
        flowerRemain = memberInfo.getFlowerRemain();
        bombRemain = memberInfo.getBombRemain();
        eggRemain = memberInfo.getEggRemain();
        shitRemain = memberInfo.getShitRemain();

        setCountText(kissRemain, kissView);
        setCountText(loveRemain, loveView);
        setCountText(flowerRemain, flowerView);
        setCountText(bombRemain, bombView);
        setCountText(eggRemain, eggView);
        setCountText(shitRemain, shitView);
    }

    /**
     * 发送打call
     * 
     * @param type 打call类型
     * @param number 数量
     */
    private void sendProvoke(int type, int number) {
        // 先在本地更新
        if (memberInfo != null) {
            provokeLayout.setMemberInfo(memberInfo, type, number);
            memberInfo.setNumber(type, number);
            memberInfo.setTypeRemainNumber(type, number);
        }
        GroupApi.addGameAction(groupId, accountId, 20, type + 1, number,
                new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject data) {
                        if (memberInfo != null) {
                        }
                    }

                    // On failure the counters and labels are reset from memberInfo, which drops
                    // the local decrement made in provoke.
                    @Override
                    public void onFailure(Object tag, String message) {
                        // 发送失败提示消息,更新需要用的资源数
                        showToast(message);
                        updateRemainCounts(memberInfo);
                    }
                });
    }

    /**
     * Links the uploaded file path to the group. Only a reply with ok true updates memberInfo's
     * URL and reloads the logo, and the member's own logo is the fallback when that URL is empty.
     * A reply with ok false leaves the dialog as it is.
     */
    private void saveMemberLogo(final String path) {
        GroupApi.changeBanterFace(groupId, path, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    String msg = data.optString("msg");
                    boolean success = data.optBoolean("ok");
                    int code = data.optInt("code");
                    if (success) {
                        showToast("头像上传成功");
                        if (memberInfo != null) {
                            memberInfo.setUrl(path);
                            if (!TextUtils.isEmpty(memberInfo.getUrl())) {
                                ImageLoader.getInstance().display(mActivity, logoImage,
                                        ImageUrls.getSmallUrl(memberInfo.getUrl()));
                            } else {
                                ImageLoader.getInstance().display(mActivity, logoImage,
                                        ImageUrls.getSmallUrl(member.getLogo()));
                            }
                        }
                        dismissDialog();
                    }
                } catch (JSONException e) {
                    showToast("头像上传失败");
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                showToast("头像上传失败");
                dismissDialog();
            }
        });
    }

    /**
     * Fetches the member's call record and recent visitors with offset 0. memberInfo, the logo,
     * the received totals and the remaining counters are set before the visitor list is parsed, so
     * a parsing error still leaves them updated.
     */
    private void loadProvokeInfo() {
        GroupApi.getVisitorLogs(groupId, member.getId(), 0, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                // Clears the list before refilling it, so repeated loads do not stack duplicate
                // visitors.
                visitors.clear();

                memberInfo = new ProvokeMemberInfo(data);

                if (!TextUtils.isEmpty(memberInfo.getUrl())) {
                    ImageLoader.getInstance().display(mActivity, logoImage,
                            ImageUrls.getSmallUrl(memberInfo.getUrl()));
                } else {
                    ImageLoader.getInstance()
                            .display(mActivity, logoImage, ImageUrls.getSmallUrl(member.getLogo()));
                }
                // Received totals feed the gift display, while remaining counts feed the buttons;
                // these are two separate sets of numbers.
                provokeLayout.setCounts(memberInfo.getKiss(), memberInfo.getLove(),
                        memberInfo.getFlower(), memberInfo.getBomb(), memberInfo.getEgg(),
                        memberInfo.getShit());

                updateRemainCounts(memberInfo);
                try {
                    visitorTotal = data.getInt("");
                    // optJSONArray returns null when the list is missing. The catch below then
                    // stops before updateAdapter, and the old rows stay on screen.
                    JSONArray visitorsJSON = data.optJSONArray("list");
                    for (int i = 0; i < visitorsJSON.length(); i++) {
                        GameVisitor visitor = new GameVisitor(visitorsJSON.optJSONObject(i));
                        visitors.add(visitor);
                    }
                    updateAdapter();
                    // An empty result hides the row and shows a no-visitors message. Otherwise the
                    // label shows how many visitors were loaded and the server's total.
                    if (visitors == null || visitors.size() == 0) {
                        logView.setText("最近未有人来访");
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        logView.setText("最近来访（共" + visitors.size() + "" + visitorTotal + "");
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                showToast(message);
            }
        });
    }

    /**
     * Asks the server to clear the group's calls. On success it zeroes the six received totals and
     * removes every view from provokeLayout, but leaves the remaining counters as they were.
     */
    private void clearProvoke() {
        showWaitingDialog();
        GroupApi.cleanBanterFace(groupId, new RoomApi.ResponseCallback() {
            @Override
            public void onSuccess(Object tag, JSONObject data) {
                dismissDialog();
                showToast("");
                if (memberInfo != null) {
                    memberInfo.setLove(0);
                    memberInfo.setShit(0);
                    memberInfo.setKiss(0);
                    memberInfo.setBomb(0);
                    memberInfo.setFlower(0);
                    memberInfo.setEgg(0);
                    provokeLayout.removeAllViews();
                }
            }

            @Override
            public void onFailure(Object tag, String message) {
                dismissDialog();
                showToast(message);
            }
        });
    }

    /**
     * Requests visitor logs with offset 20 and ignores that reply. Both success and failure then
     * run a full loadProvokeInfo.
     */
    private void reloadVisitors() {
        GroupApi.getVisitorLogs(groupId, member.getAccountId(), 20, new HttpCallback() {
            @Override
            public void onSuccess(Object tag, String result) {
                loadProvokeInfo();
            }

            @Override
            public void onFailure(Object tag, HTTPException e) {
                loadProvokeInfo();
            }
        });
    }

    /**
     * Acts only on another member's page whose member id matches memberId. It returns at once on
     * the signed-in member's own page or for any other id.
     */
    public void refreshOnMemberChange(long memberId) {
        if (isSelf() || member.getId() != memberId) {
            return;
        }
        // 刷新访客
        reloadVisitors();
    }

    /**
     * Drops the pager reference set by setViewPager. provoke uses viewPager without a null check,
     * so setViewPager must run before any gift click.
     */
    @Override
    public void onDestroy() {
        viewPager = null;
        super.onDestroy();
    }

}
