/*
 * Supplies four fixed guideline sentences for a list, each shown after a numbered bullet such as
 * "1)". The sentences are built once in the constructor as spannables: three get a bold range set
 * by character offsets, and the last is left plain. Rows reuse a recycled view when one is offered
 * and otherwise inflate listitem_guide.
 */
package com.rentavik.clinical.ui.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentavik.clinical.R;

import java.util.ArrayList;
import java.util.List;

public class GuideAdapter extends BaseAdapter {

    private List<CharSequence> mGuideLines;
    private Context mContext;

    public GuideAdapter(Context context) {
        mGuideLines = new ArrayList<>();
        mContext=context;
        // One StyleSpan instance is set on each of the first three lines.
        StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
        //TODO move to string value and fix bold room
        SpannableStringBuilder line1 = new SpannableStringBuilder("DailyRounds follows globally accepted standard medical publishing & peer review process.");
        // Bolds the closing phrase by counting back its length from the end, so the range follows
        // the text if earlier words change.
        int boldLength=("medical publishing & peer review process.".length());
        line1.setSpan(bold, line1.length() - boldLength, line1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(line1);


        SpannableStringBuilder line2 = new SpannableStringBuilder("Cases you publish will be secure and confidential. All identifiable patient information will be removed before publishing to respect patient privacy.");
        // Offsets 26 to 49 cover "secure and confidential", leaving the period plain. They must be
        // updated if the sentence changes.
        line2.setSpan(bold, 26, 49, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(line2);

        SpannableStringBuilder line3 = new SpannableStringBuilder("\u200bOnly cases or images with a definite diagnosis or conclusion will be published.");
        // The leading zero-width space shifts every index by one, so 29 to 61 span "definite
        // diagnosis or conclusion".
        line3.setSpan(bold, 29, 61,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(line3);

        SpannableStringBuilder line4 = new SpannableStringBuilder("All submissions will be reviewed by our editorial team before publishing. This might take upto 48 hours\u200b.");
        mGuideLines.add(line4);
    }

    @Override
    public int getCount() {
        return mGuideLines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null) {
            // Inflated without attaching, since the list adds the returned view itself.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.listitem_guide,parent,false);
        }
        ((TextView) convertView.findViewById(R.id.bullettext)).setText((position + 1) + ")");
        ((TextView) convertView.findViewById(R.id.text)).setText(mGuideLines.get(position));

        return convertView;
    }
}
