/*
 * Tests the reader screen's search box, its toggles for commentary, verse numbers and notes, and
 * reading aloud, all under Robolectric with readers opened by helpers from ReaderNavigationTest.
 * Each test starts from the shared reset in setUp, opens a fresh reader, and drives it through
 * views, menu items or text-to-speech callbacks. It then checks list row counts, view visibility,
 * menu titles, or what the speech shadow recorded. The speech tests install SpeakingTts so the
 * sound button can tell speech in progress from stopped speech, and they fire the engine's init
 * callback themselves before checking what was spoken.
 */
package free.complete.jewish.bible.houseagainst;

import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.contextItem;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.list;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.messages;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.open;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.reader;
import static free.complete.jewish.bible.houseagainst.ReaderNavigationTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import database.BibleDatabase;
import free.complete.jewish.bible.R;

/** The reader's options: search, shown parts, and reading aloud. */
@RunWith(RobolectricTestRunner.class)
public class ReaderOptionsTest {
    /**
     * Text of the third and last verse of the chapter under test, expected both as the last
     * utterance of a whole-chapter reading and as the body of a one-verse reading.
     */
    private static final String VERSE_3 = "And God said, Let there be light: and there was light.";

    @Before
    public void setUp() {
        // Runs before every test so each one begins from the same state that
        // ReaderNavigationTest's helpers rely on.
        ReaderNavigationTest.forgetEarlierScreens();
    }

    /** An engine that reports speaking from its first utterance until it is stopped. */
    @Implements(TextToSpeech.class)
    public static class SpeakingTts extends ShadowTextToSpeech {
        @Implementation
        protected boolean isSpeaking() {
            // Speaking means at least one utterance was recorded and stop has not been called
            // since, so a second tap on the sound button sees speech in progress and stops it, as
            // readsTheChapterAndOneVerseAloudWithTheSettings expects.
            return !isStopped() && getLastSpokenText() != null;
        }
    }

