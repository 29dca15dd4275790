/*
 * Sends a student's parent to the server, either as a new parent of a student or as an update of
 * an existing parent. Both paths build one contact JSON through contact, which reads the country
 * code from the view. Both then hand the call to save, which shows progress, runs on the io
 * scheduler, answers on the ui one and adds the subscription to the shared composite disposable.
 */
package addeditparent;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.JsonObject;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * Adds a parent to a student, or updates a parent's name and contact, on the server.
 */
public class ParentPresenter<V extends ParentView> extends BasePresenter<V> {

    @Inject
    public ParentPresenter(DataManager manager, SchedulerProvider scheduler, CompositeDisposable disposable) {
        super(manager, scheduler, disposable);
    }

    public void addParent(String name, String number, String email, int studentId) {
        save(getDataManager().addParent(getDataManager().getAuthToken(), studentId, contact(name, number, email)));
    }

    public void updateParent(String name, String number, String email, int parentId, int role) {
        JsonObject params = contact(name, number, email);
        // Only an update sends the role, under "type"; adding a parent sends name, code, mobile
        // and email alone.
        params.addProperty("type", role);
        save(getDataManager().updateParent(getDataManager().getAuthToken(), parentId, params));
    }

    private JsonObject contact(String name, String number, String email) {
        JsonObject params = new JsonObject();
        params.addProperty("name", name.trim());
        params.addProperty("countryCode", getView().getCountryCode());
        // A blank number goes as JSON null rather than an empty string: "  " becomes null, while "
        // 98 " becomes "98". The email below follows the same rule.
        params.addProperty("mobile", number.trim().isEmpty() ? null : number.trim());
        params.addProperty("email", email.trim().isEmpty() ? null : email.trim());
        return params;
    }

    private void save(Observable<BaseResponseModel> call) {
        getView().showProgress();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The answer can arrive after the view has detached; then nothing is touched,
                    // including the progress indicator.
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    getView().onParentSaved();
                }, error -> {
                    if (!isViewAttached()) return;
                    getView().hideProgress();
                    // The raw throwable is wrapped as a RetrofitException before the base
                    // presenter handles it.
                    handleApiError(RetrofitException.from(error), null, null);
                }));
    }
}
