/*
 * Shows a batch's chosen weekdays as one row per DayV2, with a start/end time row inflated for
 * each of that day's timings. The adapter holds the list it is given, not a copy: setDays refills
 * that same list and days() returns it, so the caller and the adapter share one list. Taps are not
 * acted on here. They go to DayAdapterListener with the day, the timing's index and whether the
 * start or the end was tapped.
 */
package createclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.days.DayTiming;
import co.valmera.app.data.model.days.DayV2;
import co.valmera.app.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The selected weekdays of a batch's regular classes, each with its class times. Tapping a time
 * asks the listener to change it; tapping the day's name takes the day off.
 */
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    public interface DayAdapterListener {
        /**
         * timingIndex indexes the day's timing list. dayPosition is the row's adapter position
         * read at tap time, so it is RecyclerView.NO_POSITION (-1) if the row is on its way out.
         */
        void onTimingClicked(DayV2 day, int timingIndex, int dayPosition, boolean isStart);

        void onDaySelected(int selectedDay, String dayName);
    }

    private final ArrayList<DayV2> days;
    private final DayAdapterListener listener;

    /**
     * Keeps this exact list, so changes a caller makes to it show on screen only after a notify
     * call.
     */
    public DayAdapter(ArrayList<DayV2> days, DayAdapterListener listener) {
        this.days = days;
        this.listener = listener;
    }

    /** The days shown, in their order. */
    public ArrayList<DayV2> days() {
        return days;
    }

    /**
     * Refills the held list in place rather than swapping it, so a reference taken from days()
     * stays current.
     */
    public void setDays(Collection<DayV2> days) {
        this.days.clear();
        this.days.addAll(days);
        notifyDataSetChanged();
    }

    /**
     * Only the position is used; the row rebinds from whatever the list holds at that index.
     */
    public void notifyDayChanged(DayV2 day, int position) {
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DayViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_class_day, parent, false));
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        DayV2 day = days.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(day.getName());
        holder.name.setOnClickListener(v -> listener.onDaySelected(day.getDayNumber(), day.getName()));
        // A recycled holder still carries the timing rows of the day it showed before, so clearing
        // first stops rows piling up across binds.
        holder.timings.removeAllViews();
        for (int i = 0; i < day.getTimingList().size(); i++) {
            DayTiming timing = day.getTimingList().get(i);
            View row = LayoutInflater.from(context).inflate(R.layout.item_class_day_timing, holder.timings, false);
            TextView start = row.findViewById(R.id.tv_day_start_time), end = row.findViewById(R.id.tv_day_end_time);
            start.setText(DateUtils.toDisplayTime(timing.getDayStartTime()));
            end.setText(DateUtils.toDisplayTime(timing.getDayEndTime()));
            // Gives each row's click lambdas a fixed copy of i; the second timing row, for
            // example, always reports 1.
            int index = i;
            start.setOnClickListener(v -> listener.onTimingClicked(day, index, holder.getAdapterPosition(), true));
            end.setOnClickListener(v -> listener.onTimingClicked(day, index, holder.getAdapterPosition(), false));
            holder.timings.addView(row);
        }
    }

    static class DayViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final LinearLayout timings;

        DayViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_day_name_selected);
            timings = itemView.findViewById(R.id.ll_day_timings);
        }
    }
}
