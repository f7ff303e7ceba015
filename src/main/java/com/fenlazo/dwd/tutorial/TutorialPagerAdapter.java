package com.fenlazo.dwd.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.p;
import android.support.v4.app.s;

import java.util.ArrayList;

class TutorialPagerAdapter extends s {
    /**
     * List order is page order and also sets the number of page indicators.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    TutorialPagerAdapter(p fm) {
        super(fm);
        addFragments();
    }
    @Override
    public Fragment a(int i) {
        // An index outside 0 to size minus one throws IndexOutOfBoundsException.
        return fragments.get(i);
    }
    @Override
    public int b() {

        return fragments.size();
    }
    /**
     * This is where every new fragments should be added to the pager
     */
    private void addFragments(){
        // Each fragment is created once here, when the adapter is constructed.
        fragments.add(new FirstRunFragment());
        fragments.add(new AutoDriveDetectFragment());
        fragments.add(new AutoReplyFragment());
        fragments.add(new VipContactFragment());
        fragments.add(new TutorialEndFragment());

    }
}
