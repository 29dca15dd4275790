package co.valmera.app.ui.tutor.feemanagement;

import android.os.Bundle;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The fee payments of a tutor's students, or of a parent's linked child; opened from the drawer.
 */
public class PaymentsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.payments);
    }
}
