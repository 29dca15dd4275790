/*
 * Loads a KYC survey and sends a student's answers through DataManager, passing the stored access
 * token with each call. Both calls go through load, which sets LOADING on its LiveData at once and
 * then SUCCESS or ERROR on the UI scheduler when the call ends. All subscriptions sit in one
 * CompositeDisposable, which onCleared disposes, so no result is posted after the ViewModel is
 * cleared.
 */
package kyc

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.data.model.kycSurvey.SurveyResponseData
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import resource.Resource
import schedulers.SchedulerProvider
import javax.inject.Inject

/**
 * The KYC survey's data: loads the survey and sends the student's answers.
 */
class StudentKycViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    private val surveyLiveData = MutableLiveData<Resource<SurveyResponseData>>()
    private val submitLiveData = MutableLiveData<Resource<BaseResponseModel>>()

    fun getSurveyLiveData(): LiveData<Resource<SurveyResponseData>> = surveyLiveData

    fun getSubmitLiveData(): LiveData<Resource<BaseResponseModel>> = submitLiveData

    fun fetchSurvey(surveyId: String?) {
        load(surveyLiveData, dataManager.getSurvey(dataManager.accessToken, surveyId))
    }

    /** Each answered question: its chosen option ids, or its text. */
    fun submitSurvey(selectedOptions: HashMap<String, HashSet<String>>, textAnswers: HashMap<String, String>, surveyId: String?) {
        // Example: options {"q1": {"a","b"}} and text {"q2": "hi"} build the body
        // {"answers":[{"questionId":"q1","optionIds":["a","b"]},{"questionId":"q2","text":"hi"}]}.
        val answers = JsonArray()
        // A question whose option set is empty is dropped. Unchecking every box of a question
        // therefore leaves it out of the body instead of sending an empty list.
        selectedOptions.filterValues { it.isNotEmpty() }.forEach { (questionId, optionIds) ->
            answers.add(JsonObject().apply {
                addProperty("questionId", questionId)
                add("optionIds", JsonArray().apply { optionIds.forEach { add(it) } })
            })
        }
        // Text answers go in as given, with no filtering, so an empty string is still sent as an
        // answer.
        textAnswers.forEach { (questionId, text) ->
            answers.add(JsonObject().apply {
                addProperty("questionId", questionId)
                addProperty("text", text)
            })
        }
        load(submitLiveData, dataManager.submitSurvey(dataManager.accessToken, surveyId, JsonObject().apply { add("answers", answers) }))
    }

    private fun <T> load(target: MutableLiveData<Resource<T>>, call: Observable<T>) {
        // LOADING is set before subscribing, so observers see it even when the call fails at once.
        // Setting value directly means load must be called on the main thread.
        target.value = Resource.loading()
        disposables.add(call
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ target.value = Resource.success(it) }, { target.value = Resource.error(it) }))
    }

    override fun onCleared() {
        disposables.dispose()
    }
}
