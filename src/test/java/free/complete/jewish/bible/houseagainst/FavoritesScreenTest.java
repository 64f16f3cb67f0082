/*
 * Tests the favourites list screen opened from the home menu. The private open favourites verses 1
 * and 38, so with sampleVerses the screen lists Genesis 1:1 (marked, with a note and commentary)
 * and Romans 1:2. The tests check the row contents, the tap into the reader, every context-menu
 * and colour-sheet action, and a copy-note item that follows a row view bound again to another
 * verse. They also check that an edited note appears in the screen started afresh from the
 * editor's intent, and cover the empty screen.
 */
package free.complete.jewish.bible.houseagainst;

import static free.complete.jewish.bible.activity.VerseListScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adapter.VerseCursorAdapter.VerseViewHolder;
import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.activity.VerseListScreens;
import free.complete.jewish.bible.wickedisrael.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesScreenTest {

    /**
     * toggleFavorite flips the state, so both verses must start unfavourited for both of them to
     * be listed.
     */
    private Activity open(BibleDatabase db) throws Exception {
        db.toggleFavorite("1");
        db.toggleFavorite("38");
        return VerseListScreens.open(home(), R.id.menu_fav).get();
    }

    @Test
    public void showsTheFavoritesFromTheHomeMenuAndOpensTheReader() throws Exception {
        Activity screen = open(sampleVerses());
        VerseViewHolder genesis = row(screen, 1);
        assertEquals("Genesis 1: 1", genesis.bookName.getText() + " " + genesis.chapter.getText() + " " + genesis.verseNumber.getText());
        assertEquals("In the beginning God created the heaven and the earth.", genesis.verseText.getText().toString());
        assertEquals(AppHelper.INSTANCE.getHighlightColor(screen, AppHelper.INSTANCE.getColorName(3)), color(screen, 1));
        assertTrue(genesis.note.getText().toString().startsWith("Creation."));
        assertEquals("Made", genesis.summary.getText().toString());
        // Romans 1:2 has no commentary, so the note view of its row is hidden.
        assertEquals(View.GONE, row(screen, 2).note.getVisibility());

        rowView(screen, 1).performClick();
        Intent reader = next(screen);
        assertEquals(AgainstSpirits.class.getName(), reader.getComponent().getClassName());
        // Book, chapter and verse multiply to 1 only for Genesis 1:1.
        assertEquals(1, reader.getIntExtra("Book", 0) * reader.getIntExtra("Chap", 0) * reader.getIntExtra("Ver", 0));
    }

    @Test
    public void everyContextMenuAction() throws Exception {
        BibleDatabase db = sampleVerses();
        Activity screen = open(db);
        checkContextMenu(screen, db);
        // Romans 1:2 has no saved note, so its menu has no copy-note item and pick returns null.
        assertNull("no note, no copy-note item", pick(screen, 2, 7777));
        ListView list = screen.findViewById(R.id.umountainsideBrother);
        // Binds the view of row 1 to adapter position 2, Romans 1:2, the way a recycled view would
        // be reused. The menu of that view must then follow the new verse.
        list.getAdapter().getView(2, rowView(screen, 1), list);
        assertNull("a row view bound again to a verse without a note", pick(screen, 1, 7777));
        assertEquals("Remove from favorites", pick(screen, 1, R.id.fav));
        assertFalse(db.isFavorite("1"));
        assertEquals("Removed from favorites", message(screen));
    }

    @Test
    public void everyColourSheetAction() throws Exception {
        BibleDatabase db = sampleVerses();
        checkColourSheet(open(db), db);
    }

    /** This screen has no onNewIntent: the editor starts it afresh, and its rows show the new note. */
    @Test
    public void editedNoteShowsInTheScreenTheEditorReturnsTo() throws Exception {
        Activity screen = open(sampleVerses());
        pick(screen, 1, R.id.note);
        editor("Changed", DialogInterface.BUTTON_POSITIVE);
        Intent back = next(screen);
        // With FLAG_ACTIVITY_SINGLE_TOP clear, start builds a new screen from the returned intent,
        // and its first row must show the changed note.
        assertEquals(0, back.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertEquals("Changed", row(start(back).get(), 1).summary.getText().toString());
    }

    @Test
    public void emptyListAndTopMenu() throws Exception {
        Activity screen = VerseListScreens.open(home(), R.id.menu_fav).get();
        assertEquals("You have no favorite verses yet.", message(screen));
        checkTopMenu(screen, R.id.menu_fav);
    }
}
