/*
 * Tests PrescreeningEmployerDetailsActivity, the screen that leads to calling HR: its videos,
 * applied count, credits and HR status, the paywall sheet when calls run out, the payment
 * callbacks, and a pushed screening result. open signs in, builds the Intent from a backend job
 * (details, phones, role, applied count 7) and waits until the call CTA is visible and the player
 * exists. paywall taps that CTA and waits for the plans and the sheet's delayed display, so the
 * payment tests start from a visible plan. The hour pinned by atLocalHour decides whether HR is
 * online, and tearDown restores the default time zone.
 */
package im.skillbee.candidateapp.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.razorpay.CheckoutActivity;
import com.razorpay.Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

import backend.BackendServer;
import im.skillbee.candidateapp.EventRecorder;
import im.skillbee.candidateapp.PushMessagingService;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.ui.payments.PaymentsBottomSheet;
import im.skillbee.candidateapp.ui.payments.PaymentsResultActivity;
import im.skillbee.candidateapp.ui.payments.UpayLocatorActivity;
import im.skillbee.candidateapp.utils.IntentExtras;

@RunWith(RobolectricTestRunner.class)
public class PrescreeningEmployerDetailsActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Granted so that the call CTA yields ACTION_CALL.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    private PrescreeningEmployerDetailsActivity open(String userId, String jobId) {
        TestBackend.signIn(userId);
        JobDetails job = TestBackend.job(jobId);
        // appliedCount 7 feeds the "7 people" text checked below.
        Intent intent = new Intent().putExtra("jobDetails", job).putParcelableArrayListExtra("phoneNumber", job.getPhones())
                .putExtra("jobRole", job.getTitle()).putExtra("appliedCount", 7L);
        PrescreeningEmployerDetailsActivity activity = Robolectric.buildActivity(PrescreeningEmployerDetailsActivity.class, intent).setup().get();
        // Both conditions must hold: the CTA is visible once loaded, and the player exists for the
        // intro video.
        TestBackend.await(() -> activity.findViewById(R.id.join_interview_cta).getVisibility() == View.VISIBLE && activity.player != null);
        return activity;
    }

    private static String text(PrescreeningEmployerDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A job whose HR works today (each country config has one weekly holiday). */
    private static String jobWorkingToday(String weekday) {
        // On Fridays j3's HR is off, so j1 is used; on every other day, j3.
        return weekday.equals("friday") ? "j1" : "j3";
    }

    @Test
    public void detailsShowVideoSocialProofCreditsAndHrOnline() {
        // Noon local time, and the returned weekday picks the job.
        String weekday = TestBackend.atLocalHour(12);
        String jobId = jobWorkingToday(weekday);
        PrescreeningEmployerDetailsActivity activity = open("u-uae", jobId);
        // The Hindi video loads first, and tapping English swaps the media item.
        assertEquals("http://127.0.0.1:8089/files/videos/call_hr_hindi.mp4", activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.english).performClick();
        assertEquals("http://127.0.0.1:8089/files/videos/call_hr_english.mp4", activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals("7 people have already talked to HR", text(activity, R.id.contacted_text));
        // u-uae starts with 3 calls left before any payment.
        assertEquals("Calls Left - 3", text(activity, R.id.credits_left));
        assertEquals("HR is online (HR ऑनलाइन है)", text(activity, R.id.hr_online_status));

        activity.joinInterviewCta.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number dialed depends on which job was picked.
        assertEquals(jobId.equals("j3") ? "tel:971500000001" : "tel:919000000001", call.getDataString());
    }

    @Test
    public void anEmptyNumberListShowsTheNotAvailableSheet() {
        TestBackend.atLocalHour(12);
        TestBackend.signIn("u-uae");
        JobDetails job = TestBackend.job("j3");
        // Built by hand with an empty phoneNumber list at noon, so the CTA still ends at the
        // not-available sheet.
        PrescreeningEmployerDetailsActivity activity = Robolectric.buildActivity(PrescreeningEmployerDetailsActivity.class,
                new Intent().putExtra("jobDetails", job).putParcelableArrayListExtra("phoneNumber", new java.util.ArrayList<>())).setup().get();
        // No wait for the player here, only for the CTA.
        TestBackend.await(() -> activity.findViewById(R.id.join_interview_cta).getVisibility() == View.VISIBLE);
        activity.joinInterviewCta.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bottomsheet") instanceof HRNotAvailableBottomSheet);
    }

    @Test
    public void anEmptyWorkingHoursSettingShowsHrOffline() throws Exception {
        // An empty prescreening config leaves no working hours, so HR shows offline even at noon;
        // the old value is put back in finally.
        String hours = TestBackend.setting("post_apply_configs_prescreening", "");
        PrescreeningEmployerDetailsActivity activity;
        try {
            TestBackend.atLocalHour(12);
            activity = open("u-uae", "j3");
        } finally {
            TestBackend.setting("post_apply_configs_prescreening", hours);
        }
        assertEquals("HR is Offline", text(activity, R.id.hr_online_status));
    }

    @Test
    public void outsideWorkingHoursHrIsOfflineAndTheSheetTellsSo() {
        // Hour 3 is outside working hours, so the status is offline and the CTA opens the
        // not-available sheet.
        TestBackend.atLocalHour(3);
        PrescreeningEmployerDetailsActivity activity = open("u-uae", "j3");
        assertEquals("HR is Offline", text(activity, R.id.hr_online_status));
        activity.joinInterviewCta.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bottomsheet") instanceof HRNotAvailableBottomSheet);
    }

    private PaymentsBottomSheet paywall(PrescreeningEmployerDetailsActivity activity) {
        activity.joinInterviewCta.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if a different sheet was shown under this tag.
        PaymentsBottomSheet sheet = (PaymentsBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("paybottomsheet");
        // The sheet's view model loads the plans asynchronously.
        TestBackend.await(() -> sheet.employerDetailViewModel.premiumPlans.getValue() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the sheet shows the plan 2 s later
        return sheet;
    }

    @Test
    public void withoutCreditsThePaywallSellsCreditsOnceAndTheyArrive() {
        TestBackend.atLocalHour(12);
        // u-india on j1 has no calls left, so the CTA opens the paywall.
        PrescreeningEmployerDetailsActivity activity = open("u-india", "j1");
        PaymentsBottomSheet sheet = paywall(activity);
        assertEquals("99 RUPEES", sheet.discountPriceText.getText().toString());
        assertEquals("valid for 30 days", sheet.validityText.getText().toString());

        sheet.button.performClick();
        // The order exists before checkout opens.
        TestBackend.await(() -> activity.order != null);
        assertEquals(CheckoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, so one tap launched checkout exactly once.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Marking the order paid first lets the success callback verify it; the next test leaves
        // it unpaid.
        backend.markPaid(activity.order.getOrderId());
        try (EventRecorder events = new EventRecorder()) {
            // Calls the checkout callback directly, with payment data built from the order id.
            activity.onPaymentSuccess("pay_1", Gateway.paymentData("pay_1", activity.order.getOrderId(), "sig"));
            TestBackend.await(() -> !events.messages.isEmpty());
            // The first recorded message must be JOBFLOWPAYMENTSUCCESS.
            assertEquals(IntentExtras.JOBFLOWPAYMENTSUCCESS.toString(), events.messages.get(0).getMessage());
        }
        // Calls go up to 10, a green toast shows, and the player moves to the congratulations
        // video.
        TestBackend.await(() -> text(activity, R.id.credits_left).equals("Calls Left - 10"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toast_green).getVisibility());
        TestBackend.await(() -> activity.player.getCurrentMediaItem().playbackProperties.uri.toString()
                .equals("http://127.0.0.1:8089/files/videos/job_congrats_hindi.mp4"));
    }

    @Test
    public void unpaidOrderOpensTheResultScreenAndAFailedOrderSaysSo() {
        TestBackend.atLocalHour(12);
        PrescreeningEmployerDetailsActivity activity = open("u-india", "j1");
        paywall(activity).button.performClick();
        TestBackend.await(() -> activity.order != null);
        // Cleared so the wait below sees only the launch this callback causes.
        shadowOf(activity).clearNextStartedActivities();
        // With the order not marked paid, the success callback leads to PaymentsResultActivity.
        activity.onPaymentSuccess("pay_1", Gateway.paymentData("pay_1", activity.order.getOrderId(), "sig"));
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PaymentsResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // An unknown planId makes the order fail, which shows the error toast and dismisses the
        // progress dialog.
        activity.startOnlinePayment(new Gson().fromJson("{\"planId\":\"no-such-plan\"}", PremiumPlan.class));
        TestBackend.await(() -> "Some error occurred, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void payingAtAnOutletOpensTheLocator() {
        TestBackend.atLocalHour(12);
        PrescreeningEmployerDetailsActivity activity = open("u-india", "j1");
        // The sheet's secondary CTA opens UpayLocatorActivity and passes along the job details.
        paywall(activity).secondaryCtaLayout.performClick();
        Intent locator = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpayLocatorActivity.class.getName(), locator.getComponent().getClassName());
        assertNotNull(locator.getParcelableExtra("jobDetails"));
    }

    /** A user outside India with no calls left, at an hour HR works. */
    private PrescreeningEmployerDetailsActivity openWithoutCreditsOutsideIndia() {
        TestBackend.atLocalHour(12);
        TestBackend.signIn("u-uae");
        // Credits are set to 0 on the backend before open, so the CTA reaches the paywall.
        backend.user("u-uae").addProperty("credits", 0);
        return open("u-uae", "j3");
    }

    @Test
    public void outsideIndiaThePaywallShowsTheSafePaymentStepFirst() throws Exception {
        PrescreeningEmployerDetailsActivity activity = openWithoutCreditsOutsideIndia();
        PaymentsBottomSheet sheet = paywall(activity);
        // Outside India the plan is priced in AED.
        assertEquals("20 AED", sheet.discountPriceText.getText().toString());
        // The first tap shows the trust step, with its own CTA text and video, instead of opening
        // checkout.
        sheet.button.performClick();
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.trust_layout).getVisibility());
        assertEquals("PAY 20 AED", sheet.ctaText.getText().toString());
        assertEquals("http://127.0.0.1:8089/files/videos/safe_gulf_hindi.mp4", sheet.player.getCurrentMediaItem().playbackProperties.uri.toString());

        // The second tap creates the order and opens checkout.
        sheet.button.performClick();
        TestBackend.await(() -> activity.order != null);
        assertEquals(CheckoutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goingBackFromTheSafePaymentStepReplacesThePlayer() throws Exception {
        PaymentsBottomSheet sheet = paywall(openWithoutCreditsOutsideIndia());
        sheet.button.performClick();
        // Kept so the test can see it released after going back.
        com.google.android.exoplayer2.ExoPlayer safePayment = sheet.player;
        sheet.requireView().findViewById(R.id.back_arrow).performClick();
        // Going back restores the plan step with a new player for the premium video.
        assertEquals("http://127.0.0.1:8089/files/videos/premium_gulf_hindi.mp4", sheet.player.getCurrentMediaItem().playbackProperties.uri.toString());
        TestBackend.awaitReleased(safePayment);

        sheet.button.performClick();
        sheet.button.performClick(); // pays: the sheet is dismissed and lets its player go
        // Idling lets the dismissal run.
        shadowOf(Looper.getMainLooper()).idle();
        // sheet.player now holds the last player created, which the dismissal releases.
        TestBackend.awaitReleased(sheet.player);
    }

    @Test
    public void aPlanWithoutVideoOrOriginalPriceStillSellsOutsideIndia() throws Exception {
        PrescreeningEmployerDetailsActivity activity = openWithoutCreditsOutsideIndia();
        // The plan at index 1 is edited in the backend's data before paywall loads the plans.
        com.google.gson.JsonObject plan = backend.data("plans").getAsJsonArray().get(1).getAsJsonObject();
        plan.addProperty("showVideo", false);
        plan.remove("videos");
        plan.remove("originalPrice");
        PaymentsBottomSheet sheet = paywall(activity);
        assertEquals("20 AED", sheet.discountPriceText.getText().toString());
        // Without a video or an original price, the trust step and the price text still appear and
        // the order is still placed.
        sheet.button.performClick();
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.trust_layout).getVisibility());
        assertEquals("PAY 20 AED", sheet.ctaText.getText().toString());
        sheet.button.performClick();
        TestBackend.await(() -> activity.order != null);
    }

    @Test
    public void aPushedScreeningResultOpensTheResultScreen() {
        TestBackend.atLocalHour(12);
        PrescreeningEmployerDetailsActivity activity = open("u-india", "j1");
        shadowOf(activity).clearNextStartedActivities();
        // Sends a push straight through PushMessagingService; type PRESCREENINGRESULT with a
        // deeplink to j1 under 101 must open the result screen.
        Robolectric.setupService(PushMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("type", IntentExtras.PRESCREENINGRESULT.toString()).addData("status", "REJECTED")
                .addData("deeplink", "https://www.jobnest.example/job/j1/101").build());
        // Idling runs the posted work, so the open screen starts the result and finishes.
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrecreeningResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("REJECTED", result.getStringExtra("status"));
        assertTrue(activity.isFinishing());
    }
}
