/*
 * The wallet home screen: it fetches the wallet and, once the fetch succeeds, builds a two-tab
 * pager. loadWallet calls WalletApi.fetchWallet. On a successful parse the callback stores a
 * WalletModel, saves it through WalletPrefs and calls setupPager. setupPager passes the same model
 * to a balance fragment and an income fragment. The tip layout is visible while walletModel is
 * null, and tapping it starts another fetch. Both callbacks end by updating the tip's visibility.
 */
package com.valleren.zq.wallet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.valleren.core.http.HTTPException;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.view.Topbar;
import com.valleren.util.DensityUtil;
import com.valleren.zq.R;
import com.valleren.zq.adapter.MyPagerAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class WalletHomeAct extends AbsBaseFragmentActivity {
    private Topbar topbar;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout tipLayout;

    /**
     * The order must match the fragments added in setupPager: balance first, then income.
     */
    private String[] titles = {"余额", "收入"};//标题
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Stays null until a response with ok true and data code "200" arrives. updateTipVisibility
     * keys off this field.
     */
    private WalletModel walletModel;
    private int currentPage = 0;

    private void loadWallet() {
        WalletApi.fetchWallet(new HttpCallback() {
            @Override
            public void onFailure(Object arg0, HTTPException arg1) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                updateTipVisibility();

                showToast(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(Object arg0, String content) {
                dismissLoadingDialogIfShown();
                showLoadingView();
                try {
                    // Success requires ok to be true at the top level and code to equal the string
                    // "200" inside data. Otherwise the matching msg is shown as a toast. Any
                    // exception while parsing is swallowed, and the tip update below still runs.
                    JSONObject jsonObject1 = new JSONObject(content);
                    boolean ok = jsonObject1.optBoolean("ok");
                    String msg = jsonObject1.optString("msg");
                    if (ok) {
                        JSONObject dataObject = jsonObject1.optJSONObject("data");
                        String code = dataObject.optString("code");
                        String msg1 = dataObject.optString("msg");
                        if (code.equals("200")) {
                            walletModel = new WalletModel(dataObject);
                            WalletPrefs.saveWalletInfo(activity, walletModel);
                            setupPager();
                        } else {

                            showToast(msg1);

                        }

                    } else {
                        showToast(msg);
                    }

                } catch (Exception e) {
                }
                updateTipVisibility();
            }
        });
    }

    /**
     * The tip acts as a retry control, so it is shown whenever no wallet has loaded yet. An
     * earlier model keeps it hidden after a later failure.
     */
    private void updateTipVisibility() {
        if (walletModel != null) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupPager() {
        // Clearing first keeps a second successful load from doubling the page list.
        fragments.clear();
        fragments.add(createRechargeFragment());
        fragments.add(createIncomeFragment());
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // Width is the screen width in dp divided by 5, using integer division. Example: 1080 px
        // at density 3 gives 360 dp, so each tab is 72 and the indicator is 52.
        tabLayout.setTabWidth(DensityUtil.px2dp(activity, DensityUtil.getScreenWidth(activity)) / 5);
        tabLayout.setIndicatorWidth(DensityUtil.px2dp(activity, DensityUtil.getScreenWidth(activity)) / 5 - 20);
        tabLayout.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
        viewPager.setCurrentItem(currentPage);
    }

    /**
     * Both fragment factories put the same walletModel under "walletModel", the key that each
     * fragment's initData reads back.
     */
    private Fragment createRechargeFragment() {
        Fragment fragment = new WalleltRechargeFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("walletModel", walletModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment createIncomeFragment() {
        Fragment fragment = new WalleltIncomeFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("walletModel", walletModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initParams(Bundle bundle) {
    }

    @Override
    protected void initViews(View view) {
        topbar = (Topbar) findView(R.id.topbar);
        tabLayout = (SlidingTabLayout) findView(R.id.tabLyout);
        viewPager = (ViewPager) findView(R.id.viewPager);
        tipLayout = (RelativeLayout) findView(R.id.rl_tip);
        topbar.setTitle("钱包");
        topbar.setupButtons(0, 0, 0);
        topbar.setSectionsVisible(true, false, true);
        topbar.setTexts("", "", "帮助消费");
        topbar.setmListener(new Topbar.OnTopbarClickListener() {
            @Override
            public void onRightClick(View v) {
                activity.finish();
            }

            @Override
            public void onRight2Click(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Opens the pay dialog with a fixed amount of 10.0 and a fixed label.
                WalletNavigator.showPayDialog(activity, 10.0, "花费aaa");
            }
        });
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hideLoadingView runs before each fetch, and both callbacks call showLoadingView
                // when the response arrives.
                hideLoadingView();
                loadWallet();
            }
        });
        hideLoadingView();
        loadWallet();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_wallet_pager_fl;
    }

}
