package im.skillbee.candidateapp.di;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import dagger.Module;
import dagger.multibindings.Multibinds;

/** The view models ViewModelProviderFactory creates. */
@Module
public abstract class ViewModelsModule {
    @Multibinds
    abstract Map<Class<? extends ViewModel>, ViewModel> viewModels();
}
