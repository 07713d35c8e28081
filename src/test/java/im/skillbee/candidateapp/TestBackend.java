package im.skillbee.candidateapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

/** Test helpers: the backend replacement in-process, a signed-in user, waiting for answers. */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the backend once, with fresh data for each test. */
    public static BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(BackendServer.PORT, BackendServer.DATA);
            server.start();
        } else {
            server.reset();
        }
        return server;
    }

    /** Stores the user of users.json with this id, and its tokens, as sign-in would. */
    public static UserDetailModel signIn(String userId) {
        SharedPreferences prefs = ApplicationProvider.getApplicationContext()
                .getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        for (JsonElement element : server.data("users").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            if (user.get("userId").getAsString().equals(userId)) {
                prefs.edit().putString(Constants.ACCESS_TOKEN, user.get("accessToken").getAsString())
                        .putString("refreshToken", user.get("refreshToken").getAsString()).commit();
                UserDetailModel model = new Gson().fromJson(user, UserDetailModel.class);
                new OnBoardingStatusHelper().saveUser(prefs, model);
                return model;
            }
        }
        throw new IllegalArgumentException(userId);
    }

    /** Runs the main looper until the condition holds (backend answers arrive from another thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
