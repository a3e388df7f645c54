/*
 * Shows a grid of member-statistics entries passed in the launching intent. Tapping an entry opens
 * GroupMemberStaListAct limited to that entry's members. readIntent must run before initViews and
 * bindAdapter, since the grid layout depends on type and the adapter depends on list. The tapped
 * entry's ids are parsed into the static memberIds array, which MyFilter reads when the list
 * screen applies it, so the filter reflects the last tapped entry.
 */
package com.valleren.zq.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.valleren.core.filter.AbsFilter;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.GroupMember;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MemberStaAdapter3;
import com.valleren.zq.model.MemberSta;

import java.util.ArrayList;

public class GroupMemberStaOthAct extends AbsBaseFragmentActivity {

    private Topbar topbar;
    private GridView gridView;
    private long groupId;
    private int type;
    private int size;
    private ArrayList<MemberSta> list = new ArrayList<>();
    private MemberStaAdapter3 adapter;
    private int screenWidth;
    /**
     * Shared with MyFilter; holds the account ids of the last tapped entry as strings.
     */
    private static String[] memberIds = new String[0];

    private void openMemberList(MemberSta item) {

        // Strips the brackets from the ids text: "[12,34]" becomes "12,34" and splits into
        // {"12","34"}, while "[7]" becomes the one-element array {"7"}.
        String member_ids = item.getIds().replaceAll("\\[", "").replaceAll("]", "");

        if (member_ids.trim().contains(",")) {
            memberIds = member_ids.trim().split(",");
        } else {
            memberIds = new String[1];
            memberIds[0] = member_ids.trim();
        }

        MyFilter myFilter = new MyFilter();

        Intent intent = new Intent(context,
                GroupMemberStaListAct.class);
        intent.putExtra("ARG_TITLE", item.getName());
        intent.putExtra("ARG_GROUP_ID", groupId);
        intent.putExtra("ARG_FILTER", myFilter);
        startActivity(intent);

    }

    private void readIntent() {
        groupId = getIntent().getLongExtra("ARG_GROUP_ID", 0);
        type = getIntent().getIntExtra("type", 0);
        size = getIntent().getIntExtra("size", 0);
        list = (ArrayList<MemberSta>) getIntent().getSerializableExtra("list");
        MemberSta nulData = (MemberSta) getIntent().getSerializableExtra("nulData");
        // The extra nulData entry is appended after the passed list, so it is the last grid cell.
        list.add(nulData);
    }

    private void initViews() {
        topbar = findView(R.id.topbar);
        topbar.setTitle("更多");
        topbar.setSectionsVisible(true, false, false);
        gridView = findView(R.id.gridView);
        screenWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // Type 1 uses 3 columns and type 2 uses 4, with side padding of a fifteenth or a twelfth
        // of the screen width; on a 1080-pixel screen that is 72 or 90 pixels. Any other type
        // keeps the layout's own columns and padding.
        if (type == 1) {
            gridView.setNumColumns(3);
            gridView.setPadding(screenWidth / 15, DensityUtil.dipToPx(context, 15.0F), screenWidth / 15, DensityUtil.dipToPx(context, 15.0F));
        } else if (type == 2) {
            gridView.setNumColumns(4);
            gridView.setPadding(screenWidth / 12, DensityUtil.dipToPx(context, 15.0F), screenWidth / 12, DensityUtil.dipToPx(context, 15.0F));
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MemberSta item = (MemberSta) adapter.getItem(position);
                openMemberList(item);
            }
        });
    }

    private void bindAdapter() {
        // Creates the adapter once; later calls only swap in list and refresh.
        if (adapter == null) {
            adapter = new MemberStaAdapter3(context, type, size);
            adapter.setItems(list);
            gridView.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initViews(View viewRoot) {
        readIntent();
        initViews();
        bindAdapter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_member_sta_oth;
    }

    /**
     * Keeps a member only if its account id, as a decimal string, equals one of memberIds; an
     * empty memberIds removes everyone.
     */
    static class MyFilter extends AbsFilter<GroupMember> {

        @Override
        public boolean needRemove(GroupMember item) {
            boolean needRemove = false;

            boolean keeped = false;

            for (int i = 0; i < memberIds.length; i++) {

                String id = memberIds[i];
                if (id.equals(item.getAccountId() + "")) {
                    keeped = true;
                }
            }

            needRemove = !keeped;
            return needRemove;
        }
    }
}
