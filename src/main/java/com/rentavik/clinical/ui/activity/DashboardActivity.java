package com.rentavik.clinical.ui.activity;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.interfaces.IBackPresser;
import com.rentavik.clinical.interfaces.IMovable;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.interfaces.IStage;
import com.rentavik.clinical.ui.Fragments.EventFragment;
import com.rentavik.clinical.ui.Fragments.LibraryFragment;
import com.rentavik.clinical.ui.Fragments.ProfileFragment;
import com.rentavik.clinical.ui.Fragments.RoundsFragment;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.ui.customviews.CountDrawable;

/**
 * The home screen: rounds (uistate 0), library (uistate 1), the event agenda and the user's own
 * profile, one page each under a tab strip. The toolbar's bell shows the unread notification
 * count and opens the notifications.
 */
public class DashboardActivity extends BaseActivity {
    public static final String EXTRA_UI_STATE = "uistate";
    private static final String[] TITLES = {"Rounds", "Library", "Event", "Profile"};

    private final Fragment[] mPages = new Fragment[TITLES.length];
    private Toolbar mToolBar;
    private ViewPager mPager;
    private LinearLayout mTabs;
    private View mActions;
    private CountDrawable mBell;
    private final ContentObserver mCountObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            getRoundsApplication().getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    supportInvalidateOptionsMenu();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Splash sends everyone without an account here, so they go on to sign up or log in.
        if (getRoundsApplication().getAccount().id == null) {
            startActivity(new Intent(this, OnBoardingActivity.class));
            finish();
            return;
        }
        // A reply's "version_update", kept by ExtractResponse, retires this version: its screen
        // opens instead of home.
        String retiring = PreferenceGeneral.getInstance(this).getString("vesionnotificationjson", null);
        if (retiring != null) {
            startActivity(new Intent(this, RetiringActivity.class).putExtra(RetiringActivity.EXTRA_JSON, retiring));
            finish();
            return;
        }
        setContentView(R.layout.activity_dashboard);
        mToolBar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        setActionBarTitle(getString(R.string.app_name), mToolBar);
        mActions = findViewById(R.id.dashboard_action);
        mActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSubmitGuideLines(DashboardActivity.this, new IResultListener<Boolean>() {
                    @Override
                    public void onResult(Boolean next) {
                        if (next)
                            startActivity(SubmitActivity.getLaunchIntent(DashboardActivity.this));
                    }
                });
            }
        });
        mTabs = findViewById(R.id.dashboard_tabs);
        mPager = findViewById(R.id.dashboard_pager);
        mPager.setOffscreenPageLimit(TITLES.length);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createPage(position);
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                mPages[position] = (Fragment) super.instantiateItem(container, position);
                return mPages[position];
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        for (int i = 0; i < TITLES.length; i++) {
            TextView tab = new TextView(this);
            tab.setText(TITLES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.text_primary));
            tab.setBackgroundResource(R.drawable.selector_tab_primary_color_bottom);
            final int position = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPager.getCurrentItem() == position) {
                        if (mPages[position] instanceof IMovable)
                            ((IMovable) mPages[position]).moveToTop();
                    } else {
                        mPager.setCurrentItem(position);
                    }
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        getContentResolver().registerContentObserver(Tables.InAppMessages.CONTENT_URI, true, mCountObserver);
        showPage(getIntent());
    }

    private Fragment createPage(int position) {
        switch (position) {
            case 0: {
                RoundsFragment fragment = new RoundsFragment();
                fragment.refreshDataTask();
                return fragment;
            }
            case 1: {
                LibraryFragment fragment = LibraryFragment.newInstance();
                fragment.refreshDataTask();
                return fragment;
            }
            case 2: {
                EventFragment fragment = new EventFragment();
                fragment.refreshDataTask();
                return fragment;
            }
            default: {
                ProfileFragment fragment = new ProfileFragment();
                fragment.setUser(getRoundsApplication().getAccount().getUser());
                fragment.refreshDataTask();
                return fragment;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showPage(intent);
    }

    private void showPage(Intent intent) {
        int state = intent.getIntExtra(EXTRA_UI_STATE, mPager.getCurrentItem());
        mPager.setCurrentItem(state, false);
        selectTab(state);
    }

    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
            if (mPages[i] instanceof IStage)
                ((IStage) mPages[i]).onSpotLight(i == position);
        }
        showToolbar();
        showActions();
    }

    public void hideToolbar() {
        mToolBar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolBar.setVisibility(View.VISIBLE);
    }

    public void hideActions() {
        mActions.setVisibility(View.GONE);
    }

    public void showActions() {
        mActions.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        if (mBell == null)
            mBell = new CountDrawable(this, R.drawable.ic_notification);
        mBell.setCount(getUnreadCount());
        menu.findItem(R.id.action_notifications).setIcon(mBell);
        return true;
    }

    /**
     * The unread count is the "count" column of the InAppMessages row with _id -1; 0 shows no badge.
     */
    private int getUnreadCount() {
        int count = -1;
        Cursor cursor = getContentResolver().query(Tables.InAppMessages.CONTENT_URI,
                new String[]{"count"}, "_id = ?", new String[]{"-1"}, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0)
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_notifications) {
            startActivity(new Intent(this, NotificationsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_share_app) {
            startActivity(new Intent(this, ShareActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Fragment page = mPages[mPager.getCurrentItem()];
        if (page instanceof IBackPresser && ((IBackPresser) page).onBackPressed())
            return;
        if (page instanceof LibraryFragment && ((LibraryFragment) page).onBackPressed())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        getContentResolver().unregisterContentObserver(mCountObserver);
        super.onDestroy();
    }
}
