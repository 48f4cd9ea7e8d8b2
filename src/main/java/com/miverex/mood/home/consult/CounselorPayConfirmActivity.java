/*
 * Shows a consultation order's price and lets the user pick the number of sessions, whether to
 * apply a reward deduction, and WeChat or Alipay. It then creates the order on the server and
 * passes the returned charge to the Ping++ payment UI. Callers launch it through getIntent, which
 * puts the order, fee and type extras that initView reads. Each change of session count asks the
 * server again for the usable reward amount, and a successful reply stores it in two fields and
 * redraws the prices through setPrice. Paying copies the count, deduction and channel into
 * orderInfo and runs PayUpload. When the payment UI reports "success", doSuccess checks the stored
 * orderNo with the server, broadcasts a refresh and moves to the consultation record history.
 */
package com.miverex.mood.home.consult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.diagnose.ConsultRecordHistoryActivity;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.pingplusplus.ui.PaymentHandler;
import com.pingplusplus.ui.PingppUI;

import org.json.JSONException;

/**
 * 确认付款页面
 */

public class CounselorPayConfirmActivity extends BaseActivity {

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_consultName)
    private TextView txt_consultName;
    @ViewInject(R.id.txt_unitPrice)
    private TextView txt_unitPrice;

    @ViewInject(R.id.btnShowMedicine)
    private ToggleButton btnShowMedicine;
    @ViewInject(R.id.txt_energyCurrency)
    private TextView txt_energyCurrency;
    @ViewInject(R.id.txt_kscoreMoneyRule)
    private TextView txt_kscoreMoneyRule;

    @ViewInject(R.id.txt_consultCount)
    private TextView txt_consultCount;
    @ViewInject(R.id.txt_price)
    private TextView txt_price;
    @ViewInject(R.id.txt_truePay)
    private TextView txt_truePay;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.agreeCheckbox)
    private CheckBox agreeCheckbox;
    @ViewInject(R.id.txt_readMe)
    private TextView txt_readMe;

    @ViewInject(R.id.btnPay)
    private Button btnPay;

    private Context context;

    private OrderInfo orderInfo;
    private String orderNo;
    DoctorFee doctorFee;

    /**
     * Deduction figures from the latest successful server reply. energyCurrency is the quantity
     * btnPay writes into the order, and energyCurrencyMoney is what gets subtracted from the shown
     * total. Both stay 0 until a reply arrives, so turning on the deduction before then shows the
     * full fee.
     */
    int mayUseEnergyCurrencyMoney = 0;
    int mayUseEnergyCurrency = 0;
    /**
     * Number of sessions being bought. btnSub never lowers it below 1, and btnPlus has no upper
     * limit. It multiplies the unit fee and is sent both in the deduction query and in the order.
     */
    private int consultCount = 1;
    @ViewInject(R.id.pourDescLayout)
    private LinearLayout pourDescLayout;
    /**
     * Consultation kind from the launch intent; per the labels set in initView, 1 is voice, 2
     * video, 3 face to face and 5 a voice talk session. It chooses the label, the type sent in the
     * deduction query and which history tab opens after payment.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselor_pay_confirm);
        ViewUtils.inject(this);
        context = this;
        // Registers this screen with the app-wide ActivityManager, whose finish() is called once
        // the server confirms the payment.
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        txt_readMe.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        txt_kscoreMoneyRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        txt_title.setText("确认订单");

        // These extras are the ones getIntent puts. doctorFee is dereferenced just below, so the
        // screen must be launched with it. Any type other than 1, 2, 3 or 5 leaves the name label
        // as the layout defines it.
        orderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        doctorFee = (DoctorFee) getIntent().getSerializableExtra("doctorFee");
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            txt_consultName.setText("单次咨询（语音）");
        } else if (type == 2) {
            txt_consultName.setText("单次咨询（视频）");
        } else if (type == 3) {
            txt_consultName.setText("单次咨询（面询）");
        } else if (type == 5) {
            txt_consultName.setText("单次倾诉（语音）");
            pourDescLayout.setVisibility(View.VISIBLE);
        }
        txt_unitPrice.setText(doctorFee.getMoney() + "元/" + doctorFee.getMinute() + "分钟");
        // WeChat is preselected, which matches the "wx" default channel in btnPay.
        radioGroup.check(R.id.btnWechat);

        // First deduction query. The price views are filled only once a reply succeeds and calls
        // setPrice.
        userEnergyCurrency();

        btnShowMedicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Recomputes from the unit fee rather than from the shown text. For example, a
                // unit fee of "50" with 2 sessions gives 100, and with a deduction of 30 switched
                // on the pay amount becomes 70.
                Double fee = Double.parseDouble(doctorFee.getMoney()) * consultCount;
                if (isChecked) {

                    double money = fee - mayUseEnergyCurrencyMoney;

                    txt_truePay.setText(StringUtils.moneyFormat(money, 2));

                    btnPay.setText("共" + StringUtils.numFormat(money, 2) + "元，确认支付");
                } else {
                    txt_truePay.setText(StringUtils.moneyFormat(fee, 2));   /*精度*/
                    btnPay.setText("共" + StringUtils.numFormat(fee, 2) + "元，确认支付");
                }
            }
        });
    }

    /**
     * 返回上一页
     *
     * @param view
     */
    @OnClick(R.id.imgbtn_back)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.txt_readMe)
    private void txt_readMe(View view) {
        // Opens the consent document in the in-app web page. agreeCheckbox must be ticked before
        // btnPay goes any further.
        String url = ServerAPI.getInstance(this).consultReadme();
        Intent intent = WebCommonActivity.getIntent(this, "知情同意书", url, true);
        startActivity(intent);
    }

    /**
     * Builds the launch intent; its extra keys must match the ones initView reads.
     */
    public static Intent getIntent(Context context, OrderInfo orderInfo, DoctorFee doctorFee, int type) {
        Intent intent = new Intent(context, CounselorPayConfirmActivity.class);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("doctorFee", doctorFee);
        intent.putExtra("type", type);
        return intent;
    }

    @OnClick(R.id.btnSub)
    private void btnSub(View view) {
        // Stops at 1. Each real change triggers a new deduction query, because the usable amount
        // depends on the count.
        if (consultCount > 1) {
            consultCount--;
            txt_consultCount.setText(String.valueOf(consultCount));
            userEnergyCurrency();
        }
    }

    @OnClick(R.id.btnPlus)
    private void btnPlus(View view) {

        // Raises the count with no cap and asks the server again for the deduction that fits the
        // new count.
        consultCount++;
        txt_consultCount.setText(String.valueOf(consultCount));
        userEnergyCurrency();
    }

    /**
     * 设置价格
     */
    private void setPrice() {
        // Called only after a successful deduction reply. txt_price always shows the full fee. The
        // pay text and the button show the fee minus the deduction money when the toggle is on.
        // For example, 3 sessions at 40 with 25 deductible gives 120 and 95.
        Double fee = Double.parseDouble(doctorFee.getMoney()) * consultCount;
        txt_price.setText(StringUtils.moneyFormat(fee, 2));

        txt_truePay.setText("¥" + StringUtils.moneyFormat(fee, 2));

        btnPay.setText("共" + StringUtils.moneyFormat(fee, 2) + "元，确认支付");

        // This branch sets the final pay text and button label, replacing the values written just
        // above.
        if (btnShowMedicine.isChecked()) {
            double money = fee - mayUseEnergyCurrencyMoney;

            txt_truePay.setText(StringUtils.moneyFormat(money, 2));

            btnPay.setText("共" + StringUtils.numFormat(money, 2) + "元，确认支付");
        } else {
            txt_truePay.setText(StringUtils.moneyFormat(fee, 2));   /*精度*/
            btnPay.setText("共" + StringUtils.numFormat(fee, 2) + "元，确认支付");
        }

    }

    /**
     * 可以使用能量币
     */
    private void userEnergyCurrency() {
        // The count sent to the server is read from the field when the background step runs, not
        // when this method is called.
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Types below 5 (voice, video, face to face) are all queried as 3, while type 5 is
                // sent as is.
                int selfType = type;
                if (type < 5) {
                    selfType = 3;
                }
                String json = ServerAPI.getInstance(context).energyCurrencyMayUseEnergyCurrency(selfType, orderInfo.getConsultId(), consultCount);
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> response) {
                super.onPostExecute(response);
                // A null reply, meaning the JSON could not be parsed, or a failed one keeps the
                // previous deduction values and leaves the prices untouched.
                if (response != null && response.isSuccess()) {

                    mayUseEnergyCurrency = response.optInt("energyCurrency");
                    mayUseEnergyCurrencyMoney = response.optInt("energyCurrencyMoney");
                    txt_energyCurrency.setText("可用" + mayUseEnergyCurrency + "元奖励抵扣" + mayUseEnergyCurrencyMoney + "元");

                    setPrice();
                }
            }

        }.execute();
    }


    @OnClick(R.id.txt_kscoreMoneyRule)
    public void txt_kscoreMoneyRule(View view) {
        String url = ServerAPI.getInstance(this).energyCurrencyReadme();
        Intent intent = WebCommonActivity.getIntent(this, "奖励使用细则", url, true);
        startActivity(intent);
    }

    /**
     * 支付
     *
     * @param view
     */
    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
        // These are the channel names for the payment charge. Any selection other than the Alipay
        // button pays by WeChat.
        String channel = "wx"; /*wx， alipay,*/
        int checkId = radioGroup.getCheckedRadioButtonId();
        if (checkId == R.id.btnAlipay) {
            channel = "alipay";
        }
        // The consent check runs after the channel choice but before anything is written to
        // orderInfo or sent.
        if (!agreeCheckbox.isChecked()) {
            ToastBox.show(context, "请阅读并同意《知情同意书》");
            return;
        }

        // Sends the reward quantity, not its money value, and only when the deduction toggle is
        // on.
        if (btnShowMedicine.isChecked()) {
            orderInfo.setEnergyCurrency(mayUseEnergyCurrency);
        } else {
            orderInfo.setEnergyCurrency(0);
        }
        orderInfo.setConsultCount(consultCount);


        orderInfo.setChannel(channel);
        // The order is created off the main thread. The steps that follow run in PayUpload's
        // callbacks.
        PayUpload payUpload = new PayUpload();
        payUpload.execute();
    }

    /**
     * 创建订单并调起支付
     */
    private class PayUpload extends AsyncTask<Void, Void, ResponseBean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在支付，请稍后...");
        }

        @Override
        protected ResponseBean doInBackground(Void... voids) {
            // Creates the order from the fields btnPay just set. A successful reply carries the
            // charge for the payment UI and the order number.
            String json = ServerAPI.getInstance(context).doctorCreateOrder(orderInfo);
            ResponseBean<String> responseBean = null;

            try {
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            // A null bean means the reply could not be parsed, and it is reported the same way as
            // a network problem.
            if (responseBean != null && !responseBean.isNetProblem()) {
                if (responseBean.isFailure()) {
                    /*处理错误*/
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    String charge = responseBean.optString("charge");
                    // Kept in a field because doSuccess runs later from the payment callback and
                    // needs it for the server check.
                    orderNo = responseBean.optString("orderNo");

                    PingppUI.createPay(CounselorPayConfirmActivity.this, charge,
                            new PaymentHandler() {
                                @Override
                                public void handlePaymentResult(Intent data) {
                                    // The payment UI reports through intent extras. Only a result
                                    // string of exactly "success" goes on to server confirmation,
                                    // and any other result is shown as a toast.
                                    int code = data.getExtras().getInt("code");/*支付结果码*/
                                    String result = data.getExtras().getString("result");

                                    Log.e("Ping++", "code:" + code + ",result:" + result);

                                    if (result.equals("success")) {
                                        doSuccess();
                                    } else {
                                        ToastBox.show(context, result);
                                    }
                                }
                            });
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    /**
     * 支付成功
     */
    private void doSuccess() {
        // Asks the server about the payment by orderNo before treating the order as paid. The
        // progress box stays up until the reply is handled.
        new AsyncTask<Void, Void, ResponseBean<String>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).orderCheckPayResult(orderNo);
                ResponseBean<String> response = null;
                try {
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> response) {
                super.onPostExecute(response);
                ProgressBox.disMiss();
                if (response != null && !response.isNetProblem()) {
                    if (response.isFailure()) {
                        ToastBox.show(context, response.getMsg());
                    } else if (response.isSuccess()) {
                        ToastBox.show(context, "支付成功");
                        /*发送广播刷新咨询记录*/
                        Intent intent= new Intent("broad_cast_refresh_diagnose_fragment");
                        sendBroadcast(intent);
                        // Type 5 opens history tab 2, and the other types open tab 1. Both dialogs
                        // navigate only from their dismiss listener. That listener runs whether
                        // the user taps the positive button, which closes an AlertDialog by
                        // default, or cancels the dialog.
                        if (type == 5) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("支付成功")
                                    .setMessage("请点击确定，联系确认倾诉时间。")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Intent intent1 = ConsultRecordHistoryActivity.getIntent(context, 2);
                                    startActivity(intent1);
                                    ActivityManager.getInstance().finish();
                                }
                            });
                            builder.create().show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("支付成功")
                                    .setMessage("请点击确定，联系确认咨询时间地点。")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    });
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    Intent intent1 = ConsultRecordHistoryActivity.getIntent(context, 1);
                                    startActivity(intent1);
                                    ActivityManager.getInstance().finish();
                                }
                            });
                            builder.create().show();
                        }

                    }
                } else {
                    // A reply that is null or flagged as a network problem gets the generic
                    // network message, and no navigation happens.
                    ToastBox.show(context, R.string.net_problem);
                }
            }

        }.execute();
    }

}
