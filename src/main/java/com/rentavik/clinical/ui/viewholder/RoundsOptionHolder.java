/*
 * Drives one poll answer row: its text, its icon, and a percentage shown either as a static
 * PercentageView or as a plain bar that grows by animation. setPercentage picks between the two,
 * and a percentage of zero or less hides every percentage view.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.rentavik.clinical.R;
import com.rentavik.clinical.ui.customviews.PercentageView;
import com.rentavik.clinical.utils.AnimUtils;
import com.rentavik.clinical.utils.Fonts;

public class RoundsOptionHolder  {
	private final View itemView;
	public final MaterialRippleLayout rippleLayout;
	private final PercentageView percentageView;
	private final View percentView;
	public final TextView percentText;
	public final TextView text;
	public final int id;
	public final ImageView image;
	public final View separator;
	private final int pollColor;

	/**
	 * pollColor colors both the animated bar set up here and the static view drawn in
	 * setPercentage, so the two modes match.
	 */
	public RoundsOptionHolder(View view, int id,int pollColor) {
		itemView = view;
		this.pollColor=pollColor;
		rippleLayout = view.findViewById(R.id.ripple);
		percentageView = view.findViewById(R.id.percentview1);
		percentView = view.findViewById(R.id.percentview2);
		percentView.setBackgroundColor(pollColor);
		percentText = view.findViewById(R.id.percent);
		this.id = id;
		image = view.findViewById(R.id.option_image);
		text = view.findViewById(R.id.option_text);
		separator = view.findViewById(R.id.option_separator);
		// The ripple view's tag carries the option number, so code holding only the ripple view
		// can tell which option it belongs to.
		rippleLayout.setTag(id);
		Fonts font = Fonts.getInstance(view.getContext());
		text.setTypeface(font.getSecondary());
		text.setTextSize(15);
	}

	/**
	 * The animated width is the row width times percent/100; for example, 400 px at 25% gives 100
	 * px. Before layout, getWidth returns 0, so the bar stays empty. The end listener is attached
	 * only on the animated path, so in the static and zero cases it is never called.
	 */
	public void setPercentage(int percent, boolean animate,AnimUtils.AnimationEndListener endListener) {
		if (percent > 0) {
			if (animate) {
				float width = itemView.getWidth() * (percent / 100f);
				percentageView.setVisibility(View.GONE);

				percentView.getLayoutParams().width = 0;
				percentView.setVisibility(View.VISIBLE);
				ResizeAnimation anim = new ResizeAnimation(percentView);
				anim.setDuration(500);
				anim.setAnimationListener(endListener);
				anim.setParams(0, (int) width);
				percentView.startAnimation(anim);
			} else {
				percentageView.setVisibility(View.VISIBLE);
				percentView.setVisibility(View.GONE);
				percentageView.setPercent(pollColor, percent);
			}

			percentText.setText(percent + "%");
			percentText.setVisibility(View.VISIBLE);
		} else {
			percentageView.setVisibility(View.GONE);
			percentText.setVisibility(View.GONE);
			percentView.setVisibility(View.GONE);
		}
	}
	public void setPercentage(int percent, boolean animate) {
		setPercentage(percent, animate,null);

	}

	public void setVisibility(int visibility) {
		itemView.setVisibility(visibility);

	}
}
