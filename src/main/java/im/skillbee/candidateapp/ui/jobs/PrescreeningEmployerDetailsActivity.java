/*
 * Shows the screen that follows prescreening: an intro video in Hindi or English, success-story
 * images and an applied count, HR online status, remaining call credits and a join-interview
 * button. onCreate reads intent extras and Firebase Remote Config, asks EmployerDetailViewModel
 * for videos and credits, and reacts to their LiveData. When HR numbers exist, tapping the button
 * calls HR through contactHr if credits remain, or opens PaymentsBottomSheet when they are zero.
 * The sheet's callbacks lead to an order, a Razorpay checkout, server verification and then
 * success() or failure(). The fields player, isHrOnline, pos, selectedPlan and order are shared
 * across these steps, and an EventBus subscription lets a prescreening result replace this screen.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.Phone;
import im.skillbee.candidateapp.models.PostApplyConfigs;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.Upay.PreScreenConfigs;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.UserPremiumData;
import im.skillbee.candidateapp.ui.payments.PaymentsBottomSheet;
import im.skillbee.candidateapp.ui.payments.PaymentsResultActivity;
import im.skillbee.candidateapp.ui.payments.UpayLocatorActivity;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Random;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Acts as both Razorpay's result listener and the payment sheet's parent callback, so checkout
 * outcomes and the sheet's plan choice both come back to this activity.
 */
public class PrescreeningEmployerDetailsActivity extends DaggerAppCompatActivity implements PaymentResultWithDataListener, PaymentsBottomSheet.CallBackToParent {

    @Inject
    public OnBoardingStatusHelper onBoardingHelper;
    public PlayerView playerView;
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    public EmployerDetailViewModel viewModel;
    /**
     * Holds a single player at a time. It is released and rebuilt whenever the videos LiveData
     * delivers data, and reused by changeTrack for language switches.
     */
    public SimpleExoPlayer player;
    /**
     * Cleared by changeTrack and set by PlayerEventListener, so a track's duration is logged only
     * on its first READY state.
     */
    public boolean isPlaybackStarted;
    public FirebaseAnalytics analyticsManager;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    @Inject
    public SharedPreferences preferences;
    public ProgressBar shareProgressBar, shareProgressBarEmail, shareProgressBarLock;
    public RelativeLayout lockBarrier, shareInLayLock, shareInLay, shareInLayEmail, shareLockButton;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    public AppEventsLogger logger;
    /**
     * Set in startOnlinePayment before the order request. It is read when the order arrives and
     * again when the purchase is logged.
     */
    public PremiumPlan selectedPlan;
    /**
     * Kept by startPayment so that the verification failure logs can report the order id.
     */
    public OrderModel order;
    public boolean isPremiumRequired;
    /**
     * A non-null hindiUrl marks that a video was loaded; onResume and onDialogCancel resume
     * playback only then. screenFlow picks which video set getVideos requests.
     */
    public String hindiUrl, englishUrl, screenFlow = "JOB_FLOW_CALL_FOR_INTERVIEW_SCREEN";
    public UserDetailModel userDetails;
    public ImageView circleImage1, circleImage2;
    public TextView hindi, english, contactedText, callsAddedText;
    public PlayerEventListener listener;
    public PaymentsBottomSheet bottomSheetDialog;
    public Dialog dialog;
    public JobDetails jobDetails;
    public PostApplyConfigs postApplyConfig;
    public RelativeLayout contactedTextLayout, toastGreen;
    public LinearLayout joinInterviewCta, callLayout;
    /**
     * HR numbers from the intent. Only the first entry's country code and number are used, for
     * both the country match and the call.
     */
    public ArrayList<Phone> phoneNumbers;
    /**
     * Ten images. The random picks in onCreate use nextInt(10), so that bound must match the array
     * length.
     */
    public String[] successStoryImages = new String[]{"https://images.example/success-stories-images/1.png",
            "https://images.example/success-stories-images/2.png",
            "https://images.example/success-stories-images/3.png",
            "https://images.example/success-stories-images/4.png",
            "https://images.example/success-stories-images/5.png",
            "https://images.example/success-stories-images/6.png",
            "https://images.example/success-stories-images/7.png",
            "https://images.example/success-stories-images/8.png",
            "https://images.example/success-stories-images/9.png",
            "https://images.example/success-stories-images/10.png"};

