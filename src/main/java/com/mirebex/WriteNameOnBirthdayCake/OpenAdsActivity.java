/*
 * Shows AdMob app open ads. It records the most recently started activity and observes the whole
 * process's lifecycle, so each time the app comes to the foreground, onStart can show an ad over
 * MainActivity. That happens only when the "check" flag in the "payment" preferences is true
 * (default true) and the "openAdsShow" count in the "ads" preferences is zero. The inner
 * AppOpenAdManager holds at most one loaded ad with its load time and loads a new one when none is
 * usable. On dismissal or show failure it clears the ad, runs the caller's continue callback and
 * preloads the next. MainActivity's splash timer reaches the same manager through showAppOpenAd.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.util.Date;

public class OpenAdsActivity extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {
    /**
     * Cached copies of the "adsShow" and "openAdsShow" counters, re-read on foreground entry,
     * after a load and after a dismissal; a non-zero openAdsShowCount stops both the show on
     * foreground entry and any new loads.
     */
    int adsShowCount, openAdsShowCount;
    boolean showAdsEnabled;
    SharedPreferences paymentPrefs;
    SharedPreferences adsPrefs;
    /**
     * The activity an ad is shown over; null until the first activity starts.
     */
    private Activity currentActivity;
    private AppOpenAdManager adManager;

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerActivityLifecycleCallbacks(this);
        // Registering with ProcessLifecycleOwner makes onStart below fire when the app as a whole
        // moves to the foreground, not once per activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        adManager = new AppOpenAdManager();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Not updated while an ad is on screen, so an activity started during the ad does not
        // replace the one the ad was shown over.
        if (!adManager.isShowing)
            currentActivity = activity;

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {
        // Preferences are re-read on each foreground entry, so values stored while the app was in
        // the background take effect on the next return.
        adsPrefs = getSharedPreferences("ads", Context.MODE_PRIVATE);
        adsShowCount = adsPrefs.getInt("adsShow", 0);
        openAdsShowCount = adsPrefs.getInt("openAdsShow", 0);
        paymentPrefs = getSharedPreferences("payment", Context.MODE_PRIVATE);
        showAdsEnabled = paymentPrefs.getBoolean("check", true);
        if (showAdsEnabled) {
            if (openAdsShowCount == 0) {
                // Only MainActivity gets an ad on foreground entry; returning to any other screen
                // shows nothing.
                if (currentActivity instanceof MainActivity) {
                    DefaultLifecycleObserver.super.onStart(owner);
                    adManager.showAdIfAvailable(currentActivity);
                }
            }
        }
    }


    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    public interface ContinueCallback {
        void onComplete();
    }

    /**
     * Delegates to AppOpenAdManager.showAd, which runs the callback at once when no ad is ready.
     */
    public void showAppOpenAd(Activity activity, ContinueCallback callback) {
        adManager.showAd(activity, callback);
    }


    /**
     * isLoading and isShowing keep loads and shows from overlapping; appOpenAd is non-null only
     * between a successful load and the ad's dismissal or show failure.
     */
    private class AppOpenAdManager {
        private final ConsentManager adsConsent;
        private final String adUnitId;
        private AppOpenAd appOpenAd = null;
        private boolean isLoading = false;
        private boolean isShowing = false;
        private long loadTime = 0;

        public AppOpenAdManager() {
            // The ad unit id comes from the splash_ad string resource.
            this.adUnitId = getString(R.string.splash_ad);
            this.adsConsent = ConsentManager.getInstance(getApplicationContext());
        }

        private static void doNothing() {
        }

        private boolean isAdAvailable() {
            // An ad counts as available only if one is loaded and it was loaded less than four
            // hours ago.
            return appOpenAd != null && isLoadedWithinHours(4);
        }

        private void loadAd(Context context) {
            // Returns early while a load is in flight or a fresh ad is cached, so repeated calls
            // start at most one request.
            if (isLoading || isAdAvailable()) {
                return;
            }
            isLoading = true;
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(context, adUnitId, request, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull AppOpenAd ad) {
                    appOpenAd = ad;
                    isLoading = false;
                    loadTime = (new Date()).getTime();
                    Log.d("AppOpenAdManager", "onAdLoaded.");
                    // Counters are refreshed here so the next showAd decision uses the stored
                    // values.
                    adsPrefs = getSharedPreferences("ads", Context.MODE_PRIVATE);
                    adsShowCount = adsPrefs.getInt("adsShow", 0);
                    openAdsShowCount = adsPrefs.getInt("openAdsShow", 0);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Clearing the flag lets a later showAd start another load; nothing retries
                    // here.
                    isLoading = false;
                    Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.getMessage());
                }
            });
        }

        private void showAdIfAvailable(Activity activity) {
            showAd(activity, () -> doNothing());
        }

        private void showAd(Activity activity, ContinueCallback callback) {
            // A second request while an ad is on screen is dropped, and its callback is not run.
            if (isShowing) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.");
                return;
            }

            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.");
                // The callback runs before any load starts, so callers never wait for a load; an
                // ad fetched here is only used by a later showAd call.
                callback.onComplete();
                if (adsConsent.canRequestAds()) {
                    if (openAdsShowCount == 0) {
                        loadAd(activity);
                    }
                }
                return;
            }
            Log.d("AppOpenAdManager", "Will show ad.");
            appOpenAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Counters are re-read before deciding whether to preload the next ad.
                            adsPrefs = getSharedPreferences("ads", Context.MODE_PRIVATE);
                            adsShowCount = adsPrefs.getInt("adsShow", 0);
                            openAdsShowCount = adsPrefs.getInt("openAdsShow", 0);
                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowing = false;
                            Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.");
                            callback.onComplete();
                            if (adsConsent.canRequestAds()) {
                                if (openAdsShowCount == 0) {
                                    loadAd(activity);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            appOpenAd = null;
                            isShowing = false;
                            Log.d("AppOpenAdManager",
                                    "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                            callback.onComplete();
                            if (adsConsent.canRequestAds()) {
                                if (openAdsShowCount == 0) {
                                    loadAd(activity);
                                }
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.");
                        }

                    });
            // Set before show so overlapping calls and onActivityStarted treat the ad as showing
            // while it opens.
            isShowing = true;
            appOpenAd.show(activity);
        }

        private boolean isLoadedWithinHours(long hours) {
            long dateDifference = (new Date()).getTime() - this.loadTime;
            // Integer division truncates to whole hours: 3 h 59 min gives 3, which is under 4,
            // while exactly 4 h gives 4 and fails.
            long hourDifference = dateDifference / (1000L * 60L * 60L);
            return hourDifference < hours;
        }
    }

}
