/*
 * Entry screen for settings from a notification. It applies the night mode saved as modType in
 * BiblePreferences, defaulting to off, logs the open and starts the settings screen with
 * NO_HISTORY, so leaving settings removes it from the back stack.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import base.BaseActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class SecretEvery extends BaseActivity {
    int modType;
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Back only finishes this screen.
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);

        AnalyticsHelper.INSTANCE.logEvent(this, "Settings", "Open", "From notification");
        final Intent intent = new Intent(this, OfferingThemselves.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
