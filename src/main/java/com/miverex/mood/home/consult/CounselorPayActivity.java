/*
 * Collects a client's details for booking the consultant whose id arrives in the consultantId
 * extra, then hands an OrderInfo to the confirmation screen. PullData fetches the consultant
 * profile, problem categories and price modes in one request, reporting progress and errors
 * through emptyLayout. setData then fills the header and the category grid. The problems list set
 * there is shared with btnPay, which validates the form, takes the first checked category and
 * copies the form into the same orderInfo before starting the confirmation activity.
 */
package com.miverex.mood.home.consult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.bean.CounsultPrice;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.consult.adapter.ProblemsAdapter;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

/**
 * 咨询师、医生 付款界面
 *
 */
public class CounselorPayActivity extends BaseActivity {

    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_location)
    private TextView txt_location;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_level)
    private TextView txt_level;
    @ViewInject(R.id.txt_desc)
    private TextView txt_desc;
    @ViewInject(R.id.txt_serviceNum)
    private TextView txt_serviceNum;
    @ViewInject(R.id.txt_reback)
    private TextView txt_reback;
    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_phone)
    private EditText edit_phone;
    @ViewInject(R.id.edit_wechatAccount)
    private EditText edit_wechatAccount;
    @ViewInject(R.id.edit_wechatNickName)
    private EditText edit_wechatNickName;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.problemsGridView)
    private MyGridView problemsGridView;
    private ProblemsAdapter problemsAdapter;
    private int consultantId;
    private Context context;
    /**
     * Categories from the last successful load. btnPay reads their checked flags, and the field
     * stays null until data arrives.
     */
    List<CounsultField> problems;
    /**
     * Price modes from the last successful load, kept alongside problems.
     */
    List<CounsultPrice> counsultPriceList;

    /**
     * One order object per screen, filled in stages: the subject id in initView, the consultant
     * name in setData and the form fields in btnPay.
     */
    private OrderInfo orderInfo = new OrderInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselor_pay);
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        initView();
    }


    private void initView() {
        txt_title.setText("资料填写");
        // A missing extra gives id 0, which is still sent to the detail request.
        consultantId = getIntent().getIntExtra("consultantId", 0);
        orderInfo.setSubjectId(consultantId);
        new PullData().execute();
        // Tapping the empty or error layout retries the same detail request.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new PullData().execute();
            }
        });
    }

    public static Intent getIntent(Context context, int consultantId) {
        Intent intent = new Intent(context, CounselorPayActivity.class);
        intent.putExtra("consultantId", consultantId);
        return intent;
    }

    /**
     * 数据填充
     */
    private void setData(Counselor data, List<CounsultField> list, List<CounsultPrice> priceList) {
        // Stores the lists for later use before binding the views. The grid adapter receives the
        // same list object that btnPay scans.
        problems = list;
        counsultPriceList = priceList;
        // A new BitmapUtils is created on each call, with the default head icon shown while
        // loading and on failure.
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);

        bitmapUtils.display(headImg, data.getThumbImage());
        txt_location.setText(data.getArea());
        txt_name.setText(data.getName());
        txt_level.setText("（" + data.getTitle() + "）");
        txt_desc.setText(data.getDescs());
        txt_serviceNum.setText("服务人数 " + data.getRecordNum());
        txt_reback.setText("回访率 " + data.getReback() + "%");
        problemsAdapter = new ProblemsAdapter(this, list);
        problemsGridView.setAdapter(problemsAdapter);
        orderInfo.setConsultName(data.getName());
    }


    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.txt_readMe)
    private void txt_readMe(View view) {
        Intent intent = WebCommonActivity.getIntent(this, "心理咨询同意说明书", ServerAPI.getInstance(this).consultReadme(), true);
        startActivity(intent);

    }


    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
        String name = edit_username.getText().toString();
        String tel = edit_phone.getText().toString();
        String wxid = edit_wechatAccount.getText().toString();
        String wxname = edit_wechatNickName.getText().toString();
        // Checks run in order and stop at the first one that fails: name, phone present, phone
        // format, then WeChat id. The WeChat nickname is optional.
        if (StringUtils.isBlankOrNull(name)) {
            ToastBox.show(this, "请输入姓名或昵称");
        } else if (StringUtils.isBlankOrNull(tel)) {
            ToastBox.show(this, "请输入手机号码");
        } else if (!StringUtils.isMobileNumber(tel)) {
            ToastBox.show(this, "请输入正确的手机号");
        } else if (StringUtils.isBlankOrNull(wxid)) {
            ToastBox.show(this, "请输入微信号");
        } else {
            int problemId = 0;
            // The first checked category wins. If problems is still null, the loop does not run.
            for (int i = 0; problems != null && i < problems.size(); i++) {
                if (problems.get(i).isChecked()) {
                    problemId = problems.get(i).getId();
                    break;
                }
            }
            // 0 means no checked category was found, so a category whose id is 0 is also treated
            // as unselected.
            if (problemId == 0) {
                ToastBox.show(this, "请选择咨询问题类别");
            } else {
                orderInfo.setName(name);
                orderInfo.setTel(tel);
                orderInfo.setWxid(wxid);
                orderInfo.setProblemId(problemId);
                orderInfo.setWxname(wxname);

                // The same orderInfo instance is passed each time, and a later tap overwrites its
                // fields.
                Intent intent = CounselorPayConfirmActivity.getIntent(this, orderInfo, null, 1);
                startActivity(intent);
            }

        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout enters state 2 before every request, including retries.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            String json = ServerAPI.getInstance(context).consultPayDetail(consultantId);

            ResponseBean<String> result = null;
            try {
                result = new ResponseBean<>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    // A server-reported failure shows its message in the layout with state 5. A
                    // network problem or an unparseable reply uses state 1 instead.
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(result.getMsg());
                } else {
                    // Any reply that is not a failure switches the layout to state 4, but the
                    // views are filled only when the reply is also a success.
                    emptyLayout.setErrorType(4);
                    if (result.isSuccess()) {
                        Gson gson = new Gson();
                        Counselor counselor = gson.fromJson(result.optString("data"), Counselor.class);
                        List<CounsultField> problems = gson.fromJson(result.optString("problems"), new TypeToken<List<CounsultField>>() {
                        }.getType());
                        List<CounsultPrice> modes = gson.fromJson(result.optString("modes"), new TypeToken<List<CounsultPrice>>() {
                        }.getType());
                        setData(counselor, problems, modes);
                    }
                }
            } else {
                emptyLayout.setErrorType(1);
            }
        }
    }
}
