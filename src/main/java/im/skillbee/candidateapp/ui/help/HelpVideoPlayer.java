/*
 * Shows a Hindi and an English button, and each one gives its extra's link to whichever app views
 * it, while this activity stays open underneath.
 */
package im.skillbee.candidateapp.ui.help;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import im.skillbee.candidateapp.R;

/**
 * A help video (extras videoUrlEnglish, videoUrlHindi, step, isHrVideo): the links are YouTube
 * pages, so the chosen language's link opens in the phone's video app.
 */
public class HelpVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_switch);
        findViewById(R.id.hindi).setOnClickListener(v -> open("videoUrlHindi"));
        findViewById(R.id.english).setOnClickListener(v -> open("videoUrlEnglish"));
    }

    private void open(String extra) {
        // Each tap starts a new view intent, so two taps open the link twice.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra(extra))));
    }
}
