/*
 * Binds cursor rows of in-app messages to notification view holders and handles taps on them.
 * bindView stores each row's cursor position on the date view's tag. The shared click listener
 * reads that position back to fetch the row, routes to the linked content, marks the message read
 * locally through the content resolver and on the server, and records an analytics event. Column
 * indices are resolved once per cursor in onCursorChanged and reused by every bind and click.
 */
package com.rentavik.clinical.ui.adapters;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.Html;
import android.view.View;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.database.Tables;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.InappMessageResponse;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.viewholder.NotifcationViewHolder;
import com.rentavik.clinical.utils.DailyroundUtils;
import com.rentavik.clinical.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.joda.time.DateTime;

public class NotificationsAdapter extends CustomCursorAdapter<NotifcationViewHolder> {

    private static final String TAG = NotificationsAdapter.class.getSimpleName();

    /**
     * Column indices stay -1 until a non-null cursor arrives; only the image index is checked for
     * -1 before use.
     */
    private int        INDEX_ID     = -1;
    private int        INDEX_IMAGE  = -1;
    private int        INDEX_TITLE  = -1;
    private int        INDEX_DATE   = -1;
    private int        INDEX_STATUS = -1;

    /**
     * One listener instance serves every row; it relies on the holder being the clicked view's tag
     * and on the position stored on the date view's tag.
     */
    View.OnClickListener mClick = new View.OnClickListener() {
        ProgressDialog progressDialog;

        @Override
        public void onClick(View v) {
            NotifcationViewHolder vh = (NotifcationViewHolder) v.getTag();

            final Cursor        c = getCursor(((Integer) vh.date.getTag()).intValue());

            // Shows the row as read straight away, before the database write takes effect.
            vh.bind(false);
            final String id    = c.getString(INDEX_ID);
            final String title = c.getString(INDEX_TITLE);

            Analytics.onCategory(Category.NOTIFICATIONS).withAction(new Action(((DailyRoundApplication) mContext.getApplicationContext()).getAccount().id))
                    .recordEvent(new Event(title));
            final String contentType = c.getString(c.getColumnIndex("content_type"));
            final String contentId   = c.getString(c.getColumnIndex("content_id"));

            ((DailyRoundApplication) mContext.getApplicationContext()).route(mContext, contentType, contentId,
                    c.getString(c.getColumnIndex("title")));
            // Mark the message as read locally off the UI thread
            ((DailyRoundApplication) mContext.getApplicationContext()).postWork(new Runnable() {
                @Override
                public void run() {
                    ContentValues cv = new ContentValues();
                    // A tap writes status 2, while bindView passes true to bind only for status 1,
                    // so once the cursor reflects this update the row binds as false.
                    cv.put("status", 2);
                    mContext.getContentResolver().update(Tables.InAppMessages.CONTENT_URI, cv, "_id= ?", new String[]{id});

                }
            });

            InappMessageResponse res = new InappMessageResponse();
            res.mRoundId = id;

            // A response object carrying only the message id is passed for the server-side read
            // mark, with null as the last argument.
            UIController.markNotificationRead(mContext, res, null);
        }
    };

    private ImageLoader            mImageLoader          = ImageLoader.getInstance();
    private DisplayImageOptions    mDisplayImageOptions  = ImageLoaderHelper.getDisplayOption_Notification(mContext);


    public NotificationsAdapter(Context context, Cursor cursor, boolean autoRequery) {

        super(context, cursor);
    }

    @Override
    public int getItemViewType(int position) {
        return VHT_NOTIFICATION;
    }

    @Override
    protected void onCursorChanged(Cursor newCursor) {
        if (newCursor != null) {
            // The id column is required and throws if absent; the other columns fall back to -1
            // when missing.
            INDEX_ID = newCursor.getColumnIndexOrThrow(BaseColumns._ID);
            INDEX_IMAGE = newCursor.getColumnIndex("thumbnail");
            INDEX_TITLE = newCursor.getColumnIndex("title");
            INDEX_DATE = newCursor.getColumnIndex("published");
            INDEX_STATUS = newCursor.getColumnIndex("status");

        }
    }

    @Override
    public void newView(NotifcationViewHolder vh) {
        vh.itemView.setOnClickListener(mClick);
    }

    @Override
    public void bindView(NotifcationViewHolder vh, Cursor cursor) {
        // Position is stored boxed because the click listener reads it back with a cast to
        // Integer.
        vh.date.setTag(Integer.valueOf(cursor.getPosition()));
        vh.bind(mCursor.getInt(INDEX_STATUS) == 1);

        vh.content.setText(StringUtils.trimTrailingWhitespace(Html.fromHtml(mCursor.getString(INDEX_TITLE))));

        DateTime  dataDateTime           = DailyroundUtils.convertEpochToDate(mCursor.getLong(INDEX_DATE));
        // Only the text before the first comma of the relative-time string is shown, followed by "
        // ago"; for example, "3 hours,12 minutes" becomes "3 hours ago".
        String[]  parts                  = DailyroundUtils.getEpochAgo(dataDateTime).split(",");
        vh.date.setText(parts[0] + " ago");
        // Cursors without a thumbnail column skip image loading and leave the image view
        // untouched.
        if (INDEX_IMAGE != -1) {
            mImageLoader.displayImage(cursor.getString(INDEX_IMAGE), vh.image, mDisplayImageOptions);
        }
    }

}
