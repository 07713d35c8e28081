/*
 * Plays a warning video in Hindi or English, with the two video URLs taken from a remote config
 * JSON. onCreate reads the stored user and wires the close button and the two language toggles.
 * Each onResume parses the "fraud_video_v2" config, picks the INDIA entry when the user's country
 * id is INDIA and the UNITED ARAB EMIRATES entry otherwise, overwrites both URL fields and starts
 * the Hindi URL on a freshly built player. A language tap stops the current player and swaps its
 * media, or builds a player if none exists. onPause rewinds, onStop releases the player and nulls
 * it, and the listener logs the duration once per loaded item.
 */
package im.skillbee.candidateapp.ui.videoContent;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import app.util.AppUtils;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.IntroVideoPojo;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.misc.FraudVideoV2;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

import javax.inject.Inject;

public class FraudVideoActivity extends DaggerAppCompatActivity {

    /**
     * Null before the first build and after onStop until onResume or a language tap builds a new
     * one, so every use is guarded.
     */
    public SimpleExoPlayer exoPlayer;
    public PlayerView playerView;
    /**
     * These defaults stay in use when onResume finds no config or no matching country entry; a
     * matching entry overwrites both.
     */
    public String englishUrl = "https://skillbeeassets.sgp1.cdn.digitaloceanspaces.com/videos/avoid_fraud_english.mp4";
    public String hindiUrl = "https://skillbeeassets.sgp1.cdn.digitaloceanspaces.com/videos/avoid_fraud_hindi.mp4";
    public TextView english, hindi;
    public boolean isFromQuestion;
    public PlayerEventListener listener;
    /**
     * Static, so it is readable without an instance: true from onStart until onStop.
     */
    public static boolean active = false;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public UserDetailModel userDetailModel;
    public IntroVideoPojo introVideoPojo;
    /**
     * Limits the duration log to the first STATE_READY of each item; changeTrack clears it.
     */
    public boolean playbackStarted = false;

    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;

    @Inject
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fraud_video);
        playerView = findViewById(R.id.idExoPlayerVIew);
        isFromQuestion = getIntent().getBooleanExtra("isFromQuestion", false);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        listener = new PlayerEventListener();

        // Read once here; onResume calls getCountryId on it each time it runs.
        userDetailModel = onBoardingStatusHelper.getUser(preferences);
        findViewById(R.id.cross).setOnClickListener(view -> {
            finish();
        });
        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);
        // The listener is detached before stopping and changeTrack attaches it again on the reused
        // player.
        hindi.setOnClickListener(view -> {
            hindi.setBackgroundResource(R.drawable.cta_button_background);
            hindi.setTextColor(Color.WHITE);
            english.setBackgroundResource(0);
            english.setTextColor(Color.BLACK);
            if (exoPlayer != null) {
                exoPlayer.removeListener(listener);
                exoPlayer.setPlayWhenReady(false);
                exoPlayer.stop();
                exoPlayer.seekTo(0);
            }
            changeTrack(hindiUrl);
        });
        // Mirror of the Hindi toggle, with the roles of the two buttons swapped.
        english.setOnClickListener(view -> {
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
     * Reuses the existing player, so only the media item changes; when onStop has released the
     * player, it builds a new one instead.
     */
    private void changeTrack(String url) {
        // No player yet when no remote video was configured
        if (exoPlayer == null) {
            initializePlayer(url);
            return;
        }
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        // Cleared so the listener logs the duration of the newly loaded item.
        playbackStarted = false;
        exoPlayer.addListener(listener);
        exoPlayer.play();
    }

    /**
     * Builds a new player in place of the one before, binds it to the view and starts playback at
     * once.
     */
    private void initializePlayer(String url) {
        // onResume can run again with a player still alive (onPause then onResume without onStop),
        // so the old one is released before it is replaced.
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(exoPlayer);
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        exoPlayer.addListener(listener);
        exoPlayer.play();
    }

    /**
     * super finishes the activity first; the player is then stopped, rewound and released.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
            exoPlayer.release();

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exoPlayer != null) {
            // Rewound as well as paused, so playback starts from the beginning when the video is
            // shown again.
            exoPlayer.pause();
            exoPlayer.seekTo(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        String fraudVideo = mFirebaseRemoteConfig.getString("fraud_video_v2");
        Gson gson = new GsonBuilder().create();

        // The config string is parsed into FraudVideoV2; when parsing yields null, nothing is
        // played until a language tap uses the URLs already held.
        FraudVideoV2 model = gson.fromJson(fraudVideo, new TypeToken<FraudVideoV2>() {
        }.getType());
        int position = -1;
        if (model != null) {
            // Case-insensitive, so "india" or "India" also match; any other country id falls to
            // the UNITED ARAB EMIRATES entry.
            if (userDetailModel.getCountryId().equalsIgnoreCase("INDIA")) {
                // The first matching entry wins; later entries with the same country are ignored.
                for (int i = 0; i < model.getFraudVideos().size(); i++) {
                    if (model.getFraudVideos().get(i).getCountry().equalsIgnoreCase("INDIA")) {
                        position = i;
                        break;
                    }
                }
                // no video configured for this country
                if (position == -1) {
                    return;
                }

                // Storing both URLs lets the language toggles switch between the configured
                // videos; Hindi is the one started here.
                englishUrl = model.getFraudVideos().get(position).getEnglishUrl();
                hindiUrl = model.getFraudVideos().get(position).getHindiUrl();
                initializePlayer(hindiUrl);

            } else {
                for (int i = 0; i < model.getFraudVideos().size(); i++) {
                    if (model.getFraudVideos().get(i).getCountry().equalsIgnoreCase("UNITED ARAB EMIRATES")) {
                        position = i;
                        break;
                    }

                }
                // no video configured for this country
                if (position == -1) {
                    return;
                }

                englishUrl = model.getFraudVideos().get(position).getEnglishUrl();
                hindiUrl = model.getFraudVideos().get(position).getHindiUrl();
                initializePlayer(hindiUrl);

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
        // Released whether or not it was still playing (onPause pauses it); onResume, or the first
        // language tap, builds the next one.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
            exoPlayer.release();
            exoPlayer = null;

        }
    }

    public class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int state) {

            // STATE_READY can recur, for example after buffering; the flag keeps it to one log per
            // item, and the null check skips callbacks that arrive without a player.
            if (state == Player.STATE_READY && !playbackStarted && exoPlayer != null) {
                StringBuilder builder = AppUtils.newBuilderWith(" ");
                AppUtils.logPlayerDuration(exoPlayer, builder, "  ", "storiesD");
                playbackStarted = true;
            }
        }
    }

}
