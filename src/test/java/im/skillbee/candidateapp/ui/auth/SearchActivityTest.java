/*
 * Drives the title search screen under Robolectric against the test backend with a signed-in user.
 * It checks that a typed or spoken query narrows the list and that tapping a result saves the
 * choice both on the backend and in shared preferences. It also checks that the screen then either
 * opens the next step or finishes with a result, depending on the "from" extra. Each test starts
 * the backend and signs in, open builds the screen and waits for the full list, and pick lays the
 * list out so a row can be clicked.
 */
package im.skillbee.candidateapp.ui.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import backend.BackendServer;
import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.IntentExtras;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Handle returned by TestBackend.start, used to read back the saved user record.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        TestBackend.signIn("u-india");
    }

    /**
     * Builds the screen with the given extras and waits until the unfiltered list holds all 11
     * titles, so later checks start from a known full list and can tell a filtered one by its
     * smaller size.
     */
    private SearchActivity open(String from, boolean openMic) {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra("from", from).putExtra("openMic", openMic)).setup().get();
        TestBackend.await(() -> activity.filteredTitles.size() == 11);
        return activity;
    }

    private void pick(SearchActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.title_recycler_view);
        // Robolectric does no real layout, so the list is measured and laid out into a tall
        // 1000x4000 box; without view holders findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void typedTitleIsFoundPickedAndSaved() {
        SearchActivity activity = open("DIRECT", false);
        // Even the misspelt query must put ELECTRICIAN first, and the size must drop below 11,
        // which proves the list was really filtered.
        activity.searchBar.setText("Electrcian");
        TestBackend.await(() -> activity.filteredTitles.size() > 0 && activity.filteredTitles.size() < 11
                && activity.filteredTitles.get(0).getTitleId().equals("ELECTRICIAN"));

        pick(activity, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen may only start after the save round-trip, so this polls for up to ten
        // seconds, letting TestBackend.await run between checks.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            TestBackend.await(() -> true);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EnterWorkExperience.class.getName(), next.getComponent().getClassName());
        assertEquals("DIRECT", next.getStringExtra("from"));
        // The backend keeps the title id while the local profile keeps the display title, so both
        // forms are checked.
        assertEquals("[\"ELECTRICIAN\"]", backend.user("u-india").get("categories").toString());
        UserDetailModel saved = new OnBoardingStatusHelper().getUser(ApplicationProvider.getApplicationContext()
                .getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE));
        assertEquals(Arrays.asList("Electrician"), saved.getTitles());
    }

    @Test
    public void editModeReturns123AndVoiceFillsTheBar() {
        SearchActivity activity = open(IntentExtras.EDIT.toString(), true);
        // Runs the main looper 200 ms ahead so any delayed startup work has run before the speech
        // result arrives.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        ArrayList<String> spoken = new ArrayList<>(Arrays.asList("cook"));
        shadowOf(activity).receiveResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, spoken));
        assertEquals("cook", activity.searchBar.getText().toString());
        TestBackend.await(() -> activity.filteredTitles.size() > 0 && activity.filteredTitles.get(0).getTitleId().equals("COOK"));

        pick(activity, 0);
        // In edit mode, picking a title finishes the screen with result code 123 instead of
        // starting another screen.
        TestBackend.await(activity::isFinishing);
        assertEquals(123, shadowOf(activity).getResultCode());
        assertTrue(backend.user("u-india").get("titles").toString().contains("Cook"));
    }
}
