/*
 * Helpers shared by the tests of the three verse list screens and by NightModeTest. They seed the
 * database, open the home, reader and list screens, and read rows by list position. They also
 * drive row context menus, the colour sheet and the note editor through Robolectric shadows, and
 * read back the snackbar, clipboard and started intents. Each action helper waits for the rows to
 * load again before returning, so callers can read rows directly. checkContextMenu and
 * checkColourSheet need the two-verse setup of sampleVerses and leave the database changed:
 * Genesis 1:1 unmarked, and the favourite state of 38 flipped.
 */
package free.complete.jewish.bible.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import adapter.VerseCursorAdapter.VerseViewHolder;
import database.BibleDatabase;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.StartApp;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.houseagainst.ReaderNavigationTest;
import free.complete.jewish.bible.houseagainst.ShieldReturn;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

/** Steps shared by the tests of the favourites, notes and highlights screens (list rows 1, 2 follow the header). */
public final class VerseListScreens {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Genesis 1:1 (id 1, with commentary) marked in colour 3 with a note; Romans 1:2 (id 38, italic) plain. */
    public static BibleDatabase sampleVerses() {
        // Every screen the test then opens reads this database, so the marks and notes set here
        // show up in the lists.
        BibleDatabase db = BibleDatabase.getInstance(app());
        db.setMark("1", 3);
        // The note text contains a bar. The list screens show the part before it as the summary,
        // such as "Made".
        db.saveNote(1, "Made|by God");
        return db;
    }

    public static Activity home() {
        // setup runs the activity through create, start and resume, so its options menu exists for
        // clickMenuItem.
        return Robolectric.buildActivity(AnimalsAgainst.class,
                new Intent(app(), AnimalsAgainst.class).putExtra("Ref", "Splash")).setup().get();
    }

    /** The reader at Genesis 1:1, as a row's tap opens it. */
    public static ActivityController<AgainstSpirits> reader() {
        // Drops the snackbars of earlier screens, so they cannot hold up the ones this reader
        // shows.
        ReaderNavigationTest.forgetEarlierSnackbars();
        // openVerse only starts an activity. The started intent is taken back from the shadow
        // application and built for real, so the reader gets exactly the extras openVerse puts on
        // it.
        AppHelper.INSTANCE.openVerse(app(), "Genesis", 1, 1, 1, 2, 0);
        return Robolectric.buildActivity(AgainstSpirits.class, shadowOf(app()).getNextStartedActivity()).setup();
    }

    /** Picks an item of the top menu and starts the screen it opens, rows loaded. */
    public static <T extends Activity> ActivityController<T> open(Activity from, int menuItemId) throws Exception {
        // next takes the intent the click started, and start builds the screen that intent names.
        shadowOf(from).clickMenuItem(menuItemId);
        return start(next(from));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) throws Exception {
        ReaderNavigationTest.forgetEarlierSnackbars();
        // Building the class named in the intent's component lets one helper open any screen. The
        // unchecked cast relies on the caller's T matching that class.
        ActivityController<T> screen = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // The screen loads its rows after setup, so callers would otherwise find an empty list.
        StartApp.waitForRows(screen.get());
        return screen;
    }

    public static View rowView(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.umountainsideBrother);
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible one. Position 0 is the header, and verse rows start at 1.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    public static VerseViewHolder row(Activity screen, int position) {
        // The adapter keeps a VerseViewHolder as the tag of each row view, and this helper casts
        // it back.
        return (VerseViewHolder) rowView(screen, position).getTag();
    }

    public static int color(Activity screen, int position) {
        // The cast fails unless the row's background is a ColorDrawable.
        return ((ColorDrawable) rowView(screen, position).getBackground()).getColor();
    }

