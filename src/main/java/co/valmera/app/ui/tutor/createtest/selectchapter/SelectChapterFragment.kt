/*
 * Shows the test's chapters in a single-choice list and returns the pick on a copy of the test.
 * When the host passes the list it is used directly; otherwise the chapters are fetched for the
 * test's batch and subject, and the host is handed the list through onChapterListLoaded so a later
 * instance gets it as an argument. Each tap is reported at once through onSelectedChapterChanged,
 * which is how the host can pass the pick back as ARG_SELECTED.
 */
package co.valmera.app.ui.tutor.createtest.selectchapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.ListView
import co.valmera.app.R
import co.valmera.app.data.model.base.NameId
import co.valmera.app.data.model.base.TestBaseModel
import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.Selectable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The chapter step: the chapters of the test's subject (loaded once, then kept by the host), one
 * of which is picked. Next puts it on the test.
 */
class SelectChapterFragment : BaseFragment() {

    interface ChapterSelectionListener {
        fun onSelectedChapterChanged(selectedChapter: Selectable?)
        fun onChapterListLoaded(chapterList: ArrayList<NameId>?)
        fun onChapterSelected(test: TestBaseModel)
    }

    /**
     * Read on each use, so the host activity must implement the listener; otherwise, or once the
     * fragment is detached, the cast throws.
     */
    private val listener get() = activity as ChapterSelectionListener
    private val disposables = CompositeDisposable()
    private var chapters = ArrayList<NameId>()
    private lateinit var list: ListView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_select_list, container, false)

    override fun onViewCreated(view: View) {
        val args = requireArguments()
        // The test argument is required; a null test from newInstance fails here.
        val test = args.getParcelable<TestBaseModel>(ARG_TEST)!!.copy()
        list = view.findViewById(R.id.lv_items)
        list.choiceMode = AbsListView.CHOICE_MODE_SINGLE
        // Positions index the list last given to show(), which the adapter shows in the same
        // order.
        list.setOnItemClickListener { _, _, position, _ -> listener.onSelectedChapterChanged(chapters[position]) }
        val loaded = args.getParcelableArrayList<NameId>(ARG_CHAPTERS)
        if (loaded != null) show(loaded, args.getParcelable(ARG_SELECTED)) else {
            disposables.add(activityComponent.dataManager().let { it.getChapters(it.accessToken, test.batchId, test.subjectId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onChapterListLoaded(it.list)
                    // A fresh load checks nothing.
                    show(it.list, null)
                }, { showError((it as? RetrofitException)?.errorMessage) }))
        }
        view.findViewById<View>(R.id.btn_done).setOnClickListener {
            val position = list.checkedItemPosition
            // Nothing checked, as after a load with no earlier pick, stops here with a message.
            if (position == AbsListView.INVALID_POSITION) {
                showMessage(R.string.select_chapter)
                return@setOnClickListener
            }
            test.chapterId = chapters[position].id
            test.chapterName = chapters[position].name
            listener.onChapterSelected(test)
        }
    }

    private fun show(chapters: ArrayList<NameId>, selected: Selectable?) {
        this.chapters = chapters
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_single_choice, chapters.map { it.name })
        // Matched by itemId; a pick not in the list leaves every row unchecked.
        val position = chapters.indexOfFirst { it.itemId == selected?.itemId }
        if (position >= 0) list.setItemChecked(position, true)
    }

    override fun onDestroyView() {
        // Disposing a pending fetch keeps its callbacks from touching a view that is gone; the
        // container stays usable for the next view.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {
        const val TAG = "SelectChapterFragment"
        private const val ARG_TEST = "arg_test"
        private const val ARG_CHAPTERS = "arg_chapters"
        private const val ARG_SELECTED = "arg_selected"

        /** The test so far (its batch and subject), the chapters already loaded or null, the pick so far. */
        @JvmStatic
        fun newInstance(test: TestBaseModel?, chapterList: ArrayList<NameId>?, selectedChapter: Selectable?) =
            SelectChapterFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_TEST, test)
                    // A null list here makes the new instance fetch.
                    putParcelableArrayList(ARG_CHAPTERS, chapterList)
                    putParcelable(ARG_SELECTED, selectedChapter)
                }
            }
    }
}
