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

    @Test
    public void recordedReferralIsFixedAndItsPlayerFinishesTheHost() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ReferralCameraActivity activity = Robolectric.buildActivity(ReferralCameraActivity.class).setup().get();
        ReferralCameraFragment fragment = (ReferralCameraFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> fragment.mIsRecordingVideo);
        CameraFragmentTest.writeRecording(fragment.mCurrentFile, 20000);

        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReferralVideoPlayerAndUploader.class.getName(), player.getComponent().getClassName());
        assertEquals(3000, CameraFragmentTest.firstDelta(player.getStringExtra("fileUri")));

        shadowOf(activity).receiveResult(player, 200, new Intent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTakeThatCantBeParsedIsHandedOnAsRecorded() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ReferralCameraActivity activity = Robolectric.buildActivity(ReferralCameraActivity.class).setup().get();
        ReferralCameraFragment fragment = (ReferralCameraFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> fragment.mIsRecordingVideo);
        fragment.mCurrentFile.delete(); // nothing readable was left by the recorder

        fragment.mRecordVideo.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(fragment.mCurrentFile.getAbsolutePath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("fileUri"));
    }
}
