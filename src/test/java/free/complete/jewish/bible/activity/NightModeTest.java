/*
 * Checks that the night item of the AnimalsAgainst home menu recolours the rows and highlight
 * tints of the AgainstSpirits reader. The favourites, notes and highlights screens opened beneath
 * it must still show their rows afterwards, and a second click must bring the day colours back.
 * Each test first drops the screens left by earlier tests. It then opens every screen it checks
 * before switching the mode, so that all of them are live when the switch happens. Colours are
 * compared by luminance rather than by exact value, apart from the day tint of a highlight.
 */
package free.complete.jewish.bible.activity;

import static free.complete.jewish.bible.activity.VerseListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.StartApp;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.houseagainst.ReaderNavigationTest;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** Night mode from the home menu darkens the reader's rows and highlights and keeps the list screens below it working; day mode brings them back. */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

    /**
     * Waits for the rows, then reads the background colour of list child 1, the first verse row
     * after the header. The cast needs that background to be a ColorDrawable. It looks the list up
     * again on every call, so each reading comes from the views as they are at that moment.
     */
    private static int rowBackground(ActivityController<AgainstSpirits> reader) throws InterruptedException {
        StartApp.waitForRows(reader.get());
        ListView rows = reader.get().findViewById(android.R.id.list);
        return ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor();
    }

    @Test
    public void homeMenuSwitchDarkensTheReaderAndKeepsTheListsBelow() throws Exception {
        ReaderNavigationTest.forgetEarlierScreens();
        // The favourite added here joins sampleVerses' note and mark, so Genesis 1:1 appears in
        // all three lists and each list can be checked for it.
        sampleVerses().toggleFavorite("1");
        Activity home = home();
        // All three lists are opened before the switch, so they are among the screens it affects.
        ActivityController<?>[] lists = {open(home, R.id.menu_fav), open(home, R.id.menu_notes), open(home, R.id.menu_high)};
        ActivityController<AgainstSpirits> reader = reader();
        int day = rowBackground(reader);

        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        int night = rowBackground(reader);
        // The night colour must differ from the day colour, be dark (luminance under 0.1) and
        // carry light text (luminance over 0.5).
        assertNotEquals(day, night);
        TextView verse = reader.get().findViewById(android.R.id.list).findViewById(R.id.kyourselfSurface);
        assertTrue(Color.luminance(night) < 0.1f && Color.luminance(verse.getCurrentTextColor()) > 0.5f);
        // the list screens below are made anew with the cursors their loaders keep
        for (ActivityController<?> list : lists) {
            StartApp.waitForRows(list.get());
            assertEquals("Genesis", row(list.get(), 1).bookName.getText().toString().trim());
        }

        // Clicking the same item a second time switches back, and the reader's row must return to
        // exactly its first colour.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        assertEquals(day, rowBackground(reader));
    }

    @Test
    public void highlightsTakeDarkTintsAtNight() throws Exception {
        ReaderNavigationTest.forgetEarlierScreens();
        // getColorCode gives the code that setMark stores for the name. Genesis 1:2 then sits on
        // row 2 of the highlights list, after sampleVerses' Genesis 1:1.
        sampleVerses().setMark("2", AppHelper.INSTANCE.getColorCode("SoftOrange")); // Genesis 1:2
        Activity home = home();
        ActivityController<?> highlights = open(home, R.id.menu_high);
        ActivityController<AgainstSpirits> reader = reader();
        int day = rowBackground(reader);
        // In day mode the reader's row and the highlights row must show the same fixed colour.
        assertEquals(0xFFFFCC80, day);
        assertEquals(day, color(highlights.get(), 2));

        shadowOf(home).clickMenuItem(R.id.menu_night);
        int night = rowBackground(reader);
        // The highlights screen is waited on by itself, because its rows are built again after the
        // switch. Its row must then match the reader's night tint exactly.
        StartApp.waitForRows(highlights.get());
        assertEquals(night, color(highlights.get(), 2));
        ListView rows = reader.get().findViewById(android.R.id.list);
        TextView verse = rows.getChildAt(1).findViewById(R.id.kyourselfSurface);
        // The night tint must be dark and still have more red than blue.
        assertTrue(Color.luminance(night) < 0.1f && Color.red(night) > Color.blue(night));
        assertTrue(Color.luminance(verse.getCurrentTextColor()) > 0.5f);
    }
}
