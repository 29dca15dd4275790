/*
 * Shows a tutor's timetable for one day picked from a horizontal date strip, with a vertical list
 * of that day's events loaded in pages through the injected presenter. onViewCreated builds the
 * date list and sets up search, the date strip, the event list and the help banner, in that order.
 * It then loads the date at index 30 if the fragment was asked to do API work or is visible. Every
 * reload goes through fetchTimetable, which sends the date, the search text, the type filters and
 * the class sub-filter to the presenter. The presenter answers through showEvents, showProgress
 * and hideProgress.
 */
package co.valmera.app.ui.tutor.home.timetable.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bf.DatePickerHelper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.valmera.app.R;
import co.valmera.app.data.model.base.TestBaseModel;
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected;
import co.valmera.app.data.model.jwplayer.HelpVideoData;
import co.valmera.app.data.model.student.TestLinkModel;
import co.valmera.app.data.model.timetable.TimetableEvent;
import co.valmera.app.ui.common.utils.adapter.VerticalDateListAdapter;
import co.valmera.app.ui.custom.ScrollCenterLayoutManager;
import co.valmera.app.ui.student.cms.instructions.InstructionsActivity;
import co.valmera.app.ui.student.cms.web.CMSWebviewActivity;
import co.valmera.app.ui.student.testdetails.givetest.WebTestActivity;
import co.valmera.app.ui.tutor.home.timetable.create.CreateEventActivity;
import co.valmera.app.utils.CommonUtils;
import co.valmera.app.utils.DateUtils;
import co.valmera.app.utils.OnboardingUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.datepicker.MaterialDatePicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import co.valmera.app.ui.base.BaseFragment;

import helpers.DeeplinkNavigator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pe.MvpPresenter;
import pe.TimetableView;

import w7.ConfirmationDialog;

import x7.ConfirmationDialogListener;

public class TimeTableFragment extends BaseFragment implements TimetableView {

    /**
     * Each view field is bound by ButterKnife in initViews, so these fields are only usable after
     * that call.
     */
    @BindView(R.id.rv_date_select)
    public RecyclerView rv_date_select;
    @BindView(R.id.tv_date)
    public TextView tv_date;
    @BindView(R.id.rv_timetable)
    public RecyclerView rv_timetable;
    @BindView(R.id.iv_date)
    public ImageView iv_date;
    @BindView(R.id.progressBar)
    public ProgressBar progressBar;
    @BindView(R.id.ll_no_timetable_items)
    public LinearLayout ll_no_timetable_items;
    @BindView(R.id.iv_filter)
    public ImageView iv_filter;
    @BindView(R.id.tv_filter)
    public TextView tv_filter;
    @BindView(R.id.ll_help_videos)
    public LinearLayout ll_help_videos;
    @BindView(R.id.svTimeTable)
    public androidx.appcompat.widget.SearchView svTimeTable;
    @BindView(R.id.tvSearch)
    public TextView tvSearch;
    @BindView(R.id.llSearchLayout)
    public LinearLayout llSearchLayout;


    /**
     * Set in onAttach from the host context; the interface declares nothing, so the cast only
     * checks the host's type.
     */
    public OnFragmentInteractionListener listener;

    /**
     * Injected in initViews, attached to this view right after, and detached in onDestroy.
     */
    @Inject
    public MvpPresenter<TimetableView> presenter;

    public VerticalDateListAdapter dateAdapter;
    /**
     * Built in onViewCreated; index 30 is the initial day, and every reload reads its date through
     * dateAdapter's selected position, so this must be filled before any fetch.
     */
    public ArrayList<VerticalDayModelSelected> dates;
    public TimeTableAdapter timetableAdapter;
    public HelpVideoData helpVideo = null;

