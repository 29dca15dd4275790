package resource

import co.valmera.app.ui.base.ResourceStatus

/**
 * A value on its way to a screen: loading, arrived, or failed with an error.
 */
open class Resource<T>(val status: ResourceStatus, val data: T?, val error: Throwable?) {

    companion object {
        @JvmStatic
        fun <T> loading(data: T? = null): Resource<T> = Resource(ResourceStatus.LOADING, data, null)

        @JvmStatic
        fun <T> success(data: T?): Resource<T> = Resource(ResourceStatus.SUCCESS, data, null)

        @JvmStatic
        fun <T> error(error: Throwable?): Resource<T> =
            Resource(ResourceStatus.ERROR, null, error as? ApiErrorResource ?: ApiErrorResource(error))
    }
}
