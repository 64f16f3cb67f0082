/*
 * Settings screen that sets up the window and a custom action bar title, then hosts
 * SettingsFragment in the container. Leaving by back plays a custom transition, and the home
 * button finishes the screen. Each resume clears ExtraData in the preferences named after this
 * class.
 */
package free.complete.jewish.bible.wickedisrael;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;
import free.complete.jewish.bible.R;
import app.permission.SettingsFragment;

public class OfferingThemselves extends BaseActivity {
    private SharedPreferences prefs;
    private final AppHelper appPrefs = AppHelper.INSTANCE;

    @Override
    public void onBackPressed() {
        // The transition is set before the default back handling finishes the activity.
        overridePendingTransition(R.anim.wandering_lord, R.anim.oppression_kingdom);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.water_hand);

        appPrefs.setupWindow(this, this.getWindow());

        prefs = appPrefs.getPreferences(this, this.getClass().getSimpleName());

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflated with no parent, so layout attributes on its root are ignored.
            final View titleLayout =  LayoutInflater.from(this).inflate(R.layout.thing_another, null);
            final TextView titleView = titleLayout.findViewById(R.id.lcalledMountains);// Actionbar title
            actionBar.setCustomView(titleLayout);
            actionBar.setDisplayShowCustomEnabled(true);
            titleView.setText(getResources().getString(R.string.jegyptWheels));
        }

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and replacing it again would discard the restored fragment's state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen; the item still goes to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on first open.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
