/*
 * Inflates activity_student_kyc and looks up its title, instruction text, back icon, questions
 * RecyclerView and submit button. inflate and bind both end in the constructor, which does the
 * lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.valmera.app.R;

/**
 * View binding of layout activity_student_kyc.
 */
public final class ActivityStudentKycBinding implements ViewBinding {

    private final View rootView;
    public final TextView tvTitle;
    public final TextView tvInstruction;
    public final ImageView ivBack;
    public final RecyclerView rvQuestions;
    public final Button btnSubmit;

    private ActivityStudentKycBinding(View root) {
        rootView = root;
        tvTitle = root.findViewById(R.id.tv_title);
        tvInstruction = root.findViewById(R.id.tv_instruction);
        ivBack = root.findViewById(R.id.iv_back);
        // The binding only finds the RecyclerView. No adapter or layout manager is set here, and a
        // RecyclerView shows no items until both are set.
        rvQuestions = root.findViewById(R.id.rv_questions);
        btnSubmit = root.findViewById(R.id.btn_submit);
    }

    @Override
    public View getRoot() {
        return rootView;
    }

    public static ActivityStudentKycBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.activity_student_kyc, null, false));
    }

    public static ActivityStudentKycBinding bind(View rootView) {
        // No cast is applied, so any root view class is accepted.
        return new ActivityStudentKycBinding(rootView);
    }
}
