/*
 * Starts the app process. DaggerApplication's onCreate injects the application through the
 * component that applicationInjector builds. Firebase, the Facebook SDK and a process-wide Picasso
 * are then set up before any activity runs.
 */
package im.skillbee.candidateapp;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;
import im.skillbee.candidateapp.di.DaggerAppComponent;

public class BaseApplication extends DaggerApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // what the libraries' init providers do on a device
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // the host made this application before in the same process; Picasso keeps the first
        }
    }

    @Override
    protected AndroidInjector<? extends DaggerApplication> applicationInjector() {
        // DaggerApplication calls this to build the root component; the application passed in
        // becomes a binding that the modules can inject.
        return DaggerAppComponent.factory().create(this);
    }
}
