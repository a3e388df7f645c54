/*
 * Shows a circle's link chain: one upper (father) circle and its lower (son) circles. The upper
 * link and the first son sit in a header, and the remaining sons fill a RecyclerView inside a
 * pull-to-refresh SpringView. loadQuanLink fetches the chain and rebuilds sonList and linkMap from
 * a QuanLink. refreshHeader then derives chainState, inflates and binds a fresh header, and moves
 * the first son out of sonList into headerSon. Header buttons open the apply screen with linkMap,
 * or confirm a cancel that calls relieveLink, which reloads on success. initView must run after
 * homeInfo is set, because initList reads it. A pull, the update broadcast or a pending refresh at
 * scroll-top all reload.
 */
package com.valleren.zq.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valleren.core.analytics.Analytics;
import com.valleren.util.ToastUtil;
import com.valleren.core.widget.fragment.AbsBaseFragment;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.plugin.im.ApiCallback;
import com.valleren.plugin.pulltorefresh.library.recyclerview.SpringView;
import com.valleren.plugin.pulltorefresh.library.recyclerview.DefaultHeader;
import com.valleren.util.StringUtil;
import com.valleren.util.ImageLoader;
import com.valleren.zq.R;
import com.valleren.zq.api.PostApi;
import com.valleren.zq.api.ActivityNavigator;
import com.valleren.zq.adapter.QuanLinkFragmentAdapter;
import com.valleren.zq.application.GroupApplication;
import com.valleren.zq.model.QuanLink;
import com.valleren.zq.model.VirtualHomeInfo;
import com.valleren.zq.model.VirtualHomeInfoLink;
import com.valleren.zq.view.CusQuanLinkView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class QuanLinkFragment extends AbsBaseFragment {

    private RecyclerView recyclerView;
    private SpringView springView;
    private VirtualHomeInfo homeInfo;
    private QuanLinkFragmentAdapter adapter;
    private QuanLink quanLink;
    // 0 无上链且无下链 1 有上链无下链 2 无上链有下链 3 有上链也有下链
    private int chainState = 0;
    /**
     * Handed to the adapter at construction and only ever mutated in place (clear, addAll, add,
     * remove), never reassigned.
     */
    private List<VirtualHomeInfo> sonList = new ArrayList<>();
    /**
     * Circle id to link code copied from QuanLink.getMap (11 son, 12 invited son, 13 father under
     * review, 10 linked father); passed unchanged to the apply screen.
     */
    private HashMap<Long, Integer> linkMap = new HashMap<>();
    private LXDialog_Deprecated cancelDialog;
    /**
     * 100 by default and forced back to 100 when the user is not in this home; only roles 1 and 2
     * get the apply and cancel buttons.
     */
    private int memberRole = 100;
    /**
     * Consumed by checkScrolledToTop: when true and the list is at its top, it is reset and a
     * refresh starts.
     */
    private boolean refreshPending = false;
    /**
     * First son taken out of sonList after the header is bound; refreshHeader puts it back at
     * index 0 first, so size checks and the header's down view count it.
     */
    private VirtualHomeInfo headerSon;

    /**
     * The circle travels as a Serializable argument under the key "mInfo".
     */
    public static QuanLinkFragment newInstance(VirtualHomeInfo mInfo) {
        QuanLinkFragment fragment = new QuanLinkFragment();
        Bundle args = new Bundle();
        args.putSerializable("mInfo", mInfo);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A new dialog is built on every call and kept in cancelDialog so relieveLink's success path
     * can dismiss it; confirm submits the cancel, dismiss does nothing.
     */
    private void showCancelDialog(final long linkId) {
        cancelDialog = new LXDialog_Deprecated(activity, " ", "确定取消？24小时内可再次申请");
        cancelDialog.setOnDialogClickListener(new LXDialog_Deprecated.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                //提交取消
                relieveLink(linkId);
            }

            @Override
            public void onCancel() {

            }
        });
        cancelDialog.show();
    }

    /**
     * On success the loading indicator stays up, because loadQuanLink hides it after reloading; on
     * failure the dialog is left as it was and the error is toasted.
     */
    private void relieveLink(long linkId) {
        showLoading();
        PostApi.relieveUpLink(homeInfo.getId(), linkId, new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object data, JSONObject jsonObject) {
                Analytics.getInstance().onEvent("clk_homeChain_TopChain_relieve");
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
                loadQuanLink();
            }

            @Override
            public void onFailure(Object data, String errorMsg) {
                hideLoading();
                showToast(errorMsg);
            }
        });
    }

    /**
     * Needs quanLink non-null and chainState already computed by refreshHeader; father is
     * dereferenced only in states 1 and 3, where refreshHeader found it non-null.
     */
    private void bindHeader(View view) {
        final TextView applyDown = (TextView) view.findViewById(R.id.tv_apply_down);
        final TextView upHint = (TextView) view.findViewById(R.id.tv_up_hint);
        final TextView applyUp = (TextView) view.findViewById(R.id.tv_apply_up);
        final ImageView logoView = (ImageView) view.findViewById(R.id.iv_quan_logo);
        final CusQuanLinkView upCusView = (CusQuanLinkView) view.findViewById(R.id.cus_quan_up);
        final CusQuanLinkView downCusView = (CusQuanLinkView) view.findViewById(R.id.cus_quan_down);
        final VirtualHomeInfoLink father = quanLink.getFather();

        // sonList still holds the restored headerSon here; the down view gets mode 1 for two or
        // more sons, mode 2 for exactly one, and null with mode 1 for none.
        if (sonList.size() > 0) {
            downCusView.setVisibility(View.VISIBLE);
            if (sonList.size() > 1) {
                downCusView.bindHomeInfo(sonList.get(0), 1);
            } else {
                downCusView.bindHomeInfo(sonList.get(0), 2);
            }
        } else {
            downCusView.bindHomeInfo(null, 1);
        }

        // Falls back to the circle's default logo resource when no logo URL is set.
        if (StringUtil.isEmpty(homeInfo.getLogo())) {
            ImageLoader.getInstance().displayResource(activity, logoView, homeInfo.getLogoDefaultResId());
        } else {
            ImageLoader.getInstance().displayImage(activity, logoView, homeInfo.getLogo());
        }

        //设置提示语
        upHint.setVisibility(View.INVISIBLE);
        // States 0 and 2 have no active father: roles 1 and 2 see a yellow apply-up button and the
        // up slot is cleared; states 1 and 3 branch on the cancel countdown and the father's
        // status.
        switch (chainState) {
            case 0:
            case 2:
                if (memberRole == 1 || memberRole == 2) {
                    applyUp.setVisibility(View.VISIBLE);
                    applyUp.setText("申请上链圈子");
                    applyUp.setBackgroundResource(R.drawable.cus_yellow_oval);
                } else {
                    applyUp.setVisibility(View.GONE);
                }
                upCusView.bindHomeInfo(null, 0);
                if (chainState == 0) {
                    downCusView.bindHomeInfo(null, 1);
                }
                break;
            case 1:
            case 3:
                // Within 24 hours of a cancel the countdown is positive, e.g. cancelTime 20 h ago
                // gives 86,400,000 − 72,000,000 = 14,400,000 ms (4 h) left.
                if (countdownMillis(father.getCancelTime()) > 0) {//24小时内
                    if (memberRole == 1 || memberRole == 2) {
                        applyUp.setVisibility(View.VISIBLE);
                        applyUp.setText("申请上链圈子");
                        applyUp.setBackgroundResource(R.drawable.cus_gray_e4e4e4_oval);
                        upCusView.setData(countdownMillis(father.getCancelTime()));
                        // When the countdown ends the father is dropped from quanLink and linkMap
                        // and the header is rebuilt, which then yields state 0 or 2.
                        upCusView.setOnCountdownEndListener(new CusQuanLinkView.CountdownEndCallback() {
                            @Override
                            public void onCountdownEnd() {
                                quanLink.setFather(null);
                                linkMap.remove(father.getId());
                                refreshHeader();
                            }
                        });
                    } else {//普通用户直接移除
                        upCusView.bindHomeInfo(null, 0);
                    }
                    //24小时内直接加个倒计时
                } else {
                    // Status 0 is an application under review: roles 1 and 2 see the hint, a
                    // cancel button and the father; anyone else sees an empty up slot.
                    if (father.getStatus() == 0) {//正在审核中
                        upHint.setVisibility(View.VISIBLE);//审核状体显示
                        if (memberRole == 1 || memberRole == 2) {
                            //正在审核中,只有管理员和副管理员才能操作
                            upHint.setText("请耐心等待对方圈主、圈助审核");
                            applyUp.setVisibility(View.VISIBLE);
                            applyUp.setText("取消申请");
                            applyUp.setBackgroundResource(R.drawable.cus_gray_e4e4e4_oval);
                            upCusView.bindHomeInfo(father, 0);
                        } else {
                            upHint.setVisibility(View.INVISIBLE);
                            applyUp.setVisibility(View.GONE);
                            upCusView.bindHomeInfo(null, 0);
                        }
                    } else {//有上家了
                        upHint.setVisibility(View.INVISIBLE);
                        applyUp.setVisibility(View.GONE);
                        upCusView.setVisibility(View.VISIBLE);
                        upCusView.bindHomeInfo(father, 0);
                    }

                }
                break;
        }
        //管理员可申请下链
        if (memberRole == 1 || memberRole == 2) {
            applyDown.setVisibility(View.VISIBLE);
        } else {
            applyDown.setVisibility(View.GONE);
        }

        //按钮点击事件
        applyUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chainState == 0 || chainState == 2) {
                    //申请
                    Analytics.getInstance().onEvent("clk_essenceDetail_topChain_apply");
                    // Mode 1 opens the apply screen for an upper link; the apply-down button uses
                    // mode 2 with the same linkMap.
                    ActivityNavigator.startLinkApply(activity, homeInfo.getId(), linkMap, 1);
                } else if (countdownMillis(father.getCancelTime()) > 0) {

                } else {
                    //取消--弹窗
                    showCancelDialog(father.getId());
                }

            }
        });
        applyDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getInstance().onEvent("clk_homeChain_bottomChain_apply");
                //申请
                ActivityNavigator.startLinkApply(activity, homeInfo.getId(), linkMap, 2);
            }
        });
    }


    /**
     * Returns -1 when cancelTime is 0, meaning no cancel recorded, otherwise the milliseconds left
     * until cancelTime + 24 h, negative once that has passed; e.g. a cancel 1 h ago returns
     * 82,800,000.
     */
    private long countdownMillis(long cancelTime) {
        if (cancelTime == 0)
            return -1;
        // 取消后24小时内不可再次申请
        long targetMillis = cancelTime + 86400000L;
        long intervalMillis = targetMillis - System.currentTimeMillis();
        return intervalMillis;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Only restores homeInfo from saved state, under the same "mInfo" key that newInstance
        // uses for arguments.
        if (savedInstanceState != null) {
            homeInfo = (VirtualHomeInfo) savedInstanceState.getSerializable("mInfo");
        }
    }

    @Override
    protected void initView(View view) {
        // Views must be looked up before initList configures them.
        initViews();
        initList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quan_link;
    }

    public void refreshList() {
        if (springView != null) {
            springView.startRefresh();
        }
    }

    private void initViews() {
        springView = (SpringView) findView(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
    }

    /**
     * Reads homeInfo, so it must be set before this runs; ends with the first load behind a
     * loading indicator.
     */
    private void initList() {
        memberRole = GroupApplication.getInstance().getMemberRole(homeInfo.getId());
        if (!homeInfo.isInThisHome()) {//判断是否在圈中
            memberRole = 100;
        }
        recyclerView.setHasFixedSize(true);
        springView.setType(SpringView.Type.OVERLAP);
        springView.setGive(SpringView.Give.TOP);
        springView.setHeader(new DefaultHeader(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new QuanLinkFragmentAdapter(activity, sonList);
        recyclerView.setAdapter(adapter);
        // Every scroll step checks whether the list reached its top so a pending refresh can fire.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkScrolledToTop();
            }
        });
        springView.setListener(new SpringView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadQuanLink();
            }

            @Override
            public void onLoadMore() {

            }
        });
        showLoading();
        loadQuanLink();
    }


    /**
     * Both outcomes rebuild the header and stop the refresh and loading indicators; success
     * replaces all list state, failure keeps the previous quanLink.
     */
    private void loadQuanLink() {
        PostApi.getQuanLink(homeInfo.getId(), new ApiCallback.ApiResultListener() {
            @Override
            public void onSuccess(Object data, JSONObject jsonObject) {
                sonList.clear();
                linkMap.clear();
                // headerSon must be dropped here, or refreshHeader would put the previous first
                // son in front of the fresh list.
                headerSon = null;
                quanLink = new QuanLink(jsonObject);
                if (quanLink.getSonList().size() > 0) {
                    sonList.addAll(quanLink.getSonList());
                }
                linkMap.putAll(quanLink.getMap());
                refreshHeader();

                springView.finishRefresh();
                hideLoading();
            }

            @Override
            public void onFailure(Object data, String errorMsg) {
                // The first failure creates an empty QuanLink so refreshHeader and bindHeader can
                // dereference it; the list keeps its old contents.
                if (quanLink == null) {
                    quanLink = new QuanLink();
                }
                ToastUtil.show(errorMsg);
                refreshHeader();

                springView.finishRefresh();
                hideLoading();
            }
        });
    }

    // 刷新头
    private void refreshHeader() {
        if (headerSon != null) {
            sonList.add(0, headerSon);
            headerSon = null;
        }
        if (quanLink.getFather() != null) {
            if (quanLink.getFather().getStatus() != -1 && (countdownMillis(quanLink.getFather().getCancelTime()) >= 0 || quanLink.getFather().getStatus() != -2)) {//没有被关闭或者在取消圈子24小时内
                if (sonList.size() > 0) {//我有父圈，也有选中的子圈
                    chainState = 3;
                } else {
                    chainState = 1;
                }
            } else {
                //父圈被拒绝申请了
                if (sonList.size() == 0) {
                    chainState = 0;
                } else {
                    chainState = 2;//我们还有子圈--可下链
                }
            }
        } else {
            //以上情况都不满足
            if (sonList.size() == 0) {
                chainState = 0;
            } else {
                chainState = 2;//有子圈--可下链
            }
        }
        // A new header is inflated on every call with the list's parent for layout params, and any
        // old header is removed before the new one is added.
        View header = activity.getLayoutInflater().inflate(R.layout.layout_quanlink_header, (ViewGroup) recyclerView.getParent(), false);
        bindHeader(header);
        adapter.removeAllHeaderView();
        adapter.addHeaderView(header);
        adapter.setHeaderAndEmpty(true);
        // After binding, the first son moves into headerSon so the adapter's rows exclude the son
        // the header already shows.
        if (sonList != null && sonList.size() > 0) {
            headerSon = sonList.remove(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void registerEventBus() {
        eventBus.register(this);
    }

    @Override
    public void unregisterEventBus() {
        eventBus.unregister(this);
    }

    @Override
    public void onEventMainThread(Intent intent) {
        // Reloads with a loading indicator when the broadcast action is the quan-link update.
        if (intent.getAction().equals("com.valleren.action.ACTION_UPDATE_QUAN_LINK")) {
            showLoading();
            loadQuanLink();
        }
    }

    public void checkScrolledToTop() {
        // canScrollVertically(-1) is false only when the list cannot scroll further up, meaning it
        // is at its top.
        if (recyclerView != null && !recyclerView.canScrollVertically(-1)) {
            if (refreshPending) {
                refreshPending = false;
                refreshList();
            }
        }
    }
}
