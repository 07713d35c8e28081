/*
 * Shows job categories from the view model in a two-column grid and lets the user pick several,
 * keeping a live job count for the picks. On confirm, it moves push topic subscriptions from the
 * categories saved at load time to the new picks, saves them and finishes. The categories observer
 * in onCreate fills the shared list cat, which is what the adapter displays and whose isSelected
 * flags every selection read uses. Adapter callbacks come back through onUserDetailsClick and
 * setTopText. A 401 on the job count starts a token refresh whose observer either stores the new
 * token or leaves for the error screen.
 */
package im.skillbee.candidateapp.ui.jobs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import dagger.android.support.DaggerAppCompatActivity;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Category;
import im.skillbee.candidateapp.models.JobCategoryModel;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.VerifyOTPResponse;
import im.skillbee.candidateapp.network.NetworkManager;
import im.skillbee.candidateapp.ui.auth.EnterNameLocationActivity;
import im.skillbee.candidateapp.ui.auth.ErrorActivity;
import im.skillbee.candidateapp.ui.customViews.CTAButton;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;
import im.skillbee.candidateapp.viewModels.ViewModelProviderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

/**
 * The activity is the adapter's ItemClickInteractionListener, so taps in the grid call
 * onUserDetailsClick and setTopText here.
 */
public class SelectMultipleJobCatActivity extends DaggerAppCompatActivity implements SelectMultipleCategoryAdapter.ItemClickInteractionListener {

    public CTAButton ctaButton;
    @Inject
    @Named("refreshToken")
    public String refreshToken;
    @Inject
    public NetworkManager networkManager;
    @Inject
    public SharedPreferences preferences;
    public TextView topBarText;
    public View shimmerContainer;
    public ShimmerFrameLayout shimmerView;
    public RelativeLayout progressLayout;
    public RecyclerView categoryRecyclerView;
    public SelectMultipleCategoryAdapter categoryAdapter;
    public List<Category> cat;
    public JobCategoryModel mainCat;
    public GridLayoutManager gridLayoutManager;
    public ArrayList<Category> categoryItems;
    public SelectMultipleJobCategoryViewModel viewModel;
    @Inject
    public ViewModelProviderFactory viewModelFactory;
    @Inject
    public OnBoardingStatusHelper onBoardingStatusHelper;
    public TextView jobCountText, selectionText;

    public UserDetailModel user;

