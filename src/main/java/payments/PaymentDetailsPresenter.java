/*
 * Declares the presenter behind a student's payment screen. It holds the chosen student and the
 * transactions list the view reads back. It also loads the instalments and the fee summary for a
 * tutor, sends instalment reminders, and formats or compares dates given their format.
 */
package payments;

import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;

import java.util.ArrayList;

import mvp.DetachablePresenter;

/**
 * A student's instalments and fee totals, and reminders of one instalment. setStudent comes first.
 */
public interface PaymentDetailsPresenter<V extends PaymentDetailsView> extends DetachablePresenter<V> {

    ArrayList<FeeTransaction> getTransactions();

    void setStudent(StudentBaseModel student);

    StudentBaseModel getStudent();

    void loadTransactions(String transactionType, int tutorId);

    void loadSummary(int tutorId);

    void sendReminder(FeeTransaction transaction, int tutorId);

    String formatDate(String date, String currentFormat, String targetFormat);

    boolean isDueDatePassed(String dueDate, String currentFormat);
}
