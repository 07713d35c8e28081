/*
 * Builds each view model by looking up its exact class in a map that Dagger supplies and returning
 * what that entry's provider gives.
 */
package im.skillbee.candidateapp.viewModels;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/** Creates the view models bound in the Dagger graph's view-model map. */
public class ViewModelProviderFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    @Inject
    public ViewModelProviderFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The lookup uses the exact class key, so a subclass or an unbound class finds nothing and
        // the next line throws.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            throw new IllegalArgumentException("unknown view model " + modelClass);
        }
        // The unchecked cast holds only while each key's provider returns an instance of that
        // key's class.
        return (T) creator.get();
    }
}
