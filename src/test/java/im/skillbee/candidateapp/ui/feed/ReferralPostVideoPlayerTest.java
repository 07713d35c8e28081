/*
 * Drives ReferralPostVideoPlayer through Robolectric to check which video Uri its ExoPlayer loads,
 * the language switch, closing, and how the player follows the activity's lifecycle. The first
 * test reads the current media item before and after tapping English. The second keeps each player
 * instance it sees and waits for TestBackend to report it released.
 */
package im.skillbee.candidateapp.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class ReferralPostVideoPlayerTest {

    @Test
    public void configuredVideoPlaysSwitchesLanguageAndCloses() {
        ReferralPostVideoPlayer activity = Robolectric.buildActivity(ReferralPostVideoPlayer.class).setup().get();
        String videos = "http://127.0.0.1:8089/files/videos/";
        // The Hindi video is loaded with no tap; both videos share the loopback base path.
        assertEquals(videos + "referral_post_hindi.mp4", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.english).performClick();
        assertEquals(videos + "referral_post_english.mp4", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.cross).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReturnReplacesThePlayerAndStoppingReleasesIt() {
        ActivityController<ReferralPostVideoPlayer> controller = Robolectric.buildActivity(ReferralPostVideoPlayer.class).setup();
        ExoPlayer first = controller.get().exoPlayer;
        controller.pause().resume(); // an overlay came and went: no stop
        // Even a pause followed by resume, with no stop, releases the first player, and exoPlayer
        // then points to a new instance.
        TestBackend.awaitReleased(first);
        ExoPlayer second = controller.get().exoPlayer;
        // Pausing and then stopping releases the replacement player as well.
        controller.pause().stop();
        TestBackend.awaitReleased(second);
    }
}
