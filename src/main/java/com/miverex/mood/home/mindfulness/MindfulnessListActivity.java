/*
 * Shows the course videos for a plan passed in the launching intent, and sells access to it
 * through a payment popup that slides up from the bottom. onCreate builds the popup, then initView
 * reads the plan and loads videos, either by teacher when the plan id is 0 or by plan otherwise.
 * While the plan is not readable, tapping a video (or the first focus change) opens the popup,
 * which loads price options; picking one sets setMealId and the button label. PayTask then gets a
 * charge from the server and hands it to PingppUI. On a "success" result, doSuccess checks the
 * order by orderNo and marks the plan readable. The callbacks share setMealId, selectedPrice,
 * payVouhcer, channal and orderNo, so each of these is written by one step and read by a later
 * one.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.CourseDetail;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.mindfulness.adapter.MindfulnessListAdapter;
import com.miverex.mood.home.mindfulness.bean.MindfulnessPrice;
import com.miverex.mood.home.mindfulness.bean.Teacher;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;
import com.pingplusplus.ui.PaymentHandler;
import com.pingplusplus.ui.PingppUI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正念课程列表
 */

public class MindfulnessListActivity extends BaseActivity {

    /**
     * Holds the course list and is also the anchor view the payment popup is shown against.
     */
    @ViewInject(R.id.listView)
    private ListView listView;
    private MindfulnessListAdapter adapter;
    /**
     * Backing list handed to the adapter; PullVideo clears and refills this same instance, so the
     * adapter sees the new rows after notifyDataSetChanged.
     */
    private List<CourseDetail> list = new ArrayList<>();
    /**
     * Filled by PullData and offered in the teacher switch dialog; new results are appended and
     * never cleared.
     */
    private List<Teacher> teacherList = new ArrayList<>();

    private PopupWindow popupWindow;
    private RadioGroup radioGroup;
    private Button btnPay;
    /**
     * Payment channel sent with the purchase request, either "wx" or "alipay", kept in step with
     * the popup's radio group.
     */
    private String channal;
    private LinearLayout priceLayout;

    @ViewInject(R.id.teacherImg)
    private CircularImage teacherImg;

    private TextView txt_voucherName;
    /**
     * First usable voucher returned by getVoucher, or null until that request succeeds; it is
     * never loaded when the plan id is 0.
     */
    private Voucher payVouhcer;
    private LinearLayout voucherLayout;
    private ToggleButton voucherToggleButton;
    private TextView txt_voucherDesc;

    /**
     * Lets the automatic popup happen at most once: it is cleared on the first focus change even
     * if that change lost focus or the plan was already readable.
     */
    boolean isShowTips = true;

    @ViewInject(R.id.parentLayout)
    private LinearLayout parentLayout;
    @ViewInject(R.id.otherLayout)
    private LinearLayout otherLayout;
    @ViewInject(R.id.jingdianLayout)
    private LinearLayout jingdianLayout;
    @ViewInject(R.id.txt_planSingleName)
    private TextView txt_planSingleName;
    @ViewInject(R.id.txt_teacherName)
    private TextView txt_teacherName;

