/*
 * Binds one round in a feed: title, body, an image gallery, either an author row or a featured
 * banner, up to four poll options, and an action bar. The constructor picks the card or plain
 * layout. Through isFeatured it also picks between the author row and the featured banner, and
 * fields that exist only in the author row stay null for featured holders. Callers then use
 * bindOptionUI for each option, setOptionsVisibity for the poll block and showBadge for author
 * badges.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.BadgeHelper;
import com.rentavik.clinical.interfaces.IActionViewGetter;
import com.rentavik.clinical.models.Badge;
import com.rentavik.clinical.models.Option;
import com.rentavik.clinical.ui.adapters.GalleryAdapter;
import com.rentavik.clinical.ui.assist.SnappyLinearLayoutManager;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.Fonts;
import com.rentavik.clinical.utils.UiUtils;

public class RoundsHolder extends ViewHolder implements IActionViewGetter {

	/**
	 * One poll color per option slot, handed in order to options 1 to 4.
	 */
	private static int[] bgs = new int[] { Color.parseColor("#9900B3D3"),Color.parseColor("#99DE7433"), Color.parseColor("#998BC34A"),Color.parseColor("#99EA7286") };

	public final boolean isFeatured;
	public final TextView talkTitle;
	public final TextView talkDetailBody;
	public final View primary_click_action;
	public final View container_user_profile;
	public final View container_image;
	public final View container_featured;
	public final ImageView profilePic;
	public final TextView userName;
	public final TextView userSpeciality;
	public final TextView publishedDate;
	public ActionViewHolder actionViewHolder;
	public final RoundsOptionHolder[] options;
	private final View optionsParent;
	public final GalleryAdapter galleryAdapter;
	public final RecyclerView gallery;
	public final ImageView badge1;
	public final TextView badge2Name;

	public RoundsHolder(LayoutInflater inflater, ViewGroup parent,boolean isFeatureCard) {
		// Defaults to the card layout.
		this(inflater, parent, true, isFeatureCard);
	}

	public RoundsHolder(LayoutInflater inflater, ViewGroup parent, boolean inCard, boolean isFeatured) {
		super(inflater.inflate(inCard ? R.layout.listitem_rounds_card : R.layout.listitem_rounds, parent, false));
		Fonts fonts = Fonts.getInstance(itemView.getContext());
		this.isFeatured = isFeatured;
		primary_click_action = itemView.findViewById(R.id.primary_click_action);
		container_user_profile = itemView.findViewById(R.id.container_user);
		container_image = itemView.findViewById(R.id.container_image);
		container_featured = itemView.findViewById(R.id.container_featured);
		talkTitle = itemView.findViewById(R.id.title);
		talkDetailBody = itemView.findViewById(R.id.description);
		optionsParent = itemView.findViewById(R.id.container_mcq);
		UiUtils.applyFlags(talkTitle);
		UiUtils.applyFlags(talkDetailBody);

        gallery = itemView.findViewById(R.id.gallery);

        SnappyLinearLayoutManager layoutManager = new SnappyLinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        gallery.setLayoutManager(layoutManager);


        // Any other tag, or none, leads to a new adapter that is both stored as the tag and
        // attached. The reuse branch does not call setAdapter, so it relies on the adapter having
        // been attached when it was first stored.
        Object tag=gallery.getTag();
        // reuse an adapter already stored on the gallery view
        if(tag!=null && tag instanceof GalleryAdapter) {
            galleryAdapter = (GalleryAdapter) tag;
        }
        else{
            galleryAdapter=new GalleryAdapter(itemView.getContext(),true);
            gallery.setTag(galleryAdapter);
            gallery.setAdapter(galleryAdapter);
        }


        // Featured holders hide the author row and show the banner, whose title serves as
        // userName. profilePic, userSpeciality, publishedDate and both badge views stay null, so
        // showBadge and any code touching them must run only for non-featured holders.
        if (isFeatured) {
            container_user_profile.setVisibility(View.GONE);
            container_featured.setVisibility(View.VISIBLE);
            profilePic = null;
            userName = container_featured.findViewById(R.id.feature_title);
            UiUtils.applyFlags(userName);
            container_featured.findViewById(R.id.share).setVisibility(View.GONE);
            userSpeciality = null;
            publishedDate = null;
            badge1=null;
            badge2Name=null;
            userName.setTypeface(fonts.getSecondary());
        } else {
            container_user_profile.setVisibility(View.VISIBLE);
			container_featured.setVisibility(View.GONE);
            profilePic = container_user_profile.findViewById(R.id.user_image);
            userName = container_user_profile.findViewById(R.id.user_name);
            userSpeciality = container_user_profile.findViewById(R.id.user_speciality);
            publishedDate = container_user_profile.findViewById(R.id.date);
            badge1 = container_user_profile.findViewById(R.id.badge);
            badge2Name = container_user_profile.findViewById(R.id.badge2_name);
            userName.setTypeface(fonts.getSecondaryRegular());
        }

        actionViewHolder = new ActionViewHolder(itemView.findViewById(R.id.container_actions));

        // Option holders get ids 1 to 4, matching their layout slots, so an id maps back to
        // options[id - 1].
        options = new RoundsOptionHolder[4];
        options[0] = new RoundsOptionHolder(optionsParent.findViewById(R.id.option_1), 1, bgs[0]);
        options[1] = new RoundsOptionHolder(optionsParent.findViewById(R.id.option_2), 2, bgs[1]);
        options[2] = new RoundsOptionHolder(optionsParent.findViewById(R.id.option_3), 3, bgs[2]);
        options[3] = new RoundsOptionHolder(optionsParent.findViewById(R.id.option_4), 4, bgs[3]);
        talkTitle.setTypeface(fonts.getPrimaryBold());

        // Guarded because these two views are null for featured holders.
        if(!isFeatured){
            userSpeciality.setTypeface(fonts.getSecondaryRegular());
            publishedDate.setTypeface(fonts.getSecondaryRegular());
        }
        talkDetailBody.setTypeface(fonts.getSecondary());
	}

	/**
	 * A null option, or one with empty text, hides the whole slot. Otherwise the poll percentage
	 * shows only once the case is solved; before that, 0 is passed, which hides the bar and the
	 * label. For example, a solved option with pollPercent 35 shows 35%, and an unsolved one shows
	 * nothing. The icon marks whether this is the correct answer.
	 */
	public void bindOptionUI(RoundsOptionHolder optionVH, Option option, boolean isCorrectOption, boolean isCaseSolved, boolean animate,
							 AnimUtils.AnimationEndListener endListener) {
		String optionText=option==null? "" :option.option;
		if (option != null && !TextUtils.isEmpty(optionText)) {
			optionVH.setVisibility(View.VISIBLE);
			optionVH.separator.setVisibility(View.VISIBLE);
			optionVH.text.setText(optionText);
			optionVH.setPercentage(isCaseSolved?option.pollPercent:0, animate,endListener);
			optionVH.image.setImageResource(isCorrectOption ? R.drawable.ic_option_correct : R.drawable.ic_option_default);

		} else {
			optionVH.setVisibility(View.GONE);
		}

	}

	public void setOptionsVisibity(boolean visibility) {

		int visibilityValue = visibility ? View.VISIBLE : View.GONE;
		// setVisibility is called only when the wanted value differs from the current one.
		if (optionsParent.getVisibility() != visibilityValue)
			optionsParent.setVisibility(visibilityValue);

	}

	/**
	 * Both badges are hidden first so a reused holder drops earlier ones. Every double-quote
	 * character is removed from the string before BadgeHelper parses it; a null string is passed
	 * on unchanged.
	 */
	public void showBadge(String badgeDump) {

		badge1.setVisibility(View.GONE);
		badge2Name.setVisibility(View.GONE);

		if (badgeDump != null) {
			badgeDump = badgeDump.replace("\"", "");
		}
		int[] badges = BadgeHelper.extract(badgeDump);
		if (badges != null && badges.length > 0) {
			for (int item : badges) {
				bindBadge(BadgeHelper.getBadge(item));

			}
		}
	}

	/**
	 * Only the top-editor and top-expert ids change a view, and the latter also sets the badge
	 * name; other ids are ignored.
	 */
	private void bindBadge(Badge badge){

		if(badge.id==Badge.BADGE_TOP_EDITOR){
			badge1.setVisibility(View.VISIBLE);
		}else if(badge.id==Badge.BADGE_TOP_EXPERT){
			badge2Name.setVisibility(View.VISIBLE);
			badge2Name.setText(badge.name);
		}
	}
	@Override
	public ActionViewHolder getActionView() {
		return actionViewHolder;
	}
}
