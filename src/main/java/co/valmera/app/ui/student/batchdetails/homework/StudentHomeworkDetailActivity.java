/*
 * Shows one assignment's details, lets the user attach documents, photos and voice memos as
 * answers, and submits or resubmits them. onCreate reads the homework and batch ids and builds
 * three AttachmentsAdapter lists (teacher attachments, remarks attachments, answers), then asks
 * the presenter for the detail, which comes back through showHomeworkDetail. Answers already on
 * the server live in answerAttachments; new local picks live in docAttachments, photoAttachments
 * and audioAttachments; refreshDocAttachments merges all four into answersAdapter. Submitting runs
 * disableSubmit, then validateAndUploadFiles, an AttachmentUploadDialog, markUploadedAndCount and
 * submitAnswers; every failure, cancel or dialog dismissal ends in enableSubmitButton.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.AudioFileHelper;
import co.valmera.app.utils.CommonUtils;
import helpers.DateFormatUtils;
import helpers.PermissionEvent;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.homework.AssignmentStudentDetail;
import co.valmera.app.data.model.notices.history.Attachment;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.tutor.batchdetails.homework.detail.AttachmentsAdapter;
import co.valmera.app.utils.FileUtils;
import co.valmera.app.utils.OnboardingUtils;
import co.valmera.app.utils.ViewUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.xprep.library.doodling.DoodleActivity;
import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;
import com.xprep.library.doodling.models.SelectedFile;

import data.DataManager;

import androidx.core.view.ViewCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import javax.inject.Inject;

import upload.AttachmentUploadDialog;

import extensions.ValueUtils;

import dialogs.ConfirmationDialog;

import homework.HomeworkDetailPresenter;
import homework.HomeworkDetailView;

/**
 * Acts as the presenter's HomeworkDetailView and as the AdapterListener for the attachment
 * adapters, so onAttachmentRemoved is called back when the user deletes an answer item in edit
 * mode.
 */