    /** The options menu, as the action bar holds it. */
    private static Menu menu(View view) {
        // A Toolbar found anywhere under the decor view is taken as the action bar, and its menu
        // is the one the test works with.
        if (view instanceof Toolbar) return ((Toolbar) view).getMenu();
        // The instanceof check in the loop condition keeps plain views from being cast, so a leaf
        // that is not a Toolbar falls through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = menu(((ViewGroup) view).getChildAt(i));
            // Depth-first: the first child subtree holding a Toolbar wins, and later siblings are
            // not searched.
            if (menu != null) return menu;
        }
        return null;
    }

    private static int shown(AgainstSpirits reader, int id) {
        // Reads the view in the first list row only, so the reader's rows must already be laid
        // out, which open and settle are relied on to do.
        return list(reader).getChildAt(0).findViewById(id).getVisibility();
    }

    @Test
    public void searchesWithinTheChapter() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        MenuItem search = menu(reader.getWindow().getDecorView()).findItem(R.id.kexpressionsAnnounce);
        search.expandActionView();
        settle();
        SearchView view = (SearchView) search.getActionView();
        // Queries and expected row counts pair by index. "light" leaves 1 row, a single letter
        // still leaves all 3, "light" again filters back to 1, and the empty query restores all 3.
        String[] queries = {"light", "l", "light", ""};
        int[] rows = {1, 3, 1, 3};
        for (int i = 0; i < queries.length; i++) {
            view.setQuery(queries[i], false);
            settle();
            // The query is the assertion message, so a failure names which step of the sequence
            // broke.
            assertEquals(queries[i], rows[i], list(reader).getCount());
        }
    }

    @Test
    public void shownPartsAreRememberedAndNotesNeedANote() throws Exception {
        AgainstSpirits reader = open(1, 1, "Genesis", 0);
        // Commentary starts shown on the first row.
        assertEquals(View.VISIBLE, shown(reader, R.id.verse_commentary));
        reader.findViewById(R.id.comments).performClick();
        reader.findViewById(R.id.numbers).performClick();
        reader.findViewById(R.id.notes).performClick();
        // Turning notes on while no note exists is refused with this message.
        assertTrue(messages(reader).contains("You have no notes yet."));
        settle();
        assertEquals(View.GONE, shown(reader, R.id.verse_commentary));
        // The two toggles hide their views differently: commentary is GONE and frees its space,
        // while the other view is INVISIBLE and keeps its space.
        assertEquals(View.INVISIBLE, shown(reader, R.id.jcommittedDisciples));

        // Saved for verse 1 through the first reader's database, so the reader opened next finds
        // it.
        BibleDatabase.getInstance(reader).saveNote(1, "Remember this");
        // A second reader on the same chapter proves the hidden parts were remembered rather than
        // held by the first screen only.
        AgainstSpirits again = open(1, 1, "Genesis", 0);
        assertEquals(View.GONE, shown(again, R.id.verse_commentary));
        assertEquals(View.INVISIBLE, shown(again, R.id.jcommittedDisciples));
        assertEquals(View.VISIBLE, shown(again, R.id.verse_note));
        Menu menu = menu(again.getWindow().getDecorView());
        // With commentary hidden, the menu item shows the qwontKings title. After the item is
        // selected, the title becomes ypluckedCountries, so the title follows the commentary
        // state.
        assertEquals(again.getString(R.string.qwontKings), menu.findItem(R.id.comen).getTitle().toString());
        // Both items are selected through onOptionsItemSelected, so commentary comes back and the
        // note row goes.
        again.onOptionsItemSelected(menu.findItem(R.id.comen));
        again.onOptionsItemSelected(menu.findItem(R.id.note));
        settle();
        assertEquals(View.VISIBLE, shown(again, R.id.verse_commentary));
        assertEquals(View.GONE, shown(again, R.id.verse_note));
        assertEquals(again.getString(R.string.ypluckedCountries), menu.findItem(R.id.comen).getTitle().toString());
    }

    @Test
    @Config(shadows = SpeakingTts.class)
    public void readsTheChapterAndOneVerseAloudWithTheSettings() throws Exception {
        // The audio settings are written before the reader exists so it reads them when it starts.
        // The assertions below expect speed 15 to become rate 150 and voice 12 to become pitch
        // 120, and the voice name to be the part of the voices entry before the first semicolon.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putString("pref_audio_lang", "fr").putString("pref_audio_voices", "fr-x-female;fr_FR;400;200;false;[local]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 12).commit();
        // The controller is kept so the test can destroy the reader at the end and check that the
        // engine is shut down.
        ActivityController<AgainstSpirits> controller = reader(1, 1, "Genesis", 0);
        AgainstSpirits reader = controller.get();
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        SpeakingTts engine = Shadow.extract(tts);
        // The test fires the init callback itself with SUCCESS before reading the spoken list.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        List<String> spoken = engine.getSpokenTextList();
        // Four utterances: the "Genesis 1" header followed by the three verses, so index 3 is
        // VERSE_3.
        assertEquals(4, spoken.size());
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals(VERSE_3, spoken.get(3));
        assertEquals(new Locale("fr"), engine.getCurrentLanguage());
        assertEquals("fr-x-female", engine.getCurrentVoice().getName());
        // Rate and pitch are read from TextToSpeech's private mParams bundle by reflection,
        // because the test has no getter for them.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(120, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        // A second tap stops reading, which works because SpeakingTts reports speech in progress.
        reader.findViewById(R.id.sound).performClick();
        assertTrue(engine.isStopped());
        // Row 2 is the third verse. Its listen item appends the reference "Genesis 1 3" and then
        // the verse text after the four earlier utterances, at indexes 4 and 5.
        contextItem(reader, 2, R.id.listen, true);
        assertEquals(Arrays.asList("Genesis 1 3", VERSE_3), engine.getSpokenTextList().subList(4, 6));
        controller.destroy();
        // Destroying the reader shuts the engine down.
        assertTrue(engine.isShutdown());
    }

    /** Stopped after verse 1 and its silence, reading goes on at verse 2, without the header again. */
    @Test
    @Config(shadows = SpeakingTts.class)
    public void readingGoesOnAfterTheLastVerseRead() throws Exception {
        ActivityController<AgainstSpirits> controller = reader(1, 1, "Genesis", 0);
        View sound = controller.get().findViewById(R.id.sound);
        sound.performClick();
        SpeakingTts engine = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Finishing header, silence, chapter and silence moves the reader's place past verse 1
        // before the stop.
        for (String utterance : new String[]{"Header", "Silence", "Chapter", "Silence"}) {
            engine.getUtteranceProgressListener().onDone(utterance);
        }
        // The first tap stops and the second starts again. Indexes 0 to 3 hold the first reading,
        // so index 4 is the first utterance of the resumed one, and it is verse 2's text with no
        // header.
        sound.performClick();
        sound.performClick();
        assertTrue(engine.getSpokenTextList().get(4).startsWith("And the earth was without form"));
        controller.destroy();
    }

    /** Another reader's back press shuts the shared engine down: listening here then starts a new one. */
    @Test
    public void listeningAfterAnotherReaderReleasedTheEngineStartsANewOne() throws Exception {
        ActivityController<AgainstSpirits> first = reader(1, 1, "Genesis", 0);
        first.get().findViewById(R.id.sound).performClick();
        // The instance the first reader created, kept to compare with the one created later.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ActivityController<AgainstSpirits> next = reader(1, 2, "Genesis", 0);
        // A second reader's back press releases the engine both readers share.
        next.get().onBackPressed();
        assertTrue(shadowOf(engine).isShutdown());
        first.get().findViewById(R.id.sound).performClick();
        // A fresh TextToSpeech instance proves the first reader did not reuse the one that was
        // shut down.
        assertNotSame(engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        first.destroy();
        next.destroy();
    }
}
