/*
 * Shows a premium plan offer in a full-height bottom sheet and hands the chosen plan to the host
 * activity for payment. onCreateView asks the activity-scoped EmployerDetailViewModel for a plan,
 * then, 2 seconds after a non-empty list arrives, fills prices and texts from the first plan and
 * shows either an ExoPlayer video with Hindi and English buttons or a thumbnail image. Outside
 * India, the first tap on the pay button shows a safe-payment step and the second tap pays. The
 * back arrow rebuilds the plan view. The player is rebuilt in onResume, stopped and rewound in
 * onStop, and released in onDestroy. initRazorpay observes the order and verify results:
 * startPayment opens Razorpay Checkout, and a verify result either saves the user as premium or
 * opens PaymentsResultActivity with a failure flag.
 */
package im.skillbee.candidateapp.ui.payments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.razorpay.Checkout;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.UserPremiumData;
import im.skillbee.candidateapp.ui.jobs.EmployerDetailViewModel;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;


import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Most views and helpers are public fields that onCreateView assigns, so success(), failure() and
 * startPayment() touch views and need the view created first.
 */
public class PaymentsBottomSheet extends BottomSheetDialogFragment {
    /**
     * One instance is created in onCreateView and added to every player this sheet builds. It is
     * created before the delayed plan code can build a player.
     */
    public PlayerEventListener listener;
    /**
     * Set to true by PlayerEventListener at the first ready state. changeTrack resets it so the
     * next track logs its duration once.
     */
    public boolean videoStarted;

