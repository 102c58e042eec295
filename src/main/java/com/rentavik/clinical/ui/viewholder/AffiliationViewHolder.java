/*
 * Wraps an already inflated form with four labelled text rows: name, two address lines and city.
 * The constructor sets each row's label and keeps its edit box. getAffiliation reads the current
 * text of those boxes into an Affiliation model each time it is called, so it reflects whatever
 * the user has typed so far.
 */
package com.rentavik.clinical.ui.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rentavik.clinical.R;
import com.rentavik.clinical.models.Affiliation;

public class AffiliationViewHolder {
    public final View itemView;
    public final EditText name;
    public final EditText address1;
    public final EditText address2;
    public final EditText city;

    public AffiliationViewHolder(View view){
        itemView = view;

        // row is reassigned for each included row, and lookups are scoped to it because all rows share the
        // same child ids.
        View row = itemView.findViewById(R.id.affiliation_name);
        TextView nameTextView = row.findViewById(R.id.title);
        nameTextView.setText(getTitle(R.string.sfc_name));
        name = row.findViewById(R.id.editbox);

        row = itemView.findViewById(R.id.affiliation_address_1);
        TextView address1TextView = row.findViewById(R.id.title);
        address1TextView.setText(getTitle(R.string.edit_address_1));
        address1 = row.findViewById(R.id.editbox);

        row = itemView.findViewById(R.id.affiliation_address_2);
        TextView address2TextView = row.findViewById(R.id.title);
        address2TextView.setText(getTitle(R.string.edit_address_2));
        address2 = row.findViewById(R.id.editbox);

        row = itemView.findViewById(R.id.affiliation_city);
        TextView cityTextview = row.findViewById(R.id.title);
        cityTextview.setText(getTitle(R.string.edit_city_town));
        city = row.findViewById(R.id.editbox);
    }

    /**
     * Appends a colon to the resource string, so a label such as City is shown as City:.
     */
    private String getTitle(int id){
        return itemView.getResources().getString(id) + ":";
    }

    public Affiliation getAffiliation(){
        Affiliation affiliation;
        String nameStr = name.getText().toString();
        // An empty name means there is no affiliation. Null is returned even when the address or
        // city boxes hold text, so callers must handle null.
        if(TextUtils.isEmpty(nameStr)){
            affiliation = null;
        }else {
            affiliation = new Affiliation(nameStr);
            // Address lines and city are copied exactly as typed, so they may be empty strings.
            affiliation.address1 = address1.getText().toString();
            affiliation.address2 = address2.getText().toString();
            affiliation.city = city.getText().toString();
        }
        return affiliation;
    }
}
