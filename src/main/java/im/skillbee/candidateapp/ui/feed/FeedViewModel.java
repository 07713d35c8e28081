/*
 * Each public method starts one request through an ApiService helper and delivers the result to
 * its own LiveData, which the screen observes, so no method returns a value. An upload needs
 * getUploadLinks first, since uploadImage takes the post URL from that result as an argument.
 * saveAnswers stores answers to a tagging question, and postReferralFeedItem sends the post's
 * fields.
 */
package im.skillbee.candidateapp.ui.feed;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import javax.inject.Inject;

import im.skillbee.candidateapp.BaseApplication;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.FeedModels.PostFeedItem;
import im.skillbee.candidateapp.models.taggingModels.Placeholder;
import im.skillbee.candidateapp.models.taggingModels.Question;
import im.skillbee.candidateapp.models.taggingModels.QuestionResponse;
import im.skillbee.candidateapp.models.taggingModels.QuestionsForTags;
import im.skillbee.candidateapp.network.ApiService;

/** The referral post: the user's CV answer, uploading a new CV, saving it, posting the ad. */
public class FeedViewModel extends ViewModel {
    private final ApiService api;
    private final BaseApplication application;
    public final MutableLiveData<BaseResponse<QuestionsForTags>> userDocumentsLiveData = new MutableLiveData<>();
    /** {"post": upload URL, "get": public URL}, or null when the links can't be had. */
    public final MutableLiveData<JsonObject> uploadLinksLiveData = new MutableLiveData<>();
    /** {"boolean": whether the upload went through}. */
    public final MutableLiveData<JsonObject> uploadImageLiveData = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<QuestionResponse>> saveAnswers = new MutableLiveData<>();
    public final MutableLiveData<BaseResponse<PostFeedItem>> postFeedItem = new MutableLiveData<>();

    @Inject
    public FeedViewModel(ApiService api, BaseApplication application) {
        this.api = api;
        this.application = application;
    }

    public void getUserDocuments() {
        ApiService.post(api.getUserDocuments(), userDocumentsLiveData);
    }

    public void getUploadLinks(String extension, String type, boolean isPublic) {
        ApiService.postData(api.getUploadLinks(extension, type), uploadLinksLiveData);
    }

    /** Uploads a picked file (content or file Uri) or a copied one (a plain path). */
    public void uploadImage(Uri file, String postUrl, boolean isPublic) {
        // The upload completes without a value, so success and failure differ only in the boolean
        // of the posted object; postValue lets both callbacks run off the main thread.
        ApiService.uploadFile(api, application, file, postUrl, "application/octet-stream").subscribe(
                () -> uploadImageLiveData.postValue(uploaded(true)), error -> uploadImageLiveData.postValue(uploaded(false)));
    }

    /**
     * For example, uploaded(false) gives {"boolean": false}, which observers read under the key
     * boolean.
     */
    private static JsonObject uploaded(boolean done) {
        JsonObject result = new JsonObject();
        result.addProperty("boolean", done);
        return result;
    }

    public void saveAnswers(Question question, ArrayList<Placeholder> placeholders) {
        JsonObject body = new JsonObject();
        body.addProperty("questionId", question.getId());
        // Gson turns the list into a JSON array of each placeholder's fields, so the body is
        // {questionId, placeholders: [...]}.
        body.add("placeholders", new Gson().toJsonTree(placeholders));
        ApiService.postOrNull(api.saveAnswers(body), saveAnswers);
    }

    public void postReferralFeedItem(String name, String jobTitle, String experience, String amount, String currency,
                                     String cvUrl, String location, String type, String uuid) {
        // All nine values are sent as strings under their parameter names, and addProperty writes
        // a null argument as JSON null.
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("jobTitle", jobTitle);
        body.addProperty("experience", experience);
        body.addProperty("amount", amount);
        body.addProperty("currency", currency);
        body.addProperty("cvUrl", cvUrl);
        body.addProperty("location", location);
        body.addProperty("type", type);
        body.addProperty("uuid", uuid);
        ApiService.postOrNull(api.postFeedItem(body), postFeedItem);
    }
}
