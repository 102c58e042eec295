/*
 * Inflates the profile header layout once and keeps direct references to its views, so a binder
 * can fill them without repeated lookups. Three collapsible sections (about, affiliation,
 * qualification) are built in the compact untitled style, and each gets its own leading icon. The
 * edit action and the thanks count get themed drawables. showBadge later resets both badge views
 * and shows again only those matching badge ids parsed from a badge string.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.ui.customviews.SlidingTabLayout;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class ProfileHeaderHolder extends ViewHolder{
	
	public final TextView action_edit;
	public final TextView textDoctorId;
	public final ReferenceViewHolder exp_about;
	public final ReferenceViewHolder exp_affliation;
	public final ReferenceViewHolder exp_qualification;
	public final SlidingTabLayout profile_tabs;
	
	public final TextView textName;
	public final TextView textSpeciality;
	public final TextView textThanks;
	public final ImageView userImage;
	
	
	public final View container_badge_1;
	public final ImageView badge1;
	public final TextView badge2Name;
	
		
	public ProfileHeaderHolder(LayoutInflater inflater,ViewGroup parent) {
		super(inflater.inflate(R.layout.layout_profile, parent, false));
		
		// Passing false picks the compact style, which leaves the title text empty, so the left
		// drawable set on the next line is what tells the sections apart.
		exp_about=new ReferenceViewHolder(itemView.findViewById(R.id.exp_about), false);
		exp_about.reference_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_about_small, 0, 0, 0);
		exp_affliation=new ReferenceViewHolder(itemView.findViewById(R.id.exp_affiliation), false);
		exp_affliation.reference_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_affiliation_small, 0, 0, 0);
		exp_qualification=new ReferenceViewHolder(itemView.findViewById(R.id.exp_qualification), false);
		exp_qualification.reference_title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_degree_small, 0, 0, 0);
		profile_tabs=itemView.findViewById(R.id.profile_tabs);
		
		
		action_edit=itemView.findViewById(R.id.action_edit);
		textDoctorId=itemView.findViewById(R.id.text_doctor_id);

		// The edit icon goes in the right-hand drawable slot, while the thanks icon below goes in
		// the left one; both come from UiUtils.getThemedDrawable with the item's context.
		action_edit.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getThemedDrawable(itemView.getContext(), R.drawable.ic_profile_edit), null);
		textName=itemView.findViewById(R.id.user_name);
		textSpeciality=itemView.findViewById(R.id.user_speciality);
		textThanks=itemView.findViewById(R.id.user_thanks);
		textThanks.setCompoundDrawablesWithIntrinsicBounds(UiUtils.getThemedDrawable(itemView.getContext(), R.drawable.ic_card_thank_active),null, null, null);
		userImage=itemView.findViewById(R.id.user_image);
		container_badge_1=itemView.findViewById(R.id.container_badge);
		badge1 = itemView.findViewById(R.id.badge1);
		badge2Name=itemView.findViewById(R.id.badge2_name);
		Fonts fonts=Fonts.getInstance(inflater.getContext());

	}
	public void showBadge(String badgeDump){
		int[] badges = BadgeHelper.extract(badgeDump);


		// Both badge views are hidden first so a holder bound earlier keeps no stale badge; only
		// ids in the parsed array turn one back on.
		container_badge_1.setVisibility(View.GONE);
		badge2Name.setVisibility(View.GONE);

		if(badges!=null && badges.length>0){
			for(int item : badges){
				bindBadge(BadgeHelper.getBadge(item));

			}
		}
	}
	/**
	 * Only the top-editor and top-expert ids change anything; any other id leaves the views as
	 * showBadge reset them. The expert badge also shows its name text.
	 */
	private void bindBadge(Badge badge){

		if(badge.id==Badge.BADGE_TOP_EDITOR){
			container_badge_1.setVisibility(View.VISIBLE);
		}else if(badge.id==Badge.BADGE_TOP_EXPERT){
			badge2Name.setVisibility(View.VISIBLE);
			badge2Name.setText(badge.name);
		}
	}
}
