package free.complete.jewish.bible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.permission.PermissionSliderFragment;
import base.BaseActivity;
import free.complete.jewish.bible.wickedisrael.AppHelper;

/**
 * First-run intro: the seven permission slides, paged with Next and closed with Done, which marks
 * the intro as seen and opens the home screen.
 */
public class IntroActivity extends BaseActivity {
    private static final int SLIDES = 7;

    private ViewPager pager;
    private Button nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_activity);

        pager = findViewById(R.id.intro_pager);
        nextButton = findViewById(R.id.intro_next);

        // The one-argument constructor keeps the setUserVisibleHint calls the slides act on.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return PermissionSliderFragment.newInstance(position, SLIDES);
            }

            @Override
            public int getCount() {
                return SLIDES;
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
                if (position < SLIDES - 1) {
                    pager.setCurrentItem(position + 1);
                } else {
                    finishIntro();
                }
            }
        });
    }

    private void updateButton(int position) {
        nextButton.setText(position < SLIDES - 1 ? R.string.intro_next : R.string.intro_done);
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
