package co.valmera.app.ui.tutor.smsrecharge;

import android.os.Bundle;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * Where a tutor buys more SMS for messages to students; opened from the drawer.
 */
public class SmsRechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sms_recharge);
    }
}
