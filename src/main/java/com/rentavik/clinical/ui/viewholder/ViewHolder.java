/*
 * Base RecyclerView holder that stores itself as its item view's tag, so code that holds only the
 * view can get back to the holder.
 */
package com.rentavik.clinical.ui.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolder extends RecyclerView.ViewHolder {
    public int tagPosition;
    public boolean isInitialized = false;
    public ViewHolder(View itemView) {
        super(itemView);
        itemView.setTag(this);
    }
}
