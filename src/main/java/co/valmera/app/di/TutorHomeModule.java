package co.valmera.app.di;

import co.valmera.app.ui.tutor.home.TutorHomePresenter;
import co.valmera.app.ui.tutor.home.timetable.list.TimetablePresenter;

import dagger.Binds;
import dagger.Module;
import pe.MvpPresenter;
import pe.TimetableView;
import tutorhome.TutorHomeMvpPresenter;
import tutorhome.TutorHomeMvpView;

/**
 * The presenters of the tutor's home and its timetable tab, bound to the contracts the screens inject.
 */
@Module
public abstract class TutorHomeModule {

    @Binds
    abstract TutorHomeMvpPresenter<TutorHomeMvpView> bindTutorHomePresenter(TutorHomePresenter<TutorHomeMvpView> presenter);

    @Binds
    abstract MvpPresenter<TimetableView> bindTimetablePresenter(TimetablePresenter<TimetableView> presenter);
}
