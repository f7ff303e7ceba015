/*
 * Supplies the tutorial pages to the ViewPager from a fixed list that is built once in the
 * constructor. List order is page order, and getCount is the list size, which also sets the number
 * of indicator dots.
 */
package com.fenlazo.dwd.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

class TutorialPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        addFragments();
    }
    @Override
    public Fragment getItem(int i) {
        // This returns the same instance each time for a given index. The index must be between 0
        // and getCount() - 1.
        return fragments.get(i);
    }
    @Override
    public int getCount() {

        return fragments.size();
    }
    /**
     * This is where every new fragments should be added to the pager
     */
    private void addFragments(){
        // The order of these additions is the page order: the first run page is page 0 and the
        // tutorial end page is the last.
        fragments.add(new FirstRunFragment());
        fragments.add(new AutoDriveDetectFragment());
        fragments.add(new AutoReplyFragment());
        fragments.add(new VipContactFragment());
        fragments.add(new TutorialEndFragment());

    }
}
