/*
 * Launches one activity under Robolectric with native graphics on a 360 by 640 dp screen. It
 * prints the text of each visible TextView in the activity's window and writes the window to a PNG
 * file. start() resolves the class from the activity system property, takes it through setup and
 * lets the main looper run. It then hands the decor view first to printTexts and then to a canvas
 * for drawing.
 */
package com.belteza.monsterdefense;

import android.app.Activity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the activity named by -Dactivity (IntroductionActivity by default) as the launcher would,
 * prints the texts that its screen shows and saves a screenshot to target/screenshots/.
 * Run: mvn -B test -Dtest=Start -Dactivity=CreditsActivity
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.solsadex.game", qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "IntroductionActivity");
        // A name with a dot is used as a fully qualified name, and a bare name such as
        // CreditsActivity is prefixed with this class's package; asSubclass throws if the class is
        // not an Activity.
        Class<? extends Activity> activityClass = Class.forName(name.contains(".") ? name
                : Start.class.getPackage().getName() + "." + name).asSubclass(Activity.class);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), activityClass.getName());
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs what the main looper has queued for the next second, so posted and delayed work
        // shows up in the printed texts and the screenshot.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view has been laid out by setup(), so its measured size gives the size of the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + activityClass.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + (view.isEnabled() ? "" : " (disabled)")
                    + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
