/*
 * Runs a multi-step wizard that builds a TestBaseModel for the batch passed in the launching
 * intent and hands it to the injected presenter to save. Each step is a fragment placed into
 * R.id.frame_layout. Fragment callbacks copy the user's choices into activity fields and into
 * `test`, then call the next show*Step or openStepFragment method, which records the step in
 * currentStepTag. navigateBack and both options-menu methods read currentStepTag, test.testType,
 * the subject count and the organization buildType to pick the previous step and the label of menu
 * item option_1. Timed tests are submitted through onSubmitRequested, and practice papers through
 * the attachment upload path. The wizard finishes in finishWithAssignedTest, which is reached from
 * onTestCreated or from the CMS web view result.
 */
package co.valmera.app.ui.tutor.createtest

import analytics.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import butterknife.ButterKnife
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.batch.list.BatchCoownerSettingsModel
import co.valmera.app.data.model.batch.settings.BatchOwner
import co.valmera.app.data.model.batch.settings.BatchSettingsModel
import co.valmera.app.data.model.freeresources.TestFolderListItem
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.Selectable
import co.valmera.app.ui.common.appSharability.data.AppSharingData
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity
import co.valmera.app.ui.tutor.createbatch.batchupdate.UpdateBatchActivity
import co.valmera.app.ui.tutor.createtest.selectchapter.SelectChapterFragment
import co.valmera.app.ui.tutor.createtest.selecttopic.SelectTopicFragment
import co.valmera.app.ui.tutor.createtest.testtimings.TestTimingsFragment
import co.valmera.app.ui.tutor.createtest.testtype.TestTypeFragment
import co.valmera.app.utils.OnboardingUtils
import dialogs.ConfirmationDialog
import practicetest.PracticeTestQuestionPaperFragment
import testcreation.TestCreationPresenter
import testcreation.TestCreationView
import testfolder.TestFolderPicker
import upload.AttachmentUploadDialog
import co.valmera.app.utils.CommonUtils
import extensions.ValueUtils
import helpers.DateFormatUtils
import java.io.File
import java.util.Calendar
import javax.inject.Inject

/**
 * Acts as the listener for every step fragment, so all wizard state lives in this activity's
 * fields. Cached selections are handed back to each fragment when its step is shown again.
 */
