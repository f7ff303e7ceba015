/*
 * Starts the app the way a launcher does, using the application and launcher activity named in the
 * manifest. The test gathers every visible text from the activity window and any dialog on top and
 * prints them. It renders both windows to PNG files under target and expects the terms link text
 * on screen. Native graphics mode makes the rendered images hold real pixels.
 */
package com.fenlazo.dwd;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its user does: the application from the manifest, then the launcher activity
 * the manifest names. Prints the texts on the screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * Resets statics after the run so later test classes in the same JVM do not see this app
     * start.
     */
    @org.junit.After
    public void tearDown() throws Exception {
        com.fenlazo.AppStatics.reset();
    }

    @Test
    public void launcherShowsTheTermsOnFirstStart() throws Exception {
        // Shows Robolectric created the application class from the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof DwdApplication);
        // The launcher activity comes from the package manager's launch intent, as a home screen
        // would get it, not from a class named in the test.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        View screen = activity.getWindow().getDecorView();
        collectTexts(screen, texts);
        // A terms dialog on top of the activity has its own window, so its texts are gathered
        // separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen = dialog.getWindow().getDecorView();
            collectTexts(screen, texts);
        }
        System.out.println("== " + launcher.getSimpleName() + " shows:");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        writePng(activity.getWindow().getDecorView(), "target/screen.png");
        // screen now points at the dialog's window only if one was showing; only then is the
        // second image written.
        if (screen != activity.getWindow().getDecorView()) {
            writePng(screen, "target/screen-dialog.png");
        }
        String link = activity.getString(
                com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R.string.tos_dialog_link_text);
        // The full text list is the failure message, so a missing link shows what the screen held
        // instead.
        assertTrue(texts.toString(), texts.toString().contains(link));
    }

    private static void collectTexts(View view, List<String> texts) {
        // GONE or INVISIBLE views are skipped along with all their children, so only texts a user
        // could see are gathered.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    static void writePng(View view, String path) throws Exception {
        // A view that has not been laid out yet reports 0; it is then drawn at 480x800.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        // Measured and laid out at exactly that size before drawing, so the view has its bounds
        // even if the window never did a layout pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