    /**
     * Holds the debounced search subscription; setupSearch replaces it and onDestroy disposes it.
     */
    public CompositeDisposable disposables = null;
    /**
     * Carries each change of search text into the debounce chain built in setupSearch.
     */
    public PublishSubject<String> searchSubject = null;
    // Filter types: 1 = classes, 2 = events, 3 = tests
    public HashSet<Integer> selectedFilters = new HashSet<>();
    // 1 when "my classes" is selected in the class filter, else 0
    public int selectedFilter = 0;


    /**
     * The arguments bundle is empty, so onAttach falls back to false for the API-work flag.
     */
    public static TimeTableFragment newInstance() {
        Bundle args = new Bundle();
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag under the key that onAttach reads back with a default of false.
     */
    public static TimeTableFragment newInstanceWithApiWork(boolean toPerformApiWork) {
        Bundle args = new Bundle();
        args.putBoolean("TO_PERFORM_API_WORK",toPerformApiWork);
        TimeTableFragment fragment = new TimeTableFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must implement OnFragmentInteractionListener or a RuntimeException is thrown; the
     * API-work flag is only read when the host qualifies.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
            if(getArguments() != null) {
                performApiWork = getArguments().getBoolean("TO_PERFORM_API_WORK", false);
            }
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timetable, container, false);
        initViews(view);
        return view;
    }

    /**
     * Order matters: views are bound first, then injection creates the presenter, then the
     * presenter is attached; calling presenter.onAttach before inject would hit a null presenter.
     */
    public final void initViews(View view) {
        setUnbinder(ButterKnife.bind(this, view));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    /**
     * Opens the picker preselected on the date currently selected in the strip, parsed as
     * yyyy-MM-dd; a confirmed pick goes to onDateSelected.
     */
    @OnClick(R.id.tv_date)
    public void onDateTextClicked() {
        MaterialDatePicker datePicker = DatePickerHelper.INSTANCE.createDatePicker(DateUtils.getDateOffset(31, false), DateUtils.getDateOffset(30, true),
                DateUtils.parseToCalendar(dates.get(dateAdapter.getSelectedPosition()).getDate(), "yyyy-MM-dd").getTimeInMillis());
        datePicker.addOnPositiveButtonClickListener(this::onDateSelected);
        datePicker.show(getChildFragmentManager(),"MP");
    }

    /**
     * Expands the SearchView only while it is collapsed and hides the label; onSearchClosed shows
     * the label again.
     */
    @OnClick(R.id.tvSearch)
    public void onSearchClicked() {
        if (svTimeTable.isIconified())
        {
            tvSearch.setVisibility(View.GONE);
            svTimeTable.setIconified(false);
        }
    }

    /**
     * Needs dates already built, since the adapter is created from it; scrolling to position 30
     * brings the initial day into view.
     */
    public final void setupDateList() {
        rv_date_select.setHasFixedSize(true);
        rv_date_select.setLayoutManager(new ScrollCenterLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        dateAdapter = new VerticalDateListAdapter(getActivity(), dates);
        dateAdapter.setPreloadCount(30);
        dateAdapter.setOnDateClickListener(this::selectDate);
        rv_date_select.setAdapter(dateAdapter);
        rv_date_select.scrollToPosition(30);
    }

    /**
     * Updates the header text and scroll position, then reloads with refresh true so the new day's
     * events replace the old list rather than being appended.
     */
    private void selectDate(int position) {
        tv_date.setText(presenter.formatDisplayDate(dates.get(position).getDate()));
        rv_date_select.smoothScrollToPosition(position);
        fetchTimetable(dates.get(position).getDate(), true);
    }

    /**
     * The adapter starts with an empty list and gets events only through showEvents.
     */
    public final void setupTimetableList() {
        rv_timetable.setHasFixedSize(true);
        rv_timetable.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        timetableAdapter = new TimeTableAdapter(getActivity(), this.presenter, new ArrayList<>());
        timetableAdapter.setEventActionListener(new TimeTableAdapter.OnEventActionListener() {

            private void onCancelOptionClicked(BottomSheetDialog bottomSheet, View v) {
                bottomSheet.dismiss();
            }

            // Does nothing when the event carries no deeplink model.
            @Override
            public void onDeeplinkClicked(TimetableEvent timetableEvent) {
                if(timetableEvent.getDeeplinkModel() != null) {
                    DeeplinkNavigator.INSTANCE.openDeeplink(requireContext(), timetableEvent.getDeeplinkModel(), null);
                }
            }

            // Builds a two-option sheet with its header hidden; each option acts and then
            // dismisses the sheet, and Cancel only dismisses it.
            @Override
            public void onOptionsClicked(TimetableEvent event) {
                BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
                View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_2_option_new, null);
                LinearLayout header = view.findViewById(co.valmera.fec.R.id.ll_header);
                header.setVisibility(View.GONE);
                TextView tvOption1 = view.findViewById(R.id.tv_option_1);
                TextView tvOption2 = view.findViewById(R.id.tv_option_2);
                TextView tvCancel = view.findViewById(R.id.tv_cancel);

                tvOption1.setText(R.string.label_edit_details);
                tvOption2.setText(R.string.label_delete_event);

                tvOption1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit_pencil_grey, 0, 0, 0);

                tvOption2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cross_round, 0, 0, 0);

                tvOption1.setVisibility(View.VISIBLE);
                tvOption2.setVisibility(View.VISIBLE);

                tvOption1.setOnClickListener(v -> onEditOptionClicked(event, bottomSheet, v));
                tvOption2.setOnClickListener(v -> onDeleteOptionClicked(event, bottomSheet, v));
                tvCancel.setOnClickListener(v -> onCancelOptionClicked(bottomSheet, v));

                bottomSheet.setContentView(view);
                bottomSheet.show();

            }

            private void onEditOptionClicked(TimetableEvent event, BottomSheetDialog bottomSheet, View v) {
                onEditEvent(event);
                bottomSheet.dismiss();
            }

            private void onDeleteOptionClicked(TimetableEvent event, BottomSheetDialog bottomSheet, View v) {
                showDeleteConfirmation(event);
                bottomSheet.dismiss();
            }

            // Edit only opens when the presenter allows editing; otherwise tapping Edit just
            // closes the sheet.
            public void onEditEvent(TimetableEvent event) {
                if (presenter.canEditEvents()) {
                    openEditEvent(event);
                }
            }
        });

