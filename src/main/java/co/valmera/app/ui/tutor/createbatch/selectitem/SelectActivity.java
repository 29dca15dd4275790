package co.valmera.app.ui.tutor.createbatch.selectitem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.base.NameId;
import co.valmera.app.ui.base.BaseActivity;
import co.valmera.app.utils.AppConstants;

import java.util.ArrayList;

/**
 * Picks one of the items it is given (a batch's subjects or faculties). Extras in:
 * param_selectable_list (ArrayList of NameId), param_selected_item (the current pick, marked),
 * param_add_option_type (AppConstants.ADD_OPTION_TYPE). A tap returns RESULT_OK with the list,
 * the type and the picked item as param_selected_item; back returns RESULT_CANCELED with the list
 * and the type.
 */
public class SelectActivity extends BaseActivity {

    private ArrayList<NameId> items;
    private AppConstants.ADD_OPTION_TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select);
        items = getIntent().getParcelableArrayListExtra("param_selectable_list");
        if (items == null) items = new ArrayList<>();
        type = (AppConstants.ADD_OPTION_TYPE) getIntent().getSerializableExtra("param_add_option_type");
        setTitle(type == AppConstants.ADD_OPTION_TYPE.Faculty ? R.string.select_faculty : R.string.select_subject);
        NameId selected = getIntent().getParcelableExtra("param_selected_item");

        LinearLayout list = findViewById(R.id.ll_select_items);
        for (NameId item : items) {
            TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_select, list, false);
            row.setText(item.getName());
            row.setSelected(selected != null && selected.getId() == item.getId());
            row.setOnClickListener(v -> {
                setResult(RESULT_OK, result().putExtra("param_selected_item", item));
                finish();
            });
            list.addView(row);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, result());
        super.onBackPressed();
    }

    private Intent result() {
        return new Intent().putParcelableArrayListExtra("param_selectable_list", items).putExtra("param_add_option_type", type);
    }
}
