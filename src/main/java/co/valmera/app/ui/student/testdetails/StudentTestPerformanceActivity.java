/*
 * Shows a student's results for one batch test. onCreate reads the test and batch from the
 * launching intent, rewrites the test's timestamps, injects dependencies and binds views. initData
 * then looks up the attempt sub-views, sets the toolbar and header, and asks the presenter for
 * stats. The stats arrive in onTestStatsFetched, which fills one of two panels: the ongoing panel,
 * with reattempt controls, or the done panel, with ranks, averages and the rank change between
 * attempts. It then fills the challenges card, a shareable score card and, when every stats
 * section is absent, the empty-state card. Buttons open solution pages, the leaderboard, deeplinks
 * or the peer-challenge web view, and returning from a peer challenge triggers a fresh fetch.
 */
package co.valmera.app.ui.student.testdetails;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import helpers.DateFormatUtils;
import helpers.DeeplinkNavigator;
import helpers.ShareUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.common.deeplink.DeeplinkModel;
import co.valmera.app.data.model.leaderboard.WhatsAppSharingContent;
import co.valmera.app.data.model.peerchallenge.FooterCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardCard;
import co.valmera.app.data.model.peerchallenge.ScoreBoardSummary;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.student.StudentTestStats;
import co.valmera.app.data.model.tests.student.StudentTestStatsv2;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.appSharability.data.AppSharingData;
import co.valmera.app.ui.common.appSharability.data.TemplateData;
import co.valmera.app.ui.common.leaderboard.LeaderBoardActivity;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.peerchallenge.PeerChallengeWebViewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.utils.OnboardingUtils.QuizSource;
import co.valmera.app.utils.OnboardingUtils.TestMode;
import co.valmera.app.utils.OnboardingUtils.TriState;
import co.valmera.app.utils.AvatarLoader;
import co.valmera.app.utils.CommonUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import data.DataManager;

import extensions.ValueUtils;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;

import performance.StudentTestPerformancePresenter;
import performance.StudentTestPerformanceView;

import sections.SectionsAdapter;

public class StudentTestPerformanceActivity extends BaseActivity implements StudentTestPerformanceView, SectionsAdapter.SectionsListener {

    @BindView(R.id.bgImage)
    public ImageView bgImage;

    @BindView(R.id.ivLogo)
    public ImageView ivLogo;

    @BindView(R.id.tvOrgName)
    public TextView tvOrgName;

    @BindView(R.id.tvFooterSubtitle)
    public TextView tvFooterSubtitle;

    @BindView(R.id.tvTitle1)
    public TextView tvTitle1;

    @BindView(R.id.tvTitle2)
    public TextView tvTitle2;

    @BindView(R.id.tvTitle3)
    public TextView tvTitle3;

    @BindView(R.id.tvTitle4)
    public TextView tvTitle4;

    @BindView(R.id.tvMaxMarks)
    public TextView tvMaxMarks;

    @BindView(R.id.tvTitle5)
    public TextView tvTitle5;

    @BindView(R.id.tvTitle6)
    public TextView tvTitle6;

    @BindView(R.id.tvReattemptsLeft)
    public TextView tvReattemptsLeft;

    @BindView(R.id.btnReattemptTest)
    public Button btnReattemptTest;

    @BindView(R.id.cvEmptyDone)
    public CardView cvEmptyDone;

    @BindView(R.id.llAbsent1)
    public LinearLayout llAbsent1;

    @BindView(R.id.llAbsent2)
    public LinearLayout llAbsent2;

    @BindView(R.id.llAbsent3)
    public LinearLayout llAbsent3;

    @BindView(R.id.tvAbsentLabel)
    public TextView tvAbsentLabel;

    @BindView(R.id.tvAbsentTitle1)
    public TextView tvAbsentTitle1;

    @BindView(R.id.tvAbsentTitle2)
    public TextView tvAbsentTitle2;

    @BindView(R.id.tvAbsentTitle3)
    public TextView tvAbsentTitle3;

    @BindView(R.id.cvShareContent)
    public CardView cvShareContent;

    @BindView(R.id.tvMissingOut)
    public TextView tvMissingOut;

    /**
     * Intent extra key read in onCreate into isOngoing. A true value only selects the ongoing
     * panel when the test is also attempted and is an online or practice test.
     */
    public static String IS_ONGOING_PARAM = "PARAM_IS_ONGOING";

    /**
     * Injected in injectDependencies and attached to this activity there. It fetches stats, starts
     * reattempts, formats times and exposes the data manager, the org details and the org settings
     * used by the share card.
     */
    @Inject
    public StudentTestPerformancePresenter<StudentTestPerformanceView> presenter;

    /**
     * Source of the hash that the challenge-friend button puts in place of the "{hash}"
     * placeholder in its link.
     */
    @Inject
    public DataManager userSession;

    @BindView(R.id.button_container)
    public RelativeLayout button_container;

    @BindView(R.id.button)
    public Button button;
    /**
     * Each attempt card has a matching sections card and RecyclerView, and both are shown only
     * when that attempt has a non-empty sections list. The same pattern covers first or last
     * attempt in the ongoing or done panel.
     */
    @BindView(R.id.rv_sections_ongoing_first_attempt)
    public RecyclerView rv_sections_ongoing_first_attempt;

    @BindView(R.id.cv_sections_ongoing_last_attempt)
    public View cv_sections_ongoing_last_attempt;

    @BindView(R.id.cv_last_attempt_ongoing)
    public View cv_last_attempt_ongoing;

    @BindView(R.id.cv_first_attempt_ongoing)
    public View cv_first_attempt_ongoing;

    @BindView(R.id.cv_sections_ongoing_first_attempt)
    public View cv_sections_ongoing_first_attempt;

    @BindView(R.id.rv_sections_ongoing_last_attempt)
    public RecyclerView rv_sections_ongoing_last_attempt;
    @BindView(R.id.cv_first_attempt_done)
    public View cv_first_attempt_done;

    @BindView(R.id.cv_sections_done_first_attempt)
    public View cv_sections_done_first_attempt;

    @BindView(R.id.rv_sections_done_first_attempt)
    public RecyclerView rv_sections_done_first_attempt;

    @BindView(R.id.ll_ongoing_test)
    public LinearLayout ll_ongoing_test;

    @BindView(R.id.ll_done_test)
    public LinearLayout ll_done_test;

    @BindView(R.id.cv_last_attempt_done)
    public View cv_last_attempt_done;
    @BindView(R.id.cv_sections_done_last_attempt)
    public View cv_sections_done_last_attempt;

    @BindView(R.id.rv_sections_done_last_attempt)
    public RecyclerView rv_sections_done_last_attempt;

    @BindView(R.id.ll_online_label)
    public LinearLayout ll_online_label;

    @BindView(R.id.ll_practice_label)
    public LinearLayout ll_practice_label;

    @BindView(R.id.ll_offline_label)
    public LinearLayout ll_offline_label;

    @BindView(R.id.ll_challenges_card)
    public CardView ll_challenges_card;

    @BindView(R.id.tv_challenges)
    public TextView tv_challenges;

    @BindView(R.id.tvRank)
    public TextView tvRank;

    @BindView(R.id.textRank)
    public TextView textRank;

    @BindView(R.id.tvPoints)
    public TextView tvPoints;

    @BindView(R.id.textPoints)
    public TextView textPoints;

