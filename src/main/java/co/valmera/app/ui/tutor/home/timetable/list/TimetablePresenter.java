/*
 * Fetches a date's timetable from the server in pages of PAGE_SIZE, deletes events and reports
 * both to the attached TimetableView. Loading a first page cancels the running request and resets
 * the loaded and total counters. Each answer adds its page size to loaded and takes total from the
 * server, and hasMoreData compares the two. Failures go to handleApiError with a bundle of the
 * call's arguments under an API name, and retryApiCall reads that bundle back to repeat the same
 * call.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.data.model.timetable.TimetableResponse;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import co.valmera.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import pe.MvpPresenter;
import pe.TimetableView;
import schedulers.SchedulerProvider;

/**
 * Loads a date's timetable page by page and deletes events. A new first page replaces any request
 * still running, so a slow answer for an earlier date or query never lands on the list.
 */
public class TimetablePresenter<V extends TimetableView> extends BasePresenter<V> implements MvpPresenter<V> {

    /**
     * The number of rows asked for per request; with 45 events in all, the pages come back as 20,
     * 20 and 5.
     */
    static final int PAGE_SIZE = 20;
    static final String API_TIMETABLE = "API_TIMETABLE";
    static final String API_DELETE_EVENT = "API_DELETE_EVENT";

    /**
     * Set while a timetable request runs and cleared in both of its callbacks; deleting an event
     * does not touch it.
     */
    private boolean loading;
    /**
     * The number of events received since the last first page; it is also the offset of the next
     * request.
     */
    private int loaded;
    /**
     * The count the server reported; when both are zero, hasMoreData is false.
     */
    private int total;
    /**
     * The latest timetable request, kept so that a new first page can cancel it.
     */
    private Disposable request;

    @Inject
    public TimetablePresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    @Override
    public String formatDisplayDate(String date) {
        return DateUtils.formatDate(DateUtils.parseToCalendar(date, "yyyy-MM-dd").getTimeInMillis(), "EEE, dd MMM yyyy");
    }

    /** Tutors add, edit and delete events; students and parents only read them. */
    @Override
    public boolean canEditEvents() {
        return isTutor();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasMoreData() {
        return loaded < total;
    }

    @Override
    public List<HelpVideoData> getHelpVideos() {
        return getDataManager().getHelpVideos();
    }

    /** The timetable keeps no copy on the device, so every load asks the server. */
    @Override
    public boolean isCacheEnabled() {
        return false;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Returns false when no view is attached, the view gives no context, or no network is
        // active.
        Context context = isViewAttached() ? getView().getActivityContext() : null;
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void loadTimetable(String date, String query, HashSet<Integer> filters, int myClasses, Boolean refresh) {
        // Only an explicit FALSE asks for the next page; null and TRUE both start over at offset
        // zero.
        boolean firstPage = !Boolean.FALSE.equals(refresh);
        if (firstPage) {
            // Disposing the older request drops its callbacks, so its answer cannot add to the
            // counters after they are reset.
            if (request != null) request.dispose();
            loaded = 0;
            total = 0;
        }
        // Null or empty filters send no type filter, and a blank or whitespace-only query sends no
        // search.
        String types = filters == null || filters.isEmpty() ? null : joinTypes(filters);
        String search = query == null || query.trim().isEmpty() ? null : query.trim();
        // Read after any reset: after two pages of 20, loaded is 40 and the third request starts
        // there.
        int offset = loaded;
        loading = true;
        getView().showProgress();
        request = getDataManager().getTimetable(getDataManager().getAccessToken(), date, search, types, myClasses, offset, PAGE_SIZE)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onTimetableLoaded(date, firstPage, response),
                        throwable -> onTimetableError(date, query, filters, myClasses, firstPage, throwable));
        getCompositeDisposable().add(request);
    }

    private static String joinTypes(HashSet<Integer> filters) {
        StringBuilder types = new StringBuilder();
        // The TreeSet sorts the values, so the same set always gives the same string: {7, 2, 5}
        // becomes "2,5,7".
        for (Integer type : new TreeSet<>(filters)) {
            if (types.length() > 0) types.append(',');
            types.append(type);
        }
        return types.toString();
    }

    private void onTimetableLoaded(String date, boolean firstPage, TimetableResponse response) {
        loading = false;
        if (!isViewAttached()) return;
        getView().hideProgress();
        // A missing data block or event list counts as an empty page.
        ArrayList<TimetableEvent> events = response.getData() == null || response.getData().getEvents() == null
                ? new ArrayList<>() : response.getData().getEvents();
        loaded += events.size();
        // Without data, total is set to loaded, so hasMoreData turns false and paging stops. With
        // data, 40 loaded of 45 keeps paging, and a final page of 5 makes it 45 of 45.
        total = response.getData() == null ? loaded : response.getData().getTotal();
        getView().showEvents(events, date, firstPage);
    }

    private void onTimetableError(String date, String query, HashSet<Integer> filters, int myClasses, boolean firstPage, Throwable throwable) {
        // Cleared before the view check, so isLoading does not stay true once the view has gone.
        loading = false;
        if (!isViewAttached()) return;
        getView().hideProgress();
        Bundle bundle = new Bundle();
        bundle.putString("PARAM_DATE", date);
        bundle.putString("PARAM_QUERY", query);
        // The set is stored as a list; retryApiCall turns it back into a set, and an empty list
        // then sends no type filter.
        bundle.putIntegerArrayList("PARAM_FILTERS", filters == null ? new ArrayList<>() : new ArrayList<>(filters));
        bundle.putInt("PARAM_MY_CLASSES", myClasses);
        // Storing firstPage as the refresh flag means a retried first page resets the counters
        // again, while a retried later page keeps loaded and asks for the same offset.
        bundle.putBoolean("PARAM_REFRESH", firstPage);
        // A failure that is not a RetrofitException is passed on as null.
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_TIMETABLE);
    }

    @Override
    public void deleteEvent(int eventId) {
        // No paging state changes here; the view learns of success only through
        // onEventDeleteSuccess.
        getView().showProgress();
        getCompositeDisposable().add(getDataManager().deleteTimetableEvent(getDataManager().getAccessToken(), eventId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> onEventDeleted(response), throwable -> onDeleteError(eventId, throwable)));
    }

    private void onEventDeleted(BaseResponseModel response) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        getView().onEventDeleteSuccess();
    }

    private void onDeleteError(int eventId, Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideProgress();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_EVENT_ID", eventId);
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_DELETE_EVENT);
    }

    /** Replays a call after the token was refreshed. */
    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        // These names and bundle keys must match the ones written in onTimetableError and
        // onDeleteError; any other name goes to the base presenter.
        if (API_TIMETABLE.equals(apiName)) {
            ArrayList<Integer> filters = bundle.getIntegerArrayList("PARAM_FILTERS");
            // The query is stored untrimmed, and loadTimetable trims it again.
            loadTimetable(bundle.getString("PARAM_DATE"), bundle.getString("PARAM_QUERY"),
                    filters == null ? new HashSet<>() : new HashSet<>(filters), bundle.getInt("PARAM_MY_CLASSES"),
                    bundle.getBoolean("PARAM_REFRESH"));
        } else if (API_DELETE_EVENT.equals(apiName)) {
            deleteEvent(bundle.getInt("PARAM_EVENT_ID"));
        } else {
            super.retryApiCall(bundle, apiName);
        }
    }
}
