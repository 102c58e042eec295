/*
 * Keeps a flat display list in which each parent comment is followed directly by its nested
 * replies, plus a separate list of the parents alone. The two-argument addData builds both lists.
 * delete and updateParentCommentData rebuild them by clearing both and re-adding from a copy of
 * the parents. bindView stores each row's position on the user-name view; the click handlers climb
 * from the tapped view to the holder, read that position and act on the matching comment. These
 * actions open a profile, thank, start a reply, or delete through a popup and a confirmation
 * dialog, and thank and delete update the model before calling the server through UIController.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.R;
import com.rentavik.clinical.analytics.Action;
import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.analytics.Category;
import com.rentavik.clinical.analytics.Event;
import com.rentavik.clinical.interfaces.IResultListener;
import com.rentavik.clinical.models.Comment;
import com.rentavik.clinical.server.UIController;
import com.rentavik.clinical.server.response.CommentResponse;
import com.rentavik.clinical.server.response.EventResponse;
import com.rentavik.clinical.ui.activity.PublicProfileActivity;
import com.rentavik.clinical.ui.assist.ImageLoaderHelper;
import com.rentavik.clinical.ui.viewholder.CommentViewHolder;

import java.util.ArrayList;

public class CommentsAdapter extends CustomArrayAdapter<CommentViewHolder, Comment> {

    private Context mContext;
    private final int mMode;
    private String mUserId;
    private MediaPlayer mThankMediaPlayer;
    /**
     * Holds the parent comments only, in display order; mData is the flattened list built from
     * them, and the two are cleared and refilled together.
     */
    ArrayList<Comment> mActualData; // holds the parent comments unaltered. sometimes this may be empty
    public static final int MODE_ROUNDS_NORMAL = 1;
    public static final int MODE_ROUNDS_INNER = 2;
    private ICommentDeleteListener mCommentDeleteListener;

    private View.OnClickListener mMoreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentViewHolder vh = getHolder(v);

            if( vh!= null ) {
                // bindView stored this position on the view; it is captured now, before the popup
                // opens.
                final int position = (int) vh.userNameTextView.getTag();

                PopupMenu menu = new PopupMenu(mContext, v);

                menu.getMenu().add("Delete");

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The comment is looked up when the menu item is chosen, using the
                        // position captured when the menu opened.
                        final Comment toDelete = getItem(position);

                        // analytics
                        Analytics.onCategory( Category.COMMENT.setId( (toDelete.isNestedComment) ? "Sub" : null ) )
                                .withAction( Action.DELETE)
                                .recordEvent( Event.TAPPED );

                        AlertDialog.Builder builder = new AlertDialog.Builder( mContext , R.style.Theme_AppCompat_Light_Dialog_Alert);

                        builder.setTitle("Are you sure?");

                        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                // analytics
                                Analytics.onCategory( Category.COMMENT.setId( (toDelete.isNestedComment) ? "Sub" : null ) )
                                        .withAction( Action.DELETE.setId("Confirmation box") )
                                        .recordEvent( Event.TAPPED );

                                // The row is removed from the adapter before the server call, so
                                // the list updates without waiting for the reply.
                                delete(toDelete);

                                CommentResponse response = new CommentResponse();
                                // The comment id travels in the response's mRoundId field.
                                response.mRoundId = toDelete.commentId;
                                UIController.deleteComment( mContext , response , new IResultListener<CommentResponse>() {
                                    @Override
                                    public void onResult(CommentResponse result) {
                                        // Runs delete a second time once the server answers, and
                                        // then notifies the delete listener if one is set.
                                        delete(toDelete);
                                        if( mCommentDeleteListener!= null ) mCommentDeleteListener.onCommentDeleted( toDelete );
                                    }
                                } );
                            }
                        });

                        builder.setNegativeButton("Cancel", null);

                        builder.show();

                        return true;
                    }
                });

                menu.show();
            }
        }

    };

    private View.OnClickListener mReplyCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentViewHolder vh = getHolder(v);

            if( vh!= null && mNestedCommentor!= null ) {
                int position = (int) vh.userNameTextView.getTag();
                // getParentComment returns a parent row's own comment, so replying from a parent
                // or from one of its replies opens the same parent's thread.
                Comment parentComment = getParentComment( getItem( position ) );

                mNestedCommentor.startNestedCommentActivity(parentComment);
            }
        }
    };

    public CommentsAdapter( Context context, int mode) {
        super( context, true );
        mContext = context;
        mMode = mode;
        // bindView compares each comment's userId against this id, calling equals on it, so it
        // must be non-null by then.
        mUserId = ( (DailyRoundApplication) mContext.getApplicationContext() ).getAccountUserId();
    }

    @Override
    public void changeData(ArrayList<Comment> data) {
        // Both one-argument data methods throw, so every change goes through addData(list,
        // parentCommentId), which keeps the flat list and the parent list matched.
        throw new IllegalAccessError("Not implemented use addData");
    }

    @Override
    public void addData(ArrayList<Comment> data) {
        throw new IllegalAccessError("Not implemented use addData");
    }

    public void addData( Comment data, String parentCommentId ) {
        ArrayList<Comment> newList = new ArrayList<>(1);

        newList.add(data);
        // Wraps the single comment so that the two-argument addData takes its nested-reply path
        // when parentCommentId is set.
        addData(newList, parentCommentId);
    }

    public int getParentCommentCount() {
        return (mActualData == null) ? 0 : mActualData.size();
    }

    /**
     * This function should be used only to update nested comments, if needed to update parent comments
     * call {@link CommentsAdapter#addData addData()}
     * this will help to maintain integrity of the data. Otherwise it will mess the entire list
     */
    public void updateParentCommentData( Comment parentComment ) {
        // The copy is taken before clearing, because addData appends to the very lists that are
        // cleared below.
        ArrayList<Comment> comments = new ArrayList<>( mActualData );

        // indexOf relies on Comment equality; if the parent is not found, nothing changes.
        int indexToReplace = comments.indexOf( parentComment );

        if( indexToReplace != -1 ) {

            mActualData.clear();
            mData.clear();

            comments.remove( indexToReplace );
            // Putting the updated parent back at the same index keeps parent order; addData then
            // re-expands every parent with its current replies.
            comments.add(indexToReplace, parentComment);

            addData( comments , null );

        }
    }

    // here the comment is deleted from the model only, please remove from server too
    private void delete( Comment comment ) {
        if( comment.isNestedComment ) { // nested comment

            Comment parent = getParentComment(comment);
            // Removing the reply from its parent's list is enough, because updateParentCommentData
            // rebuilds the flat list from the parents.
            parent.nestedComments.remove(comment);

            updateParentCommentData( parent );

        } else { // parent comment

            // Rebuilding through addData drops the parent together with all its replies; for
            // example, [A, a1, B] with A deleted becomes [B].
            ArrayList<Comment> actualData = new ArrayList<>(mActualData);

            actualData.remove(comment);

            mData.clear();
            mActualData.clear();

            addData( actualData , null );
        }

    }

    /**
     * if a single comment is nested provide its parent comment id, otherwise null.
     */
    public void addData(ArrayList<Comment> comments, String parentCommentId) {
        // initialize
        if( comments != null && mData == null ) {
            // Both lists are created together the first time non-null data arrives.
            mActualData = new ArrayList<>();
            mData = new ArrayList<>();
        }

        if( mData != null && comments!= null ) {
            if( comments.size() == 1 && parentCommentId!= null ) { // nested comments update

                // add single child into parent

                Comment commentToAdd = comments.get(0);
                // The probe carries only the parent id, so finding the parent in mData depends on
                // how Comment defines equality.
                Comment probe = new Comment( parentCommentId , false , null );

                int index = mData.indexOf(probe);

                Comment parentComment = mData.get(index);

                parentComment.nestedComments.add(commentToAdd);

                // If getNestedCommentCount includes the reply just appended, a parent at index 3
                // with replies at 4 and 5 now counts 3, so the new reply goes to index 6, after
                // the existing ones.
                mData.add( index + parentComment.getNestedCommentCount(), commentToAdd );
            } else if( parentCommentId== null ){ // NB: this assumes the entire data is provided



                // Flattens each parent followed by its replies: parents A (2 replies) and B (none)
                // give mData [A, a1, a2, B] and mActualData [A, B].
                for( int i = 0; i < comments.size(); i++ ) {
                    Comment parentComment = comments.get(i);

                    mData.add(parentComment);
                    mActualData.add(parentComment);

                    for( int j = 0; j< parentComment.getNestedCommentCount(); j++ ) {

                        mData.add( parentComment.nestedComments.get(j) );

                    }

                }
            } else {

                // A non-null parent id with more or fewer than one comment is rejected; nested
                // replies are added one at a time.
                throw new IllegalAccessError("parent id should be null");

            }

            notifyDataSetChanged();
        }
    }

    @Override
    public void destroy() {
        // Releases the thank sound player; mThankClick creates a new one if a thank happens after
        // this.
        if( mThankMediaPlayer != null ) {
            mThankMediaPlayer.release();
            mThankMediaPlayer = null;
        }
    }

    @Override
    public int getItemViewType( int position ) {
        Comment comment = getItem(position);
        // Replies use the CUSTOM holder config and parents use NONE, added to the comment base
        // type.
        int config = comment.isNestedComment ? ViewHolderFactory.CONFIG.CUSTOM : ViewHolderFactory.CONFIG.NONE;
        // 5050 is the base view type of case comments
        return config + VHT_COMMENT;
    }

    @Override
    protected void newView(CommentViewHolder vh) {
        // Listeners are attached once per holder and find their row at click time through the
        // position tag that bindView sets.
        vh.userNameTextView.setOnClickListener( mPublicProfileClick );
        vh.specialityTextView.setOnClickListener( mPublicProfileClick );
        vh.profileImageView.setOnClickListener( mPublicProfileClick );
        vh.actionMore.setOnClickListener( mMoreClick );
        vh.replyTextView.setOnClickListener( mReplyCommentClick );
    }

    @Override
    protected void bindView(CommentViewHolder vh, int position) {
        vh.userNameTextView.setTag(position);

        Comment comment = getItem(position);

        // A null next item counts as not nested, so a reply in the last row is treated as the last
        // of its thread.
        Comment nextComment = getItem( position+1 );

        boolean isLastNested = comment.isNestedComment && (!(nextComment!=null && nextComment.isNestedComment));

        // Reply is offered only in MODE_ROUNDS_NORMAL, under a parent with no replies or under the
        // last reply of a thread, so each thread shows one reply link.
        boolean showReply = ( (mMode == MODE_ROUNDS_NORMAL) && ( (!comment.isNestedComment && comment.getNestedCommentCount() == 0) || isLastNested) );

        vh.replyTextView.setVisibility( showReply ? View.VISIBLE : View.GONE);

        vh.bindDivider( isLastNested, comment.getNestedCommentCount() > 0 );

        vh.userNameTextView.setText(comment.userName);
        vh.specialityTextView.setText(comment.userSpeciality);

        vh.showBadge( comment.userbadge );

        vh.commentContentTextView.setText(comment.title);

        ImageLoaderHelper.loadProfileImage( comment.userName , comment.userProfileUrl , vh.profileImageView );

        vh.verifiedComment.setVisibility( comment.isFeatured ? View.VISIBLE : View.GONE );

        vh.bindThankedUI( comment.isThanked , comment.thankCount );

        // A thanked comment gets no listener, so it cannot be thanked again from a rebound row.
        vh.thankTextView.setOnClickListener( comment.isThanked? null : mThankClick );

        // The more menu, whose only item is Delete, is shown only on comments whose userId matches
        // the account user id.
        vh.actionMore.setVisibility( !mUserId.equals(comment.userId) ? View.GONE : View.VISIBLE );
    }

    public Comment getParentComment( Comment comment ) {
        // A comment with no parent id is itself a parent, so its own id is searched for among the
        // parents.
        Comment probe = new Comment( (comment.parentCommentId == null) ? comment.commentId : comment.parentCommentId, false , null );

        int index = mActualData.indexOf(probe);

        return mActualData.get(index);
    }

    /**
     * Climbs at most 15 ancestors from the clicked view to the one tagged with the holder, and
     * returns null if none is found.
     */
    private CommentViewHolder getHolder( View view ) {
        View v = view;

        for( int i = 0; i< 15; i++ ) {
            Object tag = v.getTag();

            if( tag instanceof CommentViewHolder ) {

                return (CommentViewHolder) tag;
            }
            v = (View) v.getParent();
        }

        return null;
    }

    View.OnClickListener mPublicProfileClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommentViewHolder vh = getHolder(view);

            if( vh != null ) {
                int position = (int) vh.userNameTextView.getTag();
                Comment comment = getItem(position);

                startPublicProfileActivity(comment);
            }
        }
    };

    View.OnClickListener mThankClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final CommentViewHolder vh = getHolder(view);

            if( vh != null ) {
                final int position = (int) vh.userNameTextView.getTag();
                final Comment comment = getItem(position);

                if( !comment.isThanked ) {
                    // The count and the thanked state change before the server answers, so the row
                    // shows the thank at once.
                    comment.thankCount++;
                    comment.isThanked = true;
                    if( mThankMediaPlayer == null ){
                        // The player is created on the first thank and reused until destroy
                        // releases it.
                        mThankMediaPlayer = MediaPlayer.create(mContext, R.raw.thank_sound);
                    }
                    mThankMediaPlayer.start();

                    vh.thankTextView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_card_thank_active, 0, 0, 0 );
                    // The listener is removed right away, so further taps on this row do nothing
                    // while the request is running.
                    vh.thankTextView.setOnClickListener( null );
                    vh.thankTextView.setText( mContext.getString( R.string.sg_T_thanked, comment.thankCount ) );

                    EventResponse response = new EventResponse();
                    response.mCommentId = comment.commentId;
                    response.noOfThank = comment.thankCount;

                    UIController.thankComment( mContext , response , new IResultListener<EventResponse>() {
                        @Override
                        public void onResult(EventResponse result) {

                            // On failure only the model is reverted; the row shows the restored
                            // count and state when it is next bound.
                            if( !result.success ) {
                                comment.isThanked = false;
                                comment.thankCount--;
                            }
                        }
                    });

                }
            }
        }
    };

    private void startPublicProfileActivity( Comment comment  ) {
        // Besides the user id given to getLaunchIntent, the name, profession, speciality and image
        // url are passed as extras.
        Intent intent = PublicProfileActivity.getLaunchIntent(mContext,comment.userId );
        intent.putExtra( "user_name" , comment.userName);
        intent.putExtra( "user_profession" , comment.userProfession);
        intent.putExtra( "user_speciality" , comment.userSpeciality);
        intent.putExtra( "user_image" , comment.userProfileUrl );
        mContext.startActivity(intent);
    }

    public static interface INestedCommentor {
        void startNestedCommentActivity( Comment comment );
    }

    private INestedCommentor mNestedCommentor;

    public void setNestedCommentor( INestedCommentor nestedCommentor ) {
        mNestedCommentor = nestedCommentor;
    }

    public static interface ICommentDeleteListener {
        void onCommentDeleted( Comment deletedComment );
    }

    public void setCommentDeleteListener(ICommentDeleteListener mCommentDeleteListener) {
        this.mCommentDeleteListener = mCommentDeleteListener;
    }

}
