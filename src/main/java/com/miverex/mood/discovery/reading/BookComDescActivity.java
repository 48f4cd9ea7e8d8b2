/*
 * Displays a label and a description received as intent extras, with a back button that closes the
 * screen.
 */
package com.miverex.mood.discovery.reading;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

public class BookComDescActivity extends BaseActivity {

    @ViewInject(R.id.txt_desc)
    private TextView txt_desc;

    @ViewInject(R.id.txt_label)
    private TextView txt_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_reading_desc);
        ViewUtils.inject(this);
        initView();
    }

    @OnClick(R.id.btn_left)
    private void goBack(View view) {
        finish();
    }

    /**
     * Both texts come only from the extras set by getIntent. A missing extra comes back as null.
     */
    private void initView() {
        String label = getIntent().getStringExtra("label");
        String desc = getIntent().getStringExtra("desc");
        txt_label.setText(label);
        txt_desc.setText(desc);
    }

    /**
     * Builds the intent whose label and desc keys must match the ones initView reads.
     */
    public static Intent getIntent(Context context, String label,String desc) {
        Intent intent = new Intent(context, BookComDescActivity.class);
        intent.putExtra("label",label);
        intent.putExtra("desc",desc);
        return intent;
    }
}
