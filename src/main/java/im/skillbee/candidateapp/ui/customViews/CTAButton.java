/*
 * A compound call-to-action button that shows either a text label or a progress spinner inside an
 * inflated child layout, switching among three states. setupLayout reads the label and valid
 * background from XML attributes. validateButton enables the view with that stored background.
 * invalidateButton and invalidateIntermediateButton disable it with the invalid background; the
 * latter also swaps the label for the spinner and sets the flag that isButtonIntermediate reports.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.skillbee.candidateapp.R;

public class CTAButton extends RelativeLayout {

    /**
     * True only after invalidateIntermediateButton; validateButton and invalidateButton both clear
     * it.
     */
    public boolean intermediate;
    @SuppressLint("ResourceType")
    public int backgroundRes;
    public ProgressBar progressBar;
    public TextView textView;
    public RelativeLayout button;

    public CTAButton(Context context) {
        super(context);
    }

    public CTAButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The child layout must be inflated before the findViewById calls and setupLayout, because
        // both act on the views it creates.
        inflate(context, R.layout.cta_button_custom_layout, this);
        progressBar = findViewById(R.id.btn_progress);
        textView = findViewById(R.id.btn_text);
        button = findViewById(R.id.btn);

        setupLayout(context, attrs);
    }

    public CTAButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public String getBtnText() {
        // Surrounding whitespace is trimmed, so a label of " Next " returns "Next".
        return textView.getText().toString().trim();
    }

    public void invalidateButton() {
        textView.setVisibility(VISIBLE);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the button does
        // not change size between states.
        progressBar.setVisibility(INVISIBLE);
        this.setEnabled(false);
        intermediate = false;
        button.setBackgroundResource(R.drawable.cta_button_background_invalid);
    }

    public void invalidateIntermediateButton() {
        textView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
        this.setEnabled(false);
        intermediate = true;
        button.setBackgroundResource(R.drawable.cta_button_background_invalid);
    }

    public boolean isButtonIntermediate() {
        return intermediate;
    }

    public void setBtnText(String s) {
        textView.setText(s);
    }

    public void setupLayout(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CTAButton, 0, 0);
        // The valid state's background is the plain CTA background when the layout sets none.
        String text = a.getString(R.styleable.CTAButton_ctaText);
        backgroundRes = a.getResourceId(R.styleable.CTAButton_ctaValidBackground, R.drawable.cta_button_background);
        // The remaining resource attributes are read but not used.
        a.getResourceId(R.styleable.CTAButton_ctaDrawableRight, R.layout.cta_button_custom_layout);
        a.getResourceId(R.styleable.CTAButton_ctaDrawableLeft, R.layout.cta_button_custom_layout);

        textView.setText(text);
        button.setBackgroundResource(backgroundRes);
        // Recycling returns the TypedArray to the framework, so no attribute may be read from it
        // after this call.
        a.recycle();
    }

    public void validateButton() {
        textView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
        this.setEnabled(true);
        intermediate = false;
        button.setBackgroundResource(backgroundRes);
    }

}
