/*
 * An enum singleton holds the helpers that the screens, receivers and toolbar service reach
 * through AppHelper.INSTANCE. Persistent state lives in two places: keys such as isPurchased,
 * exits, dailyVerse and audioState go to one shared file from getPreferences, while settings
 * switches and the alarm time and frequency go to the default preferences. Process-lifetime flags
 * sit in the instance and combine in isAppStarted. Purchase state flows verifyPurchases →
 * recordPurchases → savePurchase, and canShowAds reads it back for initAds and initSettings. The
 * daily-verse alarm is armed by scheduleAlarm, and isNotificationSet finds it by rebuilding the
 * same PendingIntent.
 */
package free.complete.jewish.bible.wickedisrael;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Enum singleton with the app-wide helpers: preferences, window and text styling, highlight
 * colours, sharing, the daily-verse alarm, startup of ads and analytics, purchase state, and the
 * run-time flags the toolbar service and the home screen share.
 */
public enum AppHelper {

    /**
     * The only constant, so every caller shares these instance fields; the run-time flags below
     * hold one value per process.
     */
    INSTANCE;

    /** The one preference file every screen and receiver shares, whatever name it asks for. */
    private static final String PREFS_FILE = "BiblePreferences";

    /** Highlight names in code order: "mark" 1 is SoftGray ... 10 is SoftBrown; 0 is no mark. */
    private static final String[] COLOR_NAMES = {"SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown"};
    /**
     * Parallel to COLOR_NAMES, so index i in both arrays is the same highlight and code c reads
     * COLOR_IDS[c - 1]. Both arrays must keep the same length and order, or stored "mark" codes
     * would show another colour.
     */
    private static final int[] COLOR_IDS = {R.color.highlight_gray, R.color.highlight_blue, R.color.highlight_pink,
            R.color.highlight_skyblue, R.color.highlight_marineblue, R.color.highlight_yellow, R.color.highlight_orange,
            R.color.highlight_violet, R.color.highlight_green, R.color.highlight_brown};

    /** Verse-image backgrounds: id n (1..8) is a top-to-bottom gradient of the n-th pair. */
    private static final int[][] BACKGROUNDS = {{0xFF1A237E, 0xFF5C6BC0}, {0xFF004D40, 0xFF26A69A},
            {0xFF3E2723, 0xFF8D6E63}, {0xFF4A148C, 0xFFAB47BC}, {0xFFB71C1C, 0xFFEF5350},
            {0xFF0D47A1, 0xFF42A5F5}, {0xFF1B5E20, 0xFF66BB6A}, {0xFF263238, 0xFF78909C}};

    /** The daily-verse alarm that scheduleNotifications re-arms and isNotificationSet looks for. */
    private static final int DAILY_ALARM_ID = 1;
    /**
     * Relative to free.complete.jewish.bible; alarmIntent prepends that package and a dot to build
     * the component.
     */
    private static final String DAILY_RECEIVER = "withhim.IsraelWritten";
    /**
     * Sent as the intent action in text form ("1"). Together with the request code and component,
     * it decides which PendingIntent counts as the same alarm.
     */
    private static final int DAILY_ACTION = 1;
    /**
     * Key in the default preferences, not the shared file, where the time is kept as "H:MM".
     */
    private static final String DAILY_TIME_KEY = "verTime";

    /** Value stored under "ShorcutInstalled" once the home shortcut was requested. */
    private static final int SHORTCUT_FLAG = 1;
    /**
     * The request code the fragment's result arrives with after the overlay settings screen
     * closes.
     */
    private static final int OVERLAY_REQUEST_CODE = 5469;
    /** How many times the speech notice is shown before it stays quiet. */
    private static final int TTS_NOTICE_TIMES = 3;