    @BindView(R.id.tvWinPoints)
    public TextView tvWinPoints;

    @BindView(R.id.tvButtonPointsText)
    public TextView tvButtonPointsText;

    @BindView(R.id.llAttemptsLeft)
    public LinearLayout llAttemptsLeft;

    @BindView(R.id.rl_button_text)
    public RelativeLayout rl_button_text;

    @BindView(R.id.tv_test_name)
    public TextView tv_test_name;

    /**
     * The first and last headings are shown only when a last attempt exists. A single attempt is
     * therefore shown without either heading.
     */
    @BindView(R.id.tv_first_done)
    public TextView tv_label_first_done;

    @BindView(R.id.tv_first_ongoing)
    public TextView tv_label_first_ongoing;

    @BindView(R.id.tv_last_done)
    public TextView tv_label_last_done;

    /**
     * Bound to unscored_test_tv. It shows the stats' result label and is hidden when that label is
     * empty.
     */
    @BindView(R.id.unscored_test_tv)
    public TextView tv_label_result;

    @BindView(R.id.tv_last_ongoing)
    public TextView tv_label_last_ongoing;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_test_date)
    public TextView tv_test_date;

    @BindView(R.id.tv_test_time)
    public TextView tv_test_time;

    /**
     * Not bound by ButterKnife. It is found inside the first-done card by bindAttemptViews and
     * shown or hidden by bindTestDetails, so that lookup must run first.
     */
    public RelativeLayout testTimeLayout;

    /**
     * This field and the other unannotated view fields below are found by hand in
     * bindAttemptViews. The attempt cards reuse child ids such as tv_obtained_marks and
     * tv_max_marks, so each lookup is scoped to its own card.
     */
    public TextView firstObtainedMarks;
    public TextView firstMaxMarks;

    public LinearLayout firstDoneRankLayout;

    public TextView firstRank;

    public LinearLayout firstDoneHighScoreLayout;
    public TextView firstHighestObtainedMarks;
    public TextView firstHighestMaxMarks;

    public TextView firstTimeTaken;

    public LinearLayout firstTbTimeTakenLayout;
    public TextView firstTestbookTimeTaken;

    public TextView firstAvgTimeTaken;

    public LinearLayout firstDoneGradeLayout;

    public TextView firstObtainedGrade;

    public TextView firstAvgGrade;

    public Button firstViewSolutionButton;

    public TextView lastObtainedMarks;

    public TextView lastMaxMarks;


    public TextView lastTimeTaken;

    public TextView lastObtainedGrade;

    public TextView lastAvgGrade;

    public Button lastViewSolutionButton;

    /**
     * Holds the size of the rank change between the first and last attempts, with an up or down
     * arrow. It is set only in the done panel, and only when both attempts have a non-zero rank.
     */
    public TextView lastProjectedRank;
    public TextView lastRankLabel;

    public LinearLayout lastDoneRankLayout;

    public TextView lastRank;

    public TextView firstOngoingObtainedMarks;
    public TextView firstOngoingMaxMarks;

    public TextView firstOngoingTimeTaken;

    public LinearLayout firstOngoingGradeLayout;

    public TextView firstOngoingGrade;

    public Button firstOngoingSolutionButton;


    public TextView lastOngoingObtainedMarks;
    public TextView lastOngoingMaxMarks;

    public TextView lastOngoingTimeTaken;

    public TextView lastOngoingGrade;

    public Button lastOngoingSolutionButton;

    /**
     * Read from the param_test extra in onCreate, where its start, end and result times are
     * rewritten before anything formats them. For a logged-in parent, the ongoing branch
     * overwrites its attempt count with 0.
     */
    public TestBaseModel testModel;

    /**
     * Read from the param_batch_details extra. Its batch code goes into every stats fetch, and its
     * name becomes the peer-challenge screen title.
     */
    public BatchBaseModel batchModel;
    /**
     * Defaults to false when the extra is absent. onTestStatsFetched combines it with the test's
     * attempted flag and test type before choosing the ongoing panel.
     */
    public boolean isOngoing = false;
    @BindView(R.id.ll_points)
    public LinearLayout llPoints;

    @BindView(R.id.ivBottomPoints)
    public ImageView ivBottomPoints;

    @BindView(R.id.ivWinPoints)
    public ImageView ivWinPoints;

    @BindView(R.id.ivRank)
    public ImageView ivRank;

    @BindView(R.id.ivPoints)
    public ImageView ivPoints;

    @BindView(R.id.ivNext)
    public ImageView ivNext;

    @BindView(R.id.rlBackgroundImage)
    public RelativeLayout rlBackgroundImage;

    @BindView(R.id.rlWinPoints)
    public RelativeLayout rlWinPoints;

    @BindView(R.id.ll_rank)
    public LinearLayout llRank;

    @BindView(R.id.clShareWhatsapp)
    public ConstraintLayout clShareWhatsapp;

    @BindView(R.id.ivShare)
    public ImageView ivShare;

    @BindView(R.id.tvScoreboard)
    public TextView tvScoreboard;

    @BindView(R.id.tvHow)
    public TextView tvHow;

    @BindView(R.id.tv_share_whatsapp)
    public TextView tv_share_whatsapp;

    @BindView(R.id.llShareWhatsAppButton)
    public LinearLayout llShareWhatsAppButton;

    /**
     * The layout is set before the extras are checked. A missing extra still finishes the screen,
     * but only after the content view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_test_performance);
        // All three checks must pass. The test model is used straight away and the batch code in
        // initData, so a missing extra ends the screen with a toast instead of binding.
        if (getIntent() == null || getIntent().getParcelableExtra("param_test") == null || getIntent().getParcelableExtra("param_batch_details") == null) {
            showToast(R.string.error_showing_stats_exclamation_try_again);
            finish();
        } else {
            testModel = getIntent().getParcelableExtra("param_test");
            // The three timestamps are rewritten in place on the parcelled model. bindTestDetails
            // later hands the start and end times to the presenter for display.
            testModel.setStartTime(convertDateFormat(testModel.getStartTime()));
            testModel.setEndTime(convertDateFormat(testModel.getEndTime()));
            testModel.setResultTime(convertDateFormat(testModel.getResultTime()));
            batchModel = getIntent().getParcelableExtra("param_batch_details");
            isOngoing = getIntent().getBooleanExtra(IS_ONGOING_PARAM,false);

            // Injection has to come first, because initData uses the injected presenter and the
            // ButterKnife-bound card views.
            injectDependencies();
            initData();
        }
    }

    /**
     * Runs the value through DateFormatUtils with the same ISO-8601 UTC pattern as both input and
     * output. The result for null or unparseable input is whatever that helper returns.
     */
    public final String convertDateFormat(String date){
        return DateFormatUtils.INSTANCE.convertFormat(date,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    }

    public final void injectDependencies() {
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    /**
     * Looks up each attempt's child views inside its own card: first or last attempt, in the done
     * or ongoing panel. The last-done card gets no high-score, average-time or grade-layout views,
     * and the last-ongoing card gets no grade layout. onTestStatsFetched uses all of these fields
     * without null checks, so a card layout missing one of the ids fails there.
     */
    @SuppressLint("CutPasteId")
    public final void bindAttemptViews() {
        firstMaxMarks = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.tv_max_marks);
        firstHighestObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_obtained_marks);
        firstHighestMaxMarks = cv_first_attempt_done.findViewById(R.id.tv_highest_max_marks);
        firstTimeTaken = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.tv_time_taken);
        firstTestbookTimeTaken = cv_first_attempt_done.findViewById(R.id.tv_testbook_time_taken);
        firstAvgTimeTaken = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.tv_avg_time_taken);
        firstObtainedGrade = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.tv_obtained_grade);
        firstAvgGrade = cv_first_attempt_done.findViewById(R.id.tv_avg_grade);
        firstViewSolutionButton = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.btn_view_sol);
        firstObtainedMarks = cv_first_attempt_done.findViewById(R.id.tv_obtained_marks);
        testTimeLayout = cv_first_attempt_done.findViewById(R.id.rl_student_test_time);
        firstDoneRankLayout = cv_first_attempt_done.findViewById(R.id.ll_done_rank);
        firstRank = cv_first_attempt_done.findViewById(co.valmera.fec.R.id.tv_obtained_rank);
        firstDoneHighScoreLayout = cv_first_attempt_done.findViewById(R.id.ll_done_high_score);
        firstTbTimeTakenLayout = cv_first_attempt_done.findViewById(R.id.ll_tb_time_taken);
        firstDoneGradeLayout = cv_first_attempt_done.findViewById(R.id.ll_done_grade);

        lastMaxMarks = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.tv_max_marks);
        lastTimeTaken = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.tv_time_taken);
        lastObtainedGrade = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.tv_obtained_grade);
        lastAvgGrade = cv_last_attempt_done.findViewById(R.id.tv_avg_grade);
        lastViewSolutionButton = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.btn_view_sol);
        lastObtainedMarks = cv_last_attempt_done.findViewById(R.id.tv_obtained_marks);
        lastProjectedRank = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.tv_obtained_rank_projected);
        lastRankLabel = cv_last_attempt_done.findViewById(R.id.tv_rank_label);
        lastDoneRankLayout = cv_last_attempt_done.findViewById(R.id.ll_done_rank);
        lastRank = cv_last_attempt_done.findViewById(co.valmera.fec.R.id.tv_obtained_rank);

        firstOngoingObtainedMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        firstOngoingMaxMarks = cv_first_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        firstOngoingTimeTaken = cv_first_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        firstOngoingGrade = cv_first_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        firstOngoingSolutionButton = cv_first_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
        firstOngoingGradeLayout = cv_first_attempt_ongoing.findViewById(R.id.ll_grade_ongoing);

        lastOngoingObtainedMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_marks_ongoing);
        lastOngoingMaxMarks = cv_last_attempt_ongoing.findViewById(R.id.tv_max_marks_ongoing);
        lastOngoingTimeTaken = cv_last_attempt_ongoing.findViewById(R.id.tv_time_taken_ongoing);
        lastOngoingGrade = cv_last_attempt_ongoing.findViewById(R.id.tv_obtained_grade_ongoing);
        lastOngoingSolutionButton = cv_last_attempt_ongoing.findViewById(R.id.btn_view_sol_ongoing);
    }

    /**
     * The title is a fixed string resource, not the test name. Tapping the up arrow reaches
     * onOptionsItemSelected, which finishes the activity.
     */
    public final void setupToolbar() {
        Toolbar toolbar = findViewById(co.valmera.fec.R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.test_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Receives the fetched stats and binds, in order: the challenges card, the result label,
     * either the ongoing or the done panel, the share card and, last, the empty state. It runs
     * again when onActivityResult refetches after a peer challenge, so when it starts the views
     * still hold the previous values.
     */
    @Override
    public void onTestStatsFetched(StudentTestStatsv2 model) {
        bindChallengesCard(model.getChallengesCard(),
                model.getCanWinCard(), model.getChallengeFriendCTA());
        StudentTestStats firstAttemptStats = model.getFirstAttempt();


        StudentTestStats lastAttemptStats = model.getLastAttempt();

        if (ValueUtils.isNotEmpty(model.getResultLabel())) {
            tv_label_result.setText(model.getResultLabel());
            tv_label_result.setVisibility(View.VISIBLE);
        } else {
            tv_label_result.setVisibility(View.GONE);
        }

        // The ongoing panel needs all three conditions: the launcher flagged the test as ongoing,
        // the test is marked attempted, and its type is online or practice. Offline or unattempted
        // tests always fall through to the done panel, even when isOngoing is true.
        if (isOngoing && (testModel != null && testModel.getIsAttempted() == TriState.YES.getValue()) &&
                (testModel.getTestType() == TestMode.Online.getValue() ||
                testModel.getTestType() == TestMode.Practice.getValue())) {
            ll_ongoing_test.setVisibility(View.VISIBLE);
            ll_done_test.setVisibility(View.GONE);
            tv_label_first_done.setVisibility(View.GONE);
            tv_label_last_done.setVisibility(View.GONE);

            if (firstAttemptStats != null) {
                cv_first_attempt_ongoing.setVisibility(View.VISIBLE);

                // Null scored marks mean the student was absent. The marks slot shows the absent
                // string, max marks are hidden and the grade becomes a dash.
                if (firstAttemptStats.getScoredMarks() == null) {
                    firstOngoingObtainedMarks.setText(R.string.absent);
                    firstOngoingMaxMarks.setVisibility(View.GONE);
                    firstOngoingGrade.setText("-");
                } else {
                    // Marks use two decimals in the device locale. For example, 37.5 out of 50
                    // shows as "37.50" and " /50.00", or with commas in a comma-decimal locale.
                    firstOngoingObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptStats.getScoredMarks()));

                    if (firstAttemptStats.getMaxMarks() != null) {
                        firstOngoingMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptStats.getMaxMarks()));
                    } else {
                        firstOngoingMaxMarks.setText(" / -");
                    }

                    if (ValueUtils.isNotEmpty(firstAttemptStats.getStudentObtainedGrade())) {
                        firstOngoingGrade.setText(firstAttemptStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstOngoingGrade.setText("-");
                    }
                }

                // Time taken is bound apart from the marks, so an attempt marked absent can still
                // show a time.
                if (ValueUtils.isNotEmpty(firstAttemptStats.getStudentTimeTaken())) {
                    firstOngoingTimeTaken.setText(String.valueOf(CommonUtils.formatTimeTaken(firstAttemptStats.getStudentTimeTaken(), this)));
                } else {
                    firstOngoingTimeTaken.setText("-");
                }

                if (TextUtils.isEmpty(firstAttemptStats.getSolutionUrl())) {
                    firstOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    firstOngoingSolutionButton.setVisibility(View.VISIBLE);
                }

                // The listener is attached even when the button is hidden. It hands the attempt's
                // solution URL to the CMS web view.
                firstOngoingSolutionButton.setOnClickListener(v -> openFirstOngoingSolution(firstAttemptStats, v));


                if (firstAttemptStats.getSectionsList() != null && firstAttemptStats.getSectionsList().size() > 0) {
                    cv_sections_ongoing_first_attempt.setVisibility(View.VISIBLE);
                    // This activity is passed as the SectionsListener, and its onSectionsUpdated
                    // and onSectionSelected callbacks do nothing.
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttemptStats.getSectionsList(), false, true, this);
                    rv_sections_ongoing_first_attempt.setAdapter(adapter);
                } else {
                    cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
                }

                // In the ongoing card, the grade row is hidden only for TB_CMS quizzes and shown
                // for every other source.
                if (testModel.getOnlineTestType() != QuizSource.TB_CMS.getValue()) {
                    firstOngoingGradeLayout.setVisibility(ValueUtils.toVisibility(true));
                } else {
                    firstOngoingGradeLayout.setVisibility(ValueUtils.toVisibility(false));
                }
            } else {
                cv_first_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_first_attempt.setVisibility(View.GONE);
            }

            if (lastAttemptStats != null) {
                tv_label_first_ongoing.setVisibility(View.VISIBLE);
                tv_label_last_ongoing.setVisibility(View.VISIBLE);
                cv_last_attempt_ongoing.setVisibility(View.VISIBLE);

                // Same absent, marks, grade and time rules as the first attempt, applied to the
                // last-attempt ongoing card.
                if (lastAttemptStats.getScoredMarks() == null) {
                    lastOngoingObtainedMarks.setText(R.string.absent);
                    lastOngoingMaxMarks.setVisibility(View.GONE);
                    lastOngoingGrade.setText("-");
                } else {
                    lastOngoingObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", lastAttemptStats.getScoredMarks()));

                    if (lastAttemptStats.getMaxMarks() != null) {
                        lastOngoingMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", lastAttemptStats.getMaxMarks()));
                    } else {
                        lastOngoingMaxMarks.setText(" / -");
                    }

                    if (ValueUtils.isNotEmpty(lastAttemptStats.getStudentObtainedGrade())) {
                        lastOngoingGrade.setText(lastAttemptStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastOngoingGrade.setText("-");
                    }
                }

                if (ValueUtils.isNotEmpty(lastAttemptStats.getStudentTimeTaken())) {
                    lastOngoingTimeTaken.setText(String.valueOf(CommonUtils.formatTimeTaken(lastAttemptStats.getStudentTimeTaken(), this)));
                } else {
                    lastOngoingTimeTaken.setText("-");
                }

                if (TextUtils.isEmpty(lastAttemptStats.getSolutionUrl())) {
                    lastOngoingSolutionButton.setVisibility(View.GONE);
                } else {
                    lastOngoingSolutionButton.setVisibility(View.VISIBLE);
                }

                lastOngoingSolutionButton.setOnClickListener(v -> openLastOngoingSolution(lastAttemptStats, v));

                if (lastAttemptStats.getSectionsList() != null && lastAttemptStats.getSectionsList().size() > 0) {
                    cv_sections_ongoing_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttemptStats.getSectionsList(), false, true, this);
                    rv_sections_ongoing_last_attempt.setAdapter(adapter);
                } else {
                    cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                }
            }else {
                cv_last_attempt_ongoing.setVisibility(View.GONE);
                cv_sections_ongoing_last_attempt.setVisibility(View.GONE);
                tv_label_first_ongoing.setVisibility(View.GONE);
                tv_label_last_ongoing.setVisibility(View.GONE);
            }

            // The button is first made INVISIBLE, which keeps its space in the layout, and the
            // attempt count below decides its final state.
            btnReattemptTest.setVisibility(View.INVISIBLE);
            // Forcing the count to 0 for a logged-in parent lands in the branch that hides both
            // the button and the count line. Because the value is written into testModel, it stays
            // for later calls in this activity.
            if (presenter.isParentLoggedIn()) {
                testModel.setNumberOfAttempts(0L);
            }
            // The attempt count picks one of three layouts. -1 shows the reattempt button with no
            // count line. 0 hides both. Any other value, for example 2, shows the "x attempts
            // before deadline" message with 2 filled in, plus the button.
            if (testModel.getNumberOfAttempts() == -1) {
                llAttemptsLeft.setVisibility(View.GONE);
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            } else if (testModel.getNumberOfAttempts() == 0) {
                btnReattemptTest.setVisibility(View.GONE);
                llAttemptsLeft.setVisibility(View.GONE);
            } else {
                llAttemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setVisibility(View.VISIBLE);
                tvReattemptsLeft.setText(getString(R.string.label_msg_you_have_x_attempt_before_deadline, testModel.getNumberOfAttempts()));
                btnReattemptTest.setVisibility(View.VISIBLE);
                btnReattemptTest.setText(R.string.label_reattempt_test);
            }
            // Clicks go to onReattemptClicked, which hands the current testModel to the presenter.
            btnReattemptTest.setOnClickListener(this::onReattemptClicked);
        } else {
            // Done panel: the ongoing headings and the attempts-left row are hidden, whatever the
            // attempt count.
            ll_ongoing_test.setVisibility(View.GONE);
            ll_done_test.setVisibility(View.VISIBLE);
            tv_label_first_ongoing.setVisibility(View.GONE);
            tv_label_last_ongoing.setVisibility(View.GONE);
            llAttemptsLeft.setVisibility(View.GONE);

            if (firstAttemptStats != null) {
                cv_first_attempt_done.setVisibility(View.VISIBLE);

                // Absent handling is the same as in the ongoing card: absent text, max marks
                // hidden and a dash for the grade.
                if (firstAttemptStats.getScoredMarks() == null) {
                    firstObtainedMarks.setText(R.string.absent);
                    firstMaxMarks.setVisibility(View.GONE);
                    firstObtainedGrade.setText("-");
                } else {
                    firstObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptStats.getScoredMarks()));

                    if (firstAttemptStats.getMaxMarks() != null) {
                        firstMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptStats.getMaxMarks()));
                    } else {
                        firstMaxMarks.setText(" / -");
                    }

                    if (ValueUtils.isNotEmpty(firstAttemptStats.getStudentObtainedGrade())) {
                        firstObtainedGrade.setText(firstAttemptStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        firstObtainedGrade.setText("-");
                    }
                }

                // A rank of 0 counts as no rank. The rank row is hidden, and for offline tests the
                // leaderboard button is hidden too.
                if (firstAttemptStats.getRank() != 0) {
                    firstDoneRankLayout.setVisibility(View.VISIBLE);
                    firstRank.setText(String.valueOf(firstAttemptStats.getRank()));
                } else {
                    firstDoneRankLayout.setVisibility(View.GONE);
                    firstRank.setText("-");
                }

                // The highest-score row pairs the test's highest scored marks with the same max
                // marks as the student's own score. Each part falls back to a dash independently.
                if (firstAttemptStats.getMaxScoredMarks() != null) {
                    firstHighestObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", firstAttemptStats.getMaxScoredMarks()));
                } else {
                    firstHighestObtainedMarks.setText("-");
                }

                if (firstAttemptStats.getMaxMarks() != null) {
                    firstHighestMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", firstAttemptStats.getMaxMarks()));
                } else {
                    firstHighestMaxMarks.setText(" /-");
                }

                // Both time views get the same formatted value. When the time is missing, only
                // firstTimeTaken is set to a dash.
                if (ValueUtils.isNotEmpty(firstAttemptStats.getStudentTimeTaken())) {
                    firstTestbookTimeTaken.setText(CommonUtils.formatTimeTaken(firstAttemptStats.getStudentTimeTaken(), this));
                    firstTimeTaken.setText(CommonUtils.formatTimeTaken(firstAttemptStats.getStudentTimeTaken(), this));
                } else {
                    firstTimeTaken.setText("-");
                }

                if (ValueUtils.isNotEmpty(firstAttemptStats.getAvgTimeTaken())) {
                    firstAvgTimeTaken.setText(String.valueOf(CommonUtils.formatTimeTaken(firstAttemptStats.getAvgTimeTaken(), this)));
                } else {
                    firstAvgTimeTaken.setText("-");
                }

                if (ValueUtils.isNotEmpty(firstAttemptStats.getAvgGrade())) {
                    firstAvgGrade.setText(firstAttemptStats.getAvgGrade().toUpperCase());
                } else {
                    firstAvgGrade.setText("-");
                }

                // Offline tests reuse the solution button as a "view leaderboard" button. Its
                // click listener is attached only when the stats' test id is not -1, so getTestId
                // must not be null here.
                if (testModel.getTestType() == TestMode.Offline.getValue()) {
                    if (firstAttemptStats.getRank() == 0) {
                        firstViewSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstViewSolutionButton.setVisibility(View.VISIBLE);
                    }
                    firstViewSolutionButton.setText(R.string.label_view_leaderboard);

                    if (!model.getTestId().equals(-1)) {
                        firstViewSolutionButton.setOnClickListener(v -> openLeaderBoard(model, v));
                    }
                } else {
                    // Online and practice tests show the button only when a solution URL exists,
                    // and the listener is attached only in that case.
                    if (TextUtils.isEmpty(firstAttemptStats.getSolutionUrl())) {
                        firstViewSolutionButton.setVisibility(View.GONE);
                    } else {
                        firstViewSolutionButton.setVisibility(View.VISIBLE);
                        firstViewSolutionButton.setOnClickListener(v -> openFirstDoneSolution(firstAttemptStats, v));
                    }
                }
                if (firstAttemptStats.getSectionsList() != null && firstAttemptStats.getSectionsList().size() > 0) {
                    cv_sections_done_first_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, firstAttemptStats.getSectionsList(), false, true, this);
                    rv_sections_done_first_attempt.setAdapter(adapter);
                } else {
                    cv_sections_done_first_attempt.setVisibility(View.GONE);
                }

                // For TB_CMS quizzes, the grade and high-score rows are hidden, and the
                // alternative time row appears only when an average time is present.
                if (testModel.getOnlineTestType() == QuizSource.TB_CMS.getValue()) {
                    firstTbTimeTakenLayout.setVisibility(ValueUtils.toVisibility(ValueUtils.isNotEmpty(firstAttemptStats.getAvgTimeTaken())));
                    firstDoneGradeLayout.setVisibility(View.GONE);
                    firstDoneHighScoreLayout.setVisibility(View.GONE);
                }
            } else {
                cv_first_attempt_done.setVisibility(View.GONE);
                cv_sections_done_first_attempt.setVisibility(View.GONE);
            }

            if (lastAttemptStats != null) {
                // Once a last attempt exists, both done headings appear so that the two cards can
                // be told apart.
                cv_last_attempt_done.setVisibility(View.VISIBLE);
                tv_label_first_done.setVisibility(View.VISIBLE);
                tv_label_last_done.setVisibility(View.VISIBLE);

                if (lastAttemptStats.getScoredMarks() == null) {
                    lastObtainedMarks.setText(R.string.absent);
                    lastMaxMarks.setVisibility(View.GONE);
                    lastObtainedGrade.setText("-");
                } else {
                    lastObtainedMarks.setText(String.format(Locale.getDefault(), "%.2f", lastAttemptStats.getScoredMarks()));
                    if (lastAttemptStats.getMaxMarks() != null) {
                        lastMaxMarks.setText(String.format(Locale.getDefault(), " /%.2f", lastAttemptStats.getMaxMarks()));
                    } else {
                        lastMaxMarks.setText(" / -");
                    }

                    if (ValueUtils.isNotEmpty(lastAttemptStats.getStudentObtainedGrade())) {
                        lastObtainedGrade.setText(lastAttemptStats.getStudentObtainedGrade().toUpperCase());
                    } else {
                        lastObtainedGrade.setText("-");
                    }
                }

                if (ValueUtils.isNotEmpty(lastAttemptStats.getStudentTimeTaken())) {
                    lastTimeTaken.setText(String.valueOf(CommonUtils.formatTimeTaken(lastAttemptStats.getStudentTimeTaken(), this)));
                } else {
                    lastTimeTaken.setText("-");
                }

                if (ValueUtils.isNotEmpty(lastAttemptStats.getAvgGrade())) {
                    lastAvgGrade.setText(lastAttemptStats.getAvgGrade().toUpperCase());
                } else {
                    lastAvgGrade.setText("-");
                }

                // The last-attempt solution button follows the URL check, but unlike the first
                // attempt it has no offline leaderboard variant.
                if (TextUtils.isEmpty(lastAttemptStats.getSolutionUrl())) {
                    lastViewSolutionButton.setVisibility(View.GONE);
                } else {
                    lastViewSolutionButton.setVisibility(View.VISIBLE);
                }

                if (lastAttemptStats.getRank() != 0) {
                    lastDoneRankLayout.setVisibility(View.VISIBLE);
                    lastRank.setText(String.valueOf(lastAttemptStats.getRank()));
                } else {
                    lastDoneRankLayout.setVisibility(View.GONE);
                    lastRank.setText("-");
                }

                // The listener is attached regardless of visibility. It opens the last attempt's
                // solution URL in the CMS web view.
                lastViewSolutionButton.setOnClickListener(v -> openLastDoneSolution(lastAttemptStats, v));

                if (lastAttemptStats.getSectionsList() != null && lastAttemptStats.getSectionsList().size() > 0) {
                    cv_sections_done_last_attempt.setVisibility(View.VISIBLE);
                    SectionsAdapter adapter = new SectionsAdapter(this, lastAttemptStats.getSectionsList(), false, true, this);
                    rv_sections_done_last_attempt.setAdapter(adapter);
                } else {
                    cv_sections_done_last_attempt.setVisibility(View.GONE);
                }
            } else {
                cv_last_attempt_done.setVisibility(View.GONE);
                cv_sections_done_last_attempt.setVisibility(View.GONE);
                tv_label_first_done.setVisibility(View.GONE);
                tv_label_last_done.setVisibility(View.GONE);
            }

            // Projected rank: change in rank from the first to the last attempt
            if (firstAttemptStats != null && lastAttemptStats != null) {
                try {
                    lastRankLabel.setText(R.string.projected_rank);
                    // The change is first rank minus last rank, so a lower last rank gives a
                    // positive value and the up arrow. For example, first 12 and last 9 gives "3"
                    // with an up arrow, while first 5 and last 8 gives -3, shown as "3" with a
                    // down arrow. Equal ranks make the view visible but leave its text and arrow
                    // untouched.
                    if (firstAttemptStats.getRank() != 0 && lastAttemptStats.getRank() != 0) {
                        lastProjectedRank.setVisibility(View.VISIBLE);
                        int rankDiff = firstAttemptStats.getRank() - lastAttemptStats.getRank();
                        if (rankDiff > 0) {
                            lastProjectedRank.setText(String.valueOf(rankDiff));
                            lastProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
                        } else if (rankDiff != 0) {
                            lastProjectedRank.setText(String.valueOf(rankDiff * -1));
                            lastProjectedRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while filling the rank change hides that view instead of
                    // stopping the rest of the binding.
                    lastProjectedRank.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            // The done panel never offers a reattempt, but INVISIBLE keeps the button's space in
            // the layout.
            btnReattemptTest.setVisibility(View.INVISIBLE);
        }

        // The share card is shown only when the stats carry shareability data, and its click
        // handler keeps this same data object.
        AppSharingData data = model.getShareabilityData();
        if (data != null) {
            // The button's style and label come from the data manager's generic-share setting. The
            // route actually taken on click is chosen in shareOnWhatsApp from the org settings.
            if(presenter.getDataManager().getGenericShareSetting() == TriState.YES.getValue()){
                llShareWhatsAppButton.setBackground(CommonUtils.getDrawable(R.drawable.bg_btn_primary, this));
                ivShare.setImageResource(R.drawable.ic_share_white);
                tv_share_whatsapp.setText(getString(R.string.share));
            }else {
                llShareWhatsAppButton.setBackground(CommonUtils.getDrawable(R.drawable.bg_btn_share_whatsapp, this));
                ivShare.setImageResource(R.drawable.ic_whatsapp_outline_iv);
                tv_share_whatsapp.setText(getString(R.string.share_on_whatsapp));
            }

            clShareWhatsapp.setVisibility(View.VISIBLE);
            TemplateData templateData = data.getTemplateData();
            if (templateData != null) {
                // The org name and icon from the presenter overwrite the template's values before
                // the null checks below read them.
                templateData.setOrgName(presenter.getOrgDetails().getOrgName());
                templateData.setAppIconUrl(presenter.getOrgDetails().getAppIconUrl());

                // Color.parseColor throws IllegalArgumentException on a malformed color string,
                // and nothing in this method catches it.
                if (data.getFooterColor() != null) {
                    tvOrgName.setTextColor(Color.parseColor(data.getFooterColor()));
                    tvFooterSubtitle.setTextColor(Color.parseColor(data.getFooterColor()));
                }

                if (templateData.getBackgroundUrl() != null) {
                    // Glide loads the images asynchronously. A share captured before loading
                    // finishes may not contain the background or logo yet.
                    Glide.with(this).load(templateData.getBackgroundUrl()).into(bgImage);
                }

                if (templateData.getAppIconUrl() != null) {
                    Glide.with(this).load(templateData.getAppIconUrl()).into(ivLogo);
                }

                if (templateData.getTitleColor() != null) {
                    tvTitle1.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle2.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle3.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle4.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvMaxMarks.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle5.setTextColor(Color.parseColor(templateData.getTitleColor()));
                    tvTitle6.setTextColor(Color.parseColor(templateData.getTitleColor()));
                }

                if (testModel.getTestName() != null) {
                    tvTitle2.setText(testModel.getTestName());
                }

                // The first attempt is written first and the last attempt second, so when both
                // exist the card shows the last attempt's score. For example, first 40.0 and last
                // 45.5 ends with 45.5. The number's own toString is used, not the panels'
                // two-decimal format.
                if (firstAttemptStats != null) {
                    if (firstAttemptStats.getScoredMarks() != null) {
                        tvTitle4.setText(firstAttemptStats.getScoredMarks().toString());
                    }
                }

                if(lastAttemptStats != null) {
                    if (lastAttemptStats.getScoredMarks() != null) {
                        tvTitle4.setText(lastAttemptStats.getScoredMarks().toString());
                    }
                }

                if (firstAttemptStats != null) {
                    if (firstAttemptStats.getMaxMarks() != null) {
                        // Max marks follow the same rule: the last attempt wins when present,
                        // written after a " / " prefix.
                        tvMaxMarks.setText(" / " + firstAttemptStats.getMaxMarks().toString());
                    }
                }

                if(lastAttemptStats != null) {
                    if (lastAttemptStats.getMaxMarks() != null) {
                        tvMaxMarks.setText(" / " + lastAttemptStats.getMaxMarks().toString());
                    }
                }

                // Rank 0 is skipped, so a missing last rank leaves the first attempt's rank, or
                // the layout's own text, in place.
                if (firstAttemptStats != null) {
                    if (firstAttemptStats.getRank() != 0) {
                        tvTitle6.setText(String.valueOf(firstAttemptStats.getRank()));
                    }
                }

                if(lastAttemptStats != null) {
                    if (lastAttemptStats.getRank() != 0) {
                        tvTitle6.setText(String.valueOf(lastAttemptStats.getRank()));
                    }
                }

                if (templateData.getOrgName() != null) {
                    tvOrgName.setText(templateData.getOrgName());
                }

                if (templateData.getFooterSubtitle() != null) {
                    tvFooterSubtitle.setText(templateData.getFooterSubtitle());
                }
            }

            // The lambda keeps this stats' share data, so a later fetch without share data hides
            // the card but does not change the listener.
            llShareWhatsAppButton.setOnClickListener(v -> shareOnWhatsApp(data, v));
        } else {
            clShareWhatsapp.setVisibility(View.GONE);
        }

        // The empty state appears only when all six stats sections are null, including the result
        // time. isOfflineTest is true only for an offline test that has share data, and
        // showNoStats then keeps the label's existing text unless a parent is logged in.
        if (model.getChallengesCard() == null && model.getCanWinCard() == null &&
                model.getChallengeFriendCTA() == null && model.getFirstAttempt() == null &&
                model.getLastAttempt() == null && model.getResultTime() == null) {
            boolean isOfflineTest = (testModel.getTestType() == TestMode.Offline.getValue()) &&
                    (model.getShareabilityData() != null);
            showNoStats(isOfflineTest);
        }
    }

    /**
     * Opens the attempt's solution URL in the CMS web view under the PARAM_CMS_URL key. The three
     * solution openers below work the same way.
     */
    private void openFirstOngoingSolution(StudentTestStats stats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", stats.getSolutionUrl()));
    }

    private void openLastOngoingSolution(StudentTestStats stats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", stats.getSolutionUrl()));
    }

    /**
     * Reattempting is left entirely to the presenter, which is given the current testModel along
     * with any attempt count it has been overwritten with.
     */
    private void onReattemptClicked(View view) {
        presenter.reattemptTest(testModel);
    }

    /**
     * The leaderboard gets the batch-test id from testModel and the test id and limit from the
     * stats, fixed to the batch-only type.
     */
    private void openLeaderBoard(StudentTestStatsv2 model, View v) {
        startActivity(new Intent(this, LeaderBoardActivity.class)
                .putExtra("PARAM_BATCH_TEST_ID", testModel.getBatchTestId())
                .putExtra("PARAM_TYPE", "TYPE_BATCH_ONLY")
                .putExtra("PARAM_TEST_ID", model.getTestId())
                .putExtra("PARAM_LIMIT", model.getLimit()));
    }

    @Override
    public void onBatchStatsFetched(BatchStats batchStats, boolean notUploaded) {

    }

    private void openFirstDoneSolution(StudentTestStats firstAttemptStats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", firstAttemptStats.getSolutionUrl()));
    }

    private void openLastDoneSolution(StudentTestStats stats, View v) {
        startActivity(new Intent(this, CMSWebviewActivity.class)
                .putExtra("PARAM_CMS_URL", stats.getSolutionUrl()));
    }

    /**
     * bindAttemptViews must come before bindTestDetails, which uses testTimeLayout found there.
     * The fetch comes last, so the cards are ready before any stats are bound.
     */
    public final void initData() {
        bindAttemptViews();
        setupToolbar();
        bindTestDetails();
        presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
    }

    /**
     * The click is logged first. The share card is then captured at its current measured size,
     * since 0 and 0 skip remeasuring. The image goes through the generic share sheet when the org
     * settings mark generic sharing as true, and to WhatsApp otherwise, both with the template's
     * share text.
     */
    private void shareOnWhatsApp(AppSharingData data, View v) {
        trackEvent("shareability_share_on_whatsapp_score_card_click");
        Bitmap viewBitmap = captureViewBitmap(cvShareContent, 0, 0);
        if (presenter.getOrgSettings() != null && ValueUtils.isTrue(presenter.getOrgSettings().getIsGenericShare())) {
            ShareUtils.INSTANCE.shareImage(viewBitmap, this, data.getShareText());
        } else {
            ShareUtils.INSTANCE.shareOnWhatsApp(
                    this,
                    new WhatsAppSharingContent(viewBitmap, data.getShareText())
            );
        }
    }

    /**
     * The time row inside the first-done card is shown only for tests that are neither offline nor
     * TB_CMS. It uses testTimeLayout, so bindAttemptViews must have run.
     */
    public final void bindTestDetails() {
        if (testModel.getTestType() != TestMode.Offline.getValue() && testModel.getOnlineTestType() != QuizSource.TB_CMS.getValue())
            testTimeLayout.setVisibility(View.VISIBLE);
        else
            testTimeLayout.setVisibility(View.GONE);
        tv_test_name.setText(testModel.getTestName());
        tv_assignee_name.setText(getString(R.string.by_person, testModel.getTutorName()));
        // The date view is always hidden, and only the time line below is filled.
        tv_test_date.setVisibility(View.GONE);
        ll_online_label.setVisibility(ValueUtils.toVisibility(testModel.getTestType() == TestMode.Online.getValue()));
        ll_offline_label.setVisibility(ValueUtils.toVisibility(testModel.getTestType() == TestMode.Offline.getValue()));
        ll_practice_label.setVisibility(ValueUtils.toVisibility(testModel.getTestType() == TestMode.Practice.getValue()));

        // CLP_CMS and TB_CMS online or practice tests show a start-to-end range, other online or
        // practice tests show only the end time, and offline tests show the start time.
        if (testModel.getTestType() == TestMode.Online.getValue() || testModel.getTestType() == TestMode.Practice.getValue()) {
            if (testModel.getOnlineTestType() == QuizSource.CLP_CMS.getValue() || testModel.getOnlineTestType() == QuizSource.TB_CMS.getValue()) {
                tv_test_time.setText(getString(R.string.label_xs_to_xs, presenter.getFormattedTime(testModel.getStartTime()), presenter.getFormattedTime(testModel.getEndTime())));
            } else {
                tv_test_time.setText(getString(R.string.label_ends_at_xs, presenter.getFormattedTime(testModel.getEndTime())));
            }
        } else {
            tv_test_time.setText(getString(R.string.label_starts_at_xs, presenter.getFormattedTime(testModel.getStartTime())));
        }
    }

    /**
     * Every path finishes this activity after starting the next screen. PRO_PROFS links open
     * WebTestActivity for a result under request code 1324, with the testModel parameter rather
     * than the field.
     */
    @Override
    public void onTestLinkFetched(TestLinkModel.TestLink testLink, TestBaseModel testModel) {
        if (testLink.getOnlineTestType() == QuizSource.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(this, WebTestActivity.class)
                    .putExtra("PARAM_TEST", testModel)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
            finish();
        } else {
            // A non-null native flag other than YES opens the link in the CMS web view. A null
            // flag or YES goes to the instructions screen with the test id and CMS access token.
            if (testLink.getIsNative() != null && testLink.getIsNative().intValue() != TriState.YES.getValue()) {
                startActivity(new Intent(this, CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            } else {
                startActivity(new Intent(this, InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            }
            finish();
        }
    }

    /**
     * The practice, online and offline types get different row titles. For practice, the third
     * absent row is hidden and the second row reads "time taken".
     */
    @Override
    public void showNoStats(boolean service) {
        cvEmptyDone.setVisibility(View.VISIBLE);

        if (testModel.getTestType() == TestMode.Practice.getValue()) {
            llAbsent3.setVisibility(View.GONE);
            tvAbsentTitle2.setText(R.string.time_taken);
        } else if (testModel.getTestType() == TestMode.Online.getValue()) {
            tvAbsentTitle2.setText(R.string.time_taken);
            tvAbsentTitle3.setText(R.string.avg_time_taken);
        }

        // A logged-in parent always sees the "ward was absent" text. Otherwise, the "marks not
        // uploaded" text is used only when service is false, and for true the label keeps its
        // existing text.
        if (presenter.isParentLoggedIn()) {
            tvAbsentLabel.setText(R.string.your_ward_was_absent_in_this_test);
        } else if (!service) {
            tvAbsentLabel.setText(R.string.marks_not_uploaded_yet);
        }

        tvAbsentLabel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1231, the peer-challenge launch from the challenge-friend button, triggers
        // a refetch, whatever the result code. onTestStatsFetched then rebinds over the current
        // views.
        if (requestCode == 1231) {
            presenter.fetchTestStats(testModel.getBatchTestId(), batchModel.getBatchCode());
        }
    }

    /**
     * With both sizes positive, the view is remeasured to those dp sizes. Otherwise its existing
     * measured size is used, so it must already have been measured, because Bitmap.createBitmap
     * throws for a zero width or height. The view is laid out at the origin and drawn onto an
     * ARGB_8888 bitmap, with its background drawn first.
     */
    public Bitmap captureViewBitmap(View view, int mWidth, int mHeight) {
        if (mWidth > 0 && mHeight > 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(ShareUtils.INSTANCE.dpToPx(mWidth), 1073741824), View.MeasureSpec.makeMeasureSpec(ShareUtils.INSTANCE.dpToPx(mHeight), 1073741824));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        }
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void onSectionsUpdated() {
    }

    /**
     * Closing the screen goes through normal back handling instead of calling finish directly.
     */
    @Override
    public void closeScreen() {
        onBackPressed();
    }

    @Override
    public void onSectionSelected() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home arrow is handled here, and it finishes the activity. Every other
        // item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Every event carries the batch-test id and a fixed screen name. Any failure, such as a null
     * testModel, is logged instead of thrown, so tracking never interrupts a click.
     */
    public final void trackEvent(String eventName) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("test_id", testModel.getBatchTestId());
            params.put("screen_name", "test_stats_screen");
            Analytics.INSTANCE.logEvent(eventName, params, this);
        } catch (Exception e) {
            CommonUtils.logException(e);
        }
    }

    /**
     * Shows the won, lost and not-attempted values as plain numbers. Both the close icon and the
     * apply button only dismiss the sheet.
     */
    public final void showChallengeWorkBottomSheet(int won, int lost, int notAttempted) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.layout_challenge_work_bottom_sheet, null);
        Button tvApply = sheetView.findViewById(co.valmera.fec.R.id.tv_apply);

        ImageView ivClose = sheetView.findViewById(R.id.ivClose);
        TextView tvWon = sheetView.findViewById(R.id.tvWon);
        TextView tvLost = sheetView.findViewById(R.id.tvLost);
        TextView tvNotAttempted = sheetView.findViewById(R.id.tvNotAttempted);
        tvWon.setText(String.valueOf(won));
        tvLost.setText(String.valueOf(lost));
        tvNotAttempted.setText(String.valueOf(notAttempted));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mBottomSheetDialog.dismiss();
            }
        });
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();
    }

    public final void bindChallengesCard(ScoreBoardSummary challengesCard, FooterCard canWinCard, FooterCard challengeFriendCTA) {
        // Without a challenges summary, the title and card are hidden. The CTA button and the
        // can-win row below are still bound independently.
        if (challengesCard != null) {
            tv_challenges.setVisibility(View.VISIBLE);
            ll_challenges_card.setVisibility(View.VISIBLE);
            tv_challenges.setText(challengesCard.getTitle());

            ScoreBoardCard scoreBoardCard = challengesCard.getScoreboardCard();
            if (scoreBoardCard != null) {
                // When both info blocks are null, the card switches to a single heading with a
                // CTA. getCta() is used without a null check, and its text color falls back to the
                // given blue when the server color is missing.
                if (scoreBoardCard.getInfo() == null && scoreBoardCard.getInfo2() == null) {
                    rlWinPoints.setVisibility(View.GONE);
                    tvScoreboard.setVisibility(View.VISIBLE);
                    llRank.setVisibility(View.GONE);
                    llPoints.setVisibility(View.GONE);
                    tvMissingOut.setVisibility(View.VISIBLE);
                    tvMissingOut.setText(scoreBoardCard.getHeading());
                    AvatarLoader.setTextColor(tvMissingOut, scoreBoardCard.getHeadingColor(), Color.parseColor("#009AE0"));

                    AvatarLoader.loadBackground(rlBackgroundImage, scoreBoardCard.getBackgroundUrl());
                    tvScoreboard.setText(scoreBoardCard.getCta().getText());
                    AvatarLoader.setTextColor(tvScoreboard, scoreBoardCard.getCta().getTextColor(), Color.parseColor("#009AE0"));

                    tvScoreboard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click does nothing when the CTA has no deeplink, and otherwise
                            // hands it to the deeplink navigator with this activity.
                            if (scoreBoardCard.getCta().getDeeplink() != null) {
                                DeeplinkModel deeplink = scoreBoardCard.getCta().getDeeplink();
                                DeeplinkNavigator.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplink, null);
                            }
                        }
                    });
                } else {
                    // This branch reads both info and info2, so it expects both to be present
                    // whenever either one is. Icons fall back to local drawables when their URLs
                    // are missing.
                    tvScoreboard.setVisibility(View.GONE);
                    llRank.setVisibility(View.VISIBLE);
                    AvatarLoader.loadImage(ivRank,
                            scoreBoardCard.getInfo().getIcon(), R.drawable.ic_rank);
                    tvRank.setText(scoreBoardCard.getInfo().getSubHeading());
                    textRank.setText(scoreBoardCard.getInfo().getHeading());

                    llPoints.setVisibility(View.VISIBLE);
                    AvatarLoader.loadImage(ivPoints,
                            scoreBoardCard.getInfo2().getIcon(), R.drawable.ic_price_cut);
                    tvPoints.setText(scoreBoardCard.getInfo2().getSubHeading());
                    textPoints.setText(scoreBoardCard.getInfo2().getHeading());

                    // The footer row is shown only when a footer exists. Its click opens the
                    // footer deeplink when one is present.
                    if (scoreBoardCard.getFooter() != null) {
                        rlWinPoints.setVisibility(View.VISIBLE);
                        AvatarLoader.loadImage(ivBottomPoints,
                                scoreBoardCard.getFooter().getLeftIcon(), R.drawable.ic_flag_circle);
                        AvatarLoader.loadImage(ivNext,
                                scoreBoardCard.getFooter().getRightIcon(), R.drawable.ic_navigate_next_black);
                        tvWinPoints.setText(scoreBoardCard.getFooter().getText());
                        AvatarLoader.setTextColor(tvWinPoints, scoreBoardCard.getFooter().getTextColor(), Color.parseColor("#000000"));


                        rlWinPoints.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (scoreBoardCard.getFooter().getDeeplink() != null) {
                                    DeeplinkModel deeplink = scoreBoardCard.getFooter().getDeeplink();
                                    DeeplinkNavigator.INSTANCE.openDeeplink(StudentTestPerformanceActivity.this, deeplink, null);
                                }
                            }
                        });
                    } else {
                        rlWinPoints.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            tv_challenges.setVisibility(View.GONE);
            ll_challenges_card.setVisibility(View.GONE);
        }

        // The challenge-friend button shows the CTA text. Clicking does nothing unless the CTA
        // carries a deeplink.
        if (challengeFriendCTA != null) {
            button_container.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            button.setText(challengeFriendCTA.getText());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (challengeFriendCTA.getDeeplink() != null) {
                        String url = challengeFriendCTA.getDeeplink().getParamOne();
                        // Insert the user's hash into the challenge link
                        if (url != null && url.contains("{hash}")) {
                            // For example, a link ending "?u={hash}" becomes the same link with
                            // the session hash in its place. A link without the placeholder is
                            // passed on unchanged.
                            url = url.replace("{hash}", userSession.getHash());
                        }
                        Intent intent = new Intent(StudentTestPerformanceActivity.this, PeerChallengeWebViewActivity.class);
                        intent.putExtra("PARAM_URL", url);
                        intent.putExtra("PARAM_TEST_NAME", getTestModel(StudentTestPerformanceActivity.this).getTestName());
                        intent.putExtra("PARAM_TITLE", getBatchModel(StudentTestPerformanceActivity.this).getName());
                        // Request code 1231 is the one onActivityResult checks to refetch stats
                        // after the challenge screen closes.
                        startActivityForResult(intent, 1231);
                    }
                }
            });
        } else {
            button_container.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        // The can-win row's "how" link appears only when the card has a how block. That block's
        // three values fill the bottom sheet.
        if (canWinCard != null) {
            rl_button_text.setVisibility(View.VISIBLE);
            AvatarLoader.loadImage(ivWinPoints, canWinCard.getLeftIcon(), R.drawable.ic_win_points);
            tvButtonPointsText.setText(canWinCard.getText());
            AvatarLoader.setTextColor(tvButtonPointsText, canWinCard.getTextColor(), Color.parseColor("#000000"));
            if (canWinCard.getHow() != null) {
                tvHow.setVisibility(View.VISIBLE);
                tvHow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openChallengeWorkSheet(StudentTestPerformanceActivity.this, canWinCard.getHow().getIfWon(),
                                canWinCard.getHow().getIfLost(), canWinCard.getHow().getWhenNotAttempted());
                    }
                });
            } else {
                tvHow.setVisibility(View.GONE);
            }
        } else {
            rl_button_text.setVisibility(View.GONE);
        }
    }

    /**
     * Static accessor for the batch model, called from the anonymous listener in
     * bindChallengesCard with this activity.
     */
    public static BatchBaseModel getBatchModel(StudentTestPerformanceActivity studentTestPerformanceActivity) {
        return studentTestPerformanceActivity.batchModel;
    }

    /**
     * Static accessor for the test model, used by the challenge-friend listener to read the test
     * name.
     */
    public static TestBaseModel getTestModel(StudentTestPerformanceActivity studentTestPerformanceActivity) {
        return studentTestPerformanceActivity.testModel;
    }

    /**
     * Forwards to showChallengeWorkBottomSheet on the given activity, from the "how" link
     * listener.
     */
    public static void openChallengeWorkSheet(StudentTestPerformanceActivity studentTestPerformanceActivity, int won, int lost, int notAttempted) {
        studentTestPerformanceActivity.showChallengeWorkBottomSheet(won, lost, notAttempted);
    }
}
