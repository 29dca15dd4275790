/*
 * Collects a practice test's marks and duration from four text fields, plus a list of picked
 * files. On Save it checks them and passes each value to the hosting activity, which must
 * implement QuestionPaperListener. Picked files arrive through onActivityResult, which the
 * activity has to forward, and each is kept with a local path. onAttachmentUploaded later merges
 * the host's upload result into the matching entry by that local path and redraws the list.
 */
package practicetest

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.valmera.app.R
import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.notices.history.Attachment
import co.valmera.app.ui.base.BaseFragment
import java.io.File

/**
 * The practice paper step: total, passing and negative marks, the duration, and the question
 * paper's files (picked with the system's document picker). Save hands them to the host, which
 * uploads the files and assigns the test; each upload's outcome comes back to be shown.
 */
class PracticeTestQuestionPaperFragment : BaseFragment() {

    interface QuestionPaperListener {
        fun onTotalMarksChanged(marks: Double)
        fun onPassingMarksChanged(marks: Double)
        fun onNegativeMarksChanged(negMarks: Double)
        fun onDurationChanged(minutes: Int)
        fun onAttachmentsChanged(attachments: ArrayList<Attachment>)
        fun onUploadAttachmentsRequested()
    }

    /**
     * The cast runs on each use, so a host that doesn't implement the interface throws
     * ClassCastException at the first valid Save.
     */
    private val listener get() = activity as QuestionPaperListener
    /**
     * Kept in pick order. Save hands this same list object to the host.
     */
    private val attachments = ArrayList<Attachment>()
    private var attachmentsView: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_practice_paper, container, false)

    override fun onViewCreated(view: View) {
        attachmentsView = view.findViewById(R.id.tv_attachments)
        // Drawn at once so that a recreated view shows the files picked before it.
        showAttachments()
        view.findViewById<View>(R.id.btn_attach).setOnClickListener {
            // Started from the activity, which hands the result back through onActivityResult.
            requireActivity().startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), RC_PICK_FILE)
        }
        val total = view.findViewById<EditText>(R.id.et_total_marks)
        val passing = view.findViewById<EditText>(R.id.et_passing_marks)
        val negative = view.findViewById<EditText>(R.id.et_negative_marks)
        val duration = view.findViewById<EditText>(R.id.et_duration)
        view.findViewById<View>(R.id.btn_save).setOnClickListener {
            // All three required fields are read before the check, so every empty or non-numeric
            // one gets its error flagged together. Duration is truncated, so "90.5" becomes 90.
            val totalMarks = number(total)
            val passingMarks = number(passing)
            val minutes = number(duration)?.toInt()
            if (totalMarks == null || passingMarks == null || minutes == null) return@setOnClickListener
            // Equal marks are accepted. For example, a total of 50 with passing marks of 60 sets
            // an error on the passing field.
            if (passingMarks > totalMarks) {
                passing.error = getString(R.string.passing_marks_above_total)
                return@setOnClickListener
            }
            // The missing-file message appears only once the numbers are valid.
            if (attachments.isEmpty()) {
                showMessage(R.string.attach_question_paper)
                return@setOnClickListener
            }
            // Every value is handed over before the upload request at the end.
            listener.onTotalMarksChanged(totalMarks)
            listener.onPassingMarksChanged(passingMarks)
            // Negative marks are optional: a blank or unreadable field becomes 0.0 and sets no
            // error.
            listener.onNegativeMarksChanged(negative.text.toString().trim().toDoubleOrNull() ?: 0.0)
            listener.onDurationChanged(minutes)
            listener.onAttachmentsChanged(attachments)
            hideKeyboard()
            listener.onUploadAttachmentsRequested()
        }
    }

    /**
     * Returns the trimmed text as a Double, or null after setting the required-field error. "  12
     * " gives 12.0, while "" or "abc" gives null.
     */
    private fun number(field: EditText): Double? = field.text.toString().trim().toDoubleOrNull()
        ?: null.also { field.error = getString(R.string.field_required) }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Other request codes, cancelled picks and results without a URI add nothing.
        if (requestCode != RC_PICK_FILE || resultCode != Activity.RESULT_OK || uri == null) return
        attachments.add(Attachment().apply {
            pathUri = uri
            fileName = displayName(uri)
            // A file URI's own path is used. Any other scheme is copied into the cache first, and
            // the copy's path becomes the key that onAttachmentUploaded matches on.
            localPath = if (uri.scheme == "file") uri.path else copyToCache(uri, fileName).path
        })
        showAttachments()
    }

    /** An uploaded file gets its url, a failed one stays local and is marked failed. */
    fun onAttachmentUploaded(attachment: Attachment) {
        // A result with no matching local path changes nothing, but the list is still redrawn.
        attachments.find { it.localPath == attachment.localPath }?.let {
            it.url = attachment.url
            it.isUploaded = attachment.isUploaded
        }
        showAttachments()
    }

    private fun showAttachments() {
        attachmentsView?.text = if (attachments.isEmpty()) getString(R.string.no_question_paper) else
            attachments.joinToString("\n") {
                // Files that are neither uploaded nor failed show only their name.
                it.fileName + when (it.isUploaded) {
                    Attachment.UPLOADED -> " (" + getString(R.string.uploaded) + ")"
                    Attachment.UPLOAD_FAILED -> " (" + getString(R.string.failed_to_upload) + ")"
                    else -> ""
                }
            }
    }

    /**
     * A content URI asks the resolver for its display name. If there is no row, or the scheme is
     * something else, the last path segment is used, and "file" if there is none.
     */
    private fun displayName(uri: Uri): String {
        if (uri.scheme == "content") {
            requireContext().contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) return it.getString(0)
            }
        }
        return uri.lastPathSegment ?: "file"
    }

    /** A picked document is copied into the app's cache, where the upload reads it. */
    private fun copyToCache(uri: Uri, name: String): File = File(requireContext().cacheDir,
        File(name).name.takeIf { it.isNotEmpty() && it != "." && it != ".." } ?: "file").also { file ->
        requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    companion object {
        /**
         * The request code the attach button starts the picker with, and the one onActivityResult
         * checks for.
         */
        const val RC_PICK_FILE = 234

        /** The batch the test is for. */
        @JvmStatic
        fun newInstance(batch: BatchBaseModel?) = PracticeTestQuestionPaperFragment().apply {
            arguments = Bundle().apply { putParcelable("arg_batch", batch) }
        }
    }
}
