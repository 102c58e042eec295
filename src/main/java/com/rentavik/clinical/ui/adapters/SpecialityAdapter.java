/*
 * Lists speciality names in a RecyclerView. Each row inflates speciality_row_list_item and shows
 * one string from the list. When the row is tapped, its holder reports that string to the
 * SpecialityClickInterface.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;

import java.util.List;

/**
 * One row per speciality name; a tap reports that name.
 */
public class SpecialityAdapter extends RecyclerView.Adapter<SpecialityAdapter.SpecialityHolder> {

    /**
     * The list is kept as given, so changes to it reach the rows only through the adapter's notify
     * calls.
     */
    private final List<String> mList;
    private final LayoutInflater mInflater;
    private final SpecialityClickInterface mClickInterface;

    public interface SpecialityClickInterface {
        void onSpecialitySelected(String speciality);
    }

    /**
     * clickInterface may be null, in which case taps are ignored.
     */
    public SpecialityAdapter(Context context, List<String> list, SpecialityClickInterface clickInterface) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mClickInterface = clickInterface;
    }

    @Override
    public SpecialityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpecialityHolder(mInflater.inflate(R.layout.speciality_row_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SpecialityHolder holder, int position) {
        // The name is kept in the holder, because a wrapping adapter shifts the holder's own
        // position.
        holder.speciality = mList.get(position);
        holder.specialityName.setText(holder.speciality);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * The holder is inner, not static, so it can reach the adapter's click callback.
     */
    class SpecialityHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView specialityName;
        String speciality;

        SpecialityHolder(View itemView) {
            super(itemView);
            specialityName = itemView.findViewById(R.id.specialityTextView);
            // One listener per holder, set once at creation; binding only changes which name the
            // holder carries.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mClickInterface != null)
                mClickInterface.onSpecialitySelected(speciality);
        }
    }
}
