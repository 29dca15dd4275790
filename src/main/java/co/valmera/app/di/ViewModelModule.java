package co.valmera.app.di;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import di.ViewModelFactory;
import viewmodel.DrawerViewModel;
import login.LoginViewModel;
import onboarding.OtpViewModel;
import viewmodel.SplashViewModel;

/**
 * The view models the factory can create.
 */
@Module
public abstract class ViewModelModule {

    @Binds
    abstract ViewModelProvider.Factory bindFactory(ViewModelFactory factory);

    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel.class)
    abstract ViewModel bindSplashViewModel(SplashViewModel viewModel);

    // Student and parent homes, and every home's drawer
    @Binds
    @IntoMap
    @ViewModelKey(DrawerViewModel.class)
    abstract ViewModel bindDrawerViewModel(DrawerViewModel viewModel);

    // Login
    @Binds
    @IntoMap
    @ViewModelKey(LoginViewModel.class)
    abstract ViewModel bindLoginViewModel(LoginViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(OtpViewModel.class)
    abstract ViewModel bindOtpViewModel(OtpViewModel viewModel);

    // Live classes
    @Binds
    @IntoMap
    @ViewModelKey(viewmodel.LiveSessionViewModel.class)
    abstract ViewModel bindLiveSessionViewModel(viewmodel.LiveSessionViewModel viewModel);
}
