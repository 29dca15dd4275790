/*
 * Shows one level of course folders, loaded by FolderListViewModel for the course ids and optional
 * parent folder id in the arguments. Taps go to a FolderSelectionListener, which newInstance sets
 * directly or which is taken from the host activity when the fragment is recreated without one.
 * Each SUCCESS replaces the adapter and shows the empty label for an empty list, and each ERROR
 * goes to showError. The fetch runs on first creation, or after recreation when the ViewModel
 * holds no value yet.
 */
package liveclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus

/**
 * One level of the courses' folders. Tapping a folder's name opens it when it holds folders;
 * tapping its row picks it. The folder picked before shows checked.
 */
class FolderListFragment : BaseFragment() {

    interface FolderSelectionListener {
        fun onFolderOpened(folderDetailsResult: FolderDetailsResult)

        fun onFolderSelected(folderDetailsResult: FolderDetailsResult)
    }

    /**
     * Held only in memory, so a fragment the system recreates loses it. That is why onViewCreated
     * falls back to the activity.
     */
    private var listener: FolderSelectionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_folder_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity fallback applies only when the activity implements the interface; otherwise
        // listener stays null and taps do nothing.
        if (listener == null) listener = activity as? FolderSelectionListener
        // Injection must come before the ViewModelProvider call below, because vmFactory is set by
        // it.
        getActivityComponent().inject(this)
        val args = requireArguments()
        // When the argument is missing, -1 is the default, and only a folder whose id equals it
        // would show checked.
        val selectedFolderId = args.getInt(ARG_SELECTED_FOLDER_ID, -1)
        val list = view.findViewById<RecyclerView>(R.id.rv_folders)
        val empty = view.findViewById<TextView>(R.id.tv_no_folders)
        list.layoutManager = LinearLayoutManager(requireContext())
        val viewModel = ViewModelProvider(this, vmFactory)[FolderListViewModel::class.java]
        viewModel.getFoldersLiveData().observe(viewLifecycleOwner) {
            when (it.status) {
                ResourceStatus.SUCCESS -> {
                    val folders = it.data ?: arrayListOf()
                    list.adapter = FolderAdapter(folders, selectedFolderId)
                    empty.visibility = if (folders.isEmpty()) View.VISIBLE else View.GONE
                }
                ResourceStatus.ERROR -> showError(it.error?.localizedMessage)
                else -> {}
            }
        }
        // The ViewModel outlives configuration changes, so after a rotation its LiveData already
        // holds the list and no new fetch starts. A fresh ViewModel has no value and fetches
        // again.
        if (savedInstanceState == null || viewModel.getFoldersLiveData().value == null) {
            // The key's presence, not its value, tells a child level from the top level, because
            // newInstance leaves the key out for a null parent.
            val parent = if (args.containsKey(ARG_PARENT_FOLDER_ID)) args.getInt(ARG_PARENT_FOLDER_ID) else null
            viewModel.fetchFolders(args.getIntegerArrayList(ARG_COURSE_IDS) ?: arrayListOf(), parent)
        }
    }

    private inner class FolderAdapter(val folders: ArrayList<FolderDetailsResult>, val selectedFolderId: Int) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val folder = folders[position]
            val name = holder.itemView.findViewById<TextView>(R.id.tv_folder_name)
            name.text = folder.folderName
            // Only folders with children get the trailing chevron; passing 0 shows no drawable.
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (folder.hasChildren) R.drawable.ic_chevron_right_grey else 0, 0)
            holder.itemView.findViewById<RadioButton>(R.id.rb_select_folder).apply {
                // The checked state comes from the id given at creation. Tapping a row tells the
                // listener but does not move the check within this list.
                isChecked = folder.folderId == selectedFolderId
                setOnClickListener { listener?.onFolderSelected(folder) }
            }
            holder.itemView.setOnClickListener { listener?.onFolderSelected(folder) }
            // Tapping the name opens a folder that has children and picks one that has none, while
            // tapping the row or the radio button always picks.
            name.setOnClickListener {
                if (folder.hasChildren) listener?.onFolderOpened(folder) else listener?.onFolderSelected(folder)
            }
        }

        override fun getItemCount(): Int = folders.size
    }

    companion object {
        private const val ARG_COURSE_IDS = "course_ids"
        private const val ARG_SELECTED_FOLDER_ID = "selected_folder_id"
        private const val ARG_PARENT_FOLDER_ID = "parent_folder_id"

        /** parentFolderId null: the courses' top-level folders. */
        @JvmStatic
        fun newInstance(listener: FolderSelectionListener, courseIds: ArrayList<Int>, selectedParentFolderId: Int,
                        parentFolderId: Int?): FolderListFragment =
            FolderListFragment().apply {
                this.listener = listener
                arguments = Bundle().apply {
                    putIntegerArrayList(ARG_COURSE_IDS, courseIds)
                    putInt(ARG_SELECTED_FOLDER_ID, selectedParentFolderId)
                    parentFolderId?.let { putInt(ARG_PARENT_FOLDER_ID, it) }
                }
            }
    }
}
