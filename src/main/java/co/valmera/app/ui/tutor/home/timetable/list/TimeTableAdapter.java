/*
 * Shows timetable events in a RecyclerView, backed by the list passed to the constructor, which
 * updateEvents changes in place. Each row shows the event's name, its time and, when it has one,
 * its batch. The presenter's canEditEvents decides whether the options icon shows. Taps go to the
 * OnEventActionListener set through setEventActionListener, and do nothing while none is set.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.timetable.TimetableEvent;

import java.util.ArrayList;

import pe.MvpPresenter;
import pe.TimetableView;

/**
 * The events of the selected date: name, time and batch. A tap opens the event's deeplink; the
 * options button, shown to those who may edit events, opens its actions.
 */
public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.EventViewHolder> {

    public interface OnEventActionListener {
        void onDeeplinkClicked(TimetableEvent timetableEvent);

        void onOptionsClicked(TimetableEvent event);
    }

    private final Context context;
    private final MvpPresenter<TimetableView> presenter;
    /**
     * This is the caller's own list, not a copy, so updateEvents clears and fills the same object
     * the caller passed in.
     */
    private final ArrayList<TimetableEvent> events;
    private OnEventActionListener eventActionListener;
    /**
     * The date the current rows belong to; a different date in updateEvents starts the list over.
     */
    private String selectedDate;

    public TimeTableAdapter(Context context, MvpPresenter<TimetableView> presenter, ArrayList<TimetableEvent> events) {
        this.context = context;
        this.presenter = presenter;
        this.events = events;
    }

    public void setEventActionListener(OnEventActionListener listener) {
        this.eventActionListener = listener;
    }

    /** refresh replaces the rows with the date's events; otherwise the page is appended. */
    public void updateEvents(String date, Boolean refresh, ArrayList<TimetableEvent> newEvents) {
        // Rows are dropped on a refresh, a null date or a change of date; only the same date with
        // refresh false or null appends. For example, 20 rows for one date plus a page of 20 for
        // that date gives 40 rows, while a page of 20 for another date gives 20.
        if (Boolean.TRUE.equals(refresh) || date == null || !date.equals(selectedDate)) {
            events.clear();
        }
        selectedDate = date;
        // A null page still records the date, and after a clear it leaves the list empty.
        if (newEvents != null) events.addAll(newEvents);
        notifyDataSetChanged();
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    @NonNull
    @Override
    public EventViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.item_timetable_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EventViewHolder holder, int position) {
        TimetableEvent event = events.get(position);
        holder.name.setText(event.getName());
        // Without an end time only the start time shows; otherwise both times fill the
        // label_xs_to_xs string.
        holder.time.setText(event.getEndTime() == null ? event.getStartTime()
                : context.getString(R.string.label_xs_to_xs, event.getStartTime(), event.getEndTime()));
        holder.batch.setText(event.getBatchName());
        // Visibility is set on every bind because a recycled row keeps the state of the event it
        // showed last.
        holder.batch.setVisibility(event.getBatchName() == null ? View.GONE : View.VISIBLE);
        holder.options.setVisibility(presenter.canEditEvents() ? View.VISIBLE : View.GONE);
        // The listener is looked up at tap time, so one set after binding still receives taps; the
        // event passed is the one last bound to this row.
        holder.itemView.setOnClickListener(v -> {
            if (eventActionListener != null) eventActionListener.onDeeplinkClicked(event);
        });
        holder.options.setOnClickListener(v -> {
            if (eventActionListener != null) eventActionListener.onOptionsClicked(event);
        });
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView batch;
        final ImageView options;

        EventViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_event_name);
            time = view.findViewById(R.id.tv_event_time);
            batch = view.findViewById(R.id.tv_batch_name);
            options = view.findViewById(R.id.iv_options);
        }
    }
}
