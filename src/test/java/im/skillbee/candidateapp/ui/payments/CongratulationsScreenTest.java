/*
 * Opens the congratulations screen as a non-root activity with a calling activity, as the payment
 * screens start it. It checks the credited-calls text, the language switch of the congratulations
 * video, and the event and result sent by the CTA and the close button. It also checks that the
 * video player survives a return to the screen and is released on leaving. The start helper boots
 * the test backend and signs in before building the controller, so each test begins with the same
 * user.
 */
package im.skillbee.candidateapp.ui.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import im.skillbee.candidateapp.EventRecorder;
import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.utils.IntentExtras;

@RunWith(RobolectricTestRunner.class)
public class CongratulationsScreenTest {

    /** Started from a screen below it, as the payment screens start it. */
    private CongratulationsScreen open(Intent intent) throws Exception {
        return start(intent).get();
    }

    private ActivityController<CongratulationsScreen> start(Intent intent) throws Exception {
        TestBackend.start();
        TestBackend.signIn("u-india");
        Activity below = Robolectric.buildActivity(Activity.class).setup().get();
        intent.setClass(below, CongratulationsScreen.class);
        ActivityController<CongratulationsScreen> controller = Robolectric.buildActivity(CongratulationsScreen.class, intent);
        // The calling activity and the task-root flag are set on the controller's activity before
        // setup, because onCreate runs during setup and may read them.
        shadowOf(controller.get()).setCallingActivity(below.getComponentName());
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup();
    }

    @Test
    public void videoAndTextsShowAndTheCtaRefreshesJobsWithTheFlow() throws Exception {
        CongratulationsScreen screen = open(new Intent().putExtra("flow", "employerDetails"));
        assertEquals("10 calls credited", ((TextView) screen.findViewById(R.id.calls_credited_text)).getText().toString());
        // The player may not exist right after setup, so the test waits for it; the Hindi video is
        // playing until English is clicked.
        TestBackend.await(() -> screen.exoPlayer != null);
        assertEquals("http://127.0.0.1:8089/files/videos/congrats_hindi.mp4", screen.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        screen.findViewById(R.id.english).performClick();
        assertEquals("http://127.0.0.1:8089/files/videos/congrats_english.mp4", screen.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());

        // EventRecorder captures events posted while it is open; the CTA posts a job-refresh
        // message that carries the flow extra from the intent.
        try (EventRecorder events = new EventRecorder()) {
            screen.findViewById(R.id.cta).performClick();
            assertEquals(IntentExtras.REFRESHJOBS.toString(), events.messages.get(0).getMessage());
            assertEquals("employerDetails", events.messages.get(0).flow);
        }
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void returningKeepsThePlayerAndItsLanguageAndLeavingReleasesIt() throws Exception {
        ActivityController<CongratulationsScreen> controller = start(new Intent());
        CongratulationsScreen screen = controller.get();
        TestBackend.await(() -> screen.exoPlayer != null);
        screen.findViewById(R.id.english).performClick();
        com.google.android.exoplayer2.SimpleExoPlayer player = screen.exoPlayer;
        // Stopping and restarting the same instance must keep the player object, its English media
        // and playWhenReady; only destroy is expected to release it.
        controller.pause().stop().restart().resume();
        assertSame(player, screen.exoPlayer);
        assertEquals("http://127.0.0.1:8089/files/videos/congrats_english.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        controller.pause().stop().destroy();
        TestBackend.awaitReleased(player);
    }

    @Test
    public void asTheTaskRootTheCtaStartsHomeInAClearedTask() throws Exception {
        ActivityController<CongratulationsScreen> controller = start(new Intent());
        // The task-root flag is switched after setup, so only the CTA's handling sees the screen
        // as opened on its own, and it then starts the main activity in a new, cleared task.
        shadowOf(controller.get()).setIsTaskRoot(true);
        controller.get().findViewById(R.id.cta).performClick();
        Intent home = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void closeWithoutFlowSendsDirect() throws Exception {
        CongratulationsScreen screen = open(new Intent());
        try (EventRecorder events = new EventRecorder()) {
            screen.findViewById(R.id.cross).performClick();
            // With no flow extra in the intent, the close button's event reports the flow as
            // direct.
            assertEquals("direct", events.messages.get(0).flow);
        }
        assertTrue(screen.isFinishing());
    }
}