class CreateTestActivity : BaseActivity(), TestCreationView, TestTypeFragment.TestTypeListener,
    SelectChapterFragment.ChapterSelectionListener, SelectTopicFragment.TopicSelectionListener,
    TestTimingsFragment.TestTimingsListener, PracticeTestQuestionPaperFragment.QuestionPaperListener,
    TestFolderPicker.TestFolderPickerListener {

    /**
     * Set by onBatchSelected, including once from initTestFromBatch. It is passed to every new
     * TestTypeFragment so the batch choice survives returning to that step.
     */
    var selectedBatch: BatchBaseModel? = null
    /**
     * Chapter list cached from SelectChapterFragment and passed back when the chapter step is
     * rebuilt. It is reset to null whenever a different subject is chosen.
     */
    var chapterList: ArrayList<NameId>? = null
    /**
     * Filled by onLoadSubjects. Its size decides the flow in onTestSelected: 0 opens the
     * missing-details dialog, 1 skips the subject step, and more than 1 shows the subject picker.
     * The size also affects the menu label and the back target from the chapter step.
     */
    private var subjects = ArrayList<NameId>()
    /**
     * Chapter selection reported by the chapter step. It is cleared together with chapterList when
     * the subject changes.
     */
    private var selectedChapter: Selectable? = null
    var selectedSubject: Selectable? = null

    /**
     * Topic-step state: loaded topics, chosen topics, the single selected topic and the search
     * text. onChapterSelected resets all four to null when the chapter differs from the previous
     * one.
     */
    var topics: ArrayList<Topic>? = null
    var selectedTopics: ArrayList<Topic>? = null
    var selectedTopic: Selectable? = null
    var topicQuery: String? = null

    /**
     * Values reported by TestTimingsFragment and passed back to it whenever that step is rebuilt.
     * dateCalendar and timeCalendar are merged in onSubmitRequested for the non-CMS path; start,
     * end and result calendars are used only on the CMS path.
     */
    var dateCalendar: Calendar? = null
    var timeCalendar: Calendar? = null
    var startTimeCalendar: Calendar? = null
    var endTimeCalendar: Calendar? = null
    var resultTimeCalendar: Calendar? = null
    /**
     * Only ever set to true, in onBatchSettingsLoaded, and never reset. Until batch settings
     * arrive it is false, so onTestSelected shows the access error instead of the dialog.
     */
    var hasBatchAccess = false

    /**
     * Attachments reported by the practice paper step. Entries with a blank url are treated as
     * still local and awaiting upload.
     */
    private var attachments: ArrayList<Attachment>? = null

    /**
     * totalMarks, passingMarks and durationMinutes must all be non-null before
     * saveTestWithAttachments will call the presenter. negativeMarks defaults to 0.0, so it never
     * blocks saving.
     */
    var totalMarks: Double? = null
    var negativeMarks: Double = 0.0
    var passingMarks: Double? = null

    var durationMinutes: Int? = null
    @Inject
    lateinit var presenter: TestCreationPresenter<TestCreationView>

    /**
     * Holds the most recent transaction; each show*Step method begins a new one and commits it
     * immediately.
     */
    private var transaction: FragmentTransaction? = null

    /**
     * Kept so showSubjectStep can remove the previous listener before adding a new one. Without
     * this, each visit to the subject step would add another listener bound to an old fragment
     * instance.
     */
    private var subjectBackStackListener: FragmentManager.OnBackStackChangedListener? = null

    var toolbar: Toolbar? = null
    /**
     * Batch read from the "param_batch_details" extra in onCreate. onActivityResult may update its
     * batchCode.
     */
    var batch: BatchBaseModel? = null
    /**
     * The model being built. onTestConfigured, onChapterSelected and onTestSelected replace it
     * entirely with the instance the fragment returns, so fields written to the old instance
     * survive only if the fragment carried them over.
     */
    var test: TestBaseModel? = null
    /**
     * Starts at 1 and is copied into test only on the CMS submit path in onSubmitRequested.
     */
    private var numberOfAttempts: Long = 1
    /**
     * Tag of the step on screen. Every show*Step method and openStepFragment set it. When it is
     * null, navigateBack matches no branch and back does nothing.
     */
    var currentStepTag: String? = null
    private var batches: ArrayList<BatchBaseModel>? = null

    /**
     * Binds views, injects the presenter and attaches this view to it. This must run before
     * initTestFromBatch, which reads presenter values immediately.
     */
    private fun injectDependencies() {
        setUnbinder(ButterKnife.bind(this))
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    /**
     * Seeds a new test with user, tutor and batch fields, shows the test type step, then starts
     * the batch and batch-settings loads. The toolbar must be found first because setToolbarTitle
     * installs it as the action bar.
     */
    private fun initTestFromBatch() {
        toolbar = findViewById(co.valmera.fec.R.id.toolbar)

        test = TestBaseModel()
        test?.userId = presenter.userId
        test?.tutorName = presenter.getTutorName()

        test?.batchCode = batch?.batchCode
        test?.batchName = batch?.name
        test?.subjectName = batch?.subjectName

        // Subject and batch ids are copied only when a batch exists, and onBatchSelected is called
        // directly so selectedBatch is set before the first TestTypeFragment is created.
        batch?.let {
            test?.subjectId = it.subjectId
            test?.batchId = it.batchId
            onBatchSelected(it)
        }

        setToolbarTitle(getString(R.string.assign_test))
        // The first TestTypeFragment is built before loadBatch is requested, so it receives
        // `batches` as it stands then, which is null on first launch.
        showTestTypeStep()

        presenter.loadBatch(batch?.batchCode)

        batch?.apply {
            // The same settings reload is repeated in onActivityResult after batch details are
            // edited in UpdateBatchActivity.
            presenter.loadBatchSettings(batchId, courseId)
        }
    }

    /**
     * Stores the fragment's test and moves to the timings step. PRO_PROFS sources get a deadline
     * title; every other source gets the start/end title.
     */
    override fun onTestConfigured(test: TestBaseModel) {
        this.test = test

        if (test.onlineTestType == OnboardingUtils.QuizSource.PRO_PROFS.value) {
            setToolbarTitle(getString(R.string.select_deadline))
        } else {
            setToolbarTitle(getString(R.string.select_start_end_time))
        }
        showTestTimingsStep()
    }

    override fun onLoadSubjects(subjects: ArrayList<NameId>) {
        // Copies into the activity's own list instead of keeping the caller's reference, then
        // invalidates the menu because the option_1 label depends on subjects.size.
        this.subjects.clear()
        this.subjects.addAll(subjects)
        invalidateOptionsMenu()
    }

    override fun onBatchesLoaded(batches: ArrayList<BatchBaseModel>) {
        this.batches = batches
    }

    //Test Type
    override fun onTestTypeChanged(type: Int) {
        // A no-op while test is null. After a successful onCreate, test is always non-null.
        test?.testType = type
        setToolbarTitle(getString(R.string.assign_test))
    }

    override fun onResultCheckChanged(value: Int) {
        test?.resultCheck = value
    }

    override fun onResultSmsChanged(enabled: Boolean) {
        // The flag is stored as 1 for enabled and 0 for disabled.
        if (enabled)
            test?.resultSMS = 1
        else
            test?.resultSMS = 0
    }

    override fun onSendSmsChanged(sendSms: Boolean) {
        test?.sendSMS = sendSms
    }

    //Chapter
    override fun onSelectedChapterChanged(selectedChapter: Selectable?) {
        this.selectedChapter = selectedChapter
    }

    override fun onChapterListLoaded(chapterList: ArrayList<NameId>?) {
        this.chapterList = chapterList
    }

    /**
     * Decides whether cached topic data still applies. The chapter counts as the same only when
     * the old test has a non-null chapterName and both name and id match. For example, old chapter
     * name X with id 3 and new chapter name X with id 4 counts as different, so topics, selections
     * and the query are cleared before the topic step is rebuilt.
     */
    override fun onChapterSelected(test: TestBaseModel) {
        val sameChapter = this.test != null &&
                this.test?.chapterName != null &&
                this.test?.chapterName == test.chapterName &&
                this.test?.chapterId == test.chapterId

        if (!sameChapter) {
            onSelectedTopicsChanged(null)
            onTopicsLoaded(null)
            onSelectedTopicChanged(null)
            onTopicQueryChanged(null)
        }

        // The test is replaced after the comparison, because the comparison needs the previous
        // chapter values.
        this.test = test
        setToolbarTitle(getString(R.string.select_topic))
        showTopicStep()
    }

    override fun onSelectedTopicsChanged(topicList: ArrayList<Topic>?) {
        selectedTopics = topicList
    }

    override fun onTopicsLoaded(topics: ArrayList<Topic>?) {
        this.topics = topics
    }

    override fun onTopicQueryChanged(query: String?) {
        topicQuery = query
    }

    override fun onSelectedTopicChanged(selectedTopic: Selectable?) {
        this.selectedTopic = selectedTopic
    }

    override fun onDateChanged(dateCalendar: Calendar) {
        this.dateCalendar = dateCalendar
    }

    override fun onTimeChanged(timeCalendar: Calendar) {
        this.timeCalendar = timeCalendar
    }

    override fun onStartTimeChanged(startTimeCalendar: Calendar) {
        this.startTimeCalendar = startTimeCalendar
    }

    override fun onEndTimeChanged(endTimeCalendar: Calendar) {
        this.endTimeCalendar = endTimeCalendar
    }

    override fun onResultTimeChanged(resultTimeCalendar: Calendar) {
        this.resultTimeCalendar = resultTimeCalendar
    }

    override fun onDurationChanged(minutes: Int) {
        this.durationMinutes = minutes
    }

    override fun onNegativeMarksChanged(negMarks: Double) {
        negativeMarks = negMarks
    }

    override fun onAttemptsChanged(attempts: Long) {
        this.numberOfAttempts = attempts
    }

    override fun onTotalMarksChanged(marks: Double) {
        totalMarks = marks
    }

    override fun onPassingMarksChanged(marks: Double) {
        passingMarks = marks
    }

    override fun onAttachmentsChanged(attachments: ArrayList<Attachment>) {
        this.attachments = attachments
    }

    /**
     * Grants access when the current user's id appears among the batch owners, or when any
     * co-owner setting's type equals the text_batch_caps string, ignoring case. Matches only ever
     * set the flag to true, so earlier grants persist across reloads.
     */
    override fun onBatchSettingsLoaded(batchSettings: BatchSettingsModel.BatchSettings) {
        batchSettings.apply {
            for (batchOwner: BatchOwner in owner) {
                if (presenter.getUserId() == batchOwner.id) {
                    hasBatchAccess = true
                }
            }
            for (batchCoOwnerSettingsModel: BatchCoownerSettingsModel in batchCoownerSettings) {
                if (batchCoOwnerSettingsModel.type.equals(getString(R.string.text_batch_caps), true)) {
                    hasBatchAccess = true
                }
            }
        }
    }

    override fun onBatchSelected(batch: BatchBaseModel) {
        selectedBatch = batch
    }

    /**
     * Maps the current step to the one before it by showing that step again as a new fragment with
     * a new back-stack entry; it never pops the back stack. From the test type step it finishes
     * the activity. Each branch also resets the toolbar title for the step it opens.
     */
    private fun navigateBack() {
        when (currentStepTag) {
            TestTypeFragment.TAG -> finish()
            // From a folder view, back always returns to the top-level test picker, not to a
            // parent folder.
            TestFolderPicker.folderKey() -> {
                openStepFragment(TestFolderPicker.testKey())
                currentStepTag = TestFolderPicker.testKey()
                setToolbarTitle(getString(R.string.select_test))
            }
            TestFolderPicker.testKey() , SelectSingleItemFragment.TAG -> {
                showTestTypeStep()
                currentStepTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            }
            SelectChapterFragment.TAG -> {
                // With more than one subject the subject picker sits between test type and
                // chapter; otherwise the subject step was skipped and back goes to test type.
                if (subjects.size > 1) {
                    setToolbarTitle(getString(R.string.select_subject))
                    currentStepTag = SelectSingleItemFragment.TAG
                    showSubjectStep()
                }
                else {
                    showTestTypeStep()
                    currentStepTag = TestTypeFragment.TAG
                    setToolbarTitle(getString(R.string.assign_test))
                }
            }
            SelectTopicFragment.TAG -> {
                showChapterStep()
                currentStepTag = SelectChapterFragment.TAG
                setToolbarTitle(getString(R.string.select_chapter))
            }
            // Offline tests go from type straight to timings, so back returns there. Online tests
            // in a buildType 6 organization came from the folder picker. All remaining tests came
            // from the topic step.
            TestTimingsFragment.TAG -> {
                //OFFLINE TEST
                if (test?.testType == OnboardingUtils.TestMode.Offline.value) {
                    showTestTypeStep()
                    currentStepTag = TestTypeFragment.TAG
                    setToolbarTitle(getString(R.string.assign_test))
                }
                else {
                    if (presenter.getOrganizationDetails() != null &&
                        presenter.getOrganizationDetails()?.buildType == 6
                    ) {
                        if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                            openStepFragment(TestFolderPicker.testKey())
                            currentStepTag = TestFolderPicker.testKey()
                            setToolbarTitle(getString(R.string.select_test))
                            return
                        }
                    }

                    showTopicStep()
                    currentStepTag = SelectTopicFragment.TAG
                    setToolbarTitle(getString(R.string.select_topic))
                }
            }
            "PracticeTestQuestionPaperFragment" -> {
                showTestTypeStep()
                currentStepTag = TestTypeFragment.TAG
                setToolbarTitle(getString(R.string.assign_test))
            }
        }
    }

    /**
     * super is not called, so system back neither pops fragments nor finishes directly; both
     * happen only through navigateBack.
     */
    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * Called on every step change. It reinstalls the toolbar as the action bar and reapplies the
     * back icon and up button along with the title.
     */
    private fun setToolbarTitle(title: String) {
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        setSupportActionBar(toolbar)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_batch)
        // Without the batch extra there is nothing to build from. The activity finishes before
        // injection, so the presenter is never attached on this path.
        if (intent == null || intent.getParcelableExtra<Parcelable>("param_batch_details") == null) {
            showErrorMessage(R.string.error_creating_test)
            finish()
            return
        }

        batch = intent.getParcelableExtra("param_batch_details")

        injectDependencies()
        initTestFromBatch()
    }

    /**
     * Every result is first forwarded to the practice paper fragment when one is attached under
     * that tag.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
        fragment?.onActivityResult(requestCode, resultCode, data)
        // 9432 is the request code used to launch UpdateBatchActivity from onTestSelected. The
        // batch code is copied to both batch and test only when the returned one is non-empty, and
        // batch settings are reloaded either way so hasBatchAccess can change.
        if (requestCode == 9432 && resultCode == 12311) {
            if (data != null) {
                val updatedBatch = data.getParcelableExtra<BatchBaseModel>("param_batch_details")
                if (updatedBatch != null && ValueUtils.isNotEmpty(updatedBatch.batchCode)) {
                    batch?.batchCode = updatedBatch.batchCode
                    test?.batchCode = updatedBatch.batchCode
                }
            }
            batch?.apply {
                presenter.loadBatchSettings(batchId, courseId)
            }
        }
        // 101 is the request code used by openCmsWebView. When the web view reports the test
        // listing screen, the current test is treated as assigned and the activity finishes
        // without sharing data.
        if (requestCode == 101 && data != null &&
            data.getStringExtra("PARAM_TEST_STATE") == OnboardingUtils.TestScreen.TEST_LISTING_SCREEN.value
        ) {
            test?.let { finishWithAssignedTest(it, null) }
        }
    }

    /**
     * Sets the option_1 label from test type, organization buildType, currentStepTag and subject
     * count. Offline uses the _2 labels, practice the _4 labels, buildType 6 online the _3 labels,
     * and single-subject flows the _4 labels. Multi-subject online uses the _5 labels. For
     * example, an online test with 3 subjects on the chapter step gets step_3_5. Steps matched by
     * no branch keep the inflated title.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.menu_single_option, menu)
        val item = menu.findItem(R.id.option_1)

        if (test?.testType == OnboardingUtils.TestMode.Offline.value) {
            if (currentStepTag == TestTypeFragment.TAG) {
                item.title = this.getString(R.string.step_1_2)
            } else {
                item.title = this.getString(R.string.step_2_2)
            }
        } else if (test?.testType == OnboardingUtils.TestMode.Practice.value) {
            if (currentStepTag == TestTypeFragment.TAG)
                item.title = this.getString(R.string.step_1_4)
            else
                item.title = this.getString(R.string.step_2_4)
        } else {
            if (presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails()?.buildType == 6) {
                if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                    if (currentStepTag == TestFolderPicker.testKey() || currentStepTag == TestFolderPicker.folderKey()) {
                        item.title = this.getString(R.string.step_2_3)
                    } else if (currentStepTag == TestTimingsFragment.TAG) {
                        item.title = this.getString(R.string.step_3_3)
                    } else {
                        item.title = this.getString(R.string.step_1_to_3)
                    }
                    return true
                }
            }

            if (subjects.size == 1) {
                if (currentStepTag == TestTypeFragment.TAG) {
                    item.title = this.getString(R.string.step_1_4)
                } else {
                    when (currentStepTag) {
                        SelectChapterFragment.TAG -> {
                            item.title = this.getString(R.string.step_2_4)
                        }
                        SelectTopicFragment.TAG -> {
                            item.title = this.getString(R.string.step_3_4)
                        }
                        TestTimingsFragment.TAG -> {
                            item.title = this.getString(R.string.step_4_4)
                        }
                    }
                }
            } else {
                if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                    when (currentStepTag) {
                        TestTypeFragment.TAG -> {
                            item.title = this.getString(R.string.step_1_5)
                        }
                        SelectSingleItemFragment.TAG -> {
                            item.title = this.getString(R.string.step_2_5)
                        }
                        SelectChapterFragment.TAG -> {
                            item.title = this.getString(R.string.step_3_5)
                        }
                        SelectTopicFragment.TAG -> {
                            item.title = this.getString(R.string.step_4_5)
                        }
                        TestTimingsFragment.TAG -> {
                            item.title = this.getString(R.string.step_5_5)
                        }
                    }
                } else {
                    if (test?.testType == OnboardingUtils.TestMode.Practice.value &&
                        currentStepTag == TestTypeFragment.TAG
                    ) {
                        item.title = this.getString(R.string.step_1_4)
                    }
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                navigateBack()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Runs after onCreateOptionsMenu and after every invalidateOptionsMenu, so its label is what
     * the user finally sees. Unlike onCreateOptionsMenu, practice tests are not handled first.
     * They fall through to the subject-count checks, and with several subjects the subject step
     * gets step_2_4.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.option_1)

        if (test?.testType == OnboardingUtils.TestMode.Offline.value) {
            if (currentStepTag == TestTypeFragment.TAG) {
                item.title = this.getString(R.string.step_1_2)
            } else {
                item.title = this.getString(R.string.step_2_2)
            }
        } else {
            if (presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails()?.buildType == 6) {
                if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                    if (currentStepTag == TestFolderPicker.testKey() || currentStepTag == TestFolderPicker.folderKey()) {
                        item.title = this.getString(R.string.step_2_3)
                    } else if (currentStepTag == TestTimingsFragment.TAG) {
                        item.title = this.getString(R.string.step_3_3)
                    } else {
                        item.title = this.getString(R.string.step_1_to_3)
                    }
                    return super.onPrepareOptionsMenu(menu)
                }
            }

            if (subjects.size == 1) {
                if (currentStepTag == TestTypeFragment.TAG) {
                    item.title = this.getString(R.string.step_1_4)
                } else {
                    when (currentStepTag) {
                        SelectChapterFragment.TAG -> {
                            item.title = this.getString(R.string.step_2_4)
                        }
                        SelectTopicFragment.TAG -> {
                            item.title = this.getString(R.string.step_3_4)
                        }
                        TestTimingsFragment.TAG -> {
                            item.title = this.getString(R.string.step_4_4)
                        }
                    }
                }
            } else {
                if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                    when (currentStepTag) {
                        TestTypeFragment.TAG -> {
                            item.title = this.getString(R.string.step_1_5)
                        }
                        SelectSingleItemFragment.TAG -> {
                            item.title = this.getString(R.string.step_2_5)
                        }
                        SelectChapterFragment.TAG -> {
                            item.title = this.getString(R.string.step_3_5)
                        }
                        SelectTopicFragment.TAG -> {
                            item.title = this.getString(R.string.step_4_5)
                        }
                        TestTimingsFragment.TAG -> {
                            item.title = this.getString(R.string.step_5_5)
                        }
                    }
                } else {
                    if (test?.testType == OnboardingUtils.TestMode.Practice.value) {
                        when (currentStepTag) {
                            TestTypeFragment.TAG -> {
                                item.title = this.getString(R.string.step_1_4)
                            }
                            SelectSingleItemFragment.TAG -> {
                                item.title = this.getString(R.string.step_2_4)
                            }
                        }
                    }
                }
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * CMS online tests (CLP_CMS or TB_CMS source) format start, end and optional result times plus
     * attempts, then save. All other tests take the date-and-time path below.
     */
    override fun onSubmitRequested() {
        if (test?.testType == OnboardingUtils.TestMode.Online.value &&
            (test?.onlineTestType == OnboardingUtils.QuizSource.CLP_CMS.value ||
                    test?.onlineTestType == OnboardingUtils.QuizSource.TB_CMS.value)
        ) {
            startTimeCalendar?.apply {
                test?.startTime = DateFormatUtils.formatTimestamp(time.time)
            }
            endTimeCalendar?.apply {
                test?.endTime = DateFormatUtils.formatTimestamp(time.time)
            }
            // A result time is sent only when result checking is YES and a calendar was picked. In
            // every other case it is cleared to null so no stale value is sent.
            if (test?.resultCheck == OnboardingUtils.TriState.YES.value && resultTimeCalendar != null) {
                resultTimeCalendar?.apply {
                    test?.resultTime = DateFormatUtils.formatTimestamp(time.time)
                }
            } else {
                test?.resultTime = null
            }
            test?.numberOfAttempts = numberOfAttempts
            presenter.updateTest(test)
            return
        }

        // finalCalendar is the same object as dateCalendar, so the merge below changes the stored
        // date calendar too, and a rebuilt timings step sees the merged value.
        val finalCalendar = dateCalendar
        val timeCal = timeCalendar

        // Copies only hour and minute from the time picker; seconds and milliseconds stay as they
        // were in the date calendar. For example, a date at 00:00 plus a time of 09:30 gives that
        // date at 09:30. If no time was picked, the date's own time is used.
        if (finalCalendar != null && timeCal != null) {
            finalCalendar.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY))
            finalCalendar.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE))
        }

        // Online tests store the merged moment as endTime; all others store it as startTime. If no
        // date was picked, neither field is set, but updateTest is still called.
        finalCalendar?.apply {
            val dateStr = DateFormatUtils.formatTimestamp(time.time)
            if (test?.testType == OnboardingUtils.TestMode.Online.value) {
                test?.endTime = dateStr
            } else {
                test?.startTime = dateStr
            }
        }
        presenter.updateTest(test)
    }

    /**
     * Installs the subject picker's done action. A missing selection shows an error and stays on
     * the step. A subject whose id differs from test.subjectId clears the cached chapter list and
     * chapter choice before the chapter step opens.
     */
    private fun setOnSubjectsDone(fragment: SelectSingleItemFragment) {
        fragment.setOnDoneListener {
            val selectedSubject = fragment.getSelectedItem()
            if (selectedSubject != null) {
                var sameSubject = false
                if (test != null && test?.subjectId == selectedSubject.itemId.toInt()) {
                    sameSubject = true
                }
                this.selectedSubject = selectedSubject
                test?.subjectId = selectedSubject.itemId.toInt()
                test?.subjectName = selectedSubject.itemName
                if (!sameSubject) {
                    onSelectedChapterChanged(null)
                    onChapterListLoaded(null)
                }
                setToolbarTitle(getString(R.string.select_chapter))
                showChapterStep()
            } else {
                showErrorMessage(R.string.please_select_subject)
            }
        }
    }

    /**
     * Builds a fresh picker from the current subjects. The back-stack listener re-applies
     * selectedSubject to this particular picker instance whenever the back stack changes while the
     * subject step is current.
     */
    fun showSubjectStep() {
        transaction = supportFragmentManager.beginTransaction()
        val subjectSelector: SelectSingleItemFragment = SelectSingleItemFragment.newInstance(subjects, false, true)
        setOnSubjectsDone(subjectSelector)
        subjectBackStackListener?.let { supportFragmentManager.removeOnBackStackChangedListener(it) }
        val listener = FragmentManager.OnBackStackChangedListener { //restore the selected subject when returning to this step
            if (currentStepTag == SelectSingleItemFragment.TAG) {
                selectedSubject?.let {
                    subjectSelector.setSelectedItem(it)
                }
            }
        }
        subjectBackStackListener = listener
        supportFragmentManager.addOnBackStackChangedListener(listener)
        transaction?.replace(R.id.frame_layout, subjectSelector, SelectSingleItemFragment.TAG)
            ?.addToBackStack(SelectSingleItemFragment.TAG)
        transaction?.commit()
        currentStepTag = SelectSingleItemFragment.TAG
    }

    /**
     * Passes the cached chapter list and selection, so a revisit shows the earlier state. Both are
     * null after a subject change.
     */
    fun showChapterStep() {
        transaction = supportFragmentManager.beginTransaction()
        transaction?.replace(
            R.id.frame_layout, SelectChapterFragment.newInstance(
                test, chapterList, selectedChapter
            ), SelectChapterFragment.TAG
        )
            ?.addToBackStack(SelectChapterFragment.TAG)
        transaction?.commit()
        currentStepTag = SelectChapterFragment.TAG
    }

    /**
     * Passes all four cached topic values. onChapterSelected nulls them first when the chapter
     * changed.
     */
    private fun showTopicStep() {
        transaction = supportFragmentManager.beginTransaction()
        transaction?.replace(
            R.id.frame_layout, SelectTopicFragment.newInstance(
                test, topics, selectedTopics,
                selectedTopic, topicQuery
            ), SelectTopicFragment.TAG
        )
            ?.addToBackStack(SelectTopicFragment.TAG)
        transaction?.commit()
        currentStepTag = SelectTopicFragment.TAG
    }

    /**
     * Passes every cached calendar, so values picked earlier reappear when the step is rebuilt
     * during back navigation.
     */
    fun showTestTimingsStep() {
        transaction = supportFragmentManager.beginTransaction()
        transaction?.replace(
            R.id.frame_layout, TestTimingsFragment.newInstance(
                batch, test, dateCalendar, timeCalendar, startTimeCalendar,
                endTimeCalendar,
                resultTimeCalendar,
                false
            ), TestTimingsFragment.TAG
        )
            ?.addToBackStack(TestTimingsFragment.TAG)
        transaction?.commit()
        currentStepTag = TestTimingsFragment.TAG
    }

    /**
     * Passes the current test, the loaded batches and the chosen batch, so earlier choices are
     * shown again when returning to step one.
     */
    private fun showTestTypeStep() {
        transaction = supportFragmentManager.beginTransaction()
        transaction?.replace(
            R.id.frame_layout,
            TestTypeFragment.newInstance(test, batches, selectedBatch, false, -1),
            TestTypeFragment.TAG
        )
            ?.addToBackStack(TestTypeFragment.TAG)
        transaction?.commit()
        currentStepTag = TestTypeFragment.TAG
    }

    /**
     * The literal tag string is also matched in navigateBack, onActivityResult,
     * markUploadedAttachments, uploadAttachments and submitAttachments, so it must stay identical
     * in all of these places.
     */
    fun showPracticePaperStep() {
        supportFragmentManager.beginTransaction().replace(
            R.id.frame_layout,
            PracticeTestQuestionPaperFragment.newInstance(batch),
            "PracticeTestQuestionPaperFragment"
        ).addToBackStack("PracticeTestQuestionPaperFragment").commit()
        currentStepTag = "PracticeTestQuestionPaperFragment"
    }

    /**
     * Routes by test type: offline goes to timings, practice goes to the question paper, and a
     * buildType 6 organization goes to the folder picker. Any other online test goes through the
     * subject steps, unless no subjects are loaded.
     */
    override fun onTestSelected(test: TestBaseModel) {
        this.test = test
        if (test.testType == OnboardingUtils.TestMode.Offline.value) {
            setToolbarTitle(getString(R.string.select_test_time))
            showTestTimingsStep()
        } else if (test.testType == OnboardingUtils.TestMode.Practice.value) {
            setToolbarTitle(getString(R.string.upload_que_paper))
            showPracticePaperStep()
        } else {
            if (presenter.getOrganizationDetails() != null && presenter.getOrganizationDetails()
                    ?.buildType == 6
            ) {
                openStepFragment(TestFolderPicker.testKey())
                setToolbarTitle(getString(R.string.select_test))
                return
            }
            if (subjects.size > 0) {
                if (subjects.size == 1) {
                    //Skip subject step
                    val selectedSubject = subjects[0]
                    var sameSubject = false
                    if (this.test != null && this.test?.subjectId == selectedSubject.itemId.toInt()) {
                        sameSubject = true
                    }
                    this.selectedSubject = selectedSubject
                    test.subjectId = selectedSubject.itemId.toInt()
                    test.subjectName = selectedSubject.itemName
                    if (!sameSubject) {
                        onSelectedChapterChanged(null)
                        onChapterListLoaded(null)
                    }
                    setToolbarTitle(getString(R.string.select_chapter))
                    showChapterStep()
                } else {
                    setToolbarTitle(getString(R.string.select_subject))
                    showSubjectStep()
                }
            } else {
                // With no subjects, the dialog offers to add batch details. It is shown only when
                // hasBatchAccess is true; otherwise an access error appears.
                val title = getString(R.string.missing_info)
                val message = getString(R.string.we_require_details_regarding_what_subjects)
                val positiveText = getString(R.string.add_batch_details)
                val actionListener: ConfirmationDialog.DialogActionListener =
                    object : ConfirmationDialog.DialogActionListener {
                        override fun onPositiveBtnClicked(which: Int) {
                            val addSubjectsIntent = Intent(
                                this@CreateTestActivity,
                                UpdateBatchActivity::class.java
                            )
                            addSubjectsIntent.putExtra("param_batch_details", batch)
                            addSubjectsIntent.putExtra("OPEN_FROM_SETTINGS", false)
                            // The result of this launch is handled in onActivityResult under
                            // request code 9432.
                            startActivityForResult(addSubjectsIntent, 9432)
                        }

                        override fun onNegativeBtnClicked(which: Int) {}
                    }
                val negativeText = getString(R.string.cancel)
                val newDialog = ConfirmationDialog(
                    this,
                    4, R.drawable.ic_delete_dialog,
                    title, message,
                    positiveText,
                    actionListener,
                    true, negativeText, true
                )
                if (hasBatchAccess)
                    newDialog.show()
                else
                    showError(R.string.faculty_access_error)
            }
        }
    }

    /**
     * The test key always opens the picker at its root with no folder id. Any other step opens the
     * picker for folderId. The step string serves as both the fragment tag and the back-stack
     * name.
     */
    fun openStepFragment(step: String?, folderId: String? = null) {
        when (step) {
            TestFolderPicker.testKey() -> {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frame_layout,
                        TestFolderPicker.createFragment(null),
                        step
                    )
                    .addToBackStack(step)
                    .commit()
                currentStepTag = step
            }
            else -> {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.frame_layout,
                        TestFolderPicker.createFragment(folderId),
                        step
                    )
                    .addToBackStack(step)
                    .commit()
                currentStepTag = step
            }
        }
    }

    /**
     * Records the chosen CMS test and its source, defaulting to CLP_CMS when the item has no type.
     * For an online test this routes onSubmitRequested into its CMS branch.
     */
    override fun onCmsTestSelected(testFolderData: TestFolderListItem) {
        test?.cmsTestId = testFolderData.id
        test?.onlineTestType = testFolderData.typeOfTest ?: OnboardingUtils.QuizSource.CLP_CMS.value
        setToolbarTitle(getString(R.string.select_start_end_time))
        showTestTimingsStep()
    }

    override fun openCmsWebView(webViewUrl: String, openFrom: Int, testType: Int) {
        // Only the URL is passed to the web view. The result returns to onActivityResult under
        // request code 101.
        startActivityForResult(Intent(this,
            CMSWebviewActivity::class.java).apply {
            putExtra("PARAM_CMS_URL", webViewUrl)
        }, 101)
    }

    /**
     * Each folder pick pushes another folder-level picker. navigateBack from any folder level
     * returns straight to the root picker.
     */
    override fun onFolderPicked(item: TestFolderListItem) {
        openStepFragment(TestFolderPicker.folderKey(), item.id)
    }

    /**
     * An attachment counts as local when its url is blank after trimming; only those local paths
     * are returned for upload. Attachments with a non-blank url are skipped.
     */
    private fun getLocalAttachmentPaths(attachments: ArrayList<Attachment>): ArrayList<String> {
        val localPaths = ArrayList<String>()
        for (attachment in attachments) {
            if (attachment.url.trim().isEmpty()) {
                localPaths.add(attachment.localPath)
            }
        }
        return localPaths
    }

    /**
     * Paths whose file does not exist pass the check. The method returns false at the first
     * existing file that CommonUtils.isValidFile rejects.
     */
    private fun validateFiles(filePaths: ArrayList<String>): Boolean {
        for (path in filePaths) {
            val file = File(path)
            if (file.exists() && !CommonUtils.isValidFile(file)) {
                return false
            }
        }
        return true
    }

    /**
     * allFailed selects the generic message; otherwise the count is prefixed to the
     * partial-failure text. Try again calls uploadAttachments, which skips validateFiles and
     * uploads only while the practice paper step is current.
     */
    private fun showUploadFailure(failCount: Int, allFailed: Boolean) {
        val message = if (allFailed) getString(R.string.selected_files_failed_to_upload) else "$failCount ${getString(
            R.string.x_files_failed_to_upload)}"
        ConfirmationDialog(
            this@CreateTestActivity,
            3,
            R.drawable.ic_error,
            getString(R.string.failed_to_upload),
            message,
            getString(R.string.try_again_caps),
            object : ConfirmationDialog.DialogActionListener {
                override fun onPositiveBtnClicked(which: Int) {
                    uploadAttachments()
                }

                override fun onNegativeBtnClicked(which: Int) {}
            },
            true,
            getString(R.string.dismiss),
            true
        ).show()
    }

    /**
     * Counts entries marked UPLOAD_FAILED and passes every entry, failed or not, to the practice
     * paper fragment when it is visible. The fragment is looked up again on each iteration.
     */
    private fun markUploadedAttachments(attachmentsArray: ArrayList<Attachment>): Int {
        var failCount = 0
        for (attachment in attachmentsArray) {
            if (attachment.isUploaded == Attachment.UPLOAD_FAILED) failCount++
            val fragment = supportFragmentManager.findFragmentByTag("PracticeTestQuestionPaperFragment")
            if (fragment is PracticeTestQuestionPaperFragment && fragment.isVisible) {
                fragment.onAttachmentUploaded(attachment)
            }
        }
        return failCount
    }

    /**
     * Returns an empty list when attachments is null. Otherwise it returns only the still-local
     * paths.
     */
    private fun getAttachmentPaths(): ArrayList<String> {
        val attachmentsArray = ArrayList<String>()
        if (attachments != null) {
            val localPaths = getLocalAttachmentPaths(attachments!!)
            attachmentsArray.addAll(localPaths)
        }
        return attachmentsArray
    }

    /**
     * Retry path from the failure dialog. It reports any failure with the partial message, even
     * when every file failed. With nothing left to upload, it submits the existing attachments
     * directly.
     */
    private fun uploadAttachments() {
        val filePaths: ArrayList<String> =
            if (currentStepTag == "PracticeTestQuestionPaperFragment") getAttachmentPaths() else ArrayList()
        if (filePaths.size > 0) {
            AttachmentUploadDialog(this, filePaths, presenter.dataManager,
                object : AttachmentUploadDialog.UploadCallback {
                    override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                        val failCount = markUploadedAttachments(attachmentsArray)
                        if (failCount > 0) showUploadFailure(failCount, false)
                        else submitAttachments(attachmentsArray)
                    }

                    override fun onUploadCancelled() {
                        showErrorMessage(R.string.attachment_upload_cancelled)
                    }
                }).show()
        } else attachments?.let { submitAttachments(it) }
    }

    /**
     * Entry point for the practice paper upload. Files are validated first. fileCount is captured
     * before uploading so a failure can be classed as total or partial: for example, with 3 files,
     * 3 failures gives the all-failed message and 1 failure gives the counted one.
     */
    override fun onUploadAttachmentsRequested() {
        val filePaths: ArrayList<String> =
            if (currentStepTag != null) getAttachmentPaths() else ArrayList()
        if (filePaths.size > 0) {
            if (validateFiles(filePaths)) {
                val fileCount = filePaths.size
                AttachmentUploadDialog(this, filePaths, presenter.dataManager,
                    object : AttachmentUploadDialog.UploadCallback {
                        override fun onUploadComplete(attachmentsArray: ArrayList<Attachment>) {
                            val failCount = markUploadedAttachments(attachmentsArray)
                            if (failCount > 0) {
                                if (failCount == fileCount) showUploadFailure(failCount, true)
                                else showUploadFailure(failCount, false)
                            } else submitAttachments(attachmentsArray)
                        }

                        override fun onUploadCancelled() {
                            showErrorMessage(R.string.attachment_upload_cancelled)
                        }
                    }).show()
            } else showErrorMessage(R.string.file_should_be_1kb_40mb)
        } else attachments?.let { submitAttachments(it) }
    }

    /**
     * Saves only while the practice paper step is current and there is at least one attachment;
     * otherwise nothing happens.
     */
    private fun submitAttachments(attachments: ArrayList<Attachment>) {
        if (currentStepTag == "PracticeTestQuestionPaperFragment" && attachments.size > 0) {
            saveTestWithAttachments(attachments)
        }
    }

    /**
     * Calls saveTest only when total marks, passing marks and duration have all been reported. If
     * any of them is missing, nothing is saved and no message is shown.
     */
    private fun saveTestWithAttachments(attachments: ArrayList<Attachment>) {
        totalMarks?.let { marks ->
            passingMarks?.let { passMarks ->
                durationMinutes?.let { mins ->
                    presenter.saveTest(attachments, test, marks, negativeMarks, passMarks, mins)
                }
            }
        }
    }

    /**
     * For tutor accounts, logs an online-assign event (environment "Real Time" for TB_CMS,
     * otherwise "Default"), an offline-assign event, or for practice tests DPP_assigned. It then
     * returns the test and sharing data as RESULT_OK and finishes.
     */
    private fun finishWithAssignedTest(model: TestBaseModel, data: AppSharingData?) {
        if (presenter.isTutorAccount()) {
            if (model.testType == OnboardingUtils.TestMode.Online.value) {
                val testEnvironment = if (model.onlineTestType == OnboardingUtils.QuizSource.TB_CMS.value) "Real Time" else "Default"
                sendAnalyticsEvent("batch_online_test_assign", batch, testEnvironment)
            } else if (model.testType == OnboardingUtils.TestMode.Offline.value) {
                sendAnalyticsEvent("batch_class_test_assign", batch)
            }
        }

        if (model.testType == OnboardingUtils.TestMode.Practice.value && presenter.isTutorAccount()) {
            Analytics.logEvent("DPP_assigned", HashMap(), this)
        }

        showSuccessMessage(getString(R.string.test_assigned_successfully))
        Intent().apply {
            putExtra("param_test", model)
            putExtra("PARAM_SHAREABILITY_DATA", data)
            setResult(RESULT_OK, this)
            finish()
        }
    }

    override fun onTestCreated(createdTest: TestBaseModel, data: AppSharingData?) {
        finishWithAssignedTest(createdTest, data)
    }

    /**
     * Batch id, name and tutor id are added only when a batch is given, and the environment only
     * when non-null. Any exception is logged and swallowed, so an analytics failure cannot stop
     * finishWithAssignedTest from returning its result.
     */
    private fun sendAnalyticsEvent(eventName: String, batch: BatchBaseModel? = null, testEnvironment: String? = null) {
        try {
            val bundle = HashMap<String, Any>()
            batch?.apply {
                bundle.run {
                    put("batch_id", batchId)
                    put("batch_name", name)
                    put("tutor_id", presenter.dataManager.userId)
                }
            }
            if (testEnvironment != null)
                bundle["test_environment_type"] = testEnvironment
            Analytics.logEvent(eventName, bundle, this)
        } catch (e: Exception) {
            CommonUtils.logException(e)
        }
    }

    companion object
}
