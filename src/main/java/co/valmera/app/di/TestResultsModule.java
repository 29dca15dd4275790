/*
 * Binds the tutor's test presenter to its testperformance contract. It also adds
 * StudentErrorViewModel to the view model map that ViewModelModule's factory binding uses, keyed
 * by its class.
 */
package co.valmera.app.di;

import androidx.lifecycle.ViewModel;

import co.valmera.app.ui.tutor.testdetails.TestPerformancePresenter;

import dagger.Binds;
import dagger.Module;
import dagger.multibindings.IntoMap;
import nb.StudentErrorViewModel;
import testperformance.MvpPresenter;
import testperformance.TestPerformanceView;

/**
 * Test results: the tutor's test screen's presenter and the bulk-upload error list's view model.
 */
@Module
public abstract class TestResultsModule {

    @Binds
    abstract MvpPresenter<TestPerformanceView> bindTestPerformancePresenter(TestPerformancePresenter<TestPerformanceView> presenter);

    /**
     * The map entry's key is StudentErrorViewModel's Class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(StudentErrorViewModel.class)
    abstract ViewModel bindStudentErrorViewModel(StudentErrorViewModel viewModel);
}
