package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import co.valmera.app.R
import co.valmera.app.ui.base.BaseFragment
import co.valmera.app.ui.base.ResourceStatus
import resource.Resource
import viewmodel.DrawerViewModel

/**
 * A page of the homes (cards, batches, profile): it loads through the homes' view model once its
 * views exist, and lists its rows as cards with a title and a subtitle.
 */
abstract class HomePageFragment : BaseFragment() {

    protected val viewModel: DrawerViewModel by lazy {
        ViewModelProvider(requireActivity(), vmFactory)[DrawerViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
    }

    /** Starts the page's observers. */
    protected abstract fun observe()

    /** Asks for the page's content. */
    protected abstract fun load()

    override fun onViewCreated(view: View) {
        observe()
        if (performApiWork) onDataReady()
    }

    /** The pager resumes only its current page: a page not loaded yet loads as it comes in view. */
    override fun onResume() {
        super.onResume()
        if (!isDataLoaded) loadData()
    }

    /** A load asked for before the views exist waits for them. */
    override fun onDataReady() {
        if (view == null) {
            performApiWork = true
            return
        }
        performApiWork = false
        showContent(true)
        load()
    }

    /** Hands each loaded value to the page; a failed load shows its error. */
    protected fun <T> LiveData<Resource<T>>.onLoaded(show: (T?) -> Unit) = observe(viewLifecycleOwner) { resource ->
        when (resource.status) {
            ResourceStatus.SUCCESS -> show(resource.data)
            ResourceStatus.ERROR -> showError(resource.error?.message)
            else -> {}
        }
    }

    protected fun ViewGroup.addRow(title: String?, subtitle: String?, onClick: (() -> Unit)? = null) {
        val row = LayoutInflater.from(context).inflate(R.layout.item_home_row, this, false)
        row.findViewById<TextView>(R.id.tv_row_title).text = title
        row.findViewById<TextView>(R.id.tv_row_subtitle).apply {
            text = subtitle
            visibility = if (subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        onClick?.let { click -> row.setOnClickListener { click() } }
        addView(row)
    }
}
