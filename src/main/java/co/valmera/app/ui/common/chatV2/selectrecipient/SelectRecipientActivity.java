/*
 * Lets the user find someone to chat with. onCreate wires the list and the filter button, then
 * asks the presenter for the filter choices and for every recipient with no filter applied. The
 * presenter answers through showFilters and showRecipients, and until showFilters arrives the
 * filter button does nothing. The four selection maps live here and are handed to each new filter
 * sheet, which reports back through onFiltersApplied. That method keeps the choices, updates the
 * batch and course lists, and reloads the recipients with comma lists of the chosen ids; tapping a
 * row opens the chat window with that user.
 */
package co.valmera.app.ui.common.chatV2.selectrecipient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chat.DbParticipant;
import co.valmera.app.data.model.chatV2.ChatUser;
import co.valmera.app.data.model.chatV2.filters.AppDownloads;
import co.valmera.app.data.model.chatV2.filters.ChatFilters;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.common.chat.chatwindow.ChatWindowActivity;
import co.valmera.app.ui.common.chat.chatwindow.FilterBottomSheetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

/**
 * Starts a chat: the users one can write to, narrowed by the filter sheet (kinds of user, batches,
 * courses, app downloads); a tap opens the chat window with that user.
 */
public class SelectRecipientActivity extends BaseActivity implements SelectRecipientView {

    /**
     * Tag the sheet is shown under, so onActivityResult can find the open sheet again and pass it
     * the result.
     */
    private static final String FILTER_SHEET = "filter_sheet";

    @Inject
    public SelectRecipientPresenter<SelectRecipientView> presenter;

    /**
     * Null until the presenter calls showFilters; openFilters and onFiltersApplied read its lists.
     */
    private ChatFilters filters;
    /**
     * Chosen entries per filter section, keyed by id. The same map objects go to every sheet, so a
     * reopened sheet starts from the last applied choices.
     */
    private final HashMap<Integer, UserType> recipientsSelected = new HashMap<>();
    private final HashMap<Integer, UserType> batchesSelected = new HashMap<>();
    private final HashMap<Integer, UserType> coursesSelected = new HashMap<>();
    private final HashMap<Integer, UserType> appDownloadsSelected = new HashMap<>();
    private final RecipientsAdapter adapter = new RecipientsAdapter();
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recipient);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_recipients);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        tvEmpty = findViewById(R.id.tv_empty);
        RecyclerView list = findViewById(R.id.rv_recipients);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        findViewById(R.id.tv_filter).setOnClickListener(v -> openFilters());

        // Injection must come before onAttach, because presenter is null until then. The first
        // load passes four nulls, meaning no choice in any section.
        getActivityComponent().inject(this);
        presenter.onAttach(this);
        presenter.loadFilters();
        presenter.loadRecipients(null, null, null, null);
    }

    @Override
    protected void onDestroy() {
        // presenter is only set once onCreate has reached the injection.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    private void openFilters() {
        // Taps made before the filters have loaded are ignored.
        if (filters == null) return;
        new FilterBottomSheetFragment(filters.getRecipients(), filters.getBatches(), filters.getCourses(), filters.getAppDownloads(),
                recipientsSelected, batchesSelected, coursesSelected, appDownloadsSelected)
                .show(getSupportFragmentManager(), FILTER_SHEET);
    }

    /** The sheet's "view all" lists are started from here; their results go back to the sheet. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment sheet = getSupportFragmentManager().findFragmentByTag(FILTER_SHEET);
        if (sheet != null) sheet.onActivityResult(requestCode, resultCode, data);
    }

    /** Keeps the sheet's choices (for its next opening) and loads the recipients that match them. */
    public void onFiltersApplied(List<UserType> recipients, List<UserType> batches, List<UserType> courses, List<UserType> appDownloads,
                                 HashMap<Integer, UserType> recipientsMap, HashMap<Integer, UserType> batchesMap,
                                 HashMap<Integer, UserType> coursesMap, HashMap<Integer, UserType> appDownloadsMap) {
        // The sheet may hand back the very maps it was given. keep returns early in that case,
        // because clearing the kept map first would also empty the chosen one.
        keep(recipientsSelected, recipientsMap);
        keep(batchesSelected, batchesMap);
        keep(coursesSelected, coursesMap);
        keep(appDownloadsSelected, appDownloadsMap);
        // The batch and course lists are replaced with the sheet's versions, so the next sheet
        // opens with them.
        filters.getBatches().clear();
        filters.getBatches().addAll(batches);
        filters.getCourses().clear();
        filters.getCourses().addAll(courses);
        // For example, if only batches 4 and 9 are chosen, this calls loadRecipients(null, "4,9",
        // null, null), with the ids in the map's key order.
        presenter.loadRecipients(ids(recipientsMap), ids(batchesMap), ids(coursesMap), ids(appDownloadsMap));
    }

    private static void keep(HashMap<Integer, UserType> kept, HashMap<Integer, UserType> chosen) {
        if (kept == chosen) return;
        kept.clear();
        kept.putAll(chosen);
    }

    /**
     * Joins the chosen ids with commas. It returns null when nothing is chosen, which the
     * presenter passes on as no choice for that section.
     */
    private static String ids(HashMap<Integer, UserType> map) {
        return map.isEmpty() ? null : TextUtils.join(",", map.keySet());
    }

    @Override
    public void showFilters(ChatFilters filters) {
        this.filters = filters;
    }

    @Override
    public void showRecipients(ArrayList<ChatUser> recipients) {
        // An empty result shows the empty text instead of a blank list.
        tvEmpty.setVisibility(recipients.isEmpty() ? View.VISIBLE : View.GONE);
        // The whole list is replaced, so notifyDataSetChanged rebinds every row.
        adapter.users = recipients;
        adapter.notifyDataSetChanged();
    }

    private void openChat(ChatUser user) {
        // The chat window gets a participant that carries only the user's id and name.
        DbParticipant participant = new DbParticipant();
        participant.setUserId(user.getUserId());
        participant.setName(user.getName());
        startActivity(new Intent(this, ChatWindowActivity.class).putExtra("Participant_Parcel", participant));
    }

    private class RecipientsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ChatUser> users = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The root of simple_list_item_1 is a TextView, and onBindViewHolder casts itemView to
            // it. ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ChatUser user = users.get(position);
            ((TextView) holder.itemView).setText(user.getName());
            // The listener is set again on every bind, so a recycled row opens the user it now
            // shows.
            holder.itemView.setOnClickListener(v -> openChat(user));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
}
