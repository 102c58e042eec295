/*
 * Placeholder adapter that, while enabled, shows three notification-type rows labelled "DUMMY 0"
 * to "DUMMY 2" by position, filling only each row's text view.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.viewholder.NotifcationViewHolder;
import com.rentavik.clinical.ui.viewholder.ViewHolder;

public class DummyRecyclerAdapter extends RecyclerAdapter<ViewHolder> {

    public DummyRecyclerAdapter(Context context) {
        super(context, true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NotifcationViewHolder(LayoutInflater.from(mContext),parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ((TextView)holder.itemView.findViewById(R.id.text)).setText("DUMMY "+position);
    }

    @Override
    public int getItemViewType(int position) {
        return VHT_NOTIFICATION;
    }

    @Override
    public int getItemCount() {
        // A disabled adapter reports no rows.
        return mEnabled ? 3 : 0;
    }
}
