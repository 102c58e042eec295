package com.rentavik.clinical.ui.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's MaterialEditText. validate() runs the validators in the order they were added,
 * shows the first failing one's message as the error, and is true when there are none.
 */
public class MaterialEditText extends com.rengwuxian.materialedittext.MaterialEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText addValidator(METValidator validator) {
        super.addValidator(validator);
        return this;
    }
}
