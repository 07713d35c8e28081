/*
 * Loads the category list once, in the constructor, into a private LiveData exposed read-only
 * through getLiveData, so each new instance sends one request. getJobCount sends the chosen ids
 * and reports the answer in jobCountLiveData.
 */
package im.skillbee.candidateapp.ui.jobs;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.JobCategoryModel;
import im.skillbee.candidateapp.network.ApiService;

/** The job categories (loaded on creation) and the open-job count of a selection. */
public class SelectMultipleJobCategoryViewModel extends ViewModel {
    private final ApiService api;
    private final MutableLiveData<BaseResponse<JobCategoryModel>> liveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<JsonObject>> jobCountLiveData = new MutableLiveData<>();

    @Inject
    public SelectMultipleJobCategoryViewModel(ApiService api) {
        this.api = api;
        ApiService.post(api.getCategories(), liveData);
    }

    public LiveData<BaseResponse<JobCategoryModel>> getLiveData() {
        return liveData;
    }

    public void getJobCount(ArrayList<String> categoryIds) {
        JsonObject body = new JsonObject();
        // Gson turns the id list into a JSON array, so the ids a and b become
        // {"categoryIds":["a","b"]}.
        body.add("categoryIds", new Gson().toJsonTree(categoryIds));
        ApiService.post(api.getJobCount(body), jobCountLiveData);
    }
}
