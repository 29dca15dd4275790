package signuptype;

import java.util.Calendar;

import mvp.DetachablePresenter;

/**
 * Books a new tutor's appointment with the organisation.
 */
public interface SignUpTypeMvpPresenter<V extends SignUpTypeMvpView> extends DetachablePresenter<V> {

    void bookAppointment(String contact, String tutorName, String dateAndTime);

    String formatDate(Calendar selectedCalendar, String format);
}
