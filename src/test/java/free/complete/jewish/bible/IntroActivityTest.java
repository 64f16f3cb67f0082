/*
 * Follows the launcher activity DiademKindness through both kinds of start. With the test
 * preference file cleared, it starts IntroActivity; the slides are paged with the Next button
 * until the intro finishes and starts home. Once the first start is recorded, the launcher starts
 * AnimalsAgainst directly with Ref set to Splash. Started intents are read back from Robolectric's
 * record rather than launched, and the controllers are destroyed at the end.
 */
package free.complete.jewish.bible;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import free.complete.jewish.bible.houseagainst.DiademKindness;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** The first start shows the intro slides that apply to the phone and ends at home; later starts go straight home. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstStartGoesThroughTheIntroToHomeAndLaterStartsSkipIt() {
        // Clearing the file makes this a first start, whatever earlier tests in the same process
        // wrote to it.
        AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication(), "test").edit().clear().commit();
        ActivityController<DiademKindness> first = Robolectric.buildActivity(DiademKindness.class).setup();
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<IntroActivity> introScreen = Robolectric.buildActivity(IntroActivity.class, next).setup();
        IntroActivity intro = introScreen.get();
        // a phone of another make, without an autostart screen: neither of their slides shows
        assertEquals(5, ((ViewPager) intro.findViewById(R.id.intro_pager)).getAdapter().getCount());
        Button button = intro.findViewById(R.id.intro_next);
        // Four clicks move from slide 1 to slide 5 of 5. The looper is idled after each click so
        // the page change settles before the next one, and the last slide relabels the button
        // intro_done.
        for (int slide = 1; slide < 5; slide++) {
            button.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(intro.getString(R.string.intro_done), button.getText().toString());
        button.performClick();
        assertTrue(intro.isFinishing());
        // Paging on replays the slides' requests (system screens); home is started among them.
        Intent home = null;
        // Drains every intent the intro started. Slides may have started system screens while
        // being paged, so home is picked out by its component; the permission-editor action must
        // not appear on a phone without that screen.
        for (Intent started; (started = shadowOf(intro).getNextStartedActivity()) != null; ) {
            assertNotEquals("miui.intent.action.APP_PERM_EDITOR", started.getAction());
            if (new ComponentName(intro, AnimalsAgainst.class).equals(started.getComponent())) {
                home = started;
            }
        }
        // If the intro never started home, home is still null here and this line fails with a
        // NullPointerException.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));

        // The intro run has recorded the first start, so this second launch goes straight home.
        ActivityController<DiademKindness> later = Robolectric.buildActivity(DiademKindness.class).setup();
        Intent again = shadowOf(later.get()).getNextStartedActivity();
        assertEquals(AnimalsAgainst.class.getName(), again.getComponent().getClassName());
        assertEquals("Splash", again.getStringExtra("Ref"));
        // Ends each controller's lifecycle so that no activity stays attached to the shared
        // application.
        first.destroy();
        introScreen.destroy();
        later.destroy();
    }
}
