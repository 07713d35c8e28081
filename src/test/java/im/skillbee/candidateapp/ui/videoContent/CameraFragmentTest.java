/*
 * Checks the video-answer camera under Robolectric against the local test backend. Each test
 * presses record, writes a small MP4 to the fragment's current file as the take, then stops it
 * with a second click or the sixty-second timer, and inspects the player intent the host starts
 * for a result. writeRecording and firstDelta write a track with a chosen first time-to-sample
 * delta and read that delta back, so a test can tell whether the file handed on was rewritten or
 * passed as recorded. The referral camera test reuses both helpers. setUp signs in a user and
 * registers two shadow cameras, back as id 0 and front as id 1, so the fragment has a second
 * camera to switch to.
 */
package im.skillbee.candidateapp.ui.videoContent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    /**
     * Kept so the upload test can fetch the bytes the backend stored under the returned files URL.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Every test starts from a freshly started backend with the u-india user signed in.
        backend = TestBackend.start();
        TestBackend.signIn("u-india");
        // Registers id 0 as a back-facing camera and id 1 as a front-facing one through
        // Robolectric's camera shadow.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** What the recorder leaves: an MP4 whose first time-to-sample delta is too long (the fault parseVideo fixes). */
    static void writeRecording(File file, long delta) throws Exception {
        // An in-memory video track of three two-byte samples; only the sample durations matter,
        // because the tests compare the first delta before and after stopping.
        AbstractTrack track = new AbstractTrack("video") {
            final TrackMetaData meta = new TrackMetaData();
            final SampleDescriptionBox description = new SampleDescriptionBox();

            {
                // At 90000 ticks per second, 3000 ticks is one frame at 30 fps, and a first delta
                // of 20000 lasts about 0.22 s, nearly seven frames.
                meta.setTimescale(90000);
                meta.setWidth(320);
                meta.setHeight(240);
                // The avc1 visual sample entry gives the track a sample description with the same
                // 320x240 size as the metadata.
                VisualSampleEntry entry = new VisualSampleEntry("avc1");
                entry.setWidth(320);
                entry.setHeight(240);
                description.addBox(entry);
            }

            @Override
            public SampleDescriptionBox getSampleDescriptionBox() {
                return description;
            }

            @Override
            public long[] getSampleDurations() {
                // These become the time-to-sample table, so firstDelta on the written file returns
                // the delta passed in, 20000 or 3000 in these tests.
                return new long[]{delta, 3000, 3000};
            }

            @Override
            public TrackMetaData getTrackMetaData() {
                return meta;
            }

            @Override
            public String getHandler() {
                // The vide handler marks the track as video in the written file.
                return "vide";
            }

            @Override
            public List<Sample> getSamples() {
                return Arrays.asList(new SampleImpl(ByteBuffer.wrap(new byte[]{1, 2})),
                        new SampleImpl(ByteBuffer.wrap(new byte[]{3, 4})), new SampleImpl(ByteBuffer.wrap(new byte[]{5, 6})));
            }

            @Override
            public void close() {
            }
        };
        Movie movie = new Movie();
        movie.addTrack(track);
        // DefaultMp4Builder lays out the movie box and sample data, and the try block closes the
        // stream once the container is written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
    }

    /**
     * Parses the file with mp4parser and walks from the first track's media box to its sample
     * table; a file with no movie box or no track makes this throw.
     */
    static long firstDelta(String path) throws Exception {
        try (IsoFile iso = new IsoFile(new FileDataSourceImpl(path))) {
            TrackBox track = iso.getMovieBox().getBoxes(TrackBox.class).get(0);
            return track.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries().get(0).getDelta();
        }
    }

    private static void idle() {
        TestBackend.await(() -> true);
    }

    /**
     * Takes the host's first fragment as the CameraFragment, presses record and waits until it
     * reports recording with the chronometer shown; the switch-camera button must be hidden for as
     * long as it records.
     */
    private CameraFragment record(CameraActivity activity) {
        CameraFragment fragment = (CameraFragment) activity.getSupportFragmentManager().getFragments().get(0);
        fragment.recordButton.performClick();
        TestBackend.await(() -> fragment.mIsRecordingVideo && fragment.chronometer.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fragment.switchCameraButton.getVisibility());
        return fragment;
    }

    @Test
    public void recordedAnswerIsFixedOpenedAndItsResultHandedToTheHost() throws Exception {
        // isFromQuestion set to true is the case in which the player's result is passed back from
        // the camera host to its caller.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("isFromQuestion", true)).setup();
        CameraFragment fragment = record(controller.get());
        // A first delta of 20000 against 3000 for the other samples is the case that stopping
        // should rewrite.
        writeRecording(fragment.mCurrentFile, 20000);

        // The second click stops recording, and the host then starts VideoPlayerAndUploader for a
        // result.
        fragment.recordButton.performClick();
        TestBackend.await(() -> shadowOf(controller.get()).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(VideoPlayerAndUploader.class.getName(), player.getComponent().getClassName());
        String fixed = player.getStringExtra("fileUri");
        // The rewritten take is at a new path, and its first delta is brought down to 3000, the
        // value the other samples already have.
        assertNotEquals(fragment.mCurrentFile.getAbsolutePath(), fixed);
        assertEquals(3000, firstDelta(fixed));
        assertFalse(fragment.mIsRecordingVideo);

        // Robolectric's metadata retriever reads nothing from real files, so the 4200 ms duration
        // the uploader should report is seeded here for the rewritten path.
        ShadowMediaMetadataRetriever.addMetadata(fixed, MediaMetadataRetriever.METADATA_KEY_DURATION, "4200");
        VideoPlayerAndUploader uploader = Robolectric.buildActivity(VideoPlayerAndUploader.class, player).setup().get();
        // Using the take uploads it and finishes the uploader; the test then delivers the
        // uploader's result code and intent to the camera host by hand, because Robolectric does
        // not pass results between activities built separately.
        uploader.useButton.performClick();
        TestBackend.await(uploader::isFinishing);
        shadowOf(controller.get()).receiveResult(player, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        assertEquals(200, shadowOf(controller.get()).getResultCode());
        String url = shadowOf(controller.get()).getResultIntent().getStringExtra("fileUri");
        // The returned URL holds /files/<name>, and the 7 characters of /files/ are skipped to get
        // the key the upload was stored under, so its bytes must match the rewritten file.
        assertArrayEquals(Files.readAllBytes(Paths.get(fixed)), backend.file(url.substring(url.indexOf("/files/") + 7)));
        assertEquals(4200L, shadowOf(controller.get()).getResultIntent().getLongExtra("duration", 0));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aTakeThatCantBeReadIsNotUsed() {
        // The fileUri extra names no readable file, so the upload must fail: the uploader shows a
        // failure toast, stays open and keeps the use button enabled for another try.
        VideoPlayerAndUploader uploader = Robolectric.buildActivity(VideoPlayerAndUploader.class,
                new Intent().putExtra("fileUri", "null").putExtra("isLocalSession", true)).setup().get();
        uploader.useButton.performClick();
        TestBackend.await(() -> "Video Upload Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(uploader.isFinishing());
        assertTrue(uploader.useButton.isEnabled());
    }

    @Test
    public void autoStopsAfterSixtySecondsAndKeepsAGoodFile() throws Exception {
        // Built without isFromQuestion, so this host does not pass a result on to its caller.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraFragment fragment = record(activity);
        // A first delta of 3000 already matches the other samples.
        writeRecording(fragment.mCurrentFile, 3000);
        // Advancing the main looper by sixty seconds runs the recording time limit, which must
        // stop recording and open the player with no click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent player = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The player gets the recorded file's own path, not a rewritten copy.
        assertEquals(fragment.mCurrentFile.getAbsolutePath(), player.getStringExtra("fileUri"));

        // not from a question: the result finishes the host without handing anything on
        shadowOf(activity).receiveResult(player, 200, new Intent().putExtra("fileUri", "x"));
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getResultIntent());
    }

    @Test
    public void aTakeThatCantBeParsedIsHandedOnAsRecorded() throws Exception {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraFragment fragment = record(activity);
        fragment.mCurrentFile.delete(); // nothing readable was left by the recorder
        fragment.recordButton.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // Even when the take cannot be parsed, stopping still opens the player, with the path as
        // recorded.
        assertEquals(fragment.mCurrentFile.getAbsolutePath(), shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("fileUri"));
    }

    @Test
    public void switchAndPause() {
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraFragment fragment = (CameraFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        fragment.switchCameraButton.performClick();
        record(controller.get());
        // Pausing the host while it records must stop recording and restore the idle controls:
        // chronometer hidden and switch-camera button shown again.
        controller.pause();
        assertFalse(fragment.mIsRecordingVideo);
        assertEquals(View.GONE, fragment.chronometer.getVisibility());
        assertEquals(View.VISIBLE, fragment.switchCameraButton.getVisibility());
    }
}
