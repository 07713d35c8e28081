/*
 * Lets the user pick a profile photo by camera or gallery, uploads it, and then saves its URL to
 * the profile before moving on. The picker bottom sheet calls onCTAClick, which asks for
 * permissions and starts ImagePickerActivity. Its result comes back in onActivityResult, which
 * picks the upload link by file extension and calls viewModel.uploadImage. The uploadImageLiveData
 * observer then switches the screen to success or error, and the success CTA posts the URL through
 * viewModel.postImage, whose observer stores it and navigates. The format flags,
 * imageUploadPending, user and from are shared across these steps, so a pick must be handled
 * before the CTA posts.
 */
package im.skillbee.candidateapp.ui.auth;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.libraries.places.api.model.Place;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dagger.android.support.DaggerAppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.network.NetworkManager;
import im.skillbee.candidateapp.ui.SpalshScreen;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.customViews.ImagePickerActivity;
import im.skillbee.candidateapp.ui.help.HelpVideoPlayer;
import im.skillbee.candidateapp.utils.DeeplinkManager;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the bottom sheet's callback, so a camera or gallery tap in any
 * CameraOrGalleryPickerBottomSheet shown here arrives in onCTAClick.
 */
public class ProfilePhotoUploadActivity extends DaggerAppCompatActivity implements CameraOrGalleryPickerBottomSheet.CallBackToParent{
    /**
     * Request code for both camera and gallery launches; onActivityResult handles no other code.
     */
    public static final int REQUEST_IMAGE = 100;
    public static  int AUTOCOMPLETE_REQUEST_CODE = 1;
    public FirebaseAnalytics analyticsManager;
    /**
     * imageUploadPending is true only after an upload succeeds for a user who already had an
     * image, so onClickCTASuccess posts the new URL instead of skipping ahead.
     */
    public boolean uploadSucceeded, imageUploaded, imageUploadPending = false;
    public boolean isLocationEnabled;
    /**
     * At most one of the three format flags is true after a supported pick; onClickCTASuccess and
     * the post observer use it to choose which URL getter to call.
     */
    public boolean isPNG;
    public boolean isJPG;
    public boolean isJPEG;
    public Location userLocation;
    public CTAButton cta;
    public RelativeLayout defaultLayout, errorLayout, successLayout, failedImageLayout, uploadingImageLayout, prLay;
    public RelativeLayout uploadingTextLayout, locationEditText;
    public TextView successText, errorText;
    public LinearLayout languageChip;
    public CircleImageView profileImage;
    public ImageView imagePlus;
    public LocationRequest mLocationRequest;
    public LocationCallback mLocationCallback;
    @Inject
    public EnterNameLocationViewModel viewModel;
    public UserDetailModel user;
    public ImageUploadBottomSheet imageUploadBottomSheet;
    public CameraOrGalleryPickerBottomSheet bottomSheet;
    @Inject
    public SharedPreferences prefs;
    @Inject
    @Named("refreshToken")
    public String refreshToken;
    /**
     * Stays empty when the intent has no extras and becomes the DIRECT name when extras lack
     * "from"; it is always compared with EDIT ignoring case.
     */
    public String from = "";
    @Inject
    public NetworkManager networkManager;
    @Inject
    public OnBoardingStatusHelper onBoardingHelper;
    @Inject
    public DeeplinkManager deeplinkManager;

