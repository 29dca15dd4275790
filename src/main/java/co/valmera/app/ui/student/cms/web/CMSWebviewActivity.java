package co.valmera.app.ui.student.cms.web;

import android.os.Bundle;

import co.valmera.app.ui.common.aboutus.CommonWebViewActivity;

/**
 * A test or result page of the content system in the common web view: its address is PARAM_CMS_URL.
 */
public class CMSWebviewActivity extends CommonWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("PARAM_URL", getIntent().getStringExtra("PARAM_CMS_URL"));
        super.onCreate(savedInstanceState);
    }
}
