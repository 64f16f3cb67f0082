/*
 * Builds a settings screen from one of two preference XML files and hides entries based on SDK
 * level and flags in a per-class options store. Every preference change then goes through
 * onSharedPreferenceChanged. Turning a permission switch on starts a runtime, overlay or autostart
 * request; the EasyPermissions callbacks and onActivityResult can turn it off again. A
 * TextToSpeech engine is bound on creation and on resume and released on pause, and its onInit
 * fills the language and voice lists. Verse times come from "verTime", are edited in a spinner
 * dialog or a TimePickerDialog, and go to scheduleAlarm with the chosen repeat mode.
 */
package app.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import androidx.appcompat.app.AppCompatDelegate;
import font.FontScaler;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.AssarionJordan;
import free.complete.jewish.bible.wickedisrael.AnalyticsHelper;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.FatherAnything;
import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * The fragment is its own listener for preference changes, TTS init, time picks and permission
 * results, so all of these callbacks share the fields below and run on the main thread.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements
    SharedPreferences.OnSharedPreferenceChangeListener,
    TextToSpeech.OnInitListener,
    TimePickerDialog.OnTimeSetListener,
    EasyPermissions.PermissionCallbacks {

  private final AppHelper helper = AppHelper.INSTANCE;
  private final AnalyticsHelper tracker = AnalyticsHelper.INSTANCE;

  /**
   * Set in onAttach and cleared in onDetach, so it is null from detach until the next attach.
   */
  private Context context;
  /**
   * Captured in onAttach; every Intent started from the menu and the subscribe entry uses it as
   * its source, and both dialogs check isFinishing on it before showing.
   */
  private Activity activity;
  /**
   * Default shared preferences, the same store the preference widgets persist to; the permission
   * callbacks and onActivityResult write false into it to turn a switch back off.
   */
  private SharedPreferences prefs;
  private SwitchPreference locationPref;
  private SwitchPreference statePref;
  private SwitchPreference overlayPref;
  private ListPreference audioLangPref;
  private ListPreference audioVoicesPref;
  private ListPreference dailyVersesPref;
  private TimePickerDialog timePickerDialog;
  private Dialog customTimeDialog;
  private TextToSpeech tts;
  /**
   * Becomes true once the font scaler has been opened; onStart and onDestroy only dismiss the
   * scaler when it is set.
   */
  private boolean textSizeChanged;
  /**
   * Last time string read from "verTime", expected in "hour:minute" form.
   */
  private String dailyTime;
  /**
   * Night mode last stored under "modType" in the options store; it seeds the night switch and is
   * flipped on each pref_night_mode change.
   */
  private int modType;

  /**
   * Tolerates null, which matters because onPause leaves the field null until onResume rebinds;
   * stop comes before shutdown so any speech in progress ends first.
   */
  private void shutdownTts(TextToSpeech textToSpeech) {
    if (textToSpeech != null) {
      textToSpeech.stop();
      textToSpeech.shutdown();
    }
  }

  /**
   * True once any of the helper's autostart intents resolves to an activity; it decides whether
   * the autostart switch is shown.
   */
  private boolean autostartFound = false;

  /**
   * Runs the whole screen setup in order: it inflates the XML, reads flags, hides entries, binds
   * TTS, registers the change listener, attaches click handlers, and finally hides the permissions
   * category if nothing in it is left visible.
   */
  @Override
  public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    int current = Build.VERSION.SDK_INT;
    // SDK 21 and up loads pref, older devices load pref_low; the two branches below read the same
    // keys as SwitchPreference or CheckBoxPreference to match these files, and a mismatch would
    // throw ClassCastException at the assignment.
    int resourceFile = (current >= Build.VERSION_CODES.LOLLIPOP) ? R.xml.pref : R.xml.pref_low;

    setHasOptionsMenu(true);
    addPreferencesFromResource(resourceFile);

    // onAttach normally sets context first; the application context is only a fallback for when it
    // is still null.
    if (context == null) {
      context = RearmostDeceive.getAppContext();
    }

    if (getActivity() != null) {
      helper.setupWindow(context, getActivity().getWindow());
    }

    // Options store named after the class simple name, "SettingsFragment"; the defaults for
    // "state", "find" and "toolbar" are parsed from string resources, and parseInt throws
    // NumberFormatException if a resource is not an integer.
    SharedPreferences options = helper.getPreferences(context, getClass().getSimpleName());
    modType = options.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    int textSize = options.getInt("fontSize", 0);
    int serviceState = options.getInt(
        "state", Integer.parseInt(context.getString(R.string.xsheolPeople))
    );
    int locationState = options.getInt(
        "find", Integer.parseInt(context.getString(R.string.kexpressionsAnnounce))
    );

    locationPref = findPreference("pref_perm_location");
    statePref = findPreference("pref_perm_state");
    overlayPref = findPreference("pref_perm_overlay");
    SwitchPreference autostartPref = findPreference("pref_perm_autostart");
    dailyVersesPref = findPreference("pref_daily_verses");
    audioLangPref = findPreference("pref_audio_lang");
    audioVoicesPref = findPreference("pref_audio_voices");
    // Float.parseFloat accepts the trailing f suffix, so fontSize 0 gives "1.0f" and scale 1.0, 3
    // gives "1.3f" and 1.3, and 12 gives "1.12f" and 1.12.
    String fontSize = "1." + textSize + "f";
    helper.applyFontScale(
        context, getResources().getConfiguration(), Float.parseFloat(fontSize)
    );

    if (statePref != null) {
      // The state switch shows only when serviceState is nonzero and pref_caller is on, where a
      // missing key counts as on; the SDK checks further down can still hide it.
      statePref.setVisible(serviceState != 0 && prefs.getBoolean("pref_caller", true));
    }

    // Both branches apply the same rules to the toolbar, caller, overlay and night entries and
    // differ only in widget type; on older SDKs the state switch is also hidden when serviceState
    // is 0.
    if (current >= Build.VERSION_CODES.LOLLIPOP) {
      SwitchPreference toolbarPref = findPreference("pref_toolbar");
      SwitchPreference callerPref = findPreference("pref_caller");
      SwitchPreference nightPref = findPreference("pref_night_mode");

      if (toolbarPref != null) {
        int toolbarState = options.getInt(
            "toolbar", Integer.parseInt(context.getString(R.string.emaherCities))
        );

        if (toolbarState == 0) {
          toolbarPref.setVisible(false);
        }
      }

      if (serviceState == 0) {

        if (callerPref != null) {
          callerPref.setVisible(false);
        }

        if (overlayPref != null) {
          overlayPref.setVisible(false);
        }
      }

      // The night switch is only ever set checked here, never unchecked, so otherwise its
      // persisted value stands.
      if (modType == AppCompatDelegate.MODE_NIGHT_YES && nightPref != null) {
        nightPref.setChecked(true);
      }
    } else {
      CheckBoxPreference toolbarPref = findPreference("pref_toolbar");
      CheckBoxPreference callerPref = findPreference("pref_caller");
      CheckBoxPreference nightPref = findPreference("pref_night_mode");

      if (toolbarPref != null) {
        int toolbarState = options.getInt(
            "toolbar", Integer.parseInt(context.getString(R.string.emaherCities))
        );

        if (toolbarState == 0) {
          toolbarPref.setVisible(false);
        }
      }

      if (serviceState == 0) {

        if (callerPref != null) {
          callerPref.setVisible(false);
        }

        if (statePref != null) {
          statePref.setVisible(false);
        }

        if (overlayPref != null) {
          overlayPref.setVisible(false);
        }
      }

      if (modType == AppCompatDelegate.MODE_NIGHT_YES && nightPref != null) {
        nightPref.setChecked(true);
      }
    }

    // Runtime permissions exist from Android M on, so there only location can be hidden, by the
    // "find" flag; below M every permission entry and the whole category are hidden.
    if (current >= Build.VERSION_CODES.M) {
      if (locationState == 0) {
        locationPref.setVisible(false);
      }
    } else { //hide all permissions preferences
      if (locationPref != null) {
        locationPref.setVisible(false);
      }

      if (statePref != null) {
        statePref.setVisible(false);
      }

      if (overlayPref != null) {
        overlayPref.setVisible(false);
      }

      if (autostartPref != null) {
        autostartPref.setVisible(false);
      }

      PreferenceCategory permissions = findPreference("pref_permissions");

      if (permissions != null) {
        permissions.setVisible(false);
      }
    }

    // Stops at the first intent that the package manager can resolve to an activity; with an empty
    // list autostartFound stays false and the switch is hidden.
    for (Intent intent : helper.autostartIntents) {
      if (context.getPackageManager().resolveActivity(
          intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
        autostartFound = true;
        break;
      }
    }

    if (autostartPref != null) {
      autostartPref.setVisible(autostartFound);
    }

    // Binding is asynchronous; onInit is called later and fills the language and voice lists from
    // this engine.
    tts = new TextToSpeech(RearmostDeceive.getAppContext(), this, "com.google.android.tts");
    tracker.logScreenView(activity, "Settings");
    // Registers on the androidx default store, the same file that prefs reads; onResume registers
    // again and onPause unregisters.
    androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    Preference alarm = findPreference("btnDateFilter");

    if (alarm != null) {
      alarm.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          showTimePicker();
          // Returning false leaves the click unconsumed, so any default action attached to the
          // preference still runs after the picker opens.
          return false;
        }
      });
    }

    Preference support = findPreference("pref_subscribe");

    if (support != null) {
      support.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onPreferenceClick(Preference preference) {
          tracker.logEvent(context, "Preferences", "Button", "Subscribe");
          Intent intent = new Intent(activity, AssarionJordan.class);
          startActivity(intent);
          return true;
        }
      });
    }

    Preference textSizePref = findPreference("pref_text_size");

    if (textSizePref != null) {
      textSizePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public boolean onPreferenceClick(Preference preference) {
          FontScaler.INSTANCE.show(
              context, 1, 1, 1, 1, "", 7
          );
          // Records the change so the pending font change is applied in onStart and again in onDestroy.
          textSizeChanged = true;
          return true;
        }
      });
    }

    // hide the permissions category when none of its entries is shown
    if (statePref != null && !statePref.isVisible()) {
      // Each check requires its preference to exist, so one that is missing from the XML keeps the
      // category visible.
      if (autostartPref != null && !autostartPref.isVisible()) {
        if (locationPref != null && !locationPref.isVisible()) {
          if (overlayPref != null && !overlayPref.isVisible()) {
            PreferenceCategory permissions = findPreference("pref_permissions");

            if (permissions != null) {
              permissions.setVisible(false);
            }
          }
        }
      }
    }
  }

  /**
   * Runs every time the fragment becomes visible, including on return from screens started here;
   * the scaler is dismissed only after a size change has been started.
   */
  @Override
  public void onStart() {
    super.onStart();

    if (textSizeChanged) {
      FontScaler.INSTANCE.dismiss();
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    // Draws dividers between the menu groups of the inflated menu.
    MenuCompat.setGroupDividerEnabled(menu, true);

    inflater.inflate(R.menu.preserve_elements, menu);
    MenuItem settingsItem = menu.findItem(R.id.menu_settings);
    MenuItem storeItem = menu.findItem(R.id.menu_store);
    MenuItem videoItem = menu.findItem(R.id.menu_video);

    if (!helper.isFeatureEnabled(context, "str")) {
      storeItem.setVisible(false);
    }

    if (!helper.isFeatureEnabled(context, "vid")) {
      videoItem.setVisible(false);
    }

    // The settings item is always hidden here, while the store and video items depend on the "str"
    // and "vid" feature flags.
    settingsItem.setVisible(false);
  }

  /**
   * Cases that set intent break to the shared startActivity at the end, cases that act on their
   * own return true directly, and unknown ids go to super.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    Intent intent;

    switch (id) {
      case R.id.menu_fav:
        tracker.logEvent(context, "Conf menu", "Click", "Favorites");
        intent = new Intent(activity, ShieldReturn.class);
        break;
      case R.id.menu_high:
        tracker.logEvent(context, "Conf menu", "Click", "High");
        intent = new Intent(activity, HighlightedActivity.class);
        break;
      case R.id.menu_notes:
        tracker.logEvent(context, "Conf menu", "Click", "Notes");
        intent = new Intent(activity, NotesActivity.class);
        break;
      case R.id.menu_feedback:
        tracker.logEvent(context, "Conf menu", "Click", "Feedback");
        // The message/rfc822 type limits the chooser to apps that handle email; the subject is a
        // resource string followed by the package name.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL,
            new String[]{getResources().getString(R.string.cspeakingFellows)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
            getResources().getString(R.string.egilgalSince) + ": " + context.getPackageName());
        emailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(
            emailIntent, getResources().getString(R.string.wuncleannessJudah)));
        return true;
      case R.id.menu_store:
        tracker.logEvent(context, "Conf menu", "Click", "Store");
        helper.openFeature(context, "str");
        return true;
      case R.id.menu_video:
        tracker.logEvent(context, "Conf menu", "Click", "Video");
        helper.openFeature(context, "vid");
        return true;
      case R.id.menu_ads:
        tracker.logEvent(context, "Conf menu", "Click", "Remove ads");

        // The screen opens only when neither of the two resource strings is empty; otherwise the
        // click is consumed with no screen opened.
        if (!context.getResources().getString(R.string.uvengeanceImmediately).equals("") &&
            !context.getResources().getString(R.string.brabbiUncleanness).equals("")) {
          intent = new Intent(activity, AssarionJordan.class);
        } else {
          return true;
        }

        break;
      case R.id.menu_home:
        tracker.logEvent(context, "Conf menu", "Click", "Home");
        intent = new Intent(activity, AnimalsAgainst.class);
        break;
      // There is no break here, so after onBackPressed the item also goes to super.onOptionsItemSelected.
      case android.R.id.home:
        activity.onBackPressed();
      default:
        return super.onOptionsItemSelected(item);
    }

    // Each case that breaks has set intent, so it is assigned on every path that reaches here.
    activity.startActivity(intent);
    return true;
  }

  /**
   * Releases the engine and closes whichever time dialog was created, so neither outlives the
   * fragment.
   */
  @Override
  public void onDestroy() {
    shutdownTts(tts);

    if (textSizeChanged) {
      FontScaler.INSTANCE.dismiss();
    }

    // The custom dialog exists only on SDK 21 to 23 and the stock picker only elsewhere, so at
    // most one of these two checks finds a dialog.
    if (customTimeDialog != null) {
      customTimeDialog.dismiss();
      customTimeDialog.cancel();
    }

    if (timePickerDialog != null) {
      timePickerDialog.dismiss();
      timePickerDialog.cancel();
    }

    super.onDestroy();
  }

  /**
   * Stops and shuts down the engine again after the parent detach, then drops the context.
   */
  @Override
  public void onDetach() {
    super.onDetach();

    if (tts != null) {
      tts.stop();
      tts.shutdown();
    }

    // When context is null, onCreatePreferences falls back to RearmostDeceive.getAppContext().
    context = null;
  }

  /**
   * Runs for any request code; only the overlay permission is checked, and only on Android M and
   * up.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Switch the overlay preference off when the overlay permission is missing
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // If the permission is still missing, both the stored value and the switch are turned off
      // and a toast is shown.
      if (!Settings.canDrawOverlays(context.getApplicationContext())) {
        prefs.edit().putBoolean("pref_perm_overlay", false).apply();
        overlayPref.setChecked(false);
        Toast.makeText(context,
            String.valueOf(getResources().getText(R.string.kcouldntCitadel)),
            Toast.LENGTH_LONG).show();
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Releases the engine when the view goes away; the field is left as it is here.
   */
  @Override
  public void onDestroyView() {
    shutdownTts(tts);
    super.onDestroyView();
  }

  /**
   * Unregisters before the engine is released, so no change callback runs on this screen while it
   * is paused.
   */
  @Override
  public void onPause() {
    super.onPause();
    // Stop listening for preference changes
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    // Nulling the field marks the engine as released; onResume tests it before rebinding, and
    // loadLanguages and loadVoices skip their engine calls while it is null.
    shutdownTts(tts);
    tts = null;
  }

  @Override
  public void onResume() {
    // Re-registers on the store returned by the preference screen, the default store that onPause
    // unregistered from.
    super.onResume();
    // Listen for preference changes
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    // The engine that onPause shut down is bound again.
    if (tts == null) {
      tts = new TextToSpeech(RearmostDeceive.getAppContext(), this, "com.google.android.tts");
    }
  }

  /**
   * Both lists are rebuilt on every init, which also happens after each rebind in onResume; the
   * status value is passed through unused.
   */
  @Override
  public void onInit(int status) {
    loadLanguages();
    loadVoices();
  }

  /**
   * Stores both context and activity before onCreatePreferences runs, so its fallback to the
   * application context is not normally taken.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
    this.activity = getActivity();
  }

  /**
   * Lets EasyPermissions sort the results and call back onPermissionsGranted or
   * onPermissionsDenied on this fragment.
   */
  @Override
  public void onRequestPermissionsResult(
      int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  /**
   * Request codes 25 and 35 are the ones onSharedPreferenceChanged uses for location and phone
   * state; a grant only logs, and other codes are ignored.
   */
  @Override
  public void onPermissionsGranted(int requestCode, List<String> perms) {
    switch (requestCode) {
      case 25:
        tracker.logEvent(context, "Permission", "Location", "Granted");
        break;
      case 35:
        tracker.logEvent(context, "Permission", "State", "Granted");
        break;
    }
  }

  /**
   * A denial turns off both the stored value and the switch for the matching code, and the toast
   * is shown for any code, including unknown ones.
   */
  @Override
  public void onPermissionsDenied(int requestCode, List<String> perms) {
    switch (requestCode) {
      case 25:
        tracker.logEvent(context, "Permission", "Location", "Denied");
        prefs.edit().putBoolean("pref_perm_location", false).apply();
        locationPref.setChecked(false);
        break;
      case 35:
        tracker.logEvent(context, "Permission", "State", "Denied");
        prefs.edit().putBoolean("pref_perm_state", false).apply();
        statePref.setChecked(false);
        break;
    }

    Toast.makeText(context,
        String.valueOf(getResources().getText(R.string.kcouldntCitadel)),
        Toast.LENGTH_LONG).show();
  }

  /**
   * Each key has its own if, and at most one of them matches a given key; the options store is
   * opened with the application context rather than the field.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    SharedPreferences options = helper.getPreferences(RearmostDeceive.getAppContext(), getClass().getSimpleName());

    if (key.equals("pref_perm_location")) {
      // A missing key counts as on; the request starts only if coarse location is not already
      // granted, and a denial comes back through onPermissionsDenied.
      if (sharedPreferences.getBoolean("pref_perm_location", true)) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
          EasyPermissions.requestPermissions(
              helper.buildPermissionRequest(
                  context, this, 25,
                  Manifest.permission.ACCESS_COARSE_LOCATION));
        }
      } else {
        Toast.makeText(context,
            String.valueOf(getResources().getText(R.string.qdiscerningManasseh)),
            Toast.LENGTH_LONG).show();
      }
    }

    if (key.equals("pref_perm_state")) {
      // Same pattern as location, with READ_PHONE_STATE and request code 35; turning the switch
      // off only shows a toast and requests nothing.
      if (sharedPreferences.getBoolean("pref_perm_state", true)) {
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
          EasyPermissions.requestPermissions(
              helper.buildPermissionRequest(
                  context, this, 35,
                  Manifest.permission.READ_PHONE_STATE));
        }
      } else {
        Toast.makeText(context,
            String.valueOf(getResources().getText(R.string.qdiscerningManasseh)),
            Toast.LENGTH_LONG).show();
      }
    }

    if (key.equals("pref_perm_overlay")) {
      // Only turning the switch on asks for the overlay permission; the result is checked in
      // onActivityResult.
      if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
        helper.requestOverlayPermission(context, this);
      }
    }

    if (key.equals("pref_perm_autostart")) {
      // Runs whichever way the switch moved: it launches the first resolvable autostart intent and
      // records "chinesePermission" as 1 in the options store.
      for (Intent intent : helper.autostartIntents) {
        if (context.getPackageManager().resolveActivity(
            intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
          startActivity(intent);
          options.edit().putInt("chinesePermission", 1).apply();
          break;
        }
      }
    }

    if (key.equals("pref_toolbar")) {
      // The toolbar state comes from the helper rather than from the changed value; off stops the
      // FatherAnything service and stores toolbar_mode 2, on stores 1 and starts the toolbar.
      boolean enabled = helper.isToolbarEnabled(context);

      if (!enabled) {
        context.stopService(new Intent(context, FatherAnything.class));
        options.edit().putInt("toolbar_mode", 2).apply();
      } else {
        options.edit().putInt("toolbar_mode", 1).apply();
        helper.startToolbar(context);
      }

      tracker.logEvent(context, "Preferences", "Toolbar", String.valueOf(enabled));
    }

    if (key.equals("pref_caller")) {
      // The state and overlay switches follow the caller switch, where a missing key counts as on;
      // the location switch is left alone.
      boolean enabled = sharedPreferences.getBoolean("pref_caller", true);

      if (statePref != null) {
        statePref.setVisible(enabled);
      }

      if (overlayPref != null) {
        overlayPref.setVisible(enabled);
      }
    }

    if (key.equals("pref_night_mode")) {
      tracker.logEvent(RearmostDeceive.getAppContext(), "Preferences", "Action", "NightMode");

      // This equals modType != 1. A value of 1 flips to 2, while 2 or any other value flips to 1.
      // The new value is stored before AppCompatDelegate.setDefaultNightMode is called.
      if (modType != AppCompatDelegate.MODE_NIGHT_NO) {
        modType = AppCompatDelegate.MODE_NIGHT_NO;
        options.edit().putInt("modType", modType).apply();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
      } else {
        modType = AppCompatDelegate.MODE_NIGHT_YES;
        options.edit().putInt("modType", modType).apply();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
      }
    }

    // Writes the list's current value back under its own key, and only when the list exists and
    // the SDK is 21 or higher.
    if (key.equals("pref_audio_voices") && (audioVoicesPref != null &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
      SharedPreferences.Editor edit = sharedPreferences.edit();
      edit.putString("pref_audio_voices", audioVoicesPref.getValue());
      edit.apply();
    }

    if (key.equals("pref_audio_lang")) {
      loadVoices();
    }

    // For example, "verTime" "7:05" gives hour 7 and minute 5, scheduled as "7:5"; a stored "0:00"
    // is first replaced by the helper default.
    if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
      dailyTime = sharedPreferences.getString("verTime", helper.getDefaultVerseTime());

      if (dailyTime.equals("0:00")) {
        dailyTime = helper.getDefaultVerseTime();
      }

      // Expects "hour:minute"; parts[1] has to exist, or the parse fails.
      String[] parts = dailyTime.split(":");
      int minute = Integer.parseInt(parts[1]);
      int hour = Integer.parseInt(parts[0]);

      // "2" still calls scheduleAlarm, with the "never" mode; any other value schedules nothing.
      switch (dailyVersesPref.getValue()) {
        case "0": //Every day
          helper.scheduleAlarm(
              1, hour + ":" + minute,
              context, "day", "withhim.IsraelWritten", 1, "verTime");
          tracker.logEvent(context, "Alarm", "Set", "day");
          break;
        case "1": //Every week
          helper.scheduleAlarm(
              1, hour + ":" + minute,
              context, "week", "withhim.IsraelWritten", 1, "verTime");
          tracker.logEvent(context, "Alarm", "Set", "week");
          break;
        case "2": //Never
          tracker.logEvent(context, "Alarm", "Set", "never");
          helper.scheduleAlarm(
              1, hour + ":" + minute,
              context, "never", "withhim.IsraelWritten", 1, "verTime");
          break;
      }
    }
  }

  /**
   * Pairs the value stored in entryValues with the label shown in entries; the language and voice
   * lists sort these by label.
   */
  static class LabeledItem implements Comparable<LabeledItem> {

    private final String value;
    private final String label;

    LabeledItem(String value, String label) {
      this.value = value;
      this.label = label;
    }

    public String getLabel() {
      return label;
    }

    @Override
    public int compareTo(LabeledItem labeledItem) {
      return 0;
    }

    /**
     * Uppercasing and then comparing while ignoring case orders labels case-insensitively, so
     * "english" and "English" compare equal and keep their relative order in Collections.sort.
     */
    public static Comparator<LabeledItem> byLabelComparator = new Comparator<LabeledItem>() {
      @Override
      public int compare(LabeledItem lhs, LabeledItem rhs) {
        return lhs.getLabel().toUpperCase().compareToIgnoreCase(rhs.getLabel().toUpperCase());
      }
    };
  }

  /**
   * Builds the language list from every JVM locale that the engine reports as exactly
   * LANG_AVAILABLE, so locales it reports as LANG_COUNTRY_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE
   * are left out.
   */
  private void loadLanguages() {
    // load a list of TTS locales
    List<SettingsFragment.LabeledItem> values = new ArrayList<>();

    for (Locale locale : Locale.getAvailableLocales()) {
      try {
        // With a null engine, after onPause, no locale passes and the list ends up empty.
        if (tts != null && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
          // Capitalizes only the first character, so "français (France)" becomes "Français
          // (France)".
          String label = locale.getDisplayName().substring(0,
              1).toUpperCase() + locale.getDisplayName().substring(1);
          // The stored value is the locale's toString, such as "fr_FR", which loadVoices later
          // cuts down to "fr".
          values.add(new SettingsFragment.LabeledItem(String.valueOf(locale), label));
        }
      } catch (MissingResourceException ignored) {
      }
    }

    // Sorting by label keeps entries and entryValues at the same index, because both arrays are
    // filled from the sorted list.
    Collections.sort(values, SettingsFragment.LabeledItem.byLabelComparator);
    int size = values.size();
    CharSequence[] entries = new CharSequence[size];
    CharSequence[] entryValues = new CharSequence[values.size()];

    for (int valueIndex = 0; valueIndex < size; valueIndex++) {
      entries[valueIndex] = values.get(valueIndex).label;
      entryValues[valueIndex] = values.get(valueIndex).value;
    }

    // The lists are replaced only when at least one locale was found; otherwise whatever entries
    // the XML declared stay in place.
    if (size > 0) {
      audioLangPref.setEntries(entries);
      audioLangPref.setEntryValues(entryValues);
      audioLangPref.setPersistent(true);
    }

    // With nothing stored yet, the value is set to a default from a string resource.
    if (prefs.getString("pref_audio_lang", null) == null) {
      audioLangPref.setValue(getString(R.string.cnonexistentDestroying));
    }
  }

  /**
   * Fills the voice list on SDK 21 and up while an engine is bound; otherwise the voice entry is
   * hidden.
   */
  private void loadVoices() {
    // load a list of TTS voices
    if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      List<SettingsFragment.LabeledItem> values = new ArrayList<>();

      try {
        Set<Voice> voices = tts.getVoices();

        if (voices != null) {
          for (Voice voice : voices) {
            // The chosen language is cut at "_", so "en_US" becomes "en" and matches every voice
            // whose locale string starts with "en", such as "en_GB".
            String langValue = PreferenceManager.getDefaultSharedPreferences(context).getString(
                "pref_audio_lang", getString(R.string.cnonexistentDestroying)
            );

            if (langValue.contains("_")) {
              langValue = langValue.split("_")[0];
            }

            if (voice.getLocale().toString().startsWith(langValue)) {
              // The value packs name, locale, quality, latency, network need and features, joined
              // by ";", while only the name is used as the label.
              String value = voice.getName() + ";" + voice.getLocale() + ";"
                  + voice.getQuality() + ";" + voice.getLatency() + ";"
                  + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();
              String label = voice.getName();
              values.add(new SettingsFragment.LabeledItem(value, label));
            }
          }
        } else {
          // A null voice set starts the system activity for installing TTS data, and the list
          // stays empty.
          Intent installIntent = new Intent();
          installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
          startActivity(installIntent);
        }
      } catch (Exception ignored) {
      }

      // Any exception above is swallowed, and the voices gathered up to that point are still
      // sorted and shown.
      Collections.sort(values, SettingsFragment.LabeledItem.byLabelComparator);
      int size = values.size();
      CharSequence[] entries = new CharSequence[size];
      CharSequence[] entryValues = new CharSequence[values.size()];

      for (int valueIndex = 0; valueIndex < size; valueIndex++) {
        // The rewrites below run in sequence on the same string, so the output of an earlier one
        // is tested by the later ones.
        String entry = values.get(valueIndex).label;

        if (entry.contains("#")) {
          // A label such as "ab-cd#ef_gh" becomes "ab_CD (" plus getCountryName("ef gh") plus ")";
          // the part before "#" needs a "-" or newentry[1] is missing.
          String[] newlabel = entry.split("#");
          String country = newlabel[1].replace("_", " ").replace("-", " ");
          String[] newentry = newlabel[0].split("-");
          entry = newentry[0] + "_" + newentry[1].toUpperCase() + " (" + helper.getCountryName(country) + ")";
        }

        if (entry.contains("-x-")) {
          // A label such as "ab-cd-x-ef" splits into "ab-cd" and "ef" and becomes "ab_CD (" plus
          // getCountryName("ef") plus ")".
          String[] newlabel = entry.split("-x-");
          String[] newentry = newlabel[0].split("-");
          String country = newlabel[1].replace("-", " ");
          entry = newentry[0] + "_" + newentry[1].toUpperCase() + " (" + helper.getCountryName(country) + ")";
        }

        if (entry.contains("-")) {
          // "de-DE" has two parts and becomes "de (" plus getCountryName("DE") plus ")", three
          // parts "a-b-c" become "a_b (" plus getCountryName("c") plus ")", and any other count is
          // left unchanged.
          String[] newlabel = entry.split("-");

          if (newlabel.length == 2) {
            entry = newlabel[0] + " (" + helper.getCountryName(newlabel[1]) + ")";
          } else if (newlabel.length == 3) {
            entry = newlabel[0] + "_" + newlabel[1] + " (" + helper.getCountryName(newlabel[2]) + ")";
          }
        }

        entries[valueIndex] = entry;
        entryValues[valueIndex] = values.get(valueIndex).value;
      }

      // As with languages, the XML entries are replaced only when at least one voice matched.
      if (size > 0) {
        audioVoicesPref.setEntries(entries);
        audioVoicesPref.setEntryValues(entryValues);
        audioVoicesPref.setPersistent(true);
      }
    } else {
      // Reached below SDK 21 or when no engine is bound, as after onPause.
      audioVoicesPref.setVisible(false);
    }
  }

  /**
   * Called only by the stock 24-hour picker, which is used outside SDK 21 to 23; 9:05 is passed as
   * "9:5", and repeat value "2" schedules nothing.
   */
  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    //check which option the user has chosen
    if (dailyVersesPref.getValue().equals("0")) {
      helper.scheduleAlarm(
          1, hourOfDay + ":" + minute,
          context, "day", "withhim.IsraelWritten", 1, "verTime");
    } else if (dailyVersesPref.getValue().equals("1")) {
      helper.scheduleAlarm(
          1, hourOfDay + ":" + minute,
          context, "week", "withhim.IsraelWritten", 1, "verTime");
    }
  }

  //check if the device runs Lollipop
  private static boolean isLollipop() {
    // True for SDK 21 and 22 only; showTimePicker adds SDK 23 separately.
    return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
  }

  //check sdk against range
  private static boolean isSdkInRange(int min, int max) {
    // Both bounds are inclusive, so the range (21, 22) matches 21 and 22.
    final int current = Build.VERSION.SDK_INT;
    return current >= min && current <= max;
  }

  /**
   * Reads the stored time and opens either a custom spinner dialog, on SDK 21 to 23, or the stock
   * TimePickerDialog; both routes end in scheduleAlarm.
   */
  private void showTimePicker() {
    dailyTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.getDefaultVerseTime());

    if (dailyTime.equals("0:00")) {
      dailyTime = helper.getDefaultVerseTime();
    }

    String[] parts = dailyTime.split(":");
    int minute = Integer.parseInt(parts[1]);
    int hour = Integer.parseInt(parts[0]);

    if (isLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
      String timeOfDay;

      // Converts the stored 24-hour time for the spinners, so "15:07" becomes hour 3, minute 7 and
      // PM, shown as "03", "07" and "PM"; noon shows as 12 PM.
      if (hour > 12) {
        hour = hour - 12;
        timeOfDay = "PM";
      } else {
        // Hours 0 to 12 stay as they are, so midnight shows as "00 AM"; the hour list runs from 00
        // to 12, so every converted hour has a matching entry.
        timeOfDay = hour == 12 ? "PM" : "AM";
      }

      String selectedHour;

      // The spinner values are zero-padded, so the selection is matched against padded text, for
      // example "07" and not "7".
      if (hour < 10) {
        selectedHour = "0" + hour;
      } else {
        selectedHour = String.valueOf(hour);
      }

      String selectedMinute;

      if (minute < 10) {
        selectedMinute = "0" + minute;
      } else {
        selectedMinute = String.valueOf(minute);
      }

      final List<String> hours = new ArrayList<>();
      final List<String> minutes = new ArrayList<>();
      final List<String> ampm = new ArrayList<>();

      //add hours to the list
      for (int i = 0; i <= 12; i++) {
        // Builds 13 entries, "00" through "12", to match the converted hour.
        String number = Integer.toString(i);

        if (i < 10) {
          number = "0" + number;
        }

        hours.add(number);
      }

      final ArrayAdapter<String> hourAdapter = new ArrayAdapter<>(
          context, R.layout.length_silent, hours
      );

      //add minutes to the list
      for (int i = 0; i <= 59; i++) {
        String number = Integer.toString(i);

        if (i < 10) {
          number = "0" + number;
        }

        minutes.add(number);
      }

      final ArrayAdapter<String> minuteAdapter = new ArrayAdapter<>(
          context, R.layout.length_silent, minutes
      );

      //add 'AM' and 'PM' to the list
      ampm.add("AM");
      ampm.add("PM");
      final ArrayAdapter<String> timeAdapter = new ArrayAdapter<>(
          context, R.layout.length_silent, ampm
      );

      // Kept in a field so that onDestroy can dismiss it, and so that the button handlers can
      // close it.
      customTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
      customTimeDialog.setCancelable(true);
      LinearLayout timeLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.lamentation_servant, null);

      //sets the hours adapter
      final Spinner hourSpinner = timeLayout.findViewById(R.id.mcommandmentSabbath);
      hourSpinner.setAdapter(hourAdapter);

      //sets the minutes adapter
      final Spinner minuteSpinner = timeLayout.findViewById(R.id.zcircumcisedConsume);
      minuteSpinner.setAdapter(minuteAdapter);

      //sets the am_pm adapter
      final Spinner amPmSpinner = timeLayout.findViewById(R.id.zjacobsBeloved);
      amPmSpinner.setAdapter(timeAdapter);

      // getPosition matches each padded string exactly against the adapter lists built above.
      hourSpinner.setSelection(hourAdapter.getPosition(selectedHour));
      minuteSpinner.setSelection(minuteAdapter.getPosition(selectedMinute));
      amPmSpinner.setSelection(timeAdapter.getPosition(timeOfDay));

      Button cancelBtn = timeLayout.findViewById(R.id.ilaodiceansSilver);
      cancelBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          customTimeDialog.dismiss();
        }
      });

      Button confirmBtn = timeLayout.findViewById(R.id.ppouredFamine);

      confirmBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String hour = hourSpinner.getSelectedItem().toString();
          int currentHour = Integer.parseInt(hour);
          String timeType = amPmSpinner.getSelectedItem().toString();

          // Turns the spinner choice back into 24-hour form, so 03 PM becomes 15 and is scheduled
          // as "15:07", and 12 PM stays 12. The minute text keeps its leading zero.
          if (timeType.equals("PM") && currentHour < 12) {
            currentHour += 12;
          }

          // The repeat mode is read when the button is pressed; for "2" nothing is scheduled, but
          // the dialog still closes.
          if (dailyVersesPref.getValue().equals("0")) {
            helper.scheduleAlarm(
                1, currentHour + ":" + minuteSpinner.getSelectedItem().toString(),
                context, "day", "withhim.IsraelWritten", 1, "verTime");
          } else if (dailyVersesPref.getValue().equals("1")) {
            helper.scheduleAlarm(
                1, currentHour + ":" + minuteSpinner.getSelectedItem().toString(),
                context, "week", "withhim.IsraelWritten", 1, "verTime");
          }

          customTimeDialog.dismiss();
        }
      });

      customTimeDialog.setContentView(timeLayout);

      if (customTimeDialog.getWindow() != null) {
        customTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT);
      }

      // Shows the dialog only while the activity is alive, because a window cannot be added for a
      // finishing activity.
      if (activity != null && !activity.isFinishing()) {
        customTimeDialog.show();
      }
    } else {
      // Theme 0 uses the default dialog theme, and true asks for the 24-hour view, so onTimeSet
      // receives hours 0 to 23.
      timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);

      if (activity != null && !activity.isFinishing()) {
        timePickerDialog.show();
      }
    }
  }
}
