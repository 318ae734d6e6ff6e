/*
 * Robolectric tests of the SelectCake screen: the cake grid, sharing, banner and native ads, the
 * remove-ads purchase through the stub BillingClient, and the rate prompt shown on back. Every
 * test clears the ConsentManager singleton first. start() idles the main looper after setup, so
 * callbacks the stubs post there, such as billing answers and ad loads, have already run. Tests
 * check state through the SharedPreferences files the screen writes: payment/check for ads,
 * Key/image for the chosen cake, and MyPref/key and MyPref1/key1 for the rate prompt. The dialog
 * helpers read ShadowAlertDialog's latest dialog, so a screen that opens no dialog leaves the
 * earlier one in place.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.ads.nativead.NativeAdView;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectCakeTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.mirebex.WriteNameOnBirthdayCake";

    @Before
    public void reset() throws Exception {
        // The static singleton is cleared so that consent given in an earlier test does not carry
        // over.
        Field f = ConsentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static SelectCake start() {
        SelectCake a = Robolectric.buildActivity(SelectCake.class).setup().get();
        idle();
        return a;
    }

    private static AlertDialog back(SelectCake a) {
        a.findViewById(R.id.back_btn).performClick();
        // Returns the latest dialog from any activity in this run, so when back opens no dialog,
        // the returned dialog is an old one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Each prompt button is expected to close the dialog once the looper has run its click.
     */
    private static void click(AlertDialog d, int id) {
        d.findViewById(id).performClick();
        idle();
        assertFalse(d.isShowing());
    }

    /**
     * A second back press, after the prompt has been answered or skipped, should finish the screen
     * and start MainActivity.
     */
    private static void assertBackToMain(SelectCake a) {
        a.findViewById(R.id.back_btn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // every cake shows its own image; a tap stores its number and opens Customize
    @Test
    public void cakeTapStoresNumberAndOpensCustomize() {
        SelectCake a = start();
        Resources r = a.getResources();
        String pkg = a.getPackageName();
        // 24 cakes are looked up by name, and cakeImage n must show drawable cake n; for example,
        // view cakeImage7 must be created from drawable cake7.
        for (int n = 1; n <= 24; n++) {
            ImageView v = a.findViewById(r.getIdentifier("cakeImage" + n, "id", pkg));
            assertEquals(r.getIdentifier("cake" + n, "drawable", pkg), shadowOf(v.getDrawable()).getCreatedFromResId());
        }
        // Only the first and last cakes are tapped. Each pair holds a view id and the number
        // expected in Key/image.
        int[][] taps = {{R.id.cakeImage1, 1}, {R.id.cakeImage24, 24}};
        for (int[] t : taps) {
            a.findViewById(t[0]).performClick();
            assertEquals(t[1], prefs("Key").getInt("image", 0));
            assertEquals(Customize.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    // share the app as text with the store link
    @Test
    public void shareSendsStoreLink() {
        SelectCake a = start();
        a.findViewById(R.id.share_btn).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, i.getAction());
        assertEquals("text/plain", i.getType());
        assertTrue(i.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
    }

    // with ads on and consent, the banner and the native ad show
    @Test
    public void adsShowWhenOn() {
        SelectCake a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
        View frame = a.findViewById(R.id.bannerFrameCakes);
        assertTrue(frame.isShown());
        View tpl = frame.findViewById(R.id.nativeTemplate);
        assertTrue(tpl.getParent() instanceof NativeAdView && tpl.isShown());
    }

    // ads off ("check" false): no banner and no native ad
    @Test
    public void adsOffShowNoAd() {
        // Set before start, so the screen is built with ads off.
        prefs("payment").edit().putBoolean("check", false).commit();
        SelectCake a = start();
        assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());
        View frame = a.findViewById(R.id.bannerFrameCakes);
        assertEquals(View.GONE, frame.getVisibility());
        assertFalse(frame.findViewById(R.id.nativeTemplate).getParent() instanceof NativeAdView);
    }

    // remove ads: unpaid answer keeps ads, paid answer turns them off and restarts the screen
    @Test
    public void removeAdsPurchase() {
        SelectCake a = start();
        View buy = a.findViewById(R.id.removeAdsButton);
        // With no purchase armed, the stub cancels the flow, so payment/check stays at its default
        // and the screen stays open.
        assertTrue(buy.performClick());
        idle();
        // The default is true, so a missing key counts as ads on and only a written false passes
        // the later checks.
        assertTrue(prefs("payment").getBoolean("check", true));
        assertFalse(a.isFinishing());
        // Arms the stub for one purchase; the flag is cleared when the next flow is launched.
        BillingClient.setNextFlowPurchased();
        buy.performClick();
        idle();
        assertFalse(prefs("payment").getBoolean("check", true));
        assertTrue(a.isFinishing());
        // A paid answer is expected to finish this screen and start a new SelectCake, which is
        // then built without ads.
        assertEquals(SelectCake.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // "item already owned" turns ads off
    @Test
    public void itemAlreadyOwnedTurnsAdsOff() {
        SelectCake a = start();
        // Calls the purchase listener directly with a null purchase list, bypassing the stub's
        // flow.
        a.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED).build(), null);
        assertFalse(prefs("payment").getBoolean("check", true));
    }

    // back shows the rate prompt; "rate now" runs the review, then back goes to MainActivity
    @Test
    public void backRatePromptRunsReview() {
        SelectCake a = start();
        AlertDialog d = back(a);
        assertTrue(d.isShowing());
        // Rate now is clicked below, so the other three buttons only need to be on screen.
        for (int id : new int[]{R.id.rateAlternateButton, R.id.noThanksButton, R.id.remindLaterButton})
            assertTrue(d.findViewById(id).isShown());
        click(d, R.id.rateNowButton);
        // A value of 3 in MyPref1/key1 records that the review ran, and the test expects no
        // started activity for it.
        assertEquals(3, prefs("MyPref1").getInt("key1", 0));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertBackToMain(a);
    }

    // once the review ran, "rate" opens the store page and marks rated
    @Test
    public void rateOpensStoreOnceReviewRan() {
        // Preset as if the review had already run, so the prompt's rate button is expected to open
        // the store page.
        prefs("MyPref1").edit().putInt("key1", 3).commit();
        SelectCake a = start();
        click(back(a), R.id.rateAlternateButton);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.parse(STORE), i.getData());
        // MyPref/key 3 is the rated mark, and ratePromptStates uses the same value to skip the
        // prompt.
        assertEquals(3, prefs("MyPref").getInt("key", 0));
        assertBackToMain(a);
    }

    // no thanks, remind later, and a fresh start already rated
    @Test
    public void ratePromptStates() {
        SelectCake a = start();
        click(back(a), R.id.noThanksButton);
        assertEquals(3, prefs("MyPref").getInt("key", 0));
        assertBackToMain(a);

        // From 5, remind later is expected to reset the count to 0. Reading with a default of -1
        // proves that a value was actually written.
        prefs("MyPref").edit().putInt("key", 5).commit();
        SelectCake b = start();
        click(back(b), R.id.remindLaterButton);
        assertEquals(0, prefs("MyPref").getInt("key", -1));
        assertBackToMain(b);

        prefs("MyPref").edit().putInt("key", 3).commit();
        // Saved before c starts: if back on c opened a dialog, the latest dialog would change.
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        SelectCake c = start();
        assertBackToMain(c);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }
}
