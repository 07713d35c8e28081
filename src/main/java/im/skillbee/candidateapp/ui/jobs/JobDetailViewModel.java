/*
 * Holds one LiveData per job request and fills it from ApiService; screens observe the public
 * fields and call the methods. Most methods pass the call and its field to ApiService.post.
 * checkEligibility instead subscribes itself, reads the answer's version and re-parses the same
 * JSON into the V1 or V2 model, so a screen must watch both eligibility fields. getComments and
 * postComment share commentsLiveData, so the answer to a posted comment arrives where the list is
 * observed.
 */
package im.skillbee.candidateapp.ui.jobs;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.Eligibility;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.taggingModels.EligibilityV2Model;
import im.skillbee.candidateapp.network.ApiService;
import io.reactivex.schedulers.Schedulers;

/** A job: its details, whether the user may apply, applying and other activities, its comments. */
public class JobDetailViewModel extends ViewModel {
    private final ApiService api;
    public final MutableLiveData<BaseResponse<JobDetails>> jobDetailsLiveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<EligibilityV2Model>> jobEligibilityLiveDataV2 = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<Eligibility>> jobEligibilityLiveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<JsonObject>> applyLiveData = new MutableLiveData<>();
    /** {"comments": [{"userName", "text", "createdAt"}], "count"} */
    public final MutableLiveData<BaseResponse<JsonObject>> commentsLiveData = new MutableLiveData<>();

    @Inject
    public JobDetailViewModel(ApiService api) {
        this.api = api;
    }

    public void getJobDetailsSecured(String jobRoleId, String jobId) {
        ApiService.post(api.getJobDetails(jobRoleId, jobId), jobDetailsLiveData);
    }

    /**
     * A refresh is the same request; its answer replaces the value in jobDetailsLiveData just as
     * the first load did.
     */
    public void getJobDetailsSecuredRefresh(String jobRoleId, String jobId) {
        getJobDetailsSecured(jobRoleId, jobId);
    }

    /** Posts the answer to the LiveData of its version (1: jobEligibilityLiveData, else V2); a failure to V2. */
    public void checkEligibility(String jobRoleId) {
        // Only subscribeOn is set, so both lambdas run on an io thread, which is why postValue is
        // used rather than setValue. Errors are wrapped by ApiService.errorResponse and always
        // posted to the V2 field.
        api.checkEligibility(jobRoleId).subscribeOn(Schedulers.io()).subscribe(response -> {
            Gson gson = new Gson();
            // The whole response is serialized back to JSON so that Gson can rebuild it as
            // whichever typed model is chosen below.
            String json = gson.toJson(response);
            // Version 1 applies only when data exists, has a version field and that field equals
            // 1. Missing data, a missing version or any other number, for example 2, goes to the
            // V2 model.
            if (response.getData() != null && response.getData().has("version") && response.getData().get("version").getAsInt() == 1) {
                // The anonymous TypeToken subclass keeps the generic argument, which a plain class
                // literal would lose to erasure.
                Type v1 = new TypeToken<BaseResponse<Eligibility>>() {}.getType();
                jobEligibilityLiveData.postValue(gson.fromJson(json, v1));
            } else {
                Type v2 = new TypeToken<BaseResponse<EligibilityV2Model>>() {}.getType();
                jobEligibilityLiveDataV2.postValue(gson.fromJson(json, v2));
            }
        }, error -> jobEligibilityLiveDataV2.postValue(ApiService.errorResponse(error)));
    }

    public void apply(String jobId, String jobRoleId, String type) {
        // The short form sends no referral code; JsonObject.addProperty stores a null value as
        // JSON null.
        apply(jobId, jobRoleId, type, null);
    }

    public void apply(String jobId, String jobRoleId, String type, String referralCode) {
        // The body has the fields jobId, jobRoleId, type and referralCode; the resume screen, for
        // example, sends the type APPLY.
        JsonObject body = new JsonObject();
        body.addProperty("jobId", jobId);
        body.addProperty("jobRoleId", jobRoleId);
        body.addProperty("type", type);
        body.addProperty("referralCode", referralCode);
        ApiService.post(api.apply(body), applyLiveData);
    }

    public void getComments(String jobRoleId, String jobId) {
        ApiService.post(api.getComments(jobRoleId, jobId), commentsLiveData);
    }

    public void postComment(String jobRoleId, String jobId, String text) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        // The answer lands in commentsLiveData, the field getComments fills, so that observer also
        // receives this post's response.
        ApiService.post(api.postComment(jobRoleId, jobId, body), commentsLiveData);
    }
}