    /** OEM screens where the user lets the app start in the background; the first that resolves is used. */
    public final List<Intent> autostartIntents = Arrays.asList(
            component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            component("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity"),
            component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"));

    /**
     * One generator for the process; only getImageBackground draws from it.
     */
    private final Random random = new Random();

    // Run-time flags. They live as long as the process, so after the process ends the app counts
    // as not started and the toolbar's actions go through the splash again.
    private boolean appRunning;
    /**
     * Set false when the task is removed and true again when the home screen registers.
     */
    private boolean taskActive;
    /**
     * Kept true across a recreation of the home screen; see setForeground.
     */
    private boolean homeShown;
    /**
     * Reported by the toolbar service through setServiceRunning and read by startToolbar so that a
     * second start is skipped.
     */
    private boolean serviceRunning;

    /**
     * Builds an explicit intent for another package's activity; nothing here checks that the
     * package or activity exists.
     */
    private static Intent component(String packageName, String className) {
        return new Intent().setComponent(new ComponentName(packageName, className));
    }

    // ==================== Preferences / UI plumbing ====================

    /**
     * The name is ignored: keys written under one screen's name are read under another's, so
     * every caller gets the one shared file.
     */
    public SharedPreferences getPreferences(Context context, String name) {
        // The name parameter is never read, so getPreferences(ctx, "") and getPreferences(ctx,
        // "Reader") open the same file. A key must be read from this file if it was written here,
        // because the default preferences are a separate file.
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /** Gives the status bar the app's accent colour (API 21 and up). */
    public void setupWindow(Context context, Window window) {
        // setStatusBarColor exists only from API 21. setStatusBarColor takes effect only after the
        // translucent flag is cleared and the window is allowed to draw the system bar
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.tisraeliteFathers));
        }
    }

    /**
     * Resources.updateConfiguration is deprecated, but it still changes the scale of this
     * context's resources in place.
     */
    @SuppressWarnings("deprecation")
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // Changes the caller's Configuration object itself, not a copy.
        configuration.fontScale = scale;
        // Only text sized after this call, for example in views inflated later, picks up the new
        // scale.
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    /**
     * Shows the text in a snackbar at the bottom of root, for "SHORT" or "LONG". kind says what
     * the message is about (0 plain, 1 favourite, 2 notes, 3 highlight, 4 speech); every kind
     * shows the same way.
     */
    public void showMessage(Context context, ViewGroup root, String text, String duration, int kind) {
        // Any duration other than exactly "LONG", null included, gives the short length; calling
        // equals on the literal keeps a null duration from throwing. context and kind are not
        // read.
        Snackbar.make(root, text, "LONG".equals(duration) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    public int dpToPx(Context context, float dp) {
        // Example: 9 dp at density 2.75 is 24.75, which rounds to 25 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Fades the list in over the given time, before its rows are reloaded. */
    public void animateView(AbsListView view, int durationMs) {
        // Starts fully transparent, so the list vanishes for a moment and then appears over the
        // given time.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(durationMs);
        view.startAnimation(fadeIn);
    }

    /** The row at a list position (headers counted): the shown child, or a fresh one from the adapter. */
    public View getViewByPosition(int position, ListView listView) {
        // Positions first..last are the rows attached to the list; with first 10 and 5 children,
        // last is 14.
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            // A row outside the screen is built fresh by the adapter and is not attached, so
            // changing it does not change what the list shows.
            return listView.getAdapter().getView(position, null, listView);
        }
        // Inside the window the child index is relative: position 12 with first 10 is child 2.
        return listView.getChildAt(position - first);
    }

    /**
     * Fades the row's background from one colour to another. The fade runs once more for each
     * repeat (the reader passes 1 when opened from the daily verse), always ending on toColor.
     */
    public void animateBackground(Context context, final View row, int fromColor, int toColor, int durationMs, int repeats) {
        // ArgbEvaluator blends each ARGB channel separately, so the fade passes through in-between
        // colours rather than jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(durationMs);
        // A repeat count of 0 plays once and 1 plays twice. In the default restart mode each run
        // jumps back to fromColor and ends on toColor.
        animator.setRepeatCount(repeats);
        // The animated value comes back as an Object and must be cast to the Integer colour; it is
        // applied on every frame.
        animator.addUpdateListener(animation -> row.setBackgroundColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** Applies the text mode ("pazbproclamationWaters"): "UPPER", "LOWER", or as stored ("DEFAULT"). */
    public String formatText(String text, String mode) {
        // mode must not be null, because a switch on a String calls hashCode on it. Any value
        // other than UPPER or LOWER returns the text unchanged.
        switch (mode) {
            case "UPPER":
                // Uses the device language's casing rules, so the result can differ between
                // locales for the same text.
                return text.toUpperCase(Locale.getDefault());
            case "LOWER":
                return text.toLowerCase(Locale.getDefault());
            default:
                return text;
        }
    }

    // ==================== Colours / highlights ====================

    /** The colour of a highlight name in the context's day or night values; transparent for an unknown name. */
    public int getHighlightColor(Context context, String colorName) {
        // Example: "SoftPink" gives code 3 and COLOR_IDS[2]. Code 0 covers both an unknown name
        // and no mark, and both come out transparent.
        int code = getColorCode(colorName);
        // ContextCompat.getColor resolves through the context's resources, so a night-mode context
        // gets the night value of the same colour id.
        return code == 0 ? Color.TRANSPARENT : ContextCompat.getColor(context, COLOR_IDS[code - 1]);
    }

    /** The code stored in "mark" for a highlight name (1..10), 0 for none. */
    public int getColorCode(String colorName) {
        // indexOf returns -1 for a missing or null name, and +1 turns that into 0. The match is
        // case-sensitive; "SoftBrown" at index 9 gives 10.
        return Arrays.asList(COLOR_NAMES).indexOf(colorName) + 1;
    }

    /** The highlight name of a stored code, "" for 0 or an unknown code. */
    public String getColorName(int code) {
        // Guards both ends, so 0, negatives and 11 or more give "". For any known name,
        // getColorName(getColorCode(name)) returns that name.
        return code >= 1 && code <= COLOR_NAMES.length ? COLOR_NAMES[code - 1] : "";
    }

    // ==================== Sharing / navigation ====================

    /**
     * "FB" is the reference and the quote (the link travels separately); "Other" is the quote, its
     * reference and the app's store link; "WA" is the same with the reference first, in WhatsApp
     * bold. HTML in the verse text is reduced to plain text.
     */
    public String buildShareText(Context context, String kind, String bookName, String chapter, String verseNumber, String verseText) {
        // Example: "Genesis", "1", "3" give "Genesis 1:3".
        String reference = bookName + " " + chapter + ":" + verseNumber;
        // Markup is removed before trimming, so spaces left by tags at either end are dropped too.
        // The result is wrapped in plain double quotes.
        String quote = "\"" + HtmlCompat.fromHtml(verseText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim() + "\"";
        // The footer is a formatted resource filled with the app name and the store web address
        // followed by the package name.
        String footer = context.getString(R.string.apphelper_share_footer, context.getString(R.string.app_name),
                context.getString(R.string.apphelper_store_web_url) + context.getPackageName());
        // A null kind throws in the String switch. Any kind other than FB or WA, "Other" included,
        // takes the default layout.
        switch (kind) {
            case "FB":
                return reference + " " + quote;
            case "WA":
                return "*" + reference + "*\n" + quote + "\n\n" + footer;
            default:
                return quote + "\n" + reference + "\n\n" + footer;
        }
    }

    /** Opens the reader at a verse; dailyFlag becomes its "Daily" extra. */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int dailyFlag) {
        // These extra keys are what the reader reads. "Book" carries the numeric id, and the name
        // travels separately as "BookName".
        Intent intent = new Intent(context, AgainstSpirits.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", dailyFlag);
        // Goes through the private starter so a service or receiver context also works.
        startActivity(context, intent);
    }

    public void openUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void startActivity(Context context, Intent intent) {
        // A non-activity context has no task to join, and starting an activity from it without
        // FLAG_ACTIVITY_NEW_TASK throws. The flag is added to the caller's intent object.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Nothing is resolved first, so when no app handles the intent the
        // ActivityNotFoundException reaches the caller; rateApp checks first.
        context.startActivity(intent);
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isAppInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isAppInstalled(context, "com.instagram.android");
    }

    public boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException when the package is absent, and the catch turns that
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "str" (the store page) and "vid" (the video page) are enabled when their address is set. */
    public boolean isFeatureEnabled(Context context, String key) {
        // An address resource left empty switches the feature off.
        return !featureUrl(context, key).isEmpty();
    }

    public void openFeature(Context context, String key) {
        // Does not check isFeatureEnabled itself.
        openUrl(context, featureUrl(context, key));
    }

    private String featureUrl(Context context, String key) {
        // Every key other than "vid", null included, maps to the store address.
        return context.getString("vid".equals(key) ? R.string.apphelper_video_url : R.string.apphelper_store_url);
    }

    /** Opens the app's page in the store app, or on the store's web site when no store app is there. */
    public void rateApp(Context context) {
        // The market address resource is followed directly by the package name.
        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse(context.getString(R.string.apphelper_market_url) + context.getPackageName()));
        // resolveActivity returns null when no installed app handles the market link.
        if (market.resolveActivity(context.getPackageManager()) != null) {
            startActivity(context, market);
        } else {
            // The fallback uses the same store web address as the share footer.
            openUrl(context, context.getString(R.string.apphelper_store_web_url) + context.getPackageName());
        }
    }

    /** A random verse-image background id, 1..8. */
    public int getImageBackground(Context context) {
        // nextInt(8) gives 0..7, so the id is 1..8; context is not read.
        return 1 + random.nextInt(BACKGROUNDS.length);
    }

    /** The background of an id; ids outside 1..8 (such as a missing extra's 0) wrap around. */
    public Drawable createBackground(Context context, int backgroundId) {
        // floorMod keeps the index in range. Id 3 gives pair 2, id 0 gives floorMod(-1, 8) = 7
        // (the last pair), and id 9 gives 0 (the first pair).
        int[] colors = BACKGROUNDS[Math.floorMod(backgroundId - 1, BACKGROUNDS.length)];
        // The first colour of each pair is drawn at the top.
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }

    /** The background of an id as a bitmap, sized for a notification picture. */
    public Bitmap loadBackground(Context context, int backgroundId) {
        // A fixed 512×256 ARGB_8888 bitmap takes 4 bytes a pixel, which is 512 KiB.
        Bitmap bitmap = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
        Drawable background = createBackground(context, backgroundId);
        // A drawable draws into its bounds, and these start empty, so without this nothing would
        // be painted.
        background.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        background.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A copy of the bitmap with rounded corners (radius an eighth of its shorter side). */
    public Bitmap roundBitmap(Bitmap source) {
        // A new ARGB_8888 bitmap starts fully transparent, so the corners left outside the rounded
        // rectangle stay see-through.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's own pixels inside the shape; CLAMP only matters outside
        // the source's size, which the shape never reaches.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Example: 512×256 gives min 256 / 8 = 32 px.
        float radius = Math.min(source.getWidth(), source.getHeight()) / 8f;
        new Canvas(output).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    // ==================== Startup / lifecycle flags ====================

    /** Sets up the ad networks and both analytics sinks; ads stay off for a paid app. */
    public void initAds(Context context) {
        // Both ad SDKs are started whatever the purchase state; only the enabled flags below
        // depend on it.
        MobileAds.initialize(context);
        AudienceNetworkAds.initialize(context);
        AnalyticsHelper.INSTANCE.initFirebase(context);
        AnalyticsHelper.INSTANCE.initFacebook(context);
        // The ad requests carry the last known location once the user has allowed it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // getLastKnownLocation can return null when the network provider has no fix, so
            // lastLocation may stay null. The check above keeps the call from running without the
            // permission.
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            RearmostDeceive.lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        // Both flags come from the purchase state at this moment; this method does not update them
        // when verifyPurchases changes it later.
        RearmostDeceive.admobEnabled = canShowAds(context);
        RearmostDeceive.facebookEnabled = canShowAds(context);
        // Set after the two flags, so code that sees it true also sees the flags.
        RearmostDeceive.adsInitialized = true;
    }

    /**
     * Loads the text mode, stores the highest book number as "bookTotal" (where the reader's
     * "next" stops) and, while ads may be shown, preloads both interstitials.
     */
    public void initSettings(Context context) {
        // With no stored mode, "DEFAULT" makes formatText return the text as stored.
        RearmostDeceive.textMode = getPreferences(context, "").getString("pazbproclamationWaters", "DEFAULT");
        Cursor books = database.BibleDatabase.getInstance(context).getBooks(0, 100);
        // moveToLast is false for an empty cursor, and then "bookTotal" keeps whatever was stored
        // before, or stays absent.
        if (books.moveToLast()) {
            getPreferences(context, "").edit().putInt("bookTotal", books.getInt(0)).apply();
        }
        // Closed on the normal path once the one value is read.
        books.close();
        if (canShowAds(context)) {
            // Two separate interstitial loaders are warmed: one with the unit id from resources
            // and one with its own setup.
            AdManager.therethAdvantage.loadInterstitial(context, context.getString(R.string.apphelper_interstitial_unit));
            InterstitialAdManager.INSTANCE.loadAd(context);
        }
        // Set even when no ads were loaded; it marks that the settings were read.
        RearmostDeceive.settingsInitialized = true;
    }

    /** Called when the home screen is created: from now on the app counts as started. */
    public void registerApplication(RearmostDeceive application) {
        // The application is passed only as a context, and these setters do not read it.
        setAppRunning(application, true);
        setTaskActive(application, true);
        // Set directly because setForeground needs an Activity.
        homeShown = true;
    }

    /**
     * context is not read; the flag lives in memory only.
     */
    public void setAppRunning(Context context, boolean running) {
        appRunning = running;
    }

    /** The home screen shown or gone; a recreation (night mode, rotation) does not count as gone. */
    public void setForeground(boolean shown, Activity home) {
        // Example: when the home screen stops during a rotation and calls this with false,
        // isChangingConfigurations is true, so homeShown stays true.
        homeShown = shown || home.isChangingConfigurations();
    }

    /** True when the app was closed through its exit, so a home screen coming back finishes. */
    public boolean shouldFinish(Activity activity) {
        // Only appRunning counts. After showExitAd sets it false, a home screen recreated in the
        // same process gets true; activity is not read.
        return !appRunning;
    }

    /**
     * context is not read.
     */
    public void setServiceRunning(Context context, boolean running) {
        serviceRunning = running;
    }

    /** False once the user removed the app's task. */
    public void setTaskActive(Context context, boolean active) {
        // context is not read.
        taskActive = active;
    }

    /** Started: the home screen is up in a live task and the app was not closed through its exit. */
    public boolean isAppStarted(Context context) {
        // All three must hold. After a new process starts, every field is false, so the app counts
        // as not started until registerApplication runs.
        return appRunning && taskActive && homeShown;
    }

    // ==================== Dialogs / run counting ====================

    /**
     * The info dialog of a key (the callers pick the runs): "tool" offers the toolbar notification,
     * "dial" gives a tip on the chapter grid.
     */
    public Dialog showDialog(final Context context, String key) {
        // The dialog is shown right away and also returned so the caller can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.popupRationaleStyle);
        if ("tool".equals(key)) {
            builder.setTitle(R.string.apphelper_tool_title)
                    .setMessage(R.string.apphelper_tool_message)
                    .setPositiveButton(R.string.apphelper_tool_enable, (dialog, which) -> {
                        // The switch is written before the service starts, so isToolbarEnabled
                        // agrees with the running service.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", true).apply();
                        startToolbar(context);
                    })
                    .setNegativeButton(R.string.akabzeelMarriage, null);
        } else {
            // Any key other than "tool", null included, gets the chapter-grid tip.
            builder.setTitle(R.string.apphelper_dial_title)
                    .setMessage(R.string.apphelper_dial_message)
                    .setPositiveButton(R.string.hgloriousThings, null);
        }
        // create, then show, so the returned dialog is already on screen.
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** Points to the maker's other apps (the "more apps" page). */
    public Dialog showPromoDialog(final Context context, Activity activity) {
        // Built on the activity because a dialog needs its window; the click opens the address
        // through the context.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(R.string.apphelper_promo_title)
                .setMessage(R.string.apphelper_promo_message)
                .setPositiveButton(R.string.apphelper_promo_open,
                        (d, which) -> openUrl(context, context.getString(R.string.eseparateRighteousnes)))
                .setNegativeButton(R.string.akabzeelMarriage, null)
                .create();
        // Showing a dialog on a finishing activity can fail with a bad window token, so the dialog
        // is then returned unshown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Ads may be shown while no purchase is stored. */
    public boolean canShowAds(Context context) {
        // Every ad decision in this class goes through this one check of the purchase flag.
        return !isPremium(context);
    }

    /**
     * Shows the exit interstitial, uses up one of the remaining exit ads ("exits") when it shows,
     * then closes the app as the exit dialog does.
     */
    public void showExitAd(int exitCount, Context context, AppCompatActivity activity) {
        // The count only goes down when the ad actually showed. Example: exitCount 3 with an ad
        // shown stores "exits" 2, and with none shown the preference stays unchanged. The value
        // written is based on the argument, not on a fresh read.
        if (AdManager.therethAdvantage.showInterstitial(context, activity)) {
            getPreferences(context, "").edit().putInt("exits", exitCount - 1).apply();
        }
        // Cleared before finishing, so shouldFinish is true and isAppStarted false for anything
        // that comes back in this process.
        setAppRunning(context, false);
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        activity.finishAffinity();
    }

    /**
     * Returns the same constant for any context. The value is written under "ShorcutInstalled",
     * and readers must use that exact key.
     */
    public int getShortcutFlag(Context context) {
        return SHORTCUT_FLAG;
    }

    /**
     * False for launchers that cannot pin shortcuts; then installShortcut's request would not be
     * sent.
     */
    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    /** Asks the launcher to pin a shortcut to the home screen and records it as installed. */
    public void installShortcut(Context context) {
        // A shortcut intent needs an action, so ACTION_MAIN is set on the explicit launch intent.
        Intent home = new Intent(context, AnimalsAgainst.class).setAction(Intent.ACTION_MAIN);
        // The fixed id "home" means a later request refers to the same shortcut rather than a
        // second one.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(home)
                .build();
        // True only means the launcher got the request; the user may still decline. With a null
        // callback, no confirmation comes back.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context, "").edit().putInt("ShorcutInstalled", getShortcutFlag(context)).apply();
        }
    }

    /** The chapter last read in a book, as text, or null. */
    public String getLastChapter(Context context, String bookName) {
        // Key is "last" plus the book name, for example "lastGenesis".
        return getPreferences(context, "").getString("last" + bookName, null);
    }

    // ==================== Daily verse / alarms / notifications ====================

    /** The daily verse's default time as {hour, minute}. */
    public String[] getDefaultTime() {
        // A new array each call, so a caller may change it without touching the default.
        return new String[]{"8", "00"};
    }

    /** The same default time as "H:MM". */
    public String getDefaultVerseTime() {
        // Gives "8:00", which scheduleAlarm parses as hour 8, minute 0.
        return getDefaultTime()[0] + ":" + getDefaultTime()[1];
    }

    /**
     * Sets a daily or weekly alarm at time ("H:M", minutes may be zero-padded) that sends action
     * to the receiver (a class name under free.complete.jewish.bible), or cancels it for "never".
     * The time ("H:MM") and frequency are kept in the default preferences under timeKey and
     * "verFreq".
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiverClass, int action, String timeKey) {
        // The time must contain a colon: "8" alone throws on parts[1], and non-digits throw
        // NumberFormatException. trim accepts " 8 : 05".
        String[] parts = time.split(":");
        // Not range-checked. Calendar is lenient, so an hour of 25 rolls over to 1:00 on the next
        // day.
        int hour = Integer.parseInt(parts[0].trim());
        int minute = Integer.parseInt(parts[1].trim());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code id plus the explicit intent identify the alarm. FLAG_UPDATE_CURRENT
        // reuses a matching PendingIntent, so setRepeating replaces the earlier alarm instead of
        // adding a second one.
        PendingIntent alarm = PendingIntent.getBroadcast(context, id, alarmIntent(context, receiverClass, action),
                PendingIntent.FLAG_UPDATE_CURRENT);
        if ("never".equals(frequency)) {
            // Removes the scheduled alarm.
            alarmManager.cancel(alarm);
            // Also cancels the PendingIntent itself, which is what makes isNotificationSet's
            // FLAG_NO_CREATE lookup return null afterwards.
            alarm.cancel();
        } else {
            Calendar first = Calendar.getInstance();
            first.set(Calendar.HOUR_OF_DAY, hour);
            first.set(Calendar.MINUTE, minute);
            // Seconds and milliseconds are zeroed so the first run lands on the minute.
            first.set(Calendar.SECOND, 0);
            first.set(Calendar.MILLISECOND, 0);
            // A time already past today starts tomorrow.
            if (first.getTimeInMillis() <= System.currentTimeMillis()) {
                first.add(Calendar.DAY_OF_MONTH, 1);
            }
            // Any frequency other than "week", "day" or an unknown value included, repeats daily.
            long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
            // RTC_WAKEUP wakes the device. Repeating alarms are inexact since API 19, so delivery
            // can drift from the set minute.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, first.getTimeInMillis(), interval, alarm);
        }
        // Written even for "never", so the chosen time survives a cancel. The time is normalised
        // ("8:5" becomes "8:05"), and Locale.US keeps the digits ASCII for the next parse.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(timeKey, String.format(Locale.US, "%d:%02d", hour, minute))
                .putString("verFreq", frequency)
                .apply();
    }

    private Intent alarmIntent(Context context, String receiverClass, int action) {
        // The action is the number as text, and the component is the package prefix plus
        // receiverClass.
        return new Intent(String.valueOf(action))
                .setComponent(new ComponentName(context, "free.complete.jewish.bible." + receiverClass));
    }

    /** Re-arms the daily verse from the stored time and frequency (default: every day at the default time). */
    public void scheduleNotifications(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults are "8:00" and "day". The call also rewrites the same values to the default
        // preferences.
        scheduleAlarm(DAILY_ALARM_ID, settings.getString(DAILY_TIME_KEY, getDefaultVerseTime()), context,
                settings.getString("verFreq", "day"), DAILY_RECEIVER, DAILY_ACTION, DAILY_TIME_KEY);
    }

    /** True while the daily-verse alarm is armed. */
    public boolean isNotificationSet(Context context) {
        // FLAG_NO_CREATE returns an existing PendingIntent or null and never creates one. The
        // match needs the same request code, action and component that scheduleAlarm used.
        return PendingIntent.getBroadcast(context, DAILY_ALARM_ID,
                alarmIntent(context, DAILY_RECEIVER, DAILY_ACTION), PendingIntent.FLAG_NO_CREATE) != null;
    }

    /**
     * The last daily verse in the order its readers take: chapter count, verse text, book id, book
     * name, verse number, chapter, the daily referrer flag (1) and the background id. Empty when
     * none was stored. The stored order is bookId|bookName|chapter|verse|bg|chapterCount|name|text.
     */
    public ArrayList<String> getDailyVerse(Context context) {
        ArrayList<String> verse = new ArrayList<>();
        // With nothing stored, "" splits into one part, so the length check fails and the list
        // stays empty.
        String stored = getPreferences(context, "").getString("dailyVerse", "");
        // At most eight parts, so a '|' inside the verse text stays in the text.
        String[] parts = stored.split("\\|", 8);
        if (parts.length == 8) {
            // Example: "1|Gen|1|3|5|50|Genesis|In the beginning" gives [50, In the beginning, 1,
            // Genesis, 3, 1, 1, 5].
            verse.addAll(Arrays.asList(parts[5], parts[7], parts[0], parts[6], parts[3], parts[2], "1", parts[4]));
        }
        return verse;
    }

    /** The caller switch of the settings (on unless turned off). */
    public boolean isReceiverEnabled(Context context) {
        // Default true: a missing key counts as on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_caller", true);
    }

    // ==================== Settings screen / permissions ====================

    /**
     * Opens the system screen that grants drawing over other apps, with the result going to the
     * fragment. False when the permission is already there (or not needed before API 23).
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        // canDrawOverlays exists from API 23; below it the permission comes with installation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName()));
            // Started from the fragment so the result reaches its onActivityResult with
            // OVERLAY_REQUEST_CODE.
            fragment.startActivityForResult(intent, OVERLAY_REQUEST_CODE);
            // True means the settings screen was opened, not that the permission was granted.
            return true;
        }
        return false;
    }

    /** A request for one permission from the fragment (which gets the callbacks), with the app's rationale. */
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // Any permission other than phone state gets the location rationale.
        int rationale = Manifest.permission.READ_PHONE_STATE.equals(permission)
                ? R.string.apphelper_rationale_phone : R.string.apphelper_rationale_location;
        // The fragment gets the grant and denial callbacks, and the buttons and theme match the
        // app's other dialogs.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setRationale(rationale)
                .setPositiveButtonText(R.string.hgloriousThings)
                .setNegativeButtonText(R.string.akabzeelMarriage)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    public boolean isToolbarEnabled(Context context) {
        // Default false; the "tool" dialog turns it on.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    /** Starts the toolbar service (as a foreground service from API 26) unless it already runs. */
    public void startToolbar(Context context) {
        // The flag is memory only, so after the process restarts it is false and the start goes
        // ahead. On API 26 and up, a service started this way must call startForeground soon after
        // it starts.
        if (!serviceRunning) {
            ContextCompat.startForegroundService(context, new Intent(context, FatherAnything.class));
        }
    }

    /** The display name of a country code in the current language ("US" gives "United States"). */
    public String getCountryName(String code) {
        // An empty language with the given region; the name comes out in the device's default
        // language.
        return new Locale("", code).getDisplayCountry();
    }

    // ==================== Ads ====================

    /** The ad source to start with: 0 none then Facebook, 1 Facebook, 2 AdMob native, 3 web banner. */
    public int getAdType(Context context) {
        // The resource is parsed on every call, and a non-numeric value throws
        // NumberFormatException.
        return Integer.parseInt(context.getString(R.string.apphelper_ad_type));
    }

    /** 1 requests an AdMob native ad; any other value the AdMob banner. */
    public int getNativeAdType(Context context) {
        // Parsed the same way as getAdType.
        return Integer.parseInt(context.getString(R.string.apphelper_native_ad_type));
    }

    /** An anchored adaptive banner as wide as the activity's screen. */
    @SuppressWarnings("deprecation")
    public AdSize getAdSize(Context context, AppCompatActivity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Converts pixels to dp for the SDK. Example: 1080 px at density 2.625 is about 411 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
    }

    /** Binds the ad's headline, body (only when showBody) and button into the ad view. */
    public void populateNativeAd(NativeAd nativeAd, NativeAdView adView, boolean showBody) {
        // The layout given to adView must contain these three ids.
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);
        // Registering the asset views lets the ad SDK tie clicks and impressions to them.
        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);

        headline.setText(nativeAd.getHeadline());
        // A missing or unwanted body is GONE, which frees its space.
        if (showBody && nativeAd.getBody() != null) {
            body.setText(nativeAd.getBody());
            body.setVisibility(View.VISIBLE);
        } else {
            body.setVisibility(View.GONE);
        }
        if (nativeAd.getCallToAction() != null) {
            callToAction.setText(nativeAd.getCallToAction());
            callToAction.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift when the ad has no
            // call to action.
            callToAction.setVisibility(View.INVISIBLE);
        }
        // Called last, after the asset views are registered and filled, so the SDK sees them.
        adView.setNativeAd(nativeAd);
    }

    /**
     * getActiveNetworkInfo is deprecated but still answers.
     */
    @SuppressWarnings("deprecation")
    public boolean isOnline(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Reports a connected network only, not that the internet is actually reachable.
        return network != null && network.isConnected();
    }

    /** A pending skip (any non-empty value) spares the next interstitial. */
    public boolean shouldSkipInterstitial(Context context) {
        // Any non-empty value counts, even "false". Storing "" clears it, and so does null, since
        // putString with null removes the key.
        return !getPreferences(context, "").getString("skipInterstitial", "").isEmpty();
    }

    public void setSkipInterstitial(Context context, String value) {
        // Writes to the shared file; see shouldSkipInterstitial for which values count.
        getPreferences(context, "").edit().putString("skipInterstitial", value).apply();
    }

    public boolean isPremium(Context context) {
        // Default false, so a new install shows ads.
        return getPreferences(context, "").getBoolean("isPurchased", false);
    }

    /** Records the remove-ads purchase of a product; "" records that none is held. */
    public void savePurchase(Context context, String productId) {
        // "" stores false and any other id stores true. A null id throws on isEmpty.
        getPreferences(context, "").edit().putBoolean("isPurchased", !productId.isEmpty()).apply();
    }

    /**
     * Asks the store which products are paid and keeps "isPurchased" in step: set when the
     * remove-ads product is among them, cleared when the store answers without it. A store that
     * does not answer leaves it as it is.
     */
    public void verifyPurchases(final Context context, AppCompatActivity activity) {
        // enablePendingPurchases must be called before build for this client. The listener only
        // covers purchase updates that arrive while the connection is open.
        final BillingClient client = BillingClient.newBuilder(activity)
                .setListener((billingResult, purchases) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        recordPurchases(context, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();
        // Connects asynchronously; the callback arrives later.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any answer other than OK leaves "isPurchased" unchanged.
                Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    recordPurchases(context, result.getPurchasesList());
                }
                // The client is closed after the one query and not reused.
                client.endConnection();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing to retry: the next opening of the reader asks again.
            }
        });
    }

    private void recordPurchases(Context context, List<Purchase> purchases) {
        // The remove-ads product id comes from resources.
        String product = context.getString(R.string.brabbiUncleanness);
        String paid = "";
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Only PURCHASED counts: a pending purchase is not a paid one, so an OK answer
                // holding only pending purchases clears the flag.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(product)) {
                    paid = product;
                }
            }
        }
        // Always writes. An empty result stores false, so an OK answer without the product turns
        // ads back on.
        savePurchase(context, paid);
    }

    /** The user's analytics switch (on unless turned off). */
    public boolean isAnalyticsAllowed(Context context) {
        // Default true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_analytics", true);
    }

    // ==================== Toolbar service audio ====================

    /** True while the phone's call state differs from idleState; false without the phone-state permission. */
    public boolean isPhoneBusy(int idleState) {
        // Uses the application context, so callers such as the toolbar service need not pass one.
        Context context = RearmostDeceive.getAppContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Example: with idleState 0 (TelephonyManager.CALL_STATE_IDLE), ringing (1) or an active
        // call (2) gives true.
        return telephony.getCallState() != idleState;
    }

    /** "music", "phone" (the call state) or "none". */
    public void setAudioState(Context context, String state) {
        // Stored in the shared file; getAudioState reads it back.
        getPreferences(context, "").edit().putString("audioState", state).apply();
    }

    public String getAudioState(Context context) {
        // Default "none" when nothing was stored.
        return getPreferences(context, "").getString("audioState", "none");
    }

    /** Puts the audio mode back to normal once a call is over. */
    public void restoreAudioState(Context context) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    /** The audio-focus task follows calls, so it runs with the caller feature and its switch. */
    public boolean isAudioFocusEnabled(Context context) {
        // The default "state" is a resource parsed as an int, and 0 means off. Example: state 1
        // with pref_caller on gives true, and with pref_caller off gives false.
        int state = getPreferences(context, "").getInt("state", Integer.parseInt(context.getString(R.string.xsheolPeople)));
        return state != 0 && isReceiverEnabled(context);
    }

    /** Clears the call state ("phone"); restore also puts the audio mode back to normal. */
    public void clearCallState(Context context, boolean restore) {
        // The state is cleared before the audio mode is touched.
        setAudioState(context, "none");
        if (restore) {
            restoreAudioState(context);
        }
    }

    // ==================== Reader / share screen ====================

    /** The speech notice shows on the first few readings only. */
    public boolean shouldShowTtsNotice(Context context) {
        SharedPreferences prefs = getPreferences(context, "");
        // The counter lives in the shared file and counts calls, not screens.
        int shown = prefs.getInt("ttsNotice", 0);
        if (shown >= TTS_NOTICE_TIMES) {
            return false;
        }
        // Each true answer uses up one showing. With shown at 0, 1 and 2 the answer is true; from
        // 3 on it is always false. A call that does not show the notice still counts.
        prefs.edit().putInt("ttsNotice", shown + 1).apply();
        return true;
    }

    /** The view as drawn on screen. */
    public Bitmap captureView(View view) {
        // Before layout, a view has width and height 0, and createBitmap rejects zero sizes, so
        // the bitmap is at least 1×1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        // Draws the view's own content at its origin, without its parent's background.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture as a JPEG in the shared pictures (under Pictures/folder when folder is not
     * empty) and returns its content Uri, or null when it could not be written (also without the
     * storage permission). The reference and
     * verse become the image's title and description; recycle frees the bitmap afterwards;
     * replace first removes an earlier picture of the same file name, so sharing a verse again
     * keeps one copy.
     */
    public Uri saveImage(Context context, Bitmap bitmap, boolean recycle, String reference, String verseText,
                         String fileName, String folder, boolean replace) {
        ContentResolver resolver = context.getContentResolver();
        // ".jpg" is added here, so fileName comes without an extension.
        String displayName = fileName + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.TITLE, reference);
        values.put(MediaStore.Images.Media.DESCRIPTION, verseText);
        // RELATIVE_PATH exists from API 29; below it, MediaStore chooses the place and folder is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH,
                    folder.isEmpty() ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_PICTURES + "/" + folder);
        }
        Uri uri;
        try {
            if (replace) {
                // Matches by display name across all external images, in any folder, and deletes
                // every match.
                try (Cursor earlier = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DISPLAY_NAME + "=?",
                        new String[]{displayName}, null)) {
                    while (earlier != null && earlier.moveToNext()) {
                        // A SecurityException from any of these deletes lands in the catch below,
                        // and then nothing is inserted.
                        resolver.delete(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, earlier.getLong(0)), null, null);
                    }
                }
            }
            // Null when the row could not be created.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (SecurityException e) {
            // up to API 28 the storage permission is asked while the share goes on: until it is
            // granted nothing is written
            uri = null;
        }
        if (uri != null) {
            // The stream is closed by try-with-resources; JPEG at quality 90.
            try (OutputStream out = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                // A failed write removes the empty row so no broken picture stays listed.
                resolver.delete(uri, null, null);
                uri = null;
            }
        }
        // The bitmap is recycled on every path, failures included, so the caller must not use it
        // after passing true.
        if (recycle) {
            bitmap.recycle();
        }
        return uri;
    }

    /** A height in pixels as dp. */
    public int getLayoutBucket(Context context, int heightPx) {
        // Example: 1920 px at density 3 gives 640.
        return Math.round(heightPx / context.getResources().getDisplayMetrics().density);
    }

    /** The verse text size: the base size for short verses, smaller as the text grows. */
    public float getTextSize(int baseSp, String text) {
        // Counts characters of the string as given. Example with base 20: 150 characters give 20,
        // 151 give 17, 300 give 14, and 401 give 12.
        int length = text.length();
        if (length > 400) {
            return baseSp * 0.6f;
        } else if (length > 250) {
            return baseSp * 0.7f;
        } else if (length > 150) {
            return baseSp * 0.85f;
        }
        return baseSp;
    }
}
