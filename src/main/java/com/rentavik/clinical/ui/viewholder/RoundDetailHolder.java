/*
 * Extends the round list holder for the detail screen. It uses the non-card layout and adds share
 * buttons, web and PDF link holders, and a titled sources section. Its description area is filled
 * one paragraph at a time through addDescriptionTextView.
 */
package com.rentavik.clinical.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.interfaces.IActionViewGetter;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class RoundDetailHolder extends RoundsHolder implements IActionViewGetter {
	public final LinearLayout container_description;

	public final ReferenceViewHolder referenceViewHolder;
	public final TextView shareWhatsapp;
	public final TextView shareGeneral;


	public final ExtLinkViewHolder extWeb;
	public final ExtLinkViewHolder extPDF;

	public RoundDetailHolder(LayoutInflater inflater, ViewGroup parent,boolean isFeatured) {
		super(inflater, parent, false , isFeatured);

		container_description = itemView.findViewById(R.id.container_description);
		shareWhatsapp = itemView.findViewById(R.id.share_whatsapp);
		shareGeneral = itemView.findViewById(R.id.share_general);
		UiUtils.applyFlags(shareGeneral);
		UiUtils.applyFlags(shareWhatsapp);

		extWeb=new ExtLinkViewHolder(itemView.findViewById(R.id.extlink_web));
		extPDF=new ExtLinkViewHolder(itemView.findViewById(R.id.extlink_pdf));


		// The description container is emptied so that only views added by addDescriptionTextView
		// appear in it.
		container_description.removeAllViews();

		// The base constructor built an action bar on container_actions; that one is hidden and
		// replaced by one on the detail-specific container, which getActionView then returns.
		actionViewHolder.itemView.setVisibility(View.GONE);
		actionViewHolder = new ActionViewHolder(itemView.findViewById(R.id.container_actions_detail));
		actionViewHolder.itemView.setBackgroundResource(R.drawable.shadow);

		referenceViewHolder = new ReferenceViewHolder(itemView.findViewById(R.id.container_reference), true);
		Fonts fonts = Fonts.getInstance(inflater.getContext());

		mContext = inflater.getContext();

		shareWhatsapp.setTypeface(fonts.getSecondaryRegular());
		shareGeneral.setTypeface(fonts.getSecondaryRegular());
	}

	private Context mContext;

	/**
	 * Each call inflates and appends one more description TextView and returns it for the caller
	 * to fill; the cast holds only if the layout's root is a TextView.
	 */
	public TextView addDescriptionTextView() {
		TextView tv = (TextView) View.inflate(itemView.getContext(), R.layout.layout_rounds_description, null);
		tv.setTypeface(Fonts.getInstance(mContext).getSecondary());
		UiUtils.applyFlags(tv);
		container_description.addView(tv);

		return tv;
	}

	@Override
	public ActionViewHolder getActionView() {
		return actionViewHolder;
	}
}
