/*
 * Shows a premium-plan purchase screen and runs its checkout. onCreate reads optional launch
 * extras and asks the view model for plans under cohort C3 or C4, chosen by the user's country. It
 * fills the price, video, testimonial and secondary-action views from the first plan that
 * premiumPlansLiveData delivers. For users in India the pay button requests an order;
 * orderLiveData then opens Razorpay Checkout, whose success callback sends the payment to
 * verifyOrder, and verifyOrderLiveData either marks the user premium through success() or ends in
 * failure(). For other countries the button hands the plan to TrustPaymentActivity, and result
 * code 100 from child screens is passed up or leads back to MainActivity.
 */
package im.skillbee.candidateapp.ui.payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.util.AppUtils;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.UserPremiumData;
import im.skillbee.candidateapp.models.Video;
import im.skillbee.candidateapp.ui.help.TestimonialAdapter;
import im.skillbee.candidateapp.ui.help.TestimonialVideoPlayer;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Random;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implementing PaymentResultWithDataListener lets Razorpay Checkout, opened with this activity in
 * startPayment, report back through onPaymentSuccess and onPaymentError.
 */
public class PaymentsActivity extends DaggerAppCompatActivity implements PaymentResultWithDataListener {

    public static final String TAG = PaymentsActivity.class.getSimpleName();

    /**
     * Dagger fills these injected fields inside super.onCreate, so no code may read them before
     * that call.
     */
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    @Inject
    public SharedPreferences sharedPreferences;

    /**
     * Sent with getPremiumPlan; onCreate switches it to the job-flow name when the flow extra
     * equals employerDetails, which must happen before the plan request.
     */
    public String screenName = "GENERAL_FLOW_PAYMENTS_SCREEN";

    public RelativeLayout button;

    public PaymentsViewModel viewModel;
    public UserDetailModel user;
    public RelativeLayout shareInLayEmail;
    public ProgressBar shareProgressBarEmail;
    public TextView originalPriceText;
    public TextView discountedPriceText;
    public TextView validityText;
    public TextView descriptionText;
    /**
     * Set by startPayment and read by the verification failure messages to report the order id.
     */
    public OrderModel orderModel;
    /**
     * Taken from the first plan when plans arrive; the pay button, startPayment and
     * logCompleteRegistrationEvent all read it.
     */
    public PremiumPlan selectedPlan;

    public PlayerView playerView;
    public ImageView circleImage1, circleImage2;
    public SimpleExoPlayer player;
    /**
     * Set only when the plan shows a video, so onResume uses it to tell whether a plan video
     * player was set up.
     */
    public String hindiVideoUrl;
    public String englishVideoUrl;
    public TextView hindi, english;
    public ImageView mainB;

    public String cohortId;
    public PlayerEventListener listener;
    /**
     * Cleared in changeTrack so the duration is logged once per track rather than on every ready
     * state.
     */
    public boolean playbackLogged;
    public ImageView thumbnailView;
    public RelativeLayout videoLayout, secondaryCtaLayout;
    public TextView contactedText, ctaTextView, secondaryCtaText;
    public RelativeLayout contactedTextLayout;
    public RelativeLayout shareInLay;
    public ProgressBar shareProgressBar;
    public JobDetails jobDetails;

    /**
     * Chooses the path in success(): the congratulations screen when true, otherwise a refresh
     * event and result 100.
     */
    public boolean homePageFlow = false;
    public RecyclerView testimonialRecycler;
    public TestimonialAdapter testimonialAdapter;

    public FirebaseAnalytics analyticsManager;
    public ArrayList<Video> testimonialVideos;
    public LinearLayout testimonialPlayerLayout;
    public AppEventsLogger logger;

    /**
     * onCreate picks two entries with nextInt(10), so the array must keep at least ten URLs.
     */
    public String[] successStoryUrls = new String[]{
            "https://cdn.example/success-stories-images/1.png",
            "https://cdn.example/success-stories-images/2.png",
            "https://cdn.example/success-stories-images/3.png",
            "https://cdn.example/success-stories-images/4.png",
            "https://cdn.example/success-stories-images/5.png",
            "https://cdn.example/success-stories-images/6.png",
            "https://cdn.example/success-stories-images/7.png",
            "https://cdn.example/success-stories-images/8.png",
            "https://cdn.example/success-stories-images/9.png",
            "https://cdn.example/success-stories-images/10.png"
    };

