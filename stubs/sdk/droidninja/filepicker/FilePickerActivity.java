// Stand-in for the DroidNinja FilePicker library's picker screen (not served by any registry here):
// lists the images (photo picker) or documents (document picker) of the device's pick folder, the
// system property "valmera.pickerDir" (else the app's external files folder), with checkboxes, and
// hands back the checked ones as file URIs, as the library hands back picked files.
package droidninja.filepicker;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Lists only the plain files directly inside one folder, sorted by path and sorted into images or
 * documents by file extension alone, whereas the library's own picker browses the device's media
 * and documents through MediaStore.
 */
public class FilePickerActivity extends Activity {
    static final String EXTRA_PHOTOS = "picker_photos", EXTRA_MAX_COUNT = "picker_max_count", EXTRA_SELECTED = "picker_selected";
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean photos = getIntent().getBooleanExtra(EXTRA_PHOTOS, true);
        int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, Integer.MAX_VALUE);
        ArrayList<Uri> selected = getIntent().getParcelableArrayListExtra(EXTRA_SELECTED);
        String dir = System.getProperty("valmera.pickerDir");
        File folder = dir != null ? new File(dir) : getExternalFilesDir(null);
        File[] files = folder == null ? null : folder.listFiles(File::isFile);
        if (files == null) files = new File[0];
        Arrays.sort(files);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        List<CheckBox> boxes = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            boolean image = IMAGES.contains(name.substring(name.lastIndexOf('.') + 1));
            if (image != photos) continue;
            Uri uri = Uri.fromFile(file);
            CheckBox box = new CheckBox(this);
            box.setText(file.getName());
            box.setChecked(selected != null && selected.contains(uri));
            column.addView(box);
            boxes.add(box);
            uris.add(uri);
        }
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(v -> {
            ArrayList<Uri> picked = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) if (boxes.get(i).isChecked()) picked.add(uris.get(i));
            if (picked.size() > maxCount) {
                Toast.makeText(this, "Pick at most " + maxCount, Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(photos ? "SELECTED_PHOTOS" : "SELECTED_DOCS", picked));
            finish();
        });
        column.addView(done);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(column);
        setContentView(scroll);
    }
}
