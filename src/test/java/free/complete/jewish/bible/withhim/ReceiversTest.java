package free.complete.jewish.bible.withhim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

/** The receivers that re-arm the daily verse, and the phone-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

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
        settings.edit().putString("verTime", "7:05").putString("verFreq", "week").commit();
        Intent[] broadcasts = {new Intent(Intent.ACTION_BOOT_COMPLETED), new Intent(Intent.ACTION_TIME_CHANGED),
                new Intent("2").setClass(app, IsraelWritten.class), new Intent("1").setClass(app, IsraelWritten.class)};
        for (Intent broadcast : broadcasts) {
            List<ScheduledAlarm> armed = afterBroadcast(broadcast);
            assertEquals(broadcast.toString(), 1, armed.size());
            ScheduledAlarm alarm = armed.get(0);
            assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm.getIntervalMs());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(5, at.get(Calendar.MINUTE));
            assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
            Intent fires = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("1", fires.getAction());
            assertEquals(IsraelWritten.class.getName(), fires.getComponent().getClassName());
        }

        settings.edit().putString("verFreq", "never").commit();
        assertTrue(afterBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)).isEmpty());
    }

    @Test
    public void phoneStateIsReadOnlyWithTheCallerSwitchOn() {
        for (boolean on : new boolean[]{false, true}) {
            settings.edit().putBoolean("pref_caller", on).commit();
            final boolean[] read = {false};
            Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED) {
                @Override
                public String getStringExtra(String name) {
                    read[0] |= TelephonyManager.EXTRA_STATE.equals(name);
                    return super.getStringExtra(name);
                }
            };
            new BroughtStand().onReceive(app, phoneState);
            assertEquals(on, read[0]);
        }
    }
}
