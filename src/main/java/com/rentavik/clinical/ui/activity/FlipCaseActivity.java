/*
 * Shows a case's questions as full-screen pages swiped vertically, and lets the user mark the case
 * solved or share it. onCreate reads the case id and solved flag from the launch intent built by
 * getLaunchIntent, wires up the pager, and starts a CursorLoader. Its FlipCaseCallbacks turns each
 * question row into a FlipCase and hands the list to PagerAdapter. The adapter adds one page after
 * the rows, and the page listener hides the close button on that page. done() and share() do their
 * slow work on the application's worker and come back to the UI through its handler.
 */
package com.rentavik.clinical.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentavik.clinical.R;
import com.rentavik.clinical.database.PreferenceGeneral;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.models.FlipCase;
import com.rentavik.clinical.models.ImageData;
import com.rentavik.clinical.models.Question;
import com.rentavik.clinical.server.Api;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.ui.Fragments.VerticalPageFragment;
import com.rentavik.clinical.ui.customviews.VerticalViewPager;
import com.rentavik.clinical.utils.BranchIoUtils;

import io.branch.referral.BranchShortLinkBuilder;

import java.util.ArrayList;
import java.util.List;

public class FlipCaseActivity extends BaseActivity {


    private String TAG = getClass().getSimpleName();
    private VerticalViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private ImageView mActionClose;
    /**
     * True when the case was already solved at launch; done() then finishes without reporting to
     * the server again.
     */
    private boolean mSolved;
    private String mCaseId;
    /**
     * Its hashCode is the loader id both when the loader starts in onCreate and when it is
     * destroyed in onDestroy, so this one instance must serve both calls.
     */
    private FlipCaseCallbacks mFlipCaseCallbacks = new FlipCaseCallbacks();
    Toast mToast;
    ProgressDialog mProgresDialog;

    /**
     * Added in onStart and removed in onStop, so it only reacts while the activity is visible.
     */
    private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The last index is the extra page PagerAdapter adds after the rows; with 4 cases
            // getCount is 5, and the close button is hidden only on page 4.
            mActionClose.setVisibility(position == mPagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * These keys are the ones onCreate reads back; passing isSolved as true makes done() skip the
     * server update.
     */
    public static Intent getLaunchIntent(Context context, String case_id,
                                         boolean isSolved) {
        Intent intent = new Intent(context, FlipCaseActivity.class);
        intent.putExtra("case_id", case_id);
        intent.putExtra("ext_bool", isSolved);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_flipboard);

        // When the intent carries no extras, the saved state bundle is read with the same keys; if
        // both are null, mCaseId stays null and mSolved stays false.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = savedInstanceState;
        }
        if (extras != null) {
            mCaseId = extras.getString("case_id", null);
            mSolved = extras.getBoolean("ext_bool", false);
        }
        // The views and adapter must exist before the loader starts, because onLoadFinished writes
        // into mPagerAdapter.
        initialiseVariables();
        getSupportLoaderManager().initLoader(mFlipCaseCallbacks.hashCode(), null,
                mFlipCaseCallbacks);

    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(mFlipCaseCallbacks.hashCode());
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPager.addOnPageChangeListener(mPageListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPager.removeOnPageChangeListener(mPageListener);
    }

