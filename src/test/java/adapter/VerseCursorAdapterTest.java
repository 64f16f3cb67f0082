/*
 * Checks with Robolectric that VerseCursorAdapter stores a VerseViewHolder in each row's tag and
 * reuses it when getView is given a recycled row. A two-row MatrixCursor supplies the verses, and
 * the from columns map in order to the view ids. The second getView call passes back the first
 * row, so the holder must be rebound with the second verse rather than rebuilt.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import free.complete.jewish.bible.R;

@RunWith(RobolectricTestRunner.class)
public class VerseCursorAdapterTest {

    /** The row keeps its holder when reused, and the holder shows the row now bound. */
    @Test
    public void reusedRowKeepsItsHolder() {
        Context context = RuntimeEnvironment.getApplication();
        // A cursor adapter needs an _id column; the other column names match the from array below.
        MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "texto", "numero", "capitulo"});
        cursor.addRow(new Object[] {1, "In the beginning", "1", "1"});
        cursor.addRow(new Object[] {2, "And the earth", "2", "1"});
        VerseCursorAdapter adapter = new VerseCursorAdapter(context, R.layout.zedekiahs_against,
                cursor, new String[] {"texto", "numero", "capitulo"},
                new int[] {R.id.kyourselfSurface, R.id.ver_num, R.id.ver_chap}, 0, 0);
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        VerseCursorAdapter.VerseViewHolder holder = (VerseCursorAdapter.VerseViewHolder) row.getTag();
        assertSame(row.findViewById(R.id.kyourselfSurface), holder.verseText);
        assertSame(row.findViewById(R.id.verse_share), holder.shareButton);
        assertEquals("In the beginning", holder.verseText.getText().toString());

        // Passing the first row back as convertView mimics a list reusing a row on scroll; the
        // same view and holder must come back showing the second verse.
        View reused = adapter.getView(1, row, parent);
        assertSame(row, reused);
        assertSame(holder, reused.getTag());
        assertEquals("And the earth", holder.verseText.getText().toString());
        assertEquals("2", holder.verseNumber.getText().toString());
    }
}
