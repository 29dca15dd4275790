package co.valmera.app.ui.student.cms.web;

import co.valmera.app.ui.base.BaseActivity;

/**
 * A test or result page of the content system in a web view (PARAM_CMS_URL).
 * Its callers only name the class; the screen's content comes with the issue that brings it in.
 */
public class CMSWebviewActivity extends BaseActivity {
}
