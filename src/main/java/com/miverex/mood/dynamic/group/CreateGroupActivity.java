/*
 * Shows a form for creating a group and sends it to the server. On start it fills the phone field
 * from stored preferences and fetches the group categories in the background. When that fetch
 * succeeds, the categories fill a grid in a bottom popup, and choosing one sets categoryId and the
 * category label. Submitting checks the fields in a fixed order, then posts a Group in a second
 * background task that closes the screen on success. While the popup is open the window is dimmed
 * to half alpha, and dismissing it restores full alpha.
 */
package com.miverex.mood.dynamic.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.dynamic.group.adapter.GroupTypeSelectAdapter;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.dynamic.group.bean.GroupType;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 创建小组
 */
public class CreateGroupActivity extends BaseActivity {

    @ViewInject(R.id.editName)
    private EditText editName;
    @ViewInject(R.id.txt_groupType)
    private TextView txt_groupType;
    @ViewInject(R.id.editCreateReasons)
    private EditText editCreateReasons;
    @ViewInject(R.id.editDescs)
    private EditText editDescs;
    @ViewInject(R.id.editWxid)
    private EditText editWxid;
    @ViewInject(R.id.editTel)
    private TextView editTel;
    @ViewInject(R.id.checkbox)
    private CheckBox checkBox;
    @ViewInject(R.id.txtProtocal)
    private TextView txtProtocal;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.gridView)
    private MyGridView gridView;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    /**
     * Stays 0 until a category is picked in the popup; btnSubmit treats 0 as no selection.
     */
    private int categoryId;
    /**
     * Null until the category list has loaded successfully, which is why the category label click
     * returns early while it is null.
     */
    private PopupWindow popupWindow;
    /**
     * Assigned in GroupCategoryAsyn.onPostExecute just before initPopUpWindow builds the grid
     * adapter from it.
     */
    List<GroupType> groupTypeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        // Binds the annotated fields and click handlers against the layout, so it must follow
        // setContentView and precede initView, which reads those fields.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        editTel.setText(SharedPreferenceAPI.getInstance(context).getTel());
        txtProtocal.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //字体下划线
        txt_title.setText("创建小组");
        // The category popup is built only once this request succeeds; on failure it stays null
        // and the category label does nothing.
        new GroupCategoryAsyn(context).execute();
    }

    @Event(R.id.btn_commit)
    private void btnSubmit(View v) {
        String name = editName.getText().toString();
        String createReasons = editCreateReasons.getText().toString();
        String descs = editDescs.getText().toString();
        String wxid = editWxid.getText().toString();
        String tel = editTel.getText().toString();
        // Only the first failing check is shown; for example, a filled name with categoryId 0
        // shows the category prompt and nothing after it is checked.
        if (StringUtils.isBlankOrNull(name)) {
            ToastBox.show(context, "请输入小组名称");
        } else if (categoryId == 0) {
            ToastBox.show(context, "请选择小组类别");
        } else if (StringUtils.isBlankOrNull(createReasons)) {
            ToastBox.show(context, "请输入创建理由");
        } else if (StringUtils.isBlankOrNull(descs)) {
            ToastBox.show(context, "请输入一句话简介");
        } else if (StringUtils.isBlankOrNull(wxid)) {
            ToastBox.show(context, "请输入微信号");
        } else if (StringUtils.isBlankOrNull(tel)) {
            ToastBox.show(context, "请输入手机号");
        } else if (!checkBox.isChecked()) {
            ToastBox.show(context, "请同意《小组申请人须知》");
        } else {
            Group group = new Group();
            group.setName(name);
            group.setCreateReasons(createReasons);
            group.setDescs(descs);
            group.setWxid(wxid);
            group.setTel(tel);
            group.setCategoryId(categoryId);


            // Runs on a background thread; the progress box and the result handling are in
            // GroupAddAsyn.
            new GroupAddAsyn(group).execute();
        }
    }

    @Event(R.id.txt_groupType)
    private void txt_groupType(View v) {
        // 类别列表尚未加载时弹窗还未创建
        if (popupWindow == null) {
            return;
        }
        // Anchored to the scroll view at the bottom edge; the dimming is undone by the dismiss
        // listener set in initPopUpWindow.
        popupWindow.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.5f);
    }

    @Event(R.id.txtProtocal)
    private void txtProtocal(View v) {
        Intent intent = WebCommonActivity.getIntent(context, "小组申请人须知", ServerAPI.getInstance(context).readmeCreateTweetGroup(), true);
        startActivity(intent);
    }

    private void initPopUpWindow() {
        View popUpView = LayoutInflater.from(this).inflate(R.layout.activity_group_type_popup, null);
        // Injecting with popUpView as root finds annotated views whose ids live in the popup
        // layout rather than the activity layout.
        x.view().inject(this, popUpView);
        Button btnSubmit = (Button) popUpView.findViewById(R.id.btnSubmit);
        // The final true makes the popup focusable, so it takes key input such as back and closes
        // instead of passing it to the form.
        popupWindow = new PopupWindow(popUpView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);        //设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true); //设置非PopupWindow区域可触摸
        popupWindow.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
        // A background drawable, even a fully transparent one, lets outside touches dismiss the
        // popup together with setOutsideTouchable.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        // Every way the popup closes (button, outside touch, back) passes through here, so the
        // window alpha always returns to 1.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });

        GroupTypeSelectAdapter groupTypeSelectAdapter = new GroupTypeSelectAdapter(context, groupTypeList);
        groupTypeSelectAdapter.setCallBack(new GroupTypeSelectAdapter.CallBack() {
            @Override
            public void groupSelect(GroupType group) {
                // Selecting only records the choice; the popup stays open until its button is
                // pressed.
                categoryId = group.getId();
                txt_groupType.setText(group.getName());
            }
        });
        gridView.setAdapter(groupTypeSelectAdapter);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    /**
     * Loads the category list; a result that is null or failed leaves popupWindow null.
     */
    private class GroupCategoryAsyn extends AsyncTask<Void, Void, ResponseBean<Group>> {

        private Context context;

        private GroupCategoryAsyn(Context context) {
            this.context = context;
        }

        @Override
        protected ResponseBean<Group> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).tweetGroupCategory(0);
            // A JSON parse failure leaves this null, which onPostExecute reports as a network
            // problem.
            ResponseBean<Group> responseBean = null;
            try {
                responseBean = new ResponseBean<>(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<Group> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean == null || responseBean.isNetProblem()) {
                ToastBox.show(context, R.string.net_problem);
            } else if (responseBean.isFailure()) {
                ToastBox.show(context, responseBean.getMsg());
            } else {
                // Takes the "list" entry of the response data and parses it as an array of
                // GroupType objects.
                groupTypeList = JSON.parseArray(responseBean.getData("list"), GroupType.class);
                initPopUpWindow();
            }
        }
    }

    /**
     * Posts the filled Group and closes the activity only when the server reports success.
     */
    private class GroupAddAsyn extends AsyncTask<Void, Void, ResponseBean<String>> {

        private Group group;

        public GroupAddAsyn(Group group) {
            this.group = group;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the request starts and dismissed first thing in onPostExecute, so it
            // closes on every outcome.
            ProgressBox.show(context, "正在添加，请稍后");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String result = ServerAPI.getInstance(context).tweetGroupAddGroup(group);
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<>(result);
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
                ToastBox.show(context, "小组创建成功");
                finish();
            }
        }
    }

    //设置背景色透明度
    public void setBackgroundAlpha(float bgAlpha) {
        // Alpha applies to the whole activity window: 0.5f dims it behind the popup, and 1f makes
        // it fully opaque again.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
