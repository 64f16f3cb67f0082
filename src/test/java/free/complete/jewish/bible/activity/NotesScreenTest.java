/*
 * Tests the NotesActivity list screen. The private open saves a note on verse 38 and reaches the
 * screen through the notes item of the reader's menu, so together with sampleVerses the list holds
 * Genesis 1:1 and Romans 1:2. The tests cover the row contents and the tap into the reader, the
 * shared context-menu and colour-sheet checks, and the note editor's round trip back into this
 * screen through onNewIntent. A last test covers the empty screen and its top menu.
 */
package free.complete.jewish.bible.activity;

import static free.complete.jewish.bible.activity.VerseListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import adapter.VerseCursorAdapter.VerseViewHolder;
import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.StartApp;

@RunWith(RobolectricTestRunner.class)
public class NotesScreenTest {

    /**
     * The controller is returned rather than the activity, so that a later test can send the
     * editor's returned intent into the same screen.
     */
    private ActivityController<NotesActivity> open(BibleDatabase db) throws Exception {
        db.saveNote(38, "Promise");
        return VerseListScreens.open(reader().get(), R.id.notes);
    }

    @Test
    public void showsTheNotesFromTheReaderMenuAndOpensTheReader() throws Exception {
        Activity screen = open(sampleVerses()).get();
        VerseViewHolder genesis = row(screen, 1);
        assertEquals("Genesis 1: 1", genesis.bookName.getText() + " " + genesis.chapter.getText() + " " + genesis.verseNumber.getText());
        // For the saved note "Made|by God", this screen's summary shows only the part before the
        // bar, in quotes.
        assertEquals("\"Made\"", genesis.summary.getText().toString());
        assertTrue(genesis.note.getText().toString().startsWith("Creation."));
        // The note text of row 2 is read through its view id rather than through the holder.
        assertEquals("Promise", ((TextView) rowView(screen, 2).findViewById(R.id.ypestilenceOfferings)).getText().toString());
        assertEquals(Typeface.ITALIC, row(screen, 2).verseText.getTypeface().getStyle());

        rowView(screen, 2).performClick();
        // The reader intent carries book 45 for Romans, the tapped row 2.
        assertEquals(45, next(screen).getIntExtra("Book", 0));
    }

    @Test
    public void everyContextMenuAction() throws Exception {
        BibleDatabase db = sampleVerses();
        Activity screen = open(db).get();
        checkContextMenu(screen, db);
        assertEquals("Add to favorites", pick(screen, 1, R.id.fav));
        assertTrue(db.isFavorite("1"));
        assertEquals("Added to favorites", message(screen));
    }

    @Test
    public void everyColourSheetAction() throws Exception {
        BibleDatabase db = sampleVerses();
        checkColourSheet(open(db).get(), db);
    }

    /** The editor hands "From" back to this screen, whose onNewIntent reloads the list and tells what happened. */
    @Test
    public void noteEditorResultReloadsTheList() throws Exception {
        ActivityController<NotesActivity> screen = open(sampleVerses());
        pick(screen.get(), 1, R.id.note);
        editor("Rewritten", DialogInterface.BUTTON_POSITIVE);
        reload(screen);
        assertEquals("Note saved", message(screen.get()));
        // The rewritten text replaces the old note of Genesis 1:1 and is shown in quotes.
        assertEquals("\"Rewritten\"", row(screen.get(), 1).summary.getText().toString());

        pick(screen.get(), 2, R.id.note);
        // A null text leaves the editor's field as it is, and the neutral button deletes the note
        // of Romans 1:2.
        editor(null, DialogInterface.BUTTON_NEUTRAL);
        reload(screen);
        assertEquals("Note deleted", message(screen.get()));
        // Deleting the Romans note leaves only Genesis 1:1. The count of 2 is that row plus the
        // header, which ListView counts too.
        assertEquals(2, ((ListView) screen.get().findViewById(R.id.umountainsideBrother)).getCount());
    }

    /**
     * Sends the intent the editor started to this same screen, waits for the rows to reload, then
     * moves the main looper on by 300 ms. That way, work posted with a short delay has run before
     * message reads the snackbar.
     */
    private static void reload(ActivityController<NotesActivity> screen) throws InterruptedException {
        screen.newIntent(next(screen.get()));
        StartApp.waitForRows(screen.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void emptyListAndTopMenu() throws Exception {
        Activity screen = VerseListScreens.open(home(), R.id.menu_notes).get();
        assertEquals("You have no notes yet.", message(screen));
        checkTopMenu(screen, R.id.menu_notes);
    }
}
