/*
 * Lists the members banned from a circle, sorted and grouped by initial letter, with a revoke
 * button on each row. onCreate reads the circle from the intent's homeInfo extra and then requests
 * the blacklist. Each response refills the shared members list in place and refreshes the screen,
 * and a pull-down repeats the request. The intercept overrides route each row-binding hook to a
 * typed helper, of which only the revoke button and section letter do real work. Tapping a row
 * opens the member's profile, and revoking unbans the person and reloads the whole list.
 */
package com.valleren.zq.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valleren.core.controller.ContactController;
import com.valleren.core.log.LogToast;
import com.valleren.core.model.AbsModel;
import com.valleren.core.widget.adapter.ViewHolder;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.RoomApi;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshBase;
import com.valleren.plugin.pulltorefresh.library.PullToRefreshListView;
import com.valleren.util.DensityUtil;
import com.valleren.util.PinyinUtil;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.HomeApi;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:<br>
 * 友圈--黑名单<br>
 */
public class QCInformationBlackListAct extends AbsPersonListUsePullToRefreshListActivity {
    /**
     * Circle whose blacklist is shown; its id is needed by both the list request and every unban
     * call.
     */
    private VirtualHomeInfo homeInfo;
    /**
     * A single list object for the screen's lifetime: the adapter, getDataList and the side-bar
     * index all use it, so updates clear and refill it instead of replacing it.
     */
    private ArrayList<VirtualHomeMember> members = new ArrayList<>();

    /**
     * Assigned only in getListView; both request callbacks call onRefreshComplete on it.
     */
    private PullToRefreshListView pullListView;

    private void readIntentArgs() {
        homeInfo = (VirtualHomeInfo) getIntent().getSerializableExtra("homeInfo");
        // A missing extra only shows a toast, and the activity keeps running.
        if (homeInfo == null) {
            showToast("参数异常");
        }
    }

    private void loadMembers() {
        // Rebinds the adapter to the current list, if an adapter exists yet, before the network
        // request.
        if (adapter != null) {
            adapter.setItems(members);
        }
        requestMembers();
    }

    private void requestMembers() {
        // Reloads the full blacklist with no paging, so every success replaces all rows.
        HomeApi.getBlackList(homeInfo.getId(), new RoomApi.ResponseCallback() {

            @Override
            public void onFailure(Object tag, String str) {
                LogToast.showToast(context, str);
                pullListView.onRefreshComplete();

            }

            @Override
            public void onSuccess(Object tag, JSONObject json) {
                parseMembers(json);
                pullListView.onRefreshComplete();

            }
        });
    }

