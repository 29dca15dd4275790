/*
 * Holds a batch test's stats as Gson reads them from JSON, with getters and no setters. The nested
 * TestDetails carries the test's ids, question count, marking (Marks) and practice test URLs.
 * Counts and flags are ints that read as 0 when their key is missing, while the Double marks, the
 * lists and the nested objects stay null, except that getStudents never returns null.
 */
package co.valmera.app.data.model.tests.stats;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A batch test's results as the tutor sees them: who is in it, who appeared, each student's marks,
 * and the highest and average scores.
 */
public class BatchStats {

    @Expose
    @SerializedName("appearedStudents")
    private int appearedStudents;

    @Expose
    @SerializedName("totalStudents")
    private int totalStudents;

    /**
     * An int rather than a boolean, so Gson expects a JSON number here; a JSON true or false fails
     * to parse into this field.
     */
    @Expose
    @SerializedName("isEditable")
    private int isEditable;

    @Expose
    @SerializedName("isAllSelected")
    private int isAllSelected;

    /**
     * Boxed, so maxMarks, highestMarks and averageMarks are null when their key is missing;
     * unboxing one to double then throws NullPointerException.
     */
    @Expose
    @SerializedName("maxMarks")
    private Double maxMarks;

    @Expose
    @SerializedName("highestMarks")
    private Double highestMarks;

    @Expose
    @SerializedName("averageMarks")
    private Double averageMarks;

    /**
     * Student ids as Integers; null, not empty, when the key is missing.
     */
    @Expose
    @SerializedName("selectedStudentsIds")
    private ArrayList<Integer> selectedStudentsIds;

    @Expose
    @SerializedName("unselectedStudentsIds")
    private ArrayList<Integer> unselectedStudentsIds;

    @Expose
    @SerializedName("students")
    private ArrayList<StudentMarks> students;

    /**
     * Null when the key is missing, so callers check it before reading batchId or testId.
     */
    @Expose
    @SerializedName("testDetails")
    private TestDetails testDetails;

    public int getAppearedStudents() {
        return appearedStudents;
    }

    public int getTotalStudents() {
        return totalStudents;
    }

    public int getIsEditable() {
        return isEditable;
    }

    public int getIsAllSelected() {
        return isAllSelected;
    }

    public Double getMaxMarks() {
        return maxMarks;
    }

    public Double getHighestMarks() {
        return highestMarks;
    }

    public Double getAverageMarks() {
        return averageMarks;
    }

    public ArrayList<Integer> getSelectedStudentsIds() {
        return selectedStudentsIds;
    }

    public ArrayList<Integer> getUnselectedStudentsIds() {
        return unselectedStudentsIds;
    }

    public ArrayList<StudentMarks> getStudents() {
        // Returns a new empty list when the key was missing, so callers can loop without a null
        // check; anything added to that empty list is lost, since it is not stored in the field.
        return students == null ? new ArrayList<>() : students;
    }

    public TestDetails getTestDetails() {
        return testDetails;
    }

    /** A practice test's set-up: its question count, marking and question papers. */
    public static class TestDetails {

        @Expose
        @SerializedName("batchId")
        private int batchId;

        @Expose
        @SerializedName("testId")
        private int testId;

        @Expose
        @SerializedName("numberOfQuestions")
        private int numberOfQuestions;

        /**
         * Null when the key is missing, while a present Marks reads positive and negative as 0.0
         * if their keys are missing.
         */
        @Expose
        @SerializedName("marks")
        private Marks marks;

        @Expose
        @SerializedName("practiceTestUrls")
        private ArrayList<String> practiceTestUrls;

        public int getBatchId() {
            return batchId;
        }

        public int getTestId() {
            return testId;
        }

        public int getNumberOfQuestions() {
            return numberOfQuestions;
        }

        public Marks getMarks() {
            return marks;
        }

        public ArrayList<String> getPracticeTestUrls() {
            return practiceTestUrls;
        }
    }

    /** Marks for a right and a wrong answer. */
    public static class Marks {

        /**
         * Primitive doubles, so a missing key gives 0.0; for example, a right answer worth 4 and a
         * wrong one worth 1 arrive as 4.0 and 1.0.
         */
        @Expose
        @SerializedName("positive")
        private double positive;

        @Expose
        @SerializedName("negative")
        private double negative;

        public double getPositive() {
            return positive;
        }

        public double getNegative() {
            return negative;
        }
    }
}
