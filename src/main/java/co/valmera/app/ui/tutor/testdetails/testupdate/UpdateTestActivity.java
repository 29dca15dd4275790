package co.valmera.app.ui.tutor.testdetails.testupdate;

import co.valmera.app.ui.base.BaseActivity;

/**
 * Edits a batch test (param_batch_details, param_test, the students in it and, for practice tests,
 * its marking and papers); returns 5022 with param_test_time.
 * Its callers only name the class; the screen has no content.
 */
public class UpdateTestActivity extends BaseActivity {

    public static final String PARAM_BATCH_ID = "PARAM_BATCH_ID";
    public static final String PARAM_TEST_ID = "PARAM_TEST_ID";
    public static final String PARAM_PRACTICE_TEST_URLS = "PARAM_PRACTICE_TEST_URLS";
}
