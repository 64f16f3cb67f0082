package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Book grid adapter: binds each book row's columns to the cell views as SimpleCursorAdapter does.
 */
public class BookCursorAdapter extends SimpleCursorAdapter {

    /** Receiver of book grid events; the home screen keeps one as a field. */
    public interface Listener {
    }

    public BookCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                             int flags) {
        super(context, layout, c, from, to, flags);
    }
}
