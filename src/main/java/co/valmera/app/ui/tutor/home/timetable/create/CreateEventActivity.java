package co.valmera.app.ui.tutor.home.timetable.create;

import co.valmera.app.ui.base.BaseActivity;

/**
 * Creates a timetable event, or edits one (PARAM_IS_UPDATING, PARAM_EVENT_ID, PARAM_EVENT_NAME, PARAM_EVENT_DATE, PARAM_EVENT_TIME, PARAM_BATCH_NAME); RESULT_OK when saved.
 * Its callers only name the class; the screen has no content.
 */
public class CreateEventActivity extends BaseActivity {
}
