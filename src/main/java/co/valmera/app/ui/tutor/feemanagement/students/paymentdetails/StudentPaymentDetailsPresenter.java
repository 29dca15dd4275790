/*
 * Loads a student's fee transactions and payment summary for the payment details screen, sends fee
 * reminders, and answers date questions for the adapter. Each request runs on the io scheduler,
 * delivers on the ui scheduler and is handed to the composite from getCompositeDisposable. Every
 * callback first checks that the view is still attached. setStudent must be called before
 * loadTransactions or loadSummary, since both read the student id. RetrofitException failures go
 * to handleApiError with a Bundle of the original arguments and an API id, which retryApiCall
 * uses to repeat the same call.
 */
package co.valmera.app.ui.tutor.feemanagement.students.paymentdetails;

import android.os.Bundle;

import helpers.DateFormatUtils;

import co.valmera.app.utils.DateUtils;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.R;
import co.valmera.app.data.model.base.StudentBaseModel;
import co.valmera.app.data.model.payments.SendReminderModel;
import co.valmera.app.data.model.payments.studentpayments.StudentSummaryModel;
import co.valmera.app.data.model.payments.transactions.FeeTransaction;
import co.valmera.app.data.model.payments.transactions.FeeTransactionModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import data.DataManager;

import java.util.ArrayList;
import java.util.Calendar;

import javax.inject.Inject;

import io.reactivex.disposables.CompositeDisposable;

import schedulers.SchedulerProvider;

import payments.PaymentDetailsPresenter;
import payments.PaymentDetailsView;

public class StudentPaymentDetailsPresenter<V extends PaymentDetailsView> extends BasePresenter<V> implements PaymentDetailsPresenter<V> {

    /**
     * Created on the first successful load and then refilled in place, so a list obtained earlier
     * from getTransactions also shows later results; null until that first load.
     */
    public ArrayList<FeeTransaction> transactions;
    public StudentBaseModel student;
    /**
     * One flag per request that shares the loader; hideLoaderIfIdle hides the loader only when
     * both flags are false.
     */
    public boolean transactionsLoading, summaryLoading;

    @Inject
    public StudentPaymentDetailsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public ArrayList<FeeTransaction> getTransactions() {
        return transactions;
    }

    @Override
    public void setStudent(StudentBaseModel student) {
        this.student = student;
    }

    @Override
    public void loadTransactions(String transactionType, int tutorId) {
        transactionsLoading = true;
        ((V) getView()).showLoading();

        // -1 means no caretaker tutor is given
        final int defaultTutorId = -1;
        // A tutor id of -1 is sent as null; any other value is passed on as the caretaker tutor.
        getCompositeDisposable()
                .add(getDataManager().getStudentTransactions(
                        getDataManager().getAccessToken(),
                        student.getStudentId(),
                        transactionType,
                        tutorId == defaultTutorId ? null : tutorId)
                        .subscribeOn(getSchedulerProvider().io())
                        .observeOn(getSchedulerProvider().ui())
                        .subscribe(
                                this::onTransactionsLoaded,
                                throwable -> onTransactionsError(transactionType, tutorId, throwable)
                        ));
    }

    private void onTransactionsLoaded(FeeTransactionModel feeTransactionModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        // Clearing this flag before hideLoaderIfIdle lets the loader close if the summary request
        // has already finished.
        transactionsLoading = false;
        hideLoaderIfIdle();

        if (transactions == null) {
            transactions = new ArrayList<>();
        }
        transactions.clear();
        // showTransactions carries no data, so the refreshed list is reachable only through
        // getTransactions.
        transactions.addAll(feeTransactionModel.getTransactionList());

        ((V) getView()).showTransactions();
    }


