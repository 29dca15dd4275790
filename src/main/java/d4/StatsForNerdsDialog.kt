/*
 * Builds a dialog titled "Stats for nerds" whose only button, OK, has no listener and so just
 * closes it; newInstance makes one without arguments.
 */
package d4

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** The live player's technical details. */
class StatsForNerdsDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle("Stats for nerds").setPositiveButton(android.R.string.ok, null).create()

    companion object {
        @JvmStatic
        fun newInstance() = StatsForNerdsDialog()
    }
}
