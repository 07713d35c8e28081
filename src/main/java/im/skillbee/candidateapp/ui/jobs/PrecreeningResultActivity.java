/*
 * Shows the outcome of a job pre-screening and, for a shortlisted candidate, lets them reach the
 * employer's HR by phone call or WhatsApp. onCreate reads the job and status from the intent
 * extras and parses the post-apply config from Firebase Remote Config with Gson. For a shortlisted
 * status it asks the view model for employer contacts. The contacts observer stores the phone
 * list, counts the call- and WhatsApp-enabled numbers and shows the matching buttons. Button taps
 * pass the current hour and weekday to contactHr or contactWhatsapp, which record the matched
 * country in pos and then act on a single enabled number or open a bottom sheet.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.MainActivity;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Country;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.Phone;
import im.skillbee.candidateapp.models.Phones;
import im.skillbee.candidateapp.models.PostApplyConfigs;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Injected fields are filled by DaggerAppCompatActivity during onCreate, so they can be used only
 * after super.onCreate. The public fields below are shared between onCreate's listeners and the
 * two contact methods.
 */
public class PrecreeningResultActivity extends DaggerAppCompatActivity {

    @Inject
    public ViewModelProviderFactory viewModelProviderFactory;

    @Inject
    public SharedPreferences sharedPreferences;

    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;

    /**
     * Obtained in onCreate through viewModelProviderFactory; its employerContacts LiveData feeds
     * the contacts observer.
     */
    public EmployerDetailViewModel viewModel;

    public FirebaseAnalytics analyticsManager;

    public FirebaseRemoteConfig mFirebaseRemoteConfig;

