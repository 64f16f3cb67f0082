/*
 * Launches the app from its launcher activity under Robolectric and reports where it lands. It
 * also supplies follow and waitForRows, which the other tests use to move between screens. follow
 * builds every recorded intent that names this package, prints any other intent, then calls
 * waitForRows. waitForRows idles the main looper and sleeps until no adapter view is empty and no
 * loader runs. start clicks through IntroActivity, prints the visible texts and draws the decor
 * view into a PNG; the NATIVE graphics mode lets that draw real pixels.
 */
package free.complete.jewish.bible;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import free.complete.jewish.bible.houseagainst.DiademKindness;

/**
 * The start command of the README: does the host's part under Robolectric. It launches the
 * launcher activity, follows each activity the app starts, prints the texts on the screen it
 * comes to and saves a PNG of it as target/start.png. On a first start the app shows its intro,
 * which is gone through with its Next button as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = follow(Robolectric.buildActivity(DiademKindness.class).setup().get());
        // follow returns the intro itself while Next only turns a slide, so the loop keeps
        // clicking until some other activity has been started.
        while (screen instanceof IntroActivity) {
            screen.findViewById(R.id.intro_next).performClick();
            screen = follow(screen);
        }
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must already be laid
        // out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist, or
        // FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the encoder ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /** Starts each activity that the given one started, in turn, and returns the last one with its rows loaded. */
    public static Activity follow(Activity activity) throws InterruptedException {
        Intent next;
        // Each pass takes one started intent off the list. The newly built activity becomes the
        // source of the next intents, so a chain such as launcher, then intro, then home is walked
        // to its end.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            // Intents without a component, such as view links, or naming another package cannot be
            // built as activities here, so they are only printed.
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) {
                System.out.println("Handed to the system: " + next);
            } else {
                // The started intent is passed to the new activity so that extras such as Ref
                // reach it; setup runs it up to the visible state.
                activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            }
        }
        waitForRows(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The cast is unchecked; it relies on the component naming an activity class in the
            // test classpath.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loaders fill their lists on a background thread: waits until each list has rows and no loader is waiting for its data, or two seconds. */
    public static void waitForRows(Activity activity) throws InterruptedException {
        // 40 rounds of idle plus a 50 ms sleep make the two-second cap. The sleep lets loader
        // threads finish, and the idle delivers their results on the main thread. The loop stops
        // once every list has rows and no loader runs; a list that stays empty costs the full two
        // seconds.
        for (int i = 0; i < 40 && (emptyList(activity.getWindow().getDecorView()) || loading(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever the last delivered results posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean loading(Activity activity) {
        // Only a FragmentActivity has a LoaderManager to ask, so other activities never count as
        // loading.
        return activity instanceof FragmentActivity && LoaderManager.getInstance((FragmentActivity) activity).hasRunningLoaders();
    }

    /**
     * Searches the tree depth-first and stops at the first adapter view that has no adapter or no
     * items; children of an adapter view are not searched.
     */
    private static boolean emptyList(View view) {
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            return list.getAdapter() == null || list.getAdapter().isEmpty();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (emptyList(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped. A non-empty TextView is printed and not searched further,
        // so a Button's label prints once.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
