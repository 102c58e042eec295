/*
 * Gives a RecyclerView row backed by a bare, empty View made from the inflater's context; the
 * parent is not used.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@Deprecated
public class SpaceViewHolder extends ViewHolder {
    public SpaceViewHolder(LayoutInflater layoutInflater, ViewGroup parent){
        super(new View(layoutInflater.getContext()));
    }
}
