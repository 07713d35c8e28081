/*
 * Drives ProfilePhotoUploadActivity against the in-process backend as user u-india. It covers the
 * help chip's language videos, the full pick, crop, upload and save path, and the error texts for
 * an unsupported file, a failed upload and a lost network. Picking goes through the bottom sheet's
 * gallery option to ImagePickerActivity. Robolectric does not run started activities, so each
 * result is built by the test and handed back with receiveResult.
 */
package im.skillbee.candidateapp.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.ui.customViews.ImagePickerActivity;
import im.skillbee.candidateapp.ui.help.HelpVideoPlayer;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoUploadActivityTest {
    private BackendServer backend;
    private ProfilePhotoUploadActivity activity;

    /**
     * Runs before each test: resets the backend data and signs in u-india before the activity is
     * built, so the preferences already hold that user and its tokens.
     */
    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn("u-india");
        activity = Robolectric.buildActivity(ProfilePhotoUploadActivity.class, new Intent().putExtra("from", "DIRECT")).setup().get();
        // Runs the tasks that the activity posted while it was being set up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always writes a 1000x800 PNG, whatever extension the name has, and returns it as the data
     * Uri, the form in which the picker gets an image back.
     */
    private Intent pickedImage(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    private String errorText() {
        return activity.errorText.getText().toString();
    }

    /** Opens the gallery picker as the user does: the sheet's gallery option, with permissions granted. */
    private Intent startPicker() {
        // With permissions already granted, the gallery option goes straight to the picker instead
        // of asking.
        shadowOf((Application) ApplicationProvider.getApplicationContext())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The dialog is null before the sheet is first shown, and it is closed after an error; in
        // both cases the cta is clicked to open it.
        if (activity.bottomSheet.getDialog() == null || !activity.bottomSheet.getDialog().isShowing()) {
            activity.cta.performClick(); // "RETRY" after an error
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.bottomSheet.getDialog().isShowing());
        activity.bottomSheet.requireView().findViewById(R.id.gallery).performClick();
        // Waits because the picker may be started after a main-looper task rather than during the
        // click.
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        return pickerIntent;
    }

    @Test
    public void helpChipOpensTheChosenLanguagesVideo() {
        // Clears earlier starts so that the next started activity is the one the help chip opens.
        shadowOf(activity).clearNextStartedActivities();
        activity.findViewById(R.id.help_chip).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        HelpVideoPlayer player = Robolectric.buildActivity(HelpVideoPlayer.class, help).setup().get();
        // Each language button starts an ACTION_VIEW intent whose data is the matching URL extra
        // of the help intent.
        player.findViewById(R.id.hindi).performClick();
        Intent video = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals(help.getStringExtra("videoUrlHindi"), video.getDataString());
        player.findViewById(R.id.english).performClick();
        assertEquals(help.getStringExtra("videoUrlEnglish"), shadowOf(player).getNextStartedActivity().getDataString());
    }

    @Test
    public void pickedPhotoIsUploadedSavedAndNextStepOpens() throws Exception {
        Intent pickerIntent = startPicker();

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        // Answers the picker's own gallery request with a 1000x800 PNG; the picker then returns
        // its processed image under the "path" extra.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedImage("photo.png"));
        Intent picked = shadowOf(picker).getResultIntent();
        Uri path = picked.getParcelableExtra("path");
        assertTrue(path.getPath().endsWith(".jpg"));
        Bitmap square = BitmapFactory.decodeFile(path.getPath());
        // The 1000x800 input comes back as a 700x700 square saved as a .jpg.
        assertEquals(700, square.getWidth());
        assertEquals(700, square.getHeight());

        // Hands the picker's result to the activity, which starts the upload; the success layout
        // shows once the backend has answered.
        shadowOf(activity).receiveResult(pickerIntent, Activity.RESULT_OK, picked);
        TestBackend.await(() -> activity.successLayout.getVisibility() == android.view.View.VISIBLE);
        assertNotNull(backend.file("u-india/profile.jpg"));

        shadowOf(activity).clearNextStartedActivities();
        // Now that the upload has succeeded, the cta moves on to SelectJobCategory and saves the
        // photo URL.
        activity.cta.performClick();
        TestBackend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SelectJobCategory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String url = "http://127.0.0.1:8089/files/u-india/profile.jpg";
        // The same uploaded-file URL must be both on the backend's user record and in the locally
        // stored user.
        assertEquals(url, backend.user("u-india").get("image").getAsString());
        assertEquals(url, new OnBoardingStatusHelper().getUser(activity.getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE)).getImage());
    }

    @Test
    public void unsupportedFileNoNetworkAndFailedUploadShowTheirMessages() throws Exception {
        // The .gif file is never written, and the message appears with no wait, before any upload
        // begins.
        shadowOf(activity).receiveResult(startPicker(), Activity.RESULT_OK,
                new Intent().putExtra("path", Uri.fromFile(new File(activity.getCacheDir(), "a.gif"))));
        assertTrue(errorText().contains("This file format is not supported"));

        // deepCopy leaves the backend's record untouched; only the activity's user gets a JPG
        // upload link whose upload the test expects to fail.
        com.google.gson.JsonObject user = backend.user("u-india").deepCopy();
        user.getAsJsonObject("imageUploadLink").addProperty("JPG", "http://127.0.0.1:8089/nowhere.jpg");
        activity.user = new com.google.gson.Gson().fromJson(user, im.skillbee.candidateapp.models.UserDetailModel.class);
        shadowOf(activity).receiveResult(startPicker(), Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(pickedFile())));
        TestBackend.await(() -> errorText().contains("error while uploading"));

        // With no active network, the activity shows the no-connection text at once, without
        // attempting the upload.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).receiveResult(startPicker(), Activity.RESULT_OK, new Intent().putExtra("path", Uri.fromFile(pickedFile())));
        assertTrue(errorText().contains("There is no network connection"));
    }

    /**
     * A PNG under a .jpg name, which the activity accepts as a supported file and tries to upload.
     */
    private File pickedFile() throws Exception {
        return new File(pickedImage("photo.jpg").getData().getPath());
    }
}
