/*
 * Robolectric tests of MainActivity's screen, its exit dialog and the app-open ad flow run by the
 * OpenAdsActivity application. Every test first clears the ConsentManager singleton. Tests then
 * drive activities through Robolectric and move the main looper's virtual clock with idle instead
 * of sleeping. Foreground tests keep their ActivityController in fg, so backgroundFor can stop and
 * restart the same activity. backgroundFor also ages the cached ad by rewriting its loadTime
 * through reflection. probe reports when showAppOpenAd calls back as one of three codes, which
 * each test compares with the code it expects.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import java.lang.reflect.Field;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Results of probe: 0 means the callback ran inside the showAppOpenAd call, 1 means it ran
     * later while the looper idled, and 2 means it had not run by the end of that idle.
     */
    private static final int NO_AD = 0, SHOWN_NOW = 1, ALREADY_SHOWING = 2;
    private OpenAdsActivity app;
    private ActivityController<MainActivity> fg;

    @Before
    public void setUp() throws Exception {
        // ConsentManager keeps a static instance, and setting it to null gives each test a fresh
        // one; this is why the first test can expect no consent before launch.
        Field f = ConsentManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // The Robolectric application is expected to be an OpenAdsActivity, and the cast fails if
        // it is not.
        app = (OpenAdsActivity) RuntimeEnvironment.getApplication();
    }

    @After
    public void leaveForeground() {
        // Only foreground() sets fg, and JUnit makes a new instance for each test, so other tests
        // skip this. The 1000 ms wait lets ProcessLifecycleOwner, which holds back its stop event
        // for about 700 ms, see the app leave the foreground before the next test.
        if (fg != null) {
            fg.pause().stop();
            idle(1000);
        }
    }

    private static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity foreground() {
        // Robolectric starts no manifest providers, so the provider that initialises
        // ProcessLifecycleOwner is set up by hand. Without it, ProcessLifecycleOwner would not
        // track these activities going to the foreground and background.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.mirebex.WriteNameOnBirthdayCake.lifecycle-process");
        fg = Robolectric.buildActivity(MainActivity.class).setup();
        return fg.get();
    }

    /**
     * Sends the app to the background and waits out the delayed stop. It then moves the cached
     * ad's loadTime back by away, so the ad looks that much older, and brings the same activity
     * back to the foreground.
     */
    private void backgroundFor(Duration away) throws Exception {
        fg.pause().stop();
        idle(1000);
        Field m = OpenAdsActivity.class.getDeclaredField("adManager");
        m.setAccessible(true);
        Object ads = m.get(app);
        Field t = ads.getClass().getDeclaredField("loadTime");
        t.setAccessible(true);
        // The shift is relative to the current value: an away of 4 h moves loadTime back by
        // 14,400,000 ms, and a later call shifts it again from there.
        t.setLong(ads, t.getLong(ads) - away.toMillis());
        fg.restart().resume();
    }

    private int probe(Activity a) {
        // r[0] stays 2 if the callback never runs. r[1] is 0 during the call and 1 after it, so
        // the callback copies the phase it ran in.
        int[] r = {ALREADY_SHOWING, NO_AD};
        app.showAppOpenAd(a, () -> r[0] = r[1]);
        r[1] = SHOWN_NOW;
        // Runs the work already posted at the current virtual time without moving the clock.
        shadowOf(getMainLooper()).idle();
        return r[0];
    }

    // layout, HTML link, consent through ConsentManager, then a 3 s countdown ending in the app-open ad flow
    @Test
    public void launchShowsScreenAsksConsentAndCountsDownToAppOpenAd() {
        assertFalse(ConsentManager.getInstance(app).canRequestAds());
        MainActivity a = start();
        assertEquals("Select cake", ((Button) a.findViewById(R.id.selectCakeBtn)).getText().toString());
        assertTrue(a.findViewById(R.id.aboutUs).isShown() && a.findViewById(R.id.btn_exit).isShown());
        TextView link = a.findViewById(R.id.linkText);
        assertEquals("Enjoy the app? Rate it here", link.getText().toString());
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("https://play.google.com/store/apps/details?id=" + a.getPackageName(), spans[0].getURL());
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        assertTrue(ConsentManager.getInstance(app).canRequestAds());
        // 2900 ms and then 200 more straddle the 3 s mark. Just before the mark nothing has been
        // logged under AppOpenAdManager, and at 3100 ms probe expects the callback after the call.
        idle(2900);
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").isEmpty());
        idle(200);
        assertEquals(SHOWN_NOW, probe(a));
    }

    // "About us" and "Select cake" open their screens and cancel the countdown
    @Test
    public void aboutAndSelectCakeOpenScreensAndCancelCountdown() {
        // Two activities are used because each one is checked for the screen its own button opens.
        // a's countdown is then expected to be cancelled, so probe at 4000 ms expects 0.
        MainActivity a = start(), b = start();
        shadowOf(getMainLooper()).idle();
        a.findViewById(R.id.aboutUs).performClick();
        assertEquals(AboutUs.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        b.findViewById(R.id.selectCakeBtn).performClick();
        assertEquals(SelectCake.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        idle(4000);
        assertEquals(NO_AD, probe(a));
    }

    // the back key and the exit button ask "Do you really want to Exit?" (yes / No); "No" dismisses
    @Test
    public void backKeyAndExitButtonAskBeforeExit() {
        MainActivity a = start();
        Runnable back = () -> {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        };
        for (Runnable r : new Runnable[] {back, () -> a.findViewById(R.id.btn_exit).performClick()}) {
            // Cleared each round so that getLatestAlertDialog returns the dialog opened by this
            // round's action, not the one from the round before.
            ShadowAlertDialog.reset();
            r.run();
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            assertEquals("Do you really want to Exit?", shadowOf(d).getMessage().toString());
            assertEquals("yes", d.getButton(BUTTON_POSITIVE).getText().toString());
            Button no = d.getButton(BUTTON_NEGATIVE);
            assertEquals("No", no.getText().toString());
            no.performClick();
            // Lets the dismissal run before the checks that the dialog is closed and the activity
            // stays open.
            shadowOf(getMainLooper()).idle();
            assertFalse(d.isShowing());
            assertFalse(a.isFinishing());
        }
    }

    // back in the foreground on MainActivity, a stale cache is refilled for next time and an ad under 4 h old is shown
    @Test
    public void foregroundShowsCachedAdYoungerThanFourHours() throws Exception {
        MainActivity a = foreground();
        // 3100 ms lets the launch countdown finish before the first trip to the background.
        idle(3100);
        backgroundFor(Duration.ofHours(4));
        // A cache 4 h old is expected to start a reload. Idling lets that reload finish, so the
        // second trip ages the new ad by 239 minutes, one minute under the limit.
        shadowOf(getMainLooper()).idle();
        backgroundFor(Duration.ofMinutes(239));
        assertEquals(ALREADY_SHOWING, probe(a));
    }

    // an ad 4 h old is not shown; with "openAdsShow" != 0 a fresh ad is not shown either
    @Test
    public void foregroundSkipsStaleAdAndHonoursOpenAdsShow() throws Exception {
        MainActivity a = foreground();
        idle(3100);
        backgroundFor(Duration.ofHours(4));
        assertEquals(NO_AD, probe(a));
        // commit writes synchronously, so the value is in place before the next return to the
        // foreground.
        app.getSharedPreferences("ads", 0).edit().putInt("openAdsShow", 1).commit();
        backgroundFor(Duration.ofSeconds(1));
        assertEquals(SHOWN_NOW, probe(a));
    }

    // Rule: ads off ("payment" check false): no countdown ad flow and no app-open ad on the foreground
    @Test
    public void adsOffRunsNoCountdownAndShowsNoAppOpenAd() throws Exception {
        // Written before the activity starts, so the ads-off state is read from launch onward.
        app.getSharedPreferences("payment", 0).edit().putBoolean("check", false).commit();
        MainActivity a = foreground();
        idle(4000);
        assertEquals(NO_AD, probe(a));
        backgroundFor(Duration.ofSeconds(1));
        assertEquals(SHOWN_NOW, probe(a));
    }
}
