package co.valmera.app.data.model.videostore.overview.faculty;

/**
 * One line of the faculty permissions: a thing the faculty may do (allowed) or may not.
 */
public class FacultyPermissionTextModel {

    private final String text;
    private final boolean allowed;

    public FacultyPermissionTextModel(String text, boolean allowed) {
        this.text = text;
        this.allowed = allowed;
    }

    public String getText() {
        return text;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
