/*
 * Wraps a collapsible sources section: a clickable title row with a rotating arrow, and a content
 * container holding HTML text. The click listener is shared by every instance and finds its holder
 * through the view tag set in the constructor. It then calls toggleReferences, which opens a
 * closed section or closes an open one. bindHtmlContent decides whether the whole section is shown
 * at all.
 */
package com.rentavik.clinical.ui.viewholder;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.assist.RoundsTagHandler;

public class ReferenceViewHolder {

    /**
     * One static listener serves every instance, which works only because the constructor stores
     * the holder as the title row's tag. A click toggles only when there is reference text or the
     * content container has more than one child, so an empty section does not open.
     */
    private static final View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ReferenceViewHolder rvh = (ReferenceViewHolder) v.getTag();
            if (!TextUtils.isEmpty(rvh.reference_text.getText()) || rvh.container_references_content.getChildCount() > 1)
                rvh.toggleReferences();

        }
    };
    public final TextView reference_text;
    public final TextView reference_title;
    private final LinearLayout container_reference_section;
    private final LinearLayout container_references_content;
    public final View itemView;
    public final ImageView reference_section_arrow;

    /**
     * showdefaultTitle true gives uniform default padding and a fixed title in the secondary text
     * color. False gives an indented compact look with an empty title in the theme color, for
     * callers that label the row themselves.
     */
    public ReferenceViewHolder(View view, boolean showdefaultTitle) {
        itemView = view;
        Resources res = itemView.getResources();
        int color_theme = res.getColor(R.color.apptheme);
        container_reference_section = itemView.findViewById(R.id.container_reference_section);
        container_references_content = itemView.findViewById(R.id.container_reference_content);
        reference_section_arrow = container_reference_section.findViewById(R.id.reference_section_arrow);
        // Tints the arrow with the theme color; SRC_IN keeps the icon's shape and replaces its
        // color.
        reference_section_arrow.setColorFilter(color_theme, PorterDuff.Mode.SRC_IN);
        reference_text = itemView.findViewById(R.id.references_content_text);
        reference_title = itemView.findViewById(R.id.reference_section_title);
        container_reference_section.setTag(this);
        container_reference_section.setOnClickListener(click);

        if (showdefaultTitle) {
            int padding = res.getDimensionPixelSize(R.dimen.padding_default);
            container_reference_section.setPadding(padding, padding, padding, padding);
            container_references_content.setPadding(padding, padding, padding, padding);
            reference_title.setText("Sources & References");
            reference_title.setTextColor(res.getColor(R.color.text_secondary_light));
            reference_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_small_secondary));
        } else {
            int pad_default_half = res.getDimensionPixelSize(R.dimen.padding_default_half);
            // Quarter padding is half of the half padding, truncated. For example, a half padding
            // of 9 px gives a left inset of 36 px, top and bottom of 4 px and right of 9 px.
            int pad_default_quarter = (int) (pad_default_half * 0.5);
            container_reference_section.setPadding(pad_default_half * 4, pad_default_quarter, pad_default_half, pad_default_quarter);
            container_references_content.setPadding(pad_default_half * 4, pad_default_quarter, pad_default_half, pad_default_quarter);
            reference_title.setText("");
            reference_title.setTextColor(res.getColor(R.color.apptheme));
            reference_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ts_small_primary));
        }
    }

    /**
     * If expanding changed nothing, the section was not GONE, so collapsing is tried; a section
     * left INVISIBLE matches neither check and stays as it is.
     */
    public void toggleReferences() {
        if (!expandReference())
            collapseReferences();

    }

    /**
     * Returns true only when it actually opened the section, turning the arrow to 90 degrees over
     * 200 ms.
     */
    public boolean expandReference() {
        boolean result = false;
        if (container_references_content.getVisibility() == View.GONE) {
            container_references_content.setVisibility(View.VISIBLE);
            reference_section_arrow.animate().rotation(90.0f).setDuration(200).start();
            result = true;
        }
        return result;
    }

    /**
     * Mirrors expandReference: closes a VISIBLE section, turns the arrow back to 0 degrees and
     * returns true; otherwise returns false.
     */
    public boolean collapseReferences() {
        boolean result = false;
        if (container_references_content.getVisibility() == View.VISIBLE) {
            container_references_content.setVisibility(View.GONE);
            reference_section_arrow.animate().rotation(0.0f).setDuration(200).start();
            result = true;
        }
        return result;
    }

    private ValueAnimator slideAnimator(int start, int end) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams lp = container_references_content.getLayoutParams();
                lp.height = value;
                container_references_content.setLayoutParams(lp);
            }
        });
        return animator;
    }

    public void setVisibility(int visibility) {
        itemView.setVisibility(visibility);

    }

    /**
     * A null or whitespace-only string hides the whole section, title row included. Otherwise the
     * text is parsed as HTML with the app's RoundsTagHandler and no image getter.
     */
    public void bindHtmlContent(String references) {
        if (references == null)
            setVisibility(View.GONE);
        else {
            if (references.trim().length() <= 0)
                setVisibility(View.GONE);
            else {
                setVisibility(View.VISIBLE);
                reference_text.setText(Html.fromHtml(references, null, RoundsTagHandler.getInstance()));
            }
        }
    }
}
