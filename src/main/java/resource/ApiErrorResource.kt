package resource

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.ResourceStatus

/**
 * A failed backend call as a Resource, with the call's error as a RetrofitException.
 */
class ApiErrorResource<T>(error: Throwable?) : Resource<T>(ResourceStatus.ERROR, null, error) {

    val retrofitException: RetrofitException? = error?.let { RetrofitException.from(it) }
}
