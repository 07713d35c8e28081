/*
 * A TextureView for showing the camera preview that adds nothing beyond the two standard
 * constructors, one for code and one for XML inflation.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/** The camera preview's surface. */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
