/*
 * Lists every batch or course, starting from the selection passed in the intent and editing a copy
 * of it. The presenter loads items of the given type and hands them to showFilterItems, which
 * refills the list the adapter shows; each tap adds or removes the item by id, and Done returns
 * the copy under SELECTED_IDS with RESULT_OK.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import filters.FiltersPresenter;
import filters.FiltersView;

/**
 * Every batch (EXTRA_TYPE 1) or course (2) of the chat filter, checked where SELECTED_IDS holds
 * them; "Done" hands the selection back as SELECTED_IDS with RESULT_OK.
 */
public class ShowAllFiltersActivity extends BaseActivity implements FiltersView, FilterCheckboxAdapter.OnFilterCheckedListener {

    public FiltersPresenter<FiltersView> presenter;

    private HashMap<Integer, UserType> selected = new HashMap<>();
    private final ArrayList<UserType> items = new ArrayList<>();
    private FilterCheckboxAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_all_filters);
        // With no type extra the screen shows batches, type 1.
        int type = getIntent().getIntExtra(FilterBottomSheetFragment.EXTRA_TYPE_KEY, 1);
        HashMap<Integer, UserType> given = (HashMap<Integer, UserType>) getIntent().getSerializableExtra(FilterBottomSheetFragment.SELECTED_IDS_KEY);
        // Without the extra the empty map is kept; otherwise a copy is edited, so taps change only
        // this screen's map until Done.
        if (given != null) selected = new HashMap<>(given);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(type == 1 ? R.string.all_batches : R.string.all_courses);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        RecyclerView list = findViewById(R.id.rv_filters);
        list.setLayoutManager(new LinearLayoutManager(this));
        // showAll is true so every item is listed, and the checker always answers true so no tap
        // is undone.
        adapter = new FilterCheckboxAdapter(this, items, type, true, this, () -> true);
        // The adapter holds the same map that onFilterItemChecked edits, so its checks stay in
        // step with the selection.
        adapter.setSelectedMap(selected);
        list.setAdapter(adapter);
        findViewById(R.id.b_done).setOnClickListener(v -> {
            // The map goes back as it stands at the tap, so items unchecked here are absent from
            // the result.
            setResult(RESULT_OK, new Intent().putExtra(FilterBottomSheetFragment.SELECTED_IDS_KEY, selected));
            finish();
        });

        // The presenter is taken from the activity component and must be set here before onAttach
        // and loadItems use it.
        new ShowAllFiltersActivityMembersInjector(() -> getActivityComponent().filtersPresenter()).injectMembers(this);
        presenter.onAttach(this);
        presenter.loadItems(type);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a presenter that was never set.
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public void showFilterItems(ArrayList<UserType> loaded) {
        // items is the list the adapter holds, so refilling it and notifying is enough to redraw.
        items.clear();
        items.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterItemChecked(int position, int type, boolean isChecked) {
        // The position indexes items directly because showAll lists them all in order; a check
        // stores the item under its id, and an uncheck removes that id.
        if (isChecked) selected.put(items.get(position).getId(), items.get(position));
        else selected.remove(items.get(position).getId());
    }
}