        rv_timetable.setAdapter(timetableAdapter);

        // Paging: when the last visible item is the adapter's final item, the next page for the
        // selected date is requested with refresh false so it is appended. For example, with 20
        // items and item 19 visible, 19 + 1 == 20 triggers a load. The isLoading check stops
        // repeated scroll callbacks from firing duplicate requests.
        rv_timetable.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastEvent = layoutManager.findLastVisibleItemPosition();

                if (lastEvent + 1 == recyclerView.getAdapter().getItemCount()) {
                    if (!presenter.isLoading() && presenter.hasMoreData()) {
                        fetchTimetable(dates.get(dateAdapter.getSelectedPosition()).getDate(),false);
                    }
                }
            }
        });
    }

    /**
     * The search plate background is set to white in code.
     */
    public final void setupSearch() {
        svTimeTable.findViewById(R.id.search_plate)
                .setBackgroundColor(getResources().getColor(R.color.white));
        searchSubject = PublishSubject.create();

        // Disposes any earlier subscription so that repeated setup does not leave a second
        // debounce chain reloading the list.
        if (disposables != null) disposables.dispose();
        disposables = new CompositeDisposable();
        // Debounce waits 750 ms after the last keystroke; typing four letters quickly yields one
        // reload. Results are observed on the main thread because fetchTimetable reads the
        // SearchView.
        disposables.add(searchSubject.debounce(750, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((res) -> {
                    onSearchResult(res);
                }, Throwable::printStackTrace));

        svTimeTable.setOnCloseListener(this::onSearchClosed);

        svTimeTable.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; reloads come
                // only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The emitted text is only a trigger: onSearchResult ignores it and fetchTimetable
                // reads the query from svTimeTable again.
                searchSubject.onNext(text);
                return true;
            }
        });
    }

    /**
     * Returning false lets the SearchView still run its default close behaviour after the label is
     * restored.
     */
    private boolean onSearchClosed() {
        tvSearch.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Reloads the currently selected date from the first page, with the latest query read inside
     * fetchTimetable.
     */
    private void onSearchResult(String query) throws Exception {
        fetchTimetable(dates.get(dateAdapter.getSelectedPosition()).getDate(),true);
    }

    /**
     * Always loads index 30, the initial day, whatever is selected in the strip; a null or empty
     * dates list skips both the load and showContent.
     */
    @Override
    public void onDataReady() {

        if (dates != null && dates.size() > 0) {
            fetchTimetable(dates.get(30).getDate(), Boolean.TRUE);
            showContent(true);
        }

    }

    public void onEmptyHook() {

    }

    /**
     * Takes the first non-null help video whose type matches the add-event action. The banner is
     * shown only if one was found and the user can edit events. When getHelpVideos returns null,
     * the banner's visibility and click listener are left untouched. helpVideo is never reset
     * here, so a match from an earlier call is kept.
     */
    public final void setupHelpVideos() {
        if (presenter.getHelpVideos() != null) {
            for (HelpVideoData helpVideoData : presenter.getHelpVideos()) {
                if (helpVideoData != null && helpVideoData.getType().equals(OnboardingUtils.DashboardAction.ADD_TIMETABLE_EVENT.getValue())) {
                    this.helpVideo = helpVideoData;
                    break;
                }
            }

            if (helpVideo != null && presenter.canEditEvents()) {
                ll_help_videos.setVisibility(View.VISIBLE);
                ((TextView) ll_help_videos.findViewById(R.id.tv_help_text)).setText(helpVideo.getButtonText());
            } else {
                ll_help_videos.setVisibility(View.GONE);
            }

            ll_help_videos.setOnClickListener(this::openHelpVideo);
        }
    }

    private void openHelpVideo(View view) {
        DeeplinkNavigator.INSTANCE.openHelpVideo(getActivity(), helpVideo);
    }

    /**
     * Step order matters: dates must exist before setupDateList, and setupTimetableList must run
     * before onDataReady so that results have an adapter. In the condition, && binds tighter than
     * ||, so performApiWork alone is enough to load.
     */
    @Override
    public void onViewCreated(View view) {
        dates = CommonUtils.getDateList(Calendar.getInstance(), 30);
        tv_date.setText(presenter.formatDisplayDate(dates.get(30).getDate()));
        iv_date.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_chevron_down_black, requireContext()));
        iv_filter.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_filter_outline, requireContext()));

        setupSearch();
        setupDateList();
        setupTimetableList();
        setupHelpVideos();

        if (performApiWork || isVisible() && !isFragmentHidden()) {
            onDataReady();
        }
    }

    @Override
    public void showEvents(ArrayList<TimetableEvent> events, String date, Boolean refresh) {
        timetableAdapter.updateEvents(date, refresh, events);
        if (timetableAdapter.getItemCount() < 1) {
            ll_no_timetable_items.setVisibility(View.VISIBLE);
        } else {
            ll_no_timetable_items.setVisibility(View.GONE);
        }
    }

    /**
     * With caching enabled, a request is only sent when the network is available, and otherwise
     * the current list stays as it is. With caching disabled, the request is always sent. The
     * search text is taken from svTimeTable at call time.
     */
    public final void fetchTimetable(String date, Boolean refresh) {
        if (presenter.isCacheEnabled()) {
            if (presenter.isNetworkAvailable())
                presenter.loadTimetable(date, svTimeTable.getQuery().toString(), selectedFilters, selectedFilter, refresh);
        } else {
            presenter.loadTimetable(date, svTimeTable.getQuery().toString(), selectedFilters, selectedFilter, refresh);
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);

    }

    /**
     * Uses request code 9132, the same one as edit, so onActivityResult reloads after either
     * succeeds.
     */
    public void openCreateEvent() {
        startActivityForResult(new Intent(getActivity(), CreateEventActivity.class)
                .putExtra("PARAM_IS_UPDATING", false), 9132);
    }

    /**
     * Deletion is only requested after a positive click; the result comes back through
     * onEventDeleteSuccess. The dialog is shown on the activity's fragment manager, not the child
     * one.
     */
    public final void showDeleteConfirmation(final TimetableEvent event) {
        final ConfirmationDialog dialog = ConfirmationDialog.newInstance(
                getString(R.string.cancel),
                getString(R.string.delete),
                getString(R.string.label_delete_event),
                getString(R.string.label_confirmation_delete_event_timetable));
        dialog.setListener(new ConfirmationDialogListener() {
            @Override
            public void onPositiveClick() {
                dialog.dismiss();
                presenter.deleteEvent(event.getId());
            }

            @Override
            public void onNegativeClick() {
                dialog.dismiss();
            }
        });
        dialog.show(getActivity().getSupportFragmentManager(), ConfirmationDialog.TAG);
    }

    @Override
    public void onEventDeleteSuccess() {
        showMessage(getString(R.string.label_event_delete_success));
        fetchTimetable(dates.get(dateAdapter.getSelectedPosition()).getDate(), true);
    }

    /**
     * The date extra comes from the adapter's selected date, not from the event itself.
     */
    public final void openEditEvent(TimetableEvent event) {
        startActivityForResult(new Intent(getActivity(), CreateEventActivity.class)
                .putExtra("PARAM_IS_UPDATING", true)
                .putExtra("PARAM_EVENT_ID", event.getId())
                .putExtra("PARAM_EVENT_NAME", event.getName())
                .putExtra("PARAM_EVENT_DATE", timetableAdapter.getSelectedDate())
                .putExtra("PARAM_EVENT_TIME", event.getStartTime())
                .putExtra("PARAM_BATCH_NAME", event.getBatchName()), 9132);
    }

    @Override
    public void openTestLink(TestLinkModel.TestLink testLink, TestBaseModel testModel) {
        if (testLink.getOnlineTestType() == OnboardingUtils.QuizSource.PRO_PROFS.getValue()) {
            startActivityForResult(new Intent(getActivity(), WebTestActivity.class)
                    .putExtra("PARAM_TEST", testModel)
                    .putExtra("PARAM_URL", testLink.getUrl()), 1324);
        } else {
            if (testLink.getIsNative() == null || testLink.getIsNative() == OnboardingUtils.TriState.YES.getValue()) {
                startActivity(new Intent(getActivity(), InstructionsActivity.class)
                        .putExtra("PARAM_TEST_ID", testLink.getTestId())
                        .putExtra("PARAM_CMS_ACT", testLink.getCmsAccessToken()));
            } else {
                startActivity(new Intent(getActivity(), CMSWebviewActivity.class)
                        .putExtra("PARAM_CMS_URL", testLink.getUrl()));
            }
        }
    }


    /**
     * The sheet edits filters, a working copy of selectedFilters, so closing it without Apply
     * leaves the active filters unchanged. The class-type group is shown only to users who can
     * edit events.
     */
    @OnClick(R.id.iv_filter)
    public void onFilterClicked() {
        BottomSheetDialog bottomSheet = new BottomSheetDialog(requireContext());
        View view = getLayoutInflater().inflate(R.layout.layout_bottomsheet_checkbox_group, null);

        LinearLayout classLayout = view.findViewById(R.id.ll_class);
        LinearLayout eventsLayout = view.findViewById(R.id.ll_events);
        LinearLayout testsLayout = view.findViewById(R.id.ll_tests);

        MaterialCheckBox classCheckbox = view.findViewById(R.id.cb_class);
        MaterialCheckBox eventCheckbox = view.findViewById(R.id.cb_events);
        MaterialCheckBox testCheckbox = view.findViewById(R.id.cb_tests);

        RadioGroup radioGroup = view.findViewById(R.id.rb_grp);

        ImageView crossButton = view.findViewById(co.valmera.fec.R.id.iv_close);
        TextView clearAll = view.findViewById(R.id.tv_clear_all);
        LinearLayout ll_classesgrp = view.findViewById(R.id.ll_classes_grp);
        if (presenter.canEditEvents()) {
            ll_classesgrp.setVisibility(View.VISIBLE);
        } else {
            ll_classesgrp.setVisibility(View.GONE);
        }

        Button apply = view.findViewById(R.id.btn_apply);

        HashSet<Integer> filters = new HashSet<>();
        filters.addAll(selectedFilters);

        // The boxes are pre-checked before their listeners are attached, so these calls do not run
        // the change handlers.
        if (filters.contains(1)) {
            classCheckbox.setChecked(true);
        }
        if (filters.contains(2)) {
            eventCheckbox.setChecked(true);
        }
        if (filters.contains(3)) {
            testCheckbox.setChecked(true);
        }

        // Tapping a row calls performClick on its checkbox, which toggles it and fires its change
        // listener.
        classLayout.setOnClickListener(v -> onClassRowClicked(classCheckbox, v));
        eventsLayout.setOnClickListener(v -> onEventsRowClicked(eventCheckbox, v));
        testsLayout.setOnClickListener(v -> onTestsRowClicked(testCheckbox, v));

        classCheckbox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onClassFilterChecked(filters, radioGroup, buttonView, isChecked)
        );

        // The class radio buttons are enabled only while the class filter is on. otherClassId is
        // whichever of the two children is not rb_my_classes. For example, selectedFilter 0 checks
        // that other button and selectedFilter 1 checks rb_my_classes.
        if (filters.contains(1)) {
            radioGroup.getChildAt(0).setEnabled(true);
            radioGroup.getChildAt(1).setEnabled(true);
            int otherClassId = radioGroup.getChildAt(0).getId() == R.id.rb_my_classes
                    ? radioGroup.getChildAt(1).getId() : radioGroup.getChildAt(0).getId();
            radioGroup.check(selectedFilter == 1 ? R.id.rb_my_classes : otherClassId);
        } else {
            radioGroup.getChildAt(0).setEnabled(false);
            radioGroup.getChildAt(1).setEnabled(false);
        }

        eventCheckbox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onEventsFilterChecked(filters, buttonView, isChecked)
        );

        testCheckbox.setOnCheckedChangeListener((buttonView, isChecked)
                -> onTestsFilterChecked(filters, buttonView, isChecked)
        );


        clearAll.setOnClickListener(v -> resetFilters(classCheckbox, testCheckbox, eventCheckbox, radioGroup, filters, v));

        crossButton.setOnClickListener(v -> dismissSheet(bottomSheet, v));

        apply.setOnClickListener(v -> applyFilters(filters, radioGroup, bottomSheet, v));

        bottomSheet.setContentView(view);
        bottomSheet.show();
    }

    /**
     * Commits the working copy and reloads from the first page. selectedFilter is read from the
     * radio group whether or not type 1 is chosen. Unchecking the class box or using Clear all
     * checks rb_my_classes, so selectedFilter can be 1 while 1 is absent from filters. The icon
     * becomes the outline version when no filter is set and the coloured version otherwise.
     */
    private void applyFilters(HashSet<Integer> filters, RadioGroup radioGroup, BottomSheetDialog bottomSheet, View v) {
        selectedFilters.clear();
        selectedFilters.addAll(filters);
        selectedFilter = radioGroup.getCheckedRadioButtonId() == R.id.rb_my_classes ? 1 : 0;

        if (filters.isEmpty()) {
            iv_filter.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_filter_outline, requireContext()));
        } else {
            iv_filter.setImageDrawable(CommonUtils.getDrawable(R.drawable.ic_filter_color_primary_14dp, requireContext()));
        }
        fetchTimetable(dates.get(dateAdapter.getSelectedPosition()).getDate(), Boolean.TRUE);
        bottomSheet.dismiss();
    }

    private static void dismissSheet(BottomSheetDialog bottomSheet, View v) {
        bottomSheet.dismiss();
    }

    /**
     * Resets only the sheet's working state; nothing is reloaded until Apply. Unchecking the boxes
     * also fires their handlers, and the final clear ensures the set ends empty.
     */
    private static void resetFilters(MaterialCheckBox classCheckbox, MaterialCheckBox testCheckbox, MaterialCheckBox eventCheckbox, RadioGroup radioGroup, HashSet<Integer> filters, View v) {
        classCheckbox.setChecked(false);
        eventCheckbox.setChecked(false);
        testCheckbox.setChecked(false);
        radioGroup.check(R.id.rb_my_classes);
        filters.clear();
    }

    /**
     * Each type handler adds or removes its number; because filters is a set, adding a number
     * twice is harmless.
     */
    private static void onTestsFilterChecked(HashSet<Integer> filters, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            filters.add(3);
        } else {
            filters.remove(3);
        }
    }

    private static void onEventsFilterChecked(HashSet<Integer> filters, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            filters.add(2);
        } else {
            filters.remove(2);
        }
    }

    /**
     * Unchecking the class filter resets the sub-filter to my classes and disables both radio
     * buttons until the filter is checked again.
     */
    private static void onClassFilterChecked(HashSet<Integer> filters, RadioGroup radioGroup, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            filters.add(1);
            radioGroup.getChildAt(0).setEnabled(true);
            radioGroup.getChildAt(1).setEnabled(true);
        } else {
            filters.remove(1);
            radioGroup.check(R.id.rb_my_classes);
            radioGroup.getChildAt(0).setEnabled(false);
            radioGroup.getChildAt(1).setEnabled(false);
        }
    }

    private static void onTestsRowClicked(MaterialCheckBox testCheckbox, View v) {
        testCheckbox.performClick();
    }

    private static void onEventsRowClicked(MaterialCheckBox eventCheckbox, View v) {
        eventCheckbox.performClick();
    }

    private static void onClassRowClicked(MaterialCheckBox classCheckbox, View v) {
        classCheckbox.performClick();
    }

    /**
     * Detaches the presenter and disposes the search subscription before the base class tears
     * down.
     */
    @Override
    public void onDestroy() {
        if (presenter != null) presenter.onDetach();
        if (disposables != null) disposables.dispose();
        super.onDestroy();

    }

    /**
     * Only code 9132 with RESULT_OK, sent after create or edit, reloads the selected date; other
     * codes, including 1324 from the web test, are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 9132 && resultCode == Activity.RESULT_OK) {
            fetchTimetable(dates.get(dateAdapter.getSelectedPosition()).getDate(), true);
        }
    }

    /**
     * The picker supplies epoch milliseconds, which are formatted as yyyy-MM-dd and looked up in
     * the strip; a negative position means the date is not in the strip, and the pick is then
     * ignored. Unlike selectDate, this sets the adapter's selected position directly.
     */
    private void onDateSelected(Object selectedDate) {
        String stringDate = DateUtils.formatDate((Long) selectedDate, "yyyy-MM-dd");
        int selectedPos = dateAdapter.getPositionForDate(stringDate);
        if(selectedPos >= 0) {
            tv_date.setText(presenter.formatDisplayDate(dates.get(selectedPos).getDate()));
            rv_date_select.smoothScrollToPosition(selectedPos);
            dateAdapter.setSelectedPosition(selectedPos);
            fetchTimetable(dates.get(selectedPos).getDate(), true);
        }
    }

    /**
     * Declares no methods; hosts implement it only to pass the check in onAttach.
     */
    public interface OnFragmentInteractionListener {

    }
}
