/*
 * Holds the error response returned when adding students. Its "data" object is split into
 * duplicate students, a StudentErrorModel and a list of invalid contacts. Gson fills all three
 * parts independently from their own JSON keys.
 */
package co.valmera.app.data.model.student;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.StudentBaseModel;

import java.util.ArrayList;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddStudentErrorModel extends BaseResponseModel {

    @Expose
    @SerializedName("data")
    private AddStudentError addStudentError;

    public AddStudentError getAddStudentError() {
        return addStudentError;
    }

    public void setAddStudentError(AddStudentError addStudentError) {
        this.addStudentError = addStudentError;
    }

    /**
     * This is a non-static inner class, so each instance is tied to an enclosing
     * AddStudentErrorModel. Any of its three fields is null when its key is missing from the JSON.
     */
    public class AddStudentError {

        /**
         * Entries are parsed as StudentBaseModel, so they carry only the base student fields.
         */
        @Expose
        @SerializedName("duplicateStudents")
        private ArrayList<StudentBaseModel> duplicateStudents;

        /**
         * A single error object, unlike the two lists. It may be present whether the lists are
         * empty or not.
         */
        @Expose
        @SerializedName("errorModel")
        private StudentErrorModel errorModel;

        /**
         * One ContactErrorModel is created for each element of the "invalidContacts" array, and
         * their order follows the JSON.
         */
        @Expose
        @SerializedName("invalidContacts")
        private ArrayList<ContactErrorModel> invalidContacts;


        public ArrayList<StudentBaseModel> getDuplicateStudents() {
            return duplicateStudents;
        }

        public StudentErrorModel getErrorModel() {
            return errorModel;
        }

        public ArrayList<ContactErrorModel> getInvalidContacts() {
            return invalidContacts;
        }

        public void setDuplicateStudents(ArrayList<StudentBaseModel> duplicateStudents) {
            this.duplicateStudents = duplicateStudents;
        }

        public void setErrorModel(StudentErrorModel errorModel) {
            this.errorModel = errorModel;
        }

        public void setInvalidContacts(ArrayList<ContactErrorModel> invalidContacts) {
            this.invalidContacts = invalidContacts;
        }
    }

}
