/*
 * Shows the finished cake card, loaded from the file path passed in the launch intent, and lets
 * the user share it, save it to the gallery, go back to editing, or leave. When ads are enabled,
 * the back, save, edit and share paths first show a three-second full-screen loading dialog and
 * then an interstitial ad. The tapped action is replayed afterwards through clickSource and
 * runClickedAction. The billing client connects on create, looks up one in-app product and wires
 * the purchase views to it; a completed or already-owned purchase stores the ads-off flag. After
 * each share or save, a counter is bumped, and the rate dialog may follow. Its choices are kept as
 * integers in two preference files and can open the in-app review flow or the store page.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.google.android.gms.tasks.Task;

/**
 * The activity is its own click listener for the action buttons, and the purchases-updated
 * listener for the billing client built in connectBilling.
 */
public class DownloadShare extends AppCompatActivity implements View.OnClickListener, PurchasesUpdatedListener {
    Button removeAdsButton, buyButton, shareButton;
    TextView priceText;
    ImageView cardImageView;
    Dialog loadingDialog;
    Bitmap cardBitmap;
    private AdView adView;
    File savedImageFile;
    Button saveButton, editButton, aboutButton;
    /**
     * photoPath comes from the "photopath" intent extra and is decoded once into cardBitmap, which
     * both save and share then write out.
     */
    String photoPath, cardName;
    /**
     * imageCounter lives only in memory, so it restarts at 0 for each new instance of the screen;
     * rateCounter mirrors "ratekey" in the "MyPref" file.
     */
    int imageCounter = 0, rateCounter = 0;
    String appUrl = "https://play.google.com/store/apps/details?id=com.mirebex.WriteNameOnBirthdayCake";
    /**
     * ratingState mirrors "key" in "MyPref"; the value 3 stops the rate dialog after share or
     * save. clickSource holds the pending tap (0 back, 1 share, 2 save, 3 edit) for
     * runClickedAction to replay.
     */
    int ratingState = 0, clickSource = 0;
    /**
     * adsEnabled holds the stored "check" flag, true by default. canShowAd is a per-screen gate:
     * it is cleared after each countdown and after a load failure, and set again only when an ad
     * is dismissed.
     */
    Boolean adsEnabled, canShowAd;
    SharedPreferences paymentPrefs, mainPrefs, reviewPrefs;
    /**
     * reviewState mirrors "key1" in "MyPref1"; at 0 a rate tap starts the in-app review flow, and
     * any other value sends the user to the store page.
     */
    int reviewState;
    BillingClient billingClient;
    /**
     * The interstitial stays null until a load succeeds, and is set back to null after it is
     * dismissed or fails to show; the null case decides whether the countdown shows an ad or runs
     * the action directly.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_share);
        // Connecting billing is asynchronous; the product query and the purchase listeners it
        // installs come later, from the setup callback.
        connectBilling();
        findViewById(R.id.back).setOnClickListener(v -> onBackClicked(v));
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        ratingState = mainPrefs.getInt("key", 0);
        rateCounter = mainPrefs.getInt("ratekey", 0);
        paymentPrefs = getSharedPreferences("payment", MODE_PRIVATE);
        // Without a stored value, ads are on, so a fresh install shows them until a purchase
        // writes false.
        adsEnabled = paymentPrefs.getBoolean("check", true);
        canShowAd = adsEnabled;
        reviewPrefs = getSharedPreferences("MyPref1", MODE_PRIVATE);
        reviewState = reviewPrefs.getInt("key1", 0);
        removeAdsButton = findViewById(R.id.ptn1);
        buyButton = findViewById(R.id.buyButton);
        priceText = findViewById(R.id.priceText);
        cardImageView = findViewById(R.id.card25);
        shareButton = findViewById(R.id.share);
        saveButton = findViewById(R.id.save);
        editButton = findViewById(R.id.edit);
        aboutButton = findViewById(R.id.about);
        // onClick has no case for this button's id, so a tap does nothing until loadInAppProducts
        // replaces the listener with the purchase launcher.
        removeAdsButton.setOnClickListener(this);
        // The card image also routes to onClick, where no case matches its id, so a tap on it has
        // no effect.
        cardImageView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        removeAdsButton.setVisibility(View.GONE);
        photoPath = getIntent().getStringExtra("photopath");
        // decodeFile yields null when the path cannot be decoded, and the ImageView then shows
        // nothing.
        cardBitmap = BitmapFactory.decodeFile(photoPath);
        cardImageView.setImageBitmap(cardBitmap);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.uptodown);
        cardImageView.setAnimation(animation);
        // Both ad kinds load only when ads are enabled; otherwise adView stays null and
        // interstitialAd is never set.
        if (adsEnabled) {
            // The banner stays hidden until an ad has actually loaded
            adView = findViewById(R.id.banner_view);
            adView.setVisibility(View.GONE);
            AdRequest adRequest = new AdRequest.Builder().build();
            // loadAd is called before the listener below is attached.
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            loadInterstitialAd();
        }
        findViewById(R.id.shareapp).setOnClickListener(v -> shareApp(v));

    }

    private void shareApp(View view) {

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL,
                new String[]{""});
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, "Hey, I found this cool app " + "\"" + getResources().getString(R.string.app_name) + "\"" + " on play store.\nDownload this FREE app here:\n\n " + appUrl);
        email.setType("text/plain");
        startActivity(email);
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-reading on every start picks up a reviewState written by the review callbacks while
        // this screen was covered.
        reviewPrefs = getSharedPreferences("MyPref1", MODE_PRIVATE);
        reviewState = reviewPrefs.getInt("key1", 0);
    }

    @Override
    public void onBackPressed() {
        // Code 0 makes the replay after the ad call onBackPressed again; canShowAd is false by
        // then, so the second call takes the finish branch.
        clickSource = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With ads enabled and online, show a short loading screen followed by the interstitial
        if (adsEnabled && SelectCake.countdownSeconds == 0 && canShowAd && networkInfo != null) {
            loadingDialog = new Dialog(this, android.R.style.Theme_Light);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // The dialog cannot be cancelled, so the back key cannot dismiss it while the
            // countdown is running.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            startAdCountdown();
        } else {
            finish();
            // The static Customize.backState is set to 2 before leaving, for another screen to
            // read.
            Customize.backState = 2;
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Each of save, edit and share follows the same pattern: record clickSource, then
                // either start the ad countdown or do the action at once.
                clickSource = 2;
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (adsEnabled && SelectCake.countdownSeconds == 0 && canShowAd && networkInfo != null) {
                    loadingDialog = new Dialog(this, android.R.style.Theme_Light);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.loading_dialog);
                    loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    startAdCountdown();
                } else {
                    try {
                        // From Android 10 on, the card bitmap goes through MediaStore; older
                        // versions capture the ImageView to a file and broadcast a scan of its
                        // folder.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            saveCardBitmap(cardBitmap, "Write Name on Birthday Cake");
                        } else {
                            captureAndSaveImage();
                            scanSavedFolder();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.edit:
                clickSource = 3;
                ConnectivityManager connectivityManager1 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo1 = connectivityManager1.getActiveNetworkInfo();
                if (adsEnabled && SelectCake.countdownSeconds == 0 && canShowAd && networkInfo1 != null) {
                    loadingDialog = new Dialog(this, android.R.style.Theme_Light);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.loading_dialog);
                    loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    startAdCountdown();
                } else {
                    // Combining the clear-task and new-task flags empties the task, so SelectCake
                    // starts as the only activity and this screen is gone.
                    Customize.backState = 0;
                    Intent intent = new Intent(DownloadShare.this, SelectCake.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                break;
            case R.id.about:
                // About opens directly, with no ad gate and no clickSource.
                Intent intent1 = new Intent(DownloadShare.this, AboutUs.class);
                startActivity(intent1);
                break;
            case R.id.share:
                clickSource = 1;
                ConnectivityManager connectivityManager2 = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo2 = connectivityManager2.getActiveNetworkInfo();
                if (adsEnabled && SelectCake.countdownSeconds == 0 && canShowAd && networkInfo2 != null) {
                    loadingDialog = new Dialog(this, android.R.style.Theme_Light);
                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    loadingDialog.setContentView(R.layout.loading_dialog);
                    loadingDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    startAdCountdown();
                } else {
                    // Share is the last case, so the missing break has no effect.
                    shareCardImage();
                }
        }
    }

    private void startAdCountdown() {
        // The timer runs three seconds in one-second steps; the ticks only log, and all the work
        // happens in onFinish.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                // toSeconds truncates, so the +1 counts up to the next whole second; for example,
                // 1999 ms left logs 2.
                long secondsLeft = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1;
                Log.e("Abc", "Time:-" + secondsLeft);
            }

            public void onFinish() {
                // When an ad is ready, the tapped action waits for the ad's dismiss or failure
                // callback; otherwise it runs at once.
                if (interstitialAd != null) {
                    interstitialAd.show(DownloadShare.this);
                } else {
                    runClickedAction();
                }
                loadingDialog.dismiss();
                // Clearing the gate here keeps the replayed action from starting another
                // countdown.
                canShowAd = false;
            }
        }.start();
    }

    // Runs the action whose tap startAdCountdown held back; with canShowAd false no ad comes first.
    private void runClickedAction() {
        // Clearing first matters on the no-ad branch of onFinish, which calls this before it sets
        // canShowAd to false itself.
        canShowAd = false;
        switch (clickSource) {
            case 0: onBackPressed(); break;
            case 1: onClick(shareButton); break;
            case 2: onClick(saveButton); break;
            case 3: onClick(editButton); break;
        }
    }

    /**
     * Asks the media scanner to index the same folder that captureAndSaveImage writes to, so the
     * new image shows up in galleries.
     */
    private void scanSavedFolder() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String path = Environment.getExternalStorageDirectory() + "/" + "Name on Birthday Cake" + "/";
        intent.setData(Uri.fromFile(new File(path)));
        sendBroadcast(intent);
    }

    public void shareCardImage() {
        // Each share adds one to the rate counter and stores it under "ratekey" right away.
        rateCounter++;
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mainPrefs.edit();
        editor1.putInt("ratekey", rateCounter);
        editor1.apply();
        // The share copy goes to app-specific storage under a fixed name, so each share overwrites
        // the previous Card.png.
        File path = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "my_images");
        path.mkdirs();
        File file = new File(path, "Card.png");
        try {
            FileOutputStream stream = new FileOutputStream(file);
            cardBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A write failure is logged and the share is abandoned, with the counter already
            // bumped.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
        // package-name-plus-".provider" authority covers the file.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the content URI without storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        // Request code 10 is what onActivityResult checks before offering the rate dialog.
        startActivityForResult(shareIntent, 10);
    }

    private void saveCardBitmap(Bitmap bitmap, String folderName) throws IOException {
        OutputStream fos;
        cardName = "Card";
        rateCounter++;
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mainPrefs.edit();
        editor1.putInt("ratekey", rateCounter);
        editor1.apply();
        // The only caller in this class runs on Android 10 or later, where the MediaStore branch
        // applies; folderName is used only by the other branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, cardName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // The relative path places the image in a DCIM subfolder, with no storage permission
            // needed on these versions.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Write Name on Birthday Cake");
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + File.separator + folderName;
            File file = new File(imagesDir);
            if (!file.exists()) {
                file.mkdir();
            }
            // This branch names files with the in-memory counter, for example Card0, then Card1
            // within one visit.
            File image = new File(imagesDir, cardName + imageCounter + ".jpeg");
            imageCounter++;
            fos = new FileOutputStream(image);
        }
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        // The success dialog is created before the stream is flushed and closed; all of this runs
        // in one call on the main thread.
        showSaveOptionsDialog();
        fos.flush();
        fos.close();
    }

    private void showSaveOptionsDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(DownloadShare.this).create();
        // AlertDialog sets up its own content when first shown, so the custom layout is set after
        // show() to replace it, and the buttons are looked up only then.
        alertDialog.show();
        alertDialog.setContentView(R.layout.successalert);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("");
        Button shareImageBtn = alertDialog.findViewById(R.id.shareImage);
        Button continueBtn = alertDialog.findViewById(R.id.close);
        shareImageBtn.setOnClickListener(v -> onShareImageClicked(alertDialog, v));
        continueBtn.setOnClickListener(v -> onContinueClicked(alertDialog, v));
    }

    private void onContinueClicked(AlertDialog alertDialog, View v) {
        // Unless the user has opted out or rated (state 3), continuing stores 1 under "key" and
        // opens the rate dialog; the ratingState field itself is left unchanged.
        if (ratingState != 3) {
            mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = mainPrefs.edit();
            editor1.putInt("key", 1);
            editor1.apply();
            showRateDialog();
        }
        alertDialog.dismiss();
    }

    private void onShareImageClicked(AlertDialog alertDialog, View v) {
        // Sharing from here reaches the rate dialog through onActivityResult instead of directly.
        shareCardImage();
        alertDialog.dismiss();
    }

    public void captureAndSaveImage() {
        try {
            String dir = Environment.getExternalStorageDirectory() + "/" + "Name on Birthday Cake" + "/";
            File file = new File(dir);
            if (!file.exists()) file.mkdirs();
            // The saved image is rendered from the ImageView at its on-screen size, not from the
            // full decoded bitmap.
            cardImageView.setDrawingCacheEnabled(true);
            cardImageView.buildDrawingCache();
            // The cache is copied before caching is disabled, because disabling it discards the
            // cached bitmap.
            Bitmap bitmap = Bitmap.createBitmap(cardImageView.getDrawingCache());
            cardImageView.setDrawingCacheEnabled(false);
            // Find the first unused file name
            do {
                // With Image0.png and Image1.png present and a counter of 0, this tries 0 and 1,
                // writes Image2.png, and leaves the counter at 3.
                savedImageFile = new File(file, "Image" + imageCounter + ".png");
                imageCounter++;
            } while (savedImageFile.exists());
            FileOutputStream out = new FileOutputStream(savedImageFile);
            // PNG is lossless, so the quality value of 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(this, new String[]{savedImageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        showSaveOptionsDialog();
        MediaScannerConnection.scanFile(this, new String[]{savedImageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                Log.i("ExternalStorage", "Scanned " + path + ":");
                Log.i("ExternalStorage", "-> uri=" + uri);
            }
        });
    }

    public void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource; on success, the loaded ad is stored and
        // given callbacks that drive the replay of the tapped action.
        InterstitialAd.load(this, getString(R.string.ad_interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd intersAd) {
                interstitialAd = intersAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The held-back action runs while canShowAd is still false, so it cannot
                        // trigger another ad; only afterwards is the gate reopened for the next
                        // tap.
                        runClickedAction();
                        canShowAd = true;
                        interstitialAd = null;
                        // Cancelling and restarting the static SelectCake timer happens only when
                        // that screen has created one.
                        if (SelectCake.countDownTimer != null) {
                            SelectCake.countDownTimer.cancel();
                            SelectCake.startCountdownTimer();
                        }
                        loadInterstitialAd();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // A failed show drops the ad and still runs the tapped action, so the user
                        // is never left at the loading screen.
                        interstitialAd = null;
                        runClickedAction();
                        loadInterstitialAd();
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The loading dialog may already be gone, because onFinish dismisses it
                        // right after calling show().
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        SelectCake.startCountdownTimer();
                        // Loading starts while this ad is still on screen, so another ad can be
                        // ready for the next gated tap.
                        loadInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                interstitialAd = null;
                Log.i("MainActivity", loadAdError.getMessage());
                // After a failed load, taps take the direct branch, because the ad condition needs
                // canShowAd.
                canShowAd = false;
            }
        });
    }

    private void connectBilling() {
        // Setting this activity as the listener routes purchase results to onPurchasesUpdated;
        // enablePendingPurchases is required before build() in this billing library.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // do nothing
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult response) {
                if (response.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadInAppProducts();
                }
            }
        });
    }

    public void loadInAppProducts() {
        // Details are requested for the one in-app product "stop.ads"; the response decides
        // whether the purchase views become active.
        List<String> skuList = new ArrayList<>();
        skuList.add("stop.ads");
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Listeners are replaced only on an OK response with a list; an empty list
                    // would make get(0) throw, which the launchers catch and log.
                    if (skuDetailsList != null) {
                        removeAdsButton.setOnClickListener(v -> launchPurchaseFromRemoveAds(skuDetailsList, v));
                        buyButton.setOnClickListener(v -> launchPurchaseFromBuy(skuDetailsList, v));
                        priceText.setOnClickListener(v -> launchPurchaseFromPrice(skuDetailsList, v));
                    }
                }
            }

            // The three launchers are identical and differ only in which view calls them; each
            // starts the billing flow for the first product returned.
            private void launchPurchaseFromRemoveAds(List<SkuDetails> skuDetailsList, View v) {
                try {
                    BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(DownloadShare.this, billingFlowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void launchPurchaseFromBuy(List<SkuDetails> skuDetailsList, View v) {
                try {
                    BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(DownloadShare.this, billingFlowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private void launchPurchaseFromPrice(List<SkuDetails> skuDetailsList, View v) {
                try {
                    BillingFlowParams billingFlowParams = BillingFlowParams
                            .newBuilder()
                            .setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(DownloadShare.this, billingFlowParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Turns ads off after a successful purchase or when the item is already owned
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (adsEnabled) {
                // The flag is written to "payment" preferences, so later screens read ads as off.
                SharedPreferences.Editor editor1 = paymentPrefs.edit();
                editor1.putBoolean("check", false);
                editor1.apply();
                adsEnabled = false;
            }
            // Finishing and relaunching with the same intent rebuilds the screen, so onCreate
            // reads the stored false and skips all ad loading; the purchase loop below still runs
            // in this instance.
            finish();
            startActivity(getIntent());
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned item turns ads off without restarting, so the banner already shown
            // stays until the screen is reopened, but taps stop taking the ad path.
            if (adsEnabled) {
                SharedPreferences.Editor editor1 = paymentPrefs.edit();
                editor1.putBoolean("check", false);
                editor1.apply();
                adsEnabled = false;
            }
        }
    }

    void handlePurchase(Purchase purchase) {
        // Only completed purchases are consumed; pending ones are left for a later update.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener consume = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    Log.i("tag", billingResult.getDebugMessage());
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        SharedPreferences.Editor editor1 = paymentPrefs.edit();
                        editor1.putBoolean("check", false);
                        editor1.apply();
                        adsEnabled = false;

                    }

                }
            };
            // Consuming makes the product purchasable again; a successful consume writes the
            // ads-off flag once more.
            billingClient.consumeAsync(consumeParams, consume);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the rate offer follows any return from the share
        // sheet.
        if (requestCode == 10) {
            if (ratingState != 3) {
                mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = mainPrefs.edit();
                editor1.putInt("key", 1);
                editor1.apply();
                showRateDialog();
            }
        }
    }

    public void launchReviewFlow() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        // The review API needs two steps: requestReviewFlow yields a ReviewInfo, which
        // onReviewRequested then passes to launchReviewFlow.
        manager.requestReviewFlow().addOnCompleteListener(task -> onReviewRequested(manager, task));
    }

    public void showRateDialog() {
        // Lookups of views missing from the layout would return null; the resulting exception is
        // caught and logged, and the dialog stays open.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(DownloadShare.this).create();
            alertDialog.show();
            alertDialog.setContentView(R.layout.rateus);
            alertDialog.setCancelable(false);
            Button rateus = alertDialog.findViewById(R.id.rate);
            Button remindme = alertDialog.findViewById(R.id.remindme);
            Button nothanks = alertDialog.findViewById(R.id.nothanks);
            LinearLayout starlayout = alertDialog.findViewById(R.id.starrating);
            // The star row and the rate button behave the same way.
            starlayout.setOnClickListener(v -> onRateLayoutClicked(alertDialog, v));
            rateus.setOnClickListener(v -> onRateButtonClicked(alertDialog, v));
            remindme.setOnClickListener(v -> onRemindLaterClicked(alertDialog, v));
            nothanks.setOnClickListener(v -> onNoThanksClicked(alertDialog, v));
        } catch (Exception e) {
            Log.e("A", "Error" + e);
        }
    }

    private void onReviewRequested(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(this, task.getResult()).addOnCompleteListener(this::onReviewFlowDone);
        } else {
            reviewState = 0;
            reviewPrefs = getSharedPreferences("MyPref1", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = reviewPrefs.edit();
            editor1.putInt("key1", reviewState);
            editor1.apply();
            ratingState = 1;
            rateCounter = 2;
            mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = mainPrefs.edit();
            editor.putInt("key", ratingState);
            editor.apply();
        }
    }

    private void onReviewFlowDone(Task<Void> reviewFlow) {
        // Success means the review flow finished; a stored 3 makes later rate taps open the store
        // page instead.
        if (reviewFlow.isSuccessful()) {
            reviewState = 3;
        } else {
            reviewState = 0;
        }
        reviewPrefs = getSharedPreferences("MyPref1", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = reviewPrefs.edit();
        editor1.putInt("key1", reviewState);
        editor1.apply();
        ratingState = 1;
        rateCounter = 2;
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = mainPrefs.edit();
        editor.putInt("key", ratingState);
        editor.apply();
    }

    private void onNoThanksClicked(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        // Declining stores 3, which suppresses the rate dialog in onContinueClicked and
        // onActivityResult, and resets the stored share/save count to 0.
        ratingState = 3;
        rateCounter = 0;
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mainPrefs.edit();
        editor1.putInt("key", ratingState);
        editor1.putInt("ratekey", rateCounter);
        editor1.apply();
    }

    private void onRemindLaterClicked(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        // Storing 0 keeps the dialog coming back after the next share or save, because only 3
        // suppresses it.
        ratingState = 0;
        mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = mainPrefs.edit();
        editor1.putInt("key", ratingState);
        editor1.apply();
    }

    private void onRateButtonClicked(AlertDialog alertDialog, View v) {
        // The path depends on reviewState: at 0 the in-app review starts; otherwise the store page
        // opens and state 3 is stored so the dialog stops appearing.
        if (reviewState == 0) {
            rateCounter = 2;
            launchReviewFlow();
            alertDialog.dismiss();
        } else {
            alertDialog.dismiss();
            ratingState = 3;
            mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = mainPrefs.edit();
            editor1.putInt("key", ratingState);
            editor1.apply();
            Uri uri = Uri.parse(appUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    private void onRateLayoutClicked(AlertDialog alertDialog, View view) {
        // This is the same decision as the rate button, reached by tapping the star row instead.
        if (reviewState == 0) {
            rateCounter = 2;
            launchReviewFlow();
            alertDialog.dismiss();
        } else {
            alertDialog.dismiss();
            ratingState = 3;
            mainPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
            SharedPreferences.Editor editor1 = mainPrefs.edit();
            editor1.putInt("key", ratingState);
            editor1.apply();
            Uri uri = Uri.parse(appUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
