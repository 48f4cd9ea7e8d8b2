/*
 * Lists the signed-in user's own posts by hosting a DynamicRelaxFragment that is given the stored
 * user id, under a title, with a back button that closes the screen.
 */
package com.miverex.mood.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.dynamic.DynamicRelaxFragment;

/**
 * 我的动态
 */
public class MineDynamicActivity extends BaseFragmentActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    DynamicRelaxFragment dynamicRelaxFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate keeps the support
        // FragmentManager from recreating old fragments, so the fragment created in initView is
        // the only one shown after a restore.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mine_dynamic_list);
        // Injection runs after setContentView because the annotated views come from that layout;
        // initView relies on txt_title being set.
        ViewUtils.inject(this);

        initView();
    }

    private void initView() {
        txt_title.setText("我的动态");

        FragmentManager manager = getSupportFragmentManager();
        dynamicRelaxFragment = new DynamicRelaxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("userId", SharedPreferenceAPI.getInstance(this).getUserId());
        dynamicRelaxFragment.setArguments(bundle);
        manager.beginTransaction().replace(R.id.content, dynamicRelaxFragment).commit();
    }

    @OnClick(R.id.btnBack)
    private void btnBack(View view) {
        finish();
    }
}
