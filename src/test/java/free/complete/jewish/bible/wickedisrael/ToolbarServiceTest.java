/*
 * Drives the FatherAnything toolbar service and its notification 7199 under Robolectric.
 * startToolbar turns the preference on, asks AppHelper to start the service, and then runs the
 * recorded start intent itself because Robolectric only records it. It then inflates the
 * notification's content view so the buttons can be clicked. The daily verse notification 3010
 * supplies the verse extras that the verse button must reproduce. The audio tests advance the main
 * looper and then poll on real time, because part of the focus work runs on the service's pool
 * threads.
 */
package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.StartApp;
import free.complete.jewish.bible.houseagainst.DiademKindness;
import free.complete.jewish.bible.withhim.IsraelWritten;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.ui.VerseShareActivity;

/** The toolbar notification of FatherAnything: its six buttons and the audio-focus task. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarServiceTest {

    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * The running application, cast so its flags can be set and read through AppHelper.
     */
    private RearmostDeceive app;
    /**
     * Holds the last service that startToolbar built, so that a test can destroy it and start a
     * fresh one.
     */
    private ServiceController<FatherAnything> service;

    @Before
    public void setUp() {
        app = (RearmostDeceive) RuntimeEnvironment.getApplication();
        // Clears the running flags so each test starts with no service, app or task marked active;
        // the check against a second start depends on this.
        helper.setServiceRunning(app, false);
        helper.setAppRunning(app, false);
        helper.setTaskActive(app, false);
    }

    /** Switches the toolbar on as the settings do and runs the service that startToolbar started. */
    private View startToolbar() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_toolbar", true).commit();
        // Starts the toolbar only when the preference reads as enabled, mirroring what the
        // settings screen does.
        if (helper.isToolbarEnabled(app)) {
            helper.startToolbar(app);
        }
        Intent started = shadowOf(app).getNextStartedService();
        // One start command with flags 0 and start id 1, delivered to a service built from the
        // exact intent that startToolbar recorded.
        service = Robolectric.buildService(FatherAnything.class, started).create().startCommand(0, 1);
        // The notification's RemoteViews are inflated into a throwaway FrameLayout, giving real
        // views whose clicks fire the button intents.
        return notification(7199).contentView.apply(app, new FrameLayout(app));
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private Intent tap(View toolbar, int button) {
        // Clicking fires the button's intent and idling runs the posted work; the result is the
        // next started activity, or null when none was started.
        toolbar.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent postDailyVerse() {
        // Calls the receiver directly, so the notification is posted without broadcast delivery.
        new IsraelWritten().onReceive(app, new Intent("1"));
        return shadowOf(notification(3010).contentIntent).getSavedIntent();
    }

    private static void assertSameVerse(Intent posted, Intent opened) {
        for (String key : new String[]{"ChapQuant", "b_id", "v_number", "c_number", "imgBg"}) {
            // The defaults differ (-1 and -2), so a key missing on both sides fails instead of
            // matching.
            assertEquals(key, posted.getIntExtra(key, -1), opened.getIntExtra(key, -2));
        }
        assertEquals(posted.getStringExtra("v_text"), opened.getStringExtra("v_text"));
        assertEquals(posted.getStringExtra("b_name"), opened.getStringExtra("b_name"));
    }

    @Test
    public void eachButtonOpensItsScreenOnceAfterTheToolbarIsSwitchedOffAndOn() {
        // The verse is posted before the toolbar starts, so the verse button has a stored verse to
        // open.
        Intent posted = postDailyVerse();
        startToolbar();
        helper.startToolbar(app);
        // A second start call while the service runs must not record another service start.
        assertNull("a running toolbar is not started twice", shadowOf(app).getNextStartedService());
        // The service is destroyed and started again, which is the switched off and on path; the
        // buttons must still work on the new service.
        service.destroy();
        View toolbar = startToolbar();
        helper.registerApplication(app);

        int[] buttons = {R.id.hrestrainedSolemnities, R.id.alionsSpoke, R.id.gshortlivedMyself,
                R.id.swomanEstablished, R.id.xupsideAmnon, R.id.uphilistinesHavent};
        Class<?>[] screens = {AnimalsAgainst.class, ShieldReturn.class, NotesActivity.class,
                VerseShareActivity.class, VerseShareActivity.class, OfferingThemselves.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent opened = tap(toolbar, buttons[i]);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Each tap must start exactly one screen, with nothing queued behind it.
            assertNull(shadowOf(app).getNextStartedActivity());
            // Two buttons open VerseShareActivity, but only this one is compared with the posted
            // daily verse.
            if (buttons[i] == R.id.swomanEstablished) {
                assertSameVerse(posted, opened);
            }
        }
    }

    @Test
    public void onceTheTaskIsRemovedDailyGoesThroughTheSplashAndHomeToTheStoredVerse() throws Exception {
        helper.getPreferences(app, "").edit().putBoolean("firstRun", false).commit();
        Intent posted = postDailyVerse();
        View toolbar = startToolbar();
        helper.registerApplication(app);
        // Removing the task changes the verse button's route: it now goes to the splash screen
        // first instead of straight to the verse screen.
        service.get().onTaskRemoved(null);

        Intent splash = tap(toolbar, R.id.swomanEstablished);
        assertEquals(DiademKindness.class.getName(), splash.getComponent().getClassName());
        // The screen reached after the splash must be the verse screen, and it must carry the same
        // verse extras that were posted.
        Activity screen = StartApp.follow(Robolectric.buildActivity(DiademKindness.class, splash).setup().get());
        assertTrue(screen instanceof VerseShareActivity);
        assertSameVerse(posted, screen.getIntent());
    }

    @Test
    public void focusTaskRunsOnlyWithTheCallerSwitchAndEndsTheCallMode() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        helper.setAudioState(app, "phone");
        // Puts the device in a phone call so the focus task has a call mode to end.
        audio.setMode(AudioManager.MODE_IN_CALL);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", false).commit();
        startToolbar();
        // Advancing the looper clock by 6 seconds lets the delayed task come due; the real sleep
        // gives any background work time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(300);
        // With the caller switch off, the service makes no audio-focus request at all.
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        service.destroy();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", true).commit();
        startToolbar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Polls for up to 100 times 50 ms, or 5 seconds, until both the audio state and the call
        // mode are reset, because they change off the main thread.
        for (int i = 0; i < 100 && !("none".equals(helper.getAudioState(app)) && audio.getMode() == AudioManager.MODE_NORMAL); i++) {
            Thread.sleep(50);
        }
        assertEquals("none", helper.getAudioState(app));
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /**
     * Counts live threads carrying the names that Executors' default thread factory gives
     * ("pool-N-thread-M").
     */
    private static int poolThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getName().matches("pool-\\d+-thread-\\d+")) count++;
        }
        return count;
    }

    /** The rechecks after focus losses run on the service's one scheduler, which ends with the service. */
    @Test
    public void focusRechecksEndWithTheService() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", true).commit();
        startToolbar();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Waits up to 5 seconds for the focus request, whose listener is then driven by hand.
        for (int i = 0; i < 100 && shadowOf(audio).getLastAudioFocusRequest() == null; i++) {
            Thread.sleep(50);
        }
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audio).getLastAudioFocusRequest().listener;
        // The baseline is taken before the losses, so only the threads that the rechecks start are
        // counted.
        int before = poolThreads();
        for (int i = 0; i < 3; i++) {
            // Three transient losses and then a permanent loss each schedule a recheck on the
            // service's scheduler.
            listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        }
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        service.destroy();
        // Waits up to 2 seconds for the pool threads to end after the service is destroyed.
        for (int i = 0; i < 40 && poolThreads() > before; i++) {
            Thread.sleep(50);
        }
        assertEquals(before, poolThreads());
    }
}
