/*
 * Shows one batch test's results to a tutor. It reads the test, batch and co-owner settings from
 * the launching intent, attaches the injected presenter and asks it for the test's statistics.
 * When the statistics arrive, it hosts either a stats fragment or a mark-entry fragment in
 * frame_layout, chosen by test type and by how many students appeared. The fragments call back
 * through listener methods that are forwarded to the presenter. After marks are uploaded or a
 * reload is requested, the statistics are fetched again and the fragment choice repeats. The
 * toolbar's edit and delete items are each gated by a premium check and by owner or co-owner test
 * permission.
 */
package co.valmera.app.ui.tutor.testdetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import helpers.DateFormatUtils;

import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.batch.list.BatchCoownerSettings;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.tutor.testdetails.editmarks.EditTestMarksFragment;
import co.valmera.app.ui.tutor.testdetails.stats.TestStatsFragment;
import co.valmera.app.ui.tutor.testdetails.testupdate.UpdateTestActivity;
import co.valmera.app.ui.tutor.upgradepro.UpgradeProTutorFragment;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.OnboardingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.inject.Inject;

import analytics.Analytics;
import testperformance.MvpPresenter;
import testperformance.TestPerformanceView;
import w7.ConfirmationDialog;
import x7.ConfirmationDialogListener;

