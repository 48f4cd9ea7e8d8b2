/*
 * A one-line text editor that is started for a result. getIntent packs the starting text, an input
 * type and a title, and onCreate reads them back and shows them. completed returns the edited text
 * under "content" with RESULT_OK. In phone mode the field gets a phone keyboard, and the screen
 * will not finish until StringUtils.isMobileNumber accepts the text. A caller asking for
 * TYPE_PHONE therefore only gets back text that passed that check. Back finishes without setting a
 * result, so the caller receives RESULT_CANCELED.
 */
package com.miverex.mood.diagnose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 通用单行编辑页：编辑传入的文字，完成后以 "content" 带回
 */
public class CommonEditActivity extends BaseActivity {

    /**
     * Values for the "type" extra. Any value other than TYPE_PHONE behaves as plain text.
     */
    public static final int TYPE_STRING = 1;//文字
    public static final int TYPE_PHONE = 2;//手机号

    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.edit_content)
    private EditText edit_content;

    /**
     * Read once in onCreate and checked again in completed to decide whether the text must be
     * validated.
     */
    private int type;

    /**
     * The result comes back under the same "content" key used here for the starting text.
     */
    public static Intent getIntent(Context context, String content, int type, String title) {
        Intent intent = new Intent(context, CommonEditActivity.class);
        intent.putExtra("content", content);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_edit);
        x.view().inject(this);
        // A missing extra falls back to plain text.
        type = getIntent().getIntExtra("type", TYPE_STRING);
        txt_title.setText(getIntent().getStringExtra("title"));
        if (type == TYPE_PHONE) {
            edit_content.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        // A null content extra leaves the field empty.
        edit_content.setText(getIntent().getStringExtra("content"));
    }

    @Event(R.id.btn_back)
    private void goBack(View view) {
        finish();
    }

    @Event(R.id.edit_completed)
    private void completed(View view) {
        // The text is not trimmed, so any spaces the user typed are validated and returned as they
        // are.
        String content = edit_content.getText().toString();
        // A rejected number keeps the screen open with the typed text, so the user can correct it.
        if (type == TYPE_PHONE && !StringUtils.isMobileNumber(content)) {
            ToastBox.show(this, "请输入正确的手机号");
            return;
        }
        Intent data = new Intent();
        data.putExtra("content", content);
        setResult(RESULT_OK, data);
        finish();
    }
}
