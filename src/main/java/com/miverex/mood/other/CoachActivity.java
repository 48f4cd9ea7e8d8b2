/*
 * Menu screen that opens TestActivity in one of three modes through the integer extra "flag": 1
 * and 2 for the two test buttons and 3 for the student words entry; back just finishes.
 */
package com.miverex.mood.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

public class CoachActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach);
        // Connects the @OnClick handlers below to the inflated layout, so it must come after
        // setContentView.
        ViewUtils.inject(this);
        init();
    }

    @OnClick(R.id.studentWords)
    private void studentWords(View view){
        Intent intent = new Intent(this, TestActivity.class);
        // TestActivity receives this integer extra to select its mode.
        intent.putExtra("flag", 3);
        startActivity(intent);
    }

    @OnClick(R.id.btnTestOne)
    private void btnTestOne(View view){
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    @OnClick(R.id.btnTestTwo)
    private void btnTestTwo(View view){
        Intent intent = new Intent(this, TestActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }

    @OnClick(R.id.btn_back)
    private void goBack(View view){
        finish();
    }

    private void init(){

    }
}
