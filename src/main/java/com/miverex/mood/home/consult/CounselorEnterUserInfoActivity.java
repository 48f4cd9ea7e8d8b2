/*
 * Collects a client's details for a consultation order, checks them, uploads any attached pictures
 * and then opens CounselorPayConfirmActivity with the filled order. On start, three background
 * tasks run, and each applies its result on the UI thread: one loads the problem categories for
 * the consult subject type, one loads the user's saved record to prefill the form, and one fetches
 * an upload token and domain. A single OrderInfo collects what the form, the saved record, the
 * date picker, the city picker and the uploads produce. The pay button runs the checks, copies the
 * fields into that object and then chains the uploads: illness pictures, then medicine pictures,
 * then the next page.
 */
package com.miverex.mood.home.consult;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.bean.DoctorFee;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.dailymodules.SelectPictureAdapter;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.consult.adapter.ProblemsAdapter;
import com.miverex.mood.home.consult.bean.OrderInfo;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.DateFormatUtils;
import com.miverex.mood.utils.ImageUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.SelectPicPopupWindow;
import com.miverex.mood.widget.ToastBox;
import com.miverex.mood.widget.sortlistview.City;
import com.miverex.mood.widget.sortlistview.CityActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnDateSetListener so the birthday dialog opened from txt_birthday reports back to
 * onDateSet on this same instance.
 */
