/*
 * Runs two independent steps: uploadImage sends the picked image's bytes to an upload link and
 * posts true or false, and postImage saves an image URL on the user with post's error handling.
 * Neither method calls or waits for the other, so the screen must run them in order.
 */
package im.skillbee.candidateapp.ui.auth;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import im.skillbee.candidateapp.BaseApplication;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.network.ApiService;

/** The profile photo: its upload to the user's upload link and saving its URL on the user. */
public class EnterNameLocationViewModel extends ViewModel {
    private final ApiService api;
    private final BaseApplication application;
    public final MutableLiveData<BaseResponse<UserDetailModel>> postImageLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> uploadImageLiveData = new MutableLiveData<>();

    @Inject
    public EnterNameLocationViewModel(ApiService api, BaseApplication application) {
        this.api = api;
        this.application = application;
    }

    public void uploadImage(Uri file, String uploadUrl) {
        ApiService.uploadFile(api, application, file, uploadUrl, "image/*")
                .subscribe(() -> uploadImageLiveData.postValue(true), error -> uploadImageLiveData.postValue(false));
    }

    public void postImage(String imageUrl) {
        // The body is a single image property holding the given URL.
        JsonObject body = new JsonObject();
        body.addProperty("image", imageUrl);
        ApiService.post(api.postImage(body), postImageLiveData);
    }
}
