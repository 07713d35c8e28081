/*
 * Plays a safe-payment explainer video in Hindi or English and lets the user buy the premium plan
 * passed in the intent through Razorpay Checkout. A tap on the pay button asks PaymentsViewModel
 * for an order. When orderLiveData delivers one, startPayment opens Checkout, and the Checkout
 * callbacks either send the payment ids to verifyOrder or go straight to failure.
 * verifyOrderLiveData then marks the stored user as premium and calls success, or posts a log
 * message and calls failure. The pay button and its spinner stay locked while a request is in
 * flight; the order-error path, failure and success unlock them.
 */
package im.skillbee.candidateapp.ui.payments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.util.AppUtils;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.SafePaymentVideo;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.UserPremiumData;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.math.BigDecimal;
import java.util.Currency;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so the Checkout opened from this activity reports back
 * through onPaymentSuccess and onPaymentError.
 */
public class TrustPaymentActivity extends DaggerAppCompatActivity implements PaymentResultWithDataListener {

    public UserDetailModel user;
    public String validity;
    /**
     * Set only in success, from the "homePageFlow" extra, to choose between finishing with a
     * result and opening CongratulationsScreen.
     */
    public boolean homePageFlow = false;
    public AppEventsLogger logger;
    public FirebaseAnalytics analyticsManager;
    public PaymentsViewModel paymentsViewModel;
    /**
     * Set by startPayment and read only when building the failure log messages in the verify
     * observer, so it holds the last order sent to Checkout.
     */
    public OrderModel order;
    public PremiumPlan premiumPlan;
    public RelativeLayout button;
    public RelativeLayout shareInLay;
    public RelativeLayout shareInLayEmail;
    public ProgressBar shareProgressBar;
    public ProgressBar shareProgressBarEmail;
    @Inject
    public SharedPreferences preferences;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    /**
     * One listener object shared by every player instance. The language buttons remove it before
     * switching, and changeTrack adds it back, so it is never registered twice on the same player.
     */
    public PlayerEventListener listener;
    public PlayerView playerView;
    public SimpleExoPlayer player;
    /**
     * Gate so the duration is logged once per loaded track. It is reset to false only in
     * changeTrack and set to true only in the listener.
     */
    public boolean isVideoStarted;
    public String hindiUrl;
    public String englishUrl;
    public TextView hindi, english;
    public SafePaymentVideo safePaymentVideo;

