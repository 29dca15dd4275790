/*
 * Binds a list of test sections into rows inflated from item_test_section, each showing the
 * section's name and, when showMarks is set, its scored marks over its maximum. The list is held
 * by reference, so the caller's later changes appear only after it notifies the adapter. When
 * attached to a RecyclerView that has no layout manager, the adapter supplies a vertical linear
 * one. Taps are wired only when selectable is true.
 */
package sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.tests.TestSections;

import java.util.List;
import java.util.Locale;

/**
 * A test's sections with the marks scored in each out of its maximum. A selectable list reports
 * the tapped section; an editable one reports changes.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.ViewHolder> {

    /** What the screen showing the sections hears. */
    public interface SectionsListener {
        void onSectionsUpdated();

        void onSectionSelected();

        void closeScreen();
    }

    private final List<TestSections> sections;
    private final boolean selectable;
    private final boolean showMarks;
    private final SectionsListener listener;

    public SectionsAdapter(Context context, List<TestSections> sections, boolean selectable, boolean showMarks, SectionsListener listener) {
        this.sections = sections;
        this.selectable = selectable;
        this.showMarks = showMarks;
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Only a missing layout manager is filled in, so one that the screen set itself is kept.
        if (recyclerView.getLayoutManager() == null) recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_section, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TestSections section = sections.get(position);
        holder.name.setText(section.getName());
        // A section with no scored marks shows "-". Otherwise both numbers get two decimals in the
        // device's locale, and a missing maximum counts as 0. For example, 7.5 of 10 gives "7.50 /
        // 10.00", and some locales use a comma as the decimal mark.
        holder.marks.setText(section.getScoredMarks() == null ? "-" : String.format(Locale.getDefault(), "%.2f / %.2f",
                section.getScoredMarks(), section.getMaxMarks() == null ? 0d : section.getMaxMarks()));
        holder.marks.setVisibility(showMarks ? View.VISIBLE : View.GONE);
        // Holders are reused for other positions, so non-selectable rows set null to clear a
        // listener left by an earlier bind. The callback carries no position.
        holder.itemView.setOnClickListener(selectable ? v -> listener.onSectionSelected() : null);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView marks;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_name);
            marks = view.findViewById(R.id.tv_marks);
        }
    }
}
