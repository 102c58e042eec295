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

/**
 * Four fixed guideline lines with bold spans, shown numbered "1)" to "4)".
 */
public class GuideAdapter extends BaseAdapter {

    private List<CharSequence> mGuideLines;
    private Context mContext;

    public GuideAdapter(Context context) {
        mGuideLines = new ArrayList<>();
        mContext=context;
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
        //TODO move to string value and fix bold room
        SpannableStringBuilder sb0 = new SpannableStringBuilder("DailyRounds follows globally accepted standard medical publishing & peer review process.");
        // Bolds from where this 41-character suffix starts through to the end of the text, so it
        // stays aligned if the prefix changes.
        int bl=("medical publishing & peer review process.".length());
        // INCLUSIVE_INCLUSIVE would also bold text inserted at either edge. These builders are not
        // edited afterwards.
        sb0.setSpan(bss, sb0.length() - bl, sb0.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(sb0);


        SpannableStringBuilder sb = new SpannableStringBuilder("Cases you publish will be secure and confidential. All identifiable patient information will be removed before publishing to respect patient privacy.");
        // Fixed offsets 26 to 49 cover "secure and confidential". Editing the sentence moves the
        // bold range.
        sb.setSpan(bss, 26, 49, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(sb);

        SpannableStringBuilder sb1 = new SpannableStringBuilder("\u200bOnly cases or images with a definite diagnosis or conclusion will be published.");
        // The zero-width space at index 0 counts toward these fixed offsets, so removing it shifts
        // the bold range by one.
        sb1.setSpan(bss, 29, 61,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mGuideLines.add(sb1);

        SpannableStringBuilder sb2 = new SpannableStringBuilder("All submissions will be reviewed by our editorial team before publishing. This might take upto 48 hours\u200b.");
        mGuideLines.add(sb2);
    }

    @Override
    public int getCount() {
        return mGuideLines.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows read mGuideLines directly, so getItem is not used for display.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they are, because both text views are set on every call.
        if(convertView==null) {
            convertView= LayoutInflater.from(mContext).inflate(R.layout.listitem_guide,parent,false);
        }
        ((TextView) convertView.findViewById(R.id.bullettext)).setText((position + 1) + ")");
        ((TextView) convertView.findViewById(R.id.text)).setText(mGuideLines.get(position));

        return convertView;
    }
}
