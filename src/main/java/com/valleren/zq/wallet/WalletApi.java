/*
 * Builds the wallet, trade, pay and callback endpoint URLs by appending paths to
 * ServerConfig.BASE_URL, and sends the wallet fetch request. The URL constants are computed once,
 * when WalletApi is first loaded, so they keep whatever BASE_URL held at that moment. fetchWallet
 * puts a fixed device type and, when it can be read, a device identifier into HttpParams. It tags
 * the request and posts it asynchronously, and the caller's HttpCallback receives the outcome.
 */
package com.valleren.zq.wallet;

import com.valleren.core.config.ServerConfig;
import com.valleren.core.http.HttpCallback;
import com.valleren.core.http.HttpParams;
import com.valleren.core.http.HttpRequest;
import com.valleren.core.http.RequestParams;
import com.valleren.core.widget.session.BaseApplication;
import com.valleren.util.AndroidSysUtil;

/**
 * @des 钱包网络请求接口
 */
public class WalletApi {

    public static final String myWalletUrl = ServerConfig.BASE_URL + "wallet/mywallet";//获取我的钱包
    public static final String bindAlipayUrl = ServerConfig.BASE_URL + "wallet/bindalipay";//绑定支付宝信息
    public static final String bindWxUrl = ServerConfig.BASE_URL + "wallet/bindwx";//绑定微信信息
    public static final String verifyInfoUrl = ServerConfig.BASE_URL + "wallet/verifyinfo";//验证信息
    public static final String verifySubmitUrl = ServerConfig.BASE_URL + "wallet/verifysubmit";//提交实名信息
    public static final String convertUrl = ServerConfig.BASE_URL + "trade/convert";//兑换
    public static final String expendDetailsUrl = ServerConfig.BASE_URL + "trade/expenddetails";//获取支出明细列表
    public static final String incomeDetailsByDateUrl = ServerConfig.BASE_URL + "trade/incomedetailsbydate";//获取收入明细列表（按日期）
    public static final String incomeDetailsByItemUrl = ServerConfig.BASE_URL + "trade/incomedetailsbyitem";//获取收入明细列表（按商品）
    public static final String createChargeUrl = ServerConfig.BASE_URL + "pay/createcharge";//创建充值订单
    public static final String createRefundUrl = ServerConfig.BASE_URL + "pay/createrefund";//创建退款请求
    public static final String createTransferUrl = ServerConfig.BASE_URL + "pay/createtransfer";//创建转账请求
    public static final String searchChargeUrl = ServerConfig.BASE_URL + "pay/searchcharge";//查询charge
    public static final String searchRefundUrl = ServerConfig.BASE_URL + "pay/searchrefund";//查询refund
    public static final String searchTransferUrl = ServerConfig.BASE_URL + "pay/searchtransfer";//查询Transfer
    public static final String pingReportUrl = ServerConfig.BASE_URL + "callback/pingreport";//pingreport回调

    public static void fetchWallet(HttpCallback httpCallback) {
        HttpParams httpParams = new HttpParams();
        // Sent on every call as the fixed value 2, whatever the device.
        int deviceType = 2;
        httpParams.putInt("deviceType", deviceType);
        String uniqueId = null;
        // If getMobileId throws, the stack trace is printed and the request is still posted, only
        // without a deviceToken field.
        try {
            uniqueId = AndroidSysUtil.getMobileId(BaseApplication.getInstance());
            httpParams.putString("deviceToken", uniqueId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpParams.setTag("mywallet");
        // The callback is passed through unchanged, so any success or failure handling belongs to
        // the caller.
        HttpRequest.postAsync(myWalletUrl, (RequestParams) httpParams, httpCallback);
    }
}
