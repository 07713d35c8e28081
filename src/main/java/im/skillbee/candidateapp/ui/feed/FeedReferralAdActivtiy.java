/*
 * Runs a form where the user posts a referral ad: name, job title, experience, location, a 2 to 5
 * digit amount with a currency, and a CV file, with a promo video playing at the top. onCreate
 * binds the views, shows a wait dialog and asks the view model for the user's documents; the CV
 * answer in that reply prefills the preview and the URL to post. A new file from the camera,
 * gallery or document chooser sets uri and exactly one extension flag. When all six checks in
 * validateAllfields pass, the CTA either posts at once with the known URL or starts a chain of
 * LiveData observers: upload links, file upload, saving the file as the CV answer, then the post.
 * The upload sheet's moveToNext sends the posted item on EventBus and closes the screen.
 */
package im.skillbee.candidateapp.ui.feed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.countrypicker.Country;
import im.skillbee.candidateapp.countrypicker.CurrencyPicker;
import im.skillbee.candidateapp.countrypicker.listeners.OnCountryPickerListener;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.FeedModels.PostFeedItem;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.taggingModels.Placeholder;
import im.skillbee.candidateapp.models.taggingModels.Question;
import im.skillbee.candidateapp.models.taggingModels.QuestionResponse;
import im.skillbee.candidateapp.models.taggingModels.QuestionsForTags;
import im.skillbee.candidateapp.ui.crowdSourcing.CameraOrGalleryPickerCrowdSourcing;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.ui.customViews.ImagePickerActivity;
import im.skillbee.candidateapp.ui.customViews.JobExperienceScrollerBottomSheet;
import im.skillbee.candidateapp.ui.customViews.OnBoardingDropdown;
import im.skillbee.candidateapp.ui.customViews.OnBoardingEditText;
import im.skillbee.candidateapp.ui.tagging.DocumentViewActivity;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.utils.UriUtils;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.text.WordUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedReferralAdActivtiy extends DaggerAppCompatActivity implements JobExperienceScrollerBottomSheet.Callback, OnCountryPickerListener, CameraOrGalleryPickerCrowdSourcing.CallBackToParent, FeedUploadBottomSheet.CallBackToActivity {


    /**
     * The view fields below are bound in setUpUi. onCreate calls it before every other setup
     * method, because they all dereference these views.
     */
    public NestedScrollView scrollView;
    public OnBoardingEditText nameEditText;
    public OnBoardingDropdown experienceDropdown;
    public OnBoardingEditText locationEditText;
    public OnBoardingEditText jobTitleEditText;
    public OnBoardingEditText phoneNumberEditText;
    public ImageView countryFlagView;
    public LinearLayout countryCodeLayout;
    /**
     * Set in setCurrentCountry from the user's dial code, with an India/INR fallback.
     * onSelectCountry changes only the flag and currency views, not this field.
     */
    public Country country;
    public TextView countryCodeText;
    /**
     * Built in setOnClickListeners. setUpData's call to setCurrentCountry reads it, so
     * setOnClickListeners has to run before setUpData.
     */
    public CurrencyPicker countryPicker;
    @Inject
    public SharedPreferences sharedPreferences;
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    /**
     * Obtained in setUpUi from the injected factory. It holds every request and LiveData this
     * screen uses.
     */
    public FeedViewModel feedViewModel;
    /**
     * Request code for ImagePickerActivity results. REQUEST_DOCUMENT (102) covers the system
     * chooser, and 101 is used for the settings screen, which onActivityResult has no branch for.
     */
    public static final int REQUEST_IMAGE = 100;
    public CTAButton ctaButton;
    /**
     * The picker sheet shown most recently. onActivityResult dismisses it on RESULT_OK, so a
     * result is expected only after one of the three card layouts has opened it.
     */
    public CameraOrGalleryPickerCrowdSourcing bottomSheet;
    public ShapeableImageView imageView;
    /**
     * True only after a new file with a supported extension is picked. While it and isImageChanged
     * are both false, the CTA posts at once with imageUploadUrl instead of uploading.
     */
    public boolean isImageSelected;
    /**
     * In this class it is only ever assigned false, so the CTA's choice between posting and
     * uploading turns on isImageSelected.
     */
    public boolean isImageChanged;
    /**
     * The CV URL sent with the post. It comes from the documents reply or from the "get" link
     * returned by the upload-links request.
     */
    public String imageUploadUrl;
    /**
     * The CV to upload, in one of three forms: a server URL parsed at prefill, the picker's "path"
     * extra, or the plain path of a copy in the cache dir. Being non-null is the sixth check in
     * validateAllfields.
     */
    public Uri uri;
    public LinearLayout retryLayout;
    public LinearLayout uploadInitLayout;
    public LinearLayout changeImageLayout;
    public TextView errorText;
    /**
     * Each supported pick sets exactly one of these six flags and clears the others. Other
     * outcomes leave them as they were. The CTA tests them in the order jpeg, png, jpg, pdf, doc,
     * docx.
     */
    public boolean isJPEG;
    public boolean isJPG;
    public boolean isPNG;
    public boolean isPDF;
    public boolean isDOCX;
    public boolean isDOC;
    public UserDetailModel model;
    /**
     * The last CV document URL from the server, empty until the documents reply arrives. Picker
     * position 2 opens it.
     */
    public String postedUrl="";
    /**
     * The please-wait dialog shown in setUpUi. observeUserDocuments dismisses it when the
     * documents reply arrives.
     */
    public Dialog dialog;


    /**
     * The question whose short text is "CV/Resume", taken from the documents reply. While it is
     * null, a finished upload counts as a failure because the file can't be saved as an answer.
     */
    public Question question;
    public int REQUEST_DOCUMENT = 102;
    /**
     * The non-cancelable progress sheet opened by the CTA. All three observers in
     * observeImageUpload, and observeUploadLinks on failure, report success or error on it.
     */
    public FeedUploadBottomSheet uploadSheet;
    @Inject
    public OnBoardingStatusHelper statusHelper;

    /**
     * The successful post reply. moveToNext forwards its data to the feed.
     */
    public BaseResponse<PostFeedItem> postFeedItem;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public PlayerView playerView;
    /**
     * Played when the remote config value can't be parsed into both language URLs.
     */
    public String defaultVideoUrl="https://media.example/referral/horizontal%20hindi.mp4";
    /**
     * Both are read on every onResume, and only hindiUrl is handed to the player.
     */
    public String englishUrl;
    public String hindiUrl;
    public SimpleExoPlayer exoPlayer;
    /**
     * Reset to false whenever a media item is prepared, so the STATE_READY log runs once per item
     * and not on every rebuffer.
     */
    public boolean playbackStarted;

    /**
     * A single instance, kept in playerEventListener, is added to each new player.
     */
    public class PlayerEventListener implements Player.Listener {

        @Override

        public void onPlaybackStateChanged(int playbackState) {

            // Only STATE_READY is handled. Idle, buffering and ended states fall through with no
            // action.
            switch (playbackState) {

                case Player.STATE_READY:

                    // log the duration once, the first time playback is ready
                    if (!playbackStarted) {
                        // getDuration is in milliseconds; the text is padded with spaces before
                        // and after.
                        StringBuilder builder = new StringBuilder(" ");
                        builder.append(exoPlayer.getDuration());
                        builder.append("  ");
                        Log.e("storiesD", builder.toString());
                        playbackStarted = true;
                    }

                    break;

            }

        }

    }

    public PlayerEventListener playerEventListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_referral_ad_activtiy);
        // The instance is only read in this class, in onResume, which parses its
        // "referral_post_video" value.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        playerEventListener=new PlayerEventListener();


      // Stops and rewinds the inline player before opening the full-screen player, so the video
      // doesn't keep playing behind it.
      findViewById(R.id.youtube_fragment_layout).setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {

              if(exoPlayer!=null) {
                  exoPlayer.setPlayWhenReady(false);
                  if(exoPlayer!=null)
                      exoPlayer.stop();
                  exoPlayer.seekTo(0);
              }

              Intent intent=new Intent(FeedReferralAdActivtiy.this,ReferralPostVideoPlayer.class);
              startActivity(intent);
          }
      });
        
        // Order matters here. setUpUi binds views, creates the view model and loads model. The
        // watchers and click listeners need the views, and setUpData needs model and
        // countryPicker. Observers come last, which is safe because LiveData hands its latest
        // value to an observer when the observer becomes active, so the documents reply requested
        // in setUpUi is not lost.
        setUpUi();
        addTextWatchers();
        setOnClickListeners();
        setUpData();
        observeImageUpload();
        observeUploadLinks();
        observeUserDocuments();


    }






    /**
     * Builds a new player, in place of the one before, on every call. onResume calls it each time
     * the screen comes back.
     */
    private void initializePlayer(String url) {
        // Releases the old player before replacing it, so its decoder and other resources aren't
        // kept alive.
        if (exoPlayer != null) {
            exoPlayer.release();
        }

        exoPlayer = new SimpleExoPlayer.Builder(FeedReferralAdActivtiy.this).build();

        // Binds the new player to the view. Without this the view would keep the released player
        // and show nothing.
        playerView.setPlayer(exoPlayer);

        MediaItem mediaItem = MediaItem.fromUri(url);

        exoPlayer.setMediaItem(mediaItem);


        // The media has to be prepared before play can start loading and rendering it.
        exoPlayer.prepare();

        playbackStarted = false;

        // The listener is added to the new instance; the released player's listeners go with it.
        exoPlayer.addListener(playerEventListener);


        // below line is to start playback.
        exoPlayer.play();
    }




    /**
     * Reuses the current player, so initializePlayer must have run first or exoPlayer is null.
     */
    private void changeTrack(String url) {


        MediaItem mediaItem = MediaItem.fromUri(url);

        // setMediaItem replaces whatever was queued, so the old item stops when prepare runs.
        exoPlayer.setMediaItem(mediaItem);

        exoPlayer.prepare();

        playbackStarted = false;

        exoPlayer.addListener(playerEventListener);
        exoPlayer.play();
    }

    /**
     * The chosen file comes back to onActivityResult under REQUEST_DOCUMENT.
     */
    private void getFileChooserIntent() {
        startActivityForResult(documentChooser(), REQUEST_DOCUMENT);
    }

    /** The system's document chooser for a CV: Word, PDF or an image. */
    public static Intent documentChooser() {

        String[] mimeTypes =
                {"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/msword",
                        "application/pdf",
                        "image/png",
                        "image/jpg",
                        "image/jpeg"};

        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.setFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        return intent;
    }

    /**
     * Pauses, stops and rewinds when the screen is hidden. onResume builds a fresh player anyway,
     * so playback restarts from the beginning.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(exoPlayer!=null) {
            exoPlayer.setPlayWhenReady(false);
            if(exoPlayer!=null)
                exoPlayer.stop();
            exoPlayer.seekTo(0);
        }

    }

    /**
     * Option 0 opens the camera with a locked 1:1 crop and the bitmap capped at 700x700. The
     * result arrives as a Uri in the "path" extra under REQUEST_IMAGE.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(FeedReferralAdActivtiy.this, ImagePickerActivity.class);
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

    /**
     * Option 1 opens the gallery with a free aspect ratio and the same 700x700 cap.
     */
    private void launchGalleryIntent() {
        Intent intent = new Intent(FeedReferralAdActivtiy.this, ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);

        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", false);

        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 700);
        intent.putExtra("max_height", 700);

        startActivityForResult(intent, REQUEST_IMAGE);
    }


    /**
     * Chooses by the text after the last dot, ignoring case, so url must contain a dot. For
     * example, "cv.PDF" gives ".PDF" and shows the PDF icon, ".docx" falls past the ".doc" test to
     * its own icon, and "photo.jpg" is loaded itself.
     */
    private void loadImage(String url, ShapeableImageView imageView) {

        RequestBuilder<Drawable> builder;


        if (url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".pdf")) {
            builder = Glide.with(this)
                    .load(R.drawable.pdf1);

        } else if (url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".doc")) {
            builder = Glide.with(FeedReferralAdActivtiy.this)
                    .load(R.drawable.docf).centerInside();
        } else if (url.substring(url.lastIndexOf(".")).equalsIgnoreCase(".docx")) {
            builder = Glide.with(FeedReferralAdActivtiy.this)
                    .load(R.drawable.docx).centerInside();
        } else {
            Log.e("called", "custom");
            builder = Glide.with(FeedReferralAdActivtiy.this)
                    .load(url);

        }

        builder.into(imageView);
    }


    /**
     * Switches the CV card from its empty or retry state to the preview, with the change button
     * showing.
     */
    private void loadProfile(String url) {
        Log.d("image", "Image cache path: " + url);

        imageView.setVisibility(View.VISIBLE);
        uploadInitLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        changeImageLayout.setVisibility(View.VISIBLE);
        loadImage(url, imageView);

    }
    /**
     * Validates on every keystroke with the rules validateAllfields checks at submit, so a field's
     * error state updates as the user types.
     */
    public void addTextWatchers() {

        nameEditText.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // User editing
                if (nameEditText.editText.getText().toString().trim().length() >= 2 && !nameEditText.editText.getText().toString().trim().equals("")) {
                    nameEditText.validateEditText();
                } else {
                    nameEditText.invalidateEditText("Please enter atleast 2 character name");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        locationEditText.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (locationEditText.editText.getText().toString().trim().length() >= 2 && !locationEditText.editText.getText().toString().trim().equals("")) {
                    locationEditText.validateEditText();
                } else {
                    locationEditText.invalidateEditText("Please enter a valid location");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        jobTitleEditText.editText.addTextChangedListener(new TextWatcher() {

            @Override

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }


            @Override

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // User editing
                if (jobTitleEditText.editText.getText().toString().trim().length() >= 2 && !jobTitleEditText.editText.getText().toString().trim().equals("")) {
                    jobTitleEditText.validateEditText();

                } else {
                    jobTitleEditText.invalidateEditText("Please enter a valid Job Title");

                }
            }

            @Override

            public void afterTextChanged(Editable editable) {
            }

        });

        // setFilters replaces any filters the field already had. The 5-character cap means typed
        // text can't break the upper bound checked below.
        phoneNumberEditText.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        phoneNumberEditText.editText.addTextChangedListener(new TextWatcher() {

            @Override

            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

            }


            @Override

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // User editing
                if (!phoneNumberEditText.editText.getText().toString().equalsIgnoreCase("") && phoneNumberEditText.editText.getText().length() >= 2 && phoneNumberEditText.editText.getText().length() <= 5
                ) {
                    phoneNumberEditText.validateEditText();

                } else {

                    phoneNumberEditText.invalidateEditText("Please enter a valid range (2-5 digits) of payment Ex. 300");

                }
            }

            @Override

            public void afterTextChanged(Editable editable) {
            }

        });

    }


    private void showImagePickerOptions() {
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


    /**
     * Position from the picker sheet: 0 opens the camera, 1 the document chooser, 2 the current CV
     * (postedUrl, or the local uri path when no CV is on the server and postedUrl is empty). Any
     * other value does nothing.
     */
    private void showImagePickerOptions(int position) {


        if (position == 0) {
            launchCameraIntent();
        } else if (position == 1) {
            getFileChooserIntent();
        } else if (position == 2) {
            Intent intent = new Intent(this, DocumentViewActivity.class);
            intent.putExtra("docName", "CV");
            intent.putExtra("docImage", postedUrl == null || postedUrl.isEmpty() ? uri.getPath() : postedUrl);
            startActivity(intent);
        }
    }


    /**
     * The chosen country comes back through onSelectCountry.
     */
    private void showPicker() {
        countryPicker.showBottomSheet(FeedReferralAdActivtiy.this);
    }


    /**
     * Offered when a permission is permanently denied, because the permission request alone can't
     * ask again.
     */
    private void showSettingsDialog() {

        final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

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

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", getPackageName(), null);

        intent.setData(uri);

        // onActivityResult has no branch for 101, so returning from settings does nothing here;
        // the user has to tap the card again.
        startActivityForResult(intent, 101);

    }

    @Override
    public void onExperienceselected(int years, int pos) {

        // The sheet reports whole years. Validation only checks that this text is not empty.
        experienceDropdown.editText.setText(years + " Years");

    }

    /**
     * Only the views change. The currency text shown here is what the CTA sends with the post.
     */
    @Override
    public void onSelectCountry(Country country) {
        countryFlagView.setImageResource(country.getFlag());
        countryCodeText.setText(country.getCurrency());

    }

    /**
     * When the picker doesn't know the dial code, it falls back to India with INR, and country is
     * always non-null afterwards.
     */
    public void setCurrentCountry(String countryDialCode) {

        country = countryPicker.getCountryByDialCode(countryDialCode);

        if (country != null) {
            countryFlagView.setImageResource(country.getFlag());
            countryCodeText.setText(country.getCurrency());
        } else {
            country = new Country("IN", "India", "+91", R.drawable.flag_in, "INR");

            countryFlagView.setImageResource(R.drawable.flag_in);
            countryCodeText.setText("INR");

        }

    }

    public void setOnClickListeners() {

        // Stops the video, returns result code 304 with an empty intent and closes the screen.
        findViewById(R.id.cross).setOnClickListener(view -> {
            if(exoPlayer!=null) {
                exoPlayer.setPlayWhenReady(false);
                if(exoPlayer!=null)
                    exoPlayer.stop();
                exoPlayer.seekTo(0);
            }
            Intent returnIntent = new Intent();
            setResult(304,returnIntent);
            finish();

        });

        CurrencyPicker.Builder builder = new CurrencyPicker.Builder().with(FeedReferralAdActivtiy.this).listener(FeedReferralAdActivtiy.this);


        builder.theme(2);
        builder.canSearch(true);
        countryPicker = builder.build();
        experienceDropdown.editText.setOnClickListener(view -> {
            JobExperienceScrollerBottomSheet bottomSheet = new JobExperienceScrollerBottomSheet();
            bottomSheet.setListener(FeedReferralAdActivtiy.this);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });
        countryCodeLayout.setOnClickListener(view -> {
            showPicker();
        });


        // Six means the five text checks plus a non-null uri. The tag lookup keeps a second tap
        // from opening another upload sheet. Without a new file the post goes out at once;
        // otherwise the extension decides the upload-links request, always with the "image" type,
        // and observeUploadLinks continues the chain.
        ctaButton.setOnClickListener(view -> {
            if (validateAllfields() == 6) {
                if (getSupportFragmentManager().findFragmentByTag("Upload") == null) {
                    uploadSheet = FeedUploadBottomSheet.newInstance(true);
                    uploadSheet.setCancelable(false);
                    uploadSheet.show(getSupportFragmentManager(), "Upload");
                }

                if (!isImageSelected && !isImageChanged) {
                    // Each call creates a fresh random UUID as the last argument.
                    feedViewModel.postReferralFeedItem(nameEditText.editText.getText().toString().trim(),
                            jobTitleEditText.editText.getText().toString().trim()
                            , experienceDropdown.editText.getText().toString().trim(),
                            phoneNumberEditText.editText.getText().toString().trim(),
                            countryCodeText.getText().toString().trim(), imageUploadUrl, locationEditText.editText.getText().toString(), "REFERRAL_AD", UUID.randomUUID().toString());

                }
                else if(isJPEG)
                    feedViewModel.getUploadLinks("jpeg","image",false);

                else if(isPNG)
                    feedViewModel.getUploadLinks("png","image",false);
                else if(isJPG)
                    feedViewModel.getUploadLinks("jpg","image",false);
                else if(isPDF)
                    feedViewModel.getUploadLinks("pdf","image",false);
                else if(isDOC)
                    feedViewModel.getUploadLinks("doc","image",false);
                else if(isDOCX)
                    feedViewModel.getUploadLinks("docx","image",false);
            }

        });

        // Retry, change and the empty card each open a fresh picker sheet. The sheet reports the
        // chosen option through onCTAClick.
        retryLayout.setOnClickListener(view -> {
            bottomSheet = CameraOrGalleryPickerCrowdSourcing.newInstance(false);
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });

        changeImageLayout.setOnClickListener(view -> {
            bottomSheet = CameraOrGalleryPickerCrowdSourcing.newInstance(false);
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());
        });

        uploadInitLayout.setOnClickListener(view -> {
            bottomSheet = CameraOrGalleryPickerCrowdSourcing.newInstance(false);
            bottomSheet.setCancelable(true);
            bottomSheet.show(getSupportFragmentManager(), bottomSheet.getTag());

        });
    }


    /**
     * Reads the model loaded in setUpUi. Fields are filled after addTextWatchers has run.
     */
    public void setUpData() {

        nameEditText.setText(model.getName());
        // Shows the bare number of years, for example 3 becomes "3". The experience sheet later
        // writes "3 Years".
        experienceDropdown.setText(new StringBuilder().append(model.getExperienceYears()).toString());
        setCurrentCountry(model.getCountryCode());
        String currentLocation = "Not Found";
        // Each part is lowercased and then capitalized, and a part is used only when the part
        // above it exists. For example, city "PUNE", state "MAHARASHTRA" and country "INDIA" give
        // "Pune, Maharashtra, India". "Not Found" is not empty, so it passes the location check.
        if (model.getCountryId() != null && !model.getCountryId().equalsIgnoreCase("")) {
            currentLocation = WordUtils.capitalize(model.getCountryId().toLowerCase());
            if (model.getStateId() != null && !model.getStateId().equalsIgnoreCase("")) {
                currentLocation = WordUtils.capitalize(model.getStateId().toLowerCase()) + ", " + WordUtils.capitalize(model.getCountryId().toLowerCase());

                if (model.getCityId() != null && !model.getCityId().equalsIgnoreCase("")) {
                    currentLocation = WordUtils.capitalize(model.getCityId().toLowerCase()) + ", " + WordUtils.capitalize(model.getStateId().toLowerCase()) + ", " + WordUtils.capitalize(model.getCountryId().toLowerCase());
                }
            }
        }

        locationEditText.setText(currentLocation);

        // Needs at least one title in the model.
        jobTitleEditText.setText(model.getTitles().get(0));

    }

    public void setUpUi() {
        scrollView = findViewById(R.id.scrollView);
        nameEditText = findViewById(R.id.name_edit_text);
        experienceDropdown = findViewById(R.id.experience_edit_text);
        locationEditText = findViewById(R.id.location_edit_text);
        jobTitleEditText = findViewById(R.id.job_search_edit_text);
        phoneNumberEditText = findViewById(R.id.phone_number_et);
        countryCodeLayout = findViewById(R.id.countryCodePicker);
        countryFlagView = findViewById(R.id.country_flag);
        countryCodeText = findViewById(R.id.country_code);
        // The view model is created here, before setUpUi requests documents from it.
        feedViewModel = new ViewModelProvider(FeedReferralAdActivtiy.this, viewModelFactory).get(FeedViewModel.class);
        ctaButton = findViewById(R.id.cta);
        imageView = findViewById(R.id.image);
        retryLayout = findViewById(R.id.retry_button);
        uploadInitLayout = findViewById(R.id.upload_init_layout);
        changeImageLayout = findViewById(R.id.change_image_button);
        errorText = findViewById(R.id.error_text);
        playerView = findViewById(R.id.idExoPlayerVIew);



        // Not cancelable. It covers the form until observeUserDocuments dismisses it, so the CV
        // prefill happens before the user can pick a file.
        dialog = new Dialog(FeedReferralAdActivtiy.this);

        dialog.setCancelable(false);

        dialog.setContentView(R.layout.please_wait_alert);

        // Dims the screen behind the dialog to 85%. The transparent window background lets the
        // layout's own shape show through.
        dialog.getWindow().getAttributes().dimAmount = 0.85f;

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,

                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();

        // Requested before any observer exists. LiveData keeps the reply and delivers it when
        // observeUserDocuments registers.
        feedViewModel.getUserDocuments();

        // Loaded after the request is sent but before setUpData reads it.
        model = statusHelper.getUser(sharedPreferences);


    }

    /**
     * The CV-missing state: red dotted border and message, with both the retry and change buttons
     * hidden.
     */
    public void showCVError(String errorMessage) {


        errorText.setVisibility(View.VISIBLE);
        RelativeLayout parent = findViewById(R.id.image_layout);

        parent.setBackgroundResource(R.drawable.dotted_back_error);

        errorText.setText(errorMessage);
        retryLayout.setVisibility(View.GONE);
        changeImageLayout.setVisibility(View.GONE);

        // The scroll target is the grandparent's top plus the card's top within its own parent.
        // For example, 400 + 30 scrolls to 430.
        ViewGroup layout = (ViewGroup) parent.getParent().getParent();

        int layoutTopPosition = layout.getTop();

        int viewTopPositionWithinLayout = parent.getTop();
        int y = layoutTopPosition + viewTopPositionWithinLayout;
        scrollView.smoothScrollTo(0, y);
    }

    /**
     * The failed-file state: a red image background and the retry button. Unlike showCVError, it
     * keeps the retry button visible.
     */
    public void showError(String errorMessage) {


        errorText.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.color.quantum_googredA100);
        errorText.setText(errorMessage);
        retryLayout.setVisibility(View.VISIBLE);
        changeImageLayout.setVisibility(View.GONE);
    }

    public void showSuccess() {
        // INVISIBLE keeps the error line's space, so the form doesn't shift when the message goes
        // away.
        errorText.setVisibility(View.INVISIBLE);
        retryLayout.setVisibility(View.GONE);
        RelativeLayout parent = findViewById(R.id.image_layout);

        parent.setBackgroundResource(R.drawable.dotted_back);
        changeImageLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Returns how many of the six checks pass, from 0 to 6. Each failing field scrolls to itself,
     * and the last failing one in order is where the scroll ends. For example, an empty name and
     * an empty location leave the view at the location field.
     */
    public int validateAllfields() {

        int count = 0;

        if (!nameEditText.editText.getText().toString().equalsIgnoreCase("") && nameEditText.editText.getText().toString().trim().length() >= 2) {
            count++;
            nameEditText.validateEditText();
        } else {

            nameEditText.invalidateEditText("Please enter atleast 2 character name");
            ViewGroup layout = (ViewGroup) nameEditText.getParent().getParent();

            int layoutTopPosition = layout.getTop();

            int viewTopPositionWithinLayout = nameEditText.getTop();
            int y = layoutTopPosition + viewTopPositionWithinLayout;
            scrollView.smoothScrollTo(0, y);
        }

        if (!jobTitleEditText.editText.getText().toString().equalsIgnoreCase("") && jobTitleEditText.editText.getText().toString().trim().length() >= 2) {
            count++;
            jobTitleEditText.validateEditText();

        } else {


            jobTitleEditText.invalidateEditText("Please enter a valid Job Title");
            ViewGroup layout = (ViewGroup) jobTitleEditText.getParent().getParent();

            int layoutTopPosition = layout.getTop();

            int viewTopPositionWithinLayout = jobTitleEditText.getTop();
            int y = layoutTopPosition + viewTopPositionWithinLayout;
            scrollView.smoothScrollTo(0, y);

        }

        // Experience and location are only checked for being non-empty.
        if (!experienceDropdown.editText.getText().toString().equalsIgnoreCase("")) {
            count++;
            experienceDropdown.validateEditText();

        } else {


            experienceDropdown.invalidateEditText("Please enter a valid experience");
            ViewGroup layout = (ViewGroup) experienceDropdown.getParent().getParent();

            int layoutTopPosition = layout.getTop();

            int viewTopPositionWithinLayout = experienceDropdown.getTop();
            int y = layoutTopPosition + viewTopPositionWithinLayout;
            scrollView.smoothScrollTo(0, y);

        }

        if (!locationEditText.editText.getText().toString().equalsIgnoreCase("")) {
            count++;
            locationEditText.validateEditText();

        } else {


            locationEditText.invalidateEditText("Please enter a valid location");
            ViewGroup layout = (ViewGroup) locationEditText.getParent().getParent();

            int layoutTopPosition = layout.getTop();

            int viewTopPositionWithinLayout = locationEditText.getTop();
            int y = layoutTopPosition + viewTopPositionWithinLayout;
            scrollView.smoothScrollTo(0, y);

        }

        if (!phoneNumberEditText.editText.getText().toString().equalsIgnoreCase("") && phoneNumberEditText.editText.getText().length() >= 2 && phoneNumberEditText.editText.getText().length() <= 5
        ) {
            count++;
            phoneNumberEditText.validateEditText();

        } else {


            ViewGroup layout = (ViewGroup) phoneNumberEditText.getParent().getParent();

            int layoutTopPosition = layout.getTop();

            int viewTopPositionWithinLayout = phoneNumberEditText.getTop();
            int y = layoutTopPosition + viewTopPositionWithinLayout;
            scrollView.smoothScrollTo(0, y);
            phoneNumberEditText.invalidateEditText("Please enter a valid range (2-5 digits) of payment Ex. 300");

        }

        // Only presence is checked here. The file's type was already checked when it was picked.
        if (uri != null) {
            count++;
           showSuccess();


        } else {

            showCVError("Please select a valid CV");

        }

        return count;

    }

    public void observeImageUpload(){
        // The second half of the upload chain: the upload result, then the saved answer, then the
        // post reply. Each of these reports to uploadSheet.
        feedViewModel.uploadImageLiveData.observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject jsonObject) {
                // Without the CV question (the documents request failed or has none) the upload
                // can't be saved as an answer, so it ends in the failure state.
                if (jsonObject.get("boolean").getAsBoolean() && question != null) {
                    uploadSheet.showSuccess();
                    showSuccess();
                    // Selects every choice tagged USER_CV, ignoring case, and collects its id.
                    // With no such choice, the placeholder carries an empty id list.
                    ArrayList<String> choiceIds = new ArrayList<>();
                    for (int i = 0; i < question.getChoices().size(); i++) {
                        if( question.getChoices().get(i).getTagIdentifier()!=null &&
                                question.getChoices().get(i).getTagIdentifier().equalsIgnoreCase("USER_CV")) {
                            question.getChoices().get(i).setSelected(true);
                            choiceIds.add(question.getChoices().get(i).getId());
                        }
                    }

                    ArrayList<Placeholder> list = new ArrayList<>();

                    // Points the answer at imageUploadUrl, the "get" link stored by
                    // observeUploadLinks.
                    Placeholder placeholder = new Placeholder();
                    placeholder.setImageUrl(imageUploadUrl);
                    placeholder.setNeedsUpload(true);
                    placeholder.setImageInvalid(false);
                    placeholder.setChoiceIds(choiceIds);
                    placeholder.setShowError(false);

                    list.add(placeholder);
                    // The reply arrives in the saveAnswers observer below.
                    feedViewModel.saveAnswers(question, list);

                } else {
                    uploadSheet.showError();
                    showError("Image Upload Failed");
                }
            }
        });
        // A saved answer triggers the feed post. A null response ends the chain in the failure state.
        feedViewModel.saveAnswers.observe(this, new Observer<BaseResponse<QuestionResponse>>() {
            @Override
            public void onChanged(BaseResponse<QuestionResponse> response) {
                if (response != null) {

                   feedViewModel.postReferralFeedItem(nameEditText.editText.getText().toString().trim(),
                            jobTitleEditText.editText.getText().toString().trim()
                            , experienceDropdown.editText.getText().toString().trim(),
                            phoneNumberEditText.editText.getText().toString().trim(),
                            countryCodeText.getText().toString().trim(), imageUploadUrl, locationEditText.editText.getText().toString(), "REFERRAL_AD", UUID.randomUUID().toString());

                } else {
                    uploadSheet.showError();
                }
            }
        });
        feedViewModel.postFeedItem.observe(this, new Observer<BaseResponse<PostFeedItem>>() {
            @Override
            public void onChanged(BaseResponse<PostFeedItem> postResponse) {
                // Keeps the reply so moveToNext can pass its data on when the sheet calls it.
                if (postResponse != null) {
                    uploadSheet.showSuccess();
                    postFeedItem = postResponse;
                } else {
                    uploadSheet.showError();
                }
            }
        });
    }

    public void observeUploadLinks(){
        // A successful links reply holds a "post" link, which receives the file at uri, and a
        // "get" link, which becomes the URL saved and posted. A null reply ends the chain in the
        // failure state.
        feedViewModel.uploadLinksLiveData.observe(this, new Observer<JsonObject>() {
            @Override
            public void onChanged(JsonObject jsonObject) {
                if (jsonObject != null) {
                    if (jsonObject.has("post") && jsonObject.get("post") != null) {
                        feedViewModel.uploadImage(uri, jsonObject.get("post").getAsString(), false);
                    }
                    if (jsonObject.has("get") && jsonObject.get("get") != null)
                        imageUploadUrl = jsonObject.get("get").getAsString();
                } else {
                    uploadSheet.showError();

                    showError("Image Upload Failed");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera or gallery result. The picker returns a file Uri in the "path" extra, and its
        // extension sets the type flags.
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Closes the picker sheet on any successful result, even before the data is
                // checked.
                bottomSheet.dismiss();
                if (data != null) {
                    uri = data.getParcelableExtra("path");


                    if (uri != null && uri.getPath() != null) {
                        // Takes the text after the last dot of the path. For example,
                        // ".../IMG_1.JPG" gives ".JPG", which matches jpg ignoring case.
                        String extension = uri.getPath().substring(uri.getPath().lastIndexOf("."));
                        if (extension.equalsIgnoreCase(".png")) {
                            Log.e("imageUp", "png file");
                            isImageSelected = true;
                            isPNG = true;
                            isJPG= false;
                            isJPEG= false;
                            isPDF = false;
                            isDOCX= false;
                            isDOC= false;
                            ctaButton.validateButton();
                            showSuccess();
                        }else if (extension.equalsIgnoreCase(".jpg")){
                            Log.e("imageUp", "jpg file");
                            isImageSelected = true;
                            isJPG= true;
                            isPNG = false;
                            isJPEG= false;
                            isPDF = false;
                            isDOCX= false;
                            isDOC= false;
                            ctaButton.validateButton();
                            showSuccess();
                        }else if (extension.equalsIgnoreCase(".jpeg")) {
                            Log.e("imageUp", "jepg file");
                            isImageSelected = true;
                            isJPEG= true;
                            isJPG= false;
                            isPNG = false;
                            isPDF = false;
                            isDOCX= false;
                            isDOC= false;
                            ctaButton.validateButton();
                            showSuccess();
                        } else if (extension.equalsIgnoreCase(".pdf")) {
                            Log.e("imageUp", "jepg file");
                            isImageSelected = true;
                            isJPEG= false;
                            isJPG= false;
                            isPNG = false;
                            isDOC= false;
                            isPDF = true;
                            isDOCX= false;
                            ctaButton.validateButton();
                            showSuccess();
                        } else if (extension.equalsIgnoreCase(".doc")) {
                            Log.e("imageUp", "jepg file");
                            isImageSelected = true;
                            isJPEG= false;
                            isJPG= false;
                            isPNG = false;
                            isDOCX= false;
                            isPDF= false;
                            isDOC= true;
                            ctaButton.validateButton();
                            showSuccess();
                        }  else if (extension.equalsIgnoreCase(".docx")) {
                            Log.e("imageUp", "jepg file");
                            isImageSelected = true;
                            isJPEG= false;
                            isJPG= false;
                            isPNG = false;
                            isPDF= false;
                            isDOCX= true;
                            isDOC= false;
                            ctaButton.validateButton();
                            showSuccess();
                        } else {

                            showError("Sorry! This file format is not supported. Please try .jpg, .png or .jpeg");
                            isImageSelected = false;
                            isImageChanged = false;

                        }

                    } else {

                        showError("Sorry! Unable to get this image.");
                        isImageSelected = false;
                        isImageChanged = false;
                        Glide.with(this).load(R.drawable.dum_pic).into(imageView);
                        return;
                    }


                    loadProfile(uri.toString());


                } else {

                    showError("Sorry! Unable to get this image.");
                    isImageSelected = false;
                    isImageChanged = false;
                    Glide.with(this).load(R.drawable.dum_pic).into(imageView);

                }
            }
        } else if (requestCode == REQUEST_DOCUMENT ) {
            if (resultCode == Activity.RESULT_OK) {

                bottomSheet.dismiss();
                if (data != null) {
                    uri = data.getData();
                    if (uri != null && uri.getPath() != null) {
                        try {
                            if (uri != null && uri.getPath() != null) {
                                ParcelFileDescriptor parcelFileDescriptor =
                                        getContentResolver().openFileDescriptor(uri, "r");
                                if (parcelFileDescriptor != null) {
                                    FileInputStream inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                                    String filename = queryName(getContentResolver(),uri);
                                    // getName drops any directory part of the display name, so
                                    // "docs/cv.pdf" becomes cacheDir/cv.pdf. A file with the same
                                    // name there is overwritten.
                                    File file = new File(getCacheDir(), new File(filename).getName());


                                    FileOutputStream outputStream = new FileOutputStream(file);
                                    org.apache.commons.io.IOUtils.copy(inputStream, outputStream);
                                    outputStream.close();
                                    parcelFileDescriptor.close();
                                    // From here on, uri is a plain absolute path without a scheme,
                                    // which validateAllfields and the uploader receive.
                                    uri = Uri.parse(file.getAbsolutePath());
                                    // A name with no dot makes substring throw. The catch below
                                    // then turns that into the error state.
                                    String extension = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."));
                                    if (extension.equalsIgnoreCase(".png")) {
                                        Log.e("imageUp", "png file");
                                        isImageSelected = true;
                                        isPNG = true;
                                        isJPG= false;
                                        isJPEG= false;
                                        isPDF = false;
                                        isDOCX= false;
                                        isDOC= false;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    }else if (extension.equalsIgnoreCase(".jpg")){
                                        Log.e("imageUp", "jpg file");
                                        isImageSelected = true;
                                        isJPG= true;
                                        isPNG = false;
                                        isJPEG= false;
                                        isPDF = false;
                                        isDOCX= false;
                                        isDOC= false;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    }else if (extension.equalsIgnoreCase(".jpeg")) {
                                        Log.e("imageUp", "jepg file");
                                        isImageSelected = true;
                                        isJPEG= true;
                                        isJPG= false;
                                        isPNG = false;
                                        isPDF = false;
                                        isDOCX= false;
                                        isDOC= false;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    } else if (extension.equalsIgnoreCase(".pdf")) {
                                        Log.e("imageUp", "jepg file");
                                        isImageSelected = true;
                                        isJPEG= false;
                                        isJPG= false;
                                        isPNG = false;
                                        isDOC= false;
                                        isPDF = true;
                                        isDOCX= false;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    } else if (extension.equalsIgnoreCase(".doc")) {
                                        Log.e("imageUp", "jepg file");
                                        isImageSelected = true;
                                        isJPEG= false;
                                        isJPG= false;
                                        isPNG = false;
                                        isDOCX= false;
                                        isPDF= false;
                                        isDOC= true;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    }  else if (extension.equalsIgnoreCase(".docx")) {
                                        Log.e("imageUp", "jepg file");
                                        isImageSelected = true;
                                        isJPEG= false;
                                        isJPG= false;
                                        isPNG = false;
                                        isPDF= false;
                                        isDOCX= true;
                                        isDOC= false;
                                        ctaButton.validateButton();
                                        showSuccess();
                                    } else {

                                        showError("Sorry! This file format is not supported. Please try .jpg, .png or .jpeg");
                                        isImageSelected = false;
                                        isImageChanged = false;
                                        // Clearing uri makes the CV check in validateAllfields
                                        // fail until a supported file is chosen.
                                        uri = null;

                                    }

                                    // The preview uses the cached copy's path; an unsupported file
                                    // keeps the error and its retry button instead.
                                    if (isImageSelected)
                                        loadProfile(file.getAbsolutePath());
                                }
                            }


                        } catch (Exception ex) {
                            showError("Sorry! Unable to get this image.");
                            isImageSelected = false;
                            isImageChanged = false;
                            uri = null;
                            Glide.with(this).load(R.drawable.dum_pic).into(imageView);

                        }

                    }else {

                        showError("Sorry! Unable to get this image.");
                        isImageSelected = false;
                        isImageChanged = false;
                        Glide.with(this).load(R.drawable.dum_pic).into(imageView);

                    }
                } else {

                    showError("Sorry! Unable to get this image.");
                    isImageSelected = false;
                    isImageChanged = false;
                    Glide.with(this).load(R.drawable.dum_pic).into(imageView);

                }


            }
        }
    }

    /**
     * Called by the picker sheet for each option. Both permissions are requested for every
     * position, and the option runs only when both are granted. A permanent denial offers settings
     * instead, and an ordinary denial does nothing.
     */
    @Override
    public void onCTAClick(int position) {
        Dexter.withActivity(FeedReferralAdActivtiy.this)

                .withPermissions(

                        Manifest.permission.CAMERA,

                        Manifest.permission.WRITE_EXTERNAL_STORAGE)

                .withListener(new MultiplePermissionsListener() {

                    @Override

                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {

                        // Continues straight to the system prompt without showing an explanation
                        // first.
                        token.continuePermissionRequest();

                    }


                    @Override

                    public void onPermissionsChecked(MultiplePermissionsReport report) {

                        if (report.areAllPermissionsGranted()) {
                            showImagePickerOptions(position);
                        }

                        if (report.isAnyPermissionPermanentlyDenied()) {

                            showSettingsDialog();

                        }

                    }

                }).check();
    }

    /**
     * Called by the upload sheet. After a successful post it sends REFRESHPOSTS, a random id and
     * the new item on EventBus so the feed can show it. The screen closes either way.
     */
    @Override
    public void moveToNext() {
        if (postFeedItem != null) {
            if (postFeedItem.getData() != null) {
                Events.FeedFragmentMessages feedFragmentMessages = new Events.FeedFragmentMessages(IntentExtras.REFRESHPOSTS.toString(), UUID.randomUUID().getLeastSignificantBits(), postFeedItem.getData());
                EventBus.getDefault().post(feedFragmentMessages);
            }
        }
       finish();
    }

    private void observeUserDocuments() {


        // The dialog is dismissed on every reply, including null or unsuccessful ones. The last
        // question whose short text is "CV/Resume", ignoring case, becomes question. Every
        // document in every answer is applied in turn, so the last one wins. For example, answers
        // [a.pdf] and [b.jpg] leave b.jpg as the preview, uri, postedUrl and imageUploadUrl.
        feedViewModel.userDocumentsLiveData.observe(this, new Observer<BaseResponse<QuestionsForTags>>() {
            @Override
            public void onChanged(BaseResponse<QuestionsForTags> questionsForTagsBaseResponse) {




                    if(dialog!=null)
                        dialog.dismiss();
                    if (questionsForTagsBaseResponse != null && questionsForTagsBaseResponse.isSuccess() && questionsForTagsBaseResponse.getData() != null) {
                        if (questionsForTagsBaseResponse.getData().getQuestions().size() > 0) {
                            List<Question> questions = questionsForTagsBaseResponse.getData().getQuestions();
                            for (int i = 0; i < questions.size(); i++) {
                                if (questions.get(i).getShortText().equalsIgnoreCase("CV/Resume")) {
                                    question = questions.get(i);
                                    for (int j = 0; j < questions.get(i).getAnswers().size(); j++) {
                                        for (int k = 0; k < questions.get(i).getAnswers().get(j).getDocuments().size(); k++) {
                                            postedUrl = questions.get(i).getAnswers().get(j).getDocuments().get(k);
                                            uri = Uri.parse(questions.get(i).getAnswers().get(j).getDocuments().get(k));
                                            imageUploadUrl = questions.get(i).getAnswers().get(j).getDocuments().get(k);
                                            loadProfile(questions.get(i).getAnswers().get(j).getDocuments().get(k));
                                            // Clearing both flags makes the CTA post this server
                                            // URL directly instead of uploading it again.
                                            isImageChanged = false;
                                            isImageSelected = false;

                                        }
                                    }

                                }
                            }
                        }
                    }



            }
        });
    }

    /**
     * Tries the display name from OpenableColumns first, then the last segment of a path from
     * UriUtils, for example ".../Download/cv.pdf" gives "cv.pdf". The fixed fallback names end in
     * ".mp4", which onActivityResult rejects as an unsupported format.
     */
    private String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor =
                resolver.query(uri, null, null, null, null);
        if(returnCursor!=null) {
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            returnCursor.moveToFirst();
            String name = returnCursor.getString(nameIndex);
            returnCursor.close();
            if (name != null) {
                return name;
            } else {

                String filePath = UriUtils.getPathFromUri(this, uri);
                if (filePath != null) {
                    int lastSlashIndex = filePath.lastIndexOf('/');
                    if (lastSlashIndex != -1) {
                        filePath = filePath.substring(lastSlashIndex +1);
                    }
                }

                return filePath != null ? filePath : "noname.mp4";

            }
        }else{

            Toast.makeText(getApplicationContext(),"return cursor null",Toast.LENGTH_SHORT).show();
            return "nocv.mp4";
        }
    }
    /**
     * Required by the sheet callback. This screen has nothing to share, so the method does
     * nothing.
     */
    @Override
    public void shareItem() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exoPlayer != null) {
            // Frees the player's resources when the activity is destroyed.
            exoPlayer.release();
        }
    }

    @Override
    public void onBackPressed() {

        // Stops and rewinds the video before the default back handling closes the screen.
        if(exoPlayer!=null) {
            exoPlayer.setPlayWhenReady(false);
            if(exoPlayer!=null)
                exoPlayer.stop();
            exoPlayer.seekTo(0);
        }
        super.onBackPressed();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Expects a JSON object with "englishUrl" and "hindiUrl" keys. Anything else throws
        // JSONException and plays the default video. Because a new player is built on each resume,
        // playback restarts each time the screen returns.
        try
        {
            String response=mFirebaseRemoteConfig.getString("referral_post_video");
            JSONObject jsonObject=new JSONObject(response);
            englishUrl=jsonObject.getString("englishUrl");
            hindiUrl=jsonObject.getString("hindiUrl");
            initializePlayer(hindiUrl);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            initializePlayer(defaultVideoUrl);

        }


    }

}
