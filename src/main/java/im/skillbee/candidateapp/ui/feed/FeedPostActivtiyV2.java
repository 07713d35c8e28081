package im.skillbee.candidateapp.ui.feed;

import androidx.appcompat.app.AppCompatActivity;

/** A feed post (extras feedId, position, blinkPos, scrollToComments). */
public class FeedPostActivtiyV2 extends AppCompatActivity {
}
