/*
 * Exercises JobDetailsActivtiy against the backend that TestBackend starts: each test signs in a
 * user, opens a job by jobId and jobRoleId, and checks the screen's text or the next activity it
 * starts. The helpers chain the flow. open waits until the job has loaded or the screen has moved
 * on, apply taps Apply and returns the Intent it started, and answer runs the question screen and
 * feeds its result back. Backend data is read directly to confirm the applications, comments,
 * shares and messages the app stored.
 */
package im.skillbee.candidateapp.ui.jobV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;


import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backend.BackendServer;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.ui.auth.ErrorActivity;
import im.skillbee.candidateapp.ui.auth.NotFoundActivity;
import im.skillbee.candidateapp.ui.customViews.CommentsBottomSheet;
import im.skillbee.candidateapp.ui.feed.PickedDocuments;
import im.skillbee.candidateapp.ui.help.HelpActivity;
import im.skillbee.candidateapp.ui.help.ReportFraudFlowActivity;
import im.skillbee.candidateapp.ui.jobs.ApplicationSubmitted;
import im.skillbee.candidateapp.ui.jobs.DeepLinkingVideoPlayer;
import im.skillbee.candidateapp.ui.jobs.EmployerDetailsActivtiy;
import im.skillbee.candidateapp.ui.jobs.PrescreeningEmployerDetailsActivity;
import im.skillbee.candidateapp.ui.jobs.ResumeUploadActivity;
import im.skillbee.candidateapp.ui.payments.PaymentsActivity;
import im.skillbee.candidateapp.ui.tagging.EligibilityBottomSheet;
import im.skillbee.candidateapp.ui.tagging.QuestionAnswerActivity;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsActivtiyTest {
    /**
     * Handle returned by TestBackend.start; tests use it to edit users and settings and to read
     * what the app saved.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    /** The job's screen as the signed-in user sees it (userId null: whoever is signed in). */
    private JobDetailsActivtiy open(String userId, String jobId, String jobRoleId) {
        // Null skips sign-in, so the current session is kept, along with any token change made on
        // the backend.
        if (userId != null) {
            TestBackend.signIn(userId);
        }
        JobDetailsActivtiy activity = Robolectric.buildActivity(JobDetailsActivtiy.class,
                new Intent().putExtra("jobId", jobId).putExtra("jobRoleId", jobRoleId)).setup().get();
        // Any of three outcomes ends the wait: the job data arrived, the screen is finishing, or
        // it launched another screen. A closed job or a failed session ends in one of the last
        // two, with datum still null.
        TestBackend.await(() -> activity.datum != null || activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private static String text(JobDetailsActivtiy activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps Apply and returns the screen the answer leads to. */
    private static Intent apply(JobDetailsActivtiy activity) {
        // Cleared first, so the Intent returned is the one this tap caused and not an earlier
        // launch.
        shadowOf(activity).clearNextStartedActivities();
        activity.applyCta.performClick();
        // The eligibility sheet (tag eli) starts no activity but still ends the wait; in that case
        // getNextStartedActivity returns null.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                || activity.getSupportFragmentManager().findFragmentByTag("eli") != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void jobDetailsFillTheScreen() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j1", "101");
        assertEquals("Taxi Driver", text(activity, R.id.job_role));
        assertEquals("City Cabs", text(activity, R.id.comp_name));
        assertEquals("18000-25000 INR", text(activity, R.id.job_salary));
        assertEquals("1-3 Years", text(activity, R.id.job_experience));
        assertEquals("5 Job Openings", text(activity, R.id.number_of_openings));
        assertEquals("Andheri, Mumbai", text(activity, R.id.job_location));
        assertEquals("1", text(activity, R.id.comment_count));
        assertEquals("Food,Stay", text(activity, R.id.benefits));
        // The expected text keeps the separators the screen builds, including the trailing space.
        assertEquals("Asian , India ", text(activity, R.id.nationality));
        assertEquals("APPLY", text(activity, R.id.apply_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_fake).getVisibility());
    }

    @Test
    public void closedJobOpensNotFoundAndAnExpiredSessionTheErrorScreen() throws Exception {
        JobDetailsActivtiy closed = open("u-india", "j5", "105");
        // Job j5 under role 105 sends the user to NotFoundActivity and closes the job screen.
        assertEquals(NotFoundActivity.class.getName(), name(shadowOf(closed).getNextStartedActivity()));
        assertTrue(closed.isFinishing());

        // Changing the stored token on the backend makes the signed-in session's token stale, so
        // the next load leads to ErrorActivity.
        backend.user("u-india").addProperty("accessToken", "rotated");
        JobDetailsActivtiy failed = open(null, "j1", "101");
        assertEquals(ErrorActivity.class.getName(), name(shadowOf(failed).getNextStartedActivity()));
    }

    @Test
    public void applyingLeadsWhereTheJobAndUserSay() throws Exception {
        // The next screen depends on both job and user: the India user on j1 goes to payments, and
        // the backend records the application.
        assertEquals(PaymentsActivity.class.getName(), name(apply(open("u-india", "j1", "101"))));
        assertEquals(1, backend.job("101", "j1").getAsJsonArray("applications").size());
        // The same job opened by the UAE user leads to prescreening employer details instead.
        assertEquals(PrescreeningEmployerDetailsActivity.class.getName(), name(apply(open("u-uae", "j1", "101"))));
        assertEquals(EmployerDetailsActivtiy.class.getName(), name(apply(open("u-india", "j3", "103"))));
        // j2 for the UAE user goes straight to the result screen with status SHORTLISTED, not to
        // questions.
        Intent result = apply(open("u-uae", "j2", "102"));
        assertEquals(im.skillbee.candidateapp.ui.jobs.PrecreeningResultActivity.class.getName(), name(result));
        assertEquals("SHORTLISTED", result.getStringExtra("status"));
        JobDetailsActivtiy submit = open("u-india", "j7", "107");
        // A second Apply tap on the same screen lands on ApplicationSubmitted again.
        assertEquals(ApplicationSubmitted.class.getName(), name(apply(submit)));
        assertEquals(ApplicationSubmitted.class.getName(), name(apply(submit)));
    }

    /** Answers the question screen that the job screen opened with this choice, and hands its result back. */
    private static void answer(JobDetailsActivtiy activity, Intent questions, int choice) {
        // Built from the Intent the job screen launched, so it receives the same question list.
        QuestionAnswerActivity screen = Robolectric.buildActivity(QuestionAnswerActivity.class, questions).setup().get();
        // Submitting with nothing chosen must only raise a toast and leave the screen open.
        screen.ctaButton.performClick();
        assertEquals("Please answer every question", ShadowToast.getTextOfLatestToast());
        ((RadioButton) screen.choiceGroups.get(0).getChildAt(choice)).setChecked(true);
        // choice indexes the radio buttons of the first question group; for j2, choice 1 leads to
        // rejection and choice 0 passes.
        screen.ctaButton.performClick();
        TestBackend.await(screen::isFinishing);
        // Robolectric does not carry results between activities on its own, so the result code and
        // data are handed to the job screen here.
        shadowOf(activity).receiveResult(questions, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void screeningQuestionsDecideTheApplication() throws Exception {
        JobDetailsActivtiy rejected = open("u-india", "j2", "102");
        Intent questions = apply(rejected);
        assertEquals(QuestionAnswerActivity.class.getName(), name(questions));
        assertEquals(1, questions.getParcelableArrayListExtra("questionList").size());
        answer(rejected, questions, 1);
        // Idling lets the eligibility sheet's fragment transaction run before the sheet is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        EligibilityBottomSheet sheet = (EligibilityBottomSheet) rejected.getSupportFragmentManager().findFragmentByTag("eli");
        LinearLayoutText.assertHas(sheet.requireView().findViewById(R.id.reasons), "A heavy vehicle licence is needed");

        // The backend is reset before the same user applies to j2 again; the new application is
        // then expected at index 1 of j2's list.
        backend.reset();
        JobDetailsActivtiy activity = open("u-india", "j2", "102");
        // Answer 0 passes the screening, and the job screen then moves on to payments by itself.
        answer(activity, apply(activity), 0);
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PaymentsActivity.class.getName(), name(shadowOf(activity).getNextStartedActivity()));
        assertEquals("u-india", backend.job("102", "j2").getAsJsonArray("applications").get(1).getAsJsonObject().get("userId").getAsString());
    }

    @Test
    public void resumeNeededIsUploadedAndTheJobApplied() throws Exception {
        JobDetailsActivtiy activity = open("u-uae", "j4", "104");
        Intent resume = apply(activity);
        assertEquals(ResumeUploadActivity.class.getName(), name(resume));
        ResumeUploadActivity upload = Robolectric.buildActivity(ResumeUploadActivity.class, resume).setup().get();
        // The upload screen's CTA opens the document chooser for a result.
        upload.ctaButton.performClick();
        Intent chooser = shadowOf(upload).getNextStartedActivityForResult().intent;
        // Registered before the Uri is handed back, so the upload screen can query it and open it.
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
        // pick writes the document and returns its content Uri as the chooser's result data.
        shadowOf(upload).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PickedDocuments.pick("cv.pdf")));
        TestBackend.await(upload::isFinishing);
        // Passing the upload result back makes the job screen apply, which turns Apply into
        // CONTACT HR.
        shadowOf(activity).receiveResult(resume, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        assertEquals("CONTACT HR", text(activity, R.id.apply_text));
        assertEquals("u-uae", backend.job("104", "j4").getAsJsonArray("applications").get(0).getAsJsonObject().get("userId").getAsString());
        // Follows the user's saved documents down to the stored file URL: first entry, its first
        // answer, then its first document.
        String cv = backend.data("documents").getAsJsonObject().getAsJsonArray("u-uae").get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("documents").get(0).getAsString();
        // Keeps what follows "/files/" (7 characters), so a URL ending in /files/abc.pdf gives
        // abc.pdf, and checks the stored bytes equal what pick wrote.
        assertEquals("%PDF-1.4 cv", new String(backend.file(cv.substring(cv.indexOf("/files/") + 7))));
    }

    @Test
    public void ineligibleSeesTheReasonsAndMovesOn() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j6", "106");
        // Here apply returns null, because the eligibility sheet opens instead of an activity.
        apply(activity);
        EligibilityBottomSheet sheet = (EligibilityBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("eli");
        // Idling lets the sheet build its view before requireView reads the reasons list.
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutText.assertHas(sheet.requireView().findViewById(R.id.reasons), "This job is only for women");
        // The sheet's CTA closes the job screen.
        sheet.requireView().findViewById(R.id.cta).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareSendsTheJobAndLinkToWhatsappAndCountsIt() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j1", "101");
        activity.shareCta.performClick();
        // The share count reaches 1 only after the backend has counted the share, and by then the
        // send Intent is queued.
        TestBackend.await(() -> text(activity, R.id.share_count).equals("1"));
        Intent send = shadowOf(activity).getNextStartedActivity();
        // The Intent targets WhatsApp's package directly; its text carries the role and a share
        // link for j1 under 101 with the user's referral tag.
        assertEquals("com.whatsapp", send.getPackage());
        String message = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message.contains("*Role*: Taxi Driver"));
        assertTrue(message.contains("https://share.example/https://www.jobnest.example/job/j1/101?referral=u-india_jobShare"));
        assertEquals(1, backend.job("101", "j1").get("shares").getAsInt());

        // With checkActivities(true), starting an Intent that nothing resolves throws, so the
        // second share must still be counted and must leave the button enabled.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).checkActivities(true);
        activity.shareCta.performClick();
        TestBackend.await(() -> text(activity, R.id.share_count).equals("2"));
        assertTrue(activity.shareCta.isEnabled());
    }

    @Test
    public void videoCommentsAndReport() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j3", "103");
        // The thumbnail opens DeepLinkingVideoPlayer, which must play the job role's video URL.
        activity.videoThumb.performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeepLinkingVideoPlayer.class.getName(), name(video));
        DeepLinkingVideoPlayer player = Robolectric.buildActivity(DeepLinkingVideoPlayer.class, video).setup().get();
        assertEquals(activity.datum.getJobRoleVideoUrl(), player.exoPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // Waits until the player is ready before passing its result back; the Apply label is
        // unchanged afterwards.
        TestBackend.await(() -> player.exoPlayer.getPlaybackState() == Player.STATE_READY);
        shadowOf(activity).receiveResult(video, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertEquals("APPLY", text(activity, R.id.apply_text));

        // ctaLayout opens the comments sheet under tag A, and idling lets that transaction commit.
        activity.ctaLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CommentsBottomSheet comments = (CommentsBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("A");
        ((EditText) comments.requireView().findViewById(R.id.comment_input)).setText("When is the interview?");
        comments.requireView().findViewById(R.id.send).performClick();
        // After send, the screen's count becomes 1 and the backend keeps the text in j3's
        // comments.
        TestBackend.await(() -> text(activity, R.id.comment_count).equals("1"));
        assertEquals("When is the interview?", backend.job("103", "j3").getAsJsonArray("comments").get(0).getAsJsonObject().get("text").getAsString());

        activity.findViewById(R.id.report).performClick();
        Intent report = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReportFraudFlowActivity.class.getName(), name(report));
        ReportFraudFlowActivity reporting = Robolectric.buildActivity(ReportFraudFlowActivity.class, report).setup().get();
        // Submitting an empty report only raises a toast.
        reporting.findViewById(R.id.cta).performClick();
        assertEquals("Please tell us what is wrong", ShadowToast.getTextOfLatestToast());
        ((EditText) reporting.findViewById(R.id.report_text)).setText("They asked me for a fee");
        reporting.findViewById(R.id.cta).performClick();
        // Only the result code is passed back, with null data, and it is enough to finish the job
        // screen.
        shadowOf(activity).receiveResult(report, shadowOf(reporting).getResultCode(), null);
        assertTrue(activity.isFinishing());
        // The report reaches the backend as one message naming the job, the employer and the
        // user's text.
        TestBackend.await(() -> backend.messages().size() == 1);
        String message = backend.messages().get(0).get("text").getAsString();
        assertTrue(message.contains("j3") && message.contains("Gulf Mart") && message.contains("They asked me for a fee"));
    }

    @Test
    public void helpIsSentToTheHelpChannelAndMovesOn() throws Exception {
        // setting returns the previous value, which finally puts back even if open throws.
        String shown = TestBackend.setting("show_report_button", "false");
        JobDetailsActivtiy activity;
        try {
            activity = open("u-india", "j3", "103");
        } finally {
            TestBackend.setting("show_report_button", shown);
        }
        // With the report button turned off, the same view reads Help and leads to HelpActivity.
        assertEquals("Help", text(activity, R.id.report));
        activity.findViewById(R.id.report).performClick();
        Intent help = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(HelpActivity.class.getName(), name(help));
        HelpActivity helping = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        helping.findViewById(R.id.cta).performClick();
        // An empty text keeps HelpActivity open.
        assertEquals(false, helping.isFinishing());
        ((EditText) helping.findViewById(R.id.report_text)).setText("Where is the office?");
        helping.findViewById(R.id.cta).performClick();
        shadowOf(activity).receiveResult(help, shadowOf(helping).getResultCode(), null);
        assertTrue(activity.isFinishing());
        TestBackend.await(() -> backend.messages().size() == 1);
        // Help goes to the job_help channel as one message carrying the user's text.
        assertEquals("job_help", backend.messages().get(0).get("channel").getAsString());
        assertTrue(backend.messages().get(0).get("text").getAsString().contains("Where is the office?"));
    }

    @Test
    public void paymentMessagesRefreshTheJob() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j1", "101");
        // The check right after post has no wait, so it relies on the job screen handling the
        // event before post returns.
        EventBus.getDefault().post(new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), "employerDetails"));
        // A refresh for the India user shows the premium banner.
        assertEquals(View.VISIBLE, activity.buyPremiumBanner.getVisibility());

        // A payment success switches Apply to CONTACT HR.
        EventBus.getDefault().post(new Events.FragmentActivityMessage(IntentExtras.JOBFLOWPAYMENTSUCCESS.toString(), "employerDetails"));
        assertEquals("CONTACT HR", text(activity, R.id.apply_text));

        // For the UAE user on j3, the same refresh finishes this screen and reopens the job with
        // paymentComplete set.
        JobDetailsActivtiy premium = open("u-uae", "j3", "103");
        EventBus.getDefault().post(new Events.FragmentActivityMessage(IntentExtras.REFRESHJOBS.toString(), "employerDetails"));
        assertTrue(premium.isFinishing());
        Intent again = shadowOf(premium).getNextStartedActivity();
        assertEquals(JobDetailsActivtiy.class.getName(), name(again));
        assertTrue(again.getBooleanExtra("paymentComplete", false));
    }

    @Test
    public void closeAtTheTaskRootGoesHome() throws Exception {
        JobDetailsActivtiy activity = open("u-india", "j1", "101");
        // With the job screen as the task root, close opens MainActivity as well as finishing.
        activity.closeButton.performClick();
        assertEquals(im.skillbee.candidateapp.MainActivity.class.getName(), name(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }
}
