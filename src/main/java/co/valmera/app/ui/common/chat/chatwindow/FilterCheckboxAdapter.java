/*
 * Shows one filter section's choices as checkbox rows, taking each row's check state on bind from
 * the selection map set through setSelectedMap, keyed by item id. A tap reports the current
 * adapter position and the section's type to the listener, but the enabled checker is asked first
 * on every tap; when it answers false the toggle is reversed and nothing is reported. The item
 * list is held by reference, so its owner fills it and calls notifyDataSetChanged.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.filters.UserType;

import java.util.HashMap;
import java.util.List;

/**
 * A filter section's choices as checkboxes, checked where the selection map holds their id. Unless
 * showAll, only the first MAX_SHOWN are listed (the rest through "view all"). A tap while the
 * section is disabled is undone.
 */
public class FilterCheckboxAdapter extends RecyclerView.Adapter<FilterCheckboxAdapter.Row> {

    /**
     * With showAll false, five items show three rows and two items show two.
     */
    public static final int MAX_SHOWN = 3;

    public interface OnFilterCheckedListener {
        void onFilterItemChecked(int position, int type, boolean isChecked);
    }

    public interface EnabledChecker {
        boolean isEnabled();
    }

    private final Context context;
    private final List<UserType> items;
    /**
     * Passed back unchanged with every tap, so one listener can tell several sections apart.
     */
    private final int type;
    private final boolean showAll;
    private final OnFilterCheckedListener listener;
    public final EnabledChecker enabledChecker;
    /**
     * Starts empty, so rows bound before setSelectedMap show nothing checked.
     */
    private HashMap<Integer, UserType> selectedMap = new HashMap<>();

    public FilterCheckboxAdapter(Context context, List<UserType> items, int type, boolean showAll,
                                 OnFilterCheckedListener listener, EnabledChecker enabledChecker) {
        this.context = context;
        this.items = items;
        this.type = type;
        this.showAll = showAll;
        this.listener = listener;
        this.enabledChecker = enabledChecker;
    }

    public void setSelectedMap(HashMap<Integer, UserType> selectedMap) {
        // The caller's map itself is kept, so changes the caller makes later appear on the next
        // bind.
        this.selectedMap = selectedMap;
        // Any row's check may change with a new map, so every row is redrawn.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Row(LayoutInflater.from(context).inflate(R.layout.item_filter_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Row row, int position) {
        UserType item = items.get(position);
        row.checkBox.setText(item.getName());
        row.checkBox.setChecked(selectedMap.containsKey(item.getId()));
        row.checkBox.setOnClickListener(v -> {
            int at = row.getAdapterPosition();
            // NO_POSITION means the row is leaving the list, so the tap is dropped.
            if (at == RecyclerView.NO_POSITION) return;
            if (!enabledChecker.isEnabled()) {
                // The CheckBox has already toggled itself, so flipping it back restores the state
                // it had.
                row.checkBox.setChecked(!row.checkBox.isChecked());
                return;
            }
            listener.onFilterItemChecked(at, type, row.checkBox.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        // showAll lists every item; otherwise at most MAX_SHOWN rows, which are always the first
        // items of the list.
        return showAll ? items.size() : Math.min(items.size(), MAX_SHOWN);
    }

    static class Row extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Row(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_filter);
        }
    }
}
