/*
 * Shows a two-step recharge dialog: the user picks one of six fixed amounts in a grid, then a
 * payment channel, then starts a payment. The paying flag splits the go button into those two
 * steps. The first press checks that an amount is selected and fades the grid out and the channel
 * layout in. The second press checks payType and runs ChargeTask, which posts the amount and
 * channel as JSON to chargeUrl off the main thread and passes the returned charge string to
 * Pingpp.createPayment. onActivityResult shows the outcome, posts a success intent on the event
 * bus and closes the screen.
 */
package com.valleren.zq.wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.statusbar.util.StatusBarUtil;
import com.pingplusplus.android.Pingpp;
import com.valleren.core.config.ServerConfig;
import com.valleren.core.widget.activity.AbsBaseFragmentActivity;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.NoScrollGridView;
import com.valleren.zq.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

@TargetApi(16)
public class RechargeDialogAct extends AbsBaseFragmentActivity implements View.OnClickListener {

    /**
     * Built once when the class loads from ServerConfig.baseUrl, and chargeUrl below copies the
     * same string, so a later change to baseUrl does not reach either field.
     */
    private static String serverUrl = ServerConfig.baseUrl + "/demo/charge";

    public static final String chargeUrl = serverUrl;

    private TextView titleView;
    private ImageView backView, cancelView;
    private NoScrollGridView switchGrid;
    private TextView descView;
    private LinearLayout payLayout;
    private TextView rmbView, goView;

    private RadioGroup payStyleGroup;
    private RadioButton alipayButton, wechatButton;
    private RechargeAdapter adapter;
    private ArrayList<RechargeSwitch> switches = new ArrayList<RechargeSwitch>();

    /**
     * 0 means no channel chosen, 1 the "alipay" channel, 2 the "wx" channel; the radio group
     * listener sets it and resetPayView puts it back to 0.
     */
    private int payType = 0;
    /**
     * False while the amount grid is showing and true once the first go press has moved to the
     * channel step; onClick reads it to decide what the go button does.
     */
    private boolean paying = false;

    @TargetApi(11)
    private void animateBackToSwitches() {
        // Runs three 300 ms accelerating fades together: payLayout to transparent, and the back
        // button and grid to opaque. Visibility and texts are switched only when the set ends, by
        // resetPayView. The listener is attached after start() and still receives the end, because
        // the set finishes on a later frame.
        AnimatorSet animSet = new AnimatorSet();
        //支付布局
        ObjectAnimator animLayout = ObjectAnimator.ofFloat(this.payLayout, "alpha", 1, 0f);
        animLayout.setInterpolator(new AccelerateInterpolator());
        animLayout.setDuration(300);

        //返回布局
        ObjectAnimator animBack = ObjectAnimator.ofFloat(this.backView, "alpha", 0f, 1f);
        animBack.setInterpolator(new AccelerateInterpolator());
        animBack.setDuration(300);

        //充值金额列表
        ObjectAnimator animPay = ObjectAnimator.ofFloat(this.switchGrid, "alpha", 0f, 1f);
        animPay.setInterpolator(new AccelerateInterpolator());
        animPay.setDuration(300);

        //动画开始
        animSet.play(animLayout).with(animBack).with(animPay);
        animSet.start();

        //重置支付布局
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //重置支付view的状态
                resetPayView();
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Blocking call, so it must run off the main thread, as ChargeTask does. It sends jsonData as
     * a POST body encoded in the platform default charset, with 8-second connect and read
     * timeouts. For status 200 it returns the body with line breaks dropped; for any other status
     * it returns null. IOException goes to the caller, where requestCharge catches it.
     */
    private static String postJson(String url, String jsonData) throws IOException {
        URL urlObject = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlObject.openConnection();
        urlConnection.setConnectTimeout(8 * 1000);
        urlConnection.setReadTimeout(8 * 1000);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);

        OutputStream os = urlConnection.getOutputStream();
        os.write(jsonData.getBytes());

        // This call sends the request and waits for the status line.
        int responseCode = urlConnection.getResponseCode();

        if (responseCode == 200) {
            InputStream is = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line = null;
            StringBuilder response = new StringBuilder();
            // readLine strips line terminators, so the joined body has none; a one-line JSON
            // charge comes through unchanged.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            return response.toString();
        } else {
            return null;
        }
    }

