package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a section's title, icon and up to maxContentBox edit boxes added on demand; it is not a
 * RecyclerView holder.
 */
public class SectionViewHolder {
    public final TextView title,icon;
    public final TextView addMore;
    private final LinearLayout container_editboxes;
    public final int maxContentBox;
    public final List<EditText> editboxes;
    public final View itemView;

    public SectionViewHolder(View itemView,String sectionTitle,int sectionIcon, int maxContentBoxes) {
        this.itemView = itemView;
        this.maxContentBox = maxContentBoxes;
        title = (TextView) itemView.findViewById(R.id.section_title);
        icon = (TextView) itemView.findViewById(R.id.section_icon);
        container_editboxes = (LinearLayout) itemView.findViewById(R.id.container_section_editboxes);
        editboxes = new ArrayList<EditText>(5);
        addMore = (TextView) itemView.findViewById(R.id.section_add);
        title.setText(sectionTitle);
        icon.setCompoundDrawablesWithIntrinsicBounds(sectionIcon,0,0,0);
        // Add more is only offered when the section allows more than one box.
        addMore.setVisibility(maxContentBoxes > 1 ? View.VISIBLE : View.GONE);
    }


    /**
     * Reuses the box at position if one exists, else appends a new box at the end. Once
     * maxContentBox boxes exist nothing is bound and null is returned.
     */
    public EditText bindOrAddEditBox(int position,String hint, String text){
        if(addMore.getVisibility() == View.VISIBLE){
            addMore.setVisibility(editboxes.size() + (position < editboxes.size() ? 0 : 1) >= maxContentBox ? View.GONE : View.VISIBLE);
        }
        EditText text1 = null;
        if(editboxes.size() < maxContentBox){
            text1 = null;
            if(position < editboxes.size()) {
                text1 = editboxes.get(position);
            }
            if(text1 == null){
                text1 = (EditText) View.inflate(itemView.getContext(), R.layout.layout_editbox_sections, null);
                editboxes.add(text1);
                container_editboxes.addView(text1);
            }
            text1.setHint(hint);
            text1.setText(text);
        }
        return text1;
    }


    /**
     * One entry per box in insertion order; an empty box gives an empty string.
     */
    public String[] getSectionContent(){
        String[] t = new String[editboxes.size()];
        for(int i = 0; i < editboxes.size(); i++){
            t[i] = editboxes.get(i).getText().toString();
        }
        return t;
    }

    /**
     * Takes a View visibility constant, whatever the parameter name says.
     */
    public void setVisibility(int gone){
        itemView.setVisibility(gone);
    }

}
