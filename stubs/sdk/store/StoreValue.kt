/*
 * Stand-in for the value the 100ms session store hands to a key listener (see live/hms/Sdk.kt):
 * a JSON text that Gson reads and that gives its string form.
 */
package store

import java.io.StringReader

class StoreValue(private val json: String) : StringReader(json) {
    fun asString(): String = com.google.gson.JsonParser.parseString(json).let { if (it.isJsonPrimitive) it.asString else json }
    override fun toString(): String = json
}
