package co.valmera.app.ui.student.cms.instructions;

import co.valmera.app.ui.base.BaseActivity;

/**
 * The instructions before a native test (PARAM_TEST_ID, PARAM_CMS_ACT).
 * Its callers only name the class; the screen has no content.
 */
public class InstructionsActivity extends BaseActivity {
}
