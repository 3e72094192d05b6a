/*
 * Shows a logo screen that fades in over a fixed period and then opens MainActivity. init builds a
 * CountDownTimer whose ticks raise the icon's alpha from 0 toward 1. onStart starts it and onStop
 * cancels it, so leaving early stops the launch, and on return the timer starts over from the full
 * period. Wi-Fi is also set up during init.
 */
package mk.app.service.upnp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import mk.app.service.upnp.MainActivity;
import mk.app.service.upnp.R;
import mk.app.service.upnp.util.appUtil;
import mk.app.service.util.SysUtil;
import mk.app.service.util.ViewHelper;

public class SplashActivity extends Activity {
    private final String TAG = SplashActivity.class.getSimpleName();
    private final int DEFAULT_PREPARE_WAIT_PERIOD = 2700; // 로고를 보여주는 시간 (ms)
    private int mWaitPeriod = DEFAULT_PREPARE_WAIT_PERIOD;
    private ImageView mSplashIcon;
    private CountDownTimer mPrepareInitTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.opening_screen);
        // init runs before setupViews, but mSplashIcon is only touched by timer ticks, which begin
        // later in onStart.
        init(getIntent());
        setupViews();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();
        mPrepareInitTimer.start();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop()");
        super.onStop();
        mPrepareInitTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void init(Intent intent) {
        mWaitPeriod = DEFAULT_PREPARE_WAIT_PERIOD;
        mPrepareInitTimer = new CountDownTimer(mWaitPeriod, 200) {

            @Override
            public void onFinish() {
                Log.v(TAG, "mPrepareInitTimer.onFinish() ");
                // Forces a final tick at 0 so the icon ends fully opaque, since the last regular
                // tick can come before the timer ends.
                onTick(0);
                finishSplash();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Log.v(TAG, "mPrepareInitTimer.onTick() " + millisUntilFinished);
                // Alpha rises linearly with elapsed time: with 2000 ms left, (2700 - 2000) / 2700
                // ≈ 0.26; at 0 ms left it reaches 1.
                float ratio = (float) (DEFAULT_PREPARE_WAIT_PERIOD - millisUntilFinished) / DEFAULT_PREPARE_WAIT_PERIOD;
                mSplashIcon.setAlpha(ratio);
            }
        };
        appUtil.setupWiFi(getApplicationContext(), true);
    }

    private void setupViews() {
        mSplashIcon = (ImageView) findViewById(R.id.opening_icon);
        ViewHelper.setViewText(findViewById(R.id.opening_app_version), SysUtil.getVersionName(getApplicationContext()));
    }

    private void finishSplash() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }
}
