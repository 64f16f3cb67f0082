/*
 * Checks the receivers that re-schedule the daily verse, plus the phone-state receiver, using
 * Robolectric's shadow alarm manager and the default shared preferences as their shared state.
 * Each re-arm case stores a time and frequency, clears every alarm, sends one broadcast and
 * expects exactly one alarm built from those settings. The phone case toggles pref_caller and
 * walks a call through ringing, off-hook and idle, expecting VerseShareActivity to be started only
 * on idle with the switch on. Preferences live in the application, so values written in one step
 * carry into the next within a test.
 */
package free.complete.jewish.bible.withhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** The receivers that re-arm the daily verse, and the phone-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * These default preferences hold verTime, verFreq and pref_caller, which the tests write
     * before each broadcast.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Cancels each alarm and its pending intent first, so the returned list holds only what this
     * one broadcast scheduled. The looper is then idled so the receiver has run before the list is
     * read.
     */
    private List<ScheduledAlarm> afterBroadcast(Intent intent) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
            alarm.operation.cancel();
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(alarms).getScheduledAlarms();
    }

    @Test
    public void bootTimeChangeAndTheVerseItselfRearmTheStoredTimeAndFrequency() {
        // Given 7:05 with frequency week, every re-arm below must land at 07:05 with a seven-day
        // interval. commit() writes synchronously, so the values are stored before any broadcast
        // is sent.
        settings.edit().putString("verTime", "7:05").putString("verFreq", "week").commit();
        // Boot, clock change, action "2" and action "1" (the verse firing itself), the last two
        // aimed at IsraelWritten, must each re-arm the same way.
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_TIME_CHANGED),
                new Intent("2").setClass(app, IsraelWritten.class), new Intent("1").setClass(app, IsraelWritten.class)};
        for (Intent broadcast : broadcasts) {
            List<ScheduledAlarm> armed = afterBroadcast(broadcast);
            // A receiver that scheduled twice, or scheduled nothing, fails here, and the intent's
            // toString in the message names which broadcast did it.
            assertEquals(broadcast.toString(), 1, armed.size());
            ScheduledAlarm alarm = armed.get(0);
            // Seven days is 604,800,000 ms, the interval the week frequency must produce.
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            // The trigger time is read in the default time zone, so hour 7 and minute 5 match the
            // stored 7:05 as wall-clock time.
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(5, at.get(Calendar.MINUTE));
            // The trigger must also lie in the future, so once 07:05 has passed today the alarm
            // has to be set for a later day.
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            // Whichever broadcast re-armed it, the alarm fires action "1" at IsraelWritten, which
            // is one of the broadcasts that re-arms in turn.
            assertEquals("1", fires.getAction());
            assertEquals(IsraelWritten.class.getName(), fires.getComponent().getClassName());
        }

        // With frequency never, a boot must leave no alarm scheduled at all.
        settings.edit().putString("verFreq", "never").commit();
        assertTrue(afterBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).isEmpty());
    }

    @Test
    public void callEndOpensTheStoredVerseWhileTheCallerSwitchIsOn() {
        // Two switch states times three call states gives six cases, and only one of them (switch
        // on, state idle) may start an activity. getNextStartedActivity also consumes the intent,
        // so each case sees only what its own broadcast started.
        for (boolean on : new boolean[]{false, true}) {
            settings.edit().putBoolean("pref_caller", on).commit();
            for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING,
                    TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE}) {
                app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                        .putExtra(TelephonyManager.EXTRA_STATE, state));
                shadowOf(Looper.getMainLooper()).idle();
                Intent opened = shadowOf(app).getNextStartedActivity();
                if (!on || !state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    assertNull(on + " " + state, opened);
                    continue;
                }
                assertEquals(VerseShareActivity.class.getName(), opened.getComponent().getClassName());
                // NEW_TASK is needed because the activity is started from a receiver's context
                // rather than from an activity.
                assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
                // The audio state is set to phone beforehand, so that the back press below can be
                // seen resetting it.
                AppHelper.INSTANCE.setAudioState(app, "phone");
                VerseShareActivity screen = Robolectric.buildActivity(VerseShareActivity.class, opened).setup().get();
                String reference = ((TextView) screen.findViewById(R.id.irebelliousCoast)).getText().toString();
                // The reference must be a name, a space, chapter 1 or 2, a colon and verse 1 to 3:
                // "Ruth 2:3" passes, while "Ruth 3:1" or an empty field fails.
                assertTrue(reference, reference.matches(".+ [12]:[123]"));
                // Back must both finish the screen and set the audio state to none.
                screen.onBackPressed();
                assertTrue(screen.isFinishing());
                assertEquals("none", AppHelper.INSTANCE.getAudioState(app));
            }
        }
    }
}
