/*
 * Puts a ReferralCameraFragment built with newInstance(false) into the content area; after
 * recreation, saved state is present and the restored fragment is kept.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** Hosts ReferralCameraFragment. */
public class ReferralCameraActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, ReferralCameraFragment.newInstance(false))
                    .commitNow();
        }
    }
}
