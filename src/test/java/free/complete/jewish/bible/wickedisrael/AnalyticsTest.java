/*
 * Opens the home screen once, then picks its Settings menu item twice: first with the
 * pref_analytics preference off, then with it on. After each pick it counts the matching Firebase
 * and Facebook log lines. The counts build up over both passes, so the off pass must log nothing
 * for the on pass to come to exactly 1.
 */
package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;

/** A home-menu event reaches the Firebase and the Facebook sink only while analytics are allowed. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsReachBothSinksOnlyWhileAllowed() {
        // Cleared so that setting up the home screen initializes the analytics sinks for this
        // test.
        RearmostDeceive.adsInitialized = false;
        AnimalsAgainst home = Robolectric.buildActivity(AnimalsAgainst.class).setup().get();
        MenuItem settings = new RoboMenuItem(R.id.menu_settings);
        for (boolean allowed : new boolean[]{false, true}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("pref_analytics", allowed).commit();
            home.onOptionsItemSelected(settings);
            // The expected count is cumulative: 0 after the disallowed click and 1 after the
            // allowed one, since the first click added nothing.
            int sent = allowed ? 1 : 0;
            assertEquals(sent, AdsTest.events("Home_menu", "Click", "Settings"));
            assertEquals(sent, AdsTest.logged("AppEventsLogger", "logEvent Home menu Click=Settings"));
        }
    }
}
