/*
 * Declares the backend's endpoints for Retrofit as RxJava Singles of BaseResponse, with a
 * Completable for raw uploads, and adds static helpers the view models share. The helpers build
 * JSON bodies, read and upload a file, and subscribe a call on the io scheduler so its result
 * reaches LiveData through postValue. The three posting helpers differ only in what an observer
 * sees on refusal or failure.
 */
package im.skillbee.candidateapp.network;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.VerifyOTPResponse;
import im.skillbee.candidateapp.models.FeedModels.PostFeedItem;
import im.skillbee.candidateapp.models.taggingModels.QuestionResponse;
import im.skillbee.candidateapp.models.taggingModels.QuestionsForTags;
import im.skillbee.candidateapp.models.JobCategoryModel;
import im.skillbee.candidateapp.models.JobDetails;
import im.skillbee.candidateapp.models.JobTitleList;
import im.skillbee.candidateapp.models.NotificationList;
import im.skillbee.candidateapp.models.OrderModel;
import im.skillbee.candidateapp.models.Phones;
import im.skillbee.candidateapp.models.PremiumPlan;
import im.skillbee.candidateapp.models.Upay.Vid;
import im.skillbee.candidateapp.models.UserDetailModel;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/** The backend's API (base URL: the string resource base_url). */
public interface ApiService {

    @POST("auth/refresh")
    Single<BaseResponse<VerifyOTPResponse>> refreshAccessToken(@Body JsonObject body);

    @PUT("user")
    Single<BaseResponse<UserDetailModel>> editUser(@Body UserDetailModel user);

    @POST("user/image")
    Single<BaseResponse<UserDetailModel>> postImage(@Body JsonObject body);

    /** Uploads a file to a pre-signed upload link. */
    @PUT
    Completable upload(@Url String uploadUrl, @Body RequestBody file);

    @GET("titles")
    Single<BaseResponse<JobTitleList>> getTitles();

    @GET("categories")
    Single<BaseResponse<JobCategoryModel>> getCategories();

    @POST("jobs/count")
    Single<BaseResponse<JsonObject>> getJobCount(@Body JsonObject body);

    /**
     * Retrofit drops a query parameter whose value is null, so a null cohort or screen is sent
     * without that parameter.
     */
    @GET("plans")
    Single<BaseResponse<ArrayList<PremiumPlan>>> getPremiumPlans(@Query("cohort") String cohort, @Query("screen") String screenName);

    @POST("orders")
    Single<BaseResponse<OrderModel>> generateOrder(@Body JsonObject body);

    @POST("orders/verify")
    Single<BaseResponse<JsonObject>> verifyOrder(@Body JsonObject body);

    @POST("messages")
    Single<BaseResponse<JsonObject>> postMessage(@Body JsonObject body);

    @GET("videos")
    Single<BaseResponse<Vid>> getVideos(@Query("screen") String screenName);

    @GET("user/credits")
    Single<BaseResponse<JsonObject>> getUserCredits();

    @GET("jobs/{jobRoleId}/{jobId}/contacts")
    Single<BaseResponse<Phones>> getEmployerContacts(@Path("jobRoleId") String jobRoleId, @Path("jobId") String jobId);

    @GET("jobs/{jobRoleId}/{jobId}")
    Single<BaseResponse<JobDetails>> getJobDetails(@Path("jobRoleId") String jobRoleId, @Path("jobId") String jobId);

    /** The eligibility answer; its "version" (1 or 2) tells which form it has. */
    @GET("jobs/{jobRoleId}/eligibility")
    Single<BaseResponse<JsonObject>> checkEligibility(@Path("jobRoleId") String jobRoleId);

    @POST("jobs/activity")
    Single<BaseResponse<JsonObject>> apply(@Body JsonObject body);

    @GET("jobs/{jobRoleId}/{jobId}/comments")
    Single<BaseResponse<JsonObject>> getComments(@Path("jobRoleId") String jobRoleId, @Path("jobId") String jobId);

    @POST("jobs/{jobRoleId}/{jobId}/comments")
    Single<BaseResponse<JsonObject>> postComment(@Path("jobRoleId") String jobRoleId, @Path("jobId") String jobId, @Body JsonObject body);

    /**
     * Pages by offset and limit, so the page after offset 20 with limit 10 starts at offset 30;
     * compare with NotificationList.count to stop.
     */
    @GET("notifications")
    Single<BaseResponse<NotificationList>> getNotifications(@Query("offset") int offset, @Query("limit") int limit);

    @POST("notifications/{id}/read")
    Single<BaseResponse<JsonObject>> markNotificationRead(@Path("id") String id);

