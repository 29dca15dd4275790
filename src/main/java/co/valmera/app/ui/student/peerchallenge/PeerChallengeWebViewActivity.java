package co.valmera.app.ui.student.peerchallenge;

import android.os.Bundle;

import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;

/**
 * A peer challenge's web page (PARAM_URL) in the common web view, titled PARAM_TITLE over PARAM_TEST_NAME.
 */
public class PeerChallengeWebViewActivity extends CommonWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(getIntent().getStringExtra("PARAM_TITLE"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("PARAM_TEST_NAME"));
    }
}
