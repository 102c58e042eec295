/*
 * Wraps an already inflated section layout made of a title, an icon, an add-more label and a
 * container that grows a list of edit boxes on demand. The constructor fills in the title and
 * icon, and shows add-more only when more than one box is allowed. bindOrAddEditBox reuses a box
 * or inflates a new one up to maxContentBox, and hides add-more once that limit is reached.
 * getSectionContent reads the texts back in box order.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentavik.clinical.R;

import java.util.ArrayList;
import java.util.List;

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
        title = itemView.findViewById(R.id.section_title);
        icon = itemView.findViewById(R.id.section_icon);
        container_editboxes = itemView.findViewById(R.id.container_section_editboxes);
        editboxes = new ArrayList<EditText>(5);
        addMore = itemView.findViewById(R.id.section_add);
        title.setText(sectionTitle);
        icon.setCompoundDrawablesWithIntrinsicBounds(sectionIcon,0,0,0);
        addMore.setVisibility(maxContentBoxes > 1 ? View.VISIBLE : View.GONE);
    }


    public EditText bindOrAddEditBox(int position,String hint, String text){
        if(addMore.getVisibility() == View.VISIBLE){
            // Binding a position that needs a new box counts that box ahead of time. With
            // maxContentBox 3 and two boxes, position 2 gives 2 + 1 = 3, which reaches the limit
            // and hides add-more, while position 0 gives 2 and keeps it visible. Once hidden, the
            // label is not checked again.
            addMore.setVisibility(editboxes.size() + (position < editboxes.size() ? 0 : 1) >= maxContentBox ? View.GONE : View.VISIBLE);
        }
        EditText editBox = null;
        // Once the list holds maxContentBox boxes, every call returns null and binds nothing.
        // Below the limit, a position at or past the current count appends one new box at the end,
        // whatever the position value is.
        if(editboxes.size() < maxContentBox){
            if(position < editboxes.size()) {
                editBox = editboxes.get(position);
            }
            if(editBox == null){
                // The box is inflated with no parent and then added to both the container and the
                // list, so list order follows the order the boxes were added.
                editBox = (EditText) View.inflate(itemView.getContext(), R.layout.layout_editbox_sections, null);
                editboxes.add(editBox);
                container_editboxes.addView(editBox);
            }
            editBox.setHint(hint);
            editBox.setText(text);
        }
        return editBox;
    }


    /**
     * Returns one string per box, in list order. The array has length zero when no box has been
     * bound yet.
     */
    public String[] getSectionContent(){
        String[] contents = new String[editboxes.size()];
        for(int i = 0; i < editboxes.size(); i++){
            contents[i] = editboxes.get(i).getText().toString();
        }
        return contents;
    }

    /**
     * Takes a View visibility constant.
     */
    public void setVisibility(int visibility){
        itemView.setVisibility(visibility);
    }

}
