/*
 * Reads and writes onboarding state in a SharedPreferences that the caller passes in. The user is
 * stored as a single Gson JSON string, the categories as a string set, and the intro as a done
 * flag and a count of played videos. Nothing is cached, so every getter reads the preferences
 * again.
 */
package im.skillbee.candidateapp.utils;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import im.skillbee.candidateapp.models.UserDetailModel;

/** Keeps the signed-in user (as JSON), the category preferences and the feed intro state. */
public class OnBoardingStatusHelper {
    private static final String USER = "userDetails";
    private static final String CATEGORIES = "categoryPreferences";
    private static final String INTRO_DONE = "introDone";
    private static final String INTRO_VIDEO_COUNT = "introVideoCount";

    @Inject
    public OnBoardingStatusHelper() {
    }

    /**
     * The application argument is ignored; this overload gives the same result as the one-argument
     * version.
     */
    public UserDetailModel getUser(Application application, SharedPreferences preferences) {
        return getUser(preferences);
    }

    public UserDetailModel getUser(SharedPreferences preferences) {
        // Gson returns null for a null string, so before any user is saved this gives an empty
        // UserDetailModel rather than null.
        UserDetailModel user = new Gson().fromJson(preferences.getString(USER, null), UserDetailModel.class);
        return user != null ? user : new UserDetailModel();
    }

    public boolean saveUser(SharedPreferences preferences, UserDetailModel user) {
        // commit writes synchronously and reports success, so the user is on disk when the method
        // returns; the intro writes below use apply and do not wait.
        return preferences.edit().putString(USER, new Gson().toJson(user)).commit();
    }

    public Set<String> getCategoryPrefrences(Application application, SharedPreferences preferences) {
        // Returns a copy because the set from getStringSet must not be modified; callers may
        // change the copy freely.
        return new HashSet<>(preferences.getStringSet(CATEGORIES, new HashSet<>()));
    }

    public boolean saveCategoryPreferences(SharedPreferences preferences, Set<String> categories) {
        return preferences.edit().putStringSet(CATEGORIES, categories).commit();
    }

    public boolean isIntroDone(SharedPreferences preferences) {
        return preferences.getBoolean(INTRO_DONE, false);
    }

    public void incrementIntroVideoCount(SharedPreferences preferences) {
        // Reads the stored count, which is 0 when absent, and writes back one more, so a stored 2
        // becomes 3.
        preferences.edit().putInt(INTRO_VIDEO_COUNT, preferences.getInt(INTRO_VIDEO_COUNT, 0) + 1).apply();
    }

    public void updateIntroStatus(SharedPreferences preferences) {
        preferences.edit().putBoolean(INTRO_DONE, true).apply();
    }
}
