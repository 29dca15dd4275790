package co.valmera.app.ui.tutor.batchdetails.settings.coownerdetails;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The co-owner form that premium plans reach from the lead picker's "Add new". This build serves
 * no premium plan, so the screen is only its title; back returns without adding anyone.
 */
public class CownerDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.add_new);
    }
}
