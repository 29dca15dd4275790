/*
 * Shows each day of a list as a weekday and day-of-month row and keeps one row highlighted. The
 * selected index lives only in this adapter: setSelectedPosition, setPreloadCount and a row tap
 * all change it and rebind the old and new rows, and a tap then tells the listener. Binding parses
 * each entry's date text, so every entry must be in the yyyy-MM-dd form.
 */
package co.valmera.app.ui.common.utils.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.app.utils.DateUtils;

import java.util.ArrayList;

/**
 * A strip of days ("yyyy-MM-dd"), each shown as its weekday and day of month; one is selected.
 */
public class VerticalDateListAdapter extends RecyclerView.Adapter<VerticalDateListAdapter.DateViewHolder> {

    /**
     * Called after a tap has already moved the highlight, with the tapped row's current adapter
     * position.
     */
    public interface OnDateClickListener {
        void onDateClick(int position);
    }

    private final Context context;
    private final ArrayList<VerticalDayModelSelected> dates;
    private OnDateClickListener onDateClickListener;
    /**
     * Starts at 0, so the first row is highlighted until a caller sets another position.
     */
    private int selectedPosition;

    public VerticalDateListAdapter(Context context, ArrayList<VerticalDayModelSelected> dates) {
        this.context = context;
        this.dates = dates;
    }

    /** The number of days listed before today: today starts selected. */
    public void setPreloadCount(int preloadCount) {
        // For example, with three earlier days at positions 0 to 2, today sits at position 3 and
        // becomes the highlighted row.
        setSelectedPosition(preloadCount);
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.onDateClickListener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        // Both the old and the new row are rebound, so the old one loses its colour and bold type;
        // picking the same row again just rebinds it twice with no visible change.
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    /** The position of the day, or -1 when the strip does not hold it. */
    public int getPositionForDate(String date) {
        for (int i = 0; i < dates.size(); i++) {
            // This is an exact text match, so a date written in another form is not found; when
            // dates repeat, the first position wins.
            if (dates.get(i).getDate().equals(date)) return i;
        }
        return -1;
    }

    @NonNull
    @Override
    public DateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vertical_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DateViewHolder holder, int position) {
        long day = DateUtils.parseToCalendar(dates.get(position).getDate(), "yyyy-MM-dd").getTimeInMillis();
        holder.dayName.setText(DateUtils.formatDate(day, "EEE"));
        holder.dayNumber.setText(DateUtils.formatDate(day, "dd"));
        boolean selected = position == selectedPosition;
        int colour = ContextCompat.getColor(context, selected ? R.color.colorPrimary : R.color.colorSecondaryText);
        holder.dayName.setTextColor(colour);
        holder.dayNumber.setTextColor(colour);
        holder.dayNumber.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setSelected(selected);
        // The position is read at click time rather than captured here, because rows can move
        // after they are bound.
        holder.itemView.setOnClickListener(v -> onDateClicked(holder.getAdapterPosition()));
    }

    private void onDateClicked(int position) {
        // NO_POSITION means the row is no longer tied to an item, so the tap is dropped.
        if (position == RecyclerView.NO_POSITION) return;
        setSelectedPosition(position);
        if (onDateClickListener != null) onDateClickListener.onDateClick(position);
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    static class DateViewHolder extends RecyclerView.ViewHolder {
        final TextView dayName;
        final TextView dayNumber;

        DateViewHolder(View view) {
            super(view);
            dayName = view.findViewById(R.id.tv_day_name);
            dayNumber = view.findViewById(R.id.tv_day_number);
        }
    }
}
