/*
 * Reschedules the app's notifications through AppHelper whenever a broadcast arrives with a
 * non-null action; broadcasts without one are ignored.
 */
package free.complete.jewish.bible.withhim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.wickedisrael.AppHelper;

public class MedicinesThings extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction() != null) {

            AppHelper.INSTANCE.scheduleNotifications(RearmostDeceive.getAppContext());
        }

    }
}
