package hybrid

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.event.EventModel
import co.valmera.app.data.model.videostore.content.ContentBaseModel
import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads what a web page hands the app: content, deeplinks and events as JSON; null for what does
 * not parse.
 */
object ModelParser {

    private val gson = Gson()

    fun parseContent(json: String?): ContentBaseModel? = parse(json, ContentBaseModel::class.java)

    fun parseDeeplinkPayload(json: String?): DeeplinkModel? = parse(json, DeeplinkModel::class.java)

    /** A deeplink as JSON, or as "SCREEN,paramOne,paramTwo" the way the common web view takes it. */
    fun parseDeeplinkModel(text: String?): DeeplinkModel? {
        if (text.isNullOrBlank()) return null
        if (text.trimStart().startsWith("{")) return parseDeeplinkPayload(text)
        val parts = text.split(",")
        return DeeplinkModel().apply {
            screen = parts[0]
            paramOne = parts.getOrNull(1)
            paramTwo = parts.getOrNull(2)
        }
    }

    fun parseEvent(json: String?): EventModel? = parse(json, EventModel::class.java)

    private fun <T> parse(json: String?, type: Class<T>): T? = try {
        json?.let { gson.fromJson(it, type) }
    } catch (e: JsonParseException) {
        null
    }
}
