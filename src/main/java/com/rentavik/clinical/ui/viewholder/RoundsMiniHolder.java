/*
 * Compact round list item with only a title, a description capped at two lines, one image and an
 * action bar, which getActionView exposes through IActionViewGetter.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.interfaces.IActionViewGetter;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class RoundsMiniHolder extends ViewHolder implements IActionViewGetter {

	
	
	public final TextView talkTitle;
	public final TextView talkDetailBody;
	public final View primary_click_action;
	public final ImageView talkImageView;


	public ActionViewHolder actionViewHolder;

	public RoundsMiniHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater.inflate(R.layout.listitem_rounds_mini, parent, false));
		Fonts fonts = Fonts.getInstance(itemView.getContext());

		primary_click_action = itemView.findViewById(R.id.primary_click_action);
		talkTitle = itemView.findViewById(R.id.title);
		talkDetailBody = itemView.findViewById(R.id.description);

		UiUtils.applyFlags(talkTitle);
		UiUtils.applyFlags(talkDetailBody);
		// Caps the body at two lines so each mini item shows a short summary whatever the text
		// length.
		talkDetailBody.setMaxLines(2);
		talkImageView = itemView.findViewById(R.id.image);
		actionViewHolder = new ActionViewHolder(itemView.findViewById(R.id.container_actions));
		talkTitle.setTypeface(fonts.getPrimaryBold());
		talkDetailBody.setTypeface(fonts.getSecondary());

	}

	@Override
	public ActionViewHolder getActionView() {
		return actionViewHolder;
	}

}
