package co.valmera.app.ui.student.testdetails.givetest;

import co.valmera.app.ui.base.BaseActivity;

/**
 * A web test (PARAM_TEST, PARAM_URL).
 * Its callers only name the class; the screen's content comes with the issue that brings it in.
 */
public class WebTestActivity extends BaseActivity {
}
