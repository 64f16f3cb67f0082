/*
 * Exercises SettingsFragment inside the OfferingThemselves activity with Robolectric. It covers
 * permission switches and their answers, visibility rules, the toolbar service, night mode, the
 * speech lists, daily-verse alarms and time pickers, text size and the options menu. open builds a
 * fresh activity each time and records its controller in opened, so close can destroy every one.
 * pref, click, answer and assertStarted act on whichever activity and fragment were last stored.
 * Both preference stores are cleared before each test.
 */
package app.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import free.complete.jewish.bible.houseagainst.ReaderNavigationTest;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.FatherAnything;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

/** The settings screen as the menus open it: each preference of R.xml.pref and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default store, where the preference widgets persist their values, such as
     * pref_perm_location, verTime and verFreq.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * AppHelper's options store, holding values the screen writes itself, such as toolbar_mode,
     * modType, fontSize and chinesePermission.
     */
    private final SharedPreferences options = AppHelper.INSTANCE.getPreferences(app, "");
    /**
     * Shadow of the system AlarmManager, read to see the daily-verse alarm that frequency and time
     * changes schedule.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * A test may open several screens, for example after a text size change or to reread
     * visibility, and each one must be destroyed.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private OfferingThemselves activity;
    private SettingsFragment fragment;

    @Before
    public void clearPrefs() {
        settings.edit().clear().commit();
        options.edit().clear().commit();
    }

    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            screen.destroy();
        }
    }

    private void open() {
        ActivityController<OfferingThemselves> screen = Robolectric.buildActivity(OfferingThemselves.class,
                new Intent(app, OfferingThemselves.class)).setup();
        opened.add(screen);
        activity = screen.get();
        ShadowLooper.idleMainLooper();
        // The fragment is looked up after the looper has run, so any transaction posted during
        // setup has finished.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private <T extends Preference> T pref(String key) {
        return fragment.findPreference(key);
    }

    private void click(String key) {
        pref(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertStarted(Class<?> screen) {
        // Takes the next intent from the activity's start queue, so successive calls consume
        // started screens in order.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Answers the last permission request as the system does, through the activity. */
    private void answer(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission gets an answer, since every request here asks for
        // one permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void locationSwitchAsksAndIsTurnedOffWhenDenied() {
        open();
        click("pref_perm_location");
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow application's permission state is set to match the answer, so any permission
        // check made while handling the callback agrees with it.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        answer(PackageManager.PERMISSION_DENIED);
        assertFalse(((SwitchPreference) pref("pref_perm_location")).isChecked());
        // The default of true makes a missing key fail, so the false must really have been stored.
        assertFalse(settings.getBoolean("pref_perm_location", true));
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationSwitchAsksAfterARotationAndANightModeSwitch() {
        ReaderNavigationTest.forgetEarlierScreens();
        open();
        ActivityController<?> screen = opened.get(0);
        // The first round recreates the activity as a rotation does; the second switches night
        // mode, which also recreates it. After each round the activity and fragment are looked up
        // again, so the request comes from the live instance.
        for (boolean rotate : new boolean[]{true, false}) {
            if (rotate) {
                screen.recreate();
            } else {
                click("pref_night_mode");
            }
            ShadowLooper.idleMainLooper();
            activity = (OfferingThemselves) screen.get();
            fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
            click("pref_perm_location");
            assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            answer(PackageManager.PERMISSION_DENIED);
        }
    }

    @Test
    public void callerSwitchShowsPhoneStateWhichAsksAndStaysOnWhenGranted() {
        open();
        // The first click hides both dependent preferences and the second shows them again, so
        // both follow the caller switch.
        click("pref_caller");
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
        click("pref_caller");
        assertTrue(pref("pref_perm_state").isVisible());
        assertTrue(pref("pref_perm_overlay").isVisible());

        click("pref_perm_state");
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Reset so an earlier toast cannot mask the result; a grant must leave no toast at all.
        ShadowToast.reset();
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(((SwitchPreference) pref("pref_perm_state")).isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlaySwitchOpensTheSystemScreenAndIsTurnedOffWithoutAccess() {
        open();
        click("pref_perm_overlay");
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());
        // The system screen is addressed to this package through a package: URI.
        assertEquals("package:" + app.getPackageName(), screen.getDataString());

        // Result code 0 equals RESULT_CANCELED; without overlay access the switch must turn off
        // and the refusal toast must show.
        shadowOf(activity).receiveResult(screen, 0, null);
        assertFalse(((SwitchPreference) pref("pref_perm_overlay")).isChecked());
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autostartShowsWhenAScreenResolvesAndOpensIt() {
        open();
        // Nothing resolves on the bare shadow package manager, so the preference starts hidden; it
        // is checked again on a second open after the third autostart intent's component is
        // registered.
        assertFalse(pref("pref_perm_autostart").isVisible());

        ComponentName huawei = AppHelper.INSTANCE.autostartIntents.get(2).getComponent();
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(huawei);
        open();
        assertTrue(pref("pref_perm_autostart").isVisible());
        click("pref_perm_autostart");
        assertEquals(huawei, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(1, options.getInt("chinesePermission", 0));
    }

    @Test
    public void toolbarSwitchStartsAndStopsTheService() {
        // The service is marked as not running first, so the first click starts it rather than
        // stopping it.
        AppHelper.INSTANCE.setServiceRunning(app, false);
        open();
        click("pref_toolbar");
        assertEquals(FatherAnything.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, options.getInt("toolbar_mode", 0));

        click("pref_toolbar");
        assertEquals(FatherAnything.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(2, options.getInt("toolbar_mode", 0));
    }

    @Test
    public void nightModeSwitchFlipsAndKeepsTheMode() {
        ReaderNavigationTest.forgetEarlierScreens();
        open();
        click("pref_night_mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, options.getInt("modType", 0));

        // A new screen reads the stored mode back, so its switch must show as on before the second
        // click turns night mode off.
        open();
        assertTrue(((SwitchPreference) pref("pref_night_mode")).isChecked());
        click("pref_night_mode");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    private static void addVoice(String name, Locale locale) {
        // Registers a voice on the shadow engine; quality and latency are fixed, because only the
        // name and locale are checked.
        ShadowTextToSpeech.addVoice(new Voice(name, locale, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, null));
    }

    @Test
    public void speechListsAreFilledFromTheEngine() {
        // French is made available so that fr_FR can appear among the language values.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        addVoice("en-us-x-sfg-local", Locale.US);
        addVoice("en-GB", Locale.UK);
        addVoice("fr-FR", Locale.FRANCE);
        open();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine's init callback is fired by hand with SUCCESS, so the fragment fills its
        // lists from the voices added above.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference languages = pref("pref_audio_lang");
        assertTrue(Arrays.asList(languages.getEntryValues()).contains("fr_FR"));
        // With no stored choice the language is en, and the voice list keeps only the English
        // voices, labelled as shown: the UK voice by its country name and the US voice by its name
        // suffix.
        assertEquals("en", languages.getValue());
        ListPreference voices = pref("pref_audio_voices");
        assertEquals(Arrays.asList("en (United Kingdom)", "en_US (SFG LOCAL)"), Arrays.asList(voices.getEntries()));
        // Entry values join fields with semicolons, beginning with the voice name and then its
        // locale.
        assertTrue(voices.getEntryValues()[0].toString().startsWith("en-GB;en_GB;"));

        // Changing the language refills the voice list with that language's voices only.
        languages.setValue("fr_FR");
        assertEquals(Collections.singletonList("fr (France)"), Arrays.asList(voices.getEntries()));

        // the engine that a pause shut down is bound again on resume
        opened.get(0).pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void dailyFrequencySchedulesWeeklyAndNeverCancels() {
        open();
        ((ListPreference) pref("pref_daily_verses")).setValue("1");
        // Value 1 sets a repeat interval of 7 × 86,400,000 ms = 604,800,000 ms.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
        assertEquals("week", settings.getString("verFreq", ""));

        ((ListPreference) pref("pref_daily_verses")).setValue("2");
        // Value 2 cancels the alarm, so nothing is left scheduled.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void timePickerSchedulesTheDailyVerseAtTheChosenTime() {
        open();
        click("btnDateFilter");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With verTime cleared, the picker opens at hour 8.
        assertEquals(8, shadowOf(picker).getHourOfDay());
        // 21:05 must be stored as two-digit hours and minutes and scheduled to repeat every day.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("21:05", settings.getString("verTime", ""));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().interval);
    }

    /** API 21 to 23 pick the time with hour, minute and AM/PM spinners: noon is 12 PM both ways. */
    @Test
    public void spinnerTimeDialogKeepsNoon() {
        settings.edit().putString("verTime", "12:30").commit();
        open();
        ((ListPreference) pref("pref_daily_verses")).setValue("0");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 23 only around the click, so the spinner dialog is built; finally
        // restores the real value for the rest of the run even if the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            click("btnDateFilter");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // 12:30 must show as hour 12 with PM, and pressing the view ppouredFamine must store 12:30
        // unchanged.
        assertEquals("12", ((Spinner) dialog.findViewById(R.id.mcommandmentSabbath)).getSelectedItem());
        assertEquals("PM", ((Spinner) dialog.findViewById(R.id.zjacobsBeloved)).getSelectedItem());
        dialog.findViewById(R.id.ppouredFamine).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("12:30", settings.getString("verTime", ""));
    }

    @Test
    public void textSizeReopensSettingsWithTheChosenStep() {
        open();
        click("pref_text_size");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 5 is stored as fontSize 5 and, after the restart, gives a fontScale of 1.5.
        dialog.getListView().performItemClick(null, 5, 5);
        ShadowLooper.idleMainLooper();

        assertEquals(5, options.getInt("fontSize", 0));
        // The screen finishes and starts itself again to apply the new scale; the next open builds
        // that new screen to read its configuration.
        assertTrue(activity.isFinishing());
        assertStarted(OfferingThemselves.class);
        open();
        assertEquals(1.5f, activity.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void subscribeOpensThePurchaseScreen() {
        open();
        click("pref_subscribe");
        assertStarted(AssarionJordan.class);
    }

    @Test
    public void optionsMenuHidesSettingsAndGoesWhereItSays() {
        open();
        // The settings item is hidden on the settings screen itself.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_settings).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_fav);
        assertStarted(ShieldReturn.class);
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertStarted(AnimalsAgainst.class);
        // The remove-ads item stays inert while the licence key is empty.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_ads));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