    /**
     * Result of the latest working-hours check. It is computed in onCreate and again in contactHr
     * at tap time.
     */
    public boolean isHrOnline = false;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since that field runs from 1 for Sunday to 7 for
     * Saturday.
     */
    public String[] weekDays = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    /**
     * Index of the matched country in the post-apply config. It stays 0 when no country matches,
     * so the first country's texts are then used.
     */
    public int pos = 0;
    /**
     * Read only in contactHr, where 0, 1 and any larger value each lead to the not-available
     * sheet.
     */
    public int callState = 0;
    public String jobRole = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescreening_employer_details);
        // Registered here and unregistered in onDestroy, so getMessage receives events for the
        // whole life of the activity.
        EventBus.getDefault().register(this);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(EmployerDetailViewModel.class);
        logger = AppEventsLogger.newLogger(getApplicationContext());
        toastGreen = findViewById(R.id.toast_green);
        callsAddedText = findViewById(R.id.calls_added_text);
        analyticsManager = FirebaseAnalytics.getInstance(getApplicationContext());
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        lockBarrier = findViewById(R.id.lock_barrier);
        joinInterviewCta = findViewById(R.id.join_interview_cta);

        // Remote config JSON parsed with Gson. A null result leaves the credits text at its layout
        // default.
        PreScreenConfigs configs = new GsonBuilder().create().fromJson(mFirebaseRemoteConfig.getString("prescreening_configs"), new TypeToken<PreScreenConfigs>() {}.getType());
        if (configs != null) {
            // For example, a call credit value of 3 reads "3 have been added to your account".
            callsAddedText.setText(new StringBuilder("").append(configs.getCallCredits()).append(" have been added to your account").toString());
        }

        playerView = findViewById(R.id.idExoPlayerVIew);
        // Clips the video to a rectangle with 15-pixel rounded corners. The outline only takes
        // effect because setClipToOutline(true) is called below.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 15f);
            }
        });
        listener = new PlayerEventListener();
        playerView.setClipToOutline(true);
        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);
        // Only the value CONGRATULATIONS, in any letter case, switches to the congratulations
        // video set; any other value keeps the interview-call set.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("screenFlow")) {
            if (getIntent().getExtras().getString("screenFlow").equalsIgnoreCase("CONGRATULATIONS")) {
                screenFlow = "JOB_FLOW_CONGRATULATIONS_SCREEN";
            }
        }
        Log.e("screenName", new StringBuilder("is ").append(screenFlow).toString());
        viewModel.getVideos(screenFlow);
        // Runs on every emission, including the one after success() requests the congratulations
        // videos, so the player may be rebuilt more than once.
        viewModel.videos.observe(this, response -> {
            if (response != null && response.isSuccess()) {
                if (response.getData() != null) {
                    // An existing player is halted and released before initializePlayer builds a
                    // new one, so that only the newest video plays.
                    if (player != null) {
                        player.setPlayWhenReady(false);
                        player.stop();
                        player.seekTo(0);
                        player.release();
                    }
                    playerView.setVisibility(View.VISIBLE);
                    //hindi
                    initializePlayer(response.getData().getVideo().getHindi());
                    hindiUrl = response.getData().getVideo().getHindi();
                    englishUrl = response.getData().getVideo().getEnglish();
                    // Each emission replaces both toggle listeners, so they always play the URLs
                    // from the latest response.
                    hindi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hindi.setBackgroundResource(R.drawable.cta_button_background);
                            hindi.setTextColor(Color.WHITE);
                            english.setBackgroundResource(0);
                            english.setTextColor(Color.BLACK);
                            if (player != null) {
                                // Removed before the stop and reset to the start; changeTrack adds
                                // it back once the new media item is prepared.
                                player.removeListener(listener);
                                player.setPlayWhenReady(false);
                                player.stop();
                                player.seekTo(0);
                            }
                            // Reuses the same player and only swaps its media item.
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
                            if (player != null) {
                                player.removeListener(listener);
                                player.setPlayWhenReady(false);
                                player.stop();
                                player.seekTo(0);
                            }
                            changeTrack(response.getData().getVideo().getEnglish());
                        }
                    });
                }
            }
        });
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        callLayout = findViewById(R.id.call_lay);
        // The credits observer and getMessage call methods on jobDetails, so this extra is
        // expected to be present.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("jobDetails")) {
            jobDetails = getIntent().getParcelableExtra("jobDetails");
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("phoneNumber")) {
                phoneNumbers = getIntent().getExtras().getParcelableArrayList("phoneNumber");
            }

            if (getIntent().getExtras().containsKey("jobRole")) {
                jobRole = getIntent().getExtras().getString("jobRole");
            }
            if (getIntent().getExtras().containsKey("isPremiumRequired")) {
                isPremiumRequired = getIntent().getBooleanExtra("isPremiumRequired", false);
            }
        }

        // Attaches the order and verification observers once, here, before any payment can start.
        initRazorpay();
        // userDetails is also used to prefill checkout and to tag analytics and payment logs.
        userDetails = onBoardingStatusHelper.getUser(getApplication(), preferences);
        // Per-country working hours, holidays and not-available texts. They are parsed once and
        // captured by the button listener below.
        PostApplyConfigs postApplyConfigs = new GsonBuilder().create().fromJson(mFirebaseRemoteConfig.getString("post_apply_configs_prescreening"), new TypeToken<PostApplyConfigs>() {}.getType());
        //employer details
        circleImage1 = findViewById(R.id.circle1);
        circleImage2 = findViewById(R.id.circle2);
        contactedText = findViewById(R.id.contacted_text);
        contactedTextLayout = findViewById(R.id.contacted_text_layout);
        contactedTextLayout.setVisibility(View.VISIBLE);

        // pick two different success story images
        Random random = new Random();
        // Draws two distinct indices from 0 to 9; the loop redraws until the second differs. For
        // example, draws of 4, 4 and 7 give indices 4 and 7.
        int firstRand = random.nextInt(10);
        int secondRand = -1;
        do {
            secondRand = random.nextInt(10);
        } while (secondRand == firstRand);
        String firstImage = successStoryImages[firstRand];
        String secondImage = successStoryImages[secondRand];
        Glide.with(this).load(firstImage).into(circleImage1);
        Glide.with(this).load(secondImage).into(circleImage2);
        // The text is set only when the extra exists; otherwise the layout's own text stays.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("appliedCount")) {

            // Counts of -1, 0 and 1 fall back to a fixed 2. Any other value is shown as it is, so
            // 37 gives an underlined 37 followed by the sentence.
            if (getIntent().getExtras().getLong("appliedCount") != -1 && getIntent().getExtras().getLong("appliedCount") != 0 && getIntent().getExtras().getLong("appliedCount") != 1) {
                contactedText.setText(Html.fromHtml(new StringBuilder("<u>").append(getIntent().getExtras().getLong("appliedCount")).append("</u> people have already talked to HR").toString()));
            } else {
                contactedText.setText(Html.fromHtml("<u>2</u> people have already talked to HR"));
            }
        }
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23 and is compared below against whole-hour bounds from the
        // config.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.setFirstDayOfWeek(0);
        int day = calendar.get(Calendar.DAY_OF_WEEK);

        // The call row appears only when at least one HR number was passed.
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callLayout.setVisibility(View.GONE);
        }
        /*Working Hours check*/
        // A config that is empty or unparsable gives null: no country matches and HR shows offline.
        for (int i = 0; postApplyConfigs != null && i < postApplyConfigs.getCountries().size(); i++) {
            // Only the first country whose code equals the first phone's country code is checked;
            // the loop then stops.
            if (phoneNumbers != null && !phoneNumbers.isEmpty() && phoneNumbers.get(0).getCountryCode().equals(postApplyConfigs.getCountries().get(i).getCountryCode())) {
                Log.e("working", postApplyConfigs.getCountries().get(i).getWorkingHours().getInitTime() + " " + postApplyConfigs.getCountries().get(i).getWorkingHours().getExitTime() + " " + day + " " + postApplyConfigs.getCountries().get(i).getCountryName());
                // Both bounds are inclusive hours. With 9 and 18, 18:59 still counts as within
                // hours because its hour is 18, while 19:00 does not.
                if (hour >= postApplyConfigs.getCountries().get(i).getWorkingHours().getInitTime() && hour <= postApplyConfigs.getCountries().get(i).getWorkingHours().getExitTime()) {
                    boolean isNonWorking = false;
                    // Holidays are weekday names compared case-insensitively, and one match marks
                    // the whole day non-working.
                    for (int j = 0; j < postApplyConfigs.getCountries().get(i).getHolidays().size(); j++) {
                        if (weekDays[day - 1].equalsIgnoreCase(postApplyConfigs.getCountries().get(i).getHolidays().get(j))) {
                            isNonWorking = true;
                            break;
                        }

                    }
                    if (isNonWorking) {
                        isHrOnline = false;
                        Log.e("working", "non working days");
                    } else {
                        Log.e("working", "working hours and days");
                        isHrOnline = true;
                    }
                } else {
                    Log.e("working", "non working hours");
                    isHrOnline = false;
                }
                // Remembers the matched country so the not-available sheets show its texts.
                pos = i;
                break;
            }
        }
        ImageView onlineStatus = findViewById(R.id.of_status);
        TextView hrOnline = findViewById(R.id.hr_online_status);
        // With no matching country, isHrOnline keeps its false default and the offline icon shows.
        if (!isHrOnline) {
            onlineStatus.setImageResource(R.drawable.red_offline);
            hrOnline.setText("HR is Offline");
        } else {
            onlineStatus.setImageResource(R.drawable.green_online);
            hrOnline.setText("HR is online (HR ऑनलाइन है)");
        }
        TextView creditsLeft = findViewById(R.id.credits_left);
        // Credits come back asynchronously. The main content stays hidden until this observer gets
        // a successful response, and failed or empty responses leave it hidden.
        viewModel.getGetUserCredits();
        viewModel.userCredits.observe(this, response -> {
            if (response != null && response.getData() != null && response.isSuccess()) {
                creditsLeft.setVisibility(View.VISIBLE);
                creditsLeft.setText(new StringBuilder("Calls Left - ").append(response.getData().get("credits")).toString());
                // Copies the server credit count into jobDetails, which the button listener reads
                // to choose between calling and paying.
                jobDetails.setInterviewCredits(response.getData().get("credits").getAsInt());

                // Set again on each credits response, replacing the previous listener.
                joinInterviewCta.setOnClickListener(view -> {
                    Bundle bundle = new Bundle();
                    bundle.putString("eventType", "joinInterview");
                    analyticsManager.logEvent("joinInterviewCTATapped", bundle);
                    // Reloads the saved user, since a payment may have updated it after onCreate.
                    userDetails = onBoardingStatusHelper.getUser(preferences);
                    // The hour and weekday are read at tap time, so the HR status used for the
                    // call reflects the moment of the tap, not when the screen opened.
                    Calendar tapTime = Calendar.getInstance();
                    int tapHour = tapTime.get(Calendar.HOUR_OF_DAY);
                    tapTime.setFirstDayOfWeek(0);
                    int tapDay = tapTime.get(Calendar.DAY_OF_WEEK);
                    if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
                        // Exactly zero credits leads to payment; any other count goes to
                        // contactHr.
                        if (jobDetails.getInterviewCredits() == 0) {
                            startPaymentFlow();
                        } else {
                            analyticsManager.logEvent("joinInterviewCallHR", bundle);
                            contactHr(postApplyConfigs, tapHour, tapDay);
                        }
                    } else {
                        // Without phone numbers (none or an empty list) the not-available sheet is
                        // shown with the texts of the country at pos.
                        HRNotAvailableBottomSheet bottomSheet = HRNotAvailableBottomSheet.newInstance(phoneNumbers, true, true, postApplyConfigs.getCountries().get(pos).getHindiText(), postApplyConfigs.getCountries().get(pos).getText(), userDetails);
                        bottomSheet.show(getSupportFragmentManager(), "bottomsheet");
                    }
                });
                // Swaps the placeholder for the real content. success() reverses this until the
                // next credits response arrives.
                findViewById(R.id.pre_emp).setVisibility(View.GONE);
                findViewById(R.id.join_interview_cta).setVisibility(View.VISIBLE);
                findViewById(R.id.creative_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.main_lay).setVisibility(View.VISIBLE);

            }
        });

    }

    /**
     * Swaps the player's media item and restarts playback. The player must already exist; this
     * holds because the language buttons get listeners only in the videos observer, after
     * initializePlayer.
     */
    private void changeTrack(String url) {
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        // Cleared so PlayerEventListener logs the new track's duration on its first READY state.
        isPlaybackStarted = false;
        player.addListener(listener);
        player.play();
    }

    /**
     * Builds a fresh player bound to playerView and starts the given URL. The caller releases any
     * previous player first.
     */
    private void initializePlayer(String url) {
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        // Set the media item to be played.
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(listener);

        // Start the playback.
        player.play();
    }

    /**
     * Pauses the video so it does not play behind the payment sheet; onDialogCancel and onResume
     * start it again.
     */
    private void startPaymentFlow() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        Bundle bundle = new Bundle();
        bundle.putString("eventType", "joinInterview");
        analyticsManager.logEvent("creditsPaymentInitiatedCallFlow", bundle);
        bottomSheetDialog = PaymentsBottomSheet.newInstance();
        bottomSheetDialog.show(getSupportFragmentManager(), "paybottomsheet");
    }

    /**
     * Shares isPlaybackStarted with changeTrack, and its only job is to log the duration once per
     * track.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            // The duration is read once the player reaches READY, and the flag stops repeat logs
            // for later READY states of the same track.
            if (playbackState == Player.STATE_READY && !isPlaybackStarted) {
                Log.e("storiesD", new StringBuilder(" ").append(player.getDuration()).append("  ").toString());
                isPlaybackStarted = true;
            }
        }
    }

    /**
     * Repeats the working-hours check from onCreate with the tap-time hour and day, then either
     * places the call or shows a sheet. It needs a non-empty phoneNumbers, which the button
     * listener checks. If no country matches, isHrOnline and pos keep their earlier values.
     */
    public void contactHr(PostApplyConfigs postApplyConfigs, int hour, int day) {

        for (int i = 0; i < postApplyConfigs.getCountries().size(); i++) {
            if (phoneNumbers.get(0).getCountryCode().equals(postApplyConfigs.getCountries().get(i).getCountryCode())) {
                Log.e("working", postApplyConfigs.getCountries().get(i).getWorkingHours().getInitTime() + " " + postApplyConfigs.getCountries().get(i).getWorkingHours().getExitTime() + " " + day + " " + postApplyConfigs.getCountries().get(i).getCountryName());
                if (hour >= postApplyConfigs.getCountries().get(i).getWorkingHours().getInitTime() && hour <= postApplyConfigs.getCountries().get(i).getWorkingHours().getExitTime()) {
                    boolean isNonWorking = false;
                    for (int j = 0; j < postApplyConfigs.getCountries().get(i).getHolidays().size(); j++) {
                        if (weekDays[day - 1].equalsIgnoreCase(postApplyConfigs.getCountries().get(i).getHolidays().get(j))) {
                            isNonWorking = true;
                            break;
                        }

                    }
                    if (isNonWorking) {
                        isHrOnline = false;
                        Log.e("working", "non working days");
                    } else {
                        Log.e("working", "working hours and days");
                        isHrOnline = true;
                    }
                } else {
                    Log.e("working", "non working hours");
                    isHrOnline = false;
                }
                pos = i;
                break;
            }
        }
        Log.e("working", pos + " val");

        DialogFragment bottomSheet = null;
        if (isHrOnline) {
            if (phoneNumbers != null) {
                Log.e("tapped", "inside");
                // Asks for CALL_PHONE at tap time, and Dexter reports the outcome in
                // onPermissionsChecked.
                Dexter.withActivity(PrescreeningEmployerDetailsActivity.this)
                        .withPermissions(Manifest.permission.CALL_PHONE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // With permission granted, the number is called directly. The URI
                                // is tel: followed by the country code and the number, joined with
                                // no separator.
                                if (report.areAllPermissionsGranted()) {
                                    Intent in = new Intent(Intent.ACTION_CALL);
                                    in.setData(Uri.parse(new StringBuilder("tel:").append(phoneNumbers.get(0).getCountryCode()).append(phoneNumbers.get(0).getPhone()).toString()));
                                    startActivity(in);
                                }
                                // When permission is permanently denied, the dialer opens with the
                                // number filled in instead, which ACTION_DIAL allows without
                                // CALL_PHONE. A plain denial does neither.
                                if (report.isAnyPermissionPermanentlyDenied()) {

                                    Intent in = new Intent(Intent.ACTION_DIAL);
                                    in.setData(Uri.parse(new StringBuilder("tel:").append(phoneNumbers.get(0).getCountryCode()).append(phoneNumbers.get(0).getPhone()).toString()));
                                    startActivity(in);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues straight to the system prompt without showing a
                                // rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
                // Returns so that the shared show call below runs only for the sheet branch.
                return;
            } else
                bottomSheet = CallPhoneNumbersBottomSheet.newInstance(phoneNumbers, true, false, postApplyConfigs.getCountries().get(pos).getText(), userDetails, jobRole);
            bottomSheet.show(getSupportFragmentManager(), "bottomsheet");
        } else {
            // All three callState branches show the same not-available sheet with the matched
            // country's Hindi and English texts; a negative callState shows nothing.
            if ((phoneNumbers != null && callState == 1)) {
                bottomSheet = HRNotAvailableBottomSheet.newInstance(phoneNumbers, true, true, postApplyConfigs.getCountries().get(pos).getHindiText(), postApplyConfigs.getCountries().get(pos).getText(), userDetails);
                bottomSheet.show(getSupportFragmentManager(), "bottomsheet");
            } else if (phoneNumbers != null && callState > 1) {
                bottomSheet = HRNotAvailableBottomSheet.newInstance(phoneNumbers, true, true, postApplyConfigs.getCountries().get(pos).getHindiText(), postApplyConfigs.getCountries().get(pos).getText(), userDetails);
                bottomSheet.show(getSupportFragmentManager(), "bottomsheet");
            } else if (phoneNumbers != null && callState == 0) {
                bottomSheet = HRNotAvailableBottomSheet.newInstance(phoneNumbers, true, true, postApplyConfigs.getCountries().get(pos).getHindiText(), postApplyConfigs.getCountries().get(pos).getText(), userDetails);
                bottomSheet.show(getSupportFragmentManager(), "bottomsheet");
            }
        }

    }

    /**
     * Shows the failed-payment screen, started for result with request code 102.
     */
    public void failure() {
        Intent intent = new Intent(this, PaymentsResultActivity.class);
        intent.putExtra("isPaymentSuccess", false);
        startActivityForResult(intent, 102);
    }


    /**
     * EventBus subscriber for messages from other screens. Only PRESCREENINGRESULT messages are
     * handled.
     */
    @Subscribe
    public void getMessage(Events.FragmentActivityMessage event) {
        if (event.getMessage().equalsIgnoreCase(IntentExtras.PRESCREENINGRESULT.toString())) {
            // Credits are refreshed for every such message, even when its status is empty.
            viewModel.getGetUserCredits();
            if (!event.getStatus().equalsIgnoreCase("")) {
                // The deeplink path must have at least three segments. The second must equal this
                // job's id in any letter case, and the third its role id; for example, /a/j1/42
                // matches job j1 with role 42.
                List<String> segments = Uri.parse(event.deeplink).getPathSegments();
                if (segments != null && segments.size() > 2 && jobDetails.getJobId().equalsIgnoreCase(segments.get(1)) && jobDetails.getJobRoleId() == Long.parseLong(segments.get(2))) {
                    Intent intent = new Intent(PrescreeningEmployerDetailsActivity.this, PrecreeningResultActivity.class);
                    intent.putExtra("datum", jobDetails);
                    // SHORTLISTED and REJECTED map to the stored statuses SHORTLIST and REMOVE.
                    // Any other status still opens the result screen, but without a status extra.
                    if (event.getStatus().equalsIgnoreCase("SHORTLISTED")) {
                        jobDetails.setApplicationStatus("SHORTLIST");
                        Log.e("userStatus", jobDetails.getApplicationStatus());
                        intent.putExtra("status", "SHORTLISTED");
                    } else if (event.getStatus().equalsIgnoreCase("REJECTED")) {
                        jobDetails.setApplicationStatus("REMOVE");
                        Log.e("userStatus", jobDetails.getApplicationStatus());
                        intent.putExtra("status", "REJECTED");
                    }
                    startActivity(intent);
                    // This screen closes once the result screen has been started.
                    finish();
                }
            }
            // Reloads the saved user after every handled message.
            userDetails = onBoardingStatusHelper.getUser(preferences);
        }
    }

    /**
     * Registers the two payment observers: a created order leads to checkout, and a verification
     * leads to success() or failure(). It is called once, from onCreate.
     */
    public void initRazorpay() {
        // Preloads Razorpay's checkout ahead of the first payment.
        Checkout.preload(getApplicationContext());
        viewModel.generateOrder.observe(this, response -> {
            if (response != null && response.getData() != null && response.isSuccess()) {
                // selectedPlan was stored by startOnlinePayment before the order was requested.
                startPayment(response.getData(), selectedPlan);

            } else {

                // Closes the wait dialog from startOnlinePayment when the order fails.
                if (dialog != null)
                    dialog.dismiss();

                Toast.makeText(getApplicationContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
            }
        });

        viewModel.verifyOrder.observe(this, response -> {
            if (response != null && response.getData() != null && response.isSuccess()) {
                Log.e("testPayment", response.toString());

                // Only an isUserPremium flag that is present and true counts as success. A false
                // flag, a missing flag or a failed response each post the same message to the
                // payments_logs channel and open the failure screen.
                if (response.getData().has("isUserPremium")) {
                    if (response.getData().get("isUserPremium").getAsBoolean()) {
                        // Marks the user premium locally and saves them before success() runs.
                        UserPremiumData userPremiumData = new UserPremiumData();
                        userPremiumData.setIsUserPremium(true);
                        userDetails.setUserPremium(userPremiumData);
                        onBoardingStatusHelper.saveUser(preferences, userDetails);

                        success();
                    } else {
                        Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();

                        viewModel.postMessage(new StringBuilder().append("Verify Payment API failed for \nuserId: ")
                                .append(userDetails.getUserId()).append("\nphoneNumber: ").append(userDetails.getPhone()).append("\nuserName: ").append(userDetails.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");

                        failure();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();

                    viewModel.postMessage(new StringBuilder().append("Verify Payment API failed for \nuserId: ")
                            .append(userDetails.getUserId()).append("\nphoneNumber: ").append(userDetails.getPhone()).append("\nuserName: ").append(userDetails.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");

                    failure();
                }

            } else {
                Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                viewModel.postMessage(new StringBuilder().append("Verify Payment API failed for \nuserId: ")
                        .append(userDetails.getUserId()).append("\nphoneNumber: ").append(userDetails.getPhone()).append("\nuserName: ").append(userDetails.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");

                failure();
            }
        });
    }

    /**
     * Logs the purchase to the Facebook app-events logger. The currency is INR when the plan says
     * RUPEES in any letter case and AED otherwise. Only the intValue of the discounted price is
     * sent, so 99.5 is logged as 99.
     */
    public void logCompleteRegistrationEvent(String orderId) {

        Bundle data = new Bundle();
        data.putString("orderId", orderId);
        logger.logEvent("PaymentSuccessful", data);
        if (selectedPlan.getCurrency().equalsIgnoreCase("RUPEES")) {
            logger.logPurchase(BigDecimal.valueOf(selectedPlan.getDiscountedPrice().intValue()), Currency.getInstance("INR"));
        } else {
            logger.logPurchase(BigDecimal.valueOf(selectedPlan.getDiscountedPrice().intValue()), Currency.getInstance("AED"));
        }

    }

    /**
     * super finishes the activity first, and the player is then released. If this activity is the
     * task's root, the app's main screen is started.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.seekTo(0);
            player.release();
        }
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }


    }

    /**
     * Balances the register call in onCreate and releases any remaining player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (player != null)
            player.release();
    }

    /**
     * Called when the payment sheet is dismissed. It resumes the video only if one was loaded and
     * it is not already playing.
     */
    @Override
    public void onDialogCancel() {
        if (hindiUrl != null) {
            if (player != null && !player.isPlaying())
                player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        try {
            if (bottomSheetDialog != null)
                bottomSheetDialog.dismiss();
            failure();
        } catch (Exception e) {
            Log.e("PExcep", new StringBuilder("error is act ").append(e.getMessage()).append(" ").append(e.toString()).toString());
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        try {
            if (bottomSheetDialog != null)
                bottomSheetDialog.dismiss();
            Log.e("testPayment", paymentData.toString());
            viewModel.verifyOrder(paymentData.getPaymentId(), paymentData.getOrderId(), paymentData.getSignature());
            Bundle bundle = new Bundle();
            bundle.putString("eventType", "paymentSuccess");
            // Name and user id are added only when both are present.
            if (userDetails.getName() != null && userDetails.getUserId() != null) {
                bundle.putString("userName", userDetails.getName());
                bundle.putString("userID", userDetails.getUserId());
            }
            analyticsManager.logEvent("paymentSuccess", bundle);
            logCompleteRegistrationEvent(paymentData.getOrderId());

        } catch (Exception e) {
            Log.e("PExcep", e.getMessage() + " " + e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bottomSheetDialog != null) {
            if (!bottomSheetDialog.isAdded() && hindiUrl != null) {
                if (player != null && !player.isPlaying())
                    player.setPlayWhenReady(true);
            }
        } else if (hindiUrl != null) {
            if (player != null && !player.isPlaying())
                player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void startOnlinePayment(PremiumPlan premiumPlan) {
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.please_wait_alert);
        dialog.getWindow().getAttributes().dimAmount = 0.85f;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        selectedPlan = premiumPlan;
        viewModel.generateOrder(premiumPlan.getPlanId());

        Bundle bundle = new Bundle();
        bundle.putString("eventType", "paymentCTATapped");
        if (userDetails.getName() != null && userDetails.getUserId() != null) {
            bundle.putString("userName", userDetails.getName());
            bundle.putString("userID", userDetails.getUserId());
        }
        analyticsManager.logEvent("paymentCTATappedPrescreening", bundle);

    }

    /**
     * Opens Razorpay checkout for the server-created order using its key id. The contact is
     * prefilled as country code followed by phone, email and contact are read-only, and up to 2
     * retries are allowed.
     */
    public void startPayment(OrderModel order, PremiumPlan premiumPlan) {
        final Checkout checkout = new Checkout();
        checkout.setKeyID(order.getRazorpayKeyId());
        // Stored for the verification log messages in initRazorpay.
        this.order = order;
        checkout.setImage(R.mipmap.logo);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Jobs");
            options.put("description", premiumPlan.getValidity() != null ? "Premium membership (" + premiumPlan.getValidity() + ")" : "Premium membership");
            options.put("image", "https://images.example/misc-icons/logo.png");
            options.put("order_id", order.getOrderId());

            options.put("prefill.contact", userDetails.getCountryCode() + userDetails.getPhone());
            options.put("prefill.email", "support@mail.example");
            JSONObject readOnly = new JSONObject();
            readOnly.put("email", true);
            readOnly.put("contact", true);
            options.put("readonly", readOnly);

            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            retry.put("max_count", 2);
            options.put("retry", retry);
            // The wait dialog closes right before the checkout screen takes over.
            if (dialog != null)
                dialog.dismiss();
            checkout.open(PrescreeningEmployerDetailsActivity.this, options);
        } catch (Exception e) {
        }
    }

    @Override
    public void startUpayPayment(PremiumPlan premiumPlan) {
        Intent intent = new Intent(this, UpayLocatorActivity.class);
        intent.putExtra("jobDetails", jobDetails);
        startActivityForResult(intent, 200);
    }

    /**
     * Runs after a verified premium payment. It leaves the payment_abandon messaging topic,
     * switches the video to the congratulations set, tells other screens through EventBus,
     * refreshes credits and shows a green notice for 4 seconds.
     */
    public void success() {
        // The topic change is only logged; its outcome does not affect the rest of success().
        FirebaseMessaging.getInstance().unsubscribeFromTopic("payment_abandon").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String msg = "payment_abandon ";
                if (!task.isSuccessful()) {
                    msg += "failed";
                } else
                    msg += "success";
                Log.e("subscription", msg);
            }
        });
        screenFlow = "JOB_FLOW_CONGRATULATIONS_SCREEN";
        // The videos observer releases the current player and builds a new one for this set.
        viewModel.getVideos(screenFlow);
        Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(IntentExtras.JOBFLOWPAYMENTSUCCESS.toString(), "employerDetails");
        // Other EventBus subscribers learn of the payment through JOBFLOWPAYMENTSUCCESS, sent with
        // the source employerDetails.
        EventBus.getDefault().post(message);
        viewModel.getGetUserCredits();
        // When the credit refresh returns successfully, the credits observer makes the main views
        // visible again and hides pre_emp.
        findViewById(R.id.join_interview_cta).setVisibility(View.GONE);
        findViewById(R.id.creative_layout).setVisibility(View.GONE);
        findViewById(R.id.main_lay).setVisibility(View.GONE);
        findViewById(R.id.pre_emp).setVisibility(View.VISIBLE);
        findViewById(R.id.toast_green).setVisibility(View.VISIBLE);
        // The Handler is created on the main thread, so the notice is hidden on the UI thread 4000
        // ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.toast_green).setVisibility(View.GONE);
            }
        }, 4000);


    }

}
