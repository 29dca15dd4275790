/*
 * Lists the device's phone numbers with their contact names, sorted by display name, and finishes
 * when a row is tapped. Two parallel lists are built from the same cursor: one holds each name and
 * number for the result, the other the text shown. A row's position therefore indexes both.
 */
package co.valmera.app.ui.tutor.studentDetails.addparent;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.valmera.app.R;
import co.valmera.app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts with a number; the one picked goes back as the result's "name" and "number".
 */
public class AddParentFromContactsActivity extends BaseActivity {

    private static final String PARAM_RETURN_RESULT = "param_return_result";

    public static Intent newIntent(Context context, boolean returnResult) {
        return new Intent(context, AddParentFromContactsActivity.class).putExtra(PARAM_RETURN_RESULT, returnResult);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_parent_from_contacts);
        setTitle(R.string.pick_a_contact);
        List<String[]> contacts = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        // Try-with-resources closes the cursor even when reading it throws.
        try (Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, Phone.DISPLAY_NAME)) {
            // A null cursor skips the loop and leaves both lists empty.
            while (cursor != null && cursor.moveToNext()) {
                contacts.add(new String[]{cursor.getString(0), cursor.getString(1)});
                // The row text is the name, two spaces, then the number.
                rows.add(cursor.getString(0) + "  " + cursor.getString(1));
            }
        } catch (SecurityException e) {
            // without the contacts permission the list stays empty
        }
        // The empty view shows whenever there are no rows, including when the contacts permission
        // is missing.
        findViewById(R.id.tv_empty).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = findViewById(R.id.lv_contacts);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Only a caller that passed true gets the name and number. Otherwise the activity
            // finishes with no result set, which Android reports as RESULT_CANCELED.
            if (getIntent().getBooleanExtra(PARAM_RETURN_RESULT, false)) {
                setResult(RESULT_OK, new Intent().putExtra("name", contacts.get(position)[0])
                        .putExtra("number", contacts.get(position)[1]));
            }
            finish();
        });
    }
}
