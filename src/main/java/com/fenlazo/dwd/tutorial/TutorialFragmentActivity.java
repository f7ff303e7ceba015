/*
 * Runs the tutorial as a ViewPager of pages with a clickable row of dot indicators below it. An
 * intent extra names the caller, FIRST_RUN or SETTING, and that choice decides where back and skip
 * lead. Pages ask for an automatic move forward through setAdvanceOnResume, and onResume carries
 * it out. A result for request 101 that comes back OK clears that request, because Android
 * delivers onActivityResult before onResume.
 */
package com.fenlazo.dwd.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlazo.dwd.red.MainActivity;
import com.fenlazo.dwd.red.SettingsPreferenceActivity;
import com.fenlazo.dwd.red.prefs.PreferenceStore;
import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class TutorialFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {


    /**
     * This is the extra key. Its value must be the exact name of a TutorialCaller constant,
     * because valueOf throws IllegalArgumentException for any other string.
     */
    public static String callerExtra = "tutorial_caller";

    /**
     * These are the two modes this activity can run in
     */
    public enum TutorialCaller {
        FIRST_RUN,
        SETTING
    }

    /*
     * The caller decides where skip and back lead; advanceOnResume makes the
     * tutorial move to the next page immediately after returning to this activity
     */
    private TutorialCaller caller = TutorialCaller.FIRST_RUN;
    private boolean advanceOnResume = false;

    private ViewPager viewPager;
    private LinearLayout pageIndicatorLayout;
    private ImageView selectedIndicator;

    TutorialPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial);

        String tutorialExtra = getIntent().getStringExtra(callerExtra);
        // With no extra, the caller stays FIRST_RUN.
        if (tutorialExtra != null ) {
            caller = TutorialCaller.valueOf(tutorialExtra);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The activity handles page changes itself so that the highlighted dot follows swipes.
        viewPager.addOnPageChangeListener(this);

        pageIndicatorLayout = (LinearLayout) findViewById(R.id.llPageIndicator);

        // The pager and indicators are built where the llTutorial layout is present, also when
        // recreated: the pager then takes back its restored pages and position.
        if (findViewById(R.id.llTutorial) != null) {
            setupPager();
            // Indicators can only be built after setupPager, since their count comes from the
            // adapter. Dot 0 starts as the selected one.
            setupIndicators(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (advanceOnResume) {
            // The flag is cleared before advancing, so each request moves the pager by at most one
            // page, and only once.
            advanceOnResume = false;
            advancePage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void advancePage() {
        // getCount() is the adapter's page count, so this stops advancing once the current page reaches
        // it.
        if (viewPager.getCurrentItem() < pagerAdapter.getCount() ) {
            // The second argument asks for a smooth scroll animation.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1,true );
        }
    }

    private void setupPager() {
        pagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onBackPressed() {
        // On first run, back resets the first-time splash flag and simply finishes, without
        // starting another screen. From settings, back reopens the settings screen.
        if (caller == TutorialCaller.FIRST_RUN) {
            PreferenceStore.getInstance(this).resetFirstTimeSplashScreen();
            finish();
        } else {
            startActivity(new Intent(this, SettingsPreferenceActivity.class));
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // selectedIndicator always refers to the one highlighted dot. The old dot is reset before
        // the new position is marked, for example moving from page 1 to page 2 un-highlights dot 1
        // and highlights dot 2.
        selectedIndicator.setBackgroundResource(R.drawable.page_indicator_normal);
        selectedIndicator = (ImageView)pageIndicatorLayout.getChildAt(position);
        pageIndicatorLayout.getChildAt(position).setBackgroundResource(R.drawable.page_indicator_selected);
    }

    private void setupIndicators(int selected) {
        // Old dots are removed first, so calling this again does not duplicate the row.
        pageIndicatorLayout.removeAllViews();
        for (int i = 0; i < pagerAdapter.getCount(); i ++) {
            ImageView imageView = new ImageView(this);
            // The view id is the page index. The click handler reads it back to pick the page, so
            // the third dot has id 2.
            imageView.setId(i);
            imageView.setClickable(true);
            imageView.setBackgroundResource(R.drawable.page_indicator_normal);
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedIndicator.setBackgroundResource(R.drawable.page_indicator_normal);
                    int pos = v.getId();
                    selectedIndicator = (ImageView) pageIndicatorLayout.getChildAt(pos);
                    pageIndicatorLayout.getChildAt(pos).setBackgroundResource(R.drawable.page_indicator_selected);
                    // After updating the highlight by hand, the click scrolls the pager to that
                    // page. That scroll also fires onPageSelected, which sets the same highlight
                    // again.
                    pagerAdapter.notifyDataSetChanged();
                    viewPager.setCurrentItem(pos, true);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The side margins space the dots apart horizontally.
            params.setMargins(17, 0, 17, 0);
            imageView.setLayoutParams(params);
            pageIndicatorLayout.addView(imageView);
            pageIndicatorLayout.setPadding(15,15,15,15);
            pageIndicatorLayout.setGravity(Gravity.CENTER);
        }
        selectedIndicator = (ImageView) pageIndicatorLayout.getChildAt(selected);
        selectedIndicator.setBackgroundResource(R.drawable.page_indicator_selected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip from the first run goes straight to MainActivity with a slide transition. From
            // settings, it returns to the settings screen. Both paths finish the tutorial.
            case R.id.tvFragmentSkip:
                if (caller == TutorialCaller.FIRST_RUN) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    finish();
                } else {
                    startActivity(new Intent(this, SettingsPreferenceActivity.class));
                    finish();
                }
                break;
        }
    }

    /**
     * Pages call this before leaving the activity, so that the pager advances when the user
     * returns.
     */
    public void setAdvanceOnResume(boolean advanceOnResume) {
        this.advanceOnResume = advanceOnResume;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 101 is the request code VipContactFragment uses for the contact picker. An OK result
        // cancels the advance the fragment requested, so the pager moves on only when the picker
        // returns without RESULT_OK.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setAdvanceOnResume(false);
        }
    }
}
