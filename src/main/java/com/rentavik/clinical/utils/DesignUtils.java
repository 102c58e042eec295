/*
 * Wraps views in a MaterialRippleLayout to add a touch ripple, using either a color resource from
 * the caller or the app's default ripple color.
 */
package com.rentavik.clinical.utils;

import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.rentavik.clinical.R;

public class DesignUtils {

    public static void addRipple(int ripple,View... views){
        for(View v : views) {
            // A view whose parent is already a ripple layout is skipped, so a second call on it
            // does not nest another wrapper.
            if (!(v.getParent() instanceof MaterialRippleLayout)) {
                MaterialRippleLayout.on(v).rippleColor(v.getContext().getResources().getColor(ripple)).rippleOverlay(true).rippleHover(true).rippleAlpha(0.2f).rippleDiameterDp(5).create();
            }
        }
    }

    public static void addRipple(View... views){
        addRipple(R.color.ripple_color,views);
    }

}
