/*
 * Shows the circle-link screen for the home whose id arrives as the "homeId" intent extra: one
 * upstream circle followed by its downstream circles, loaded with PostApi.getQuanLinkList into a
 * RecyclerView with floating group headers. The top bar opens an action menu that either navigates
 * to the link home list or switches the list into edit mode. In edit mode, item clicks fill
 * selectedLinks, and the confirmation dialog sends their ids to PostApi.removeQuanLink. A
 * successful removal posts an update intent on the event bus and reloads the list; this activity
 * also listens for that intent and reloads on it. The fields items, selectedLinks, hasFatherLink
 * and editMode are shared by the click handlers, the network callbacks and the adapter's binding.
 */
package com.valleren.zq.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valleren.core.analytics.Analytics;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.ListDialog;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.core.widget.view.Topbar;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.zq.R;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.QuanLink;
import com.valleren.zq.model.VirtualHomeInfoLink;
import com.valleren.zq.view.FloatingItemDecoration;
import com.valleren.zq.view.HomeInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc 圈链
 */

public class QuanLinkListAct extends AbsBaseFragmentActivity {

    private Topbar topBar;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private TextView hintView;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    private FloatingItemDecoration itemDecoration;

    /**
     * Parsed result of the last successful load; stays null until the first response arrives, so
     * the top-bar menu does nothing before then.
     */
    private QuanLink quanLink;
    private long homeId;
    /**
     * Copy of quanLink.getMap(), cleared and refilled on every load, and handed to the link home
     * list screen when navigating there.
     */
    private HashMap<Long, Integer> linkIdMap = new HashMap<>();
    //圈子列表（0：上链圈子item；其余：下链圈子item）
    private List<VirtualHomeInfoLink> items = new ArrayList<>();
    //编辑状态时选择的圈链
    private List<VirtualHomeInfoLink> selectedLinks = new ArrayList<>();
    //列表分组标题(position, section)
    private Map<Integer, String> sectionTitles = new HashMap<>();

    private boolean editMode = false; //编辑模式：显示Item选择框
    private boolean hasFatherLink = false; //基地是否有上链圈子
    private boolean clearOnDismiss = false; //对话框关闭时清空选择

    /**
     * Rebuilt on every menu-button click so that a menu position maps to the option shown.
     * menuIcons is always left empty.
     */
    private String[] menuItems = new String[]{};
    private int[] menuIcons = new int[]{};

    /**
     * Replaced in setupViews with the role returned for homeId; values below 3 unlock the menu,
     * long-press removal, and the counting of pending upstream links.
     */
    private int memberLevel = 100;

    /**
     * Returns -1 when no cancel time is set; otherwise the milliseconds left in the 24 hours
     * (86400000 ms) after time. For example, a time one hour in the past gives about 23 hours. Any
     * result <= 0 means the window has passed.
     */
    private long remainingTime(long time) {
        return time == 0L ? -1L :
                86400000L + time - System.currentTimeMillis();
    }

    private void initViews() {
        topBar = (Topbar) findView(R.id.topbar);
        searchLayout = (RelativeLayout) findView(R.id.rl_search);
        searchEdit = (EditText) findView(R.id.et_search);
        hintView = (TextView) findView(R.id.tv_hint);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
    }

