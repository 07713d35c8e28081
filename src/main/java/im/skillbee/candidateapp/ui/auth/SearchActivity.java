/*
 * Lets the user find a job title by typing or by speech, then saves the choice to the user's
 * profile and moves on. Titles arrive from SearchTitlesViewModel's live data and fill two sorted
 * lists: allTitles holds the full set, and filteredTitles backs the RecyclerView adapter. Each
 * text change restarts a 300 ms timer whose background task fuzzy-matches the query against
 * allTitles and posts the list changes back to the main thread. Picking a title shows a wait
 * dialog, sends the updated user through the view model and moves push-topic subscriptions to the
 * new category. The edit observer then stores the user and either finishes or opens
 * EnterWorkExperience.
 */
package im.skillbee.candidateapp.ui.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.transition.Explode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppUtils;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.JobTitleItem;
import im.skillbee.candidateapp.models.JobTitleList;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.VerifyOTPResponse;
import im.skillbee.candidateapp.network.NetworkManager;
import im.skillbee.candidateapp.ui.customViews.SelectJobTitleAdapter;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.Events;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;
import javax.inject.Named;

import me.xdrop.fuzzywuzzy.FuzzySearch;
import me.xdrop.fuzzywuzzy.ToStringFunction;
import me.xdrop.fuzzywuzzy.model.BoundExtractedResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives row taps from SelectJobTitleAdapter through onClickTitle. Dagger injects the fields
 * inside super.onCreate, so injected members can be used only after that call returns.
 */
public class SearchActivity extends DaggerAppCompatActivity implements SelectJobTitleAdapter.OnClickTitle {

    @Inject
    public SharedPreferences preferences;

    public FirebaseAnalytics analyticsManager;

    /**
     * Holds the stored user, loaded in onCreate and loaded again on each title click. After a
     * successful update the edit observer saves this same object, so its categories are the ones
     * that were sent.
     */
    public UserDetailModel user;
    public EditText searchBar;

    @Inject
    public SearchTitlesViewModel searchTitlesViewModel;


    public LinearLayoutManager layoutManager;

    public Dialog dialog;

    public RecyclerView titleRecyclerView;

    public SelectJobTitleAdapter adapter;



    /**
     * Full sorted title list that the fuzzy search reads from; only the title live-data observer
     * clears and refills it.
     */
    public ArrayList<JobTitleItem> allTitles;

    /**
     * This same list object is handed to the adapter, so the shown rows change by mutating it in
     * place and then calling notifyDataSetChanged. Assigning a new list to this field would leave
     * the adapter showing the old one.
     */
    public ArrayList<JobTitleItem> filteredTitles;

    @Inject
    public NetworkManager networkManager;

    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;

