/*
 * Tests the note editor dialog that NoteManager opens over the reader activity AgainstSpirits,
 * with the database singleton as the store checked after each button. open shows the editor for
 * one verse and takes the newest dialog. press uses the statically imported helpers to push a
 * button, takes the intent the editor sent back, delivers it through onNewIntent and idles the
 * looper. The From extra tells which action came back: 1 after a save and 2 after a delete, as the
 * asserts show.
 */
package notes;

import static free.complete.jewish.bible.activity.VerseListScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import database.BibleDatabase;
import free.complete.jewish.bible.R;
import free.complete.jewish.bible.houseagainst.AgainstSpirits;

/** The editor as the reader opens it (caller 0); the reader's onNewIntent reads what it sends back. */
@RunWith(RobolectricTestRunner.class)
public class NoteEditorTest {
    private final BibleDatabase db = BibleDatabase.getInstance(app());
    private final ActivityController<AgainstSpirits> reader = reader();

    private AlertDialog open(int verseId) {
        NoteManager.INSTANCE.openNoteEditor(reader.get(), verseId, 0);
        // getLatestDialog is the most recently shown dialog, so each open call must show a fresh
        // dialog for this to be the editor just opened.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the open editor and hands the intent it sends to the reader; returns its "From". */
    private int press(String text, int button) {
        editor(text, button);
        Intent back = next(reader.get());
        // The reply must carry Book 1; a reply without that extra reads as 0 and fails here.
        assertEquals(1, back.getIntExtra("Book", 0));
        reader.newIntent(back);
        // Idling 300 ms of looper time lets delayed work posted from onNewIntent, such as the
        // message read afterwards, finish before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return back.getIntExtra("From", 0);
    }

    @Test
    public void writesEditsAndDeletesANoteFromTheReader() {
        // For a verse with no note yet, the neutral button, the one that deletes, is hidden.
        assertEquals(View.GONE, open(1).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertEquals(1, press("First thought", AlertDialog.BUTTON_POSITIVE));
        assertEquals("First thought", db.getNoteText(1));
        assertEquals("Note saved", message(reader.get()));

        // Reopening prefills the editor with the stored text, and the second save below overwrites
        // it rather than adding another note.
        assertEquals("First thought", ((EditText) open(1).findViewById(R.id.note_editor_text)).getText().toString());
        press("Second thought", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Second thought", db.getNoteText(1));

        open(1);
        // Once a note exists the neutral button deletes it: From is 2, the stored text is gone and
        // "Note deleted" is shown.
        assertEquals(2, press(null, AlertDialog.BUTTON_NEUTRAL));
        assertNull(db.getNoteText(1));
        assertEquals("Note deleted", message(reader.get()));
    }

    @Test
    public void emptyTextDeletesOnlyAnExistingNoteAndDismissEditorCloses() {
        db.saveNote(2, "Old");
        open(2);
        // Saving empty text over an existing note counts as a delete, so From is 2 and the note is
        // removed.
        assertEquals(2, press("", AlertDialog.BUTTON_POSITIVE));
        assertNull(db.getNoteText(2));

        open(3);
        // editor is called here instead of press because, with no note stored for verse 3, no
        // reply is expected to hand to the reader.
        editor("", AlertDialog.BUTTON_POSITIVE);
        assertNull("nothing stored, nothing sent back", next(reader.get()));

        AlertDialog editor = open(3);
        // dismissEditor closes the open dialog without any button press.
        NoteManager.INSTANCE.dismissEditor();
        assertFalse(editor.isShowing());
    }
}
