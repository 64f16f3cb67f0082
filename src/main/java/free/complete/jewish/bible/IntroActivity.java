package free.complete.jewish.bible;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionSliderFragment;
import base.BaseActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/**
 * First-run intro: the permission slides that apply to this phone, paged with Next and closed with Done, which marks
 * the intro as seen and opens the home screen.
 */
public class IntroActivity extends BaseActivity {
    private static final int SLIDES = 7;
    private static final int AUTOSTART_SLIDE = 4;
    private static final int BACKGROUND_RUN_SLIDE = 5;

    /** The slide positions (0..6) that this phone pages through. */
    private final List<Integer> slides = new ArrayList<>();

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        pager = findViewById(R.id.intro_pager);
        nextButton = findViewById(R.id.intro_next);

        // The autostart slide shows only where a maker's autostart screen resolves, the
        // background-running slide only on Xiaomi phones.
        boolean autostart = false;
        for (Intent intent : AppHelper.INSTANCE.autostartIntents) {
            autostart |= getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        }
        for (int slide = 0; slide < SLIDES; slide++) {
            if ((slide != AUTOSTART_SLIDE || autostart)
                    && (slide != BACKGROUND_RUN_SLIDE || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER))) {
                slides.add(slide);
            }
        }

        // The one-argument constructor keeps the setUserVisibleHint calls the slides act on.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSliderFragment.newInstance(slides.get(position), SLIDES);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateButton(position);
            }
        });
        updateButton(pager.getCurrentItem());

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = pager.getCurrentItem();
                if (position < slides.size() - 1) {
                    pager.setCurrentItem(position + 1);
                } else {
                    finishIntro();
                }
            }
        });
    }

    private void updateButton(int position) {
        nextButton.setText(position < slides.size() - 1 ? R.string.intro_next : R.string.intro_done);
    }

    private void finishIntro() {
        AppHelper.INSTANCE.getPreferences(this, getClass().getSimpleName()).edit()
                .putBoolean("firstRun", false).apply();
        Intent intent = new Intent(this, AnimalsAgainst.class);
        intent.putExtra("Ref", "IntroActivity");
        startActivity(intent);
        finish();
    }
}
