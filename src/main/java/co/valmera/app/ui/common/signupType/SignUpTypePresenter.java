/*
 * Sends a tutor appointment request for the signup-type screen and reports the outcome to the
 * view; it also formats dates on request. bookAppointment shows progress and builds the body with
 * buildAppointmentRequest. It runs the call on io and delivers the result on ui. Success moves the
 * view to onboarding, while failure hides progress and passes network errors to handleApiError.
 * Both handlers do nothing once the view has detached.
 */
package co.valmera.app.ui.common.signupType;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import data.DataManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.inject.Inject;

import com.google.gson.JsonObject;

import io.reactivex.disposables.CompositeDisposable;

import schedulers.SchedulerProvider;

import signuptype.SignUpTypeMvpPresenter;
import signuptype.SignUpTypeMvpView;

public class SignUpTypePresenter<V extends SignUpTypeMvpView>
        extends BasePresenter<V>
        implements SignUpTypeMvpPresenter<V> {


    @Inject
    public SignUpTypePresenter(DataManager manager,
                               SchedulerProvider scheduler,
                               CompositeDisposable disposable) {
        super(manager, scheduler, disposable);
    }

    @Override
    public String formatDate(Calendar selectedCalendar,String format) {
        // The caller supplies the pattern, and the formatter uses the default locale. A malformed
        // pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return simpleDateFormat.format(selectedCalendar.getTime());
    }

    @Override
    public void bookAppointment(String contact, String tutorName, String dateAndTime) {
        getView().showProgress();

        getCompositeDisposable().add(
                getDataManager().createAppointment(buildAppointmentRequest(contact, tutorName, dateAndTime))
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(this::handleSignupSuccess, this::handleSignupError)
        );
    }

    /**
     * The response body is not read; any completed response counts as success.
     */
    private void handleSignupSuccess(BaseResponseModel response) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();
        getView().navigateToOnboarding();
    }

    /**
     * Progress is hidden for every error, but only RetrofitException reaches handleApiError.
     */
    private void handleSignupError(Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }
        getView().hideProgress();

        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, null, null);
        }
    }

    /**
     * The country code is the view's dialing code as an int, and orgId also comes from the view,
     * so a view must be attached. From SignUpTypeActivity, name and appointmentDate arrive as
     * empty strings.
     */
    public final JsonObject buildAppointmentRequest(String contact, String tutorName, String dateAndTime) {
        JsonObject requestParams = new JsonObject();
        requestParams.addProperty("mobile", contact);
        requestParams.addProperty("countryCode", getView().getDialingCode());
        requestParams.addProperty("name", tutorName);
        requestParams.addProperty("appointmentDate", dateAndTime);
        requestParams.addProperty("orgId", getView().getOrgId());
        return requestParams;

    }
}
