/*
 * Backs the recipient picker. loadFilters fetches the filter choices, and loadRecipients fetches
 * the users matching the given id lists. Each request runs on the io scheduler, delivers on the ui
 * scheduler and is added to the composite disposable. Results are dropped when no view is
 * attached, and failures of both requests go through onError.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/** Loads the chat's filter choices and the recipients that match the chosen ones. */
public class SelectRecipientPresenter<V extends SelectRecipientView> extends BasePresenter<V> {

    @Inject
    public SelectRecipientPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void loadFilters() {
        getCompositeDisposable().add(getDataManager().getChatFilters(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(filters -> {
                    if (isViewAttached()) getView().showFilters(filters);
                }, this::onError));
    }

    /** Each argument is a comma list of chosen ids, or null for no choice in that section. */
    public void loadRecipients(String types, String batches, String courses, String appDownloads) {
        // Progress is shown before the request and hidden either on success or in onError.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().getChatRecipients(getDataManager().getAccessToken(), types, batches, courses, appDownloads)
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe(recipients -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().showRecipients(recipients);
                }, this::onError));
    }

    private void onError(Throwable throwable) {
        // Any failure hides the progress. Only a RetrofitException is passed on to handleApiError,
        // under "API_CHAT_RECIPIENTS" whichever request failed; other errors end silently.
        if (!isViewAttached()) return;
        getView().hideProgress();
        if (throwable instanceof RetrofitException) handleApiError((RetrofitException) throwable, null, "API_CHAT_RECIPIENTS");
    }
}
