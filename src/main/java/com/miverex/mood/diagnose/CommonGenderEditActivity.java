/*
 * A two-option picker that is started for a result. getIntent carries the current value, a title
 * and a type, and onCreate labels the two radio buttons and checks one according to the value. The
 * first change of selection returns 1 for the first button or 0 for the second under "value", then
 * closes the screen. Only TYPE_MARITAL_STATUS sets labels and a starting selection. Back closes
 * without setting a result.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通用二选一页：选中后以 int "value" 带回
 */
public class CommonGenderEditActivity extends BaseActivity {

    /**
     * The only type this screen labels. It is also the default when the "type" extra is missing.
     */
    public static final int TYPE_MARITAL_STATUS = 1;//婚否：1 是，0 否

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;
    @ViewInject(R.id.radio_first)
    private RadioButton radio_first;
    @ViewInject(R.id.radio_second)
    private RadioButton radio_second;

    public static Intent getIntent(Context context, int value, String title, int type) {
        Intent intent = new Intent(context, CommonGenderEditActivity.class);
        intent.putExtra("value", value);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_gender_edit);
        x.view().inject(this);
        txt_title.setText(getIntent().getStringExtra("title"));
        int type = getIntent().getIntExtra("type", TYPE_MARITAL_STATUS);
        // Any value other than 1, including the default 0, checks the second button. For example,
        // 1 checks the first button, while 0 or 2 check the second.
        int value = getIntent().getIntExtra("value", 0);
        if (type == TYPE_MARITAL_STATUS) {
            radio_first.setText("是");
            radio_second.setText("否");
            if (value == 1) {
                radio_first.setChecked(true);
            } else {
                radio_second.setChecked(true);
            }
        }
        // The listener is attached after the starting setChecked call, so showing the initial
        // selection does not immediately return a result and close the screen.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent data = new Intent();
                // Any checked id other than radio_first maps to 0.
                data.putExtra("value", checkedId == R.id.radio_first ? 1 : 0);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Event(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }
}
