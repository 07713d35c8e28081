/*
 * Shows the rating bottom sheet over a bare Robolectric host activity, with a title and an image
 * URL passed as arguments. It then checks that the greeting is built from the title and that the
 * sheet's dialog opens fully expanded.
 */
package im.skillbee.candidateapp.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.R;

@RunWith(RobolectricTestRunner.class)
public class RatingBottomSheetTest {

    @Test
    public void greetsByTitleExpanded() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RatingBottomSheet sheet = new RatingBottomSheet();
        Bundle args = new Bundle();
        args.putString("title", "Ravi");
        args.putString("image", "http://127.0.0.1:8089/files/images/welcome.png");
        sheet.setArguments(args);
        sheet.show(host.getSupportFragmentManager(), "rating");
        // Showing a dialog fragment is committed through the main looper, so the paused
        // Robolectric looper must be drained before the sheet's views and dialog exist; without
        // this welcomeText is not yet set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi Ravi,\nWelcome to Skillbee!", sheet.welcomeText.getText().toString());
        // design_bottom_sheet is the Material library's container inside a bottom sheet dialog,
        // and its BottomSheetBehavior holds the state being asserted.
        FrameLayout container = sheet.getDialog().findViewById(R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(container).getState());
    }
}
