/*
 * Builds an AdLoader for the ad unit id held in string resources and gives it two callbacks. A
 * loaded native ad moves the template into a new NativeAdView shown in the frame. A failed load
 * hides the frame. Each call sends one request.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.mirebex.WriteNameOnBirthdayCake.R;

/**
 * Loads one native ad and shows it in the frame, wrapped around the template. The frame stays
 * hidden when no ad comes.
 */
public class NativeAdLoader {

    /**
     * The template must already sit inside a ViewGroup, because the first callback casts its
     * parent and detaches it from there.
     */
    public static void load(Context context, FrameLayout frame, LinearLayout template) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_id))
                .forNativeAd(nativeAd -> {
                    NativeAdView adView = new NativeAdView(context);
                    ((ViewGroup) template.getParent()).removeView(template);
                    adView.addView(template);
                    adView.setNativeAd(nativeAd);
                    // Clearing first leaves the new ad view as the frame's only child.
                    frame.removeAllViews();
                    frame.addView(adView);
                    frame.setVisibility(View.VISIBLE);
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        frame.setVisibility(View.GONE);
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
