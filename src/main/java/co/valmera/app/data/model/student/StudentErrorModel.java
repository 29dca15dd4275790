package co.valmera.app.data.model.student;

/**
 * Element of {@link AddStudentErrorModel}; nothing reads its members yet.
 */
public class StudentErrorModel {
}