    public ProfilePhotoUploadActivity() {
        Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS, Place.Field.ADDRESS_COMPONENTS);
    }

    private void changeValidationStatus(boolean isValid) {
    }

    public ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photo_upload);
        // The user is read from prefs through the helper, and its getters are later called without
        // a null check, so this must return a user.
        user = onBoardingHelper.getUser(getApplication(), prefs);
        analyticsManager = FirebaseAnalytics.getInstance(getApplicationContext());
        // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY is tested with a bitmask because the intent flags
        // hold many bits at once.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0 ) {
            // Launched from recents: restart the flow from the splash screen

            Log.e("launched","from history");
            // The intent data is cleared and the deeplink manager is reset before the splash
            // screen starts, and finishAffinity then closes this task's activities.
            getIntent().setData(null);
            Intent splashIntent = new Intent(this, SpalshScreen.class);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            deeplinkManager.reset();
            startActivity(splashIntent);
            finishAffinity();
        }
        if (getIntent() != null && getIntent().getExtras() != null) {
            // For example, extras with from=EDIT give "EDIT", and extras without the key give
            // DIRECT's name.
            from = (getIntent().getExtras().containsKey("from")) ? getIntent().getExtras().getString("from") : IntentExtras.DIRECT.name();
        }
        TextView headingTv = findViewById(R.id.create_profile_heading);
        headingTv.setText(from.equalsIgnoreCase(IntentExtras.EDIT.toString()) ? "EDIT PROFILE" : "CREATE PROFILE");
        profileImage = findViewById(R.id.image);
        // Clears ImagePickerActivity's cache before any new pick is made.
        ImagePickerActivity.clearCache(this);
        prLay=findViewById(R.id.pr_lay);
        uploadingImageLayout = findViewById(R.id.uploading_image_layout);
        failedImageLayout = findViewById(R.id.failed_image_layout);
        defaultLayout = findViewById(R.id.default_layout);
        uploadingTextLayout = findViewById(R.id.uploading_image_text_layout);
        errorText = findViewById(R.id.error_text);
        errorLayout = findViewById(R.id.error_layout);
        successLayout = findViewById(R.id.success_layout);
        successText = findViewById(R.id.success_text);
        cta = findViewById(R.id.cta);


        // Opens the help video player as step 2, passing an English and a Hindi video link.
        findViewById(R.id.help_chip).setOnClickListener(view ->
        {
            Intent helpIntent = new Intent(ProfilePhotoUploadActivity.this, HelpVideoPlayer.class);
            helpIntent.putExtra("videoUrlEnglish", "https://youtu.be/ESX_bFWvqmI");
            helpIntent.putExtra("videoUrlHindi", "https://youtu.be/77CcwmBpXwM");
            helpIntent.putExtra("step", 2);
            helpIntent.putExtra("isHrVideo", true);
            startActivity(helpIntent);
        });

        back = findViewById(R.id.back_arrow);
        // Outside EDIT mode, a non-root screen simply finishes with the reverse animation. When
        // this is the task root, it restarts personal details with CLEAR_TASK first. In EDIT mode
        // it only finishes.
        back.setOnClickListener(view -> {
            if(!from.equalsIgnoreCase(IntentExtras.EDIT.name())) {
                if(!isTaskRoot()) {
                    finish();
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                    return;
                } else  {
                    Intent intent = new Intent(ProfilePhotoUploadActivity.this,CreateProfilePersonalDetailsActivity.class );
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                }
            }
            finish();
        });


        cta.setBtnText("UPLOAD PROFILE PHOTO");

        // Tapping the photo always opens a fresh picker sheet and stores it in bottomSheet, which
        // onActivityResult later dismisses.
        profileImage.setOnClickListener(view -> {
            bottomSheet = new CameraOrGalleryPickerBottomSheet();
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });
        // This first CTA listener is replaced when showError or showSuccess sets its own listener.
        cta.setOnClickListener(view -> {
            bottomSheet = new CameraOrGalleryPickerBottomSheet();
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });

        // The picker sheet opens as soon as the screen appears, so the user is prompted without
        // tapping.
        bottomSheet = new CameraOrGalleryPickerBottomSheet();
        bottomSheet.setCancelable(true);
        bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());

        // A non-empty stored image URL is loaded and the screen starts in its success state, so
        // NEXT can continue without a new upload.
        if(user.getImage()!=null && !user.getImage().equalsIgnoreCase("")) {
            loadProfile(user.getImage());
            showSuccess();

        }

        observeUserDetailModel();
        observeImageUpload();
    }

    public void observeImageUpload() {
        // A true value means the upload worked, and a false or null value takes the same error
        // path and logs the imageUploadFailed event.
        viewModel.uploadImageLiveData.observe(this,new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                Bundle bundle;
                if (aBoolean != null) {
                    if (aBoolean) {
                        // For example, a returning user with an image gets pending=true, so the
                        // CTA posts the new URL. A new user with a null image gets pending=false,
                        // but getImage() is null, so the CTA still posts.
                        if (user.getImage() != null) {
                            imageUploadPending = true;
                        } else {
                            imageUploadPending = false;
                        }
                        uploadSucceeded = true;
                        showSuccess();
                    } else  {
                        imageUploadPending = false;
                        uploadSucceeded = false;
                        showError("Sorry! There is some error while uploading your Image,please try again or restart your app.");
                        changeValidationStatus(false);
                        bundle = new Bundle();
                        bundle.putString("eventTpye", "imageUploadFailed");
                        // User properties are set only when both name and id are present; the
                        // failure event is logged either way.
                        if (user.getName() != null && user.getUserId() != null) {
                            analyticsManager.setUserProperty("userName", user.getName());
                            analyticsManager.setUserProperty("userID", user.getUserId());
                        }
                        analyticsManager.logEvent("imageUploadFailed", bundle);
                    }
                }else  {
                    imageUploadPending = false;
                    uploadSucceeded = false;
                    showError("Sorry! There is some error while uploading your Image,please try again or restart your app.");
                    changeValidationStatus(false);
                    bundle = new Bundle();
                    bundle.putString("eventTpye", "imageUploadFailed");
                    if (user.getName() != null && user.getUserId() != null) {
                        analyticsManager.setUserProperty("userName", user.getName());
                        analyticsManager.setUserProperty("userID", user.getUserId());
                    }
                    analyticsManager.logEvent("imageUploadFailed", bundle);
                }

            }
        });
    }
    public void observeUserDetailModel() {
        // Handles the reply to postImage. It hides the progress layer and re-enables the CTA
        // first, so the screen is usable again on success and failure alike.
        viewModel.postImageLiveData.observe(this,new Observer<BaseResponse<UserDetailModel>>() {
            @Override
            public void onChanged(BaseResponse<UserDetailModel> userDetailModelBaseResponse) {
                Log.e("observer", "observed");
                prLay.setVisibility(View.GONE);
                Toast toast;
                cta.validateButton();
                if (userDetailModelBaseResponse != null) {

                    if (userDetailModelBaseResponse.isSuccess() && userDetailModelBaseResponse.getData() != null) {

                        // The user is reloaded from prefs so that the upload-result URLs match the
                        // stored copy before the image is set and saved back.
                        user = onBoardingHelper.getUser(getApplication(), prefs);

                        // The stored image becomes the upload URL for the format picked last, such
                        // as the JPG URL after a .jpg pick. If no flag is set, the image is left
                        // unchanged.
                        if(isJPG)
                        {
                            user.setImage(user.getImageUrlAfterUpload().getJPG());
                            onBoardingHelper.saveUser(prefs, user);
                        }else if(isPNG)
                        {
                            user.setImage(user.getImageUrlAfterUpload().getPNG());
                            onBoardingHelper.saveUser(prefs, user);
                        }else if(isJPEG)
                        {
                            user.setImage(user.getImageUrlAfterUpload().getJPEG());
                            onBoardingHelper.saveUser(prefs, user);
                        }

                        // In EDIT mode an UPDATE message goes out on EventBus and the screen
                        // closes. Otherwise job category selection opens, with the same from value
                        // passed along.
                        if (from.equalsIgnoreCase(IntentExtras.EDIT.toString())) {
                            Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage(IntentExtras.UPDATE.toString());
                            EventBus.getDefault().post(fragmentActivityMessage);
                            finish();
                        } else {
                            Intent intent = new Intent(ProfilePhotoUploadActivity.this, SelectJobCategory.class);
                            intent.putExtra("from", from);
                            startActivity(intent);
                            overridePendingTransition(R.anim.enter, R.anim.exit);

                        }

                    } else {
                        // A response that was unsuccessful or had no data shows its server error
                        // message, while a null response shows the generic server error string.
                        toast = Toast.makeText(getApplicationContext(), userDetailModelBaseResponse.getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    toast = Toast.makeText(getApplicationContext(),
                            R.string.server_error, Toast.LENGTH_SHORT);
                    toast.show();
                }
                changeValidationStatus(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK) {
            // Dismisses whichever sheet bottomSheet points to now, which is the one opened last.
            bottomSheet.dismiss();
            Uri uri = null;

            if (data != null) {
                // ImagePickerActivity returns the chosen image as a Uri under the "path" extra.
                uri = data.getParcelableExtra("path");
            }


            if (uri != null && uri.getPath() != null) {
                // The extension runs from the last dot in the path, so "/cache/123.JPG" gives
                // ".JPG", which matches ".jpg" because the check ignores case.
                String extension =  uri.getPath().substring(uri.getPath().lastIndexOf("."));

                // The uploading state is shown before the connectivity check, so the no-network
                // and unsupported-format branches below replace it with an error.
                showInterimUpload();
                if (networkManager.isConnected(getApplicationContext())) {
                    // Each supported branch sets one format flag, clears the other two, and
                    // uploads to that format's link from user.getImageUploadLink().
                    if(extension.equalsIgnoreCase(".png"))
                    {
                        Log.e("imageUp","png file");

                        isPNG=true;
                        isJPG=false;
                        isJPEG=false;

                        viewModel.uploadImage(uri,user.getImageUploadLink().getPNG());

                    } else if(extension.equalsIgnoreCase(".jpg"))
                    {
                        Log.e("imageUp","jpg file");
                        isJPG=true;
                        isPNG=false;
                        isJPEG=false;
                        viewModel.uploadImage(uri,user.getImageUploadLink().getJPG());

                    } else if(extension.equalsIgnoreCase(".jpeg"))
                    {
                        Log.e("imageUp","jepg file");
                        isJPEG=true;
                        isJPG=false;
                        isPNG=false;
                        viewModel.uploadImage(uri,user.getImageUploadLink().getJPEG());
                    }
                    else
                    {
                        // An unsupported extension leaves the format flags as the previous pick
                        // set them.
                        showError("Sorry! This file format is not supported. Please try .jpg, .png or .jpeg");
                        imageUploadPending = false;
                        changeValidationStatus(false);
                    }

                    changeValidationStatus(false);
                } else {
                    showError("Sorry! There is no network connection .");
                    changeValidationStatus(false);
                    imageUploadPending = false;
                }
                // The picked image is previewed from its local Uri in every branch, even when the
                // upload did not start.
                loadProfile(uri.toString());
            } else {
                // A missing result Uri or path shows an error and never starts an upload.
                showError("Sorry! Unable to get this image.");
                changeValidationStatus(false);
                imageUploadPending = false;
                changeValidationStatus(false);
            }

        }
    }

    private void showImagePickerOptions() {
        // Lets ImagePickerActivity show its own chooser and sends the choice to the camera or
        // gallery launcher.
        ImagePickerActivity.showImagePickerOptions(this, new ImagePickerActivity.PickerOptionListener() {
            @Override
            public void onTakeCameraSelected() {
                launchCameraIntent();
            }

            @Override
            public void onChooseGallerySelected() {
                launchGalleryIntent();
            }
        });
    }

    private void launchCameraIntent() {
        // Option 0 asks the picker for the camera. The result is cropped to a locked 1:1 aspect
        // and scaled to at most 700 by 700. These extra keys must match the ones
        // ImagePickerActivity reads.
        Intent intent = new Intent(ProfilePhotoUploadActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 0);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 700);
        intent.putExtra("max_height", 700);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void launchGalleryIntent() {
        // Same as the camera launch, except option 1 asks for the gallery. The result comes back
        // to onActivityResult under REQUEST_IMAGE.
        Intent intent = new Intent(ProfilePhotoUploadActivity.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 700);
        intent.putExtra("max_height", 700);

        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private void loadProfile(String url) {
        // Glide accepts both a remote URL string and a local content Uri string, so this serves
        // the stored image and the fresh pick alike.
        Log.d("image", "Image cache path: " + url);
        Glide.with(this).load(url)
                .into(profileImage);

    }
    @Override
    public void onCTAClick(boolean openCamera) {
        // Camera and storage permissions are both requested for camera and gallery alike. The
        // picker opens only when all are granted, and a separate check shows the settings dialog
        // if any is permanently denied.
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions(openCamera);
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // show alert dialog navigating to Settings
                            showSettingsDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing a custom rationale.
                        token.continuePermissionRequest();

                    }
                }).check();
    }
    private void showImagePickerOptions(boolean openCamera){
        // Chooses the launcher from the flag that the bottom sheet passed in.
        if(openCamera){
            launchCameraIntent();
        }else{
            launchGalleryIntent();
        }
    }
    private void showSettingsDialog() {
        // Offers a way to the app's system settings page, which is the only place a permanently
        // denied permission can be granted again.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Allow permissions");
        builder.setPositiveButton("Go to settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }
    private void openSettings() {
        // Opens the system details page for this package. Its request code 101 is ignored on
        // return, because onActivityResult handles only REQUEST_IMAGE.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
    @Override
    public void onBackPressed() {
        // super finishes the screen first. When it was the task root, personal details is
        // restarted with CLEAR_TASK. Unlike the back arrow, this does not check EDIT mode.
        super.onBackPressed();
        if(isTaskRoot()) {
            Intent intent = new Intent(ProfilePhotoUploadActivity.this,CreateProfilePersonalDetailsActivity.class );
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }
    public void showError(String error) {
        // Hides the uploading and default views and shows the error text and failed image. The CTA
        // becomes RETRY, and it and the failed image both reopen the picker sheet.
        uploadingImageLayout.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
        uploadingTextLayout.setVisibility(View.GONE);
        errorText.setText("Photo Upload Failed!\n" + error);
        errorLayout.setVisibility(View.VISIBLE);
        failedImageLayout.setVisibility(View.VISIBLE);
        cta.validateButton();
        cta.setBtnText("RETRY");
        cta.setOnClickListener(view -> {
            bottomSheet = new CameraOrGalleryPickerBottomSheet();
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });

        failedImageLayout.setOnClickListener(view -> {
            bottomSheet = new CameraOrGalleryPickerBottomSheet();
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });
    }

    public void showInterimUpload() {
        // Hides every other state and shows only the uploading views while the upload is running.
        defaultLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        successText.setVisibility(View.GONE);
        failedImageLayout.setVisibility(View.GONE);
        uploadingImageLayout.setVisibility(View.VISIBLE);
        uploadingTextLayout.setVisibility(View.VISIBLE);
        cta.invalidateIntermediateButton();
    }


    public void showSuccess() {
        // Shows the success views. The CTA reads SAVE & UPDATE in EDIT mode and NEXT otherwise,
        // and tapping the success image reopens the picker so the photo can be replaced.
        defaultLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        failedImageLayout.setVisibility(View.GONE);
        uploadingTextLayout.setVisibility(View.GONE);
        uploadingImageLayout.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        successText.setVisibility(View.VISIBLE);
        cta.validateButton();
        cta.setBtnText(from.equalsIgnoreCase(IntentExtras.EDIT.toString()) ? "SAVE & UPDATE" : "NEXT");
        cta.setOnClickListener(view -> {
            // The CTA is changed first so that it cannot be tapped again while onClickCTASuccess
            // runs.
            cta.invalidateIntermediateButton();
            onClickCTASuccess();
        });
        successLayout.setOnClickListener(view -> {
            bottomSheet = new CameraOrGalleryPickerBottomSheet();
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });
    }

    public void onClickCTASuccess() {
        // Without a network the CTA is re-enabled and a toast is shown. With a network the user is
        // reloaded, and either the flow goes straight on or the uploaded URL is posted.
        if (networkManager.isConnected(getApplicationContext())) {
            // call API to post details to server
            prLay.setVisibility(View.VISIBLE);
            user = onBoardingHelper.getUser(getApplication(), prefs);
            Log.e("userState", "from screen1 " + user.getCategories().toString() + " " + user.getTitles().toString() + " " + user.hashCode());
            // An existing image with no pending upload needs no post, so navigation happens here
            // just as in the post observer.
            if (user.getImage() != null && !imageUploadPending) {
                cta.validateButton();
                prLay.setVisibility(View.GONE);
                if (from.equalsIgnoreCase(IntentExtras.EDIT.toString())) {
                    Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage(IntentExtras.UPDATE.toString());
                    EventBus.getDefault().post(fragmentActivityMessage);
                    finish();
                } else {
                    Intent intent = new Intent(this, SelectJobCategory.class);
                    intent.putExtra("from", from);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            } else {
                // Posts the URL for the format picked last, and the reply arrives in the
                // postImageLiveData observer.
                if(isJPG)
                    viewModel.postImage(user.getImageUrlAfterUpload().getJPG());
                else if(isPNG)
                    viewModel.postImage(user.getImageUrlAfterUpload().getPNG());
                else if(isJPEG)
                    viewModel.postImage(user.getImageUrlAfterUpload().getJPEG());
            }
        } else {
            cta.validateButton();
            prLay.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "NO NETWORK", Toast.LENGTH_SHORT).show();
        }
    }




}
