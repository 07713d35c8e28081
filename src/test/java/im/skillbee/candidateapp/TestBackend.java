/*
 * Shared helpers for Robolectric tests. A single BackendServer per test JVM is kept in a static
 * field; it is started on the first start() call and reset on later ones. signIn and job read that
 * server's JSON data, so start must be called first. await pumps the main looper while backend
 * answers arrive on other threads. atLocalHour and setting change process-wide state, the default
 * time zone and config values, which stays in place for later tests unless reset.
 */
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
    /**
     * Stays null until the first start() call; a test that calls signIn or job before that fails
     * with a NullPointerException.
     */
    private static BackendServer server;

    private TestBackend() {
    }

    /** Starts the backend once, with fresh data for each test. */
    public static BackendServer start() throws Exception {
        if (server == null) {
            server = new BackendServer(BackendServer.PORT, BackendServer.DATA);
            server.start();
        } else {
            // Later calls reuse the running server and only restore its data, so every test starts
            // from the same records.
            server.reset();
        }
        return server;
    }

    /** Stores the user of users.json with this id, and its tokens, as sign-in would. */
    public static UserDetailModel signIn(String userId) {
        // Uses the same preferences file as the app, so the activities read what is written here.
        SharedPreferences prefs = ApplicationProvider.getApplicationContext()
                .getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        for (JsonElement element : server.data("users").getAsJsonArray()) {
            JsonObject user = element.getAsJsonObject();
            // Takes the first user with the given id; an unknown id falls through to the
            // IllegalArgumentException below.
            if (user.get("userId").getAsString().equals(userId)) {
                prefs.edit().putString(Constants.ACCESS_TOKEN, user.get("accessToken").getAsString())
                        .putString("refreshToken", user.get("refreshToken").getAsString()).commit();
                // The whole user record is mapped and saved through OnBoardingStatusHelper, in the
                // same JSON form that getUser reads back.
                UserDetailModel model = new Gson().fromJson(user, UserDetailModel.class);
                new OnBoardingStatusHelper().saveUser(prefs, model);
                return model;
            }
        }
        throw new IllegalArgumentException(userId);
    }

    /** A job of jobs.json, as the app reads it. */
    public static im.skillbee.candidateapp.models.JobDetails job(String jobId) {
        for (JsonElement element : server.data("jobs").getAsJsonArray()) {
            if (element.getAsJsonObject().get("jobId").getAsString().equals(jobId)) {
                return new Gson().fromJson(element, im.skillbee.candidateapp.models.JobDetails.class);
            }
        }
        throw new IllegalArgumentException(jobId);
    }

    /** Sets the default time zone so that the local time now is at the given hour; returns the weekday then. */
    public static String atLocalHour(int hour) {
        java.util.Calendar utc = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // The offset is the wanted hour minus the UTC hour, wrapped into -12..14. At 20:00 UTC,
        // hour 9 gives -11 and stays; hour 2 gives -18 and becomes +6. At 01:00 UTC, hour 23 gives
        // 22 and becomes -2.
        int offset = hour - utc.get(java.util.Calendar.HOUR_OF_DAY);
        if (offset > 14) {
            offset -= 24;
        } else if (offset < -12) {
            offset += 24;
        }
        // The offset is given in milliseconds, 3600000 per hour, so only the hour moves and the
        // minutes match UTC.
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(offset * 3600000, "test"));
        return new String[]{"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"}
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes
                // this array. It is read from the new default zone.
                [java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1];
    }

    /** Sets a value of the Remote Config stand-in (its settings file's values); returns the value before. */
    @SuppressWarnings("unchecked")
    public static String setting(String key, String value) throws ReflectiveOperationException {
        // Reaches the private map field values of the FirebaseRemoteConfig singleton. Map.put
        // returns the previous value, which is null when the key was unset, so a caller can
        // restore it afterwards.
        java.lang.reflect.Field values = com.google.firebase.remoteconfig.FirebaseRemoteConfig.class.getDeclaredField("values");
        values.setAccessible(true);
        return ((java.util.Map<String, String>) values.get(com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance())).put(key, value);
    }

    /** Waits until the player has been released: release() ends its playback thread. */
    public static void awaitReleased(com.google.android.exoplayer2.ExoPlayer player) {
        // The thread is captured before waiting because release ends it; the wait is over once it
        // is no longer alive.
        Thread playback = player.getPlaybackLooper().getThread();
        await(() -> !playback.isAlive());
    }

    /** Runs the main looper until the condition holds (backend answers arrive from another thread). */
    public static void await(BooleanSupplier condition) {
        // Gives up with an AssertionError after 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances Robolectric's clock by 10 ms and runs main-looper tasks that are
            // due, and the real sleep lets backend threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs anything that the last answer queued, after the condition has become
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
