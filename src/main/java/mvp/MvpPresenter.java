package mvp;

import co.valmera.app.data.model.enquiry.Enquiry;

import com.google.gson.JsonObject;

/**
 * The enquiry screens' presenter: posts a new enquiry, lists the tutors that can take leads and
 * assigns enquiries to one of them.
 */
public interface MvpPresenter<V extends MvpView> extends DetachablePresenter<V> {

    /** tutorId -1 sends no tutor. */
    void addEnquiry(Enquiry enquiry, int tutorId);

    /** The caller's own user id when a tutor is logged in, else -1. */
    int getCaretakerId();

    void assignMultiEnquiries(JsonObject params);

    void fetchTutors();
}
