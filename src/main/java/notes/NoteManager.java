/*
 * Shows a single dialog for editing the note of one verse, reading and writing the note through
 * BibleDatabase. When a note is stored or removed, it refreshes or restarts the screen that opened
 * the dialog. openNoteEditor first dismisses any earlier dialog, so the editor field holds at most
 * one. Both button handlers call returnTo, which picks the target screen by caller code from the
 * parallel arrays CALLERS and READS_FROM.
 */
package notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.activity.HighlightedActivity;
import free.complete.jewish.bible.activity.NotesActivity;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;
import free.complete.jewish.bible.houseagainst.ShieldReturn;

/**
 * The note editor of one verse. It is the only writer of notes: Save stores the text, Delete
 * (offered only when the verse has a note) removes it. Afterwards the screen that opened the
 * editor gets a new intent with "From" = 1 (note stored) or 2 (note removed), which its
 * onNewIntent uses to reload and tell the user.
 */
public enum NoteManager {
    /**
     * A single-element enum gives one shared object, so every screen that opens a note shares the
     * editor field.
     */
    INSTANCE;

    /**
     * Screens by caller code: 0 reader, 1 favourites, 2 notes, 3 highlights.
     */
    private static final Class<?>[] CALLERS = {AgainstSpirits.class, ShieldReturn.class,
            NotesActivity.class, HighlightedActivity.class};

    /**
     * Whether the caller reads "From" in onNewIntent (the reader and the notes screen). The
     * favourites and highlights screens have no onNewIntent: they are started afresh instead, so
     * that their rows show the changed note.
     */
    private static final boolean[] READS_FROM = {true, false, true, false};

    /**
     * The dialog now shown, or null. Through the dialog it keeps the opening activity reachable
     * until dismissEditor clears it.
     */
    private AlertDialog editor;

    public void openNoteEditor(Context context, final int verseId, final int callerCode) {
        dismissEditor();

        final Activity activity = (Activity) context;
        final BibleDatabase database = BibleDatabase.getInstance(activity);
        database.open();
        // The note is read once, when the dialog opens; current decides both the starting text and
        // whether a Delete button is added.
        final String current = database.getNoteText(verseId);

        View view = LayoutInflater.from(activity).inflate(R.layout.note_editor, null);
        final EditText input = view.findViewById(R.id.note_editor_text);
        if (current != null) {
            input.setText(current);
            input.setSelection(current.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.note_editor_title)
                .setView(view)
                .setPositiveButton(R.string.note_editor_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text removes the note, so the answer tells which message to show;
                        // an empty editor on a verse without a note changes nothing.
                        boolean stored = database.saveNote(verseId, input.getText().toString());
                        // If saveNote answers false for a verse that already had a note, the
                        // caller is told the note was removed (From=2).
                        if (stored || current != null) {
                            returnTo(activity, callerCode, stored ? 1 : 2);
                        }
                    }
                })
                .setNegativeButton(R.string.note_editor_cancel, null);

        if (current != null) {
            builder.setNeutralButton(R.string.note_editor_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A null text removes the note. The answer is not checked because Delete is
                    // only offered when a note existed.
                    database.saveNote(verseId, null);
                    returnTo(activity, callerCode, 2);
                }
            });
        }

        editor = builder.show();
    }

    public void dismissEditor() {
        if (editor != null) {
            if (editor.isShowing()) {
                editor.dismiss();
            }
            editor = null;
        }
    }

    /**
     * Sends the calling screen its own extras plus "From". CLEAR_TOP with SINGLE_TOP hands the
     * intent to the running screen's onNewIntent; CLEAR_TOP alone replaces the screen by a new one.
     */
    private void returnTo(Activity activity, int callerCode, int from) {
        // callerCode indexes both CALLERS and READS_FROM, so it must be 0 to 3; any other value
        // throws ArrayIndexOutOfBoundsException.
        Intent intent = new Intent(activity, CALLERS[callerCode]);
        Bundle extras = activity.getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("From", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Code 2 adds SINGLE_TOP and so reaches the running screen's onNewIntent. Code 1 keeps
        // only CLEAR_TOP, so that screen is finished and created again.
        if (READS_FROM[callerCode]) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }
}
