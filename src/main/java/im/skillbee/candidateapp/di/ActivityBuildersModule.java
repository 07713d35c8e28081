/*
 * Registers each screen with dagger-android. Every ContributesAndroidInjector method makes Dagger
 * generate a subcomponent and an injector factory for the returned class, keyed by that class.
 * When an activity or fragment asks to be injected, the factory is looked up by its runtime class,
 * so a class missing from this list fails at that moment with no injector bound. None of these
 * methods lists modules, so each screen sees only the application component's bindings: the
 * preferences, the API service and the view model map.
 */
package im.skillbee.candidateapp.di;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.ui.auth.ProfilePhotoUploadActivity;
import im.skillbee.candidateapp.ui.auth.SearchActivity;
import im.skillbee.candidateapp.ui.feed.FeedIntroActivity;
import im.skillbee.candidateapp.ui.feed.FeedReferralAdActivtiy;
import im.skillbee.candidateapp.ui.jobV2.JobDetailsActivtiy;
import im.skillbee.candidateapp.ui.jobs.PrecreeningResultActivity;
import im.skillbee.candidateapp.ui.notifications.NotificationsFragment;
import im.skillbee.candidateapp.ui.jobs.PrescreeningEmployerDetailsActivity;
import im.skillbee.candidateapp.ui.jobs.SelectMultipleJobCatActivity;
import im.skillbee.candidateapp.ui.payments.CongratulationsScreen;
import im.skillbee.candidateapp.ui.payments.PaymentsActivity;
import im.skillbee.candidateapp.ui.payments.TrustPaymentActivity;
import im.skillbee.candidateapp.ui.help.HelpActivity;
import im.skillbee.candidateapp.ui.help.ReportFraudFlowActivity;
import im.skillbee.candidateapp.ui.jobs.ResumeUploadActivity;
import im.skillbee.candidateapp.ui.tagging.QuestionAnswerActivity;
import im.skillbee.candidateapp.ui.videoContent.FraudVideoActivity;
import im.skillbee.candidateapp.ui.videoContent.ReferralVideoPlayerAndUploader;
import im.skillbee.candidateapp.ui.videoContent.VideoPlayerAndUploader;

/** Every activity and fragment that takes @Inject fields. */
@Module
public abstract class ActivityBuildersModule {
    /**
     * The method is never called; only its return type matters, and its name just has to be unique
     * within the module.
     */
    @ContributesAndroidInjector
    abstract MainActivity mainActivity();

    @ContributesAndroidInjector
    abstract ProfilePhotoUploadActivity profilePhotoUploadActivity();

    @ContributesAndroidInjector
    abstract SearchActivity searchActivity();

    @ContributesAndroidInjector
    abstract SelectMultipleJobCatActivity selectMultipleJobCatActivity();

    @ContributesAndroidInjector
    abstract FraudVideoActivity fraudVideoActivity();

    @ContributesAndroidInjector
    abstract VideoPlayerAndUploader videoPlayerAndUploader();

    @ContributesAndroidInjector
    abstract ReferralVideoPlayerAndUploader referralVideoPlayerAndUploader();

    @ContributesAndroidInjector
    abstract FeedIntroActivity feedIntroActivity();

    @ContributesAndroidInjector
    abstract FeedReferralAdActivtiy feedReferralAdActivtiy();

    @ContributesAndroidInjector
    abstract PaymentsActivity paymentsActivity();

    @ContributesAndroidInjector
    abstract TrustPaymentActivity trustPaymentActivity();

    @ContributesAndroidInjector
    abstract CongratulationsScreen congratulationsScreen();

    @ContributesAndroidInjector
    abstract PrescreeningEmployerDetailsActivity prescreeningEmployerDetailsActivity();

    @ContributesAndroidInjector
    abstract PrecreeningResultActivity precreeningResultActivity();

    @ContributesAndroidInjector
    abstract JobDetailsActivtiy jobDetailsActivtiy();

    @ContributesAndroidInjector
    abstract QuestionAnswerActivity questionAnswerActivity();

    @ContributesAndroidInjector
    abstract ResumeUploadActivity resumeUploadActivity();

    @ContributesAndroidInjector
    abstract ReportFraudFlowActivity reportFraudFlowActivity();

    @ContributesAndroidInjector
    abstract HelpActivity helpActivity();

    /**
     * Fragments go into the same injector map as activities; NotificationsFragment is the fragment
     * MainActivity places in its container.
     */
    @ContributesAndroidInjector
    abstract NotificationsFragment notificationsFragment();
}
