/*
 * Runs the uploads as one Rx chain started in onCreate. Observable.range yields each file's index,
 * and concatMap uploads the files strictly one at a time. toList then gathers one Attachment per
 * path in the order of filePaths. A failed upload becomes an attachment with an empty url instead
 * of ending the chain, so the callback receives an entry for every file. The chain's Disposable is
 * kept so that cancelling can stop it before the dialog dismisses and reports the cancel.
 */
package upload

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.notices.history.Attachment
import data.DataManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Uploads files of the device one after another while it shows which one is on its way. When all
 * are done it closes and hands back an attachment a file: with its url (isUploaded 1), or marked
 * failed (isUploaded 2). Cancel stops the uploads. cancelable: back also cancels.
 */
class AttachmentUploadDialog @JvmOverloads constructor(
    context: Context,
    private val filePaths: ArrayList<String>,
    private val dataManager: DataManager,
    private val callback: UploadCallback,
    private val cancelable: Boolean = true
) : Dialog(context) {

    interface UploadCallback {
        fun onUploadComplete(attachmentsArray: ArrayList<Attachment>)
        fun onUploadCancelled()
    }

    private var uploads: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_attachment_upload)
        // Touches outside never cancel, so only the cancel button, or back when cancelable is
        // true, can stop the uploads.
        setCancelable(cancelable)
        setCanceledOnTouchOutside(false)
        setOnCancelListener { cancelUploads() }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { cancelUploads() }
        val progress = findViewById<TextView>(R.id.tv_upload_progress)
        // With no paths, range emits nothing and toList gives an empty list, so the dialog closes
        // at once and reports an empty result.
        uploads = Observable.range(0, filePaths.size)
            .concatMap { i ->
                val path = filePaths[i]
                // Each step switches to the main thread to set the progress text, then back to io
                // for the upload. For example, the second of three files passes 2 and 3 to
                // uploading_x_of_y.
                Observable.just(i).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { progress.text = context.getString(R.string.uploading_x_of_y, i + 1, filePaths.size) }
                    .observeOn(Schedulers.io())
                    .flatMap { dataManager.uploadFile(dataManager.accessToken, File(path)) }
                    .map { answer -> attachment(path, answer.getAsJsonObject("data").get("url").asString, Attachment.UPLOADED) }
                    .onErrorReturn { attachment(path, "", Attachment.UPLOAD_FAILED) }
            }
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { attachments ->
                dismiss()
                callback.onUploadComplete(ArrayList(attachments))
            }
    }

    private fun attachment(path: String, url: String, state: Int) = Attachment().apply {
        localPath = path
        fileName = File(path).name
        this.url = url
        isUploaded = state
    }

    private fun cancelUploads() {
        // Disposing first means the list is never delivered after a cancel, so the callback hears
        // only onUploadCancelled.
        uploads?.dispose()
        dismiss()
        callback.onUploadCancelled()
    }
}
