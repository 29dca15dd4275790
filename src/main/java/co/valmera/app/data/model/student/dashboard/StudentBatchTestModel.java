package co.valmera.app.data.model.student.dashboard;

import co.valmera.app.data.model.base.BaseResponseModel;

import java.util.ArrayList;

import ro.a_2;
import ro.c_2;

/**
 * Payload is a bare list under "data". It may be null, and the getter returns the list itself.
 */
public class StudentBatchTestModel extends BaseResponseModel {

    @a_2
    @c_2("data")
    private ArrayList<StudentBatchTest> testsList;

    public ArrayList<StudentBatchTest> getTestsList() {
        return testsList;
    }

    public void setTestsList(ArrayList<StudentBatchTest> testsList) {
        this.testsList = testsList;
    }
}
