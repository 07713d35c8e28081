/*
 * Plays a short video in one of two languages inside a full-screen activity, with a close button
 * and two language buttons. Each time the activity resumes it reads both video URLs from a
 * remote-config JSON value and builds a fresh player on the Hindi URL. Tapping a language button
 * restyles the pair, halts the current player and loads the other URL into the same player. The
 * player is released and nulled on back press and on stop. A shared flag, set by the listener and
 * cleared on each track switch, limits duration logging to the first ready state of a track.
 */
package im.skillbee.candidateapp.ui.feed;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppUtils;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.IntroVideoPojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralPostVideoPlayer extends AppCompatActivity{
    public SimpleExoPlayer exoPlayer;
    public PlayerView playerView;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public TextView hindi,english;

    /**
     * isPlaybackStarted is set by the listener at the first ready state and cleared by
     * changeTrack; isFromQuestion is only read from the intent here.
     */
    public boolean isPlaybackStarted, isFromQuestion;
    public IntroVideoPojo introVideoPojo;
    /**
     * These defaults stay in use until onResume parses the remote-config value, and they remain if
     * parsing fails before each key is read.
     */
    public String englishUrl="https://media-assets.example/videos/avoid_fraud_english.mp4";
    public String hindiUrl="https://media-assets.example/videos/avoid_fraud_hindi.mp4";
    public PlayerEventListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_video_player);
        playerView = findViewById(R.id.idExoPlayerVIew);
        isFromQuestion = getIntent().getBooleanExtra("isFromQuestion",false);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        listener = new PlayerEventListener();


        findViewById(R.id.cross).setOnClickListener(v -> {
            finish();
        });

        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);

        // A background resource of 0 clears the other button's highlight, so only the tapped
        // language looks selected.
        hindi.setOnClickListener(v -> {
            hindi.setBackgroundResource(R.drawable.cta_button_background);
            hindi.setTextColor(Color.WHITE);

            english.setBackgroundResource(0);
            english.setTextColor(Color.BLACK);

            // The listener is detached before stop and seek so their state changes before the new
            // track never reach it; changeTrack attaches it again.
            if (exoPlayer != null) {
                exoPlayer.removeListener(listener);
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.seekTo(0);
            }
            changeTrack(hindiUrl);
        });


        english.setOnClickListener(v -> {
            english.setBackgroundResource(R.drawable.cta_button_background);
            english.setTextColor(Color.WHITE);

            hindi.setBackgroundResource(0);
            hindi.setTextColor(Color.BLACK);

            if (exoPlayer != null) {
                exoPlayer.removeListener(listener);
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.seekTo(0);
            }
            changeTrack(englishUrl);
        });

    }


    /**
     * Reuses the player built in initializePlayer rather than making a new one. The flag is
     * cleared before the listener is attached, so the new track's first STATE_READY logs its
     * duration.
     */
    private void changeTrack(String trackUrl) {
        MediaItem mediaItem = MediaItem.fromUri(trackUrl);
        exoPlayer.setMediaItem(mediaItem);
        //Prepare the exoPlayer.
        exoPlayer.prepare();
        isPlaybackStarted = false;
        exoPlayer.addListener(listener);

        //Set playWhenReady as true and get ready for playback
        exoPlayer.play();

    }

    private void initializePlayer(String url) {
        // A resume without a stop (an overlay) still has the previous player: it is released.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        // Binding the new player to the view is what makes the video appear; the old instance was
        // released above.
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        //Bind the player to the view.
        playerView.setPlayer(exoPlayer);
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem);
        //Prepare the exoPlayer.
        exoPlayer.prepare();
        exoPlayer.addListener(listener);

        //Set playWhenReady as true and get ready for playback
        exoPlayer.play();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        /*Stopping the player here if the user presses the backButton
         */
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
            exoPlayer.release();
            exoPlayer = null;
        }

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * A new player is built on every resume, since onStop releases the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Expects a JSON object with "englishUrl" and "hindiUrl" keys. If "englishUrl" parses but
        // "hindiUrl" is absent, englishUrl has already been replaced while hindiUrl keeps its
        // default.
        String jsonString = mFirebaseRemoteConfig.getString("referral_post_video");
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            englishUrl = jsonObject.getString("englishUrl");
            hindiUrl = jsonObject.getString("hindiUrl");
            initializePlayer(hindiUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            // Whatever parsing failed, playback still starts on the current hindiUrl value.
            initializePlayer(hindiUrl);
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check lets this run safely after onBackPressed has already released and cleared
        // the player.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
            exoPlayer.release();
            exoPlayer = null;
        }
    }


    /**
     * Inner class, so it reads the activity's current exoPlayer and the shared flag directly.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Logs the duration once, the first time the current track becomes ready
            if (state == Player.STATE_READY && !isPlaybackStarted) {
                StringBuilder stringBuilder = AppUtils.newBuilderWith(" ");
                AppUtils.logPlayerDuration(exoPlayer, stringBuilder, "  ", "storiesD");
                isPlaybackStarted = true;
            }
        }
    }


}