    private void setupViews() {
        // -1 is the fallback when the extra is missing; it is still passed to the role lookup and
        // to the API calls unchanged.
        homeId = getIntent().getLongExtra("homeId", -1);
        //成员等级小于3时才显示菜单
        memberLevel = GroupApplication.getInstance().getMemberRole(homeId);
        // Only members below level 3 get the menu button. Higher levels see a top bar without it,
        // and their long presses are ignored as well.
        if (memberLevel < 3) {
            topBar.setup("", true, false, true);
            topBar.setButtonImage(R.drawable.top_point_menu, 4);
        } else {
            topBar.setup("", true, false, false);
        }
        searchLayout.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        topBar.setmListener(new Topbar.TopbarListener() {
            @Override
            public void onLeftClick(View v) {
                // In edit mode the left button confirms removal of the selection instead of
                // opening the menu.
                if (editMode) {
                    if (selectedLinks.size() == 0) {
                        showToast("请选择要解除的圈子链");
                    } else {
                        showRemoveDialog();
                    }
                } else {
                    if (quanLink != null) {
                        // The "apply for upstream" option is offered only with no counted upstream
                        // link, unless the upstream has status -2 and its cancel time is less than
                        // 24 hours old. The same test is repeated in showActionMenu, so both must
                        // stay in sync.
                        if (!hasFatherLink &&
                                (quanLink.getFather() == null ||
                                        quanLink.getFather().getStatus() != -2 ||
                                        remainingTime(quanLink.getFather().getCancelTime()) <= 0)) {
                            menuItems = new String[]{"申请上链圈子", "邀请下链圈子", "解除圈子链关系"};
                            menuIcons = new int[]{};
                        } else {
                            menuItems = new String[]{"邀请下链圈子", "解除圈子链关系"};
                            menuIcons = new int[]{};
                        }
                        showActionMenu();
                    }
                }
            }

            @Override
            public void onMiddleClick(View v) {

            }

            @Override
            public void onRightClick(View v) {
                // The right button cancels edit mode and drops the selection; outside edit mode it
                // closes the screen.
                if (editMode) {
                    editMode = false;
                    selectedLinks.clear();
                    adapter.notifyDataSetChanged();
                    topBar.setButtonImage(R.drawable.top_point_menu, 4);
                } else {
                    finish();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyAdapter(items);
        recyclerView.setAdapter(adapter);
        // The empty view is shown only while items is empty, which is before the first successful
        // load, since each load adds at least two entries.
        adapter.setEmptyView(R.layout.view_empty_recycler, (ViewGroup) recyclerView.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (editMode) {
                    VirtualHomeInfoLink link = items.get(position);
                    // A pending upstream (status 0) at position 0 and the null placeholders cannot
                    // be selected, which matches the rows where bindItem hides the checkbox.
                    if (position == 0 && link != null && link.getStatus() == 0) {
                        return;
                    }
                    if (link == null) {
                        return;
                    }

                    // Selection toggles by list membership, so a second click on the same link
                    // removes it again.
                    if (selectedLinks.contains(link)) {
                        selectedLinks.remove(link);
                    } else {
                        selectedLinks.add(link);
                    }
                    QuanLinkListAct.this.adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                //解除圈子链：长按
                if (!editMode && memberLevel < 3) {
                    // Same guards as the click handler: no pending upstream at position 0 and no
                    // null placeholder.
                    VirtualHomeInfoLink link = items.get(position);
                    if (position == 0 && link != null && link.getStatus() == 0) {
                        return false;
                    }
                    if (link == null) {
                        return false;
                    }
                    //长按显示解除圈子链的选项
                    clearOnDismiss = true;
                    // Adds to selectedLinks without clearing it. The dialog's dismiss listener
                    // empties it again because clearOnDismiss was set.
                    selectedLinks.add(link);
                    showRemoveDialog();
                }
                // Returns false in every case, including after the dialog has been opened.
                return false;
            }
        });

        showLoading();
        loadLinkData(); //加载所有的圈链
    }

    private void removeLinks(String linkId) {
        showLoading();
        // linkId is the comma-joined id list built in showRemoveDialog.
        PostApi.removeQuanLink(homeId, linkId, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object o, JSONObject json) {
                // Picks the analytics events from hasFatherLink and the selection size. With an
                // upstream link and exactly one selection, only the upstream event is sent. With
                // no upstream, only the downstream event is sent. With an upstream and several
                // selections, both are sent.
                if (hasFatherLink && selectedLinks.size() == 1) {
                    Analytics.getInstance().onEvent("clk_homeChain_TopChain_relieve");
                } else if (!hasFatherLink) {
                    Analytics.getInstance().onEvent("clk_homeChain_bottomChain_relieve");
                } else {
                    Analytics.getInstance().onEvent("clk_homeChain_TopChain_relieve");
                    Analytics.getInstance().onEvent("clk_homeChain_bottomChain_relieve");
                }
                editMode = false;
                topBar.setButtonImage(R.drawable.top_point_menu, 4);
                // This intent also reaches this activity's onEventMainThread, which shows loading
                // and reloads, so a success triggers two loads.
                Intent intent = new Intent("com.valleren.action.ACTION_UPDATE_QUAN_LINK");
                eventBus.post(intent);
                loadLinkData();
                // Runs right after loadLinkData returns, before its asynchronous response, so the
                // next bind already sees an empty selection.
                selectedLinks.clear();
            }

            @Override
            public void onFailure(Object o, String s) {
                // On failure, editMode and the selection are kept, so the user can retry or
                // cancel.
                hideLoadingView();
                showToast(s);
            }
        });
    }

    private void loadLinkData() {
        PostApi.getQuanLinkList(homeId, new ApiCallback.ApiResultListener() {

            @Override
            public void onSuccess(Object w, JSONObject j) {
                // All three collections are rebuilt from scratch on each response so that
                // positions, headers and ids stay consistent.
                items.clear();
                sectionTitles.clear();
                linkIdMap.clear();
                quanLink = new QuanLink(j);
                linkIdMap.putAll(quanLink.getMap());
                // Members below level 3 count a pending (status 0) or accepted (status 1)
                // upstream. Others count only status 1. For example, a level-3 member with an
                // upstream of status 0 gets hasFatherLink false, and position 0 then shows the "no
                // upstream" placeholder.
                if (quanLink.getFather() != null) {
                    if (memberLevel < 3) {
                        if (quanLink.getFather().getStatus() == 0 || quanLink.getFather().getStatus() == 1) {
                            hasFatherLink = true;
                        } else {
                            hasFatherLink = false;
                        }
                    } else {
                        //等级不小于3的成员只认审核通过的上链
                        if (quanLink.getFather().getStatus() == 1) {
                            hasFatherLink = true;
                        } else {
                            hasFatherLink = false;
                        }
                    }
                } else {
                    hasFatherLink = false;
                }

                // Position 0 always holds the upstream circle, even when getFather() is null, so
                // downstream circles always start at position 1. Headers sit at keys 0 and 1.
                sectionTitles.put(0, "");
                items.add(quanLink.getFather());
                //item为null时说明是下链圈子的空item
                if (quanLink.getSonList().size() > 0) {
                    sectionTitles.put(1, "");
                    items.addAll(quanLink.getSonList());
                } else {
                    sectionTitles.put(1, "");
                    items.add(null);
                }
                // Also notifies the adapter, so the rebuilt items become visible here.
                refreshDecoration();
                hideLoadingView();
            }

            @Override
            public void onFailure(Object w, String s) {
                ToastUtil.show(s);
                hideLoadingView();
            }
        });
    }

    private void refreshDecoration() {
        // The decoration is created once, with a 30dp header converted to pixels for the current
        // display.
        if (itemDecoration == null) {
            itemDecoration = new FloatingItemDecoration(this, Color.parseColor("#e5e5e5"), 1.0F, 1.0F);
            itemDecoration.setHeaderHeight((int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()));
        }
        itemDecoration.setGroupTitles(sectionTitles);
        // Removing before adding keeps the RecyclerView from holding the same decoration twice
        // after repeated loads.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.addItemDecoration(itemDecoration);
        adapter.notifyDataSetChanged();
    }

    private void showActionMenu() {
        ListDialog actionSheet = new ListDialog(context, menuItems, false);
        actionSheet.setOnItemClickListener(new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(BaseAdapter parent, int position) {
                // Positions refer to whichever menu the left-button handler built. The three-item
                // menu maps 0 to apply, 1 to invite and 2 to remove. The two-item menu maps 0 to
                // invite and 1 to remove.
                switch (position) {
                    case 0:
                        //申请上链圈子或邀请下链圈子
                        if (!hasFatherLink &&
                                (quanLink.getFather() == null ||
                                        quanLink.getFather().getStatus() != -2 ||
                                        remainingTime(quanLink.getFather().getCancelTime()) <= 0)) {
                            // The last argument selects the mode of the link home list: 1 in the
                            // apply branch, 2 in the invite branches.
                            ActivityNavigator.openQuanLinkHomeList(context, homeId, linkIdMap, 1);
                        } else {
                            ActivityNavigator.openQuanLinkHomeList(context, homeId, linkIdMap, 2);
                        }
                        break;
                    case 1:
                        //邀请下链圈子或解除圈子链关系
                        if (!hasFatherLink &&
                                (quanLink.getFather() == null ||
                                        quanLink.getFather().getStatus() != -2 ||
                                        remainingTime(quanLink.getFather().getCancelTime()) <= 0)) {
                            // The entry is written into the shared linkIdMap and stays there until
                            // the next load clears it.
                            linkIdMap.put(Long.parseLong("1001"), 11);
                            ActivityNavigator.openQuanLinkHomeList(context, homeId, linkIdMap, 2);
                        } else {
                            //需要选择圈子链解除关系的列表
                            editMode = true;
                            // Entering edit mode relabels the right button and rebinds every row
                            // so that the checkboxes appear.
                            topBar.setButtonText("", 4);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case 2:
                        //解除圈子链关系
                        if (!hasFatherLink) {
                            //需要选择圈子链解除关系的列表
                            editMode = true;
                            // Only reached from the three-item menu, which is built exactly when
                            // hasFatherLink is false.
                            topBar.setButtonText("", 4);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        actionSheet.show();
    }

    private void showRemoveDialog() {
        LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, " ", "");
        dialog.setDialogListener(new LXDialog_Deprecated.DialogListener() {
            @Override
            public void onConfirm() {
                StringBuilder stringBuilder = new StringBuilder();
                // Each id is prefixed with a comma and substring(1) drops the first one; ids 5 and
                // 9 give ",5,9", which becomes "5,9". Callers make sure the selection holds at
                // least one link, since an empty builder would make substring(1) throw.
                for (VirtualHomeInfoLink link : selectedLinks) {
                    stringBuilder.append("," + link.getId());
                }
                removeLinks(stringBuilder.substring(1));
            }

            @Override
            public void onCancel() {
            }
        });
        // Selections made by long press are cleared on every dismissal, confirmed or not.
        // Edit-mode selections are left for the top bar to manage.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (clearOnDismiss) {
                    selectedLinks.clear();
                    clearOnDismiss = false;
                }
            }
        });
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_quan_link_list;
    }

    @Override
    protected void initViews(View v) {
        initViews();
        setupViews();
    }

    @Override
    public void registerEvents() {
        // Registration is needed for onEventMainThread to receive the update intents posted after
        // a removal.
        eventBus.register(context);
    }

    @Override
    public void unregisterEvents() {
        eventBus.unregister(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Any event-bus intent with this action, including the one this screen posts, triggers a
        // full reload.
        if(intent.getAction().equals("com.valleren.action.ACTION_UPDATE_QUAN_LINK")) {
            showLoading();
            loadLinkData();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // While editing, back only leaves edit mode. The key is not passed to the superclass,
            // so the activity stays open.
            if(editMode) {
                editMode = false;
                selectedLinks.clear();
                adapter.notifyDataSetChanged();
                topBar.setButtonImage(R.drawable.top_point_menu, 4);
                return false;
            }else{
                return super.onKeyDown(keyCode, event);
            }
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Binds the items list directly, so the activity's changes to items show up after each
     * notifyDataSetChanged.
     */
    public class MyAdapter extends BaseQuickAdapter<VirtualHomeInfoLink, BaseViewHolder> {
        public MyAdapter(List<VirtualHomeInfoLink> data) {
            super(R.layout.item_quan_link_home_list, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, VirtualHomeInfoLink item) {
            bindItem(helper, item);
        }

        /**
         * Row kind is chosen by position and content. Position 0 without a counted upstream shows
         * the "no upstream" placeholder even when a father object exists. A null item shows the
         * "no downstream" placeholder. Any other item shows the circle.
         */
        protected void bindItem(final BaseViewHolder holder, VirtualHomeInfoLink homeInfo) {
            CheckBox checkBox = (CheckBox) holder.getView(R.id.check_box_right);
            HomeInfoView homeInfoView = (HomeInfoView) holder.getView(R.id.home_info_view);
            TextView noLinkTextView = (TextView) holder.getView(R.id.tv_no_link);
            TextView linkStatusTextView = (TextView) holder.getView(R.id.tv_link_status);
            LinearLayout checkLayout = (LinearLayout) holder.getView(R.id.ll_ll);
            LinearLayout topLine = (LinearLayout) holder.getView(R.id.ll_line);

            //基地没有上链圈子时第一个item为空Item
            if (holder.getLayoutPosition() == 0 && !hasFatherLink) {
                noLinkTextView.setVisibility(View.VISIBLE);
                noLinkTextView.setText("本圈还没有上链圈子~");
                homeInfoView.setVisibility(View.GONE);
                topLine.setVisibility(View.GONE);
                checkLayout.setVisibility(View.GONE);
            } else if (homeInfo == null) {
                //下链圈子为空时显示空Item
                noLinkTextView.setText("本圈还没有下链圈子~");
                noLinkTextView.setVisibility(View.VISIBLE);
                homeInfoView.setVisibility(View.GONE);
                checkLayout.setVisibility((View.GONE));
                topLine.setVisibility(View.GONE);
            } else {
                //绑定圈子信息
                topLine.setVisibility(View.VISIBLE);
                // The "under review" label appears only on the upstream row when its status is 0.
                if (holder.getLayoutPosition() == 0 && homeInfo.getStatus() == 0) {
                    linkStatusTextView.setText("审核中");
                    linkStatusTextView.setVisibility(View.VISIBLE);
                } else {
                    linkStatusTextView.setVisibility(View.GONE);
                }
                homeInfoView.setVisibility(View.VISIBLE);
                noLinkTextView.setVisibility(View.GONE);
                homeInfoView.setShowRing(false);
                homeInfoView.setShowContentWhenPrivateQuan(false);
                homeInfoView.setHomeInfo(homeInfo);

                //绑定选择框
                if (editMode) {
                    //状态为0的上链圈子不能被选择
                    if (holder.getLayoutPosition() > 0 || homeInfo.getStatus() != 0) {
                        // The checkbox state comes from selectedLinks on every bind, so toggling a
                        // selection only requires notifyDataSetChanged.
                        checkLayout.setVisibility(View.VISIBLE);
                        if (selectedLinks.contains(homeInfo)) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    } else {
                        checkLayout.setVisibility(View.GONE);
                    }
                } else {
                    checkLayout.setVisibility((View.GONE));
                }
            }
        }
    }
}