    private void onTransactionsError(String transactionType, int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        transactionsLoading = false;
        hideLoaderIfIdle();

        // These keys match the ones retryApiCall reads for Get_Transactions_API. The raw tutor id,
        // including -1, is saved so the retry applies the same null mapping. A throwable that is
        // not a RetrofitException only clears the loading flag.
        Bundle dataMap = new Bundle();
        dataMap.putString("param_transaction_type", transactionType);
        dataMap.putInt("CARETAKER_TUTOR_ID", tutorId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, dataMap, "Get_Transactions_API");
        }
    }

    @Override
    public String formatDate(String receiptDate, String currentFormat, String targetFormat) {
        // Passes all three arguments straight to convertDate; the adapter supplies the ISO-style
        // source pattern and a display pattern (DateFormatUtils.DAY_FORMAT) as the third.
        return DateFormatUtils.convertDate(receiptDate, currentFormat, targetFormat);
    }

    @Override
    public void loadSummary(int tutorId) {
        summaryLoading = true;
        ((V) getView()).showLoading();

        final int defaultTutorId = -1;
        getCompositeDisposable().add(getDataManager().getStudentSummary(
                    getDataManager().getAccessToken(),
                    student.getStudentId(),
                    tutorId == defaultTutorId ? null : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        this::onSummaryLoaded,
                        throwable -> onSummaryError(tutorId, throwable)
                ));
    }

    // Compares only the dates, ignoring the time of day
    @Override
    public boolean isDueDatePassed(String dueDateString, String currentFormat) {
        // Both calendars have every time field zeroed, so the result is true only when the due day
        // is strictly before today. A due date of yesterday gives true; a due date of today gives
        // false. Today comes from Calendar.getInstance in the default time zone.
        Calendar dueDate = DateUtils.parseToCalendar(dueDateString, currentFormat);
        dueDate.set(Calendar.HOUR, 0);
        dueDate.set(Calendar.MINUTE, 0);
        dueDate.set(Calendar.SECOND, 0);
        dueDate.set(Calendar.HOUR_OF_DAY, 0);
        dueDate.set(Calendar.MILLISECOND, 0);
        Calendar todayDate = Calendar.getInstance();
        todayDate.set(Calendar.HOUR, 0);
        todayDate.set(Calendar.MINUTE, 0);
        todayDate.set(Calendar.SECOND, 0);
        todayDate.set(Calendar.HOUR_OF_DAY, 0);
        todayDate.set(Calendar.MILLISECOND, 0);
        return dueDate.getTime().before(todayDate.getTime());
    }

    @Override
    public StudentBaseModel getStudent() {
        return student;
    }

    @Override
    public void sendReminder(FeeTransaction transaction, int tutorId) {
        ((V) getView()).showLoading();

        final int defaultTutorId = -1;
        // Unlike the two loads, this request sets no loading flag. Its callbacks hide the loader
        // directly instead of going through hideLoaderIfIdle.
        getCompositeDisposable().add(getDataManager().sendFeeReminder(
                    getDataManager().getAccessToken(),
                    transaction.getUserFeeId(),
                    transaction.getId(),
                    tutorId == defaultTutorId ? null : tutorId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(
                        this::onReminderSent,
                        throwable -> onReminderError(transaction, tutorId, throwable)
                ));
    }

    private void onSummaryLoaded(StudentSummaryModel studentSummaryModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        summaryLoading = false;
        hideLoaderIfIdle();

        ((V) getView()).showPaymentSummary(studentSummaryModel.getStudentPaymentSummary());
    }

    /**
     * Shows the success toast, then hides the loader no matter whether a transactions or summary
     * load is still running.
     */
    private void onReminderSent(SendReminderModel sendReminderModel) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        ((V) getView()).showToast(ValmeraApplication.context
                .getString(R.string.reminder_sent_successfully));
        ((V) getView()).hideLoading();
    }

    private void onReminderError(FeeTransaction transaction, int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        ((V) getView()).hideLoading();

        Bundle dataMap = new Bundle();
        // The whole transaction is stored so a retry can resend it with the same user fee id and
        // transaction id.
        dataMap.putParcelable("param_fee_transaction", transaction);
        dataMap.putInt("CARETAKER_TUTOR_ID", tutorId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, dataMap, "Send_Reminder_API");
        }
    }

    private void onSummaryError(int tutorId, Throwable throwable) throws Exception {
        if (!isViewAttached()) {
            return;
        }

        summaryLoading = false;
        hideLoaderIfIdle();

        Bundle dataMap = new Bundle();
        dataMap.putInt("CARETAKER_TUTOR_ID", tutorId);
        if (throwable instanceof RetrofitException) {
            handleApiError((RetrofitException) throwable, dataMap, "Get_Summary_API");
        }
    }

    /**
     * Example: with both loads started, the transactions finishing first leaves summaryLoading
     * true, so the loader stays up until the summary callback clears its flag too.
     */
    public final void hideLoaderIfIdle() {
        if (!transactionsLoading && !summaryLoading) {
            ((V) getView()).hideLoading();
        }
    }

    @Override
    public void retryApiCall(Bundle dataMap, String apiFunctionId) {
        // An apiFunctionId that matches no case retries nothing; each case reads back the same
        // keys its error handler stored.
        switch (apiFunctionId) {
            case "Get_Transactions_API":
                String transactionType = dataMap.getString("param_transaction_type");
                int tutorId = dataMap.getInt("CARETAKER_TUTOR_ID");
                loadTransactions(transactionType, tutorId);
                break;
            case "Send_Reminder_API":
                FeeTransaction feeTransaction = dataMap.getParcelable("param_fee_transaction");
                int tutorIdTwo = dataMap.getInt("CARETAKER_TUTOR_ID");
                sendReminder(feeTransaction, tutorIdTwo);
                break;
            case "Get_Summary_API":
                int tutorIdThree = dataMap.getInt("CARETAKER_TUTOR_ID");
                loadSummary(tutorIdThree);
                break;
        }
    }

}
