package upload;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.valmera.app.R;
import co.valmera.app.data.model.notices.history.Attachment;

import com.google.gson.JsonObject;

import java.io.File;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;

import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Uploads local files one after the other through the DataManager, showing which one goes, and
 * hands back an attachment per file: uploaded (with its file id and URL) or failed. Cancel stops
 * the uploads and reports nothing uploaded.
 */
public class AttachmentUploadDialog extends Dialog {

    public interface UploadCallback {
        void onUploaded(ArrayList<Attachment> attachments);

        void onCancelled();
    }

    private final ArrayList<String> paths;
    private final DataManager dataManager;
    private final UploadCallback callback;
    private final ArrayList<Attachment> results = new ArrayList<>();
    private Disposable uploads;
    private TextView progressText;
    private ProgressBar progressBar;

    public AttachmentUploadDialog(Context context, ArrayList<String> paths, DataManager dataManager, UploadCallback callback, boolean cancelable) {
        super(context);
        this.paths = paths;
        this.dataManager = dataManager;
        this.callback = callback;
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_attachment_upload);
        progressText = findViewById(R.id.tv_upload_progress);
        progressBar = findViewById(R.id.pb_upload);
        progressBar.setMax(paths.size());
        Button cancel = findViewById(R.id.b_cancel_upload);
        cancel.setOnClickListener(v -> {
            if (uploads != null) uploads.dispose();
            dismiss();
            callback.onCancelled();
        });
        uploads = Observable.fromIterable(paths)
                .concatMap(path -> upload(path).subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFileDone, throwable -> finishUploads(), this::finishUploads);
        showProgress();
    }

    /** One file: its attachment, marked uploaded or failed; never an error. */
    private Observable<Attachment> upload(String path) {
        return Observable.fromCallable(() -> {
            File file = new File(path);
            JsonObject body = new JsonObject();
            body.addProperty("name", file.getName());
            body.addProperty("mimeType", mimeType(path));
            body.addProperty("content", Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.NO_WRAP));
            return body;
        }).flatMap(body -> dataManager.uploadFile(dataManager.getAccessToken(), body))
                .map(uploaded -> {
                    uploaded.setLocalPath(path);
                    uploaded.setIsUploaded(Attachment.UPLOADED);
                    return uploaded;
                })
                .onErrorReturn(throwable -> {
                    Attachment failed = new Attachment();
                    failed.setLocalPath(path);
                    failed.setIsUploaded(Attachment.UPLOAD_FAILED);
                    return failed;
                });
    }

    private static String mimeType(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : URLConnection.guessContentTypeFromName(path);
    }

    private void onFileDone(Attachment attachment) {
        results.add(attachment);
        showProgress();
    }

    private void showProgress() {
        progressBar.setProgress(results.size());
        progressText.setText(getContext().getString(R.string.uploading_x_of_y, Math.min(results.size() + 1, paths.size()), paths.size()));
    }

    private void finishUploads() {
        if (!isShowing()) return;
        dismiss();
        callback.onUploaded(results);
    }
}
