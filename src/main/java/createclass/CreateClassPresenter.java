/*
 * Keeps the class form's state: the batch, its subject and faculty lists, the picks, and the
 * one-time times. It turns that state into the JSON body posted as the batch's timings. setBatchId
 * starts two independent loads; each replaces its list and asks the view to refresh.
 * setBatchDetails fills the faculty only when none is picked yet, so its order against
 * updateSelectedFaculty decides which faculty wins. On failure, the batch id and the body as text
 * go into the retry bundle, and retryApiCall posts that same body again without rebuilding it.
 */
package createclass;

import android.os.Bundle;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.data.model.base.NameIdListResponse;
import co.valmera.app.data.model.batch.overview.Timing;
import co.valmera.app.data.model.days.DayTiming;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import data.DataManager;
import io.reactivex.disposables.CompositeDisposable;
import schedulers.SchedulerProvider;

/**
 * Adds classes to a batch: the batch's subjects and faculties to pick from (the batch owner is the
 * faculty until another is picked; a list that fails to load stays empty), the one-time class's times, and saving either the regular
 * weekday timings or one one-time class into the batch's timetable.
 */
public class CreateClassPresenter<V extends CreateClassView> extends BasePresenter<V> {

    /**
     * Key under which a failed save goes to handleApiError and is matched in retryApiCall.
     */
    private static final String API_SAVE_TIMINGS = "API_SAVE_TIMINGS";

    /**
     * -1 until setBatchId runs; saveTimings and postTimings use their own batchId argument, not
     * this field.
     */
    private int batchId = -1;
    /**
     * Empty until a load answers; each answer or setter replaces the list instead of adding to it.
     */
    private ArrayList<NameId> subjects = new ArrayList<>();
    private ArrayList<NameId> faculties = new ArrayList<>();
    /**
     * Null until picked; a null subject or faculty is left out of the request body.
     */
    private NameId selectedSubject;
    private NameId selectedFaculty;
    /** The one-time class's times, "hh:mm aa" as the form shows them. */
    private String startTime, endTime;

    @Inject
    public CreateClassPresenter(DataManager dataManager, SchedulerProvider schedulerProvider, CompositeDisposable compositeDisposable) {
        super(dataManager, schedulerProvider, compositeDisposable);
    }

