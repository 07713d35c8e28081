/*
 * Reads the job extra, starts its role video through VideoPlayerAndUploader and keeps the player
 * it returns in the public exoPlayer field.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;

import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.ui.videoContent.VideoPlayerAndUploader;

/** Plays a job's video (extra jobModel); gives the job back as jobModel however it closes. */
public class DeepLinkingVideoPlayer extends AppCompatActivity {
    public SimpleExoPlayer exoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JobDetails job = getIntent().getParcelableExtra("jobModel");
        exoPlayer = VideoPlayerAndUploader.play(this, job.getJobRoleVideoUrl());
        // Setting the result at creation, before any exit path runs, means back and normal
        // finishing return the same job without each setting it again.
        setResult(RESULT_OK, new Intent().putExtra("jobModel", job));
    }
}
