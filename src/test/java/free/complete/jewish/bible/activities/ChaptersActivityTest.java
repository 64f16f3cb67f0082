/*
 * Tests ChaptersActivity opened for book 1, Genesis. It checks the menu through HomeMenuTest's
 * menuOf and select helpers. It checks the dialog or pinned shortcut that each opening gives,
 * depending on the run count in the test preference file. It checks the interstitial shown from
 * the action-bar title. The ad test puts HomeMenuTest.FilledAd in AdManager's static slot and
 * counts its show calls.
 */
package free.complete.jewish.bible.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static free.complete.jewish.bible.HomeMenuTest.select;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import free.complete.jewish.bible.HomeMenuTest;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.wickedisrael.AdManager;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** The chapters screen's menu, its run-dependent tip and shortcut, and the interstitial from its title. */
@RunWith(RobolectricTestRunner.class)
public class ChaptersActivityTest {

    /**
     * Seeded before each open, so the activity reads the run count and the shortcut flag when it
     * is created.
     */
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication(), "test");

    @Test
    public void menuOpensItsPagesAndRemoveAdsStaysInert() {
        ChaptersActivity chapters = open().get();
        MenuBuilder menu = HomeMenuTest.menuOf(chapters);

        assertEquals("http://localhost/store.html", select(chapters, menu, R.id.menu_store).getDataString());
        // On this screen More points at more_apps_url, a different string resource from the one
        // home's More opens.
        assertEquals(chapters.getString(R.string.more_apps_url), select(chapters, menu, R.id.menu_more).getDataString());
        // Null means the item started no activity.
        assertNull(select(chapters, menu, R.id.menu_ads));
    }

    @Test
    public void evenRunsShowTheTipAndOddRunsPinTheShortcut() {
        // numRun 2 is the even case, and ShorcutInstalled 0 records no shortcut yet, so opening
        // shows the apphelper_dial_message tip.
        prefs.edit().putInt("numRun", 2).putInt("ShorcutInstalled", 0).commit();
        open();
        TextView tip = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.apphelper_dial_message), tip.getText().toString());

        // With numRun at 3, the opening pins a shortcut with id home and writes getShortcutFlag's
        // value under ShorcutInstalled, the key spelled as here.
        prefs.edit().putInt("numRun", 3).commit();
        open();
        ShortcutManager shortcuts = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Robolectric's ShortcutManager keeps the pinned shortcuts, so the first entry is the one
        // this opening asked for.
        assertEquals("home", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals(AppHelper.INSTANCE.getShortcutFlag(RuntimeEnvironment.getApplication()), prefs.getInt("ShorcutInstalled", 0));
    }

    @Test
    public void titleShowsTheInterstitialAndLeavingReleasesIt() {
        ActivityController<ChaptersActivity> controller = open();
        HomeMenuTest.FilledAd ad = new HomeMenuTest.FilledAd();
        // The filled ad takes the static slot, and interstitialLoaded marks it ready, so a title
        // click can show it.
        AdManager.therethAdvantage.interstitialAd = ad;
        RearmostDeceive.interstitialLoaded = true;
        TextView title = controller.get().getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title_text);

        // A pending skip spares one showing.
        AppHelper.INSTANCE.setSkipInterstitial(controller.get(), "1");
        // The first click uses up the skip set to "1" without calling show; shouldSkipInterstitial
        // is then false, so the second click reaches show.
        title.performClick();
        assertEquals(0, ad.shown);
        assertFalse(AppHelper.INSTANCE.shouldSkipInterstitial(controller.get()));
        title.performClick();
        assertEquals(1, ad.shown);

        // Pausing and stopping must release the static interstitial, leaving interstitialAd null
        // for whatever runs next.
        controller.pause().stop();
        assertNull(AdManager.therethAdvantage.interstitialAd);
    }

    /**
     * The Book and BookName extras give the screen its book; setup runs it to the visible state,
     * so the run checks and any dialog have already happened when it returns.
     */
    private static ActivityController<ChaptersActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChaptersActivity.class)
                .putExtra("Book", 1).putExtra("BookName", "Genesis");
        return Robolectric.buildActivity(ChaptersActivity.class, intent).setup();
    }
}
