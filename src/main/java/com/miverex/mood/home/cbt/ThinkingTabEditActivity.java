/*
 * Lets the user write or change one negative/positive thought pair and save it to the server.
 * initView takes the record from the launching intent, or starts a blank one, and setData copies
 * it into the two fields. save checks both fields, writes them back onto that same record and
 * sends it from a background task, choosing add or modify by whether its id is zero. On success it
 * broadcasts the action ThinkingTabFragment listens for, so the list reloads, and then closes.
 */
package com.miverex.mood.home.cbt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.ThinkingTable;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StatusBarUtil;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class ThinkingTabEditActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    @ViewInject(R.id.edit_positive)
    private EditText edit_postive;
    @ViewInject(R.id.edit_negative)
    private EditText edit_negative;

    /**
     * The record being edited, either read from the intent extra or newly created, so save()
     * treats both cases alike and picks add or modify only by its id.
     */
    private ThinkingTable thinkingTable;

    /**
     * Kept so the anonymous AsyncTask callbacks can reach the activity for the progress box and
     * toasts.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.setStatusBarColor(this, R.color.app_blue);
        setContentView(R.layout.activity_thinking_tab_edit);
        // Injection must follow setContentView because the annotated views are looked up in the
        // inflated layout, and initView runs after it so those fields are set.
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void initView() {
        txt_title.setText("消极/合理想法对照");
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText("保存");

        // A missing extra, as from getIntent(context, null), means a new entry is being written.
        if (getIntent().getSerializableExtra("thinkingTable") != null) {
            thinkingTable = (ThinkingTable) getIntent().getSerializableExtra("thinkingTable");
        } else {
            thinkingTable = new ThinkingTable();
        }
        setData();
    }

    @OnClick(R.id.txt_back)
    private void goBack(View view) {
        finish();
    }


    /**
     * Puts the extra only for a non-null table, so initView's null check is what separates editing
     * from creating.
     */
    public static Intent getIntent(Context context, ThinkingTable table) {
        Intent intent = new Intent(context, ThinkingTabEditActivity.class);
        if (table != null) {
            intent.putExtra("thinkingTable", table);
        }

        return intent;
    }

    private void setData() {
        edit_negative.setText(thinkingTable.getNegative());
        edit_postive.setText(thinkingTable.getPositive());
    }


    @OnClick(R.id.txt_right)
    private void save(View view) {
        final String positive = edit_postive.getText().toString();
        final String negative = edit_negative.getText().toString();

        // The positive field is checked first, so when both are blank only the positive prompt
        // appears.
        if (StringUtils.isBlankOrNull(positive)) {
            ToastBox.show(this, "请输入积极想法");
        } else if (StringUtils.isBlankOrNull(negative)) {
            ToastBox.show(this, "请输入消极想法");
        } else {
            // Written onto the record before the request so the background thread sends the edited
            // text; if saving fails, the in-memory record still holds it.
            thinkingTable.setPositive(positive);
            thinkingTable.setNegative(negative);

            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressBox.show(context, "正在保存，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... arg0) {
                    String response;
                    // An id of 0 goes to the add call, any other id to modify, so a record opened
                    // from the list with id 5 is modified rather than added again.
                    if (thinkingTable.getId()==0){
                        response = ServerAPI.getInstance(context).v4_trainAddPositiveNegative(thinkingTable);
                    }else{
                        response = ServerAPI.getInstance(context).v4_trainModifyPositiveNegative(thinkingTable);
                    }

                    // Stays null when the response cannot be parsed as JSON, and onPostExecute
                    // then handles it like a network problem.
                    ResponseBean<String> responseBean = null;
                    try {
                        responseBean = new ResponseBean<String>(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> responseBean) {
                    super.onPostExecute(responseBean);
                    ProgressBox.disMiss();
                    // If the bean reports neither failure nor success, the progress box is still
                    // closed but no message is shown and the screen stays open.
                    if (responseBean != null && !responseBean.isNetProblem()) {
                        if (responseBean.isFailure()) {
                            ToastBox.show(context, responseBean.getMsg());
                        } else if (responseBean.isSuccess()) {
                            ToastBox.show(context, "保存成功");
                            // This action string matches the IntentFilter that ThinkingTabFragment
                            // registers, which makes it pull the list again.
                            Intent intent = new Intent("com.miverex.mood.home.cbt.ThinkingTabFragment");
                            sendBroadcast(intent);
                            finish();
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                }
            }.execute();
        }
    }

}
