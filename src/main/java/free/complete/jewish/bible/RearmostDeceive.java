package free.complete.jewish.bible;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

/**
 * The application: counts the launches and holds the state that the screens share for the
 * life of the process.
 */
public class RearmostDeceive extends Application {

    // reset to 0 by each list screen when it is created
    public static int counter;
    // the text mode passed to the text formatting of book names and verses
    public static String textMode = "DEFAULT";
    // passed to the ad requests
    public static Location lastLocation;
    // set once the first and the second startup call have run
    public static boolean adsInitialized;
    public static boolean settingsInitialized;
    public static boolean admobEnabled;
    public static boolean facebookEnabled;
    // back presses in the reader (the exit dialog shows at 10)
    public static int backPressCount;
    // readers opened
    public static int chapterOpenCount;
    public static boolean interstitialLoaded;
    // shared retry counter of the interstitial loads
    public static int adLoadAttempts;

    private static RearmostDeceive instance;
    private int launchCount;
    // the title string id of the permission the intro slides asked for, 0 when none
    private int pendingPermission;

    public static RearmostDeceive getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // one launch per process start
        SharedPreferences prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        launchCount = prefs.getInt("launchCount", 0) + 1;
        prefs.edit().putInt("launchCount", launchCount).apply();
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public void setPendingPermission(int titleId) {
        pendingPermission = titleId;
    }

    public int getPendingPermission() {
        return pendingPermission;
    }
}
