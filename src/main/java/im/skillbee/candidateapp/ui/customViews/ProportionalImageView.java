/*
 * Overrides measuring so the height follows the drawable's aspect ratio, and falls back to normal
 * measuring when there is no ratio to follow.
 */
package im.skillbee.candidateapp.ui.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view as wide as its parent allows and as high as its image's proportions ask. */
public class ProportionalImageView extends AppCompatImageView {

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // With no drawable, or one with no intrinsic width (a colour drawable reports -1), the
        // ratio cannot be worked out.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // For a 1080-wide spec and an 800x600 image, the height is 1080 * 600 / 800 = 810.
        setMeasuredDimension(width, width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
    }
}
