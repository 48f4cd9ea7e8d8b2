/*
 * Shows the image named by the "url" extra and offers back and delete buttons, which
 * ViewUtils.inject binds through @OnClick. Delete ends the screen with result code 20 and returns
 * the "position" it was given, so the caller can remove that picture.
 */
package com.miverex.mood.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;

public class PreViewImageActivity extends BaseActivity {
    @ViewInject(R.id.image)
    private ImageView image;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ViewUtils.inject(this);
        init();
    }

    void init() {
        String url = getIntent().getStringExtra("url");
        // If the extra is missing, position falls back to 0, and a delete would then report the
        // first picture.
        position = getIntent().getIntExtra("position", 0);
        BitmapUtils bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(image, url);

    }

    @OnClick(R.id.txt_goback)
    private void goBack(View view) {
        finish();
    }

    @OnClick(R.id.btnDelete)
    private void delete(View view) {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        // The result code is 20 rather than RESULT_OK, so the caller has to test for 20.
        setResult(20, intent);
        finish();
    }
}
