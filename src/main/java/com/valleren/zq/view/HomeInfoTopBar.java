/*
 * Top bar for a home screen that shows the home's logo, name and creator avatar, tints itself by
 * the home's privacy, and routes taps to navigation. The constructor inflates the layout, wires
 * every tappable view to this class's onClick, and draws the current home. setHomeInfo swaps the
 * model and redraws. A back tap posts a finish-all intent over EventBus rather than closing an
 * activity itself. An information tap opens one of two screens, chosen by privacy.
 */
package com.valleren.zq.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.util.ImageLoader;
import com.valleren.util.ImageUrls;
import com.valleren.util.SystemSettingsJumper;
import com.valleren.zq.R;
import com.valleren.zq.activity.QCInformationAct;
import com.valleren.zq.activity.TalkGroupIMSettingAct;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.util.VirtualHomeImManager;

import org.greenrobot.eventbus.EventBus;

public class HomeInfoTopBar extends RelativeLayout implements View.OnClickListener {
    private View backButton;
    private View informationButton;
    private ImageView homeLogo;
    private CircularLogoImage creatorLogo;
    private View creatorLogoFrame;
    private TextView homeNameText;
    /**
     * The model the bar draws. It may be null, in which case refresh leaves the views as inflated.
     */
    private VirtualHomeInfo homeInfo;
    private Context context;
    private View rootView;

    public HomeInfoTopBar(Context context, VirtualHomeInfo homeInfo) {
        super(context);
        this.homeInfo = homeInfo;
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflates into this RelativeLayout itself, so each findViewById below searches the merged
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_home_info_topbar, this);
        rootView = findViewById(R.id.root);
        backButton = findViewById(R.id.back);
        homeLogo = (ImageView) findViewById(R.id.home_logo);
        homeNameText = (TextView) findViewById(R.id.home_name);
        creatorLogo = (CircularLogoImage) findViewById(R.id.home_creator_logo);
        informationButton = findViewById(R.id.information_btn);
        creatorLogoFrame = findViewById(R.id.home_creator_logo_frame);
        backButton.setOnClickListener(this);
        homeLogo.setOnClickListener(this);
        creatorLogoFrame.setOnClickListener(this);
        informationButton.setOnClickListener(this);

        // Draws once at construction. With a null home the bar keeps the layout's defaults.
        refresh();
    }

    /**
     * Redraws every field from homeInfo. A public home gets the yellow background with both logos
     * visible. Any other privacy value gets white and hides both logos, although their images are
     * still loaded. getCreator() must be non-null whenever homeInfo is set.
     */
    public void refresh() {
        if (homeInfo != null) {
            if (homeInfo.getPrivacy() == VirtualHomeInfo.PRIVACY_PUBLIC) {
                rootView.setBackgroundResource(R.color.public_bg_ffd559);
            } else {
                rootView.setBackgroundResource(R.color.white);
            }

            ImageLoader.getInstance().display(
                    context,
                    homeLogo,
                    ImageUrls.getMediumUrl(homeInfo.getLogo()));
            homeNameText.setText(homeInfo.getName());

            creatorLogo.setLogo(context, ImageUrls.getMediumUrl(homeInfo.getCreator().getLogo()), 0);

            if (homeInfo.getPrivacy() == VirtualHomeInfo.PRIVACY_PUBLIC) {
                creatorLogo.setVisibility(VISIBLE);
                homeLogo.setVisibility(VISIBLE);
            } else {
                creatorLogo.setVisibility(GONE);
                homeLogo.setVisibility(GONE);
            }
        }
    }

    public void setHomeInfo(VirtualHomeInfo homeInfo) {
        this.homeInfo = homeInfo;
        refresh();
    }

    public void setInformationVisible(boolean flag) {
        informationButton.setVisibility(flag ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            // Posts the Intent as an EventBus event carrying this action string. The bar closes no
            // page itself.
            Intent intent = new Intent("HallIMListController_INTENT_FINISH_ALL_PAGE");
            EventBus.getDefault().post(intent);
        }

        if (v == homeLogo) {
        }

        // Taps register on the frame around the avatar, not on the avatar view, which has no
        // listener.
        if (v == creatorLogoFrame) {
            ActivityNavigator.startPersonInfoForHome(context,
                    homeInfo.getCreatorAid(),
                    homeInfo.getId());
        }

        if (v == informationButton) {
            if (homeInfo.getPrivacy() == VirtualHomeInfo.PRIVACY_PUBLIC) {
                Intent infoIntent = new Intent(context, QCInformationAct.class);
                // A public home passes the home held by VirtualHomeImManager, not this bar's
                // homeInfo, so the two can differ if setHomeInfo was given another home.
                infoIntent.putExtra("homeInfo", VirtualHomeImManager.getInstance().getHomeInfo());
                SystemSettingsJumper.startActivityWithContext(context, infoIntent);
            } else {
                Intent tgIMSettingIntent = new Intent();
                tgIMSettingIntent.setClass(context, TalkGroupIMSettingAct.class);
                // A non-public home opens the group settings, keyed only by the room id.
                tgIMSettingIntent.putExtra("ARG_ROOM_ID", homeInfo.getId());
                SystemSettingsJumper.startActivityWithContext(context, tgIMSettingIntent);
            }
        }
    }
}