    private void initialiseVariables() {
        mActionClose = findViewById(R.id.action_close);
        mPager = findViewById(R.id.viewpager);
        mPagerAdapter = new PagerAdapter();
        mPager.setAdapter(mPagerAdapter);
        mActionClose.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        mActionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public ViewPager getPager() {
        return mPager;
    }


    /**
     * Reports the case solved only once. If it is not yet solved, a progress dialog is shown,
     * markAsSolved runs on the application's worker, and the dialog is then dismissed and the
     * activity finished back on the UI handler. The dialog is shown and dismissed on the UI
     * thread, with the network call in between.
     */
    public void done() {

        if (!mSolved) {
            mProgresDialog = new ProgressDialog(mContext, R.style.Theme_AppCompat_Light_Dialog_Alert);
            mProgresDialog.setIndeterminate(true);
            mProgresDialog.setMessage("Updating");
            mProgresDialog.show();
            getRoundsApplication().postWork(new Runnable() {
                @Override
                public void run() {
                    markAsSolved();
                    getRoundsApplication().getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            mProgresDialog.dismiss();
                            finish();
                        }
                    });
                }
            });
        } else {
            finish();
        }

    }

    /**
     * Builds an EventResponse for this case with one Question per loaded FlipCase, each made with
     * the same fixed id and user answer, and zero scores, then sends it through Api.caseSolved. It
     * runs on the worker and reads the size of mPagerAdapter.data, so it expects the rows to have
     * loaded.
     */
    private void markAsSolved() {
        EventResponse response = new EventResponse();
        response.mRoundId = mCaseId;
        ArrayList<Question> answeredList = new ArrayList<Question>();
        for (int i = 0; i < mPagerAdapter.data.size(); i++) {
            Question q = new Question("1");
            q.setUserAnswer("11");
            answeredList.add(q);
        }
        response.questionAndAnswer = answeredList;
        response.totalScore = 0;
        response.possibleScore = 0;
        Api.caseSolved(mContext, response, 0);
    }

    /**
     * Shows the swipe-up tutorial toast. The toast is built once from a custom layout, and the one
     * already shown is cancelled before it is shown again, so repeated calls don't queue up.
     */
    private void teachScroll() {
        if (mToast == null) {
            mToast = new Toast(mContext);
            mToast.setView(View.inflate(mContext,
                    R.layout.toast_upswipe_tutorial,
                    null));
        } else {

            mToast.cancel();
        }
        mToast.show();
    }

    /**
     * Pages are the FlipCase rows plus one final page whose fragment gets null data.
     */
    class PagerAdapter extends FragmentStatePagerAdapter {
        List<FlipCase> data;

        public PagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Index data.size() is the extra last page, which gets a null FlipCase; with 3 rows,
            // position 3 receives null.
            FlipCase fc = position < data.size() ? data.get(position) : null;
            VerticalPageFragment fragment = new VerticalPageFragment();
            fragment.setData(fc);
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero pages until the first load, then the number of rows plus one.
            return data == null ? 0 : data.size() + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is built again from the new rows when changeData is called.
            return POSITION_NONE;
        }


        public void changeData(List<FlipCase> data) {
            this.data = data;
            notifyDataSetChanged();
        }
    }

    class FlipCaseCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        boolean firstLoad = true;

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Selects every question row whose rounds_id equals the case id; the cursor's order
            // sets the page order.
            return new CursorLoader(mContext, Tables.Question.CONTENT_URI, null, "rounds_id= ?", new String[]{mCaseId}, null);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // A null or empty cursor leaves the adapter unchanged, so the pager keeps its last
            // pages, which is none on the first load.
            if (data != null) {
                if (data.moveToFirst()) {
                    List<FlipCase> cases = new ArrayList<FlipCase>();
                    do {
                        // Each row becomes one page holding the thumbnail and its width and
                        // height.
                        FlipCase fc = new FlipCase(data.getString(data.getColumnIndex("_id")));
                        fc.image = new ImageData(data.getString(data.getColumnIndex("thumbnail")));
                        fc.image.width = data.getInt(data.getColumnIndex("img_width"));
                        fc.image.height = data.getInt(data.getColumnIndex("img_height"));
                        // pageInfo counts from 1 over the cursor, so the second of five rows reads
                        // 2/5.
                        fc.pageInfo = (data.getPosition() + 1) + "/" + data.getCount();
                        cases.add(fc);
                    } while (data.moveToNext());
                    mPagerAdapter.changeData(cases);
                    // Later loads after the data changes still refresh the pages, but the tutorial
                    // check runs only after the first non-empty load.
                    if (firstLoad) {
                        firstLoad = false;
                        getRoundsApplication().postWork(runnable);
                    }
                }
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Runs on the worker because it reads and writes preferences; only the toast is posted
         * back to the UI handler.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PreferenceGeneral pref = PreferenceGeneral.getInstance(mContext);
                // The stored count goes up by one each time the tutorial is shown and is no longer
                // written past three. A stored 2 gives cnt 3, which is saved and shown; a stored 3
                // gives 4, so nothing happens from then on.
                int cnt = pref.getInt("swipe_up_cnt", 0) + 1;
                if (cnt <= 3) {
                    pref.addPreference("swipe_up_cnt", cnt);
                    getRoundsApplication().getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            teachScroll();
                        }
                    });
                }
            }
        };
    }

    /**
     * Builds a Branch share object for this case and gets its short link on the worker while a
     * progress dialog shows. It then dismisses the dialog and opens the share flow.
     */
    public void share() {
        final ProgressDialog pd;
        String text = "" + mContext.getResources().getString(R.string.branch_io_share_text);
        pd = new ProgressDialog(mContext);
        pd.setMessage("Initiating , please wait");
        pd.show();
        final BranchIoUtils.BranchShareObject object = new BranchIoUtils.BranchShareObject();
        object.mChannel = "General";
        object.mFeature = "Share";
        object.mContentId = mCaseId;
        object.mContentType = "case_flip";
        object.mTitle = text;
        // getShortUrl waits for Branch's link service, so it runs on the application's worker
        // while the dialog shows.
        getRoundsApplication().postWork(new Runnable() {
            @Override
            public void run() {
                BranchShortLinkBuilder builder = BranchIoUtils.generateUrl(mContext, object);
                String myUrl = builder.getShortUrl();
                // If the service returns no link, the share still goes ahead with a fixed fallback
                // URL.
                if (myUrl == null) {
                    myUrl = "http://app.example/share.html?";
                }
                object.mUrl = myUrl;
                // Any exception from dismiss is ignored, so the share call below still runs.
                try {
                    pd.dismiss();
                } catch (Exception e) {
                }
                BranchIoUtils.share(mContext, object);
            }
        });
    }
}
