package im.skillbee.candidateapp.ui.help;

import androidx.appcompat.app.AppCompatActivity;

/** Plays a help video (extras videoUrlEnglish, videoUrlHindi, step, isHrVideo). */
public class HelpVideoPlayer extends AppCompatActivity {
}
