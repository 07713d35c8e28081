/*
 * Robolectric tests of AppUtils. isUserPremium follows the user's premium flag and throws
 * NullPointerException when the flag was never set. makeStringBundle stores the value under the
 * given key. setBottomSheetState sets the state on the view's BottomSheetBehavior and throws
 * IllegalArgumentException when the view has none.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.skillbee.candidateapp.models.UserDetailModel;
import im.skillbee.candidateapp.models.UserPremiumData;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    @Test
    public void premiumFollowsTheUsersFlag() {
        UserDetailModel user = new UserDetailModel();
        UserPremiumData premium = new UserPremiumData();
        premium.setIsUserPremium(true);
        user.setUserPremium(premium);
        assertTrue(AppUtils.isUserPremium(user));
        // The same premium object is flipped, so this shows the flag is read on each call and not
        // kept from the first one.
        premium.setIsUserPremium(false);
        assertFalse(AppUtils.isUserPremium(user));
    }

    @Test(expected = NullPointerException.class)
    public void premiumWithoutFlagThrows() {
        UserDetailModel user = new UserDetailModel();
        // The premium data is attached but its flag is never set.
        user.setUserPremium(new UserPremiumData());
        AppUtils.isUserPremium(user);
    }

    @Test
    public void bundleCarriesTheValueUnderTheKey() {
        assertEquals("search", AppUtils.makeStringBundle("eventType", "search").getString("eventType"));
    }

    @Test
    public void bottomSheetStateIsSetOnItsBehavior() {
        // A running Robolectric activity serves as the Context for building the views.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout parent = new CoordinatorLayout(activity);
        FrameLayout sheet = new FrameLayout(activity);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(100, 100);
        // The behavior is attached through CoordinatorLayout.LayoutParams, which is where
        // BottomSheetBehavior.from looks for it.
        params.setBehavior(new BottomSheetBehavior<FrameLayout>());
        parent.addView(sheet, params);
        AppUtils.setBottomSheetState(sheet, BottomSheetBehavior.STATE_EXPANDED);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(sheet).getState());
    }

    @Test(expected = IllegalArgumentException.class)
    public void bottomSheetStateNeedsABehavior() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout sheet = new FrameLayout(activity);
        // Plain FrameLayout params carry no behavior, which triggers the expected exception.
        sheet.setLayoutParams(new FrameLayout.LayoutParams(100, 100));
        AppUtils.setBottomSheetState(sheet, BottomSheetBehavior.STATE_EXPANDED);
    }
}