    /**
     * Reuses the current player rather than building a new one, so player must already exist.
     * Every caller here runs after initializePlayer has assigned it.
     */
    private void changeTrack(String url){
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        videoStarted = false;
        // The language buttons remove the listener before calling this, so re-adding it here
        // leaves a single registration from those paths.
        player.addListener(listener);
        player.play();
    }
    public PlayerView playerView;
    /**
     * Releases the previous player, builds a new one and binds it to playerView. videoStarted is
     * left unchanged, so PlayerEventListener logs nothing for this player if an earlier item
     * already set the flag.
     */
    private void initializePlayer(String url){
        // Frees the old player before replacing the field. Without this, every onResume and every
        // plan or back-arrow rebuild would leave an earlier player holding its decoders.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(getContext()).build();
        // Rebinds the view to the new instance, which replaces the one just released.
        playerView.setPlayer(player);
        MediaItem mediaItem = MediaItem.fromUri(url);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.addListener(listener);
        player.play();
    }
    /**
     * Looks up the Material sheet container by the library's design_bottom_sheet id and forces the
     * expanded state, so the sheet opens at full content height instead of its peek height. It
     * runs from the show listener, by which point the container exists.
     */
    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The arguments bundle is empty. Values such as homePageFlow are public fields that a caller
     * may set after construction.
     */
    public static PaymentsBottomSheet newInstance() {
        PaymentsBottomSheet fragment = new PaymentsBottomSheet();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ImageView thumbnailView;
    public SimpleExoPlayer player;
    public TextView originalPriceText,discountPriceText,descriptionText;


    public RelativeLayout button, shareInLay,shareInLayEmail,videoLayout;
    public String cohortId;
    public RelativeLayout secondaryCtaLayout;



    public ImageView mainB;

    public ProgressBar shareProgressBar,shareProgressBarEmail;
    /**
     * Forwarded to PaymentsResultActivity by failure(). Defaults to false when no caller sets it.
     */
    public boolean homePageFlow = false;

    @Inject
    public ViewModelProviderFactory viewModelProviderFactory;

    /**
     * Taken from the activity's ViewModelProvider in onCreateView, so it is shared with the host
     * activity. The plan, order and verify LiveData all live here.
     */
    public EmployerDetailViewModel employerDetailViewModel;
    /**
     * Loaded from sharedPreferences in onCreateView, and written back with the premium flag after
     * a successful verification.
     */
    public UserDetailModel user;
    public FirebaseAnalytics analyticsManager;
    public OnBoardingStatusHelper onBoardingStatusHelper;

    /**
     * Assigned the first plan inside the delayed run, in the same pass that attaches the pay
     * button listener, so the payment callbacks read it only after it is set.
     */
    public PremiumPlan selectedPlan;

    /**
     * The URL that onResume replays. It stays null until a plan with video has loaded, so an
     * earlier resume builds no player. The safe-payment step swaps in that step's video and the
     * back arrow restores the plan's video.
     */
    public String hindiVideoUrl;
    /**
     * Written together with hindiVideoUrl on each swap.
     */
    public String englishVideoUrl;

    /**
     * Opened in onCreate so it is ready when onCreateView reads the user from it.
     */
    public SharedPreferences sharedPreferences;



    /**
     * The host activity must implement this, because onAttach casts the context to it.
     * startUpayPayment and startOnlinePayment both receive selectedPlan, which the plan
     * observer sets.
     */
    public interface CallBackToParent{
        /**
         * Called from onCancel on back press and from the cross button. The cross button also
         * calls dismiss(), which does not go through onCancel, so the host gets one call per
         * close.
         */
        public void onDialogCancel();

       /**
        * Called by the pay button right after the sheet is dismissed: at once in India, and on the
        * second tap elsewhere.
        */
       void startOnlinePayment(PremiumPlan selectedPlan);
       /**
        * Called from the secondary CTA. Only the back-arrow version of that handler also dismisses
        * the sheet.
        */
       void startUpayPayment(PremiumPlan selectedPlan);

    }

    public CallBackToParent callBackToParent;


    public TextView english,hindi;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callBackToParent = (CallBackToParent) context;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callBackToParent.onDialogCancel(); // when pressed back this method is called.
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle runs before super.onCreateDialog so the custom sheet theme applies to the
        // dialog that is being created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MyBottomSheetDialogTheme);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The sheet container only exists once the dialog is showing, which is why expansion
        // happens in this listener. The added callback has empty bodies, so slides and state
        // changes trigger nothing.
        dialog.setOnShowListener(dialog1 -> {

            BottomSheetDialog d = (BottomSheetDialog) dialog1;

            setupFullHeight(d);
            BottomSheetBehavior bottomSheetBehavior = d.getBehavior();
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            });
        });

        return dialog;
    }


    /**
     * Sent with each plan request so the backend receives this screen's name.
     */
    public String screenName="JOB_FLOW_PAYMENTS_SCREEN";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after onAttach.
        sharedPreferences = getActivity().getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (hindiVideoUrl != null) {
            initializePlayer(hindiVideoUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is not cleared, so any later use would hit a released player.
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops and rewinds; onResume builds a new player, so a return to the screen starts the
        // video from the beginning.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.seekTo(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Assumes the fragment is shown as a dialog. getDialog() would be null if it were added as
        // a plain fragment.
        getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Activity scope lets the host observe the same plan, order and verify streams this sheet
        // triggers.
        employerDetailViewModel = new ViewModelProvider(requireActivity()).get(EmployerDetailViewModel.class);


        // Inflate the custom layout/view
        View view = inflater.inflate(R.layout.payments_bottom_sheet,
                container, false);
        titleText=view.findViewById(R.id.text);
        subTextView=view.findViewById(R.id.subtext);
        sheetButton=view.findViewById(R.id.bot);
        analyticsManager=FirebaseAnalytics.getInstance(getContext());
        logger= AppEventsLogger.newLogger(getContext());



        onBoardingStatusHelper=new OnBoardingStatusHelper();
        // Later code calls user.getCountryId().equalsIgnoreCase without null checks, so a stored
        // user with a country id is a precondition.
        user=onBoardingStatusHelper.getUser(sharedPreferences);

        mainB=view.findViewById(R.id.main_b);

        playerView =view.findViewById(R.id.idExoPlayerVIew);
        // Clips the video surface to a rounded rectangle with a 15-pixel radius, matching the
        // view's current size each time the outline is computed.
        playerView.setOutlineProvider(
                new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 15);
                    }
                });
        playerView.setClipToOutline(true);

        ctaText=view.findViewById(R.id.text_email);

        validityText=view.findViewById(R.id.validity_text);
        Bundle bundle = new Bundle();
        bundle.putString("eventType", "paymentActivityInitiated");
        // Name and id are added only when both are present. Otherwise the event carries just its
        // type.
        if (user.getName() != null && user.getUserId() != null) {
            bundle.putString("userName", user.getName());
            bundle.putString("userID", user.getUserId());
        }


        analyticsManager.logEvent("paymentActivityInitiated", bundle);

        secondaryCtaLayout=view.findViewById(R.id.secondary_cta);
        secondaryCtaText=view.findViewById(R.id.secondary_cta_text);
        View cross = view.findViewById(R.id.cross);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifies the host before dismissing. dismiss() does not trigger onCancel, so the
                // host gets this one notification.
                callBackToParent.onDialogCancel();
                PaymentsBottomSheet.this.dismiss();
            }
        });

        thumbnailView=view.findViewById(R.id.video_thumbnail);
        videoLayout=view.findViewById(R.id.video_layout);



        listener  = new PlayerEventListener();



        originalPriceText = view.findViewById(R.id.original_price);
        discountPriceText = view.findViewById(R.id.disc_price);
        descriptionText = view.findViewById(R.id.he1);


        this.shareInLayEmail = view.findViewById(R.id.share_in_lay_email);
        this.shareProgressBarEmail = view.findViewById(R.id.share_pb_email);


        button = view.findViewById(R.id.btn_pay);

        hindi =view.findViewById(R.id.hindi);
        english =view.findViewById(R.id.english);

        // The country test is case-insensitive. India requests plan "C4" and all others "C3". The
        // same test at pay time decides whether the safe-payment step is skipped.
        if(user.getCountryId().equalsIgnoreCase("INDIA")) {
            employerDetailViewModel.getPremiumPlan("C4", screenName);
        }
        else {
            employerDetailViewModel.getPremiumPlan("C3", screenName);
        }

        // Observed with the fragment as owner. A null or empty list changes nothing, and only the
        // first element is ever used. LiveData delivers the current value on subscription, so a
        // list already held by the shared view model is applied straight away.
        employerDetailViewModel.premiumPlans.observe(this, premiumPlans -> {
            if (premiumPlans != null && premiumPlans.size() > 0) {

                // Runs the view setup on the main thread after 2000 ms. The context check below
                // skips it if the fragment detached during the wait.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (getContext() != null) {

                            // Swaps the placeholder layout for the plan layout and reveals the pay
                            // button, which is hidden until a plan exists.
                            view.findViewById(R.id.join_interview_layout).setVisibility(View.GONE);
                            view.findViewById(R.id.premium_plan_layout).setVisibility(View.VISIBLE);
                            button.setVisibility(View.VISIBLE);
                            PremiumPlan premiumPlan = premiumPlans.get(0);
                            if(premiumPlan!=null) {

                                // When video is shown, the videos and premium-plan-video chain is
                                // dereferenced without checks, so the plan must carry them.
                                if(premiumPlan.getShowVideo()) {
                                    playerView.setVisibility(View.VISIBLE);
                                    videoLayout.setVisibility(View.VISIBLE);
                                    // Starts the Hindi track first. Hindi is the default language,
                                    // and its URL is then stored for onResume.
                                    initializePlayer(premiumPlan.getVideos().getPremiumPlanVideo().getHindi());
                                    hindiVideoUrl = premiumPlan.getVideos().getPremiumPlanVideo().getHindi();
                                    englishVideoUrl = premiumPlan.getVideos().getPremiumPlanVideo().getEnglish();
                                    hindi.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Highlights Hindi and clears English. It then halts
                                            // and rewinds the current track and removes the
                                            // listener so changeTrack can add it back exactly
                                            // once.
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

                                            changeTrack(premiumPlan.getVideos().getPremiumPlanVideo().getHindi());
                                        }
                                    });
                                    english.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Mirror of the Hindi handler, with the highlight
                                            // reversed and the English URL loaded.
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

                                            changeTrack( premiumPlan.getVideos().getPremiumPlanVideo().getEnglish());
                                        }
                                    });
                                }

                                else {
                                    playerView.setVisibility(View.GONE);
                                    thumbnailView.setVisibility(View.VISIBLE);
                                    videoLayout.setVisibility(View.GONE);
                                    // The image loads into the thumbnail only on this branch. The
                                    // video branch leaves the thumbnail's visibility as inflated.
                                    Glide.with(getContext()).load(premiumPlan.getImageUrl()).into(thumbnailView);
                                }
                                if(premiumPlan.getSecondaryCtaText()!=null) {
                                    secondaryCtaLayout.setVisibility(View.VISIBLE);
                                    secondaryCtaText.setText(premiumPlan.getSecondaryCtaText());
                                    // selectedPlan is read at click time. It is assigned
                                    // further down in this same run, so it is set before any click
                                    // can arrive. This handler leaves the sheet open, while the
                                    // copy in the back-arrow handler also dismisses it.
                                    secondaryCtaLayout.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            callBackToParent.startUpayPayment(selectedPlan);
                                        }
                                    });
                                }
                                else {
                                    secondaryCtaLayout.setVisibility(View.GONE);

                                }
                                if(premiumPlan.getText()!=null) {
                                    // Each text is replaced only when the plan supplies it, so
                                    // missing values keep the layout's defaults.
                                    titleText.setText(premiumPlan.getText());
                                }
                                if(premiumPlan.getSubText()!=null){
                                    subTextView.setText(premiumPlan.getSubText());
                                }


                                if(premiumPlan.getOriginalPrice()!=null) {
                                    // Adds the strike-through flag with a bitwise OR so existing
                                    // paint flags are kept.
                                    originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                    // An original price of 999 and currency "AED" give "999 AED".
                                    // A null currency is appended as the text "null".
                                    originalPriceText.setText(new StringBuilder().append("").append(premiumPlan.getOriginalPrice()).append(" ").append(premiumPlan.getCurrency()).toString());
                                }
                                if(premiumPlan.getDiscountedPrice()!=null) {
                                    discountPriceText.setText(new StringBuilder().append("").append(premiumPlan.getDiscountedPrice() + " " + premiumPlan.getCurrency()).toString());
                                }
                                if (premiumPlan.getValidity() != null) {
                                    validityText.setVisibility(View.VISIBLE);
                                    // Validity reads "valid for " plus the value here, while the
                                    // back-arrow rebuild uses "For ".
                                    validityText.setText("valid for " + premiumPlan.getValidity());
                                } else
                                    validityText.setVisibility(View.GONE);
                                if (premiumPlan.getDescriptionV2() != null) {
                                    descriptionText.setText(premiumPlan.getDescriptionV2());
                                }
                                if (premiumPlan.getCtaText() != null) {
                                    ctaText.setText(premiumPlan.getCtaText());
                                }

                            }
                            // Undoes the safe-payment step: halts the current track, shows the
                            // plan layouts again, hides the trust layout and this arrow, then
                            // rebuilds the plan view. It rebinds handlers because the step
                            // replaced the video and the CTA text.
                            view.findViewById(R.id.back_arrow).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (player != null) {
                                        player.setPlayWhenReady(false);
                                        player.stop();
                                        player.seekTo(0);
                                    }
                                    view.findViewById(R.id.mid_lay).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.main_lay).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.trust_layout).setVisibility(View.GONE);
                                    view.findViewById(R.id.back_arrow).setVisibility(View.GONE);

                                    if (premiumPlan != null) {

                                        if (premiumPlan.getShowVideo()) {
                                            playerView.setVisibility(View.VISIBLE);
                                            videoLayout.setVisibility(View.VISIBLE);
                                            // Builds a new player on the plan's Hindi video and
                                            // restores both stored URLs, so onResume replays the
                                            // plan video instead of the safe-payment one.
                                            initializePlayer(premiumPlan.getVideos().getPremiumPlanVideo().getHindi());
                                            hindiVideoUrl = premiumPlan.getVideos().getPremiumPlanVideo().getHindi();
                                            englishVideoUrl = premiumPlan.getVideos().getPremiumPlanVideo().getEnglish();
                                            hindi.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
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

                                                    changeTrack(premiumPlan.getVideos().getPremiumPlanVideo().getHindi());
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

                                                    changeTrack(premiumPlan.getVideos().getPremiumPlanVideo().getEnglish());
                                                }
                                            });
                                        } else {
                                            playerView.setVisibility(View.GONE);
                                            thumbnailView.setVisibility(View.VISIBLE);
                                            videoLayout.setVisibility(View.GONE);
                                            Glide.with(getContext()).load(premiumPlan.getImageUrl()).into(thumbnailView);
                                        }
                                        if (premiumPlan.getSecondaryCtaText() != null) {
                                            secondaryCtaLayout.setVisibility(View.VISIBLE);
                                            secondaryCtaText.setText(premiumPlan.getSecondaryCtaText());
                                            secondaryCtaLayout.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    callBackToParent.startUpayPayment(selectedPlan);
                                                    // Unlike the first-run handler, this one also
                                                    // dismisses the sheet after handing off the plan.
                                                    dismiss();

                                                }
                                            });
                                        } else {
                                            secondaryCtaLayout.setVisibility(View.GONE);

                                        }


                                        if (premiumPlan.getOriginalPrice() != null) {
                                            originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                                            originalPriceText.setText(new StringBuilder().append("").append(premiumPlan.getOriginalPrice()).append(" ").append(premiumPlan.getCurrency()).toString());
                                        }
                                        if (premiumPlan.getDiscountedPrice() != null) {
                                            discountPriceText.setText(new StringBuilder().append("").append(premiumPlan.getDiscountedPrice() + " " + premiumPlan.getCurrency()).toString());
                                        }
                                        if (premiumPlan.getValidity() != null) {
                                            validityText.setVisibility(View.VISIBLE);
                                            validityText.setText("For " + premiumPlan.getValidity());
                                        } else
                                            validityText.setVisibility(View.GONE);
                                        if (premiumPlan.getDescriptionV2() != null) {
                                            descriptionText.setText(premiumPlan.getDescriptionV2());
                                        }
                                        if (premiumPlan.getCtaText() != null) {
                                            // Restores the CTA text that the safe-payment step
                                            // replaced with a "PAY" label. It does so only if the
                                            // plan has CTA text.
                                            ctaText.setText(premiumPlan.getCtaText());
                                        }

                                    }
                                }
                            });

                            // Assigned after all the handlers above are attached but within the
                            // same main-thread run, so no click can read it first.
                            selectedPlan = premiumPlan;
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Subscribes to the "payment_abandon" topic on each tap and
                                    // only logs the outcome. The payment flow continues without
                                    // waiting for it.
                                    FirebaseMessaging.getInstance().subscribeToTopic("payment_abandon")
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Log.d("subscription", "payment_abandon " + (task.isSuccessful() ? "success" : "failed"));
                                                }
                                            });

                                    // Indian users skip the safe-payment step. The sheet closes
                                    // first and then the host starts the payment.
                                    if(user.getCountryId().equalsIgnoreCase("INDIA")) {
                                        PaymentsBottomSheet.this.dismiss();
                                        callBackToParent.startOnlinePayment(selectedPlan);
                                        return;
                                    }

                                    // First tap outside India shows the safe-payment screen, the second starts the payment
                                    if(view.findViewById(R.id.trust_layout).getVisibility()!=View.VISIBLE ) {
                                        // Replacing the stored URLs means a later onResume
                                        // rebuilds the player on the safe-payment video, not the
                                        // plan video. A plan shown without video, or without a
                                        // safe-payment video, shows the step without one.
                                        if (player != null && selectedPlan.getVideos() != null && selectedPlan.getVideos().getSafePaymentVideo() != null) {
                                            hindiVideoUrl = selectedPlan.getVideos().getSafePaymentVideo().getHindi();
                                            englishVideoUrl = selectedPlan.getVideos().getSafePaymentVideo().getEnglish();
                                            // Reuses the current player for the safe-payment
                                            // video. With no player, or no such video, only the
                                            // layouts change.
                                            changeTrack(hindiVideoUrl);
                                        }

                                        view.findViewById(R.id.mid_lay).setVisibility(View.GONE);
                                        view.findViewById(R.id.main_lay).setVisibility(View.GONE);
                                        view.findViewById(R.id.trust_layout).setVisibility(View.VISIBLE);
                                        view.findViewById(R.id.back_arrow).setVisibility(View.VISIBLE);
                                        // A discounted price of 499 and currency "AED" give "PAY
                                        // 499 AED". The secondary CTA is hidden while this step is
                                        // shown.
                                        ctaText.setText(new StringBuilder().append("PAY ").append(selectedPlan.getDiscountedPrice()).append(" ").append(selectedPlan.getCurrency()).toString());
                                        secondaryCtaLayout.setVisibility(View.GONE);
                                    }
                                    else {
                                        // Second tap, reached while the trust layout is visible.
                                        // The back arrow hides that layout again, so returning to
                                        // the plan view resets this cycle.
                                        PaymentsBottomSheet.this.dismiss();
                                        callBackToParent.startOnlinePayment(selectedPlan);
                                    }


                                }
                            });





                        }

                    }
                },2000);


            }
        });




        return view;
    }




    /**
     * Only restores the pay button and the share layout after verification marks the user premium.
     * It neither dismisses the sheet nor navigates anywhere.
     */
    public void success(){
        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);
    }
    public void failure(){
        // Started from the fragment, so the activity result returns to this fragment with request
        // code 102. The button and layouts are then restored so the user can retry.
        Intent intent = new Intent(getContext(), PaymentsResultActivity.class);
        intent.putExtra("isPaymentSuccess", false);
        intent.putExtra("homePageFlow",homePageFlow);
        startActivityForResult(intent, 102);

        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);


    }

    public AppEventsLogger logger;
    /**
     * Set by startPayment before the checkout opens, and read only to add the order id to failure
     * logs.
     */
    public OrderModel order;
    public TextView validityText;

    public TextView  titleText,subTextView;

    public LinearLayout sheetButton;

    /**
     * Builds a view intent for the URL with FLAG_ACTIVITY_CLEAR_TOP. If that throws, it builds the
     * same intent again without the flag.
     */
    public Intent getOpenTypeForm(String url) {
        try {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception ignored) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
    }

    public TextView secondaryCtaText, ctaText;
    /**
     * An inner class, so it reads this fragment's current player and videoStarted. On the first
     * ready state per track it logs the duration in milliseconds, e.g. " 95000  " for a 95-second
     * video, then sets the flag so later ready states stay quiet.
     */
    public class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(int state) {
            if(state == Player.STATE_READY && !videoStarted){
                StringBuilder sb = new StringBuilder();
                sb.append(" ");
                sb.append(player.getDuration());
                sb.append("  ");
                Log.d("storiesD", sb.toString());

                videoStarted = true;
            }

        }
    }

    public void initRazorpay() {
        // Preloads Checkout resources so opening the checkout in startPayment takes less time.
        Checkout.preload(getContext());


        // Not called from onCreateView: the host observes the order and verify answers and opens the
        // checkout. These observers end with this sheet; a reopened sheet would still get the last
        // order again and open the checkout a second time.
        employerDetailViewModel.generateOrder.observe(this,orderObject -> {
            // A usable order needs a non-null response, non-null data and a success flag. Any
            // other case restores the button and shows a toast without opening a checkout.
            if (orderObject != null && orderObject.getData() != null && orderObject.isSuccess()) {

                startPayment(orderObject.getData());


            } else {
                button.setEnabled(true);
                shareInLayEmail.setVisibility(View.VISIBLE);
                shareProgressBarEmail.setVisibility(View.GONE);

                Toast.makeText(getContext(), "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
            }
        });


        // The verify result has one success path and three failure paths. The failure paths show a
        // toast, post the same diagnostic text and call failure().
        employerDetailViewModel.verifyOrder.observe(this,JsonObjectResponse -> {
            if (JsonObjectResponse != null && JsonObjectResponse.getData() != null && JsonObjectResponse.isSuccess()) {
                // Used as the toast text in both failure branches below.
                String isSuccess = "PAYMENT FAILED";
                Log.e("testPayment", JsonObjectResponse.toString());
                if (JsonObjectResponse.getData().has("isUserPremium")) {
                    // Premium only when the response holds the isUserPremium key with a true
                    // value. A false value falls to the failure branch just after.
                    if (JsonObjectResponse.getData().get("isUserPremium").getAsBoolean()) {
                        UserPremiumData userPremiumData = new UserPremiumData();
                        userPremiumData.setIsUserPremium(true);
                        user.setUserPremium(userPremiumData);

                        // Persists the premium flag so later reads of the user from preferences
                        // see it.
                        onBoardingStatusHelper.saveUser(sharedPreferences, user);


                        success();
                    }
                    else{
                        Toast.makeText(getContext(), isSuccess, Toast.LENGTH_SHORT).show();
                        StringBuilder sb = new StringBuilder();
                        sb.append("Verify Payment API failed for ");
                        sb.append(String.format("\nuserId: "));
                        sb.append(user.getUserId());
                        sb.append(String.format("\nphoneNumber: "));
                        sb.append(user.getPhone());
                        sb.append(String.format("\nuserName: "));
                        sb.append(user.getName());
                        sb.append(String.format("\norderId: "));
                        // order is set in startPayment; a verify response that arrives before any
                        // checkout was opened from this fragment reports no order id.
                        sb.append(order != null ? order.getOrderId() : null);

                        String msg = sb.toString();
                        // The same diagnostic text is built in all three failure branches, and
                        // each is sent through the view model with "payments_logs" as its last
                        // argument.
                        employerDetailViewModel.postMessage(msg, "", "payments_logs");

                        failure();

                    }

                }
                else {
                    Toast.makeText(getContext(), isSuccess, Toast.LENGTH_SHORT).show();
                    StringBuilder sb = new StringBuilder();
                    sb.append("Verify Payment API failed for ");
                    sb.append(String.format("\nuserId: "));
                    sb.append(user.getUserId());
                    sb.append(String.format("\nphoneNumber: "));
                    sb.append(user.getPhone());
                    sb.append(String.format("\nuserName: "));
                    sb.append(user.getName());
                    sb.append(String.format("\norderId: "));
                    sb.append(order != null ? order.getOrderId() : null);

                    String msg = sb.toString();
                    employerDetailViewModel.postMessage(msg, "", "payments_logs");

                    failure();
                }
            } else {
                // Covers a null response, missing data or an unsuccessful flag.
                Toast.makeText(getContext(), "PAYMENT FAILED", Toast.LENGTH_SHORT).show();
                StringBuilder sb = new StringBuilder();
                sb.append("Verify Payment API failed for ");
                sb.append(String.format("\nuserId: "));
                sb.append(user.getUserId());
                sb.append(String.format("\nphoneNumber: "));
                sb.append(user.getPhone());
                sb.append(String.format("\nuserName: "));
                sb.append(user.getName());
                sb.append(String.format("\norderId: "));
                sb.append(order != null ? order.getOrderId() : null);

                String msg = sb.toString();
                employerDetailViewModel.postMessage(msg, "", "payments_logs");


                failure();
            }
        });
    }



    /**
     * Restores the button and share layout first, because the order round trip has finished. It
     * then opens a checkout keyed with the order's own key id.
     */
    public void startPayment(OrderModel orderObject) {

        button.setEnabled(true);
        shareInLayEmail.setVisibility(View.VISIBLE);
        shareProgressBarEmail.setVisibility(View.GONE);

        final Checkout checkout = new Checkout();
        checkout.setKeyID(orderObject.getRazorpayKeyId());

        // Stored before the checkout opens, so a failed verification can report this order's id.
        order = orderObject;

        checkout.setImage(R.mipmap.logo);

        /**
         * Pass your payment options to the Razorpay Checkout as a JSONObject
         */
        try {
            JSONObject options = new JSONObject();

            options.put("name", "Jobhive");
            options.put("description", "100% safe payments" );
            options.put("image", "https://assets.jobhive.example/misc-icons/logo.png");


            // Ties the checkout to the order the server created, which the verify step later
            // checks.
            options.put("order_id", orderObject.getOrderId());

            // Country code and phone are joined with no separator to form the prefilled contact.
            options.put("prefill.contact", user.getCountryCode() + user.getPhone());
            options.put("prefill.email","contact@jobhive.example");

            JSONObject readOnly = new JSONObject();
            // Marks the prefilled email and contact read-only, so the user cannot edit them in the
            // checkout.
            readOnly.put("email", true);
            readOnly.put("contact", true);

            options.put("readonly", readOnly);

            JSONObject retry = new JSONObject();
            // Lets the checkout offer a failed attempt again, up to two retries.
            retry.put("enabled", true);
            retry.put("max_count", 2);
            options.put("retry", retry);

            // The catch is empty, so an error while building options or opening the checkout
            // leaves the sheet with the button re-enabled and shows no message.
            checkout.open(getActivity(), options);

        } catch (Exception e) {
        }


    }

}
