// Stand-in for the DroidNinja FilePicker library (not served by any registry here): the builder the
// app opens the photo and document pickers with. The results come back as the library gives them:
// request code 233 with "SELECTED_PHOTOS", 234 with "SELECTED_DOCS" (ArrayLists of Uri).
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import droidninja.filepicker.models.sort.SortingTypes;

import java.util.ArrayList;

public class FilePickerBuilder {
    private static final int REQUEST_CODE_PHOTO = 233, REQUEST_CODE_DOC = 234;

    private int maxCount = Integer.MAX_VALUE;
    private ArrayList<Uri> selected = new ArrayList<>();

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selected) {
        this.selected = selected;
        return this;
    }

    public FilePickerBuilder enableCameraSupport(boolean enabled) {
        return this;
    }

    public FilePickerBuilder sortDocumentsBy(SortingTypes type) {
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        return this;
    }

    public void pickPhoto(Activity activity) {
        start(activity, true, REQUEST_CODE_PHOTO);
    }

    public void pickFile(Activity activity) {
        start(activity, false, REQUEST_CODE_DOC);
    }

    private void start(Activity activity, boolean photos, int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.EXTRA_PHOTOS, photos)
                .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
                .putParcelableArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected), requestCode);
    }
}
