/*
 * Drives the Customize card editor under Robolectric. Each test seeds the cake index and the ads
 * flag into shared preferences and builds the activity. It then clicks, types or sends synthetic
 * touches, and checks views, dialogs, the saved PNG and started activities. Editor state lives in
 * statics on SelectCake and Customize, so reset clears it before every test. Work posted to the
 * main looper runs only when a helper idles it, or when a test idles for a set duration to let
 * delayed steps finish.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {
    /**
     * The activity under test. start replaces it, and every view helper looks up ids in it.
     */
    private Customize a;

    @Before
    public void reset() {
        // These statics outlive any one activity. A countdown or timer left by an earlier test
        // would change whether share shows the ad first, so both are cleared and the timer is
        // cancelled.
        SelectCake.countdownSeconds = 0;
        if (SelectCake.countDownTimer != null) SelectCake.countDownTimer.cancel();
        SelectCake.countDownTimer = null;
        // backState is static as well and is returned to 0, so each test starts from the same
        // value.
        Customize.backState = 0;
    }

    /**
     * commit writes synchronously, so onCreate already sees both values. image is the cake index,
     * and check=true means ads on.
     */
    private Customize start(int image, boolean ads) {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("Key", Context.MODE_PRIVATE).edit().putInt("image", image).commit();
        c.getSharedPreferences("payment", Context.MODE_PRIVATE).edit().putBoolean("check", ads).commit();
        // setup takes the activity through create, start and resume and makes it visible, so it
        // can take clicks and touches.
        a = Robolectric.buildActivity(Customize.class).setup().get();
        idle();
        return a;
    }

    /**
     * Runs every task already due on the paused main looper without moving the clock, so delayed
     * work stays pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The cast is unchecked. A wrong T fails with ClassCastException where the result is used, not
     * here.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T v(int id) {
        return (T) a.findViewById(id);
    }

    /**
     * Idling after the click lets any reaction the click posted run before the test checks the
     * result.
     */
    private void click(int id) {
        v(id).performClick();
        idle();
    }

    private void type(String s) {
        ((EditText) v(R.id.setcustomtext)).setText(s);
    }

    private String card() {
        return ((TextView) v(R.id.csettext)).getText().toString();
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Fails unless the newest AlertDialog is showing. It then dismisses that dialog, so a later
     * call in a loop only passes if a fresh alert appeared.
     */
    private static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d != null && d.isShowing());
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Returns the resource id the card background was created from. It returns 0 when there is no
     * background or when it was not loaded from a resource, as with the bitmap that save installs.
     */
    private static int bgRes() {
        Drawable d = Customize.cardLayout.getBackground();
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * The file that both save and share write the rendered card to.
     */
    private File cardFile() {
        return new File(a.getDir("imageDir", Context.MODE_PRIVATE), "Card.png");
    }

    /**
     * xy holds one x,y pair per pointer, so four floats make two pointers with ids 0 and 1. down
     * is the gesture start time and t the event time.
     */
    private void touch(View target, long down, long t, int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = pc[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(down, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0x1002, 0);
        // A null target routes the event through the activity in window coordinates, which is how
        // the pinch reaches the card. Otherwise the event goes straight to the view in its own
        // coordinates.
        if (target == null) a.dispatchTouchEvent(e); else target.dispatchTouchEvent(e);
        e.recycle();
    }

    // the cake index picks bg1..bg19, then bg21..bg25 from 20; other indexes leave the background as it is
    @Test
    public void cakeIndexPicksBackground() {
        // Each pair is an index and its expected id. The rows at 20 and 24 pin the one-step shift
        // past bg20, and 0 and 25 probe both sides outside the range.
        int[][] map = {{1, R.drawable.bg1}, {19, R.drawable.bg19}, {20, R.drawable.bg21}, {24, R.drawable.bg25}, {0, 0}, {25, 0}};
        for (int[] m : map) {
            // Each pass rebuilds the activity after overwriting the index, so every row starts
            // fresh.
            start(m[0], false);
            assertEquals("index " + m[0], m[1], bgRes());
        }
    }

    // edit text and options open the editor, typing mirrors, apply refuses empty then applies, done, double tap
    @Test
    public void writeApplyDoneDoubleTapAndEdit() {
        start(1, false);
        // A fresh editor shows the options panel. The text input only opens on modify.
        assertTrue(shown(R.id.textoptionspanel));
        click(R.id.modifytextbutton);
        assertTrue(shown(R.id.inputcardtext));
        assertFalse(shown(R.id.textoptionspanel));
        // Options before any text has been applied raises no dialog and just keeps the input open.
        click(R.id.optionsbutton);
        assertTrue(shown(R.id.inputcardtext));
        click(R.id.copysetbutton);
        assertEquals("Enter Text First.", alert());
        // Typing mirrors onto the card at once, before apply is pressed.
        type("Anna");
        assertEquals("Anna", card());
        click(R.id.copysetbutton);
        assertFalse(shown(R.id.inputcardtext));
        assertTrue(shown(R.id.sharebutton));
        click(R.id.donebutton);
        assertEquals("Anna", card());
        assertTrue(shown(R.id.addview));
        View text = v(R.id.csettext);
        // Two taps of 10 ms each, 100 ms apart, fall within the platform's double-tap window. The
        // second tap therefore reopens the input, prefilled with the card text, and hides addview.
        long t = SystemClock.uptimeMillis();
        touch(text, t, t, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, t, t + 10, MotionEvent.ACTION_UP, 5, 5);
        touch(text, t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5);
        touch(text, t + 100, t + 110, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(shown(R.id.inputcardtext));
        assertFalse(shown(R.id.addview));
        assertEquals("Anna", ((EditText) v(R.id.setcustomtext)).getText().toString());
    }

    // size and opacity seek bars, a colour, a font, the style and shape panels, rotate left/right
    @Test
    public void styleText() {
        start(2, false);
        type("Anna");
        TextView text = v(R.id.csettext);
        ((SeekBar) v(R.id.textseek)).setProgress(40);
        // Progress 40 is taken as 40 sp, so the expected size is 40 sp converted to pixels with
        // this display's metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, a.getResources().getDisplayMetrics()), text.getTextSize(), 0.01f);
        ((SeekBar) v(R.id.transparentseek)).setProgress(40);
        // Opacity is progress over 100: a progress of 40 gives an alpha of 0.4.
        assertEquals(0.4f, text.getAlpha(), 0.001f);
        click(R.id.colorbutton);
        assertTrue(shown(R.id.textscolors));
        click(R.id.colorred);
        assertEquals(Color.parseColor("#ff0125"), text.getCurrentTextColor());
        click(R.id.fontbutton);
        assertTrue(shown(R.id.selecttextfont));
        click(R.id.fontaleo);
        // The chosen font button's own Typeface object is applied to the card text. The comparison
        // with another font shows that the two differ.
        assertSame(((TextView) v(R.id.fontaleo)).getTypeface(), text.getTypeface());
        assertNotEquals(((TextView) v(R.id.fontlover)).getTypeface(), text.getTypeface());
        click(R.id.notebutton);
        assertTrue(shown(R.id.selecttextstyle));
        click(R.id.shapebutton);
        assertTrue(shown(R.id.selecttextshape));
        click(R.id.rotatelefttext);
        // Each rotate press turns the text by 10 degrees: left gives -10, and right brings it back
        // to 0.
        assertEquals(-10f, text.getRotation(), 0.01f);
        click(R.id.rotaterighttext);
        assertEquals("turns back", 0f, text.getRotation(), 0.01f);
    }

    // shape, colour, font, style and rotate each refuse an empty card with "Enter new Text."
    @Test
    public void styleButtonsRefuseEmptyCard() {
        start(2, false);
        int[] ids = {R.id.shapebutton, R.id.colorbutton, R.id.fontbutton, R.id.notebutton, R.id.rotatelefttext, R.id.rotaterighttext};
        // Every button is pressed on an empty card. Because alert dismisses each refusal, every
        // iteration needs its own new alert.
        for (int id : ids) {
            click(id);
            assertEquals("Enter new Text.", alert());
        }
        // No refused press may have opened its panel or turned the text.
        for (int panel : new int[] {R.id.selecttextshape, R.id.textscolors, R.id.selecttextfont, R.id.selecttextstyle})
            assertFalse(shown(panel));
        assertEquals(0f, v(R.id.csettext).getRotation(), 0f);
    }

    // dragging moves the text; a two-finger pinch on the card enlarges it
    @Test
    public void dragMovesAndPinchScalesText() {
        start(3, false);
        type("Anna");
        // Idling runs the layout that setText requests, so the start position read next is final.
        idle();
        TextView text = v(R.id.csettext);
        float x = text.getX(), y = text.getY();
        long t = SystemClock.uptimeMillis();
        // Down at (50,50) and a move to (80,90) in the same gesture give a delta of (30,40). The
        // text must follow it to within half a pixel.
        touch(text, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(text, t, t + 20, MotionEvent.ACTION_MOVE, 80, 90);
        idle();
        assertEquals(x + 30, text.getX(), 0.5f);
        assertEquals(y + 40, text.getY(), 0.5f);

        float size = text.getTextSize();
        int[] o = new int[2];
        // Pinch events go through the activity, so the card's origin in the window is added to
        // every pointer to put both fingers on the card.
        Customize.cardLayout.getLocationInWindow(o);
        float l = o[0], tp = o[1];
        // This is the second finger's pointer-down, with pointer index 1 packed into the bits
        // above ACTION_POINTER_INDEX_SHIFT.
        int pd = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(null, t, t + 100, MotionEvent.ACTION_DOWN, l + 60, tp + 60);
        touch(null, t, t + 110, pd, l + 60, tp + 60, l + 140, tp + 140);
        // Five moves push each finger 8 px further per axis per step. The per-axis gap grows from
        // 80 to 160, doubling the span, while the test only requires the text to grow by more than
        // 20 percent.
        for (int i = 1; i <= 5; i++)
            touch(null, t, t + 110 + 20 * i, MotionEvent.ACTION_MOVE, l + 60 - 8 * i, tp + 60 - 8 * i, l + 140 + 8 * i, tp + 140 + 8 * i);
        assertTrue(text.getTextSize() > size * 1.2f);
    }

    // save captures the card into imageDir/Card.png, makes it the background and shows the saved panel, whose edit opens the editor
    @Test
    public void saveCapturesCardIntoBackground() {
        start(4, false);
        type("Anna");
        click(R.id.savebutton);
        // Save shows a dialog while it works. Advancing the clock by one second lets its delayed
        // capture run and finish.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The PNG is decoded back to prove it has the card's full size and is pixel-identical to
        // the new background.
        Bitmap saved = BitmapFactory.decodeFile(cardFile().getPath());
        assertNotNull(saved);
        assertEquals(Customize.cardLayout.getWidth(), saved.getWidth());
        assertEquals(Customize.cardLayout.getHeight(), saved.getHeight());
        Bitmap bg = ((BitmapDrawable) Customize.cardLayout.getBackground()).getBitmap();
        assertTrue(bg.sameAs(saved));
        assertTrue(shown(R.id.alreadycSavedView));
        assertFalse(shown(R.id.addview));
        // After saving, the card text is empty, because the text now lives in the background
        // bitmap.
        assertEquals("", card());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.editbutton);
        assertTrue(shown(R.id.inputcardtext));
        assertFalse(shown(R.id.alreadycSavedView));
    }

    // after applied text, options asks; "skip" restores the text, "correct" saves via ResetCardTask and later presses skip the dialog
    @Test
    public void optionsDialogSkipThenCorrect() {
        start(5, false);
        // With nothing applied yet, options only opens the input, so type below edits it.
        click(R.id.optionsbutton);
        type("Anna");
        click(R.id.copysetbutton);
        // With applied text, options now asks through a dialog instead.
        click(R.id.optionsbutton);
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.buttonSkip).performClick();
        assertFalse(options.isShowing());
        assertEquals("Anna", card());
        assertEquals("Anna", ((EditText) v(R.id.setcustomtext)).getText().toString());
        assertTrue(shown(R.id.addview));
        assertFalse(shown(R.id.inputcardtext));
        // Skip restores the editor without writing the card file.
        assertFalse(cardFile().exists());

        click(R.id.optionsbutton);
        options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.buttoncorrect).performClick();
        // Correct saves asynchronously, so the clock is advanced before the file and background
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(options.isShowing());
        assertTrue(cardFile().length() > 0);
        assertTrue(Customize.cardLayout.getBackground() instanceof BitmapDrawable);
        assertEquals("", card());
        assertTrue(shown(R.id.inputcardtext));
        // An unchanged count of shown dialogs proves later options presses open the input
        // directly.
        int dialogs = ShadowDialog.getShownDialogs().size();
        click(R.id.optionsbutton);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(R.id.inputcardtext));
        assertTrue(v(R.id.donebutton).isEnabled());
    }

    // clear asks first; cancel keeps the card, yes clears the text and restores the cake background
    @Test
    public void clearCardAsksThenClears() {
        start(6, false);
        type("Anna");
        click(R.id.savebutton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type("Bob");
        // The background is now the saved bitmap, not the cake resource, which is why it differs
        // from bg6.
        assertNotEquals(R.drawable.bg6, bgRes());
        click(R.id.deletebutton);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.clearcardcancel).performClick();
        assertFalse(d.isShowing());
        assertEquals("Bob", card());
        assertNotEquals(R.drawable.bg6, bgRes());
        click(R.id.deletebutton);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.clearcardyes).performClick();
        assertFalse(d.isShowing());
        assertEquals("", card());
        // Yes brings back the resource for index 6.
        assertEquals(R.drawable.bg6, bgRes());
        assertFalse(shown(R.id.sharebutton));
    }

    // empty card refused; ads off shares at once to DownloadShare with the PNG; ads on shows loading, then the interstitial, then shares (no storage permission asked at SDK 35)
    @Test
    public void shareWritesPngAndOpensDownloadShareOrAdFirst() {
        start(7, false);
        click(R.id.sharebutton);
        // An empty card is refused with an alert, and nothing is started.
        assertEquals("Enter Text First.", alert());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(R.id.optionsbutton);
        type("Anna");
        click(R.id.copysetbutton);
        click(R.id.sharebutton);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadShare.class.getName(), next.getComponent().getClassName());
        // Ads off: DownloadShare starts at once, and its photopath extra points at the freshly
        // written Card.png.
        assertEquals(cardFile().getAbsolutePath(), next.getStringExtra("photopath"));
        assertNotNull(BitmapFactory.decodeFile(cardFile().getPath()));
        // No storage permission request is made at the emulated SDK level.
        assertNull(shadowOf(a).getLastRequestedPermission());

        // Ads on now. Reset left no timer running, so the ad path is taken.
        start(7, true);
        click(R.id.optionsbutton);
        type("Anna");
        click(R.id.copysetbutton);
        click(R.id.sharebutton);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Three seconds covers the loading screen and the interstitial. The extra idle runs
        // whatever those steps posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
        assertFalse(loading.isShowing());
        // Showing the ad starts the static timer, which is shared with SelectCake.
        assertNotNull(SelectCake.countDownTimer);
        assertEquals(DownloadShare.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // the About dialog closes with OK; "About us" opens AboutUs
    @Test
    public void aboutDialogAndAboutUsScreen() {
        start(8, false);
        click(R.id.aboutusbutton);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.okbutton).performClick();
        assertFalse(d.isShowing());
        // The About dialog and the "About us" link are separate controls, and only the link starts
        // an activity.
        click(R.id.aboutus);
        assertEquals(AboutUs.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
