/*
 * Shows the user's medical record as one list: the header and footer hold editable basic-info
 * fields, and each row is a past consult record. initView sets up the list and its adapter, then
 * starts two independent server loads. PullData fills the fields and userBasicInfo, and
 * pullConsultRecords appends rows to the list the adapter reads. Tapping a field opens an editor
 * or picker, and onActivityResult or onDateSet writes the returned value into both the view and
 * userBasicInfo. onPause sends the whole userBasicInfo to the server, and several steps return
 * early while userBasicInfo is still null.
 */
package com.miverex.mood.mine.medicalrecord;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.ConsultRecord;
import com.miverex.mood.bean.UserBasicInfo;
import com.miverex.mood.diagnose.CommonEditActivity;
import com.miverex.mood.diagnose.CommonGenderEditActivity;
import com.miverex.mood.mine.medicalrecord.adapter.ConsultRecordAdapter;
import com.miverex.mood.utils.DateFormatUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.sortlistview.City;
import com.miverex.mood.widget.sortlistview.CityActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MedicalRecordActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they must
     * stay distinct so each result reaches its own branch.
     */
    private static final int REQUEST_CODE_CITY = 10001;//城市
    private static final int REQUEST_CODE_PHONE = 10002;//手机号
    private static final int REQUEST_CODE_WECHAT_ACCOUNT = 10003;//微信号
    private static final int REQUEST_CODE_AGE = 10004;//年龄
    private static final int REQUEST_CODE_MARITAL_STATUS = 10005;//婚姻状况

    private ConsultRecordAdapter adapter;
    /**
     * Stays null until PullData succeeds; after that, every edit changes this one object, and
     * saveBasicInfo uploads it.
     */
    private UserBasicInfo userBasicInfo;
    /**
     * The adapter is given this same instance, so rows appended here show up only after
     * notifyDataSetChanged.
     */
    private List<ConsultRecord> list = new ArrayList<>();
    /**
     * Kept so the background tasks can pass a Context to ServerAPI.
     */
    private Context context;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.listView)
    private ListView listView;
    @ViewInject(R.id.txt_name)
    private TextView txt_name;
    @ViewInject(R.id.txt_gender)
    private TextView txt_gender;
    @ViewInject(R.id.txt_maritalStatus)
    private TextView txt_maritalStatus;
    @ViewInject(R.id.edit_medicineRecord)
    private EditText edit_medicineRecord;
    @ViewInject(R.id.txt_birthday)
    private TextView txt_birthday;
    @ViewInject(R.id.txt_phone)
    private TextView txt_phone;
    @ViewInject(R.id.txt_wechatAccount)
    private TextView txt_wechatAccount;
    @ViewInject(R.id.txt_age)
    private TextView txt_age;
    @ViewInject(R.id.txt_city)
    private TextView txt_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_record);
        // Injects the fields and @Event handlers found in the activity layout; fields in the
        // header and footer layouts are filled by the later inject calls.
        x.view().inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("我的病历");
        // The header and footer are inflated with no parent and injected into this activity, so
        // fields declared here that live in them are bound only after these calls.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_medical_record_header, null);
        x.view().inject(this, header);

        View footer = LayoutInflater.from(this).inflate(R.layout.activity_medical_record_footer, null);
        x.view().inject(this, footer);

        // Header and footer are added before setAdapter, which older Android versions require.
        listView.addHeaderView(header);
        listView.addFooterView(footer);

        adapter = new ConsultRecordAdapter(this, list);
        listView.setAdapter(adapter);
        // The record load and the consult-list load run at the same time, and either may finish
        // first.
        new PullData().execute();

        pullConsultRecords();
    }

    @Event(R.id.txt_maritalStatus)
    private void txt_maritalStatus(View view){
        // Nothing to edit until the record has been loaded
        if (userBasicInfo == null) {
            return;
        }
        // The current isMarried value and a title are passed in, and the editor returns its choice
        // as the int extra "value".
        Intent intent = CommonGenderEditActivity.getIntent(this,userBasicInfo.getIsMarried(),"婚否", CommonGenderEditActivity.TYPE_MARITAL_STATUS);
        startActivityForResult(intent, REQUEST_CODE_MARITAL_STATUS);
    }



    @Event(R.id.txt_city)
    private void txt_city(View view) {
        // The shown city name is passed so the picker can start from it, and the result comes back
        // as a City under "city".
        String city = txt_city.getText().toString();
        Intent intent = CityActivity.getIntent(this, city);
        startActivityForResult(intent, REQUEST_CODE_CITY);
    }

    @Event(R.id.txt_phone)
    private void txt_phone(View view) {
        // Pre-fills the editor with the current text; the edited text returns as the "content"
        // extra.
        Intent intent = CommonEditActivity.getIntent(this, txt_phone.getText().toString(), CommonEditActivity.TYPE_PHONE, "手机号");
        startActivityForResult(intent, REQUEST_CODE_PHONE);
    }

    @Event(R.id.txt_wechatAccount)
    private void txt_wechatAccount(View view) {
        Intent intent = CommonEditActivity.getIntent(this, txt_wechatAccount.getText().toString(), CommonEditActivity.TYPE_STRING, "微信号");
        startActivityForResult(intent, REQUEST_CODE_WECHAT_ACCOUNT);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // The picker's month is zero-based, hence +1; picking the third month gives monthOfYear 2,
        // and formatDate receives 3.
        String date = DateFormatUtils.formatDate(year, monthOfYear + 1, dayOfMonth);
        txt_birthday.setText(date);
        // Age is only the difference in years, so a birth year 30 years back gives 30 even if the
        // birthday has not yet come this year.
        int age = Calendar.getInstance().get(Calendar.YEAR) - year;
        txt_age.setText(String.valueOf(age));
        // Stored on the record as well as shown, so the next onPause sends the new values.
        userBasicInfo.setAge(age);
        userBasicInfo.setBirthday(date);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the presence of data is checked, not resultCode; an editor that returns no data
        // leaves the field unchanged, and so does any editor before the record has loaded.
        if (data != null && userBasicInfo != null) {
            // The city's name is shown, but only its id is stored on the record.
            if (requestCode == REQUEST_CODE_CITY) {
                City city = (City) data.getSerializableExtra("city");
                txt_city.setText(city.getName());
                userBasicInfo.setCityId(city.getId());
            } else if (requestCode == REQUEST_CODE_PHONE) {
                String content = data.getStringExtra("content");
                txt_phone.setText(content);
                userBasicInfo.setTel(content);
            } else if (requestCode == REQUEST_CODE_WECHAT_ACCOUNT) {
                String content = data.getStringExtra("content");
                txt_wechatAccount.setText(content);
                userBasicInfo.setWxid(content);
            } else if (requestCode == REQUEST_CODE_AGE) {
                String content = data.getStringExtra("content");
                txt_age.setText(content);
                // The editor's text is parsed as an int, and non-numeric text throws
                // NumberFormatException.
                userBasicInfo.setAge(Integer.parseInt(content));
            }else if(requestCode==REQUEST_CODE_MARITAL_STATUS){
                // A result without "value" defaults to 0, which shows as 否.
                int value = data.getIntExtra("value",0);
                userBasicInfo.setIsMarried(value);
                txt_maritalStatus.setText(value==1?"是":"否");
            }
        }
    }

    private void setBasicInfo(UserBasicInfo userBasicInfo) {
        // Keeps the parsed object itself, so later edits change the same instance that
        // saveBasicInfo uploads.
        this.userBasicInfo = userBasicInfo;
        txt_name.setText(userBasicInfo.getName());
        // Gender 0 shows blank, 2 shows 女, and any other value shows 男.
        if(userBasicInfo.getGender()==0){
            txt_gender.setText("");
        }else {
            txt_gender.setText(userBasicInfo.getGender() == 2 ? "女" : "男");
        }
        // Only 1 shows 是; 0 or any other value shows 否.
        txt_maritalStatus.setText(userBasicInfo.getIsMarried()==1?"是":"否");
        edit_medicineRecord.setText(userBasicInfo.getHistory());
        txt_birthday.setText(userBasicInfo.getBirthday());
        txt_phone.setText(userBasicInfo.getTel());
        txt_wechatAccount.setText(userBasicInfo.getWxid());

        // An age of zero or less shows as blank instead of "0".
        if(userBasicInfo.getAge()>0){
            txt_age.setText(String.valueOf(userBasicInfo.getAge()));
        }else {
            txt_age.setText("");
        }
        txt_city.setText(userBasicInfo.getCity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Opening an editor with startActivityForResult also pauses this activity, so an upload is
        // sent each time an editor opens, as well as when the screen is left.
        saveBasicInfo();
    }

    private void saveBasicInfo() {
        // Nothing to save until the record has been loaded
        if (userBasicInfo == null) {
            return;
        }
        // The history text is read from the EditText only here, at save time, not as it is typed.
        String medicineRecord = edit_medicineRecord.getText().toString();
        userBasicInfo.setHistory(medicineRecord);
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // The server's reply is ignored, and there is no onPostExecute, so the screen
                // never learns whether the save worked.
                ServerAPI.getInstance(context).updateMedicalRecord(userBasicInfo);
                return null;
            }
        }.execute();
    }

    /**
     * Loads the basic-info record and moves emptyLayout from state 2 to state 1, 3 or 4 depending
     * on the reply.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).userMyMedicalRecord();
            ResponseBean<String> responseBean = null;
            try {
                // If parsing fails, responseBean stays null, and onPostExecute treats that the
                // same as a network problem.
                responseBean = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean == null || responseBean.isNetProblem()) {
                emptyLayout.setErrorType(1);
            } else if (responseBean.isFailure()) {
                emptyLayout.setErrorType(3);
                emptyLayout.setErrorMessage(responseBean.getMsg());
            } else {
                emptyLayout.setErrorType(4);
                // State 4 is set even when isSuccess is false; in that case no fields are filled
                // and userBasicInfo stays null.
                if (responseBean.isSuccess()) {
                    // The "medicalRecord" field holds JSON text, which Gson maps onto
                    // UserBasicInfo.
                    String json = responseBean.optString("medicalRecord");
                    Gson gson = new Gson();
                    UserBasicInfo userBasicInfo = gson.fromJson(json, UserBasicInfo.class);
                    setBasicInfo(userBasicInfo);
                }
            }
        }
    }

    private void pullConsultRecords() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                // Requests with argument 1 only; this screen makes no further calls to extend the
                // list.
                String json = ServerAPI.getInstance(context).v5_consultConsultList(1);
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> responseBean) {
                super.onPostExecute(responseBean);
                // A null or unsuccessful reply leaves the list as it was, with nothing shown to
                // the user.
                if (responseBean != null && responseBean.isSuccess()) {
                    Gson gson = new Gson();
                    String json = responseBean.optString("list");
                    List<ConsultRecord> tempList = gson.fromJson(json, new TypeToken<List<ConsultRecord>>() {
                    }.getType());
                    // Rows are appended, not replaced, to the list the adapter holds.
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