    /**
     * Must run before initLoadingView, because that method uses switchGrid bound here. It also
     * builds the agreement text and installs the channel listener.
     */
    private void initViews() {
        switchGrid = (NoScrollGridView) findView(R.id.baseGridView);
        titleView = (TextView) findView(R.id.title);
        goView = (TextView) findView(R.id.tv_go);
        descView = (TextView) findView(R.id.iv_desc);
        backView = (ImageView) findView(R.id.iv_back);
        cancelView = (ImageView) findView(R.id.iv_cancle);
        payLayout = (LinearLayout) findView(R.id.ll_select_pay);
        payStyleGroup = (RadioGroup) findView(R.id.rb_pay_style);
        rmbView = (TextView) findView(R.id.tv_rmb);
        alipayButton = (RadioButton) findView(R.id.rb_zfb);
        wechatButton = (RadioButton) findView(R.id.rb_wx);

        goView.setOnClickListener(this);
        backView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        //协议
        setupAgreement();
        //付款方式切换监听
        payStyleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets payType and swaps the selected and unselected background and
                // text colour between the two buttons. When no button is checked (id -1), neither
                // branch runs, so payType and the styling set by resetPayView stay as they are.
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.rb_zfb) {
                    payType = 1;
                    alipayButton.setBackgroundResource(R.drawable.cus_recharge_selection_select_corners_bg_10dp);
                    alipayButton.setTextColor(context.getResources().getColor(R.color.white));
                    wechatButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
                    wechatButton.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));

                } else if (radioButtonId == R.id.rb_wx) {
                    payType = 2;
                    wechatButton.setBackgroundResource(R.drawable.cus_recharge_selection_select_corners_bg_10dp);
                    wechatButton.setTextColor(context.getResources().getColor(R.color.white));
                    alipayButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
                    alipayButton.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
                }
            }
        });

    }

    private void enableDebug() {
        // Sets a static flag on the payment library, so it applies to every later use of the
        // library in the process.
        Pingpp.DEBUG = true;
    }

    /**
     * 刷新布局
     */
    private void refreshSwitches() {
        // Creates the adapter lazily on the first call and binds it to the grid. Later calls pass
        // the same list again and call notifyDataSetChanged so the grid redraws changed selection
        // flags.
        if (adapter == null) {
            adapter = new RechargeAdapter(context);
            adapter.setItems(switches);
            switchGrid.setAdapter(adapter);
        } else {
            adapter.setItems(switches);
            adapter.notifyDataSetChanged();
        }
    }

    private void showTerms() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // If the asset cannot be read, readAsset returns "" and the dialog opens with an empty
        // message.
        alertDialogBuilder.setMessage(readAsset("terms_of_service.txt"));
        // The handler is empty; the builder's positive button dismisses the dialog on its own.
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertDialogBuilder.show();
    }

    /**
     * 显示支付金额
     */
    private void showPayDetails() {
        // Runs when the forward fade ends. The grid becomes GONE and the amount is shown rounded
        // to whole yuan, so rmbNum 68.0 shows as "￥68". onClick reaches this step only after
        // getSelectedSwitch has an id above 0, so the blank 0 switch never shows here.
        switchGrid.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.VISIBLE);
        titleView.setText("请选择充值方式");
        rmbView.setText("￥" + Math.round(getSelectedSwitch().getRmbNum()));
    }

    /**
     * 显示支付界面
     */
    @TargetApi(11)
    private void showPayView() {
        // 设置 alpha 为 1 到 0 的动画
        AnimatorSet animSet = new AnimatorSet();
        // Fades the grid out and the back button and payLayout in over 300 ms, all together.
        // payLayout stays GONE until showPayDetails runs at the end of the set.
        ObjectAnimator animPay = ObjectAnimator.ofFloat(this.switchGrid, "alpha", 1f, 0f);
        animPay.setInterpolator(new AccelerateInterpolator());
        animPay.setDuration(300);

        ObjectAnimator animBack = ObjectAnimator.ofFloat(this.backView, "alpha", 0f, 1f);
        animBack.setInterpolator(new AccelerateInterpolator());
        animBack.setDuration(300);

        ObjectAnimator animLayout = ObjectAnimator.ofFloat(this.payLayout, "alpha", 0f, 1f);
        animLayout.setInterpolator(new AccelerateInterpolator());
        animLayout.setDuration(300);

        animSet.play(animPay).with(animBack).with(animLayout);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //将布局显示为充值配置
                showPayDetails();
                super.onAnimationEnd(animation);
            }
        });
    }

    /**
     * Restores the amount step: grid visible, payLayout GONE, back button INVISIBLE so it keeps
     * its space, payType 0, and both channels unchecked and drawn unselected. It does not clear
     * the amount selection, so the earlier amount stays highlighted.
     */
    private void resetPayView() {
        switchGrid.setVisibility(View.VISIBLE);
        payLayout.setVisibility(View.GONE);
        backView.setVisibility(View.INVISIBLE);
        titleView.setText("请选择充值金额");
        payType = 0;
        alipayButton.setChecked(false);
        wechatButton.setChecked(false);
        alipayButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
        alipayButton.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
        wechatButton.setBackgroundResource(R.drawable.cus_recharge_selection_unselect_corners_bg_10dp);
        wechatButton.setTextColor(context.getResources().getColor(R.color.public_txt_color_222222));
    }

    @Override
    protected void initStatusBar() {
        int originColorStatusBar = getResources().getColor(R.color.transparent);
        StatusBarUtil.setColor(this, originColorStatusBar,0);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_recharge_dialog;
    }

    public void initLoadingView() {
        // Clearing first means repeat calls do not add a second copy of the options.
        switches.clear();
        // Ids run 1 to 6, and the two-argument constructor sets riceNum to seven times the amount,
        // so 30 gives 210. None starts selected, so getSelectedSwitch returns a blank id-0 switch
        // until a tile is tapped.
        RechargeSwitch switch6 = new RechargeSwitch(1, 6);
        RechargeSwitch switch30 = new RechargeSwitch(2, 30);
        RechargeSwitch switch68 = new RechargeSwitch(3, 68);
        RechargeSwitch switch108 = new RechargeSwitch(4, 108);
        RechargeSwitch switch128 = new RechargeSwitch(5, 128);
        RechargeSwitch switch648 = new RechargeSwitch(6, 648);
        switches.add(switch6);
        switches.add(switch30);
        switches.add(switch68);
        switches.add(switch108);
        switches.add(switch128);
        switches.add(switch648);
        refreshSwitches();
        switchGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RechargeSwitch select = switches.get(position);
                // Single selection by id: tapping position 2 marks id 3 (68) and clears every
                // other flag. Ids are unique, so exactly one item ends up selected.
                for (int i = 0; i < switches.size(); i++) {
                    if (switches.get(i).getId() == select.getId())
                        switches.get(i).setSelect(true);
                    else
                        switches.get(i).setSelect(false);
                }
                refreshSwitches();
            }
        });
    }

    @Override
    protected void initViews(View mRootView) {
        // The order matters: views must be bound before the amount list is loaded into switchGrid.
        initViews();
        initLoadingView();
        enableDebug();
    }

    public void showResult(String resultStatus, String mgs, String extraMsg) {
        // Non-empty parts are joined with newlines, so ("fail", "", "x") gives "fail\nx".
        String text = resultStatus;
        if (mgs != null && mgs.length() != 0) text = resultStatus + "\n" + mgs;
        if (extraMsg != null && extraMsg.length() != 0) text = text + "\n" + extraMsg;
        showToast(text);
    }

    /**
     * Returns the first selected item. When nothing is selected, it returns a fresh RechargeSwitch
     * with id 0 and zero amounts, which onClick treats as no amount chosen through its id <= 0
     * check.
     */
    public RechargeSwitch getSelectedSwitch() {
        RechargeSwitch select = new RechargeSwitch();
        if (switches != null && switches.size() > 0) {
            for (int i = 0; i < switches.size(); i++) {
                if (switches.get(i).isSelect())
                    return switches.get(i);
            }
        }
        return select;
    }

    /**
     * Reads the asset into one buffer sized by available() and decodes it as UTF-8. Any exception
     * is printed and "" is returned.
     */
    public String readAsset(String fileInAssets) {
        String resutl = "";
        try {
            InputStream is = getResources().getAssets().open(fileInAssets);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            resutl = new String(buffer, "UTF-8");
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resutl;
    }

    public void setupAgreement() {
        // The 《充值协议》 marker becomes a clickable span that opens showTerms. It is drawn in the
        // theme colour with no underline.
        String rechargeDescription = "充值说明\n1.充值后不可退款、提现。\n2.遇到问题前联系客服。\n3.充值成功即代表您同意并遵守" + "《充值协议》" + "";
        try {
            int start = 0, end = 0;
            //第一个出现的位置

            SpannableString spannableString = new SpannableString(rechargeDescription);
            ClickableSpan clickableReadAgree = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    showTerms();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.public_bg_color_24c6d1));
                    ds.setUnderlineText(false);
                }
            };
            // start and end both hold the marker's first index, so the span runs from start to end
            // plus the marker length, which covers exactly the marker text.
            start = rechargeDescription.indexOf("《充值协议》");
            end = rechargeDescription.indexOf("《充值协议》");
            spannableString.setSpan(clickableReadAgree, start, end + "《充值协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A transparent highlight hides the tap flash, and LinkMovementMethod is what passes
            // touches on to the ClickableSpan. If anything fails, the catch shows the text without
            // a link.
            descView.setHighlightColor(getResources().getColor(R.color.transparent));
            descView.setMovementMethod(LinkMovementMethod.getInstance());
            descView.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
            descView.setText(rechargeDescription);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // Plays anim_at_act_exit with no enter animation after every finish, including cancel and
        // a successful payment.
        overridePendingTransition(0, R.anim.anim_at_act_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Puts back the go listener that ChargeTask.onPreExecute removed to block repeat
        // submissions; this runs for every result, whatever its request code.
        goView.setOnClickListener(this);
        // 支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                showResult(result, errorMsg, extraMsg);

                BaseApplication.getInstance().setLatitude(BaseApplication.getInstance().getLatitude() + getSelectedSwitch().getRiceNum());
                //通知UI刷新
                Intent intent = new Intent("com.valleren.action.updata.racharge.success");
                // The intent travels on the event bus as a message, so other screens can refresh
                // their balance before this screen closes.
                eventBus.post(intent);
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_go) {
            // Second step: a channel must be chosen, and its channel string goes to the server
            // together with the selected amount.
            if (paying) {
                // 开始支付
                if (payType <= 0) {
                    showToast("请选择充值方式");
                } else {
                    if (payType == 1) {
                        new ChargeTask().execute(new ChargeRequest("alipay", getSelectedSwitch().getRmbNum()));
                    } else if (payType == 2) {
                        new ChargeTask().execute(new ChargeRequest("wx", getSelectedSwitch().getRmbNum()));
                    }
                }
            } else {
                // First step: an id of 0 means getSelectedSwitch found no selection.
                if (getSelectedSwitch().getId() <= 0) {
                    showToast("请选择充值金额");
                } else {
                    paying = true;
                    showPayView();
                }
            }
        } else if (id == R.id.iv_back) {
            // Clearing paying makes the next go press act as the amount step again.
            paying = false;
            animateBackToSwitches();
        } else if (id == R.id.iv_cancle) {
            finish();
        }
    }

    /**
     * Request body for the charge server. livemode is always false from this constructor, and
     * amount is the selected rmbNum as a double.
     */
    class ChargeRequest {
        boolean livemode;
        double amount;
        String channel;

        public ChargeRequest(String channel, double amount) {
            this.channel = channel;
            this.amount = amount;
            this.livemode = false;
        }
    }

    /**
     * onPreExecute runs on the main thread and detaches the go listener. doInBackground posts the
     * request off that thread, and onPostExecute returns to the main thread to start the payment
     * or show an error. Only the first parameter is used.
     */
    class ChargeTask extends AsyncTask<ChargeRequest, Void, String> {
        @Override
        protected String doInBackground(ChargeRequest... params) {
            return requestCharge(params[0]);
        }

        @Override
        protected void onPostExecute(String charge) {
            launchPayment(charge);
        }

        @Override
        protected void onPreExecute() {
            goView.setOnClickListener(null);
        }

        /**
         * Builds a JSON object with channel, amount and livemode keys, for example channel "wx"
         * and livemode false. Any JSON or network exception is printed and null is returned, the
         * same as a status other than 200.
         */
        protected String requestCharge(ChargeRequest request) {
            String result = null;
            try {
                JSONObject json = new JSONObject();
                json.put("channel", request.channel);
                json.put("amount", request.amount);
                json.put("livemode", request.livemode);
                String jsonData = json.toString();
                result = RechargeDialogAct.postJson(RechargeDialogAct.chargeUrl, jsonData);
            } catch (Exception urle) {
                urle.printStackTrace();
            }
            return result;
        }

        protected void launchPayment(String charge) {
            // A null charge from any failure shows an error toast. Otherwise the charge is logged
            // and handed to the library, and its result is expected back in onActivityResult under
            // Pingpp.REQUEST_CODE_PAYMENT.
            if (charge == null) {
                showResult("请求出错", "请检查URL", "URL无法获取charge");
            } else {
                Log.d("charge", charge);
                Pingpp.createPayment(RechargeDialogAct.this, charge);
            }
        }
    }
}
