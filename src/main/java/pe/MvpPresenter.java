package pe;

import co.valmera.app.data.model.jwplayer.HelpVideoData;

import java.util.HashSet;
import java.util.List;

import mvp.DetachablePresenter;

/**
 * The timetable tab's presenter: the events of a date, page by page, and their deletion.
 */
public interface MvpPresenter<V extends TimetableView> extends DetachablePresenter<V> {

    /** "yyyy-MM-dd" as the tab's header shows it. */
    String formatDisplayDate(String date);

    boolean canEditEvents();

    boolean isLoading();

    boolean hasMoreData();

    List<HelpVideoData> getHelpVideos();

    boolean isCacheEnabled();

    boolean isNetworkAvailable();

    /**
     * Loads the date's events matching the query and the type filters (1 classes, 2 events,
     * 3 tests; none = all); myClasses 1 keeps the caller's own classes. refresh starts from the
     * first page, else the next page is appended.
     */
    void loadTimetable(String date, String query, HashSet<Integer> filters, int myClasses, Boolean refresh);

    void deleteEvent(int eventId);
}
