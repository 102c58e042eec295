package com.rentavik.clinical.ui.customviews;

import android.graphics.Rect;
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

    /** The overlay in this package: a rectangle given to setAnchorView is the spotlight as it is. */
    @Test
    public void windowViewSpotlightsTheGivenRect() {
        WindowView overlay = new WindowView(RuntimeEnvironment.getApplication());
        overlay.setAnchorView(null, new Rect(10, 20, 110, 70), new float[]{0, 0, 0, 0});
        overlay.measure(0, 0);
        assertEquals(new Rect(10, 20, 110, 70), overlay.getAnchorRect());
    }
}