public class CounselorEnterUserInfoActivity extends BaseActivity implements
        DatePickerDialog.OnDateSetListener{
    /**
     * Holds this activity, so the background tasks and upload callbacks can reach ServerAPI and
     * show toasts.
     */
    private Context context;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_username)
    private EditText edit_username;
    @ViewInject(R.id.edit_phone)
    private EditText edit_phone;
    @ViewInject(R.id.edit_wechatAccount)
    private EditText edit_wechatAccount;
    @ViewInject(R.id.edit_wechatNickName)
    private EditText edit_wechatNickName;
    @ViewInject(R.id.edit_history)
    private EditText edit_history;
    @ViewInject(R.id.edit_medicineRecord)
    private EditText edit_medicineRecord;
    @ViewInject(R.id.txt_birthday)
    private TextView txt_birthday;
    @ViewInject(R.id.txt_city)
    private TextView txt_city;
    @ViewInject(R.id.problemsGridView)
    private MyGridView problemsGridView;
    @ViewInject(R.id.genderRadioGroup)
    private RadioGroup genderRadioGroup;
    @ViewInject(R.id.diagnoseRadiogroup)
    private RadioGroup diagnoseRadiogroup;
    @ViewInject(R.id.marriedRadiogroup)
    private RadioGroup marriedRadiogroup;
    @ViewInject(R.id.illGridView)
    private MyGridView illGridView;
    @ViewInject(R.id.medicineGridView)
    private MyGridView medicineGridView;
    @ViewInject(R.id.edit_illnessState)
    private EditText edit_illnessState;

    private int consultantId;
    private DoctorFee doctorFee;
    /**
     * Sent to the pay confirmation page, and written into orderInfo by setBasicInfo.
     */
    private int type;
    /**
     * btnPay writes this into orderInfo's type, replacing the value setBasicInfo stored there.
     */
    private int role;
    private int consultSubjectType;
    private ProblemsAdapter problemsAdapter;
    /**
     * Stays null until PullData succeeds, which is why the loop in btnPay checks for null before
     * reading the size.
     */
    List<CounsultField> problems;
    private SelectPictureAdapter illAdapter, medicineAdapter;
    /**
     * Each Picture's thumbUrl holds a local file path. The adapters show these same list objects,
     * so each change must be followed by notifyDataSetChanged.
     */
    private List<Picture> illList = new ArrayList<>();
    private List<Picture> medicineList = new ArrayList<>();
    /**
     * Starts empty and is replaced wholesale when PullUserInfo succeeds, so any birthday or city
     * picked before that reply arrives is replaced by the record's values.
     */
    private OrderInfo orderInfo = new OrderInfo();
    /**
     * The city request is matched against the literal 20001 in txt_city and onActivityResult,
     * which has the same value as this constant.
     */
    private static final int REQUEST_CODE_CITY = 20001;
    private static final int REQUEST_CODE_ILL_CHOOSE_PICTURE = 10001;
    private static final int REQUEST_CODE_ILL_UPDATE_PICTURE = 10002;
    private static final int REQUEST_CODE_MEDICINE_CHOOSE_PICTURE = 10003;
    private static final int REQUEST_CODE_MEDICINE_UPDATE_PICTURE = 10004;
    /**
     * Stays null until pullQiniuToken succeeds. btnPay will not start uploads while this is null
     * and either picture list is non-empty.
     */
    private String qiniuToken;
    /**
     * Used as the prefix for each uploaded key to form the stored picture URL.
     */
    private String domain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counselor_enter_userinfo);
        // Injection must come after setContentView and before initView, because initView uses the
        // injected views at once.
        ViewUtils.inject(this);
        context = this;
        ActivityManager.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        txt_title.setText("资料填写");
        // Missing extras fall back to consultantId 0, consultSubjectType 1, type 0 and role 0.
        consultantId = getIntent().getIntExtra("consultantId", 0);
        consultSubjectType = getIntent().getIntExtra("consultSubjectType", 1);
        type = getIntent().getIntExtra("type", 0);
        role = getIntent().getIntExtra("role", 0);
        doctorFee = (DoctorFee) getIntent().getSerializableExtra("doctorFee");
        // The diagnose group starts on No, so btnPay records isSeeingDoctor as 0 unless the user
        // changes it.
        diagnoseRadiogroup.check(R.id.btnDiagnoseNo);
        // Non-focusable grids inside the ScrollView keep focus from moving to them and scrolling
        // the page away from the top.
        illGridView.setFocusable(false);
        medicineGridView.setFocusable(false);
        problemsGridView.setFocusable(false);
        // Posting runs the scroll after the pending layout pass, so the form opens at the top.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // These three requests run independently. Each only updates fields or views when its own
        // reply arrives.
        new PullData().execute();
        new PullUserInfo().execute();
        pullQiniuToken();
        // Tapping the empty layout retries only the problem list, not the user record or the
        // token.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PullData().execute();
            }
        });
        // Each adapter is given the request codes for adding and removing a picture.
        // onActivityResult uses those codes to decide which list to change.
        illAdapter = new SelectPictureAdapter(illList,
                CounselorEnterUserInfoActivity.this, REQUEST_CODE_ILL_CHOOSE_PICTURE,
                REQUEST_CODE_ILL_UPDATE_PICTURE);
        medicineAdapter = new SelectPictureAdapter(medicineList,
                CounselorEnterUserInfoActivity.this, REQUEST_CODE_MEDICINE_CHOOSE_PICTURE,
                REQUEST_CODE_MEDICINE_UPDATE_PICTURE);
        illGridView.setAdapter(illAdapter);
        medicineGridView.setAdapter(medicineAdapter);
    }

    /**
     * Builds the launch intent. The extra keys here must match the ones initView reads back.
     */
    public static Intent getIntent(Context context, int consultantId, int type, DoctorFee doctorFee,
                                   int role, int consultSubjectType) {
        Intent intent = new Intent(context, CounselorEnterUserInfoActivity.class);
        intent.putExtra("consultantId", consultantId);
        intent.putExtra("type", type);
        intent.putExtra("doctorFee", doctorFee);
        intent.putExtra("role", role);
        intent.putExtra("consultSubjectType", consultSubjectType);
        return intent;
    }

    /**
     * Creates a fresh ProblemsAdapter over the given list. btnPay later reads the isChecked flags
     * from this same list.
     */
    private void setData(List<CounsultField> problems) {
        this.problems = problems;
        problemsAdapter = new ProblemsAdapter(this, problems);
        problemsGridView.setAdapter(problemsAdapter);
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.txt_readMe)
    private void txt_readMe(View view) {
        Intent intent = WebCommonActivity.getIntent(this,
                "心理咨询同意说明书",
                ServerAPI.getInstance(this).consultReadme(),
                true);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order: name, phone present, phone format, WeChat account, birthday,
     * problem category. The first failing check shows a toast and the method stops there.
     */
    @OnClick(R.id.btnPay)
    private void btnPay(View view) {
        String userName = edit_username.getText().toString();
        String phone = edit_phone.getText().toString();
        String weChatAccont = edit_wechatAccount.getText().toString();
        String wechatNickName = edit_wechatNickName.getText().toString();
        String history = edit_history.getText().toString();
        String medicineRecord = edit_medicineRecord.getText().toString();
        String illnessState = edit_illnessState.getText().toString();
        if (StringUtils.isBlankOrNull(userName)) {
            ToastBox.show(this, "请输入姓名");
        } else if (StringUtils.isBlankOrNull(phone)) {
            ToastBox.show(this, "请输入手机号码");
        }else if (!StringUtils.isMobileNumber(phone)) {
            ToastBox.show(this, "请输入正确的手机号");
        }else if (StringUtils.isBlankOrNull(weChatAccont)) {
            ToastBox.show(this, "请输入微信号");
        }  else if (!StringUtils.isBlankOrNull(orderInfo.getBirthday())) {
            // Takes the id of the first checked category. A result of 0 means nothing is checked,
            // so a category whose id is 0 would also be rejected.
            int problemId = 0;
            for (int i = 0; problems != null && i < problems.size(); i++) {
                if (problems.get(i).isChecked()) {
                    problemId = problems.get(i).getId();
                    break;
                }
            }
            if (problemId == 0) {
                ToastBox.show(this, "请选择咨询问题类别");
                return;
            }
            if (diagnoseRadiogroup.getCheckedRadioButtonId() == R.id.btnDiagnoseNo) {
                orderInfo.setIsSeeingDoctor(0);
            } else {
                orderInfo.setIsSeeingDoctor(1);
            }
            orderInfo.setIllnessState(illnessState);
            orderInfo.setMedicineRecord(medicineRecord);
            orderInfo.setName(userName);
            orderInfo.setTel(phone);
            orderInfo.setWxid(weChatAccont);
            orderInfo.setProblemId(problemId);
            orderInfo.setWxname(wechatNickName);
            orderInfo.setHistory(history);
            orderInfo.setType(role);
            orderInfo.setSubjectId(consultantId);
            orderInfo.setConsultSubjectType(consultSubjectType);
            // Gender is stored as 1 when the male button is checked and 2 otherwise, including
            // when no button is checked.
            if (genderRadioGroup.getCheckedRadioButtonId() == R.id.btnMale) {
                orderInfo.setGender(1);
            } else {
                orderInfo.setGender(2);
            }
            // With pictures to upload but no token yet, a new token fetch starts and the user is
            // asked to try again. Nothing is uploaded in this call.
            if (qiniuToken == null && (!illList.isEmpty() || !medicineList.isEmpty())) {
                pullQiniuToken();
                ToastBox.show(this, "请稍后重试");
                return;
            }
            // Starts the chain. If there are no illness pictures it goes straight to the medicine
            // step, which opens the next page when that list is also empty.
            if (!illList.isEmpty()) {
                uploadIllImage();
            } else {
                uploadMedicineImage();
            }


        } else {
            ToastBox.show(context, "请选择出生日期");
        }
    }

    /**
     * Passes the type extra, not role, even though btnPay stored role in orderInfo.
     */
    private void goToNextPage() {
        Intent intent = CounselorPayConfirmActivity.getIntent(this, orderInfo, doctorFee, type);
        startActivity(intent);
    }


    /**
     * Fills the form from the saved record. An isMarried value other than 1 selects No, and a
     * gender other than 1 selects female.
     */
    private void setBasicInfo(OrderInfo medicalRecord) {
        edit_username.setText(medicalRecord.getName());
        if (medicalRecord.getGender() == 1) {
            genderRadioGroup.check(R.id.btnMale);
        } else {
            genderRadioGroup.check(R.id.btnFemale);
        }
        txt_birthday.setText(medicalRecord.getBirthday());
        txt_city.setText(medicalRecord.getCity());
        if (medicalRecord.getIsMarried() == 1) {
            marriedRadiogroup.check(R.id.btnMarriedYes);
        } else {
            marriedRadiogroup.check(R.id.btnMarriedNo);
        }
        edit_phone.setText(medicalRecord.getTel());
        edit_wechatAccount.setText(medicalRecord.getWxid());
        edit_wechatNickName.setText(medicalRecord.getWxname());
        edit_history.setText(medicalRecord.getHistory());
        // The consultant id, the fee id and the type come from the intent, not from the server
        // record, because they describe the order being placed now.
        orderInfo.setConsultantId(consultantId);
        orderInfo.setConsultId(doctorFee.getId());
        orderInfo.setType(type);
    }

    /**
     * Fetches the upload token and domain. If the reply cannot be parsed or is not a success, both
     * stay as they were and nothing is shown.
     */
    private void pullQiniuToken() {
        AsyncTask<Void, Void, ResponseBean<String>> task = new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String jsonStr = ServerAPI.getInstance(context).commonGetQiniuToken();
                ResponseBean<String> rb = null;
                try {
                    rb = new ResponseBean<String>(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return rb;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> rb) {
                super.onPostExecute(rb);
                if (rb != null && rb.isSuccess()) {
                    domain = rb.optString("domain");
                    qiniuToken = rb.optString("token");
                }
            }
        };
        task.execute();
    }

    /**
     * Loads the user's saved medical record. On success it replaces orderInfo and prefills the
     * form through setBasicInfo.
     */
    private class PullUserInfo extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both loaders set the empty layout to state 2 before starting. PullData and
            // PullUserInfo share one EmptyLayout, so whichever finishes last decides its final
            // state.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String jsonStr = ServerAPI.getInstance(context).userMyMedicalRecord();
            ResponseBean<String> rb = null;
            try {
                rb = new ResponseBean<String>(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rb;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> rb) {
            super.onPostExecute(rb);
            // A null rb comes from a reply that could not be parsed as JSON. It is treated the
            // same as a network problem and sets state 1.
            if (rb != null && !rb.isNetProblem()) {
                if (rb.isFailure()) {
                    emptyLayout.setErrorType(3);
                    emptyLayout.setErrorMessage(rb.getMsg());
                } else {
                    emptyLayout.setErrorType(4);
                    if (rb.isSuccess()) {
                        // The local variable hides the field, so the qualified this below is what
                        // actually replaces the activity's orderInfo.
                        OrderInfo orderInfo = new Gson().fromJson(rb.optString(
                                "medicalRecord"), OrderInfo.class);
                        CounselorEnterUserInfoActivity.this.orderInfo = orderInfo;
                        setBasicInfo(orderInfo);
                    }
                }
            } else {
                emptyLayout.setErrorType(1);
            }
        }
    }

    /**
     * Loads the problem categories for consultSubjectType and hands them to setData when the reply
     * is a success.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String jsonStr = ServerAPI.getInstance(context).consultProblems(consultSubjectType);
            ResponseBean<String> rb = null;
            try {
                rb = new ResponseBean<String>(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return rb;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> rb) {
            super.onPostExecute(rb);
            if (rb != null && !rb.isNetProblem()) {
                if (rb.isFailure()) {
                    // A failure here sets state 5, while PullUserInfo uses 3 for its own failure.
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(rb.getMsg());
                } else {
                    emptyLayout.setErrorType(4);
                    if (rb.isSuccess()) {
                        List<CounsultField> problems = new Gson().fromJson(rb.optString("problems"), new TypeToken<List<CounsultField>>() {
                        }.getType());
                        setData(problems);
                    }
                }
            } else {
                emptyLayout.setErrorType(1);
            }
        }
    }


    @OnClick(R.id.txt_city)
    private void txt_city(View view) {
        // The current city text is passed to the picker. The choice comes back in onActivityResult
        // under 20001.
        String city = txt_city.getText().toString();
        Intent intent = CityActivity.getIntent(this, city);
        startActivityForResult(intent, 20001);
    }

    @OnClick(R.id.txt_birthday)
    private void txt_birthday(View view) {
        // The dialog opens on today's date, not on any birthday already entered.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, so one is added before formatting. Choosing March
        // gives monthOfYear 2, which is passed as 3.
        String date = DateFormatUtils.formatDate(year, monthOfYear + 1, dayOfMonth);
        txt_birthday.setText(date);
        orderInfo.setBirthday(date);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data is ignored entirely, so nothing changes when the picker returns no
        // intent.
        if (data != null) {
            if (requestCode == 20001) {
                // Stores both the id and the name of the chosen city in orderInfo and shows the
                // name.
                City city = (City) data.getSerializableExtra("city");
                txt_city.setText(city.getName());
                orderInfo.setCityId(city.getId());
                orderInfo.setCity(city.getName());
            } else if (requestCode == REQUEST_CODE_ILL_CHOOSE_PICTURE) {
                Picture picture = new Picture();
                picture.setThumbUrl(data.getStringExtra("fileName"));
                // Reads a degree value from the picked file. Only a non-zero value passes the
                // picture to ImageUtils.dealDegreePicture before it is added.
                int degree = SelectPicPopupWindow.readPictureDegree(data.getStringExtra("fileName"));
                if (degree != 0) {
                    ImageUtils.dealDegreePicture(
                            CounselorEnterUserInfoActivity.this, degree, picture);
                }
                illList.add(picture);
                illAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_ILL_UPDATE_PICTURE) {
                // Removes the picture at the index the adapter sent back. A missing position extra
                // removes the first picture.
                int position = data.getIntExtra("position", 0);
                illList.remove(position);
                illAdapter.notifyDataSetChanged();

            } else if (requestCode == REQUEST_CODE_MEDICINE_CHOOSE_PICTURE) {
                Picture picture = new Picture();
                picture.setThumbUrl(data.getStringExtra("fileName"));
                int degree = SelectPicPopupWindow.readPictureDegree(data.getStringExtra("fileName"));
                if (degree != 0) {
                    ImageUtils.dealDegreePicture(
                            CounselorEnterUserInfoActivity.this, degree, picture);
                }
                medicineList.add(picture);
                medicineAdapter.notifyDataSetChanged();
            } else if (requestCode == REQUEST_CODE_MEDICINE_UPDATE_PICTURE) {
                int position = data.getIntExtra("position", 0);
                medicineList.remove(position);
                medicineAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A field rather than a local, because the anonymous upload callbacks must increment a shared
     * count. It is reset at the start of each batch.
     */
    int illCount = 0;

    /**
     * Starts one upload per illness picture at the same time. Each successful callback appends its
     * URL to sb, so the order follows the order in which uploads finish, not the list order.
     */
    private void uploadIllImage() {
        illCount = 0;
        UploadManager uploadManager = new UploadManager();
        final StringBuilder sb = new StringBuilder();
        ProgressBox.show(this, "请稍后...");
        for (int i = 0; i < illList.size(); i++) {
            // The millisecond time plus the list index keeps keys distinct within one batch, for
            // example T_0 and T_1.
            String key = String.valueOf(new Date().getTime()) + "_" + i;
            uploadManager.put(new File(illList.get(i).getThumbUrl()), key, qiniuToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            if (info.isOK()) {
                                String url = domain + key;
                                // image urls are joined with "/-/"; the trailing separator is cut off below
                                sb.append(url + "/-/");
                                illCount++;
                                // The last success triggers the join. With two pictures, sb holds
                                // "Dk0/-/Dk1/-/", and the substring keeps "Dk0/-/Dk1" before
                                // moving on to the medicine pictures.
                                if (illCount == illList.size()) {
                                    String illnessStateImages = sb.substring(0, sb.length() - 3);
                                    orderInfo.setIllnessStateImages(illnessStateImages);
                                    ProgressBox.disMiss();
                                    uploadMedicineImage();
                                }

                            } else {
                                // A failed upload hides the progress box and shows a toast, and
                                // this callback does not continue the chain to the next page.
                                ProgressBox.disMiss();
                                ToastBox.show(context, "保存图片失败");
                            }
                        }
                    }, null);
        }
    }

    /**
     * The medicine-upload counterpart of illCount, shared by that batch's callbacks and reset
     * before each batch.
     */
    int medicineCount = 0;

    /**
     * The last step of the chain. With no medicine pictures it opens the next page at once.
     * Otherwise the next page opens only after every medicine upload succeeds.
     */
    private void uploadMedicineImage() {
        if (medicineList.isEmpty()) {
            goToNextPage();
        } else {
            medicineCount = 0;
            UploadManager uploadManager = new UploadManager();
            final StringBuilder sb = new StringBuilder();
            ProgressBox.show(this, "请稍后...");
            for (int i = 0; i < medicineList.size(); i++) {
                // The "_m" marker keeps these keys distinct from the illness keys made in the same
                // millisecond, for example T_0 and T_m0.
                String key = String.valueOf(new Date().getTime()) + "_m" + i;
                uploadManager.put(new File(medicineList.get(i).getThumbUrl()), key, qiniuToken,
                        new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject res) {
                                if (info.isOK()) {
                                    String url = domain + key;
                                    sb.append(url + "/-/");
                                    medicineCount++;
                                    // When every medicine upload has succeeded, the joined URLs,
                                    // minus the final separator, go into orderInfo and the pay
                                    // confirmation page is opened.
                                    if (medicineCount == medicineList.size()) {
                                        String medicineRecordImages = sb.substring(0, sb.length() - 3);
                                        orderInfo.setMedicineRecordImages(medicineRecordImages);
                                        ProgressBox.disMiss();
                                        goToNextPage();
                                    }

                                } else {
                                    ProgressBox.disMiss();
                                    ToastBox.show(context, "保存图片失败");
                                }
                            }
                        }, null);
            }
        }
    }
}
