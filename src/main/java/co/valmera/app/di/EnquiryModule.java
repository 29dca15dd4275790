package co.valmera.app.di;

import co.valmera.app.ui.tutor.enquiry.create.AddEnquiryPresenter;

import dagger.Binds;
import dagger.Module;
import mvp.MvpPresenter;
import mvp.MvpView;

/**
 * The enquiry screens' presenter, bound to the contract they inject.
 */
@Module
public abstract class EnquiryModule {

    @Binds
    abstract MvpPresenter<MvpView> bindEnquiryPresenter(AddEnquiryPresenter<MvpView> presenter);
}