public class StudentHomeworkDetailActivity extends BaseActivity implements
        HomeworkDetailView, AttachmentsAdapter.AdapterListener {

    @BindView(R.id.tv_hw_status)
    public TextView tv_hw_status;

    @BindView(R.id.ll_remarks_text)
    public LinearLayout ll_remarks_text;

    @BindView(R.id.tv_remarks)
    public TextView tv_remarks;

    @BindView(R.id.tv_remarks_read_less)
    public TextView tv_remarks_read_less;

    @BindView(R.id.tv_remarks_read_more)
    public TextView tv_remarks_read_more;

    @BindView(R.id.ll_remarks_attachments)
    public LinearLayout ll_remarks_attachments;

    @BindView(R.id.tv_remarks_attachment_heading)
    public TextView tv_remarks_attachment_heading;

    @BindView(R.id.tv_remarks_attachment_view_more)
    public TextView tv_remarks_attachment_view_more;

    @BindView(R.id.tv_remarks_attachment_view_less)
    public TextView tv_remarks_attachment_view_less;

    @BindView(R.id.rv_remarks)
    public RecyclerView rv_remarks;

    @BindView(R.id.tv_notes)
    public TextView tv_notes;

    @BindView(R.id.tv_read_less)
    public TextView tv_read_less;

    @BindView(R.id.tv_read_more)
    public TextView tv_read_more;

    @BindView(R.id.ll_notes)
    public LinearLayout ll_notes;

    @BindView(R.id.ll_submitted_on)
    public LinearLayout ll_submitted_on;

    @BindView(R.id.tv_submitted_on)
    public TextView tv_submitted_on;

    @BindView(R.id.ll_attachments)
    public LinearLayout ll_attachments;

    @BindView(R.id.tv_attachment_heading)
    public TextView tv_attachment_heading;

    @BindView(R.id.tv_attachment_view_more)
    public TextView tv_attachment_view_more;

    @BindView(R.id.tv_attachment_view_less)
    public TextView tv_attachment_view_less;

    @BindView(R.id.rv_questions)
    public RecyclerView rv_questions;

    @BindView(R.id.tv_answers_heading)
    public TextView tv_answers_heading;

    @BindView(R.id.tv_answers_view_more)
    public TextView tv_answers_view_more;

    @BindView(R.id.tv_answers_view_less)
    public TextView tv_answers_view_less;

    @BindView(R.id.tv_answers_closed)
    public TextView tv_answers_closed;

    @BindView(R.id.ll_answers_edit)
    public LinearLayout ll_answers_edit;

    @BindView(R.id.ll_answers_add)
    public LinearLayout ll_answers_add;

    @BindView(R.id.ll_btn_submit)
    public LinearLayout ll_btn_submit;

    @BindView(R.id.ll_talk)
    public LinearLayout ll_talk;

    @BindView(R.id.tv_talk)
    public TextView tv_talk;

    @BindView(R.id.ll_answers_cancel)
    public LinearLayout ll_answers_cancel;

    @BindView(R.id.rv_answers)
    public RecyclerView rv_answers;

    @BindView(R.id.rv_answers_audio)
    public RecyclerView rv_answers_audio;

    @BindView(R.id.rv_answers_photos)
    public RecyclerView rv_answers_photos;

    @BindView(R.id.b_submit)
    public Button b_submit;

    @BindView(R.id.tv_submissions)
    public TextView tv_submissions;

    /**
     * Injected in initInjection. Because it is attached there, it must be non-null before
     * setupViews runs updateStatusUi and fetchHomeworkDetail.
     */
    @Inject
    public HomeworkDetailPresenter<HomeworkDetailView> presenter;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    //List to be sent to Adapter
    public ArrayList<Attachment> docAttachments;
    /**
     * Photos picked in this session that still need uploading. Entries come from the doodle editor
     * result, and uploaded copies replace them in place by matching local path.
     */
    public ArrayList<Attachment> photoAttachments;
    /**
     * Voice memos recorded in this session. stopRecording appends one entry per recording that
     * lasted longer than one second.
     */
    public ArrayList<Attachment> audioAttachments;
    /**
     * Answers already on the server. It is filled from the fetched detail, and onAttachmentRemoved
     * takes items out of it during editing.
     */
    public ArrayList<Attachment> answerAttachments;
    /**
     * Snapshot of answerAttachments taken when editing starts, so that cancelling can restore the
     * list exactly as it was.
     */
    public ArrayList<Attachment> savedAnswerAttachments;
    /**
     * Server answers removed during editing. Only resubmitHomework receives this list, and
     * cancelling the edit clears it.
     */
    public ArrayList<Attachment> deletedAnswerAttachments;

    /**
     * Shows the merged answer list. Its item count is the value the 20-file limits are checked
     * against.
     */
    public AttachmentsAdapter answersAdapter;
    public AttachmentsAdapter questionsAdapter;
    public AttachmentsAdapter remarksAdapter;

    public int homeworkId;
    public int batchId;

    /**
     * True only after the status "submitted" was shown. It makes submitAnswers call
     * resubmitHomework instead of submitHomework.
     */
    public boolean isResubmit = false;
    /**
     * Guards against double submission. disableSubmit sets it and enableSubmitButton clears it, so
     * onSubmitClicked ignores taps while an upload or request is in flight.
     */
    public boolean isSubmitting = false;

    @BindView(R.id.tv_homework_name)
    public TextView tv_homework_name;

    @BindView(R.id.tv_assignee_name)
    public TextView tv_assignee_name;

    @BindView(R.id.tv_time)
    public TextView tv_time;

    @Inject
    public DataManager uploadHelper;

    /**
     * Built once in setupViews and reused, so each tap on the add row only calls show on the same
     * sheet.
     */
    public BottomSheetDialog attachBottomSheet;

    //Audio Response
    public MediaRecorder mediaRecorder;
    /**
     * Bound from the record dialog each time showRecordDialog runs. startRecording and
     * stopRecording play and cancel its animation, so it must be set before either runs.
     */
    public LottieAnimationView voiceAnimationView;
    /**
     * Set only after MediaRecorder.start succeeds. onRecordTouch checks it, so a failed start
     * never leads to a stop call.
     */
    public boolean isRecording = false;
    /**
     * Holds the local path of the file being recorded. stopRecording sets it to null when the take
     * is too short, so it is not added to the list.
     */
    public Attachment recordingAttachment;
    /**
     * Wall-clock millis taken at start. stopRecording subtracts it to measure the take length.
     */
    public long recordingStartTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be inflated before ButterKnife.bind in initInjection, otherwise the
        // bound views would not be found.
        setContentView(R.layout.activity_homework_detail_student);

        // Both extras are required. If either one is missing, the screen closes with an error
        // toast instead of loading with a default id of 0.
        if (getIntent().hasExtra("PARAM_HOMEWORK_ID") && getIntent().hasExtra("PARAM_BATCH_ID")) {
            homeworkId = getIntent().getIntExtra("PARAM_HOMEWORK_ID", 0);
            batchId = getIntent().getIntExtra("PARAM_BATCH_ID", 0);
            // The lists are created before initInjection and setupViews because setupViews calls
            // updateStatusUi, which reads answerAttachments.size() when a parent is logged in.
            docAttachments = new ArrayList<>();
            photoAttachments = new ArrayList<>();
            audioAttachments = new ArrayList<>();
            answerAttachments = new ArrayList<>();
            savedAnswerAttachments = new ArrayList<>();
            deletedAnswerAttachments = new ArrayList<>();

            initInjection();
            setupViews();
        } else {
            finish();
            showToast(R.string.error_loading_homework_try_again);
        }
    }

    public final void initInjection() {
        // Injection comes first so that presenter exists when onAttach is called two lines later.
        // Binding attaches the views that onAttach's callbacks may touch.
        getActivityComponent().inject(this);
        setUnbinder(ButterKnife.bind(this));
        presenter.onAttach(this);
    }

    public final void setupViews() {
        setupToolbar();

        tv_submissions.setVisibility(View.GONE);

        // Nested scrolling is turned off on the three lists so they size to their content inside
        // the outer scrolling layout instead of scrolling on their own.
        ViewCompat.setNestedScrollingEnabled(rv_questions, false);
        ViewCompat.setNestedScrollingEnabled(rv_answers, false);
        ViewCompat.setNestedScrollingEnabled(rv_remarks, false);

        questionsAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        questionsAdapter.setHomeworkDetails(String.valueOf(homeworkId), null);
        rv_questions.setLayoutManager(new LinearLayoutManager(this));
        rv_questions.setAdapter(questionsAdapter);

        remarksAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        remarksAdapter.setHomeworkDetails(String.valueOf(homeworkId), null);
        rv_remarks.setLayoutManager(new LinearLayoutManager(this));
        rv_remarks.setAdapter(remarksAdapter);

        // The three adapters share batch and homework ids. Only the answers adapter also has its
        // listener set explicitly, which routes removals to onAttachmentRemoved.
        answersAdapter = new AttachmentsAdapter(this, new ArrayList<>(), String.valueOf(batchId), this);
        answersAdapter.setHomeworkDetails(String.valueOf(homeworkId), null);
        answersAdapter.setListener(this);
        rv_answers.setLayoutManager(new LinearLayoutManager(this));
        rv_answers.setAdapter(answersAdapter);

        setupAttachSheet();

        // An empty status runs the parent-login hiding of all edit, submit and talk controls right
        // away, before the detail arrives.
        updateStatusUi("");

        presenter.fetchHomeworkDetail(homeworkId);
    }

    public final void setupToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.assignment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.ll_answers_add)
    public void OnAnswerAddClicked() {
        // Both checks allow at most 20 answer files. One counts everything shown in the adapter;
        // the other counts only the new local doc, photo and audio picks. For example, 18 shown
        // items still open the sheet, but 20 shown items give a toast.
        if (answersAdapter != null && answersAdapter.getItemCount() >= 20
                || photoAttachments.size() + docAttachments.size() + audioAttachments.size() >= 20) {
            showToast(R.string.cant_add_more_than_20_file);
        } else {
            attachBottomSheet.show();
        }
    }

    @OnClick(R.id.ll_answers_edit)
    public void onEditAnswersClicked() {
        answersAdapter.setEditable(true);
        // The snapshot is taken before any removal, so onCancelEditAnswersClicked can rebuild
        // answerAttachments from it.
        savedAnswerAttachments.clear();
        savedAnswerAttachments.addAll(answerAttachments);
        ll_answers_cancel.setVisibility(View.VISIBLE);
        ll_answers_edit.setVisibility(View.GONE);
        tv_answers_view_more.setVisibility(View.GONE);
        tv_answers_view_less.setVisibility(View.GONE);
        ll_answers_add.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ll_answers_cancel)
    public void onCancelEditAnswersClicked() {
        answersAdapter.setEditable(false);
        ll_answers_cancel.setVisibility(View.GONE);
        ll_answers_edit.setVisibility(View.VISIBLE);
        ll_answers_add.setVisibility(View.GONE);
        // Server answers are restored from the snapshot and pending deletions are dropped. New
        // local picks in the doc, photo and audio lists are kept, because refreshDocAttachments
        // adds them back too.
        answerAttachments.clear();
        deletedAnswerAttachments.clear();
        answerAttachments.addAll(savedAnswerAttachments);
        refreshDocAttachments();

        // After the rebuild, a list of more than 2 items offers the collapse link; 2 or fewer
        // items hide both links.
        if (answersAdapter.getItemCount() > 2) {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.VISIBLE);
        } else {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.b_submit)
    public void onSubmitClicked() {
        if (!isSubmitting) {
            // The submit button is disabled before validation starts, so every exit path of
            // validateAndUploadFiles has to call enableSubmitButton or end in submitAnswers.
            disableSubmit();
            validateAndUploadFiles();
        } else {
            Log.d(StudentHomeworkDetailActivity.class.getSimpleName(), "Blocked Click");
        }
    }

    @OnClick({R.id.tv_read_less})
    public void onReadLessClicked() {
        // The collapsed state shows 2 lines with an ellipsis. Read-more restores unlimited lines
        // by clearing the ellipsis.
        tv_notes.setEllipsize(TextUtils.TruncateAt.END);
        tv_notes.setMaxLines(2);
        tv_read_less.setVisibility(View.GONE);
        tv_read_more.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.tv_read_more})
    public void onReadMoreClicked() {
        tv_notes.setEllipsize(null);
        tv_notes.setMaxLines(Integer.MAX_VALUE);
        tv_read_less.setVisibility(View.VISIBLE);
        tv_read_more.setVisibility(View.GONE);
    }

    @OnClick({R.id.tv_remarks_read_less})
    public void onRemarksReadLessClicked() {
        tv_remarks.setEllipsize(TextUtils.TruncateAt.END);
        tv_remarks.setMaxLines(2);
        tv_remarks_read_less.setVisibility(View.GONE);
        tv_remarks_read_more.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.tv_remarks_read_more})
    public void onRemarksReadMoreClicked() {
        tv_remarks.setEllipsize(null);
        tv_remarks.setMaxLines(Integer.MAX_VALUE);
        tv_remarks_read_less.setVisibility(View.VISIBLE);
        tv_remarks_read_more.setVisibility(View.GONE);
    }

    @OnClick({R.id.tv_attachment_view_less})
    public void onAttachmentViewLessClicked() {
        tv_attachment_view_more.setVisibility(View.VISIBLE);
        tv_attachment_view_less.setVisibility(View.GONE);
        // The view more and view less pairs only swap link visibility and tell the adapter whether
        // to show all items. How many items are shown when collapsed is decided inside
        // AttachmentsAdapter.
        questionsAdapter.setShowAll(false);
    }

    @OnClick({R.id.tv_attachment_view_more})
    public void onAttachmentViewMoreClicked() {
        tv_attachment_view_more.setVisibility(View.GONE);
        tv_attachment_view_less.setVisibility(View.VISIBLE);
        questionsAdapter.setShowAll(true);
    }

    @OnClick({R.id.tv_remarks_attachment_view_less})
    public void onRemarksViewLessClicked() {
        tv_remarks_attachment_view_more.setVisibility(View.VISIBLE);
        tv_remarks_attachment_view_less.setVisibility(View.GONE);
        remarksAdapter.setShowAll(false);
    }

    @OnClick({R.id.tv_remarks_attachment_view_more})
    public void onRemarksViewMoreClicked() {
        tv_remarks_attachment_view_more.setVisibility(View.GONE);
        tv_remarks_attachment_view_less.setVisibility(View.VISIBLE);
        remarksAdapter.setShowAll(true);
    }

    @OnClick({R.id.tv_answers_view_less})
    public void onAnswersViewLessClicked() {
        tv_answers_view_more.setVisibility(View.VISIBLE);
        tv_answers_view_less.setVisibility(View.GONE);
        answersAdapter.setShowAll(false);
    }

    @OnClick({R.id.tv_answers_view_more})
    public void onAnswersViewMoreClicked() {
        tv_answers_view_more.setVisibility(View.GONE);
        tv_answers_view_less.setVisibility(View.VISIBLE);
        answersAdapter.setShowAll(true);
    }

    @Override
    public void showHomeworkDetail(AssignmentStudentDetail assignmentStudentDetail) {
        tv_homework_name.setMaxLines(5);
        tv_homework_name.setText(assignmentStudentDetail.getTopic());
        tv_assignee_name.setText(getString(R.string.by_person, assignmentStudentDetail.getTutorName()));
        DateFormatUtils dateFormatUtils = DateFormatUtils.INSTANCE;
        // The due date comes from getSubmissionDate and is formatted by DateFormatUtils. The same
        // value is compared against getSubmittedOn below to detect late work.
        tv_time.setText(dateFormatUtils.formatDateTime(assignmentStudentDetail.getSubmissionDate()));

        tv_hw_status.setVisibility(View.VISIBLE);
        tv_hw_status.setText(assignmentStudentDetail.getStatusValueToShow());
        // Color.parseColor throws IllegalArgumentException if the status color string is not a
        // valid color, so the detail must carry a parseable value.
        ViewUtils.setDrawableColor(tv_hw_status.getBackground(), Color.parseColor(assignmentStudentDetail.getStatusColor()));

        // The submitted-on row appears only when both timestamps exist. For example, a submission
        // at 1100 against a due value of 1000 shows the late text in red, while 1000 or less shows
        // the plain date in dark text.
        if (assignmentStudentDetail.getSubmittedOn() != null && assignmentStudentDetail.getSubmissionDate() != null) {
            ll_submitted_on.setVisibility(View.VISIBLE);

            if (assignmentStudentDetail.getSubmittedOn() > assignmentStudentDetail.getSubmissionDate()) {
                tv_submitted_on.setText(getString(R.string.date_late_submission, dateFormatUtils.formatDateTime(assignmentStudentDetail.getSubmittedOn())));
                ViewUtils.setTextColors(tv_submitted_on, "#FF4058", "#FF4058");
            } else {
                tv_submitted_on.setText(dateFormatUtils.formatDateTime(assignmentStudentDetail.getSubmittedOn()));
                ViewUtils.setTextColors(tv_submitted_on, "#DE000000", "#DE000000");
            }
        } else {
            ll_submitted_on.setVisibility(View.GONE);
        }

        //Notes
        if (TextUtils.isEmpty(assignmentStudentDetail.getNotes())) {
            ll_notes.setVisibility(View.GONE);
        } else {
            ll_notes.setVisibility(View.VISIBLE);
            tv_read_less.setVisibility(View.GONE);
            tv_notes.setText(assignmentStudentDetail.getNotes().trim());

            // The ellipsis check decides whether the read-more link appears. It relies on the text
            // view's line limit from the layout, since no max lines is set here.
            if (ViewUtils.isEllipsized(tv_notes)) {
                tv_read_more.setVisibility(View.VISIBLE);
            } else {
                tv_read_more.setVisibility(View.GONE);
            }
        }

        //Tutor's Remarks
        if (TextUtils.isEmpty(assignmentStudentDetail.getTutorRemarks())) {
            ll_remarks_text.setVisibility(View.GONE);
        } else {
            ll_remarks_text.setVisibility(View.VISIBLE);
            tv_remarks_read_less.setVisibility(View.GONE);
            tv_remarks.setText(assignmentStudentDetail.getTutorRemarks().trim());

            if (ViewUtils.isEllipsized(tv_remarks)) {
                tv_remarks_read_more.setVisibility(View.VISIBLE);
            } else {
                tv_remarks_read_more.setVisibility(View.GONE);
            }
        }

        //Teacher's Attachment
        if (assignmentStudentDetail.getAttachments() != null) {
            // An empty or null list hides the section. 1 or 2 attachments hide both toggle links,
            // and 3 or more start collapsed with view more showing.
            if (assignmentStudentDetail.getAttachments().size() < 1) {
                ll_attachments.setVisibility(View.GONE);
            } else {
                ll_attachments.setVisibility(View.VISIBLE);
                tv_attachment_heading.setText(getString(R.string.attachments_counts, assignmentStudentDetail.getAttachments().size()));

                tv_attachment_view_more.setVisibility(View.VISIBLE);
                tv_attachment_view_less.setVisibility(View.GONE);

                if (assignmentStudentDetail.getAttachments().size() < 3) {
                    tv_attachment_view_more.setVisibility(View.GONE);
                    tv_attachment_view_less.setVisibility(View.GONE);
                }
                // Clearing before adding keeps a repeat call of showHomeworkDetail from stacking
                // duplicate rows in the adapter.
                questionsAdapter.clear();
                questionsAdapter.setShowAll(false);
                questionsAdapter.addAttachments(assignmentStudentDetail.getAttachments());
            }
        } else
            ll_attachments.setVisibility(View.GONE);

        //Teacher's Remarks Attachment
        if (assignmentStudentDetail.getRemarksAttachments() != null) {
            if (assignmentStudentDetail.getRemarksAttachments().size() < 1) {
                ll_remarks_attachments.setVisibility(View.GONE);
            } else {
                ll_remarks_attachments.setVisibility(View.VISIBLE);
                tv_remarks_attachment_heading.setText(getString(R.string.remarks_attachments_counts, assignmentStudentDetail.getRemarksAttachments().size()));

                tv_remarks_attachment_view_more.setVisibility(View.VISIBLE);
                tv_remarks_attachment_view_less.setVisibility(View.GONE);

                if (assignmentStudentDetail.getRemarksAttachments().size() < 3) {
                    tv_remarks_attachment_view_more.setVisibility(View.GONE);
                    tv_remarks_attachment_view_less.setVisibility(View.GONE);
                }
                remarksAdapter.clear();
                remarksAdapter.setShowAll(false);
                remarksAdapter.addAttachments(assignmentStudentDetail.getRemarksAttachments());
            }
        } else
            ll_remarks_attachments.setVisibility(View.GONE);

        //Student's Answer Attachment
        if (assignmentStudentDetail.getAnswers() != null) {
            // The same rule as the teacher attachments applies: the collapse links appear only
            // from 3 answers up, and the answers are also copied into answerAttachments so that
            // editing and removal can track them.
            if (assignmentStudentDetail.getAnswers().size() < 1) {
                tv_answers_view_more.setVisibility(View.GONE);
                tv_answers_view_less.setVisibility(View.GONE);
            } else {
                tv_answers_heading.setText(getString(R.string.label_Your_Answer, assignmentStudentDetail.getAnswers().size()));

                tv_answers_view_more.setVisibility(View.VISIBLE);
                tv_answers_view_less.setVisibility(View.GONE);

                if (assignmentStudentDetail.getAnswers().size() < 3) {
                    tv_answers_view_more.setVisibility(View.GONE);
                    tv_answers_view_less.setVisibility(View.GONE);
                }

                answersAdapter.clear();
                answersAdapter.setShowAll(false);
                answersAdapter.addAttachments(assignmentStudentDetail.getAnswers());

                answerAttachments.addAll(assignmentStudentDetail.getAnswers());
            }
        } else {
            tv_answers_view_more.setVisibility(View.GONE);
            tv_answers_view_less.setVisibility(View.GONE);
        }

        // The listener closes over this detail object. The chat opens with the batch owner's user
        // id and the detail's conversation id.
        ll_talk.setOnClickListener(v -> {
            DbParticipant dbParticipant = new DbParticipant();
            dbParticipant.setUserId(assignmentStudentDetail.getBatchOwnerUserId());
            dbParticipant.setConversationId(String.valueOf(assignmentStudentDetail.getConversationId()));

            openChat(assignmentStudentDetail.getConversationId(), dbParticipant);
        });

        //Status Based UI Changes
        if (assignmentStudentDetail.getStatus() != null) {
            if (assignmentStudentDetail.getStatus().equalsIgnoreCase("pending")) {
                ll_submitted_on.setVisibility(View.GONE);
                tv_answers_heading.setText(getString(R.string.label_your_answer, 0));
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.VISIBLE);
                b_submit.setText(R.string.activity_homework_detail_student_b_submit_text);
                isResubmit = false;
                answersAdapter.setEditable(true);
                tv_answers_closed.setVisibility(View.GONE);
            } else if (assignmentStudentDetail.getStatus().equalsIgnoreCase("not submitted")) {
                ll_submitted_on.setVisibility(View.GONE);
                tv_answers_closed.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.GONE);
                ll_btn_submit.setVisibility(View.GONE);

                tv_answers_heading.setText(getString(R.string.label_your_answer, 0));
                tv_answers_heading.setVisibility(View.VISIBLE);

                tv_answers_closed.setVisibility(View.VISIBLE);
                ll_talk.setVisibility(View.GONE);
            } else if (assignmentStudentDetail.getStatus().equalsIgnoreCase("approved") ||
                    assignmentStudentDetail.getStatus().equalsIgnoreCase("rejected")) {
                ll_submitted_on.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.GONE);
                ll_answers_add.setVisibility(View.GONE);
                ll_btn_submit.setVisibility(View.GONE);
                tv_answers_closed.setVisibility(View.GONE);
            } else if (assignmentStudentDetail.getStatus().equalsIgnoreCase("submitted")) {
                ll_submitted_on.setVisibility(View.VISIBLE);
                ll_answers_edit.setVisibility(View.VISIBLE);
                ll_answers_add.setVisibility(View.GONE);
                b_submit.setText(R.string.label_resubmit_assignment);
                isResubmit = true;
                tv_answers_closed.setVisibility(View.GONE);
            }
        }

        // Whether the submit button shows depends only on getCanSubmit, independent of the status
        // branches above.
        if (assignmentStudentDetail.getCanSubmit()) {
            b_submit.setVisibility(View.VISIBLE);
        } else b_submit.setVisibility(View.GONE);

        // A null status becomes an empty string, so updateStatusUi can call equals on it without a
        // null check.
        updateStatusUi(assignmentStudentDetail.getStatus() != null ? assignmentStudentDetail.getStatus().toLowerCase() : "");
    }

    public final void updateStatusUi(String status) {
        // For a parent login, every control that changes answers or opens chat is hidden, and the
        // heading uses the child wording. The closed notice appears only when the lowercased
        // status equals the pending label resource.
        if (presenter.isParentLogin()) {
            ll_btn_submit.setVisibility(View.GONE);
            ll_answers_edit.setVisibility(View.GONE);
            ll_answers_add.setVisibility(View.GONE);
            ll_talk.setVisibility(View.GONE);
            if (status.equals(getString(R.string.label_pending))) {
                tv_answers_closed.setText(R.string.not_submitted);
                tv_answers_closed.setVisibility(View.VISIBLE);
            }
            tv_answers_heading.setText(getString(R.string.label_your_child_answer, answerAttachments.size()));
        }
    }

    public final void setupAttachSheet() {
        attachBottomSheet = new BottomSheetDialog(this);
        @SuppressLint("InflateParams") View sheetView = getLayoutInflater().inflate(R.layout.layout_bottom_sheet_attach_new, null);

        LinearLayout ll_voice_memo = sheetView.findViewById(R.id.ll_voice_memo);
        LinearLayout ll_doc = sheetView.findViewById(R.id.ll_doc);
        LinearLayout ll_image = sheetView.findViewById(R.id.ll_image);

        Button tv_cancel = sheetView.findViewById(R.id.tv_cancel);
        ImageView iv_close = sheetView.findViewById(co.valmera.fec.R.id.iv_close);

        // The voice memo row is shown and wired only when the presenter's stored status equals the
        // YES tri-state value. Otherwise it keeps whatever visibility the sheet layout gives it
        // and has no click handler.
        if (presenter.getVoiceMemoStatus() == OnboardingUtils.TriState.YES.getValue()) {
            ll_voice_memo.setVisibility(View.VISIBLE);
            ll_voice_memo.setOnClickListener(this::onVoiceMemoSelected);
        }

        ll_doc.setOnClickListener(this::onDocSelected);
        ll_image.setOnClickListener(this::onImageSelected);
        iv_close.setOnClickListener(this::onCloseSheet);
        tv_cancel.setOnClickListener(this::onCancelSheet);

        attachBottomSheet.setContentView(sheetView);
    }

    @Override
    public void onPermissionResult(PermissionEvent permissionEvent) {
        // Each permission event type resumes the action that requested it: camera plus storage
        // opens the photo picker, storage alone opens the document picker, and audio plus storage
        // opens the recorder. A denial shows the matching error instead.
        if (permissionEvent instanceof PermissionEvent.CameraAndStorage) {
            if (permissionEvent.isGranted())
                openFilePicker();
            else
                showError(getString(R.string.camera_storage_permission_required));
        } else if (permissionEvent instanceof PermissionEvent.Storage) {
            if (permissionEvent.isGranted())
                openDocumentPicker();
            else
                showError(getString(R.string.storage_permission_required));
        } else if (permissionEvent instanceof PermissionEvent.AudioAndStorage) {
            if (permissionEvent.isGranted())
                showRecordDialog();
            else
                showError(getString(R.string.microphone_storage_permission_required));
        }

        // The base class is called after this handling, so it also sees every event.
        super.onPermissionResult(permissionEvent);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void showRecordDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_dialog_audio_record);

        voiceAnimationView = dialog.findViewById(R.id.lavVoice);
        Button btnStartStopRecording = dialog.findViewById(R.id.btnStartStopRecording);

        // Recording runs while the button is held down
        btnStartStopRecording.setOnTouchListener((v, event) -> onRecordTouch(dialog, v, event));
        dialog.show();
    }

    /**
     * Returning true for ACTION_DOWN is what keeps the following ACTION_UP or ACTION_CANCEL events
     * of the same gesture coming to this listener. Other actions return false.
     */
    private boolean onRecordTouch(Dialog dialog, View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                startRecording();
                return true;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // The stop only runs if start succeeded. After a failed start the dialog stays
                // open and nothing is released twice.
                if (isRecording) {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    stopRecording();
                }
                return true;
            }
        }
        return false;
    }

    public final void startRecording() {
        File recordingFile = AudioFileHelper.INSTANCE.createRecordingFile(this);

        // If no file can be created, nothing is recorded and isRecording stays false, so the
        // finger release is ignored.
        if (recordingFile == null) return;

        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs its settings in this order: source, then output format, then output
        // file and encoder. The take is mono AAC in an MPEG-4 container at 48 kHz and 16 kbit/s,
        // capped at 300000 ms, which is five minutes.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(recordingFile.getPath());
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setMaxDuration(300000);
        mediaRecorder.setAudioEncodingBitRate(16000);
        mediaRecorder.setAudioSamplingRate(48000);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            recordingStartTime = System.currentTimeMillis();
            isRecording = true;
            // The attachment is created only once recording has actually started, so a failed
            // prepare never leaves a half-made entry behind.
            recordingAttachment = new Attachment();
            recordingAttachment.setLocalPath(recordingFile.getPath());
            voiceAnimationView.playAnimation();

            Vibrator vibrator = (Vibrator)
                    getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null) {
                // VibrationEffect needs API 26 (Android O). Older devices use the deprecated
                // millisecond overload with the same 100 ms pulse.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                else vibrator.vibrate(100);
            }

            showToast(R.string.recording_started);
        } catch (Exception e) {
            // Since isRecording is only set after start, it is still false here on any failure,
            // and the recorder is released and dropped.
            if (!isRecording) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            showToast(R.string.recording_failed);
            Log.e("AUDIO", "prepare() failed " + e.getMessage());
        }
    }

    public final void stopRecording() {
        // The flag is cleared first, so any further touch events cannot trigger a second stop.
        isRecording = false;
        voiceAnimationView.cancelAnimation();

        Vibrator vibrator = (Vibrator)
                getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator != null) {
            vibrator.vibrate(100);
        }

        try {
            // MediaRecorder.stop throws if no valid data was recorded, for example after a very
            // short hold. The finally block releases the recorder either way.
            mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaRecorder.release();
            mediaRecorder = null;
        }

        long duration = System.currentTimeMillis() - recordingStartTime;

        // Takes of 1000 ms or less are dropped with a toast. For example, a start at 5000 and a
        // stop at 5800 gives 800 and is discarded, while 1200 is kept.
        if (duration <= 1000) {
            showToast(R.string.recording_too_short);
            recordingAttachment = null;
        }

        if (recordingAttachment != null) {
            audioAttachments.add(recordingAttachment);
            refreshDocAttachments();
            showToast(R.string.recording_completed);
        }
    }

    private void onVoiceMemoSelected(View v) {
        attachBottomSheet.dismiss();
        onAddVoiceClicked();
    }

    public final void onAddVoiceClicked() {
        // Only the adapter count is checked here, so a list showing 20 items refuses a recording
        // before any permission prompt.
        if (answersAdapter.getItemCount() >= 20) {
            showToast(R.string.cant_add_more_than_20_file);
            return;
        }

        // Missing permissions are requested instead of recording. The grant comes back through
        // onPermissionResult as an AudioAndStorage event, which then opens the record dialog.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO) ||
                !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askPermissions(new
                    PermissionEvent.AudioAndStorage(1016,
                    presenter.buildPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            return;
        }

        showRecordDialog();
    }

    private void onDocSelected(View v) {
        attachBottomSheet.dismiss();
        onAddDocClicked();
    }

    private void onImageSelected(View v) {
        attachBottomSheet.dismiss();
        onAddPhotoClicked();
    }

    private void onCloseSheet(View v) {
        attachBottomSheet.dismiss();
    }

    private void onCancelSheet(View v) {
        attachBottomSheet.dismiss();
    }

    public final void onAddPhotoClicked() {
        hideKeyboard();
        // Camera and storage are both needed because the picker is opened with camera support. A
        // grant resumes in onPermissionResult through openFilePicker.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                !hasPermission(Manifest.permission.CAMERA)) {
            askPermissions(new PermissionEvent.CameraAndStorage(1014,
                    presenter.buildPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            return;
        }

        openFilePicker();
    }

    public final void onAddDocClicked() {
        hideKeyboard();
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            askPermissions(new PermissionEvent.Storage(1015,
                    presenter.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)));
            return;
        }

        openDocumentPicker();
    }

    public final void openFilePicker() {
        // Photos already picked are passed back as preselected, so the picker's limit adds them
        // back to the remaining room. For example, with 5 items shown, of which 2 are photos and 1
        // is a doc, the limit is 20 - 5 + 3 = 18 picks, of which 3 are already selected.
        if (photoAttachments.size() + docAttachments.size() + audioAttachments.size() < 20) {
            ArrayList<Uri> selectedUris = new ArrayList<>();
            selectedUris.addAll(FileUtils.getUris(photoAttachments));
            selectedUris.addAll(FileUtils.getUris(docAttachments));

            int MAX_ATTACHMENT_COUNT = 20 - answersAdapter.getItemCount()
                    + photoAttachments.size() + docAttachments.size();

            FilePickerBuilder.getInstance()
                    .setMaxCount(MAX_ATTACHMENT_COUNT)
                    .setSelectedFiles(selectedUris)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickPhoto(this);
        } else { //max photo count reached
            showToast(R.string.cant_add_more_than_20_file);
        }
    }

    public final void openDocumentPicker() {
        // Unlike openFilePicker, this gate counts only adapter items, but the max count passed to
        // the picker is worked out the same way.
        if (answersAdapter.getItemCount() < 20) {
            ArrayList<Uri> selectedUris = new ArrayList<>();
            selectedUris.addAll(FileUtils.getUris(photoAttachments));
            selectedUris.addAll(FileUtils.getUris(docAttachments));

            int MAX_ATTACHMENT_COUNT = 20 - answersAdapter.getItemCount() +
                    photoAttachments.size() + docAttachments.size();


            FilePickerBuilder.getInstance()
                    .setMaxCount(MAX_ATTACHMENT_COUNT)
                    .setSelectedFiles(selectedUris)
                    .enableCameraSupport(true)
                    .sortDocumentsBy(SortingTypes.NAME)
                    .setActivityTheme(R.style.FilePickerTheme)
                    .pickFile(this);
        } else { //max photo count reached
            showToast(R.string.cant_add_more_than_20_file);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SELECTED_PHOTOS branch keeps only URIs whose MIME type is an image and drops those
        // already in photoAttachments. The rest go to the doodle editor, which returns under
        // request code 12345. Photos deselected in the picker are not removed from
        // photoAttachments here.
        if (requestCode == 233) {
            if (resultCode == RESULT_OK && data != null && data.getParcelableArrayListExtra("SELECTED_PHOTOS") != null && data.getParcelableArrayListExtra("SELECTED_PHOTOS").size() > 0) {
                ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("SELECTED_PHOTOS");
                HashSet<Uri> uriSet = new HashSet<>();
                for (Uri uri : selectedUris) {
                    String filePath = FileUtils.getFilePath(this, uri.toString());
                    if (FileUtils.isImage(presenter.getMimeType(filePath)))
                        uriSet.add(uri);
                }
                for (Attachment attachment : photoAttachments) {
                    if (ValueUtils.isNotEmpty(attachment.getLocalPath())) {
                        // Paths are matched through getPathUri, so a photo counts as already added
                        // only if its stored URI equals the picker's URI exactly.
                        if (uriSet.contains(attachment.getPathUri())) {
                            uriSet.remove(attachment.getPathUri());
                        }
                    }
                }

                ArrayList<SelectedFile> selectedFiles = new ArrayList<>();
                for (Uri uri1 : uriSet) {
                    File finalFile = new File(FileUtils.getFilePath(this, uri1.toString()));
                    selectedFiles.add(new SelectedFile(finalFile.getAbsolutePath(), uri1));
                }

                openDoodleEditor(selectedFiles);
            }
        } else if (requestCode == 234) {
            // The SELECTED_DOCS branch syncs docAttachments with the picker selection. For
            // example, with local docs A and B, a returned selection of B and C removes A, keeps B
            // and appends C.
            if (resultCode == RESULT_OK && data != null && data.getParcelableArrayListExtra("SELECTED_DOCS") != null && data.getParcelableArrayListExtra("SELECTED_DOCS").size() > 0) {
                ArrayList<Uri> selectedUris = data.getParcelableArrayListExtra("SELECTED_DOCS");

                HashSet<Uri> uriSet = new HashSet<>();

                if (selectedUris != null) {
                    for (Uri uri : selectedUris) {
                        String filePath = FileUtils.getFilePath(this, uri.toString());
                        if (FileUtils.isDocument(presenter.getMimeType(filePath)))
                            uriSet.add(uri);
                    }
                }

                ArrayList<Attachment> attachments = new ArrayList<>();

                for (Attachment attachment : docAttachments) {
                    // Docs with no local path are skipped, so they are neither matched nor removed
                    // by this sync.
                    if (!TextUtils.isEmpty(attachment.getLocalPath())) {
                        if (uriSet.contains(attachment.getPathUri()))
                            uriSet.remove(attachment.getPathUri());
                        else attachments.add(attachment);
                    }
                }

                // Unselected docs are collected and removed after the loop, because removing while
                // iterating over docAttachments would throw ConcurrentModificationException.
                docAttachments.removeAll(attachments);

                for (Uri uri1 : uriSet) {
                    docAttachments.add(FileUtils.createAttachment(uri1.toString(), this));
                }

                refreshDocAttachments();
            }
        } else if (requestCode == 12345) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The editor either asks for more photos or returns the finished edits. Asking
                    // for more reopens the photo picker with the returned URIs preselected, and
                    // the limit never goes below 0, so 22 shown items give a limit of 0.
                    boolean isMorePhotosSelected = data.getBooleanExtra("IS_MORE_IMAGES_REQUEST", false);
                    ArrayList<SelectedFile> arrayList = data.getParcelableArrayListExtra("EDITED_IMAGE_PATHS");
                    if (isMorePhotosSelected) {
                        if (hasPermission(Manifest.permission.CAMERA) && hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ArrayList<Uri> selectedUris = new ArrayList<>();
                            for (SelectedFile selectedFile : arrayList) {
                                if (selectedFile.getUri() != null)
                                    selectedUris.add(selectedFile.getUri());
                            }

                            int maxFiles = (20 - answersAdapter.getItemCount()) >= 0 ? (20 - answersAdapter.getItemCount()) : 0;

                            FilePickerBuilder.getInstance()
                                    .setMaxCount(maxFiles)
                                    .setActivityTheme(R.style.FilePickerTheme)
                                    .enableCameraSupport(true)
                                    .setSelectedFiles(selectedUris)
                                    .sortDocumentsBy(SortingTypes.NONE)
                                    .pickPhoto(this);
                        } else {
                            // Without camera and storage permission, the request goes through
                            // onPermissionResult, which reopens the picker once granted.
                            askPermissions(new PermissionEvent.CameraAndStorage(1014,
                                    presenter.buildPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.CAMERA)));
                        }
                    } else {
                        // Each edited image becomes a new photo attachment built from its edited
                        // URI, not from the original picked file.
                        for (SelectedFile selectedFile : arrayList) {
                            if (photoAttachments != null)
                                photoAttachments.add(FileUtils.createAttachment(selectedFile.getEditedUri().toString(), this));
                        }
                    }
                    // This runs in both editor outcomes, so the answer list and heading match the
                    // local lists after every editor result.
                    refreshDocAttachments();
                }
            }
        }
    }

    public void openDoodleEditor(ArrayList<SelectedFile> arrayList) {
        Intent intent = new Intent(this, DoodleActivity.class);
        intent.putParcelableArrayListExtra("FILE_PATHS_LIST", arrayList);
        // Request code 12345 is what onActivityResult matches to handle the editor's output.
        startActivityForResult(intent, 12345);
    }

    public final void refreshDocAttachments() {
        // The adapter is rebuilt from scratch in a fixed order: server answers, then docs, photos
        // and audio. The heading count is therefore the total of all four lists.
        answersAdapter.clear();
        answersAdapter.addAttachments(answerAttachments);
        answersAdapter.addAttachments(docAttachments);
        answersAdapter.addAttachments(photoAttachments);
        answersAdapter.addAttachments(audioAttachments);
        tv_answers_heading.setText(getString(R.string.label_Your_Answer, answersAdapter.getItemCount()));
    }

    @Override
    public void onAttachmentRemoved(Attachment attachment) {
        //Remove from item from original list
        if (attachment.getId() != -1) {
            deletedAnswerAttachments.add(attachment);
            answerAttachments.remove(attachment);
        } else {
            if (docAttachments.contains(attachment))
                docAttachments.remove(attachment);
            else if (photoAttachments.contains(attachment))
                photoAttachments.remove(attachment);
            else audioAttachments.remove(attachment);
        }

        //Change heading
        if (answersAdapter.getItemCount() > 1) {
            tv_answers_heading.setText(getString(R.string.label_Your_Answer, answersAdapter.getItemCount() - 1));
        } else {
            tv_answers_heading.setText(getString(R.string.label_Your_Answer, 0));
        }
    }

    @Override
    public void enableSubmitButton() {
        // Called by the presenter and by every failure or cancel path. It clears the guard and
        // re-enables the button looked up by id.
        isSubmitting = false;
        findViewById(R.id.b_submit).setEnabled(true);
    }

    @Override
    public void showSubmitSuccess(boolean isResubmit) {
        String title;
        String message;
        if (isResubmit) {
            title = getString(R.string.label_assignment_resubmitted);
            message = getString(R.string.label_msg_assignment_resubmitted);
        } else {
            title = getString(R.string.label_assignment_submitted);
            message = getString(R.string.label_msg_assignment_submitted);
        }


        // The dialog's positive action closes the screen with RESULT_OK, and any dismissal
        // re-enables submit, so the button works again if the user stays on the screen.
        Dialog dialog = new ConfirmationDialog(this, 3, R.drawable.ic_blue_circle_tick,
                title, message, getString(R.string.dismiss),
                new ConfirmationDialog.DialogActionListener() {
                    @Override
                    public void onPositiveBtnClicked(int buttonClicked) {
                        finishWithOk();
                    }

                    @Override
                    public void onNegativeBtnClicked(int buttonClicked) {
                        //Ignore
                    }
                }, false, "", false);

        dialog.show();
        // The dismiss listener is attached after show. It still fires on the later dismissal.
        dialog.setOnDismissListener(this::onSubmitDialogDismissed);
    }

    public final void finishWithOk() {
        setResult(RESULT_OK);
        finish();
    }

    private void onSubmitDialogDismissed(DialogInterface dialog) {
        enableSubmitButton();
    }

    public final synchronized void validateAndUploadFiles() {
        // Only attachments without a URL are uploaded. When every answer is already on the server,
        // submission goes straight to the presenter with no upload dialog.
        ArrayList<String> filePaths = getLocalFilePaths();

        if (filePaths.size() > 0) {
            // One file that exists but fails the size check blocks the whole batch, and submit is
            // enabled again. Paths that do not exist on disk pass this check.
            if (allFilesValid(filePaths)) {
                // The path count is captured so that the callback can tell a total failure from a
                // partial one. For example, 3 files with 3 failures show the all-failed message,
                // while 1 failure shows "1" followed by the count text.
                int totalFiles = filePaths.size();
                new AttachmentUploadDialog(this, filePaths, uploadHelper, new AttachmentUploadDialog.UploadCallback() {
                    @Override
                    public void onUploadComplete(ArrayList<Attachment> attachments) {
                        // Every returned attachment, including failed ones, is swapped into the
                        // adapter and local lists before counting. After a success this leaves
                        // submitAnswers with the uploaded copies.
                        int failedCount = markUploadedAndCount(attachments);

                        if (failedCount > 0) {
                            showUploadFailed(failedCount, failedCount == totalFiles);
                            enableSubmitButton();
                        } else {
                            submitAnswers();
                        }
                    }

                    @Override
                    public void onUploadCancelled() {
                        enableSubmitButton();
                        showToast(R.string.attachment_upload_cancelled);
                    }
                }, false).show();
            } else {
                showToast(R.string.file_should_be_1kb_40mb);
                enableSubmitButton();
            }
        } else {
            submitAnswers();
        }
    }

    /**
     * The retry path used by the upload-failed dialog. It gathers local paths again without the
     * size check and always shows the partial-failure message on a new failure.
     */
    public final synchronized void uploadSelectedFiles() {
        ArrayList<String> filePaths = getLocalFilePaths();

        if (filePaths.size() > 0) {
            new AttachmentUploadDialog(this, filePaths, uploadHelper, new AttachmentUploadDialog.UploadCallback() {
                @Override
                public void onUploadComplete(ArrayList<Attachment> attachments) {
                    int failedCount = markUploadedAndCount(attachments);

                    if (failedCount > 0) {
                        showUploadFailed(failedCount, false);
                        enableSubmitButton();
                    } else {
                        submitAnswers();
                    }
                }

                @Override
                public void onUploadCancelled() {
                    showToast(R.string.attachment_upload_cancelled);
                    enableSubmitButton();
                }
            }, false).show();
        } else {
            submitAnswers();
        }
    }

    public final void submitAnswers() {
        // The choice comes from isResubmit, which only the submitted status sets. Only a resubmit
        // also sends the server answers removed during editing.
        if (isResubmit)
            presenter.resubmitHomework(homeworkId, getAllAttachments(), deletedAnswerAttachments);
        else
            presenter.submitHomework(homeworkId, getAllAttachments());
    }

    public void replaceAttachment(Attachment attachment) {
        // The first adapter item whose local path equals the uploaded attachment's is updated in
        // place. Then the matching local list gets the same replacement, so both views of the data
        // stay in step.
        ArrayList<Attachment> answerAttachments = answersAdapter.getAttachments();
        for (int i = 0; i < answerAttachments.size(); i++) {
            // The incoming attachment must carry a non-null local path, because equals is called
            // on it.
            if (attachment.getLocalPath().equals(answerAttachments.get(i).getLocalPath())) {
                answersAdapter.updateAttachment(i, attachment);
                break;
            }
        }
        replaceInLocalList(attachment);
    }

    public void replaceInLocalList(Attachment attachment) {
        // The target list is chosen by the MIME type of the local path: image goes to photos,
        // document to docs, audio to audio. A type that matches none of these leaves the local
        // lists unchanged.
        String mimeType = presenter.getMimeType(attachment.getLocalPath());

        if (FileUtils.isImage(mimeType)) { //image
            for (int i = 0; i < photoAttachments.size(); i++)
                if (photoAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    photoAttachments.set(i, attachment);
                    break;
                }
        } else if (FileUtils.isDocument(mimeType)) { //doc
            for (int i = 0; i < docAttachments.size(); i++) {
                if (docAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    docAttachments.set(i, attachment);
                    break;
                }
            }
        } else if (FileUtils.isAudio(mimeType)) { //audio
            for (int i = 0; i < audioAttachments.size(); i++) {
                if (audioAttachments.get(i).getLocalPath().equals(attachment.getLocalPath())) {
                    audioAttachments.set(i, attachment);
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list of local picks only, ordered photos, audio, docs. Server answers in
     * answerAttachments are not included.
     */
    public ArrayList<Attachment> getAllAttachments() {
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.addAll(photoAttachments);
        attachments.addAll(audioAttachments);
        attachments.addAll(docAttachments);
        return attachments;
    }

    public final void showUploadFailed(int failedCount, boolean allFilesFailed) {
        // A total failure shows a fixed message. Otherwise the count is put in front of the
        // resource text, so 2 failures read "2" followed by that string.
        String msg = allFilesFailed ? getString(R.string.selected_files_failed_to_upload) : (failedCount + getString(R.string.x_files_failed_to_upload));

        new ConfirmationDialog(this, 3,
                R.drawable.ic_error, getString(R.string.failed_to_upload), msg,
                getString(R.string.try_again_caps), new ConfirmationDialog.DialogActionListener() {
            @Override
            public void onPositiveBtnClicked(int buttonClicked) {
                // Retrying disables submit again before uploading, so the guard holds during the
                // second attempt as it did for the first.
                disableSubmit();
                uploadSelectedFiles();
            }

            @Override
            public void onNegativeBtnClicked(int buttonClicked) {
            }
        }, true, getString(R.string.dismiss), true)
                .show();
    }

    public final void disableSubmit() {
        isSubmitting = true;
        // The button is looked up by id rather than through the bound b_submit field. The
        // isSubmitting flag is what actually blocks taps in onSubmitClicked.
        findViewById(R.id.b_submit).setEnabled(false);
    }

    public final Boolean allFilesValid(ArrayList<String> filePaths) {
        for (String path : filePaths) {
            File file = new File(path);
            if (file.exists())
                if (!CommonUtils.isFileSizeValid(file))
                    return false;
        }
        return true;
    }

    /**
     * Each result is counted as failed when its upload flag equals UPLOAD_FAILED. Every result,
     * failed or not, is still passed to replaceAttachment.
     */
    public final int markUploadedAndCount(ArrayList<Attachment> attachments) {
        int failedCount = 0;
        for (Attachment attachment : attachments) {
            if (attachment.getIsUploaded() == Attachment.UPLOAD_FAILED) {
                failedCount++;
            }

            replaceAttachment(attachment);
        }
        return failedCount;
    }

    /**
     * Paths are gathered in the same order as getAllAttachments: photos, audio, docs.
     */
    public ArrayList<String> getLocalFilePaths() {
        ArrayList<String> filePaths = new ArrayList<>();
        filePaths.addAll(collectLocalPaths(photoAttachments));
        filePaths.addAll(collectLocalPaths(audioAttachments));
        filePaths.addAll(collectLocalPaths(docAttachments));
        return filePaths;
    }

    public final ArrayList<String> collectLocalPaths(ArrayList<Attachment> attachments) {
        ArrayList<String> localPaths = new ArrayList<>();

        for (Attachment attachment : attachments) {
            // An attachment counts as not yet uploaded when its URL is empty after trimming.
            // getUrl must not return null here. Once replaceAttachment swaps in a copy with a
            // non-empty URL, a retry skips that file.
            if (TextUtils.isEmpty(attachment.getUrl().trim())) {
                localPaths.add(attachment.getLocalPath());
            }
        }

        return localPaths;
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the base class tears down, so no view callback arrives
        // on a destroyed activity.
        if (presenter != null) {
            presenter.onDetach();
        }

        super.onDestroy();
    }

    public final void openChat(String conversationId, DbParticipant dbParticipant) {
        // The chat screen gets the participant parcel, source type 1 and the batch id as the
        // source id.
        Intent intent = new Intent(this, ChatWindowActivity.class);
        intent.putExtra("Participant_Parcel", dbParticipant);
        intent.putExtra("CONVERSATION_SOURCE", 1);
        intent.putExtra("CONVERSATION_SOURCE_ID", batchId);
        startActivity(intent);
    }
}