    public LinearLayout shortlistedStatusLayout, rejectedStatusLayout;
    public RelativeLayout shareInLayout, callCTA, whatsappCTA;
    public ProgressBar shareProgressBar, shareProgressBarEmail, shareProgressBarLock;
    /**
     * Null until the first contacts response carrying a non-null list. The click handlers test it
     * to choose between a contact method and the not-available sheet, and the contact methods read
     * only index 0 for the country lookup.
     */
    public ArrayList<Phone> phones;
    public UserDetailModel userDetail;
    public JobDetails jobDetails;
    /**
     * Set by the last contactHr or contactWhatsapp call. It keeps its previous value when no
     * configured country matches the first number's country code.
     */
    public boolean isWorkingNow = false;
    public PostApplyConfigs postApplyConfig;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday),
     * so Wednesday (4) maps to index 3, "wednesday". Holiday names in the config are compared with
     * these ignoring case.
     */
    public String[] weekDays = new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
    @Inject
    public OnBoardingStatusHelper onBoardingHelper;
    /**
     * Index into configs.getCountries() of the country matched by the last contact check, and 0
     * until a match. The not-available sheets read their texts from this entry.
     */
    public int pos = 0;
    /**
     * Counts of call- and WhatsApp-enabled numbers in the latest contacts response. A count of 1
     * means act directly, and more than 1 means show a picker sheet.
     */
    public int callEnabledCount = 0, whatsappEnabledCount = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_precreening_result);
        viewModel = new ViewModelProvider(this, viewModelProviderFactory).get(EmployerDetailViewModel.class);
        // The cross button only finishes this screen.
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        analyticsManager = FirebaseAnalytics.getInstance(getApplicationContext());

        rejectedStatusLayout = findViewById(R.id.rejected_status_layout);
        shortlistedStatusLayout = findViewById(R.id.shortlisted_status_layout);
        shareProgressBar = findViewById(R.id.share_pb);
        shareInLayout = findViewById(R.id.share_in_lay);

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A JSON string that Gson parses below into PostApplyConfigs. Its countries list supplies
        // working hours, holidays and sheet texts.
        String config  = mFirebaseRemoteConfig.getString("post_apply_config_v2");
        userDetail = onBoardingStatusHelper.getUser(sharedPreferences);

        // Declared final so the click listeners can capture it; every contact path indexes its
        // countries list.
        final PostApplyConfigs configs = new GsonBuilder().create().fromJson(config, new TypeToken<PostApplyConfigs>() {
        }.getType());
        // The extras bundle must be present. The shortlisted branch reads jobDetails, so a
        // shortlisted status also needs a datum extra.
        if (getIntent().getExtras().containsKey("datum")) {
            jobDetails = getIntent().getParcelableExtra("datum");
        }
        if(getIntent().getExtras().containsKey("status"))
        {
            // Status is matched ignoring case. Any value other than SHORTLISTED or REJECTED leaves
            // both layouts as the layout file sets them and starts no fetch.
            if(getIntent().getExtras().getString("status").equalsIgnoreCase("SHORTLISTED"))
            {
                rejectedStatusLayout.setVisibility(View.GONE);
                shortlistedStatusLayout.setVisibility(View.VISIBLE);
                // The job role id is turned into a String through a StringBuilder. The result
                // arrives through viewModel.employerContacts, which is observed below.
                viewModel.getGetEmployerContacts(new StringBuilder("").append(jobDetails.getJobRoleId()).toString(), jobDetails.getJobId());

            }
            else if(getIntent().getExtras().getString("status").equalsIgnoreCase("REJECTED"))
            {
                rejectedStatusLayout.setVisibility(View.VISIBLE);
                shortlistedStatusLayout.setVisibility(View.GONE);
                findViewById(R.id.cta).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent     intent = new Intent(PrecreeningResultActivity.this, MainActivity.class);
                        intent.putExtra("openJobs",true);
                        // NEW_TASK together with CLEAR_TASK discards the current task, so pressing
                        // back on the jobs screen does not return here.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        startActivity(intent);

                    }
                });
            }
        }
        callCTA = findViewById(R.id.CTAButton);
        whatsappCTA = findViewById(R.id.whatsapp_cta);
        // LiveData delivers its current value once the activity is started, so a response that
        // arrives before this registration is still seen.
        viewModel.employerContacts.observe(this, new Observer<BaseResponse<Phones>>() {
            @Override
            public void onChanged(BaseResponse<Phones> phonesBaseResponse) {
                // A null response, data or list leaves the buttons as laid out and phones
                // unchanged.
                if (phonesBaseResponse != null && phonesBaseResponse.getData() != null && phonesBaseResponse.getData().getPhones() != null) {
                    phones = phonesBaseResponse.getData().phones;
                    // The size check catches an empty list: both buttons are hidden and the
                    // heading texts switch to the details-shared message.
                    if (phones == null || phones.size() == 0) {
                        Log.e("HR", "phone number null or zero");
                        callCTA.setVisibility(View.GONE);
                        whatsappCTA.setVisibility(View.GONE);

                        ((TextView) findViewById(R.id.sub_head)).setText("आपका विवरण कंपनी के साथ साझा किया जाता है, कंपनी अगले चरणों के लिए आपसे संपर्क करेगी");
                        ((TextView) findViewById(R.id.heading)).setText(Html.fromHtml("<b>Your details are shared with the company, the company will contact you for next steps</b>"));

                    }else {
                        Log.e("HR", "phone number non zero");
                        boolean isWhatsappEnabled = false, isCallEnabled = false;
                        // The counters are counted afresh for each emission of employerContacts;
                        // contactHr and contactWhatsapp branch on their exact values (0, 1, more
                        // than 1).
                        whatsappEnabledCount = 0;
                        callEnabledCount = 0;
                        // One number can count toward both totals. For example, phones with flags
                        // (call true, WhatsApp true) and (call true, WhatsApp false) give
                        // callEnabledCount 2 and whatsappEnabledCount 1.
                        for (int i = 0; i < phones.size(); i++) {
                            if (phones.get(i).getIsWhatsappEnabled()) {
                                whatsappEnabledCount++;
                                isWhatsappEnabled = true;
                            }
                            if (phones.get(i).getIsCallEnabled()) {
                                callEnabledCount++;
                                isCallEnabled = true;
                            }
                        }
                        if (!isWhatsappEnabled) {
                            whatsappCTA.setVisibility(View.GONE);
                        } else {
                            whatsappCTA.setVisibility(View.VISIBLE);
                            final Bundle bundle = new Bundle();
                            bundle.putString("eventType", "whatsappHR");
                            // The visibility events are logged on every emission that shows a
                            // button, so a repeated emission logs them again.
                            analyticsManager.logEvent("whatsappButtonVisible", bundle);
                        }
                        if (!isCallEnabled) {
                            callCTA.setVisibility(View.GONE);
                        } else {
                            callCTA.setVisibility(View.VISIBLE);
                            final Bundle bundle = new Bundle();
                            bundle.putString("eventType", "callHR");
                            analyticsManager.logEvent("callButtonVisible", bundle);
                        }
                        // Reached when the list has numbers but none accepts calls or WhatsApp;
                        // the outcome is the same as for an empty list.
                        if( !isCallEnabled && !isWhatsappEnabled)
                        {
                            Log.e("HR", "nothing enabled");
                            callCTA.setVisibility(View.GONE);
                            whatsappCTA.setVisibility(View.GONE);

                            ((TextView) findViewById(R.id.sub_head)).setText("आपका विवरण कंपनी के साथ साझा किया जाता है, कंपनी अगले चरणों के लिए आपसे संपर्क करेगी");
                            ((TextView) findViewById(R.id.heading)).setText(Html.fromHtml("Your details are shared with the company, the company will contact you for next steps"));


                        }
                    }
                }

            }
        });


        callCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Bundle bundle = new Bundle();
                bundle.putString("eventType", "callHR");
                analyticsManager.logEvent("callHRButtonTapped", bundle);

                // hour is 0 to 23 in local time. day is 1 to 7 starting from Sunday, and the
                // contact methods use it to index weekDays.
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                c.setFirstDayOfWeek(0);
                int day = c.get(Calendar.DAY_OF_WEEK);

                // Without a contacts list, the not-available sheet opens with null phones and the
                // texts of the country at pos.
                if (phones != null) {
                    contactHr(configs, hour, day);
                } else {
                    DialogFragment dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true, configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
                    dialogFragment.show(getSupportFragmentManager(), "bottomsheet");
                }
            }
        });

        // Mirrors the call handler, but routes to contactWhatsapp.
        whatsappCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Bundle bundle = new Bundle();
                bundle.putString("eventType", "whatsappHR");
                analyticsManager.logEvent("whatsappHRButtonTapped", bundle);

                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                c.setFirstDayOfWeek(0);
                int day = c.get(Calendar.DAY_OF_WEEK);

                if (phones != null) {
                    contactWhatsapp(configs, hour, day);
                } else {
                    DialogFragment dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true, configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
                    dialogFragment.show(getSupportFragmentManager(), "bottomsheet");
                }

            }
        });

    }

    // Finds the config of the HR phone's country and checks whether the given hour and weekday are working time there
    public void contactHr(PostApplyConfigs configs, int time, int day) {
        // Only the first number's country code picks the config entry, and the first entry with an
        // equal code wins.
        for (int i = 0; i < configs.getCountries().size(); i++) {
            if (phones.get(0).getCountryCode().equals(configs.getCountries().get(i).getCountryCode())) {

                Log.e("working", configs.getCountries().get(i).getWorkingHours().getInitTime() + " " + configs.getCountries().get(i).getWorkingHours().getExitTime() + " " + day + " " + configs.getCountries().get(i).getCountryName());
                // Both bounds are inclusive and compared against the hour alone. With initTime 9
                // and exitTime 18, 18:45 (hour 18) counts as working, but 19:00 does not.
                if (time >= configs.getCountries().get(i).getWorkingHours().getInitTime() && time <= configs.getCountries().get(i).getWorkingHours().getExitTime()) {
                    boolean isDayFound = false;
                    for (int j = 0; j < configs.getCountries().get(i).getHolidays().size(); j++) {

                        // day - 1 converts DAY_OF_WEEK into a weekDays index. A Friday (6) checked
                        // against a holiday list containing "Friday" sets isDayFound.
                        if (weekDays[day - 1].equalsIgnoreCase(configs.getCountries().get(i).getHolidays().get(j))) {
                            isDayFound = true;
                            break;
                        }
                    }
                    if (isDayFound) {
                        isWorkingNow = false;
                        Log.e("working", "non working days");
                    } else {
                        Log.e("working", "working hours and days");
                        isWorkingNow = true;
                    }
                } else {
                    Log.e("working", "non working hours");
                    isWorkingNow = false;
                }
                // pos is set on any match, whether or not it is working time.
                pos = i;
                break;
            }
        }
        Log.e("working", pos + " val");
        DialogFragment dialogFragment;
        if (isWorkingNow) {


            // With exactly one call-enabled number, the call goes straight to it after a
            // CALL_PHONE permission check through Dexter; no sheet is shown.
            if (phones != null && callEnabledCount==1) {
                Log.e("tapped", "inside");
                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.CALL_PHONE
                        ).withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Granted permission places the call directly, dialling the country code
                        // followed by the phone of the number enabledPhone returns.
                        if (report.areAllPermissionsGranted()) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse(new StringBuilder("tel:").append(enabledPhone(true).getCountryCode()).append(enabledPhone(true).getPhone()).toString()));
                            startActivity(intent);
                        }
                        // Permanent denial falls back to the dialer with the number filled in,
                        // which needs no permission. A plain denial does nothing.
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse(new StringBuilder("tel:").append(enabledPhone(true).getCountryCode()).append(enabledPhone(true).getPhone()).toString()));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear without
                        // any rationale of the activity's own.
                        token.continuePermissionRequest();
                    }
                })
                        .check();
                return;
            } else if (phones != null && callEnabledCount>1) {
                // With several call-enabled numbers, a picker sheet receives all phones, the
                // country text at pos, the user and the job title.
                dialogFragment = CallPhoneNumbersBottomSheet.newInstance(phones,true,false,configs.getCountries().get(pos).getText(), userDetail, jobDetails.getTitle());
            } else {
                // With no call-enabled number during working time, the tap does nothing.
                return;
            }


        } else if (phones != null&& whatsappEnabledCount == 1) {
            dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true,  configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
        } else if (phones != null && whatsappEnabledCount == 0) {
            dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true,  configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
        }else if (phones != null && whatsappEnabledCount>1){
            dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true,  configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
        }
        else {
            return;
        }

        // Every sheet shown from this activity uses the same "bottomsheet" tag.
        dialogFragment.show(getSupportFragmentManager(), "bottomsheet");
    }

    /**
     * Runs the same country, hour and holiday check as contactHr and shares pos and isWorkingNow
     * with it. Only the working-time actions differ.
     */
    public void contactWhatsapp(PostApplyConfigs configs, int time, int day) {

        for (int i = 0; i < configs.getCountries().size(); i++) {
            if (phones.get(0).getCountryCode().equals(configs.getCountries().get(i).getCountryCode())) {

                Log.e("working", configs.getCountries().get(i).getWorkingHours().getInitTime() + " " + configs.getCountries().get(i).getWorkingHours().getExitTime() + " " + day + " " + configs.getCountries().get(i).getCountryName());
                if (time >= configs.getCountries().get(i).getWorkingHours().getInitTime() && time <= configs.getCountries().get(i).getWorkingHours().getExitTime()) {
                    boolean isDayFound = false;
                    for (int j = 0; j < configs.getCountries().get(i).getHolidays().size(); j++) {

                        if (weekDays[day - 1].equalsIgnoreCase(configs.getCountries().get(i).getHolidays().get(j))) {
                            isDayFound = true;
                            break;
                        }
                    }
                    if (isDayFound) {
                        isWorkingNow = false;
                        Log.e("working", "non working days");
                    } else {
                        Log.e("working", "working hours and days");
                        isWorkingNow = true;
                    }
                } else {
                    Log.e("working", "non working hours");
                    isWorkingNow = false;
                }
                pos = i;
                break;
            }
        }
        Log.e("working", pos + " val");
        DialogFragment dialogFragment;
        if (isWorkingNow) {
            if (phones != null&&whatsappEnabledCount == 1) {

                // The share row is hidden behind a spinner and the button is disabled until the
                // short-link task completes, so a repeated tap cannot start a second request.
                shareInLayout.setVisibility(View.INVISIBLE);
                shareProgressBar.setVisibility(View.VISIBLE);
                whatsappCTA.setEnabled(false);

                // Builds a short dynamic link to the user's profile, keyed by
                // userDetail.getUserId(), with Android parameters for this app's package.
                Task<ShortDynamicLink> shortLinkTask = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(new StringBuilder("https://www.hirely.example/user/").append(userDetail.getUserId()).toString()))
                                .setDomainUriPrefix("https://links.hirely.example")
                                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("im.skillbee.candidateapp").build())
                                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT);
                // Both listeners are registered with the activity, so they are dropped when the
                // activity stops.
                shortLinkTask.addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // Runs on success and on failure alike, so the UI is restored either way.
                        shareInLayout.setVisibility(View.VISIBLE);
                        shareProgressBar.setVisibility(View.GONE);
                        whatsappCTA.setEnabled(true);
                        if (task.isSuccessful()) {
                            String experience = new StringBuilder("*Experience*: ").append(userDetail.getExperienceYears()).append(" years").toString();
                            // Zero or negative years is shown as a fresher.
                            if (userDetail.getExperienceYears() <= 0) {
                                experience = "*Experience*: Fresher\n";
                            }

                            // The location grows with each known part: country only, then state
                            // and country, then city, state and country. Each part is lowercased
                            // and title-cased by WordUtils, so "DUBAI" becomes "Dubai". A city is
                            // left out when there is no state.
                            String workLocation = "";
                            if (userDetail.getCountryId() != null && !userDetail.getCountryId().equalsIgnoreCase("")) {
                                workLocation = new StringBuilder("*Location*: ").append(WordUtils.capitalize(userDetail.getCountryId().toLowerCase())).toString();
                                if (userDetail.getStateId() != null && !userDetail.getStateId().equalsIgnoreCase("")) {
                                    workLocation = new StringBuilder("*Location*: ").append(WordUtils.capitalize(userDetail.getStateId().toLowerCase())).append(", ").append(WordUtils.capitalize(userDetail.getCountryId().toLowerCase())).toString();
                                    if (userDetail.getCityId() != null && !userDetail.getCityId().equalsIgnoreCase("")) {
                                        workLocation = new StringBuilder("*Location*: ").append(WordUtils.capitalize(userDetail.getCityId().toLowerCase())).append(", ").append(WordUtils.capitalize(userDetail.getStateId().toLowerCase())).append(", ").append(WordUtils.capitalize(userDetail.getCountryId().toLowerCase())).toString();
                                    }
                                }
                            }
                            // The sex codes M and F are matched ignoring case; anything else,
                            // including null, stays Unknown.
                            String gender = "Unknown";
                            if (userDetail.getSex() != null) {
                                if (userDetail.getSex().equalsIgnoreCase("M")) {
                                    gender = "Male";

                                } else if (userDetail.getSex().equalsIgnoreCase("F")) {
                                    gender = "Female";
                                }
                            }
                            String nationality = "Unknown";
                            if (userDetail.getNationality() != null) {
                                nationality = userDetail.getNationality();
                            }
                            String salary = "Unknown";
                            if (userDetail.getLastSalary() != null && userDetail.getCurrency() != null) {
                                // Gives the currency followed by the whole part of the salary from
                                // intValue, so AED with 2500.75 becomes "AED 2500".
                                salary = new StringBuilder().append(userDetail.getCurrency()).append(" ").append(userDetail.getLastSalary().intValue()).toString();
                            }
                            // Sections are separated by blank lines and marked with asterisks,
                            // which WhatsApp renders as bold. The job role is the first of
                            // userDetail's titles, so that list must not be empty.
                            String message = new StringBuilder("Hello HR manager,\n\n").append("I want to apply to *").append(jobDetails.getTitle()).append("* job you have posted on Hirely app.\n\n").append("*Name*: ").append(userDetail.getName()).append("\n\n").append("*Job Role*: ").append(WordUtils.capitalize(userDetail.getTitles().get(0).toLowerCase())).append("\n\n").append(experience).append("\n\n").append(workLocation).append("\n\n").append("*Nationality*: ").append(WordUtils.capitalize(nationality.toLowerCase())).append("\n\n").append("*Gender*: ").append(gender).append("\n\n").append("*Current Salary*: ").append(salary).append("\n\n").append("To check out my profile and CV, please check it on the Hirely website: https://hirely.example/welcome\n\n").append("I am interested in interview. Please let me know if I am suitable for your role or any other document you need.").toString();
                            // The number is country code followed by phone with nothing between
                            // them. The message is encoded into the query.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder("https://wa.me/").append(enabledPhone(false).getCountryCode()).append(enabledPhone(false).getPhone()).append("?text=").append(Uri.encode(message)).toString()));

                            // If no app handles the URL, a toast tells the user instead of the
                            // activity crashing.
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {

                                Toast.makeText(PrecreeningResultActivity.this, "Whatsapp not installed on device", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A failed task only writes a log line here; the failure listener
                            // shows the toast.
                            Log.e("linksFailed", task.getException().getMessage() + " is error");

                        }
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Fires along with onComplete when the task fails, and both restore the
                        // share row and the button.
                        Toast.makeText(PrecreeningResultActivity.this, "Some error occurred, please try again", Toast.LENGTH_SHORT).show();
                        shareInLayout.setVisibility(View.VISIBLE);
                        shareProgressBar.setVisibility(View.GONE);
                        whatsappCTA.setEnabled(true);
                    }
                });

                // Returning skips the sheet code below, because the outcome arrives
                // asynchronously.
                return;
            } else if (phones != null&&whatsappEnabledCount > 1) {
                // With several WhatsApp-enabled numbers, a picker sheet receives all phones, the
                // country text at pos, the user and the job title.
                dialogFragment = CallPhoneNumbersBottomSheet.newInstance(phones,true,true,configs.getCountries().get(pos).getText(), userDetail, jobDetails.getTitle());
            } else {
                // With no WhatsApp-enabled number during working time, nothing happens.
                return;
            }
        } else {
            // Outside working hours or on a holiday, the not-available sheet uses the texts of the
            // country at pos.
            dialogFragment = HRNotAvailableBottomSheet.newInstance(phones, true, true,  configs.getCountries().get(pos).getHindiText(), configs.getCountries().get(pos).getText(), userDetail);
        }

        dialogFragment.show(getSupportFragmentManager(), "bottomsheet");

    }


    /** The first number that takes calls (call) or WhatsApp messages (!call); the one the counts above found. */
    private Phone enabledPhone(boolean call) {
        for (Phone phone : phones) {
            if (call ? phone.getIsCallEnabled() : phone.getIsWhatsappEnabled()) {
                return phone;
            }
        }
        // Reached only if no number has the flag. The contact methods call this only when that
        // count is 1, so the loop returns first there.
        return phones.get(0);
    }
}