    @Inject
    public ViewModelProviderFactory viewModelFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trust_payment);
        logger = AppEventsLogger.newLogger(this.getApplication());

        analyticsManager = FirebaseAnalytics.getInstance(this.getApplicationContext());
        // The user loaded here is the same object that is marked premium and saved back to
        // preferences after verification.
        user = onBoardingStatusHelper.getUser(preferences);

        shareInLayEmail = findViewById(R.id.share_in_lay_email);
        shareProgressBarEmail = findViewById(R.id.share_pb_email);
        playerView = findViewById(R.id.idExoPlayerVIew);
        // Gives the video view rounded corners with a radius of 15 pixels; the outline only clips
        // the content because setClipToOutline(true) follows.
        playerView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {

                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 15);

            }
        });
        playerView.setClipToOutline(true);
        button = findViewById(R.id.btn_pay);
        listener = new PlayerEventListener();
        hindi = findViewById(R.id.hindi);
        english = findViewById(R.id.english);




        // Later code reads safePaymentVideo and premiumPlan without null checks, so callers are
        // expected to pass both the "trustPayment" and "premiumPlan" extras.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("trustPayment")) {
                safePaymentVideo = getIntent().getExtras().getParcelable("trustPayment");
                Log.e("secondaryCTA", AppUtils.newBuilderWith("is not null").append(safePaymentVideo.getEnglish()).toString());
            }
            if (getIntent().getExtras().containsKey("premiumPlan")) {
                premiumPlan = getIntent().getExtras().getParcelable("premiumPlan");
            }
            if (getIntent().getExtras().containsKey("validity")) {
                if (getIntent().getExtras().getString("validity") != null) {
                    validity = getIntent().getExtras().getString("validity");
                    Log.e("secondaryCTA", AppUtils.newBuilderWith("is not null").append(safePaymentVideo.getEnglish()).toString());
                }
            }

        }

        // When this activity is the task root, closing it would leave no screen behind, so
        // MainActivity is started first with FLAG_ACTIVITY_CLEAR_TASK.
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTaskRoot()) {
                    Intent intent = new Intent(TrustPaymentActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
                finish();
            }
        });

        // The ViewModel comes from the injected factory and is scoped to this activity, so the
        // LiveData observers registered below receive its order and verify results.
        paymentsViewModel = new ViewModelProvider(this, viewModelFactory).get(PaymentsViewModel.class);
        hindiUrl = safePaymentVideo.getHindi();
        englishUrl = safePaymentVideo.getEnglish();

        // Highlights the chosen tab, then stops, rewinds and detaches the current player before
        // changeTrack loads the new URL into the same player instance.
        hindi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hindi.setBackgroundResource(R.drawable.cta_button_background);
                hindi.setTextColor(Color.WHITE);
                english.setBackgroundResource(0);
                english.setTextColor(Color.BLACK);

                if (player != null) {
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
            public void onClick(View view) {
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
                changeTrack(englishUrl);

            }
        });

        // Both branches lock the UI and request an order for premiumPlan identically. They differ
        // only in the Firebase event name: "paymentCTATappedPrescreening" when the user is already
        // premium, "paymentCTATapped" otherwise. Name and user id are added only when both are
        // non-null.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(user.getUserPremium()!=null&& AppUtils.isUserPremium(user)){
                    // Disabling the button stops a second order from being generated while one is
                    // pending; it is enabled again by the order-error path, failure or success.
                    button.setEnabled(false);
                    shareInLayEmail.setVisibility(View.GONE);
                    shareProgressBarEmail.setVisibility(View.VISIBLE);
                    paymentsViewModel.generateOrder(premiumPlan.getPlanId());
                    Bundle bundle = new Bundle();
                    bundle.putString("eventType", "paymentCTATapped");
                    if (user.getName() != null && user.getUserId() != null) {
                        bundle.putString("userName", user.getName());
                        bundle.putString("userID", user.getUserId());
                    }
                    analyticsManager.logEvent("paymentCTATappedPrescreening", bundle);
                }else{
                    button.setEnabled(false);
                    shareInLayEmail.setVisibility(View.GONE);
                    shareProgressBarEmail.setVisibility(View.VISIBLE);
                    paymentsViewModel.generateOrder(premiumPlan.getPlanId());
                    Bundle bundle = new Bundle();
                    bundle.putString("eventType", "paymentCTATapped");
                    if (user.getName() != null && user.getUserId() != null) {
                        bundle.putString("userName", user.getName());
                        bundle.putString("userID", user.getUserId());
                    }
                    analyticsManager.logEvent("paymentCTATapped", bundle);

                }

            }
        });

        // Preloads Checkout resources before the user taps pay.
        Checkout.preload(getApplicationContext());

        // A successful response with data opens Checkout. A null response, missing data or an
        // unsuccessful flag restores the button and spinner and shows a toast, so the user can tap
        // again.
        paymentsViewModel.orderLiveData.observe(this, new Observer<BaseResponse<OrderModel>>() {
            @Override
            public void onChanged(BaseResponse<OrderModel> data) {
                if (data != null && data.getData() != null && data.isSuccess()) {
                    startPayment(data.getData());
                } else {
                    button.setEnabled(true);
                    shareInLayEmail.setVisibility(View.VISIBLE);
                    shareProgressBarEmail.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The user becomes premium only when the response succeeds, has data and contains
        // "isUserPremium" set to true. Each of the other three outcomes (failed or empty response,
        // missing key, false value) shows a toast, posts the same message to "payments_logs" and
        // calls failure.
        paymentsViewModel.verifyOrderLiveData.observe(this, new Observer<BaseResponse<JsonObject>>() {

            @Override
            public void onChanged(BaseResponse<JsonObject> data) {
                if (data != null && data.getData() != null && data.isSuccess()) {
                    Log.e("testPayment", data.toString());
                    if (data.getData().has("isUserPremium")) {
                        if (data.getData().get("isUserPremium").getAsBoolean()) {
                            // A fresh UserPremiumData with only the premium flag set replaces the
                            // user's previous premium object. It is saved to preferences before
                            // success, so screens that read the stored user afterwards see the
                            // user as premium.
                            UserPremiumData userPremiumData = new UserPremiumData();
                            userPremiumData.setIsUserPremium(true);
                            user.setUserPremium(userPremiumData);
                            onBoardingStatusHelper.saveUser(preferences, user);
                            success();
                        } else {
                            Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                            StringBuilder builder = new StringBuilder();
                            builder.append("Verify Payment API failed for \nuserId: ");
                            // The message is built as labelled lines ending with the phone, name
                            // and order id of the order held in the order field.
                            AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                            paymentsViewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");
                            failure();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                        StringBuilder builder = new StringBuilder();
                        builder.append("Verify Payment API failed for \nuserId: ");
                        AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                        paymentsViewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");
                        failure();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                    StringBuilder builder = new StringBuilder();
                    builder.append("Verify Payment API failed for \nuserId: ");
                    AppUtils.appendUserId(user, builder, "\nphoneNumber: ");
                    paymentsViewModel.postMessage(builder.append(user.getPhone()).append("\nuserName: ").append(user.getName()).append("\norderId: ").append(order.getOrderId()).toString(), "", "payments_logs");
                    failure();
                }
            }
        });

    }

    /**
     * Reuses the existing player, so initializePlayer must already have run, as it does in
     * onResume. isVideoStarted is cleared so the new track's duration is logged once, and the
     * listener removed by the language button is added back.
     */
    private void changeTrack(String url) {
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        isVideoStarted = false;
        player.addListener(listener);
        player.play();
    }

    /**
     * Releases any earlier player before building a new one, then attaches it to the view, loads
     * the URL and starts playback. The shared listener object is attached to the new instance.
     */
    private void initializePlayer(String videoUrl) {
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        MediaItem mediaItem = MediaItem.fromUri(videoUrl);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(listener);
        player.play();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        Log.e("testPayment", paymentData.toString());
        paymentsViewModel.verifyOrder(paymentData.getPaymentId(), paymentData.getOrderId(), paymentData.getSignature());

        Bundle bundle = new Bundle();
        bundle.putString("eventType", "paymentSuccess");
        if (user.getName() != null && user.getUserId() != null) {
            bundle.putString("userName", user.getName());
            bundle.putString("userID", user.getUserId());
        }
        analyticsManager.logEvent("paymentSuccess", bundle);
        logCompleteRegistrationEvent(paymentData.getOrderId());
    }

    /**
     * Opens PaymentsResultActivity with isPaymentSuccess false and forwards the caller's
     * homePageFlow extra, defaulting to false. Request code 102 lets its result reach
     * onActivityResult. The button is unlocked so the user can try again.
     */
    public void failure() {
        Intent intent = new Intent(TrustPaymentActivity.this, PaymentsResultActivity.class);
        intent.putExtra("isPaymentSuccess", false);
        intent.putExtra("homePageFlow", getIntent().getBooleanExtra("homePageFlow", false));
        startActivityForResult(intent, 102);
        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Logs a Facebook "PaymentSuccessful" event with the order id, then a purchase. The currency
     * is INR when the plan currency equals "RUPEES" ignoring case, and AED for any other value.
     * intValue drops any fraction, so a discounted price of 499.5 would be logged as 499.
     */
    public void logCompleteRegistrationEvent(String orderId) {

        Bundle params = AppUtils.makeStringBundle("orderId", orderId);
        logger.logEvent("PaymentSuccessful", params);
        if (premiumPlan.getCurrency().equalsIgnoreCase("RUPEES")) {
            logger.logPurchase(BigDecimal.valueOf(premiumPlan.getDiscountedPrice().intValue()), Currency.getInstance("INR"));
        } else logger.logPurchase(BigDecimal.valueOf(premiumPlan.getDiscountedPrice().intValue()), Currency.getInstance("AED"));
    }

    /**
     * Request codes are not checked, so a result of 100 from either PaymentsResultActivity or
     * CongratulationsScreen closes this screen. At task root it opens MainActivity; otherwise it
     * passes 100 on to its own caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            if (isTaskRoot()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                this.setResult(100);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; MainActivity is then started so a root task is not
        // left empty.
        super.onBackPressed();
        if (isTaskRoot()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Stores the order for later log messages and uses the key id returned with the order.
     * order_id ties the Checkout payment to the server-side order, and the contact is the country
     * code and phone joined with no separator.
     */
    public void startPayment(OrderModel orderModel) {
        final Checkout checkout = new Checkout();
        checkout.setKeyID(orderModel.getRazorpayKeyId());
        order = orderModel;
        checkout.setImage(R.mipmap.logo);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Example Jobs");
            options.put("description", "100% safe payments");
            options.put("image", "https://cdn.example/misc-icons/logo.png");
            options.put("order_id", orderModel.getOrderId());
            options.put("prefill.contact", user.getCountryCode() + user.getPhone());
            options.put("prefill.email", "support@jobs.example");
            // Marks the prefilled email and contact as read-only in the Checkout form.
            JSONObject readOnly = new JSONObject();
            readOnly.put("email", true);
            readOnly.put("contact", true);
            options.put("readonly", readOnly);

            // Enables Checkout's retry with a maximum count of 2.
            JSONObject retry = new JSONObject();
            retry.put("enabled", true);
            retry.put("max_count", 2);
            options.put("retry", retry);

            checkout.open(this, options);

        } catch (Exception e) {
        }
    }

    /**
     * Releases the player's resources when the activity is destroyed; onStop only stops it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
        }
    }

    /**
     * A new player, in place of the one before, is built on every resume, always starting with
     * the Hindi URL.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hindiUrl != null) initializePlayer(hindiUrl);
    }

    /**
     * Pauses, stops and rewinds the player but keeps the instance; onResume then replaces it with
     * a freshly built one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.seekTo(0);
        }
    }

    /**
     * The error code, description and payment data are ignored; every Checkout error goes to the
     * same failure screen.
     */
    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        failure();
    }

    /**
     * When the homePageFlow extra is absent or false, a REFRESHJOBS message is posted on EventBus
     * and the activity finishes with result 100. When it is true, CongratulationsScreen opens with
     * request code 200, with cohortId and flow forwarded if present. The default of true in
     * getBooleanExtra only applies when the key exists but holds no boolean.
     */
    public void success(){
        if (getIntent().getExtras().containsKey("homePageFlow")){
            homePageFlow = getIntent().getBooleanExtra("homePageFlow",true);
        }else {
            homePageFlow = false;
        }
        if (!homePageFlow) {
            Events.FragmentActivityMessage message = new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), "employerDetails");
            EventBus.getDefault().post(message);
            this.setResult(100);
            finish();
        }else {
            Intent i = new Intent(TrustPaymentActivity.this, CongratulationsScreen.class);
            if (getIntent().getExtras().containsKey("cohortId")){
                i.putExtra("cohortId",getIntent().getExtras().getString("cohortId"));
            }
            if (getIntent().getExtras().containsKey("flow")){
                i.putExtra("flow",getIntent().getExtras().getString("flow"));
            }
            startActivityForResult(i,200);
        }

        // Unlocks the pay button for the case where the activity stays open behind
        // CongratulationsScreen.
        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);
    }

    /**
     * On the first STATE_READY after a track loads, logs the player's duration under the
     * "storiesD" tag. isVideoStarted keeps later ready states, such as those after buffering or
     * seeking, from logging again.
     */
    public class PlayerEventListener implements Player.Listener {

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (playbackState == Player.STATE_READY) {
                if (!isVideoStarted) {
                    AppUtils.logPlayerDuration(player, AppUtils.newBuilderWith(" "), "  ", "storiesD");
                    isVideoStarted = true;
                }
            }

        }


    }
}
