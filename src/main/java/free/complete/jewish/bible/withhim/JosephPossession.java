/*
 * On any broadcast with an action, reschedules all notifications and sets alarm 1 for the
 * IsraelWritten receiver, using the saved verTime and verFreq.
 */
package free.complete.jewish.bible.withhim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.wickedisrael.AppHelper;

public class JosephPossession extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {


        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        if(intent.getAction() != null) {

            AppHelper settings = AppHelper.INSTANCE;

            settings.scheduleNotifications(RearmostDeceive.getAppContext());
            // Without saved values, the time falls back to AppHelper's two default parts joined as
            // "hour:minute", and the frequency falls back to "day".
            settings.scheduleAlarm(1, mPrefs.getString("verTime", settings.getDefaultTime()[0]+":"+settings.getDefaultTime()[1]), context, mPrefs.getString("verFreq", "day"), "withhim.IsraelWritten", 1, "verTime");
        }
    }

}
