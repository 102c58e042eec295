package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;

/**
 * A row of equal-width tabs added by hand from a custom tab layout. Positions follow the add
 * order from 0. Each tab carries its tag under R.integer.tag_id, and the selected tab is marked
 * with setSelected(true), which reaches its children for state_selected icons.
 */
public class SlidingTabLayout extends LinearLayout {

    public interface TabClickListener {
        void onTabClick(View v, int position);
    }

    public interface SelectedTabGetter {
        int getSelectedTabPosition();
    }

    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private TabClickListener mTabClickListener;
    private SelectedTabGetter mSelectedTabGetter;

    private final OnClickListener mTabClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mTabClickListener != null) {
                mTabClickListener.onTabClick(v, indexOfChild(v));
            }
            // The owner's state decides which tab shows as selected after the click.
            if (mSelectedTabGetter != null) {
                setSelectedTab(mSelectedTabGetter.getSelectedTabPosition());
            }
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layout inflated for each tab and the id of the TextView in it that takes the title. */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Adds a tab with the title, and the icon above it. The flag is accepted but not used.
     *
     * @return the inflated tab view
     */
    public View addTab(String title, int tag, int iconRes, boolean flag) {
        View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, this, false);
        TextView titleView = tab.findViewById(mTabViewTextViewId);
        titleView.setText(title);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
        tab.setTag(R.integer.tag_id, tag);
        tab.setOnClickListener(mTabClick);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        mTabClickListener = tabClickListener;
    }

    public void setSelectedTabGetter(SelectedTabGetter selectedTabGetter) {
        mSelectedTabGetter = selectedTabGetter;
    }

    public void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
