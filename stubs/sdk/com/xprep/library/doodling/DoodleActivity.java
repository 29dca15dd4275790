// Stand-in for the doodle editor library (no public coordinate): it draws nothing; it hands the
// images of "FILE_PATHS_LIST" back at once as "EDITED_IMAGE_PATHS", each edited copy being the
// image itself, with "IS_MORE_IMAGES_REQUEST" false.
package com.xprep.library.doodling;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.xprep.library.doodling.models.SelectedFile;

import java.io.File;
import java.util.ArrayList;

public class DoodleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SelectedFile> files = getIntent().getParcelableArrayListExtra("FILE_PATHS_LIST");
        if (files == null) files = new ArrayList<>();
        for (SelectedFile file : files) file.setEditedUri(Uri.fromFile(new File(file.getPath())));
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EDITED_IMAGE_PATHS", files)
                .putExtra("IS_MORE_IMAGES_REQUEST", false));
        finish();
    }
}