    /** Opens the row's context menu with its menu button and picks the item: its title, null when hidden. */
    public static String pick(Activity screen, int position, int itemId) throws InterruptedException {
        row(screen, position).menuButton.performClick();
        // The context menu shows as an AlertDialog whose list adapter holds the MenuItems
        // themselves, so items can be matched by id.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            if (item.getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                // Waits so that any list reload the action starts has finished before the caller
                // reads rows.
                StartApp.waitForRows(screen);
                return item.getTitle().toString();
            }
        }
        // An id not in the list means the item is hidden. The dialog is dismissed so the next
        // getLatestDialog finds a fresh menu.
        menu.dismiss();
        return null;
    }

    public static void editor(String text, int button) {
        // The editor is taken as the latest dialog, so this must be called right after the pick
        // that opened it.
        Dialog editor = ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) editor.findViewById(R.id.note_editor_text)).setText(text);
        }
        ((androidx.appcompat.app.AlertDialog) editor).getButton(button).performClick();
        // Idling runs the work the button posts, such as starting the intent the editor hands
        // back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(Activity screen) {
        // Runs pending main-looper work so a just-posted snackbar is in the view tree. If no
        // snackbar is showing, findViewById returns null and the cast text read throws.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) screen.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    public static String clip() {
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, which is the text the last copy action put
        // there.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    public static Intent next(Activity screen) {
        // Robolectric returns each started intent once, so repeated calls walk through them in
        // order and give null when none is left.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share actions wrap the text intent in a chooser, so the shared text is the
        // EXTRA_TEXT of the inner intent.
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Every context-menu action but the favourite on row 1 (Genesis 1:1 of sampleVerses). */
    public static void checkContextMenu(Activity screen, BibleDatabase db) throws InterruptedException {
        // Installs a package record under the package name that the R.id.whats action targets. The
        // test then checks that the intent it starts is pinned to that package.
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app().getPackageManager()).installPackage(whatsApp);

        pick(screen, 1, R.id.copy);
        assertTrue(clip().contains("In the beginning God created") && clip().contains("Genesis 1:1"));
        assertEquals("Copied to the clipboard", message(screen));
        pick(screen, 1, R.id.copycom);
        assertTrue(clip().startsWith("Creation. The first verse"));
        // The item with id 7777 is titled "Copy note" and is present here because row 1 has a
        // note.
        assertEquals("Copy note", pick(screen, 1, 7777));
        assertTrue(clip().contains("Made"));
        pick(screen, 1, R.id.share);
        assertTrue(shared(next(screen)).contains("Genesis 1:1"));
        pick(screen, 1, R.id.whats);
        assertEquals("com.whatsapp", next(screen).getPackage());
        pick(screen, 1, R.id.face);
        assertTrue(shared(next(screen)).startsWith("Genesis 1:1 \"In the beginning"));
        pick(screen, 1, R.id.share_as_img);
        Intent image = next(screen);
        assertEquals("free.complete.jewish.bible.ui.VerseShareActivity", image.getComponent().getClassName());
        // The product of b_id and v_number is 1 only when both are 1, which is Genesis 1:1.
        assertEquals(1, image.getIntExtra("b_id", 0) * image.getIntExtra("v_number", 0));
        assertEquals("Edit note", pick(screen, 1, R.id.note));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // This runs last because it unmarks Genesis 1:1, which takes its row off a highlights
        // list.
        assertEquals("Remove highlight", pick(screen, 1, R.id.mark));
        assertEquals("Highlight removed", message(screen));
        try (Cursor marked = db.getHighlights()) {
            // Passes when no highlights remain, or when the first remaining one has an id other
            // than 1 in column 0.
            assertTrue(!marked.moveToFirst() || marked.getInt(0) != 1); // Genesis 1:1 is unmarked
        }
    }

    /** Opens an unmarked row's colour sheet with the context menu's mark item and clicks a button. */
    public static void sheetButton(Activity screen, int position, int buttonId) throws InterruptedException {
        // The mark item is titled Highlight only on an unmarked row, and on such a row it opens a
        // BottomSheetDialog.
        assertEquals("Highlight", pick(screen, position, R.id.mark));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(buttonId).performClick();
        // Every sheet button must close the sheet, which is why each action below reopens it.
        assertFalse(sheet.isShowing());
        StartApp.waitForRows(screen);
    }

    /** Every colour-sheet action on row 2 (Romans 1:2, unmarked), the favourite last. */
    public static void checkColourSheet(Activity screen, BibleDatabase db) throws InterruptedException {
        // The copy button puts the bare text of Romans 1:2 on the clipboard, without its
        // reference.
        sheetButton(screen, 2, R.id.kcorruptlyPursued);
        assertEquals("(Which he had promised afore by his prophets in the holy scriptures,)", clip());
        sheetButton(screen, 2, R.id.gworthlessNations);
        assertTrue(shared(next(screen)).contains("Romans 1:2"));
        sheetButton(screen, 2, R.id.nconscienceForest);
        Intent image = next(screen);
        // The image share starts with Romans 1:2 as b_id 45 and v_number 2.
        assertEquals(45, image.getIntExtra("b_id", 0));
        assertEquals(2, image.getIntExtra("v_number", 0));
        sheetButton(screen, 2, R.id.mburdensAnswered);
        // This button opens the note editor, which is dismissed without saving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        sheetButton(screen, 2, R.id.violet);
        assertEquals("Verse highlighted", message(screen));
        assertEquals(AppHelper.INSTANCE.getHighlightColor(screen, "SoftViolet"), color(screen, 2));
        // Clicking Remove highlight unmarks row 2 again, so the next sheetButton finds the
        // Highlight title it asserts.
        assertEquals("Remove highlight", pick(screen, 2, R.id.mark));

        // The current state is read first, because the favourites screen starts with 38 favourited
        // and the notes screen without it. The button must flip it in either case.
        boolean favorite = db.isFavorite("38");
        sheetButton(screen, 2, R.id.alionsSpoke);
        assertEquals(!favorite, db.isFavorite("38"));
        assertEquals(favorite ? "Removed from favorites" : "Added to favorites", message(screen));
    }

    /** Each top menu item opens its screen; remove-ads stays inert while the licence key is empty. */
    public static void checkTopMenu(Activity screen, int hiddenItemId) {
        // The screen fills a fresh RoboMenu through its own onCreateOptionsMenu, so items can be
        // selected directly through onOptionsItemSelected.
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(hiddenItemId).isVisible());
        // items and targets are parallel arrays: the item at index i must start the class at index
        // i.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_settings, R.id.menu_home};
        Class<?>[] targets = {ShieldReturn.class, NotesActivity.class, HighlightedActivity.class,
                OfferingThemselves.class, AnimalsAgainst.class};
        for (int i = 0; i < items.length; i++) {
            if (items[i] != hiddenItemId) {
                // The item for the current screen is skipped because it is hidden.
                assertTrue(screen.onOptionsItemSelected(menu.findItem(items[i])));
                assertEquals(targets[i].getName(), next(screen).getComponent().getClassName());
            }
        }
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_feedback));
        // Feedback goes through a chooser whose inner intent has the message/rfc822 type.
        assertEquals("message/rfc822", next(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        assertTrue(menu.findItem(R.id.menu_video).isVisible());
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_video));
        assertEquals("http://localhost/videos.html", next(screen).getDataString());
        screen.onOptionsItemSelected(menu.findItem(R.id.menu_ads));
        // Selecting the remove-ads item starts no activity on these screens.
        assertNull(next(screen));
    }
}
