/*
 * Home activity. After DaggerAppCompatActivity injects its fields, it sets the main layout and, on
 * a fresh start, places a NotificationsFragment built with two null arguments in the main
 * container.
 */
package im.skillbee.candidateapp;

import android.content.SharedPreferences;
import android.os.Bundle;

import javax.inject.Inject;

import dagger.android.support.DaggerAppCompatActivity;
import im.skillbee.candidateapp.ui.notifications.NotificationsFragment;
import im.skillbee.candidateapp.utils.OnBoardingStatusHelper;

/** The home screen: shows the notifications. */
public class MainActivity extends DaggerAppCompatActivity {
    @Inject
    SharedPreferences preferences;
    @Inject
    OnBoardingStatusHelper onBoardingStatusHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // A restored instance already gets the fragment back from the fragment manager, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, NotificationsFragment.newInstance(null, null))
                    .commit();
        }
    }
}
