/*
 * Exercises the feed intro video screen: when it may be closed, which video URL plays for each
 * language with and without the backend setting, and how finishing records the intro in shared
 * preferences. It also checks that returning to the screen replaces its player. The tests share
 * the app's preference file through OnBoardingStatusHelper. created() stops before onResume, so
 * each test decides when playback starts.
 */
package im.skillbee.candidateapp.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

@RunWith(RobolectricTestRunner.class)
public class FeedIntroActivityTest {
    /**
     * Base of the video URLs served by the test backend; the expected Hindi and English file names
     * are appended to it.
     */
    private static final String VIDEOS = "http://127.0.0.1:8089/files/videos/";
    private final SharedPreferences prefs = ApplicationProvider.getApplicationContext()
            .getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
    private final OnBoardingStatusHelper helper = new OnBoardingStatusHelper();

    /**
     * Reads the URI of the player's current media item, which is how each test tells which video
     * was chosen.
     */
    private static String playing(FeedIntroActivity activity) {
        return activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
    }

    /** The screen before onResume starts its player. */
    private static ActivityController<FeedIntroActivity> created() {
        return Robolectric.buildActivity(FeedIntroActivity.class).create().start().postCreate(null);
    }

    @Test
    public void watchedToTheEndMarksIntroDoneAndCloses() {
        ActivityController<FeedIntroActivity> controller = created();
        FeedIntroActivity activity = controller.get();
        // Before the intro is done, the cross is hidden and skip only shows a prompt, so the
        // screen stays open.
        assertEquals(View.GONE, activity.findViewById(R.id.cross).getVisibility());
        assertEquals("Please watch the full intro video", ((TextView) activity.findViewById(R.id.skip)).getText().toString());
        activity.findViewById(R.id.skip).performClick();
        assertFalse(activity.isFinishing());

        // Resuming starts playback, and the test waits for the screen to finish on its own. That
        // shows playing through marks the intro done, counts one view and sets result 304.
        controller.resume().visible();
        TestBackend.await(activity::isFinishing);
        assertEquals(VIDEOS + "feed_intro_hindi.mp4", playing(activity));
        // A single intro video gives the progress view a single child.
        assertEquals(1, activity.storiesProgressView.getChildCount());
        assertTrue(helper.isIntroDone(prefs));
        assertEquals(1, prefs.getInt("introVideoCount", 0));
        assertEquals(304, shadowOf(activity).getResultCode());
        // Switching language still works after finishing and loads the English file.
        activity.findViewById(R.id.english).performClick();
        assertEquals(VIDEOS + "feed_intro_english.mp4", playing(activity));
    }

    @Test
    public void withoutItsSettingBothLanguagesPlayTheDefaultAndAReturnReplacesThePlayer() throws Exception {
        // Blanks the feed_intro_video setting only for creation and resume. The previous value
        // returned here is restored in finally, so later steps and tests see it even if startup
        // throws.
        String videos = TestBackend.setting("feed_intro_video", "");
        ActivityController<FeedIntroActivity> controller;
        try {
            controller = created().resume();
        } finally {
            TestBackend.setting("feed_intro_video", videos);
        }
        FeedIntroActivity activity = controller.get();
        activity.findViewById(R.id.english).performClick();
        // With the setting empty, even the English button plays defaultHindiUrl.
        assertEquals(activity.defaultHindiUrl, playing(activity));

        com.google.android.exoplayer2.ExoPlayer first = activity.player;
        // A full pause, stop, restart and resume must release the first player and build a new
        // one; the new one reads the restored setting and plays the served Hindi file.
        controller.pause().stop().restart().resume();
        TestBackend.awaitReleased(first);
        assertEquals(VIDEOS + "feed_intro_hindi.mp4", playing(activity));
    }

    @Test
    public void onceDoneCrossCountsAViewAndSkipCloses() {
        // Marking the intro done beforehand makes the cross visible on creation.
        helper.updateIntroStatus(prefs);
        FeedIntroActivity activity = created().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cross).getVisibility());
        activity.findViewById(R.id.cross).performClick();
        assertEquals(1, prefs.getInt("introVideoCount", 0));
        assertEquals(304, shadowOf(activity).getResultCode());

        // A second open after the view was counted: skip now closes at once with 304 and leaves
        // the count at 1, so only the cross adds a view.
        FeedIntroActivity again = created().get();
        again.findViewById(R.id.skip).performClick();
        assertEquals(304, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
        assertEquals(1, prefs.getInt("introVideoCount", 0));
    }
}
