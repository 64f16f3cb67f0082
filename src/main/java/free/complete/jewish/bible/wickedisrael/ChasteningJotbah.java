/*
 * Read-only content provider that maps eight URI paths to BibleDatabase queries and returns their
 * cursors. delete and update report 0 rows, and insert and getType return null. The database
 * handle is taken in onCreate, so query depends on it having run. Each query first reloads the
 * shared bookSplit from a string resource, and that value splits the book range into the old and
 * new lists.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.RearmostDeceive;

public class ChasteningJotbah extends ContentProvider {
    /**
     * Refreshed on every query. books_old covers 0..bookSplit and books_new covers
     * bookSplit+1..100, so with a value of 5 they ask for 0-5 and 6-100.
     */
    public static int bookSplit;
    private static ChasteningJotbah instance;
    BibleDatabase store;
    public final Uri booksUri             = Uri.parse("content://free.complete.jewish.bible/books");
    public final Uri chapsUri             = Uri.parse("content://free.complete.jewish.bible/chaps");
    public final Uri versUri              = Uri.parse("content://free.complete.jewish.bible/vers");
    public final Uri favsUri              = Uri.parse("content://free.complete.jewish.bible/favs");
    public final Uri notsUri              = Uri.parse("content://free.complete.jewish.bible/nots");
    public final Uri highUri              = Uri.parse("content://free.complete.jewish.bible/high");
    public final Uri booksOldUri          = Uri.parse("content://free.complete.jewish.bible/books_old");
    public final Uri booksNewUri          = Uri.parse("content://free.complete.jewish.bible/books_new");
    /**
     * Codes 1-8 below pick the switch case in query; any other path gives NO_MATCH and a null
     * cursor.
     */
    private final UriMatcher uriMatcher   = new UriMatcher(UriMatcher.NO_MATCH);

    public ChasteningJotbah() {
        uriMatcher.addURI("free.complete.jewish.bible", "books",     1);
        uriMatcher.addURI("free.complete.jewish.bible", "chaps",     2);
        uriMatcher.addURI("free.complete.jewish.bible", "vers",      3);
        uriMatcher.addURI("free.complete.jewish.bible", "favs",      4);
        uriMatcher.addURI("free.complete.jewish.bible", "nots",      5);
        uriMatcher.addURI("free.complete.jewish.bible", "high",      8);
        uriMatcher.addURI("free.complete.jewish.bible", "books_old", 6);
        uriMatcher.addURI("free.complete.jewish.bible", "books_new", 7);
    }

    public static synchronized ChasteningJotbah getInstance() {
        if (instance == null)
            instance = new ChasteningJotbah();
        return instance;
    }

    @Override
    public int delete(Uri uri, String whereClause, String[] whereArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        this.store = BibleDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String whereClause, String[] whereArgs, String orderBy) {
        Cursor cursor;
        int match = this.uriMatcher.match(uri);
        // Throws NumberFormatException if the resource text is not an integer, before any path is
        // checked.
        bookSplit = Integer.parseInt(RearmostDeceive.getInstance().getString(R.string.edivisionsInstruments));
        // The store is opened on every call, including unmatched paths that return null.
        this.store.open();
        switch (match) {
            case 1:
                // Full book list; the same upper bound of 100 caps books_new.
                cursor = this.store.getBooks(0, 100);
                break;
            case 2:
                // These cases read their numbers from the orderBy and whereClause arguments, not
                // from the selection args. A null or non-numeric value there throws
                // NumberFormatException.
                cursor = this.store.getChapters(Integer.parseInt(orderBy));
                break;
            case 3:
                cursor = this.store.getVerses(Integer.parseInt(orderBy), Integer.parseInt(whereClause));
                break;
            case 4:
                cursor = this.store.getFavorites();
                break;
            case 5:
                cursor = this.store.getNotes();
                break;
            case 6:
                cursor = this.store.getBooks(0, bookSplit);
                break;
            case 7:
                cursor = this.store.getBooks(bookSplit + 1, 100);
                break;
            case 8:
                cursor = this.store.getHighlights();
                break;
            default:
                cursor = null;
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return 0;
    }
}
