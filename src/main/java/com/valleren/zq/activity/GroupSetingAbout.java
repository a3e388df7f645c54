/*
 * Builds the About screen: a version line, a list of tappable rows and two footer texts.
 * buildItems fills a list of GroupSetItem rows, and each list click runs the listener of the row
 * at that position. Rows are either spacers (the boolean constructor) or titled entries that open
 * the store page or the contact screen, or do nothing.
 */
package com.valleren.zq.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.AndroidSysUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.GroupSetItemAdapter;
import com.valleren.zq.model.GroupSetItem;

import java.util.ArrayList;

public class GroupSetingAbout extends AbsBaseFragmentActivity {


    private ListView aboutList;
    private TextView versionText;
    private TextView userAgreementText;
    private TextView copyrightText;
    private ArrayList<GroupSetItem> items;
    private GroupSetItemAdapter adapter;

    /**
     * Rows are kept in the items field so the click handler can look up the row by its adapter
     * position; the order of add calls is the on-screen order.
     */
    private void buildItems() {
        items = new ArrayList<GroupSetItem>();

        // Spacer rows open and close the list.
        GroupSetItem item = new GroupSetItem(true);
        items.add(item);

        item = new GroupSetItem("喜欢我们，去评分", new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {
                // Opens this app's own store page; the ActivityNotFoundException catch turns "no
                // app handles market: URIs" into a toast instead of a crash.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, "不能启动此评分市场！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        item.setType(2);
        items.add(item);


        // Its listener is empty, so tapping this row has no effect.
        item = new GroupSetItem("欢迎页", new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {
            }
        });
        item.setType(2);
        item.setShowDivide(true);
        items.add(item);

        item = new GroupSetItem("联系我们", new GroupSetItem.ClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(activity, GroupSetingContactUs.class);
                startActivity(intent);
            }
        });
        item.setType(2);
        item.setShowDivide(true);
        items.add(item);

        item = new GroupSetItem(true);
        items.add(item);

        adapter = new GroupSetItemAdapter(this, items);

        // The adapter is built even if the list view is missing, but it is only attached when the
        // view exists.
        if (aboutList != null) {
            aboutList.setAdapter(adapter);
            aboutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The position i indexes items directly because the adapter was built from the
                    // same list.
                    items.get(i).getListener().onClick();
                }
            });
        }
    }

    private void bindBottomText() {
        // The agreement text is the only footer entry that is tappable; it opens the agreement
        // screen.
        userAgreementText.setText("用户协议及隐私政策");
        userAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, GroupSetingUserAgreement.class);
                startActivity(intent);
            }
        });
        copyrightText.setText("Example Corp 版权所有\nCopyright © 2017.\nAll Rights Reserved.");
    }

    @Override
    protected void initViews(View v) {
        Topbar topbar = (Topbar) v.findViewById(R.id.topbar);
        versionText = (TextView) v.findViewById(R.id.versions);

        aboutList = (ListView) v.findViewById(R.id.list_about);


        userAgreementText = (TextView) v.findViewById(R.id.bottom_text1);
        copyrightText = (TextView) v.findViewById(R.id.bottom_text2);


        // The version label is prefixed to whatever AndroidSysUtil.getAppInfo returns for this
        // context.
        versionText.setText("版本  " + AndroidSysUtil.getAppInfo(this));
        topbar.setText("关于");

        // buildItems must run after aboutList is found, or its null check skips attaching the
        // adapter.
        buildItems();
        bindBottomText();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_about;
    }

}
