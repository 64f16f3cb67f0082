package adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import free.complete.jewish.bible.R;

/**
 * Verse list adapter of the favourites, highlights and notes screens. Each row view carries a
 * VerseViewHolder as its tag, made when the row is inflated and kept when the row is reused.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public static class VerseViewHolder {
        public TextView verseText;
        public TextView verseNumber;
        public TextView chapter;
        public TextView bookName;
        /** The verse's commentary. */
        public TextView note;
        /** The verse's note, of which the part before "|" shows. */
        public TextView summary;
        public ImageView menuButton;
        public ImageView shareButton;
    }

    /** The screen the rows are for: 0 favourites, 1 highlights, 2 notes. */
    protected final int mode;

    public VerseCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                              int flags, int mode) {
        super(context, layout, c, from, to, flags);
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        VerseViewHolder holder = new VerseViewHolder();
        holder.verseText = view.findViewById(R.id.kyourselfSurface);
        holder.verseNumber = view.findViewById(R.id.ver_num);
        holder.chapter = view.findViewById(R.id.ver_chap);
        holder.bookName = view.findViewById(R.id.book_name);
        holder.note = view.findViewById(R.id.verse_commentary);
        holder.summary = view.findViewById(R.id.verse_note);
        holder.menuButton = view.findViewById(R.id.verse_menu);
        holder.shareButton = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
