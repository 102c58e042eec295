/*
 * Wraps an already inflated row for an external link. It shows the link title and shows one of
 * three states: idle, downloading or done. bind switches the progress bar, the downloading text
 * and the action icon together, so exactly the views for the current state are visible.
 * setVisibility shows or hides the whole row.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.UiUtils;

public class ExtLinkViewHolder {
    public final TextView title;
    public final View itemView;
    private final ProgressBar progressBar;
    private final ImageView icon_action;
    private final TextView text_downloading;

    private static final String DOWNLOADING = "(downloading)";

    public ExtLinkViewHolder(View view) {
        itemView = view;
        title = view.findViewById(R.id.title);
        UiUtils.applyFlags(title);

        progressBar = view.findViewById(R.id.progress_bar);
        icon_action = view.findViewById(R.id.action_icon);
        text_downloading = view.findViewById(R.id.text_downloading);
    }

    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);
    }

    /**
     * A status of 0 hides all three indicators, and 1 shows the progress bar with the downloading
     * text. Any other value, such as 2 or -1, counts as done and shows only the action icon.
     */
    public void bind(int status) {
        if (status == 0) {
            //idle
            progressBar.setVisibility(View.GONE);
            icon_action.setVisibility(View.GONE);

            text_downloading.setVisibility(View.GONE);
        } else if (status == 1) {
            //downloading
            progressBar.setVisibility(View.VISIBLE);
            icon_action.setVisibility(View.GONE);

            text_downloading.setVisibility(View.VISIBLE);
        } else {
            //done
            progressBar.setVisibility(View.GONE);
            icon_action.setVisibility(View.VISIBLE);

            text_downloading.setVisibility(View.GONE);
        }
    }
}
