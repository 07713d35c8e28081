/*
 * A singleton around ApiService: isConnected asks the ConnectivityManager about the active
 * network, and refreshAccessToken posts its answer into one LiveData that every screen reads
 * through getRefreshAccessTokenLD.
 */
package im.skillbee.candidateapp.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.JsonObject;

import javax.inject.Inject;
import javax.inject.Singleton;

import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.VerifyOTPResponse;

/** Connectivity, and the access-token refresh whose answer every screen shares. */
@Singleton
public class NetworkManager {
    private final ApiService api;
    /**
     * LiveData hands a new observer its last value at once, so a screen that starts observing
     * later still sees an earlier refresh's answer.
     */
    private final MutableLiveData<BaseResponse<VerifyOTPResponse>> refreshAccessTokenLD = new MutableLiveData<>();

    @Inject
    public NetworkManager(ApiService api) {
        this.api = api;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public LiveData<BaseResponse<VerifyOTPResponse>> getRefreshAccessTokenLD() {
        return refreshAccessTokenLD;
    }

    /**
     * Each call starts a new request, and overlapping calls post in the order they finish, so the
     * last to finish wins.
     */
    public void refreshAccessToken(String refreshToken) {
        JsonObject body = new JsonObject();
        body.addProperty("refreshToken", refreshToken);
        ApiService.post(api.refreshAccessToken(body), refreshAccessTokenLD);
    }
}
