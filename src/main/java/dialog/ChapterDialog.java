package dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/**
 * A grid of the chapter numbers of one book; a tap opens that chapter in the reader, as the
 * chapter list screen does.
 */
public enum ChapterDialog {
    INSTANCE;

    private AlertDialog dialog;

    public void show(Context context, final int bookId, final int chapterCount, final String bookName) {
        dismiss();

        final Activity activity = (Activity) context;
        String[] numbers = new String[chapterCount];
        for (int i = 0; i < chapterCount; i++) {
            numbers[i] = String.valueOf(i + 1);
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.chapter_dialog, null);
        GridView grid = view.findViewById(R.id.chapter_dialog_grid);
        grid.setAdapter(new ArrayAdapter<>(activity, R.layout.chapter_dialog_item, numbers));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int selectedChapter = position + 1;
                // The chosen chapter is kept as the last read of the book, like the chapter list does.
                AppHelper.INSTANCE.getPreferences(activity, "ChapterDialog").edit()
                        .putString("last" + bookName, String.valueOf(selectedChapter)).apply();
                dismiss();

                // Verse 0 and daily flag 0 are what the reader reads when they are not given.
                AppHelper.INSTANCE.openVerse(activity, bookName, selectedChapter, bookId, 0, chapterCount, 0);
            }
        });

        dialog = new AlertDialog.Builder(activity)
                .setTitle(bookName)
                .setView(view)
                .show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }
}
