/* Stand-in for the Ping++ payment SDK's Pingpp class (com.pingplusplus.android): not a copy. No payment is
   made: createPayment opens the stand-in PaymentActivity, which answers the caller's onActivityResult
   (REQUEST_CODE_PAYMENT) as cancelled (RESULT_CANCELED, unpaid). Only a test's own call to setTestPayResult
   makes it answer RESULT_OK with that pay_result instead. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0xF1A;
    public static boolean DEBUG = false;

    static String testPayResult;

    /** For tests only: the pay_result to answer with RESULT_OK (null: answer cancelled). */
    public static void setTestPayResult(String payResult) {
        testPayResult = payResult;
    }

    public static void createPayment(Activity activity, String charge) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_CHARGE, charge);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }
}
