/*
 * Builds a CTAButton from a Robolectric attribute set and checks how it maps its XML attributes.
 * It then checks how it moves between the intermediate, invalid and valid states. Each background
 * is identified by the drawable resource it was created from.
 */
package im.skillbee.candidateapp.ui.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.R;

@RunWith(RobolectricTestRunner.class)
public class CTAButtonTest {

    @Test
    public void statesFollowTheAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The text carries surrounding spaces, so a getBtnText result of "Apply" proves the
        // attribute is trimmed.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ctaText, "  Apply  ")
                .addAttribute(R.attr.ctaValidBackground, "@drawable/cta_button_background")
                .build();
        CTAButton button = new CTAButton(activity, attrs);
        assertEquals("Apply", button.getBtnText());
        assertEquals(R.drawable.cta_button_background, shadowOf(button.button.getBackground()).getCreatedFromResId());

        // The intermediate state disables the button and shows the progress bar in place of the
        // label.
        button.invalidateIntermediateButton();
        assertFalse(button.isEnabled());
        assertTrue(button.isButtonIntermediate());
        assertEquals(View.VISIBLE, button.progressBar.getVisibility());
        assertEquals(View.INVISIBLE, button.textView.getVisibility());

        // Invalidating leaves the intermediate state, brings the label back and switches to the
        // invalid background. Validating then re-enables the button and restores the background
        // named by ctaValidBackground.
        button.invalidateButton();
        assertFalse(button.isButtonIntermediate());
        assertEquals(R.drawable.cta_button_background_invalid, shadowOf(button.button.getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, button.textView.getVisibility());

        button.validateButton();
        assertTrue(button.isEnabled());
        assertEquals(R.drawable.cta_button_background, shadowOf(button.button.getBackground()).getCreatedFromResId());

        // a layout that sets no valid-state background gets the plain CTA background
        CTAButton plain = new CTAButton(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ctaText, "Next").build());
        assertEquals(R.drawable.cta_button_background, shadowOf(plain.button.getBackground()).getCreatedFromResId());
    }
}