    /**
     * Snapshot of the categories that were selected when the list loaded; the CTA unsubscribes
     * from exactly these before subscribing to the new picks.
     */
    public ArrayList<Category> subscribedCategories = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the current selection as it is.
        if (resultCode == RESULT_OK) {
            Log.e("updated", "position ");
            user = onBoardingStatusHelper.getUser(getApplication(), preferences);
            if (user != null && user.getCategories() != null && user.getCategories().size() > 0) {
                int position = -1;
                // Finds where the user's first category now sits in the displayed list by
                // comparing ids without case, so the adapter can mark that item.
                for (int i = 0; i < cat.size(); i++) {
                    if (user.getCategories().get(0).equalsIgnoreCase(cat.get(i).getCategoryId())) {
                        position = i;
                        categoryAdapter.updateSelectedItem(position);
                        Log.e("updated", "position "+position);
                        break;
                    }
                }
                // Re-running onUserDetailsClick refreshes the CTA state and job count; if the
                // first category is not in the list, the adapter is told nothing is selected.
                if (position != -1) {
                    onUserDetailsClick(position);
                } else
                    categoryAdapter.setNoneSelected();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Checked after super.onBackPressed: if this activity was the only one in its task, the
        // name and location screen is opened so the app does not just close.
        if (isTaskRoot()) {
            Intent userDetailIntent = new Intent(this, EnterNameLocationActivity.class);
            userDetailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(userDetailIntent);
        }
        overridePendingTransition
                (R.anim.left_to_right, R.anim.right_to_left);
    }

    @SuppressLint({"SetTextI18n", "RestrictedApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user =onBoardingStatusHelper.getUser(getApplication(), preferences);
        boolean standAlone = false;


        // Window features must be requested before setContentView, otherwise Android throws, so
        // these window calls stay above it.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setSharedElementEnterTransition(new Explode());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setContentView(R.layout.activity_select_multiple_job_cat);
        viewModel = new ViewModelProvider(this, viewModelFactory).get(SelectMultipleJobCategoryViewModel.class);

        selectionText = findViewById(R.id.selection_text);
        ctaButton = findViewById(R.id.cta);
        // The CTA starts disabled and is only enabled by onUserDetailsClick once at least one
        // category is selected.
        ctaButton.invalidateButton();
        findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ctaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set drops duplicate ids, so each topic is subscribed at most once even if the
                // list held a category twice.
                HashSet<String> selectedCats = new HashSet<>();
                for (int i = 0; i < cat.size(); i++) {
                    if (cat.get(i).isSelected) {
                        selectedCats.add(cat.get(i).getCategoryId());
                    }
                }
                Iterator<String> itr = selectedCats.iterator();

                // Drop the topics of the previously selected categories before subscribing to the new selection
                for (int i = 0; i < subscribedCategories.size(); i++) {
                    // Topic names are the category id with slashes and spaces removed, lower-cased
                    // and trimmed; for example "Driver / Delivery" becomes "driverdelivery". The
                    // same transform is used when subscribing so both sides name the same topic.
                    Log.e("unsubscribing", subscribedCategories.get(i).getCategoryId().replace("/", "").replace(" ", "").toLowerCase().trim());
                    // The call is asynchronous and its listener only logs the outcome; the
                    // activity does not wait for it before saving and finishing.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribedCategories.get(i).getCategoryId().replace("/", "").replace(" ", "").toLowerCase().trim())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                      @Override
                     public void onComplete(@NonNull Task<Void> task) {
                          String msg = "success";
                          if (!task.isSuccessful()) {
                               msg = "failed";
                          }
                         Log.d("subscription", msg);
                      }
                     });
                }
                String value="";
                while (itr.hasNext()) {
                    value=itr.next();
                    Log.e("subscribing",value.replace("/", "").replace(" ", "").toLowerCase().trim());
                    // Subscriptions are also asynchronous, so the unsubscribe and subscribe
                    // requests for the same click are in flight together.
                    FirebaseMessaging.getInstance().subscribeToTopic(value.replace("/", "").replace(" ", "").toLowerCase().trim())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                   @Override
                           public void onComplete(@NonNull Task<Void> task) {
                              String msg = "success";
                              if (!task.isSuccessful()) {
                                 msg = "failed " + task.getException();
                              }
                             Log.d("subscription", msg);
                          }
                      });
                }
                // The activity closes with result code 201 only when the selection was saved; if
                // saving returns false it stays open with no message.
                if (onBoardingStatusHelper.saveCategoryPreferences(preferences, selectedCats)) {
                    setResult(201);
                    finish();
                }

            }
        });
        jobCountText = findViewById(R.id.job_count);


        networkManager.getRefreshAccessTokenLD().observe(this, new Observer<BaseResponse<VerifyOTPResponse>>() {
            @Override
            public void onChanged(BaseResponse<VerifyOTPResponse> baseResponse) {
                // A successful response with no data changes nothing; a null or failed response
                // ends the activity and opens the error screen.
                if (baseResponse != null && baseResponse.isSuccess()) {
                    if (baseResponse.getData() != null) {
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Constants.ACCESS_TOKEN, baseResponse.getData().getAccessToken());
                        // commit writes synchronously, so later reads of the access token see the
                        // new value straight away.
                        editor.commit();

                    }
                } else {
                    Intent intent = new Intent(SelectMultipleJobCatActivity.this, ErrorActivity.class);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), "Auth not able to refresh", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });

        // standAlone stays false unless the starting intent carries the "standalone" extra.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("standalone")) {
            standAlone = getIntent().getExtras().getBoolean("standalone");
        }
        progressLayout = findViewById(R.id.pr_lay);

        cat = new ArrayList<Category>();
        categoryItems = new ArrayList<>();
        categoryRecyclerView = findViewById(R.id.job_cat_recycler_view);
        topBarText = findViewById(R.id.top_bar);

        // Two items per row.
        gridLayoutManager = new GridLayoutManager(this, 2);
        categoryRecyclerView.setLayoutManager(gridLayoutManager);
        shimmerContainer = findViewById(R.id.shimmer_lay);
        shimmerView = shimmerContainer.findViewById(R.id.facebook_shimmer);
        categoryRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        viewModel.jobCountLiveData.observe(this, jobCountResponse -> {
            if (jobCountResponse != null) {
                // The count falls back to 0 when the response has no "count" field, so the label
                // reads "0 jobs found".
                if (jobCountResponse.isSuccess() && jobCountResponse.getData() != null) {
                    int count =0;
                    if (jobCountResponse.getData().has("count")){
                        count  = jobCountResponse.getData().get("count").getAsInt();
                    }

                    jobCountText.setText(count + " jobs found");
                } else {
                    Toast toast;
                    // A 401 starts a token refresh with the injected refresh token and asks the
                    // user to retry; the job count request itself is not sent again.
                    if (jobCountResponse.getErrorCode() == 401) {
                        networkManager.refreshAccessToken(refreshToken);
                         toast = Toast.makeText(getApplicationContext(), "Re-Authenticating..Please try Again", Toast.LENGTH_SHORT);
                    }
                    else   toast = Toast.makeText(getApplicationContext(),
                            jobCountResponse.getErrorMessage(), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        Log.e("title",""+user.getCategories().toString()+" "+user.getTitles().toString());
        // Preference-saved ids, not the user's profile, decide which categories start selected.
        Set<String> savedCategories = onBoardingStatusHelper.getCategoryPrefrences(getApplication(), preferences);
        viewModel.getLiveData().observe(this, categoriesResponse -> {
            if (categoriesResponse != null) {
                if (categoriesResponse.isSuccess() && categoriesResponse.getData() != null) {
                    mainCat = categoriesResponse.getData();
                    cat.clear();
                    Log.e("urls",categoriesResponse.getData().getCategories().get(0).getCategoryImage());
                    List<Category> selectedCategories=new ArrayList<>();
                    List<Category> unselectedCategories=new ArrayList<>();
                    // The split only runs when the user has at least one category; otherwise both
                    // lists stay empty and the grid is filled with nothing.
                    if(user!=null&&user.getCategories()!=null&&user.getCategories().size()>0){
                    for(int i=0;i<categoriesResponse.getData().getCategories().size();i++){
                        Category category=categoriesResponse.getData().getCategories().get(i);
                        boolean isCategoryExist=false;
                         // Ids are compared without case, so a saved "SALES" matches a category id
                         // "sales".
                         for(String categoryId :savedCategories){
                             if(categoryId.equalsIgnoreCase(categoriesResponse.getData().getCategories().get(i).getCategoryId())){
                                 isCategoryExist=true;
                                 break;
                             }
                         }
                         if(isCategoryExist) {
                             category.isSelected = true;
                             selectedCategories.add(category);
                         } else {
                             category.isSelected = false;
                             unselectedCategories.add(category);
                         }
                    }
                    }
                    // The adapter starts on the empty categoryItems list and gets the real list
                    // through updateData below. It is given the user's first category id, or none
                    // when the user has no categories.
                    categoryAdapter = new SelectMultipleCategoryAdapter(categoryItems, this, this, 0,
                            user != null && user.getCategories() != null && user.getCategories().size() > 0 ? user.getCategories().get(0) : null);
                // Once data arrives the shimmer placeholder is stopped and hidden and the real
                // list is shown.
                categoryRecyclerView.setAdapter(categoryAdapter);
                shimmerView.stopShimmer();
                shimmerContainer.setVisibility(View.INVISIBLE);
                categoryRecyclerView.setVisibility(View.VISIBLE);

               Collections.sort(selectedCategories, new Comparator<Category>() {
            @Override
            public int compare(Category lhs, Category rhs) {
                // String.compareTo is case sensitive, so names starting with capitals sort before
                // lower-case ones; for example "Zoo" comes before "apple".
                return lhs.getDefaultCategoryName().compareTo(rhs.getDefaultCategoryName());
            }
        });
                    // The user's primary category goes first among the selected ones
                    Category primaryCategory=null;
                    // There is no break, so if two selected entries match the primary id the later
                    // one wins.
                    for(int i=0;i<selectedCategories.size();i++){
                        if(selectedCategories.get(i).getCategoryId().equalsIgnoreCase(user.getCategories().get(0))){
                            primaryCategory=selectedCategories.get(i);
                        }
                    }
                     if(primaryCategory!=null) {
                         selectedCategories.remove(primaryCategory);
                         selectedCategories.add(0, primaryCategory);
                     }
                // Selected categories are added first, then the unselected ones, so picks always
                // sit at the top of the grid.
                cat.addAll(selectedCategories);
               Collections.sort(unselectedCategories, new Comparator<Category>() {
                    @Override
                    public int compare(Category lhs, Category rhs) {
                        return lhs.getDefaultCategoryName().compareTo(rhs.getDefaultCategoryName());
                    }
                });
                    // Filled from the selected list after its reordering, matching what was saved
                    // when the screen opened.
                    subscribedCategories.clear();
                    subscribedCategories.addAll(selectedCategories);
                cat.addAll(unselectedCategories);
                // The position argument is ignored by onUserDetailsClick. The call only needs
                // cat to be filled so it can enable the CTA and fetch the job count for the
                // preselected items.
                onUserDetailsClick(0);
                // Hands the filled list to the adapter only after onUserDetailsClick, which reads
                // cat directly rather than through the adapter.
                categoryAdapter.updateData(cat);
            } else
                Toast.makeText(getApplicationContext(),
                        categoriesResponse.getPrettyMessage(), Toast.LENGTH_SHORT).show();
        }
    });
    }


    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onUserDetailsClick(int position) {
        // Ids are collected in display order from the isSelected flags on cat, which the adapter
        // also sets.
        ArrayList<String> selectedCategory = new ArrayList<>();
        for (int i = 0; i < cat.size(); i++) {
            if (cat.get(i).isSelected) {
                selectedCategory.add(cat.get(i).getCategoryId());
            }
        }
        // With one or more picks the CTA is enabled and the count is requested; the answer arrives
        // later through the jobCountLiveData observer.
        if (selectedCategory.size() > 0) {
            ctaButton.validateButton();
            viewModel.getJobCount(selectedCategory);
        } else {
            // With no picks no request is made and the label is set to zero directly.
            ctaButton.invalidateButton();
            jobCountText.setText("0 jobs found");
        }

    }

    /*
     * type =0 zero category
     * type=1 one category
     * type =2 two category
     * type =-1 remove one category
     * */
    @Override
    public void setTopText(int type, boolean maxSelected) {

        // One pick shows an orange counter message; the type 2 branch below changes text only, so
        // it keeps whatever color was last set.
        if (type == 1) {
            selectionText.setText("1 category selected");
            selectionText.setTextColor(Color.parseColor("#ff9800"));
        }
        if (type == -1) {
            // Hiding the text and showing it again 100 ms later makes the warning visibly flash
            // even when the same message is already on screen.
            selectionText.setVisibility(View.INVISIBLE);
            selectionText.setTextColor(Color.RED);
            // The handler runs on the main looper, so the delayed view updates happen on the UI
            // thread.
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectionText.setVisibility(View.VISIBLE);
                    selectionText.setText("You cannot unselect your job title");
                }
            }, 100);

        }
        if (type == 2) {

            // maxSelected means the tap tried to go past two picks, so a red warning flashes
            // instead of the counter text.
            if (maxSelected) {
                selectionText.setVisibility(View.INVISIBLE);
                selectionText.setTextColor(Color.RED);
                new Handler(getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectionText.setVisibility(View.VISIBLE);
                        selectionText.setText("You can select max 2 categories!");
                    }
                }, 100);

            } else {
                selectionText.setVisibility(View.VISIBLE);
                selectionText.setText("2 categories selected");
            }
        }
        // Zero picks turn the message red without changing its visibility.
        if (type == 0) {
            selectionText.setTextColor(Color.RED);
            selectionText.setText("No categories selected");
        }
    }

}
