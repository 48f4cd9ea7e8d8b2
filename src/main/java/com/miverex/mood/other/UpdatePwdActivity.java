/*
 * Changes the user's password. modify checks the three fields in a fixed order and stops at the
 * first problem with a toast. Only when all checks pass does it start UpdatePwd, which sends the
 * old, new and confirmation passwords to the server in the background under a progress box. On
 * success the stored credentials are updated with the new password under the current user name,
 * and the page closes.
 */
package com.miverex.mood.other;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

/**
 * 修改密码页面
 *
 */
public class UpdatePwdActivity extends BaseActivity {

    @ViewInject(R.id.edit_oldPwd)
    private EditText edit_oldPwd;
    @ViewInject(R.id.edit_newPwd)
    private EditText edit_newPwd;
    @ViewInject(R.id.edit_confirmPwd)
    private EditText edit_confirmPwd;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd_activity);
        ViewUtils.inject(this);
        context = this;
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    @OnClick(2131756650)
    private void modify(View view) {
        final String oldPwd = edit_oldPwd.getText().toString();
        final String newPwd = edit_newPwd.getText().toString();
        final String confirmPwd = edit_confirmPwd.getText().toString();

        // The check order decides which message the user sees: an empty old password is reported
        // even when the new one is also too short.
        if (StringUtils.isBlankOrNull(oldPwd)) {
            ToastBox.show(context, "请输入原密码");
            return;
        }
        if (StringUtils.isBlankOrNull(newPwd)) {
            ToastBox.show(context, "请输入新密码");
            return;
        }
        // The bounds are inclusive: 6 and 20 characters pass, 5 or 21 fail; blankness has already
        // been checked.
        if (newPwd.length() < 6 || newPwd.length() > 20) {
            ToastBox.show(context, "密码长度在6到20位之间");
            return;
        }
        if (StringUtils.isBlankOrNull(confirmPwd)) {
            ToastBox.show(context, "请再次确认密码");
            return;
        }
        // Exact comparison, case-sensitive and without trimming, so "abc123" and "abc123 " do not
        // match.
        if (!newPwd.equals(confirmPwd)) {
            ToastBox.show(context, "两次密码输入不一致");
            return;
        }

        new UpdatePwd(oldPwd, newPwd, confirmPwd).execute();
    }

    class UpdatePwd extends AsyncTask<Void, Void, ResponseBean<String>> {

        /**
         * Holds the checked input as immutable strings, so edits made while the request runs do
         * not change what is sent.
         */
        private String oldPwd, newPwd, confirmPwd;

        public UpdatePwd(String oldPwd, String newPwd, String confirmPwd) {
            this.oldPwd = oldPwd;
            this.newPwd = newPwd;
            this.confirmPwd = confirmPwd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissed at the start of onPostExecute on every outcome.
            ProgressBox.show(context, "请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).modifyPassword(oldPwd, newPwd, confirmPwd);
            ResponseBean<String> msg = null;
            try {
                // An unparseable response is logged and becomes null, which is shown as a network
                // problem.
                msg = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);

            ProgressBox.disMiss();
            if (result == null || result.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (result.isFailure()) {
                ToastBox.show(context, result.getMsg());
            } else if (result.isSuccess()) {
                ToastBox.show(context, "密码修改成功");
                // Saves the stored user name again with the new password so the stored credentials
                // match the server; the name is read back from the same preferences.
                SharedPreferenceAPI.getInstance(context).saveUsernameAndPassword(SharedPreferenceAPI.getInstance(context).getUserName(), newPwd);
                finish();
            }
        }
    }

}
