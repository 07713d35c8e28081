/*
 * The field is looked up only when inflation finishes, and every other method acts on it, so they
 * must not run before onFinishInflate.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A form field around the EditText given in its layout; an invalid value shows its message on it. */
public class OnBoardingEditText extends LinearLayout {
    public EditText editText;

    public OnBoardingEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child in the layout must be an EditText, or this cast throws.
        editText = (EditText) getChildAt(0);
    }

    public void validateEditText() {
        // A null error clears the message that invalidateEditText shows.
        editText.setError(null);
    }

    public void invalidateEditText(String message) {
        editText.setError(message);
    }

    public void setText(String text) {
        editText.setText(text);
    }
}
