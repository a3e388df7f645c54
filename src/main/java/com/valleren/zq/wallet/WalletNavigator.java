/*
 * Launches the wallet screens and dialogs. Most open methods start an activity from the given
 * Context. The password and gesture screens also receive the int flag as a "type" extra.
 * openWalletEntry goes through gesture verification with flag 7 when a gesture value is stored,
 * and otherwise straight to the wallet home. The pay and exchange dialogs move amounts between the
 * latitude and longitude values held on BaseApplication. They then post an Intent with a fixed
 * action on the default EventBus, so that subscribers can refresh.
 */
package com.valleren.zq.wallet;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.valleren.core.widget.session.BaseApplication;
import com.valleren.core.widget.view.LXDialog_Deprecated;
import com.valleren.util.StringUtil;
import com.valleren.util.SystemSettingsJumper;

import org.greenrobot.eventbus.EventBus;

public class WalletNavigator extends SystemSettingsJumper {
    /**
     * payType chooses the path. When it is true, latitude drops by value and longitude rises by
     * the same amount; for example, latitude 10 and value 3 give latitude 7 and longitude plus 3.
     * When it is false, nothing changes and the recharge screen opens instead.
     */
    public static void showPayDialog(final Context context, double payValue, String name){
        PayConfirmDialog payConfirmDialog =new PayConfirmDialog(context,payValue,name);
        payConfirmDialog.setOnPayListener(new PayConfirmDialog.OnPayListener() {
            @Override
            public void onPay(double value,boolean payType) {
                if(payType){
                    Toast.makeText(context,"支付了："+ value ,Toast.LENGTH_SHORT).show();
                    // Each setter reads the current value first, so the two updates are separate
                    // read-modify-write steps on the application instance.
                    BaseApplication.getInstance().setLatitude(BaseApplication.getInstance().getLatitude() - value);
                    BaseApplication.getInstance().setLongitude(BaseApplication.getInstance().getLongitude() + value);
                    Intent i = new Intent("com.valleren.action.updata.pay.success");
                    // The Intent is delivered as an EventBus event, not a system broadcast, so
                    // only EventBus subscribers to Intent receive it.
                    EventBus.getDefault().post(i);
                }else{
                    WalletNavigator.openRechargeDialog(context);
                }
            }
        });
        payConfirmDialog.show();
    }

    /**
     * The flag is forwarded unchanged as the "type" extra; what each value means is decided by the
     * opened activity.
     */
    public static void openSetPayPwd(Context context, int flag) {
        Intent intent = new Intent(context, SetPayPwdAct.class);
        intent.putExtra("type", flag);
        context.startActivity(intent);
    }

    public static void openVerifyPayPwd(Context context, int flag) {
        Intent intent = new Intent(context, VerifyPayPwdAct.class);
        intent.putExtra("type", flag);
        context.startActivity(intent);
    }

    public static void openGestureEdit(Context context, int flag) {
        Intent intent = new Intent(context, GestureEditActivity.class);
        intent.putExtra("type", flag);
        context.startActivity(intent);
    }

    public static void openGestureVerify(Context context, int flag) {
        Intent intent = new Intent(context, GestureVerifyActivity.class);
        intent.putExtra("type", flag);
        context.startActivity(intent);
    }

    /**
     * This checks for a stored gesture value through hasGestureDetails, not the isGestureEnabled
     * flag, so a saved gesture alone triggers verification.
     */
    public static void openWalletEntry(Context context) {
        if (WalletPrefs.hasGestureDetails(context))
            openGestureVerify(context, 7);
        else
            openWalletHome(context);
    }

    public static void openWalletHome(Context context) {
        context.startActivity(new Intent(context, WalletHomeAct.class));
    }

    public static void openForgetDealPwd(Context context) {
        context.startActivity(new Intent(context, ForgetDealPwd.class));
    }

    public static void openTransactionSafety(Context context) {
        context.startActivity(new Intent(context, TransactionSafetyAct.class));
    }

    public static void openExtractCash(Context context) {
        context.startActivity(new Intent(context, ExtractCashAct.class));
    }

    public static void openBillList(Context context) {
        context.startActivity(new Intent(context, BillListAct.class));
    }

    public static void openMyIncome(Context context) {
        context.startActivity(new Intent(context, MyIncomeAct.class));
    }

    public static void openMyIncomeByDate(Context context) {
        context.startActivity(new Intent(context, MyIncomeByDateAct.class));
    }

    public static void openMyIncomeByCommodity(Context context) {
        context.startActivity(new Intent(context, MyIncomeByCommodityAct.class));
    }

    public static void openRechargeDialog(Context context) {
        context.startActivity(new Intent(context, RechargeDialogAct.class));
    }

    /**
     * Opens the same activity as openExtractCash.
     */
    public static void openWithdraw(Context context) {
        context.startActivity(new Intent(context, ExtractCashAct.class));
    }

    /**
     * Opens the same activity as openBillList.
     */
    public static void openWithdrawProgress(Context context) {
        context.startActivity(new Intent(context, BillListAct.class));
    }

    public static void openRealCertification(Context context) {
        context.startActivity(new Intent(context, RealCertificationAct.class));
    }

    /**
     * The entered text is parsed as a double. Empty text does nothing, and text that is not a
     * number makes Double.parseDouble throw inside the listener. Exchange runs opposite to pay:
     * longitude drops and latitude rises. For example, with longitude 5, an entry of "2" leaves
     * longitude 3 and adds 2 to latitude, while "6" only shows the over-limit toast.
     */
    public static void showExchangeDialog(final Context context) {
        final RiceExchangeDialog dialog = new RiceExchangeDialog(context);
        dialog.setOnExchangeListener(new RiceExchangeDialog.OnExchangeListener() {
            @Override
            public void onExchange() {
                if (StringUtil.isNotEmpty(dialog.getMessage())) {
                    double exchangeValue = Double.parseDouble(dialog.getMessage());
                    if (exchangeValue > BaseApplication.getInstance().getLongitude()) {
                        Toast.makeText(context, "超出兑换数量", Toast.LENGTH_SHORT).show();
                    } else {
                        BaseApplication.getInstance().setLatitude(BaseApplication.getInstance().getLatitude() + exchangeValue);
                        BaseApplication.getInstance().setLongitude(BaseApplication.getInstance().getLongitude() - exchangeValue);
                        Intent i = new Intent("com.valleren.action.updata.pay.success");
                        EventBus.getDefault().post(i);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Confirm opens real-name certification. Cancel still opens the withdraw screen, so both
     * buttons lead somewhere.
     */
    public static void showWithdrawDialog(final Context context) {
        LXDialog_Deprecated dialog = new LXDialog_Deprecated(context, "提示", "请先完成实名认证，再进行提现。");
        dialog.setConfirmText("去认证");
        dialog.setCancelText("取消");
        dialog.setOnButtonClickListener(new LXDialog_Deprecated.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                openRealCertification(context);
            }

            @Override
            public void onCancel() {
                openWithdraw(context);
            }
        });

        dialog.show();
    }
}
