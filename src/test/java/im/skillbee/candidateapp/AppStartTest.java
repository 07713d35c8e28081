/*
 * Checks the launch path. The app runs as BaseApplication, the launcher intent names SpalshScreen,
 * the splash starts MainActivity and finishes, and a MainActivity built from that intent has its
 * preferences and onBoardingStatusHelper fields filled.
 */
package im.skillbee.candidateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import im.skillbee.candidateapp.ui.SpalshScreen;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithInjectedFields() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SpalshScreen.class.getName(), launch.getComponent().getClassName());

        SpalshScreen splash = Robolectric.buildActivity(SpalshScreen.class, launch).setup().get();
        // Returns the intent that the splash started during setup, without running the activity it
        // names.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so it sees whatever extras the
        // splash passed on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(home.preferences);
        assertNotNull(home.onBoardingStatusHelper);
    }
}
