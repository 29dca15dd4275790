package testperformance;

import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.StudentMarks;

import java.util.ArrayList;
import java.util.HashSet;

import mvp.DetachablePresenter;

/**
 * The tutor's test screen: the test's stats, the marks the tutor enters, its sections, and its
 * deletion.
 */
public interface MvpPresenter<V extends TestPerformanceView> extends DetachablePresenter<V> {

    /** A null batch code asks for the test by its batch test id alone. */
    void fetchTestStats(int batchTestId, String batchCode, boolean showLoader);

    void uploadMarks(int isAnswerKey, int noOfQuestions, ArrayList<StudentMarks> marks, boolean stopAnswerKeyModification,
                     HashSet<Integer> selectedStudentIds);

    void updateTestSections(int type, ArrayList<TestSections> sectionsList, int testType);

    void deleteTest(int batchTestId, String batchCode);

    boolean isCurrentUser(int userId);
}
