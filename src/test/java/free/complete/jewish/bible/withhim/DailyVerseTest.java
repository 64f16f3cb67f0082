/*
 * Drives the daily-verse path end to end under Robolectric. Starting the AnimalsAgainst activity
 * with Ref set to Splash must schedule a repeating alarm. The alarm's pending intent is then fired
 * by hand, and the notification it posts is inflated and checked. That notification's content
 * intent starts VerseShareActivity, so scheduler, receiver, notification and screen are tied
 * together only through the intents each hands on. The main looper is idled after each step so
 * that posted work and broadcasts have run before the asserts read their results. NATIVE graphics
 * mode is used so the notification bitmap's pixels are really drawn and can be read back.
 */
package free.complete.jewish.bible.withhim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.ui.VerseShareActivity;

/** The daily verse: scheduled on the first start, posted by the alarm, opened by a tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DailyVerseTest {

    private Application app;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void firstStartSchedulesTheVerseAndItsNotificationOpensIt() throws Exception {
        // setup() takes the activity through create, start and resume, so anything the first start
        // schedules is in place before the alarm manager is read.
        Robolectric.buildActivity(AnimalsAgainst.class, new Intent(app, AnimalsAgainst.class).putExtra("Ref", "Splash")).setup();
        // Gives the earliest scheduled alarm, or null if none was set, in which case the next line
        // fails with a NullPointerException.
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The repeat interval must be exactly one day (86,400,000 ms).
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The saved intent is what the alarm will deliver; action "1" is the same action
        // ReceiversTest expects every re-armed alarm to carry.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("1", fired.getAction());
        // The first start also stores the default time 8:00 under verTime, which is the setting
        // the re-arm receivers read back.
        assertEquals("8:00", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));

        // send() fires the pending intent as the alarm would, but the broadcast it carries is only
        // handled once the main looper is idled on the next line.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // getNotification answers null for an id that was never posted, so a missing notification
        // fails at the next line.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3010);
        // contentView holds the collapsed RemoteViews; applying it into a throwaway FrameLayout
        // inflates real views whose text and drawable can be read.
        View collapsed = notification.contentView.apply(app, new FrameLayout(app));
        String verse = ((TextView) collapsed.findViewById(R.id.ubodiesArmy)).getText().toString();
        String reference = ((TextView) collapsed.findViewById(R.id.irebelliousCoast)).getText().toString();
        Bitmap picture = ((BitmapDrawable) ((ImageView) collapsed.findViewById(R.id.beverythingEstablished)).getDrawable()).getBitmap();
        // The corner pixel must be fully transparent while the centre is opaque, e.g. for a
        // 100x100 picture (0,0) has alpha 0 and (50,50) alpha 255, so the picture must be clipped
        // to rounded corners, not drawn as a plain square.
        assertEquals("rounded corner", 0, Color.alpha(picture.getPixel(0, 0)));
        assertEquals(255, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));

        // Taking the content intent means the screen is started exactly as a tap on the
        // notification would start it.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        VerseShareActivity screen = Robolectric.buildActivity(VerseShareActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The notification text ends in " (+)" while the screen shows the verse without it, so the
        // screen text plus that suffix must equal the notification text.
        assertEquals(verse, ((TextView) screen.findViewById(R.id.hnathanaelJosephs)).getText() + " (+)");
        assertEquals(reference, ((TextView) screen.findViewById(R.id.irebelliousCoast)).getText().toString());
    }
}
