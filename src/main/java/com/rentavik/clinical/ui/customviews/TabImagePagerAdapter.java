/*
 * Fragment state pager adapter whose subclasses must also supply a drawable resource ID for each
 * tab position.
 */
package com.rentavik.clinical.ui.customviews;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public abstract class TabImagePagerAdapter extends FragmentStatePagerAdapter {


    public TabImagePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    public abstract int getTabDrawableId(int position);
}
