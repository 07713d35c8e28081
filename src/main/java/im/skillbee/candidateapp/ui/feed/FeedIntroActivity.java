/*
 * Plays one intro video full screen with ExoPlayer, drives a one-segment story progress bar from
 * the player's state, and lets the user switch between a Hindi and an English version whose URLs
 * come from a Firebase Remote Config JSON string. onResume reads the URLs and builds a fresh
 * player that starts with the Hindi track. The shared PlayerEventListener starts, pauses and
 * resumes the bar. When playback ends, it marks the intro watched, logs an analytics event and
 * finishes with result code 304. The cross and skip controls also finish with 304, but they are
 * offered only once onboarding reports the intro as already done.
 */
package im.skillbee.candidateapp.ui.feed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.AppUtils;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.IntroVideoPojo;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

import javax.inject.Inject;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedIntroActivity extends DaggerAppCompatActivity {
    public PlayerView playerView;
    public SimpleExoPlayer player;
    public StoriesProgressView storiesProgressView;
    // Set once the progress bar has been started for the current track
    public boolean storiesStarted;
    public IntroVideoPojo introVideoPojo;
    public FirebaseAnalytics firebaseAnalytics;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Fallback URL that onResume assigns to both languages when the remote config value cannot be
     * parsed.
     */
    public String defaultHindiUrl = "https://assets.example/videos/feed_hindi.mp4" ;
    /**
     * Filled on each onResume; the language buttons pass these to changeTrack.
     */
    public String hindiUrl, englishUrl;
    @Inject
    public SharedPreferences sharedPreferences;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    /**
     * A single instance is shared across tracks and players so the language buttons can remove it
     * before changeTrack re-adds it, keeping it registered only once.
     */
    public PlayerEventListener listener;
    public TextView hindi, english;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_feed_intro);
        playerView = findViewById(R.id.idExoPlayerVIew);

        storiesProgressView = findViewById(R.id.stories);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        TextView skipText = findViewById(R.id.skip);
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        ImageView crossButton = findViewById(R.id.cross);
        // Before the intro is done, the cross is hidden and the skip text only asks the user to
        // watch, with no click handler, so these controls offer no early exit.
        if(!onBoardingStatusHelper.isIntroDone(sharedPreferences)) {
            crossButton.setVisibility(View.GONE);
            skipText.setText(Html.fromHtml("<u>Please watch the full intro video</u>"));
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.stop();
                        player.seekTo(0);
                    }
                    Intent i = new Intent();
                    setResult(304, i);
                    finish();
                }
            });

        }
        else{
            crossButton.setVisibility(View.VISIBLE);
            crossButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving through the cross still counts as one viewing, but only reaching the
                    // end of playback calls updateIntroStatus.
                    onBoardingStatusHelper.incrementIntroVideoCount(sharedPreferences);
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.stop();
                        player.seekTo(0);
                    }
                    Intent i = new Intent();
                    setResult(304, i);
                    finish();
                }
            });
            skipText.setText(Html.fromHtml("<u>SKIP INTRODUCTION ►</u>"));
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip logs an analytics event but, unlike the cross, does not increment the
                    // viewing count.
                    Bundle bundle = AppUtils.makeStringBundle("eventType", "startPostCreation");
                    firebaseAnalytics.logEvent("feedIntroVideoSkipped",bundle);
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.stop();
                        player.seekTo(0);
                    }
                    Intent i = new Intent();
                    setResult(304, i);
                    finish();
                }
            });
        }

        // The bar's callbacks are ignored; finishing is driven by the player reaching STATE_ENDED,
        // not by the bar.
        storiesProgressView.setStoriesListener(new StoriesProgressView.StoriesListener() {
            @Override
            public void onNext() {
            }
            @Override
            public void onPrev() {
            }
            @Override
            public void onComplete() {
            }
        });
        listener = new PlayerEventListener();
        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);

        hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the chosen language, clears the other button's background with
                // resource 0 and sets its text black.
                hindi.setBackgroundResource(R.drawable.cta_button_background);
                hindi.setTextColor(Color.WHITE);
                english.setBackgroundResource(0);
                english.setTextColor(Color.BLACK);
                if(player != null) {
                    // Removed because changeTrack adds it again; without this it would be
                    // registered twice, and every state change, including the end, would be
                    // handled twice.
                    player.removeListener(listener);
                    player.setPlayWhenReady(false);
                    player.stop();
                    player.seekTo(0);
                }
                changeTrack(hindiUrl);
            }
        });
        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                english.setBackgroundResource(R.drawable.cta_button_background);
                english.setTextColor(Color.WHITE);
                hindi.setBackgroundResource(0);
                hindi.setTextColor(Color.BLACK);
                if(player != null) {
                    player.removeListener(listener);
                    player.setPlayWhenReady(false);
                    player.stop();
                    player.seekTo(0);
                }
                changeTrack(englishUrl);
            }
        });

    }
    /**
     * Reuses the current player, so it expects onResume to have built one. Resetting
     * storiesStarted makes the next READY set the bar's duration for the new video instead of
     * resuming the old one.
     */
    private void changeTrack(String url){

        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        storiesStarted = false;
        player.addListener(listener);
        // One segment, matching the single video.
        storiesProgressView.setStoriesCount(1);
        player.play();
    }
    /**
     * Runs on every onResume, so each return to the screen builds a new player, in place of the
     * one before, and restarts from the beginning.
     */
    private void initializePlayer(String url){
        if (player != null) {
            // Frees the previous player's resources before a new one replaces it in the view.
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        storiesStarted = false;
        player.addListener(listener);
        storiesProgressView.setStoriesCount(1);
        player.play();
    }

    /**
     * Receives state changes from the current player and maps them onto the progress bar and the
     * activity's result.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if(state == Player.STATE_ENDED) {
                // The end of playback is the only path here that calls updateIntroStatus, in
                // addition to incrementing the viewing count.
                onBoardingStatusHelper.incrementIntroVideoCount(sharedPreferences);
                onBoardingStatusHelper.updateIntroStatus(sharedPreferences);
                Bundle bundle = new Bundle();
                bundle.putString("eventType", "startPostCreation");
                firebaseAnalytics.logEvent("feedIntroVideoCompleted",bundle);
                Intent i = new Intent();
                setResult(304, i);
                finish();
            }
            if(state==Player.STATE_BUFFERING) {
                // Keeps the bar from advancing while the video is stalled.
                storiesProgressView.pause();
            }
            if(state==Player.STATE_READY) {
                // The duration is only known once the player is ready. Later READY events after
                // buffering must not restart the bar; they resume it.
                if(!storiesStarted) {
                    // For a 30000 ms video, the bar is given 30000 ms. If the video buffers at 10
                    // s, the bar pauses there, and the following READY goes to the else branch and
                    // resumes it instead of restarting.
                    storiesProgressView.setStoryDuration(player.getDuration());
                    storiesProgressView.startStories();
                    AppUtils.logPlayerDuration(player, new StringBuilder().append(" "), "  ", "storiesD");
                    storiesStarted = true;
                } else {
                    storiesProgressView.resume();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the intro is done, back finishes with result 304. Otherwise super.onBackPressed
        // handles it without setting 304.
        if(onBoardingStatusHelper.isIntroDone(sharedPreferences)) {
            setResult(304, new Intent());
            finish();
        }
        super.onBackPressed();
        // Stops and rewinds playback on the way out, the same sequence the other exits use.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.seekTo(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Releases the player's resources; onStop only stopped it.
            player.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Expected to be a JSON object with englishUrl and hindiUrl string keys. Unparsable
            // text or a missing key throws JSONException.
            String remoteString = mFirebaseRemoteConfig.getString("feed_intro_video");
            JSONObject jsonObject = new JSONObject(remoteString);
            englishUrl = jsonObject.getString("englishUrl");
            hindiUrl = jsonObject.getString("hindiUrl");
            // Each resume starts over with the Hindi track.
            initializePlayer(hindiUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            // Remote config missing or malformed: fall back to the default video, which both
            // language buttons then play
            hindiUrl = defaultHindiUrl;
            // If englishUrl was read but hindiUrl was missing, englishUrl is overwritten here too,
            // so both languages share the default.
            englishUrl = defaultHindiUrl;
            initializePlayer(defaultHindiUrl);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping and rewinding here pairs with onResume building a new player, so returning to
        // the screen plays the video from the start.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.seekTo(0);
        }
    }
}