    /**
     * Wires the whole screen. Extras are read first, the plan request and its observer come next,
     * and initRazorpay is called last so the order and verification observers exist before the pay
     * button can be used. Most views stay hidden or show placeholders until the plan data arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started with no extras (a /payments notification): the extras read below are then all absent.
        if (getIntent().getExtras() == null) getIntent().putExtras(new Bundle());
        setContentView(R.layout.activity_payments);
        analyticsManager = FirebaseAnalytics.getInstance(getApplicationContext());
        logger = AppEventsLogger.newLogger(getApplication());
        // The rest of the screen calls user methods such as getCountryId without null checks, so a
        // stored user with a country id is expected here.
        user = onBoardingStatusHelper.getUser(sharedPreferences);
        mainB = findViewById(R.id.main_b);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(PaymentsViewModel.class);
        playerView = findViewById(R.id.idExoPlayerVIew);
        // Rounds the video surface with a 15-pixel corner radius; the outline only clips once
        // setClipToOutline(true) is set below.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 15);
            }
        });
        playerView.setClipToOutline(true);
        boolean showShareWall = FirebaseRemoteConfig.getInstance().getBoolean("show_apply_wall");

        // Kept so that it can be forwarded to UpayLocatorActivity from the secondary
        // call-to-action.
        if (getIntent().getExtras().containsKey("jobDetails")) {
            jobDetails = getIntent().getExtras().getParcelable("jobDetails");
        }

        // With showApplyToast true the green toast is shown and hidden again after 4000 ms; with
        // false it is hidden, and when the key is absent the layout's own visibility is kept.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("showApplyToast")) {
            boolean isFromJobApply = getIntent().getExtras().getBoolean("showApplyToast");
            if (isFromJobApply) {
                findViewById(R.id.toast_green).setVisibility(View.VISIBLE);
                // A Handler built without a Looper binds to the current thread's looper, which is
                // the main thread here, so the view change runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.toast_green).setVisibility(View.GONE);
                    }
                }, 4000);
            } else {
                findViewById(R.id.toast_green).setVisibility(View.GONE);
            }
        }

        if (getIntent().getExtras().containsKey("cohortId")) {
            cohortId = getIntent().getExtras().getString("cohortId");
        }

        testimonialVideos = new ArrayList<>();
        testimonialPlayerLayout = findViewById(R.id.testimonial_player_layout);
        ctaTextView = findViewById(R.id.text_email);
        validityText = findViewById(R.id.validity_text);
        // Name and user id are added only when both are non-null, so the event is still logged for
        // users missing either one.
        Bundle paymentsInitiatedEvent = AppUtils.makeStringBundle("eventType", "paymentActivityInitiated");
        if (user.getName() != null && user.getUserId() != null) {
            paymentsInitiatedEvent.putString("userName", user.getName());
            paymentsInitiatedEvent.putString("userID", user.getUserId());
        }
        analyticsManager.logEvent("paymentActivityInitiated", paymentsInitiatedEvent);

        secondaryCtaLayout = findViewById(R.id.secondary_cta);
        secondaryCtaText = findViewById(R.id.secondary_cta_text);
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("homePageFlow")) {
            homePageFlow = getIntent().getBooleanExtra("homePageFlow", false);
        }
        // When this activity is the task root (for example when opened straight from a
        // notification), MainActivity is started with CLEAR_TASK first so that closing the screen
        // does not leave the app with no screen.
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(PaymentsActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        thumbnailView = findViewById(R.id.video_thumbnail);
        videoLayout = findViewById(R.id.video_layout);

        listener = new PlayerEventListener();
        originalPriceText = findViewById(R.id.original_price);
        discountedPriceText = findViewById(R.id.disc_price);
        descriptionText = findViewById(R.id.he1);
        shareInLayEmail = findViewById(R.id.share_in_lay_email);

        shareProgressBarEmail = findViewById(R.id.share_pb_email);
        button = findViewById(R.id.btn_pay);

        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);

        // This must run before getPremiumPlan below, because the screen name is sent with that
        // request.
        if (getIntent().getExtras().containsKey("flow") && getIntent().getExtras().getString("flow").equalsIgnoreCase("employerDetails")) {
            screenName = "JOB_B_FLOW_PAYMENTS_SCREEN";
        }
        // Any country other than INDIA gets cohort C3 and India gets C4; the same country test
        // later decides between Razorpay and TrustPaymentActivity.
        if (!user.getCountryId().equalsIgnoreCase("INDIA")) {
            viewModel.getPremiumPlan("C3", screenName);
        } else {
            viewModel.getPremiumPlan("C4", screenName);
        }

        circleImage1 = findViewById(R.id.circle1);
        circleImage2 = findViewById(R.id.circle2);
        contactedText = findViewById(R.id.contacted_text);
        contactedTextLayout = findViewById(R.id.contacted_text_layout);
        contactedTextLayout.setVisibility(View.VISIBLE);
        // Two different success-story images
        Random random = new Random();
        int index1, index2;
        // The loop redraws until the two indices differ; for example, if index1 is 3 and the draws
        // are 3 then 7, index2 becomes 7.
        index1 = random.nextInt(10);
        do {
            index2 = random.nextInt(10);
        } while (index2 == index1);
        // nextInt(56) yields 0 to 55, so inNumber ranges from 15 to 70 inclusive.
        int inNumber = 15 + random.nextInt(71 - 15);
        String url1 = successStoryUrls[index1];
        String url2 = successStoryUrls[index2];
        Glide.with(PaymentsActivity.this).load(url1).into(circleImage1);
        Glide.with(PaymentsActivity.this).load(url2).into(circleImage2);
        // An appliedCount of -1, 0 or 1 shows a fixed 2, and any other value is shown as is; for
        // example, 5 gives an underlined 5 followed by the HR text. Without the extra, the random
        // inNumber is shown with different wording.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("appliedCount")) {
            long peopleTalkedToHR = getIntent().getExtras().getLong("appliedCount");
            String appliedCountText = "<u>" + getIntent().getExtras().getLong("appliedCount") + "</u>" + " people have already talked to HR";
            String twoPeopleTalkedToHR = "<u>" + 2 + "</u>" + " people have already talked to HR";
            if (peopleTalkedToHR == -1 || getIntent().getExtras().getLong("appliedCount") == 0 || getIntent().getExtras().getLong("appliedCount") == 1) {
                contactedText.setText(Html.fromHtml(twoPeopleTalkedToHR));
            } else {
                contactedText.setText(Html.fromHtml(appliedCountText));
            }
        } else {
            String appliedCountText = "<u>" + inNumber + "</u>" + " people have already called HR and fixed interviews";
            contactedText.setText(Html.fromHtml(appliedCountText));
        }
        testimonialRecycler = findViewById(R.id.testimonial_recycler);
        // Horizontal, non-reversed layout for the testimonial cards.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(PaymentsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        testimonialRecycler.setLayoutManager(linearLayoutManager);


        // Runs on every emission but only the first plan is used. A null or empty list leaves the
        // placeholder fake_view in place and the pay button without a click handler.
        viewModel.premiumPlansLiveData.observe(this, new Observer<ArrayList<PremiumPlan>>() {
            @Override
            public void onChanged(ArrayList<PremiumPlan> premiumPlans) {
                if (premiumPlans != null && premiumPlans.size() > 0) {
                    findViewById(R.id.fake_view).setVisibility(View.GONE);
                    findViewById(R.id.motion_lay).setVisibility(View.VISIBLE);
                    button.setVisibility(View.VISIBLE);
                    PremiumPlan plan = premiumPlans.get(0);
                    if (plan != null) {
                        // The video starts with the Hindi track. Each language button updates its
                        // own highlight, then stops the player and removes the listener, and
                        // changeTrack adds the listener back, so the listener stays registered
                        // only once.
                        if (plan.getShowVideo()) {

                            playerView.setVisibility(View.VISIBLE);
                            videoLayout.setVisibility(View.VISIBLE);
                            initializePlayer(plan.getVideos().getPremiumPlanVideo().getHindi());
                            hindiVideoUrl = plan.getVideos().getPremiumPlanVideo().getHindi();
                            englishVideoUrl = plan.getVideos().getPremiumPlanVideo().getEnglish();
                            hindi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hindi.setBackgroundResource(R.drawable.cta_button_background);
                                    hindi.setTextColor(Color.WHITE);
                                    english.setBackgroundResource(0);
                                    english.setTextColor(Color.BLACK);
                                    // The player is non-null here because initializePlayer ran
                                    // when this branch set up the listeners; the check still
                                    // guards against a later release.
                                    if (player != null) {
                                        player.removeListener(listener);
                                        player.setPlayWhenReady(false);
                                        player.stop();
                                        player.seekTo(0);
                                    }
                                    changeTrack(plan.getVideos().getPremiumPlanVideo().getHindi());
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
                                    changeTrack(plan.getVideos().getPremiumPlanVideo().getEnglish());
                                }
                            });

                        } else {
                            // Without a video, the plan's image is loaded into the thumbnail and
                            // the whole video block is hidden.
                            playerView.setVisibility(View.GONE);
                            thumbnailView.setVisibility(View.VISIBLE);
                            videoLayout.setVisibility(View.GONE);

                            Glide.with(PaymentsActivity.this).load(plan.getImageUrl()).into(thumbnailView);
                        }
                        // The adapter is rebuilt from a fresh copy of the plan's testimonials. A
                        // tap pauses the main player and opens TestimonialVideoPlayer with a
                        // shared-element transition on the tapped card.
                        if (plan.getTestimonialVideos() != null) {
                            testimonialPlayerLayout.setVisibility(View.VISIBLE);
                            testimonialVideos.clear();
                            testimonialVideos.addAll(plan.getTestimonialVideos());
                            testimonialAdapter = new TestimonialAdapter(PaymentsActivity.this, testimonialVideos, new TestimonialAdapter.clickListener() {
                                @Override
                                public void playVideo(String videoUrl, CardView videoCardView) {
                                    if (player != null && player.isPlaying()) {
                                        player.pause();
                                    }
                                    Intent intent = new Intent(PaymentsActivity.this, TestimonialVideoPlayer.class);
                                    intent.putExtra("userName", user.getName());
                                    intent.putExtra("videoUrl", videoUrl);
                                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(PaymentsActivity.this, new Pair<View, String>(videoCardView, ViewCompat.getTransitionName(videoCardView)));
                                    startActivity(intent, optionsCompat.toBundle());
                                }
                            });
                            testimonialRecycler.setAdapter(testimonialAdapter);
                            testimonialAdapter.notifyDataSetChanged();
                        } else {
                            testimonialPlayerLayout.setVisibility(View.GONE);
                        }
                        // Opens UpayLocatorActivity with the referral target and count from the
                        // first plan; request code 200, whose result 100 is handled in
                        // onActivityResult.
                        if (plan.getSecondaryCtaText() != null) {
                            secondaryCtaLayout.setVisibility(View.VISIBLE);
                            secondaryCtaText.setText(plan.getSecondaryCtaText());
                            secondaryCtaLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PaymentsActivity.this, UpayLocatorActivity.class);
                                    intent.putExtra("referPayment", premiumPlans.get(0).getSecondaryCtaOnClick());
                                    intent.putExtra("jobDetails", jobDetails);
                                    intent.putExtra("referralCount", premiumPlans.get(0).getReferralCountNeededForPremium());
                                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(PaymentsActivity.this, new Pair<View, String>(videoLayout, ViewCompat.getTransitionName(videoLayout)));

                                    startActivityForResult(intent, 200, optionsCompat.toBundle());
                                }
                            });
                        } else {
                            secondaryCtaLayout.setVisibility(View.GONE);
                        }

                        // The key's presence alone is enough to trigger this; the referral screen
                        // opens and this activity finishes straight away, on every plan emission
                        // that reaches this point.
                        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("openReferalPage")) {
                            Intent intent = new Intent(PaymentsActivity.this, ReferAndWinPremiumActivity.class);
                            intent.putExtra("referPayment", premiumPlans.get(0).getSecondaryCtaOnClick());
                            intent.putExtra("referralCount", premiumPlans.get(0).getReferralCountNeededForPremium());
                            startActivityForResult(intent, 200);
                            finish();
                        }


                        // The strike-through flag is added to the existing paint flags; for
                        // example, an original price of 999 with currency RUPEES reads as "999
                        // RUPEES", crossed out.
                        if (plan.getOriginalPrice() != null) {
                            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            originalPriceText.setText(AppUtils.newBuilderWith("")
                                    .append(plan.getOriginalPrice())
                                    .append(" ")
                                    .append(plan.getCurrency()).toString());
                        }
                        if (plan.getDiscountedPrice() != null) {
                            discountedPriceText.setText(plan.getDiscountedPrice() + " " + plan.getCurrency());
                        }
                        // With validity "3 months" the text reads "for 3 months"; with no validity
                        // the line is hidden.
                        if (plan.getValidity() != null) {
                            validityText.setVisibility(View.VISIBLE);
                            validityText.setText(AppUtils.newBuilderWith("for ").append(plan.getValidity()).toString());
                        } else {
                            validityText.setVisibility(View.GONE);
                        }
                        if (plan.getDescriptionV2() != null) {
                            descriptionText.setText(plan.getDescriptionV2());
                        }
                        if (plan.getCtaText() != null) {
                            ctaTextView.setText(plan.getCtaText());
                        }
                    }
                    // Assigned outside the null check, so a null first plan leaves selectedPlan
                    // null.
                    selectedPlan = plan;
                    // Every tap subscribes to the payment_abandon topic, and success()
                    // unsubscribes. In India the button is disabled and a spinner shown until
                    // orderLiveData or failure() restores them; the order itself arrives through
                    // the observer set up in initRazorpay.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FirebaseMessaging.getInstance().subscribeToTopic("payment_abandon")
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            String msg = "success";
                                            if (!task.isSuccessful()) {
                                                msg = "failed";
                                            }
                                            AppUtils.logDebugConcat("payment_abandon ", msg, "subscription");
                                        }
                                    });
                            if (user.getCountryId().equalsIgnoreCase("INDIA")) {
                                button.setEnabled(false);
                                shareInLayEmail.setVisibility(View.GONE);
                                shareProgressBarEmail.setVisibility(View.VISIBLE);
                                viewModel.generateOrder(selectedPlan.getPlanId());
                                Bundle preScreeningData = new Bundle();
                                preScreeningData.putString("eventType", "paymentCTATapped");
                                if (user.getName() != null && user.getUserId() != null) {
                                    preScreeningData.putString("userName", user.getName());
                                    preScreeningData.putString("userID", user.getUserId());
                                }
                                analyticsManager.logEvent("paymentCTATappedPrescreening", preScreeningData);
                            } else {
                                // Outside India, TrustPaymentActivity gets the safe-payment video,
                                // cohort C3, the flow, homePageFlow, and the plan with its
                                // validity, with shared transitions on the button and video
                                // layout; request code 200.
                                Intent intent = new Intent(PaymentsActivity.this, TrustPaymentActivity.class);
                                intent.putExtra("trustPayment", premiumPlans.get(0).getVideos().getSafePaymentVideo());
                                intent.putExtra("cohortId", "C3");
                                if (getIntent().getExtras().containsKey("flow")) {
                                    intent.putExtra("flow", getIntent().getExtras().getString("flow"));
                                }
                                // The default of true only applies after containsKey has passed,
                                // so an absent extra sends false.
                                intent.putExtra("homePageFlow", getIntent().getExtras().containsKey("homePageFlow") && getIntent().getBooleanExtra("homePageFlow", true));
                                if (selectedPlan != null) {
                                    intent.putExtra("premiumPlan", selectedPlan);
                                    intent.putExtra("validity", selectedPlan.getValidity());
                                }
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(PaymentsActivity.this, new Pair<View, String>(button, ViewCompat.getTransitionName(button)), new Pair<View, String>(videoLayout, ViewCompat.getTransitionName(videoLayout)));

                                startActivityForResult(intent, 200, optionsCompat.toBundle());
                            }

                        }
                    });


                }
            }
        });


        // Registers the order and verification observers and preloads Checkout.
        initRazorpay();
    }


    /**
     * Reuses the existing player, so it may only be called after initializePlayer. It clears
     * playbackLogged so the new track logs its duration once, and it adds the listener that the
     * language click handlers removed.
     */
    private void changeTrack(String url) {

        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        playbackLogged = false;
        player.addListener(listener);
        player.play();


    }

