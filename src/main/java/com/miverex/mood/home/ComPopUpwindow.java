/*
 * Full-width popup built from app_com_popup_dialog. A tap on the backdrop or on the close button
 * dismisses it. The underlined rule link opens the server's energy currency readme in
 * WebCommonActivity.
 */
package com.miverex.mood.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;

public class ComPopUpwindow extends PopupWindow {

    private Context context;

    public ComPopUpwindow(Context context) {

        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.app_com_popup_dialog, null);
        // Must run before the underline flag is set below, because txt_kscoreMoneyRule is null
        // until it is injected.
        ViewUtils.inject(this, view);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // A background is set so that outside touches can dismiss the popup on platform versions
        // that need a background for that.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        this.getContentView().setFocusableInTouchMode(true);
        this.getContentView().setFocusable(true);

        //显示一条下划线
        txt_kscoreMoneyRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    @ViewInject(R.id.rl_bg)
    private RelativeLayout rl_bg;

    @ViewInject(R.id.txt_kscoreMoneyRule)
    private TextView txt_kscoreMoneyRule;

    @OnClick(R.id.rl_bg)
    private void rl_bg(View view) {
        this.dismiss();
    }

    @OnClick(R.id.btnClose)
    private void btnClose(View view) {
        this.dismiss();
    }

    /**
     * The empty handler makes the content area clickable, so its taps are used up here and do
     * nothing.
     */
    @OnClick(R.id.contentLayout)
    private void contentLayout(View view) {
    }

    @OnClick(R.id.txt_kscoreMoneyRule)
    private void txt_kscoreMoneyRule(View view) {
        // The URL comes from ServerAPI and opens in WebCommonActivity titled "奖励细则", started
        // through the context stored by the constructor.
        String url = ServerAPI.getInstance(context).energyCurrencyReadme();
        Intent intent = WebCommonActivity.getIntent(context, "奖励细则", url, true);
        context.startActivity(intent);
    }

}
