/*
 * Inflates a list footer that shows either a progress bar while more items load or a text line
 * once loading stops.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;

public class FooterViewHolder extends ViewHolder {
    //footer loading text indicator

    public final ProgressBar progressbar;
    public final TextView text;

    public FooterViewHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.list_footer_view, root, false));
        progressbar = itemView.findViewById(R.id.progress_bar);
        text = itemView.findViewById(R.id.text);

        Fonts fonts = Fonts.getInstance(inflater.getContext());
        text.setTypeface(fonts.getSecondaryRegular());
    }

    /**
     * When loading is true, the previous text is left in place but hidden. When loading is false,
     * a null err shows an empty line rather than failing, so the footer can show nothing at all.
     */
    public void showLoading(boolean loading, String err) {
        if (loading) {
            text.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.GONE);
            text.setText(err == null ? "" : err);
        }
    }

}
