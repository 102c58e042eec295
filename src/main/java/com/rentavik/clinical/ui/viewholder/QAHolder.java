/*
 * Holds one quiz review row: a header, a question image, an explanation, four answer options and a
 * sources section in the default titled style. The options are kept both as named fields and in an
 * index array, so binders can address them either way and loop over them.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.Fonts;

public class QAHolder extends ViewHolder {

	public final TextView[] options = new TextView[4];
	public final TextView reviewHeader;
	public final TextView reviewExplanation;
	public final ImageView reviewImage;
	public final TextView reviewOption_1;
	public final TextView reviewOption_2;
	public final TextView reviewOption_3;
	public final TextView reviewOption_4;
	public final ReferenceViewHolder referenceViewHolder;

	public QAHolder(LayoutInflater inflater, ViewGroup parent) {
		super(inflater.inflate(R.layout.review_list_adapter, parent, false));

		reviewHeader = itemView.findViewById(R.id.reveiew_header);
		reviewImage = itemView.findViewById(R.id.review_question_image);
		reviewExplanation = itemView.findViewById(R.id.reveiew_option_explanation);
		reviewOption_1 = itemView.findViewById(R.id.reveiew_option_1);
		// Each named option is stored at index n-1 of options, so options[i] and
		// reviewOption_(i+1) are the same view.
		options[0] = reviewOption_1;
		reviewOption_2 = itemView.findViewById(R.id.reveiew_option_2);
		options[1] = reviewOption_2;
		reviewOption_3 = itemView.findViewById(R.id.reveiew_option_3);
		options[2] = reviewOption_3;
		reviewOption_4 = itemView.findViewById(R.id.reveiew_option_4);
		options[3] = reviewOption_4;

		referenceViewHolder = new ReferenceViewHolder(itemView.findViewById(R.id.container_reference), true);
		Fonts fonts = Fonts.getInstance(inflater.getContext());
		reviewExplanation.setTypeface(fonts.getSecondary());

		// Relies on all four slots having been filled above; a null slot would fail here.
		for (TextView tv : options) {
			tv.setTypeface(fonts.getSecondary());
		}
	}
}
