/*
 * Inflates a comment row, either top-level or nested as a reply, and fixes its layout differences
 * once in the constructor. Nested rows show a leading gap and a left divider and hide the reply
 * action. Top-level rows get side padding and keep the reply action. Adapter code is expected to
 * call bindDivider, showBadge and bindThankedUI on each bind, since each of them resets the state
 * it owns before applying new data.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class CommentViewHolder extends ViewHolder {
    public final ImageView profileImageView;
    public final TextView userNameTextView;
    public final TextView specialityTextView;
    public final TextView commentContentTextView;
    public final ImageView verifiedComment;
    public final ImageView actionMore;
    public final TextView thankTextView;
    public final View divider_top;
    public final View divider_bottom;
    public final View divider_left;
    /**
     * Fixed at construction, because the choice of layout and of the left divider depends on it; a
     * holder cannot switch between nested and top-level.
     */
    public final boolean isNested;
    public final TextView replyTextView;
    public final View container_user;
    public final ImageView badge1;
    public final TextView badge2Name;

    public CommentViewHolder(LayoutInflater inflater, ViewGroup root, boolean isNested) {
        super(inflater.inflate(isNested ? R.layout.listitem_comment_inner : R.layout.listitem_comment, root, false));
        this.isNested = isNested;

        // Sets an opaque white background in code, whatever background the layout declares.
        itemView.setBackgroundColor(Color.WHITE);

        container_user = itemView.findViewById(R.id.container_user);
        profileImageView = itemView.findViewById(R.id.user_image);
        userNameTextView = itemView.findViewById(R.id.user_name);
        specialityTextView = itemView.findViewById(R.id.user_speciality);
        commentContentTextView = itemView.findViewById(R.id.comment);
        thankTextView = itemView.findViewById(R.id.text_thank);
        replyTextView = itemView.findViewById(R.id.text_reply);

        // The reply label carries its arrow icon on the right, unlike the thank label, whose icon
        // goes on the left.
        replyTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getThemedDrawable(itemView.getContext(), R.drawable.ic_arrow_up), null);

        verifiedComment = itemView.findViewById(R.id.verified_comment);
        // Tints the verified icon with the value from UiUtils.getThemeColor, using SRC_IN so only
        // the icon's shape is coloured.
        verifiedComment.setColorFilter(UiUtils.getThemeColor(itemView.getContext()), PorterDuff.Mode.SRC_IN);
        actionMore = itemView.findViewById(R.id.action_more);

        divider_bottom = itemView.findViewById(R.id.divider_bottom);
        divider_top = itemView.findViewById(R.id.divider_top);

        badge1 = itemView.findViewById(R.id.badge);
        badge2Name = itemView.findViewById(R.id.badge2_name);

        // The date view in both comment layouts is always hidden for this holder.
        itemView.findViewById(R.id.date).setVisibility(View.GONE);

        UiUtils.applyFlags(userNameTextView);
        UiUtils.applyFlags(specialityTextView);
        UiUtils.applyFlags(commentContentTextView);
        UiUtils.applyFlags(thankTextView);
        UiUtils.applyFlags(replyTextView);

        UiUtils.applyFlags(badge2Name);

        Resources res = itemView.getResources();
        // Read for both kinds of row, but only top-level rows use it, as left and right padding.
        int padding = res.getDimensionPixelSize(R.dimen.padding_default);
        // Nested rows keep a reference to the left divider so that bindDivider can resize it.
        // Top-level rows leave it null, which bindDivider checks.
        if (isNested) {
            View gap_dummy = itemView.findViewById(R.id.gap_dummy);
            gap_dummy.setVisibility(View.VISIBLE);
            divider_left = itemView.findViewById(R.id.divider_margin);

            replyTextView.setVisibility(View.GONE);
        } else {
            View gap_dummy = itemView.findViewById(R.id.gap_dummy);
            gap_dummy.setVisibility(View.GONE);
            divider_left = null;

            // Top and bottom padding are zero, so rows stack with no vertical gap.
            itemView.setPadding(padding, 0, padding, 0);

            replyTextView.setVisibility(View.VISIBLE);
        }

        Fonts fonts = Fonts.getInstance(inflater.getContext());
        userNameTextView.setTypeface(fonts.getSecondaryRegular());
        thankTextView.setTypeface(fonts.getSecondaryRegular());
        commentContentTextView.setTypeface(fonts.getSecondary());
    }

    /**
     * The top divider is always hidden. The bottom divider is hidden only on the last row, so
     * stacked rows show exactly one line between each pair.
     */
    public void bindDivider(boolean last, boolean parent) {
        divider_top.setVisibility(View.GONE);
        divider_bottom.setVisibility(last ? View.GONE : View.VISIBLE);

        if (divider_left != null) {
            ViewGroup.LayoutParams params = divider_left.getLayoutParams();
            int currentHeight = params.height;
            // On a nested row, the last reply's left divider shrinks to the
            // nested_comment_divider_top_margin height; any other reply stretches it to
            // MATCH_PARENT, so the line continues down to the next reply.
            int height = last ? divider_left.getResources().getDimensionPixelSize(R.dimen.nested_comment_divider_top_margin) : ViewGroup.LayoutParams.MATCH_PARENT;
            // Layout params are only reapplied when the height changes, which avoids requesting a
            // new layout on every bind of a recycled row.
            if(height != currentHeight) {
                params.height = height;
                divider_left.setLayoutParams(params);
            }
        }

    }

    /**
     * Turns the badge string into ids through BadgeHelper.extract and shows the badges this row
     * supports.
     */
    public void showBadge(String badges) {
        int[] badgeIds = BadgeHelper.extract(badges);

        // Both badges are hidden first, so a recycled row never keeps a badge from the comment it
        // showed before.
        badge1.setVisibility(View.GONE);
        badge2Name.setVisibility(View.GONE);

        // A null or empty result from extract leaves both badges hidden.
        if(badgeIds != null && badgeIds.length > 0){
            for(int i: badgeIds){
                bindBadge(BadgeHelper.getBadge(i));
            }
        }
    }

    /**
     * Only the top editor and top expert badges have a view here. Any other badge id is ignored,
     * and a repeated id just sets the same view again.
     */
    private void bindBadge(Badge badge){
        if(badge.id == Badge.BADGE_TOP_EDITOR){
            badge1.setVisibility(View.VISIBLE);
        }else  if(badge.id == Badge.BADGE_TOP_EXPERT){
            badge2Name.setVisibility(View.VISIBLE);
            badge2Name.setText(badge.name);
        }
    }

    /**
     * Same helper as in ActionViewHolder: places the drawable in the left slot and clears the
     * other three slots.
     */
    private void setDrawable(TextView textView, int id){
        Drawable drawable = UiUtils.getThemedDrawable(itemView.getContext(), id);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null, null);
    }

    /**
     * thankUsers fills the format argument of either string, so 3 appears as the count in both the
     * thanked and the not-yet-thanked labels.
     */
    public void bindThankedUI(boolean thanked, int thankUsers) {
        if (thanked) {
            setDrawable(thankTextView, R.drawable.ic_card_thank_active);
            thankTextView.setText(itemView.getResources().getString(R.string.sg_T_thanked, thankUsers));
        } else {
            setDrawable(thankTextView, R.drawable.ic_card_thank_normal);
            thankTextView.setText(itemView.getResources().getString(R.string.sg_T_thanks, thankUsers));
        }
    }
}
