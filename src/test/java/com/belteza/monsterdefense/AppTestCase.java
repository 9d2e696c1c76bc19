/*
 * Base for the app's Robolectric tests. Before each test it routes crash reports into a shared
 * list and makes async tasks run inline. Subclasses open a level through the real menu with
 * startLevel, drive it with run and tap, and check it with game and status. awaitReport reads the
 * list that the crash reporter fills from its own worker thread, and find and screen search the
 * view trees of any activity.
 */
package com.belteza.monsterdefense;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsadex.android.engine.Engine;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.io.FilesManagerImpl;
import com.solsadex.game.GameControllerImpl;
import com.solsadex.game.view.texture.TextInfo;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app under Robolectric; crash reports are kept in a list instead of being sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solsadex.game")
public abstract class AppTestCase {
    protected Application app;
    protected FilesManagerImpl settings;
    protected final List<CrashReportData> reports = new ArrayList<>();

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        settings = new FilesManagerImpl(app);
        // reports::add acts as the report sender, so reports go into this list. The crash
        // reporter's worker writes to it and awaitReport reads it.
        ErrorReporter.getInstance().setReportSender(reports::add);
        // Async tasks run inline on the thread that starts them, so their work is finished before
        // the starting call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Lets the next test's application initialise ACRA again, as a new process would. */
    @After
    public void allowNextApplication() {
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
    }

    /** Waits for the crash reporter's worker to hand on a report; returns its stack trace. */
    protected String awaitReport() throws InterruptedException {
        // Polls at most 100 times with 50 ms sleeps, about 5 seconds in all. If no report has
        // arrived by then, get(0) below throws IndexOutOfBoundsException.
        for (int i = 0; i < 100 && reports.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return reports.get(0).getProperty(ReportField.STACK_TRACE);
    }

    protected static void run(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due up to then, so
        // game timers fire without real waiting.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The first view of the type below root whose text, if it has one, contains text. */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth-first, checking a parent before its children. A null text matches any
        // view of the type; otherwise the view must also be a TextView whose text contains text.
        if (type.isInstance(root) && (text == null || root instanceof TextView
                && ((TextView) root).getText().toString().contains(text))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    protected static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Sends a down and an up at the same point, 50 ms apart, straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Chooses the difficulty and the level in the menu, with the how-to turned off. */
    protected ActivityController<TowerGameActivity> startLevel(String level, int difficulty) {
        settings.saveSetting("howto", "false");
        settings.saveSetting("difficulty", String.valueOf(difficulty));
        // setup() takes the menu through create, start and resume, so its buttons exist. Because
        // howto was saved as false, the Map click starts the game directly. Its intent is then
        // replayed into a new TowerGameActivity that is also set up.
        IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        find(screen(menu), TextView.class, "Map " + level).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(TowerGameActivity.class, intent).setup();
    }

    protected static GameControllerImpl game(TowerGameActivity activity) {
        // Reads the activity's private engine field by reflection. The cast holds only while the
        // engine's playable is a GameControllerImpl.
        Engine engine = ReflectionHelpers.getField(activity, "engine");
        return (GameControllerImpl) engine.getPlayable();
    }

    protected static String status(TowerGameActivity activity) {
        // Expects the top sprite's texture to be a TextInfo whose text is the status line, for
        // example Gold: 40   Lives: 10.
        return ((TextInfo) game(activity).getSpriteModel().getTexture()).getText();
    }
}