    /**
     * Read from the intent in initView and dereferenced right away there and in
     * onWindowFocusChanged, so the activity must be started with a non-null "planSingle" extra.
     */
    private PlanSingle planSingle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_video_list);
        x.view().inject(this);
        // initPopupwindow must run before initView, because initView attaches a listener to
        // voucherToggleButton, which only exists once the popup layout is inflated.
        initPopupwindow();
        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isShowTips) {
            // A readable value of 0 means the plan is locked, so the purchase popup opens as soon
            // as the window first gains focus.
            if (hasFocus && planSingle.getIsReadable() == 0) {
                popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
                // This is the only place price options are fetched, so later popup openings from
                // list taps reuse the rows already added to priceLayout.
                new PullMindfulnessPrice().execute();
            }
            isShowTips = false;
        }
    }

    private void initView() {
        planSingle = (PlanSingle) getIntent().getSerializableExtra("planSingle");
        adapter = new MindfulnessListAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A locked plan reopens the payment popup instead of playing; after doSuccess sets
                // readable to 1, the same tap starts playback.
                if (MindfulnessListActivity.this.planSingle.getIsReadable() == 0) {
                    popupWindow.showAtLocation(listView, Gravity.BOTTOM, 0, 0);
                } else {
                    // The clicked position indexes straight into list, which the adapter displays
                    // in the same order.
                    Intent intent = MindfulnessPlayActivity.getIntent(context, list.get(position).getId());
                    startActivity(intent);
                }
            }
        });
        // Plan id 0 loads the teacher list and then the first teacher's videos; any other id loads
        // the plan's videos with teacher id 0.
        if (planSingle.getId() == 0) {
            new PullData().execute();
            jingdianLayout.setVisibility(View.VISIBLE);
        } else {
            new PullVideo(0).execute();
            otherLayout.setVisibility(View.VISIBLE);
            txt_planSingleName.setText(planSingle.getTitle());
        }
        // Vouchers are only fetched for a real plan; toggling the voucher redraws the pay label
        // from the last chosen base price, and does nothing before a price is picked.
        if (planSingle.getId() > 0) {
            getVoucher();
            voucherToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (selectedPrice != null) {
                        setPrice(selectedPrice);
                    }
                }
            });
        }
    }

    /**
     * Builds the launch intent; the plan travels as a Serializable extra under the "planSingle"
     * key that initView reads back.
     */
    public static Intent getIntent(Context context, PlanSingle planSingle) {
        Intent intent = new Intent(context, MindfulnessListActivity.class);
        intent.putExtra("planSingle", planSingle);
        return intent;
    }

    private void initPopupwindow() {
        // Inflates the popup once; the views taken from it here are kept in fields and reused for
        // the life of the activity.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_mindfulness_video_pay_pop, null);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        btnPay = (Button) view.findViewById(R.id.btnPay);
        txt_voucherName = (TextView) view.findViewById(R.id.txt_voucherName);
        txt_voucherDesc = (TextView) view.findViewById(R.id.txt_voucherDesc);
        voucherLayout = (LinearLayout) view.findViewById(R.id.voucherLayout);
        voucherToggleButton = (ToggleButton) view.findViewById(R.id.voucherToggleButton);
        view.findViewById(R.id.txt_voucherRule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = ServerAPI.getInstance(context).readmeCoupon();
                Intent intent = WebCommonActivity.getIntent(context, "优惠券使用细则", url, true);
                startActivity(intent);
            }
        });
        btnPay.setOnClickListener(new PayClickListener());
        //默认微信支付
        radioGroup.check(R.id.btnWechat);
        channal = "wx";
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnWechat) {
                    channal = "wx";
                } else if (checkedId == R.id.btnAlipay) {
                    channal = "alipay";
                }

            }
        });
        priceLayout = (LinearLayout) view.findViewById(R.id.priceLayout);
        view.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // The last argument makes the popup focusable; together with outside touchability and a
        // background drawable, a touch outside the popup dismisses it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
    }

    /**
     * Confirms payment with the server using the orderNo saved by PayTask, and only unlocks the
     * plan when the server reports success.
     */
    private void doSuccess() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ProgressBox.show(context, "请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).orderCheckPayResult(orderNo);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                ProgressBox.disMiss();
                // A null bean means the reply could not be parsed as JSON, and it is reported the
                // same way as a network failure.
                if (responseBean == null || responseBean.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (responseBean.isFailure()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    ToastBox.show(context, "支付成功");
                    popupWindow.dismiss();
                    // Unlocks the plan in memory so list taps now play videos; the broadcast tells
                    // any receiver registered for this action that a purchase went through.
                    planSingle.setIsReadable(1);
                    Intent intent = new Intent("com.miverex.mood.home.mindfulness.NewMindfulnessActivity");
                    sendBroadcast(intent);
                }
            }
        }.execute();
    }


    /**
     * 设置导师信息
     */
    private void setTeacherInfo(Teacher teacher) {
        // Shows the chosen teacher and replaces the video list with that teacher's videos, since
        // each call starts a PullVideo that clears list.
        txt_teacherName.setText(teacher.getName());
        x.image().bind(teacherImg, teacher.getThumbImage());
        new PullVideo(teacher.getId()).execute();
    }

    @Event(value = R.id.btnSwitchTeacher)
    private void btnSwitchTeacher(View view) {
        SelectTeacherDialog dialog = new SelectTeacherDialog(context, R.style.dialog);
        // The dialog chooses from teacherList and passes the picked teacher back to
        // setTeacherInfo.
        dialog.setTeacher(teacherList, new SelectTeacherDialog.CallBack() {
            @Override
            public void callBack(Teacher teacher) {
                setTeacherInfo(teacher);
            }
        });
        dialog.show();
    }

    /**
     * Base price of the chosen option before any voucher; null until a price row is clicked.
     */
    private Double selectedPrice;

    /**
     * Only updates the button label, because the amount actually charged comes back from the
     * server in PayTask. Subtraction goes through BigDecimal so the label avoids binary rounding
     * noise, for example 9.9 with a voucher price of "3" gives 9.9 − 3.0 = 6.9 and the label reads
     * 确认付款（¥6.9）. When the toggle is checked, payVouhcer must be set and its price must parse as a
     * number.
     */
    private void setPrice(Double charge) {
        if (voucherToggleButton.isChecked()) {
            charge = BigDecimal.valueOf(charge).subtract(BigDecimal.valueOf(Double.parseDouble(payVouhcer.getPrice()))).doubleValue();
        }

        btnPay.setText("确认付款（¥" + charge + "）");
    }

    /**
     * Id of the chosen price option; 0 means nothing is chosen, and PayClickListener refuses to
     * pay in that case.
     */
    private int setMealId;

    /**
     * 价格选择事件
     */
    private class PriceOnClickListener implements View.OnClickListener {

        /**
         * One instance is attached to both a price row and its radio button, so a tap on either
         * selects that option.
         */
        private RadioButton radioButton;
        private MindfulnessPrice mindfulnessPrice;

        public PriceOnClickListener(RadioButton radioButton, MindfulnessPrice mindfulnessPrice) {
            this.radioButton = radioButton;
            this.mindfulnessPrice = mindfulnessPrice;
        }

        @Override
        public void onClick(View v) {
            //取消所有选择
            for (int i = 0; i < priceLayout.getChildCount(); i++) {
                // The rows sit in a plain LinearLayout rather than a RadioGroup, so single
                // selection is kept by hand: every row's btnTitle radio is cleared before the
                // clicked one is checked.
                RadioButton radioButton = (RadioButton) priceLayout.getChildAt(i).findViewById(R.id.btnTitle);
                radioButton.setChecked(false);
            }
            setMealId = mindfulnessPrice.getId();
            // setPrice takes the charge as an argument, so updating selectedPrice afterwards does
            // not change the label shown.
            setPrice(mindfulnessPrice.getCharge());
            selectedPrice = mindfulnessPrice.getCharge();
            radioButton.setChecked(true);
        }
    }

    /**
     * 获取报名价格
     */
    private class PullMindfulnessPrice extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).mindfulnesMindfulnessTrainVipSetMeal();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean != null && responseBean.isSuccess()) {
                // Each option in the server's "list" becomes one inflated row added to
                // priceLayout, in server order.
                List<MindfulnessPrice> tempList = JSON.parseArray(responseBean.optString("list"), MindfulnessPrice.class);
                for (int i = 0; i < tempList.size(); i++) {
                    MindfulnessPrice mindfulnessPrice = tempList.get(i);
                    View view = LayoutInflater.from(context).inflate(R.layout.activity_mindfulness_video_pay_pop_item, null);
                    RadioButton radioButton = (RadioButton) view.findViewById(R.id.btnTitle);
                    TextView txt_price = (TextView) view.findViewById(R.id.txt_price);
                    radioButton.setText(mindfulnessPrice.getTitle());
                    txt_price.setText("¥" + mindfulnessPrice.getCharge());
                    priceLayout.addView(view);
                    view.setOnClickListener(new PriceOnClickListener(radioButton, tempList.get(i)));
                    radioButton.setOnClickListener(new PriceOnClickListener(radioButton, tempList.get(i)));
                    // The last option is selected by simulating a click on its row; with three
                    // options, row 2 is clicked and setMealId takes its id. An empty list selects
                    // nothing, and setMealId stays 0.
                    if (i == tempList.size() - 1) {
                        view.performClick();
                    }
                }
            }
        }
    }

    /**
     * 拉取视频
     */
    private class PullVideo extends AsyncTask<Void, Void, ResponseBean<String>> {

        /**
         * Teacher filter for the video request; 0 is passed when loading by plan id alone.
         */
        private int tearcherId;

        public PullVideo(int tearcherId) {
            this.tearcherId = tearcherId;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取数据，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // Sends both the teacher id and the current plan id.
            String json = ServerAPI.getInstance(context).mindfulnesTrainOfTeacher(tearcherId, planSingle.getId());
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            // On failure no message is shown and the current list is left as it is.
            if (responseBean != null && responseBean.isSuccess()) {
                List<CourseDetail> tempList = JSON.parseArray(responseBean.optString("list"), CourseDetail.class);
                list.clear();
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 拉取数据
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在加载中，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            // Requests the teacher list used for the plan whose id is 0.
            String json = ServerAPI.getInstance(context).mindfulnesTrainTeacherList();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            if (responseBean == null || responseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (responseBean.isFailure()) {
                ToastBox.show(context, responseBean.getMsg());
            } else if (responseBean.isSuccess()) {
                List<Teacher> tempList = JSON.parseArray(responseBean.optString("list"), Teacher.class);
                teacherList.addAll(tempList);
                // The first teacher in the list is shown by default, which also starts loading
                // that teacher's videos.
                if (!teacherList.isEmpty()) {
                    Teacher teacher = teacherList.get(0);
                    setTeacherInfo(teacher);
                }
            }
        }
    }

    /**
     * Set when the purchase request succeeds and read by doSuccess to check the payment result.
     */
    String orderNo;

    private class PayTask extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在支付，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // A coupon id of 0 means no coupon; the voucher is sent only when one was loaded and
            // the toggle is on.
            int couponId = 0;
            if (payVouhcer != null && voucherToggleButton.isChecked()) {
                couponId = payVouhcer.getId();
            }
            String json = ServerAPI.getInstance(context).mindfulnesBuyMindfulnessTrainVip(channal, setMealId, couponId);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            ProgressBox.disMiss();
            if (responseBean == null || responseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (responseBean.isFailure()) {
                ToastBox.show(context, responseBean.getMsg());
            } else if (responseBean.isSuccess()) {
                // The server's charge string is passed as is to PingppUI, which runs the payment
                // and reports back through the handler.
                String charge = responseBean.optString("charge");
                orderNo = responseBean.optString("orderNo");
                PingppUI.createPay(MindfulnessListActivity.this, charge, new PaymentHandler() {

                    @Override
                    public void handlePaymentResult(Intent data) {
                        int code = data.getExtras().getInt("code");
                        String result = data.getExtras().getString("result");
                        Log.e("Ping++", "code:" + code + ",result:" + result);
                        // Only the result string "success" triggers the server check in doSuccess;
                        // any other result text is shown as a toast.
                        if (result.equals("success")) {
                            doSuccess();
                        } else {
                            ToastBox.show(context, result);
                        }
                    }
                });
            }
        }
    }

    private class PayClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Blocks payment until a price option is selected, normally done by the automatic
            // click on the last option.
            if (setMealId == 0) {
                ToastBox.show(context, "请选择支付价格");
                return;
            }
            new PayTask().execute();
        }
    }

    /**
     * 获取可以使用的列表
     */
    private void getVoucher() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {
                // Asks for the vouchers usable with the current plan id.
                String json = ServerAPI.getInstance(context).couponMayUseCouponList(4, planSingle.getId());
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                if (responseBean != null && responseBean.isSuccess()) {
                    List<Voucher> voucherList = JSON.parseArray(responseBean.getData("list"), Voucher.class);
                    if (!voucherList.isEmpty()) {
                        // Only the first returned voucher is offered; an empty list hides the
                        // voucher row.
                        Voucher voucher = voucherList.get(0);
                        payVouhcer = voucher;
                        txt_voucherName.setText(voucher.getTitle());
                        txt_voucherDesc.setText("此优惠券可以抵扣" + voucher.getPrice() + "元现金");
                        voucherLayout.setVisibility(View.VISIBLE);
                    } else {
                        voucherLayout.setVisibility(View.GONE);
                    }
                }
            }
        }.execute();
    }
}
