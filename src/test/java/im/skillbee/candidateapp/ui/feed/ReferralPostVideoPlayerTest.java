package im.skillbee.candidateapp.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.R;

@RunWith(RobolectricTestRunner.class)
public class ReferralPostVideoPlayerTest {

    @Test
    public void configuredVideoPlaysSwitchesLanguageAndCloses() {
        ReferralPostVideoPlayer activity = Robolectric.buildActivity(ReferralPostVideoPlayer.class).setup().get();
        String videos = "http://127.0.0.1:8089/files/videos/";
        assertEquals(videos + "referral_post_hindi.mp4", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.english).performClick();
        assertEquals(videos + "referral_post_english.mp4", activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.cross).performClick();
        assertTrue(activity.isFinishing());
    }
}