    /**
     * Builds a new player, attaches it to the view and starts the given URL; the listener is added
     * after prepare, so the first ready state is still caught.
     */
    private void initializePlayer(String url) {
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(listener);
        player.play();
    }


    /**
     * On the first STATE_READY after a track starts, logs the player's duration under the storiesD
     * tag. Later ready states, such as after buffering or seeking, are skipped by the flag.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if (state == Player.STATE_READY) {
                if (!playbackLogged) {
                    StringBuilder playerLogs = AppUtils.newBuilderWith(" ");
                    AppUtils.logPlayerDuration(player, playerLogs, "  ", "storiesD");
                    playbackLogged = true;

                }
            }


        }
    }

    /**
     * Opens the result screen with isPaymentSuccess false under request code 102, then restores
     * the pay button and hides the spinner so that the user can try again.
     */
    public void failure() {
        Intent intent = new Intent(PaymentsActivity.this, PaymentsResultActivity.class);
        intent.putExtra("isPaymentSuccess", false);
        intent.putExtra("homePageFlow", homePageFlow);
        startActivityForResult(intent, 102);
        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);

    }


    /**
     * Releases the player so that its codecs and threads are freed with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }


    /**
     * Preloading warms up Checkout before the first tap. The two observers carry the flow onward:
     * the order response opens checkout, and the verification response decides between success and
     * failure.
     */
    public void initRazorpay() {
        Checkout.preload(getApplicationContext());
        viewModel.orderLiveData.observe(this, new Observer<BaseResponse<OrderModel>>() {
            @Override
            public void onChanged(BaseResponse<OrderModel> orderModelBaseResponse) {
                // Only a successful response with data opens checkout; otherwise the button and
                // spinner are restored and a toast is shown, without opening the failure result
                // screen.
                if (orderModelBaseResponse != null && orderModelBaseResponse.getData() != null && orderModelBaseResponse.isSuccess()) {

                    startPayment(orderModelBaseResponse.getData());
                } else {
                    button.setEnabled(true);
                    shareInLayEmail.setVisibility(View.VISIBLE);
                    shareProgressBarEmail.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                }

            }
        });

        viewModel.verifyOrderLiveData.observe(this, new Observer<BaseResponse<JsonObject>>() {
            @Override
            public void onChanged(BaseResponse<JsonObject> jsonObjectBaseResponse) {
                // Only a true isUserPremium returns early through success(). A false flag, a
                // missing flag or an unsuccessful response each show a toast, post a diagnostic to
                // payments_logs, and then fall through to failure().
                if (jsonObjectBaseResponse != null && jsonObjectBaseResponse.getData() != null && jsonObjectBaseResponse.isSuccess()) {
                    Log.e("testPayment", jsonObjectBaseResponse.toString());
                    if (jsonObjectBaseResponse.getData().has("isUserPremium")) {


                        if (jsonObjectBaseResponse.getData().get("isUserPremium").getAsBoolean()) {
                            // Saving the updated user to SharedPreferences lets other screens that
                            // load the user see the premium state.
                            UserPremiumData upd = new UserPremiumData();
                            upd.setIsUserPremium(true);
                            user.setUserPremium(upd);
                            onBoardingStatusHelper.saveUser(sharedPreferences, user);
                            success();
                            return;


                        } else {
                            Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                            StringBuilder builder = new StringBuilder("Verify Payment API failed for \nuserId: ");
                            AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                            // The message joins user id, phone, name and the order id stored by
                            // startPayment into one text sent through postMessage.
                            viewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(orderModel.getOrderId()).toString(), "", "payments_logs");

                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                        StringBuilder builder = new StringBuilder("Verify Payment API failed for \nuserId: ");
                        AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                        viewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(orderModel.getOrderId()).toString(), "", "payments_logs");


                    }
                } else {
                    Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                    StringBuilder builder = new StringBuilder("Verify Payment API failed for \nuserId: ");
                    AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                    viewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(orderModel.getOrderId()).toString(), "", "payments_logs");


                }
                failure();
            }
        });
    }

    /**
     * Builds Checkout with the key id from the server order and opens it with that order id.
     * Contact and email are prefilled and marked read-only, and retry is enabled with a maximum of
     * two attempts. The outcome returns through onPaymentSuccess or onPaymentError.
     */
    public void startPayment(OrderModel orderModel) {
        final Checkout checkout = new Checkout();
        checkout.setKeyID(orderModel.getRazorpayKeyId());
        // Stored for the verification failure messages, which read the order id from this field.
        this.orderModel = orderModel;

        checkout.setImage(R.mipmap.logo);

        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Jobs");
            // With validity "3 months" the description becomes "Premium membership (3 months)";
            // without validity only "Premium membership" is used.
            String description = selectedPlan.getValidity() != null ? "Premium membership" + " (" + selectedPlan.getValidity() + ")" : "Premium membership";
            options.put("description", description);
            options.put("image", "https://cdn.example/misc-icons/logo.png");
            options.put("order_id", orderModel.getOrderId());
            // The country code and phone are joined with no separator, so code "+91" and phone
            // "9000000000" give "+919000000000".
            options.put("prefill.contact", user.getCountryCode() + user.getPhone());
            options.put("prefill.email", "support@mail.example");

            JSONObject readOnly = new JSONObject();
            readOnly.put("email", true);
            readOnly.put("contact", true);

            options.put("readonly", readOnly);

            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            retry.put("max_count", 2);
            options.put("retry", retry);


            checkout.open(this, options);
        } catch (Exception e) {
        }

    }

    /**
     * super.onBackPressed finishes this activity; when it was the task root, MainActivity is
     * started so that the app does not close.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isTaskRoot()) {
            Intent intent = new Intent(PaymentsActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * The checkout result alone does not make the user premium; the payment id, order id and
     * signature go to verifyOrder, and verifyOrderLiveData decides. Analytics and the purchase
     * event are logged right away.
     */
    @Override
    public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
        Log.e("testPayment", paymentData.toString());
        viewModel.verifyOrder(paymentData.getPaymentId(), paymentData.getOrderId(), paymentData.getSignature());
        Bundle paymentSuccessBundle = new Bundle();
        paymentSuccessBundle.putString("eventType", "paymentSuccess");
        if (user.getName() != null && user.getUserId() != null) {
            paymentSuccessBundle.putString("userName", user.getName());
            paymentSuccessBundle.putString("userID", user.getUserId());
        }
        analyticsManager.logEvent("paymentSuccess", paymentSuccessBundle);
        logCompleteRegistrationEvent(paymentData);

    }

    /**
     * Logs a PaymentSuccessful event with the order id and a purchase at the discounted price.
     * Currency RUPEES, in any case, maps to INR, and every other value maps to AED.
     */
    public void logCompleteRegistrationEvent(PaymentData paymentData) {
        Bundle params = new Bundle();
        params.putString("orderId", paymentData.getOrderId());
        logger.logEvent("PaymentSuccessful", params);
        if (selectedPlan.getCurrency().equalsIgnoreCase("RUPEES"))
            logger.logPurchase(BigDecimal.valueOf(selectedPlan.getDiscountedPrice()), Currency.getInstance("INR"));
        else
            logger.logPurchase(BigDecimal.valueOf(selectedPlan.getDiscountedPrice()), Currency.getInstance("AED"));

    }

    /**
     * Unsubscribes from payment_abandon. In the home-page flow it opens CongratulationsScreen,
     * forwarding cohortId and flow when present, and restores the button; otherwise it posts a
     * refresh-jobs event, returns result 100 and finishes.
     */
    public void success() {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("payment_abandon")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg = "success";
                        if (!task.isSuccessful()) {
                            msg = "failed";
                        }
                        AppUtils.logDebugConcat("payment_abandon ", msg, "subscription");
                    }
                });
        if (homePageFlow) {
            Intent intent = new Intent(PaymentsActivity.this, CongratulationsScreen.class);
            if (getIntent().getExtras().containsKey("cohortId"))
                intent.putExtra("cohortId", getIntent().getExtras().getString("cohortId"));
            if (getIntent().getExtras().containsKey("flow"))
                intent.putExtra("flow", getIntent().getExtras().getString("flow"));
            startActivityForResult(intent, 200);
            button.setEnabled(true);
            shareInLayEmail.setVisibility(View.VISIBLE);
            shareProgressBarEmail.setVisibility(View.GONE);
        } else {
            Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), "employerDetails");
            EventBus.getDefault().post(fragmentActivityMessage);
            setResult(100);
            finish();

        }


    }

    /**
     * Result 100 from any child screen (request codes 200 or 102) either sends the user to a fresh
     * MainActivity when this is the task root or is passed on to the caller; in both cases this
     * screen then finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            if (isTaskRoot()) {
                Intent intent = new Intent(PaymentsActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                setResult(100);
            }
            finish();

        }


    }


    /**
     * Pauses playback while the screen is not visible; the player is kept so that onResume can
     * continue.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Every error code is handled the same way, by opening the failure result screen and restoring
     * the pay button.
     */
    @Override
    public void onPaymentError(int errorCode, String errorDescription, PaymentData paymentData) {
        failure();
    }


    /**
     * Resumes only when a plan video was set up and is not already playing, so screens without
     * video or with an active player are left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hindiVideoUrl != null && (player != null && !player.isPlaying())) {
            player.setPlayWhenReady(true);
        }

    }
}
