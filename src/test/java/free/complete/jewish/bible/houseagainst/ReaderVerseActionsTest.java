/*
 * Tests what the reader does with a single verse: highlighting, favourites, copying, and sharing
 * as text or as a picture. Each test opens Genesis 1 through ReaderNavigationTest's helpers and
 * reaches an action either by tapping a row, which opens a sheet dialog, or through contextItem,
 * which finds a context-menu entry and optionally selects it. Results are checked in the reader's
 * messages, row backgrounds, the clipboard, menu titles, and the intents the reader starts.
 * Database state set before a reader opens, such as a saved note or a mark, is what the reader
 * shows and acts on.
 */
package free.complete.jewish.bible.houseagainst;

import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.background;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.color;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.contextItem;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.list;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.messages;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.next;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.open;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.ui.VerseShareActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** What the reader does with one verse: highlight, favourite, copy and share. */
@RunWith(RobolectricTestRunner.class)
public class ReaderVerseActionsTest {
    /**
     * Text of the first verse, expected at the start of copied and shared text and in the
     * picture-share extras.
     */
    private static final String VERSE_1 = "In the beginning God created the heaven and the earth.";

    @Before
    public void setUp() {
        ReaderNavigationTest.forgetEarlierScreens();
    }

    private static void tapRow(AgainstSpirits reader, int position) {
        ListView list = list(reader);
        // The row must be a laid-out child, since its view is passed to the click; the click opens
        // the verse's action sheet as a dialog.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    private static String clip(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip, and fails with an exception if nothing
        // has been copied.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Fails unless the reader wrapped its share in a chooser, then returns the text of the
        // intent inside it.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void highlightsFromTheSheetAndClearsFromTheMenu() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        tapRow(reader, 2);
        // The latest dialog is the sheet opened by tapping row 2, and its blue swatch highlights
        // that verse.
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        assertTrue(messages(reader).contains("Verse highlighted"));
        settle();
        // The row's background must equal the colour AppHelper gives for "SoftBlue", so the
        // sheet's blue maps to that key.
        assertEquals(AppHelper.INSTANCE.getHighlightColor(reader, "SoftBlue"), background(list(reader).getChildAt(2)));

        // Once the verse is highlighted, the mark item carries the remove title. Selecting it
        // clears the highlight, and the row returns to the plain list colour.
        assertEquals(reader.getString(R.string.gpossessionWhatever), contextItem(reader, 2, R.id.mark, false).getTitle().toString());
        contextItem(reader, 2, R.id.mark, true);
        assertTrue(messages(reader).contains("Highlight removed"));
        settle();
        assertEquals(color(R.color.nprincessesInheritance), background(list(reader).getChildAt(2)));
    }

    @Test
    public void markClearsThePressedVerseWhenAnotherRowWasBoundMeanwhile() throws Exception {
        // The mark is stored before the reader opens, so the rows start out highlighted from the
        // database.
        BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).setMark("2", 3);
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        ListView list = list(reader);
        // Opens the context menu for row 1, the second verse.
        list.showContextMenuForChild(list.getChildAt(1));
        // Binding row 2 while the menu is open is the case under test. The menu must still act on
        // row 1, the row it was opened for, and not the row bound last.
        list.getAdapter().getView(2, null, list); // as a scroll binds a row while the menu is open
        // Robolectric shows the context menu as an AlertDialog whose list holds the MenuItems.
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int k = 0; k < items.getCount(); k++) {
            // Clicks only the mark entry, found by item id because its position in the list is not
            // fixed.
            if (((MenuItem) items.getItemAtPosition(k)).getItemId() == R.id.mark) {
                items.performItemClick(items.getAdapter().getView(k, null, items), k, k);
            }
        }
        assertTrue(messages(reader).contains("Highlight removed"));
    }

    @Test
    public void favouriteFromTheMenuAndTheSheet() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        // Row 0's favourite toggles from the menu, and its title then offers removal.
        contextItem(reader, 0, R.id.fav, true);
        assertTrue(messages(reader).contains("Added to favorites"));
        assertEquals("Remove from favorites", contextItem(reader, 0, R.id.fav, false).getTitle().toString());

        tapRow(reader, 0);
        // The sheet's button flips the same favourite back, so the menu and the sheet share one
        // state.
        ShadowDialog.getLatestDialog().findViewById(R.id.alionsSpoke).performClick();
        assertTrue(messages(reader).contains("Removed from favorites"));
        assertEquals("Add to favorites", contextItem(reader, 0, R.id.fav, false).getTitle().toString());
    }

    @Test
    public void copiesTheVerseTheCommentaryAndTheNote() throws Exception {
        // Saved before opening, so verse 1 offers copying its note.
        BibleDatabase.getInstance(RuntimeEnvironment.getApplication()).saveNote(1, "Remember this");
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        contextItem(reader, 0, R.id.copy, true);
        // Copied text begins with the verse in double quotes, then a newline, then "Genesis 1:1".
        assertTrue(clip(reader).startsWith("\"" + VERSE_1 + "\"\nGenesis 1:1"));
        contextItem(reader, 0, R.id.copycom, true);
        assertTrue(clip(reader).startsWith("Creation. The first verse"));
        // Selecting item 7777 puts the note text, and only that, on the clipboard.
        contextItem(reader, 0, 7777, true);
        assertEquals("Remember this", clip(reader));
        assertTrue(messages(reader).contains("Copied to the clipboard"));
        // verse 2 has neither commentary nor note to copy
        assertNull(contextItem(reader, 1, R.id.copycom, false));
        assertNull(contextItem(reader, 1, 7777, false));
    }

    @Test
    public void sharesAsTextToWhatsAppToFacebookAndAsImage() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        // Sharing from the menu starts a chooser whose inner intent carries the quoted verse and
        // the bstrengthenedPossession subject.
        contextItem(reader, 0, R.id.share, true);
        Intent chooser = next(reader);
        assertTrue(sharedText(chooser).startsWith("\"" + VERSE_1));
        String subject = reader.getString(R.string.bstrengthenedPossession);
        assertEquals(subject, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        tapRow(reader, 0);
        // The sheet's share button must build the same text and subject as the menu entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.jfaminePrepare).performClick();
        chooser = next(reader);
        assertTrue(sharedText(chooser).startsWith("\"" + VERSE_1));
        assertEquals(subject, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
        // The WhatsApp entry is absent until a package named com.whatsapp is installed.
        assertNull(contextItem(reader, 0, R.id.whats, false));
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(reader.getPackageManager()).installPackage(whatsApp);
        contextItem(reader, 0, R.id.whats, true);
        Intent toWhatsApp = next(reader);
        assertEquals("com.whatsapp", toWhatsApp.getPackage());
        // The WhatsApp text goes straight to that package, not through a chooser, and starts with
        // the reference wrapped in asterisks.
        assertTrue(toWhatsApp.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Genesis 1:1*"));
        contextItem(reader, 0, R.id.face, true);
        // The face entry puts the reference before the quoted verse, the reverse of the order for
        // plain sharing.
        assertTrue(sharedText(next(reader)).startsWith("Genesis 1:1 \"" + VERSE_1));

        contextItem(reader, 0, R.id.share_as_img, true);
        Intent image = next(reader);
        // Sharing as an image opens VerseShareActivity and passes the verse text and number as
        // extras rather than sharing directly.
        assertEquals(VerseShareActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(VERSE_1, image.getStringExtra("v_text"));
        assertEquals(1, image.getIntExtra("v_number", 0));
    }
}
