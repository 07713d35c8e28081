package im.skillbee.candidateapp.ui.help;

import androidx.appcompat.app.AppCompatActivity;

/** Plays a testimonial video (extras userName, videoUrl). */
public class TestimonialVideoPlayer extends AppCompatActivity {
}
