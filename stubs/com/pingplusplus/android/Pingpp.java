/*
 * Stand-in for Ping++ (payments), which can't be had here: it always answers unpaid.
 * createPayment starts the stand-in PaymentActivity for result with REQUEST_CODE_PAYMENT; that
 * screen at once returns pay_result "fail" with error_msg "payment service not available".
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;

public class Pingpp {

    public static final int REQUEST_CODE_PAYMENT = 10;

    public static void createPayment(Activity activity, String charge) {
        activity.startActivityForResult(new Intent(activity, PaymentActivity.class), REQUEST_CODE_PAYMENT);
    }
}