    @Inject
    @Named("refreshToken")
    public String refreshToken;
    /**
     * Debounce timer for typed searches. Cancelling a Timer drops its pending task but does not
     * stop a task that is already running.
     */
    public Timer mRequestDelayTimer;
    public TimerTask mSearchTask;
    public RelativeLayout searchProgressLayout;
    /**
     * Where the screen was opened from. It stays empty when the intent has no extras; otherwise it
     * is the "from" extra, or DIRECT when that extra is absent. Only EDIT changes what happens
     * after a successful save.
     */
    public String fromSource = "";


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null) {
                        searchBar.setText(result.get(0));
                        // The cursor goes to the length of the trimmed text, so "driver " places
                        // it at 6, just before the trailing space.
                        searchBar.setSelection(searchBar.getText().toString().trim().length());
                    }

                }
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Reports RESULT_OK to the caller, as the cancel button does, before closing with the
        // slide-out animation.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        super.onBackPressed();
    }

    @Override
    public void onClickTitle(String titleName, String titleId) {
        // Without a connection nothing is sent to the server; any open wait dialog is closed and a
        // toast is shown instead.
        if(networkManager.isConnected(getApplicationContext())) {
            showAlert();
            user = onBoardingStatusHelper.getUser(getApplication(), preferences);
            ArrayList<String> categoryStringList = new ArrayList<>();
            categoryStringList.add(titleId);
            ArrayList<String> titleStringList = new ArrayList<>();
            titleStringList.add(titleName);
            // Only the id "OTHERS", in any letter case, marks the title as user-entered. The two
            // setNewTitle overloads set both the flag and the title text.
            if (categoryStringList.get(0).equalsIgnoreCase("OTHERS")) {
                user.setNewTitle(Boolean.TRUE);
                user.setNewTitle(titleStringList.get(0));
            }

            user.setCategories(categoryStringList);
            user.setTitles(titleStringList);
            // The server's answer arrives in the editUserLiveData observer, which also dismisses
            // the wait dialog opened above.
            searchTitlesViewModel.editUserCatTitle(user);
            // Topic changes start at once, before the server answers, while the stored category
            // preferences are replaced only later in the edit observer. Topic names are lowercased
            // with slashes and spaces removed, so "Sales / Retail" becomes "salesretail".
            for (String category : onBoardingStatusHelper.getCategoryPrefrences(getApplication(), preferences)) {
                Log.e("unsubscribing", category.replace("/", "").replace(" ", "").toLowerCase().trim());
                FirebaseMessaging.getInstance()
                        .unsubscribeFromTopic(category.replace("/", "").replace(" ", "").toLowerCase().trim())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                String msg = task.isSuccessful() ? "success" : "failed";
                                Log.d("subscription", msg);
                            }
                        });
            }
            Log.e("subscribing", titleId.replace("/", "").replace(" ", "").toLowerCase().trim());
            // The new topic name comes from the title id with the same cleaning, so "OTHERS"
            // subscribes to "others".
            FirebaseMessaging.getInstance().subscribeToTopic(titleId.replace("/", "").replace(" ", "").toLowerCase().trim())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = task.isSuccessful() ? "success" : "failed";
                            Log.d("subscription", msg);
                        }
                    });
        }
        else {
            if (dialog != null) {
                dialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "No network connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = onBoardingStatusHelper.getUser(getApplication(), preferences);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setSharedElementEnterTransition(new Explode());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorAccent));
        setContentView(R.layout.activity_search);
        searchProgressLayout = findViewById(R.id.search_pb_lay);
        // A true "openMic" extra opens voice input 100 ms after creation. A device without a
        // speech recognizer throws ActivityNotFoundException, which is ignored, so typed search
        // stays usable.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("openMic") &&
                getIntent().getExtras().getBoolean("openMic")) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException e) {
                    }

                }
            }, 100);

        }
        // fromSource is set only when extras exist, so an intent without extras keeps the empty
        // default.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("from")) {
                fromSource = getIntent().getExtras().getString("from");
            } else {
                fromSource = IntentExtras.DIRECT.toString();
            }
        }
        analyticsManager = FirebaseAnalytics.getInstance(getApplicationContext());

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
            }
        });
        // Handles the result of a token refresh. Success stores the new access token synchronously
        // with commit. A null or failed response opens ErrorActivity and closes this screen.
        networkManager.getRefreshAccessTokenLD().observe(this, new Observer<BaseResponse<VerifyOTPResponse>>() {
            @Override
            public void onChanged(BaseResponse<VerifyOTPResponse> res) {
                if (res != null && res.isSuccess()) {
                    if (res.getData() != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Constants.ACCESS_TOKEN, res.getData().getAccessToken());
                        editor.commit();
                    }
                } else {
                    Intent intent = new Intent(SearchActivity.this, ErrorActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Auth not able to refresh", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        searchBar = findViewById(R.id.search_bar);
        // Focus plus SHOW_IMPLICIT asks for the keyboard as soon as the screen opens; the system
        // may still decline to show it.
        searchBar.requestFocus();

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);
        searchBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the right-hand (mic) drawable starts voice input
                    if (event.getRawX() >= (searchBar.getRight() - searchBar.getCompoundDrawables()[2].getBounds().width())) {

                        final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                        final Bundle params1 = AppUtils.makeStringBundle("eventTpye", "voiceSearch");
                        if (user.getName() != null) {
                            analyticsManager.setUserProperty("userName", user.getName());
                        }
                        analyticsManager.logEvent("voiceSearch", params1);
                        try {
                            startActivityForResult(intent, 100);
                        } catch (ActivityNotFoundException e) {
                        }



                        // Returning true consumes the tap on the mic icon, so the edit text does
                        // not also handle it. Any other touch returns false and is handled
                        // normally.
                        return true;

                    }
                }
                return false;
            }
        });


        // Both lists start empty, so a search before the titles arrive falls into startSearch's
        // "No match found" branch.
        allTitles = new ArrayList<>();

        filteredTitles = new ArrayList<>();
        // Each successful response rebuilds the adapter around filteredTitles. It then refills
        // both lists from the same data, sorted by default title name in case-sensitive String
        // order, so "Zoo" comes before "accountant".
        searchTitlesViewModel.getLiveData().observe(this, new Observer<BaseResponse<JobTitleList>>() {
            @Override
            public void onChanged(BaseResponse<JobTitleList> titleListBaseResponse) {
                Log.e("title", "observed");
                if (titleListBaseResponse != null && titleListBaseResponse.isSuccess()) {
                    if (titleListBaseResponse.getData() != null) {
                        titleRecyclerView = findViewById(R.id.title_recycler_view);
                        adapter = new SelectJobTitleAdapter(SearchActivity.this, filteredTitles, -1);
                        titleRecyclerView.setAdapter(adapter);
                        layoutManager = new LinearLayoutManager(SearchActivity.this, LinearLayoutManager.VERTICAL, false);
                        titleRecyclerView.setLayoutManager(layoutManager);
                        filteredTitles.clear();
                        allTitles.clear();
                        allTitles.addAll(titleListBaseResponse.getData().getTitles());
                        filteredTitles.addAll(titleListBaseResponse.getData().getTitles());
                        Collections.sort(filteredTitles, new Comparator<JobTitleItem>() {
                            @Override
                            public int compare(JobTitleItem o1, JobTitleItem o2) {
                                return o1.getDefaultTitleName().compareTo(o2.getDefaultTitleName());
                            }
                        });
                        Collections.sort(allTitles, new Comparator<JobTitleItem>() {
                            @Override
                            public int compare(JobTitleItem o1, JobTitleItem o2) {
                                return o1.getDefaultTitleName().compareTo(o2.getDefaultTitleName());
                            }
                        });

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Outcome of the profile update started in onClickTitle.
        searchTitlesViewModel.editUserLiveData.observe(SearchActivity.this, new Observer<BaseResponse<UserDetailModel>>() {
            @Override
            public void onChanged(BaseResponse<UserDetailModel> baseResponse) {
                if (baseResponse != null) {
                    if (baseResponse.isSuccess() && baseResponse.getData() != null) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // The categories are saved as a set only when the user itself was saved,
                        // which keeps the stored category list matching the stored user.
                        if (onBoardingStatusHelper.saveUser(preferences, user)) {
                            HashSet<String> hashSet = new HashSet<>(user.getCategories());
                            onBoardingStatusHelper.saveCategoryPreferences(preferences, hashSet);
                        }
                        // From the EDIT flow, an UPDATE message is posted on EventBus and the
                        // screen finishes with result code 123. Every other source continues
                        // onboarding at EnterWorkExperience and passes fromSource on.
                        if (fromSource.equalsIgnoreCase(IntentExtras.EDIT.toString())) {
                            Events.FragmentActivityMessage fragmentActivityMessage = new Events.FragmentActivityMessage(IntentExtras.UPDATE.toString());
                            EventBus.getDefault().post(fragmentActivityMessage);
                            setResult(123);
                            finish();
                        } else {
                        Intent profileIntent = new Intent(SearchActivity.this, EnterWorkExperience.class);
                            profileIntent.putExtra("from", fromSource);
                        startActivity(profileIntent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // On a failed update the user stays on this screen and can pick again; the
                        // server's error text is shown as it is.
                        Toast.makeText(getApplicationContext(), baseResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A null response still closes the wait dialog, so the screen is not left
                    // blocked behind it.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
        searchBar.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Debounce: restart the delayed search on every keystroke
                if (mRequestDelayTimer != null) {
                    mRequestDelayTimer
                            .cancel();
                }
                // The spinner shows at once on every keystroke; startSearch hides it once the
                // matching is done.
                searchProgressLayout
                        .setVisibility(View.VISIBLE);
                mRequestDelayTimer = new Timer();
                // The task runs on the Timer's own background thread, not the main thread, so
                // startSearch must post every view change through runOnUiThread.
                mSearchTask = new TimerTask() {

                    @Override
                    public void run() {
                        final Bundle params1 = AppUtils.makeStringBundle("eventTpye", "typeSearch");
                        if (user.getName() != null) {
                            analyticsManager.setUserProperty("userName", user.getName());
                        }
                        analyticsManager.logEvent("typeSearch", params1);
                        startSearch();

                    }
                };
                mRequestDelayTimer
                        .schedule(mSearchTask, 300);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
    }

    /**
     * Dismisses any earlier dialog first, so only one wait dialog is tracked at a time. The user
     * cannot cancel it; it closes only through the dismiss calls in onClickTitle and the edit
     * observer.
     */
    public void showAlert() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.please_wait_alert);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.dimAmount = 0f;

        // A full-width window with a transparent background lets the layout draw its own box
        // without a dialog frame.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Called from the debounce timer thread. The search runs only when both lists are non-empty;
     * otherwise it hides the spinner and shows "No match found".
     */
    public void startSearch() {
        if (filteredTitles != null && allTitles != null && filteredTitles.size() > 0 && allTitles.size() > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any earlier selection is cleared before the list behind it is replaced; the
                    // list is emptied here, on the main thread, before the adds posted below.
                    adapter.removeSelection();
                    filteredTitles.clear();
                    adapter.notifyDataSetChanged();

                }
            });

            // extractSorted scores each title's toString() against the whole query and returns the
            // titles highest score first, so the first entries are the best matches.
            final List<BoundExtractedResult<JobTitleItem>> results = FuzzySearch.extractSorted(
                    searchBar.getText().toString(), allTitles, new ToStringFunction<JobTitleItem>() {
                        @Override
                        public String apply(JobTitleItem item) {
                            return item.toString();
                        }
                    });

            // Average score of the top 20 matches (or of all, when fewer) is the cut-off for shown results
            int topCount = Math.min(20, results.size());
            int totalScore = 0;
            for (int i = 0; i < topCount; i++) {
                totalScore = totalScore + results.get(i).getScore();
            }
            // For example, top scores of 90, 80 and 70 give 240 / 3 = 80, so titles scoring 90 and
            // 80 are shown and the one scoring 70 is not. Integer division rounds down, so scores
            // of 85 and 80 give 82.
            final int averageScore = totalScore / topCount;
            for (int i = 0; i < results.size(); i++) {
                Log.e("search", results.get(i).getReferent().getTitleId() + " " + results.get(i).getScore());
                final int position = i;
                // Posts one Runnable per result. These run on the main thread in posting order,
                // after the clearing Runnable posted earlier, so the list is rebuilt in score
                // order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (results.get(position).getScore() >= averageScore) {
                            filteredTitles.add(results.get(position).getReferent());
                            adapter.notifyDataSetChanged();
                        }

                    }
                });


            }

            // Posted after all the result Runnables, so the spinner hides only once every add has
            // run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchProgressLayout
                            .setVisibility(View.GONE);

                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchProgressLayout
                            .setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "No match found", Toast.LENGTH_SHORT).show();

                }
            });
        }
    }
}
