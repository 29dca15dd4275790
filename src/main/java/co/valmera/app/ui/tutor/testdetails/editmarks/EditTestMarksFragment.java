/*
 * Builds a marks-entry form from the BatchStats passed in its arguments as JSON, with one row and
 * number field per student, and hands the parsed marks to the host activity. The host must
 * implement Listener, since onAttach casts the context to it. students and fields are filled
 * together in onCreateView and matched by index, so upload reads field i as the marks of student
 * i. Cancel only asks the host to reload the stats.
 */
package co.valmera.app.ui.tutor.testdetails.editmarks;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.TestSections;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Marks entry for a test: one field per student of the test (empty = absent), sent together.
 */
public class EditTestMarksFragment extends Fragment {

    public static final String TAG = "EditTestMarksFragment";
    private static final String ARG_TEST = "test";
    private static final String ARG_STATS = "stats";

    /** The screen that saves the marks. */
    public interface Listener {
        void uploadMarks(int isAnswerKey, int noOfQuestions, ArrayList<StudentMarks> marks, boolean stopAnswerKeyModification,
                         HashSet<Integer> selectedStudentIds);

        void updateTestSections(int type, ArrayList<TestSections> sectionsList, int testType);

        void reloadStats();

        BatchStats getBatchStats();
    }

    private Listener listener;
    /**
     * These are parallel lists: fields.get(i) is the input for students.get(i), and onCreateView
     * rebuilds both.
     */
    private final ArrayList<StudentMarks> students = new ArrayList<>();
    private final ArrayList<EditText> fields = new ArrayList<>();

    public static EditTestMarksFragment newInstance(TestBaseModel test, BatchStats stats) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_TEST, test);
        // Stats travel as a Gson JSON string and are parsed back in onCreateView; null stats are
        // stored as a null string and give a form with no rows.
        args.putString(ARG_STATS, stats == null ? null : new Gson().toJson(stats));
        EditTestMarksFragment fragment = new EditTestMarksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails here with a ClassCastException.
        listener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_test_marks, container, false);
        String json = requireArguments().getString(ARG_STATS);
        BatchStats stats = json == null ? null : new Gson().fromJson(json, BatchStats.class);
        TextView max = view.findViewById(R.id.tv_max_marks);
        // Max marks show with two decimals in the device locale, so 50.0 appears as "50.00" inside
        // out_of_x; missing stats or a missing max leave the text empty.
        max.setText(stats == null || stats.getMaxMarks() == null ? "" : getString(R.string.out_of_x,
                String.format(Locale.getDefault(), "%.2f", stats.getMaxMarks())));
        LinearLayout rows = view.findViewById(R.id.ll_marks_entries);
        // Both lists are cleared first because the view can be created again for the same
        // fragment. Without this, students would be listed twice and fields would keep the old
        // rows' inputs, which breaks the index match.
        students.clear();
        fields.clear();
        if (stats != null) students.addAll(stats.getStudents());
        for (StudentMarks student : students) {
            View row = inflater.inflate(R.layout.item_marks_entry, rows, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(student.getName());
            EditText field = row.findViewById(R.id.et_marks);
            field.setContentDescription("marks_" + student.getStudentId());
            // Existing marks are filled in as plain text, so 7.5 becomes "7.5", which
            // Double.valueOf reads back unchanged in upload. Null marks leave the field empty.
            if (student.getMarks() != null) field.setText(String.format(Locale.US, "%s", student.getMarks()));
            fields.add(field);
            rows.addView(row);
        }
        view.findViewById(R.id.btn_upload_marks).setOnClickListener(v -> upload());
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> listener.reloadStats());
        return view;
    }

    /** Sends every student's marks; a student whose field is empty is absent. */
    private void upload() {
        ArrayList<StudentMarks> marks = new ArrayList<>();
        HashSet<Integer> selected = new HashSet<>();
        for (int i = 0; i < students.size(); i++) {
            String text = fields.get(i).getText().toString().trim();
            Double value;
            try {
                // An empty field means absent (null marks), and "7.5" gives 7.5; "7,5" or letters
                // throw and are caught below.
                value = text.isEmpty() ? null : Double.valueOf(text);
            } catch (NumberFormatException e) {
                // The first unreadable field gets an error and the whole upload stops, so nothing
                // is sent and the marks already parsed are dropped.
                fields.get(i).setError(getString(R.string.enter_valid_marks));
                return;
            }
            marks.add(new StudentMarks(students.get(i).getStudentId(), value));
            // Every listed student is selected, absent ones included, so selectedStudentIds covers
            // the whole form.
            selected.add(students.get(i).getStudentId());
        }
        // The values are fixed: not an answer key (0), 0 questions, and answer-key modification
        // not stopped.
        listener.uploadMarks(0, 0, marks, false, selected);
    }
}
