/*
 * Shows a bottom sheet for filtering recipients, batches, courses and app-download options, and
 * hands the final choice to SelectRecipientActivity. The item lists passed in are copied, but the
 * selection maps, keyed by item id, are kept and edited in place. Checkbox adapters report clicks
 * through onFilterItemChecked and onAppDownloadChecked, and updateSelectionState re-derives which
 * sections stay enabled after each app-download change. The first two app-download entries act as
 * switches: position 0 alone locks batches and recipients, position 1 alone locks courses and
 * recipients, and both together lock all three. Full batch and course lists open in
 * ShowAllFiltersActivity, whose result replaces the matching map.
 */
package co.valmera.app.ui.common.chat.chatwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.valmera.app.R;
import co.valmera.app.data.model.chatV2.filters.AppDownloads;
import co.valmera.app.data.model.chatV2.filters.UserType;
import co.valmera.app.ui.common.chatV2.selectrecipient.SelectRecipientActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import extensions.ValueUtils;

public class FilterBottomSheetFragment extends BottomSheetDialogFragment implements FilterCheckboxAdapter.OnFilterCheckedListener, AppDownloadsAdapter.AppDownloadsListener {

    /**
     * The request codes separate the two results in onActivityResult. The keys name the extras
     * exchanged with ShowAllFiltersActivity, where the type is 1 for batches and 2 for courses,
     * the same codes the checkbox adapters use.
     */
    public static int BATCHES_REQUEST_CODE = 200;
    public static int COURSES_REQUEST_CODE = 201;
    public static String SELECTED_IDS_KEY = "SELECTED_IDS";
    public static String EXTRA_TYPE_KEY = "EXTRA_TYPE";

    public Dialog dialog;
    public ImageView closeButton;
    public TextView clearFiltersText,batchesSelectedText,coursesSelectedText
                    ,viewAllBatchesText,viewAllCoursesText,appDownloadsFilterText;
    public Button applyButton;
    public RecyclerView recipientsRecyclerView,batchesRecyclerView,coursesRecyclerView,appDownloadsRecyclerView;
    public LinearLayout recipientsLayout,batchesLayout,coursesLayout,appDownloadsLayout;
    public List<UserType> recipients = new ArrayList<>();
    public List<UserType> batches = new ArrayList<>();
    public List<UserType> courses = new ArrayList<>();
    public List<UserType> appDownloads = new ArrayList<>();
    public FilterCheckboxAdapter recipientsAdapter,batchesAdapter,coursesAdapter;

    public AppDownloadsAdapter appDownloadsAdapter;
    /**
     * Because the constructor keeps the caller's maps, every put, remove and clear here is visible
     * to the caller, until onActivityResult swaps in a new batches or courses map.
     */
    public HashMap<Integer, UserType> recipientsSelectedMap;
    public HashMap<Integer, UserType> batchesSelectedMap;
    public HashMap<Integer, UserType> coursesSelectedMap;
    public HashMap<Integer, UserType> appDownloadsSelectedMap;
    /**
     * False while recipients are chosen and app downloads exist; returned through the listener
     * method isRecipientsSelectable.
     */
    public Boolean recipientsSelectable = Boolean.TRUE;
    public Boolean hasAppDownloads = Boolean.FALSE;
    /**
     * Mirror whether app-download positions 0 and 1 are selected and feed updateSelectionState.
     */
    public Boolean allAppDownloadsSelected = Boolean.FALSE;
    public Boolean allBatchesSelected = Boolean.FALSE;
    public String sectionName;
    /**
     * Per-section enable flags, set by setEnabledState and updateSelectionState and read by the
     * adapters through the lambdas given in setupAdapters.
     */
    public Boolean recipientsEnabled = true,batchesEnabled = true,coursesEnabled = true;

