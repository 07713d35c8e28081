package im.skillbee.candidateapp.ui.auth;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.JsonObject;

import java.io.InputStream;

import javax.inject.Inject;

import im.skillbee.candidateapp.BaseApplication;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.network.ApiService;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.io.IOUtils;

/** The profile photo: its upload to the user's upload link (b) and saving its URL on the user (a). */
public class EnterNameLocationViewModel extends ViewModel {
    private final ApiService api;
    private final BaseApplication application;
    public final MutableLiveData<BaseResponse<UserDetailModel>> a = new MutableLiveData<>();
    public final MutableLiveData<Boolean> b = new MutableLiveData<>();

    @Inject
    public EnterNameLocationViewModel(ApiService api, BaseApplication application) {
        this.api = api;
        this.application = application;
    }

    public void uploadImage(Uri file, String uploadUrl) {
        Completable.defer(() -> {
            byte[] bytes;
            try (InputStream in = application.getContentResolver().openInputStream(file)) {
                bytes = IOUtils.toByteArray(in);
            }
            return api.upload(uploadUrl, RequestBody.create(MediaType.parse("image/*"), bytes));
        }).subscribeOn(Schedulers.io()).subscribe(() -> b.postValue(true), error -> b.postValue(false));
    }

    public void postImage(String imageUrl) {
        JsonObject body = new JsonObject();
        body.addProperty("image", imageUrl);
        ApiService.post(api.postImage(body), a);
    }
}
