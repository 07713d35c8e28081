/*
 * Root Dagger component that merges the support injection module, the app providers, the screen
 * registrations and the view model map; its Singleton scope is what makes AppModule's scoped
 * providers run once per process.
 */
package im.skillbee.candidateapp.di;

import javax.inject.Singleton;

import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import im.skillbee.candidateapp.BaseApplication;

@Singleton
@Component(modules = {AndroidSupportInjectionModule.class, AppModule.class, ActivityBuildersModule.class, ViewModelsModule.class})
public interface AppComponent extends AndroidInjector<BaseApplication> {
    // create takes the BaseApplication and binds it as an instance, which is how AppModule
    // receives it.
    @Component.Factory
    interface Factory extends AndroidInjector.Factory<BaseApplication> {
    }
}
