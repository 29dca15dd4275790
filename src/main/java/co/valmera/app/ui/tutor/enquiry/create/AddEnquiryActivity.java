/*
 * Hosts the enquiry details form for creating a new enquiry and hands the saved enquiry to the
 * injected presenter. onCreate inflates the layout, injects and attaches the presenter, then
 * places the details fragment prefilled with the name and mobile extras from the launching intent.
 * When the fragment reports a save, the presenter posts the enquiry and calls back
 * closeWithSuccess, which returns RESULT_OK. Back and the toolbar close button finish without
 * setting a result.
 */
package co.valmera.app.ui.tutor.enquiry.create;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import co.valmera.app.data.model.enquiry.Enquiry;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.ui.base.Selectable;
import co.valmera.app.ui.tutor.enquiry.enterdetails.EnquiryDetailsFragment;
import co.valmera.fec.R;


import java.util.ArrayList;

import javax.inject.Inject;

import mvp.MvpPresenter;
import mvp.MvpView;

public class AddEnquiryActivity extends BaseActivity implements MvpView, EnquiryDetailsFragment.EnquiryDetailsListener {

    @Inject
    public MvpPresenter<MvpView> presenter;

    @Override
    public void showItems(ArrayList<? extends Selectable> list) {

    }

    /**
     * Binding and injection must come before onAttach, because presenter stays null until
     * getActivityComponent().inject fills it.
     */
    public final void initDependencies() {
        setUnbinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.onAttach(this);
    }

    public final void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(co.valmera.app.R.drawable.ic_close_cross);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle(co.valmera.app.R.string.add_enquiry);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public final void showEnquiryFragment() {
        setupToolbar();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The null first argument and the two true flags are passed as they stand; getStringExtra
        // returns null for a missing name or mobile extra, so the form may start empty.
        EnquiryDetailsFragment fragment = EnquiryDetailsFragment.newInstance(null, true, getIntent().getStringExtra("PARAM_NAME"), getIntent().getStringExtra("PARAM_MOBILE"), true);
        fragmentTransaction.replace(co.valmera.app.R.id.frame_layout, fragment, EnquiryDetailsFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Finishing here leaves the result unset, so the caller gets Android's default cancelled
     * result rather than RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(co.valmera.app.R.layout.activity_create_batch);
        initDependencies();
        showEnquiryFragment();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) presenter.onDetach();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEnquirySaved(Enquiry newEnquiry) {
        // A tutor's enquiry goes to themselves; for anyone else the caretaker id is -1, which
        // addEnquiry sends as a null tutor id.
        presenter.addEnquiry(newEnquiry, presenter.getCaretakerId());
    }

    /**
     * The presenter calls this after a successful post; this is the only place the screen sets
     * RESULT_OK.
     */
    @Override
    public void closeWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
