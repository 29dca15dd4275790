/*
 * Dagger bindings for the messages screens. Two @Binds map concrete presenters to the interfaces
 * the screens inject. A @Provides method builds the chat window presenter through its factory,
 * from providers of the data manager, schedulers and disposable container.
 */
package co.valmera.app.di;

import co.valmera.app.ui.common.chat.chatwindow.ChatWindowPresenter;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowPresenterFactory;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowView;
import co.valmera.app.ui.common.notifications.create.notificationRecipients.notificationRecipientsDetails.RecipientDetailsPresenter;
import co.valmera.app.ui.tutor.composemessage.ComposeMessagePresenter;

import javax.inject.Provider;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import l6.MvpPresenter;
import l6.MvpView;
import mvp.ComposeMessageMvpPresenter;
import mvp.ComposeMessageMvpView;
import schedulers.SchedulerProvider;

/**
 * The presenters of the messages screens: compose, chat window (built by its factory) and
 * recipient details, bound to the contracts the screens inject.
 */
@Module
public abstract class MessagesModule {

    @Binds
    abstract ComposeMessageMvpPresenter<ComposeMessageMvpView> bindComposeMessagePresenter(ComposeMessagePresenter<ComposeMessageMvpView> presenter);

    /**
     * This MvpPresenter and MvpView come from package l6, not the mvp package that EnquiryModule
     * binds. Both modules sit in one component, so the two keys are distinct and do not clash.
     */
    @Binds
    abstract MvpPresenter<MvpView> bindRecipientDetailsPresenter(RecipientDetailsPresenter<MvpView> presenter);

    @Provides
    static ChatWindowPresenter<ChatWindowView> provideChatWindowPresenter(Provider<DataManager> dataManager,
            Provider<SchedulerProvider> schedulerProvider, Provider<CompositeDisposable> compositeDisposable) {
        // The method is unscoped, so Dagger calls it on every injection. The providers are passed
        // to the factory unresolved.
        return ChatWindowPresenterFactory.<ChatWindowView>create(dataManager, schedulerProvider, compositeDisposable).get();
    }
}
