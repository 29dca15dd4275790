package co.valmera.app.ui.common.leaderboard;

import co.valmera.app.ui.base.BaseActivity;

/**
 * A test's leaderboard (PARAM_BATCH_TEST_ID, PARAM_TYPE, PARAM_TEST_ID, PARAM_LIMIT).
 * Its callers only name the class; the screen has no content.
 */
public class LeaderBoardActivity extends BaseActivity {
}
