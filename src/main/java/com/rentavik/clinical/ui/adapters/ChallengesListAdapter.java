/*
 * Binds rows of a challenge cursor to ChallengeViewHolder views, with the layout chosen by a
 * header flag given to the constructor. Column indices are looked up once per cursor in
 * onCursorChanged and then read in bindView and in the click handler. bindView stores each row's
 * cursor position on the play button. A click walks up from the tapped view to its holder, reads
 * that position, moves the cursor there and starts the case screen for that row. Large image sizes
 * are computed once from the screen metrics in the constructor and applied in newView.
 */
package com.rentavik.clinical.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.View;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.IntentHelper;
import com.rentavik.clinical.ui.viewholder.ChallengeViewHolder;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.GoogleAnalyticRounds;
import com.rentavik.clinical.utils.UiUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.joda.time.DateTime;

public class ChallengesListAdapter extends CustomCursorAdapter<ChallengeViewHolder> {

    /**
     * The column indices stay -1 until onCursorChanged receives an open cursor.
     */
    private int INDEX_CASE_ID = -1;
    private int INDEX_CASE_SOLVED = -1;
    private int INDEX_CASE_TITLE = -1;
    private int INDEX_CASE_THUMBNAIL = -1;
    private int INDEX_CASE_PUBLISHED = -1;
    private int INDEX_CASE_TYPE = -1;
    private View.OnClickListener mCloseClick;
    private final boolean mIsHeaderMode;

    public static final String _SMALL = ":small";
    private static final String TAG = ChallengesListAdapter.class.getSimpleName();

    private final int IMAGEDISPLAYHEIGHT;      // Maximum height of image display
    private final int IMAGEDISPLAYWIDTH;      // Maximum width of image display
    private ImageLoader mImageLoader;
    private DisplayImageOptions mCaseDisplayImageOptions;


    public ChallengesListAdapter( Context context, Cursor c, boolean isHeaderMode ) {
        super(context, c);
        mIsHeaderMode = isHeaderMode;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Example: a 1920 px tall screen with a 168 px action bar gives 1920 - 6*168 = 912 px of
        // image height.
        int ACTIONBARHEIGHT = UiUtils.getActionBarHeight(mContext) * 6;
//Here we are calculating Actionbar height and multiplying it with 6
        IMAGEDISPLAYHEIGHT = displaymetrics.heightPixels - ACTIONBARHEIGHT;
        // The card elevation is subtracted once for each side; a 1080 px wide screen with a 4 px
        // elevation gives a 1072 px wide image.
        IMAGEDISPLAYWIDTH=  displaymetrics.widthPixels - ( context.getResources().getDimensionPixelSize(R.dimen.card_elevation) * 2 );
        mImageLoader = ImageLoader.getInstance();
        // displayImage calls in bindView go through this shared singleton, using the memory and
        // disk caching options built next.
        mImageLoader.init(ImageLoaderConfiguration.createDefault(context));
        mCaseDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

    }

