package resource

import co.valmera.app.data.network.retrofit.RetrofitException

/**
 * The error of a failed Resource: screens read it as `resource.error as ApiErrorResource`. It holds
 * the call's error as a RetrofitException, and its message is the server's message when there is one.
 */
class ApiErrorResource private constructor(val retrofitException: RetrofitException?) :
    RuntimeException(retrofitException?.errorMessage ?: retrofitException?.message, retrofitException) {

    constructor(error: Throwable?) : this(error?.let { RetrofitException.from(it) })
}
