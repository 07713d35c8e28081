/*
 * Takes the EditText found by the parent class and, once inflation is done, makes it unfocusable,
 * so no keyboard opens while taps still reach click listeners.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

/** A form field whose value comes from a picker: its EditText takes taps, not typing. */
public class OnBoardingDropdown extends OnBoardingEditText {

    public OnBoardingDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText.setFocusable(false);
        editText.setClickable(true);
    }
}
