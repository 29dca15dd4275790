/*
 * Connects SignUpTypeActivity's three role cards, their icons, and the back and Next buttons to
 * the layout, and routes each click to the matching activity method. The cards are assigned to
 * fields and also get listeners; back and Next only get listeners. Every clickable view is kept in
 * a field of this class so unbind can remove its listener. All lookups are required, so a layout
 * missing any id fails at bind time with the quoted description in the error.
 */
package co.valmera.app.ui.common.signupType;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.valmera.app.R;

public class SignUpTypeActivity_ViewBinding implements Unbinder {
  public SignUpTypeActivity target;

  /**
   * These five references exist only so unbind can detach the listeners set below.
   */
  public View studentView;

  public View parentView;

  public View tutorView;

  public View backView;

  public View nextView;

  public SignUpTypeActivity_ViewBinding(final SignUpTypeActivity target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a missing id reports
    // everything that depended on it.
    view = Utils.findRequiredView(source, R.id.rl_student, "field 'rl_student' and method 'onStudentClicked'");
    // castView checks the found view against RelativeLayout before it is stored.
    target.rl_student = Utils.castView(view, R.id.rl_student, "field 'rl_student'", RelativeLayout.class);
    studentView = view;
    // The listener calls through the captured target, which is why the constructor parameter is
    // final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStudentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_parent, "field 'rl_parent' and method 'onParentClicked'");
    target.rl_parent = Utils.castView(view, R.id.rl_parent, "field 'rl_parent'", RelativeLayout.class);
    parentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onParentClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_tutor, "field 'rl_tutor' and method 'onTutorClicked'");
    target.rl_tutor = Utils.castView(view, R.id.rl_tutor, "field 'rl_tutor'", RelativeLayout.class);
    tutorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTutorClicked();
      }
    });
    target.iv_student = Utils.findRequiredViewAsType(source, R.id.iv_student, "field 'iv_student'", ImageView.class);
    target.iv_parent = Utils.findRequiredViewAsType(source, R.id.iv_parent, "field 'iv_parent'", ImageView.class);
    target.iv_tutor = Utils.findRequiredViewAsType(source, R.id.iv_tutor, "field 'iv_tutor'", ImageView.class);
    // The back button's id comes from a different R class than the others.
    view = Utils.findRequiredView(source, co.valmera.fec.R.id.iv_back, "method 'onBackClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.b_next, "method 'onNextClicked'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpTypeActivity target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_student = null;
    target.rl_parent = null;
    target.rl_tutor = null;
    target.iv_student = null;
    target.iv_parent = null;
    target.iv_tutor = null;

    // Removing each listener stops clicks from reaching the activity after unbinding, and the
    // reference is then dropped.
    studentView.setOnClickListener(null);
    studentView = null;
    parentView.setOnClickListener(null);
    parentView = null;
    tutorView.setOnClickListener(null);
    tutorView = null;
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
