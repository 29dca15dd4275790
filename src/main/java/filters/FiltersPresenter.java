/*
 * Fetches the chat filters with the stored access token on the io scheduler, shows the batches or
 * courses on the ui thread, and wraps the call in a progress display.
 */
package filters;

import co.valmera.app.data.model.chatV2.filters.ChatFilters;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/** Loads every choice of one chat filter: type 1 batches, 2 courses. */
public class FiltersPresenter<V extends FiltersView> extends BasePresenter<V> {

    @Inject
    public FiltersPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    public void loadItems(int type) {
        getView().showProgress();
        // The subscription joins the shared CompositeDisposable so it can be disposed with the
        // presenter's other calls.
        getCompositeDisposable().add(getDataManager().getChatFilters(getDataManager().getAccessToken())
                .subscribeOn(getSchedulerProvider().io()).observeOn(getSchedulerProvider().ui())
                .subscribe((ChatFilters filters) -> {
                    // The view may have detached while the request ran; in that case the result is
                    // dropped.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // Any type other than 1, such as 2 or 0, shows courses.
                    getView().showFilterItems(type == 1 ? filters.getBatches() : filters.getCourses());
                }, throwable -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    if (throwable instanceof RetrofitException) handleApiError((RetrofitException) throwable, null, "API_FILTERS");
                }));
    }
}
