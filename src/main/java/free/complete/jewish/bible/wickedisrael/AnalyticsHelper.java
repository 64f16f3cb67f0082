/*
 * Routes app events to Firebase Analytics and the Facebook app-events logger through one enum
 * instance. initFirebase and initFacebook must run first, because each log method skips a backend
 * whose logger is still null. Custom events are sent only when AppHelper reports analytics as
 * allowed, while screen views go to Firebase without that check.
 */
package free.complete.jewish.bible.wickedisrael;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsHelper {

    INSTANCE;

    private FirebaseAnalytics firebaseAnalytics;
    private static AppEventsLogger facebookLogger;


    public void logEvent(Context context, String name, String category, String action){

        if(AppHelper.INSTANCE.isAnalyticsAllowed(context)){

            if(firebaseAnalytics != null) {
                Bundle logData = new Bundle();
                logData.putString("Action", category);
                logData.putString("Label", action);
                // Firebase gets the name with spaces turned into underscores, so "Facebook Ads" is
                // logged as "Facebook_Ads", while Facebook below receives the name unchanged.
                firebaseAnalytics.logEvent(name.replaceAll(" ", "_"), logData);
            }

            if(facebookLogger != null) {
                Bundle logData = new Bundle();
                // Facebook's bundle uses the category as the key, so "Interstitial" maps to
                // "Closed" for a dismissal.
                logData.putString(category, action);
                facebookLogger.logEvent(name, logData);
            }

        }
    }

    public void logScreenView(Activity context, String name){

            if(firebaseAnalytics != null){
                Bundle logData = new Bundle();
                logData.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
                logData.putString(FirebaseAnalytics.Param.SCREEN_CLASS, context.getLocalClassName());
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, logData);
            }

    }




    public void initFirebase(Context context){
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void initFacebook(Context context){
        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
