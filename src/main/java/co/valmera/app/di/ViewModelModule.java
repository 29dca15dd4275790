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
import viewmodel.LiveSessionViewModel;
import viewmodel.SplashViewModel;
import viewmodels.SignUpViewModel;
import kyc.StudentKycViewModel;
import address.AddAddressViewModel;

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

    // Sign-up
    @Binds
    @IntoMap
    @ViewModelKey(SignUpViewModel.class)
    abstract ViewModel bindSignUpViewModel(SignUpViewModel viewModel);

    // Profile and forms
    @Binds
    @IntoMap
    @ViewModelKey(StudentKycViewModel.class)
    abstract ViewModel bindStudentKycViewModel(StudentKycViewModel viewModel);

    @Binds
    @IntoMap
    @ViewModelKey(AddAddressViewModel.class)
    abstract ViewModel bindAddAddressViewModel(AddAddressViewModel viewModel);

    // Web pages: the store's web view
    @Binds
    @IntoMap
    @ViewModelKey(LiveSessionViewModel.class)
    abstract ViewModel bindLiveSessionViewModel(LiveSessionViewModel viewModel);
}
