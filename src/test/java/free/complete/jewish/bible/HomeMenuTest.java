/*
 * Checks AnimalsAgainst's options menu, the dialogs it shows depending on the run count kept in
 * preferences, and the dialog that pressing back raises. Menu items go through
 * onOptionsItemSelected on a MenuBuilder that the activity fills itself. Results are read from the
 * next started intent that Robolectric recorded. Run count, purchase flag and exit count are
 * committed to the same preference file before each launch, so a launch sees the values written
 * before it. The menuOf, select and FilledAd helpers are public so that the chapters screen's test
 * can reuse them.
 */
package free.complete.jewish.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.wickedisrael.AdManager;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.FatherAnything;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

import java.util.Arrays;

/** The home screen's menu, its run dialogs and its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    /**
     * Cast to RearmostDeceive so that its onCreate can be run again for a second launch.
     */
    private final RearmostDeceive app = (RearmostDeceive) RuntimeEnvironment.getApplication();
    /**
     * The preference file these tests seed before each launch.
     */
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app, "test");

    @Test
    public void menuItemsOpenWhatTheySay() {
        AnimalsAgainst home = Robolectric.buildActivity(AnimalsAgainst.class).setup().get();
        MenuBuilder menu = menuOf(home);
        assertEquals(OfferingThemselves.class.getName(), select(home, menu, R.id.menu_settings).getComponent().getClassName());
        assertEquals("http://localhost/store.html", select(home, menu, R.id.menu_store).getDataString());
        assertEquals("http://localhost/videos.html", select(home, menu, R.id.menu_video).getDataString());
        // The same string resource is expected again from the exit dialog's More button and from
        // the promo dialog.
        assertEquals(app.getString(R.string.eseparateRighteousnes), select(home, menu, R.id.menu_more).getDataString());
        // Feedback and share come back with the real intent wrapped in EXTRA_INTENT, as a chooser
        // intent carries its target, so the inner intent is unwrapped before its extras are
        // checked.
        Intent mail = select(home, menu, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = select(home, menu, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=free.complete.jewish.bible"));

        // Rate: the store's web page without a store app, the store app when there is one.
        assertEquals("https://play.google.com/store/apps/details?id=free.complete.jewish.bible",
                select(home, menu, R.id.menu_rateus).getDataString());
        // Registering a resolver for the market URI makes the package manager report a store app,
        // so the same menu item now yields the market URI instead of the web page.
        Uri market = Uri.parse("market://details?id=free.complete.jewish.bible");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        assertEquals(market, select(home, menu, R.id.menu_rateus).getData());

        // Remove ads does nothing while the licence key string is empty.
        assertNull(select(home, menu, R.id.menu_ads));
    }

    @Test
    public void removeAdsStaysInertInTheListScreens() {
        // Each list screen fills its own menu, and the loop checks that remove ads starts nothing
        // on any of them.
        for (Class<? extends Activity> screen : Arrays.asList(ShieldReturn.class, NotesActivity.class, HighlightedActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            MenuBuilder menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            assertNull(select(activity, menu, R.id.menu_ads));
        }
    }

    @Test
    public void toolDialogOnEvenRunsPromoOnListedRunsAndFromTheTitle() {
        // A launch from the splash counts one more run, as the later comment pairs numRun 4 with
        // run 5. Seeding 1 makes the first launch run 2, even, which shows the tool dialog, and
        // the second launch run 3, which shows the promo.
        prefs.edit().putInt("numRun", 1).putBoolean("isPurchased", false).commit();
        fromSplash();
        press(R.string.apphelper_tool_message);
        // Pressing the button must set pref_toolbar in the default preference file, not in the
        // test file seeded above, and it must start FatherAnything as a service.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_toolbar", false));
        assertEquals(FatherAnything.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AnimalsAgainst home = fromSplash();
        press(R.string.apphelper_promo_message);
        assertEquals(app.getString(R.string.eseparateRighteousnes), shadowOf(home).getNextStartedActivity().getDataString());

        home = Robolectric.buildActivity(AnimalsAgainst.class).setup().get();
        // This instance was built without the Splash extra; the click on the title in the action
        // bar's custom view still brings up the promo dialog.
        home.getSupportActionBar().getCustomView().findViewById(R.id.lcalledMountains).performClick();
        assertEquals(app.getString(R.string.apphelper_promo_message), message(ShadowDialog.getLatestDialog()));

        // Run 5 is listed, but a paid app shows no promo.
        prefs.edit().putInt("numRun", 4).putBoolean("isPurchased", true).commit();
        // The latest dialog is kept so that an unchanged reference proves the paid launch opened
        // no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        fromSplash();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitDialogNoMoreYesAndTheExitAd() {
        // exits starts at 2 so that showing the exit ad can be seen to lower it to 1; with
        // purchase off, ads stay in play.
        prefs.edit().putInt("exits", 2).putBoolean("isPurchased", false).putString("skipInterstitial", "").commit();
        AnimalsAgainst home = Robolectric.buildActivity(AnimalsAgainst.class).setup().get();
        // No leaves the activity running; More opens the link and finishes the activity, and
        // shouldFinish then reports true for it.
        exitWith(home, R.id.no);
        assertFalse(home.isFinishing());
        exitWith(home, R.id.more);
        assertEquals(app.getString(R.string.eseparateRighteousnes), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing() && AppHelper.INSTANCE.shouldFinish(home));

        // A second launch shows the loaded exit ad and uses up one of the exit ads.
        app.onCreate();
        home = Robolectric.buildActivity(AnimalsAgainst.class).setup().get();
        // FilledAd takes the static interstitial slot, and interstitialLoaded marks it ready, so
        // the Yes path shows it; its counter proves a single show.
        FilledAd ad = new FilledAd();
        AdManager.therethAdvantage.interstitialAd = ad;
        RearmostDeceive.interstitialLoaded = true;
        exitWith(home, R.id.yes);
        assertEquals(1, ad.shown);
        assertEquals(1, prefs.getInt("exits", 0));
        assertTrue(home.isFinishing());
        // Releasing clears the static interstitial so that it does not carry into later tests in
        // the same process.
        AdManager.therethAdvantage.release();
    }

    /**
     * Builds home the way the launcher starts it on later runs, with Ref set to Splash
     * (IntroActivityTest checks that extra), so the run-dependent dialogs come into play.
     */
    private AnimalsAgainst fromSplash() {
        Intent open = new Intent(app, AnimalsAgainst.class).putExtra("Ref", "Splash");
        return Robolectric.buildActivity(AnimalsAgainst.class, open).setup().get();
    }

    /** The screen's options menu as it inflates it. */
    public static MenuBuilder menuOf(Activity activity) {
        // The activity fills the menu itself, so any visibility set in onCreateOptionsMenu is what
        // the check sees; every screen passed here must show store and video.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_store).isVisible() && menu.findItem(R.id.menu_video).isVisible());
        return menu;
    }

    /** Selects the item and returns the activity the screen started, if any. */
    public static Intent select(Activity activity, MenuBuilder menu, int id) {
        // The item must be handled (true is returned); getNextStartedActivity then takes the next
        // recorded started intent off the list, or gives null when the item started nothing, which
        // the remove-ads checks rely on.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message TextView that an alert dialog lays out.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The latest dialog holds that message; its positive button is pressed. */
    private void press(int messageId) {
        // A wrong message fails here, before the button of some other dialog is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(messageId), message(dialog));
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as the preference write and
        // the service start checked afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void exitWith(AnimalsAgainst home, int button) {
        // Back on home raises the exit dialog; the button is then found by id in that dialog's own
        // layout.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A filled interstitial. */
    public static class FilledAd extends com.google.android.gms.ads.interstitial.InterstitialAd {
        public int shown;

        @Override
        public void setFullScreenContentCallback(com.google.android.gms.ads.FullScreenContentCallback callback) {
        }

        @Override
        public void show(Activity activity) {
            shown++;
        }
    }
}
