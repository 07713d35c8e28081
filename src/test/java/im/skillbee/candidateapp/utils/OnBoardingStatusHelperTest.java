package im.skillbee.candidateapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import im.skillbee.candidateapp.models.UserDetailModel;

@RunWith(RobolectricTestRunner.class)
public class OnBoardingStatusHelperTest {
    private final SharedPreferences prefs = ApplicationProvider.getApplicationContext()
            .getSharedPreferences(Constants.PREFS_FILE_NAME, Context.MODE_PRIVATE);
    private final OnBoardingStatusHelper helper = new OnBoardingStatusHelper();

    @Test
    public void savedUserAndCategoriesReadBack() {
        UserDetailModel user = new UserDetailModel();
        user.setTitles(new ArrayList<>(Arrays.asList("Driver")));
        user.setImage("http://img/1.png");
        helper.saveUser(prefs, user);
        UserDetailModel read = helper.getUser(prefs);
        assertEquals(Arrays.asList("Driver"), read.getTitles());
        assertEquals("http://img/1.png", read.getImage());

        helper.saveCategoryPreferences(prefs, new HashSet<>(Arrays.asList("DRIVER", "RETAIL")));
        assertEquals(new HashSet<>(Arrays.asList("DRIVER", "RETAIL")), helper.getCategoryPrefrences(null, prefs));
    }

    @Test
    public void noStoredUserGivesAnEmptyOne() {
        UserDetailModel user = helper.getUser(prefs);
        assertNotNull(user);
        assertNull(user.getUserId());
    }
}
