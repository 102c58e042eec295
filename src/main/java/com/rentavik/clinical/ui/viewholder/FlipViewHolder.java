/*
 * Inflates one page of a flip-through case viewer. The page holds a content area with an image,
 * title, description, page number and share action, and a thank-you area with a done action. bind
 * shows one area and hides the other, so a page displays either content or the thank-you screen,
 * never both.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class FlipViewHolder extends ViewHolder {

    public final View container_thanks;
    public final View action_done;
    public final View container_content;
    public final ProgressBar progress;

    public final ImageView image;
    public final TextView description;
    public final TextView title;
    public final TextView pageInfo;
    public final View action_share;

    public FlipViewHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.flipview_case_page, root, false));

        container_content = itemView.findViewById(R.id.container_content);
        container_thanks = itemView.findViewById(R.id.container_thanks);

        // The done action is looked up inside the thank-you container, so it is hidden along with
        // that container.
        action_done = container_thanks.findViewById(R.id.action_done);


        image = itemView.findViewById(R.id.image);
        description = itemView.findViewById(R.id.description);
        title = itemView.findViewById(R.id.title);
        pageInfo = itemView.findViewById(R.id.page_number);

        action_share = itemView.findViewById(R.id.action_share);
        progress = itemView.findViewById(R.id.progress_bar);
    }

    /**
     * A true thanksMode shows the thank-you area in place of the content. Both branches set both
     * containers, so a recycled page never keeps a stale area.
     */
    public void bind(boolean thanksMode) {
        if (thanksMode) {
            container_content.setVisibility(View.GONE);
            container_thanks.setVisibility(View.VISIBLE);

        } else {
            container_content.setVisibility(View.VISIBLE);
            container_thanks.setVisibility(View.GONE);

        }
    }

}
