/*
 * Collects a trimmed title and content, a privacy choice and a list of pictures, then uploads them
 * in an AsyncTask. The pictures list is shared by reference with SelectPictureAdapter and grows or
 * shrinks in onActivityResult. Whether dailyModule is null decides the screen title, the server
 * call and what happens after success. The response is parsed on the background thread and acted
 * on in onPostExecute.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.medicine.MedicineRecordsActivity;
import com.miverex.mood.utils.ActivityManager;
import com.miverex.mood.utils.ImageUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.SelectPicPopupWindow;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Publishes a post, with up to three pictures, either in a daily module (the "dailyModule" extra)
 * or, when no module is given, as a medication record carrying the mood level from ComMoodActivity.
 * A module post returns the created tweet as "dynamic" with result code 100010; a medication record
 * is broadcast to the medication records screen.
 */
public class ModelPublishActivity extends BaseActivity {

    /**
     * Passed to SelectPictureAdapter; onActivityResult tells an added picture from a removal by
     * these codes, so they must differ.
     */
    private static final int REQUEST_CODE_CHOOSE_PICTURE = 10001;
    private static final int REQUEST_CODE_UPDATE_PICTURE = 10010;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_title)
    private EditText edit_title;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.gridView)
    private MyGridView gridView;
    @ViewInject(R.id.cb_private)
    private CheckBox cb_private;

    private Context context;
    /**
     * Null when no "dailyModule" extra was passed, which selects the medication-record path
     * throughout.
     */
    private DailyModules dailyModule;
    /**
     * Sent only on the medication path; 0 when the extra is absent.
     */
    private int level;
    /**
     * The same list object that the adapter shows and the upload sends; call notifyDataSetChanged
     * after changing it.
     */
    private List<Picture> pictures = new ArrayList<Picture>();
    private SelectPictureAdapter pictureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_publish);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    /**
     * A static overload, distinct from Activity's no-argument getIntent() that initView calls;
     * pass null as dailyModule to open the medication-record path.
     */
    public static Intent getIntent(Context context, DailyModules dailyModule, int level) {
        Intent intent = new Intent(context, ModelPublishActivity.class);
        intent.putExtra("dailyModule", dailyModule);
        intent.putExtra("level", level);
        return intent;
    }

    private void initView() {
        dailyModule = getIntent().getParcelableExtra("dailyModule");
        level = getIntent().getIntExtra("level", 0);
        if (dailyModule != null) {
            txt_title.setText(dailyModule.getName());
        } else {
            txt_title.setText("服药记录");
            // Joins ComMoodActivity's flow, which is closed as a whole once the record is saved.
            ActivityManager.getInstance().addActivity(this);
        }
        pictureAdapter = new SelectPictureAdapter(pictures, this,
                REQUEST_CODE_CHOOSE_PICTURE, REQUEST_CODE_UPDATE_PICTURE);
        gridView.setAdapter(pictureAdapter);
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns null data and leaves the list unchanged; resultCode is not
        // consulted.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {
            // The returned "fileName" serves both as the thumb url and as the path whose rotation
            // is read.
            String fileName = data.getStringExtra("fileName");
            Picture picture = new Picture();
            picture.setThumbUrl(fileName);
            int degree = SelectPicPopupWindow.readPictureDegree(fileName);
            // Only a nonzero rotation, such as 90, is handed to ImageUtils together with the
            // Picture.
            if (degree != 0) {
                ImageUtils.dealDegreePicture(this, degree, picture);
            }
            pictures.add(picture);
            pictureAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CODE_UPDATE_PICTURE) {
            // This is the int overload of List.remove, so it removes by index; a missing
            // "position" defaults to 0 and drops the first picture, and an index past the end
            // throws.
            pictures.remove(data.getIntExtra("position", 0));
            pictureAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.txt_right)
    private void publish(View view) {
        // Trimming first makes whitespace-only content count as blank; the title may stay empty.
        final String title = edit_title.getText().toString().trim();
        final String content = edit_content.getText().toString().trim();
        if (StringUtils.isBlankOrNull(content)) {
            ToastBox.show(context, "请说点什么吧～");
            return;
        }
        final int isPrivate = cb_private.isChecked() ? 1 : 0;
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在上传数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json;
                if (dailyModule != null) {
                    json = ServerAPI.getInstance(context).dailyModuleSnsAdd(dailyModule.getId(),
                            title, content, isPrivate, pictures);
                } else {
                    json = ServerAPI.getInstance(context).medicationTweetAdd(title, content,
                            isPrivate, pictures, level);
                }
                // A JSONException leaves this null, which onPostExecute reports the same way as a
                // network problem.
                ResponseBean<String> responseBean = null;
                try {
                    responseBean = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                ProgressBox.disMiss();
                // Null is tested first, so the ResponseBean methods are never called on a missing
                // result.
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else {
                    ToastBox.show(context, "发布成功");
                    // Only the value 1 sends the "get_money_broad_cast" broadcast; any other value
                    // sends none.
                    if (result.optInt("hasAddEnercyCurrency") == 1) {
                        sendBroadcast(new Intent("get_money_broad_cast"));
                    }
                    Dynamic dynamic = new Gson().fromJson(result.optString("tweet"), Dynamic.class);
                    if (dailyModule != null) {
                        Intent data = new Intent();
                        data.putExtra("dynamic", dynamic);
                        setResult(100010, data);
                        finish();
                    } else {
                        // Same ending as ComMoodActivity's quick save of a medication record; the
                        // mood screen that opened this one is closed with it.
                        sendBroadcast(new Intent("home_page_refresh"));
                        // The new post travels on this broadcast, while MedicineRecordsActivity is
                        // started with an intent that carries no extras.
                        Intent intent = new Intent("com.miverex.mood.medicine.MedicineRecordsActivity");
                        intent.putExtra("dynamic", dynamic);
                        startActivity(new Intent(context, MedicineRecordsActivity.class));
                        sendBroadcast(intent);
                        // This screen was added to ActivityManager in initView, so it is closed
                        // here rather than by its own finish().
                        ActivityManager.getInstance().finish();
                    }
                }
            }
        }.execute();
    }
}
