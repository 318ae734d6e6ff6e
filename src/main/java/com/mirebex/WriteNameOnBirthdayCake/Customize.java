/*
 * Lets the user type text onto a card image, style it, move it, and then either bake the card into
 * a new background or hand a PNG snapshot to the share screen. onClick branches on the view id of
 * each view registered with this activity and switches whole panels on and off with setVisibility.
 * Integer flags where 2 means set (textState, textSaved, textSetState, hasSavedCard, optionMode)
 * carry the editing state from one tap to the next. On SDK 28 and below, save, share and options
 * first request storage permission and record the pending action in pendingSaveType, so
 * onRequestPermissionsResult can resume it. With ads on, share shows a loading dialog and a 3 s
 * countdown, and the interstitial's callbacks then run shareHeldBackCard; ResetCardTask finishes
 * the apply step after a delay.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class Customize extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener {
    /**
     * Static, so it refers to the view set by the most recent onCreate. It is what captureView
     * snapshots for save and share, and it is the view whose background save, apply and reset
     * replace.
     */
    public static RelativeLayout cardLayout;
    ImageView colorRed;
    ImageView colorCrimson;
    ImageView colorOrange;
    ImageView colorYellow;
    ImageView colorAmber;
    ImageView colorPurple;
    ImageView colorIndigo;
    ImageView colorSkyBlue;
    ImageView colorAqua;
    ImageView colorTeal;
    ImageView colorGreen;
    ImageView colorLightGreen;
    ImageView colorCyan;
    ImageView colorDarkBlue;
    ImageView colorOchre;
    ImageView colorMagenta;
    ImageView colorWhite;
    ImageView colorGray;
    ImageView colorBrown;
    ImageView colorBlack;
    LinearLayout bottomBar;
    /**
     * Drag offsets from the touch point to the view's top-left, taken at ACTION_DOWN in raw screen
     * coordinates. Adding them back on each ACTION_MOVE keeps the grab point under the finger: a
     * view at x 100 touched at raw x 300 stores −200, and a move to raw x 350 places the view at
     * 150.
     */
    float dragOffsetY;
    float dragOffsetX;
    GestureDetector gestureDetector;
    EditText textInput;
    Button confirmTextButton;
    Button editTextButton;
    Button modifyTextButton;
    LinearLayout textOptionsPanel;
    LinearLayout mainPanel;
    LinearLayout editPanel;
    LinearLayout shapePanel;
    LinearLayout colorPanel;
    LinearLayout fontPanel;
    LinearLayout stylePanel;
    LinearLayout savedPanel;
    RelativeLayout overlayPanel;
    boolean permissionDenied;
    SharedPreferences permissionPrefs;
    SharedPreferences cardPrefs;
    SharedPreferences paymentPrefs;
    AlertDialog aboutDialog;
    /**
     * Null until a load succeeds, and null again after the ad is dismissed, fails to show, or a
     * load fails; startAdCountdown shows it only when it is non-null.
     */
    InterstitialAd interstitialAd;
    ScaleGestureDetector scaleDetector;
    /**
     * Created anew for each share that takes the ad path; onFinish in startAdCountdown and
     * onAdShowedFullScreenContent dismiss it.
     */
    Dialog loadingDialog;
    Button optionsButton;
    Button clearButton;
    Button doneButton;
    Button colorButton;
    Button shapeButton;
    Button fontButton;
    Button styleButton;
    Button saveButton;
    Button shareButton;
    Button backButton;
    Button aboutButton;
    Button rotateLeftButton;
    Button rotateRightButton;
    Button closeShapePanelButton;
    Button closeColorPanelButton;
    Button closeFontPanelButton;
    Button closeStylePanelButton;
    SeekBar opacitySeek;
    SeekBar textSizeSeek;
    TextView cardText;
    /**
     * Off-screen TextView built in onCreate and not added to any layout here. The TextWatcher
     * mirrors every input change into it, and onUseSavedTextClicked restores both card and input
     * from it.
     */
    TextView textCopy;
    TextView fontLabel1;
    TextView fontLabel2;
    TextView fontLabel3;
    TextView fontLabel4;
    TextView fontLabel5;
    TextView fontLabel6;
    TextView fontLabel7;
    TextView fontLabel8;
    TextView fontLabel9;
    TextView fontLabel10;
    TextView fontLabel11;
    TextView fontLabel12;
    TextView fontLabel13;
    TextView fontLabel14;
    TextView fontLabel15;
    TextView fontLabel16;
    TextView fontLabel17;
    TextView fontLabel18;
    TextView fontLabel19;
    TextView fontLabel20;

    /**
     * Replaced each time showOptionsDialog shows the dialog; ResetCardTask and
     * onUseSavedTextClicked dismiss whichever dialog is held here, so both rely on it still being
     * the current one.
     */
    AlertDialog optionsDialog;

    /**
     * One Animation instance is shared by the shape, color, font and style panels.
     */
    Animation slideInAnimation;
    Animation zoomAnimation;
    Animation slideOutAnimation;

    /**
     * Rebuilt from the external storage root on each saveCardToExternal call; static, so it is
     * shared by every instance.
     */
    private static String tempDirPath;

    /**
     * Both are requested together with request code 1; onRequestPermissionsResult judges only
     * grantResults[0], which is the read permission listed first here.
     */
    public static String[] storagePermissions = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    int editMode = 0;
    /**
     * 2 after ResetCardTask has baked an applied card into the background, 0 after a confirmed
     * reset. At 2 the options button opens the editor directly instead of the dialog, and share
     * proceeds even when the card holds no text.
     */
    int hasSavedCard = 0;
    /**
     * Public and static. onStart reacts only to the value 2, while onBackPressed and ResetCardTask
     * set it back to 0.
     */
    public static int backState = 0;
    int backgroundIndex = 0;
    int optionMode = 0;
    public static int pendingStep = 0;
    /**
     * Which action waits for the permission result: 1 save, 2 share, 3 options. Each of those
     * buttons stores its value before any request, so the last button tapped decides what resumes.
     */
    int pendingSaveType = 0;
    /**
     * 2 when the card holds applied text, 0 otherwise. The edit, options and done paths read it to
     * choose between showing the hint and reloading the existing text, and share needs 2 together
     * with non-empty card text unless hasSavedCard is 2.
     */
    int textState = 0;
    /**
     * Shared by both rotate buttons and never reset here; each press increments it. The angle
     * itself turns 10 degrees from the current one per press.
     */
    int rotationStep = 1;
    /**
     * Read in onCreate from the preferences file payment, key check, defaulting to true when
     * absent. It gates the ad load in onCreate and the ad branch of share.
     */
    Boolean showAds;

    int storedKey = 0;

    /**
     * 2 after apply (ResetCardTask) or after choosing saved text; the done button then treats the
     * edit as committed instead of keeping the editor in front.
     */
    int textSetState = 0;
    /**
     * Starts equal to showAds. It goes false when a load fails or a countdown finishes, and after
     * onCreate only the dismissal callback sets it true again, so once false the share path goes
     * straight to shareCard until an ad has been dismissed.
     */
    Boolean adAvailable;
    /**
     * 2 after the confirm button applies text; done uses it to keep share visible, and each share
     * resets it to 0.
     */
    int textSaved = 0;

    /**
     * Created once in onCreate and reused with a new message by save and apply; the delayed tasks
     * dismiss it when their work is done.
     */
    ProgressDialog progressDialog;
    Typeface fontTypeface1;
    Typeface fontTypeface2;
    Typeface fontTypeface3;
    Typeface fontTypeface4;
    Typeface fontTypeface5;
    Typeface fontTypeface6;
    Typeface fontTypeface7;
    Typeface fontTypeface8;
    Typeface fontTypeface9;
    Typeface fontTypeface10;
    Typeface fontTypeface11;
    Typeface fontTypeface12;
    Typeface fontTypeface13;
    Typeface fontTypeface14;
    Typeface fontTypeface15;
    Typeface fontTypeface16;
    Typeface fontTypeface17;
    Typeface fontTypeface18;
    Typeface fontTypeface19;
    Typeface fontTypeface20;

    /**
     * savedText is the text captured on confirm and written back to the card by done; an empty
     * string means nothing has been confirmed. cardImagePath ends up as the absolute path of the
     * most recently written Card.png.
     */
    String savedText = "", cardImagePath, storeUrl = "https://play.google.com/store/apps/details?id=com.mirebex.WriteNameOnBirthdayCake";



    /**
     * Opens the options dialog when the app is in
     * options mode; otherwise shows the editing panel.
     */
    private void showOptionsDialog() {

        // optionMode becomes 1 only in the confirm branch of onClick, so the dialog appears only
        // after text has been applied; its two buttons lead to onApplyChangesClicked and
        // onUseSavedTextClicked.
        if (optionMode == 1) {

            optionsDialog = new AlertDialog.Builder(Customize.this).create();

            // show() comes before setContentView because AlertDialog builds its own content when
            // first shown; setting the layout afterwards replaces that content, so findViewById
            // below can reach the two buttons.
            optionsDialog.show();


            optionsDialog.setContentView(R.layout.options_dialog);

            // Not cancelable, so the dialog closes only through one of its two buttons: use-saved
            // dismisses it at once, apply through ResetCardTask a second later.
            optionsDialog.setCancelable(false);

            optionsDialog.setTitle("Select options");

            Button correctButton = optionsDialog.findViewById(R.id.buttoncorrect);

            Button skipButton = optionsDialog.findViewById(R.id.buttonSkip);

            correctButton.setOnClickListener(v -> onApplyChangesClicked(v));

            skipButton.setOnClickListener(v -> onUseSavedTextClicked(v));


        } else {

            // Without applied text the options button simply keeps the editor open, hides share
            // and the bottom bar, and clears the mode.
            editPanel.setVisibility(View.VISIBLE);

            textOptionsPanel.setVisibility(View.GONE);

            shareButton.setVisibility(View.GONE);

            bottomBar.setVisibility(View.GONE);

            optionMode = 0;
        }
    }



    /**
     * Saves the card view to internal storage and sets the generated image
     * as the card background.
     */
    final void saveCardToInternal() {

        // getDir creates the imageDir folder in app-private storage if needed, and no storage
        // permission is involved; saveCardAfterDelay and ResetCardTask choose this path on SDK 29
        // and above.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());

        // Generate the internal file path for the saved card image
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);

        // Same file name that shareCard writes, so each save or share overwrites the previous
        // snapshot.
        File file = new File(directory, "Card.png");

        // Convert the card layout into a bitmap snapshot
        Bitmap bmp = captureView(cardLayout, cardLayout.getWidth(), cardLayout.getHeight());

        FileOutputStream fileOutputStream = null;

        try {

            // Stream used to write the card image file
            fileOutputStream = new FileOutputStream(file);

            // Compress the bitmap and write it to internal storage
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            try {

                fileOutputStream.close();

            } catch (IOException e) {

                e.printStackTrace();
            }
        }

        // Convert the saved image file path into a drawable
        cardImagePath = file.getAbsolutePath();

        // Reading the file back makes the written image, text included, the new background;
        // callers clear cardText right after, so the text is not drawn twice over the baked copy.
        Bitmap bitmap = BitmapFactory.decodeFile(cardImagePath);

        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);

        // Apply the saved bitmap as the card background
        cardLayout.setBackground(background);
    }



    /**
     * Loads the saved background image selected by the user
     * and applies it to the card layout.
     */
    private void loadBackgroundImage() {

        // Same preferences file and key that onCreate reads. The current backgroundIndex is the
        // default, so a missing key keeps the value already held.
        SharedPreferences sharedPreferences = getSharedPreferences("Key", Context.MODE_PRIVATE);

        // Get the selected background index from SharedPreferences
        backgroundIndex = sharedPreferences.getInt("image", backgroundIndex);

        // Apply the selected background image to the card layout
        if (backgroundIndex == 1) {
            // Only the values 1 to 24 select a drawable; 0, the starting value, or anything larger
            // leaves the current background as it is.
            cardLayout.setBackgroundResource(R.drawable.bg1);
        } else if (backgroundIndex == 2) {
            cardLayout.setBackgroundResource(R.drawable.bg2);
        } else if (backgroundIndex == 3) {
            cardLayout.setBackgroundResource(R.drawable.bg3);
        } else if (backgroundIndex == 4) {
            cardLayout.setBackgroundResource(R.drawable.bg4);
        } else if (backgroundIndex == 5) {
            cardLayout.setBackgroundResource(R.drawable.bg5);
        } else if (backgroundIndex == 6) {
            cardLayout.setBackgroundResource(R.drawable.bg6);
        } else if (backgroundIndex == 7) {
            cardLayout.setBackgroundResource(R.drawable.bg7);
        } else if (backgroundIndex == 8) {
            cardLayout.setBackgroundResource(R.drawable.bg8);
        } else if (backgroundIndex == 9) {
            cardLayout.setBackgroundResource(R.drawable.bg9);
        } else if (backgroundIndex == 10) {
            cardLayout.setBackgroundResource(R.drawable.bg10);
        } else if (backgroundIndex == 11) {
            cardLayout.setBackgroundResource(R.drawable.bg11);
        } else if (backgroundIndex == 12) {
            cardLayout.setBackgroundResource(R.drawable.bg12);
        } else if (backgroundIndex == 13) {
            cardLayout.setBackgroundResource(R.drawable.bg13);
        } else if (backgroundIndex == 14) {
            cardLayout.setBackgroundResource(R.drawable.bg14);
        } else if (backgroundIndex == 15) {
            cardLayout.setBackgroundResource(R.drawable.bg15);
        } else if (backgroundIndex == 16) {
            cardLayout.setBackgroundResource(R.drawable.bg16);
        } else if (backgroundIndex == 17) {
            cardLayout.setBackgroundResource(R.drawable.bg17);
        } else if (backgroundIndex == 18) {
            cardLayout.setBackgroundResource(R.drawable.bg18);
        } else if (backgroundIndex == 19) {
            cardLayout.setBackgroundResource(R.drawable.bg19);
        } else if (backgroundIndex == 20) {
            cardLayout.setBackgroundResource(R.drawable.bg21);
        } else if (backgroundIndex == 21) {
            cardLayout.setBackgroundResource(R.drawable.bg22);
        } else if (backgroundIndex == 22) {
            cardLayout.setBackgroundResource(R.drawable.bg23);
        } else if (backgroundIndex == 23) {
            cardLayout.setBackgroundResource(R.drawable.bg24);
        } else if (backgroundIndex == 24) {
            cardLayout.setBackgroundResource(R.drawable.bg25);
        }
    }


    /**
     * Shows a progress message, saves the card after a delay,
     * and switches to the saved panel.
     */
    private void saveCardAfterDelay() {
        // Runs for the save button directly, or after the storage permission is granted with
        // pendingSaveType 1.
        progressDialog.setMessage("Save Changes...");
        progressDialog.show();
        // Delay card saving to show progress message
        new Handler().postDelayed(new Runnable() {

            // The 1000 ms delay on a Handler of the calling main thread lets the progress dialog
            // appear before the synchronous snapshot and file write occupy the UI thread.
            @Override
            public void run() {

                // SDK 29 and above write to app-private storage; older versions write to external
                // storage, which the save button reaches only after the read-permission check on
                // SDK 28 and below. The two version tests split at the same point, since P is 28
                // and Q is 29.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){

                    saveCardToInternal();
                }
                else {
                    saveCardToExternal();
                }
                // The text is now part of the background image, so it is cleared from the overlay
                // view and its color reset for the next text.
                cardText.setText(null);
                mainPanel.setVisibility(View.GONE);
                savedPanel.setVisibility(View.VISIBLE);
                cardText.setTextColor(getResources().getColor(R.color.white));
                progressDialog.dismiss();

            }
        }, 1000);
    }



    /**
     * Starts a short countdown, then shows the interstitial ad
     * if one has been loaded.
     */
    private void startAdCountdown() {

        // Runs for 3000 ms with 1000 ms ticks. The log adds 1 to the whole seconds left, so at
        // 2999 ms left it prints 3. Every caller creates and shows loadingDialog first, so
        // onFinish can dismiss it. The share that was tapped runs once the ad has closed, or
        // here when there is none to show.
        new CountDownTimer(3000, 1000) {

            // Called every second
            public void onTick(long millisUntilFinished) {

                Log.e("Abc", "Time:-" + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) + 1));
            }

            // Called when timer finishes
            public void onFinish() {

                // Show the interstitial ad if available
                if (interstitialAd != null) {

                    // show() only starts the full-screen ad; the held-back share runs later from
                    // onAdDismissedFullScreenContent or onAdFailedToShowFullScreenContent.
                    interstitialAd.show(Customize.this);
                } else {
                    shareHeldBackCard();
                }

                // Dismissed right after show() is requested; onAdShowedFullScreenContent checks
                // isShowing before dismissing, so the two paths do not clash.
                loadingDialog.dismiss();

                // Reset ad availability flag
                adAvailable = false;
            }
        }.start();
    }

    /** Shares the card whose tap startAdCountdown held back, as the share button does without an ad. */
    private void shareHeldBackCard() {
        // Called from three places: onFinish when no ad object exists, and the ad's dismissed and
        // failed-to-show callbacks.
        shareCard();
        // Clearing textSaved makes a later done decide share visibility from textSetState and
        // savedText instead.
        textSaved = 0;
        editPanel.setVisibility(View.GONE);
    }

    /**
     *
     * Applies the edited text to the card background
     * after a short delay.
     * */
    private void onApplyChangesClicked(View view) {

        // Reached from the options dialog's correct button; that dialog stays open until
        // ResetCardTask dismisses it a second later.
        progressDialog.setMessage("Applying Changes...");
        progressDialog.show();

        // ResetCardTask holds this activity and runs on the main thread after 1000 ms, baking the
        // card into the background, clearing the text and setting hasSavedCard to 2.
        new Handler().postDelayed(new ResetCardTask(this), 1000);
    }
    /**
     * Handles click event of the "Use Saved Text" button.
     * Restores the previously saved text to card and text panel.
     */
    private void onUseSavedTextClicked(View view) {

        textState = 0;   // Reset text state

        // Returns to the main panel with the text last typed, which textCopy mirrors from the
        // input; setting the input below also runs the TextWatcher, which writes the same text
        // back and enables done.
        mainPanel.setVisibility(View.VISIBLE);

        editPanel.setVisibility(View.GONE);

        textOptionsPanel.setVisibility(View.GONE);

        // Restore saved text on card
        cardText.setText(textCopy.getText().toString());

        // Restore saved text in input box
        textInput.setText(textCopy.getText().toString());

        // Show share button and bottom bar
        shareButton.setVisibility(View.VISIBLE);

        bottomBar.setVisibility(View.VISIBLE);

        // Reset flags after using saved text
        textSaved = 0;
        // Both at 2 let share proceed and make done treat the text as committed.
        textSetState = 2;
        textState = 2;

        // Closes the options dialog opened by showOptionsDialog; the field must still hold that
        // dialog.
        optionsDialog.dismiss();
    }
    /**
     * Handles click event of the "OK" button inside
     * the About dialog.
     */
    private void onAboutDismissClicked(View view) {

        aboutDialog.dismiss();
    }
    /**
     * Handles click event of the Back button.
     */
    private void onBackClicked(View view) {
        // Goes through onBackPressed so backState is reset just as for the system back key.
        onBackPressed();
    }

    /**
     * Handles click event of the "About Us" button.
     */
    private void onAboutUsClicked(View view) {
        Intent intent = new Intent(Customize.this, AboutUs.class);
        startActivity(intent);
    }
    /**
     * Handles click event of the text edit button.
     */
    private void onEditTextClicked(View view) {

        editPanel.setVisibility(View.VISIBLE);

        textOptionsPanel.setVisibility(View.GONE);

        // Done stays disabled until the TextWatcher reports a change, or until the branch below
        // finds applied text.
        doneButton.setEnabled(false);

        doneButton.setBackgroundResource(R.drawable.donelight);

        // Without applied text the card shows the hint; with it, copying the card text into the
        // input fires the TextWatcher, which writes the same text back, while done is enabled here
        // as well.
        if (textState != 2) {

            // Show hint when no text available
            cardText.setHint("Enter your Text.");

            cardText.setTextColor(Color.parseColor("#1BD8C8"));

            textOptionsPanel.setVisibility(View.GONE);

        } else {

            // Enable editing when text already exists
            doneButton.setEnabled(true);

            doneButton.setBackgroundResource(R.drawable.doneones);

            textInput.setText(cardText.getText().toString());
        }
    }
    /**
     * Clears all card states, restores default values,
     * and returns to the main panel.
     */
    private void onResetConfirmed(AlertDialog dialog, View view) {

        // Reset text states
        textSaved = 0;
        textState = 0;
        textSetState = 0;
        editMode = 0;

        // Clear saved text
        savedText = "";

        // Reset options state
        optionMode = 0;

        // Hide saved card state
        hasSavedCard = 0;

        // Show main panel and hide edit panel
        mainPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);

        // Clear card text and input field
        cardText.setText(null);
        // Clearing the input also fires the TextWatcher, which blanks the card again and enables
        // the done button.
        textInput.setText("");

        // Hide text options panel
        textOptionsPanel.setVisibility(View.GONE);

        // Reset card background image
        loadBackgroundImage();

        // The background restore above replaces a baked snapshot only when the stored index is 1
        // to 24; with index 0 the last baked image remains on the card.
        dialog.dismiss();

        // Share and the bottom bar hide again until text is applied.
        shareButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {

        dialog.dismiss();

    }


    /**
     * Asks before clearing the card. Yes runs onResetConfirmed, which resets every text flag, the
     * text and the background; no only closes the dialog. The dialog is not cancelable, so one of
     * the two must be tapped, and show() precedes setContentView for the same reason as in
     * showOptionsDialog.
     */
    private void showResetDialog() {

        AlertDialog resetDialog = new AlertDialog.Builder(Customize.this).create();

        resetDialog.show();

        resetDialog.setContentView(R.layout.clear_card_dialog);

        resetDialog.setCancelable(false);

        resetDialog.setTitle("");

        TextView yesButton = resetDialog.findViewById(R.id.clearcardyes);

        TextView noButton = resetDialog.findViewById(R.id.clearcardcancel);

        yesButton.setOnClickListener(v -> onResetConfirmed(resetDialog, v));

        noButton.setOnClickListener(v -> dismissDialog(resetDialog, v));

    }

    //Capture the card view as a bitmap image
    private static Bitmap captureView(View view, int width, int height) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080 × 1920 card needs 8,294,400 bytes. view.draw
        // paints the view and its children, cardText included, onto this bitmap instead of the
        // screen.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Clears the static backState before the activity finishes.
     */
    @Override
    public void onBackPressed() {

        backState = 0;
        super.onBackPressed();
    }

    /**
     * Single click handler for the views registered with this in onCreate; it branches on the view
     * id. The shape, color, font, style and rotate actions first refuse with an alert when the
     * card text is empty.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.donebutton: {//Saves edited text and returns to the card view

                // textSetState 2 (after apply or saved text) commits and copies savedText to
                // textCopy; otherwise the editor is put in front, though the lines after the flag
                // checks show the main panel again.
                if (textSetState == 2) {

                    textSaved = 2;
                    optionMode = 0;

                    editPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                    textOptionsPanel.setVisibility(View.GONE);

                    textCopy.setText(savedText);

                } else {

                    mainPanel.setVisibility(View.GONE);
                    editPanel.setVisibility(View.VISIBLE);
                    textOptionsPanel.setVisibility(View.GONE);
                }
                // Share stays visible when text was confirmed (textSaved 2) or savedText holds
                // something; otherwise share and the bottom bar hide and textState drops to 0.
                if (textSaved == 2) {

                    textState = 2;
                    shareButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);

                } else if (!(savedText.equals(""))) {

                    textState = 2;
                    shareButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);

                } else {

                    textState = 0;
                    shareButton.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.GONE);

                }
                editPanel.setVisibility(View.GONE);
                textOptionsPanel.setVisibility(View.GONE);
                cardText.setHint("Enter your Text.");
                cardText.setHintTextColor(Color.parseColor("#1BD8C8"));
                // Clearing the input fires the TextWatcher, which blanks cardText and enables
                // done. The next lines disable done again and then restore savedText on the card,
                // so this order must hold. Typed but unconfirmed changes are dropped: confirmed
                // Ann, edited to Anna, done shows Ann.
                textInput.setText("");
                doneButton.setEnabled(false);
                doneButton.setBackgroundResource(R.drawable.donelight);
                mainPanel.setVisibility(View.VISIBLE);
                cardText.setText(savedText);
                break;
            }
            case R.id.databackbutton:{
                onBackPressed();
                break;
            }
            case R.id.copysetbutton:{//Apply the entered text onto the card
                // matches("") is true only for an empty string, so text made only of spaces
                // passes.
                if (textInput.getText().toString().matches("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter Text First.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // optionMode 1 makes the next options tap show the apply or use-saved dialog.
                    optionMode = 1;
                    editMode = 2;
                    editPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.VISIBLE);
                    shareButton.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    // The card already shows this text because the TextWatcher copied every
                    // keystroke; savedText keeps it for done and reset.
                    savedText = textInput.getText().toString();
                    try {
                        // Hides the soft keyboard for the input's window; an exception here skips
                        // the flag updates that follow inside the try.
                        final InputMethodManager imm = (InputMethodManager) Customize.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                        textState = 2;
                        textSaved = 2;
                        doneButton.setEnabled(false);
                        doneButton.setBackgroundResource(R.drawable.donelight);
                        textCopy.setText(cardText.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case R.id.aboutusbutton: {//Opens the About popup dialog
                // show() before setContentView, as in the other custom dialogs; not cancelable, so
                // only the OK view closes it.
                aboutDialog = new AlertDialog.Builder(Customize.this).create();
                aboutDialog.show();
                aboutDialog.setContentView(R.layout.aboutusdialog);
                aboutDialog.setCancelable(false);

                TextView okButton = aboutDialog.findViewById(R.id.okbutton);

                okButton.setOnClickListener(view -> onAboutDismissClicked(view));
                break;
            }
            case R.id.shapebutton: {//Opens the shape selection panel

                // An empty card refuses the panel with an alert; the same check guards color,
                // font, style and both rotations.
                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    editPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    overlayPanel.setVisibility(View.VISIBLE);
                    // Animates only when the panel was hidden, so a repeated tap does not replay
                    // the slide-in.
                    if (shapePanel.getVisibility() == View.GONE) {

                        shapePanel.startAnimation(slideInAnimation);
                        shapePanel.setVisibility(View.VISIBLE);
                        overlayPanel.setVisibility(View.VISIBLE);
                    }
                }

                break;
            }
            case R.id.colorbutton: {//Opens the text color selection panel
                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    mainPanel.setVisibility(View.GONE);
                    shapePanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                    editPanel.setVisibility(View.GONE);
                    // Same guard as the shape panel.
                    if (colorPanel.getVisibility() == View.GONE) {

                        colorPanel.startAnimation(slideInAnimation);
                        colorPanel.setVisibility(View.VISIBLE);
                        overlayPanel.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case R.id.fontbutton: {//Opens the font selection panel

                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    //Open font panel...
                    editPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.GONE);
                    shapePanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    stylePanel.setVisibility(View.GONE);
                    if (stylePanel.getVisibility() == View.VISIBLE) {
                        stylePanel.setVisibility(View.GONE);
                    }
                    // Unlike shape and color, the font and style panels replay the slide-in on
                    // every tap.
                    fontPanel.startAnimation(slideInAnimation);
                    fontPanel.setVisibility(View.VISIBLE);
                    overlayPanel.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.closeshape:{//Closes the shape selection panel
                // Each close button brings back both the editor and the main panel and hides the
                // overlay.
                editPanel.setVisibility(View.VISIBLE);
                shapePanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.closecolor:{//Closes the color selection panel
                editPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.closefont:{//Closes the font selection panel
                editPanel.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.closestyle:{//Closes the style selection panel
                editPanel.setVisibility(View.VISIBLE);
                stylePanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.notebutton:{//Opens the text styling panel
                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    editPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.GONE);
                    shapePanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    fontPanel.setVisibility(View.GONE);
                    if (fontPanel.getVisibility() == View.VISIBLE) {
                        fontPanel.setVisibility(View.GONE);
                    }
                    stylePanel.startAnimation(slideInAnimation);
                    stylePanel.setVisibility(View.VISIBLE);
                    overlayPanel.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.deletebutton:{//Shows confirmation dialog to clear the card
                showResetDialog();
                break;
            }
            case R.id.editbutton:{//Opens the text editing panel
                // Opens an empty editor; setText("") below also runs the TextWatcher, so the card
                // text is blanked too.
                mainPanel.setVisibility(View.GONE);
                savedPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
                textOptionsPanel.setVisibility(View.GONE);
                textInput.setText("");
                break;
            }
            case R.id.optionsbutton:{//Opens the text editor, or the options dialog after text was applied

                // Stored before the permission check, so a grant on SDK 28 and below resumes with
                // showOptionsDialog alone, skipping the panel setup in the else branch.
                pendingSaveType = 3;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, storagePermissions, 1);
                } else {
                    bottomBar.setVisibility(View.GONE);
                    editPanel.setVisibility(View.VISIBLE);
                    textOptionsPanel.setVisibility(View.GONE);
                    mainPanel.setVisibility(View.GONE);
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.donelight);
                    if (textState != 2) {
                        cardText.setHint("Enter your Text.");
                        cardText.setTextColor(Color.parseColor("#1BD8C8"));
                        textOptionsPanel.setVisibility(View.GONE);
                    } else {
                        // Putting the card text in the input fires the TextWatcher, which writes
                        // it back and enables done; the lines just above had disabled it.
                        textInput.setText(cardText.getText().toString());
                    }
                    // After apply (hasSavedCard 2) the editor opens directly with done enabled;
                    // otherwise showOptionsDialog either shows the dialog (optionMode 1) or keeps
                    // the editor open.
                    if (hasSavedCard == 2) {
                        bottomBar.setVisibility(View.GONE);
                        editPanel.setVisibility(View.VISIBLE);
                        textOptionsPanel.setVisibility(View.GONE);
                        mainPanel.setVisibility(View.GONE);
                        doneButton.setEnabled(true);
                        doneButton.setBackgroundResource(R.drawable.doneones);
                    } else {
                        showOptionsDialog();
                    }
                }
                break;
            }
            case R.id.savebutton:{//Saves the card as the new card background

                // SDK 28 and below need the read permission first, and a grant resumes through
                // pendingSaveType 1; SDK 29 and above save at once.
                pendingSaveType = 1;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, storagePermissions, 1);
                    } else {
                        saveCardAfterDelay();
                    }
                } else {
                    saveCardAfterDelay();
                }
                break;
            }
            case R.id.sharebutton: {//Saves the card image and opens the share screen

                // A grant after the request resumes with shareCard directly, without the text
                // checks or the ad path below.
                pendingSaveType = 2;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, storagePermissions, 1);
                    } else {
                        // Both SDK branches run the same checks. The card must hold text
                        // (textState 2 and not empty) or have been applied (hasSavedCard 2). When
                        // ads are on, SelectCake.countdownSeconds is 0, adAvailable is true and a
                        // network is active, the loading dialog and startAdCountdown run before
                        // shareCard. In every other case shareCard runs at once.
                        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        // A null active network skips the ad branch even when an ad is loaded.
                        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                        if (textState == 2 && !cardText.getText().toString().isEmpty()) {
                            if (showAds == true && SelectCake.countdownSeconds == 0) {
                                if (adAvailable == true && networkInfo != null) {
                                    // Full-screen, untitled and not cancelable, so the card cannot
                                    // be touched during the 3 s countdown; onFinish in
                                    // startAdCountdown dismisses it.
                                    loadingDialog = new Dialog(Customize.this, android.R.style.Theme_Light);
                                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    loadingDialog.setContentView(R.layout.custom_dialog);
                                    loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.show();

                                    startAdCountdown();
                                } else {
                                    shareCard();
                                    textSaved = 0;
                                    editPanel.setVisibility(View.GONE);
                                }
                            } else {
                                shareCard();
                                textSaved = 0;
                                editPanel.setVisibility(View.GONE);
                            }
                        } else {
                            if (hasSavedCard == 2) {
                                if (showAds == true && SelectCake.countdownSeconds == 0) {
                                    if (adAvailable == true && networkInfo != null) {
                                        loadingDialog = new Dialog(Customize.this, android.R.style.Theme_Light);
                                        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        loadingDialog.setContentView(R.layout.custom_dialog);
                                        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                        loadingDialog.setCancelable(false);
                                        loadingDialog.show();

                                        startAdCountdown();
                                    } else {
                                        shareCard();
                                        textSaved = 0;
                                        editPanel.setVisibility(View.GONE);
                                    }
                                } else {
                                    shareCard();
                                    textSaved = 0;
                                    editPanel.setVisibility(View.GONE);
                                }

                            } else {
                                // Neither applied text nor a baked card exists, so there is
                                // nothing to share yet.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage("Enter Text First.");
                                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                alertDialog.create().show();
                            }
                        }
                    }
                } else {
                    // SDK 29 and above need no permission; the checks below repeat the branch
                    // above unchanged.
                    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (textState == 2 && !cardText.getText().toString().isEmpty()) {
                        if (showAds == true && SelectCake.countdownSeconds == 0) {
                            if (adAvailable == true && networkInfo != null) {
                                loadingDialog = new Dialog(Customize.this, android.R.style.Theme_Light);
                                loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                loadingDialog.setContentView(R.layout.custom_dialog);
                                loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                loadingDialog.setCancelable(false);
                                loadingDialog.show();

                                startAdCountdown();
                            } else {
                                shareCard();
                                textSaved = 0;
                                editPanel.setVisibility(View.GONE);
                            }
                        } else {
                            shareCard();
                            textSaved = 0;
                            editPanel.setVisibility(View.GONE);
                        }
                    } else {
                        if (hasSavedCard == 2) {
                            if (showAds == true && SelectCake.countdownSeconds == 0) {
                                if (adAvailable == true && networkInfo != null) {
                                    loadingDialog = new Dialog(Customize.this, android.R.style.Theme_Light);
                                    loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    loadingDialog.setContentView(R.layout.custom_dialog);
                                    loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                                    loadingDialog.setCancelable(false);
                                    loadingDialog.show();

                                    startAdCountdown();
                                } else {
                                    shareCard();
                                    textSaved = 0;
                                    editPanel.setVisibility(View.GONE);
                                }
                            } else {
                                shareCard();
                                textSaved = 0;
                                editPanel.setVisibility(View.GONE);
                            }

                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setMessage("Enter Text First.");
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            });
                            alertDialog.create().show();
                        }
                    }

                }
                break;
            }
            case R.id.rotatelefttext:{//Rotates the text to the left
                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // The pivot is the centre, so the text turns about its middle; integer
                    // division rounds odd sizes down (101 gives 50). Each press turns 10° from
                    // the current angle, so left presses give −10° and then −20°, and a right
                    // press after those turns back to −10°.
                    cardText.setPivotX(cardText.getWidth() / 2);
                    cardText.setPivotY(cardText.getHeight() / 2);
                    cardText.setRotation(cardText.getRotation() - 10);
                    rotationStep++;
                }
                break;
            }
            case R.id.rotaterighttext:{//Rotates the text to the right

                if (cardText.getText().toString().equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Customize.this);
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Enter new Text.");
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.create().show();
                } else {
                    // Same centre pivot as the left rotation; each press adds 10° to the current
                    // angle.
                    cardText.setPivotX(cardText.getWidth() / 2);
                    cardText.setPivotY(cardText.getHeight() / 2);
                    cardText.setRotation(cardText.getRotation() + 10);
                    rotationStep++;
                }
                break;
            }
            case R.id.fontaleo:{
                // Each font id selects the typeface loaded in onCreate at the same position, which
                // also styles the label itself.
                cardText.setTypeface(fontTypeface1);
                break;
            }

            case R.id.fontgreatVibes:{
                cardText.setTypeface(fontTypeface2);
                break;
            }
            case R.id.fontcosmic:{
                cardText.setTypeface(fontTypeface3);
                break;
            }
            case R.id.fontellesthis:{
                cardText.setTypeface(fontTypeface4);
                break;
            }
            case R.id.fontinspirationClassic:{
                cardText.setTypeface(fontTypeface5);
                break;
            }
            case R.id.fontPacificico:{
                cardText.setTypeface(fontTypeface6);
                break;
            }
            case R.id.fontbinnestang:{
                cardText.setTypeface(fontTypeface7);
                break;
            }
            case R.id.fontthewinter:{
                cardText.setTypeface(fontTypeface8);
                break;
            }
            case R.id.fontdancingscript:{
                cardText.setTypeface(fontTypeface9);
                break;
            }
            case R.id.fontmusicvox:{
                cardText.setTypeface(fontTypeface10);
                break;
            }
            case R.id.fontmoonLight:{
                cardText.setTypeface(fontTypeface11);
                break;
            }
            case R.id.fontburume:{
                cardText.setTypeface(fontTypeface12);
                break;
            }
            case R.id.fontblue:{
                cardText.setTypeface(fontTypeface13);
                break;
            }
            case R.id.fontglaraFine:{
                cardText.setTypeface(fontTypeface14);
                break;
            }
            case R.id.fontgoodVibrations:{
                cardText.setTypeface(fontTypeface15);
                break;
            }
            case R.id.fontjohennes:{
                cardText.setTypeface(fontTypeface16);
                break;
            }
            case R.id.fontbelthazar:{
                cardText.setTypeface(fontTypeface17);
                break;
            }
            case R.id.fontlimelight:{
                cardText.setTypeface(fontTypeface18);
                break;
            }
            case R.id.fontromeolly:{
                cardText.setTypeface(fontTypeface19);
                break;
            }
            case R.id.fontlover:{
                cardText.setTypeface(fontTypeface20);
                break;
            }
            case R.id.colorred:{
                // Each swatch id sets one fixed opaque #RRGGBB color on the card text; the hint
                // color, set with setHintTextColor elsewhere, is not touched.
                cardText.setTextColor(Color.parseColor("#ff0125"));
                break;
            }
            case R.id.colorcrimson:{
                cardText.setTextColor(Color.parseColor("#d70c51"));
                break;
            }
            case R.id.colororange:{
                cardText.setTextColor(Color.parseColor("#fa4b14"));
                break;
            }
            case R.id.coloryellow:{
                cardText.setTextColor(Color.parseColor("#ffe500"));
                break;
            }
            case R.id.coloramber:{
                cardText.setTextColor(Color.parseColor("#eab618"));
                break;
            }
            case R.id.colorpurple:{
                cardText.setTextColor(Color.parseColor("#9c12b4"));
                break;
            }
            case R.id.colorindigo:{
                cardText.setTextColor(Color.parseColor("#293fba"));
                break;
            }
            case R.id.colorskyBlue:{
                cardText.setTextColor(Color.parseColor("#0e89ea"));
                break;
            }
            case R.id.colorAqua:{
                cardText.setTextColor(Color.parseColor("#00aabf"));
                break;
            }
            case R.id.colorteal:{
                cardText.setTextColor(Color.parseColor("#009183"));
                break;
            }
            case R.id.colorgreen:{
                cardText.setTextColor(Color.parseColor("#00cf6a"));
                break;
            }
            case R.id.colorlightgreen:{
                cardText.setTextColor(Color.parseColor("#25ab2a"));
                break;
            }
            case R.id.colorcyan:{
                cardText.setTextColor(Color.parseColor("#0beef5"));
                break;
            }
            case R.id.colordarkBlue:{
                cardText.setTextColor(Color.parseColor("#0c6689"));
                break;
            }
            case R.id.colorochre:{
                cardText.setTextColor(Color.parseColor("#be8910"));
                break;
            }
            case R.id.colormagenta:{
                cardText.setTextColor(Color.parseColor("#fc01fc"));
                break;
            }
            case R.id.colormwhite:{
                cardText.setTextColor(Color.parseColor("#f7f7f7"));
                break;
            }
            case R.id.colorgray:{
                cardText.setTextColor(Color.parseColor("#898989"));
                break;
            }
            case R.id.colorbrown:{
                cardText.setTextColor(Color.parseColor("#64473c"));
                break;
            }
            case R.id.colorblack:{
                cardText.setTextColor(Color.parseColor("#000000"));
                break;
            }

        }

    }


    /**
     * Inflates the editor, reads stored preferences, binds views and listeners, loads fonts and
     * the saved background, and starts loading an ad when showAds is true. Panel visibility set
     * here is adjusted again by onStart and onResume, which run after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.card_selection_screen);

        SharedPreferences sharedPreferences = getSharedPreferences("Key", Context.MODE_PRIVATE);//Selected background image index
        // Read here and again in loadBackgroundImage, which is called later in this method.
        backgroundIndex = sharedPreferences.getInt("image", backgroundIndex);


        permissionPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        permissionDenied = permissionPrefs.getBoolean("deny", false);

        bottomBar = findViewById(R.id.adddataview1);

        View backLayout =  findViewById(R.id.backlayout);

        backLayout.setOnClickListener(v -> onBackClicked(v));

        overlayPanel = findViewById(R.id.overlaypanel);

        textCopy = new TextView(this);

        cardPrefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        storedKey = cardPrefs.getInt("key", 0);
        paymentPrefs = getSharedPreferences("payment", MODE_PRIVATE);
        // Default true: ads stay on unless check is stored as false.
        showAds = paymentPrefs.getBoolean("check", true);
        // adAvailable starts with the same value, so with ads off the ad branch of share is also
        // closed.
        adAvailable = showAds;
        // Fed only from onTouchEvent, so pinches count only where no child view consumed the
        // touch.
        scaleDetector = new ScaleGestureDetector(this, new PinchZoomListener());
        progressDialog = new ProgressDialog(this);
        cardLayout = findViewById(R.id.miniviewlayout);
        textInput = findViewById(R.id.setcustomtext);

        cardText = findViewById(R.id.csettext);

        cardText.setHintTextColor(Color.parseColor("#1BD8C8"));
        optionsButton = findViewById(R.id.optionsbutton);
        editTextButton = findViewById(R.id.editbutton);
        colorButton = findViewById(R.id.colorbutton);
        shapeButton = findViewById(R.id.shapebutton);


        rotateLeftButton = findViewById(R.id.rotatelefttext);
        rotateRightButton = findViewById(R.id.rotaterighttext);

        fontButton = findViewById(R.id.fontbutton);
        styleButton = findViewById(R.id.notebutton);
        modifyTextButton = findViewById(R.id.modifytextbutton);
        textOptionsPanel = findViewById(R.id.textoptionspanel);
        confirmTextButton = findViewById(R.id.copysetbutton);
        clearButton = findViewById(R.id.deletebutton);


        saveButton = findViewById(R.id.savebutton);
        shareButton = findViewById(R.id.sharebutton);
        backButton = findViewById(R.id.databackbutton);
        aboutButton = findViewById(R.id.aboutusbutton);

        textSizeSeek = findViewById(R.id.textseek);
        opacitySeek = findViewById(R.id.transparentseek);



        closeColorPanelButton = findViewById(R.id.closecolor);
        closeShapePanelButton = findViewById(R.id.closeshape);
        closeFontPanelButton = findViewById(R.id.closefont);
        closeStylePanelButton = findViewById(R.id.closestyle);

        mainPanel = findViewById(R.id.addview);
        editPanel = findViewById(R.id.inputcardtext);
        savedPanel = findViewById(R.id.alreadycSavedView);
        shapePanel = findViewById(R.id.selecttextshape);
        colorPanel = findViewById(R.id.textscolors);
        fontPanel = findViewById(R.id.selecttextfont);
        stylePanel = findViewById(R.id.selecttextstyle);

        doneButton = findViewById(R.id.donebutton);

        // Start on the main panel with every overlay panel and the editor hidden.
        mainPanel.setVisibility(View.VISIBLE);
        savedPanel.setVisibility(View.GONE);
        shapePanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        stylePanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);

        // This layout opens the AboutUs screen, while the aboutusbutton id opens a dialog through
        // onClick.
        View aboutUsLayout = findViewById(R.id.aboutus);
        aboutUsLayout.setOnClickListener(view ->  onAboutUsClicked(view));





        fontLabel1 = findViewById(R.id.fontaleo);
        fontLabel2 = findViewById(R.id.fontgreatVibes);
        fontLabel3 = findViewById(R.id.fontcosmic);
        fontLabel4 = findViewById(R.id.fontellesthis);
        fontLabel5 = findViewById(R.id.fontinspirationClassic);
        fontLabel6 = findViewById(R.id.fontPacificico);
        fontLabel7 = findViewById(R.id.fontbinnestang);
        fontLabel8 = findViewById(R.id.fontthewinter);
        fontLabel9 = findViewById(R.id.fontdancingscript);
        fontLabel10 = findViewById(R.id.fontmusicvox);
        fontLabel11 = findViewById(R.id.fontmoonLight);
        fontLabel12 = findViewById(R.id.fontburume);
        fontLabel13 = findViewById(R.id.fontblue);
        fontLabel14 = findViewById(R.id.fontglaraFine);
        fontLabel15 = findViewById(R.id.fontgoodVibrations);
        fontLabel16 = findViewById(R.id.fontjohennes);
        fontLabel17 = findViewById(R.id.fontbelthazar);
        fontLabel18 = findViewById(R.id.fontlimelight);
        fontLabel19 = findViewById(R.id.fontromeolly);
        fontLabel20 = findViewById(R.id.fontlover);

        colorRed = findViewById(R.id.colorred);
        colorCrimson = findViewById(R.id.colorcrimson);
        colorOrange = findViewById(R.id.colororange);
        colorYellow = findViewById(R.id.coloryellow);
        colorAmber = findViewById(R.id.coloramber);
        colorPurple = findViewById(R.id.colorpurple);
        colorIndigo = findViewById(R.id.colorindigo);
        colorSkyBlue = findViewById(R.id.colorskyBlue);
        colorAqua = findViewById(R.id.colorAqua);
        colorTeal = findViewById(R.id.colorteal);
        colorGreen = findViewById(R.id.colorgreen);
        colorLightGreen = findViewById(R.id.colorlightgreen);
        colorCyan = findViewById(R.id.colorcyan);
        colorDarkBlue = findViewById(R.id.colordarkBlue);
        colorOchre = findViewById(R.id.colorochre);
        colorMagenta = findViewById(R.id.colormagenta);
        colorWhite = findViewById(R.id.colormwhite);
        colorGray = findViewById(R.id.colorgray);
        colorBrown = findViewById(R.id.colorbrown);
        colorBlack = findViewById(R.id.colorblack);

        // Share and the bottom bar stay hidden until text is applied or a baked card exists.
        shareButton.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);



        confirmTextButton.setOnClickListener(this);
        editTextButton.setOnClickListener(this);


        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);


        optionsButton.setOnClickListener(this);
        shapeButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        styleButton.setOnClickListener(this);
        closeColorPanelButton.setOnClickListener(this);
        closeShapePanelButton.setOnClickListener(this);
        closeFontPanelButton.setOnClickListener(this);
        closeStylePanelButton.setOnClickListener(this);


        doneButton.setOnClickListener(this);

        // The TextWatcher enables done on the first change.
        doneButton.setEnabled(false);

        cardText.setOnTouchListener(this);

        opacitySeek.setOnSeekBarChangeListener(opacityChangeListener);


        fontLabel1.setOnClickListener(this);
        fontLabel2.setOnClickListener(this);
        fontLabel3.setOnClickListener(this);
        fontLabel4.setOnClickListener(this);
        fontLabel5.setOnClickListener(this);
        fontLabel6.setOnClickListener(this);
        fontLabel7.setOnClickListener(this);
        fontLabel8.setOnClickListener(this);
        fontLabel9.setOnClickListener(this);
        fontLabel10.setOnClickListener(this);
        fontLabel11.setOnClickListener(this);
        fontLabel12.setOnClickListener(this);
        fontLabel13.setOnClickListener(this);
        fontLabel14.setOnClickListener(this);
        fontLabel15.setOnClickListener(this);
        fontLabel16.setOnClickListener(this);
        fontLabel17.setOnClickListener(this);
        fontLabel18.setOnClickListener(this);
        fontLabel19.setOnClickListener(this);
        fontLabel20.setOnClickListener(this);
        colorRed.setOnClickListener(this);
        colorCrimson.setOnClickListener(this);
        colorOrange.setOnClickListener(this);
        colorYellow.setOnClickListener(this);
        colorAmber.setOnClickListener(this);
        colorPurple.setOnClickListener(this);
        colorIndigo.setOnClickListener(this);
        colorSkyBlue.setOnClickListener(this);
        colorAqua.setOnClickListener(this);
        colorTeal.setOnClickListener(this);
        colorGreen.setOnClickListener(this);
        colorLightGreen.setOnClickListener(this);
        colorCyan.setOnClickListener(this);
        colorDarkBlue.setOnClickListener(this);
        colorOchre.setOnClickListener(this);
        colorMagenta.setOnClickListener(this);
        colorWhite.setOnClickListener(this);
        colorGray.setOnClickListener(this);
        colorBrown.setOnClickListener(this);
        colorBlack.setOnClickListener(this);


        slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_on);
        slideOutAnimation = AnimationUtils.loadAnimation(Customize.this, R.anim.slide_down);


        // Asset names must match the files exactly, including the .otf and upper-case .TTF
        // extensions; createFromAsset fails when a file is missing.
        fontTypeface1 = Typeface.createFromAsset(getAssets(),"fonts/font1.ttf");
        fontTypeface2 = Typeface.createFromAsset(getAssets(),"fonts/font2.ttf");
        fontTypeface3 = Typeface.createFromAsset(getAssets(),"fonts/font3.ttf");
        fontTypeface4 = Typeface.createFromAsset(getAssets(),"fonts/font4.ttf");
        fontTypeface5 = Typeface.createFromAsset(getAssets(),"fonts/font5.ttf");
        fontTypeface6 = Typeface.createFromAsset(getAssets(),"fonts/font6.ttf");
        fontTypeface7 = Typeface.createFromAsset(getAssets(),"fonts/font7.ttf");
        fontTypeface8 = Typeface.createFromAsset(getAssets(),"fonts/font8.ttf");
        fontTypeface9 = Typeface.createFromAsset(getAssets(),"fonts/font9.otf");
        fontTypeface10 = Typeface.createFromAsset(getAssets(),"fonts/font10.ttf");
        fontTypeface11 = Typeface.createFromAsset(getAssets(),"fonts/font11.ttf");
        fontTypeface12 = Typeface.createFromAsset(getAssets(),"fonts/font12.ttf");
        fontTypeface13 = Typeface.createFromAsset(getAssets(),"fonts/font13.ttf");
        fontTypeface14 = Typeface.createFromAsset(getAssets(),"fonts/font14.TTF");
        fontTypeface15 = Typeface.createFromAsset(getAssets(),"fonts/font15.otf");
        fontTypeface16 = Typeface.createFromAsset(getAssets(),"fonts/font16.ttf");
        fontTypeface17 = Typeface.createFromAsset(getAssets(),"fonts/font17.ttf");
        fontTypeface18 = Typeface.createFromAsset(getAssets(),"fonts/font18.otf");
        fontTypeface19 = Typeface.createFromAsset(getAssets(),"fonts/font19.ttf");
        fontTypeface20 = Typeface.createFromAsset(getAssets(),"fonts/font20.ttf");

        // Each label is drawn in its own font, so the list previews them.
        fontLabel1.setTypeface(fontTypeface1);
        fontLabel2.setTypeface(fontTypeface2);
        fontLabel3.setTypeface(fontTypeface3);
        fontLabel4.setTypeface(fontTypeface4);
        fontLabel5.setTypeface(fontTypeface5);
        fontLabel6.setTypeface(fontTypeface6);
        fontLabel7.setTypeface(fontTypeface7);
        fontLabel8.setTypeface(fontTypeface8);
        fontLabel9.setTypeface(fontTypeface9);
        fontLabel10.setTypeface(fontTypeface10);
        fontLabel11.setTypeface(fontTypeface11);
        fontLabel12.setTypeface(fontTypeface12);
        fontLabel13.setTypeface(fontTypeface13);
        fontLabel14.setTypeface(fontTypeface14);
        fontLabel15.setTypeface(fontTypeface15);
        fontLabel16.setTypeface(fontTypeface16);
        fontLabel17.setTypeface(fontTypeface17);
        fontLabel18.setTypeface(fontTypeface18);
        fontLabel19.setTypeface(fontTypeface19);
        fontLabel20.setTypeface(fontTypeface20);



        startPulseAnimation();

        //Load saved background image


        loadBackgroundImage();



        // Every input change, including the programmatic setText calls elsewhere in this class,
        // copies the text to the card and textCopy and enables done.
        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                cardText.setText(charSequence);
                textCopy.setText(charSequence);
                doneButton.setEnabled(true);
                doneButton.setBackgroundResource(R.drawable.doneones);
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        textSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // setTextSize with one argument uses sp, so progress 24 gives 24 sp and progress 0
                // gives text of size 0.
                cardText.setTextSize(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });

        // A view keeps one touch listener, so this one is what handles touches on cardText from
        // here on.
        cardText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragOffsetX = v.getX() - event.getRawX();
                        dragOffsetY = v.getY() - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Duration 0 moves the view at once to the raw position plus the stored
                        // offset; see dragOffsetX for a worked move.
                        v.animate().x(event.getRawX() + dragOffsetX).y(event.getRawY() + dragOffsetY).setDuration(0).start();
                        break;
                    default:
                        break;
                }
                // gestureDetector is assigned just below, and touches arrive only after onCreate
                // returns, so it is set by then. Returning true keeps the MOVE events coming to
                // this listener.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // Only double taps matter; the plain gesture callbacks all report the event as unhandled.
        gestureDetector = new GestureDetector(this, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent e1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent e1, float v, float v1) {
                return false;
            }
        });

        gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // A double tap on the text opens the editor; with text present, copying it to the
                // input fires the TextWatcher and done is enabled, otherwise the hint shows and
                // done stays off.
                editPanel.setVisibility(View.VISIBLE);
                textOptionsPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.GONE);
                overlayPanel.setVisibility(View.GONE);
                if (!cardText.getText().toString().isEmpty()) {
                    textInput.setText(cardText.getText().toString());
                    textOptionsPanel.setVisibility(View.GONE);
                    doneButton.setEnabled(true);
                    doneButton.setBackgroundResource(R.drawable.doneones);
                } else {
                    cardText.setHint("Enter your Text.");
                    cardText.setHintTextColor(Color.parseColor("#1BD8C8"));
                    textOptionsPanel.setVisibility(View.GONE);
                    doneButton.setEnabled(false);
                    doneButton.setBackgroundResource(R.drawable.donelight);
                }
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return false;
            }
        });

        modifyTextButton.setOnClickListener(view -> onEditTextClicked(view));

        if (showAds)
        {
            // Only when showAds is true; otherwise interstitialAd stays null and the share path
            // does not reach startAdCountdown.
            loadInterstitialAd();
        }
    }

    /**
     * Resumes the action stored in pendingSaveType when the first result is granted: 1 saves, 2
     * shares, 3 opens options.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (pendingSaveType == 1) {

                saveCardAfterDelay();

            } else if (pendingSaveType == 2) {

                shareCard();

            } else if (pendingSaveType == 3) {

                showOptionsDialog();
            }
        }
        else {
            // After a denial, a false rationale answer means the system will not ask again, so the
            // settings dialog is shown instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openAppSettings();
            }
        }
    }


    /**
     * Each return to the activity hides every overlay panel and the saved panel, and shows the
     * main panel unless the editor is open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        colorPanel.setVisibility(View.GONE);
        shapePanel.setVisibility(View.GONE);
        savedPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        stylePanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        // mainPanel was just made visible; this check hides it again when the editor is open so
        // the two do not overlap.
        if (editPanel.getVisibility() == View.VISIBLE) {

            mainPanel.setVisibility(View.GONE);
        } else {

            mainPanel.setVisibility(View.VISIBLE);
        }

    }
    /**
     * backState 2 shows the bottom bar and the hint; the check runs before super.onStart and thus
     * before onResume adjusts the panels.
     */
    @Override
    protected void onStart() {
        if (backState == 2) {
            textOptionsPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            cardText.setHint("Enter your Text.");
        }

        super.onStart();
    }
    /**
     * Same drag logic as the cardText listener, for views that register the activity; any other
     * action returns false so it passes on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                dragOffsetX = view.getX() - motionEvent.getRawX();
                dragOffsetY = view.getY() - motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:

                view.animate().x(motionEvent.getRawX() + dragOffsetX).y(motionEvent.getRawY() + dragOffsetY).setDuration(0).start();
                break;
            default:

                return false;
        }
        return true;
    }

    /**
     * Activity-level touches not consumed by a child reach the scale detector, which drives
     * PinchZoomListener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scaleDetector.onTouchEvent(motionEvent);
        return true;
    }

    /**
     * Resizes the card text by the pinch factor. getTextSize is in pixels, so the result is set in
     * pixels: 60 px with a factor of 1.1 becomes 66 px. Setting it in sp instead would apply the
     * density a second time.
     */
    public class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Get the scale factor from the detector
            float scaleFactor = detector.getScaleFactor();

            // Update the text size based on the scale factor
            float newTextSize = cardText.getTextSize() * scaleFactor;
            cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
            return true;
        }
    }
    /**
     * Requests an interstitial with the ad unit id from string resources. Results arrive
     * asynchronously; until onAdLoaded runs, interstitialAd stays null and a countdown shares
     * without an ad.
     */
    public void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // onAdFailedToLoad clears interstitialAd and adAvailable. onAdLoaded stores the loaded
        // object and registers the FullScreenContentCallback below. Each of its callbacks calls
        // loadInterstitialAd again, so a new load is requested after every one of them.
        InterstitialAd.load(this, getString(R.string.full_screen_ad_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves interstitialAd null, so a running countdown shares at once,
                // and adAvailable false keeps later shares off the ad path.
                Log.i("MainActivity", loadAdError.getMessage());
                interstitialAd = null;
                adAvailable =false;
            }

            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;

                // Registered before show(), so the three callbacks below apply to the ad started
                // in startAdCountdown.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Also nulls the stored object and restarts SelectCake.countDownTimer, but only
                        // when that timer exists.
                        shareHeldBackCard();
                        // After onCreate, only this callback sets adAvailable back to true,
                        // reopening the ad path for the next share.
                        adAvailable = true;
                        interstitialAd = null;

                        if (SelectCake.countDownTimer != null) {
                            SelectCake.countDownTimer.cancel();
                            SelectCake.startCountdownTimer();
                        }

                        loadInterstitialAd();
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {

                        // adAvailable stays false from onFinish here, so later shares skip the ad.
                        interstitialAd = null;
                        shareHeldBackCard();
                        loadInterstitialAd();
                        Log.d("TAG", "The ad failed to show.");
                    }



                    @Override
                    public void onAdShowedFullScreenContent() {
                        // onFinish has normally dismissed the dialog already; the isShowing check
                        // avoids acting on a closed one.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        SelectCake.startCountdownTimer();
                        loadInterstitialAd();
                    }
                });

            }
        });
    }

    /**
     * Writes the snapshot as Card.png into a hidden .temp folder at the external storage root and
     * makes it the card background. It runs below SDK 29, after the read-permission check.
     */
    public void saveCardToExternal() {
        try {
            tempDirPath = Environment.getExternalStorageDirectory() + "/.temp/";
            File dir = new File(tempDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // createBitmap copies the drawing cache before it is disabled, since disabling it
            // releases the cached bitmap.
            cardLayout.setDrawingCacheEnabled(true);
            cardLayout.buildDrawingCache();
            Bitmap b = Bitmap.createBitmap(cardLayout.getDrawingCache());
            cardLayout.setDrawingCacheEnabled(false);
            String filePath = tempDirPath + "Card.png";
            File file = new File(filePath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decoded from the same path whether or not the write above succeeded.
        Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.temp/Card.png");
        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
        cardLayout.setBackground(background);
    }
    /**
     * Snapshots the card into the private Card.png and opens DownloadShare with its path. The
     * placeholder hint is removed first, so an empty card does not carry it into the image.
     */
    public void shareCard() {
        if (cardText.getHint().toString().equals("Enter your Text.")) {
            cardText.setHint("");
        }

        // Generate the internal file path for the shared card image
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // Same file as saveCardToInternal; each share overwrites it.
        File file=new File(directory,"Card.png");

        // Convert the card layout into a bitmap snapshot
        Bitmap bmp = captureView(cardLayout, cardLayout.getWidth(), cardLayout.getHeight());
        FileOutputStream fileOutputStream = null;
        try{
            fileOutputStream=new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG,100,fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        overlayPanel.setVisibility(View.GONE);
        // Save the image path for sharing purposes
        cardImagePath = file.getAbsolutePath();

        // The path travels in the extra named photopath.
        Intent intent = new Intent(Customize.this, DownloadShare.class);
        intent.putExtra("photopath", cardImagePath);
        startActivity(intent);

    }
    /**
     * Explains that storage access is denied and offers a button that opens this app's system
     * settings page; the dialog stays cancelable.
     */
    public void openAppSettings() {
        AlertDialog permissionDialog = new AlertDialog.Builder(Customize.this).create();
        permissionDialog.show();
        permissionDialog.setContentView(R.layout.storage_perm_denied);
        TextView permissionTitle = permissionDialog.findViewById(R.id.permissionTittle);
        Button settingsButton = permissionDialog.findViewById(R.id.settings_button);
        // The permission_required string is parsed as HTML, so markup in it is rendered.
        permissionTitle.setText(Html.fromHtml(getString(R.string.permission_required)));
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent storageIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.mirebex.WriteNameOnBirthdayCake"));
                startActivity(storageIntent);
                permissionDialog.dismiss();
            }
        });
    }

    // Method to start pulsing animation
    public void startPulseAnimation() {
        // Grows by 8 percent over 1000 ms and shrinks back over 1000 ms; each listener starts the
        // other when it ends, giving a 2 s cycle that repeats.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.08f, 1f, 1.08f);
        ScaleAnimation scaleBackAnimation = new ScaleAnimation(1.08f,1f,1.08f,1f);
        scaleAnimation.setDuration(1000);
        scaleBackAnimation.setDuration(1000);
        scaleAnimation.start();
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleBackAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scaleBackAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                scaleAnimation.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //Handles opacity adjustment of the card text
    SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Float division maps progress onto alpha 0 to 1: max 100 and progress 25 give 0.25.
            // Without the cast, integer division would give 0 for every progress below max.
            cardText.setAlpha((float) progress / seekBar.getMax());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };
}
