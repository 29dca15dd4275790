/*
 * Runs the two requests of the recipient details screen. fetchRecipients loads the recipients of
 * one type, and fetchTemplateForm loads a template's form for a course and a batch. Each shows
 * progress, runs on the io scheduler, delivers on the ui scheduler and is added to the composite
 * disposable. A result goes to the view only while one is still attached.
 */
package co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails;

import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import l6.MvpPresenter;
import l6.MvpView;
import schedulers.SchedulerProvider;

/** RecipientDetailsActivity's presenter: the recipients of a type, and a template's form. */
public class RecipientDetailsPresenter<V extends MvpView> extends BasePresenter<V> implements MvpPresenter<V> {

    @Inject
    public RecipientDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public void fetchRecipients(String type) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getNotificationRecipients(getDataManager().getAccessToken(), type)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(model -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The type is passed back with the model so the view knows which type's list
                    // arrived.
                    getView().onRecipientsLoaded(model, type);
                }, this::onError));
    }

    @Override
    public void fetchTemplateForm(String templateId, String courseId, String batchId) {
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getTemplateForm(getDataManager().getAccessToken(), templateId, courseId, batchId)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(form -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // A loaded form goes straight to the view's video editor.
                    getView().openVideoEditor(form);
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        // Every failure hides the progress, but only a RetrofitException shows its message; other
        // errors end silently.
        if (throwable instanceof RetrofitException) getView().showErrorMessage(((RetrofitException) throwable).getErrorMessage());
    }
}