    /**
     * 请求后台将返回的members解析到members bean里面
     */
    private void parseMembers(JSONObject json) {
        try {
            // Parsing fills a separate list first, so an exception thrown while reading the JSON
            // leaves the shown members untouched.
            ArrayList<VirtualHomeMember> members = new ArrayList<>();
            // The response's list array sits at the top level of the JSON object; a missing or
            // empty array clears the screen.
            JSONArray array = json.optJSONArray("list");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject memberObj = array.getJSONObject(i);
                    VirtualHomeMember member = VirtualHomeMember.homePersonJson(memberObj);
                    members.add(member);
                }
            }
            // Clear and addAll keep the members reference that the adapter already holds.
            this.members.clear();
            this.members.addAll(members);
            refreshList();
        } catch (Exception e) {
        }
    }

    @Override
    protected AbsListView getListView() {
        AbsListView result = super.getListView();
        // The pull-to-refresh wrapper is looked up from the controller by type key 9009 after
        // super has built the list.
        pullListView = controller.getViewOfType(9009, PullToRefreshListView.class);
        pullListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                requestMembers();
            }
        });

        return result;
    }

    @Override
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    protected void onItemSelected(AbsModel model) {
        openMemberProfile((VirtualHomeMember) model);
    }

    @Override
    protected void initTopbar(Topbar topbar) {
        topbar.setTitleFlags("圈子黑名单", true, false, false);
        topbar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View btn) {
            }

            @Override
            public void onRight2Click(View btn) {
            }

            @Override
            public void onRightClick(View btn) {
                // Hides the soft keyboard, using the window token of side layout 9002, before
                // closing the screen.
                inputMethodManager.hideSoftInputFromWindow(controller.getSideLayout(9002)
                        .getWindowToken(), 0);
                finish();
            }
        });
    }

    protected void openMemberProfile(VirtualHomeMember member) {
        // Opens the profile by the member's own account id and passes the member along; unban
        // instead uses the id from getProfileSimple.
        ActivityNavigator.startPersonInfoForContact(context, member.getAccountId(), member);
    }

    public boolean handleCheckBox(ViewHolder holder, VirtualHomeMember contact, CheckBox checkBox) {
        return false;
    }

    // 设置头像
    public boolean bindImage(ViewHolder holder, VirtualHomeMember contact, ImageView image) {
        return false;
    }

    // 添加删除按钮
    public boolean addRevokeButton(ViewHolder holder, final VirtualHomeMember member, TextView tv) {
        // Row views are recycled, so the button is built only when this holder has none with the
        // reverse_text id yet.
        TextView tvDelete = (TextView) holder.getView(R.id.reverse_text);
        if (tvDelete == null) {
            RelativeLayout contentLayout = (RelativeLayout) holder.findView(R.id.content_frame);
            // The revoke button is 60 by 24 dp, pinned to the right edge and vertically centred,
            // with a 10 dp left margin.
            tvDelete = new TextView(context);
            tvDelete.setId(R.id.reverse_text);
            tvDelete.setText("撤销");
            tvDelete.setGravity(Gravity.CENTER);
            tvDelete.setTextColor(context.getResources().getColor(R.color.blackzi));
            tvDelete.setTextSize(12);
            tvDelete.setBackgroundResource(R.drawable.cus_gray_circle_solid_bg_dadada);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 60f),
                    DensityUtil.dip2px(context, 24f));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.leftMargin = DensityUtil.dip2px(context, 10f);
            tvDelete.setLayoutParams(lp);
            contentLayout.addView(tvDelete);
            // 名字区域放在撤销按钮左侧
            View nameFrame = holder.findView(R.id.name_frame);
            RelativeLayout.LayoutParams lpName = (RelativeLayout.LayoutParams) nameFrame.getLayoutParams();
            // Without this rule, the name frame could run under the button.
            lpName.addRule(RelativeLayout.LEFT_OF,R.id.reverse_text);
            nameFrame.setLayoutParams(lpName);
        }

        // The listener is set on every bind, not just on creation, so a recycled row's button
        // unbans the member now shown in it rather than an earlier one.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeApi.unbanPerson(homeInfo.getId(), member.getProfileSimple().getAccountId(), new RoomApi.ResponseCallback() {
                    @Override
                    public void onSuccess(Object tag, JSONObject json) {
                        // After a successful unban the whole list is fetched again, which drops
                        // the revoked member.
                        requestMembers();
                    }

                    @Override
                    public void onFailure(Object tag, String str) {
                        LogToast.showToast(context, str);
                    }
                });
            }
        });

        // Returns false whether or not a button was just created.
        return false;
    }

    // 顶部字母
    public boolean bindTopChar(ViewHolder holder, VirtualHomeMember contact, VirtualHomeMember contact2, TextView top) {
        top.setVisibility(View.VISIBLE);
        // The letter header shows on the first row and wherever this member's top character
        // differs from contact2's; otherwise it is hidden. For example, a run of members under "L"
        // shows the header only above the first of them. Returns true in both cases.
        if (holder.getPosition() == 0 || contact2.getTopChar() != contact.getTopChar()) {
            top.setText(contact.getTopChar() + "");
        } else {
            top.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public boolean interceptCheckBox(ViewHolder holder, AbsModel item, CheckBox checkBox) {
        return handleCheckBox(holder, (VirtualHomeMember) item, checkBox);
    }

    @Override
    public boolean interceptImage(ViewHolder holder, AbsModel item, ImageView image) {
        return bindImage(holder, (VirtualHomeMember) item, image);
    }

    @Override
    public boolean interceptSectionText(ViewHolder holder, AbsModel item, AbsModel item2, TextView top) {
        return bindTopChar(holder, (VirtualHomeMember) item, (VirtualHomeMember) item2, top);
    }

    @Override
    protected ArrayList<VirtualHomeMember> getDataList() {
        // Sorts members in place before handing them out, so each caller receives the same ordered
        // list object.
        interceptDataChange(members);
        return members;
    }

    public boolean bindAvatar(ViewHolder holder, VirtualHomeMember contact, ImageView image) {
        return false;
    }

    @Override
    public boolean interceptTailImage(ViewHolder holder, AbsModel item, ImageView image) {
        return bindAvatar(holder, (VirtualHomeMember) item, image);
    }

    @Override
    public boolean interceptText(ViewHolder holder, AbsModel item, TextView tv) {
        return addRevokeButton(holder, (VirtualHomeMember) item, tv);
    }

    @Override
    public boolean interceptDataChange(ArrayList contactList) {
        // Sorts the members field, whatever list is passed in.
        ContactController.sortContacts(members);
        return false;
    }

    @Override
    protected void initData() {
        getSideBar().setVisibility(View.VISIBLE);
        // Builds the letter index from members as they stand now; before the first response this
        // is the empty initial list.
        getSideBar().setLetterIndex(null, PinyinUtil.getLetterIndexMap(members));
    }

    @Override
    public ArrayList<String> hasSearchText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadMembers, because requestMembers reads homeInfo.getId().
        readIntentArgs();
        loadMembers();
    }
}
