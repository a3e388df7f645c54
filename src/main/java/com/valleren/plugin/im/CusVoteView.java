/*
 * Inflates a vote layout into this view and keeps references to its title, two option texts and
 * logo image. Every constructor goes through initView, which inflates the layout with this view as
 * root and then binds the child views by ID, so the lookups search the inflated children.
 */
package com.valleren.plugin.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.plugin.AppResources;

public class CusVoteView extends RelativeLayout {
    private Context context;
    private TextView titleView;
    private TextView selectionOneView;
    private TextView selectionTwoView;
    private ImageView logoView;

    public CusVoteView(Context context) {
        super(context);
        initView(context);
    }

    public CusVoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CusVoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * The casts assume these IDs name a TextView and an ImageView in the layout; any other view
     * type there throws ClassCastException during construction.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(AppResources.LayoutIds.cus_vote_view, this);
        titleView = (TextView) findViewById(AppResources.PluginId.title);
        selectionOneView = (TextView) findViewById(AppResources.PluginId.selection_1);
        selectionTwoView = (TextView) findViewById(AppResources.PluginId.selection_2);
        logoView = (ImageView) findViewById(AppResources.PluginId.logo);

    }
}
