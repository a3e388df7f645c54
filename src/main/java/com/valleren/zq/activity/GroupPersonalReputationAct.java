/*
 * Shows one account's reputation in each of its groups, with that account's name and avatar in a
 * list header. initParams reads the account id from the "showAccountId" intent extra, and
 * initViews relies on it to decide whether viewers are looking at their own page. That decision
 * picks the topbar style, the avatar border colour and whether a blurred header background is
 * built. onAfterCreate and each pull-down refresh request the reputations with this activity as
 * the HTTP callback. onSuccess replaces the reputations list that feeds both the adapter and the
 * item click handler, shows an empty-result footer tip when no rooms come back, and onFailure
 * shows the network error tip.
 */
package com.valleren.zq.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.blur.BlurImageLoader;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.model.CloudContact;
import com.valleren.core.log.LogToast;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.Topbar;
import com.valleren.core.widget.view.image.CircleImg;
import com.valleren.plugin.im.ContactHelper;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.plugin.widget.view.selectphoto.entity.ImageBean;
import com.valleren.util.AndroidSysUtil;
import com.valleren.util.BitmapUtil;
import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.StringUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.ReputationAdapter;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.GroupApi;
import com.valleren.zq.model.RoomReputation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupPersonalReputationAct extends AbsBaseFragmentActivity implements View.OnClickListener, HttpCallback {
    private Topbar topBar;
    private PullToRefreshListView listView;
    private CircleImg headImage;
    private TextView nameView;
    private TextView statusView;

    private long accountId;  // 被查看者的账号
    /**
     * Set in initViews, from the logged-in user's own contact on the own page and otherwise looked
     * up by accountId; bindContact and onClick both skip their work when it is null.
     */
    private CloudContact contact;

    private boolean initialLoad = true;

    // 模糊背景
    private RelativeLayout headLayout;
    /**
     * Created only when the viewed account is not the user, so it stays null on the own page.
     */
    private BlurImageLoader blurHelper;
    private ImageView headBg;

    private TextView tipView;
    private RelativeLayout tipLayout;

    private ReputationAdapter adapter;
    /**
     * Replaced by each successful response and handed to the adapter, so the click handler can
     * index it with the same positions the adapter shows.
     */
    private List<RoomReputation> reputations = new ArrayList<RoomReputation>();
    /**
     * True when accountId equals the logged-in account id; set first in initViews because the
     * topbar and header setup both branch on it.
     */
    private boolean isSelf;
    /**
     * Inflated once and reused, so removeFooterView gets the same instance that addFooterView
     * added.
     */
    private View footerTipView;


    /**
     * 背景模糊效果
     */
    private void initBlurHelper() {
        blurHelper = new BlurImageLoader(context, new BlurImageLoader.BlurCallback() {
            @Override
            public void onBlurred(Bitmap bitmap) {
                // The blurred bitmap goes through BitmapUtil.scaleBitmap with factor 2f before it
                // becomes the header background.
                Bitmap reflected = BitmapUtil.scaleBitmap(bitmap, 2f);
                headBg.setImageBitmap(reflected);
            }
        });
    }

    /**
     * 填充顶部联系人信息
     */
    private void bindContact() {
        if (contact != null) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(contact.getName());
            ImageLoader.getInstance().display(context, headImage, ImageUrls.resolveUrl(contact.getLogo(), ServerConfig.currentDomain));
            // blurHelper exists only when !isSelf, so this guard also keeps the call off a null
            // loader; initHeader must run before this method.
            if (!isSelf) {
                blurHelper.loadBlurred(ImageUrls.getMediumUrl(contact.getLogo()), AndroidSysUtil.getScreenWidth(this), 1.0f);
            }
        }
    }

    /**
     * 初始化相应的HeaderView
     */
    private void initHeader(View headerView) {
        headLayout = (RelativeLayout) headerView.findViewById(R.id.rl_head);
        headImage = (CircleImg) headerView.findViewById(R.id.iv_head);
        headBg = (ImageView) headerView.findViewById(R.id.iv_head_bg);

        headImage.setBorderWidth(R.dimen.image_border_size);
        // The border colour tells the two cases apart: white on the user's own page, a fixed
        // parsed colour otherwise.
        headImage.setBorderColor(isSelf ? Color.WHITE : Color.parseColor("#3afeb7"));

        nameView = (TextView) headerView.findViewById(R.id.tv_name);
        nameView.setTextColor(getResources().getColor(R.color.white));

        statusView = (TextView) headerView.findViewById(R.id.tv_status);
        // Taps on the avatar go to onClick, which opens the logo in the image browser.
        headImage.setOnClickListener(this);
        if (!isSelf) {
            // 模糊背景
            initBlurHelper();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_my_personal;
    }

    @Override
    protected void initViews(View view) {
        // Depends on accountId having been set by initParams; a missing extra would leave it 0.
        isSelf = BaseApplication.getInstance().getAccountId() == accountId;
        // 顶部导航
        topBar = (Topbar) findView(R.id.topbar);
        if (!isSelf) {
            topBar.setTopBarStyle(1);
        }
        // Only the own page passes true as the third flag and gets the right-hand text.
        topBar.setTitleFlags(true, false, isSelf);
        topBar.setTexts("", "", isSelf ? "我点评的" : "");
        topBar.setTitle("各群声望");
        topBar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onLeftClick(View v) {

            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right-hand click closes the page; the other two callbacks do nothing.
                finish();
            }
        });

        // pull to refresh
        listView = (PullToRefreshListView) findView(R.id.listview);

        // 提示
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        tipView = (TextView) findView(R.id.tv_tip);

        // Header View
        View headerView = View.inflate(this, R.layout.act_personal_header, null);
        // Runs before bindContact below, because bindContact writes into the header views and
        // blurHelper that initHeader creates.
        initHeader(headerView);
        ((ListView) listView.getRefreshableView()).addHeaderView(headerView);

        adapter = new ReputationAdapter(this);
        listView.setAdapter(adapter);
        if (isSelf) {
            contact = BaseApplication.getInstance().getCloudContact();
        } else {
            contact = ContactHelper.findContact(this, accountId);
        }
        // Fills the header from whichever contact was resolved above.
        bindContact();
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down re-runs the same request as the first load; pull-up does nothing.
                onAfterCreate(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views first. Example: with one header, a tap on
                // position 1 becomes index 0; the header (index -1) and a footer tip (index equal
                // to size) fail the range check and are ignored.
                int headerCount = ((ListView) listView.getRefreshableView()).getHeaderViewsCount();
                position -= headerCount;
                // 点击的是头部或底部提示时不跳转
                if (reputations == null || position < 0 || position >= reputations.size()) {
                    return;
                }
                // Passes the room id, the viewed account id and the whole reputation item to the
                // detail page.
                ActivityNavigator.startAppraiseDetail(GroupPersonalReputationAct.this, reputations.get(position).getRoomId(), accountId, reputations.get(position));
            }
        });
    }

    @Override
    public void initWidgetsAfter() {
        // Paired with the unregister in onRelease.
        eventBus.register(this);
    }

    @Override
    public void onRelease() {
        eventBus.unregister(this);
    }


    @Override
    protected void onAfterCreate(boolean savedInstanceState) {
        // The boolean argument is not used here, so the first load and pull-down refreshes send
        // the same request; the result arrives in onSuccess or onFailure.
        hideLoadingView();
        GroupApi.getAllRoomReputation(accountId, this);
    }

    @Override
    protected void initParams(Bundle savedInstanceState) {
        super.initParams(savedInstanceState);
        accountId = getIntent().getLongExtra("showAccountId", 0);
        // getLongExtra returns 0 when the extra is missing, so a missing id lands in this branch
        // too.
        if (accountId <= 0) {
            LogToast.showToast(context, "无效的联系人");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                if (contact != null) {
                    // Wraps the logo path in a one-item list so the image browser can open it at
                    // index 0.
                    List<ImageBean> imageBeans = new ArrayList<ImageBean>();
                    ImageBean imageBean = new ImageBean();
                    imageBean.setPath(contact.getLogo());
                    imageBeans.add(imageBean);

                    ActivityNavigator.startImageBrowser(this, imageBeans, 0, false, false, 0);
                }
                break;
        }
    }

    /**
     * http 错误
     */
    @Override
    public void onFailure(Object tag, HTTPException error) {
        // Besides ending the refresh spinner, the network error is shown both as a toast and in
        // the tip layout.
        showLoadingView();
        listView.onRefreshComplete();
        showToast(getString(R.string.net_error));
        showTip(true, getString(R.string.net_error));
    }

    @Override
    public void onSuccess(Object tag, String rspString) {
        listView.onRefreshComplete();
        showLoadingView();
        try {
            JSONObject ret = new JSONObject(rspString);
            String msg = ret.optString("msg");
            boolean ok = ret.optBoolean("ok");
            int errCode = ret.optInt("code");

            // Only a response whose ok flag is true is used; otherwise code and msg are logged and
            // the current list stays as it was.
            if (ok) {
                JSONObject data = ret.optJSONObject("data");
                JSONArray roomArray = data.optJSONArray("rooms");
                reputations = RoomReputation.getRoomInfoList(roomArray);
                // With rows, the adapter is refreshed and the empty footer removed; with none or a
                // null list, the footer tip is added.
                if (reputations != null && reputations.size() > 0) {
                    adapter.setItems(reputations);
                    adapter.notifyDataSetChanged();
                    showFooterTip(false);
                } else {
                    showFooterTip(true);
                }
            } else {
                Log.e("TAG", "errorcode" + errCode + "msg" + msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showTip(boolean isShow, String text) {
        if (isShow) {
            tipLayout.setVisibility(View.VISIBLE);
            // An empty text keeps whatever the tip view already shows.
            if (StringUtil.isNotEmpty(text)) {
                tipView.setText(text);
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public void showFooterTip(boolean isShow) {
        if (footerTipView == null) {
            footerTipView = View.inflate(this, R.layout.act_bottom_tipview, null);
        }
        if (isShow) {
            // Adds the tip only while the list reports exactly one footer view; once added the
            // count becomes 2, so repeated calls with true add nothing more.
            if (((ListView) listView.getRefreshableView()).getFooterViewsCount() == 1) {
                ((ListView) listView.getRefreshableView()).addFooterView(footerTipView);
            }
        } else {
            ((ListView) listView.getRefreshableView()).removeFooterView(footerTipView);
        }
    }
}
