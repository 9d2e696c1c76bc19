/*
 * Checks three engine services against the app that AppTestCase prepares. The first test follows
 * custom data and exceptions into ACRA's ErrorReporter, the second checks which games the promo
 * dialog offers, and the third checks how AndroidAnalytics turns game events into tracker calls.
 * Each test drives the real classes and reads the result from ErrorReporter, the Robolectric
 * shadows, the app's settings or the tracker's log lines.
 */
package com.solsadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.belteza.monsterdefense.AppTestCase;
import com.belteza.monsterdefense.GameApplication;
import com.solsadex.android.engine.Engine;
import com.solsadex.android.engine.Promo;
import com.solsadex.android.engine.R;
import com.solsadex.android.util.AndroidAnalytics;
import com.solsadex.android.util.EngineUncaughtExceptionHandler;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class EngineServicesTest extends AppTestCase {

    @Test
    public void crashesReachTheReporterWithTheEnginesData() throws Exception {
        assertTrue(app instanceof GameApplication);
        Engine engine = new Engine(Robolectric.buildActivity(Activity.class).setup().get(), false);
        engine.putCustomDataForBugReport("level", "3");
        assertEquals("3", ErrorReporter.getInstance().getCustomData("level"));
        // A caught exception is expected to appear in the next report, which is found by its
        // message.
        engine.sendCaughtException(new IllegalStateException("lost map"));
        assertTrue(awaitReport().contains("lost map"));

        List<Throwable> handed = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Records what the engine's handler passes on; the finally block restores the earlier
        // default handler so that later tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handed.add(ex));
        try {
            Error crash = new Error("crash");
            new EngineUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handed.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // Handling a crash also stores crash_after_time and max_memory as custom data, and
        // max_memory equals the JVM's maximum heap.
        assertEquals("0", ErrorReporter.getInstance().getCustomData("crash_after_time"));
        assertEquals(Long.toString(Runtime.getRuntime().maxMemory()), ErrorReporter.getInstance().getCustomData("max_memory"));
    }

    private static int visiblePromos(Dialog dialog) {
        int visible = 0;
        for (int id : new int[] { R.id.promo_forgotten_tales_layout, R.id.promo_medieval_defense_layout,
                R.id.promo_medieval_empires_layout, R.id.promo_defense_craft_layout }) {
            visible += dialog.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return visible;
    }

    @Test
    public void promoShowsOnlyGamesNeitherInstalledNorClicked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.belteza.defensecraft";
        // One of the four promoted packages is marked installed, so the first dialog shows the
        // other 3.
        shadowOf(app.getPackageManager()).installPackage(installed);
        new Promo().open(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(3, visiblePromos(dialog));
        dialog.findViewById(R.id.promo_medieval_empires).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.belteza.medievalempires", intent.getDataString());
        // The clicked package is appended after a space, which gives the leading space when the
        // list was empty.
        assertEquals(" com.belteza.medievalempires", settings.readSetting("clicked_promo", ""));
        dialog.findViewById(R.id.ad_skip_button).performClick();
        assertFalse(dialog.isShowing());

        new Promo().open(activity);
        // On the second opening both the installed game and the clicked one are hidden, which
        // leaves 2 of the 4.
        assertEquals(2, visiblePromos(ShadowDialog.getLatestDialog()));
        settings.saveSetting("clicked_promo", "com.belteza.forgottentales com.belteza.medievaldefense com.belteza.medievalempires");
        new Promo().open(activity);
        // With the other three games marked clicked and the fourth installed, open shows no
        // dialog, so the count stays at the two dialogs shown before.
        assertEquals("with none left nothing shows", 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void analyticsTurnsTheGamesEventsIntoTrackerEvents() {
        AndroidAnalytics analytics = new AndroidAnalytics(app);
        analytics.trackGameEnd(true, "1");
        analytics.trackGameEnd(false, "2");
        analytics.trackDifficulty(2, "1");
        analytics.trackLevelTime(5000, "1");
        analytics.trackError("io", "lost map");
        // setReferrer succeeds only while the tracker's session is open. The referrer is added
        // when the queue is dispatched, so every line logged then carries it, including events
        // queued before it was set.
        assertTrue(analytics.setReferrer("campaign"));
        run(100);
        analytics.release();
        // release has to close the tracker's session, because only then does setReferrer return
        // false.
        assertFalse("no session after release", analytics.setReferrer("campaign"));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            logged.add(item.msg);
        }
        String session = app.getString(R.string.analitics_token) + " ";
        String referrer = " referrer campaign";
        // Each line reads category, action, label, value. For example, trackGameEnd(true, "1")
        // gives Game Win 1 0, trackDifficulty(2, "1") puts the level in the label and 2 in the
        // value, and trackError("io", "lost map") gives Error io lost map 1.
        assertEquals(List.of(session + "page /start" + referrer, session + "event Game Win 1 0" + referrer,
                session + "event Game Defeated 2 0" + referrer, session + "event Game Difficulty 1 2" + referrer,
                session + "event Game Time 1 5000" + referrer, session + "event Error io lost map 1" + referrer), logged);
    }
}
