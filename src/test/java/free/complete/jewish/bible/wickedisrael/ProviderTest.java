/*
 * Registers ChasteningJotbah under its authority and queries it through the application's content
 * resolver, the way the screens do, over the sample Bible. The query arguments are not used as SQL
 * here: the book number travels in sortOrder and the chapter in selection. The second test writes
 * a favorite, a note and a highlight through the BibleDatabase singleton, reads them back through
 * the provider's list URIs, then undoes each write and expects every list to be empty.
 */
package free.complete.jewish.bible.wickedisrael;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import database.BibleDatabase;

/** Queries ChasteningJotbah the way the screens do, over the sample Bible of assets/bible.sql. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private ChasteningJotbah provider;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Binding the provider to this authority routes the resolver queries on its URIs to this
        // instance.
        provider = Robolectric.setupContentProvider(ChasteningJotbah.class, "free.complete.jewish.bible");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void servesBooksChaptersAndVerses() {
        // The 66 books are the 39 of the old tab plus the 27 of the new tab checked below.
        assertEquals(66, count(provider.booksUri));

        // the three home tabs: all books, then the split at the resource's 39
        Cursor old = resolver.query(provider.booksOldUri, null, null, null, null);
        assertEquals(39, old.getCount());
        while (old.moveToNext()) {
            // Every id on the old tab is at most 39, so the split falls on the book id.
            assertTrue(old.getInt(old.getColumnIndexOrThrow("_id")) <= 39);
        }
        old.close();
        Cursor books = resolver.query(provider.booksNewUri, null, null, null, null);
        assertEquals(27, books.getCount());
        books.moveToFirst();
        // The new tab starts right after the split: its first row is book 40.
        assertEquals(40, books.getInt(books.getColumnIndexOrThrow("_id")));
        assertEquals("Matthew", books.getString(books.getColumnIndexOrThrow("nombre")));
        books.close();

        // ChaptersActivity: the book number travels as sortOrder
        Cursor chaps = resolver.query(provider.chapsUri, null, null, null, "1");
        assertEquals(2, chaps.getCount());
        chaps.moveToLast();
        // Book 1 has two chapters, and the last row holds chapter "2".
        assertEquals("2", chaps.getString(chaps.getColumnIndexOrThrow("capitulo")));
        chaps.close();

        // the reader: selection = chapter, sortOrder = book id
        Cursor vers = resolver.query(provider.versUri, null, "1", null, "43");
        // Chapter 1 of book 43 holds three verses, and the first row is verse "1".
        assertEquals(3, vers.getCount());
        vers.moveToFirst();
        assertEquals("1", vers.getString(vers.getColumnIndexOrThrow("numero")));
        assertEquals("In the beginning was the Word, and the Word was with God, and the Word was God.",
                vers.getString(vers.getColumnIndexOrThrow("texto")));
        // The column values are compared as strings: an untouched verse has "0" in both mark and
        // bis.
        assertEquals("0", vers.getString(vers.getColumnIndexOrThrow("mark")));
        assertEquals("0", vers.getString(vers.getColumnIndexOrThrow("bis")));
        vers.close();
    }

    @Test
    public void listsFavoritesNotesAndHighlightsUntilUndone() {
        Application app = RuntimeEnvironment.getApplication();
        BibleDatabase db = BibleDatabase.getInstance(app);
        // This takes the first verse of chapter 2 of book 19; its _id is the key that all three
        // writes use.
        Cursor vers = resolver.query(provider.versUri, null, "2", null, "19");
        vers.moveToFirst();
        String verseId = vers.getString(vers.getColumnIndexOrThrow("_id"));
        vers.close();

        // Each write returns true when it sets a state; the matching calls at the end return false
        // when they clear it.
        assertTrue(db.toggleFavorite(verseId));
        assertTrue(db.saveNote(Integer.parseInt(verseId), "Quoted by the apostles"));
        assertTrue(db.setMark(verseId, 3));

        Cursor favs = resolver.query(provider.favsUri, null, null, null, null);
        assertEquals(1, favs.getCount());
        favs.moveToFirst();
        assertEquals("19", favs.getString(favs.getColumnIndexOrThrow("libro")));
        assertEquals("2", favs.getString(favs.getColumnIndexOrThrow("capitulo")));
        favs.close();
        Cursor nots = resolver.query(provider.notsUri, null, null, null, null);
        assertEquals(1, nots.getCount());
        nots.moveToFirst();
        assertEquals("Quoted by the apostles", nots.getString(nots.getColumnIndexOrThrow("notas")));
        // getNote returns the note text joined by "|" to the note's date column, looked up by book
        // index, chapter 2 and verse 1.
        assertEquals(db.getNote(db.getBookIndex(19), 2, 1),
                "Quoted by the apostles|" + nots.getString(nots.getColumnIndexOrThrow("date")));
        nots.close();
        Cursor high = resolver.query(provider.highUri, null, null, null, null);
        assertEquals(1, high.getCount());
        high.moveToFirst();
        assertEquals("3", high.getString(high.getColumnIndexOrThrow("mark")));
        high.close();

        // Toggling the favorite again removes it, an empty note clears the note, and mark 0 clears
        // the highlight; each of these returns false.
        assertFalse(db.toggleFavorite(verseId));
        assertFalse(db.saveNote(Integer.parseInt(verseId), ""));
        assertFalse(db.setMark(verseId, 0));
        // All three lists are empty again, so undoing a write removes its row rather than leaving
        // a blank one.
        assertEquals(0, count(provider.favsUri));
        assertEquals(0, count(provider.notsUri));
        assertEquals(0, count(provider.highUri));
    }

    /**
     * Closes the cursor after reading its row count, so repeated counts do not leave cursors open.
     */
    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
