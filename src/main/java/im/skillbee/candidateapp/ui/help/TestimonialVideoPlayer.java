/*
 * Leaves playback to VideoPlayerAndUploader.play, which is given this activity and the videoUrl
 * extra when the activity is created.
 */
package im.skillbee.candidateapp.ui.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.skillbee.candidateapp.ui.videoContent.VideoPlayerAndUploader;

/** Plays a testimonial video (extras userName, videoUrl). */
public class TestimonialVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoPlayerAndUploader.play(this, getIntent().getStringExtra("videoUrl"));
    }
}
