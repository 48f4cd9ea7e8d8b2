/*
 * Shows a screen for forwarding one tweet. It loads a preview of that tweet, lets the user pick a
 * single group from a popup, and posts the typed text as a forward into that group. The tweet id
 * comes in as an intent extra and is read in init, which starts PullData for the preview and
 * builds the group popup; GetGroupAsyn then fills groupList and adds one checkbox per group to the
 * flow layout. The checked flags on the Group objects in groupList are the shared selection state:
 * GroupOnClickListner writes them, the popup's dismiss listener reads them to label the button,
 * and publish reads them to set groupId. On success the new post is broadcast as
 * "refresh_dynamic_list" and the activity finishes.
 */
package com.miverex.mood.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.FlowLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ForwardInfoActivity extends BaseActivity {

    @ViewInject(R.id.layout)
    private LinearLayout layout;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_right)
    private TextView txt_right;
    /**
     * Read from the "tweetId" extra in init, and 0 when the extra is absent. It is used both to
     * fetch the preview and as the forwarded tweet in the post request.
     */
    private int tweetId;

    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;
    @ViewInject(R.id.txt_postTitle)
    private TextView txt_postTitle;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;
    @ViewInject(R.id.postImg)
    private ImageView postImg;
    /**
     * These two are built in initPopUpWindow from the inflated popup layout rather than injected,
     * so they stay null until init has run.
     */
    private PopupWindow popupWindow;
    private FlowLayout flowLayout;
    @ViewInject(R.id.btnAddGroup)
    private TextView btnAddGroup;
    /**
     * 0 means no group has been chosen. publish overwrites it with the first checked group's id
     * and keeps that value afterwards, and btnAddGroup compares against it.
     */
    private int groupId = 0;
    /**
     * Null until GetGroupAsyn gets a successful reply. Entry i matches flowLayout child i, because
     * initFlowLayout adds one child per entry in list order.
     */
    List<Group> groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_info_activity);
        // Injection has to come after setContentView so the annotated fields resolve against the
        // inflated layout, and before init, which uses them.
        x.view().inject(this);
        init();
    }

    /**
     * Callers should build the launch intent here so the extra key matches the one init reads.
     */
    public static Intent getIntent(Context context, int tweetId) {
        Intent intent = new Intent(context, ForwardInfoActivity.class);
        intent.putExtra("tweetId", tweetId);
        return intent;
    }

    private void init() {
        txt_title.setText("转发");
        txt_right.setText("完成");
        txt_right.setVisibility(View.VISIBLE);
        // Read before PullData starts, because its background step sends this id.
        tweetId = getIntent().getIntExtra("tweetId", 0);
        // 获取被转发内容
        new PullData().execute();
        // Builds the popup and starts the group fetch. The add-group button does nothing until
        // that fetch assigns groupList.
        initPopUpWindow();
    }

    /**
     * 转发发布
     *
     * @param view
     */
    @Event(R.id.txt_right)
    private void publish(View view) {
        // The content is captured as a final local so the background task sends the text as it was
        // when the button was pressed.
        final String content = edit_content.getText().toString();
        // 判断是否为空
        if (!StringUtils.isBlankOrNull(content)) {
            // Takes the first checked group. The null check in the loop condition lets a press
            // before the groups have loaded go straight to the groupId test. If no group is
            // checked, groupId keeps its current value.
            for (int i=0; groupList != null && i<groupList.size(); i++){
                if(groupList.get(i).isChecked()){
                    groupId = groupList.get(i).getId();
                    break;
                }
            }
            // While groupId is still 0, a prompt asks the user to choose a group and no request is
            // sent.
            if(groupId == 0){
                ToastBox.show(context, "请选择小组");
                return;
            }
            // The post request runs in the background between a progress box shown in onPreExecute
            // and dismissed in onPostExecute.
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "正在上传数据，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... voids) {
                    ResponseBean<String> responseBean = null;
                    // Only the typed content, groupId and tweetId depend on this screen; every
                    // other argument is a fixed value.
                    String json = ServerAPI.getInstance(context).communityPostAdd(-1, null, content, null, groupId, -1, tweetId, 0);
                    try {
                        // If the reply cannot be parsed, the exception is printed and null is
                        // returned. onPostExecute handles null the same way as a network problem.
                        responseBean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> responseBean) {
                    ProgressBox.disMiss();
                    // Three outcomes: null or a network problem shows the net_problem toast, a
                    // failure shows the server's message, and success runs the forward flow. A
                    // reply that is neither failure nor success only dismisses the progress box.
                    if (responseBean != null && !responseBean.isNetProblem()) {
                        if (responseBean.isFailure()) {
                            ToastBox.show(context, responseBean.getMsg());
                        } else if (responseBean.isSuccess()) {
                            // 转发成功
                            ToastBox.show(context, "转发成功");
                            Gson gson = new Gson();
                            // Gson parses the reply's "tweet" field into a Dynamic. That object
                            // goes out in the broadcast, and its id is stored as the last tweet id
                            // before the screen closes.
                            Dynamic dynamic = gson.fromJson(responseBean.optString("tweet"), Dynamic.class);
                            // Receivers must register for this exact action string to get the new
                            // post.
                            Intent intent = new Intent("refresh_dynamic_list");
                            intent.putExtra("dynamic", dynamic);
                            SharedPreferenceAPI.getInstance(context).saveLastTweetId(dynamic.getId());
                            sendBroadcast(intent);
                            finish();
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                }
            }.execute();
        } else {
            ToastBox.show(context, "请说点什么吧～");
        }
    }

    @Event(R.id.btnAddGroup)
    private void btnAddGroup(View view){
        // Clears the model flag and checkbox of every group except the one last used for publishing. Before the
        // first publish groupId is 0, so popup picks that were never published are dropped.
        if (groupList == null)
            return;
        for (int i=0; i<groupList.size(); i++){
            // Example: with groupId 7 and groups 3, 7 and 9, where 9 is checked, groups 3 and 9
            // are cleared and group 7 keeps its state.
            if(groupList.get(i).getId() != groupId){
                groupList.get(i).setChecked(false);
                ((CheckBox) flowLayout.getChildAt(i).findViewById(R.id.txt_name)).setChecked(false);
            }
        }
        // Shows the popup at the bottom and dims the activity window to half opacity. The popup's
        // dismiss listener restores full opacity.
        popupWindow.showAtLocation(emptyLayout, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.5f);
    }

    private void initPopUpWindow() {
        View popUpView = LayoutInflater.from(this).inflate(R.layout.activity_select_group_popup, null);
        flowLayout = (FlowLayout) popUpView.findViewById(R.id.flowLayout);
        popUpView.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The fourth argument makes the popup focusable. Together with outside touch and the
        // transparent ColorDrawable background set below, this lets a tap outside close it.
        popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismiss, whether from the Finish button or an outside tap. It
                // restores opacity, then labels the button with the first checked group's name, or
                // with the prompt when none is checked.
                setBackgroundAlpha(1f);
                boolean isExistChecked = false;
                for (int i=0; i<groupList.size(); i++){
                    if(groupList.get(i).isChecked()){
                        isExistChecked = true;
                        btnAddGroup.setText(groupList.get(i).getName());
                        break;
                    }
                }
                if(!isExistChecked)
                    btnAddGroup.setText("请添加小组");
            }
        });
        // Started only after flowLayout is assigned, because initFlowLayout adds its children to
        // it when the fetch returns.
        new GetGroupAsyn().execute();
    }

    /**
     * Changes the alpha of the whole activity window through its layout attributes: 0.5 dims it
     * and 1 restores it.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化流式布局
     *
     * @param list
     */
    private void initFlowLayout(List<Group> list) {
        // Inflates one item per group and adds them in list order, so child index equals list
        // index. Both the click listener and btnAddGroup rely on this.
        for (int i = 0; i < list.size(); i++) {
            final View convertView = LayoutInflater.from(ForwardInfoActivity.this).inflate(R.layout.item_post_tag_flowlayout, null);
            CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.txt_name);
            Group group = list.get(i);
            checkbox.setText(group.getName());
            // The listener keeps the list and the position so that one click can clear every
            // sibling.
            checkbox.setOnClickListener(new GroupOnClickListner(list, i, checkbox));
            flowLayout.addView(convertView);
        }
    }

    /**
     * Enforces a single choice across the group checkboxes, keeping model flags and checkboxes in
     * step.
     */
    private class GroupOnClickListner implements View.OnClickListener {
        private List<Group> list;
        private int position;
        private CheckBox checkBox;

        public GroupOnClickListner(List<Group> list, int position, CheckBox checkBox) {
            this.list = list;
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            // Clears every model flag and checkbox, then sets only the clicked one. Clicking a box
            // that is already checked therefore leaves it checked instead of toggling it off.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChecked(false);
                CheckBox checkBox = ((CheckBox) flowLayout.getChildAt(i).findViewById(R.id.txt_name));
                checkBox.setChecked(false);
            }
            list.get(position).setChecked(true);
            // Uses the checkbox captured at construction, not the loop's local, so the clicked box
            // always ends up checked.
            checkBox.setChecked(true);
        }
    }

    // 获取小组数据
    private class GetGroupAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            ResponseBean<String> responseBean = null;
            String json = ServerAPI.getInstance(context).tweetGroupSelectList();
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
            // Only a successful reply fills groupList. On any other outcome it stays null and the
            // add-group button stays inert.
            if (responseBean != null && responseBean.isSuccess()) {
                // fastjson parses the reply's "list" array into Group objects.
                groupList = JSON.parseArray(responseBean.optString("list"), Group.class);
                initFlowLayout(groupList);
            }
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // emptyLayout is set to type 2 before the request. The reply then sets type 5 with the
            // server's message on a non-success reply, 4 on success, or 1 when the reply is null
            // or a network problem.
            emptyLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            ResponseBean<String> responseBean = null;
            String json = ServerAPI.getInstance(context).tweetForwardInfo(tweetId);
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
            if (responseBean != null && !responseBean.isNetProblem()) {

                if (!responseBean.isSuccess()) {
                    emptyLayout.setErrorType(5);
                    emptyLayout.setErrorMessage(responseBean.getMsg());
                } else {
                    emptyLayout.setErrorType(4);
                    if (responseBean.isSuccess()) {
                        // The preview photo and title both come from the reply's "data" object.
                        String photo = responseBean.optJSONObject("data").optString("photo");
                        String postTitle = responseBean.optJSONObject("data").optString("postTitle");
                        responseBean.optJSONObject("data").optInt("userId");
                        // The same default drawable is used while the image loads and when it
                        // fails.
                        ImageOptions.Builder builder = new ImageOptions.Builder();
                        builder.setLoadingDrawableId(R.drawable.image_default);
                        builder.setFailureDrawableId(R.drawable.image_default);
                        x.image().bind(postImg, photo, builder.build());
                        txt_postTitle.setText(postTitle);
                    }
                }
            } else {
                emptyLayout.setErrorType(1);
            }

        }
    }
}
