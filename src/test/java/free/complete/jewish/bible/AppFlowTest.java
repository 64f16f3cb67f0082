/*
 * Drives the app under Robolectric from the launcher activity to one chapter's verse list.
 * StartApp.follow launches each activity the previous one started, and StartApp.waitForRows lets
 * background loaders fill the lists before they are counted. Each step checks the screen's type
 * and the row counts that the bundled data gives. The test relies on the test preference file
 * already marking the first run as done.
 */
package free.complete.jewish.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import free.complete.jewish.bible.activities.ChaptersActivity;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.houseagainst.DiademKindness;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** Start -> splash -> home grid -> New Testament tab -> a book's chapters -> a chapter's verses. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void readsAChapterFromTheLauncher() throws Exception {
        // Setting firstRun to false keeps DiademKindness from routing to the intro slides, so
        // follow lands on AnimalsAgainst; commit writes synchronously, so the value is stored
        // before the launcher reads it.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication(), "test")
                .edit().putBoolean("firstRun", false).commit();
        Activity home = StartApp.follow(Robolectric.buildActivity(DiademKindness.class).setup().get());
        assertTrue(home instanceof AnimalsAgainst);

        home.findViewById(R.id.dresurrectionThummim).performClick();
        // The click changes what the book grid shows, and a loader may fill it, so rows are waited
        // for before getCount is trusted.
        StartApp.waitForRows(home);
        GridView books = home.findViewById(R.id.esoulTraveled);
        assertEquals(27, books.getCount());
        assertEquals("Matthew", text(books, 0, R.id.lfortressJerusalem));

        // performItemClick needs the laid-out child view for the position; position 3 is the
        // fourth book, and the 2 chapters asserted below are whatever the data gives that book.
        books.performItemClick(books.getChildAt(3), 3, books.getItemIdAtPosition(3));
        Activity chapters = StartApp.follow(home);
        assertTrue(chapters instanceof ChaptersActivity);
        GridView grid = chapters.findViewById(R.id.chapter_grid);
        assertEquals(2, grid.getCount());

        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Activity reader = StartApp.follow(chapters);
        assertTrue(reader instanceof AgainstSpirits);
        ListView verses = reader.findViewById(android.R.id.list);
        assertEquals(3, verses.getCount());
        assertTrue(text(verses, 0, R.id.kyourselfSurface).startsWith("In the beginning was the Word"));
    }

    /**
     * getChildAt counts only laid-out children, not adapter positions, so this works only for rows
     * on screen, which holds for the first rows after setup.
     */
    private static String text(android.widget.AdapterView<?> list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }
}
