/*
 * Robolectric tests of the highlights list screen, reached through the menu of the
 * OfferingThemselves screen. The private open adds a colour-7 mark on verse 38 to sampleVerses'
 * colour-3 mark on Genesis 1:1, so the list has two rows. The tests check the row contents and
 * colours, that a tap starts the reader at the tapped verse, every context-menu action, and the
 * empty screen with its top menu.
 */
package free.complete.jewish.bible.activity;

import static free.complete.jewish.bible.activity.VerseListScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapter.VerseCursorAdapter.VerseViewHolder;
import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

@RunWith(RobolectricTestRunner.class)
public class HighlightsScreenTest {

    /**
     * The mark must be stored before the screen is opened, because open waits for the rows the
     * screen loads at start. After this, row 1 is Genesis 1:1 in colour 3 and row 2 is Romans 1:2
     * in colour 7.
     */
    private Activity open(BibleDatabase db) throws Exception {
        db.setMark("38", 7);
        return VerseListScreens.open(Robolectric.buildActivity(OfferingThemselves.class).setup().get(), R.id.menu_high).get();
    }

    @Test
    public void showsTheHighlightsFromTheSettingsMenuAndOpensTheReader() throws Exception {
        Activity screen = open(sampleVerses());
        VerseViewHolder romans = row(screen, 2);
        assertEquals("Romans 1: 2", romans.bookName.getText() + " " + romans.chapter.getText() + " " + romans.verseNumber.getText());
        assertEquals(Typeface.ITALIC, romans.verseText.getTypeface().getStyle());
        // The expected colour goes through the same getColorName and getHighlightColor lookups, so
        // colour 7 is compared as the colour the app resolves for it, not as a raw code.
        assertEquals(AppHelper.INSTANCE.getHighlightColor(screen, AppHelper.INSTANCE.getColorName(7)), color(screen, 2));
        assertEquals("Made", row(screen, 1).summary.getText().toString());

        rowView(screen, 2).performClick();
        assertEquals(2, next(screen).getIntExtra("Ver", 0));
    }

    @Test
    public void everyContextMenuAction() throws Exception {
        BibleDatabase db = sampleVerses();
        Activity screen = open(db);
        checkContextMenu(screen, db);
        // the cleared verse has left the list: row 1 is now Romans 1:2
        assertEquals("Add to favorites", pick(screen, 1, R.id.fav));
        // The only row left is Romans 1:2, so favouriting row 1 must mark id 38 as a favourite.
        assertTrue(db.isFavorite("38"));
    }

    @Test
    public void emptyListAndTopMenu() throws Exception {
        Activity screen = VerseListScreens.open(home(), R.id.menu_high).get();
        assertEquals("You have no highlighted verses yet.", message(screen));
        checkTopMenu(screen, R.id.menu_high);
    }
}
