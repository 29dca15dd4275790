/*
 * Shows the chapter's topics in a multiple-choice list, filtered by the search text, and returns
 * the picked topic ids on a copy of the test. The picks live in selected, apart from the list's
 * checked rows, so a topic hidden by the filter stays picked; show() rebuilds the rows and
 * rechecks them from selected by id. Topics come from the arguments or from one fetch whose result
 * is handed to the host, and each tap and each change of the search is reported to the host as it
 * happens.
 */
package co.valmera.app.ui.tutor.createtest.selecttopic

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.model.tests.Topic
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Selectable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The topic step: the topics of the test's chapter, narrowed by a search, of which one or more are
 * picked. Next puts them on the test.
 */
class SelectTopicFragment : BaseFragment() {

    interface TopicSelectionListener {
        fun onSelectedTopicsChanged(topicList: ArrayList<Topic>?)
        fun onTopicsLoaded(topics: ArrayList<Topic>?)
        fun onTopicQueryChanged(query: String?)
        fun onSelectedTopicChanged(selectedTopic: Selectable?)
        fun onTestConfigured(test: TestBaseModel)
    }

    private val listener get() = activity as TopicSelectionListener
    private val disposables = CompositeDisposable()
    /**
     * topics holds every loaded topic; shown holds the filtered ones in row order, so list
     * positions index shown, not topics.
     */
    private var topics = ArrayList<Topic>()
    private var shown = listOf<Topic>()
    private val selected = ArrayList<Topic>()
    private lateinit var list: ListView
    private lateinit var search: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_list, container, false)

    override fun onViewCreated(view: View) {
        val args = requireArguments()
        val test = args.getParcelable<TestBaseModel>(ARG_TEST)!!.copy()
        // Earlier picks are restored before any rows exist, so the first show() checks them.
        args.getParcelableArrayList<Topic>(ARG_SELECTED)?.let { selected.addAll(it) }
        list = view.findViewById(R.id.lv_items)
        list.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        list.setOnItemClickListener { _, _, position, _ ->
            val topic = shown[position]
            // An uncheck removes by id, since the stored topic may be a separate object with the
            // same id.
            if (list.isItemChecked(position)) selected.add(topic) else selected.removeAll { it.id == topic.id }
            listener.onSelectedTopicChanged(topic)
            // The host gets a copy, which later taps do not change.
            listener.onSelectedTopicsChanged(ArrayList(selected))
        }
        search = view.findViewById(R.id.et_search)
        search.visibility = View.VISIBLE
        // The query is restored before the watcher is added, so restoring it neither reports to
        // the host nor rebuilds the rows.
        search.setText(args.getString(ARG_QUERY))
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Every keystroke reports the text and rebuilds the adapter.
                listener.onTopicQueryChanged(s.toString())
                show()
            }
        })
        val loaded = args.getParcelableArrayList<Topic>(ARG_TOPICS)
        if (loaded != null) {
            topics = loaded
            show()
        } else {
            // A test with no chapter asks for chapter 0.
            disposables.add(activityComponent.dataManager().let { it.getTopics(it.accessToken, test.chapterId ?: 0) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    topics = it.list
                    listener.onTopicsLoaded(topics)
                    show()
                }, { showError((it as? RetrofitException)?.errorMessage) }))
        }
        view.findViewById<View>(R.id.btn_done).setOnClickListener {
            // Picks hidden by the current search still count.
            if (selected.isEmpty()) {
                showMessage(R.string.select_topic)
                return@setOnClickListener
            }
            // Ids go in the order the topics were picked.
            test.topicIds = ArrayList(selected.map { it.id })
            listener.onTestConfigured(test)
        }
    }

    /** The topics whose name holds the search text, the picked ones checked. */
    private fun show() {
        val query = search.text.toString().trim()
        // An empty search matches every topic. With Algebra picked and the search set to geo, only
        // Geometry shows, unchecked; clearing the search shows Algebra checked again.
        shown = topics.filter { it.name.contains(query, ignoreCase = true) }
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_multiple_choice, shown.map { it.name })
        shown.forEachIndexed { i, topic -> list.setItemChecked(i, selected.any { it.id == topic.id }) }
    }

    override fun onDestroyView() {
        // Disposing a pending fetch keeps its callbacks from running on a destroyed view.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SelectTopicFragment"
        private const val ARG_TEST = "arg_test"
        private const val ARG_TOPICS = "arg_topics"
        private const val ARG_SELECTED = "arg_selected"
        private const val ARG_QUERY = "arg_query"

        /**
         * The test so far (its chapter), the topics already loaded or null, those picked, and the
         * search. selectedTopic (the last one tapped) needs no restoring: the picks say it all.
         */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, topics: ArrayList<Topic>?, selectedTopics: ArrayList<Topic>?,
                        selectedTopic: Selectable?, query: String?) = SelectTopicFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_TEST, test)
                putParcelableArrayList(ARG_TOPICS, topics)
                putParcelableArrayList(ARG_SELECTED, selectedTopics)
                putString(ARG_QUERY, query)
            }
        }
    }
}
