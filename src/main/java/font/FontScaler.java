package font;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AppHelper;
import free.complete.jewish.bible.wickedisrael.OfferingThemselves;

/**
 * The text-size dialog. The chosen step is stored as the int pref "fontSize", which every screen
 * turns into the scale "1." + fontSize (0 gives 1.0, 9 gives 1.9), and the screen it was opened
 * from is started again so the new size shows.
 */
public enum FontScaler {
    INSTANCE;

    /** Steps 0..9, the single digit the screens append after "1.". */
    private static final int STEPS = 10;
    /** Origin of the settings screen; any other origin is the reader's daily flag. */
    private static final int ORIGIN_SETTINGS = 7;

    private AlertDialog dialog;

    public void show(Context context, final int verseNumber, final int bookId, final int chapter,
                     final int chapterCount, final String bookName, final int origin) {
        dismiss();

        final Activity activity = (Activity) context;
        final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(activity, "FontScaler");
        int current = prefs.getInt("fontSize", 0);

        String[] labels = new String[STEPS];
        for (int step = 0; step < STEPS; step++) {
            float scale = Float.parseFloat("1." + step + "f");
            labels[step] = activity.getString(R.string.font_scaler_step, Math.round(scale * 100));
        }

        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.font_scaler_title)
                .setSingleChoiceItems(labels, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int step) {
                        prefs.edit().putInt("fontSize", step).apply();
                        dismiss();

                        // Finished first, so the new instance replaces this one.
                        activity.finish();
                        if (origin == ORIGIN_SETTINGS) {
                            activity.startActivity(new Intent(activity, OfferingThemselves.class));
                        } else {
                            // The reader opens again at the same book, chapter and verse.
                            AppHelper.INSTANCE.openVerse(activity, bookName, chapter, bookId, verseNumber, chapterCount, origin);
                        }
                    }
                })
                .setNegativeButton(R.string.font_scaler_cancel, null)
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
