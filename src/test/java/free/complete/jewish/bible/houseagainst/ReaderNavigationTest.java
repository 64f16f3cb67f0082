/*
 * Tests of the AgainstSpirits reader. They cover the prev and next arrows and swipes across
 * chapter and book ends, opening at a verse, the chapter grid, the text-size dialog, keeping night
 * mode, the exit dialog shown on the tenth back press, and a saved note coming back through
 * onNewIntent. The reader is built from the same extras the chapter grid sends, and the intents it
 * starts are read back and formatted by chapter. Its static helpers, such as forgetEarlierScreens
 * and forgetEarlierSnackbars, are also used by the list-screen tests.
 */
package free.complete.jewish.bible.houseagainst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;
import free.complete.jewish.bible.StartApp;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** The reader's moves: arrows, swipes, verse jump, chapter dialog, text size, night mode, exit, onNewIntent. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNavigationTest {

    @Before
    public void setUp() {
        // Every test starts with no screens or snackbars left by earlier ones.
        forgetEarlierScreens();
    }

    /** AppCompat recreates every screen of its static list on a night-mode change: drop those of earlier tests. */
    public static void forgetEarlierScreens() {
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        forgetEarlierSnackbars();
    }

    /** The snackbar queue outlives a test: a snackbar an earlier test left showing would hold up the next one. */
    public static void forgetEarlierSnackbars() {
        // Nulls the static field that holds the snackbar manager, dropping whatever the manager
        // had queued.
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(ReaderNavigationTest.class.getClassLoader(),
                "com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
    }

    /** Opens the reader with the extras the chapter grid gives it. */
    static ActivityController<AgainstSpirits> reader(int book, int chapter, String name, int verse) throws Exception {
        // ChapQuant is the book's chapter count from the database. The arrow tests read it back as
        // the number after the slash, for example 2 for Genesis.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgainstSpirits.class).putExtra("Book", book)
                .putExtra("Chap", chapter).putExtra("BookName", name)
                .putExtra("ChapQuant", database.BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).getChapterCount(book));
        // A verse of 0 leaves out the Ver extra entirely, rather than sending Ver as 0.
        if (verse != 0) intent.putExtra("Ver", verse);
        ActivityController<AgainstSpirits> controller = Robolectric.buildActivity(AgainstSpirits.class, intent).setup();
        StartApp.waitForRows(controller.get());
        return controller;
    }

    static AgainstSpirits open(int book, int chapter, String name, int verse) throws Exception {
        return reader(book, chapter, name, verse).get();
    }

    /** Lets the loaders and filters (background threads) deliver. */
    static void settle() throws InterruptedException {
        // Twenty rounds of idling with a 40 ms sleep, about 0.8 s in all, give background threads
        // time to post results for the next idle to run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
    }

    /** The texts of the snackbars on screen. */
    static List<String> messages(Activity activity) {
        // Idles first so that snackbars just posted are attached to the window.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * A depth-first walk of the view tree that collects the text of every snackbar text view, so
     * more than one snackbar can be found.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Long-presses a row; returns its shown context-menu item of that id (null when hidden), clicked if asked. */
    static MenuItem contextItem(AgainstSpirits reader, int position, int id, boolean click) {
        // Opens the row's context menu as a long press would. Robolectric shows it as an
        // AlertDialog whose list holds the MenuItems.
        list(reader).showContextMenuForChild(list(reader).getChildAt(position));
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int k = 0; k < items.getCount(); k++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(k);
            if (item.getItemId() == id && click) {
                // performItemClick needs a view, so one is made from the adapter at position k.
                items.performItemClick(items.getAdapter().getView(k, null, items), k, k);
                return item;
            } else if (item.getItemId() == id) {
                // When no click is asked for, the menu is still closed, so the next call starts
                // from a fresh dialog.
                reader.closeContextMenu();
                return item;
            }
        }
        reader.closeContextMenu();
        return null;
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    /**
     * Formats a reader intent as "book chapter/count name": chapter 2 of Genesis becomes "1 2/2
     * Genesis". It first checks that the intent starts the reader.
     */
    private static String chapter(Intent intent) {
        assertEquals(AgainstSpirits.class.getName(), intent.getComponent().getClassName());
        return intent.getIntExtra("Book", 0) + " "
                + intent.getIntExtra("Chap", 0) + "/" + intent.getIntExtra("ChapQuant", 0) + " " + intent.getStringExtra("BookName");
    }

    /**
     * A 40 ms gesture of down, a move through the midpoint, then up. Its direction decides what
     * the reader does.
     */
    private static void fling(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static boolean greyed(Activity activity, int arrow) {
        // An arrow counts as greyed when its filter equals an SRC_ATOP filter of that colour.
        // PorterDuffColorFilter compares colour and mode in equals.
        return new PorterDuffColorFilter(color(R.color.ufiftythreeJudgment), PorterDuff.Mode.SRC_ATOP)
                .equals(((ImageView) activity.findViewById(arrow)).getColorFilter());
    }

    @Test
    public void arrowsAndSwipesMoveByChapterAndBook() throws Exception {
        // The static flag outlives a test, so it is set before the first open.
        RearmostDeceive.settingsInitialized = false;
        AgainstSpirits first = open(1, 1, "Genesis", 0);
        assertTrue(greyed(first, R.id.prev));
        first.findViewById(R.id.prev).performClick();
        // On Genesis 1 the previous arrow is greyed and starts nothing.
        assertNull(next(first));
        first.findViewById(R.id.next).performClick();
        assertEquals("1 2/2 Genesis", chapter(next(first)));
        AgainstSpirits genesis2 = open(1, 2, "Genesis", 0);
        genesis2.findViewById(R.id.next).performClick();
        // Past the last chapter of Genesis, next goes to book 2, chapter 1 of 2.
        assertEquals("2 1/2 Exodus", chapter(next(genesis2)));
        AgainstSpirits exodus = open(2, 1, "Exodus", 0);
        exodus.findViewById(R.id.prev).performClick();
        // Back from Exodus 1, prev lands on the last chapter of Genesis, 2 of 2.
        assertEquals("1 2/2 Genesis", chapter(next(exodus)));
        AgainstSpirits romans2 = open(45, 2, "Romans", 0);
        romans2.findViewById(R.id.next).performClick();
        // Chapter 2 is the last chapter of Romans here, so next moves on to book 46, which has a
        // single chapter.
        assertEquals("46 1/1 1 Corinthians", chapter(next(romans2)));
        AgainstSpirits revelation = open(66, 1, "Revelation", 0);
        // Revelation, book 66, is the end: next is greyed and starts nothing.
        assertTrue(greyed(revelation, R.id.next));
        revelation.findViewById(R.id.next).performClick();
        assertNull(next(revelation));

        // A leftward fling (x from 250 to 40, y nearly flat) goes to the next chapter.
        fling(list(first), 250, 20, 40, 25);
        assertEquals("1 2/2 Genesis", chapter(next(first)));
        // A downward fling hides the view with that id, and an upward fling shows it again.
        fling(list(first), 120, 20, 110, 250);
        assertEquals(View.GONE, first.findViewById(R.id.vmoreoverAttentive).getVisibility());
        fling(list(first), 120, 250, 110, 20);
        assertEquals(View.VISIBLE, first.findViewById(R.id.vmoreoverAttentive).getVisibility());
    }

    @Test
    public void opensAtTheVerseAndPicksChaptersFromTheDialog() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 3);
        // Verse v is selected at list position v − 1: verse 3 at 2 here, verse 2 at 1 in the
        // text-size test.
        assertEquals(2, list(reader).getSelectedItemPosition());
        // The selected row takes the bunderImmediately colour as its background.
        assertEquals(color(R.color.bunderImmediately), background(list(reader).getChildAt(2)));

        TextView title = reader.getSupportActionBar().getCustomView().findViewById(R.id.lcalledMountains);
        assertEquals("Genesis 1", title.getText().toString());
        // Tapping the title opens the chapter grid, where item 1 is chapter 2.
        title.performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.chapter_dialog_grid)).performItemClick(null, 1, 1);
        assertEquals("1 2/2 Genesis", chapter(next(reader)));
        // The chapters menu item opens the same grid, where item 0 is chapter 1.
        shadowOf(reader).clickMenuItem(R.id.chapters);
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.chapter_dialog_grid)).performItemClick(null, 0, 0);
        assertEquals("1 1/2 Genesis", chapter(next(reader)));
    }

    @Test
    public void textSizeDialogReopensAtTheVerseWithTheNewScale() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 2);
        reader.findViewById(R.id.text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertTrue(reader.isFinishing());
        Intent again = next(reader);
        assertEquals("1 1/2 Genesis", chapter(again));
        assertEquals(2, again.getIntExtra("Ver", 0));

        AgainstSpirits reopened = Robolectric.buildActivity(AgainstSpirits.class, again).setup().get();
        StartApp.waitForRows(reopened);
        // Font scales are floats, so they are compared within 0.001.
        assertEquals(1.2f, reopened.getResources().getConfiguration().fontScale, 0.001f);
        assertEquals(1, list(reopened).getSelectedItemPosition());
    }

    @Test
    public void nightModeIsKeptForTheNextScreen() throws Exception {
        shadowOf(open(1, 1, "Genesis", 0)).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // a new process starts in day mode; the next screen takes the stored choice again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        open(1, 2, "Genesis", 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is static, so it is put back to day and does not reach later
        // tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void tenthBackPressAsksBeforeLeaving() throws Exception {
        for (int button : new int[]{R.id.no, R.id.yes, R.id.more}) {
            // Starting the count at 9 makes the next back press the tenth. Each button is tried on
            // a new reader.
            RearmostDeceive.backPressCount = 9;
            AppHelper.INSTANCE.setAppRunning(RuntimeEnvironment.getApplication(), true);
            AgainstSpirits reader = open(1, 1, "Genesis", 0);
            reader.onBackPressed();
            // The tenth press shows the dialog instead of finishing.
            assertFalse(reader.isFinishing());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertTrue(reader.isFinishing());
            // Whichever button is pressed, the count goes back to 0.
            assertEquals(0, RearmostDeceive.backPressCount);
            // "no" is a plain back; "yes" and "more" close the app, "more" after opening the more-apps page
            assertEquals(button != R.id.no, AppHelper.INSTANCE.shouldFinish(reader));
            // Only the more button starts a page, and its data must be the eseparateRighteousnes
            // string.
            Intent page = next(reader);
            assertEquals(button == R.id.more ? reader.getString(R.string.eseparateRighteousnes) : null,
                    page == null ? null : page.getDataString());
        }
    }

    @Test
    public void savedNoteComesBackThroughOnNewIntent() throws Exception {
        ActivityController<AgainstSpirits> controller = reader(1, 1, "Genesis", 0);
        AgainstSpirits reader = controller.get();
        // Clicks the note item in the context menu of row 1, Genesis 1:1, which opens the editor.
        contextItem(reader, 1, R.id.note, true);
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.note_editor_text)).setText("Read again");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = next(reader);
        // After saving, the editor starts an intent back to the reader, with From set to 1.
        assertEquals(1, back.getIntExtra("From", 0));

        // The intent goes to the same activity as a new intent. The 300 ms idle and settle then
        // let the reload and the snackbar come through.
        controller.newIntent(back);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        settle();
        assertTrue(messages(reader).contains("Note saved"));
        TextView note = list(reader).getChildAt(1).findViewById(R.id.verse_note);
        // The saved text now shows in the verse_note view of row 1.
        assertEquals(View.VISIBLE, note.getVisibility());
        assertEquals("Read again", note.getText().toString());
    }
}
