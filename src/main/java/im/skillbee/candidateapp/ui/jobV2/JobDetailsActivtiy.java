/*
 * Shows one job posting, loaded by the job id and job role id passed in the intent, and runs the
 * apply, share, comment and report or help actions from that screen. onCreate binds the views,
 * reads three remote-config flags and requests the secured job details. It then observes four
 * LiveData streams on JobDetailViewModel: details fill the screen and swap out the placeholder
 * views, two eligibility streams decide whether to apply, ask questions, show reasons or route
 * onward, and apply results route to the employer, prescreening, payment or submitted screens. The
 * loaded JobDetails sits in datum and is read by nearly every listener, so those handlers expect
 * the details response to have arrived first. Results from started screens come back through
 * onActivityResult, and EventBus messages come back through getMessage, which can restart this
 * activity with a paymentComplete extra so the details observer goes straight on to the next
 * screen.
 */
package im.skillbee.candidateapp.ui.jobV2;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.transition.TransitionInflater;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Datum;
import im.skillbee.candidateapp.models.Eligibility;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.JobDetailsMeta;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.taggingModels.EligibilityV2Model;
import im.skillbee.candidateapp.network.NetworkManager;
import im.skillbee.candidateapp.ui.SpalshScreen;
import im.skillbee.candidateapp.ui.auth.ErrorActivity;
import im.skillbee.candidateapp.ui.auth.NotFoundActivity;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.customViews.CommentsBottomSheet;
import im.skillbee.candidateapp.ui.customViews.ProportionalImageView;
import im.skillbee.candidateapp.ui.help.HelpActivity;
import im.skillbee.candidateapp.ui.help.ReportFraudFlowActivity;
import im.skillbee.candidateapp.ui.jobs.ApplicationSubmitted;
import im.skillbee.candidateapp.ui.jobs.DeepLinkingVideoPlayer;
import im.skillbee.candidateapp.ui.jobs.EmployerDetailsActivtiy;
import im.skillbee.candidateapp.ui.jobs.JobDetailViewModel;
import im.skillbee.candidateapp.ui.jobs.PrecreeningResultActivity;
import im.skillbee.candidateapp.ui.jobs.PrescreeningEmployerDetailsActivity;
import im.skillbee.candidateapp.ui.jobs.ResumeUploadActivity;
import im.skillbee.candidateapp.ui.payments.PaymentsActivity;
import im.skillbee.candidateapp.ui.tagging.EligibilityBottomSheet;
import im.skillbee.candidateapp.ui.tagging.QuestionAnswerActivity;
import im.skillbee.candidateapp.utils.DeeplinkManager;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JobDetailsActivtiy extends DaggerAppCompatActivity implements CommentsBottomSheet.CallBackToParent,
        EligibilityBottomSheet.CallBackToActivity {
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    /**
     * Created in onCreate from the injected factory and scoped to this activity. Every network
     * call on this screen goes through it: details, eligibility, apply, share and save.
     */
    public JobDetailViewModel jobDetailViewModel;
    /**
     * Taken from the "jobRoleId" intent extra, or "" when that key is absent. It stays null when
     * the intent has no extras at all. It is sent to the details, eligibility and apply calls
     * exactly as read.
     */
    public String jobRoleId;
    public RelativeLayout applyCta, saveJobCta, commentsCta, shareCta;
    public ImageView compIcon, playButton;
    public TextView jobLocation;
    public TextView jobInterviewLocation;
    public LinearLayout ctaLayout, topLayout, bottomLayout;
    public ProportionalImageView player, videoThumb;
    public TextView compName;
    public TextView gender, nationality, dateText;
    public TextView jobDistance, applyText, statusText;
    public TextView jobExperience;
    public TextView numberOfOpenings, shareCount;
    public TextView jobSalary;
    public TextView jobRole;
    public TextView jobDescription, save_job_text;
    public TextView jobBenefits, commentCount;
    public ImageView closeButton, buyPremiumBanner;
    public CardView videoCard;
    /**
     * Skeleton placeholder views, visible while the details load. The details observer hides them
     * and shows the real views once a successful response arrives.
     */
    public View topFake, bottomFake, compIconFake, compNameFake, footerFake, jobSalaryFake,
            numberOfOpeningsFake, jobRoleFake;
    public TextView documentsRequired;
    public CardView footer;
    public RelativeLayout shareInLay;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Read from the "jobId" extra with the same fallbacks as jobRoleId. It is passed with
     * jobRoleId to every view-model call and to the questions screen.
     */
    public String jobId;
    public String referralCode;
    public boolean isPremiumRequired;
    /**
     * The job shown on screen, assigned on each successful details response. The share, report,
     * video and apply handlers, the counter callbacks and getMessage all read it or change it in
     * place. The changes include the applied flag, the left free applications count and the
     * comment and share counts in its meta.
     */
    public JobDetails datum;
    public ProgressBar applyProgressBar, shareProgressBar;
    public FirebaseAnalytics analytics;
    @Inject
    public NetworkManager networkManager;
    /**
     * Comes from the remote-config key "show_apply_wall". Every intent to an employer-details
     * screen built here gets cohortId "C1" when this flag is true and "C2" when it is false.
     */
    public boolean showApplyWall;
    /**
     * Comes from the remote-config key "prescreening_flow". In the prescreening routes it picks
     * the payments screen when the job has no interview credits left; when it is false, those
     * routes open the prescreening employer details screen instead.
     */
    public boolean paymentWall;
    public TextView videoHeading;
    @Inject
    public SharedPreferences sharedPreferences;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    /**
     * These status strings are compared with equalsIgnoreCase, so "apply" and "Apply" also match.
     * APPLY_STATUS is also the action type sent in apply requests.
     */
    public static String APPLY_STATUS = "APPLY";
    public static String SHORTLIST_STATUS = "SHORTLIST";
    public static String READ_STATUS = "READ";
    public static String REMOVE_STATUS = "REMOVE";
    /**
     * The signed-in user, read through the onboarding helper in onCreate and read again when a
     * REFRESHJOBS event arrives. Its id, country code, phone and country id feed the share link,
     * the analytics bundles and the cohort choice.
     */
    public UserDetailModel user;
    @Inject
    public DeeplinkManager deeplinkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher has to be registered while the activity is being created, before it starts.
        // The report and help screens are both launched through it. If either returns result code
        // 212, this screen closes through seeAnotherJob.
        ActivityResultLauncher<Intent> reportOrHelpLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == 212) {
                            seeAnotherJob();
                        }
                    }
                });
        setContentView(R.layout.activity_job_details_activtiy);
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        // Registration lets getMessage receive EventBus events. It is paired with the unregister
        // call in onDestroy.
        EventBus.getDefault().register(this);
        // The extras are read only when present. If the intent carries no extras, jobId and
        // jobRoleId keep their default null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("jobId")) {
                jobId = getIntent().getExtras().getString("jobId");
            } else {
                jobId = "";
            }
            if (getIntent().getExtras().containsKey("jobRoleId")) {
                jobRoleId = getIntent().getExtras().getString("jobRoleId");
            } else {
                jobRoleId = "";
            }
        }

        // When the activity is reopened from the recent-apps list, its intent data is cleared and
        // the splash screen is started in a cleared task. finishAffinity then closes every
        // activity of this affinity. The rest of onCreate still runs in this same call.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            Log.e("launched", "from history");
            getIntent().setData(null);
            Intent i = new Intent(JobDetailsActivtiy.this, SpalshScreen.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finishAffinity();
        }

        deeplinkManager.reset();

        // Passing false asks for the cached installation token rather than a forced refresh. The
        // result only feeds a log line.
        FirebaseInstallations.getInstance().getToken(false)
                .addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                    @Override
                    public void onComplete(@androidx.annotation.NonNull Task<InstallationTokenResult> task) {

                        Log.e("tokenFIS", "token received: " + task.isSuccessful());
                    }
                });
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // These getBoolean calls return whatever remote-config values are active when the screen
        // is created. Values fetched later do not change this instance.
        Boolean showReportButton = mFirebaseRemoteConfig.getBoolean("show_report_button");
        paymentWall = mFirebaseRemoteConfig.getBoolean("prescreening_flow");
        showApplyWall = mFirebaseRemoteConfig.getBoolean("show_apply_wall");
        buyPremiumBanner = findViewById(R.id.buy_premium_banner);
        user = onBoardingStatusHelper.getUser(this.getApplication(), sharedPreferences);
        compName = findViewById(R.id.comp_name);
        compIconFake = findViewById(R.id.comp_icon_fake);
        jobSalaryFake = findViewById(R.id.job_salary_fake);
        numberOfOpeningsFake = findViewById(R.id.number_of_openings_fake);
        compNameFake = findViewById(R.id.comp_name_fake);
        statusText = findViewById(R.id.status_text);
        // chargesRequired is declared further down in the class, next to saveJob.
        chargesRequired = findViewById(R.id.charges_required);

        gender = findViewById(R.id.gender);
        nationality = findViewById(R.id.nationality);
        dateText = findViewById(R.id.date);

        MotionLayout motionLayout = findViewById(R.id.motion_layout);

        // All four transition callbacks are empty. The motion layout is driven only by the delayed
        // transitionToState call in the details observer.
        motionLayout.addTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int startId, int endId) {

            };

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int startId, int endId, float progress) {

            };

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int currentId) {

            };

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int triggerId, boolean positive, float progress) {

            }

        });
        footer = findViewById(R.id.foot);

        footerFake = findViewById(R.id.fake_foot);

        compIcon = findViewById(R.id.comp_icon);
        videoThumb = findViewById(R.id.video_thumb);
        saveJobCta = findViewById(R.id.save_job);
        jobDistance = findViewById(R.id.job_distance);
        jobLocation = findViewById(R.id.job_location);
        shareCount = findViewById(R.id.share_count);
        commentCount = findViewById(R.id.comment_count);
        ctaLayout = findViewById(R.id.cta_layout);
        jobBenefits = findViewById(R.id.benefits);
        documentsRequired = findViewById(R.id.documents_required);
        topFake = findViewById(R.id.top_fake);
        bottomFake = findViewById(R.id.bottom_fake);
        topLayout = findViewById(R.id.top_layout);
        bottomLayout = findViewById(R.id.bottom_layout);
        jobRoleFake = findViewById(R.id.job_role_fake);
        applyText = findViewById(R.id.apply_text);
        applyProgressBar = findViewById(R.id.apply_pb);
        closeButton = findViewById(R.id.close);
        commentsCta = findViewById(R.id.comments_cta);
        applyCta = findViewById(R.id.apply_cta);
        shareCta = findViewById(R.id.share_cta);
        jobRole = findViewById(R.id.job_role);
        jobSalary = findViewById(R.id.job_salary);
        numberOfOpenings = findViewById(R.id.number_of_openings);
        jobInterviewLocation = findViewById(R.id.job_interview_location);
        jobExperience = findViewById(R.id.job_experience);
        jobDescription = findViewById(R.id.job_description);
        player = findViewById(R.id.player);
        playButton = findViewById(R.id.play_button);

        shareInLay = findViewById(R.id.share_in_lay);
        shareProgressBar = findViewById(R.id.share_pb);
        // Share click: hides the button content, shows the spinner and disables the button until
        // the short-link task finishes. Both the complete and the failure listeners put the button
        // back, so running both on a failure leaves the same state.
        shareCta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareInLay.setVisibility(View.INVISIBLE);
                shareProgressBar.setVisibility(View.VISIBLE);
                shareCta.setEnabled(false);

                // The long link carries the job id, the job role id and a referral value made of
                // the user id plus "_jobShare". With user id u1 the query becomes
                // referral=u1_jobShare.
                DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                // the shared link carries the user's id as referral
                String link = "https://www.jobnest.example/job/" + datum.getJobId() + "/"
                        + datum.getJobRoleId() + "?referral=" + user.getUserId() + "_jobShare";
                linkBuilder.setLink(Uri.parse(link)).setDomainUriPrefix("https://share.example");

                // The listener is registered with the activity as scope, so Play Services removes
                // it when the activity stops. In that case the button is not restored by this
                // listener.
                linkBuilder.setAndroidParameters(
                                new DynamicLink.AndroidParameters.Builder("im.skillbee.candidateapp").build())
                        .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                        .addOnCompleteListener(JobDetailsActivtiy.this, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@androidx.annotation.NonNull Task<ShortDynamicLink> task) {
                                shareInLay.setVisibility(View.VISIBLE);
                                shareProgressBar.setVisibility(View.GONE);
                                shareCta.setEnabled(true);
                                // On success, a plain-text send intent is limited to one app
                                // package through setPackage. It carries a summary of the job
                                // built from datum.
                                if (task.isSuccessful()) {
                                    Uri shortLink = task.getResult().getShortLink();

                                    Intent sendIntent = new Intent();
                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.setPackage("com.whatsapp");
                                    // The experience text follows the same rules as the details
                                    // screen. Min 2 and max 5 give "2-5 Years", only min 2 gives
                                    // "2 Years", only max 3 gives "3 Years", and neither gives
                                    // "Fresher".
                                    String experience;
                                    if (datum.getMinExperience() != null && datum.getMaxExperience() != null) {
                                        experience = datum.getMinExperience() + "-" + datum.getMaxExperience()
                                                + " Years";
                                    } else if (datum.getMinExperience() != null && datum.getMaxExperience() == null) {
                                        experience = datum.getMinExperience() + " Years";
                                    } else if (datum.getMaxExperience() != null && datum.getMinExperience() == null) {
                                        experience = datum.getMaxExperience() + " Years";
                                    } else {
                                        experience = "Fresher";
                                    }
                                    // Only the path of the short link is added after the fixed
                                    // prefix. A short link ending in /abcd therefore shows as the
                                    // prefix followed by /abcd, whatever host the link service
                                    // returned.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT,
                                            "Hi, I found a new job on Jobnest app which may be very good for you. "
                                                    + "\n\n*Role*: "
                                                    + datum.getTitle()
                                                    + "\n\n*Company*: "
                                                    + datum.getCompanyName()
                                                    + "\n\n*Openings*: "
                                                    + datum.getNoOfOpenings()
                                                    + "\n\n*Salary*: "
                                                    + datum.getExpectedSalaryCurrency() + " "
                                                    + datum.getExpectedSalaryMin() + " - "
                                                    + datum.getExpectedSalaryMax()
                                                    + "\n\n*Experience*: "
                                                    + experience
                                                    + "\n\n*Job Location*: "
                                                    + datum.getJobLocationAddress()
                                                    + "\n\n"
                                                    + "Jobnest is a very good app to find abroad jobs like in Dubai. "
                                                    + "\n\n"
                                                    + "You should apply on the job with the app here: "
                                                    + "https://share.example"
                                                    + shortLink.getPath());
                                    // startActivity throws ActivityNotFoundException when the
                                    // package set above is not installed. A snackbar is shown
                                    // instead of crashing.
                                    try {
                                        startActivity(sendIntent);
                                    } catch (android.content.ActivityNotFoundException ex) {
                                        Snackbar.make(shareCta, "Whatsapp not found in your phone", Snackbar.LENGTH_SHORT)
                                                .show();
                                    }
                                } else {
                                    // On an unsuccessful task only the exception message is
                                    // logged; the user sees just the restored button.
                                    Log.e("linksFailed", task.getException().getMessage() + " is error");
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                shareInLay.setVisibility(View.VISIBLE);
                                shareProgressBar.setVisibility(View.GONE);
                                shareCta.setEnabled(true);
                            }
                        });
                // The share action is recorded as soon as the click happens, before and regardless
                // of the short-link result. When the apply observer later gets a response of this
                // type, it bumps the share counter through incrementShareCount.
                jobDetailViewModel.apply(datum.getJobId(), "" + datum.getJobRoleId(), "WHATSAPP");
            }
        });
        // If this activity is the only one in its task, the main screen is started before
        // finishing so the user stays in the app. Either way the screen closes with the slide
        // animation pair.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isTaskRoot()) {
                    Intent i = new Intent(JobDetailsActivtiy.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                }
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        jobDetailViewModel = new ViewModelProvider(this, viewModelFactory).get(JobDetailViewModel.class);
        // The request is sent before the observers are attached. LiveData hands its latest value
        // to an observer once the observer becomes active, so a fast response is still delivered.
        jobDetailViewModel.getJobDetailsSecured(jobRoleId, jobId);
        jobDetailViewModel.jobDetailsLiveData.observe(this, new Observer<BaseResponse<JobDetails>>() {
            @Override
            public void onChanged(BaseResponse<JobDetails> jobResponse) {
                // A null response opens the error screen but does not finish this activity, unlike
                // the error branches further down.
                if (jobResponse != null) {
                    Log.e("reachable", jobResponse.isSuccess() + " " + jobResponse.getData());
                    if (jobResponse.isSuccess() && jobResponse.getData() != null) {
                        datum = jobResponse.getData();
                        // paymentComplete is set by getMessage when this activity restarts itself
                        // after a payment. When it is set, the screen routes straight on once
                        // details arrive. getExtras() is expected to be non-null on this path.
                        if (getIntent().getExtras().containsKey("paymentComplete") &&
                                getIntent().getExtras().getBoolean("paymentComplete")
                        ) {
                            // The prescreening routing is the same one used by the apply observer
                            // and both eligibility observers. SHORTLIST opens the result screen as
                            // SHORTLISTED and REMOVE opens it as REJECTED. Otherwise it picks
                            // prescreening employer details when interview credits are above 0,
                            // then payments if paymentWall is set, then prescreening employer
                            // details again.
                            if (datum.isShowPrescreeing()) {
                                Log.e("userStatus", "value is " + datum.getApplicationStatus());

                                if (datum.getApplicationStatus() != null
                                        && datum.getApplicationStatus().equalsIgnoreCase(SHORTLIST_STATUS)) {
                                    Intent i = new Intent(JobDetailsActivtiy.this, PrecreeningResultActivity.class);
                                    i.putExtra("datum", datum);
                                    i.putExtra("status", "SHORTLISTED");
                                    startActivity(i);
                                } else if (datum.getApplicationStatus() != null &&
                                        datum.getApplicationStatus().equalsIgnoreCase(REMOVE_STATUS)) {
                                    Intent i = new Intent(JobDetailsActivtiy.this, PrecreeningResultActivity.class);
                                    i.putExtra("datum", datum);
                                    i.putExtra("status", "REJECTED");
                                    startActivity(i);
                                } else {
                                    if (datum.getInterviewCredits() > 0) {
                                        Intent i = new Intent(JobDetailsActivtiy.this,
                                                PrescreeningEmployerDetailsActivity.class);
                                        i.putExtra("jobRole", datum.getTitle());
                                        i.putExtra("isPremiumRequired", isPremiumRequired);
                                        i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                        i.putExtra("jobDetails", datum);
                                        // Only this copy of the prescreening employer route adds
                                        // screenFlow CONGRATULATIONS. The copies in the apply and
                                        // eligibility observers leave it out.
                                        i.putExtra("screenFlow", "CONGRATULATIONS");
                                        i.putExtra("alreadyApplied", datum.isApplied);
                                        // appliedCount is the APPLY count from the job meta, or -1
                                        // when the meta has none.
                                        i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                ? datum.getMeta().getAPPLY()
                                                : -1);
                                        i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                        // When the company email is null, the literal string
                                        // "null" is sent, so the extra is never a Java null.
                                        i.putExtra("emails", datum.getCompanyEmail() != null
                                                ? datum.getCompanyEmail()
                                                : "null");
                                        startActivity(i);
                                    } else if (paymentWall) {
                                        Bundle paymentFlowEvent = new Bundle();
                                        paymentFlowEvent.putString("eventType", "joinInterview");
                                        analytics.logEvent("creditsPaymentInitiatedCallFlow", paymentFlowEvent);
                                        // This branch runs only when interview credits are not
                                        // above 0, so Math.max always yields 0 here. A credit
                                        // value of -2 still reads "0 Free Call Credits left".
                                        String value = "" + Math.max(0, datum.getInterviewCredits())
                                                + " Free Call Credits left";
                                        Intent i = new Intent(JobDetailsActivtiy.this, PaymentsActivity.class);
                                        i.putExtra("creditsText", value);
                                        i.putExtra("showApplyToast", true);
                                        i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                ? datum.getMeta().getAPPLY()
                                                : -1);
                                        // The country id is compared ignoring case. "India" or
                                        // "INDIA" gives cohort "C4" and any other country gives
                                        // "C3". A null country id would throw here.
                                        i.putExtra("cohortId",
                                                user.getCountryId().equalsIgnoreCase("INDIA") ? "C4" : "C3");
                                        i.putExtra("flow", "employerDetails");
                                        i.putExtra("jobDetails", datum);
                                        startActivity(i);
                                    } else {
                                        Intent i = new Intent(JobDetailsActivtiy.this,
                                                PrescreeningEmployerDetailsActivity.class);
                                        i.putExtra("jobRole", datum.getTitle());
                                        i.putExtra("isPremiumRequired", isPremiumRequired);
                                        i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                        i.putExtra("jobDetails", datum);
                                        i.putExtra("alreadyApplied", datum.isApplied);
                                        i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                ? datum.getMeta().getAPPLY()
                                                : -1);
                                        i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                        i.putExtra("emails", datum.getCompanyEmail() != null
                                                ? datum.getCompanyEmail()
                                                : "null");
                                        startActivity(i);
                                    }
                                }
                            } else {
                                // Jobs without prescreening always go to the plain employer
                                // details screen, whatever their application status.
                                Intent i = new Intent(JobDetailsActivtiy.this, EmployerDetailsActivtiy.class);
                                i.putExtra("jobRole", datum.getTitle());
                                i.putExtra("isPremiumRequired", isPremiumRequired);
                                i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                i.putExtra("jobDetails", datum);
                                i.putExtra("alreadyApplied", datum.isApplied);
                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                        ? datum.getMeta().getAPPLY()
                                        : -1);
                                i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                i.putExtra("emails", datum.getCompanyEmail() != null
                                        ? datum.getCompanyEmail()
                                        : "null");
                                startActivity(i);
                            }
                        }
                        // scans for the user's own APPLY activity; nothing is done with the result
                        for (int i = 0; i < datum.getJobActivities().size(); i++) {
                            if (datum.getJobActivities().get(i).getType().equalsIgnoreCase(APPLY_STATUS)
                                    && datum.getJobActivities().get(i).getUserId().equalsIgnoreCase(user.getUserId())) {
                                break;
                            }
                        }

                        // scans for the user's own SAVE activity; nothing is done with the result
                        for (int i = 0; i < datum.getJobActivities().size(); i++) {
                            if (datum.getJobActivities().get(i).getType().equalsIgnoreCase("SAVE")
                                    && datum.getJobActivities().get(i).getUserId().equalsIgnoreCase(user.getUserId())) {
                                break;
                            }
                        }
                        // The amenities are joined with a bare comma. ["Food", "Visa"] shows as
                        // "Food,Visa". A null or empty list shows "None".
                        if (datum.getFreeAmenities() != null && datum.getFreeAmenities().size() > 0) {
                            String amenities = TextUtils.join(",", datum.getFreeAmenities());
                            jobBenefits.setText("" + amenities);
                        } else {
                            jobBenefits.setText("None");
                        }
                        // The tag labels are numbered from 1, one per line. Two tags A and B give
                        // "1. A\n2. B\n".
                        if (datum.getTags() != null && datum.getTags().size() > 0) {
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < datum.getTags().size(); i++) {
                                stringBuilder.append(i + 1).append(". ").append(datum.getTags().get(i).getLabel())
                                        .append("\n");
                            }
                            documentsRequired.setText(stringBuilder.toString());
                        } else {
                            documentsRequired.setText("No Documents");
                        }

                        // The remote-config flag picks which label and screen the same view gets:
                        // Report or Help. Both are started through reportOrHelpLauncher, so either
                        // one can close this screen by returning 212.
                        if (showReportButton) {
                            TextView reportFlow = findViewById(R.id.report);
                            reportFlow.setText("Report");
                            reportFlow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", user.getUserId());
                                    // The phone value is the country code and the phone number
                                    // joined with no separator.
                                    bundle.putString("userPhone", user.getCountryCode() + user.getPhone());

                                    analytics.logEvent("reportFlowStart", bundle);
                                    Intent intent = new Intent(JobDetailsActivtiy.this, ReportFraudFlowActivity.class);
                                    intent.putExtra("jobId", datum.getJobId());
                                    intent.putExtra("jobRoleId", "" + datum.getJobRoleId());
                                    intent.putExtra("companyName", datum.getCompanyName());

                                    reportOrHelpLauncher.launch(intent);
                                }
                            });
                        } else {
                            TextView reportFlow = findViewById(R.id.report);
                            reportFlow.setText("Help");
                            reportFlow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", user.getUserId());
                                    bundle.putString("userPhone", user.getCountryCode() + user.getPhone());
                                    analytics.logEvent("helpFlowStart", bundle);
                                    Intent intent = new Intent(JobDetailsActivtiy.this, HelpActivity.class);
                                    intent.putExtra("jobId", datum.getJobId());
                                    intent.putExtra("jobRoleId", "" + datum.getJobRoleId());
                                    intent.putExtra("companyName", datum.getCompanyName());
                                    intent.putExtra("cohortName", "HelpSection");
                                    reportOrHelpLauncher.launch(intent);
                                }
                            });
                        }
                        // getPaid is a Boolean, so null counts as unpaid. Paid jobs show the
                        // server's description, or "Charges Required" when it is null. Each case
                        // uses its own fixed text color.
                        if (datum.getPaid() != null && datum.getPaid()) {
                            chargesRequired.setTextColor(Color.parseColor("#AA1C1A"));
                            if (datum.getPaidDescription() != null) {
                                chargesRequired.setText(datum.getPaidDescription());
                            } else {
                                chargesRequired.setText("Charges Required");
                            }
                        } else {
                            chargesRequired.setTextColor(Color.parseColor("#4CAF50"));
                            chargesRequired.setText("No Charges Required");
                        }

                        // createdAt is read as epoch milliseconds. It is formatted like "05 Mar
                        // 2024" using the device's default locale and time zone.
                        if (datum.getCreatedAt() != null) {
                            java.util.Date d = new java.util.Date(datum.getCreatedAt());
                            String dateString = new SimpleDateFormat("dd MMM yyyy").format(d);
                            dateText.setText(dateString);
                        }
                        // A non-empty message shows the status banner. The banner then uses the
                        // server color, or is hidden again when the color is empty or null.
                        // Color.parseColor throws IllegalArgumentException on text it cannot
                        // parse.
                        if (datum.getApplicationDetails() != null) {

                            if (datum.getApplicationDetails().getMessage() != null
                                    && !datum.getApplicationDetails().getMessage().equalsIgnoreCase("")) {
                                statusText.setVisibility(View.VISIBLE);
                                statusText.setText(datum.getApplicationDetails().getMessage());
                                if (datum.getApplicationDetails().getColor() != null
                                        && !datum.getApplicationDetails().getColor().equalsIgnoreCase("")) {
                                    statusText.setBackgroundColor(
                                            Color.parseColor(datum.getApplicationDetails().getColor()));
                                } else {
                                    statusText.setVisibility(View.GONE);
                                }
                            }
                            // A non-null application status means the user has already applied:
                            // the button reads CONTACT HR and datum's applied flag is set.
                            // Otherwise both are reset to APPLY and false.
                            if (datum.getApplicationDetails().getStatus() != null) {
                                applyText.setText("CONTACT HR");
                                datum.setApplied(true);
                            } else {
                                applyText.setText("APPLY");
                                datum.setApplied(false);
                            }
                        } else {
                            // With no application details, the button reads APPLY but datum's
                            // applied flag keeps the value it had in the response.
                            statusText.setVisibility(View.GONE);
                            applyText.setText("APPLY");
                        }
                        // Sex codes are matched ignoring case: M, F and ANY get their own labels.
                        // Any other code, or null, shows "All".
                        if (datum.getSex() != null) {

                            if (datum.getSex().equalsIgnoreCase("M")) {
                                gender.setText("Male");
                            } else if (datum.getSex().equalsIgnoreCase("F")) {
                                gender.setText("Female");
                            } else if (datum.getSex().equalsIgnoreCase("ANY")) {
                                gender.setText("Any");
                            } else {
                                gender.setText("All");
                            }
                        } else {
                            gender.setText("All");
                        }

                        // Each name is lowercased and then capitalised, and followed by a space;
                        // ", " goes between names. Included groups come first, then nations, then
                        // "except" and the excluded ones. Include group ASIA, nations INDIA and
                        // NEPAL, and exclude nation CHINA give "Asia , India , Nepal except China
                        // ".
                        StringBuilder nationalityString = new StringBuilder();
                        if (datum.getCountry() != null) {
                            if (datum.getCountry().getInclude().getGroup() != null
                                    && datum.getCountry().getInclude().getGroup().size() > 0) {
                                for (int j = 0; j < datum.getCountry().getInclude().getGroup().size(); j++) {
                                    nationalityString
                                            .append(WordUtils.capitalize(datum.getCountry().getInclude().getGroup().get(j).toLowerCase()) + " ");
                                    if (j != datum.getCountry().getInclude().getGroup().size() - 1) {
                                        nationalityString.append(", ");
                                    }
                                }
                            }
                            if (datum.getCountry().getInclude().getNation() != null
                                    && datum.getCountry().getInclude().getNation().size() > 0) {

                                if (datum.getCountry().getInclude().getGroup() != null
                                        && datum.getCountry().getInclude().getGroup().size() > 0) {
                                    nationalityString.append(", ");
                                }

                                for (int j = 0; j < datum.getCountry().getInclude().getNation().size(); j++) {
                                    nationalityString.append(WordUtils
                                            .capitalize(datum.getCountry().getInclude().getNation().get(j).toLowerCase()) + " ");
                                    if (j != datum.getCountry().getInclude().getNation().size() - 1) {
                                        nationalityString.append(", ");
                                    }
                                }
                            }
                            // This check calls size() on both exclude lists without null checks.
                            // Whenever a country object is present, its include and exclude parts
                            // and both exclude lists must be non-null.
                            if (datum.getCountry().getExclude().getGroup().size() != 0
                                    || datum.getCountry().getExclude().getNation().size() != 0) {
                                nationalityString.append("except ");
                                if (datum.getCountry().getExclude().getGroup() != null
                                        && datum.getCountry().getExclude().getGroup().size() > 0) {
                                    for (int j = 0; j < datum.getCountry().getExclude().getGroup().size(); j++) {
                                        nationalityString
                                                .append(WordUtils.capitalize(datum.getCountry().getExclude().getGroup().get(j).toLowerCase()) + " ");
                                        if (j != datum.getCountry().getExclude().getGroup().size() - 1) {
                                            nationalityString.append(", ");
                                        }
                                    }
                                }
                                if (datum.getCountry().getExclude().getNation() != null
                                        && datum.getCountry().getExclude().getNation().size() > 0) {
                                    // The separator between excluded groups and excluded nations
                                    // is added only when there was at least one excluded group.
                                    if (datum.getCountry().getExclude().getGroup().size() != 0) {
                                        nationalityString.append(", ");
                                    }
                                    for (int j = 0; j < datum.getCountry().getExclude().getNation().size(); j++) {
                                        nationalityString
                                                .append(WordUtils.capitalize(datum.getCountry().getExclude().getNation().get(j).toLowerCase()) + " ");
                                        if (j != datum.getCountry().getExclude().getNation().size() - 1) {
                                            nationalityString.append(", ");
                                        }
                                    }
                                }
                            }

                            nationality.setText(nationalityString.toString());
                        } else {
                            // With no country restriction the field shows "ALL", in capitals,
                            // unlike the gender fallback "All".
                            nationality.setText("ALL");
                        }

                        // A video URL shows the play button and loads its thumbnail by video id.
                        if (datum.getJobRoleVideoUrl() != null
                                && !datum.getJobRoleVideoUrl().equalsIgnoreCase("")) {
                            playButton.setVisibility(View.VISIBLE);
                            String url = datum.getJobRoleVideoUrl();
                            String videoId = null;
                            // When the URL has a "v" query parameter, that is the id: watch?v=abc123
                            // gives abc123. Otherwise the id is the last path segment. The
                            // thumbnail is then fetched by id from the YouTube image host.
                            if (Uri.parse(url).getQueryParameter("v") != null) {
                                videoId = Uri.parse(url).getQueryParameter("v");
                            } else {
                                // For a URL with no path segments this get call would throw, so a
                                // video URL without a "v" parameter must have at least one path
                                // segment.
                                List<String> pathSegments = Uri.parse(url).getPathSegments();
                                videoId = pathSegments.get(pathSegments.size() - 1);
                            }
                            Picasso.get().load("https://img.youtube.com/vi/" + videoId + "/0.jpg").into(videoThumb);
                        } else if (datum.getJobRoleVideoThumbnailUrl() != null
                                && !datum.getJobRoleVideoThumbnailUrl().equalsIgnoreCase("")) {
                            playButton.setVisibility(View.GONE);
                            Picasso.get().load(datum.getJobRoleVideoThumbnailUrl()).into(videoThumb);

                        } else {
                            playButton.setVisibility(View.GONE);
                        }

                        // The player is opened with request code 100. It hands back an updated job
                        // model, whose comment and share counts and applied state onActivityResult
                        // copies to this screen.
                        videoThumb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (datum.getJobRoleVideoUrl() != null
                                        && !datum.getJobRoleVideoUrl().equalsIgnoreCase("")) {
                                    Intent intent = new Intent(JobDetailsActivtiy.this, DeepLinkingVideoPlayer.class);
                                    intent.putExtra("jobModel", datum);
                                    startActivityForResult(intent, 100);
                                }
                            }
                        });

                        compName.setText(datum.getCompanyName());
                        jobRole.setText(datum.getTitle());
                        // Openings and salary are plain string joins. 5 openings shows "5 Job
                        // Openings". A salary range of 1000 to 2000 in currency X shows "1000-2000
                        // X". Null parts print as "null".
                        numberOfOpenings
                                .setText(datum.getNoOfOpenings() + " Job Openings");
                        jobSalary.setText(datum.getExpectedSalaryMin() + "-" + datum.getExpectedSalaryMax() + " "
                                + datum.getExpectedSalaryCurrency());

                        // Placeholders are hidden before the real views are shown, so the two
                        // never appear together once loading has finished.
                        compIconFake.setVisibility(View.GONE);
                        compNameFake.setVisibility(View.GONE);
                        jobRoleFake.setVisibility(View.GONE);
                        numberOfOpeningsFake.setVisibility(View.GONE);
                        jobSalaryFake.setVisibility(View.GONE);

                        compIcon.setVisibility(View.VISIBLE);
                        compName.setVisibility(View.VISIBLE);
                        jobRole.setVisibility(View.VISIBLE);
                        numberOfOpenings.setVisibility(View.VISIBLE);
                        jobSalary.setVisibility(View.VISIBLE);

                        if (datum.getMinExperience() != null && datum.getMaxExperience() != null) {
                            jobExperience.setText(
                                    datum.getMinExperience() + "-" + datum.getMaxExperience() + " Years");
                        } else if (datum.getMinExperience() != null && datum.getMaxExperience() == null) {
                            jobExperience.setText(datum.getMinExperience() + " Years");
                        } else if (datum.getMaxExperience() != null && datum.getMinExperience() == null) {
                            jobExperience.setText(datum.getMaxExperience() + " Years");
                        } else {
                            jobExperience.setText("Fresher");
                        }

                        // The addresses come from the server as HTML and are turned into styled
                        // text.
                        jobInterviewLocation.setText(Html.fromHtml(datum.getInterviewLocationAddress()));
                        jobLocation.setText(Html.fromHtml(datum.getJobLocationAddress()));
                        topFake.setVisibility(View.GONE);
                        topLayout.setVisibility(View.VISIBLE);

                        jobDescription.setText(datum.getJobDesc());
                        bottomFake.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);

                        // A missing COMMENT or WHATSAPP count shows "0". incrementCommentCount and
                        // incrementShareCount parse these labels as integers, so they must always
                        // hold a number.
                        commentCount.setText(datum.getMeta().getCOMMENT() != null ? datum.getMeta().getCOMMENT() + ""
                                : "0");

                        shareCount.setText(
                                datum.getMeta().getWHATSAPP() != null ? datum.getMeta().getWHATSAPP() + "" : "0");
                        footerFake.setVisibility(View.GONE);

                        // The apply button shakes once each time details arrive. Six seconds later
                        // the motion layout moves to its end state over one second. Every
                        // successful details response, refreshes included, posts another delayed
                        // transition.
                        Animation animShake = AnimationUtils.loadAnimation(JobDetailsActivtiy.this,
                                R.anim.shake);
                        applyCta.startAnimation(animShake);

                        Handler handler = new Handler(JobDetailsActivtiy.this.getMainLooper());
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        motionLayout.transitionToState(R.id.end, 1000);
                                    }
                                }, 6000);

                    } else if (jobResponse.getErrorCode() == 404 || jobResponse.getErrorCode() == 400) {
                        startActivity(new Intent(JobDetailsActivtiy.this, NotFoundActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    } else {
                        Log.e("reachable", "inner block");
                        startActivity(new Intent(JobDetailsActivtiy.this, ErrorActivity.class).setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                } else {
                    Log.e("reachable", "outmost block");
                    startActivity(new Intent(JobDetailsActivtiy.this, ErrorActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }
        });
        // Apply click: it does nothing but show a snackbar when offline. Otherwise the button is
        // disabled and swapped for the spinner until an eligibility or apply observer puts it
        // back.
        applyCta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkManager.isConnected(getApplicationContext())) {
                    applyCta.setEnabled(false);
                    applyText.setVisibility(View.GONE);
                    applyProgressBar.setVisibility(View.VISIBLE);
                    jobDetailViewModel.checkEligibility(jobRoleId);
                } else {
                    Snackbar.make(applyCta, "No internet connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        // Handles every action sent through jobDetailViewModel.apply: apply, share and save. The
        // button is restored first. A successful response is then dispatched on the "type" field
        // of its data object. A failed one shows the server's pretty message as a toast, and a
        // null response does nothing more.
        jobDetailViewModel.applyLiveData.observe(this, new Observer<BaseResponse<JsonObject>>() {
            @Override
            public void onChanged(BaseResponse<JsonObject> jobBaseResponse) {

                Log.e("observer", "observed 3");
                applyCta.setEnabled(true);
                applyText.setVisibility(View.VISIBLE);
                applyProgressBar.setVisibility(View.GONE);

                if (jobBaseResponse != null) {
                    if (jobBaseResponse.isSuccess()) {
                        // Responses whose data has no "type" field are ignored after the button is
                        // restored. The type match ignores case.
                        if (jobBaseResponse.getData().has("type")) {
                            if (jobBaseResponse.getData().get("type").getAsString().equalsIgnoreCase("APPLY")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("userId", user.getUserId());
                                bundle.putString("userPhone", user.getCountryCode() + user.getPhone());

                                analytics.logEvent("jobApply", bundle);
                                updateAppliedStatus();
                                applyText.setText("CONTACT HR");
                                // One free application is used up. 3 becomes 2. Nothing stops the
                                // count from going below zero.
                                datum.setLeftFreeApplications(datum.getLeftFreeApplications() - 1);

                                if (datum.isShowPrescreeing()) {
                                    Log.e("userStatus", "value is " + datum.getApplicationStatus());

                                    if (datum.getApplicationStatus() != null
                                            && datum.getApplicationStatus().equalsIgnoreCase(SHORTLIST_STATUS)) {
                                        Intent i = new Intent(JobDetailsActivtiy.this,
                                                PrecreeningResultActivity.class);
                                        i.putExtra("datum", datum);
                                        i.putExtra("status", "SHORTLISTED");
                                        startActivity(i);
                                    } else if (datum.getApplicationStatus() != null &&
                                            datum.getApplicationStatus().equalsIgnoreCase(REMOVE_STATUS)) {
                                        Intent i = new Intent(JobDetailsActivtiy.this,
                                                PrecreeningResultActivity.class);
                                        i.putExtra("datum", datum);
                                        i.putExtra("status", "REJECTED");
                                        startActivity(i);
                                    } else {
                                        if (datum.getInterviewCredits() > 0) {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrescreeningEmployerDetailsActivity.class);
                                            i.putExtra("jobRole", datum.getTitle());
                                            i.putExtra("isPremiumRequired", isPremiumRequired);
                                            i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                            i.putExtra("jobDetails", datum);
                                            i.putExtra("alreadyApplied", datum.isApplied);
                                            i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                    ? datum.getMeta().getAPPLY()
                                                    : -1);
                                            i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                            i.putExtra("emails", datum.getCompanyEmail() != null
                                                    ? datum.getCompanyEmail()
                                                    : "null");
                                            startActivity(i);
                                        } else if (paymentWall) {
                                            Bundle paymentFlowEvent = new Bundle();
                                            paymentFlowEvent.putString("eventType", "joinInterview");
                                            analytics.logEvent("creditsPaymentInitiatedCallFlow", paymentFlowEvent);
                                            String value = "" + Math.max(0, datum.getInterviewCredits())
                                                    + " Free Call Credits left";
                                            Intent i = new Intent(JobDetailsActivtiy.this, PaymentsActivity.class);
                                            i.putExtra("creditsText", value);
                                            i.putExtra("showApplyToast", true);
                                            i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                    ? datum.getMeta().getAPPLY()
                                                    : -1);
                                            i.putExtra("cohortId",
                                                    user.getCountryId().equalsIgnoreCase("INDIA") ? "C4" : "C3");
                                            i.putExtra("flow", "employerDetails");
                                            i.putExtra("jobDetails", datum);
                                            startActivity(i);
                                        } else {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrescreeningEmployerDetailsActivity.class);
                                            i.putExtra("jobRole", datum.getTitle());
                                            i.putExtra("isPremiumRequired", isPremiumRequired);
                                            i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                            i.putExtra("jobDetails", datum);
                                            i.putExtra("alreadyApplied", datum.isApplied);
                                            i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                    ? datum.getMeta().getAPPLY()
                                                    : -1);
                                            i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                            i.putExtra("emails", datum.getCompanyEmail() != null
                                                    ? datum.getCompanyEmail()
                                                    : "null");
                                            startActivity(i);
                                        }
                                    }
                                } else {
                                    Intent intent = new Intent(JobDetailsActivtiy.this,
                                            EmployerDetailsActivtiy.class);
                                    intent.putExtra("jobRole", datum.getTitle());
                                    intent.putExtra("isPremiumRequired", isPremiumRequired);
                                    Log.e("ispremiumReq", "val is " + isPremiumRequired);
                                    intent.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                    intent.putExtra("jobDetails", datum);
                                    intent.putExtra("alreadyApplied", datum.isApplied);
                                    intent.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                            ? datum.getMeta().getAPPLY()
                                            : -1);
                                    intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                    intent.putExtra("emails", datum.getCompanyEmail() != null
                                            ? datum.getCompanyEmail()
                                            : "null");
                                    startActivity(intent);
                                }

                                // The flag is set after the employer intent was built, so that
                                // screen got alreadyApplied as it was before this apply.
                                datum.isApplied = true;
                            } else if (jobBaseResponse.getData().get("type").getAsString().equalsIgnoreCase("SUBMIT")) {
                                updateAppliedStatus();
                                applyText.setText("CONTACT HR");
                                Intent intent = new Intent(JobDetailsActivtiy.this, ApplicationSubmitted.class);
                                intent.putExtra("jobRole", datum.getTitle());
                                intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                startActivity(intent);
                            } else if (jobBaseResponse.getData().get("type").getAsString().equalsIgnoreCase("SAVE")) {
                                updateSavedJobStatus();
                            } else if (jobBaseResponse.getData().get("type").getAsString().equalsIgnoreCase("WHATSAPP")) {
                                incrementShareCount();
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jobBaseResponse.getPrettyMessage(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
        // Handles eligibility responses in the V2 model. An eligible user with questions opens the
        // question screen under request code 208, whose results onActivityResult handles. With no
        // questions, the apply call is sent at once with referralCode.
        jobDetailViewModel.jobEligibilityLiveDataV2.observe(this, new Observer<BaseResponse<EligibilityV2Model>>() {
            @Override
            public void onChanged(BaseResponse<EligibilityV2Model> jobBaseResponse) {
                applyCta.setEnabled(true);
                applyText.setVisibility(View.VISIBLE);
                applyProgressBar.setVisibility(View.GONE);

                if (jobBaseResponse != null) {

                    EligibilityV2Model eligibilityResponse = jobBaseResponse.getData();
                    if (jobBaseResponse.isSuccess() && eligibilityResponse != null) {
                        if (eligibilityResponse.getIsEligible()) {
                            Log.e("Hr", "calling api");
                            if (jobBaseResponse.getData().getQuestions().size() > 0) {
                                Intent intent = new Intent(JobDetailsActivtiy.this, QuestionAnswerActivity.class);
                                intent.putParcelableArrayListExtra("questionList", eligibilityResponse.getQuestions());
                                intent.putExtra("jobId", jobId);
                                intent.putExtra("isPremiumRequired", isPremiumRequired);
                                intent.putExtra("jobRoleId", jobRoleId);
                                intent.putExtra("datum", datum);
                                startActivityForResult(intent, 208);
                            } else {
                                jobDetailViewModel.apply(jobId, jobRoleId, APPLY_STATUS, referralCode);
                            }
                        } else {
                            Log.e("Hr", "not calling api");

                            applyCta.setEnabled(true);
                            applyText.setVisibility(View.VISIBLE);
                            applyProgressBar.setVisibility(View.GONE);

                            // An earlier application or submission skips the apply call. A
                            // submission shows the submitted screen, and an application follows
                            // the same prescreening or employer routing as a fresh apply.
                            if ((eligibilityResponse.getAlreadyApplied() || eligibilityResponse.getAlreadySubmitted())) {

                                Log.e("Hr", "already applied/submitted");

                                if (eligibilityResponse.getAlreadySubmitted()) {
                                    Intent intent = new Intent(JobDetailsActivtiy.this, ApplicationSubmitted.class);
                                    intent.putExtra("jobRole", datum.getTitle());
                                    intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                    startActivity(intent);
                                } else {
                                    // The count is lowered only when it is exactly 0, so 0 becomes
                                    // -1 while 2 stays 2.
                                    if (datum.getLeftFreeApplications() == 0) {
                                        datum.setLeftFreeApplications(datum.getLeftFreeApplications() - 1);
                                    }
                                    if (datum.isShowPrescreeing()) {
                                        Log.e("userStatus", "value is " + datum.getApplicationStatus());

                                        if (datum.getApplicationStatus() != null
                                                && datum.getApplicationStatus().equalsIgnoreCase(SHORTLIST_STATUS)) {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrecreeningResultActivity.class);
                                            i.putExtra("datum", datum);
                                            i.putExtra("status", "SHORTLISTED");
                                            startActivity(i);
                                        } else if (datum.getApplicationStatus() != null &&
                                                datum.getApplicationStatus().equalsIgnoreCase(REMOVE_STATUS)) {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrecreeningResultActivity.class);
                                            i.putExtra("datum", datum);
                                            i.putExtra("status", "REJECTED");
                                            startActivity(i);
                                        } else {
                                            if (datum.getInterviewCredits() > 0) {
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PrescreeningEmployerDetailsActivity.class);
                                                i.putExtra("jobRole", datum.getTitle());
                                                i.putExtra("isPremiumRequired", isPremiumRequired);
                                                i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                                i.putExtra("jobDetails", datum);
                                                i.putExtra("alreadyApplied", datum.isApplied);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                                i.putExtra("emails", datum.getCompanyEmail() != null
                                                        ? datum.getCompanyEmail()
                                                        : "null");
                                                startActivity(i);
                                            } else if (paymentWall) {
                                                Bundle paymentFlowEvent = new Bundle();
                                                paymentFlowEvent.putString("eventType", "joinInterview");
                                                analytics.logEvent("creditsPaymentInitiatedCallFlow", paymentFlowEvent);
                                                String value = "" + Math.max(0, datum.getInterviewCredits())
                                                        + " Free Call Credits left";
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PaymentsActivity.class);
                                                i.putExtra("creditsText", value);
                                                i.putExtra("showApplyToast", true);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putExtra("cohortId",
                                                        user.getCountryId().equalsIgnoreCase("INDIA") ? "C4" : "C3");
                                                i.putExtra("flow", "employerDetails");
                                                i.putExtra("jobDetails", datum);
                                                startActivity(i);
                                            } else {
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PrescreeningEmployerDetailsActivity.class);
                                                i.putExtra("jobRole", datum.getTitle());
                                                i.putExtra("isPremiumRequired", isPremiumRequired);
                                                i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                                i.putExtra("jobDetails", datum);
                                                i.putExtra("alreadyApplied", datum.isApplied);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                                i.putExtra("emails", datum.getCompanyEmail() != null
                                                        ? datum.getCompanyEmail()
                                                        : "null");
                                                startActivity(i);
                                            }
                                        }
                                    } else {
                                        Intent intent = new Intent(JobDetailsActivtiy.this,
                                                EmployerDetailsActivtiy.class);
                                        intent.putExtra("jobRole", datum.getTitle());
                                        intent.putExtra("isPremiumRequired", isPremiumRequired);
                                        intent.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                        intent.putExtra("jobDetails", datum);
                                        intent.putExtra("alreadyApplied", datum.isApplied);
                                        intent.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                ? datum.getMeta().getAPPLY()
                                                : -1);
                                        intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                        intent.putExtra("emails", datum.getCompanyEmail() != null
                                                ? datum.getCompanyEmail()
                                                : "null");
                                        startActivity(intent);
                                    }
                                }

                                // Returning here keeps the reasons sheet and the questions dialog
                                // below from also appearing.
                                return;
                            } else {
                                Log.e("Hr", "checking eligibility");
                                // Finds the first required field flagged as a hard reject and
                                // keeps its message for the log line below.
                                boolean hardReject = false;
                                String rejectMessage = "";
                                for (int i = 0; i < eligibilityResponse.getDataRequired().size(); i++) {
                                    if (eligibilityResponse.getDataRequired().get(i).getIsHardReject()) {
                                        rejectMessage = eligibilityResponse.getDataRequired().get(i)
                                                .getPrettyMessage();
                                        Log.e("hardReject",
                                                "hard reject val is " + rejectMessage + " " + hardReject);
                                        hardReject = true;
                                        break;
                                    }
                                }
                                Log.e("hardReject", "hard reject val is " + rejectMessage + " " + hardReject);
                                // Any non-empty reasons list is shown in the eligibility sheet
                                // tagged "eli" and ends the handler, even when questions were also
                                // returned.
                                if (eligibilityResponse.getReasons().size() > 0) {
                                    EligibilityBottomSheet
                                            .newInstance(eligibilityResponse.getReasons())
                                            .show(getSupportFragmentManager(), "eli");
                                    return;
                                }

                                // With no reasons but with questions, a dialog asks the user to
                                // answer them. Its button closes the dialog and opens the question
                                // screen under request code 208. If there are neither reasons nor
                                // questions, nothing further is shown.
                                if (jobBaseResponse.getData().getQuestions().size() > 0) {
                                    final Dialog dialog = new Dialog(JobDetailsActivtiy.this);
                                    dialog.setCancelable(true);

                                    dialog.setContentView(R.layout.hr_wants_to_ask_dialog);
                                    CTAButton startProfileConversation = dialog.findViewById(R.id.cta);
                                    startProfileConversation.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.cancel();
                                            Intent intent = new Intent(JobDetailsActivtiy.this,
                                                    QuestionAnswerActivity.class);
                                            intent.putParcelableArrayListExtra("questionList",
                                                    eligibilityResponse.getQuestions());
                                            intent.putExtra("jobId", jobId);
                                            intent.putExtra("isPremiumRequired", isPremiumRequired);
                                            intent.putExtra("jobRoleId", jobRoleId);
                                            intent.putExtra("datum", datum);
                                            startActivityForResult(intent, 208);
                                        }
                                    });
                                    // The window is dimmed to 0.65, stretched to full width and
                                    // given a transparent background, so only the dialog layout's
                                    // own background shows.
                                    dialog.getWindow().getAttributes().dimAmount = 0.65f;
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    dialog.getWindow()
                                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    dialog.show();
                                }
                            }
                        }
                    } else {
                        applyCta.setEnabled(true);
                        applyText.setVisibility(View.VISIBLE);
                        applyProgressBar.setVisibility(View.GONE);

                        // Only error code 400 opens the error screen, in a new task. Other
                        // failures just leave the button restored.
                        if (jobBaseResponse.getErrorCode() == 400) {
                            startActivity(new Intent(JobDetailsActivtiy.this, ErrorActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                } else {
                    applyCta.setEnabled(true);
                    applyText.setVisibility(View.VISIBLE);
                    applyProgressBar.setVisibility(View.GONE);
                }
            }
        });
        // Handles eligibility responses in the older model. An eligible user applies at once with
        // referralCode. Otherwise the earlier-application routing runs, and when there is no
        // earlier application the required fields decide the next step.
        jobDetailViewModel.jobEligibilityLiveData.observe(this, new Observer<BaseResponse<Eligibility>>() {
            @Override
            public void onChanged(BaseResponse<Eligibility> jobBaseResponse) {
                if (jobBaseResponse != null) {

                    Eligibility eligibilityResponse = jobBaseResponse.getData();
                    if (jobBaseResponse.isSuccess() && eligibilityResponse != null) {
                        Log.e("observer", "eligible " + jobBaseResponse.getData().getIsEligible() + " "
                                + eligibilityResponse.getAlreadySubmitted() + " "
                                + eligibilityResponse.getAlreadyApplied());
                        if (jobBaseResponse.getData().getIsEligible()) {
                            Log.e("Hr", "calling api");
                            jobDetailViewModel.apply(jobId, jobRoleId, APPLY_STATUS, referralCode);
                        } else {
                            Log.e("Hr", "not calling api");

                            applyCta.setEnabled(true);
                            applyText.setVisibility(View.VISIBLE);
                            applyProgressBar.setVisibility(View.GONE);

                            if ((eligibilityResponse.getAlreadyApplied() || eligibilityResponse.getAlreadySubmitted())) {

                                Log.e("Hr", "already applied/submitted");
                                if (eligibilityResponse.getAlreadySubmitted()) {
                                    Intent intent = new Intent(JobDetailsActivtiy.this, ApplicationSubmitted.class);
                                    intent.putExtra("jobRole", datum.getTitle());
                                    intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                    startActivity(intent);
                                } else {
                                    // Unlike the V2 observer, this path does not change the left
                                    // free applications count before routing.
                                    if (datum.isShowPrescreeing()) {
                                        Log.e("userStatus", "value is " + datum.getApplicationStatus());

                                        if (datum.getApplicationStatus() != null
                                                && datum.getApplicationStatus().equalsIgnoreCase(SHORTLIST_STATUS)) {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrecreeningResultActivity.class);
                                            i.putExtra("datum", datum);
                                            i.putExtra("status", "SHORTLISTED");
                                            startActivity(i);
                                        } else if (datum.getApplicationStatus() != null &&
                                                datum.getApplicationStatus().equalsIgnoreCase(REMOVE_STATUS)) {
                                            Intent i = new Intent(JobDetailsActivtiy.this,
                                                    PrecreeningResultActivity.class);
                                            i.putExtra("datum", datum);
                                            i.putExtra("status", "REJECTED");
                                            startActivity(i);
                                        } else {
                                            if (datum.getInterviewCredits() > 0) {
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PrescreeningEmployerDetailsActivity.class);
                                                i.putExtra("jobRole", datum.getTitle());
                                                i.putExtra("isPremiumRequired", isPremiumRequired);
                                                i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                                i.putExtra("jobDetails", datum);
                                                i.putExtra("alreadyApplied", datum.isApplied);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                                i.putExtra("emails", datum.getCompanyEmail() != null
                                                        ? datum.getCompanyEmail()
                                                        : "null");
                                                startActivity(i);
                                            } else if (paymentWall) {
                                                Bundle paymentFlowEvent = new Bundle();
                                                paymentFlowEvent.putString("eventType", "joinInterview");
                                                analytics.logEvent("creditsPaymentInitiatedCallFlow", paymentFlowEvent);
                                                String value = "" + Math.max(0, datum.getInterviewCredits())
                                                        + " Free Call Credits left";
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PaymentsActivity.class);
                                                i.putExtra("creditsText", value);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putExtra("showApplyToast", true);
                                                i.putExtra("cohortId",
                                                        user.getCountryId().equalsIgnoreCase("INDIA") ? "C4" : "C3");
                                                i.putExtra("flow", "employerDetails");
                                                i.putExtra("jobDetails", datum);
                                                startActivity(i);
                                            } else {
                                                Intent i = new Intent(JobDetailsActivtiy.this,
                                                        PrescreeningEmployerDetailsActivity.class);
                                                i.putExtra("jobRole", datum.getTitle());
                                                i.putExtra("isPremiumRequired", isPremiumRequired);
                                                i.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                                i.putExtra("jobDetails", datum);
                                                i.putExtra("alreadyApplied", datum.isApplied);
                                                i.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                        ? datum.getMeta().getAPPLY()
                                                        : -1);
                                                i.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                                i.putExtra("emails", datum.getCompanyEmail() != null
                                                        ? datum.getCompanyEmail()
                                                        : "null");
                                                startActivity(i);
                                            }
                                        }
                                    } else {
                                        // This employer intent is built without the
                                        // isPremiumRequired extra, unlike the other employer
                                        // details intents in this class.
                                        Intent intent = new Intent(JobDetailsActivtiy.this,
                                                EmployerDetailsActivtiy.class);
                                        intent.putExtra("jobRole", datum.getTitle());
                                        intent.putParcelableArrayListExtra("phoneNumber", datum.getPhones());
                                        intent.putExtra("alreadyApplied", datum.isApplied);
                                        intent.putExtra("cohortId", showApplyWall ? "C1" : "C2");
                                        intent.putExtra("jobDetails", datum);
                                        intent.putExtra("appliedCount", datum.getMeta().getAPPLY() != null
                                                ? datum.getMeta().getAPPLY()
                                                : -1);
                                        intent.putExtra("emails", datum.getCompanyEmail() != null
                                                ? datum.getCompanyEmail()
                                                : "null");
                                        startActivity(intent);
                                    }
                                }

                                return;
                            } else {
                                Log.e("Hr", "checking eligibility");
                                boolean hardReject = false;
                                String rejectMessage = "";
                                // The scan stops at the first required field marked as a hard
                                // reject and keeps its message.
                                for (int i = 0; i < eligibilityResponse.getDataRequired().size(); i++) {
                                    if (eligibilityResponse.getDataRequired().get(i).getHardReject()) {
                                        rejectMessage = eligibilityResponse.getDataRequired().get(i)
                                                .getPrettyMessage();
                                        Log.e("hardReject",
                                                "hard reject val is " + rejectMessage + " " + hardReject);
                                        hardReject = true;
                                        break;
                                    }
                                }
                                Log.e("hardReject", "hard reject val is " + rejectMessage + " " + hardReject);
                                // A hard reject shows its message in a snackbar and stops there.
                                // Otherwise the first required field named RESUME opens the resume
                                // upload screen under request code 102, and any other required
                                // field leads nowhere from here.
                                if (hardReject) {
                                    Snackbar.make(applyCta, rejectMessage, Snackbar.LENGTH_SHORT).show();
                                } else {
                                    for (int j = 0; j < eligibilityResponse.getDataRequired().size(); j++) {
                                        if (eligibilityResponse.getDataRequired().get(j).getField()
                                                .equalsIgnoreCase("RESUME")) {
                                            Intent intent = new Intent(JobDetailsActivtiy.this,
                                                    ResumeUploadActivity.class);
                                            // The resume screen gets a new Datum that copies only
                                            // five values from datum: job id, job role id, phones,
                                            // title and category. The eligibility response is
                                            // passed alongside it.
                                            Datum resumeJobDetails = new Datum();
                                            resumeJobDetails.setJobId(datum.getJobId());
                                            resumeJobDetails.setJobRoleId(datum.getJobRoleId());
                                            resumeJobDetails.setPhones(datum.getPhones());
                                            resumeJobDetails.setTitle(datum.getTitle());
                                            resumeJobDetails.setCategory(datum.getCategory());
                                            intent.putExtra("jobDetails", resumeJobDetails);
                                            intent.putExtra("resumeDetails", eligibilityResponse);
                                            startActivityForResult(intent, 102);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        applyCta.setEnabled(true);
                        applyText.setVisibility(View.VISIBLE);
                        applyProgressBar.setVisibility(View.GONE);

                        if (jobBaseResponse.getErrorCode() == 400) {
                            startActivity(new Intent(JobDetailsActivtiy.this, ErrorActivity.class).setFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                } else {
                    applyCta.setEnabled(true);
                    applyText.setVisibility(View.VISIBLE);
                    applyProgressBar.setVisibility(View.GONE);
                }
            }
        });

        // Opens the comments sheet by adding it to the root container under tag "A", on the back
        // stack. onBackPressed and seeAnotherJob look for that tag to tell whether the sheet is
        // open. commitAllowingStateLoss lets the commit go through even after state is saved; if
        // so, the sheet can be lost when the activity is restored.
        ctaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsBottomSheet commentsBottomSheet = CommentsBottomSheet.newInstance(jobRoleId, jobId);
                FragmentManager fragmentManager = getSupportFragmentManager();
                TransitionSet set = new TransitionSet();
                set.addTransition(TransitionInflater.from(JobDetailsActivtiy.this)
                        .inflateTransition(android.R.transition.slide_bottom));
                set.setDuration(100);
                fragmentManager
                        .beginTransaction()
                        .add(R.id.root, commentsBottomSheet, "A")
                        .addToBackStack("rep")
                        .commitAllowingStateLoss();
            }
        });
    }

    /**
     * Routes results by request code. 100 is the video player, 102 the resume upload, 208 the
     * question screen, and 1002 a flow that returns 1001. An unknown code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:

                // A null result intent, as when the user backs out without a result, leaves the
                // screen as it is.
                if (data == null) {
                    return;
                }
                Bundle bundle = data.getExtras();
                // The player sends back the job model under "jobModel". Its counts replace the
                // labels, with "0" for null, and its applied flag picks the button text.
                JobDetails jobModel = bundle.getParcelable("jobModel");
                if (jobModel.getMeta().getCOMMENT() != null) {
                    commentCount.setText(jobModel.getMeta().getCOMMENT() + "");
                } else {
                    commentCount.setText("0");
                }

                if (jobModel.getMeta().getWHATSAPP() != null) {
                    shareCount.setText(jobModel.getMeta().getWHATSAPP() + "");
                } else {
                    shareCount.setText("0");
                }
                if (jobModel.getApplied()) {
                    applyText.setText("CONTACT HR");
                    updateAppliedStatus();
                } else {
                    applyText.setText("APPLY");
                }
                break;
            case 102:
                if (data == null) {
                    return;
                }
                bundle = data.getExtras();
                // The resume screen also answers under the "jobModel" key, but as a Datum. Only
                // its applied flag is used.
                Datum resumeJobModel = bundle.getParcelable("jobModel");
                if (resumeJobModel.getApplied()) {
                    applyText.setText("CONTACT HR");
                    updateAppliedStatus();
                } else {
                    applyText.setText("APPLY");
                }
                break;
            case 208:
                // Result 209 means the answers did not qualify. The button is restored, and any
                // returned reasons are shown in the eligibility sheet. Result 210 sends the apply
                // call with a null referral code, and the spinner stays on until the apply
                // observer answers.
                if (resultCode == 209) {
                    applyCta.setEnabled(true);
                    applyText.setVisibility(View.VISIBLE);
                    applyProgressBar.setVisibility(View.GONE);

                    if (data != null && data.getExtras() != null) {
                        ArrayList reasons = data.getExtras().getParcelableArrayList("reasons");

                        if (reasons != null) {
                            EligibilityBottomSheet
                                    .newInstance(data.getExtras().getParcelableArrayList("reasons"))
                                    .show(getSupportFragmentManager(), "eli");
                            return;
                        }
                    }
                }
                else if (resultCode == 210) {
                    applyCta.setEnabled(false);
                    applyText.setVisibility(View.GONE);
                    applyProgressBar.setVisibility(View.VISIBLE);
                    jobDetailViewModel.apply(jobId, jobRoleId, APPLY_STATUS, null);
                }
                break;
            case 1002:
                // Result 1001 sends the apply call with a null referral code, the same way as
                // result 210.
                if (resultCode == 1001) {
                    applyCta.setEnabled(false);
                    applyText.setVisibility(View.GONE);
                    applyProgressBar.setVisibility(View.VISIBLE);
                    jobDetailViewModel.apply(jobId, jobRoleId, APPLY_STATUS, null);
                }
                break;
        }
    }


    /**
     * When the comments sheet is not open and this is the task's only activity, the main screen is
     * started before going back. setResult(201) runs before super.onBackPressed, so a caller
     * waiting for a result gets 201. With the sheet open, super.onBackPressed pops the sheet's
     * back stack entry.
     */
    @Override
    public void onBackPressed() {
        Fragment commentsSheet = this.getSupportFragmentManager().findFragmentByTag("A");
        if (commentsSheet == null) {
            if (isTaskRoot()) {
                Intent i = new Intent(JobDetailsActivtiy.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        setResult(201);
        super.onBackPressed();

    }

    /**
     * The new count comes from the label on screen rather than from the meta. With "4" shown, the
     * label becomes "5", while the meta COMMENT goes from its own value up by one, or to 1 when
     * null. parseInt throws if the label is not a plain integer.
     */
    @Override
    public void incrementCommentCount() {
        if (commentCount != null && datum != null) {
            int count = Integer.parseInt(commentCount.getText().toString().trim());
            JobDetailsMeta meta = datum.getMeta();
            meta.setCOMMENT(meta.getCOMMENT() != null ? meta.getCOMMENT() + 1 : 1);
            datum.setMeta(meta);
            commentCount.setText((count + 1) + "");
        }
    }

    /**
     * Called by the apply observer when a share response arrives. It follows the same rules as
     * incrementCommentCount, using the share label and the WHATSAPP meta count.
     */
    public void incrementShareCount() {
        if (shareCount != null && datum != null) {
            int count = Integer.parseInt(shareCount.getText().toString().trim());
            JobDetailsMeta meta = datum.getMeta();
            meta.setWHATSAPP(meta.getWHATSAPP() != null ? meta.getWHATSAPP() + 1 : 1);
            datum.setMeta(meta);
            shareCount.setText((count + 1) + "");
        }
    }

    public void updateAppliedStatus() {
    }

    public void updateSavedJobStatus() {
    }

    public void updateInterimSavedJobStatus() {
    }

    /**
     * Sends a SAVE action through the shared apply call. The apply observer answers a SAVE
     * response with updateSavedJobStatus.
     */
    public void saveJob(String jobId, String jobRoleId) {
        jobDetailViewModel.apply(jobId, jobRoleId, "SAVE");
    }

    /**
     * Bound in onCreate to the charges view. The details observer sets its text and color from the
     * paid flag.
     */
    public TextView chargesRequired;

    @Override
    public void enableSwipe() {
    }

    /**
     * Receives app-wide EventBus messages. They are matched by message text ignoring case, against
     * the string forms of the IntentExtras values. With no thread mode given, EventBus calls this
     * on the thread that posted the event.
     */
    @Subscribe
    public void getMessage(@NonNull Events.FragmentActivityMessage event) {
        if (event.getMessage().equalsIgnoreCase(IntentExtras.REFRESHJOBS.toString())) {

            // The user is read again so the premium check uses current data.
            user = onBoardingStatusHelper.getUser(sharedPreferences);
            // Because && binds tighter than ||, the condition reads: no premium object, or no
            // premium flag, or (not premium and country INDIA). A non-premium user in another
            // country therefore takes the else branch, where the banner is hidden.
            if (user.getUserPremium() == null ||
                    user.getUserPremium().getIsUserPremium() == null ||
                    !user.getUserPremium().getIsUserPremium() && user.getCountryId().equalsIgnoreCase("INDIA")) {
                buyPremiumBanner.setVisibility(View.VISIBLE);
                return;
            } else {
                buyPremiumBanner.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                // datum must already be loaded here. The premium paywall flag is cleared on the
                // current job object.
                datum.setShowPremiumPaywall(false);

                // For the applyWall and employerDetails flows, the activity finishes and starts
                // again with its own intent plus paymentComplete set to true. The new instance's
                // details observer then routes straight to the next screen.
                if (event.flow.equalsIgnoreCase("applyWall")
                        || event.flow.equalsIgnoreCase("employerDetails")) {
                    finish();
                    getIntent().putExtra("paymentComplete", true);
                    startActivity(getIntent());
                }
            }
        } else if (event.getMessage().equalsIgnoreCase(IntentExtras.JOBFLOWPAYMENTSUCCESS.toString())) {
            // After a payment in the job flow, the details are fetched again through the refresh
            // call and the button shows CONTACT HR straight away.
            jobDetailViewModel.getJobDetailsSecuredRefresh(jobRoleId, jobId);
            updateAppliedStatus();
            applyText.setText("CONTACT HR");
        } else if (event.getMessage().equalsIgnoreCase(IntentExtras.PRESCREENINGRESULT.toString())) {
            // An empty status is ignored. Otherwise paymentComplete is removed first, so the
            // details fetched again do not repeat the post-payment routing.
            if (!event.getStatus()
                    .equalsIgnoreCase("")) {
                if (getIntent().getExtras().containsKey("paymentComplete")) {
                    getIntent().removeExtra("paymentComplete");
                }
                jobDetailViewModel.getJobDetailsSecured(jobRoleId, jobId);
            }
        } else if (event.getMessage().equalsIgnoreCase(IntentExtras.PAYMENTSUCCESS.toString())) {

            // Any general payment success restarts the screen with paymentComplete, whatever flow
            // produced it.
            finish();
            getIntent().putExtra("paymentComplete", true);
            startActivity(getIntent());
        }

    }

    /**
     * Sets the comment count to the value passed in, in both the meta and the label. 7 gives a
     * meta COMMENT of 7 and the label "7". datum must be loaded.
     */
    @Override
    public void refreshCommentsCount(int count) {
        JobDetailsMeta meta = datum.getMeta();
        meta.setCOMMENT((long) count);
        datum.setMeta(meta);
        commentCount.setText("" + count);
    }

    /**
     * Closes this screen. When the comments sheet is not open and this is the task's only
     * activity, the main screen is opened first with openJobs set to true. The report or help
     * launcher result 212 also leads here.
     */
    @Override
    public void seeAnotherJob() {
        Fragment commentsSheet = this.getSupportFragmentManager().findFragmentByTag("A");
        if (commentsSheet == null) {
            if (isTaskRoot()) {
                Intent i = new Intent(JobDetailsActivtiy.this, MainActivity.class);
                i.putExtra("openJobs", true);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
        finish();
    }

    /**
     * Unregisters what onCreate registered, so EventBus does not keep delivering events to a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
