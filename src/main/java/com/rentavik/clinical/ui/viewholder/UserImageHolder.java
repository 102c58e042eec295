/*
 * Holds the user image and badge views found under an already inflated root. It does not extend
 * RecyclerView.ViewHolder, so it can wrap any layout that contains those two ids.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.rentavik.clinical.R;

public class UserImageHolder{
    public static int MODE_MEDIUM = 0x1,MODE_SMALL = 0x3;
    public final ImageView image,badge;
    public final View itemView;
    public UserImageHolder(View root, int mode){
        this.itemView = root;
        this.image = root.findViewById(R.id.user_image);
        this.badge = root.findViewById(R.id.user_badge);
    }


}
