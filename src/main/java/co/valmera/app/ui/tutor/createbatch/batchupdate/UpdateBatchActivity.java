package co.valmera.app.ui.tutor.createbatch.batchupdate;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import co.valmera.app.R;
import co.valmera.app.data.model.base.BatchBaseModel;
import co.valmera.app.ui.base.BaseActivity;

/**
 * The batch's details form, reached from the test wizard to add the batch's subjects. Here it is
 * only its title (the batch's name); back returns without a change.
 */
public class UpdateBatchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_batch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        BatchBaseModel batch = getIntent().getParcelableExtra("param_batch_details");
        getSupportActionBar().setTitle(batch != null ? batch.getName() : getString(R.string.add_batch_details));
    }
}
