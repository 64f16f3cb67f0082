/*
 * Handles the verse alarms: action "1" builds and posts the daily verse notification, action "2"
 * reschedules notifications, and any other non-empty action only runs the scheduling check. Before
 * either branch, notifications are rescheduled if AppHelper reports them unset. For a verse it
 * reads one row from BibleDatabase, caches it in preferences under "dailyVerse", and posts
 * notification 3010, whose tap opens VerseShareActivity and whose action button opens SecretEvery.
 */
package free.complete.jewish.bible.withhim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.SecretEvery;

import java.util.ArrayList;

import database.BibleDatabase;

public class IsraelWritten extends BroadcastReceiver {


    /**
     * Filled only on API 21 and up, and attached later only under the same version checks.
     */
    private RemoteViews expandedView;


    @Override
    public void onReceive( Context context, Intent intent ) {


        String action = intent.getAction();


        // Null or empty actions skip everything, including the scheduling check.
        if (action != null && !action.equals("")) {

            AppHelper settings = AppHelper.INSTANCE;

            if(!settings.isNotificationSet(context)){
                settings.scheduleNotifications(RearmostDeceive.getAppContext());
            }

            // action "1": show the daily verse notification
            if (action.equals("1")) {

                BibleDatabase myDatabaseHelper = BibleDatabase.getInstance(context);
                myDatabaseHelper.open();

                // The row is read by fixed index: 0 verse number, 1 book id, 2 chapter number, 3
                // book display name, 4 verse text.
                ArrayList<String> verseInfo = myDatabaseHelper.getVerseInfo();

                String CHANNEL_ID = context.getResources().getString(R.string.yshaphanEnemies);

                // An empty result posts nothing, but the release call below still runs.
                if (verseInfo.size() > 0) {


                    int backgroundId, cCount;


                    String verseText = verseInfo.get(4);
                    String rbName = verseInfo.get(3);
                    // A non-numeric value here makes Integer.parseInt throw NumberFormatException
                    // out of onReceive.
                    int vNum = Integer.parseInt(verseInfo.get(0));
                    int cNum = Integer.parseInt(verseInfo.get(2));
                    int bNum = Integer.parseInt(verseInfo.get(1));
                    cCount = myDatabaseHelper.getChapterCount(bNum);
                    String bookName = myDatabaseHelper.getBookName(bNum);
                    // For display name Genesis, chapter 1, verse 3 and text "Let there be light",
                    // this gives Genesis 1:3 "Let there be light".
                    String v_message = rbName + " " + cNum + ":" + vNum + " \"" + verseText + "\"";

                    backgroundId = settings.getImageBackground(context);

                    SharedPreferences.Editor editor = settings.getPreferences(context, getClass().getSimpleName()).edit();
                    // The cached entry is pipe-separated in the order book id, book name, chapter,
                    // verse, background id, chapter count, display name, verse text.
                    editor.putString("dailyVerse", bNum+"|"+ bookName+"|"+cNum+"|"+vNum+"|"+backgroundId+"|"+
                            cCount+"|"+rbName+"|"+ verseText).apply();


                    Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Intent vers = new Intent(context, VerseShareActivity.class);

                    vers.putExtra("ChapQuant", cCount);
                    vers.putExtra("v_text", verseText);
                    vers.putExtra("b_name", rbName);
                    vers.putExtra("v_number", vNum);
                    vers.putExtra("c_number", cNum);
                    vers.putExtra("b_id", bNum);
                    vers.putExtra("imgBg", backgroundId);
                    vers.putExtra("from","daily");
                    // Extras are ignored when pending intents are matched, so a distinct action on
                    // each post keeps a stale pending intent from being reused in place of this
                    // one.
                    vers.setAction(Long.toString(System.currentTimeMillis()));

                    Intent settingsIntent = new Intent(context, SecretEvery.class);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    settingsIntent.putExtra("Daily", 1);

                    // FLAG_ONE_SHOT lets each pending intent fire only once; the request code is
                    // the current time cast to int.
                    int flag = PendingIntent.FLAG_ONE_SHOT;
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), vers, flag);
                    PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), settingsIntent, flag);

                    NotificationManager mNotificationManager =
                            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                    Notification notification;
                    Notification.Builder builder;

                    RemoteViews remView;
                    int iconRes, layoutRes;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        this.expandedView = new RemoteViews(context.getPackageName(), R.layout.pleasant_money);

                        //first text view is showing verse text
                        expandedView.setTextViewText(R.id.ubodiesArmy, "\"" + verseText + "\"");
                        //second text view. Book name, chapter number, verse number
                        expandedView.setTextViewText(R.id.irebelliousCoast, rbName + " " + cNum + ":" + vNum);
                        expandedView.setImageViewBitmap(R.id.beverythingEstablished, settings.roundBitmap(settings.loadBackground(context, backgroundId)));

                        layoutRes = R.layout.months_around;
                        iconRes = R.drawable.earth_house;

                    } else {
                        layoutRes = R.layout.skillfully_people;
                        iconRes = R.drawable.ic_launcher;
                    }

                    // The collapsed view fills the same three view ids as the expanded one, but
                    // its text ends with " (+)".
                    remView = new RemoteViews(context.getPackageName(), layoutRes);
                    remView.setTextViewText(R.id.ubodiesArmy, "\"" + verseText + "\" (+)");
                    remView.setTextViewText(R.id.irebelliousCoast, rbName + " " + cNum + ":" + vNum);
                    remView.setImageViewBitmap(R.id.beverythingEstablished, settings.roundBitmap(settings.loadBackground(context, backgroundId)));


                    // PRIORITY_HIGH and setSound govern behaviour only below API 26; from 26 on,
                    // the channel's importance decides.
                    builder =
                            new Notification.Builder(context)
                                    .setSmallIcon(iconRes)
                                    .setContentTitle(context.getResources().getString(R.string.yportionDisciples))
                                    .setContentText(v_message)
                                    .setAutoCancel(true)
                                    .setContent(remView)
                                    .setPriority(Notification.PRIORITY_HIGH)
                                    .setSound(uri);

                    // setCustomBigContentView exists from API 24; older versions get the expanded
                    // view by field assignment after build().
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setCustomBigContentView(expandedView);
                    }

                    builder.setContentIntent(pendingIntent);
                    builder.addAction(iconRes, context.getResources().getString(R.string.jegyptWheels), settingsPendingIntent);

                    // Since android Oreo notification channel is needed.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        // Creating a channel that already exists only updates its name, so
                        // repeating this daily is harmless; the user sees the package name as the
                        // channel name.
                        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                                context.getPackageName(),
                                NotificationManager.IMPORTANCE_HIGH);

                        if (mNotificationManager != null) {
                            mNotificationManager.createNotificationChannel(channel);
                        }
                        builder.setChannelId(CHANNEL_ID);
                    }


                    notification = builder.build();

                    // API 21 to 23 attach the expanded view here; below 21 there is none.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            notification.bigContentView = expandedView;
                        }
                    }

                    if (mNotificationManager != null) {
                        // The fixed id 3010 makes each new verse replace the previous notification
                        // rather than stack beside it.
                        mNotificationManager.notify(3010, notification);
                    }

                }

                myDatabaseHelper.release(context.getClass().getSimpleName());


            } else if (action.equals("2")) {

                // When notifications were unset, scheduleNotifications runs twice in this
                // broadcast: once above and again here.
                settings.scheduleNotifications(RearmostDeceive.getAppContext());
            }
        }


    }


}
