/*
 * Inflates a notification row with its text, date and image, and paints its background by read
 * state.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;

public class NotifcationViewHolder extends ViewHolder {

    public final TextView content;
    public final TextView date;
    public final ImageView image;

    public NotifcationViewHolder(LayoutInflater inflater, ViewGroup root) {
        super(inflater.inflate(R.layout.listitem_notification, root, false));

        content = itemView.findViewById(R.id.text);
        date = itemView.findViewById(R.id.date);
        image = itemView.findViewById(R.id.image);


    }


    /**
     * A true status counts as read and gives a transparent background; false gives the bg_unread
     * colour. Both cases set the colour, so recycled rows do not keep a stale background.
     */
    public void bind(boolean status) {
        //read/unread
        itemView.setBackgroundColor(status ? itemView.getResources().getColor(R.color.transparent) : itemView.getResources().getColor(R.color.bg_unread));
    }
}
