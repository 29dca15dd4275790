/*
 * Holds the student-specific part of a login response on top of the shared user fields from
 * UserLoginDetails: course, institution, the student's id and the linked parents. Each getter
 * returns the field as last set. Unset strings and the list stay null, and the id stays 0.
 */
package co.valmera.app.data.model.login_signup_otp;

import co.valmera.app.data.model.base.UserBaseModel;
import java.util.ArrayList;

/**
 * A student's login: the user plus the student's own id, course and parents.
 */
public class StudentLoginDetails extends UserLoginDetails {

    private String course;
    private String institution;
    private int studentId;
    /**
     * The setter stores the list it is given rather than a copy, so later changes to that list
     * show through getParents.
     */
    private ArrayList<UserBaseModel> parents;

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getInstitution() {
        return institution;
    }

    public void setInstitution(String institution) {
        this.institution = institution;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public ArrayList<UserBaseModel> getParents() {
        return parents;
    }

    public void setParents(ArrayList<UserBaseModel> parents) {
        this.parents = parents;
    }
}
