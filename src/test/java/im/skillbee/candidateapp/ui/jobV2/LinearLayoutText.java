/*
 * Asserts that some direct child of a ViewGroup shows exactly the given text, and fails naming the
 * text otherwise; a child that is not a TextView makes the cast throw.
 */
package im.skillbee.candidateapp.ui.jobV2;

import static org.junit.Assert.fail;

import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a row's text in a list built of text views. */
final class LinearLayoutText {
    private LinearLayoutText() {
    }

    static void assertHas(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) {
                return;
            }
        }
        fail("no row " + text);
    }
}
