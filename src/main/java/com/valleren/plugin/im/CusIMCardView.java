/*
 * Inflates a chat card layout into this RelativeLayout and offers setters that fill its name, ID
 * and title text, pick the bubble background and show one of two logo images. Each constructor
 * runs initView, so all child view references are bound before any setter is called. The text and
 * background setters only write to those bound views, while the two logo setters load an image
 * through ImageLoader and switch which logo view is visible.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.widget.view.image.CircularImage;
import com.valleren.core.widget.view.image.RoundedImageView;
import com.valleren.plugin.AppResources;
import com.valleren.util.ImageLoader;

/**
 * 卡片式控件
 */
public class CusIMCardView extends RelativeLayout {

    /**
     * Kept so ImageLoader can be given a Context when either logo is displayed.
     */
    private Context context;
    private View frameView;
    private CircularImage logoView;
    private LinearLayout entityLayout;
    private TextView nameView;
    private TextView idView;
    private TextView titleView;

    private boolean reportshowed = false;
    private boolean hasreport = false;

    private RoundedImageView groupLogoView;

    public CusIMCardView(Context context) {
        super(context);
        initView(context);
    }

    public CusIMCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusIMCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this view as root attaches the layout's children directly to it, which is why
     * the findViewById lookups below search this view itself.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.LayoutIds.cus_im_card_view, this);
        entityLayout = (LinearLayout) findViewById(AppResources.PluginId.card_entity);
        frameView = findViewById(AppResources.PluginId.card_frame_me);
        logoView = (CircularImage) findViewById(AppResources.PluginId.chat_card_logo_me);
        nameView = (TextView) findViewById(AppResources.PluginId.chat_card_contact_name_me);
        idView = (TextView) findViewById(AppResources.PluginId.chat_card_contact_account_id_me);
        titleView = (TextView) findViewById(AppResources.PluginId.chat_card_title_board_me);
        groupLogoView = (RoundedImageView) findViewById(AppResources.PluginId.chat_card_group_logo_me);

    }

    /**
     * This and setToBackground both replace the entity layout's background, so whichever is called
     * last decides the bubble style.
     */
    public void setFromBackground() {
        entityLayout.setBackgroundResource(AppResources.KeyWordPicIds.im_bg_chatfrom);
    }

    /**
     * Shows the group logo and hides the round single logo; setLogo does the reverse, so the last
     * of the two calls decides which image is visible.
     */
    public void setGroupLogo(String groupLogo, int width , int height) {
        groupLogoView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().display(context, groupLogoView, groupLogo);
        logoView.setVisibility(View.GONE);

    }

    public void setToBackground() {
        entityLayout.setBackgroundResource(AppResources.KeyWordPicIds.im_bg_chatto);
    }

    /**
     * Prefixes the number with a label and a full-width colon, so 1024 shows as "ID：1024"; the
     * String overload sets the text with no prefix.
     */
    public void setIdView(long id) {
        StringBuilder sb = new StringBuilder();
        sb.append("ID：").append(id);
        idView.setText(sb.toString());
    }

    public void setIdView(String id) {
        idView.setText(id);
    }

    public void setLogo(String logo) {
        logoView.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().display(context, logoView, logo);
        groupLogoView.setVisibility(View.GONE);
    }

    public void setNameView(String name) {
        nameView.setText(name);
    }

    public void setReport(boolean report) {
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
