/*
 * Drives IntroActivity with Robolectric and checks the action each permission slide starts: a
 * runtime permission request, a system settings screen, a maker-specific screen or a confirmation
 * dialog. Each test starts with both preference stores cleared. It calls slide to open the intro
 * and page to one slide, clicks a view on that slide, then inspects started intents, log lines,
 * toasts and stored flags. close destroys the activity afterwards.
 */
package app.permission;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import free.complete.jewish.bible.IntroActivity;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** Each intro slide's picture and action, in the intro as the launcher opens it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionSliderFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Preferences returned by AppHelper for this argument; flags the slides store, such as
     * chinesePermission, xiaomiPermission and neverPermissions, are read from here.
     */
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(app, "test");
    /**
     * Set by slide; close destroys it unconditionally, so every test must open a slide.
     */
    private ActivityController<IntroActivity> controller;
    private IntroActivity intro;

    @Before
    public void clearPrefs() {
        // commit writes synchronously, so the test starts from empty preferences at once.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        prefs.edit().clear().commit();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** Opens the intro, pages on to the slide of that position (0..6), forgets what paging started, and returns its view. */
    private View slide(int position) {
        controller = Robolectric.buildActivity(IntroActivity.class).setup();
        intro = controller.get();
        // Pages one step at a time until a fragment's slider-position argument matches, since a
        // page index need not equal a slide position; the loop has no end test, so position must
        // belong to an existing slide.
        for (int page = 0; ; page++) {
            ((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
            // The tag is the one FragmentPagerAdapter gives its pages, built from the pager id and
            // the page index.
            Fragment slide = intro.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.intro_pager + ":" + page);
            if (slide.requireArguments().getInt("slider-position") == position) {
                // Without this, getNextStartedActivity could return an intent that a slide passed
                // on the way started.
                shadowOf(intro).clearNextStartedActivities();
                return slide.getView();
            }
        }
    }

    private void click(View slide, int id) {
        slide.findViewById(id).performClick();
        // Runs any work the click posted to the main looper before the test inspects the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void locationActionAsksAndBothAnswersReachTheirCallbacks() {
        AppHelper.INSTANCE.initAds(app); // the analytics sinks that the callbacks log to
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // The loop opens the intro twice, so the first one is destroyed here; close destroys
            // the last.
            if (controller != null) controller.destroy();
            click(slide(1), R.id.qarrangedWicked);
            ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
            assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
            // Reset before each answer, so a toast from the first round cannot satisfy the second
            // round's check.
            ShadowToast.reset();
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
            String label = answer == PackageManager.PERMISSION_GRANTED ? "Granted" : "Denied";
            boolean logged = false;
            // The event is matched by its parts in the log: a denial must log a message containing
            // "logEvent Permission ", "Action=Location" and "Label=Denied".
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
                logged |= item.msg.contains("logEvent Permission ") && item.msg.contains("Action=Location")
                        && item.msg.contains("Label=" + label);
            }
            assertTrue(label, logged);
            // A grant must show no toast at all, hence the expected null; a denial shows the
            // refusal text.
            assertEquals(answer == PackageManager.PERMISSION_DENIED ? "Permission not granted" : null,
                    ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void phoneStatePictureAsksAndDenialIsShown() {
        click(slide(2), R.id.vbahurimAnointed);
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);

        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayActionOpensTheSystemScreenAndWarnsWithoutAccess() {
        click(slide(3), R.id.qarrangedWicked);
        Intent screen = shadowOf(intro).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.getAction());

        // Result code 0 equals RESULT_CANCELED, which the activity answers with the refusal toast.
        shadowOf(intro).receiveResult(screen, 0, null);
        assertEquals("Permission not granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void autostartActionOpensTheFirstScreenThatResolves() {
        ComponentName oppo = AppHelper.INSTANCE.autostartIntents.get(6).getComponent();
        // Registering only the seventh autostart intent's component makes it the one that
        // resolves, so the click must start it and store both flags.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(oppo);
        click(slide(4), R.id.qarrangedWicked);
        assertEquals(oppo, shadowOf(intro).getNextStartedActivity().getComponent());
        assertEquals(1, prefs.getInt("chinesePermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_autostart", false));
    }

    @Test
    public void backgroundRunSlideOfAXiaomiPhoneOpensThePermissionEditor() {
        // The manufacturer and a resolvable permission-editor activity are both set before the
        // click, so the slide picks that editor.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        click(slide(5), R.id.vbahurimAnointed);
        Intent editor = shadowOf(intro).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", editor.getAction());
        assertEquals(app.getPackageName(), editor.getStringExtra("extra_pkgname"));
        assertEquals(1, prefs.getInt("xiaomiPermission", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_perm_startinbg", false));
    }

    @Test
    public void neverAskIsKeptOnlyAfterConfirming() {
        View slide = slide(6);
        // The first confirmation is cancelled, which must leave neverPermissions unset; only the
        // positive button, clicked in the second round on the same slide view, stores it.
        click(slide, R.id.qarrangedWicked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.getBoolean("neverPermissions", false));

        click(slide, R.id.qarrangedWicked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("neverPermissions", false));
    }
}
