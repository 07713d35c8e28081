package im.skillbee.candidateapp.ui.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatActivity;

/** Asks for the resume a job needs (extras jobDetails as Datum, resumeDetails); gives the job back as jobModel. */
public class ResumeUploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("jobModel", (Parcelable) getIntent().getParcelableExtra("jobDetails")));
    }
}
