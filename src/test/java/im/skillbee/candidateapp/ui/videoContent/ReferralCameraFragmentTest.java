/*
 * Checks the referral camera the same way as CameraFragmentTest and reuses its writeRecording and
 * firstDelta helpers: record, write a small MP4 as the take, stop, and check the player intent.
 * Only one back camera is registered, inside recording(), and neither test switches cameras.
 */
package im.skillbee.candidateapp.ui.videoContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import im.skillbee.candidateapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReferralCameraFragmentTest {

    /**
     * Set by recording() and read by stop(), so each test must call recording() before stop().
     */
    private ReferralCameraActivity activity;

    /** The fragment on its host, recording. */
    private ReferralCameraFragment recording() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        activity = Robolectric.buildActivity(ReferralCameraActivity.class).setup().get();
        ReferralCameraFragment fragment = (ReferralCameraFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The same mRecordVideo button both starts and stops recording.
        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> fragment.mIsRecordingVideo);
        return fragment;
    }

    /** Stops the recording and returns the player it opens. */
    private Intent stop(ReferralCameraFragment fragment) {
        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void recordedReferralIsFixedAndItsPlayerFinishesTheHost() throws Exception {
        ReferralCameraFragment fragment = recording();
        CameraFragmentTest.writeRecording(fragment.mCurrentFile, 20000);

        Intent player = stop(fragment);
        assertEquals(ReferralVideoPlayerAndUploader.class.getName(), player.getComponent().getClassName());
        // A first delta of 20000 must come back as 3000 in the file the player is given.
        assertEquals(3000, CameraFragmentTest.firstDelta(player.getStringExtra("fileUri")));

        // A 200 result with an empty intent is enough to finish the host.
        shadowOf(activity).receiveResult(player, 200, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTakeThatCantBeParsedIsHandedOnAsRecorded() {
        ReferralCameraFragment fragment = recording();
        fragment.mCurrentFile.delete(); // nothing readable was left by the recorder
        assertEquals(fragment.mCurrentFile.getAbsolutePath(), stop(fragment).getStringExtra("fileUri"));
    }
}
