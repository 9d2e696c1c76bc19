/*
 * Plays levels end to end under Robolectric with real rendering. The tests check drawn pixels,
 * scrolling, tower placing, gold, victory, defeat, settings and the activity life cycle. Each test
 * opens a level with startLevel and closes the objectives dialog to start the waves, then advances
 * time with run. It reads the outcome from the status text, the top-level sprites, the rendered
 * bitmap, the saved settings and the analytics log. The helpers reach the game view's map and
 * playable through private fields by reflection.
 */
package com.belteza.monsterdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.solsadex.android.engine.HighScores;
import com.solsadex.android.engine.TowerGameActivity;
import com.solsadex.android.engine.view.GameView;
import com.solsadex.game.GameControllerImpl;
import com.solsadex.game.model.TiledBackground;
import com.solsadex.game.util.V2d;
import com.solsadex.game.view.model.SpriteModel;
import com.solsadex.game.view.texture.TextureInfo;

import org.acra.ErrorReporter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Native mode makes Robolectric really draw through Canvas, so draw and getPixel return rendered
 * colours.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest extends AppTestCase {
    private static final int ROAD = 0xFFA1887F;
    private static final int ROAD_DARK = 0xFF8D6E63;

    private static GameView view(TowerGameActivity activity) {
        // Takes the game view to be the first child of the content frame.
        return (GameView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static TiledBackground map(TowerGameActivity activity) {
        return ReflectionHelpers.getField(view(activity), "background");
    }

    private static Bitmap draw(View view) {
        // The bitmap has the view's current size, so pixel coordinates are the view's screen
        // coordinates.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // All four events are at y 300 and only x changes, with a move at the midpoint in between.
        // The test expects the map offset to grow by fromX minus toX.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, toX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    private static List<SpriteModel> sprites(TowerGameActivity activity, String texture) {
        List<SpriteModel> sprites = new ArrayList<>();
        // Searches only the direct children of the game's top sprite, in list order, and matches
        // them by texture name.
        for (SpriteModel child : game(activity).getSpriteModel().getChildren()) {
            if (child.getTextureInfo().getName().equals(texture)) {
                sprites.add(child);
            }
        }
        return sprites;
    }

    private static void closeDialog(int okButton) {
        // Clicks the given button of the most recent dialog, then runs 100 ms so that whatever the
        // click posts takes effect.
        ShadowDialog.getLatestDialog().findViewById(okButton).performClick();
        run(100);
    }

    private List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
            // Each message is expected to be the analytics token, then " event ", then the event.
            // Stripping that prefix leaves text such as Game Win 1 0.
            events.add(item.msg.replace(app.getString(R.string.analitics_token) + " event ", ""));
        }
        return events;
    }

    @Test
    public void gameScreenDrawsTheMapAndSpritesScrollsAndClicks() {
        TowerGameActivity activity = startLevel("1", 1).get();
        GameView view = view(activity);
        closeDialog(R.id.ButtonOk);
        run(1000);
        tap(view, 100, 240);
        run(40);
        Bitmap screen = draw(view);
        // This is the first monster's centre in map pixels. Here it equals screen pixels, because
        // the offset is still 0, as the next line asserts.
        V2d monster = sprites(activity, "monster").get(0).getPosition();
        assertEquals("the map starts at the road's start", 0, map(activity).getOffset().getX());
        assertEquals(0xFFD32F2F, screen.getPixel(monster.getX(), monster.getY()));
        assertEquals(0xFF212121, screen.getPixel(100, 240));
        // The road is drawn in either of two shades, so both are accepted.
        assertTrue(screen.getPixel(250, 176) == ROAD || screen.getPixel(250, 176) == ROAD_DARK);
        assertEquals("ground 1", 0xFF388E3C, screen.getPixel(200, 300));
        assertEquals("ground 0", 0xFF4CAF50, screen.getPixel(50, 300));
        boolean statusLine = false;
        // Finds the status line by scanning row 20 across the whole width for at least one pixel
        // of that colour.
        for (int x = 0; x < view.getWidth(); x++) {
            statusLine |= screen.getPixel(x, 20) == 0xFFFFFFFF;
        }
        assertTrue(statusLine);
        // The restart check later in this file expects 60 gold at the start of level 1. The tower
        // from the first tap has cost 20 of it, leaving 40.
        assertEquals("Gold: 40   Lives: 10", status(activity));

        drag(view, 200, 100);
        // Dragging from x 200 to x 100 moves the offset to 100. The point tapped at screen (100,
        // 240) is now drawn at (0, 240).
        assertEquals(100, map(activity).getOffset().getX());
        assertEquals(0xFF212121, draw(view).getPixel(0, 240));
        drag(view, 300, -5000);
        // The drag of over 5000 pixels is clamped. The map is 1024 pixels wide, so the largest
        // offset is 1024 minus the view width.
        assertEquals("the map stops at its edge", 1024 - view.getWidth(), map(activity).getOffset().getX());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        // One press of down scrolls the map by 32 pixels.
        assertEquals(32, map(activity).getOffset().getY());
        tap(view, 20, 40);
        // Taps become map pixels by adding the offset. Screen (20, 40) becomes (1024 - width + 20,
        // 40 + 32 = 72). This tower is the second one, after the tower from the first tap.
        assertEquals(1024 - view.getWidth() + 20, sprites(activity, "tower").get(1).getPosition().getX());
        assertEquals(72, sprites(activity, "tower").get(1).getPosition().getY());
    }

    @Test
    public void objectivesDialogShowsTheLevelsTextsAndItsClosingStartsTheWaves() {
        TowerGameActivity activity = startLevel("1", 1).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The objectives dialog carries the level's text, an image with a drawable and a closing
        // line. Passing null text makes find accept any ImageView.
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "Level 1: monsters come down the road.\nTap near"));
        assertNotNull(find(dialog.getWindow().getDecorView(), ImageView.class, null).getDrawable());
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "Good luck!"));
        // Two seconds pass with the dialog still open and no monster appears, so the waves wait
        // for the dialog to close.
        run(2000);
        assertTrue("no monster before the dialog closes", sprites(activity, "monster").isEmpty());
        closeDialog(R.id.ButtonOk);
        assertEquals(1, sprites(activity, "monster").size());

        // Marks level 1 as completed so that the Map 2 button is enabled and can be clicked.
        settings.saveSetting("level_1_completed", "true");
        activity = startLevel("2", 1).get();
        dialog = ShadowDialog.getLatestDialog();
        assertNotNull(find(dialog.getWindow().getDecorView(), TextView.class, "More games: " + app.getString(R.string.market_link)));
        // Cancelling the dialog, as Back does, is expected to start the waves just as the OK
        // button does.
        dialog.cancel();
        run(100);
        assertEquals("Back sends the event too", 1, sprites(activity, "monster").size());

        settings.saveSetting("level_2_completed", "true");
        activity = startLevel("3", 1).get();
        // Level 3's dialog uses another layout with its own OK button id.
        closeDialog(R.id.emptystartdialog_button_ok);
        assertEquals(1, sprites(activity, "monster").size());
    }

    @Test
    public void towersCostGoldAndKillsPayIt() {
        TowerGameActivity activity = startLevel("1", 1).get();
        GameView view = view(activity);
        // Two taps land on the same spot at x 112, so only three towers are placed. At 20 gold
        // each, they use up all 60 starting gold.
        for (int x : new int[] { 112, 112, 200, 300 }) {
            tap(view, x, 208);
        }
        run(40);
        assertEquals("a spot with a tower is not free", 3, sprites(activity, "tower").size());
        assertEquals("Gold: 0   Lives: 10", status(activity));
        // With no gold left, a further tap shows the not-enough-gold toast and adds no tower.
        tap(view, 200, 400);
        assertEquals(app.getString(R.string.notification_NOT_ENOUGH_GOLD), ShadowToast.getTextOfLatestToast());
        assertEquals(3, sprites(activity, "tower").size());
        closeDialog(R.id.ButtonOk);
        run(2000);
        // The kills in the first two seconds of waves are expected to pay 5 gold in all.
        assertEquals("Gold: 5   Lives: 10", status(activity));
    }

    @Test
    public void difficultyScalesTheMonstersHitPoints() {
        // Steps by 2, so only difficulties 0 and 2 run, each with one tower at (112, 176).
        for (int difficulty = 0; difficulty <= 2; difficulty += 2) {
            ActivityController<TowerGameActivity> controller = startLevel("1", difficulty);
            tap(view(controller.get()), 112, 176);
            closeDialog(R.id.ButtonOk);
            run(1500);
            // substring(0, 8) keeps only the gold part, such as Gold: 45. The expected gold after
            // 1.5 s is 45 at difficulty 0 and 40 at difficulty 2.
            assertEquals("Gold: " + (difficulty == 0 ? 45 : 40), status(controller.get()).substring(0, 8));
            // Pausing stops this level's game before the next pass starts another one in the same
            // test.
            controller.pause();
        }
    }

    @Test
    public void victoryCompletesTheLevelAndKeepsTheBestScore() {
        ActivityController<TowerGameActivity> controller = startLevel("1", 0);
        TowerGameActivity activity = controller.get();
        for (int x : new int[] { 100, 200, 300 }) {
            tap(view(activity), x, 144);
        }
        closeDialog(R.id.ButtonOk);
        // Thirty seconds of waves with the three towers end in victory with every life kept.
        run(30000);
        assertEquals("Gold: 55   Lives: 10   Victory!", status(activity));
        // A tap after the result must neither place a tower nor change the status.
        tap(view(activity), 200, 300);
        run(40);
        assertEquals("no tower after the result", "Gold: 55   Lives: 10   Victory!", status(activity));
        assertEquals(3, sprites(activity, "tower").size());
        assertEquals(View.VISIBLE, find(screen(activity), AdView.class, null).getVisibility());
        assertEquals("true", settings.readSetting("level_1_completed", ""));
        // The stored score for this level is 1055. A lower score of 900 sent afterwards does not
        // replace it.
        assertEquals("1055", settings.readSetting("highscore_1_0", ""));
        new HighScores(activity).sendScore(900, 0, "1");
        assertEquals("1055", settings.readSetting("highscore_1_0", ""));
        // Three seconds after the result, the activity is expected to be finishing.
        run(3000);
        assertTrue(activity.isFinishing());
        controller.pause();
        assertTrue(analyticsEvents().contains("Game Win 1 0"));
        // Only the prefix of the time event is checked, because the rest carries a measured time.
        assertTrue(analyticsEvents().stream().anyMatch(event -> event.startsWith("Game Time 1 ")));
        IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // A new menu shows Map 2 as enabled, because level 1 is now saved as completed.
        assertTrue(find(screen(menu), TextView.class, "Map 2").isEnabled());
    }

    @Test
    public void defeatLeavesTheNextLevelLocked() {
        ActivityController<TowerGameActivity> controller = startLevel("1", 1);
        TowerGameActivity activity = controller.get();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        closeDialog(R.id.ButtonOk);
        // With no towers, 28 s are enough for one monster to get through. That costs one life and
        // vibrates for 200 ms, while the gold stays at 60.
        run(28000);
        assertEquals("Gold: 60   Lives: 9", status(activity));
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        run(15000);
        // Fifteen more seconds take the lives down to 0 and the status shows Defeat!.
        assertEquals("Gold: 60   Lives: 0   Defeat!", status(activity));
        run(3000);
        assertTrue(activity.isFinishing());
        controller.pause();
        assertTrue(analyticsEvents().contains("Game Defeated 1 0"));
        // Defeat leaves level_1_completed unsaved, so readSetting returns the given empty default.
        assertEquals("", settings.readSetting("level_1_completed", ""));
        IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        assertFalse(find(screen(menu), TextView.class, "Map 2").isEnabled());
    }

    @Test
    public void engineFollowsTheSettingsAdvertAndLifeCycle() {
        // With vibration off, the vibrator shadow keeps only the 20 ms of the menu click, not the
        // 200 ms of the lost life.
        settings.saveSetting("vibrate", "false");
        ActivityController<TowerGameActivity> controller = startLevel("1", 1);
        TowerGameActivity activity = controller.get();
        AdView advert = find(screen(activity), AdView.class, null);
        assertEquals("the advert shows with the dialog", View.VISIBLE, advert.getVisibility());
        closeDialog(R.id.ButtonOk);
        assertEquals(View.GONE, advert.getVisibility());
        run(28000);
        assertEquals("Gold: 60   Lives: 9", status(activity));
        assertEquals("only the menu's click vibrated", 20, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        GameView view = view(activity);
        // Drawing loads the monster's texture, onLowMemory unloads it, and the next draw loads it
        // again.
        TextureInfo texture = sprites(activity, "monster").get(0).getTextureInfo();
        draw(view);
        assertTrue(texture.isLoaded());
        activity.onLowMemory();
        assertFalse(texture.isLoaded());
        draw(view);
        assertTrue(texture.isLoaded());

        GameControllerImpl before = game(activity);
        controller.pause();
        run(1000);
        // After pause the main looper has no scheduled task, so no frame is pending, and the view
        // has dropped its playable.
        assertEquals("no frame is scheduled", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        assertNull(ReflectionHelpers.getField(view, "playable"));
        controller.resume();
        run(40);
        // Resume builds a new game controller, and the level starts over with full gold and lives.
        assertNotSame(before, game(activity));
        assertEquals("the level starts again", "Gold: 60   Lives: 10", status(activity));
        // Back is sent as a down and up pair through dispatchKeyEvent, as a real key press would
        // be.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue("Back reaches the activity", activity.isFinishing());
        controller.pause();

        settings.saveSetting("SHOW_ADS", "0");
        // With SHOW_ADS at 0, a game activity built without an intent shows no advert view.
        assertNull(find(screen(Robolectric.buildActivity(TowerGameActivity.class).setup().get()), AdView.class, null));
    }

    @Test
    public void levelThatIsNotAccessibleIsReportedAndCloses() throws Exception {
        // The menu click inside startLevel saves the settings a game needs, such as
        // AVAILABLE_MAPS. Level 2 is then asked for while level 1 is still not completed.
        startLevel("1", 1).pause();
        settings.saveSetting("level", "2");
        TowerGameActivity activity = Robolectric.buildActivity(TowerGameActivity.class).setup().get();
        // The report arrives from the crash reporter's worker, so awaitReport polls for it. The
        // requested level is also attached as custom data.
        assertTrue(awaitReport().contains("Level 2 is not accessible"));
        assertEquals("2", ErrorReporter.getInstance().getCustomData("level"));
        assertTrue(activity.isFinishing());
    }
}
