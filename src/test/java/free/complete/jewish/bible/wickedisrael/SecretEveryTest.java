package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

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

/** The daily notification's settings entry applies the saved night mode and opens settings. */
@RunWith(RobolectricTestRunner.class)
public class SecretEveryTest {

    @Test
    public void appliesTheSavedNightModeAndOpensSettings() {
        ReaderNavigationTest.forgetEarlierScreens();
        Application app = RuntimeEnvironment.getApplication();
        AppHelper.INSTANCE.getPreferences(app, "test").edit().putInt("modType", 2).commit();
        Intent entry = new Intent(app, SecretEvery.class).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY).putExtra("Daily", 1);
        ActivityController<SecretEvery> secretScreen = Robolectric.buildActivity(SecretEvery.class, entry).setup();
        SecretEvery secret = secretScreen.get();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        Intent settings = shadowOf(secret).getNextStartedActivity();
        assertEquals(OfferingThemselves.class.getName(), settings.getComponent().getClassName());
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        ActivityController<OfferingThemselves> screen = Robolectric.buildActivity(OfferingThemselves.class, settings).setup();
        SettingsFragment fragment = (SettingsFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(((SwitchPreference) fragment.findPreference("pref_night_mode")).isChecked());
        screen.destroy();
        secretScreen.destroy();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO); // the app's own default (modType 1)
    }
}
