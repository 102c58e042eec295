/*
 * Shows a header row followed by one tile per user row in the cursor. Tapping the header opens a
 * badge dialog, and tapping a tile opens that user's public profile. Adapter position 0 is the
 * header and position n maps to cursor row n - 1, with the header's title read from row 0. Column
 * indexes are looked up once per cursor in onCursorChanged and reused by every bind and click.
 * onBindViewHolder is overridden whole, so the base newView and bindView hooks are left empty.
 */
package com.rentavik.clinical.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.models.User;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.viewholder.EditorHeaderHolder;
import com.rentavik.clinical.ui.viewholder.EditorTileHolder;
import com.rentavik.clinical.ui.viewholder.ViewHolder;

public class EditorAdapter extends CustomCursorAdapter<ViewHolder> {

    /**
     * Column indexes stay -1 until a non-null cursor is installed.
     */
    private int INDEX_TITLE = -1;
    private int INDEX_FIRST_NAME = -1;
    private int INDEX_LAST_NAME = -1;
    private int INDEX_SPECIALITY = -1;
    int INDEX_PROFESSION = -1;
    int INDEX_THANK_CNT = -1;
    int INDEX_PROFILE_PIC = -1;
    int INDEX_BADGE=-1;
    Context mContext;
    ViewHolderFactory mFactory;

    public EditorAdapter(Context context) {
        // Starts with no cursor, so getItemCount reports 0 until changeCursor or swapCursor
        // supplies one.
        super(context, null);
        mContext = context;
        mFactory = new ViewHolderFactory(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mFactory.getViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Applies the header offset through the overridden getCursor below.
        Cursor cursor = getCursor(position);

        if (holder instanceof EditorHeaderHolder) {
            ((EditorHeaderHolder)holder).title.setOnClickListener(mHeaderClick);
            ((EditorHeaderHolder)holder).title.setText(cursor.getString(INDEX_TITLE));
        } else {
            String firstname = cursor.getString(INDEX_FIRST_NAME);
            String lastname = cursor.getString(INDEX_LAST_NAME);
            EditorTileHolder vh = (EditorTileHolder)holder;
            // Stores the cursor row, already offset from the adapter position, so the click
            // handler can move straight back to it.
            vh.primaryAction.setTag(cursor.getPosition());
            vh.primaryAction.setOnClickListener(mClick);
            vh.name.setText(firstname + " " + lastname);
            // mCursor and cursor are the same object here, already positioned on this row.
            vh.speciality.setText(User.getDisplaySpeciality(mCursor,INDEX_SPECIALITY,INDEX_PROFESSION));
            vh.thankText.setText(mCursor.getString(INDEX_THANK_CNT));
            // The badge shows only when user_badge is neither null nor empty.
            vh.container_profile_pic.badge.setVisibility(TextUtils.isEmpty(cursor.getString(INDEX_BADGE)) ?View.GONE: View.VISIBLE);

            String imageUrl = cursor.getString(INDEX_PROFILE_PIC);
            ImageLoaderHelper.loadProfileImage(firstname, lastname, imageUrl, vh.container_profile_pic.image);
        }
    }

    @Override
    public int getItemCount() {
        // Adds one for the header, but only when there is at least one row, so an empty cursor
        // shows no lone header; for example, 5 rows give 6 items.
        return mEnabled && mCursor != null && !mCursor.isClosed() && mCursor.getCount()>0 ? mCursor.getCount() + 1 : 0;
    }

    @Override
    protected void onCursorChanged(Cursor cursor) {
        if (cursor != null) {
            // getColumnIndexOrThrow throws IllegalArgumentException for any absent column, so the
            // cursor must carry all eight.
            INDEX_TITLE = cursor.getColumnIndexOrThrow("title");
            INDEX_FIRST_NAME = cursor.getColumnIndexOrThrow("first_name");
            INDEX_LAST_NAME = cursor.getColumnIndexOrThrow("last_name");
            INDEX_SPECIALITY = cursor.getColumnIndexOrThrow("user_speciality");
            INDEX_PROFESSION = cursor.getColumnIndexOrThrow("user_profession");
            INDEX_THANK_CNT = cursor.getColumnIndexOrThrow("thank_count");
            INDEX_PROFILE_PIC = cursor.getColumnIndexOrThrow("user_profile_pic");
            INDEX_BADGE = cursor.getColumnIndexOrThrow("user_badge");
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VHT_EDITOR_HEADER : VHT_EDITOR_TILE;
    }

    @Override
    protected Cursor getCursor(int position) {
        // Positions 0 and 1 both read row 0: position 0 for the header's title, position 1 for the
        // first tile. Position 4 reads row 3.
        int offset = position == 0 ? 0 : 1;
        if (mCursor.moveToPosition(position - offset)) {
            return mCursor;
        }
        // Returns null when the row can't be reached, such as a position past the end.
        return null;
    }

    @Override
    public void newView(ViewHolder vh) {

    }

    @Override
    public void bindView(ViewHolder vh, Cursor cursor) {

    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    View.OnClickListener mHeaderClick = new View.OnClickListener() {
        // Holds the last dialog shown, so a second tap dismisses it before opening a fresh one.
        Dialog dialog = null;

        @Override
        public void onClick(View v) {
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = BadgeHelper.getDialog(mContext, BadgeHelper.getBadge(Badge.BADGE_TOP_EDITOR));
            dialog.show();
        }
    };

    View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Repositions the shared cursor. Later binds are unaffected because each bind moves it
            // again.
            if (mCursor.moveToPosition((int) v.getTag())) {
                // user_id is looked up by name on each click rather than cached with the other
                // indexes.
                Intent in = PublicProfileActivity.getLaunchIntent(mContext, mCursor.getString(mCursor.getColumnIndex("user_id")));
                in.putExtra("user_name", mCursor.getString(INDEX_FIRST_NAME) + " " + mCursor.getString(INDEX_LAST_NAME));
                in.putExtra("user_speciality", mCursor.getString(INDEX_SPECIALITY));
                in.putExtra("user_image", mCursor.getString(INDEX_PROFILE_PIC));
                in.putExtra("user_profession", mCursor.getString(INDEX_PROFESSION));
                mContext.startActivity(in);
            }
        }
    };
}
