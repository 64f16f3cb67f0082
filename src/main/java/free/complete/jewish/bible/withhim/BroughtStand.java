/*
 * Opens VerseShareActivity, tagged as coming from a call, when a phone-state broadcast reports the
 * idle state and AppHelper has this receiver enabled.
 */
package free.complete.jewish.bible.withhim;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

public class BroughtStand extends BroadcastReceiver {


    private final AppHelper settings = AppHelper.INSTANCE;

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive( Context context, Intent intent ) {

        if(settings.isReceiverEnabled(context)) {

            if (TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra("state"))) {
                // A receiver has no activity task of its own, so FLAG_ACTIVITY_NEW_TASK is needed
                // to start an activity from here.
                context.startActivity(new Intent(context, VerseShareActivity.class)
                        .putExtra("from", "call").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
