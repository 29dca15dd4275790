package co.valmera.app.ui.common.chat.chatwindow;

import data.DataManager;

import javax.inject.Provider;

import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * Each get() builds a new presenter and resolves all three providers once per call, so presenters
 * never share the values handed out here.
 */
public final class ChatWindowPresenterFactory<V extends ChatWindowView> implements Provider {
    public final Provider<SchedulerProvider> interactorProvider;
    public final Provider<DataManager> presenterProvider;
    public final Provider<CompositeDisposable> repositoryProvider;

    /**
     * The field names do not match the types: presenterProvider supplies the DataManager and
     * interactorProvider the SchedulerProvider.
     */
    public ChatWindowPresenterFactory(Provider<DataManager> presenter, Provider<SchedulerProvider> interactor, Provider<CompositeDisposable> repository) {
        this.presenterProvider = presenter;
        this.interactorProvider = interactor;
        this.repositoryProvider = repository;
    }

    @Override
    public ChatWindowPresenter<V> get() {
        return newInstance(this.presenterProvider.get(), this.interactorProvider.get(), this.repositoryProvider.get());
    }

    public static <V extends ChatWindowView> ChatWindowPresenterFactory<V> create(Provider<DataManager> presenter, Provider<SchedulerProvider> interactor, Provider<CompositeDisposable> repository) {
        return new ChatWindowPresenterFactory<>(presenter, interactor, repository);
    }

    /**
     * The argument order must stay in step with the ChatWindowPresenter constructor.
     */
    public static <V extends ChatWindowView> ChatWindowPresenter<V> newInstance(DataManager presenter, SchedulerProvider interactor, CompositeDisposable repository) {
        return new ChatWindowPresenter<>(presenter, interactor, repository);
    }
}