    @GET("user/documents")
    Single<BaseResponse<QuestionsForTags>> getUserDocuments();

    @GET("uploads/links")
    Single<BaseResponse<JsonObject>> getUploadLinks(@Query("ext") String extension, @Query("type") String type);

    @POST("user/answers")
    Single<BaseResponse<QuestionResponse>> saveAnswers(@Body JsonObject body);

    @POST("feed")
    Single<BaseResponse<PostFeedItem>> postFeedItem(@Body JsonObject body);

    /** The bodies of the payment calls both payment view models make. */
    static JsonObject orderBody(String planId) {
        // Each helper makes a fresh object, and Gson's addProperty stores a null argument as JSON
        // null.
        JsonObject body = new JsonObject();
        body.addProperty("planId", planId);
        return body;
    }

    static JsonObject verifyBody(String paymentId, String orderId, String signature) {
        JsonObject body = new JsonObject();
        body.addProperty("paymentId", paymentId);
        body.addProperty("orderId", orderId);
        body.addProperty("signature", signature);
        return body;
    }

    static JsonObject messageBody(String text, String title, String channel) {
        JsonObject body = new JsonObject();
        body.addProperty("text", text);
        body.addProperty("title", title);
        body.addProperty("channel", channel);
        return body;
    }

    /** Uploads a picked file (content or file Uri) or a copied one (a plain path) to an upload link, off the main thread. */
    static Completable uploadFile(ApiService api, Context context, Uri file, String uploadUrl, String mediaType) {
        // defer postpones the read until subscription and repeats it for each one. subscribeOn
        // puts both the read and the request on the io scheduler, so a read failure such as a
        // missing file reaches onError instead of being thrown to the caller.
        return Completable.defer(() -> {
            byte[] bytes;
            // A Uri with no scheme is a bare filesystem path and is opened directly, while content
            // and file Uris go through the ContentResolver. try-with-resources closes the stream
            // even if reading fails.
            try (InputStream in = file.getScheme() == null ? new FileInputStream(file.getPath())
                    : context.getContentResolver().openInputStream(file)) {
                // The whole file sits in memory as one byte array before sending.
                bytes = IOUtils.toByteArray(in);
            }
            return api.upload(uploadUrl, RequestBody.create(MediaType.parse(mediaType), bytes));
        }).subscribeOn(Schedulers.io());
    }

    /** Posts the data of an answer, or null when the call fails or is refused. */
    static <T> void postData(Single<BaseResponse<T>> call, MutableLiveData<T> liveData) {
        // Refusal (isSuccess false) and failure both post null, so the observer cannot tell them
        // apart. postValue delivers on the main thread, and if several posts land first only the
        // last arrives.
        call.subscribeOn(Schedulers.io()).subscribe(response -> liveData.postValue(response.isSuccess() ? response.getData() : null),
                error -> liveData.postValue(null));
    }

    /** Posts the answer, or null when the call fails or is refused, for screens that check only for null. */
    static <T> void postOrNull(Single<BaseResponse<T>> call, MutableLiveData<BaseResponse<T>> liveData) {
        call.subscribeOn(Schedulers.io()).subscribe(response -> liveData.postValue(response.isSuccess() ? response : null),
                error -> liveData.postValue(null));
    }

    /**
     * Runs a call off the main thread and posts its answer; an HTTP error posts the error body's
     * response (its errorCode set to the HTTP code), a network failure posts null.
     */
    static <T> void post(Single<BaseResponse<T>> call, MutableLiveData<BaseResponse<T>> liveData) {
        // A refused answer still arrives as a success and is posted unchanged, so observers must
        // check isSuccess; only thrown errors go through errorResponse.
        call.subscribeOn(Schedulers.io()).subscribe(liveData::postValue, error -> liveData.postValue(errorResponse(error)));
    }

    /**
     * A timeout or lost connection is not an HttpException and gives null. A 401 with a JSON body
     * gives that body parsed, with errorCode 401. A 500 with an empty, non-JSON or missing body
     * gives a fresh BaseResponse with errorCode 500.
     */
    @SuppressWarnings("unchecked")
    static <T> BaseResponse<T> errorResponse(Throwable error) {
        if (!(error instanceof HttpException)) {
            return null;
        }
        HttpException http = (HttpException) error;
        BaseResponse<T> response = null;
        try {
            // Parsing to the raw class turns any data in the body into Gson's generic maps and
            // lists rather than a T. string() consumes the body, so it can be read only once.
            response = new Gson().fromJson(http.response().errorBody().string(), BaseResponse.class);
        } catch (Exception ignored) {
        }
        if (response == null) {
            response = new BaseResponse<>();
        }
        response.setErrorCode(http.code());
        return response;
    }
}
