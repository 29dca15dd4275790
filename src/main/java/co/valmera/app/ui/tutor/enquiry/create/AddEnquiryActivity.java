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

import presenter.DetachablePresenter;

import java.util.ArrayList;

import javax.inject.Inject;

import mvp.MvpPresenter;
import mvp.MvpView;

/**
 * Hosts the enquiry-details form and sends the saved enquiry through the presenter. The caller
 * gets RESULT_OK only after the server accepts it.
 */
public class AddEnquiryActivity extends BaseActivity implements MvpView, EnquiryDetailsFragment.EnquiryDetailsListener {

    @Inject
    public MvpPresenter<MvpView> presenter;

    @Override
    public void showItems(ArrayList<? extends Selectable> list) {

    }

    public final void initDependencies() {
        setUnBinder(ButterKnife.bind(this));
        getActivityComponent().inject(this);
        presenter.setView(this);
    }

    public final void setupToolbar() {
        Toolbar toolBar = findViewById(R.id.toolbar);
        toolBar.setNavigationIcon(co.valmera.app.R.drawable.ic_close_cross);
        setSupportActionBar(toolBar);
        getSupportActionBar().v(co.valmera.app.R.string.add_enquiry);
        getSupportActionBar().n(true);
    }

    public final void showEnquiryFragment() {
        setupToolbar();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().m();
        // The enquiry starts empty. Name and mobile are prefilled from the intent and are null
        // when those extras are absent.
        EnquiryDetailsFragment fragment = EnquiryDetailsFragment.newInstance(null, true, getIntent().getStringExtra("PARAM_NAME"), getIntent().getStringExtra("PARAM_MOBILE"), true);
        fragmentTransaction.s(co.valmera.app.R.id.frame_layout, fragment, EnquiryDetailsFragment.TAG);
        fragmentTransaction.i();
    }

    @Override
    public void onBackPressed() {
        // Leaves without setResult, so the caller sees the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(co.valmera.app.R.layout.activity_create_batch);
        // Injection and setView must come before the fragment, because saving the form calls into
        // the presenter.
        initDependencies();
        showEnquiryFragment();
    }

    @Override
    public void onDestroy() {
        // Detaching makes later request callbacks return early instead of touching a destroyed
        // screen.
        if (presenter != null) ((DetachablePresenter) presenter).detachView();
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
        // When the pending count equals the caretaker id, -1 is passed and addEnquiry sends it as
        // a null tutor id. Any other count is sent as is.
        presenter.addEnquiry(newEnquiry, (presenter.getPendingCount() == presenter.getCaretakerId()) ?  -1 : presenter.getPendingCount());
    }

    @Override
    public void closeWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
