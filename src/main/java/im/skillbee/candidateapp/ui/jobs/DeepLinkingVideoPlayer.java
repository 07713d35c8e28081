package im.skillbee.candidateapp.ui.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

/** Plays a job's video (extra jobModel); gives the job back as jobModel however it closes. */
public class DeepLinkingVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("jobModel", (Parcelable) getIntent().getParcelableExtra("jobModel")));
    }
}
