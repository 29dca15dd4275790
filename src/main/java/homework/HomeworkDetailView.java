package homework;

import co.valmera.app.data.model.homework.AssignmentStudentDetail;

import mvp.MvpView;

/** A student's homework screen as its presenter sees it. */
public interface HomeworkDetailView extends MvpView {

    void showHomeworkDetail(AssignmentStudentDetail assignmentStudentDetail);

    void enableSubmitButton();

    void showSubmitSuccess(boolean isResubmit);
}