    /** Stores the batch and loads its subjects and faculties. */
    public void setBatchId(int batchId) {
        this.batchId = batchId;
        // The two loads run independently, so whichever answers first refreshes its own view
        // first.
        getCompositeDisposable().add(getDataManager().getBatchSubjects(getDataManager().getAccessToken(), batchId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // A null data field becomes an empty list, so callers can iterate without
                    // checking for null.
                    subjects = response.getData() == null ? new ArrayList<>() : response.getData();
                    if (isViewAttached()) getView().updateSubjectView();
                }, BasePresenter::ignoreError));
        getCompositeDisposable().add(getDataManager().getBatchFaculties(getDataManager().getAccessToken(), batchId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    faculties = response.getData() == null ? new ArrayList<>() : response.getData();
                    if (isViewAttached()) getView().updateFacultyView();
                }, BasePresenter::ignoreError));
    }

    /** The batch owner (a user id and name; -1 when unknown) is the faculty until another is picked. */
    public void setBatchDetails(String batchCode, int ownerUid, String ownerName) {
        // Example: owner 42 with no pick yet makes (42, ownerName) the faculty; a second call
        // after the user picked someone changes nothing.
        if (ownerUid != -1 && selectedFaculty == null) {
            selectedFaculty = new NameId(ownerUid, ownerName);
            if (isViewAttached()) getView().updateFacultyView();
        }
    }

    /** Both kinds of class, regular and one-time, may be added. */
    public boolean isClassTypeEnabled() {
        return true;
    }

    public NameId selectedSubject() {
        return selectedSubject;
    }

    public NameId selectedFaculty() {
        return selectedFaculty;
    }

    public ArrayList<NameId> subjects() {
        return subjects;
    }

    public ArrayList<NameId> faculties() {
        return faculties;
    }

    /**
     * Replaces the list without asking the view to refresh.
     */
    public void setSubjectList(ArrayList<NameId> subjects) {
        this.subjects = subjects;
    }

    public void setFacultyList(ArrayList<NameId> faculties) {
        this.faculties = faculties;
    }

    public void updateSelectedSubject(NameId subject) {
        selectedSubject = subject;
    }

    public void updateSelectedFaculty(NameId faculty) {
        selectedFaculty = faculty;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /** True when both one-time times are set and the end comes later in the day than the start. */
    public boolean isEndTimeAfterStart() {
        // Both are parsed as times on the same day: "09:30 AM" to "10:15 AM" is true. "11:00 PM"
        // to "01:00 AM" is false, as are equal, missing or unparseable times.
        Date start = parseDisplayTime(startTime), end = parseDisplayTime(endTime);
        return start != null && end != null && end.after(start);
    }

    /**
     * Regular classes: each timing of each selected day, with the subject; one-time: the timing
     * given. Both carry the faculty. "HH:mm:ss" day times are sent as "HH:mm".
     */
    public void saveTimings(ArrayList<DayV2> days, int batchId, Timing timing) {
        JsonObject params = new JsonObject();
        JsonArray timings = new JsonArray();
        // A non-null timing wins: days are ignored, and no subjectId is sent.
        if (timing != null) {
            JsonObject oneTime = new JsonObject();
            oneTime.addProperty("day", timing.getDay());
            oneTime.addProperty("startTime", timing.getStartTime());
            oneTime.addProperty("endTime", timing.getEndTime());
            oneTime.addProperty("date", timing.getDate());
            oneTime.addProperty("className", timing.getClassName());
            oneTime.addProperty("isOneTimeClass", timing.getIsOneTimeClass());
            timings.add(oneTime);
        } else if (days != null) {
            for (DayV2 day : days) {
                // An unselected day adds nothing, even when it has timings.
                if (!day.isSelected()) continue;
                for (DayTiming dayTiming : day.getTimingList()) {
                    JsonObject regular = new JsonObject();
                    regular.addProperty("day", day.getDayNumber());
                    // substring(0, 5) keeps "HH:mm", so "14:30:00" is sent as "14:30"; the time
                    // must have at least five characters.
                    regular.addProperty("startTime", dayTiming.getDayStartTime().substring(0, 5));
                    regular.addProperty("endTime", dayTiming.getDayEndTime().substring(0, 5));
                    // 0 marks a regular class; the one-time entry takes its flag from the timing.
                    regular.addProperty("isOneTimeClass", 0);
                    timings.add(regular);
                }
            }
            // Only regular classes carry the subject; with no day selected, the body still has an
            // empty timings array.
            if (selectedSubject != null) params.addProperty("subjectId", selectedSubject.getId());
        }
        params.add("timings", timings);
        // Both kinds carry the faculty when one is picked.
        if (selectedFaculty != null) params.addProperty("facultyId", selectedFaculty.getId());
        postTimings(batchId, params);
    }

    private void postTimings(int batchId, JsonObject params) {
        // getView is used without a check, so the view must be attached when the save starts.
        getView().showLoading();
        getCompositeDisposable().add(getDataManager().saveBatchTimings(getDataManager().getAccessToken(), batchId, params)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(this::onTimingsSaved, throwable -> onSaveError(batchId, params, throwable)));
    }

    private void onTimingsSaved(BaseResponseModel response) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().onClassCreated();
    }

    private void onSaveError(int batchId, JsonObject params, Throwable throwable) {
        if (!isViewAttached()) return;
        getView().hideLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_BATCH_ID", batchId);
        // toString gives the JSON text, which retryApiCall parses back into an object.
        bundle.putString("PARAM_TIMINGS", params.toString());
        handleApiError(throwable instanceof RetrofitException ? (RetrofitException) throwable : null, bundle, API_SAVE_TIMINGS);
    }

    @Override
    public void retryApiCall(Bundle bundle, String apiName) {
        if (API_SAVE_TIMINGS.equals(apiName)) {
            // Posts the stored body again; changes made to the form after the failure are not
            // included.
            postTimings(bundle.getInt("PARAM_BATCH_ID"), JsonParser.parseString(bundle.getString("PARAM_TIMINGS")).getAsJsonObject());
        } else {
            super.retryApiCall(bundle, apiName);
        }
    }

    private static Date parseDisplayTime(String time) {
        if (time == null) return null;
        try {
            // English locale, so "AM" and "PM" parse whatever the device language. The date part
            // defaults to the same day, so only times of day are compared.
            return new SimpleDateFormat("hh:mm aa", Locale.ENGLISH).parse(time);
        } catch (ParseException e) {
            // Text that does not parse gives null, which makes isEndTimeAfterStart false.
            return null;
        }
    }
}
