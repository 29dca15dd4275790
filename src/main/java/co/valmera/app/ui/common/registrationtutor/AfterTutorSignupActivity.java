package co.valmera.app.ui.common.registrationtutor;

import android.os.Bundle;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * Where a new tutor lands after the intro: the appointment is booked, and the organisation will
 * call back on the contact given.
 */
public class AfterTutorSignupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_tutor_signup);
        String contact = getIntent().getStringExtra("param_mobile_number_or_email");
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.tutor_signup_thanks, contact));
        findViewById(R.id.b_done).setOnClickListener(v -> finish());
    }
}
