/*
 * Wraps an already inflated row of three actions: thank, save and comment. The constructor caches
 * each action's title view and sets its font once. The bind methods then change the leading icon,
 * and for thank and save the label, to match the current state. Each bind method goes through
 * setDrawable, so icons always sit at the start of the text.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class ActionViewHolder {

    public final View itemView;
    public final View action_thank;
    public final TextView thankText;
    public final TextView saveTextView;
    public final TextView commentTextView;
    public final View action_save;
    public final View action_comment;

    public ActionViewHolder(View view) {
        itemView = view;

        action_comment = itemView.findViewById(R.id.action_comment);
        action_save = itemView.findViewById(R.id.action_save);
        action_thank = itemView.findViewById(R.id.action_thank);

        // Titles are looked up inside their own action view, so the same title id cannot be picked
        // up from a sibling action. If an action view is missing from the layout, these lookups
        // throw a NullPointerException.
        thankText = action_thank.findViewById(R.id.action_thank_title);
        saveTextView = action_save.findViewById(R.id.action_save_title);
        commentTextView = action_comment.findViewById(R.id.action_comment_title);

        Fonts fonts = Fonts.getInstance(itemView.getContext());
        thankText.setTypeface(fonts.getSecondaryRegular());
        saveTextView.setTypeface(fonts.getSecondaryRegular());
        commentTextView.setTypeface(fonts.getSecondaryRegular());
    }

    /**
     * Puts the drawable from UiUtils.getThemedDrawable in the left slot at its intrinsic size and
     * clears the top, right and bottom slots, so an earlier icon never lingers on a reused row.
     */
    private void setDrawable(TextView textView, int id){
        Drawable drawable = UiUtils.getThemedDrawable(itemView.getContext(), id);
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable,null, null, null);
    }

    /**
     * thankUsers is the format argument of both strings, so a count of 12 appears in either label.
     * The two states differ only in icon and string resource.
     */
    public void bindThankedUI(boolean thanked, int thankUsers) {
        if (thanked) {
            setDrawable(thankText, R.drawable.ic_card_thank_active);
            thankText.setText(itemView.getResources().getString(R.string.sg_T_thanked, thankUsers));
        } else {
            setDrawable(thankText, R.drawable.ic_card_thank_normal);
            thankText.setText(itemView.getResources().getString(R.string.sg_T_thanks, thankUsers));
        }
    }

    /**
     * Saves show no count; only the icon and the sfc_saved or sfc_save label change.
     */
    public void bindSaveUI(boolean saved) {

        if (saved) {
            setDrawable(saveTextView, R.drawable.ic_save_selected);
            saveTextView.setText(R.string.sfc_saved);

        } else {
            setDrawable(saveTextView, R.drawable.ic_save_unselected);
            saveTextView.setText(R.string.sfc_save);
        }
    }

    /**
     * Only the icon changes here; the comment label keeps whatever text it already has.
     */
    public void bindCommentUI(boolean featured) {
        if (featured) {
            setDrawable(commentTextView, R.drawable.ic_comment_featured);
        } else {
            setDrawable(commentTextView, R.drawable.ic_comment_normal);
        }
    }
}
