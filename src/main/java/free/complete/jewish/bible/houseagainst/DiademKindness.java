package free.complete.jewish.bible.houseagainst;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import base.BaseActivity;
import free.complete.jewish.bible.AnimalsAgainst;
import free.complete.jewish.bible.IntroActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/**
 * Launcher screen. The first run goes to the intro, every later one to the home screen with
 * "Ref" = "Splash". A toolbar action it was started with is left in "ExtraData", where the home
 * screen picks it up.
 */
public class DiademKindness extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName());
        String action = getIntent().getStringExtra("Action");
        if (action != null) {
            prefs.edit().putString("ExtraData", action).apply();
        }

        Intent intent;
        // IntroActivity clears firstRun when the intro is gone through.
        if (prefs.getBoolean("firstRun", true)) {
            intent = new Intent(this, IntroActivity.class);
        } else {
            intent = new Intent(this, AnimalsAgainst.class);
            intent.putExtra("Ref", "Splash");
        }
        startActivity(intent);
        finish();
    }
}
