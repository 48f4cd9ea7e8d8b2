/*
 * Stand-in for Ping++'s payment UI, which can't be had here: it always answers unpaid.
 * createPay charges nothing and hands the handler, on the main looper, an Intent with
 * code 0 and result "fail" (error_msg "payment service not available").
 */
package com.pingplusplus.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PingppUI {

    public static void createPay(Activity activity, String charge, final PaymentHandler handler) {
        final Intent data = new Intent();
        data.putExtra("code", 0);
        data.putExtra("result", "fail");
        data.putExtra("error_msg", "payment service not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.handlePaymentResult(data);
            }
        });
    }
}
