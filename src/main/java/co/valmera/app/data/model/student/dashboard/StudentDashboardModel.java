package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import ro.a_2;
import ro.c_2;

/**
 * Wraps a single StudentDashboard. getStudentDashboard() returns null until one is set.
 */
public class StudentDashboardModel extends BaseResponseModel {

    @a_2
    @c_2("data")
    private StudentDashboard studentDashboard;

    public StudentDashboard getStudentDashboard() {
        return studentDashboard;
    }

    public void setStudentDashboard(StudentDashboard studentDashboard) {
        this.studentDashboard = studentDashboard;
    }
}
