package createclass;

import mvp.MvpView;

/**
 * The create-class screen as its presenter sees it.
 */
public interface CreateClassView extends MvpView {

    void updateSubjectView();

    void updateFacultyView();

    void onClassCreated();

    void showLoading();

    void hideLoading();
}