    @Override
    protected void onCursorChanged(Cursor cursor) {
        if( cursor!= null && !cursor.isClosed() ) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
            // these columns.
            INDEX_CASE_ID = cursor.getColumnIndexOrThrow("rounds_id");
            INDEX_CASE_SOLVED = cursor.getColumnIndexOrThrow("is_solved");
            INDEX_CASE_TITLE = cursor.getColumnIndexOrThrow("title");
            INDEX_CASE_THUMBNAIL = cursor.getColumnIndexOrThrow("thumbnail_url");
            INDEX_CASE_PUBLISHED = cursor.getColumnIndexOrThrow("published");
            INDEX_CASE_TYPE = cursor.getColumnIndexOrThrow("case_type");
        }
    }

    @Override
    public int getItemViewType(int position) {

        int config;
        // The view type depends only on the adapter's flag, so every row uses the same holder
        // layout.
        if( mIsHeaderMode ) {

            config = ViewHolderFactory.CONFIG.HEADER;

        } else {

            config = ViewHolderFactory.CONFIG.MINI;

        }

        // 5010 is the base view type of challenge rounds
        return VHT_CASE + config;
    }

    @Override
    public void newView(final ChallengeViewHolder vh) {
        vh.primary_action.setOnClickListener(mCaseDetailClick);
        if( vh.mode == ChallengeViewHolder.MODE_TODAYS_CHALLENGE ){
            // The close listener is read when the holder is created, so
            // setTodaysChallengeCloseClick must be called before rows are built for it to reach
            // them.
            vh.today_challenge_close.setOnClickListener(mCloseClick);
        }
        if( vh.mode != ChallengeViewHolder.MODE_MINI ) {
            // Only the non-mini modes get the computed image size; mini rows keep the size from
            // their layout.
            vh.challangeImage.getLayoutParams().height=IMAGEDISPLAYHEIGHT;
            vh.challangeImage.getLayoutParams().width=IMAGEDISPLAYWIDTH;
        }
    }


    @Override
    public void bindView( ChallengeViewHolder vh, Cursor cursor) {

        // The click handler reads this position back to move the cursor to the tapped row.
        vh.playCase.setTag(cursor.getPosition());
        if( vh.mode == ChallengeViewHolder.MODE_TODAYS_CHALLENGE ) {
            int case_type = cursor.getInt(INDEX_CASE_TYPE);
            // The row's rounds_id is stored on the close button for whoever handles the close
            // click.
            vh.today_challenge_close.setTag(cursor.getString(INDEX_CASE_ID));
            vh.bindBannerText(case_type);
        }
        vh.playCase.setImageResource(cursor.getInt(INDEX_CASE_SOLVED) == 1 ?
                R.drawable.icon_check : R.drawable.ic_action_play);
        vh.challengesTitle.setText(cursor.getString(INDEX_CASE_TITLE));
        // The placeholder is set first, so a recycled view does not keep the previous row's
        // picture while the new thumbnail loads.
        vh.challangeImage.setImageResource(R.drawable.image_place_holder);

        String imgUrl = cursor.getString(INDEX_CASE_THUMBNAIL);
        mImageLoader.displayImage(imgUrl, vh.challangeImage, mCaseDisplayImageOptions);
        DateTime dataDateTime = DailyroundUtils.convertEpochToDate(cursor.getLong(INDEX_CASE_PUBLISHED));
        // Only the text before the first comma is kept, so a value such as "3 days,4 hours"
        // becomes "3 days ago".
        String[] parts = DailyroundUtils.getEpochAgo(dataDateTime).split(",");
        vh.challengeTimeStamp.setText(parts[0] +" "+"ago");
    }

    public void setTodaysChallengeCloseClick(View.OnClickListener closeClick) {
        mCloseClick = closeClick;
    }

    private ChallengeViewHolder getHolder( View view ) {
        View v = view;

        // Walks up at most 15 levels from the clicked view to the ancestor whose tag is the
        // holder, and returns null if none is found within that depth.
        for( int i = 0; i< 15; i++ ) {
            Object tag = v.getTag();

            if( tag instanceof ChallengeViewHolder ) {

                return (ChallengeViewHolder) tag;
            }
            v = (View) v.getParent();
        }

        return null;
    }

    private View.OnClickListener mCaseDetailClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                ChallengeViewHolder vh = getHolder(v);

                if( vh != null ) {
                    int position = (int) vh.playCase.getTag();

                    Cursor cursor = getCursor();
                    // If the cursor was swapped or shrank since binding, moveToPosition fails and
                    // the click does nothing.
                    if( cursor!= null && cursor.moveToPosition(position) ) {
                        int case_type = cursor.getInt(INDEX_CASE_TYPE);

                        boolean solved = cursor.getInt(INDEX_CASE_SOLVED) == 1 ? true : false;

                        Intent intent = IntentHelper.getCaseIntent(mContext, cursor.getString(INDEX_CASE_ID), case_type, solved,
                                cursor.getString(cursor.getColumnIndexOrThrow("answer")));
                        mContext.startActivity(intent);
                        // The analytics event is logged only for today's-challenge rows whose case
                        // type is 0 or that are already solved.
                        if ((case_type == 0 || solved) && vh.mode == ChallengeViewHolder.MODE_TODAYS_CHALLENGE) {
                            GoogleAnalyticRounds.logEvent(mContext, "Today Challenge", "Open", "Open");
                        }


                }
            }

                } catch ( Exception e ) {
                }
            }
    };
}
