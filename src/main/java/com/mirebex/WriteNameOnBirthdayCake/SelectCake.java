/*
 * Shows a grid of 24 cake pictures; a tap saves the picked cake's number in preferences and opens
 * Customize. On creation it asks ConsentManager for ad consent, and the callback initializes
 * Mobile Ads once, loading banner and native ads only while the stored "payment"/"check" flag is
 * true. It also connects a billing client, queries the one-time "stop.ads" product and wires the
 * remove-ads button to its purchase flow, clearing the flag once a purchase is confirmed or
 * consumed. Pressing back shows a rating dialog until the user has decided, and the decision and
 * in-app review outcome persist in "MyPref"/"key" and "MyPref1"/"key1".
 */
package com.mirebex.WriteNameOnBirthdayCake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.FormError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ads.NativeAdLoader;

/**
 * The activity is the click listener for all 24 cake images and, through setListener in
 * initBillingClient, the receiver of every purchase update from the billing client.
 */
public class SelectCake extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    Button removeAdsButton;
    /**
     * Static and reassigned on every onCreate through initBillingClient; handlePurchase and
     * queryAdRemovalProduct use whichever client was built last.
     */
    public static BillingClient billing_client;
    Activity activity;
    /**
     * Boxed flag read in onCreate from "payment"/"check" with default true; initAds and loadAds
     * unbox it, so it must be set before either runs, and it turns false once a purchase is
     * confirmed.
     */
    Boolean showAds;
    ImageView cakeImage1,cakeImage2,cakeImage3,cakeImage4,cakeImage5,cakeImage6,cakeImage7,cakeImage8,cakeImage9,cakeImage10,cakeImage11,
            cakeImage12,cakeImage13,cakeImage14,cakeImage15,cakeImage16,cakeImage17,cakeImage18,cakeImage19,cakeImage20;
    ImageView cakeImage21,cakeImage22,cakeImage23,cakeImage24;
    ImageButton shareButton;
    SharedPreferences sharedPreferences,paymentPref,reviewPref;
    String appName;
    private AdView adView;
    String StoreURL="https://play.google.com/store/apps/details?id=com.mirebex.WriteNameOnBirthdayCake";
    /**
     * 3 means the user answered the exit dialog with rate or no thanks, 0 means ask again;
     * persisted under "MyPref"/"key" and reloaded in onCreate and onStart.
     */
    int ratestatus=0;
    /**
     * Static, so the timer and its remaining time can be read without an instance of this
     * activity.
     */
    static CountDownTimer countDownTimer;
    /**
     * 3 after an in-app review flow completed successfully, 0 otherwise; persisted under
     * "MyPref1"/"key1" and used by the rate buttons to choose between the in-app review and the
     * store page.
     */
    int reviewState;
    public static long countdownSeconds;
    /**
     * Kept only in memory: 2 once the dialog was answered or a review attempted in this instance,
     * letting the next back press leave without the dialog; a new instance starts at 0.
     */
    int promptStatus=0;
    /**
     * Guards initAds so the SDK is initialized and ads are requested at most once per activity
     * instance, even if the consent callback runs more than once.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private ConsentManager consentManager;
    /**
     * hiddenLayout is hidden in onCreate; nativeAdLayout is looked up in loadAds and handed to
     * NativeAdLoader.
     */
    LinearLayout hiddenLayout,nativeAdLayout;
    String logTag="App";
    FrameLayout bannerFrame;

    /**
     * Runs 120000 ms with a tick every 1000 ms; a tick at 95000 ms logs minutes 1 and seconds 35
     * and sets countdownSeconds to 95.
     */
    public static void startCountdownTimer() {
        // Initialize the countdown timer for 2 minutes (120 seconds).
        countDownTimer = new CountDownTimer(2 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Update the countdownSeconds variable as the timer ticks.
                long seconds = (millisUntilFinished/ 1000) % 60;
                // Whole minutes left, wrapped at 60; for 95000 ms, 95000 / 60000 = 1.
                long minutes=millisUntilFinished/ 60000 % 60;
                Log.e("A","Time:-"+minutes+"::"+seconds);
                // Total whole seconds left, not the seconds part shown in the log.
                countdownSeconds = millisUntilFinished / 1000;

            }

            // Zero marks the full two minutes as elapsed for any reader of countdownSeconds.
            @Override
            public void onFinish() {
                // When the timer finishes, reset the countdownSeconds to 0.
                countdownSeconds = 0;
            }
        }.start();
    }
    /**
     * getAndSet returns the previous value, so only the first caller sees false and continues;
     * every later call returns at once.
     */
    private void initAds() {
        // Ensure Mobile Ads SDK is initialized only once
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this);

        // The SDK is initialized even when ads were bought; only the ad requests are skipped.
        if (showAds) {
            // Ads are allowed; load ads
            loadAds();
        }
    }

    // Handle consent errors (if any) and initialize ads based on consent status
    private void onConsentInfoUpdated(FormError formError) {
        // A form error is only logged; the method still goes on, because canRequestAds can already
        // be true from consent stored earlier.
        if (formError != null) {
            // Log the error
            Log.w("", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        }

        // Ads start only when the consent state allows requesting them; otherwise nothing is
        // loaded in this instance.
        if (consentManager.canRequestAds()) {
            // Consent is obtained, initialize ads
            initAds();
        }

        // Asks the system to rebuild the options menu when the consent state says a privacy
        // options entry must be offered.
        if (consentManager.isPrivacyOptionsRequired()) {
            // Privacy options are required; show privacy options
            invalidateOptionsMenu();
        }
    }
    /**
     * The on-screen back button goes through onBackPressed, so the same exit dialog rule applies
     * to it.
     */
    private void onBackButtonClicked(View view) {
        onBackPressed();
    }
    /**
     * Sends a plain-text share intent with the app name as subject and a message ending with the
     * store page address.
     */
    private void shareApp(View view) {
        Intent i = new Intent(android.content.Intent.ACTION_SEND);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });
        i.putExtra(android.content.Intent.EXTRA_SUBJECT,  getResources().getString(R.string.app_name));
        i.putExtra(android.content.Intent.EXTRA_TEXT, "Hey, I found this cool app \"" + getResources().getString(R.string.app_name)
                + "\" on play store.\nDownload this FREE app here:\n\n " + StoreURL);
        i.setType("text/plain");
        startActivity(i);
    }

    /**
     * With no successful in-app review yet (reviewState 0) it starts the review flow and sets
     * promptStatus 2 so the next back press exits; otherwise it stores rate status 3, which stops
     * the dialog for good, and opens the store page.
     */
    private void onRateNowClicked(AlertDialog dialog, View view) {
        if (reviewState == 0) {
            promptStatus = 2;
            launchReviewFlow();
            dialog.dismiss();
        } else {
            dialog.dismiss();
            ratestatus = 3;
            sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("key", ratestatus);
            editor.apply();
            Uri uri = Uri.parse(StoreURL);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Handles the dialog's second rate button exactly like onRateNowClicked, so both buttons lead
     * to the same outcome.
     */
    private void onRateNowClickedAlt(AlertDialog dialog, View view) {
        if (reviewState == 0) {
            promptStatus = 2;
            launchReviewFlow();
            dialog.dismiss();
        } else {
            dialog.dismiss();
            ratestatus = 3;
            sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("key", ratestatus);
            editor.apply();
            Uri uri = Uri.parse(StoreURL);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        }
    }

    /**
     * Stores rate status 3, so onBackPressed skips the dialog in this and every later session,
     * since onStart reloads the value.
     */
    private void onNoThanksClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
        ratestatus = 3;
        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key", ratestatus);
        editor.apply();
    }

    /**
     * Stores 0 so later sessions ask again, while promptStatus 2 lets the user leave this one
     * without seeing the dialog twice.
     */
    private void onRemindLaterClicked(AlertDialog dialog, View view) {
        dialog.dismiss();
        ratestatus = 0;
        promptStatus = 2;
        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key", ratestatus);
        editor.apply();
    }

    /**
     * Saves 3 in "MyPref1"/"key1" when the review flow task succeeded and 0 when it failed, then,
     * as Remind later does, saves rate status 0 and sets promptStatus 2.
     */
    private void onReviewFlowDone(Task<Void> reviewFlow) {
        if (reviewFlow.isSuccessful()) {
            reviewState=3;
        } else {
            reviewState = 0;
        }
        reviewPref = getSharedPreferences("MyPref1", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = reviewPref.edit();
        editor1.putInt("key1", reviewState);
        editor1.apply();
        ratestatus = 0;
        promptStatus = 2;
        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("key", ratestatus);
        editor.apply();
    }

    /**
     * On a successful ReviewInfo request the flow is launched and its completion goes to
     * onReviewFlowDone; a failed request stores the same values as a failed flow.
     */
    private void onReviewRequested(ReviewManager manager, Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            manager.launchReviewFlow(this, request.getResult()).addOnCompleteListener(this::onReviewFlowDone);
        } else {
            reviewState = 0;
            reviewPref = getSharedPreferences("MyPref1", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = reviewPref.edit();
            editor1.putInt("key1", reviewState);
            editor1.apply();
            ratestatus = 0;
            promptStatus = 2;
            sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("key", ratestatus);
            editor.apply();
        }
    }
    //initate Billing Client
    private void initBillingClient() {
        // setListener(this) routes every purchase result, including ones from launchBillingFlow,
        // to onPurchasesUpdated.
        billing_client = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        // The connection is asynchronous; the product is queried only after setup reports OK, so
        // until then, or if setup fails, the remove-ads button has no click listener.
        billing_client.startConnection(
                new BillingClientStateListener() {
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryAdRemovalProduct(); // Call the method to query the ad removal product.
                        }
                    }
                });
    }
    /**
     * The banner is hidden until its listener reports a loaded ad, so a failed load never shows an
     * empty banner; the native ad is loaded separately into bannerFrame and nativeAdLayout.
     */
    private void loadAds() {
        if (showAds) {
            adView = findViewById(R.id.adView);
            adView.setVisibility(View.GONE);
            bannerFrame = findViewById(R.id.bannerFrameCakes);
            nativeAdLayout=findViewById(R.id.nativeTemplate);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            NativeAdLoader.load(this, bannerFrame,nativeAdLayout);
        }
    }
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            boolean purchased = false;
            if (list != null) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased = true;
                    }
                }
            }
            if (showAds && purchased) {
                SharedPreferences.Editor editor1 = paymentPref.edit();
                editor1.putBoolean("check", false);
                editor1.apply();
                showAds = false;
            }
            // The restart happens before the purchases are handled; the consume calls still run on
            // this instance's fields.
            finish();
            startActivity(getIntent());
            if (list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            {
                // Item is already owned; remove ads
                if (showAds) {
                    SharedPreferences.Editor editor1 = paymentPref.edit();
                    editor1.putBoolean("check", false);
                    editor1.apply();
                    showAds = false;
                }
            }
        }
    }
    /**
     * Only PURCHASED items are consumed; pending ones are left alone. A consumed one-time product
     * can be bought again, and a successful consume clears the "check" flag once more.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, String s) {
                    // Logs the billing library's debug message for every consume result, success
                    // or not.
                    Log.i(logTag, billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Remove Ads on consume success only
                        SharedPreferences.Editor editor1 = paymentPref.edit();
                        editor1.putBoolean("check", false);
                        editor1.apply();
                        showAds = false;
                    }
                }
            };
            billing_client.consumeAsync(consumeParams, consumeResponseListener);
        }
    }

    /**
     * The dialog appears only while ratestatus is not 3 and promptStatus is not 2. For example,
     * first launch (0, 0) shows it; after Remind later promptStatus is 2, so back finishes this
     * screen and opens MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (ratestatus != 3 && promptStatus != 2) {
            showExitDialog();
        } else {
            Intent myIntent = new Intent(SelectCake.this, MainActivity.class);
            finish();
            startActivity(myIntent);
        }
    }
    /**
     * Maps each cake view id to its number 1 to 24; an unknown id keeps the raw id as the number.
     */
    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        int clickedImageNumber=clickedId;
        // Use switch statement to determine which image number was clicked
        switch (clickedId) {
            case R.id.cakeImage1:
                clickedImageNumber=1;
                break;
            case R.id.cakeImage2:
                clickedImageNumber=2;
                break;
            case R.id.cakeImage3:
                clickedImageNumber=3;
                break;
            case R.id.cakeImage4:
                clickedImageNumber=4;
                break;
            case R.id.cakeImage5:
                clickedImageNumber=5;
                break;
            case R.id.cakeImage6:
                clickedImageNumber=6;
                break;
            case R.id.cakeImage7:
                clickedImageNumber=7;
                break;
            case R.id.cakeImage8:
                clickedImageNumber=8;
                break;
            case R.id.cakeImage9:
                clickedImageNumber=9;
                break;
            case R.id.cakeImage10:
                clickedImageNumber=10;
                break;
            case R.id.cakeImage11:
                clickedImageNumber=11;
                break;
            case R.id.cakeImage12:
                clickedImageNumber=12;
                break;
            case R.id.cakeImage13:
                clickedImageNumber=13;
                break;
            case R.id.cakeImage14:
                clickedImageNumber=14;
                break;
            case R.id.cakeImage15:
                clickedImageNumber=15;
                break;
            case R.id.cakeImage16:
                clickedImageNumber=16;
                break;
            case R.id.cakeImage17:
                clickedImageNumber=17;
                break;
            case R.id.cakeImage18:
                clickedImageNumber=18;
                break;
            case R.id.cakeImage19:
                clickedImageNumber=19;
                break;
            case R.id.cakeImage20:
                clickedImageNumber=20;
                break;
            case R.id.cakeImage21:
                clickedImageNumber=21;
                break;
            case R.id.cakeImage22:
                clickedImageNumber=22;
                break;
            case R.id.cakeImage23:
                clickedImageNumber=23;
                break;
            case R.id.cakeImage24:
                clickedImageNumber=24;
                break;
            default:
                break;
        }
        // The number is saved in "Key"/"image" before navigation, so it is already stored when
        // Customize starts.
        SharedPreferences sharedPreferences1 = getSharedPreferences("Key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPreferences1.edit();
        editor1.putInt("image", clickedImageNumber);
        editor1.apply();
        // A raw id left by the default case fails this range check, so only a real cake tap opens
        // Customize, though the value was still written above.
        if(clickedImageNumber>=1&&clickedImageNumber<=24) {
            Intent myIntent = new Intent(SelectCake.this, Customize.class);
            startActivity(myIntent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_cake);

        // The singleton is built from the application context, so it is not tied to this activity
        // instance.
        consentManager = ConsentManager.getInstance(getApplicationContext());
        // onConsentInfoUpdated receives both a form result and a request error, so ad setup runs
        // in either case.
        consentManager.requestConsent(this, this::onConsentInfoUpdated);
        initBillingClient();
        hiddenLayout=findViewById(R.id.nativeFrameCakes);
        hiddenLayout.setVisibility(View.GONE);
        activity = SelectCake.this;
        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Restores the saved rate decision; 0 when nothing was saved yet, which allows the exit
        // dialog.
        ratestatus = sharedPreferences.getInt("key",0);
        paymentPref = getSharedPreferences("payment", Context.MODE_PRIVATE);
        // Default true means ads are shown until a purchase writes false.
        showAds = paymentPref.getBoolean("check", true);
        reviewPref = getSharedPreferences("MyPref1", Context.MODE_PRIVATE);
        reviewState = reviewPref.getInt("key1", 0);
        // Back button, share button and remove-ads button are bound here, the last one only later
        // once the product query succeeds.
        findViewById(R.id.back_btn).setOnClickListener(this::onBackButtonClicked);
        shareButton = findViewById(R.id.share_btn);
        removeAdsButton = findViewById(R.id.removeAdsButton);
        // Initialize ImageView variables
        cakeImage1 = findViewById(R.id.cakeImage1);
        cakeImage2 = findViewById(R.id.cakeImage2);
        cakeImage3 = findViewById(R.id.cakeImage3);
        cakeImage4 = findViewById(R.id.cakeImage4);
        cakeImage5 = findViewById(R.id.cakeImage5);
        cakeImage6 = findViewById(R.id.cakeImage6);
        cakeImage7 = findViewById(R.id.cakeImage7);
        cakeImage8 = findViewById(R.id.cakeImage8);
        cakeImage9 = findViewById(R.id.cakeImage9);
        cakeImage10 = findViewById(R.id.cakeImage10);
        cakeImage11 = findViewById(R.id.cakeImage11);
        cakeImage12 = findViewById(R.id.cakeImage12);
        cakeImage13 = findViewById(R.id.cakeImage13);
        cakeImage14 = findViewById(R.id.cakeImage14);
        cakeImage15 = findViewById(R.id.cakeImage15);
        cakeImage16 = findViewById(R.id.cakeImage16);
        cakeImage17 = findViewById(R.id.cakeImage17);
        cakeImage18 = findViewById(R.id.cakeImage18);
        cakeImage19 = findViewById(R.id.cakeImage19);
        cakeImage20 = findViewById(R.id.cakeImage20);
        cakeImage21 = findViewById(R.id.cakeImage21);
        cakeImage22 = findViewById(R.id.cakeImage22);
        cakeImage23 = findViewById(R.id.cakeImage23);
        cakeImage24 = findViewById(R.id.cakeImage24);
        appName = getString(R.string.app_name);
        // Each view gets the drawable with the matching number, so view N shows cake N.
        cakeImage1.setImageResource(R.drawable.cake1);
        cakeImage2.setImageResource(R.drawable.cake2);
        cakeImage3.setImageResource(R.drawable.cake3);
        cakeImage4.setImageResource(R.drawable.cake4);
        cakeImage5.setImageResource(R.drawable.cake5);
        cakeImage6.setImageResource(R.drawable.cake6);
        cakeImage7.setImageResource(R.drawable.cake7);
        cakeImage8.setImageResource(R.drawable.cake8);
        cakeImage9.setImageResource(R.drawable.cake9);
        cakeImage10.setImageResource(R.drawable.cake10);
        cakeImage11.setImageResource(R.drawable.cake11);
        cakeImage12.setImageResource(R.drawable.cake12);
        cakeImage13.setImageResource(R.drawable.cake13);
        cakeImage14.setImageResource(R.drawable.cake14);
        cakeImage15.setImageResource(R.drawable.cake15);
        cakeImage16.setImageResource(R.drawable.cake16);
        cakeImage17.setImageResource(R.drawable.cake17);
        cakeImage18.setImageResource(R.drawable.cake18);
        cakeImage19.setImageResource(R.drawable.cake19);
        cakeImage20.setImageResource(R.drawable.cake20);
        cakeImage21.setImageResource(R.drawable.cake21);
        cakeImage22.setImageResource(R.drawable.cake22);
        cakeImage23.setImageResource(R.drawable.cake23);
        cakeImage24.setImageResource(R.drawable.cake24);
        // All cake views share this activity's onClick, which tells them apart by view id.
        cakeImage1.setOnClickListener(this);
        cakeImage2.setOnClickListener(this);
        cakeImage3.setOnClickListener(this);
        cakeImage4.setOnClickListener(this);
        cakeImage5.setOnClickListener(this);
        cakeImage6.setOnClickListener(this);
        cakeImage7.setOnClickListener(this);
        cakeImage8.setOnClickListener(this);
        cakeImage9.setOnClickListener(this);
        cakeImage10.setOnClickListener(this);
        cakeImage11.setOnClickListener(this);
        cakeImage12.setOnClickListener(this);
        cakeImage13.setOnClickListener(this);
        cakeImage14.setOnClickListener(this);
        cakeImage15.setOnClickListener(this);
        cakeImage16.setOnClickListener(this);
        cakeImage17.setOnClickListener(this);
        cakeImage18.setOnClickListener(this);
        cakeImage19.setOnClickListener(this);
        cakeImage20.setOnClickListener(this);
        cakeImage21.setOnClickListener(this);
        cakeImage22.setOnClickListener(this);
        cakeImage23.setOnClickListener(this);
        cakeImage24.setOnClickListener(this);
        shareButton.setOnClickListener(this::shareApp);

    }
    @Override
    protected void onDestroy() {
        // Detaches the cake drawables from the image views by setting resource 0.
        super.onDestroy();
        cakeImage1.setImageResource(0);
        cakeImage2.setImageResource(0);
        cakeImage3.setImageResource(0);
        cakeImage4.setImageResource(0);
        cakeImage5.setImageResource(0);
        cakeImage6.setImageResource(0);
        cakeImage7.setImageResource(0);
        cakeImage8.setImageResource(0);
        cakeImage9.setImageResource(0);
        cakeImage10.setImageResource(0);
        cakeImage11.setImageResource(0);
        cakeImage12.setImageResource(0);
        cakeImage13.setImageResource(0);
        cakeImage14.setImageResource(0);
        cakeImage15.setImageResource(0);
        cakeImage16.setImageResource(0);
        cakeImage17.setImageResource(0);
        cakeImage18.setImageResource(0);
        cakeImage19.setImageResource(0);
        cakeImage20.setImageResource(0);
    }

    @Override
    protected void onStart() {
        // Reloads the rate and review state each time the screen becomes visible, e.g. after
        // returning from the store page; promptStatus is not reloaded.
        super.onStart();
        sharedPreferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        ratestatus = sharedPreferences.getInt("key",0);
        reviewPref = getSharedPreferences("MyPref1", Context.MODE_PRIVATE);
        reviewState = reviewPref.getInt("key1", 0);
    }
    /**
     * Queries the one-time product "stop.ads"; on OK with a non-null list the remove-ads button
     * launches the purchase flow for the first details entry.
     */
    public void queryAdRemovalProduct() {
        List<String> skuList = new ArrayList<>();
        skuList.add("stop.ads");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billing_client.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    removeAdsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty list makes get(0) throw; the catch prints the stack trace
                            // and no flow starts.
                            try {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetailsList.get(0)).build(); // Use the first SkuDetails in the list.
                                billing_client.launchBillingFlow(SelectCake.this, flowParams);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * show() comes before setContentView because the AlertDialog installs its own layout when
     * first shown, which would replace an earlier content view.
     */
    public void showExitDialog() {
        try {
            AlertDialog exitDialog = new AlertDialog.Builder(activity).create();
            exitDialog.show();
            exitDialog.setContentView(R.layout.dialog_exit);
            // Not cancelable, so the dialog closes only through one of its four buttons.
            exitDialog.setCancelable(false);
            Button rateAltButton = exitDialog.findViewById(R.id.rateAlternateButton);
            Button noThanksButton = exitDialog.findViewById(R.id.noThanksButton);
            Button remindLaterButton = exitDialog.findViewById(R.id.remindLaterButton);
            LinearLayout rateNowButton = exitDialog.findViewById(R.id.rateNowButton);
            rateNowButton.setOnClickListener(v -> onRateNowClicked(exitDialog, v));
            rateAltButton.setOnClickListener(v -> onRateNowClickedAlt(exitDialog, v));
            noThanksButton.setOnClickListener(v -> onNoThanksClicked(exitDialog, v));
            remindLaterButton.setOnClickListener(v -> onRemindLaterClicked(exitDialog, v));
        } catch (Exception e) {
            // A missing button in the layout throws on setOnClickListener; the error is logged and
            // the dialog stays as shown, with no handlers bound.
            Log.e("A", "Error" + e);
        }
    }
    /**
     * Requests a ReviewInfo asynchronously; onReviewRequested launches the flow or stores the
     * failure.
     */
    public void launchReviewFlow() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        manager.requestReviewFlow().addOnCompleteListener(request -> onReviewRequested(manager, request));
    }
}
