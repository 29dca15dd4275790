/*
 * Sets ShowAllFiltersActivity's presenter field from a provider of FiltersPresenter, taking a new
 * get from the provider on each injectMembers call.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import filters.FiltersPresenter;
import filters.FiltersView;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShowAllFiltersActivityMembersInjector implements MembersInjector<ShowAllFiltersActivity> {
    private final Provider<FiltersPresenter<FiltersView>> dependencyProvider;

    public ShowAllFiltersActivityMembersInjector(Provider<FiltersPresenter<FiltersView>> dependencyProvider) {
        this.dependencyProvider = dependencyProvider;
    }

    /**
     * Writes the field directly, so presenter must stay visible to this package; can also be
     * called alone with a ready presenter.
     */
    public static void injectDependency(ShowAllFiltersActivity instance, FiltersPresenter<FiltersView> dependency) {
        instance.presenter = dependency;
    }

    // Field injection goes through injectDependency.
    @Override
    public void injectMembers(ShowAllFiltersActivity instance) {
        injectDependency(instance, dependencyProvider.get());
    }
}
