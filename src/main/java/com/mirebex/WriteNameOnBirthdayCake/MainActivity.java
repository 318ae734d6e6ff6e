/*
 * Home screen that reads the stored "check" flag from the "payment" preferences into the static
 * showAds, asks ConsentManager for ad consent, and wires the about, select-cake and exit buttons.
 * When the consent callback reports that ads may be requested, initAds starts the Mobile Ads SDK.
 * If showAds is set, initAds also starts a three-second splash timer; when the timer finishes it
 * hands this activity to the application's OpenAdsActivity to show an app open ad. Both navigation
 * buttons cancel that timer before leaving. Back presses and the exit button both go through the
 * same confirm dialog.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import com.google.android.ump.FormError;

import com.google.android.gms.ads.initialization.InitializationStatus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.MobileAds;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences paymentPrefs;
    long secondsLeft;
    CountDownTimer splashTimer;
    Button aboutUsButton, selectCakeButton;
    TextView linkText, titleView;
    /**
     * Static so it can be read without an activity reference; set from the default display's pixel
     * width in onCreate and zero until then.
     */
    public static int screenWidth;
    private ConsentManager consentManager;
    /**
     * Guards the ads branch of initAds: getAndSet returns the old value, so only the first call
     * sees false and goes on to initialize and start the splash timer, while later calls return
     * early.
     */
    private final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * Static, and set in onCreate from the "check" preference, which defaults to true, so ads stay
     * on unless false was stored.
     */
    public static boolean showAds;

    private void showExitDialog() {
        AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
        exitDialog.setMessage("Do you really want to Exit?");
        exitDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, and System.exit then ends the process.
                finishAffinity();
                System.exit(0);
            }
        });

        exitDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        exitDialog.create().show();
        Log.d("Test", "Short");
    }

    private void startSplashTimer() {
        // 3000 ms in total with 1000 ms ticks, so the app open ad is attempted about three seconds
        // after initAds runs, unless a button or onDestroy cancels the timer first.
        splashTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so the +1 rounds up for display: 2,400 ms left gives 2 and
                // is logged as 3.
                secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                Log.e("Abc", "Time:-" + secondsLeft);
            }

            @Override
            public void onFinish() {
                // The cast requires the manifest's application class to be OpenAdsActivity; any
                // other Application type throws ClassCastException here.
                OpenAdsActivity adManager = (OpenAdsActivity) getApplication();

                // The continue callback is empty, so this screen stays as it is whether the ad
                // shows, fails or is not ready.
                adManager.showAppOpenAd(MainActivity.this, () -> {

                });
            }
        };
        splashTimer.start();
    }

    private void initAds() {
        new Thread(
                this::initMobileAds).start();
        if (showAds) {
            if (initStarted.getAndSet(true)) {
                return;
            }
            MobileAds.initialize(this);
            startSplashTimer();
        }

    }

    private static void onInitComplete(InitializationStatus initializationStatus) {
    }

    private void initMobileAds() {
        MobileAds.initialize(this, MainActivity::onInitComplete);

    }

    /**
     * Receives the result of requestConsent; a non-null form error is only logged and does not
     * stop the checks below.
     */
    private void onConsentInfoUpdated(FormError consentError) {
        if (consentError != null) {
            Log.w("", String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
        }

        if (consentManager.canRequestAds()) {
            initAds();
        }

        if (consentManager.isPrivacyOptionsRequired()) {
            // Regenerate the options menu.
            invalidateOptionsMenu();
        }
    }

    private void onExitButtonClick(View v) {
        showExitDialog();
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        // A recreated or finished screen must not show the splash ad.
        if (splashTimer != null)
            splashTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.aboutUs:
                // Cancelling here keeps onFinish from showing the app open ad after the user has
                // moved on to another screen.
                if (splashTimer != null)
                    splashTimer.cancel();

                startActivity(new Intent(this, AboutUs.class));
                break;
            case R.id.selectCakeBtn:
                if (splashTimer != null)
                    splashTimer.cancel();

                startActivity(new Intent(this, SelectCake.class));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        paymentPrefs = getSharedPreferences("payment", Context.MODE_PRIVATE);
        showAds = paymentPrefs.getBoolean("check", true);
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // Ad initialization starts only from this callback, not directly in onCreate.
        consentManager.requestConsent(this, this::onConsentInfoUpdated);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        aboutUsButton = findViewById(R.id.aboutUs);
        selectCakeButton = findViewById(R.id.selectCakeBtn);
        titleView = findViewById(R.id.title);
        aboutUsButton.setOnClickListener(this);
        selectCakeButton.setOnClickListener(this);
        linkText = findViewById(R.id.linkText);
        // The string resource is parsed as HTML, and LinkMovementMethod makes its links tappable.
        linkText.setText(Html.fromHtml(getResources().getString(R.string.server_hint_2)));
        linkText.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.btn_exit).setOnClickListener(this::onExitButtonClick);


    }


}
