package share

/**
 * The host of an app-sharing prompt.
 */
interface ShareCallback
