package im.skillbee.candidateapp.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.BaseApplication;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.models.BaseResponse;
import im.skillbee.candidateapp.models.VerifyOTPResponse;
import im.skillbee.candidateapp.network.NetworkManager;

/** The token refresh that NetworkManager makes, through the app's Retrofit API, answered by the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    private NetworkManager networkManager;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn("u-india");
        BaseApplication app = ApplicationProvider.getApplicationContext();
        SharedPreferences prefs = AppModule.providePreferences(app);
        networkManager = new NetworkManager(AppModule.provideApi(app, prefs));
    }

    @Test
    public void refreshGivesANewAccessToken() {
        networkManager.refreshAccessToken("refresh-india");
        TestBackend.await(() -> networkManager.getRefreshAccessTokenLD().getValue() != null);
        BaseResponse<VerifyOTPResponse> response = networkManager.getRefreshAccessTokenLD().getValue();
        assertTrue(response.isSuccess());
        assertNotEquals("access-india", response.getData().getAccessToken());
    }

    @Test
    public void unknownRefreshTokenAnswers401() {
        networkManager.refreshAccessToken("stolen");
        TestBackend.await(() -> networkManager.getRefreshAccessTokenLD().getValue() != null);
        BaseResponse<VerifyOTPResponse> response = networkManager.getRefreshAccessTokenLD().getValue();
        assertFalse(response.isSuccess());
        assertEquals(401, response.getErrorCode());
    }
}
