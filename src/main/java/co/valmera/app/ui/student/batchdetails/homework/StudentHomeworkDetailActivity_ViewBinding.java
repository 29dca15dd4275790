/*
 * Connects StudentHomeworkDetailActivity to its layout. The constructor looks up fourteen
 * clickable views and gives each a debounced listener that calls one activity method, then fills
 * forty typed view fields on the activity. The clickable views are kept in clickViews so that
 * unbind can remove their listeners after clearing every field and the target. Several views, such
 * as b_submit and ll_answers_add, are looked up twice, once for the listener and once as a field,
 * and both lookups return the same view.
 */
package co.valmera.app.ui.student.batchdetails.homework;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

/**
 * Binds StudentHomeworkDetailActivity's @BindView fields and @OnClick methods, as ButterKnife's
 * processor would write it; ButterKnife.bind finds it by name.
 */
public class StudentHomeworkDetailActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a second call.
   */
  private StudentHomeworkDetailActivity target;

  /**
   * One slot per click-bound view, in the order they are bound below; unbind walks all fourteen.
   */
  private final View[] clickViews = new View[14];

  public StudentHomeworkDetailActivity_ViewBinding(StudentHomeworkDetailActivity target) {
    // For an activity, the whole window's decor view is the search root, so every id in the
    // content view can be found.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Can be called with any root view that holds the layout, not only the decor view.
   */
  public StudentHomeworkDetailActivity_ViewBinding(final StudentHomeworkDetailActivity target, View source) {
    this.target = target;
    // findRequiredView throws an IllegalStateException naming the method text if the id is absent,
    // so a layout missing this view fails at bind time rather than on the first click.
    clickViews[0] = Utils.findRequiredView(source, R.id.ll_answers_add, "method 'OnAnswerAddClicked'");
    // DebouncingOnClickListener drops any click, across all such listeners, that arrives before
    // the main thread has run its re-enable post, so a double tap calls the method once.
    clickViews[0].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity method must be at least package-visible for this direct call to compile.
        target.OnAnswerAddClicked();
      }
    });
    // Indexes 1 and 2 are the edit and cancel controls of the answers section, each bound to its
    // own method.
    clickViews[1] = Utils.findRequiredView(source, R.id.ll_answers_edit, "method 'onEditAnswersClicked'");
    clickViews[1].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEditAnswersClicked();
      }
    });
    // Cancel gets its listener only here; its field ll_answers_cancel is filled further down.
    clickViews[2] = Utils.findRequiredView(source, R.id.ll_answers_cancel, "method 'onCancelEditAnswersClicked'");
    clickViews[2].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelEditAnswersClicked();
      }
    });
    // The submit button gets both a listener here and a typed field below.
    clickViews[3] = Utils.findRequiredView(source, R.id.b_submit, "method 'onSubmitClicked'");
    clickViews[3].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClicked();
      }
    });
    // Indexes 4 to 13 come in less/more pairs: the plain read pair, remarks, attachments, remarks
    // attachments and answers, each side with its own method.
    clickViews[4] = Utils.findRequiredView(source, R.id.tv_read_less, "method 'onReadLessClicked'");
    clickViews[4].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadLessClicked();
      }
    });
    clickViews[5] = Utils.findRequiredView(source, R.id.tv_read_more, "method 'onReadMoreClicked'");
    clickViews[5].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadMoreClicked();
      }
    });
    clickViews[6] = Utils.findRequiredView(source, R.id.tv_remarks_read_less, "method 'onRemarksReadLessClicked'");
    clickViews[6].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksReadLessClicked();
      }
    });
    clickViews[7] = Utils.findRequiredView(source, R.id.tv_remarks_read_more, "method 'onRemarksReadMoreClicked'");
    clickViews[7].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksReadMoreClicked();
      }
    });
    clickViews[8] = Utils.findRequiredView(source, R.id.tv_attachment_view_less, "method 'onAttachmentViewLessClicked'");
    clickViews[8].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentViewLessClicked();
      }
    });
    clickViews[9] = Utils.findRequiredView(source, R.id.tv_attachment_view_more, "method 'onAttachmentViewMoreClicked'");
    clickViews[9].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentViewMoreClicked();
      }
    });
    // These two views call onRemarksViewLessClicked and onRemarksViewMoreClicked, not methods
    // named after the attachment views.
    clickViews[10] = Utils.findRequiredView(source, R.id.tv_remarks_attachment_view_less, "method 'onRemarksViewLessClicked'");
    clickViews[10].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksViewLessClicked();
      }
    });
    clickViews[11] = Utils.findRequiredView(source, R.id.tv_remarks_attachment_view_more, "method 'onRemarksViewMoreClicked'");
    clickViews[11].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemarksViewMoreClicked();
      }
    });
    clickViews[12] = Utils.findRequiredView(source, R.id.tv_answers_view_less, "method 'onAnswersViewLessClicked'");
    clickViews[12].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswersViewLessClicked();
      }
    });
    // This is the last click slot, index 13, so all fourteen entries of the array are filled
    // before the fields are bound.
    clickViews[13] = Utils.findRequiredView(source, R.id.tv_answers_view_more, "method 'onAnswersViewMoreClicked'");
    clickViews[13].setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnswersViewMoreClicked();
      }
    });
    // findRequiredViewAsType also casts, throwing an IllegalStateException that names the field
    // when the view is absent or of another class.
    target.tv_hw_status = Utils.findRequiredViewAsType(source, R.id.tv_hw_status, "field 'tv_hw_status'", TextView.class);
    // LinearLayout fields such as this one need the layout's view to be a LinearLayout or a
    // subclass of it.
    target.ll_remarks_text = Utils.findRequiredViewAsType(source, R.id.ll_remarks_text, "field 'll_remarks_text'", LinearLayout.class);
    target.tv_remarks = Utils.findRequiredViewAsType(source, R.id.tv_remarks, "field 'tv_remarks'", TextView.class);
    target.tv_remarks_read_less = Utils.findRequiredViewAsType(source, R.id.tv_remarks_read_less, "field 'tv_remarks_read_less'", TextView.class);
    target.tv_remarks_read_more = Utils.findRequiredViewAsType(source, R.id.tv_remarks_read_more, "field 'tv_remarks_read_more'", TextView.class);
    target.ll_remarks_attachments = Utils.findRequiredViewAsType(source, R.id.ll_remarks_attachments, "field 'll_remarks_attachments'", LinearLayout.class);
    target.tv_remarks_attachment_heading = Utils.findRequiredViewAsType(source, R.id.tv_remarks_attachment_heading, "field 'tv_remarks_attachment_heading'", TextView.class);
    target.tv_remarks_attachment_view_more = Utils.findRequiredViewAsType(source, R.id.tv_remarks_attachment_view_more, "field 'tv_remarks_attachment_view_more'", TextView.class);
    target.tv_remarks_attachment_view_less = Utils.findRequiredViewAsType(source, R.id.tv_remarks_attachment_view_less, "field 'tv_remarks_attachment_view_less'", TextView.class);
    // Each rv_ field must be an androidx RecyclerView in the layout, or the cast check fails.
    target.rv_remarks = Utils.findRequiredViewAsType(source, R.id.rv_remarks, "field 'rv_remarks'", RecyclerView.class);
    target.tv_notes = Utils.findRequiredViewAsType(source, R.id.tv_notes, "field 'tv_notes'", TextView.class);
    target.tv_read_less = Utils.findRequiredViewAsType(source, R.id.tv_read_less, "field 'tv_read_less'", TextView.class);
    target.tv_read_more = Utils.findRequiredViewAsType(source, R.id.tv_read_more, "field 'tv_read_more'", TextView.class);
    target.ll_notes = Utils.findRequiredViewAsType(source, R.id.ll_notes, "field 'll_notes'", LinearLayout.class);
    target.ll_submitted_on = Utils.findRequiredViewAsType(source, R.id.ll_submitted_on, "field 'll_submitted_on'", LinearLayout.class);
    target.tv_submitted_on = Utils.findRequiredViewAsType(source, R.id.tv_submitted_on, "field 'tv_submitted_on'", TextView.class);
    target.ll_attachments = Utils.findRequiredViewAsType(source, R.id.ll_attachments, "field 'll_attachments'", LinearLayout.class);
    target.tv_attachment_heading = Utils.findRequiredViewAsType(source, R.id.tv_attachment_heading, "field 'tv_attachment_heading'", TextView.class);
    target.tv_attachment_view_more = Utils.findRequiredViewAsType(source, R.id.tv_attachment_view_more, "field 'tv_attachment_view_more'", TextView.class);
    target.tv_attachment_view_less = Utils.findRequiredViewAsType(source, R.id.tv_attachment_view_less, "field 'tv_attachment_view_less'", TextView.class);
    target.rv_questions = Utils.findRequiredViewAsType(source, R.id.rv_questions, "field 'rv_questions'", RecyclerView.class);
    target.tv_answers_heading = Utils.findRequiredViewAsType(source, R.id.tv_answers_heading, "field 'tv_answers_heading'", TextView.class);
    target.tv_answers_view_more = Utils.findRequiredViewAsType(source, R.id.tv_answers_view_more, "field 'tv_answers_view_more'", TextView.class);
    target.tv_answers_view_less = Utils.findRequiredViewAsType(source, R.id.tv_answers_view_less, "field 'tv_answers_view_less'", TextView.class);
    target.tv_answers_closed = Utils.findRequiredViewAsType(source, R.id.tv_answers_closed, "field 'tv_answers_closed'", TextView.class);
    target.ll_answers_edit = Utils.findRequiredViewAsType(source, R.id.ll_answers_edit, "field 'll_answers_edit'", LinearLayout.class);
    target.ll_answers_add = Utils.findRequiredViewAsType(source, R.id.ll_answers_add, "field 'll_answers_add'", LinearLayout.class);
    target.ll_btn_submit = Utils.findRequiredViewAsType(source, R.id.ll_btn_submit, "field 'll_btn_submit'", LinearLayout.class);
    target.ll_talk = Utils.findRequiredViewAsType(source, R.id.ll_talk, "field 'll_talk'", LinearLayout.class);
    target.tv_talk = Utils.findRequiredViewAsType(source, R.id.tv_talk, "field 'tv_talk'", TextView.class);
    target.ll_answers_cancel = Utils.findRequiredViewAsType(source, R.id.ll_answers_cancel, "field 'll_answers_cancel'", LinearLayout.class);
    target.rv_answers = Utils.findRequiredViewAsType(source, R.id.rv_answers, "field 'rv_answers'", RecyclerView.class);
    target.rv_answers_audio = Utils.findRequiredViewAsType(source, R.id.rv_answers_audio, "field 'rv_answers_audio'", RecyclerView.class);
    target.rv_answers_photos = Utils.findRequiredViewAsType(source, R.id.rv_answers_photos, "field 'rv_answers_photos'", RecyclerView.class);
    // Typed as Button, so the b_submit view must be a Button or a subclass of it.
    target.b_submit = Utils.findRequiredViewAsType(source, R.id.b_submit, "field 'b_submit'", Button.class);
    target.tv_submissions = Utils.findRequiredViewAsType(source, R.id.tv_submissions, "field 'tv_submissions'", TextView.class);
    // The layout must use the androidx.appcompat Toolbar class, not the framework one.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tv_homework_name = Utils.findRequiredViewAsType(source, R.id.tv_homework_name, "field 'tv_homework_name'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    // This is the last field bound; no listener is attached to any field-only view here.
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local first so the field can be cleared before the view fields are.
    StudentHomeworkDetailActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Clearing every field leaves the activity holding no views from this binding.
    target.tv_hw_status = null;
    target.ll_remarks_text = null;
    target.tv_remarks = null;
    target.tv_remarks_read_less = null;
    target.tv_remarks_read_more = null;
    target.ll_remarks_attachments = null;
    target.tv_remarks_attachment_heading = null;
    target.tv_remarks_attachment_view_more = null;
    target.tv_remarks_attachment_view_less = null;
    target.rv_remarks = null;
    target.tv_notes = null;
    target.tv_read_less = null;
    target.tv_read_more = null;
    target.ll_notes = null;
    target.ll_submitted_on = null;
    target.tv_submitted_on = null;
    target.ll_attachments = null;
    target.tv_attachment_heading = null;
    target.tv_attachment_view_more = null;
    target.tv_attachment_view_less = null;
    target.rv_questions = null;
    target.tv_answers_heading = null;
    target.tv_answers_view_more = null;
    target.tv_answers_view_less = null;
    target.tv_answers_closed = null;
    target.ll_answers_edit = null;
    target.ll_answers_add = null;
    target.ll_btn_submit = null;
    target.ll_talk = null;
    target.tv_talk = null;
    target.ll_answers_cancel = null;
    target.rv_answers = null;
    target.rv_answers_audio = null;
    target.rv_answers_photos = null;
    target.b_submit = null;
    target.tv_submissions = null;
    target.toolbar = null;
    target.tv_homework_name = null;
    target.tv_assignee_name = null;
    target.tv_time = null;
    // The listeners hold the target activity, so each is removed and its slot cleared; the views
    // then keep no link back to it.
    for (int i = 0; i < clickViews.length; i++) {
      // Setting null removes the DebouncingOnClickListener added in the constructor.
      clickViews[i].setOnClickListener(null);
      clickViews[i] = null;
    }
  }
}
