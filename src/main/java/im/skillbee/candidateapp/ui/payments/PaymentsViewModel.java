/*
 * Each method sends one ApiService request and passes the answer holder to ApiService.post, or to
 * postData for plans, so screens observe the public fields. Where a body is needed, an ApiService
 * helper builds it from plain arguments. Apart from the injected ApiService, the only state is
 * these answer holders.
 */
package im.skillbee.candidateapp.ui.payments;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.Upay.Vid;
import im.skillbee.candidateapp.network.ApiService;

/** Premium plans, their orders and payment verification, and a screen's videos. */
public class PaymentsViewModel extends ViewModel {
    private final ApiService api;
    /** The premium plans of a cohort and screen. */
    public final MutableLiveData<ArrayList<PremiumPlan>> premiumPlansLiveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<OrderModel>> orderLiveData = new MutableLiveData<>();
    /**
     * Answer to verifyOrder, which sends the payment id, order id and signature together in one
     * body.
     */
    public final MutableLiveData<BaseResponse<JsonObject>> verifyOrderLiveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<Vid>> videoLiveData = new MutableLiveData<>();

    @Inject
    public PaymentsViewModel(ApiService api) {
        this.api = api;
    }

    public void getPremiumPlan(String cohort, String screenName) {
        ApiService.postData(api.getPremiumPlans(cohort, screenName), premiumPlansLiveData);
    }

    public void generateOrder(String planId) {
        ApiService.post(api.generateOrder(ApiService.orderBody(planId)), orderLiveData);
    }

    public void verifyOrder(String paymentId, String orderId, String signature) {
        ApiService.post(api.verifyOrder(ApiService.verifyBody(paymentId, orderId, signature)), verifyOrderLiveData);
    }

    public void postMessage(String text, String title, String channel) {
        // Nothing keeps or observes this answer, so the outcome of the message is not reported
        // here.
        ApiService.post(api.postMessage(ApiService.messageBody(text, title, channel)), new MutableLiveData<>());
    }

    public void getVideos(String screenName) {
        ApiService.post(api.getVideos(screenName), videoLiveData);
    }
}
