/*
 * Runs the network calls behind creating an enquiry, assigning enquiries to a lead and loading the
 * tutor list. Each public call shows loading, builds its request with the stored access token,
 * runs it on the io scheduler, delivers on the ui scheduler and keeps the subscription in the
 * shared CompositeDisposable. Each result handler first returns if the view has detached, then
 * hides loading. Error handlers pack the call's arguments into a Bundle under an API tag, so
 * retryApiCall can replay the same call.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import android.os.Bundle;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.data.model.enquiry.GetTutorResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.OnboardingUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import data.DataManager;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;
import mvp.MvpPresenter;
import mvp.MvpView;

public class AddEnquiryPresenter<V extends MvpView> extends BasePresenter<V> implements MvpPresenter<V> {

    @Inject
    public AddEnquiryPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void assignMultiEnquiries(JsonObject updateProps) {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().assignEnquiries(getDataManager().getAccessToken(), updateProps)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponseModel -> onAssignSuccess(baseResponseModel),
                        throwable -> onAssignError(updateProps, throwable)));
    }

    @Override
    public void fetchTutors() {
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().getTutors(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(getTutorResponse -> onTutorsLoaded(getTutorResponse),
                        throwable -> onTutorsError(throwable)));
    }

    @Override
    public void addEnquiry(Enquiry newEnquiry, int tutorId) {
        getView().showLoading();
        // A tutorId of -1 is sent as null, so the non-tutor value from getCaretakerId posts with
        // no tutor id; the int itself is still passed on to the error handler for the retry
        // bundle.
        getCompositeDisposable().add(getDataManager().postEnquiry(getDataManager().getAccessToken(), buildEnquiryParams(newEnquiry), (tutorId == -1 ? null : tutorId))
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(baseResponse -> onAddEnquirySuccess(baseResponse),
                        throwable -> onAddEnquiryError(newEnquiry, tutorId, throwable)));
    }

    @Override
    public int getCaretakerId() {
        // Example: a tutor whose user id is 42 gets 42; any other user type gets -1.
        return getDataManager().getUserType() == OnboardingUtils.UserRole.TUTOR.getValue() ? getDataManager().getUserId() : -1;
    }

    private void onAddEnquirySuccess(BaseResponseModel baseResponse) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().showMessage(R.string.enquiry_added);
        getView().closeWithSuccess();
    }

    /**
     * Errors that are not a RetrofitException only hide loading: handleApiError is not called, so
     * no message or retry follows.
     */
    private void onAddEnquiryError(Enquiry newEnquiry, int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putParcelable("param_enquiry", newEnquiry);
        bundle.putInt("ENQUIRY_CARETAKER_TUTOR_ID", tutorId);
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundle, "Add_Enquiry_API");
    }

    /**
     * Copies eleven enquiry fields into the JSON body; followUpType and followUpAt come from the
     * most recent follow-up getters. Gson writes any getter that returns null as a JSON null
     * instead of leaving the key out.
     */
    public final JsonObject buildEnquiryParams(Enquiry newEnquiry) { //Builds Params for enquiry
        JsonObject requestParams = new JsonObject();
        requestParams.addProperty("name", newEnquiry.getName());
        requestParams.addProperty("mobile", newEnquiry.getMobile());
        requestParams.addProperty("subject", newEnquiry.getSubject());
        requestParams.addProperty("source", newEnquiry.getSource());
        requestParams.addProperty("status", newEnquiry.getStatus());
        requestParams.addProperty("assignedLead", newEnquiry.getAssignedLead());
        requestParams.addProperty("notes", newEnquiry.getNotes());
        requestParams.addProperty("followUpType", newEnquiry.getRecentFollowUpType());
        requestParams.addProperty("followUpAt", newEnquiry.getRecentFollowUpTime());
        requestParams.addProperty("createdAt", newEnquiry.getCreatedAt());
        requestParams.addProperty("sendSMS", newEnquiry.getSendSms());

        return requestParams;
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiTag) {
        // Dispatches on the tag set by the matching error handler, so the bundle keys read here
        // must match those written in onAddEnquiryError and onAssignError. An unknown tag does
        // nothing.
        if (apiTag.equals("Add_Enquiry_API"))
            addEnquiry(bundle.getParcelable("param_enquiry"),
                    bundle.getInt("ENQUIRY_CARETAKER_TUTOR_ID"));
        else if (apiTag.equals("Get_Tutors_API"))
            fetchTutors();
        else if (apiTag.equals("Assign_Multi_Enquiry_API")) {
            // The assign body was stored as a string, so it is parsed back into a JsonObject; in
            // the add-enquiry case the same param_enquiry key holds a Parcelable instead.
            JsonObject requestParams = JsonParser.parseString(bundle.getString("param_enquiry", "")).getAsJsonObject();
            assignMultiEnquiries(requestParams);
        }
    }

    /**
     * Uses the same closeWithSuccess as the add flow, so the view also finishes after an
     * assignment.
     */
    private void onAssignSuccess(BaseResponseModel response) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().showMessage(R.string.enquiry_assigned);
        getView().closeWithSuccess();
    }

    private void onAssignError(JsonObject params, Throwable throwable) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putString("param_enquiry", params.toString());
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundle, "Assign_Multi_Enquiry_API");
    }

    private void onTutorsLoaded(GetTutorResponse getTutorResponse) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        // A null list skips showItems, which leaves the view's current items in place.
        if (getTutorResponse.getData().getList() != null)
            getView().showItems(getTutorResponse.getData().getList());
    }

    private void onTutorsError(Throwable throwable) throws Exception {
        if (!isViewAttached()) return;
        getView().hideLoading();
        // The tutor call takes no arguments, so its retry bundle stays empty.
        Bundle bundle = new Bundle();
        if (throwable instanceof RetrofitException)
            handleApiError((RetrofitException) throwable, bundle, "Get_Tutors_API");
    }
}
