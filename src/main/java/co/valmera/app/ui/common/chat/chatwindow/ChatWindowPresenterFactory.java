/*
 * Builds ChatWindowPresenter instances for injection. The constructor or create stores three
 * providers, and each get call pulls a DataManager, a SchedulerProvider and a CompositeDisposable
 * from them and passes them to newInstance. Because get asks every provider again on each call,
 * whether two presenters share a dependency depends on how those providers are scoped.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import data.DataManager;

import javax.inject.Provider;

import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

public final class ChatWindowPresenterFactory<V extends ChatWindowView> implements Provider {
    public final Provider<SchedulerProvider> schedulerProviderProvider;
    public final Provider<DataManager> dataManagerProvider;
    public final Provider<CompositeDisposable> compositeDisposableProvider;

    public ChatWindowPresenterFactory(Provider<DataManager> dataManager, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposable) {
        this.dataManagerProvider = dataManager;
        this.schedulerProviderProvider = schedulerProvider;
        this.compositeDisposableProvider = compositeDisposable;
    }

    @Override
    public ChatWindowPresenter<V> get() {
        // Arguments go to newInstance in the order data manager, schedulers, disposables, which
        // differs from the order the fields are declared in.
        return newInstance(this.dataManagerProvider.get(), this.schedulerProviderProvider.get(), this.compositeDisposableProvider.get());
    }

    public static <V extends ChatWindowView> ChatWindowPresenterFactory<V> create(Provider<DataManager> dataManager, Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposable) {
        return new ChatWindowPresenterFactory<>(dataManager, schedulerProvider, compositeDisposable);
    }

    /**
     * Static path that builds a presenter from ready dependencies without any providers, with V
     * inferred at the call site.
     */
    public static <V extends ChatWindowView> ChatWindowPresenter<V> newInstance(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        return new ChatWindowPresenter<>(dataManager, schedulerProvider, compositeDisposable);
    }
}
