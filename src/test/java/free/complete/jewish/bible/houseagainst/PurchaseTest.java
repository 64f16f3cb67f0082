/*
 * Tests the AssarionJordan purchase screen and the reader keeping the "isPurchased" preference in
 * step with the store. BillingClient.setPurchasedForTest decides whether remove_ads counts as
 * bought. buy lets the store's answer reach the screen, presses Buy when asked, and checks that
 * Buy is enabled exactly when the status reads unpaid. The @After method sets remove_ads back to
 * unpaid, so a paid state cannot carry into the next test.
 */
package free.complete.jewish.bible.houseagainst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import free.complete.jewish.bible.R;
import free.complete.jewish.bible.wickedisrael.AdsTest;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/** The remove-ads purchase through the billing stand-in, and the reader keeping "isPurchased" in step. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Obtained through the same AppHelper.getPreferences call the app's code uses, so the test
     * reads the values the screens write.
     */
    private final SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(RuntimeEnvironment.getApplication(), "test");

    @After
    public void unpaid() {
        BillingClient.setPurchasedForTest("remove_ads", false);
    }

    @Test
    public void storeAnswersUnpaidAndABuyDoesNotGoThrough() {
        AssarionJordan screen = Robolectric.buildActivity(AssarionJordan.class).setup().get();
        assertEquals(screen.getString(R.string.assarion_jordan_unpaid), buy(screen, false));
        // While remove_ads is unpaid, pressing Buy leaves the unavailable status, and the
        // preference must stay false.
        assertEquals(screen.getString(R.string.assarion_jordan_unavailable), buy(screen, true));
        assertFalse(prefs.getBoolean("isPurchased", false));
    }

    @Test
    public void aPaidPurchaseIsKeptAndTheReaderShowsNoAds() {
        AssarionJordan screen = Robolectric.buildActivity(AssarionJordan.class).setup().get();
        BillingClient.setPurchasedForTest("remove_ads", true);
        // remove_ads is set to paid before buy, so the screen's answer reads paid and Buy is
        // disabled.
        assertEquals(screen.getString(R.string.assarion_jordan_paid), buy(screen, true));

        AgainstSpirits reader = AdsTest.openReader();
        assertTrue(prefs.getBoolean("isPurchased", false));
        // Once paid, the reader hides the view with that id and loads no URL into its WebView.
        assertEquals(View.GONE, reader.findViewById(R.id.yincorruptibiStumbling).getVisibility());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.jinterpreterSolomon)).getLastLoadedUrl());
    }

    @Test
    public void readerRecordsAPurchaseTheStoreReports() {
        // commit writes at once, so false is stored before the reader opens. The reader must then
        // set the preference from what the store reports.
        prefs.edit().putBoolean("isPurchased", false).commit();
        BillingClient.setPurchasedForTest("remove_ads", true);
        AdsTest.openReader();
        assertTrue(prefs.getBoolean("isPurchased", false));
    }

    /** Lets the store answer (after pressing Buy, when asked) and returns the status; Buy is on only while unpaid. */
    private static String buy(AssarionJordan screen, boolean press) {
        // The first idle lets the screen's store query answer before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        if (press) {
            screen.findViewById(R.id.assarion_jordan_buy).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The status text is read only after the looper has idled, so it reflects the store's last
        // answer.
        String status = ((TextView) screen.findViewById(R.id.assarion_jordan_status)).getText().toString();
        assertEquals(status.equals(screen.getString(R.string.assarion_jordan_unpaid)),
                screen.findViewById(R.id.assarion_jordan_buy).isEnabled());
        return status;
    }
}
