/*
 * Runs the payment step for a training camp: it shows the camp's price, lets the user apply either
 * an energy-currency deduction or a voucher, and sends the order to the server. Two background
 * requests started from initView fill the deductible amount and the first usable voucher. The two
 * toggle listeners read those fields to recompute the displayed payable amount. btnPay copies the
 * user's choices into orderInfo, requests a charge, and hands it to Pingpp. The payment result
 * returns through onActivityResult, which checks it with the server using the orderNo saved by
 * btnPay.
 */
package com.miverex.mood.home.mindfulness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.mine.order.OrderActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.pingplusplus.android.Pingpp;

import java.util.List;

import org.json.JSONException;

public class TrainCampPayConfirmActivity extends BaseActivity {
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.btnWechat)
    private RadioButton btnWechatPay;
    private Context context;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.toggleButton)
    private ToggleButton toggleButton;
    @ViewInject(R.id.voucherLayout)
    private LinearLayout voucherLayout;
    @ViewInject(R.id.voucherToggleButton)
    private ToggleButton voucherToggleButton;
    @ViewInject(R.id.txt_energyCurrency)
    private TextView txt_energyCurrency;
    @ViewInject(R.id.txt_truePay)
    private TextView txt_truePay;
    @ViewInject(R.id.txt_price)
    private TextView txt_price;
    @ViewInject(R.id.txt_kscoreMoneyRule)
    private TextView txt_kscoreMoneyRule;
    @ViewInject(R.id.txt_voucherRule)
    private TextView txt_voucherRule;
    @ViewInject(R.id.txt_trainingCampName)
    private TextView txt_trainingCampName;
    @ViewInject(R.id.txt_voucherName)
    private TextView txt_voucherName;
    @ViewInject(R.id.txt_voucherDesc)
    private TextView txt_voucherDesc;
    /**
     * 订单信息
     */
    private TrainCampOrderInfo orderInfo;
    /**
     * 可用能量币
     */
    int mayUseEnergyCurrency;
    /**
     * Cash value of the energy currency, in yuan, subtracted from the shown price while
     * toggleButton is on. It stays 0 until userEnergyCurrency succeeds, so toggling earlier
     * subtracts nothing.
     */
    int mayUseEnergyCurrencyMoney;
    /**
     * Set from the pay response in btnPay and sent back to the server by onActivityResult, so a
     * payment check can only follow a successful btnPay call.
     */
    private String orderNo = "";
    /**
     * First voucher returned by getVoucher. It stays null when the request fails or the list is
     * empty, and every deduction path checks it before use.
     */
    Voucher payVouhcer = null;
    private TrainingCamp trainingCamp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_train_camp_order_confirm);
        // Must follow setContentView, because the injection looks up the annotated view ids in the
        // layout just set.
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        txt_title.setText("订单确认");
        txt_kscoreMoneyRule.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG ); //下划线
        txt_voucherRule.getPaint().setFlags( Paint.UNDERLINE_TEXT_FLAG ); //下划线
        radioGroup.check(R.id.btnWechat);
        // Both extras are read without checks and trainingCamp is dereferenced immediately, so
        // this screen has to be started through getIntent below.
        orderInfo = (TrainCampOrderInfo) getIntent().getSerializableExtra("orderInfo");
        trainingCamp = (TrainingCamp) getIntent().getSerializableExtra("trainingCamp");
        txt_trainingCampName.setText(trainingCamp.getTitle());
        // isPreferential == 1 selects the preferential price string. The same choice is repeated
        // in both toggle listeners, so the shown price and the recomputed totals stay consistent.
        if(trainingCamp.getIsPreferential() == 1){
            txt_price.setText("¥"+trainingCamp.getPreferentialCharge());
            txt_truePay.setText("¥"+trainingCamp.getPreferentialCharge());
        }else {
            txt_price.setText("¥"+trainingCamp.getCharge());
            txt_truePay.setText("¥"+trainingCamp.getCharge());
        }

        // Both requests run concurrently and only fill fields and views. The toggle listeners and
        // btnPay read whatever values have arrived by the time the user taps.
        userEnergyCurrency();
        getVoucher();

        // Turning the energy toggle on clears the voucher toggle first, so the two deductions are
        // kept mutually exclusive in the UI.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = toggleButton.isChecked();
                if(isChecked){
                    voucherToggleButton.setChecked(false);
                }
                // getCharge is used as a number, while the preferential charge arrives as a string
                // and has to be parsed.
                double price = trainingCamp.getCharge();
                if(trainingCamp.getIsPreferential() == 1){
                    price = Double.parseDouble(trainingCamp.getPreferentialCharge());
                }
                if(isChecked){
                    // Worked example: preferential "99" with mayUseEnergyCurrencyMoney 10 gives
                    // 99.0 - 10 = 89.0, displayed as "¥89.0" because the double is concatenated
                    // directly.
                    double truePay = price-mayUseEnergyCurrencyMoney;
                    if(voucherToggleButton.isChecked() && payVouhcer != null){
                        truePay -= Double.parseDouble(payVouhcer.getPrice());
                    }
                    txt_truePay.setText("¥"+truePay);
                }else {
                    if(voucherToggleButton.isChecked() && payVouhcer != null){
                        txt_truePay.setText("¥"+(price-Double.parseDouble(payVouhcer.getPrice())));
                    }else {
                        txt_truePay.setText("¥"+(price));
                    }
                }

            }
        });
        // Mirror of the energy toggle: checking it clears toggleButton, then recomputes the total
        // from the voucher's price string.
        voucherToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isChecked = voucherToggleButton.isChecked();
                if(isChecked){
                    toggleButton.setChecked(false);
                }
                double price = trainingCamp.getCharge();
                if(trainingCamp.getIsPreferential() == 1){
                    price = Double.parseDouble(trainingCamp.getPreferentialCharge());
                }
                // Without a loaded voucher, this branch is skipped and the total falls back to the
                // price, minus the energy money if that toggle is on.
                if(isChecked && payVouhcer != null){
                    // Worked example: price 99.0 with a voucher price of "20" shows "¥79.0".
                    double truePay = price-Double.parseDouble(payVouhcer.getPrice());
                    if(toggleButton.isChecked()){
                        truePay -= mayUseEnergyCurrencyMoney;
                    }
                    txt_truePay.setText("¥"+truePay);
                }else {
                    if(toggleButton.isChecked()){
                        txt_truePay.setText("¥"+(price-mayUseEnergyCurrencyMoney));
                    }else {
                        txt_truePay.setText("¥"+(price));
                    }
                }
            }
        });
    }

    /**
     * Builds the only intent shape this activity understands. Both objects must be Serializable
     * extras under these keys, to match initView.
     */
    public static Intent getIntent(Context context, TrainCampOrderInfo orderInfo, TrainingCamp trainingCamp){
        Intent intent = new Intent(context,TrainCampPayConfirmActivity.class);
        intent.putExtra("orderInfo",orderInfo);
        intent.putExtra("trainingCamp",trainingCamp);
        return intent;
    }

    @OnClick(R.id.btnGoBack)
    private void goBack(View v){
        finish();
    }
    /**
     * 可用能量币，能量币可用抵扣现金
     */
    private void userEnergyCurrency() {
        // The network call runs on a background thread, while onPreExecute and onPostExecute touch
        // views on the main thread.
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                emptyLayout.setErrorType(2);
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                ServerAPI serverAPI = ServerAPI.getInstance(context);
                String responseStr = serverAPI.energyCurrencyMayUseEnergyCurrency(2,trainingCamp.getId());
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> response) {
                super.onPostExecute(response);
                // On a null or unsuccessful response, the method returns early, leaving both
                // energy fields at 0 and the label unchanged.
                if(response != null && response.isSuccess()){
                    emptyLayout.setErrorType(4);//关闭加载进度
                }else {
                    emptyLayout.setErrorType(5);
                    return;
                }

                if(response != null && response.isSuccess()){
                    // energyCurrency is the amount of currency sent with the order, while
                    // energyCurrencyMoney is its cash value used for the displayed total.
                    mayUseEnergyCurrency = response.optInt("energyCurrency");
                    mayUseEnergyCurrencyMoney = response.optInt("energyCurrencyMoney");
                    txt_energyCurrency.setText("可用"+mayUseEnergyCurrency+"元奖励抵扣"+mayUseEnergyCurrencyMoney+"元");
                }
            }
        }.execute();
    }
    /**
     * 获取可用优惠券列表
     */
    private void getVoucher(){
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                ServerAPI serverAPI = ServerAPI.getInstance(context);
                String responseStr = serverAPI.couponMayUseCouponList(trainingCamp.getType(),trainingCamp.getId());
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> response) {
                super.onPostExecute(response);
                if(response != null && response.isSuccess()){
                    // The response's "list" data is parsed by fastjson into Voucher objects. A
                    // failed response leaves the voucher layout as the XML defines it.
                    List<Voucher> voucherList = JSON.parseArray(response.getData("list"),Voucher.class);
                    if(!voucherList.isEmpty()){
                        // Only the first voucher in the list is offered; any others are ignored.
                        Voucher voucher = voucherList.get(0);
                        payVouhcer = voucher;
                        // The coupon id is copied from the voucher's id because btnPay reads
                        // getCouponId when filling the order.
                        payVouhcer.setCouponId(voucher.getId());
                        txt_voucherName.setText(voucher.getTitle());
                        txt_voucherDesc.setText("此优惠券可以抵扣"+voucher.getPrice()+"元现金");
                        voucherLayout.setVisibility(View.VISIBLE);
                    }else {
                        voucherLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }
    @OnClick(R.id.btnPay)
    private void btnPay(View v){
        // The channel is "wx" when the WeChat radio is checked, which initView preselects, and
        // "alipay" for any other selection.
        String type = "wx";
        if(!btnWechatPay.isChecked()){
            type = "alipay";
        }
        // The order carries the currency amount, not its cash value, and 0 when the toggle is off.
        if(toggleButton.isChecked()){
            orderInfo.setEnergyCurrency(mayUseEnergyCurrency);
        }else {
            orderInfo.setEnergyCurrency(0);
        }
        // A coupon id of 0 is sent when the voucher toggle is off or no voucher was loaded.
        if(voucherToggleButton.isChecked() && payVouhcer != null){
            orderInfo.setCouponId(payVouhcer.getCouponId());
        }else {
            orderInfo.setCouponId(0);
        }
        orderInfo.setChannel(type);
        // The progress box shown in onPreExecute is dismissed first in onPostExecute, whatever the
        // outcome.
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context,"正在支付，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                ServerAPI serverAPI = ServerAPI.getInstance(context);
                String responseStr = serverAPI.trainingCampPay(orderInfo);
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute( ResponseBean<String> response) {
                super.onPostExecute(response);
                ProgressBox.disMiss();
                // Checks go in order: a null or network-problem response shows the generic network
                // message, a reported failure shows the server message, and only success proceeds
                // to payment.
                if(response == null || response.isNetProblem()){
                    ToastBox.show(context, R.string.net_problem);
                }else if(response.isFailure()){
                    ToastBox.show(context, response.getMsg());
                }else if (response.isSuccess()) {
                    // The charge string is passed unchanged to Pingpp, which starts the payment
                    // flow. orderNo is kept for the result check in onActivityResult.
                    String charge = response.optString("charge");
                    orderNo = response.optString("orderNo");
                    Pingpp.createPayment(TrainCampPayConfirmActivity.this, charge);
                }
            }
        }.execute();

    }
    @OnClick(R.id.txt_kscoreMoneyRule)
    public void txt_kscoreMoneyRule(View view){
        // Opens the energy-currency rules page in WebCommonActivity under a fixed title.
        String url = ServerAPI.getInstance(this).energyCurrencyReadme();
        Intent intent = WebCommonActivity.getIntent(this,"奖励使用细则",url,true);
        startActivity(intent);
    }
    @OnClick(R.id.txt_voucherRule)
    public void txt_voucherRule(View view){
        String url = ServerAPI.getInstance(this).readmeCoupon();
        Intent intent = WebCommonActivity.getIntent(this,"优惠券使用细则",url,true);
        startActivity(intent);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged with Pingpp's payment request code are handled here; any other
        // request code is ignored.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a pay_result of "success" triggers the server-side check. Other results
                // fall to the else branch below.
                String result = data.getExtras().getString("pay_result");
                if(result.equals("success")){
                    new AsyncTask<Void, Void, ResponseBean<String>>() {

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();
                            ProgressBox.show(context,"请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... params) {
                            ServerAPI serverAPI = ServerAPI.getInstance(context);
                            // Confirms the payment with the server using the orderNo captured in
                            // btnPay.
                            String responseStr = serverAPI.orderCheckPayResult(orderNo);
                            ResponseBean<String> response = null;
                            try {
                                response = new ResponseBean<String>(responseStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return response;
                        }

                        @Override
                        protected void onPostExecute( ResponseBean<String> response) {
                            super.onPostExecute(response);
                            ProgressBox.disMiss();
                            if(response == null || response.isNetProblem()){
                                ToastBox.show(context, R.string.net_problem);
                            }else if(response.isFailure()){
                                ToastBox.show(context, response.getMsg());
                            }else if (response.isSuccess()) {
                                ToastBox.show(context,"支付成功");
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("支付成功").
                                        setMessage("您的订单我们已收到，如果有问题，请联系App客服。").
                                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        });
                                // Runs whenever the dialog closes, by button or otherwise. It
                                // opens OrderActivity, asks ActivityManager to finish, then
                                // broadcasts the TrainCampListActivity action string.
                                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        Intent activityIntent = new Intent(context, OrderActivity.class);
                                        startActivity(activityIntent);
                                        ActivityManager.getInstance().finish();
                                        Intent intent = new Intent("com.miverex.mood.home.mindfulness.TrainCampListActivity");
                                        sendBroadcast(intent);
                                    }
                                });
                                builder.create().show();
                            }
                        }
                    }.execute();

                }else {
                    // Reads the failure details Pingpp returns in the extras; error_msg is logged
                    // under the tag "tag".
                    String hit = data.getExtras().getString("error_msg"); // 错误信息
                    String hit2 = data.getExtras().getString("extra_msg");
                    Log.e("tag", hit);
                }
            }
        }
    }

}
