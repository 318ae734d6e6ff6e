/*
 * Exercises the DownloadShare result screen under Robolectric with native graphics, so PNGs
 * written and decoded keep real pixels. Each test writes a 40 by 30 red card, opens the activity
 * with that path as the photopath extra, and registers a stream that catches the gallery write.
 * The tests check the MediaStore insert, the FileProvider share intent, the rate dialog and its
 * preference counters, and billing. They also check how the static SelectCake countdown lets
 * actions skip the interstitial for about a minute after one is shown.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import androidx.core.content.FileProvider;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadShareTest {
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.mirebex.WriteNameOnBirthdayCake";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Receives the bytes written through the first gallery insert URI, so the saved PNG can be
     * decoded and checked.
     */
    private final ByteArrayOutputStream gallery = new ByteArrayOutputStream();

    @Before
    public void reset() throws Exception {
        SelectCake.countdownSeconds = 0;
        SelectCake.countDownTimer = null;
        // FileProvider keeps a static map of path settings by authority. Clearing it stops a later
        // test from reusing roots resolved against an earlier test's directories.
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that becomes due. idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private SharedPreferences prefs(String name) {
        return ctx.getSharedPreferences(name, 0);
    }

    /**
     * check=true means ads on. Each call writes a new card file, builds a new activity and hooks
     * its content resolver.
     */
    private DownloadShare start(boolean ads) throws Exception {
        prefs("payment").edit().putBoolean("check", ads).commit();
        Bitmap card = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.RED);
        File f = new File(ctx.getFilesDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            card.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(ctx, DownloadShare.class).putExtra("photopath", f.getPath());
        DownloadShare a = Robolectric.buildActivity(DownloadShare.class, i).setup().get();
        ShadowContentResolver r = shadowOf(a.getContentResolver());
        // The shadow resolver hands out ids from 1, so the activity's first MediaStore insert
        // writes into gallery.
        r.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        idle(0);
        return a;
    }

    private static void assertCard(Bitmap b) {
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        // The red pixel at (5,5) shows that the content survived, not just the size.
        assertEquals(Color.RED, b.getPixel(5, 5));
    }

    /**
     * Returns the newest alert after the click, which is the dialog the click opened, if any.
     */
    private static AlertDialog click(AlertDialog d, int id) {
        d.findViewById(id).performClick();
        idle(0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // the card from "photopath"; the banner after it loads with ads on, hidden with ads off
    @Test
    public void showsCardAndBannerOnlyWithAds() throws Exception {
        DownloadShare a = start(true);
        assertCard(((BitmapDrawable) ((ImageView) a.findViewById(R.id.card25)).getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, a.findViewById(R.id.banner_view).getVisibility());
        assertEquals(View.GONE, start(false).findViewById(R.id.banner_view).getVisibility());
    }

    // save through MediaStore, success dialog, "continue" opens the rate dialog
    @Test
    public void saveWritesToGalleryThenSuccessAndRateDialogs() throws Exception {
        DownloadShare a = start(false);
        a.findViewById(R.id.save).performClick();
        // The first recorded insert is the gallery entry, with its name and DCIM subfolder.
        ShadowContentResolver.InsertStatement s = shadowOf(a.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, s.getUri());
        ContentValues v = s.getContentValues();
        assertEquals("Card", v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("DCIM/Write Name on Birthday Cake", v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        byte[] png = gallery.toByteArray();
        assertCard(BitmapFactory.decodeByteArray(png, 0, png.length));
        AlertDialog ok = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ok.findViewById(R.id.shareImage));
        // Close on the success dialog leads straight to the rate dialog and sets MyPref key to 1.
        AlertDialog rate = click(ok, R.id.close);
        assertFalse(ok.isShowing());
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.rate));
        assertEquals(1, prefs("MyPref").getInt("key", 0));
    }

    // share Card.png through the FileProvider, rate dialog on return
    @Test
    public void shareSendsProviderUriThenRateDialogOnReturn() throws Exception {
        DownloadShare a = start(false);
        a.findViewById(R.id.share).performClick();
        File file = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "my_images/Card.png");
        assertCard(BitmapFactory.decodeFile(file.getPath()));
        // Share is started for a result with request code 10. The rate dialog waits for that
        // result, which receiveResult delivers.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(10, r.requestCode);
        assertEquals(Intent.ACTION_SEND, r.intent.getAction());
        assertEquals("image/png", r.intent.getType());
        Uri uri = r.intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.mirebex.WriteNameOnBirthdayCake.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("Card.png"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        idle(0);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nothanks));
        assertEquals(1, prefs("MyPref").getInt("key", 0));
    }

    // edit back to SelectCake clearing the task, About, share the app, back
    @Test
    public void editAboutShareAppAndBack() throws Exception {
        DownloadShare a = start(false);
        a.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCake.class.getName(), edit.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking keeps only the two flags checked, so any other flags on the intent do not
        // matter.
        assertEquals(flags, edit.getFlags() & flags);
        a.findViewById(R.id.about).performClick();
        assertEquals(AboutUs.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.shareapp).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE));
        assertFalse(a.isFinishing());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    // with ads on and no recent ad, loading screen and interstitial first; then the action runs
    @Test
    public void adsOnShowLoadingAndInterstitialBeforeEachAction() throws Exception {
        // Each action in turn goes through the same ad timing, reusing the static countdown across
        // activities.
        for (int id : new int[] {R.id.share, R.id.edit, R.id.back, R.id.save}) {
            DownloadShare a = start(true);
            a.findViewById(id).performClick();
            assertTrue(loadingShown());
            assertFalse(acted(a));
            // After three seconds the loading screen and the ad are done. shown records when the
            // ad ended, which the one-minute check below measures from.
            idle(3000);
            long shown = SystemClock.uptimeMillis();
            assertFalse(loadingShown());
            assertTrue("after the ad", acted(a));
            assertNotNull(SelectCake.countDownTimer);
            idle(1000);
            // One second later the countdown has started, so the same action now runs with no ad.
            assertTrue(SelectCake.countdownSeconds > 0);
            a.findViewById(id).performClick();
            assertTrue(acted(a));
            DownloadShare b = start(true);
            // A new activity waits until 500 ms short of one minute after the ad. The static
            // countdown still suppresses the ad even in a fresh instance.
            idle(shown + 59_500 - SystemClock.uptimeMillis());
            b.findViewById(id).performClick();
            assertFalse("one minute after the ad", loadingShown());
            assertTrue(acted(b));
            // Two minutes lets the countdown run out, so the next action in the loop again meets
            // the loading screen its first check expects.
            idle(120_000);
        }
    }

    private static boolean loadingShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The loading dialog's inflated root is the first child of the content frame, and its own
        // first child must be a ProgressBar.
        ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
        return d.isShowing() && content.getChildAt(0) instanceof ProgressBar;
    }

    /**
     * Acting means one of three things: back finishing, share or edit starting an activity, or
     * save showing the success dialog with its close button.
     */
    private static boolean acted(DownloadShare a) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return a.isFinishing() || shadowOf(a).getNextStartedActivity() != null
                || (d != null && d.isShowing() && d.findViewById(R.id.close) != null);
    }

    // buy button and price text launch the purchase; paid or already owned turns ads off
    @Test
    public void removeAdsThroughBuyButtonAndPriceText() throws Exception {
        DownloadShare a = start(true);
        a.findViewById(R.id.buyButton).performClick();
        idle(0);
        // The plain buy click does not complete a purchase here, so ads stay on.
        assertTrue(prefs("payment").getBoolean("check", false));
        BillingClient.setNextFlowPurchased();
        a.findViewById(R.id.priceText).performClick();
        idle(0);
        // Once the next flow is marked as purchased, the price text's launch completes it and ads
        // turn off.
        assertFalse(prefs("payment").getBoolean("check", true));
        DownloadShare b = start(true);
        // Calling the listener directly with response code 7 and no purchase list must also turn
        // ads off.
        b.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(7).build(), null);
        assertFalse(prefs("payment").getBoolean("check", true));
    }

    // rate dialog: review flow first, then the store page; later asks again, no thanks never
    @Test
    public void rateDialogRunsReviewThenStorePage() throws Exception {
        // ratekey starts at 2, and no thanks later resets it to 0.
        prefs("MyPref").edit().putInt("ratekey", 2).commit();
        DownloadShare a = start(false);
        a.onActivityResult(10, Activity.RESULT_OK, null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The star rating dismisses the dialog, sets MyPref1 key1 to 3 and MyPref key to 1.
        click(d, R.id.starrating);
        assertFalse(d.isShowing());
        assertEquals(3, prefs("MyPref1").getInt("key1", 0));
        assertEquals(1, prefs("MyPref").getInt("key", 0));
        a.onActivityResult(10, Activity.RESULT_OK, null);
        // The rate button opens the store page and sets key to 3.
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.rate);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertEquals(3, prefs("MyPref").getInt("key", 0));
        d = ShadowAlertDialog.getLatestAlertDialog();
        a.onActivityResult(10, Activity.RESULT_OK, null);
        // With key at 3, a share result raises no new dialog, so the newest alert is still the
        // same object.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        // showRateDialog is called directly, so the dialog appears whatever key holds.
        a.showRateDialog();
        // key is set to 1 first, so remind me can be seen resetting it to 0.
        prefs("MyPref").edit().putInt("key", 1).commit();
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.remindme);
        assertEquals(0, prefs("MyPref").getInt("key", 1));
        a.showRateDialog();
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.nothanks);
        // No thanks sets key to 3 and clears ratekey.
        assertEquals(3, prefs("MyPref").getInt("key", 0));
        assertEquals(0, prefs("MyPref").getInt("ratekey", 2));
    }
}
