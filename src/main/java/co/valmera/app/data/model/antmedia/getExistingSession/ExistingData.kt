package co.valmera.app.data.model.antmedia.getExistingSession

/** A live session the server already holds. */
data class ExistingData(
    val id: Int = 0,
    val title: String = "",
    val batchCode: String = "",
    val type: Int = 0,
    val isWeb: Int = 0,
    val isSchedule: Int = 0,
    val expectedDuration: Long = 0L,
    val isLocalLogEnabled: Boolean = false,
    val streamKey: String? = null,
    val status: String? = null
)
