/*
 * Drives the multiple job category screen against the test backend after signing in a user whose
 * saved category preference is DRIVER. Setup waits until the screen holds five categories and
 * shows the job count for the saved selection, so every test starts from a loaded list. The tests
 * tap list rows, check the selection rules and the counts the screen reports, and save the choice
 * through the CTA. They also exercise access-token refresh and the case of a user with no
 * categories.
 */
package im.skillbee.candidateapp.ui.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import im.skillbee.candidateapp.R;
import im.skillbee.candidateapp.TestBackend;
import im.skillbee.candidateapp.ui.auth.ErrorActivity;
import im.skillbee.candidateapp.utils.Constants;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

@RunWith(RobolectricTestRunner.class)
public class SelectMultipleJobCatActivityTest {
    private SharedPreferences prefs;
    private SelectMultipleJobCatActivity activity;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        TestBackend.signIn("u-india");
        prefs = ApplicationProvider.getApplicationContext().getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
        // The preference is saved before the activity is built so that its setup can read it; the
        // first test relies on this to find DRIVER selected at index zero.
        new OnBoardingStatusHelper().saveCategoryPreferences(prefs, new HashSet<>(Arrays.asList("DRIVER")));
        activity = Robolectric.buildActivity(SelectMultipleJobCatActivity.class).setup().get();
        // Waiting on both the list size and the count text means each test starts only once the
        // categories and the job count for the saved selection are both shown.
        TestBackend.await(() -> activity.cat.size() == 5 && text(R.id.job_count).equals("3 jobs found"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int position) {
        RecyclerView list = activity.findViewById(R.id.job_cat_recycler_view);
        // The list is measured and laid out by hand, 4000 pixels tall, so its rows are bound
        // before a view holder is looked up; findViewHolderForAdapterPosition returns null for a
        // position with no bound view.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void savedCategoryFirstThenSecondIsCountedAndSaved() {
        assertEquals("DRIVER", activity.cat.get(0).getCategoryId());
        assertTrue(activity.cat.get(0).isSelected);
        RecyclerView list = activity.findViewById(R.id.job_cat_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        ImageView icon = ((SelectMultipleCategoryAdapter.ViewHolder) list.findViewHolderForAdapterPosition(0)).image;
        // Waits until the first row's icon has a drawable, so the image load for that bound row
        // has finished before the selection changes.
        TestBackend.await(() -> icon.getDrawable() != null);
        // RETAIL is found by id rather than by position because only index zero is pinned to the
        // saved category; adding it to DRIVER moves the count from 3 to 4 jobs and the label to
        // two selected.
        tap(activity.cat.indexOf(byId("RETAIL")));
        TestBackend.await(() -> text(R.id.job_count).equals("4 jobs found"));
        assertEquals("2 categories selected", text(R.id.selection_text));

        activity.ctaButton.performClick();
        // The CTA sets result code 201 and stores exactly the two selected ids, so the saved set
        // now differs from the single DRIVER set written in setup.
        assertEquals(201, shadowOf(activity).getResultCode());
        assertEquals(new HashSet<>(Arrays.asList("DRIVER", "RETAIL")), new OnBoardingStatusHelper().getCategoryPrefrences(null, prefs));
    }

    @Test
    public void primaryStaysAndThirdIsRefused() {
        // Index zero is the user's saved job title; tapping it only shows a refusal and leaves it
        // selected.
        tap(0);
        TestBackend.await(() -> text(R.id.selection_text).equals("You cannot unselect your job title"));
        assertTrue(activity.cat.get(0).isSelected);

        // Selecting index 1 fills the two-category limit together with index 0, so the tap on
        // index 2 is refused and that row stays unselected.
        tap(1);
        tap(2);
        TestBackend.await(() -> text(R.id.selection_text).equals("You can select max 2 categories!"));
        assertTrue(!activity.cat.get(2).isSelected);
    }

    @Test
    public void expiredTokenIsRefreshedAndBadRefreshOpensError() {
        // commit writes the stale token synchronously, so the request made by the next tap already
        // carries it; the test then waits until a refresh has replaced it.
        prefs.edit().putString(Constants.ACCESS_TOKEN, "expired").commit();
        tap(1);
        TestBackend.await(() -> !prefs.getString(Constants.ACCESS_TOKEN, "").equals("expired"));

        // Refreshing with a bad refresh token is expected to finish the screen and start the error
        // activity.
        activity.networkManager.refreshAccessToken("wrong");
        TestBackend.await(() -> activity.isFinishing());
        assertEquals(ErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithoutCategoriesGetsTheScreen() {
        // Clearing the stored user's categories and saving the user back before building a second
        // activity checks that such a user still gets the list rather than a closed screen.
        im.skillbee.candidateapp.models.UserDetailModel user = new OnBoardingStatusHelper().getUser(prefs);
        user.setCategories(new java.util.ArrayList<>());
        new OnBoardingStatusHelper().saveUser(prefs, user);
        SelectMultipleJobCatActivity none = Robolectric.buildActivity(SelectMultipleJobCatActivity.class).setup().get();
        TestBackend.await(() -> none.findViewById(R.id.job_cat_recycler_view).getVisibility() == android.view.View.VISIBLE);
        assertTrue(!none.isFinishing());
    }

    /**
     * Returns the loaded category with the given id, failing the test with that id when none
     * matches.
     */
    private Object byId(String id) {
        for (Object c : activity.cat) {
            if (((im.skillbee.candidateapp.models.Category) c).getCategoryId().equals(id)) {
                return c;
            }
        }
        throw new AssertionError(id);
    }
}
