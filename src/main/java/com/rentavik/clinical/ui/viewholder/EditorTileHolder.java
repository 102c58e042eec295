/*
 * Inflates an editor grid tile and keeps its click area, name, speciality and thank-count views.
 * The thank label gets a small icon once, at construction. The profile picture is handed to a
 * nested UserImageHolder in medium mode, which callers use to bind the picture.
 */
package com.rentavik.clinical.ui.viewholder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.utils.UiUtils;

public class EditorTileHolder extends ViewHolder {
    public final UserImageHolder container_profile_pic;
    public final TextView name;
    public final TextView speciality;
    public final TextView thankText;
    public final View primaryAction;

    public EditorTileHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.griditem_editor, parent, false));
        primaryAction = itemView.findViewById(R.id.primary_click_action);
        name = itemView.findViewById(R.id.name);
        speciality = itemView.findViewById(R.id.speciality);

        thankText = itemView.findViewById(R.id.text_thank);
        // The icon is set only here, so binding a tile changes just the thank text and never the
        // icon.
        Drawable drawable = UiUtils.getThemedDrawable(itemView.getContext(), R.drawable.ic_thank_mini);
        thankText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        // The nested holder owns the user image container; tile code goes through it rather than
        // touching the image views directly.
        container_profile_pic = new UserImageHolder(itemView.findViewById(R.id.container_user_image), UserImageHolder.MODE_MEDIUM);
    }

}
