/*
 * Fetches the folders for a comma-joined list of course ids and an optional parent folder id. It
 * sets LOADING first, then SUCCESS with the response's list or ERROR on the UI scheduler. Pending
 * requests are disposed in onCleared.
 */
package liveclass

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.liveClasses.FolderDetailsResult
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/** The folders of the courses at one level: the top level, or the children of a folder. */
class FolderListViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val folders = MutableLiveData<Resource<ArrayList<FolderDetailsResult>>>()

    fun getFoldersLiveData(): LiveData<Resource<ArrayList<FolderDetailsResult>>> = folders

    fun fetchFolders(courseIds: ArrayList<Int>, parentFolderId: Int?) {
        folders.value = Resource.loading()
        // Example: course ids [3, 7] are sent as "3,7", and an empty list is sent as an empty
        // string. A null parent id is passed on unchanged.
        disposables.add(dataManager.getCourseFolders(dataManager.accessToken, courseIds.joinToString(","), parentFolderId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ folders.value = Resource.success(it.list) }, { folders.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
