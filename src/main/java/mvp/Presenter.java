package mvp;

import co.valmera.app.data.model.base.UserBaseModel;
import co.valmera.app.ui.base.BasePresenter;

import javax.inject.Inject;

import data.DataManager;
import rebus.permissionutils.PermissionEnum;

/**
 * The presenter of the common web view: the user's hash for the page's address, the permissions a
 * page asks for and the current user, as the app's presenters keep them.
 */
public class Presenter<V> {

    private final DataManager dataManager;
    private final BasePresenter<MvpView> store;
    private V view;

    @Inject
    public Presenter(DataManager dataManager, BasePresenter<MvpView> store) {
        this.dataManager = dataManager;
        this.store = store;
    }

    public void onAttach(V view) {
        this.view = view;
    }

    public String getHash() {
        return dataManager.getHash();
    }

    public PermissionEnum[] getPermissions(String... permissions) {
        return store.checkPermissions(permissions);
    }

    public PermissionEnum[] getPermissionArray(String... permissions) {
        return store.checkPermissions(permissions);
    }

    public UserBaseModel getCurrentUser() {
        return store.getCurrentUser();
    }
}
