/*
 * Lists app-download choices as checkboxes, reading each row's check state from the listener's
 * selection map by item id on every bind, so the map and not the view holds the selection. A tap
 * goes to the listener with the row's current adapter position, unless the listener says
 * recipients are not selectable; then the toggle is reversed and nothing is reported.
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
 * The app-download choices of the filter sheet, checked where the listener's map holds them; taps
 * are undone while a recipient kind is chosen (the listener says the section is not selectable).
 */
public class AppDownloadsAdapter extends RecyclerView.Adapter<AppDownloadsAdapter.Row> {

    public interface AppDownloadsListener {
        void onAppDownloadChecked(int position, boolean isChecked);

        HashMap<Integer, UserType> getAppDownloadsSelectedMap();

        /**
         * When this answers false, every tap is undone in the view and never reaches
         * onAppDownloadChecked.
         */
        boolean isRecipientsSelectable();
    }

    private final Context context;
    private final List<UserType> items;
    private final AppDownloadsListener listener;

    public AppDownloadsAdapter(Context context, List<UserType> items, AppDownloadsListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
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
        // The map is asked on every bind, so a recycled row shows the current selection; an id
        // missing from the map leaves the box unchecked.
        row.checkBox.setChecked(listener.getAppDownloadsSelectedMap().containsKey(item.getId()));
        row.checkBox.setOnClickListener(v -> {
            // The position is read at tap time, not taken from the bind, since rows can move after
            // binding; NO_POSITION means the row is leaving the list, so the tap is dropped.
            int at = row.getAdapterPosition();
            if (at == RecyclerView.NO_POSITION) return;
            if (!listener.isRecipientsSelectable()) {
                // The CheckBox has already toggled itself before this listener runs, so flipping
                // it once restores the state it had.
                row.checkBox.setChecked(!row.checkBox.isChecked());
                return;
            }
            listener.onAppDownloadChecked(at, row.checkBox.isChecked());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Row extends RecyclerView.ViewHolder {
        final CheckBox checkBox;

        Row(View view) {
            super(view);
            checkBox = view.findViewById(R.id.cb_filter);
        }
    }
}
