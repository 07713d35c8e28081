/*
 * Shows a screen whose counter texts come from a Firebase Remote Config JSON, and plays a video,
 * in Hindi or English, whose URLs come from a PaymentsViewModel response. onCreate binds the
 * views, parses the config and requests the videos with defaultFlow. It also registers an observer
 * that builds the player and only then installs the language toggles, which reuse that player
 * through changeTrack. The lifecycle methods stop, prepare again and release the shared exoPlayer
 * field, and PlayerEventListener reads it together with playbackStarted. The CTA, cross and back
 * exits either start MainActivity in a cleared task or post a REFRESHJOBS event carrying flow and
 * set result 100.
 */
package im.skillbee.candidateapp.ui.payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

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

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Upay.PreScreenConfigs;
import im.skillbee.candidateapp.models.Upay.Vid;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class CongratulationsScreen extends DaggerAppCompatActivity {
    /**
     * Assigned only inside the video observer, after the player is built, so a non-null value
     * tells onResume that exoPlayer already has media.
     */
    public String hindiUrl;
    public String englishUrl;
    public PlayerEventListener listener;
    /**
     * Key passed to getVideos; unlike flow, it is not taken from the intent.
     */
    public String defaultFlow = "GENERAL_FLOW_CONGRATULATIONS_SCREEN";
    @Inject
    public OnBoardingStatusHelper onBoardingHelper;
    @Inject
    public SharedPreferences sharedPreferences;
    public UserDetailModel userDetail;
   public RelativeLayout ctaButton;
   public TextView ctaText;
   public TextView callsCreditedText;
   public TextView contacted_text;
   public TextView subText;
    public PaymentsViewModel paymentsViewModel;
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    /**
     * Reset to false by changeTrack and set to true by PlayerEventListener on the first
     * STATE_READY, so the duration log runs once per loaded track.
     */
    public boolean playbackStarted;
    public SimpleExoPlayer exoPlayer;
    public PlayerView playerView;
    public TextView hindi;
    public TextView english;
    /**
     * Stays "direct" unless the starting intent carries a "flow" extra; it is only used as the
     * payload of the REFRESHJOBS event.
     */
    public String flow = "direct";
    public FirebaseRemoteConfig remoteConfig;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations_screen);
        ctaButton= findViewById(R.id.cta);
        ctaText= findViewById(R.id.cta_text);
        callsCreditedText = findViewById(R.id.calls_credited_text);
        contacted_text = findViewById(R.id.contacted_text);
        subText = findViewById(R.id.sub_text);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        String remoteConfigConfiguration = remoteConfig.getString("prescreening_configs");
        Gson gson = new GsonBuilder().create();
        PreScreenConfigs remoteConfigs = gson.fromJson(remoteConfigConfiguration, new TypeToken<PreScreenConfigs>() {
        }.getType());
        // When Gson yields null for the config string, the texts defined in the layout are left
        // unchanged.
        if (remoteConfigs!=null){
            callsCreditedText.setText(remoteConfigs.getCallCredits());
            contacted_text.setText(remoteConfigs.getCallCreditsCopy());
        }
        // The injected fields are used here, so this must stay after super.onCreate, where
        // DaggerAppCompatActivity performs injection.
        userDetail=onBoardingHelper.getUser(sharedPreferences);
        paymentsViewModel=new ViewModelProvider(this,viewModelFactory).get(PaymentsViewModel.class);
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey("flow")) {
            flow = getIntent().getExtras().getString("flow");
        }
        paymentsViewModel.getVideos(defaultFlow);
        playerView = findViewById(R.id.idExoPlayerVIew);
        // The radius of 15 is in pixels, and the rounded outline only clips the video because
        // setClipToOutline is enabled just below.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 15);
            }
        });
         listener = new PlayerEventListener();
        playerView.setClipToOutline(true);
        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);
        // The observer is tied to this activity's lifecycle, so it receives responses only while
        // the screen is active. The player always starts in Hindi, matching the hindi toggle.
        paymentsViewModel.videoLiveData.observe(this, new Observer<BaseResponse<Vid>>() {
            @Override
            public void onChanged(BaseResponse<Vid> response) {
                if(response!=null && response.isSuccess() && response.getData()!=null){
                    playerView.setVisibility(View.VISIBLE);
                    initializePlayer(response.getData().getVideo().getHindi());
                    hindiUrl = response.getData().getVideo().getHindi();
                    englishUrl = response.getData().getVideo().getEnglish();
                    // These listeners are installed only after initializePlayer has run, so
                    // exoPlayer is already non-null when changeTrack is reached from a click.
                    hindi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hindi.setBackgroundResource(R.drawable.cta_button_background);
                            hindi.setTextColor(Color.WHITE);
                            english.setBackgroundResource(0);
                            english.setTextColor(Color.BLACK);

                            // changeTrack adds the listener again, so it is removed first to keep
                            // a single registration; stop and seekTo(0) clear the old track before
                            // the new one is loaded.
                            if(exoPlayer!=null) {
                                exoPlayer.removeListener(listener);
                                exoPlayer.setPlayWhenReady(false);
                                exoPlayer.stop();
                                exoPlayer.seekTo(0);
                            }

                            changeTrack(response.getData().getVideo().getHindi());
                        }
                    });
                    english.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            english.setBackgroundResource(R.drawable.cta_button_background);
                            english.setTextColor(Color.WHITE);
                            hindi.setBackgroundResource(0);
                            hindi.setTextColor(Color.BLACK);

                            if(exoPlayer!=null) {
                                exoPlayer.removeListener(listener);
                                exoPlayer.setPlayWhenReady(false);
                                exoPlayer.stop();
                                exoPlayer.seekTo(0);
                            }

                            changeTrack(response.getData().getVideo().getEnglish());
                        }
                    });
                }
            }
        });
        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isTaskRoot is true when no other activity of the task lies below this one, for
                // example after a deep link, so MainActivity is launched in a cleared task instead
                // of returning to a caller.
                if (isTaskRoot()) {
                    Intent i = new Intent(CongratulationsScreen.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    // Subscribers of the default EventBus get the REFRESHJOBS key with flow, and a
                    // caller that started this screen for a result receives code 100.
                    Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), flow);
                    EventBus.getDefault().post(message);
                    setResult(100);
                    finish();
                }
            }
        });
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTaskRoot()) {
                    Intent i = new Intent(CongratulationsScreen.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                } else {
                    Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), flow);
                    EventBus.getDefault().post(message);
                    setResult(100);
                }
                // Called in both branches, unlike the CTA, whose root branch relies on the task
                // being cleared.
                finish();
            }
        });
    }
    /**
     * Reuses the existing player instead of building a new one, and resets playbackStarted so that
     * the listener logs the new track once it is ready.
     */
    private void changeTrack(String url) {
        MediaItem mediaItem = MediaItem.fromUri(url);
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        playbackStarted= false;
        exoPlayer.addListener(listener);
        exoPlayer.play();
    }
    /**
     * Builds the player that all other methods share and attaches it to playerView before loading
     * the first URL.
     */
    private void initializePlayer(String url) {
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(exoPlayer);
        MediaItem mediaItem = MediaItem.fromUri(url);
        // Prepare the player with the source.
        exoPlayer.setMediaItem(mediaItem);
        exoPlayer.prepare();
        // Attached after prepare and before play, so the first STATE_READY callback is still
        // observed.
        exoPlayer.addListener(listener);
        exoPlayer.play();
    }

    @Override
    public void onBackPressed() {
        // The player is released here and released again by onDestroy, which checks only for null.
        if(exoPlayer!=null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
            exoPlayer.release();
        }
        if(isTaskRoot()) {
            Intent i = new Intent(CongratulationsScreen.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }else{
            Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(),flow);
            EventBus.getDefault().post(message);
            // The result is set before super.onBackPressed finishes the activity, so the caller
            // receives code 100.
            setResult(100);
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // hindiUrl is set only after the video response arrives, so the first resume does nothing
        // and the observer starts playback instead. After onStop this prepares the same player
        // again on the language that was selected.
        if(hindiUrl!=null && exoPlayer!=null && !exoPlayer.isPlaying()) {
            exoPlayer.prepare();
            exoPlayer.play();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        // The player is stopped and rewound here but not released, so onResume can prepare it
        // again; onDestroy releases it.
        if(exoPlayer!=null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.seekTo(0);
        }
    }

    /**
     * A non-static inner class, so it reads the activity's current exoPlayer and playbackStarted
     * each time a state change arrives.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            // Logged once per track, when it first becomes ready
            if(state == Player.STATE_READY && !playbackStarted) {
                StringBuilder builder = AppUtils.newBuilderWith(" ");
                // Passes the player, a builder that starts with a space, and the "storiesD" tag to
                // AppUtils for logging.
                AppUtils.logPlayerDuration(exoPlayer, builder, "  ", "storiesD");
                playbackStarted = true;
            }
        }
    }

}
