/*
 * Drives the menu activities under Robolectric: the level menu and the settings it saves, the
 * billing menu against MarketBillingService, the how-to screen and its result, the credits, and a
 * game opened with no available maps. Tests read back what the activities wrote through the shared
 * settings. They follow started intents through the activity shadows instead of always opening the
 * next screen. Static flags set on MarketBillingService are reset in finally blocks so they cannot
 * leak into other tests.
 */
package com.belteza.monsterdefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.google.ads.AdView;
import com.solsadex.android.engine.TowerGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MenusTest extends AppTestCase {

    /**
     * A custom font counts as set when the typeface is present and differs from Typeface.DEFAULT.
     */
    private static void assertFont(TextView view) {
        assertNotNull(view.getTypeface());
        assertNotEquals(Typeface.DEFAULT, view.getTypeface());
    }

    private void assertOpensFacebook(Activity activity) {
        // Clicks the first ImageButton on the screen and expects an ACTION_VIEW intent for the
        // facebook_url string.
        find(screen(activity), ImageButton.class, null).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.facebook_url), intent.getDataString());
    }

    @Test
    public void levelMenuSavesTheChoicesAndOpensTheLevel() {
        // The saved difficulty 2 preselects the third of the three entries, Hard.
        settings.saveSetting("difficulty", "2");
        ActivityController<IntroductionActivity> controller = Robolectric.buildActivity(IntroductionActivity.class).setup();
        IntroductionActivity menu = controller.get();
        assertFont(menu.findViewById(R.id.introduction));
        Spinner difficulty = menu.findViewById(R.id.difficulty);
        assertEquals(3, difficulty.getCount());
        assertEquals("Hard", difficulty.getSelectedItem());
        difficulty.setSelection(0);
        // The spinner delivers its selection through the looper, so 100 ms are run before the
        // saved value is read.
        run(100);
        assertEquals("0", settings.readSetting("difficulty", ""));

        Button map1 = find(screen(menu), Button.class, "Map 1");
        Button map2 = find(screen(menu), Button.class, "Map 2");
        assertFont(map1);
        assertTrue(map1.isEnabled());
        assertFalse("a level whose previous one is not completed is locked", map2.isEnabled());
        TextView link = find(screen(menu), TextView.class, "Defense Craft");
        assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals("market://details?id=com.belteza.defensecraftfree",
                ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].getURL());
        assertOpensFacebook(menu);

        // With howto not yet saved, clicking Map 1 opens the how-to screen for a result. It writes
        // the new-game settings checked below before doing so.
        map1.performClick();
        assertEquals(HowToActivity.class.getName(), shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals("true", settings.readSetting("new_game", ""));
        assertEquals("false", settings.readSetting("auto_save", ""));
        assertEquals("1", settings.readSetting("level", ""));
        // The null default means a missing save_slot would return null and fail, so the key must
        // be saved as an empty string.
        assertEquals("", settings.readSetting("save_slot", null));
        assertEquals("1", settings.readSetting("SHOW_ADS", ""));
        // AVAILABLE_MAPS is a colon-separated list in which each number is followed by a colon. It
        // starts with 1:2:3: and ends with :30:.
        assertTrue(settings.readSetting("AVAILABLE_MAPS", "").startsWith("1:2:3:"));
        assertTrue(settings.readSetting("AVAILABLE_MAPS", "").endsWith(":30:"));

        settings.saveSetting("level_1_completed", "true");
        settings.saveSetting("howto", "false");
        // Pausing and resuming runs onResume again, which is expected to refresh whether each
        // level button is enabled.
        controller.pause().resume();
        assertTrue("onResume refreshes the buttons", map2.isEnabled());
        map2.performClick();
        // With howto saved as false, the game starts directly rather than for a result.
        assertEquals(TowerGameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", settings.readSetting("level", ""));
    }

    @Test
    public void billingMenuAnswersThePurchaseUnpaidAndOffersTheMarketWithoutService() {
        BillingIntroductionActivity menu = Robolectric.buildActivity(BillingIntroductionActivity.class).setup().get();
        assertTrue(find(screen(menu), Button.class, "Map 1").isEnabled());
        Button buy = find(screen(menu), Button.class, menu.getString(R.string.disable_ads));
        assertFont(buy);
        buy.performClick();
        // While the service answers, buying shows no market error dialog. Because the item stays
        // unpaid, the buy button remains.
        assertNull("no market dialog while the service answers", ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("the unpaid item leaves the button", find(screen(menu), Button.class, menu.getString(R.string.disable_ads)));
        find(screen(menu), Button.class, "Map 1").performClick();
        assertEquals("1", settings.readSetting("SHOW_ADS", ""));
        assertOpensFacebook(menu);

        // Restoring the static flag in finally keeps the service available for other tests even if
        // the click throws.
        MarketBillingService.setAvailable(false);
        try {
            buy.performClick();
        } finally {
            MarketBillingService.setAvailable(true);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(menu.getString(R.string.market_error_title), shadowOf(dialog).getTitle());
    }

    @Test
    public void paidPurchaseTurnsOffTheAdsOfTheMenuAndTheGame() {
        settings.saveSetting("howto", "false");
        MarketBillingService.setPaid(true);
        try {
            BillingIntroductionActivity menu = Robolectric.buildActivity(BillingIntroductionActivity.class).setup().get();
            find(screen(menu), Button.class, menu.getString(R.string.disable_ads)).performClick();
            assertNull(find(screen(menu), Button.class, menu.getString(R.string.disable_ads)));
            find(screen(menu), Button.class, "Map 1").performClick();
            // Owning the item makes the level click save SHOW_ADS as 0, and a game built from the
            // started intent has no AdView.
            assertEquals("0", settings.readSetting("SHOW_ADS", ""));
            TowerGameActivity game = Robolectric.buildActivity(TowerGameActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
            assertNull(find(screen(game), AdView.class, null));

            menu = Robolectric.buildActivity(BillingIntroductionActivity.class).setup().get();
            assertNull("an owned item shows no buy button", find(screen(menu), Button.class, menu.getString(R.string.disable_ads)));
        } finally {
            MarketBillingService.setPaid(false);
        }
    }

    @Test
    public void howToSavesItsChoiceAndOnlyOkStartsTheGame() {
        settings.saveSetting("howto", "true");
        IntroductionActivity menu = Robolectric.buildActivity(IntroductionActivity.class).setup().get();
        // The first pass leaves the how-to screen with Back and the second with its OK button.
        // Only the OK result is expected to start the game.
        for (int resultOfOk = 0; resultOfOk < 2; resultOfOk++) {
            find(screen(menu), Button.class, "Map 1").performClick();
            Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
            HowToActivity howto = Robolectric.buildActivity(HowToActivity.class, intent).setup().get();
            assertFont(howto.findViewById(R.id.howto_text14));
            CheckBox checkBox = howto.findViewById(R.id.CheckBoxHowTo);
            assertTrue(checkBox.isChecked());
            checkBox.setChecked(false);
            // Unchecking saves false at once, before the screen closes. Checking it again keeps
            // the loop's next pass starting from a checked box.
            assertEquals("false", settings.readSetting("howto", ""));
            checkBox.setChecked(true);
            if (resultOfOk == 1) {
                howto.findViewById(R.id.ButtonOkHowTo).performClick();
            } else {
                howto.onBackPressed();
            }
            assertTrue(howto.isFinishing());
            assertEquals(resultOfOk == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(howto).getResultCode());
            // Hands the how-to screen's result code to the menu, the way the finished activity
            // would return it.
            shadowOf(menu).receiveResult(intent, shadowOf(howto).getResultCode(), null);
            Intent next = shadowOf(menu).getNextStartedActivity();
            // A TowerGameActivity is expected to start only when the result is RESULT_OK.
            assertEquals(resultOfOk == 1, next != null && TowerGameActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void creditsShowTheirTextsInTheFont() {
        CreditsActivity credits = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        TextView developers = credits.findViewById(R.id.credits_introduction1);
        assertEquals(credits.getString(R.string.credits_developed_by), developers.getText().toString());
        assertFont(developers);
        assertFont(credits.findViewById(R.id.credits_introduction3));
        assertOpensFacebook(credits);
    }

    @Test
    public void gameWithoutAvailableMapsSaysSoAndCloses() {
        // Built with no intent, and with no menu having saved AVAILABLE_MAPS in this test's
        // application, the game shows the expected toast and finishes.
        TowerGameActivity game = Robolectric.buildActivity(TowerGameActivity.class).setup().get();
        assertEquals("请先点击新游戏!", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isFinishing());
    }
}
