/*
 * Binds ViewModelFactory as the component's ViewModelProvider.Factory and fills the map of view
 * models it can draw on. Each entry is keyed by its class through @ViewModelKey. TestResultsModule
 * contributes to the same map because both modules belong to ActivityComponent. Adding a view
 * model takes a new @Binds @IntoMap method here with its own key. Two entries with the same key in
 * the component fail at Dagger's compile step.
 */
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
import viewmodel.SessionPreviewViewModel;
import viewmodel.SplashViewModel;
import liveclass.CourseListLiveViewModel;
import liveclass.FolderListViewModel;
import viewmodels.SignUpViewModel;
import kyc.StudentKycViewModel;
import address.AddAddressViewModel;

/**
 * The view models the factory can create.
 */
@Module
public abstract class ViewModelModule {

    /**
     * This is the only ViewModelProvider.Factory binding. ActivityComponent.viewModelFactory()
     * returns it, and screens that inject it use it.
     */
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

    /**
     * OtpViewModel is used by the login's OTP step alongside LoginViewModel. Each has its own key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(OtpViewModel.class)
    abstract ViewModel bindOtpViewModel(OtpViewModel viewModel);

    // Live classes: the course and folder pickers
    @Binds
    @IntoMap
    @ViewModelKey(CourseListLiveViewModel.class)
    abstract ViewModel bindCourseListLiveViewModel(CourseListLiveViewModel viewModel);

    /**
     * This map entry serves the folder picker of live classes.
     */
    @Binds
    @IntoMap
    @ViewModelKey(FolderListViewModel.class)
    abstract ViewModel bindFolderListViewModel(FolderListViewModel viewModel);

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

    /**
     * This is bound under profile and forms together with the KYC entry above.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AddAddressViewModel.class)
    abstract ViewModel bindAddAddressViewModel(AddAddressViewModel viewModel);

    // Live classes and the store's web view
    @Binds
    @IntoMap
    @ViewModelKey(LiveSessionViewModel.class)
    abstract ViewModel bindLiveSessionViewModel(LiveSessionViewModel viewModel);

    // Live classes: the pre-live preview
    @Binds
    @IntoMap
    @ViewModelKey(SessionPreviewViewModel.class)
    abstract ViewModel bindSessionPreviewViewModel(SessionPreviewViewModel viewModel);
}
