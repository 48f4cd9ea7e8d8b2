/*
 * Stand-in for Ping++'s payment screen: no payment service here, so it pays nothing. It finishes
 * at once with RESULT_OK and the extras Ping++ uses for a failed payment: pay_result "fail",
 * error_msg "payment service not available", extra_msg. Needs a manifest entry.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("error_msg", "payment service not available");
        result.putExtra("extra_msg", "no payment service here; nothing was charged");
        setResult(RESULT_OK, result);
        finish();
    }
}
