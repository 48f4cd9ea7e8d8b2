/*
 * Shows a static consultation dialog whose close button finishes the activity and whose QR image
 * saves a bundled picture to the gallery on long press.
 */
package com.miverex.mood.home.consult;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.ImageUtils;

public class ConsultDialogActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_dialog);

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scanQr).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The saved picture is decoded from the bundled drawable resource, not taken from
                // what the view is currently drawing.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.consult_dialog);
                ImageUtils.saveImageToGallery(context, bitmap);
                // Returning false leaves the long press unconsumed, so the view's normal click
                // handling can still follow it.
                return false;
            }
        });

    }
}
