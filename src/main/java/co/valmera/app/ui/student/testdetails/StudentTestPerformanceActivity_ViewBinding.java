/*
 * Looks up each view of the test performance screen by its id, stores it in the matching field of
 * the activity, and clears those fields again on unbind. The one-argument constructor searches the
 * whole window, and the two-argument one searches a root the caller gives. Both assign the fields
 * in a fixed order, and a lookup that fails stops the rest. The instance holds the activity until
 * unbind, which nulls every field it set and may run only once. A caller must therefore bind after
 * the layout is in place and stop touching these views after unbinding.
 */
package co.valmera.app.ui.student.testdetails;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.valmera.app.R;

/**
 * Binds StudentTestPerformanceActivity's @BindView fields, as ButterKnife's processor would write it;
 * ButterKnife.bind finds it by name.
 */
public class StudentTestPerformanceActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity. It is non-null from construction until the first unbind, and its being
   * null is what makes a second unbind throw.
   */
  private StudentTestPerformanceActivity target;

  /**
   * Binds against the activity's own window, so the activity must already have set its content
   * view; otherwise the first lookup fails.
   */
  public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target) {
    // The decor view is the window's top view, so any id placed in the window's layout can be
    // found below it.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Takes the root to search as an argument, so the same bindings can run against a view other
   * than the window; each id below must exist under that root.
   */
  public StudentTestPerformanceActivity_ViewBinding(StudentTestPerformanceActivity target, View source) {
    // Stored before the lookups so that unbind can reach the activity. A constructor that throws
    // never returns this object, though, and the fields it already set stay set on the activity.
    this.target = target;

    // Each call finds the view by id under source and casts it to the given class. A missing id,
    // or a view of another class, throws IllegalStateException with the quoted field text in its
    // message, so a layout change that drops or retypes a view fails here at bind time. Example:
    // with no bgImage in the layout, this first line throws and none of the fields below is
    // assigned.
    target.bgImage = Utils.findRequiredViewAsType(source, R.id.bgImage, "field 'bgImage'", ImageView.class);
    target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'", ImageView.class);
    target.tvOrgName = Utils.findRequiredViewAsType(source, R.id.tvOrgName, "field 'tvOrgName'", TextView.class);
    target.tvFooterSubtitle = Utils.findRequiredViewAsType(source, R.id.tvFooterSubtitle, "field 'tvFooterSubtitle'", TextView.class);
    target.tvTitle1 = Utils.findRequiredViewAsType(source, R.id.tvTitle1, "field 'tvTitle1'", TextView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
    target.tvTitle3 = Utils.findRequiredViewAsType(source, R.id.tvTitle3, "field 'tvTitle3'", TextView.class);
    target.tvTitle4 = Utils.findRequiredViewAsType(source, R.id.tvTitle4, "field 'tvTitle4'", TextView.class);
    // tvMaxMarks sits between the fourth and fifth titles in the binding order; that order only
    // decides which fields are left unset when a lookup throws.
    target.tvMaxMarks = Utils.findRequiredViewAsType(source, R.id.tvMaxMarks, "field 'tvMaxMarks'", TextView.class);
    target.tvTitle5 = Utils.findRequiredViewAsType(source, R.id.tvTitle5, "field 'tvTitle5'", TextView.class);
    target.tvTitle6 = Utils.findRequiredViewAsType(source, R.id.tvTitle6, "field 'tvTitle6'", TextView.class);
    target.tvReattemptsLeft = Utils.findRequiredViewAsType(source, R.id.tvReattemptsLeft, "field 'tvReattemptsLeft'", TextView.class);
    target.btnReattemptTest = Utils.findRequiredViewAsType(source, R.id.btnReattemptTest, "field 'btnReattemptTest'", Button.class);
    target.cvEmptyDone = Utils.findRequiredViewAsType(source, R.id.cvEmptyDone, "field 'cvEmptyDone'", CardView.class);
    // The three absent rows and their three titles are separate ids, so removing any one of them
    // from the layout breaks binding even if the screen never shows it.
    target.llAbsent1 = Utils.findRequiredViewAsType(source, R.id.llAbsent1, "field 'llAbsent1'", LinearLayout.class);
    target.llAbsent2 = Utils.findRequiredViewAsType(source, R.id.llAbsent2, "field 'llAbsent2'", LinearLayout.class);
    target.llAbsent3 = Utils.findRequiredViewAsType(source, R.id.llAbsent3, "field 'llAbsent3'", LinearLayout.class);
    target.tvAbsentLabel = Utils.findRequiredViewAsType(source, R.id.tvAbsentLabel, "field 'tvAbsentLabel'", TextView.class);
    target.tvAbsentTitle1 = Utils.findRequiredViewAsType(source, R.id.tvAbsentTitle1, "field 'tvAbsentTitle1'", TextView.class);
    target.tvAbsentTitle2 = Utils.findRequiredViewAsType(source, R.id.tvAbsentTitle2, "field 'tvAbsentTitle2'", TextView.class);
    target.tvAbsentTitle3 = Utils.findRequiredViewAsType(source, R.id.tvAbsentTitle3, "field 'tvAbsentTitle3'", TextView.class);
    target.cvShareContent = Utils.findRequiredViewAsType(source, R.id.cvShareContent, "field 'cvShareContent'", CardView.class);
    target.tvMissingOut = Utils.findRequiredViewAsType(source, R.id.tvMissingOut, "field 'tvMissingOut'", TextView.class);
    target.button_container = Utils.findRequiredViewAsType(source, R.id.button_container, "field 'button_container'", RelativeLayout.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
    // Fields typed View, such as the cv_ ones, accept any view class, so those ids can change type
    // in the layout without breaking the cast; the RecyclerView fields cannot.
    target.rv_sections_ongoing_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_first_attempt, "field 'rv_sections_ongoing_first_attempt'", RecyclerView.class);
    target.cv_sections_ongoing_last_attempt = Utils.findRequiredViewAsType(source, R.id.cv_sections_ongoing_last_attempt, "field 'cv_sections_ongoing_last_attempt'", View.class);
    target.cv_last_attempt_ongoing = Utils.findRequiredViewAsType(source, R.id.cv_last_attempt_ongoing, "field 'cv_last_attempt_ongoing'", View.class);
    target.cv_first_attempt_ongoing = Utils.findRequiredViewAsType(source, R.id.cv_first_attempt_ongoing, "field 'cv_first_attempt_ongoing'", View.class);
    target.cv_sections_ongoing_first_attempt = Utils.findRequiredViewAsType(source, R.id.cv_sections_ongoing_first_attempt, "field 'cv_sections_ongoing_first_attempt'", View.class);
    target.rv_sections_ongoing_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_ongoing_last_attempt, "field 'rv_sections_ongoing_last_attempt'", RecyclerView.class);
    target.cv_first_attempt_done = Utils.findRequiredViewAsType(source, R.id.cv_first_attempt_done, "field 'cv_first_attempt_done'", View.class);
    target.cv_sections_done_first_attempt = Utils.findRequiredViewAsType(source, R.id.cv_sections_done_first_attempt, "field 'cv_sections_done_first_attempt'", View.class);
    target.rv_sections_done_first_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_first_attempt, "field 'rv_sections_done_first_attempt'", RecyclerView.class);
    // The ongoing and done containers are both bound whatever the test's state, so both ids must
    // exist in the layout even when one stays hidden.
    target.ll_ongoing_test = Utils.findRequiredViewAsType(source, R.id.ll_ongoing_test, "field 'll_ongoing_test'", LinearLayout.class);
    target.ll_done_test = Utils.findRequiredViewAsType(source, R.id.ll_done_test, "field 'll_done_test'", LinearLayout.class);
    target.cv_last_attempt_done = Utils.findRequiredViewAsType(source, R.id.cv_last_attempt_done, "field 'cv_last_attempt_done'", View.class);
    target.cv_sections_done_last_attempt = Utils.findRequiredViewAsType(source, R.id.cv_sections_done_last_attempt, "field 'cv_sections_done_last_attempt'", View.class);
    target.rv_sections_done_last_attempt = Utils.findRequiredViewAsType(source, R.id.rv_sections_done_last_attempt, "field 'rv_sections_done_last_attempt'", RecyclerView.class);
    target.ll_online_label = Utils.findRequiredViewAsType(source, R.id.ll_online_label, "field 'll_online_label'", LinearLayout.class);
    target.ll_practice_label = Utils.findRequiredViewAsType(source, R.id.ll_practice_label, "field 'll_practice_label'", LinearLayout.class);
    target.ll_offline_label = Utils.findRequiredViewAsType(source, R.id.ll_offline_label, "field 'll_offline_label'", LinearLayout.class);
    // Bound as CardView despite its ll prefix; the id must resolve to a CardView or a subclass of
    // it.
    target.ll_challenges_card = Utils.findRequiredViewAsType(source, R.id.ll_challenges_card, "field 'll_challenges_card'", CardView.class);
    target.tv_challenges = Utils.findRequiredViewAsType(source, R.id.tv_challenges, "field 'tv_challenges'", TextView.class);
    target.tvRank = Utils.findRequiredViewAsType(source, R.id.tvRank, "field 'tvRank'", TextView.class);
    target.textRank = Utils.findRequiredViewAsType(source, R.id.textRank, "field 'textRank'", TextView.class);
    target.tvPoints = Utils.findRequiredViewAsType(source, R.id.tvPoints, "field 'tvPoints'", TextView.class);
    target.textPoints = Utils.findRequiredViewAsType(source, R.id.textPoints, "field 'textPoints'", TextView.class);
    target.tvWinPoints = Utils.findRequiredViewAsType(source, R.id.tvWinPoints, "field 'tvWinPoints'", TextView.class);
    target.tvButtonPointsText = Utils.findRequiredViewAsType(source, R.id.tvButtonPointsText, "field 'tvButtonPointsText'", TextView.class);
    target.llAttemptsLeft = Utils.findRequiredViewAsType(source, R.id.llAttemptsLeft, "field 'llAttemptsLeft'", LinearLayout.class);
    target.rl_button_text = Utils.findRequiredViewAsType(source, R.id.rl_button_text, "field 'rl_button_text'", RelativeLayout.class);
    target.tv_test_name = Utils.findRequiredViewAsType(source, R.id.tv_test_name, "field 'tv_test_name'", TextView.class);
    // From here, the id and the field name differ for some fields: tv_label_first_done reads
    // R.id.tv_first_done. The quoted text in any error names the field, not the id, so a rename on
    // either side must keep the pair in step.
    target.tv_label_first_done = Utils.findRequiredViewAsType(source, R.id.tv_first_done, "field 'tv_label_first_done'", TextView.class);
    target.tv_label_first_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_first_ongoing, "field 'tv_label_first_ongoing'", TextView.class);
    target.tv_label_last_done = Utils.findRequiredViewAsType(source, R.id.tv_last_done, "field 'tv_label_last_done'", TextView.class);
    // tv_label_result is looked up by R.id.unscored_test_tv, the one pair here whose id and field
    // name share no words.
    target.tv_label_result = Utils.findRequiredViewAsType(source, R.id.unscored_test_tv, "field 'tv_label_result'", TextView.class);
    target.tv_label_last_ongoing = Utils.findRequiredViewAsType(source, R.id.tv_last_ongoing, "field 'tv_label_last_ongoing'", TextView.class);
    target.tv_assignee_name = Utils.findRequiredViewAsType(source, R.id.tv_assignee_name, "field 'tv_assignee_name'", TextView.class);
    target.tv_test_date = Utils.findRequiredViewAsType(source, R.id.tv_test_date, "field 'tv_test_date'", TextView.class);
    target.tv_test_time = Utils.findRequiredViewAsType(source, R.id.tv_test_time, "field 'tv_test_time'", TextView.class);
    // llPoints and, further down, llRank use the snake_case ids ll_points and ll_rank, while their
    // fields are camelCase.
    target.llPoints = Utils.findRequiredViewAsType(source, R.id.ll_points, "field 'llPoints'", LinearLayout.class);
    target.ivBottomPoints = Utils.findRequiredViewAsType(source, R.id.ivBottomPoints, "field 'ivBottomPoints'", ImageView.class);
    target.ivWinPoints = Utils.findRequiredViewAsType(source, R.id.ivWinPoints, "field 'ivWinPoints'", ImageView.class);
    target.ivRank = Utils.findRequiredViewAsType(source, R.id.ivRank, "field 'ivRank'", ImageView.class);
    target.ivPoints = Utils.findRequiredViewAsType(source, R.id.ivPoints, "field 'ivPoints'", ImageView.class);
    target.ivNext = Utils.findRequiredViewAsType(source, R.id.ivNext, "field 'ivNext'", ImageView.class);
    target.rlBackgroundImage = Utils.findRequiredViewAsType(source, R.id.rlBackgroundImage, "field 'rlBackgroundImage'", RelativeLayout.class);
    target.rlWinPoints = Utils.findRequiredViewAsType(source, R.id.rlWinPoints, "field 'rlWinPoints'", RelativeLayout.class);
    target.llRank = Utils.findRequiredViewAsType(source, R.id.ll_rank, "field 'llRank'", LinearLayout.class);
    // The view with this id must be a ConstraintLayout or a subclass of it, or the cast throws.
    target.clShareWhatsapp = Utils.findRequiredViewAsType(source, R.id.clShareWhatsapp, "field 'clShareWhatsapp'", ConstraintLayout.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.tvScoreboard = Utils.findRequiredViewAsType(source, R.id.tvScoreboard, "field 'tvScoreboard'", TextView.class);
    target.tvHow = Utils.findRequiredViewAsType(source, R.id.tvHow, "field 'tvHow'", TextView.class);
    target.tv_share_whatsapp = Utils.findRequiredViewAsType(source, R.id.tv_share_whatsapp, "field 'tv_share_whatsapp'", TextView.class);
    // This is the last lookup; once it returns, every field listed here is non-null on the
    // activity.
    target.llShareWhatsAppButton = Utils.findRequiredViewAsType(source, R.id.llShareWhatsAppButton, "field 'llShareWhatsAppButton'", LinearLayout.class);
  }

  /**
   * Call once, when the views are no longer needed; afterwards every listed field on the activity
   * reads null.
   */
  @Override
  public void unbind() {
    // Copied to a local before the field is cleared, so the nulling below still reaches the
    // activity after this instance lets go of it.
    StudentTestPerformanceActivity target = this.target;
    // A second call finds target already null and throws, so a double unbind is reported instead
    // of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so from this point the binding holds no reference to the
    // activity.
    this.target = null;

    // Each field is nulled so the activity no longer refers to the layout's views. Code that runs
    // after unbind must expect null here; for example, a late callback that touches tvRank would
    // throw NullPointerException.
    target.bgImage = null;
    target.ivLogo = null;
    target.tvOrgName = null;
    target.tvFooterSubtitle = null;
    target.tvTitle1 = null;
    target.tvTitle2 = null;
    target.tvTitle3 = null;
    target.tvTitle4 = null;
    target.tvMaxMarks = null;
    target.tvTitle5 = null;
    target.tvTitle6 = null;
    target.tvReattemptsLeft = null;
    target.btnReattemptTest = null;
    target.cvEmptyDone = null;
    target.llAbsent1 = null;
    target.llAbsent2 = null;
    target.llAbsent3 = null;
    target.tvAbsentLabel = null;
    target.tvAbsentTitle1 = null;
    target.tvAbsentTitle2 = null;
    target.tvAbsentTitle3 = null;
    target.cvShareContent = null;
    target.tvMissingOut = null;
    target.button_container = null;
    target.button = null;
    target.rv_sections_ongoing_first_attempt = null;
    target.cv_sections_ongoing_last_attempt = null;
    target.cv_last_attempt_ongoing = null;
    target.cv_first_attempt_ongoing = null;
    target.cv_sections_ongoing_first_attempt = null;
    target.rv_sections_ongoing_last_attempt = null;
    target.cv_first_attempt_done = null;
    target.cv_sections_done_first_attempt = null;
    target.rv_sections_done_first_attempt = null;
    target.ll_ongoing_test = null;
    target.ll_done_test = null;
    target.cv_last_attempt_done = null;
    target.cv_sections_done_last_attempt = null;
    target.rv_sections_done_last_attempt = null;
    target.ll_online_label = null;
    target.ll_practice_label = null;
    target.ll_offline_label = null;
    target.ll_challenges_card = null;
    target.tv_challenges = null;
    target.tvRank = null;
    target.textRank = null;
    target.tvPoints = null;
    target.textPoints = null;
    target.tvWinPoints = null;
    target.tvButtonPointsText = null;
    target.llAttemptsLeft = null;
    target.rl_button_text = null;
    target.tv_test_name = null;
    target.tv_label_first_done = null;
    target.tv_label_first_ongoing = null;
    target.tv_label_last_done = null;
    target.tv_label_result = null;
    target.tv_label_last_ongoing = null;
    target.tv_assignee_name = null;
    target.tv_test_date = null;
    target.tv_test_time = null;
    target.llPoints = null;
    target.ivBottomPoints = null;
    target.ivWinPoints = null;
    target.ivRank = null;
    target.ivPoints = null;
    target.ivNext = null;
    target.rlBackgroundImage = null;
    target.rlWinPoints = null;
    target.llRank = null;
    target.clShareWhatsapp = null;
    target.ivShare = null;
    target.tvScoreboard = null;
    target.tvHow = null;
    target.tv_share_whatsapp = null;
    // The nulling list matches the binding list field for field. A field added to one must be
    // added to the other, or it stays set after unbind.
    target.llShareWhatsAppButton = null;
  }
}
