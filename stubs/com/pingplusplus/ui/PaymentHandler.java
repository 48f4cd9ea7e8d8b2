/*
 * Stand-in for Ping++'s PaymentHandler: hears the outcome of PingppUI.createPay, which here is
 * always unpaid (see PingppUI).
 */
package com.pingplusplus.ui;

import android.content.Intent;

public interface PaymentHandler {

    void handlePaymentResult(Intent data);
}
