package co.valmera.app.ui.student.testdetails.givetest;

import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;

/**
 * A web test (PARAM_TEST; its address PARAM_URL) in the common web view.
 */
public class WebTestActivity extends CommonWebViewActivity {
}
