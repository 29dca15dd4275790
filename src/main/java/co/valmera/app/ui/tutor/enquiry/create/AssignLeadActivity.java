/*
 * Lets the user pick one tutor as lead, either returning the choice to the caller or, for type 2,
 * assigning a set of enquiries to that tutor through the presenter. onCreate requires a PARAM_TYPE
 * extra, starts the tutor fetch, reads any preselected item and JSON body, then installs a
 * single-item selector fragment that showItems fills when tutors arrive. The fragment's done
 * action leads through submitSelection to returnSelection. Premium plans get an add-new option
 * that opens the co-owner screen and refetches tutors when it returns OK.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.common.utils.singleitemselector.SelectSingleItemFragment;
import co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails.CownerDetailsActivity;
import co.valmera.fec.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import java.util.ArrayList;

import javax.inject.Inject;

import mvp.MvpPresenter;
import mvp.MvpView;

public class AssignLeadActivity extends BaseActivity implements MvpView {


    /**
     * Request code that links the co-owner screen's result back to onActivityResult.
     */
    private static final int RC_ADD_COWNER_REQUEST = 435;

    @Inject
    public MvpPresenter<MvpView> presenter;

    public SelectSingleItemFragment fragment;
    /**
     * Item preselected by the caller; it is applied again each time a new list arrives.
     */
    public Selectable selectedItem;
    public ArrayList<? extends Selectable> items;
    /**
     * Request body for type 2, read from the param_send_json extra; it stays empty when that extra
     * is absent.
     */
    public String sendJson = "";

    private void submitSelection() {
        // Nothing happens when no item is selected, so pressing done without a choice keeps the
        // screen open.
        if (fragment.getSelectedItem() != null) {
            returnSelection(fragment.getSelectedItem());
        }
    }

    @Override
    public void showItems(ArrayList<? extends Selectable> list) {
        items = list;
        fragment.setItems(items);
        // The selection is set after setItems, so it is matched against the new list.
        if (selectedItem != null && items != null) {
            fragment.setSelectedItem(selectedItem);
        }
    }

    public final void returnSelection(Selectable item) {
        // type 2: assign the chosen lead to the enquiries sent as JSON
        if (getIntent().getIntExtra("PARAM_TYPE", -1) == 2) {
            // The caller's JSON gains an assignedTo key holding the chosen item's id. This path
            // does not finish the activity itself; it waits for the presenter to call
            // closeWithSuccess.
            JsonObject requestUpdate = JsonParser.parseString(sendJson).getAsJsonObject();
            requestUpdate.addProperty("assignedTo", item.getItemId());
            presenter.assignMultiEnquiries(requestUpdate);
        } else {
            Intent intent = new Intent();
            intent.putExtra("param_selected_item", item);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Unlike the add screen there is no ButterKnife binding here, but injection must still come
     * before onAttach because presenter is null until then.
     */
    public final void initDependencies() {
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(co.valmera.app.R.drawable.ic_arrow_back);
        setSupportActionBar(toolBar);

        getSupportActionBar().setTitle(co.valmera.app.R.string.assign_lead);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showSelectorFragment() {
        setupToolbar();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment starts with items, which is empty when PARAM_TYPE was given; the tutor
        // response later replaces that list through showItems.
        fragment = SelectSingleItemFragment.newInstance(true, items, false, true);
        fragment.setOnDoneListener(() -> submitSelection());
        fragmentTransaction.replace(co.valmera.app.R.id.frame_layout, fragment, SelectSingleItemFragment.TAG).addToBackStack(SelectSingleItemFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Returns RESULT_OK with an empty intent, so back, home and a finished assignment all report
     * success to the caller, with no param_selected_item extra.
     */
    @Override
    public void closeWithSuccess() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the co-owner screen refetches tutors, so the newly added co-owner
        // can appear in the list.
        if (requestCode == RC_ADD_COWNER_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (presenter != null)
                    presenter.fetchTutors();
            }
        }
    }

    @Override
    public void onBackPressed() {
        closeWithSuccess();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(co.valmera.app.R.layout.activity_assign_lead);
        initDependencies();
        // Without PARAM_TYPE the screen shows an error and finishes; the fetch and the extras are
        // read only when the extra is present.
        if (getIntent().hasExtra("PARAM_TYPE")) {
            items = new ArrayList<>();
            presenter.fetchTutors();
            selectedItem = getIntent().getParcelableExtra("param_selected_item");
            if (getIntent().hasExtra("param_send_json")) {
                sendJson = getIntent().getStringExtra("param_send_json");
            }
        } else {
            showToast(getString(co.valmera.app.R.string.error_in_selection));
            finish();
        }
        showSelectorFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The add-new option is inflated only on premium plans; otherwise the menu has no items.
        if(presenter!=null && presenter.isPremiumPlan()){
            getMenuInflater().inflate(co.valmera.app.R.menu.menu_single_option, menu);
            menu.findItem(co.valmera.app.R.id.option_1).setTitle(co.valmera.app.R.string.add_new);
        }
        return true;

    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeWithSuccess();
            return true;
        }
        if (item.getItemId() == co.valmera.app.R.id.option_1) { // add new
            // The plan is checked again before opening the co-owner screen, and 84 is passed as
            // the co-owner type as it stands.
            if(presenter!=null && presenter.isPremiumPlan()) { // Redirect to add co-owner screen
                Intent intent = new Intent(this, CownerDetailsActivity.class);
                intent.putExtra("param_cowner_type", 84);
                startActivityForResult(intent, RC_ADD_COWNER_REQUEST);

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
