/*
 * Covers the referral ad form against the test backend. It checks prefilling from the signed-in
 * user's profile, per-field validation messages, and picking a CV through the document chooser or
 * reusing the one on the server. It then follows the upload, the saving of the CV as a document
 * answer and the posting of the feed item, along with the failure paths and the video player's
 * lifecycle. open signs in and waits for the question to load, cvOption and pickDocument repeat
 * the user's taps through the bottom sheet, and submit clicks the CTA and drains the main looper.
 * Backend data is read and changed directly through BackendServer.
 */
package im.skillbee.candidateapp.ui.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import im.skillbee.candidateapp.EventRecorder;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.ui.customViews.JobExperienceScrollerBottomSheet;
import im.skillbee.candidateapp.ui.tagging.DocumentViewActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedReferralAdActivtiyTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Grants camera and storage permissions so the CV flow runs without a permission request,
        // and registers PickedDocuments so the uris it hands out can be opened.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PickedDocuments.class, PickedDocuments.AUTHORITY);
    }

    /**
     * Signs in before building the screen, then waits until question is set, which the later CV
     * and submit steps depend on.
     */
    private FeedReferralAdActivtiy open(String userId) {
        TestBackend.signIn(userId);
        FeedReferralAdActivtiy activity = Robolectric.buildActivity(FeedReferralAdActivtiy.class).setup().get();
        TestBackend.await(() -> activity.question != null);
        return activity;
    }

    /**
     * OnBoardingEditText wraps an inner editText; field reads its text, and error reads its error,
     * which is where validation messages land.
     */
    private static String field(FeedReferralAdActivtiy activity, int id) {
        return ((im.skillbee.candidateapp.ui.customViews.OnBoardingEditText) activity.findViewById(id)).editText.getText().toString();
    }

    private static CharSequence error(FeedReferralAdActivtiy activity, int id) {
        return ((im.skillbee.candidateapp.ui.customViews.OnBoardingEditText) activity.findViewById(id)).editText.getError();
    }

    /** The CV sheet's option, as the user taps it. */
    private static void cvOption(FeedReferralAdActivtiy activity, int option) {
        // Opening the sheet and tapping inside it are each followed by idling the main looper, so
        // the fragment transaction has committed and requireView has a view to return.
        activity.uploadInitLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.bottomSheet.requireView().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a PDF through the document chooser, as a provider serves it. */
    private static File pickDocument(FeedReferralAdActivtiy activity) throws Exception {
        cvOption(activity, R.id.document);
        // The chooser is started for a result with ACTION_OPEN_DOCUMENT. Its result carries a
        // provider uri for my_cv.pdf, which the screen copies into its cache directory under the
        // same name, so the returned File is where that copy is expected.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PickedDocuments.pick("my_cv.pdf")));
        return new File(activity.getCacheDir(), "my_cv.pdf");
    }

    private static void submit(FeedReferralAdActivtiy activity) {
        // Idling after the click lets validation and any posted UI work finish before assertions
        // run.
        activity.ctaButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void formFromTheUserPostsWithTheCvOnTheServer() {
        FeedReferralAdActivtiy activity = open("u-india");
        // Fields come prefilled from the u-india profile, and the currency label follows the
        // user's country: INR here, AED for u-uae.
        assertEquals("Ravi Kumar", field(activity, R.id.name_edit_text));
        assertEquals("Driver", field(activity, R.id.job_search_edit_text));
        assertEquals("3", field(activity, R.id.experience_edit_text));
        assertEquals("Bengaluru, Karnataka, India", field(activity, R.id.location_edit_text));
        assertEquals("INR", ((TextView) activity.findViewById(R.id.country_code)).getText().toString());
        ((im.skillbee.candidateapp.ui.customViews.OnBoardingEditText) activity.findViewById(R.id.phone_number_et)).setText("500");

        // EventRecorder captures app events within the block: exactly one feed message must be
        // sent once the success sheet's next button is tapped, and that tap also finishes the
        // screen.
        try (EventRecorder events = new EventRecorder()) {
            submit(activity);
            TestBackend.await(() -> activity.postFeedItem != null);
            FeedUploadBottomSheet sheet = (FeedUploadBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("Upload");
            assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.upload_success).getVisibility());
            sheet.requireView().findViewById(R.id.next).performClick();
            assertEquals(1, events.feedMessages.size());
        }
        assertTrue(activity.isFinishing());
        // With no file picked, the post carries the CV URL already on the server for u-india, the
        // amount typed into the payment field and the REFERRAL_AD type.
        JsonObject post = backend.data("feed").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("http://127.0.0.1:8089/files/u-india/cv.pdf", post.get("cvUrl").getAsString());
        assertEquals("500", post.get("amount").getAsString());
        assertEquals("REFERRAL_AD", post.get("type").getAsString());
    }

    @Test
    public void pickedCvIsUploadedSavedAndPosted() throws Exception {
        FeedReferralAdActivtiy activity = open("u-uae");
        assertEquals("AED", ((TextView) activity.findViewById(R.id.country_code)).getText().toString());
        pickDocument(activity);
        ((im.skillbee.candidateapp.ui.customViews.OnBoardingEditText) activity.findViewById(R.id.phone_number_et)).setText("200");
        submit(activity);
        TestBackend.await(() -> activity.postFeedItem != null);

        // The part of the stored URL after "/files/" (7 characters) is the backend file key; its
        // bytes must equal the content PickedDocuments served, proving the picked file itself was
        // uploaded.
        String cvUrl = backend.data("feed").getAsJsonArray().get(0).getAsJsonObject().get("cvUrl").getAsString();
        assertTrue(cvUrl.endsWith(".pdf"));
        assertEquals("%PDF-1.4 cv", new String(backend.file(cvUrl.substring(cvUrl.indexOf("/files/") + 7))));
        // The same URL must also be saved as the first document of the first answer under u-uae in
        // the documents data, so the CV is recorded as an answer as well as posted.
        assertEquals(cvUrl, backend.data("documents").getAsJsonObject().getAsJsonArray("u-uae").get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject().getAsJsonArray("documents").get(0).getAsString());
    }

    @Test
    public void eachFieldIsCheckedWithItsMessage() {
        FeedReferralAdActivtiy activity = open("u-uae");
        // A one-character name, an empty title and location, and a one-digit amount each break a
        // rule. With no CV picked as well, every message appears at once and no Upload sheet
        // opens, so nothing is sent.
        activity.nameEditText.setText("A");
        activity.jobTitleEditText.setText("");
        activity.locationEditText.setText("");
        activity.phoneNumberEditText.setText("1");
        submit(activity);
        assertEquals("Please enter atleast 2 character name", error(activity, R.id.name_edit_text).toString());
        assertEquals("Please enter a valid Job Title", error(activity, R.id.job_search_edit_text).toString());
        assertEquals("Please enter a valid location", error(activity, R.id.location_edit_text).toString());
        assertEquals("Please enter a valid range (2-5 digits) of payment Ex. 300", error(activity, R.id.phone_number_et).toString());
        assertEquals("Please select a valid CV", activity.errorText.getText().toString());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Upload"));

        // The experience picker is a bottom sheet found by type among the fragments; choosing 4
        // and confirming fills the field as "4 Years".
        activity.experienceDropdown.editText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JobExperienceScrollerBottomSheet years = null;
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof JobExperienceScrollerBottomSheet) {
                years = (JobExperienceScrollerBottomSheet) f;
            }
        }
        ((NumberPicker) years.requireView().findViewById(R.id.years)).setValue(4);
        years.requireView().findViewById(R.id.cta).performClick();
        assertEquals("4 Years", field(activity, R.id.experience_edit_text));

        // The currency picker dialog lists countries in a LinearLayout, and its fourth child
        // (index 3) sets QAR.
        activity.countryCodeLayout.performClick();
        LinearLayout countries = activity.countryPicker.dialog.findViewById(R.id.countries);
        countries.getChildAt(3).performClick();
        assertEquals("QAR", ((TextView) activity.findViewById(R.id.country_code)).getText().toString());
    }

    @Test
    public void viewCvOpensTheServersOrThePickedOne() throws Exception {
        // For u-india, who has a CV on the server, view_cv opens DocumentViewActivity on the
        // server URL; after a pick, u-uae's view_cv opens the local cached copy's path instead.
        FeedReferralAdActivtiy server = open("u-india");
        cvOption(server, R.id.view_cv);
        Intent shown = shadowOf(server).getNextStartedActivity();
        assertEquals(DocumentViewActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8089/files/u-india/cv.pdf", shown.getStringExtra("docImage"));

        FeedReferralAdActivtiy local = open("u-uae");
        File copy = pickDocument(local);
        cvOption(local, R.id.view_cv);
        assertEquals(copy.getAbsolutePath(), shadowOf(local).getNextStartedActivity().getStringExtra("docImage"));
    }

    @Test
    public void failedUploadShowsTheErrorState() throws Exception {
        FeedReferralAdActivtiy activity = open("u-uae");
        File copy = pickDocument(activity);
        // Deleting the cached copy before submitting makes the upload fail. That must show the
        // error text, the sheet's error view and the retry row, post nothing, and leave the picked
        // uri set.
        assertTrue(copy.delete());
        activity.phoneNumberEditText.setText("200");
        submit(activity);
        TestBackend.await(() -> activity.errorText.getText().toString().equals("Image Upload Failed"));
        FeedUploadBottomSheet sheet = (FeedUploadBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("Upload");
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.upload_error).getVisibility());
        assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
        assertEquals(0, backend.data("feed").getAsJsonArray().size());
        assertNotNull(activity.uri);
    }

    @Test
    public void anUnsupportedFileIsNotTakenForTheCv() throws Exception {
        FeedReferralAdActivtiy activity = open("u-india");
        cvOption(activity, R.id.document);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A .txt pick is not taken: the retry row shows, and submitting still reports no valid CV
        // without opening the Upload sheet.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(PickedDocuments.pick("notes.txt")));
        assertEquals(View.VISIBLE, activity.retryLayout.getVisibility());
        activity.phoneNumberEditText.setText("200");
        submit(activity);
        assertEquals("Please select a valid CV", activity.errorText.getText().toString());
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("Upload"));
    }

    @Test
    public void withoutTheCvQuestionAnUploadedCvEndsInTheFailure() throws Exception {
        // Removing u-uae's documents entry before sign-in leaves the screen without its CV
        // question, so this cannot wait on question and waits for the loading dialog to be gone
        // instead.
        backend.data("documents").getAsJsonObject().remove("u-uae");
        TestBackend.signIn("u-uae");
        FeedReferralAdActivtiy activity = Robolectric.buildActivity(FeedReferralAdActivtiy.class).setup().get();
        TestBackend.await(() -> activity.dialog == null || !activity.dialog.isShowing());
        pickDocument(activity);
        activity.phoneNumberEditText.setText("200");
        submit(activity);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("Upload").requireView();
        // With no question to answer, the flow ends on the sheet's error view and no feed item is
        // posted.
        TestBackend.await(() -> sheet.findViewById(R.id.upload_error).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.data("feed").getAsJsonArray().size());
    }

    @Test
    public void aReturnReplacesThePlayerAndLeavingReleasesIt() {
        TestBackend.signIn("u-uae");
        // A restart must release the first ExoPlayer, and destroying the screen must release the
        // one created on return.
        org.robolectric.android.controller.ActivityController<FeedReferralAdActivtiy> controller = Robolectric.buildActivity(FeedReferralAdActivtiy.class).setup();
        com.google.android.exoplayer2.ExoPlayer first = controller.get().exoPlayer;
        controller.pause().stop().restart().resume();
        TestBackend.awaitReleased(first);
        controller.pause().stop().destroy();
        TestBackend.awaitReleased(controller.get().exoPlayer);
    }

    @Test
    public void refusedCvAnswerPostsNoAdAndShowsTheFailure() throws Exception {
        FeedReferralAdActivtiy activity = open("u-uae");
        pickDocument(activity);
        activity.phoneNumberEditText.setText("200");
        // Removing the documents entry after the screen has loaded makes the answer save fail. The
        // observer flags when saveAnswers emits, and the emitted value must be null.
        backend.data("documents").getAsJsonObject().remove("u-uae");
        boolean[] answered = {false};
        activity.feedViewModel.saveAnswers.observeForever(response -> answered[0] = true);
        submit(activity);
        TestBackend.await(() -> answered[0]);
        assertEquals(null, activity.feedViewModel.saveAnswers.getValue());
        assertEquals(0, backend.data("feed").getAsJsonArray().size());
        // With the answer refused, no feed post is made, postFeedItem stays null, and the sheet
        // shows its error view instead of success.
        assertEquals(null, activity.postFeedItem);
        View sheet = activity.getSupportFragmentManager().findFragmentByTag("Upload").requireView();
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.upload_error).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.upload_success).getVisibility());
    }
}
