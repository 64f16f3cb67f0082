package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import free.complete.jewish.bible.R;

/**
 * Chapter grid adapter. Each cell view carries a ChapterViewHolder as its tag, made when the cell
 * is inflated and kept when the cell is reused.
 */
public class ChapterCursorAdapter extends SimpleCursorAdapter {

    public static class ChapterViewHolder {
        public TextView textView;
    }

    public ChapterCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                                int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ChapterViewHolder holder = new ChapterViewHolder();
        holder.textView = view.findViewById(R.id.chapter_number);
        view.setTag(holder);
        return view;
    }
}