public class TestPerformanceActivity extends BaseActivity implements TestPerformanceView,
        TestStatsFragment.Listener, EditTestMarksFragment.Listener {

    /**
     * Request code for the edit screen, matched again in onActivityResult so that only that
     * screen's result updates the test time.
     */
    private static final int RQ_EDIT_TEST = 1016;

    public TestBaseModel test;
    public BatchBaseModel batch;
    public BatchCoownerSettings coownerSettings;
    /**
     * Null until the first onBatchStatsFetched call; openUpdateTest, the edit menu branch and
     * getBatchStats all read it.
     */
    public BatchStats batchStats;
    /**
     * Built once in setupUi and reused for every delete request, so the same listener handles
     * every confirmation.
     */
    public ConfirmationDialog deleteDialog;
    public FragmentTransaction fragmentTransaction;

    @Inject
    public MvpPresenter<TestPerformanceView> presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both R.id.toolbar and R.id.frame_layout, because setupToolbar
        // and both fragment methods look them up.
        setContentView(R.layout.activity_create_batch);

        // All four extras are required; if any is missing the screen shows a toast and closes. The
        // return stops the rest of onCreate, which would otherwise dereference the missing models.
        if (getIntent() == null ||
                getIntent().getParcelableExtra("param_test") == null ||
                getIntent().getParcelableExtra("param_batch_details") == null ||
                getIntent().getParcelableExtra("param_coowner_settings") == null ||
                !getIntent().hasExtra("param_is_ongoing")) {
            showToast(R.string.error_showing_stats_exclamation_try_again);
            finish();
            return;
        }

        test = getIntent().getParcelableExtra("param_test");
        // Each time goes through DateFormatUtils with the same input and output pattern, so the
        // stored times keep the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form.
        test.setStartTime(getCurrentTimeIfNullWithReqFormat(test.getStartTime()));
        test.setEndTime(getCurrentTimeIfNullWithReqFormat(test.getEndTime()));
        test.setResultTime(getCurrentTimeIfNullWithReqFormat(test.getResultTime()));
        batch = getIntent().getParcelableExtra("param_batch_details");
        coownerSettings = getIntent().getParcelableExtra("param_coowner_settings");
        getIntent().getBooleanExtra("param_is_ongoing", true);

        // Dependencies must be set up before setupUi, because setupUi already calls the presenter
        // to fetch stats.
        setupDependencies();
        setupUi();
    }

    /**
     * Listener callback from the marks fragment, passed unchanged to the presenter; success comes
     * back through onMarksUploaded.
     */
    @Override
    public void uploadMarks(int isAnswerKey, int noOfQuestions, ArrayList<StudentMarks> marks, boolean stopAnswerKeyModification,
                   HashSet<Integer> selectedStudentIds) {
        presenter.uploadMarks(isAnswerKey, noOfQuestions, marks, stopAnswerKeyModification, selectedStudentIds);
    }

    @Override
    public void updateTestSections(int type, ArrayList<TestSections> sectionsList, int testType) {
        presenter.updateTestSections(type, sectionsList, testType);
    }

    @Override
    public void onBatchStatsFetched(BatchStats batchStats) {
        // Examples: an online test with 3 appeared opens stats with editing disabled, and with 0
        // appeared opens stats with null data. An offline test with 3 appeared opens editable
        // stats, and with 0 appeared opens mark entry.
        this.batchStats = batchStats;
        // Online and practice tests always show stats; other tests open mark entry until someone has appeared
        if (test.getTestType() == OnboardingUtils.TestMode.Online.getValue() ||
                test.getTestType() == OnboardingUtils.TestMode.Practice.getValue()) {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStatsFragment(this.batchStats, true);
            } else {
                showTestStatsFragment(null, false);
            }
        } else {
            if (this.batchStats.getAppearedStudents() > 0) {
                showTestStatsFragment(this.batchStats, false);
            } else {
                showEditMarksFragment(this.batchStats);
            }
        }
    }

    @Override
    public void onEditMarksClicked() {
        showEditMarksFragment(batchStats);
    }

    /**
     * Result code 4544 with an empty intent lets the caller tell a deletion apart from a plain
     * close.
     */
    public final void finishWithDeletedResult() {
        setResult(4544, new Intent());
        finish();
    }

    public final String getCurrentTimeIfNullWithReqFormat(String dateTo) {
        return DateFormatUtils.INSTANCE.convertFormat(dateTo, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    /**
     * The permission check comes first, so users without it only see the faculty access error. The
     * edit screen gets the selection state copied onto the test, plus the selected and unselected
     * student id lists, all read from the stats fetched earlier.
     */
    public final void openUpdateTest() {
        if (hasTestPermission()) {
            updateAllSelected(batchStats, test);
            Intent editIntent = new Intent(this, UpdateTestActivity.class);
            editIntent.putExtra("param_batch_details", batch);
            editIntent.putExtra("PARAM_IS_PRACTICE_TEST_EDITABLE", batchStats.getIsEditable());
            editIntent.putExtra("param_test", test);
            editIntent.putExtra("param_students_in_test", batchStats.getTotalStudents());
            editIntent.putIntegerArrayListExtra("param_selected_student_ids", batchStats.getSelectedStudentsIds());

            editIntent.putIntegerArrayListExtra("param_unselected_student_ids", batchStats.getUnselectedStudentsIds());
            // The practice-test question count, marks per answer, ids and URLs are sent only when
            // the test details and their marks exist. The URLs are added only when they are
            // non-null.
            if (batchStats.getTestDetails() != null && batchStats.getTestDetails().getMarks() != null) {
                editIntent.putExtra("PARAM_PRACTICE_TEST_TOTAL_QUES", batchStats.getTestDetails().getNumberOfQuestions());
                editIntent.putExtra("PARAM_PRACTICE_TEST_COORECT_MARKS", batchStats.getTestDetails().getMarks().getPositive());
                editIntent.putExtra("PARAM_PRACTICE_TEST_INCOORECT_MARKS", batchStats.getTestDetails().getMarks().getNegative());
                editIntent.putExtra(UpdateTestActivity.PARAM_BATCH_ID, batchStats.getTestDetails().getBatchId());
                editIntent.putExtra(UpdateTestActivity.PARAM_TEST_ID, batchStats.getTestDetails().getTestId());
                if (batchStats.getTestDetails().getPracticeTestUrls() != null)
                    editIntent.putExtra(UpdateTestActivity.PARAM_PRACTICE_TEST_URLS, batchStats.getTestDetails().getPracticeTestUrls());
            }
            startActivityForResult(editIntent, RQ_EDIT_TEST);
        } else {
            showError(getString(R.string.faculty_access_error));
        }
    }

    public final void updateAllSelected(BatchStats batchStats, TestBaseModel test) {
        test.setIsAllSelected(batchStats.getIsAllSelected());
    }

    /**
     * Any exception while building or sending the event is caught and logged, so an analytics
     * failure never stops the edit flow. tutor_id is added only when the presenter reports a
     * tutor.
     */
    public final void logEditClickEvent(String event, BatchBaseModel batchDetails) {
        try {
            HashMap<String, Object> batchDetailsProps = new HashMap<>();
            batchDetailsProps.put("batch_id", batchDetails.getBatchId());
            batchDetailsProps.put("batch_name", batchDetails.getName());
            if (presenter.isTutor())
                batchDetailsProps.put("tutor_id", presenter.getDataManager().getUserId());
            Analytics.INSTANCE.logEvent(event, batchDetailsProps, this);
        } catch (Exception e) {
            CommonUtils.logException(e);
        }
    }

    public final void showEditMarksFragment(BatchStats batchStats) {
        // Each call starts a new transaction and replaces whatever fragment is in frame_layout.
        // The new fragment is also pushed on the back stack under its tag.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        EditTestMarksFragment editTestMarksFragment = EditTestMarksFragment.newInstance(test, batchStats);
        fragmentTransaction.replace(R.id.frame_layout, editTestMarksFragment, EditTestMarksFragment.TAG).addToBackStack(EditTestMarksFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * disableEdit is passed to the fragment with the stats; onBatchStatsFetched sets it to true
     * only for online or practice tests that someone has taken.
     */
    public final void showTestStatsFragment(final BatchStats batchStats, boolean disableEdit) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TestStatsFragment testStatsFragment = TestStatsFragment.newInstance(batchStats, test, disableEdit);
        fragmentTransaction.replace(R.id.frame_layout, testStatsFragment, TestStatsFragment.TAG).addToBackStack(TestStatsFragment.TAG);
        fragmentTransaction.commit();
    }

    public final void setupDeleteDialog() {
        deleteDialog = ConfirmationDialog.newInstance(getString(R.string.cancel), getString(R.string.delete_test),
                getString(R.string.are_you_sure_you_want_to_delete_this_test), null);
        deleteDialog.setListener(new ConfirmationDialogListener() {
            @Override
            public void onPositiveClick() {
                presenter.deleteTest(test.getBatchTestId(), test.getBatchCode());
                deleteDialog.dismiss();
            }

            @Override
            public void onNegativeClick() {
                deleteDialog.dismiss();
            }
        });
    }

    @Override
    public boolean hasTestPermission() {
        // Allowed if the current user owns the batch, or if the co-owner settings grant test
        // permission as YES; otherwise false.
        return presenter.isCurrentUser(batch.getOwnerId()) || coownerSettings.getTestPermission() == OnboardingUtils.TriState.YES.getValue();
    }

    public final void setupDependencies() {
        // Injection fills the presenter field, and onAttach registers this activity as the view
        // that receives the presenter's callbacks.
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * Blocks only tutors on a batch whose owner's premium status is NO. The owner gets the upgrade
     * sheet and others get a message, and both get false. Non-tutors and premium batches always
     * pass.
     */
    @Override
    public boolean checkPremiumAccess() {
        if (presenter.isTutor() && batch.getOwnerPremiumStatus() == OnboardingUtils.TriState.NO.getValue()) {
            if (presenter.isCurrentUser(batch.getOwnerId()))
                new UpgradeProTutorFragment().show(getSupportFragmentManager(), UpgradeProTutorFragment.TAG);
            else showMessage(getString(R.string.premium_expired_purchase_again));
            return false;
        }
        return true;
    }

    public final void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void setupUi() {
        setupToolbar();
        setupDeleteDialog();
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
        // The result is ignored here; the call only shows the upgrade prompt or message on
        // opening.
        checkPremiumAccess();
    }

    /**
     * The incoming time uses the default date format and is stored in the ISO-style pattern.
     * Offline tests keep it as the start time, while all others keep it as the end time.
     */
    public final void updateTestTime(String time) {
        DateFormatUtils dateFormatter = DateFormatUtils.INSTANCE;
        String str = dateFormatter.convertFormat(time, dateFormatter.getDefaultDateFormat(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        if (test.getTestType() == OnboardingUtils.TestMode.Offline.getValue())
            test.setStartTime(str);
        else test.setEndTime(str);
    }

    @Override
    public BatchStats getBatchStats() {
        return batchStats;
    }

    @Override
    public void onTestDeleted() {
        deleteDialog.dismiss();
        showToast(R.string.test_deletion_successful_exclamation);
        finishWithDeletedResult();
    }

    @Override
    public void onMarksUploaded(boolean forceRefresh) {
        showToast(R.string.marks_uploaded_successfully_exclamation);
        // Refetching leads back to onBatchStatsFetched, so after the first upload the fragment may
        // switch from mark entry to stats.
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    @Override
    public void refreshStats() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited test returns its new time under "param_test_time"
        if (requestCode == RQ_EDIT_TEST && resultCode == 5022) {
            updateTestTime(data.getStringExtra("param_test_time"));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the whole screen directly instead of popping the fragments that were added to the
        // back stack.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_delete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen just as back does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.option_edit) {
            if (checkPremiumAccess()) {
                // Practice tests log one of two edit events, depending on whether the fetched
                // stats still mark the test as editable (YES).
                if (test.getTestType() == OnboardingUtils.TestMode.Practice.getValue()) {
                    if (batchStats.getIsEditable() == OnboardingUtils.TriState.YES.getValue())
                        logEditClickEvent("batch_dpp_edit_click", batch);
                    else logEditClickEvent("batch_dpp_after_attempt_edit_click", batch);
                }
                openUpdateTest();
            }
            return true;
        } else if (item.getItemId() == R.id.option_delete) {
            // Delete needs both the premium check and test permission before the confirmation
            // dialog appears; a failed permission check shows the faculty access error.
            if (checkPremiumAccess()) {
                if (hasTestPermission())
                    deleteDialog.show(getSupportFragmentManager(), ConfirmationDialog.TAG);
                else showError(getString(R.string.faculty_access_error));
            }
            return true;
        }

        // Menu items not handled here go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void reloadStats() {
        presenter.fetchTestStats(test.getBatchTestId(), null, true);
    }

    /**
     * Failing to fetch stats closes the screen, because no fragment can be chosen without them.
     */
    @Override
    public void onStatsFetchError() {
        showToast(R.string.error_fetching_stats_try_again);
        finish();
    }
}
