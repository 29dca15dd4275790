package addeditparent;

import mvp.MvpView;

/**
 * The form of a student's parent: told when the parent is saved.
 */
public interface ParentView extends MvpView {

    /** The dialing code of the organisation's country, for the parent's number. */
    String getCountryCode();

    void setContactFields(String name, String mobile);

    void onParentSaved();
}
