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
 * Verse list adapter of the chapter reader. Each row view carries a ViewHolder as its tag, made
 * when the row is inflated and kept when the row is reused.
 */
public class VerseAdapter extends SimpleCursorAdapter {

    public static class ViewHolder {
        public TextView number;
        public TextView text;
        public TextView commentary;
        /** The verse's note, of which the part before "|" shows. */
        public TextView note;
        public TextView origin;
        /** Opens the verse's context menu. */
        public ImageView highlighted;
        public ImageView share;
    }

    public VerseAdapter(Context context, int layout, Cursor c, String[] from, int[] to,
                        int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.number = view.findViewById(R.id.jcommittedDisciples);
        holder.text = view.findViewById(R.id.kyourselfSurface);
        holder.commentary = view.findViewById(R.id.verse_commentary);
        holder.note = view.findViewById(R.id.verse_note);
        holder.origin = view.findViewById(R.id.verse_origin);
        holder.highlighted = view.findViewById(R.id.verse_menu);
        holder.share = view.findViewById(R.id.verse_share);
        view.setTag(holder);
        return view;
    }
}
