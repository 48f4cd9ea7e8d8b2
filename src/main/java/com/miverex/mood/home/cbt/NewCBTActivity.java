/*
 * Hub screen for CBT. After injecting views it sets the header title, shows the right-hand button
 * with the ask icon, and builds a popup once. Three buttons each open another screen with a plain
 * intent, and the header button drops the popup below the header. The popup offers a study link,
 * an ask-an-expert link that depends on a consulter id stored in shared preferences, and an entry
 * that only shows a toast.
 */
package com.miverex.mood.home.cbt;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.home.ActionActivity;
import com.miverex.mood.home.AllKeepHealthMethodActivity;
import com.miverex.mood.home.KnowledgeActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.widget.ToastBox;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class NewCBTActivity extends BaseActivity {


    //UI
    @ViewInject(R.id.header)
    private RelativeLayout header;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.btnRight)
    private ImageView btnRight;  //popupwindow 事件触发的控件

    private PopupWindow popupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cbt_new);
        x.view().inject(this);
        initView();
        // The popup is built once here, so the btnRight handler only has to show the existing
        // window.
        initPopupwindow();
    }

    private void initView() {

        txt_title.setText("CBT");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.icon_ask);

    }

    @Event(R.id.btnBasicTrain)
    private void btnBasicTrain(View view) {
        Intent intent = new Intent(NewCBTActivity.this, KnowledgeActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnAllTrain)
    private void btnAllTrain(View view) {
        Intent intent = new Intent(NewCBTActivity.this, CBTHelpBySelfActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnActionBasic)
    private void btnActionBasic(View view) {
        Intent intent = new Intent(NewCBTActivity.this, ActionActivity.class);
        startActivity(intent);
    }

    //初始化pop弹窗
    private void initPopupwindow() {
        //1.获取布局
        View view = LayoutInflater.from(AppContext.context()).inflate(R.layout.popup_window_show_ask, null);
        //2.读取布局上的各个控件 并且进行操作
        view.findViewById(R.id.btnStudy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.context(), AllKeepHealthMethodActivity.class);
                startActivity(intent);
            }
        });

        view.findViewById(R.id.btnAsk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferenceAPI preferenceAPI = SharedPreferenceAPI.getInstance(context);
                int consulterId = preferenceAPI.getQuestioningExpertConsulterId();
                // A stored id of 0 is treated as no expert having been set: the toast is shown and
                // no screen opens.
                if (consulterId == 0) {
                    ToastBox.show(context, "还未指定专家");
                } else {
                    Intent intent = CounselorDetailActivity.getIntent(context, consulterId, 2, 1);

                    startActivity(intent);
                }
            }
        });

        view.findViewById(R.id.btnCircle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry only shows a toast and opens nothing.
                ToastBox.show(context, "尚未开通");
            }
        });
        //3.创建popupwindow

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //4.设置popup的touchable和更多操作
        popupWindow.setTouchable(true);
        // Being touchable outside and focusable lets a touch outside the popup, or the back key,
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);//设置pop获取焦点
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置popupwindow显示的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
    }


    //显示popwindow
    @Event(R.id.btnRight)
    private void btnRight(View view) {
        // Anchored to the whole header rather than to btnRight, with zero offsets and the gravity
        // argument 5.
        popupWindow.showAsDropDown(header, 0, 0, 5);
    }

}
