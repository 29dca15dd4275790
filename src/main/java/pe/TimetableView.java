/*
 * Declares the timetable tab's callbacks: a date's events, where refresh tells whether they start
 * the list over, a deletion, a test link to open, and readiness.
 */
package pe;

import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;

import java.util.ArrayList;

import mvp.MvpView;

/**
 * The timetable tab as its presenter sees it.
 */
public interface TimetableView extends MvpView {

    void showEvents(ArrayList<TimetableEvent> events, String date, Boolean refresh);

    void onEventDeleteSuccess();

    void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel testModel);

    void onDataReady();
}
