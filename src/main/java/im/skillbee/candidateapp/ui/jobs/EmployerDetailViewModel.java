/*
 * Each public method wraps one ApiService request and hands it, with one of the public
 * MutableLiveData fields, to ApiService.post, or to ApiService.postData for plans. Where a request
 * needs a body, an ApiService helper builds it from the plain arguments. Screens observe the
 * fields and call the methods in whatever order they need. The view model keeps no state besides
 * the injected ApiService and these answer holders.
 */
package im.skillbee.candidateapp.ui.jobs;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.Phones;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.Upay.Vid;
import im.skillbee.candidateapp.network.ApiService;

/** A job's employer: explainer videos, the user's call credits, buying credits, HR contacts. */
public class EmployerDetailViewModel extends ViewModel {
    private final ApiService api;
    public final MutableLiveData<BaseResponse<Vid>> videos = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<JsonObject>> userCredits = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<OrderModel>> generateOrder = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<JsonObject>> verifyOrder = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<Phones>> employerContacts = new MutableLiveData<>();
    /**
     * Unlike the other fields this holds a bare list rather than a BaseResponse, and it is filled
     * through ApiService.postData instead of ApiService.post.
     */
    public final MutableLiveData<ArrayList<PremiumPlan>> premiumPlans = new MutableLiveData<>();

    /**
     * Built by injection; the ApiService is the only dependency, and every request goes through
     * it.
     */
    @Inject
    public EmployerDetailViewModel(ApiService api) {
        this.api = api;
    }

    public void getVideos(String screenName) {
        ApiService.post(api.getVideos(screenName), videos);
    }

    public void getGetUserCredits() {
        ApiService.post(api.getUserCredits(), userCredits);
    }

    public void generateOrder(String planId) {
        ApiService.post(api.generateOrder(ApiService.orderBody(planId)), generateOrder);
    }

    public void verifyOrder(String paymentId, String orderId, String signature) {
        // The payment id, order id and signature are sent together in one body built by
        // ApiService.verifyBody, and the answer arrives in verifyOrder.
        ApiService.post(api.verifyOrder(ApiService.verifyBody(paymentId, orderId, signature)), verifyOrder);
    }

    public void postMessage(String text, String title, String channel) {
        // The answer goes to a new LiveData that is not kept, so nothing here can observe the
        // outcome of the message.
        ApiService.post(api.postMessage(ApiService.messageBody(text, title, channel)), new MutableLiveData<>());
    }

    public void getGetEmployerContacts(String jobRoleId, String jobId) {
        ApiService.post(api.getEmployerContacts(jobRoleId, jobId), employerContacts);
    }

    public void getPremiumPlan(String cohort, String screenName) {
        ApiService.postData(api.getPremiumPlans(cohort, screenName), premiumPlans);
    }
}
