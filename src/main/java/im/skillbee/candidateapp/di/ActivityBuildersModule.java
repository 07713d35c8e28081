package im.skillbee.candidateapp.di;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;
import im.skillbee.candidateapp.MainActivity;

/** Every activity and fragment that takes @Inject fields. */
@Module
public abstract class ActivityBuildersModule {
    @ContributesAndroidInjector
    abstract MainActivity mainActivity();
}
