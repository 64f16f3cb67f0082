/*
 * Runs the home screen, the reader and the verse screen under Robolectric, then checks how each ad
 * request fails and falls back by counting the log lines the analytics sinks write. Before each
 * test, freshStart resets the static ad flags, the attempt counter and the interstitial holder.
 * Each check drains the main looper so the posted load callbacks and retries run before anything
 * is counted. The counting helpers events and logged are package-visible, and the other tests in
 * this package reuse them.
 */
package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.ui.VerseShareActivity;

/** The ad stand-ins answer "no fill": the interstitials stop at their retry limit and each ad slot ends at the web banner. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void freshStart() {
        // The flags are static on the application class and outlive a single test, so they are
        // cleared here to make every setup initialize the ad networks again.
        RearmostDeceive.adsInitialized = false;
        RearmostDeceive.settingsInitialized = false;
        RearmostDeceive.adLoadAttempts = 0;
        // Releasing the shared holder makes the null check at the end depend only on loads made in
        // this test.
        AdManager.therethAdvantage.release();
    }

    @Test
    public void homeSetsUpAdsAndTheInterstitialsStopRetrying() {
        Robolectric.buildActivity(AnimalsAgainst.class).setup();
        assertTrue(RearmostDeceive.adsInitialized && RearmostDeceive.settingsInitialized);
        assertTrue(RearmostDeceive.admobEnabled && RearmostDeceive.facebookEnabled);

        // Runs the posted load callbacks, so every failure and retry has happened before anything
        // is counted.
        idle();
        // AdMob and Audience Network share one counter: each retries while it is under 3.
        assertEquals(4, RearmostDeceive.adLoadAttempts);
        // The 4 attempts split evenly between the two networks: 2 AdMob failures plus 2 Audience
        // Network errors.
        assertEquals(2, events("Admob", "Interstitial", "Failed"));
        assertEquals(2, events("Facebook_Ads", "Interstitial", "Error"));
        assertNull(AdManager.therethAdvantage.interstitialAd);
    }

    @Test
    public void readerAdSlotRunsItsChainToTheWebBanner() {
        assertWebBanner(openReader(), R.id.jinterpreterSolomon);
    }

    @Test
    public void verseScreenAdSlotRunsItsChainToTheWebBanner() {
        // As the home screen opens it for a pending "Random", after setting up the ad networks.
        AppHelper.INSTANCE.initAds(RuntimeEnvironment.getApplication());
        // The verse screen is not idled during setup; assertWebBanner drains its posted work
        // before counting.
        assertWebBanner(Robolectric.buildActivity(VerseShareActivity.class).setup().get(), R.id.zshakeForsaking);
    }

    /** Facebook, AdMob native and AdMob banner each fail twice in turn, then the local web banner loads. */
    private void assertWebBanner(Activity screen, int webViewId) {
        // For the reader this is a second drain after openReader, which does no harm; for the
        // verse screen it is the only one.
        idle();
        assertEquals(2, events("Facebook", "Native", "Error"));
        assertEquals(2, events("Admob", "Native", "Error"));
        // Each stage in the chain logs exactly two errors before the next stage starts, which
        // gives six errors in total before the web banner.
        assertEquals(2, events("Admob", "Banner", "Error"));
        WebView web = screen.findViewById(webViewId);
        assertEquals(View.VISIBLE, web.getVisibility());
        // The banner page comes from a localhost URL built from the package name, so no network
        // fill is involved.
        assertEquals("http://localhost/a/free.complete.jewish.bible.banner.html", shadowOf(web).getLastLoadedUrl());
    }

    /** The reader as the chapters screen opens it, with its posted work done. */
    public static AgainstSpirits openReader() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AgainstSpirits.class)
                .putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        AgainstSpirits reader = Robolectric.buildActivity(AgainstSpirits.class, open).setup().get();
        idle();
        return reader;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Events of that name and action whose label starts so, as the Firebase stand-in logged them. */
    static int events(String name, String action, String label) {
        // The space after the name keeps a shorter name from matching a longer one; for example,
        // "Facebook" then misses "Facebook_Ads". The label has no trailing delimiter, so it
        // matches as a prefix.
        return logged("FirebaseAnalytics", "logEvent " + name + " ", " Action=" + action, " Label=" + label);
    }

    /** Messages of the tag that hold all the parts. */
    static int logged(String tag, String... parts) {
        // Counts the items for the tag whose message contains every part; with no parts, every
        // item for the tag counts.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String part : parts) {
                // Every part is checked whatever the earlier results were, so the order of the
                // parts does not matter.
                all &= item.msg.contains(part);
            }
            count += all ? 1 : 0;
        }
        return count;
    }
}
