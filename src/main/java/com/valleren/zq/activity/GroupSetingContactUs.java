/*
 * Shows a contact page: three contact values appear both as plain text views and as list rows.
 * initViews delegates to setupViews, which finds the views, fills the texts and then calls
 * buildItems to attach the list. Each list click runs the listener of the row at that position.
 * The website and weibo rows open their address through UrlOpener, and the WeChat row does
 * nothing.
 */
package com.valleren.zq.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.util.UrlOpener;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

public class GroupSetingContactUs extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private TextView versionText;
    private TextView weiboText;
    private TextView weixinText;
    private TextView websiteText;
    private ListView contactList;

    private ArrayList<GroupSetItem> items;
    private GroupSetItemAdapter adapter;

    /**
     * Each contact value is shown twice, in its own text view and inside a list row label, so
     * changing one field changes both.
     */
    private String weiboUrl = "http://weibo.com/example";

    private String weixinAccount = "example_account";

    private String websiteUrl = "http://www.company.example";

    private void setupViews() {
        // Views are looked up on the activity rather than on the view passed to initViews.
        topbar = (Topbar) findViewById(R.id.topbar);

        topbar.setTitle("联系我们");
        // The three topbar texts are set to empty strings.
        topbar.setTexts("","","");

        versionText = (TextView) findViewById(R.id.app_version);
        weiboText = (TextView) findViewById(R.id.text_xinlangweibo);
        weixinText = (TextView) findViewById(R.id.text_weixin);
        websiteText = (TextView) findViewById(R.id.text_netweb);

        contactList = (ListView) findViewById(R.id.list_contact_info);

        versionText.setText(AndroidSysUtil.getAppInfo(this));
        weiboText.setText(weiboUrl);
        weixinText.setText(weixinAccount);
        websiteText.setText(websiteUrl);

        buildItems();

    }


    private void buildItems() {
        items = new ArrayList<GroupSetItem>();

        GroupSetItem item = new GroupSetItem(true);
        items.add(item);

        // Row labels join a fixed prefix with the value, while the click opens the bare URL field.
        item = new GroupSetItem("官方网站:  " + websiteUrl, new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {
                UrlOpener.openUrl(activity,websiteUrl);
            }
        });
        item.setType(2);
        items.add(item);

        item = new GroupSetItem("新浪微博:  " + weiboUrl, new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {
                UrlOpener.openUrl(activity,weiboUrl);
            }
        });
        item.setType(2);
        items.add(item);

        // Tapping this row does nothing, and unlike the other entries it is not given type 2.
        item = new GroupSetItem("微信帐号:  " + weixinAccount, new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {

            }
        });
        items.add(item);

        // A closing spacer row matches the one added first.
        item = new GroupSetItem(true);
        items.add(item);

        adapter = new GroupSetItemAdapter(this, items);

        if (contactList != null) {
            contactList.setAdapter(adapter);
            contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position maps straight to items because the adapter wraps the same list.
                    items.get(i).getListener().onClick();
                }
            });
        }

    }

    @Override
    protected void initViews(View v) {
        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_contact_us;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
