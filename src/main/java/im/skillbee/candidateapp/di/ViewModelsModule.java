/*
 * Collects view models into one map keyed by class. Each Binds IntoMap method adds an entry whose
 * key comes from ViewModelKey and whose value is the concrete view model, which Dagger must be
 * able to construct. Adding a screen's view model means adding one more such method here.
 */
package im.skillbee.candidateapp.di;

import androidx.lifecycle.ViewModel;

import java.util.Map;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import dagger.multibindings.Multibinds;
import im.skillbee.candidateapp.ui.feed.FeedViewModel;
import im.skillbee.candidateapp.ui.jobs.EmployerDetailViewModel;
import im.skillbee.candidateapp.ui.jobs.JobDetailViewModel;
import im.skillbee.candidateapp.ui.jobs.SelectMultipleJobCategoryViewModel;
import im.skillbee.candidateapp.ui.notifications.NotificationViewModel;
import im.skillbee.candidateapp.ui.payments.PaymentsViewModel;

/** The view models ViewModelProviderFactory creates. */
@Module
public abstract class ViewModelsModule {
    /**
     * Declares the map so that it exists even when no entry is bound.
     */
    @Multibinds
    abstract Map<Class<? extends ViewModel>, ViewModel> viewModels();

    /**
     * Binds generates no factory of its own; Dagger reuses the concrete type's binding and only
     * widens it to ViewModel. The same key used in two methods fails the build.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SelectMultipleJobCategoryViewModel.class)
    abstract ViewModel selectMultipleJobCategoryViewModel(SelectMultipleJobCategoryViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(PaymentsViewModel.class)
    abstract ViewModel paymentsViewModel(PaymentsViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(EmployerDetailViewModel.class)
    abstract ViewModel employerDetailViewModel(EmployerDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(JobDetailViewModel.class)
    abstract ViewModel jobDetailViewModel(JobDetailViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(NotificationViewModel.class)
    abstract ViewModel notificationViewModel(NotificationViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(FeedViewModel.class)
    abstract ViewModel feedViewModel(FeedViewModel viewModel);
}
