package com.rentavik.clinical.ui.customviews;

/**
 * A check for {@link MaterialEditText}: isValid(text, isEmpty) decides, and the error message is
 * shown on the field when it fails. Runs on the library's validation.
 */
public abstract class METValidator extends com.rengwuxian.materialedittext.validation.METValidator {

    public METValidator(String errorMessage) {
        super(errorMessage);
    }
}
