/*
 * Tests the verse picture screen, VerseShareActivity, opened from a verse share, from the home
 * screen's random-verse mode, from the daily-verse notification, and after a call. Helpers build
 * the screen's intent, install fake apps that accept shared images, and unwrap the chooser a share
 * button starts. The tests check the shown verse and reference, the intents for the reader, home
 * and each share target, and how shares behave with and without a picture app or storage
 * permission. The last tests check layout timing, the back key, and the box painted behind each
 * line of the verse.
 */
package free.complete.jewish.bible.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;

import database.BibleDatabase;

import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.StartApp;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.LordsJudgment;
import free.complete.jewish.bible.withhim.IsraelWritten;

/** The verse picture screen, opened the three ways the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class VerseShareActivityTest {

    /**
     * The Robolectric application, used for preferences, the package manager, content resolution
     * and the notification service across tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** As the reader's and the lists' "share as image" start it. */
    private Intent verseIntent(String from) {
        // Extras as a share-as-image start would send them: book 1, chapter 1, verse 1, ChapQuant
        // 2 and background 3. The caller's "from" value selects how the screen behaves, and each
        // call gets its own action string from the current time.
        return new Intent(app, VerseShareActivity.class).putExtra("ChapQuant", 2)
                .putExtra("v_text", "In the beginning God created the heaven and the earth.")
                .putExtra("b_name", "Genesis").putExtra("v_number", 1).putExtra("c_number", 1)
                .putExtra("b_id", 1).putExtra("imgBg", 3).putExtra("ref", "Verses").putExtra("from", from)
                .setAction(Long.toString(System.currentTimeMillis()));
    }

    private static VerseShareActivity open(Intent intent) {
        VerseShareActivity screen = Robolectric.buildActivity(VerseShareActivity.class, intent).setup().get();
        // Idles the main looper after setup so work the screen posted has run before the test
        // reads any views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** An installed app with an activity that takes shared pictures. */
    private void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(pkg, pkg + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    /** Clicks the view and returns the intent the chooser it opened offers. */
    private static Intent share(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The next started activity must be a chooser, and the intent it offers is what the test
        // inspects.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void verseFromTheExtrasShowsAndOpensTheReader() {
        VerseShareActivity screen = open(verseIntent("verse"));
        // The verse view is a LordsJudgment, which verseViewPaintsABoxBehindEachLine draws into a
        // bitmap.
        assertTrue(screen.findViewById(R.id.hnathanaelJosephs) instanceof LordsJudgment);
        assertEquals("\"In the beginning God created the heaven and the earth.\"", text(screen, R.id.hnathanaelJosephs));
        assertEquals("Genesis 1:1", text(screen, R.id.irebelliousCoast));

        // Tapping either the verse or the reference opens the reader with the same extras. Book,
        // Chap and Ver all come out as 1 from b_id, c_number and v_number, and ChapQuant 2 and
        // BookName Genesis are passed through.
        for (int id : new int[]{R.id.hnathanaelJosephs, R.id.irebelliousCoast}) {
            screen.findViewById(id).performClick();
            Intent reader = shadowOf(screen).getNextStartedActivity();
            assertEquals(AgainstSpirits.class.getName(), reader.getComponent().getClassName());
            assertEquals(1, reader.getIntExtra("Book", 0));
            assertEquals(1, reader.getIntExtra("Chap", 0));
            assertEquals(1, reader.getIntExtra("Ver", 0));
            assertEquals(2, reader.getIntExtra("ChapQuant", 0));
            assertEquals("Genesis", reader.getStringExtra("BookName"));
        }
    }

    @Test
    public void randomFromHomeTakesAStoreVerseAndANewOneOnEachBackgroundTap() throws Exception {
        // The "Random" mode is set in the "test" preferences before home starts, so home's
        // follow-up start leads to this screen.
        AppHelper.INSTANCE.getPreferences(app, "test").edit().putString("ExtraData", "Random").commit();
        Activity home = Robolectric.buildActivity(AnimalsAgainst.class,
                new Intent(app, AnimalsAgainst.class).putExtra("Ref", "Splash")).setup().get();
        Activity screen = StartApp.follow(home);
        assertTrue(screen instanceof VerseShareActivity);
        shadowOf(Looper.getMainLooper()).idle();
        String verse = text(screen, R.id.hnathanaelJosephs);
        String reference = text(screen, R.id.irebelliousCoast);
        // The bundled test verses lie in chapters 1 or 2 at verses 1 to 3, so any reference they
        // produce matches this pattern.
        assertTrue(reference, reference.matches(".+ [12]:[123]"));
        assertTrue(verse.startsWith("\"") && verse.length() > 10);

        View background = screen.findViewById(R.id.beverythingEstablished);
        Drawable picture = background.getBackground();
        // A tap on lhumbledAnointed swaps the background drawable and draws another verse, with a
        // different reference.
        screen.findViewById(R.id.lhumbledAnointed).performClick();
        assertNotSame(picture, background.getBackground());
        assertNotEquals(reference, text(screen, R.id.irebelliousCoast));
        assertNotEquals(verse, "\"" + text(screen, R.id.hnathanaelJosephs) + "\"");
    }

    @Test
    public void dailyVerseNotificationKeepsItsVerseOnBackgroundTap() {
        // The receiver posts the daily-verse notification, and the test opens the screen from the
        // intent saved in its content PendingIntent.
        new IsraelWritten().onReceive(app, new Intent("1"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 3010.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(3010).contentIntent).getSavedIntent();
        assertEquals("daily", tap.getStringExtra("from"));
        VerseShareActivity screen = open(tap);
        String verse = text(screen, R.id.hnathanaelJosephs);
        assertEquals("\"" + tap.getStringExtra("v_text") + "\"", verse);

        View background = screen.findViewById(R.id.beverythingEstablished);
        Drawable picture = background.getBackground();
        // For a daily verse, the background button changes only the picture, and the verse stays
        // the one the notification carried.
        screen.findViewById(R.id.nbeginningCanaan).performClick();
        assertNotSame(picture, background.getBackground());
        assertEquals(verse, text(screen, R.id.hnathanaelJosephs));
    }

    @Test
    public void eachShareButtonSendsThePictureToItsApp() throws Exception {
        install("com.whatsapp");
        install("com.instagram.android");
        install("com.facebook.katana");
        VerseShareActivity screen = open(verseIntent("verse"));

        Intent all = share(screen, R.id.gworthlessNations);
        // With no package set, the general button leaves the choice of app to the user.
        assertNull(all.getPackage());
        assertEquals("image/jpeg", all.getType());
        // The text matches AppHelper's "Other" share text built from book, chapter, verse and
        // text, so the screen formats shares through that method.
        assertEquals(AppHelper.INSTANCE.buildShareText(app, "Other", "Genesis", "1", "1",
                "In the beginning God created the heaven and the earth."), all.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = all.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture is passed as a content Uri, which the test opens through the resolver.
        assertEquals("content", picture.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(picture)) {
            // The first two bytes are the JPEG start-of-image marker, so a real JPEG was written,
            // matching the image/jpeg type.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // Each app's button sets its own package on the inner intent, and the Instagram share must
        // also carry the picture.
        assertEquals("com.facebook.katana", share(screen, R.id.cbecauseWorship).getPackage());
        assertEquals("com.whatsapp", share(screen, R.id.kcallingAmong).getPackage());
        Intent instagram = share(screen, R.id.vinheritanceEliakim);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertNotNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withNoAppForPicturesOnlyTheTextIsShared() {
        VerseShareActivity screen = open(verseIntent("verse"));
        // With no app installed that takes pictures, this button falls back to an untargeted
        // text/plain share with no stream, still naming the verse.
        Intent whatsApp = share(screen, R.id.buncircumciseAshamed);
        assertNull(whatsApp.getPackage());
        assertEquals("text/plain", whatsApp.getType());
        assertNull(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("Genesis 1:1"));
    }

    /** Up to API 28 the storage permission's answer shares again; until it is granted no picture is written. */
    @Test
    public void permissionAnswerSharesAgainWithoutAPictureWhenStorageIsRefused() throws Exception {
        // Registers under the media store's authority a provider that throws SecurityException on
        // every write or read, so saving the picture fails as if storage were refused.
        Robolectric.buildContentProvider(NoStorage.class).create("media");
        install("com.instagram.android");
        VerseShareActivity screen = open(verseIntent("verse"));
        // A denied answer under code 15 shares again to Instagram as image/jpeg, but without a
        // picture stream, because none could be stored.
        screen.onRequestPermissionsResult(15, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent instagram = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("image/jpeg", instagram.getType());
        assertNull(instagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Up to API 28 a share button asks for storage under its target's code; the share that the answer starts asks no more. */
    @Test
    public void storageIsAskedOnceUnderTheCodeOfTheChosenTarget() {
        VerseShareActivity screen = open(verseIntent("verse"));
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to Android P (28) so the permission path runs, and it is restored in
        // finally so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            screen.findViewById(R.id.buncircumciseAshamed).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            // The button asks under code 14. A denied answer under 14 starts a share that asks
            // nothing more, so the last request stays the same object.
            assertEquals(14, request.requestCode);
            screen.onRequestPermissionsResult(14, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            assertSame(request, shadowOf(screen).getLastRequestedPermission());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** The book's chapter count that the reader gets from the verse and reference taps. */
    private static int readerChapters(Activity screen) {
        // Tapping the reference opens the reader; its ChapQuant must equal the database's chapter
        // count for the Book extra.
        screen.findViewById(R.id.irebelliousCoast).performClick();
        Intent reader = shadowOf(screen).getNextStartedActivity();
        int chapters = BibleDatabase.getInstance(screen).getChapterCount(reader.getIntExtra("Book", 0));
        assertEquals(chapters, reader.getIntExtra("ChapQuant", -1));
        return chapters;
    }

    @Test
    public void storeVerseAfterACallOpensTheReaderWithItsBooksChapterCount() {
        // Opened after a call with no verse extras, so the screen takes a verse from its own
        // store.
        VerseShareActivity screen = open(new Intent(app, VerseShareActivity.class).putExtra("from", "call"));
        int first = readerChapters(screen);
        int chapters = first;
        // Taps up to 50 times until a verse from a book with a different chapter count appears.
        // The bound keeps the loop finite, and if every draw matched, the assertion below fails.
        for (int i = 0; i < 50 && chapters == first; i++) {
            screen.findViewById(R.id.lhumbledAnointed).performClick();
            chapters = readerChapters(screen);
        }
        assertNotEquals(first, chapters);
    }

    @Test
    public void verseShowsWhenAPauseCameBeforeTheFirstLayout() {
        ActivityController<VerseShareActivity> controller = Robolectric.buildActivity(VerseShareActivity.class,
                verseIntent("verse")).create().start().resume().pause().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Genesis 1:1", text(controller.get(), R.id.irebelliousCoast));
    }

    @Test
    public void nextGoesHome() {
        VerseShareActivity screen = open(verseIntent("verse"));
        // The ehumiliationCalves button leads to the AnimalsAgainst home screen.
        screen.findViewById(R.id.ehumiliationCalves).performClick();
        assertEquals(AnimalsAgainst.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backKeepsTheCallStateWhenNotOpenedAfterACall() {
        // Opened with from set to "verse", so back finishes the screen and leaves the "phone"
        // audio state as it was.
        AppHelper.INSTANCE.setAudioState(app, "phone");
        VerseShareActivity screen = open(verseIntent("verse"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals("phone", AppHelper.INSTANCE.getAudioState(app));
    }

    /** Each line gets a box reaching 10 px past its text; the lines' extra spacing stays clear between them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void verseViewPaintsABoxBehindEachLine() {
        VerseShareActivity screen = open(verseIntent("verse").putExtra("v_text",
                "For God so loved the world, that he gave his only begotten Son, that whosoever believeth"));
        LordsJudgment verse = screen.findViewById(R.id.hnathanaelJosephs);
        Bitmap bitmap = Bitmap.createBitmap(verse.getWidth(), verse.getHeight(), Bitmap.Config.ARGB_8888);
        verse.draw(new Canvas(bitmap));
        Layout layout = verse.getLayout();
        assertEquals(2, layout.getLineCount());
        // where the text is drawn; the last line is the short one, with room around its box
        int left = (int) layout.getLineLeft(1) + verse.getTotalPaddingLeft();
        int top = verse.getTotalPaddingTop();
        int middle = top + (layout.getLineTop(1) + layout.getLineBottom(1)) / 2;
        assertEquals(Color.argb(200, 0, 0, 0), bitmap.getPixel(left - 8, middle));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(left - 12, middle));
        assertEquals(Color.argb(200, 0, 0, 0), bitmap.getPixel(left - 8, top + layout.getLineBottom(0) - 6));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(left - 8, top + layout.getLineBottom(0) - 2));
    }

    /** The media store as it answers an app without the storage permission. */
    public static class NoStorage extends ContentProvider {
        /**
         * Returning true lets the provider attach, so every later call reaches the throwing
         * methods.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { throw new SecurityException(); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { throw new SecurityException(); }
        @Override public int delete(Uri uri, String s, String[] a) { throw new SecurityException(); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { throw new SecurityException(); }
    }
}
