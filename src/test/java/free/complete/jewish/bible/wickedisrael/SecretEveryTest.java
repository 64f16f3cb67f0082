/*
 * Saves night-mode type 2, posts the daily verse notification through the IsraelWritten receiver,
 * and follows the first action of notification 3010 into SecretEvery. It checks that SecretEvery
 * applies night mode, logs the open event and starts OfferingThemselves with no history, and that
 * the settings fragment shows the night switch on. AppCompatDelegate holds the night mode
 * statically for the whole process. So the test destroys both screens and restores the app's
 * default at the end, keeping later tests from starting in night mode.
 */
package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.SwitchPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.permission.SettingsFragment;
import free.complete.jewish.bible.houseagainst.ReaderNavigationTest;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.withhim.IsraelWritten;

/** The daily notification's settings action applies the saved night mode and opens settings. */
@RunWith(RobolectricTestRunner.class)
public class SecretEveryTest {

    @Test
    public void appliesTheSavedNightModeAndOpensSettings() {
        ReaderNavigationTest.forgetEarlierScreens();
        Application app = RuntimeEnvironment.getApplication();
        // modType 2 is the saved value that SecretEvery must turn into MODE_NIGHT_YES.
        AppHelper.INSTANCE.getPreferences(app, "test").edit().putInt("modType", 2).commit();
        AppHelper.INSTANCE.initAds(app); // the sinks, as the app's first start sets them up
        // The broadcast targets the receiver by class with action "1"; idling the looper runs the
        // delivery so the notification is posted.
        app.sendBroadcast(new Intent("1").setClass(app, IsraelWritten.class));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first action of the daily notification is the settings action, which the next line
        // confirms by its title.
        Notification.Action action = shadowOf(notifications).getNotification(3010).actions[0];
        assertEquals(app.getString(R.string.jegyptWheels), action.title.toString());
        // getSavedIntent recovers the intent wrapped in the PendingIntent, so the screen can be
        // launched directly from it.
        Intent entry = shadowOf(action.actionIntent).getSavedIntent();
        assertEquals(SecretEvery.class.getName(), entry.getComponent().getClassName());
        ActivityController<SecretEvery> secretScreen = Robolectric.buildActivity(SecretEvery.class, entry).setup();
        SecretEvery secret = secretScreen.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Asserts that at least one open event was logged, not an exact count.
        assertTrue(AdsTest.events("Settings", "Open", "From notification") > 0);

        Intent settings = shadowOf(secret).getNextStartedActivity();
        assertEquals(OfferingThemselves.class.getName(), settings.getComponent().getClassName());
        // With the no-history bit set, the settings screen does not stay on the back stack after
        // the user leaves it.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        ActivityController<OfferingThemselves> screen = Robolectric.buildActivity(OfferingThemselves.class, settings).setup();
        SettingsFragment fragment = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        // The switch reflects the saved modType 2, so the settings screen and SecretEvery read the
        // same preference.
        assertTrue(((SwitchPreference) fragment.findPreference("pref_night_mode")).isChecked());
        screen.destroy();
        secretScreen.destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // the app's own default (modType 1)
    }
}
