/*
 * Checks which video the player loads for the signed-in user's country and language, and that each
 * ExoPlayer is released when the activity leaves the foreground. Each test starts the local
 * backend, signs in a user, builds the activity and reads the URI of the player's current media
 * item.
 */
package im.skillbee.candidateapp.ui.videoContent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;




import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class FraudVideoActivityTest {
    /**
     * The backend serves these files under /files/videos/ on its port 8089.
     */
    private static final String VIDEOS = "http://127.0.0.1:8089/files/videos/";

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    private static String playing(FraudVideoActivity activity) {
        // Reads the URI of the current media item; with no item set, getCurrentMediaItem gives
        // null and this throws.
        return activity.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void countrysVideoPlaysInHindiThenEnglishAndCloses() {
        TestBackend.signIn("u-india");
        FraudVideoActivity activity = Robolectric.buildActivity(FraudVideoActivity.class).setup().get();
        // Hindi is loaded first for an India user, and the English button switches the media item
        // in the same player.
        assertEquals(VIDEOS + "fraud_india_hindi.mp4", playing(activity));

        activity.findViewById(R.id.english).performClick();
        assertEquals(VIDEOS + "fraud_india_english.mp4", playing(activity));
        // Waits until the player has loaded the English file from the backend before the cross
        // button closes the activity.
        TestBackend.await(() -> activity.exoPlayer.getPlaybackState() == Player.STATE_READY);

        activity.findViewById(R.id.cross).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aReturnReplacesThePlayerAndStoppingReleasesIt() {
        TestBackend.signIn("u-india");
        org.robolectric.android.controller.ActivityController<FraudVideoActivity> controller = Robolectric.buildActivity(FraudVideoActivity.class).setup();
        com.google.android.exoplayer2.ExoPlayer first = controller.get().exoPlayer;
        // A pause and resume must leave the activity with a new player and release the first one.
        controller.pause().resume();
        TestBackend.awaitReleased(first);
        com.google.android.exoplayer2.ExoPlayer second = controller.get().exoPlayer;
        controller.pause().stop(); // paused first, so no longer playing
        TestBackend.awaitReleased(second);
    }

    @Test
    public void otherCountriesGetTheEmiratesVideo() {
        TestBackend.signIn("u-uae");
        FraudVideoActivity activity = Robolectric.buildActivity(FraudVideoActivity.class).setup().get();
        // The u-uae user gets the UAE video, also in Hindi first.
        assertEquals(VIDEOS + "fraud_uae_hindi.mp4", playing(activity));
    }
}
