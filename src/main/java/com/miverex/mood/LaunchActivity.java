/*
 * Splash screen that fades its root layout from half to full opacity over three seconds, then
 * routes the user. If the privacy policy has not been accepted, it starts PrivatePolicyActivity
 * for a result; otherwise it initializes MobSDK and chooses the next screen. A stored count below
 * the installed version code marks a first launch after install or upgrade and leads to
 * FirstGuideActivity. Otherwise a stored token and credentials decide between MainActivity and
 * LoginActivity. Both branches of onActivityResult also finish this activity.
 */
package com.miverex.mood;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.mob.MobSDK;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.StringUtils;

public class LaunchActivity extends Activity {

    private RelativeLayout mLauncher;
    private AlphaAnimation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        mLauncher = (RelativeLayout) findViewById(R.id.layout_launcher);

        initUI();

        // The animation object is built in initUI, so it can only be started after that call.
        mLauncher.startAnimation(animation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @SuppressLint("CommitPrefEdits")
    private void initUI() {
        animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(3000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                SharedPreferences share = getSharedPreferences("count", MODE_PRIVATE);
                // Defaults to 0, so on a first install 0 is below any version code, including the
                // fallback of 1, and the guide is shown.
                int count = share.getInt("count", 0);
                int verisonCode = versionCode();

                boolean accept = SharedPreferenceAPI.getInstance(LaunchActivity.this).getAcceptPolicy();
                if (!accept) {
                    Intent policyIntent = new Intent(LaunchActivity.this, PrivatePolicyActivity.class);
                    // The outcome arrives in onActivityResult; this activity stays open meanwhile.
                    startActivityForResult(policyIntent, 10001);
                } else {

                    MobSDK.init(AppContext.context(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

                    Intent intent;

                    // Example: stored count 3 and version 4 stores 4 and opens the guide; on the
                    // next launch 4 < 4 fails and the login checks run instead.
                    if (count < verisonCode) {
                        SharedPreferences.Editor editor = share.edit();
                        editor.putInt("count", verisonCode);
                        // commit writes synchronously, so the new count is stored before the next
                        // screen starts.
                        editor.commit();
                        intent = new Intent(LaunchActivity.this, FirstGuideActivity.class);

                    } else {
                        String userName = SharedPreferenceAPI.getInstance(LaunchActivity.this).getUserName();

                        String password = SharedPreferenceAPI.getInstance(LaunchActivity.this).getPassword();

                        int type = SharedPreferenceAPI.getInstance(LaunchActivity.this).getType();

                        int userId = SharedPreferenceAPI.getInstance(LaunchActivity.this).getUserId();

                        String token = SharedPreferenceAPI.getInstance(LaunchActivity.this).getToken();

                        // A blank or null token always means login; with a token, either both user
                        // name and password or both a positive type and a positive user id lead to
                        // MainActivity, and anything else falls back to login.
                        if (StringUtils.isBlankOrNull(token)) {

                            intent = new Intent(LaunchActivity.this, LoginActivity.class);
                        } else {
                            if (!StringUtils.isBlankOrNull(userName) && !StringUtils.isBlankOrNull(password)) {
                                intent = new Intent(LaunchActivity.this, MainActivity.class);
                            } else if (type > 0 && userId > 0) {
                                intent = new Intent(LaunchActivity.this, MainActivity.class);
                            } else {
                                intent = new Intent(LaunchActivity.this, LoginActivity.class);
                            }
                        }
                    }
                    startActivity(intent);
                    // Removes the splash from the back stack so Back does not return to it.
                    finish();
                }
            }
        });
    }

    /** The installed version code, or 1 when it can't be read. */
    private int versionCode() {
        int verisonCode = 1;
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            verisonCode = info == null ? 1 : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verisonCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The resultCode set by the policy screen, not the request code, selects this branch; any
        // other value, including a cancel, just closes the splash.
        if (resultCode == 10001) {

            MobSDK.init(AppContext.context(), "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

            // Stores the current version code, so a later launch of the same version skips the
            // guide and goes to the login checks.
            getSharedPreferences("count", MODE_PRIVATE).edit().putInt("count", versionCode()).commit();

            // Always goes to the first-run guide after acceptance; the stored count is set to the
            // current version code on this path.
            Intent intent = new Intent(LaunchActivity.this, FirstGuideActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }
}
