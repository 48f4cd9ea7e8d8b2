/*
 * Shows the call permission explanation layout; its positive button passes the application context
 * to DeviceUtil.getAppDetailSettingIntent and then closes this screen.
 */
package com.miverex.mood.rongim;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.DeviceUtil;

public class RongCallPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rong_call_permission_layout);

        findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceUtil.getAppDetailSettingIntent(getApplicationContext());
                finish();
            }
        });
    }
}
