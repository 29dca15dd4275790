package co.valmera.app.ui.base

/**
 * The state of a value a screen waits for.
 */
enum class ResourceStatus {
    LOADING,
    SUCCESS,
    ERROR
}
