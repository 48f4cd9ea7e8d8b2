/*
 * Shows one daily module's header (motto, description, banner, title) and the user's list of
 * entries for it, with a field for adding new ones. init reads the module passed in the intent and
 * picks the input hint from its type. It then attaches a SocailSupportAdapter to a LinkedList
 * shared with the activity and starts PullData to fill that list. Adding posts the typed name and,
 * on success, puts the server's returned entry at the top; deletion happens inside the adapter
 * against the same list. Every server call runs in an AsyncTask and parses its reply into a
 * ResponseBean.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.SocialSupport;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.MyListView;
import com.miverex.mood.widget.ToastBox;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class SocialSupportActivity extends BaseActivity {
    @ViewInject(R.id.txt_motto)
    private TextView txt_motto;
    @ViewInject(R.id.txt_tips)
    private TextView txt_tips;
    @ViewInject(R.id.imageTop)
    private ImageView imageTop;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_name)
    private EditText editName;
    @ViewInject(R.id.listView)
    private MyListView listView;
    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    private Context context;
    private BitmapUtils bitmapUtils;
    private DailyModules dailyModule;
    /**
     * Shared with the adapter: both this class and the adapter change it, and each change is
     * followed by notifyDataSetChanged.
     */
    private LinkedList<SocialSupport> list = new LinkedList<>();
    private SocailSupportAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_support);
        ViewUtils.inject(this);
        context = this;
        init();
    }

    private void init() {
        bitmapUtils = new BitmapUtils(this);
        // The caller must supply this extra; every later step uses dailyModule without a null
        // check.
        dailyModule = getIntent().getParcelableExtra("dailyModule");
        txt_motto.setText(dailyModule.getMotto());
        txt_tips.setText(dailyModule.getDescription());
        // A blank description hides the tips line, so it takes no space in the layout.
        if (StringUtils.isBlankOrNull(dailyModule.getDescription())) {
            txt_tips.setVisibility(View.GONE);
        } else {
            txt_tips.setVisibility(View.VISIBLE);
        }
        bitmapUtils.display(imageTop, dailyModule.getBannerUrl());
        txt_title.setText(dailyModule.getName());
        // Types 2, 12 and 13 get their own hint. addSocialSupport repeats the same three checks
        // for its empty-input toast, so the two chains must be kept in step.
        if (dailyModule.getType() == 2) {
            editName.setHint("写下他/她的名字");
        } else if (dailyModule.getType() == 12) {
            editName.setHint("记下你喜欢做的事情");
        } else if (dailyModule.getType() == 13) {
            editName.setHint("请填写你喜欢的分心活动");
        }else {
            editName.setHint("请填写");
        }
        adapter = new SocailSupportAdapter(this, list);
        listView.setAdapter(adapter);

        // Runs once per creation, so its appended result lands in an empty list.
        new PullData().execute();
    }

    @OnClick(R.id.btnLeft)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.button)
    private void addSocialSupport(View view) {
        // The name is sent without trimming; only a blank-or-null value is rejected, using the
        // same module-type cases as the hint.
        final String name = editName.getText().toString();
        if (StringUtils.isBlankOrNull(name)) {
            if (dailyModule.getType() == 2) {
                ToastBox.show(context, "写下他/她的名字");
            } else if (dailyModule.getType() == 12) {
                ToastBox.show(context, "记下你喜欢做的事情");
            } else if (dailyModule.getType() == 13) {
                ToastBox.show(context, "请填写你喜欢的分心活动");
            } else {
                ToastBox.show(context, "请输入内容");
            }

        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "正在上传数据，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    String json = ServerAPI.getInstance(context).dailyModuleSocialSupportAdd(dailyModule.getId(), name);
                    ResponseBean<String> responseBean = null;
                    try {
                        // A reply that cannot be parsed yields null and is reported as a network
                        // problem.
                        responseBean = new ResponseBean<>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> responseBean) {
                    ProgressBox.disMiss();
                    if (responseBean == null || responseBean.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (responseBean.isFailure()) {
                        ToastBox.show(context, responseBean.getMsg());
                    } else if (responseBean.isSuccess()) {
                        ToastBox.show(context, "添加成功");
                        // The input is cleared only on success, so a failed upload keeps the text
                        // for another try.
                        editName.setText("");

                        Gson gson = new Gson();
                        // The new entry is parsed from the reply's socialSupport field rather than
                        // built locally, so it carries the id the server gave it, which the
                        // adapter's delete call uses.
                        SocialSupport socialSupport = gson.fromJson(responseBean.optString("socialSupport"), SocialSupport.class);
                        // addFirst puts the new entry in the top row.
                        list.addFirst(socialSupport);
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The layout is put into state 2 for the length of the fetch; onPostExecute always
            // sets it again.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).dailyModulesSoialSupportIndex(dailyModule.getId());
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

            // Set before the branches so each outcome below can override it. A failure shows the
            // error state with the server's message.
            mErrorLayout.setErrorType(4);
            if (responseBean == null || responseBean.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (responseBean.isFailure()) {
                mErrorLayout.setErrorType(1);
                mErrorLayout.setErrorMessage(responseBean.getMsg());
            } else if (responseBean.isSuccess()) {
                Gson gson = new Gson();
                // The list field is parsed as a JSON array of SocialSupport and appended after any
                // entries already present.
                List<SocialSupport> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<SocialSupport>>() {
                }.getType());
                list.addAll(tempList);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
