/*
 * Wraps the base response fields together with a StudentDashboard parsed from the "data" object.
 */
package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentDashboardModel extends BaseResponseModel {

    /**
     * This is null when the response has no "data" key, for example in an error body, so check it
     * before reading the dashboard.
     */
    @Expose
    @SerializedName("data")
    private StudentDashboard studentDashboard;

    public StudentDashboard getStudentDashboard() {
        return studentDashboard;
    }

    public void setStudentDashboard(StudentDashboard studentDashboard) {
        this.studentDashboard = studentDashboard;
    }
}
