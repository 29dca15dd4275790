package co.valmera.app.di;

import co.valmera.app.ui.common.signupType.SignUpTypePresenter;

import dagger.Binds;
import dagger.Module;
import signuptype.SignUpTypeMvpPresenter;
import signuptype.SignUpTypeMvpView;

/**
 * The presenter of the sign-up's role choice, bound to the contract the screen injects.
 */
@Module
public abstract class SignUpModule {

    @Binds
    abstract SignUpTypeMvpPresenter<SignUpTypeMvpView> bindSignUpTypePresenter(SignUpTypePresenter<SignUpTypeMvpView> presenter);
}
