package com.rentavik.clinical.ui.customviews;

import android.support.annotation.NonNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaterialEditTextTest {
    private MaterialEditText mEditText;

    @Before
    public void setUp() {
        mEditText = new MaterialEditText(RuntimeEnvironment.getApplication(), null);
        mEditText.setText("abc");
    }

    @Test
    public void validateWithoutValidatorsIsTrue() {
        assertTrue(mEditText.validate());
    }

    @Test
    public void validateShowsFirstFailingMessage() {
        mEditText.addValidator(new METValidator("too short") {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return text.length() >= 3;
            }
        });
        mEditText.addValidator(new METValidator("no digit") {
            @Override
            public boolean isValid(@NonNull CharSequence text, boolean isEmpty) {
                return text.toString().matches(".*\\d.*");
            }
        });
        assertFalse(mEditText.validate());
        assertEquals("no digit", mEditText.getError().toString());
    }
}
