/*
 * Plays the recorded take and, on a tap, uploads it in two steps through FeedViewModel. First an
 * upload-link pair is requested; its observer keeps the "get" URL and posts the file to the "post"
 * URL. Then the upload observer returns result 200 with that URL, and the duration when the file
 * has one. Either failure re-enables the button and shows a toast, so the user can tap again.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.feed.FeedViewModel;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import javax.inject.Inject;

/**
 * Plays the recorded take (extra fileUri) with a button that uses it: the take is uploaded to an
 * upload link of the backend, then the result is 200 with fileUri, the uploaded file's URL, and,
 * when the file tells it, duration (ms).
 */
public class VideoPlayerAndUploader extends DaggerAppCompatActivity {

    /**
     * Filled by Dagger's activity injection during super.onCreate, so it is ready before the
     * ViewModelProvider line uses it.
     */
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    public FeedViewModel feedViewModel;
    public SimpleExoPlayer exoPlayer;
    public CTAButton useButton;
    /**
     * Written by the links observer and read by the upload observer, so it always holds the URL of
     * the current upload when the result is built.
     */
    public String uploadedUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String file = getIntent().getStringExtra("fileUri");
        // play also sets the content view, so it must run before the findViewById for the button.
        exoPlayer = play(this, file);
        feedViewModel = new ViewModelProvider(this, viewModelFactory).get(FeedViewModel.class);
        useButton = findViewById(R.id.cta);
        useButton.setVisibility(View.VISIBLE);
        useButton.setOnClickListener(v -> {
            // Puts the button into its in-progress state until a result arrives; uploadFailed
            // returns it to the normal state.
            useButton.invalidateIntermediateButton();
            feedViewModel.getUploadLinks("mp4", "video", false);
        });
        feedViewModel.uploadLinksLiveData.observe(this, links -> {
            if (links == null) {
                uploadFailed();
                return;
            }
            // The "get" link is the URL returned to the caller; the file itself goes to the "post"
            // link.
            uploadedUrl = links.get("get").getAsString();
            feedViewModel.uploadImage(Uri.parse(file), links.get("post").getAsString(), false);
        });
        feedViewModel.uploadImageLiveData.observe(this, uploaded -> {
            if (!uploaded.get("boolean").getAsBoolean()) {
                uploadFailed();
                return;
            }
            Intent result = new Intent().putExtra("fileUri", uploadedUrl);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever reads the extra as a path. A missing duration gives null, and
                // Long.parseLong(null) throws NumberFormatException, which the catch turns into a
                // result without a duration. A value of "15000" gives 15000L.
                retriever.setDataSource(file);
                result.putExtra("duration", Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            } catch (RuntimeException unknown) {
                // the caller takes its default duration
            }
            // The result code is 200, not RESULT_OK, so callers must test for 200.
            setResult(200, result);
            finish();
        });
    }

    private void uploadFailed() {
        useButton.validateButton();
        Toast.makeText(this, "Video Upload Failed", Toast.LENGTH_SHORT).show();
    }

    /** Shows the player layout in an activity and plays a video (a URL or a file path); it pauses when the activity does. */
    public static SimpleExoPlayer play(AppCompatActivity activity, String video) {
        activity.setContentView(R.layout.activity_video_player);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        ((PlayerView) activity.findViewById(R.id.player_view)).setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(video));
        player.prepare();
        player.play();
        // The player is paused but never resumed by this observer, and it is released once on
        // destroy.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_PAUSE) {
                player.pause();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                player.release();
            }
        });
        return player;
    }
}
