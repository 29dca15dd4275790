/*
 * Holds a student-list response: the inherited base fields plus a StudentList parsed from "data".
 * The list carries the students, a total count, separate active and inactive counts, and an alert
 * message that goes with a maximum student limit.
 */
package co.valmera.app.data.model.studentlist;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StudentListModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private StudentList studentsList;

    public StudentList getStudentsList() {
        return studentsList;
    }

    public void setStudentsList(StudentList studentsList) {
        this.studentsList = studentsList;
    }

    /**
     * Static nested class, so Gson can build it with its field initializers.
     */
    public static class StudentList{

        /**
         * Stays null when the server sends no message.
         */
        @Expose
        @SerializedName("maxStudentAlertMsg")
        private String maxStudentAlertMsg;

        /**
         * This is null when the "students" key is absent. studentsCount is a separate value and
         * may differ from this list's size.
         */
        @Expose
        @SerializedName("students")
        private ArrayList<StudentBaseModel> students;

        /**
         * Unlike the two counts below, this one has no initializer, so it reads 0 when absent.
         */
        @Expose
        @SerializedName("studentsCount")
        private int studentsCount;

        /**
         * The -1 default survives whenever the key is absent, which lets callers tell "not sent"
         * apart from a real 0. For example, a body with only "studentsCount": 12 leaves active and
         * inactive both at -1.
         */
        @Expose
        @SerializedName("activeStudentsCount")
        private int activeStudentsCount=-1;

        @Expose
        @SerializedName("inactiveStudentsCount")
        private int inactiveStudentsCount= -1;


        public int getActiveStudentsCount() {
            return activeStudentsCount;
        }

        public int getInactiveStudentsCount() {
            return inactiveStudentsCount;
        }

        public String getMaxStudentAlertMsg() {
            return maxStudentAlertMsg;
        }

        public ArrayList<StudentBaseModel> getStudents() {
            return students;
        }

        public int getStudentsCount() {
            return studentsCount;
        }

        public void setActiveStudentsCount(int activeStudentsCount) {
            this.activeStudentsCount = activeStudentsCount;
        }

        public void setInactiveStudentsCount(int inactiveStudentsCount) {
            this.inactiveStudentsCount = inactiveStudentsCount;
        }

        public void setStudents(ArrayList<StudentBaseModel> students) {
            this.students = students;
        }

        public void setStudentsCount(int studentsCount) {
            this.studentsCount = studentsCount;
        }

    }
}
