/*
 * Finds the launcher through PackageManager from the manifest's MAIN/LAUNCHER filter, so a change
 * of launcher class needs no change here. NATIVE graphics mode makes Robolectric draw real pixels,
 * which the PNG snapshot depends on.
 */
package com.mirebex.WriteNameOnBirthdayCake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start runner, not a test (its name keeps it out of `mvn test`):
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the launcher activity, writes target/screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric creates no <provider> at start-up: do the host's part.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class,
                "com.mirebex.WriteNameOnBirthdayCake.lifecycle-process");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // resolveActivity returns null when no activity matches the filter, and the run then ends
        // here with a NullPointerException.
        ActivityInfo info = context.getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(context, info.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launch)
                .setup().get();
        // 500 ms of virtual time lets start-up work posted to the main looper, such as stub ad
        // loads, run before the snapshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        View root = activity.getWindow().getDecorView();
        // setup() measured and laid out the decor view, so the bitmap takes the emulated screen
        // size. A zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under mvn, and
        // the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + info.name + "; screen in target/screen.png. On screen:");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // Hidden views are skipped together with all their children, and empty texts are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
    }
}
