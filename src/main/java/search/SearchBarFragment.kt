package search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import home.HomeActionListener

/**
 * The search bar of a parent's home: it hands the host the name searched for and whether to
 * search all students (an empty bar does). On a student's home it filters the batches.
 */
class SearchBarFragment : BaseFragment() {

    interface Listener {
        fun onSearch(name: String)

        fun onSearchAllStudents(searchForAllStudents: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_bar, container, false)

    override fun onViewCreated(view: View) {
        view.findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) = search(s?.toString().orEmpty())
        })
    }

    private fun search(text: String) {
        // a re-created screen restores the text before its pages are back; only the user's typing searches
        if (!isResumed) return
        when (val host = activity) {
            is Listener -> {
                host.onSearchAllStudents(text.isEmpty())
                if (text.isNotEmpty()) host.onSearch(text)
            }
            is HomeActionListener -> host.filterBatches(text)
        }
    }
}
