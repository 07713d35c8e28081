/*
 * Puts a CameraFragment into the activity's content area and passes it the isFromQuestion extra,
 * which is false when the intent lacks it.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts CameraFragment (extra isFromQuestion); returns what the fragment sets. */
public class CameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first create: after recreation the fragment manager restores the fragment
        // itself, and adding again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, CameraFragment.newInstance(getIntent().getBooleanExtra("isFromQuestion", false)))
                    .commitNow();
        }
    }
}
