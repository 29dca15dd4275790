package co.valmera.app.ui.student.peerchallenge;

import co.valmera.app.ui.base.BaseActivity;

/**
 * A peer challenge's web page (PARAM_URL, PARAM_TEST_NAME, PARAM_TITLE).
 * Its callers only name the class; the screen's content comes with the issue that brings it in.
 */
public class PeerChallengeWebViewActivity extends BaseActivity {
}
