/* Stand-in for the Ping++ payment SDK's PaymentActivity (com.pingplusplus.android): not a copy. It shows
   nothing and finishes at once: RESULT_CANCELED (unpaid) unless a test has called Pingpp.setTestPayResult,
   then RESULT_OK with extras pay_result / error_msg / extra_msg. Must be declared in the manifest. */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String payResult = Pingpp.testPayResult;
        if (payResult == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("pay_result", payResult);
            data.putExtra("error_msg", "");
            data.putExtra("extra_msg", "");
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
