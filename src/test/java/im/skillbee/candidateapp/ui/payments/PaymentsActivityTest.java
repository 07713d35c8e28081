/*
 * Covers the premium payments screen against the test backend for an Indian user and a UAE user.
 * The open helper signs in, builds the activity with the given extras and waits until a plan is
 * selected, which the tests treat as the screen being ready. Tests check the prices, video and
 * testimonials, and drive the gateway checkout and its success and error callbacks after the
 * backend marks an order paid or leaves it unpaid. They follow the route through the safe payment
 * screen used outside India and check that video players are released when the screens are
 * destroyed.
 */
package im.skillbee.candidateapp.ui.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.razorpay.CheckoutActivity;
import com.razorpay.Gateway;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import im.skillbee.candidateapp.EventRecorder;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.ui.help.TestimonialVideoPlayer;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

@RunWith(RobolectricTestRunner.class)
public class PaymentsActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    private PaymentsActivity open(String userId, Intent intent) {
        TestBackend.signIn(userId);
        PaymentsActivity activity = Robolectric.buildActivity(PaymentsActivity.class, intent).setup().get();
        TestBackend.await(() -> activity.selectedPlan != null);
        return activity;
    }

    private static String text(PaymentsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started activity and returns its class name, or null when there is none,
     * so consecutive calls see successive starts.
     */
    static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void planForIndiaShowsPricesVideoTestimonialsAndSocialProof() {
        // appliedCount is passed as a long and appears as five people in the social proof text;
        // showApplyToast makes the green toast visible.
        PaymentsActivity activity = open("u-india", new Intent().putExtra("appliedCount", 5L).putExtra("showApplyToast", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_pay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toast_green).getVisibility());
        assertEquals("199 RUPEES", text(activity, R.id.original_price));
        assertEquals("99 RUPEES", text(activity, R.id.disc_price));
        assertEquals("for 30 days", text(activity, R.id.validity_text));
        assertEquals("5 people have already talked to HR", text(activity, R.id.contacted_text));
        assertEquals("http://127.0.0.1:8089/files/videos/premium_india_hindi.mp4",
                activity.player.getCurrentMediaItem().playbackProperties.uri.toString());
        activity.findViewById(R.id.english).performClick();
        assertEquals("http://127.0.0.1:8089/files/videos/premium_india_english.mp4",
                activity.player.getCurrentMediaItem().playbackProperties.uri.toString());

        RecyclerView testimonials = activity.findViewById(R.id.testimonial_recycler);
        // The list is laid out by hand so its two rows are bound and clickable; clicking the
        // second one opens the player with that testimonial's video.
        testimonials.measure(0, 0);
        testimonials.layout(0, 0, 1000, 400);
        assertEquals(2, testimonials.getAdapter().getItemCount());
        testimonials.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestimonialVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/videos/testimonial_2.mp4", player.getStringExtra("videoUrl"));

        activity.findViewById(R.id.secondary_cta).performClick();
        assertEquals(UpayLocatorActivity.class.getName(), started(activity));
    }

    @Test
    public void verifiedPaymentMakesTheUserPremiumAndCloses() {
        PaymentsActivity activity = open("u-india", new Intent().putExtra("flow", "employerDetails"));
        activity.button.performClick();
        // The pay click creates an order on the backend, and orderModel being set marks the point
        // at which the gateway's checkout activity has been started.
        TestBackend.await(() -> activity.orderModel != null);
        assertEquals(CheckoutActivity.class.getName(), started(activity));
        String orderId = activity.orderModel.getOrderId();

        // The order is marked paid before the success callback, so the check the screen runs on
        // success finds it paid; the screen then posts a job refresh, sets result 100 and
        // finishes, and the user becomes premium both locally and on the backend.
        backend.markPaid(orderId);
        try (EventRecorder events = new EventRecorder()) {
            activity.onPaymentSuccess("pay_1", Gateway.paymentData("pay_1", orderId, "sig"));
            TestBackend.await(activity::isFinishing);
            assertEquals(IntentExtras.REFRESHJOBS.toString(), events.messages.get(0).getMessage());
        }
        assertEquals(100, shadowOf(activity).getResultCode());
        assertTrue(new OnBoardingStatusHelper().getUser(activity.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE))
                .getUserPremium().getIsUserPremium());
        assertTrue(backend.user("u-india").getAsJsonObject("userPremium").get("isUserPremium").getAsBoolean());
    }

    @Test
    public void unpaidOrGatewayErrorShowsTheResultScreen() {
        PaymentsActivity activity = open("u-india", new Intent());
        activity.button.performClick();
        TestBackend.await(() -> activity.orderModel != null);
        // Clears the checkout start left by the pay click, so the next started activity is the one
        // caused by the callback.
        shadowOf(activity).clearNextStartedActivities();
        // This order was never marked paid, so the result screen opens with isPaymentSuccess false
        // while the payments screen stays open.
        activity.onPaymentSuccess("pay_1", Gateway.paymentData("pay_1", activity.orderModel.getOrderId(), "sig"));
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentsResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.getBooleanExtra("isPaymentSuccess", true));
        assertFalse(activity.isFinishing());
        assertEquals(1, backend.messages().size());

        // A gateway error with code 0 and no payment data also opens the result screen.
        activity.onPaymentError(0, "cancelled", null);
        assertEquals(PaymentsResultActivity.class.getName(), started(activity));
    }

    @Test
    public void homePageFlowOpensCongratulations() {
        PaymentsActivity activity = open("u-india", new Intent().putExtra("homePageFlow", true));
        activity.button.performClick();
        TestBackend.await(() -> activity.orderModel != null);
        backend.markPaid(activity.orderModel.getOrderId());
        shadowOf(activity).clearNextStartedActivities();
        // With homePageFlow set, a verified payment opens the congratulations screen.
        activity.onPaymentSuccess("pay_1", Gateway.paymentData("pay_1", activity.orderModel.getOrderId(), "sig"));
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(CongratulationsScreen.class.getName(), started(activity));
    }

    @Test
    public void outsideIndiaPaysThroughTheSafePaymentScreen() {
        PaymentsActivity activity = open("u-uae", new Intent().putExtra("flow", "employerDetails"));
        // For the UAE user the price is shown in AED, and pay opens the safe payment screen; that
        // screen places its own order, starts checkout and, once paid, finishes with result 100
        // and carries the flow extra in its event.
        assertEquals("20 AED", text(activity, R.id.disc_price));
        activity.button.performClick();
        Intent trust = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrustPaymentActivity.class.getName(), trust.getComponent().getClassName());

        TrustPaymentActivity safe = Robolectric.buildActivity(TrustPaymentActivity.class, trust).setup().get();
        assertEquals("http://127.0.0.1:8089/files/videos/safe_gulf_hindi.mp4", safe.player.getCurrentMediaItem().playbackProperties.uri.toString());
        safe.button.performClick();
        TestBackend.await(() -> safe.order != null);
        assertEquals(CheckoutActivity.class.getName(), started(safe));
        backend.markPaid(safe.order.getOrderId());
        try (EventRecorder events = new EventRecorder()) {
            safe.onPaymentSuccess("pay_2", Gateway.paymentData("pay_2", safe.order.getOrderId(), "sig"));
            TestBackend.await(safe::isFinishing);
            assertEquals("employerDetails", events.messages.get(0).flow);
        }
        assertEquals(100, shadowOf(safe).getResultCode());
    }

    @Test
    public void aPlanWithoutOriginalPriceShowsAndLeavingReleasesItsVideo() {
        // Removing originalPrice from the first plan in the backend data before the screen is
        // built checks that a plan without it still shows its discounted price.
        backend.data("plans").getAsJsonArray().get(0).getAsJsonObject().remove("originalPrice");
        TestBackend.signIn("u-india");
        ActivityController<PaymentsActivity> controller = Robolectric.buildActivity(PaymentsActivity.class, new Intent()).setup();
        PaymentsActivity activity = controller.get();
        TestBackend.await(() -> activity.selectedPlan != null);
        assertEquals("99 RUPEES", text(activity, R.id.disc_price));
        controller.pause().stop().destroy();
        // Destroying the activity must release its player; awaitReleased waits on that same player
        // instance.
        TestBackend.awaitReleased(activity.player);
    }

    @Test
    public void theSafePaymentScreenReplacesItsPlayerOnReturnAndReleasesItOnLeaving() {
        PaymentsActivity activity = open("u-uae", new Intent());
        activity.button.performClick();
        ActivityController<TrustPaymentActivity> controller = Robolectric.buildActivity(TrustPaymentActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        com.google.android.exoplayer2.ExoPlayer first = controller.get().player;
        // The safe payment screen replaces its player when it returns, so the first instance is
        // released after the restart and the replacement on destroy, unlike the congratulations
        // screen, which keeps its player.
        controller.pause().stop().restart().resume();
        TestBackend.awaitReleased(first);
        controller.pause().stop().destroy();
        TestBackend.awaitReleased(controller.get().player);
    }

    @Test
    public void withoutExtrasTheScreenOpensAndReferralPageOnRequest() {
        PaymentsActivity plain = open("u-india", new Intent());
        assertEquals(View.VISIBLE, plain.findViewById(R.id.btn_pay).getVisibility());

        // With openReferalPage set, the payments screen starts the refer-and-win activity and
        // finishes itself at once.
        PaymentsActivity refer = open("u-india", new Intent().putExtra("openReferalPage", true));
        assertEquals(ReferAndWinPremiumActivity.class.getName(), started(refer));
        assertTrue(refer.isFinishing());
    }
}
