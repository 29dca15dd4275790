/*
 * Renders a batch test's results from BatchStats passed as a Gson JSON string in its arguments:
 * the appeared count, the highest and average marks, and one text row per student, each mark
 * formatted by marks against the maximum. The host activity supplies the Listener, cast from the
 * context in onAttach, and handles editing and refreshing. The edit button is hidden when the
 * disable_edit argument is set; otherwise a click passes a premium check and then a permission
 * check. Null stats hide the highest and average lines and list no students.
 */
package co.valmera.app.ui.tutor.testdetails.stats;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.tests.stats.BatchStats;
import co.valmera.app.data.model.tests.stats.StudentMarks;

import com.google.gson.Gson;

import java.util.Locale;

/**
 * A batch test's results for the tutor: how many appeared, the highest and average marks, and
 * each student's marks. Marks can be edited unless the screen disables it.
 */
public class TestStatsFragment extends Fragment {

    public static final String TAG = "TestStatsFragment";
    private static final String ARG_STATS = "stats";
    private static final String ARG_TEST = "test";
    private static final String ARG_DISABLE_EDIT = "disable_edit";

    /** The screen showing the stats. */
    public interface Listener {
        void onEditMarksClicked();

        boolean hasTestPermission();

        boolean checkPremiumAccess();

        void refreshStats();

        BatchStats getBatchStats();
    }

    private Listener listener;

    /** Null stats show an empty result (no one has appeared yet). */
    public static TestStatsFragment newInstance(BatchStats stats, TestBaseModel test, boolean disableEdit) {
        Bundle args = new Bundle();
        args.putString(ARG_STATS, stats == null ? null : new Gson().toJson(stats));
        args.putParcelable(ARG_TEST, test);
        args.putBoolean(ARG_DISABLE_EDIT, disableEdit);
        TestStatsFragment fragment = new TestStatsFragment();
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
        View view = inflater.inflate(R.layout.fragment_test_stats, container, false);
        String json = requireArguments().getString(ARG_STATS);
        BatchStats stats = json == null ? null : new Gson().fromJson(json, BatchStats.class);
        TextView appeared = view.findViewById(R.id.tv_appeared);
        TextView highest = view.findViewById(R.id.tv_highest_marks);
        TextView average = view.findViewById(R.id.tv_average_marks);
        LinearLayout rows = view.findViewById(R.id.ll_student_marks);
        // With no stats, the appeared line shows the no-one-appeared text, the highest and average
        // lines are hidden, and rows stays empty.
        if (stats == null) {
            appeared.setText(R.string.no_student_appeared_yet);
            highest.setVisibility(View.GONE);
            average.setVisibility(View.GONE);
        } else {
            // x_of_y_appeared is filled with the appeared students first and the total second, for
            // example 12 and 30.
            appeared.setText(getString(R.string.x_of_y_appeared, stats.getAppearedStudents(), stats.getTotalStudents()));
            highest.setText(getString(R.string.highest_marks_x, marks(stats.getHighestMarks(), stats.getMaxMarks())));
            average.setText(getString(R.string.average_marks_x, marks(stats.getAverageMarks(), stats.getMaxMarks())));
            for (StudentMarks student : stats.getStudents()) {
                TextView row = (TextView) inflater.inflate(R.layout.item_student_marks, rows, false);
                // A student with null marks shows the absent text rather than the "-" that marks
                // would give.
                row.setText(getString(R.string.student_marks_row, student.getName(), student.getMarks() == null
                        ? getString(R.string.absent) : marks(student.getMarks(), stats.getMaxMarks())));
                rows.addView(row);
            }
        }
        View edit = view.findViewById(R.id.btn_edit_marks);
        // The button is hidden only when disable_edit was set; its click handler stays attached
        // either way.
        edit.setVisibility(requireArguments().getBoolean(ARG_DISABLE_EDIT) ? View.GONE : View.VISIBLE);
        // Editing marks passes the same premium gate as editing the test, then the test permission
        edit.setOnClickListener(v -> {
            // A failed premium check ends the click here. Only after it passes is the permission
            // checked, and a tutor without it gets faculty_access_error through the host, which
            // must be a BaseActivity for that cast.
            if (!listener.checkPremiumAccess()) return;
            if (listener.hasTestPermission()) listener.onEditMarksClicked();
            else ((co.valmera.app.ui.base.BaseActivity) requireActivity()).showError(getString(R.string.faculty_access_error));
        });
        SwipeRefreshLayout refresh = view.findViewById(R.id.swipe_refresh_layout);
        refresh.setOnRefreshListener(() -> {
            // The spinner stops at once rather than when new stats arrive; fetching them is left
            // to the host through refreshStats.
            refresh.setRefreshing(false);
            listener.refreshStats();
        });
        return view;
    }

    /**
     * Marks show with two decimals in the device locale: (7.5, 10.0) gives "7.50 / 10.00", a null
     * max gives "7.50", and null marks give "-". In a locale that uses a decimal comma the same
     * marks read "7,50".
     */
    private static String marks(Double marks, Double max) {
        if (marks == null) return "-";
        return max == null ? String.format(Locale.getDefault(), "%.2f", marks)
                : String.format(Locale.getDefault(), "%.2f / %.2f", marks, max);
    }
}