    /**
     * Copying the lists means reordering in onActivityResult leaves the caller's lists untouched.
     * A null appDownloads leaves that list empty and sectionName null, which hides the section in
     * onCreateView.
     */
    public FilterBottomSheetFragment(List<UserType> recipients,List<UserType> batches,List<UserType> courses,AppDownloads appDownloads, HashMap<Integer, UserType> recipientsSelectedMap, HashMap<Integer, UserType> batchesSelectedMap, HashMap<Integer, UserType> coursesSelectedMap,HashMap<Integer, UserType> appDownloadsSelectedMap) {
        super();
        this.recipients.addAll(recipients);
        this.batches.addAll(batches);
        this.courses.addAll(courses);
        this.recipientsSelectedMap = recipientsSelectedMap;
        this.batchesSelectedMap = batchesSelectedMap;
        this.coursesSelectedMap = coursesSelectedMap;
        if (appDownloads!=null){
            this.appDownloads.addAll(appDownloads.getAppDownloadsList());
            this.sectionName = appDownloads.getSectionName();
        }
        this.appDownloadsSelectedMap = appDownloadsSelectedMap;
    }

    /**
     * The system's form, for re-creating the sheet after a rotation or a restored process. The
     * caller's lists and maps are gone then, so the re-created sheet closes itself in onCreate.
     */
    public FilterBottomSheetFragment() {
        this(new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), null, new HashMap<>(), new HashMap<>(), new HashMap<>(), new HashMap<>());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_filter_bottom_sheet, container, false);
        dialog = getDialog();
        closeButton = view.findViewById(R.id.close);
        clearFiltersText = view.findViewById(R.id.clear_filters);
        batchesSelectedText = view.findViewById(R.id.batches_selected);
        coursesSelectedText = view.findViewById(R.id.courses_selected);
        viewAllBatchesText = view.findViewById(R.id.view_all_batches);
        viewAllCoursesText = view.findViewById(R.id.view_all_courses);
        recipientsRecyclerView = view.findViewById(co.valmera.fec.R.id.recipients_recyclerview);
        batchesRecyclerView = view.findViewById(R.id.batches_recyclerview);
        coursesRecyclerView = view.findViewById(R.id.courses_recyclerview);
        applyButton = view.findViewById(R.id.apply_button);
        recipientsLayout = view.findViewById(R.id.recipients_layout);
        batchesLayout = view.findViewById(R.id.batches_layout);
        coursesLayout = view.findViewById(R.id.courses_layout);
        appDownloadsLayout = view.findViewById(R.id.ll_appdownloads_filter);
        appDownloadsFilterText = view.findViewById(R.id.tv_appdownloads_filter);
        appDownloadsRecyclerView = view.findViewById(R.id.appdownloads_recyclerview);

        // Empty sections are hidden; the recipients section stays visible even when its list is
        // empty.
        appDownloadsLayout.setVisibility(ValueUtils.toVisibility(!appDownloads.isEmpty()));
        hasAppDownloads = !appDownloads.isEmpty();
        coursesLayout.setVisibility(ValueUtils.toVisibility(!courses.isEmpty()));
        batchesLayout.setVisibility(ValueUtils.toVisibility(!batches.isEmpty()));

        setupAdapters();
        setupClickListeners();
        // Recipients already chosen on entry lock the app-download section, the same rule
        // onFilterItemChecked applies while the sheet is open.
        if (hasAppDownloads && !recipientsSelectedMap.isEmpty()){
            recipientsSelectable = Boolean.FALSE;
            appDownloadsLayout.setAlpha(0.4f);
        }
        if (hasAppDownloads){
            // Switch state starts from whether the ids at positions 0 and 1 are already in the
            // map; the size check keeps a one-entry list from reading position 1.
            allAppDownloadsSelected = appDownloadsSelectedMap.containsKey(appDownloads.get(0).getId());
            allBatchesSelected = appDownloads.size() > 1 && appDownloadsSelectedMap.containsKey(appDownloads.get(1).getId());
        }
        // Must run after setupAdapters, since it calls setSelectedMap on batchesAdapter and
        // coursesAdapter.
        updateSelectionState(allAppDownloadsSelected,allBatchesSelected);
        // Once the dialog shows, the sheet opens fully expanded instead of at its peek height.
        getDialog().setOnShowListener(dialogInterface -> expandBottomSheet(dialogInterface));
        return view;
    }

    /**
     * Starts with every section enabled and then applies the switches, so unchecking a switch
     * undoes its lock. Example: position 0 checked, position 1 not, batches map holding 3 ids:
     * batches is cleared and disabled, recipients disabled, courses left enabled, and the batch
     * label then reads 0. With both switches checked all three sections are disabled and batches
     * and courses cleared, while the recipient map is left as it is.
     */
    public final void updateSelectionState(boolean isAllAppDownloadsSelected,boolean isAllBatchesSelected){

        setEnabledState(true);

        if (isAllAppDownloadsSelected){
            if (isAllBatchesSelected)
            {
                setEnabledState(false);
                batchesSelectedMap.clear();
                batchesAdapter.setSelectedMap(batchesSelectedMap);
                coursesSelectedMap.clear();
                coursesAdapter.setSelectedMap(coursesSelectedMap);
            }
            else {
                batchesLayout.setAlpha(0.4f);
                recipientsLayout.setAlpha(0.4f);
                batchesSelectedMap.clear();
                batchesAdapter.setSelectedMap(batchesSelectedMap);
                batchesEnabled = recipientsEnabled = false;
            }

        }
        else {

            if (isAllBatchesSelected){
                coursesLayout.setAlpha(0.4f);
                recipientsLayout.setAlpha(0.4f);
                coursesSelectedMap.clear();
                coursesAdapter.setSelectedMap(coursesSelectedMap);
                coursesEnabled = recipientsEnabled = false;
            }
        }

        batchesSelectedText.setText(getString(R.string.batches_selected, batchesSelectedMap.size()));
        coursesSelectedText.setText(getString(R.string.courses_selected,coursesSelectedMap.size()));
    }

    /**
     * Casts to the BottomSheetDialog that BottomSheetDialogFragment creates; design_bottom_sheet
     * is the Material container whose behavior is switched to expanded.
     */
    public static void expandBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public HashMap<Integer, UserType> getAppDownloadsSelectedMap() {
        return appDownloadsSelectedMap;
    }

    private boolean isRecipientsEnabled() {
        return recipientsEnabled;
    }
    private boolean areBatchesEnabled() {
        return batchesEnabled;
    }
    private boolean areCoursesEnabled() {
        return coursesEnabled;
    }

    public final void setupAdapters() {

        recipientsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The integer is the section type that comes back in onFilterItemChecked: 0 recipients, 1
        // batches, 2 courses. The lambda lets the adapter read the current enable flag when it
        // asks, not a copy taken here.
        recipientsAdapter = new FilterCheckboxAdapter(getActivity(), recipients,0, true,this,() -> isRecipientsEnabled());

        recipientsAdapter.setSelectedMap(recipientsSelectedMap);
        recipientsRecyclerView.setAdapter(recipientsAdapter);

        batchesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        batchesAdapter = new FilterCheckboxAdapter(getActivity(), batches,1, false,this,() -> areBatchesEnabled());

        batchesAdapter.setSelectedMap(batchesSelectedMap);
        batchesRecyclerView.setAdapter(batchesAdapter);

        coursesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        coursesAdapter = new FilterCheckboxAdapter(getActivity(), courses,2, false,this,() -> areCoursesEnabled());

        coursesAdapter.setSelectedMap(coursesSelectedMap);
        coursesRecyclerView.setAdapter(coursesAdapter);

        if (hasAppDownloads){
            // A horizontal staggered grid uses its span count as the number of rows. Five entries
            // lay out in two rows scrolling sideways, and a single entry gets one row.
            int spanCount;
                if (appDownloads.size() > 1){
                    spanCount = 2;
                }
                else {
                    spanCount = 1;
                }
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, LinearLayoutManager.HORIZONTAL);
            appDownloadsRecyclerView.setLayoutManager(layoutManager);
            appDownloadsAdapter = new AppDownloadsAdapter(getActivity(), appDownloads,this);
            appDownloadsRecyclerView.setAdapter(appDownloadsAdapter);
            appDownloadsFilterText.setText(sectionName);
        }

        batchesSelectedText.setText(getString(R.string.batches_selected, batchesSelectedMap.size()));
        coursesSelectedText.setText(getString(R.string.courses_selected,coursesSelectedMap.size()));
    }

    public final void setupClickListeners() {
        closeButton.setOnClickListener(this::onCloseClicked);

        viewAllBatchesText.setOnClickListener(this::onViewAllBatchesClicked);

        viewAllCoursesText.setOnClickListener(this::onViewAllCoursesClicked);

        clearFiltersText.setOnClickListener(this::onClearFiltersClicked);

        applyButton.setOnClickListener(this::onApplyClicked);
    }

    /**
     * Sets all three flags together; 0.4 alpha is the disabled look also used for locked sections
     * elsewhere.
     */
    public final void setEnabledState(boolean enabledState){
        float transparency = enabledState ? 1.0f : 0.4f;
        recipientsEnabled = batchesEnabled = coursesEnabled = enabledState;
        batchesLayout.setAlpha(transparency);
        coursesLayout.setAlpha(transparency);
        recipientsLayout.setAlpha(transparency);
    }

    //region onClick

    private void onCloseClicked(View view){
        dialog.dismiss();
    }

    private void onViewAllBatchesClicked(View view){
        // The enable flag that governs the batch checkboxes also blocks opening the full list; the
        // current map goes along as a Serializable extra.
        if (batchesAdapter.enabledChecker.isEnabled()){
            Intent intent = new Intent(getActivity(),ShowAllFiltersActivity.class);
            intent.putExtra(EXTRA_TYPE_KEY,1);
            intent.putExtra(SELECTED_IDS_KEY,batchesSelectedMap);
            // Started on the host activity, so the result reaches that activity's onActivityResult
            // under BATCHES_REQUEST_CODE.
            getActivity().startActivityForResult(intent,BATCHES_REQUEST_CODE);
        }

    }

    private void onViewAllCoursesClicked(View view){
        if (coursesAdapter.enabledChecker.isEnabled()) {
            Intent intent = new Intent(getActivity(), ShowAllFiltersActivity.class);
            intent.putExtra(EXTRA_TYPE_KEY, 2);
            intent.putExtra(SELECTED_IDS_KEY, coursesSelectedMap);
            getActivity().startActivityForResult(intent, COURSES_REQUEST_CODE);
        }
    }

    /**
     * Clears the maps in place, so the caller's maps empty too.
     */
    private void onClearFiltersClicked(View view){
        recipientsSelectedMap.clear();
        recipientsAdapter.setSelectedMap(recipientsSelectedMap);
        batchesSelectedMap.clear();
        batchesAdapter.setSelectedMap(batchesSelectedMap);
        coursesSelectedMap.clear();
        coursesAdapter.setSelectedMap(coursesSelectedMap);

        // With app downloads present, both switches and the recipient lock are reset, and
        // updateSelectionState re-enables every section. The adapter is only redrawn, since the
        // map it shares was cleared in place.
        if (hasAppDownloads){
            allAppDownloadsSelected = allBatchesSelected = Boolean.FALSE;
            recipientsSelectable = true;
            appDownloadsLayout.setAlpha(1.0f);
            appDownloadsSelectedMap.clear();
            appDownloadsAdapter.notifyDataSetChanged();
            updateSelectionState(allAppDownloadsSelected,allBatchesSelected);
        }

        // Refreshes the labels for sheets without app downloads, where updateSelectionState is not
        // called.
        batchesSelectedText.setText(getString(R.string.batches_selected, batchesSelectedMap.size()));
        coursesSelectedText.setText(getString(R.string.courses_selected,coursesSelectedMap.size()));
    }

    @Override
    public void onAppDownloadChecked(int position, boolean isChecked) {
        if (isChecked){
            appDownloadsSelectedMap.put(appDownloads.get(position).getId(),appDownloads.get(position));
            switch (position){
                case 0:
                    allAppDownloadsSelected = Boolean.TRUE;
                    break;
                case 1:
                    allBatchesSelected = Boolean.TRUE;
                    break;
            }
        }
        else {
            switch (position) {
                case 0:
                    allAppDownloadsSelected = Boolean.FALSE;
                    break;
                case 1:
                    allBatchesSelected = Boolean.FALSE;
                    break;
            }
            appDownloadsSelectedMap.remove(appDownloads.get(position).getId());
        }

        updateSelectionState(allAppDownloadsSelected,allBatchesSelected);
    }

    @Override
    public boolean isRecipientsSelectable() {
        return recipientsSelectable;
    }

    @Override
    public void onFilterItemChecked(int position, int type, boolean isChecked) {
        switch (type){
            case 0:
                if (isChecked){
                    if (hasAppDownloads){
                        recipientsSelectable = false;
                        appDownloadsLayout.setAlpha(0.4f);
                    }
                    // Keyed by id, so checking the same item twice keeps a single entry.
                    recipientsSelectedMap.put(recipients.get(position).getId(),recipients.get(position));
                }
                else {
                    recipientsSelectedMap.remove(recipients.get(position).getId());
                    if (hasAppDownloads){
                        // The lock lifts only when the last recipient goes. With two chosen,
                        // unchecking one keeps the lock; unchecking the second clears it and
                        // restores full alpha.
                        recipientsSelectable = recipientsSelectedMap.isEmpty();
                        if (recipientsSelectedMap.isEmpty()){
                            appDownloadsLayout.setAlpha(1.0f);
                        }
                    }
                }
                break;

            case 1:
                if (isChecked){
                    batchesSelectedMap.put(batches.get(position).getId(),batches.get(position));
                }
                else {
                    batchesSelectedMap.remove(batches.get(position).getId());
                }

                batchesSelectedText.setText(getString(R.string.batches_selected, batchesSelectedMap.size()));
                break;

            case 2:
                if (isChecked){
                    coursesSelectedMap.put(courses.get(position).getId(),courses.get(position));
                }
                else {
                    coursesSelectedMap.remove(courses.get(position).getId());
                }

                coursesSelectedText.setText(getString(R.string.courses_selected,coursesSelectedMap.size()));
                break;
        }
    }

    /**
     * Requires the host to be SelectRecipientActivity. It hands over the current lists and maps,
     * including any map replaced in onActivityResult, before the sheet closes.
     */
    private void onApplyClicked(View view){
        ((SelectRecipientActivity)getActivity()).onFiltersApplied(recipients,batches,courses,appDownloads,recipientsSelectedMap,batchesSelectedMap,coursesSelectedMap,appDownloadsSelectedMap);
        dialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BATCHES_REQUEST_CODE){
            if (resultCode == Activity.RESULT_OK){
                // The returned map replaces the field, which from here no longer refers to the map
                // the caller passed in; onApplyClicked hands over this new one.
                batchesSelectedMap = (HashMap<Integer, UserType>) data.getSerializableExtra(SELECTED_IDS_KEY);
                batchesSelectedText.setText(getString(R.string.batches_selected,batchesSelectedMap.size()));
                if (batchesSelectedMap.size() > 0){
                    // Each selected batch moves to the front: entries with its id are removed and
                    // the selected object is inserted at index 0. Example: [A1, B2, C3] with {3}
                    // selected becomes [C3, A1, B2]; with several keys, the last one iterated ends
                    // up first.
                    for (Integer key: batchesSelectedMap.keySet()){
                        List<UserType> tempList = new ArrayList<>();
                        for (UserType type: batches){
                            if (type.getId() == key){
                                tempList.add(type);
                            }
                        }
                        batches.removeAll(tempList);
                        batches.add(0,batchesSelectedMap.get(key));
                    }
                }

                // The adapter still held the replaced map, so it is given the new one.
                batchesAdapter.setSelectedMap(batchesSelectedMap);
            }
        }
        else if (requestCode == COURSES_REQUEST_CODE && resultCode == Activity.RESULT_OK){
            coursesSelectedMap = (HashMap<Integer, UserType>) data.getSerializableExtra(SELECTED_IDS_KEY);
            coursesSelectedText.setText(getString(R.string.courses_selected,coursesSelectedMap.size()));
            if (coursesSelectedMap.size() > 0){
                // Unlike batches, a selected course is removed if an equal entry exists and then
                // appended, so selected courses collect at the end of the list.
                for (Integer key: coursesSelectedMap.keySet()){
                    if (courses.contains(coursesSelectedMap.get(key))){
                        courses.remove(coursesSelectedMap.get(key));
                    }
                    courses.add(coursesSelectedMap.get(key));
                }
            }

            coursesAdapter.setSelectedMap(coursesSelectedMap);
        }
    }

    //endregion

}
