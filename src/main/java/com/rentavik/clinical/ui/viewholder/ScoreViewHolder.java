/*
 * Builds the RecyclerView row for one score entry. The constructor inflates the score list item,
 * keeps its title text, value text and progress bar for the adapter to fill, and gives both texts
 * the shared secondary regular typeface.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;

public class ScoreViewHolder extends ViewHolder {
    public TextView title, score;
    public ProgressBar progressBar;
    public ScoreViewHolder(LayoutInflater layoutInflater, ViewGroup parent){
        // Passing false leaves adding the row to its parent to the RecyclerView.
        super(layoutInflater.inflate(R.layout.listitem_score, parent, false));
        title = itemView.findViewById(R.id.score_title);
        score = itemView.findViewById(R.id.score_value);
        progressBar = itemView.findViewById(R.id.score_progress_bar);
        Fonts fonts = Fonts.getInstance(layoutInflater.getContext());
        title.setTypeface(fonts.getSecondaryRegular());
        score.setTypeface(fonts.getSecondaryRegular());
    }
}
