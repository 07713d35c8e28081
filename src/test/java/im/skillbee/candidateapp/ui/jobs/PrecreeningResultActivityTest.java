/*
 * Checks PrecreeningResultActivity for a shortlisted and a rejected status, launched with a job
 * from TestBackend and a status string. setUp signs in the India user and grants CALL_PHONE, so
 * the call CTA can start a direct call. open waits for the HR phones only on the shortlisted path.
 * Tests pin the local hour with TestBackend.atLocalHour, and tearDown restores the JVM default
 * time zone after each test.
 */
package im.skillbee.candidateapp.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class PrecreeningResultActivityTest {

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn("u-india");
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    private PrecreeningResultActivity open(String jobId, String status) {
        PrecreeningResultActivity activity = Robolectric.buildActivity(PrecreeningResultActivity.class,
                new Intent().putExtra("datum", TestBackend.job(jobId)).putExtra("status", status)).setup().get();
        if (status.equals("SHORTLISTED")) {
            // Only a shortlisted result waits, for the phone list to load.
            TestBackend.await(() -> activity.phones != null);
        }
        return activity;
    }

    @Test
    public void shortlistedCallsAndWhatsappsTheEnabledNumber() {
        // India's HR rests on Sundays, the Emirates' on Fridays: a job whose HR works today
        boolean sunday = TestBackend.atLocalHour(12).equals("sunday");
        // atLocalHour returns the weekday at the pinned hour; on Sunday the India HR is off, so
        // the UAE job j6 and its number are used.
        String number = sunday ? "971500000004" : "919000000002";
        PrecreeningResultActivity activity = open(sunday ? "j6" : "j1", "SHORTLISTED");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shortlisted_status_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.callCTA.getVisibility());
        assertEquals(View.VISIBLE, activity.whatsappCTA.getVisibility());
        activity.callCTA.performClick();
        // The call starts after an asynchronous step, hence the wait; because CALL_PHONE is
        // granted, the action is ACTION_CALL.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());

        activity.whatsappCTA.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Uri whatsapp = shadowOf(activity).getNextStartedActivity().getData();
        // The WhatsApp Uri carries the same number plus a text query that opens with the greeting
        // and names the job's role between bold markers.
        assertTrue(whatsapp.toString().startsWith("https://wa.me/" + number + "?text="));
        assertTrue(whatsapp.getQueryParameter("text").startsWith("Hello HR manager"));
        assertTrue(whatsapp.getQueryParameter("text").contains(sunday ? "*Delivery Rider*" : "*Taxi Driver*"));
    }

    @Test
    public void offHoursShowTheHrNotAvailableSheet() {
        // Hour 3 falls outside HR hours, so the call CTA shows HRNotAvailableBottomSheet instead
        // of dialing.
        TestBackend.atLocalHour(3);
        PrecreeningResultActivity activity = open("j1", "SHORTLISTED");
        activity.callCTA.performClick();
        // Idling commits the sheet's transaction before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("bottomsheet") instanceof HRNotAvailableBottomSheet);
    }

    @Test
    public void rejectedOffersOtherJobs() {
        // REJECTED skips the phone wait and shows only the rejected layout.
        PrecreeningResultActivity activity = open("j1", "REJECTED");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rejected_status_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.shortlisted_status_layout).getVisibility());
        // The CTA goes back to MainActivity with openJobs set.
        activity.findViewById(R.id.cta).performClick();
        Intent jobs = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), jobs.getComponent().getClassName());
        assertTrue(jobs.getBooleanExtra("openJobs", false));
    }
}
